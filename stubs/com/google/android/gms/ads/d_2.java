// Stand-in for the ads SDK's ad size (obfuscated name), in dp; a width of -1 is the full width.
package com.google.android.gms.ads;

public class d_2 {
    final int width, height;

    public d_2(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
