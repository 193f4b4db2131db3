/*
 * Shows a fixed list of four support notes and sends a note's PendingIntent when its row is
 * tapped; each note has a title, description, icon and intent. onCreate fills the notes list,
 * inflates one row per note into the support_notes container and binds each row with bindNoteView.
 * bindNoteView stores the list index as the row's tag, and NoteClickListener uses that tag to look
 * up the note. The action bar's home button navigates up to the parent activity.
 */
package com.teltator.android.blinker;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class SupportActivity extends Activity
{
	/**
	 * Each row's tag is its position in this list, so reordering the list after rows are bound
	 * would make a tap send another note's intent.
	 */
	List<NoteItem> notes = new ArrayList<NoteItem>();
	NoteClickListener itemClickListener = new NoteClickListener();

	class NoteItem
	{
		String title, description;
		int iconResId;
		PendingIntent intent;
	}

	/**
	 * position must be a valid index into notes; it is boxed into the tag that NoteClickListener
	 * unboxes.
	 */
	public void bindNoteView(View row, int position)
	{
		row.setTag(position);
		row.setOnClickListener(itemClickListener);
		((TextView) row.findViewById(R.id.note_title)).setText(notes.get(position).title);
		((TextView) row.findViewById(R.id.note_description)).setText(notes.get(position).description);
		((ImageView) row.findViewById(R.id.note_icon)).setImageResource(notes.get(position).iconResId);
	}

	class NoteClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			int position = (Integer) v.getTag();
			// A note with a null intent makes its row inert, and a cancelled intent is caught and
			// ignored.
			if (notes.get(position).intent != null)
			{
				try
				{
					notes.get(position).intent.send();
				}
				catch (PendingIntent.CanceledException e)
				{}
			}
		}
	}

	/*
	 * LIFECYCLE METHODS
	 */

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		NoteItem note;

		note = new NoteItem();
		note.title = getString(R.string.support_beta_title);
		note.description = getString(R.string.support_beta_detail);
		note.iconResId = R.drawable.ic_action_help;
		note.intent = BlinkerUtils.createViewPendingIntent(this,
				"https://community.example/beta");
		notes.add(note);

		{
			note = new NoteItem();
			note.title = getString(R.string.support_feedback_title);
			note.description = getString(R.string.support_feedback_detail);
			note.iconResId = R.drawable.ic_action_new_email;
			note.intent = BlinkerUtils.createFeedbackPendingIntent(this, null, null);
			notes.add(note);
		}

		{
			note = new NoteItem();
			note.title = getString(R.string.support_privacy_title);
			note.description = getString(R.string.support_privacy_detail);
			note.iconResId = R.drawable.ic_action_about;
			note.intent = BlinkerUtils.createViewPendingIntent(this,
					"http://privacy.example/privacy-policy.html");
			notes.add(note);
		}

		{
			note = new NoteItem();
			note.title = getString(R.string.note_admin_title);
			note.description = getString(R.string.note_admin_detail_undo);
			note.iconResId = R.drawable.ic_action_settings;
			// Uses request code 0 with FLAG_UPDATE_CURRENT; this note opens AdminActivity.
			note.intent = PendingIntent.getActivity(this, 0, new Intent(this, AdminActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
			notes.add(note);
		}

		// The notes are built first so the loop below can inflate exactly notes.size() rows into
		// this layout.
		setContentView(R.layout.activity_support);

		final LayoutInflater inflater = LayoutInflater.from(this);

		ViewGroup list = (ViewGroup) findViewById(R.id.support_notes);
		// Clears any children the layout defines, so the container holds only the rows added
		// below.
		list.removeAllViews();

		for (int position = 0; position < notes.size(); position++)
		{
			View row = inflater.inflate(R.layout.note, null);
			bindNoteView(row, position);
			list.addView(row);
		}

		// getActionBar returns null when the theme has no action bar, so the up button is enabled
		// only when an action bar exists.
		if (getActionBar() != null)
			getActionBar().setDisplayHomeAsUpEnabled(true);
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
		switch (item.getItemId())
		{
			case android.R.id.home:
				// Built from the parent declared for this activity; the branch below decides how
				// to reach it.
				Intent upIntent = NavUtils.getParentActivityIntent(this);
				// If shouldUpRecreateTask is true, the parent starts through a newly built back
				// stack. Otherwise navigateUpTo handles the navigation.
				if (NavUtils.shouldUpRecreateTask(this, upIntent))
				{
					TaskStackBuilder.create(this)
							.addNextIntentWithParentStack(upIntent)
							.startActivities();
				}
				else
				{
					NavUtils.navigateUpTo(this, upIntent);
				}
				return true;
		}

		return super.onOptionsItemSelected(item);
	}
}
