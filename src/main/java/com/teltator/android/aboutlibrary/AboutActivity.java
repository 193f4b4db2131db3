package com.teltator.android.aboutlibrary;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import com.github.rjeschke.txtmark.Processor;
import com.teltator.android.xcodeapps.AppResources;

public class AboutActivity extends Activity {

    /**
     * Passes the text through txtmark's Processor.process, then parses the result as HTML into
     * styled text that a TextView can display.
     */
    static CharSequence markdownToHtml(String md) {
        return Html.fromHtml(Processor.process(md));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.layout.activity_about);

        TextView tv = (TextView) findViewById(AppResources.id.about_text);
        // The about text is a markdown string resource. It is converted on every creation, so
        // changes in the resource show without touching the layout.
        tv.setText(markdownToHtml(getString(AppResources.string.about_text_markdown)));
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
