// Stand-in for the support library's Fragment under the shrunk name the app's code uses; hands on to android.support.v4.app.Fragment.
package android.support.v4.a;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class l extends Fragment {

    // The real callbacks go through the shrunk names, and the shrunk names end in Fragment's own
    // code, so subclasses may override either name and Fragment's step still runs exactly once.

    @Override
    public void onCreate(Bundle savedInstanceState) {
        a(savedInstanceState);
    }

    public void a(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return a(inflater, container, savedInstanceState);
    }

    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    // q() is the view's teardown, the counterpart of a(LayoutInflater, ViewGroup, Bundle).
    @Override
    public void onDestroyView() {
        q();
    }

    public void q() {
        super.onDestroyView();
    }

    public void g(Bundle args) {
        setArguments(args);
    }

    public Bundle g() {
        return getArguments();
    }

    public boolean n() {
        return isAdded();
    }

    public View p() {
        return getView();
    }
}
