/*
 * Draws one outlined circle per page in a row centred in the view and fills the circle of the
 * current page. setPager supplies the page count, the current page and the ViewPager to drive. A
 * tap moves to the next page, wrapping to the first, redraws and moves the linked pager.
 */
package com.teltator.android.blinker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

public class MyPagerIndicator extends View {
	Paint strokePaint, fillPaint;
	int pageCount, currentPage;
	ViewPager pager;
	
	public MyPagerIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaints(context);
    }    

    public MyPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints(context);
    }

    public MyPagerIndicator(Context context) {
        super(context);
        initPaints(context);
    }
    
    void setPager(int pageCount, int currentPage, ViewPager pager) {
    	this.pageCount = pageCount;
    	this.currentPage = currentPage;
    	this.pager = pager;
    	invalidate();
    }
    
    void initPaints(Context context) {
    	// Starting at one page keeps the click handler's modulo from dividing by zero before
    	// setPager runs; the modulo needs pageCount above zero.
    	pageCount = 1;
    	currentPage = 0;
		strokePaint = new Paint();
		strokePaint.setColor(context.getResources().getColor(R.color.mg_gray_neutral));
		strokePaint.setStyle(Paint.Style.STROKE); 
		strokePaint.setStrokeWidth(1.5f);
		strokePaint.setAntiAlias(true);
		fillPaint = new Paint();
		fillPaint.setColor(context.getResources().getColor(android.R.color.holo_blue_light));
		fillPaint.setStyle(Paint.Style.FILL_AND_STROKE); 
		fillPaint.setAntiAlias(true);
		
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				currentPage = (currentPage + 1) % pageCount;
				invalidate();
				if (pager != null) {
					pager.setCurrentItem(currentPage);
				}
			}
		});
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
         super.onDraw(canvas);
         float yc = (float) getHeight() / 2, space, xc, radius;
         // Circles are centred on the middle and spaced a fifth of the width apart. For width 500
         // and 3 pages: space 100, start 1, centres at 150, 250 and 350, radius 34.
         float start = (pageCount - 1) / 2f;
         space = (float) getWidth() / 5;
         xc = (float) getWidth() / 2;
         radius = 0.34f * space;
         for (float i = 0; i < pageCount; i += 1.0f) {
        	 canvas.drawCircle(xc + space * (i - start), yc, radius, strokePaint);
        	 if (i == currentPage) {
        		 canvas.drawCircle(xc + space * (i - start), yc, radius, fillPaint);
        	 }
         }
    }
}
