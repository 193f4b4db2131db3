/*
 * Runs a swipeable tour of four pages: a ViewPager draws its pages from QuickTourPagerAdapter,
 * whose parallel arrays hold each page's title, two body texts, an optional image resource and an
 * optional PendingIntent. The adapter packs one page's values into a new QuickTourPageFragment's
 * arguments, the fragment copies them into fields in onCreate, and onCreateView binds them to the
 * page layout. MyPagerIndicator receives the page count and current position at start and again
 * each time a page is selected.
 */
package com.teltator.android.blinker;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

public class QuickTourActivity extends FragmentActivity
{

	/**
	 * Set in onCreate and read by the page-change listener, which passes the adapter's count to
	 * the indicator on every selection.
	 */
	QuickTourPagerAdapter pagerAdapter;
	ViewPager pager;
	MyPagerIndicator pageIndicator;

	/*
	 * LIFECYCLE METHODS
	 */

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_quick_tour);

		// The adapter's field initializers call the activity's getString and build a
		// PendingIntent, so the adapter can only be created once the activity has its context, as
		// it is here in onCreate.
		pagerAdapter = new QuickTourPagerAdapter(getSupportFragmentManager());
		pager = (ViewPager) findViewById(R.id.quick_tour_pager);
		pager.setAdapter(pagerAdapter);

		pageIndicator = (MyPagerIndicator) findViewById(R.id.quick_tour_indicator);
		// The indicator starts at page 0, the pager's first item. Its page count is
		// getCount(), which is titles.length.
		pageIndicator.setPager(pagerAdapter.getCount(), 0, pager);
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener()
		{
			@Override
			public void onPageSelected(int position)
			{
				// Only the position changes between calls; the count stays titles.length.
				pageIndicator.setPager(pagerAdapter.getCount(), position, pager);
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		return true;
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		item.getItemId();

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onStop()
	{
		super.onStop();
	}

	/**
	 * The five arrays are parallel and indexed by page. Each must be at least as long as titles,
	 * or getItem(int) throws for the last pages.
	 */
	public class QuickTourPagerAdapter extends FragmentStatePagerAdapter
	{
		String[] titles = new String[] {
				getString(R.string.quick_tour_title_1),
				getString(R.string.quick_tour_title_2),
				getString(R.string.quick_tour_title_3),
				getString(R.string.quick_tour_title_4)
		};
		String[] bodiesA = new String[] {
				getString(R.string.quick_tour_1a),
				getString(R.string.quick_tour_2a),
				getString(R.string.quick_tour_3a),
				getString(R.string.quick_tour_4a)
		};
		String[] bodiesB = new String[] {
				getString(R.string.quick_tour_1b),
				getString(R.string.quick_tour_2b),
				getString(R.string.quick_tour_3b),
				getString(R.string.quick_tour_4b)
		};
		/**
		 * A 0 entry means the page has no image, because onCreateView shows the image only for ids
		 * greater than 0.
		 */
		int[] imageResIds = new int[] { 0, R.drawable.media_20140517, 0, R.drawable.media_settings };

		/**
		 * The last page's intent opens the system security settings screen when its image is
		 * tapped. The null entries make taps on other images do nothing.
		 */
		PendingIntent[] intents = new PendingIntent[] {
				null,
				null,
				null,
				PendingIntent.getActivity(QuickTourActivity.this, 0,
						new Intent(android.provider.Settings.ACTION_SECURITY_SETTINGS),
						PendingIntent.FLAG_UPDATE_CURRENT)
		};

		public QuickTourPagerAdapter(FragmentManager fm)
		{
			super(fm);
		}

		@Override
		public Fragment getItem(int index)
		{
			// Each call builds a new fragment. All page data goes into its arguments, and the
			// fragment reads it back in onCreate(Bundle).
			Fragment f = new QuickTourPageFragment();

			Bundle args = new Bundle();
			args.putString("title", titles[index]);
			args.putString("body_a", bodiesA[index]);
			args.putString("body_b", bodiesB[index]);
			args.putInt("image", imageResIds[index]);
			args.putParcelable("intent", intents[index]);
			f.setArguments(args);

			return f;
		}

		@Override
		public int getCount()
		{
			return titles.length;
		}
	}

	/**
	 * The class is static and keeps all its data in the arguments bundle, so the framework can
	 * recreate the fragment with its no-argument constructor and the page keeps its content.
	 */
	public static class QuickTourPageFragment extends Fragment
	{

		/**
		 * Filled from the arguments in onCreate, which runs before onCreateView binds them to the
		 * views.
		 */
		String title;
		String bodyA;
		String bodyB;
		int imageResId;
		PendingIntent intent;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
		{
			View rootView = inflater.inflate(R.layout.fragment_quick_tour_page, container, false);

			((TextView) rootView.findViewById(R.id.quick_tour_page_title)).setText(title);
			((TextView) rootView.findViewById(R.id.quick_tour_page_body_a)).setText(bodyA);
			((TextView) rootView.findViewById(R.id.quick_tour_page_body_b)).setText(bodyB);

			View.OnClickListener intentClickListener = new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (intent != null)
					{
						try
						{
							// If the PendingIntent has been cancelled, the exception is caught and
							// the tap has no effect.
							intent.send();
						}
						catch (PendingIntent.CanceledException e)
						{}
					}
				}
			};

			// For a 0 id the image view is left as the layout declares it, with no image and no
			// click listener.
			if (imageResId > 0)
			{
				ImageView image = (ImageView) rootView.findViewById(R.id.quick_tour_page_image);
				image.setImageResource(imageResId);
				image.setVisibility(View.VISIBLE);
				image.setOnClickListener(intentClickListener);
			}

			return rootView;
		}

		@Override
		public void onCreate(Bundle savedInstanceState)
		{
			super.onCreate(savedInstanceState);

			// These keys must match the ones written by QuickTourPagerAdapter.getItem(int).
			title = getArguments().getString("title");
			bodyA = getArguments().getString("body_a");
			bodyB = getArguments().getString("body_b");
			// getInt returns 0 when the key is absent, and the image check treats 0 as no image.
			imageResId = getArguments().getInt("image");
			intent = getArguments().getParcelable("intent");

		}

		@Override
		public void onDestroyView()
		{
			super.onDestroyView();
		}
	}
}
