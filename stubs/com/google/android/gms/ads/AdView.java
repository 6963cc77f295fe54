/* Stand-in for Google Mobile Ads, which is not served here: only what AdmobLoader calls; nothing is ever loaded or shown. */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

/** An empty view: no banner is ever loaded into it, so it takes no room. */
public class AdView extends View {

    public AdView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(0, 0);
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest request) {
    }
}
