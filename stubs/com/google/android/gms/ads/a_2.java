// Stand-in for the ads SDK's ad listener (obfuscated name).
package com.google.android.gms.ads;

public abstract class a_2 {
    /** An ad was loaded. */
    public void a() {
    }

    /** An ad failed to load. */
    public void a(int errorCode) {
    }

    /** An ad was closed. */
    public void b() {
    }
}
