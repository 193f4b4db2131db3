/*
 * Opens the app's secondary screens under Robolectric and checks what they show and what their
 * controls start. start builds an activity through setup and idles the main looper, so posted work
 * such as pager layout or text loading has run before any view is read. page searches the pager's
 * child views by title and fails the test when none matches, so only pages the pager has created
 * can be found. The TTS test answers the data-check request by hand with receiveResult, which is
 * how the activity's result path is reached.
 */
package com.teltator.android.blinker;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Looper;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teltator.android.aboutlibrary.AboutActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	static <T extends Activity> T start(Class<T> c) {
		T a = Robolectric.buildActivity(c).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static View page(ViewPager pager, String title) {
		for (int i = 0; i < pager.getChildCount(); i++)
			if (((TextView) pager.getChildAt(i).findViewById(R.id.quick_tour_page_title)).getText().equals(title))
				return pager.getChildAt(i).findViewById(R.id.quick_tour_page_image);
		throw new AssertionError("no page " + title);
	}

	@Test
	public void supportRowsSendTheirIntents() {
		SupportActivity a = start(SupportActivity.class);
		ViewGroup list = (ViewGroup) a.findViewById(R.id.support_notes);
		// Each row click is followed at once by reading the started activity, so sent[i] lines up
		// with row i: a web page, a plain-text email with address and subject, the privacy page,
		// then AdminActivity.
		assertEquals(4, list.getChildCount());
		Intent[] sent = new Intent[4];
		for (int i = 0; i < 4; i++) {
			list.getChildAt(i).performClick();
			sent[i] = shadowOf(a).getNextStartedActivity();
		}
		assertEquals(Intent.ACTION_VIEW, sent[0].getAction());
		assertEquals("https://community.example/beta", sent[0].getDataString());
		assertEquals(Intent.ACTION_SEND, sent[1].getAction());
		assertEquals("text/plain", sent[1].getType());
		assertEquals("support@app.example", sent[1].getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals("Feedback on Blinker", sent[1].getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(Intent.ACTION_VIEW, sent[2].getAction());
		assertEquals("http://privacy.example/privacy-policy.html", sent[2].getDataString());
		assertEquals(AdminActivity.class.getName(), sent[3].getComponent().getClassName());
	}

	@Test
	public void quickTourPagesIndicatorAndSecurityImage() {
		QuickTourActivity a = start(QuickTourActivity.class);
		ViewPager pager = (ViewPager) a.findViewById(R.id.quick_tour_pager);
		MyPagerIndicator indicator = (MyPagerIndicator) a.findViewById(R.id.quick_tour_indicator);
		// The adapter and the indicator must agree on four pages. The indicator starts on 0 and
		// follows setCurrentItem once the looper has run.
		assertEquals(4, pager.getAdapter().getCount());
		assertEquals(4, indicator.pageCount);
		assertEquals(0, indicator.currentPage);
		// The welcome and tilt pages hide their image; blink and lock-the-screen show one.
		// Clicking the lock image opens the security settings.
		assertEquals(View.GONE, page(pager, "Welcome to Blinker").getVisibility());
		assertEquals(View.VISIBLE, page(pager, "Blink").getVisibility());

		pager.setCurrentItem(3);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, indicator.currentPage);
		assertEquals(View.GONE, page(pager, "Tilt").getVisibility());
		View image = page(pager, "Lock the screen");
		assertEquals(View.VISIBLE, image.getVisibility());
		image.performClick();
		assertEquals(Settings.ACTION_SECURITY_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());
	}

	@Test
	public void whatsNewShowsPlainText() {
		String t = text(start(WhatsNewActivity.class), R.id.whats_new_text);
		// Markdown markers must be gone. What's new shows plain text, while About keeps bold and
		// italic as StyleSpans.
		assertFalse(t, t.contains("#") || t.contains("*"));
		for (String w : new String[] { "What's new", "Version 1.0", "New Brightness plug-in", "Thanks for using Blinker!" })
			assertTrue(w, t.contains(w));
	}

	@Test
	public void aboutShowsStyledText() {
		Spanned s = (Spanned) ((TextView) start(AboutActivity.class).findViewById(R.id.about_text)).getText();
		String t = s.toString();
		assertFalse(t, t.contains("#") || t.contains("*"));
		assertTrue(t.contains("About Blinker"));
		// Each span is checked over the word's own range, 6 characters for Camera and 8 for
		// Gestures, and only the first span found is used.
		int bold = t.indexOf("Camera"), italic = t.indexOf("Gestures");
		assertEquals(Typeface.BOLD, s.getSpans(bold, bold + 6, StyleSpan.class)[0].getStyle());
		assertEquals(Typeface.ITALIC, s.getSpans(italic, italic + 8, StyleSpan.class)[0].getStyle());
	}

	@Test
	public void ttsSpeaksStatusOrInstallsData() {
		TtsActivity a = start(TtsActivity.class);
		// Creating the activity asks for the TTS data check. A PASS result with a UK voice
		// available creates a.tts, and a successful init speaks the ready sentence.
		ShadowActivity.IntentForResult check = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA, check.intent.getAction());
		ShadowTextToSpeech.addLanguageAvailability(Locale.UK);
		shadowOf(a).receiveResult(check.intent, TextToSpeech.Engine.CHECK_VOICE_DATA_PASS, null);
		ShadowTextToSpeech tts = shadowOf(a.tts);
		tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
		assertEquals("Blinker is ready.", tts.getLastSpokenText());

		// A FAIL result leaves tts null and starts the install-data action instead.
		TtsActivity b = start(TtsActivity.class);
		check = shadowOf(b).getNextStartedActivityForResult();
		shadowOf(b).receiveResult(check.intent, TextToSpeech.Engine.CHECK_VOICE_DATA_FAIL, null);
		assertNull(b.tts);
		assertEquals(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA, shadowOf(b).getNextStartedActivity().getAction());
	}
}
