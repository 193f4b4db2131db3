/*
 * Builds the home screen: a sorted list of notes, up to four of which appear as swipeable cards,
 * plus a switch that turns the background service on and off. onCreate starts the service and
 * loads the notes, onCreateView renders them and wires the switch, and refresh reloads and
 * re-renders. Each card is wrapped in a TutorialPager whose swipe calls dismissNote, which records
 * the swipe and hides the pager whose tag matches. Tapping a card at full scale records a click on
 * its note.
 */
package com.teltator.android.blinker;

import android.content.ComponentName;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltator.android.blinkercamera.LaunchCameraPluginService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class HomeFragment extends AbstractTask {
	/**
	 * Filled by loadNotes; the indices into this list are what the view tags hold.
	 */
	List<Notes.Note> notes;
		
	public class NoteAdapter {
		public View createNoteView(int position) {
			LayoutInflater inflater = LayoutInflater.from(getActivity());
			
			View note = inflater.inflate(R.layout.note, null);
			// The inner note carries the index for the click and swipe listeners, and the wrapper
			// gets the same tag so dismissNote can find it among the list's children.
			note.setTag(position);
			note.setOnClickListener(noteClickListener);
			bindNote(note);
            View wrapped = wrapNote(note);
            wrapped.setTag(position);
			return wrapped;
		}
        
        View wrapNote(final View v) {
            TutorialPager pager = new TutorialPager(getActivity());
            
    		// dismiss on swipe
            pager.setup(v, 1, new TutorialPager.TutorialListener() {
				@Override
				public void onStartPage() {
					// Reads the index from the inner note, which equals the wrapper's tag that
					// dismissNote searches for.
					int pos = (Integer) v.getTag();
					dismissNote(pos);
				}

				@Override
				public void onEndPage() {
				}
            });

            float density = BlinkerUtils.getDisplayDensity(getActivity());
			// Fixed card height of 72 dp converted to pixels; at density 2.0 that is 144 px.
			pager.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (72 * density), 0));
            return pager;
        }

		
		void bindNote(View note) {
			int pos = (Integer) note.getTag();
			((TextView) note.findViewById(R.id.note_title)).setText(notes.get(pos).title);
			((TextView) note.findViewById(R.id.note_description)).setText(notes.get(pos).detail);
			ImageView icon = ((ImageView) note.findViewById(R.id.note_icon));
			icon.setImageResource(notes.get(pos).iconRes);
			icon.setBackgroundResource(R.drawable.postit_note);
		}
	};

	class NoteClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			final ViewGroup scalingHost = (ViewGroup) getView().getParent();
			// Same full-scale test as the gestures list: above 0.96 the tap counts, otherwise it
			// goes to the fragment's view.
			if (scalingHost.getScaleX() > 0.96f) {
				int pos = (Integer) v.getTag();
				notes.get(pos).recordClick(getActivity());
			} else {
				getView().performClick();
			}
		}
	};
			
	final Handler handler = new Handler();
	final NoteClickListener noteClickListener = new NoteClickListener();
	final NoteAdapter noteAdapter = new NoteAdapter();
	
	void loadNotes() {
		notes = new ArrayList<Notes.Note>();
			
		PluginManager.PluginInfo firstPlugin = PluginManager.getMostRecentFeature(getActivity());
		// Falls back to the camera plugin's info when there is no recent feature or it has no
		// component.
		if (firstPlugin == null || firstPlugin.component == null) {
			ComponentName cn = new ComponentName(getActivity(),  LaunchCameraPluginService.class);
			firstPlugin = PluginManager.loadFeatureInfo(getActivity(), cn);
		}
		
		notes.add(new Notes.CustomizeNote(getActivity(), firstPlugin));
		
		notes.add(new Notes.QuickTourNote(getActivity()));
	
		notes.add(new Notes.RateNote(getActivity()));
		
		notes.add(new Notes.HintNote(getActivity()));

		notes.add(new Notes.WhatsNewNote(getActivity()));

		notes.add(new Notes.SupportNote(getActivity()));

		notes.add(new Notes.AdminNote(getActivity()));

		notes.add(new Notes.PermissionNote(getActivity()));

		// Sorting relies on Notes.Note being Comparable; the resulting order decides which notes
		// fall in the first four slots and where the priority cutoff lands.
		Collections.sort(notes);
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_home, container, false);
		Log.d("mg", "create view home");
		populateNotes(v);
		CompoundButton cb = (CompoundButton) v.findViewById(R.id.home_status_switch);
		// The switch is set checked before its listener is attached, so this does not call
		// toggleService; onCreate has already started the service.
		cb.setChecked(true);
		// Wire the switch
		cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				BlinkerUtils.toggleService(getActivity(), isChecked, null);
			}
		});
		return v;
	}
	
	@Override
	void refresh() {
		// refresh can be called while the fragment is detached or before its view exists, when
		// there is nothing to render into.
		if (getActivity() != null && getView() != null) {
			loadNotes();
			populateNotes(getView());
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("mg", "create home");
		BlinkerUtils.toggleService(getActivity(), true, null);
		loadNotes();
	}
		
	void populateNotes(View v) {
		LinearLayout list = (LinearLayout) v.findViewById(R.id.home_notes);
		list.removeAllViews();
		final int MAX_VISIBLE_NOTES = 4;
		// Only the first four indices are examined, and the loop ends early at a high-priority
		// note; with priorities 3, 12 and 1, only the first note can appear.
		for (int i = 0; i < Math.min(MAX_VISIBLE_NOTES, notes.size()); i++) {
			if (notes.get(i).priority() >= 10) {
				// stop at the first note with priority 10 or more
				break;
			}
			// A note is added only when its swipedTime is above zero, but a skipped note still
			// uses up one of the four slots.
			if (notes.get(i).swipedTime > 0f) {
				list.addView(noteAdapter.createNoteView(i));
			}
		}
	}

	void dismissNote(int i) {
		LinearLayout list = (LinearLayout) getView().findViewById(R.id.home_notes);
		// The swipe is recorded even if no child carries a matching tag, in which case nothing is
		// hidden.
		notes.get(i).recordSwipe(getActivity());
		ViewPager view = null;
		for (int c = 0; c < list.getChildCount(); c++) {
			view = ((ViewPager) list.getChildAt(c));
			Integer tag = (Integer) view.getTag();
			if (tag != null && tag.equals(i)) {
				view.setVisibility(View.GONE);
				return;
			}
		}
	}
}
