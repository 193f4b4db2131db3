// Plain stand-in for the ad service's banner view under the shrunk name the app's code uses; the ad service is not rebuilt, so this shows an empty light-grey banner and never goes to the network.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

public class e_2 extends View {

    private d_2 size;

    public e_2(Context context) {
        super(context);
        setBackgroundColor(Color.LTGRAY);
    }

    // There is no ad service to pass the unit id to.
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(d_2 size) {
        this.size = size;
        requestLayout();
    }

    // Load: nothing is loaded.
    public void a(c_2 request) {
    }

    // Resume.
    public void a() {
    }

    // Pause.
    public void b() {
    }

    // Destroy.
    public void c() {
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
