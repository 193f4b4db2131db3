/*
 * Shows a caller-supplied view in a ViewPager with blank pages before it, after it, or both. It
 * tells a listener when the user swipes onto the blank start or end page. The mode given to setup
 * decides which pages exist: 1 gives start and middle, 2 gives middle and end, and 3 gives all
 * three. The adapter and the page-change callback both go through the same index lookups to map
 * positions to views.
 */
package com.teltator.android.blinker;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

public class TutorialPager extends ViewPager {

	View firstView;
	View middleView;
	View lastView;
	/**
	 * Defaults to 2 and stays unchanged when setup gets a mode other than 1, 2 or 3.
	 */
	int pageCount = 2;
	int mode;
	TutorialListener listener;
	TutorialAdapter adapter;
	
	public static interface TutorialListener {
		public void onStartPage();
		public void onEndPage();
	}
	
	public TutorialPager(Context context){
		super(context);

		firstView = new View(context);
		lastView = new View(context);
	}
	
	public void setup(View middleV, int m, TutorialListener l) {
		listener = l;
		
		adapter = new TutorialAdapter(middleV);
		setAdapter(adapter);
		
		mode = m;
		switch(mode) {
			case 1:
				pageCount = 2;
				break;
			case 2:
				pageCount = 2;
				break;
			case 3:
				pageCount = 3;
				break;
		}

		setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// An index of -1, from a mode without that page, never matches a position, so no
				// callback fires for that page.
				if (position == firstPageIndex()) {
	    			listener.onStartPage();
				}
				else if (position == lastPageIndex()) {
	    			listener.onEndPage();
	    		}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
			
		});
		// Opens on the supplied view, so the blank pages are reached only by swiping.
		setCurrentItem(middlePageIndex());
	}
	
	/**
	 * Returns -1 when the mode has no start page, i.e. mode 2 or an unknown mode.
	 */
	public int firstPageIndex() {
		int index = -1;
		switch(mode) {
			case 1:
			case 3:
				index = 0;
				break;
		}
		return index;
	}
	
	public int middlePageIndex() {
		int index = -1;
		switch(mode) {
			case 1:
			case 3:
				index = 1;
				break;
			case 2:
				index = 0;
				break;
		}
		return index;
	}
	
	public int lastPageIndex() {
		int index = -1;
		switch(mode) {
			case 2:
			case 3:
				// Mode 2 gives 1 and mode 3 gives 2, the last of pageCount pages.
				index = pageCount - 1;
				break;
		}
		return index;
	}
	
	public void setTransitionListener(TutorialListener l) {
		listener = l;
	}
	
	
	public class TutorialAdapter extends PagerAdapter {

		@Override
		public Object instantiateItem(View container, int position) {
			if (position == firstPageIndex()) {
				try {
					((ViewPager) container).addView(firstView, 0);
				} catch(Exception e){}
			}
			else if (position == middlePageIndex()) {
				try {
					((ViewPager) container).addView(middleView, 0);
				} catch(Exception e){}
			}
			else if (position == lastPageIndex()) {
				try {
					((ViewPager) container).addView(lastView, 0);
				} catch(Exception e){}
			}
		    // The boxed position is the page key that isViewFromObject maps back to a view.
		    return position;
		}


		@Override
		public void destroyItem(View container, int position, Object object) {
			if (position == firstPageIndex()) {
				((ViewPager) container).removeView(firstView);
			}
			else if (position == middlePageIndex()) {
				((ViewPager) container).removeView(middleView);
			}
			else if (position == lastPageIndex()) {
				((ViewPager) container).removeView(lastView);
			}
		}

		/**
		 * Sets the enclosing pager's middleView, which every index lookup in this adapter reads.
		 */
		public TutorialAdapter(View middle) {
			middleView = middle;
		}
		
		@Override
		public int getCount() {
			return pageCount;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			int index = (Integer)object;

			boolean result = false;
			if (index == firstPageIndex()) {
				result = (view == firstView);
			}
			else if (index == middlePageIndex()) {
				result = (view == middleView);
			}
			else if (index == lastPageIndex()) {
				result = (view == lastView);
			}
			return result;
		}

		
		@Override
		public Parcelable saveState() {
			// Nothing is saved, so no page state is restored through this adapter.
			return null;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {	
		}

		@Override
		public void startUpdate(View container) {
		}

		@Override
		public void finishUpdate(View container) {
		}				
	} 
}
