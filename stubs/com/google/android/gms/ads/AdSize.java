// Stand-in for the ads SDK's ad size, in dp; a width of -1 is the full width.
package com.google.android.gms.ads;

public class AdSize {
    final int width, height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
