/*
 * A FrameLayout that inflates view_chart into itself from every constructor and starts the rot
 * animation on chart_label1. It then exposes the inner TraceView and setters for its two labels.
 */
package com.teltator.android.blinker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

public class ChartView extends FrameLayout {
    
    public ChartView(Context context) {
        super(context);
        inflateLayout(context);
    }
    
    public ChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout(context);
    }
    
    public ChartView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflateLayout(context);
    }
    
    void inflateLayout(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is inflated without a parent and then added as the only child, so the later
        // findViewById calls search inside it.
        addView(inflater.inflate(R.layout.view_chart, null));
        TextView label = (TextView) findViewById(R.id.chart_label1);
        Animation rotation = AnimationUtils.loadAnimation(context,
                R.anim.rot);
        // The animation starts at construction, so each new ChartView begins rotating its second
        // label immediately.
        label.startAnimation(rotation);
    }
    
    public TraceView getTraceView() {
        return (TraceView) findViewById(R.id.chart_trace_view);
    }
    
    public void setLabel0(String text) {
        ((TextView) findViewById(R.id.chart_label0)).setText(text);
    }
    
    public void setLabel1(String text) {
        ((TextView) findViewById(R.id.chart_label1)).setText(text);
    }
    
}
