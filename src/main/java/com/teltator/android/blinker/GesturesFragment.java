/*
 * Loads the gesture list in the background and shows one inflated note per gesture in a
 * LinearLayout. LoadGesturesTask fetches the list in doInBackground, then on the UI thread hands
 * it to the adapter, which rebuilds every note view. onCreateView and refresh each start a fresh
 * task. Tapping a note opens GestureActivity with that gesture's id, but only when the parent view
 * is at near full scale; otherwise the tap goes to the fragment's own view.
 */
package com.teltator.android.blinker;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * Shows one note per gesture. The list is loaded off the UI thread each time the view is created
 * and each time refresh runs.
 */
public class GesturesFragment extends AbstractTask {
	/**
	 * Holds the most recently loaded list; gestures stays null until the first task delivers one.
	 */
	public class GesturesAdapter {
		List<PluginManager.GestureEntry> gestures;
		
		public View createNoteView(int position) {
			LayoutInflater inflater = LayoutInflater.from(getActivity());
			PluginManager.GestureEntry g = gestures.get(position);
			View note = inflater.inflate(R.layout.note, null);

			// The tag stores the list index, which the click listener reads back to find the
			// tapped gesture.
			note.setTag(position);
			bindNote(note, position);

			ImageView icon = ((ImageView) note.findViewById(R.id.note_icon));
			icon.setImageResource(g.iconRes);
			icon.setBackgroundColor(Color.TRANSPARENT);
			return note;
		}
		
		List<PluginManager.GestureEntry> getGestures() {
			return gestures;
		}
		
		void bindNote(View note, int position) {
			PluginManager.GestureEntry g = gestures.get(position);
			// The description shows the name of the feature currently active for this gesture's
			// id, not anything stored in the entry itself.
			PluginManager.PluginInfo pi = PluginManager.getActiveFeature(getActivity(), g.id);
			TextView title = ((TextView) note.findViewById(R.id.note_title));
			TextView description = ((TextView) note.findViewById(R.id.note_description));
			title.setText(g.label);
			description.setText(pi.name);
		}
		
		void setGestures(List<PluginManager.GestureEntry> gestures) {
			this.gestures = gestures;
		}
		
		PluginManager.GestureEntry getGesture(int position) {
			return gestures.get(position);
		}		
		
		void showNotes() {
			// Skips the update when no list has loaded yet or when the fragment's view no longer
			// exists by the time the task finishes.
			if (getGestures() != null && getView() != null) {
				LinearLayout list = (LinearLayout) getView().findViewById(R.id.gestures_notes);
				// Clearing first keeps a refresh from appending a second copy of every note.
				list.removeAllViews();
				for (int i = 0; i < gestures.size(); i++) {
					View note = createNoteView(i);
					list.addView(note);
					note.setOnClickListener(clickListener);
				}
			}
		}

	};
	
	class LoadGesturesTask extends AsyncTask<Long, Integer, Long> {
		List<PluginManager.GestureEntry> gestures;
		
		protected Long loadGestures(Long... params) {
            // The fragment can be detached while the task waits to run; -1 makes onGesturesLoaded
            // drop the result.
            if (getActivity() == null) {
                return -1L;
            }
			gestures = PluginManager.getGestures(getActivity());
			// Echoes the caller's argument as the result; both callers pass 1, which
			// onGesturesLoaded treats as success.
			return params[0];
		}
		
		protected void onProgress(Integer... progress) {
		}
		
		protected void onGesturesLoaded(Long result) {
			if (result != 1L) {
				return;
			}
			adapter.setGestures(gestures);
			adapter.showNotes();
		}
		
		@Override
		protected Long doInBackground(Long... params) {
			return loadGestures(params);
		}
		
		@Override
	    protected void onProgressUpdate(Integer... progress) {
	    	onProgress(progress);
	    }	
	    
		@Override
		protected void onPostExecute(Long result) {
			onGesturesLoaded(result);
		}
	}
	View.OnClickListener clickListener;
	final GesturesAdapter adapter = new GesturesAdapter();
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_gestures, container, false);
		
		Log.d("mg", "create view gestures");
		// asynchronously load the gestures ...
		new LoadGesturesTask().execute(1L);
		
		return v;
	}

	@Override
	void refresh() {
		Log.d("mg", "refresh gestures");
		new LoadGesturesTask().execute(1L);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("mg", "create gestures");
		
		clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final ViewGroup scalingHost = (ViewGroup) getView().getParent();
				// A host scale above 0.96 counts as full size, so the tap opens the gesture; at
				// 0.9, for example, the tap is forwarded to the fragment's view instead.
				if (scalingHost.getScaleX() > 0.96f) {
					int pos = (Integer) v.getTag();
					Intent i = new Intent(getActivity(), GestureActivity.class);
					i.putExtra("gestureName", adapter.getGesture(pos).id);
					getActivity().startActivity(i);
				} else {
					getView().performClick();
				}
			}
		};	
	}
}
