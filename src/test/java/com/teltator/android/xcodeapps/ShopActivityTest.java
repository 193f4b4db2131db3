/*
 * Drives ShopActivity under Robolectric. After setup it checks the three-page carousel and the
 * six-entry app list. It checks that tapping a carousel page or an install button starts an
 * ACTION_VIEW intent to a market details URI. It also checks that the carousel advances on a
 * timer, wraps to the first page and stops once the activity is destroyed.
 */
package com.teltator.android.xcodeapps;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShopActivityTest {

	/**
	 * Taps the view and returns the data URI of the activity it started, failing unless the intent
	 * is ACTION_VIEW.
	 */
	static String store(ShopActivity a, View tapped) {
		tapped.performClick();
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		return i.getDataString();
	}

	@Test
	public void carouselAndAppListOpenStorePages() {
		ActivityController<ShopActivity> controller = Robolectric.buildActivity(ShopActivity.class).setup();
		ShopActivity a = controller.get();
		// Runs work posted to the main looper so the carousel pages exist before they are
		// searched.
		shadowOf(Looper.getMainLooper()).idle();
		ViewPager carousel = (ViewPager) a.findViewById(AppResources.id.appcarousel);
		ViewGroup apps = (ViewGroup) a.findViewById(AppResources.id.applist);
		assertEquals(3, carousel.getAdapter().getCount());
		assertEquals(6, apps.getChildCount());

		// Pages are matched by their drawable's resource id because the pager's child order need
		// not follow page order.
		View page1 = null;
		for (int i = 0; i < carousel.getChildCount(); i++) {
			ImageView image = (ImageView) carousel.getChildAt(i).findViewById(AppResources.id.feature_image);
			if (shadowOf(image.getDrawable()).getCreatedFromResId() == AppResources.drawable.mg_feature)
				page1 = image;
		}
		assertEquals("market://details?id=com.teltator.android.blinker", store(a, page1));
		assertEquals("market://details?id=com.teltator.android.droidscanlite",
				store(a, apps.getChildAt(1).findViewById(AppResources.id.appinstall)));

		assertEquals(0, carousel.getCurrentItem());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		assertEquals(1, carousel.getCurrentItem());
		// Twelve more seconds move two pages, from 1 to 2 to 0, so the last page wraps back to the
		// first.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
		assertEquals(0, carousel.getCurrentItem());
		// closing the shop ends the auto-scroll
		controller.pause().stop().destroy();
		assertFalse(a.handler.hasCallbacks(a.autoScrollTask));
	}
}
