// Stand-in for the ads SDK's ad request (obfuscated name).
package com.google.android.gms.ads;

public class c_2 {
}
