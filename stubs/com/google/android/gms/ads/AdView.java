// Plain stand-in for the ad service's banner view; the ad service is not rebuilt, so this shows an empty light-grey banner and never goes to the network.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

public class AdView extends View {

    private AdSize size;

    public AdView(Context context) {
        super(context);
        setBackgroundColor(Color.LTGRAY);
    }

    // There is no ad service to pass the unit id to.
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(AdSize size) {
        this.size = size;
        requestLayout();
    }

    // Nothing is loaded.
    public void loadAd(AdRequest request) {
    }

    /**
     * These bodies are empty, whereas the library's resume, pause and destroy control ad
     * refreshing and release the ad.
     */
    public void resume() {
    }

    public void pause() {
    }

    public void destroy() {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (size == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        int width = Math.round(size.widthDp * density);
        int height = Math.round(size.heightDp * density);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }
}
