/*
 * Shows a Markdown string resource as plain text in a TextView.
 */
package com.teltator.android.blinker;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import com.github.rjeschke.txtmark.Processor;

public class WhatsNewActivity extends Activity {
	/**
	 * txtmark turns the Markdown into HTML, then Html.fromHtml parses it and toString drops the
	 * styling, leaving plain text.
	 */
	static CharSequence toPlainText(String markdown) {
		return Html.fromHtml(Processor.process(markdown)).toString();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_whats_new);

		TextView whatsNewText = (TextView) findViewById(R.id.whats_new_text);

		whatsNewText.setText(toPlainText(getString(R.string.whats_new_text_markdown)));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onStop() {
		super.onStop();
	}
}
