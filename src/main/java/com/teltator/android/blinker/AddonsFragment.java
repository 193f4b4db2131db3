/*
 * Shows the installed add-ons as rows in a LinearLayout and lets the user toggle them. A
 * NotesLoadTask fetches the sorted add-on list from PluginManager on a background thread and then
 * hands it to the NotesAdapter on the UI thread. The adapter inflates one row per entry, tags each
 * row with its list index and attaches the shared click listener. NoteClickListener reads that tag
 * to find the entry and flips an "enabled" or "disabled" status, or opens a store page for any
 * other status. Loads start from onCreateView and from refresh, and onCreate sets the click
 * listener that populateLayout later attaches to each row.
 */
package com.teltator.android.blinker;

import android.app.PendingIntent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltator.android.blinker.PluginManager.AddonInfo;

import java.util.List;

public class AddonsFragment extends AbstractTask {
    
    class NotesAdapter {
        
        /**
         * Each completed load replaces this list, and it stays null until the first load finishes,
         * which populateLayout checks for.
         */
        List<AddonInfo> notes;
        
        List<AddonInfo> getNotes() {
            return notes;
        }
        
        void setNotes(List<AddonInfo> notes) {
            this.notes = notes;
        }
        
        View createView(int index) {
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            View v = inflater.inflate(R.layout.note, null);
            // The icon is set only here and not in bindView, because bindView is also called again
            // on click to refresh just the text of an existing row.
            bindView(v, index);
            ImageView icon = (ImageView) v.findViewById(R.id.note_icon);
            icon.setImageResource(R.drawable.ic_action_puzzle);
            icon.setBackgroundColor(Color.TRANSPARENT);
            return v;
        }
        
        void bindView(View v, int index) {
            // The index stored here is cast back to Integer in NoteClickListener, so it only
            // matches an entry while the rows and the list come from the same load, which
            // populateLayout keeps in step by rebuilding all rows together.
            v.setTag(index);
            AddonInfo note = getNote(index);
            TextView title = (TextView) v.findViewById(R.id.note_title);
            title.setText(note.name);
            TextView desc = (TextView) v.findViewById(R.id.note_description);
            desc.setText(note.description);
            TextView status = (TextView) v.findViewById(R.id.note_status);
            // Turns the raw status string into a display label through PluginManager.
            status.setText(PluginManager.getStatusLabel(getActivity(), note.status));
            
        }
        
        AddonInfo getNote(int index) {
            return notes.get(index);
        }
        
        void populateLayout() {
            // Both checks matter: notes is null before the first load completes, and getView is
            // null before onCreateView returns or after the view is gone, so either case returns
            // without touching the layout.
            if ((getNotes() == null) || (getView() == null)) {
                return;
            }
            LinearLayout notesLayout = (LinearLayout) getView().findViewById(R.id.addons_notes);
            // Clearing first keeps a reload from refresh from duplicating rows.
            notesLayout.removeAllViews();
            for (int i = 0; i < getNotes().size(); i++) {
                View v = createView(i);
                notesLayout.addView(v);
                v.setOnClickListener(itemClickListener);
            }
        }
    }
    
    class NoteClickListener implements View.OnClickListener {
        
        @Override
        public void onClick(View v) {
            // The tap only acts when the parent's scaleX is above 0.96. For example, a scale of
            // 1.0 toggles the add-on, while 0.9 forwards the click to the fragment's root view
            // through performClick.
            ViewGroup layout = (ViewGroup) getView().getParent();
            if (layout.getScaleX() > 0.96f) {
                int pos = (Integer) v.getTag();
                AddonInfo note = notesAdapter.getNote(pos);
                // equals is called on note.status, so each AddonInfo must carry a non-null status.
                if (note.status.equals("enabled")) {
                    note.setStatus(getActivity(), "disabled");
                    notesAdapter.bindView(v, pos);
                    ((TabsActivity) getActivity()).refreshTab(1);
                }
                else if (note.status.equals("disabled")) {
                    note.setStatus(getActivity(), "enabled");
                    notesAdapter.bindView(v, pos);
                    ((TabsActivity) getActivity()).refreshTab(1);
                }
                else {
                    // Any status other than "enabled" or "disabled" opens a store page for the
                    // add-on's package, and a CanceledException from send is swallowed, so a
                    // cancelled intent does nothing.
                    PendingIntent pending = BlinkerUtils.createStorePendingIntent(getActivity(), "android", note.packageName);
                    try {
                        pending.send();
                    } catch (PendingIntent.CanceledException e) {
                    }
                }
            }
            else
                getView().performClick();
        }
    }
            
    /**
     * The Long parameter is a flag. doInBackground returns it unchanged, or -1 when the fragment
     * is detached, and onPostExecute applies the list only when the result equals 1, the value
     * both callers pass.
     */
    class NotesLoadTask extends AsyncTask<Long, Integer, Long> {
        
        List<AddonInfo> notes;

        protected Long loadNotes(Long... params) {
            // getActivity is null once the fragment is detached, and returning -1 makes applyNotes
            // skip the update.
            if (getActivity() == null)
                return -1L;
            // This runs on the background thread, and the list is kept in the task until
            // applyNotes hands it to the adapter on the UI thread.
            this.notes = PluginManager.getSortedAddons(getActivity());
            return params[0];
        }

        protected void onProgress(Integer... progress) {
        }

        protected void applyNotes(Long result) {
            if (result == 1) {
                notesAdapter.setNotes(notes);
                notesAdapter.populateLayout();
            }
        }

        @Override
        protected Long doInBackground(Long... params) {
            return loadNotes(params);
        }

        @Override
        protected void onPostExecute(Long result) {
            applyNotes(result);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            onProgress(values);
        }
    }
    
    /**
     * A single adapter serves the fragment for its whole life, so each load replaces its list
     * rather than creating a new adapter.
     */
    final NotesAdapter notesAdapter = new NotesAdapter();
    
    View.OnClickListener itemClickListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_addons, container, false);
        // Started both here and from refresh. populateLayout skips the work if the root view is
        // not available yet.
        new NotesLoadTask().execute(1L);
        return v;
    }

    @Override
    void refresh() {
        // Each refresh creates a new task because an AsyncTask instance can be executed only once.
        new NotesLoadTask().execute(1L);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set here so that rows built later by populateLayout receive a non-null listener.
        itemClickListener = new NoteClickListener();
    }
}
