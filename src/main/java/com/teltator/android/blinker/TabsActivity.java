/*
 * Hosts three action-bar tabs whose display is chosen by resources. In multi-pane layouts each tab
 * is a fragment container that is animated as an overlapping stack or as a horizontal row when
 * selected; in single-pane layouts a ViewPager holds the three fragments and stays in step with
 * the tab bar. A banner ad is added to the layout, paused while tab animations run, and paused,
 * resumed and destroyed with the activity. Two broadcast receivers refresh every tab's fragment
 * when a plugin action arrives or when a package with a matching name prefix is removed. onCreate
 * creates the layout before setting up the tabs, and creates the ad controller before the first
 * tab is added and selected.
 */
package com.teltator.android.blinker;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.teltator.android.aboutlibrary.AboutActivity;
import com.teltator.android.support.AppMarket;
import com.teltator.android.support.XcodeApplication;

import java.util.HashMap;
import java.util.Map;

public class TabsActivity extends AppCompatActivity
{

	/**
	 * Stays null in multi-pane mode; refreshTab uses that to decide how to reach the fragments.
	 */
	TabsPagerAdapter tabsAdapter;
	/**
	 * Set only in single-pane mode; the tab listener checks it before moving the pager.
	 */
	ViewPager tabsPager;
	AdController adController;
	PluginReceiverRegistrar receiverRegistrar;
	/**
	 * Created on the main thread with the activity, so the delayed ad resume runs there; onPause
	 * clears its queue.
	 */
	Handler handler = new Handler();

	/**
	 * tabTitleIds and tabFragmentIds are parallel by tab position: tab i, pager page i and
	 * container tabFragmentIds[i] are the same screen. tabTitleIds.length is both the tab count
	 * and the pager count.
	 */
	int[] tabTitleIds = { R.string.screen_name_home,
			R.string.screen_name_gestures,
			R.string.screen_name_addons };
	int[] tabFragmentIds = { R.id.fragment_home,
			R.id.fragment_gestures,
			R.id.fragment_addons };

	/**
	 * When ads are disabled or the layout has no ad parent, adView stays null and pause, resume
	 * and destroy do nothing.
	 */
	class AdController
	{
		AdView adView;

		public AdController(boolean postEnabled)
		{
			ViewGroup adParent = (ViewGroup) findViewById(R.id.tabs_ad_parent);

			if (!postEnabled || adParent == null)
				return;

			ViewGroup.MarginLayoutParams adParams = null;
			int adViewIndex = 0;
			int bgColor = Color.BLACK;
			// In a LinearLayout the ad is appended after the last child on a white cache
			// background. In a FrameLayout it is inserted at index 0, beneath the other children,
			// on a dark background.
			if (adParent instanceof LinearLayout)
			{
				adParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				((LinearLayout.LayoutParams) adParams)
						.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
				adViewIndex = adParent.getChildCount();
				bgColor = Color.WHITE;
			}
			else if (adParent instanceof FrameLayout)
			{
				adParams = new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.WRAP_CONTENT,
						FrameLayout.LayoutParams.WRAP_CONTENT);
				((FrameLayout.LayoutParams) adParams)
						.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
				adViewIndex = 0;
				bgColor = getResources().getColor(R.color.mg_background_dark);
			}

			XcodeApplication app = (XcodeApplication) getApplication();
			boolean largeScreen = BlinkerUtils.isLargeScreen(getResources().getConfiguration());
			adView = new AdView(TabsActivity.this);
			adView.setAdUnitId(app.getAdUnitId());
			// Large screens get a leaderboard-size ad and others a standard banner.
			adView.setAdSize(largeScreen ? AdSize.LEADERBOARD : AdSize.BANNER);
			adView.setDrawingCacheBackgroundColor(bgColor);
			adView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			adParent.addView(adView, adViewIndex, adParams);

			AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);
		}

		void destroyAd()
		{
			if (adView != null)
				adView.destroy();
		}

		void pauseAd()
		{
			if (adView != null)
				adView.pause();
		}

		void resumeAd()
		{
			if (adView != null)
				adView.resume();
		}
	}

	/**
	 * Its fields read the activity's resources when it is constructed, so it must be created from
	 * onCreate or later. tabStyle is compared against "overlapping", "horizontal" and "pager".
	 */
	class TabsStyleController
	{
		String tabStyle = getString(R.string.tab_layout_style);
		boolean hasMultiplePanes = getResources().getBoolean(R.bool.has_multiple_panes);

		void restartAdsAfterDelay()
		{
			// Pause the ad now and resume it 300 ms later
			adController.pauseAd();
			// Each call posts its own resume, so quick tab changes queue several; onPause removes
			// any that are still waiting.
			handler.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					adController.resumeAd();
				}
			}, 300);
		}

		void animateOverlappingTabs(final int selectedIndex)
		{
			final FragmentManager fm = getSupportFragmentManager();
			// Rows are indexed by the selected tab. For selected tab 1, ordering {2,0,1} brings
			// tabs 2, 0 and then 1 to front, leaving tab 1 on top. scaleLevel {1,0,2} gives tab 0
			// scale .88 and overlay alpha .2, tab 1 scale 1 and alpha 0, and tab 2 scale .7744 and
			// alpha .4.
			final int[][] ordering = { { 2, 1, 0 }, { 2, 0, 1 }, { 0, 1, 2 } };
			final int[][] scaleLevel = { { 0, 1, 2 }, { 1, 0, 2 }, { 2, 1, 0 } };

			// Scale each tab and fade its background by its level for the selected tab
			for (int tabIndex = 0; tabIndex < tabFragmentIds.length; tabIndex++)
			{
				// Requires every tab fragment to be present and to have its view.
				Fragment fragment = fm.findFragmentById(tabFragmentIds[tabIndex]);
				// The tab is the container around the fragment's view. Its first child is the
				// background whose alpha is animated.
				ViewGroup tab = (ViewGroup) fragment.getView().getParent();
				View background = tab.getChildAt(0);

				animateStack(tab, background, selectedIndex, tabIndex,
						ordering[selectedIndex],
						scaleLevel[selectedIndex]);
			}
		}

		/**
		 * With duration 0, as in setupTabs, the tabs jump straight to their end state.
		 */
		void animateHorizontalTabs(int selectedIndex, int duration)
		{
			// Selected tab at full size and opacity, the others scaled down and faded
			final FragmentManager fm = getSupportFragmentManager();
			for (int i = 0; i < tabFragmentIds.length; i++)
			{
				Fragment fragment = fm.findFragmentById(tabFragmentIds[i]);
				View tab = (View) fragment.getView().getParent();
				if (i == selectedIndex)
				{
					tab.animate()
							.setDuration(duration)
							.scaleX(1.f)
							.scaleY(1.f)
							.alpha(1.f);
				}
				else
				{
					tab.animate()
							.setDuration(duration)
							.scaleX(.8f)
							.scaleY(.8f)
							.alpha(.5f);
				}
			}
		}

		/**
		 * There is one call per tab, and all the animations start together and run for 200 ms.
		 * Only tab 0's call adds the update listener, so the reordering runs once per selection,
		 * at the first frame past the midpoint.
		 */
		void animateStack(final ViewGroup bottomStack, final View topStack, int currentTab, final int thisStack,
				final int[] ordering, final int[] scaleLevel)
		{
			// Indexed by stack level. Level 0 is full size with a transparent overlay, and each
			// deeper level is 0.88 times the previous scale (0.88 × 0.88 = 0.7744) with 0.2 more
			// overlay alpha.
			final float endScale[] = { 1.f, .88f, .7744f };
			final float endAlpha[] = { .0f, .2f, .4f };
			// A one-element array lets the anonymous listener set the flag, which it could not do
			// with a captured local variable.
			final boolean donePaused[] = { false };
			ObjectAnimator tabScaleX = ObjectAnimator.ofFloat(bottomStack, "scaleX", endScale[scaleLevel[thisStack]]);
			ObjectAnimator tabScaleY = ObjectAnimator.ofFloat(bottomStack, "scaleY", endScale[scaleLevel[thisStack]]);
			ObjectAnimator topAlpha = ObjectAnimator.ofFloat(topStack, "alpha", endAlpha[scaleLevel[thisStack]]);
			tabScaleX.setDuration(200);
			tabScaleY.setDuration(200);
			topAlpha.setDuration(200);

			if (thisStack == 0)
			{
				// Once past 100 ms, bring the tabs to front in the given order
				tabScaleX.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
				{
					@Override
					public void onAnimationUpdate(ValueAnimator animation)
					{
						if (animation.getCurrentPlayTime() > 100 && !donePaused[0])
						{
							donePaused[0] = true;
							// The last tab brought to front ends up on top, and in each ordering
							// row the selected tab comes last.
							for (int i = 0; i < ordering.length; i++)
								bringTabToFront(ordering[i]);
						}
					}
				});
			}

			AnimatorSet tabAnim = new AnimatorSet();
			tabAnim.play(tabScaleX).with(tabScaleY).with(topAlpha);
			tabAnim.start();
		}

		void setupTabs()
		{
			// Horizontal style starts with tab 0 shown full size and the others shrunk and faded,
			// before any tab is selected.
			if (tabStyle.equals("horizontal"))
				animateHorizontalTabs(0, 0);

			if (hasMultiplePanes)
			{
				// Clicking a pane selects its tab
				final FragmentManager fm = getSupportFragmentManager();
				for (int i = 0; i < tabFragmentIds.length; i++)
				{
					Fragment fragment = fm.findFragmentById(tabFragmentIds[i]);
					// Tapping a pane selects its tab in the action bar, which calls onTabSelected
					// and runs the animation for the style.
					fragment.getView().setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							getSupportActionBar().setSelectedNavigationItem(getTabIndex(v));
						}
					});
				}
			}
			else
			{
				tabsAdapter = new TabsPagerAdapter(getSupportFragmentManager());

				tabsPager = (ViewPager) findViewById(R.id.tabs_pager);
				// A limit of 2 on each side keeps all three pages alive whichever one is shown.
				tabsPager.setOffscreenPageLimit(2);
				tabsPager.setAdapter(tabsAdapter);
				tabsPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener()
				{
					@Override
					public void onPageSelected(int position)
					{
						// Passes each swiped position to setSelectedNavigationItem so the tab bar follows the pager.
						getSupportActionBar().setSelectedNavigationItem(position);
						Log.d("mg", "page = " + position);
					}
				});
			}
		}

		final ActionBar.TabListener tabListener = new ActionBar.TabListener()
		{

			@Override
			public void onTabSelected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction)
			{
				int position = tab.getPosition();

				// The ad is paused for the animation and resumed 300 ms later. The animation runs
				// for 200 ms in overlapping style and 250 ms in horizontal style.
				if (tabStyle.equals("overlapping"))
				{
					restartAdsAfterDelay();
					animateOverlappingTabs(position);
				}
				else if (tabStyle.equals("horizontal"))
				{
					restartAdsAfterDelay();
					animateHorizontalTabs(position, 250);
				}
				else if (tabsPager != null && tabStyle.equals("pager"))
				{
					tabsPager.setCurrentItem(position);
				}
			}

			@Override
			public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction)
			{
				// Do nothing
			}

			@Override
			public void onTabReselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction)
			{
				// Do nothing
			}
		};
	}

	/**
	 * Matches the clicked view against each fragment's view. Fragments that are missing or
	 * have no view are skipped, and 0 is the fallback.
	 */
	int getTabIndex(View clickedTab)
	{
		final FragmentManager fm = getSupportFragmentManager();
		for (int i = 0; i < tabFragmentIds.length; i++)
		{
			Fragment fragment = fm.findFragmentById(tabFragmentIds[i]);
			if (fragment == null || fragment.getView() == null)
				continue;
			if (clickedTab == fragment.getView())
				return i;
		}
		return 0;
	}

	/**
	 * Raises the fragment's container among its siblings; a missing fragment or view is skipped.
	 */
	void bringTabToFront(int position)
	{
		Fragment fragment = getSupportFragmentManager().findFragmentById(tabFragmentIds[position]);
		if (fragment != null && fragment.getView() != null)
			((ViewGroup) fragment.getView().getParent()).bringToFront();
	}

	/**
	 * Its receivers are registered in onCreate and unregistered in onDestroy, and both call
	 * refreshTab for positions 2, 1 and 0.
	 */
	public class PluginReceiverRegistrar
	{

		public class PluginActionReceiver extends BroadcastReceiver
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				String action = intent.getAction();
				if ("com.teltator.android.blinker.ACTION_PLUGIN".equals(action))
				{
					refreshTab(2);
					refreshTab(1);
					refreshTab(0);
				}
			}
		}

		public class PackageRemovedReceiver extends BroadcastReceiver
		{

			@Override
			public void onReceive(Context context, Intent intent)
			{
				String action = intent.getAction();
				if (Intent.ACTION_PACKAGE_REMOVED.equals(action))
				{
					// The scheme-specific part of a package: URI is the package name. For
					// package:com.example.app it is com.example.app, which fails the prefix test,
					// so that removal is only logged.
					if (intent.getData().getSchemeSpecificPart().startsWith("com.teltator.android"))
					{
						refreshTab(2);
						refreshTab(1);
						refreshTab(0);
					}
					boolean isXcodeApp = intent.getData().getSchemeSpecificPart().startsWith("com.teltator.android");
					Log.d("mg", (isXcodeApp ? "xcode app: " : "third party app: ")
							+ "scheme:" + intent.getData().getScheme() + "; ssp:"
							+ intent.getData().getSchemeSpecificPart());
				}
			}
		}

		PluginActionReceiver pluginReceiver;
		PackageRemovedReceiver packageReceiver;

		void registerReceivers()
		{
			pluginReceiver = new PluginActionReceiver();
			IntentFilter pluginFilter = new IntentFilter();
			pluginFilter.addAction("com.teltator.android.blinker.ACTION_PLUGIN");
			registerReceiver(pluginReceiver, pluginFilter);

			packageReceiver = new PackageRemovedReceiver();
			IntentFilter packageFilter = new IntentFilter();
			packageFilter.addAction("android.intent.action.PACKAGE_REMOVED");
			// PACKAGE_REMOVED broadcasts carry a package: data URI, and a filter with no data
			// scheme does not match intents that have data, so the receiver needs this line to
			// fire.
			packageFilter.addDataScheme("package");
			registerReceiver(packageReceiver, packageFilter);
		}

		void unregisterReceivers()
		{
			// Any exception while unregistering is swallowed, so onDestroy still reaches
			// super.onDestroy().
			try
			{
				unregisterReceiver(pluginReceiver);
				unregisterReceiver(packageReceiver);
			}
			catch (Exception e)
			{}
		}
	};

	/**
	 * tabsAdapter is set only in single-pane mode. In multi-pane mode, a fragment is refreshed
	 * only when isAdded() is true and it is an AbstractTask.
	 */
	void refreshTab(int position)
	{
		if (tabsAdapter == null)
		{
			// No pager adapter in multi-pane mode; refresh the added fragment directly
			Fragment fragment = getSupportFragmentManager().findFragmentById(tabFragmentIds[position]);
			if (fragment != null && fragment.isAdded() && fragment instanceof AbstractTask)
				((AbstractTask) fragment).refresh();
		}
		else
		{
			// Delegates to the adapter's map, which after instantiateItem holds the fragments the
			// pager actually shows.
			tabsAdapter.refreshFragment(position);
		}
	}

	/*
	 * LIFECYCLE METHODS
	 */

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		BlinkerUtils.setBootReceiverEnabled(this, true);
		BlinkerUtils.recordLaunch(this);

		setContentView(R.layout.activity_tabs_layout);

		// Configure action bar for tabbed navigation
		ActionBar actionBar = getSupportActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

		// Set up tabs for the configured layout style
		TabsStyleController styleController = new TabsStyleController();
		// setupTabs looks up fragments and the pager in the inflated layout, so it must follow
		// setContentView.
		styleController.setupTabs();

		AppMarket.disablePermanentMenuKey(this);

		// Must exist before the tabs are added, because adding the first tab selects it.
		// onTabSelected may then call restartAdsAfterDelay, which uses adController.
		adController = new AdController(true);
		receiverRegistrar = new PluginReceiverRegistrar();
		receiverRegistrar.registerReceivers();

		// Tabs are added in tabTitleIds order, so a tab's position matches its fragment and pager
		// index.
		for (int tabTitleResId : tabTitleIds)
		{
			actionBar.addTab(actionBar.newTab()
					.setText(tabTitleResId)
					.setTabListener(styleController.tabListener));
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.home, menu);
		return true;
	}

	@Override
	public void onDestroy()
	{
		adController.destroyAd();
		receiverRegistrar.unregisterReceivers();
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// The three known items return true, and anything else goes to the superclass.
		boolean handled = true;

		switch (item.getItemId())
		{
			case R.id.action_support:
				startActivity(new Intent(this, SupportActivity.class));
				break;

			case R.id.action_about:
				startActivity(new Intent(this, AboutActivity.class));
				break;

			case R.id.action_lamp:
				startActivity(new Intent(this, LampActivity.class));
				break;

			default:
				handled = super.onOptionsItemSelected(item);
		}

		return handled;
	}

	@Override
	public void onPause()
	{
		// A pending resume from restartAdsAfterDelay is dropped; onResume resumes the ad.
		handler.removeCallbacksAndMessages(null);
		adController.pauseAd();
		super.onPause();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		adController.resumeAd();
	}

	public class TabsPagerAdapter extends FragmentPagerAdapter
	{
		/**
		 * Fragments are created once, so getItem(position) returns the same instance every time. After
		 * a restore the pager shows the fragments the manager kept, and instantiateItem puts
		 * those in the map so refreshFragment acts on them. Positions outside 0..2 give null.
		 */
		Map<Integer, AbstractTask> fragments = new HashMap<Integer, AbstractTask>();

		public TabsPagerAdapter(FragmentManager fm)
		{
			super(fm);

			fragments.put(0, new HomeFragment());
			fragments.put(1, new GesturesFragment());
			fragments.put(2, new AddonsFragment());
		}

		@Override
		public Fragment getItem(int position)
		{
			return fragments.get(position);
		}

		@Override
		public int getCount()
		{
			return tabTitleIds.length;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position)
		{
			// The cast requires every page the manager holds to be an AbstractTask.
			AbstractTask fragment = (AbstractTask) super.instantiateItem(container, position);
			fragments.put(position, fragment);
			return fragment;
		}

		public void refreshFragment(int position)
		{
			// position must be 0, 1 or 2, the keys in the map.
			fragments.get(position).refresh();
		}
	}
}
