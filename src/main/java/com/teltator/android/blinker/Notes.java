/*
 * Defines the suggestion cards the app can show, each a Note subclass with a title, detail text,
 * icon and a PendingIntent to fire on click. Every Note reads, when it is built, the days since it
 * was last clicked or swiped, the days since install and update, and the run count. Its priority()
 * turns those values into a score. Notes sort by that score through compareTo, and recordClick and
 * recordSwipe write the current time back so later instances score differently.
 */
package com.teltator.android.blinker;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.teltator.android.blinker.PluginManager.PluginInfo;

public class Notes {
	
	
	static class AdminNote extends Note {
		boolean hasAdminRights;

		AdminNote(Context c) {
			super(c, c.getString(R.string.note_admin_title), 
					c.getString(R.string.note_admin_detail));
			intent = PendingIntent.getActivity(c, 0, new Intent(c, AdminActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
			hasAdminRights = BlinkerUtils.isAdminActive(c);
		}
		
		@Override
		int priority() {
			// Adds 10 each for admin rights already active, a swipe under 2 days ago and an
			// install over 7 days ago, plus a base of 2; e.g. all three true gives 32.
			int score = 0;
			if (hasAdminRights) {
				score += 10;
			}
			if (swipedTime < 2) {
				score += 10;
			}
			if (installTime > 7) {
				score += 10;
			}
			
			return score + 2;
		}
	}

	static class PermissionNote extends Note {
		boolean hasWriteSettings;
		
		PermissionNote(Context c) {
			super(c, c.getString(R.string.note_permissions_title), 
					c.getString(R.string.note_permissions_detail));
			hasWriteSettings = WriteSettingsAccess.create().canWriteSettings(c);
			
			// Without write-settings access on Android M or later, a click opens the system screen
			// for granting it to this package; otherwise it opens the quick tour.
			if (!hasWriteSettings && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				Intent permissionIntent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
				permissionIntent.setData(Uri.parse("package:com.teltator.android.blinker"));
				intent = PendingIntent.getActivity(c, 0, permissionIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			} 
			else {
				Intent tourIntent = new Intent(c, QuickTourActivity.class);
				intent = PendingIntent.getActivity(c, 0, tourIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			}
		}
		
		@SuppressWarnings("unused")
		@Override  int priority() {
			// Scores 12 once write-settings access is held, else 2.
			int score = 0;
			if (hasWriteSettings) {
				score += 10;
			}
			return score + 2;
		}
	}

	static class CustomizeNote extends Note {
		
		CustomizeNote(Context c, PluginInfo info) {
			super(c, c.getString(R.string.note_customize_recent), 
					info.name);
			intent = PluginManager.getFeatureIntent(c, info);
			iconRes = R.drawable.ic_action_settings;
		}
		
		@Override
		int priority() {
			return 1;
		}
	}

	static class HintNote extends Note {

		HintNote(Context c) {
			super(c, "Hint", "Knowing is half the battle!");
		}
		
		@Override
		int priority() {
			// Fixed at 100, above any score the computed priorities in this class can reach.
			return 100;
		}
	}

	static class QuickTourNote extends Note {

		QuickTourNote(Context c) {
			super(c, c.getString(R.string.note_new_users_title), 
					c.getString(R.string.note_new_users_description));
			intent = PendingIntent.getActivity(c, 0, new Intent(c, QuickTourActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
		}
		
		@Override
		int priority() {
			// Adds 10 each for a click under 100 days ago, a swipe under 2 days ago and more than
			// 10 runs, with no base; e.g. 11 runs and nothing else gives 10.
			int score = 0;
			if (clickedTime < 100) {
				score += 10;
			}
			if (swipedTime < 2) {
				score += 10;
			}
			if (runCount > 10) {
				score += 10;
			}
			return score + 0;
		}
	}

	static class RateNote extends Note {
		
		RateNote(Context c) {
			super(c, c.getString(R.string.note_please_rate_title), 
					c.getString(R.string.note_please_rate_detail));
			iconRes = R.drawable.ic_action_good;
			intent = BlinkerUtils.createStorePendingIntent(
					c, "android", "com.teltator.android.blinker");
		}
		
		@Override
		int priority() {
			int score = 0;
			// Uses the more recent of install and update; e.g. installed 30 and updated 20 days
			// ago gives 20, which earns the over-14-days bonus but not the under-1-day one, so at
			// most one of the two can score.
			float installOrUpdateTime = Math.min(updateTime, installTime);
			if (clickedTime < 14) {
				score += 10;
			}
			if (swipedTime < 2) {
				score += 10;
			}
			if (installOrUpdateTime < 1d) {
				score += 10;
			}
			if (installOrUpdateTime > 14d) {
				score += 10;
			}
			if (runCount < 10) {
				score += 10;
			}
			return score + 3;
		}
	}

	static class SupportNote extends Note {

		SupportNote(Context c) {
			super(c, c.getString(R.string.note_support_title), 
					c.getString(R.string.note_support_detail));
			iconRes = R.drawable.ic_action_settings;
			intent = PendingIntent.getActivity(c, 0, new Intent(c, SupportActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
		}
		
		@Override
		int priority() {
			// Fixed at 109, above HintNote's 100 and above the highest computed score here, which
			// is 43 for RateNote.
			return 109;
		}
	}

	static class WhatsNewNote extends Note {
		
		WhatsNewNote(Context c) {
			super(c, c.getString(R.string.note_new_title), 
					c.getString(R.string.note_new_detail));
			intent = PendingIntent.getActivity(c, 0, new Intent(c, WhatsNewActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
		}
		
		@Override
		int priority() {
			// Adds 10 each for a click under 14 days ago, a swipe under 2 days ago, an update over
			// 3 days ago and an install under 14 days ago, plus 2.
			int score = 0;
			if (clickedTime < 14) {
				score += 10;
			}
			if (swipedTime < 2) {
				score += 10;
			}			
			if (updateTime > 3f) {
				score += 10;
			}
			if (installTime < 14d) {
				score += 10;
			}
			return score + 2;
		}
	}

	static abstract class Note implements Comparable {
		PendingIntent intent;
		String title;
		String detail;	
		int iconRes;

		// days since the matching event
		float clickedTime;
		float swipedTime;
		float installTime;
		float updateTime;
		long runCount;

		abstract int priority();
		Note(Context c, String t, String d) {
			title = t;
			detail = d;
			iconRes = R.drawable.ic_action_about;
			// Click and swipe keys use the runtime class name, so each subclass keeps its own
			// history, while install, update and run count are shared by all notes.
			clickedTime = BlinkerUtils.daysSince(c, getClass().getName() + "_clicked");
			swipedTime = BlinkerUtils.daysSince(c, getClass().getName() + "_swiped");
			installTime = BlinkerUtils.daysSince(c, "installTime");
			updateTime = BlinkerUtils.daysSince(c, "updateTime");
			runCount = BlinkerUtils.getLongPref(c, "runCount", 0L);
		}
		
		/**
		 * Orders ascending by priority(), so sorting a list of notes puts the highest score last.
		 */
		public int comparePriority(Note o) {
			Integer lpri = Integer.valueOf(priority());
			Integer rpri = Integer.valueOf(o.priority());
			return lpri.compareTo(rpri);
		}

		void recordClick(Context c) {
			// Stores the wall-clock time in milliseconds under this subclass's key and zeroes
			// clickedTime so this instance scores the click at once; a cancelled PendingIntent is
			// ignored.
			BlinkerUtils.setLongPref(c, getClass().getName() + "_clicked", System.currentTimeMillis());
			clickedTime = 0f;
			if (intent != null) {
				try {
					intent.send();
				} catch (PendingIntent.CanceledException e) {}
			}
		}

		void recordSwipe(Context c) {
			BlinkerUtils.setLongPref(c, getClass().getName() + "_swiped", System.currentTimeMillis());
			swipedTime = 0f;
		}

		/**
		 * The argument must be a Note, or the cast throws ClassCastException.
		 */
		@Override public int compareTo(Object rightObj) {
			return comparePriority((Note)rightObj);
		}

	}

	
}
