/* Stand-in for Google Mobile Ads, which is not served here: only what AdmobLoader calls; nothing is ever loaded or shown. */
package com.google.android.gms.ads;

public class AdSize {
    public static final AdSize SMART_BANNER = new AdSize();
}
