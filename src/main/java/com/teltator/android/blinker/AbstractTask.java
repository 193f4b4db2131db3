package com.teltator.android.blinker;

/**
 * Subclasses must implement refresh; the class adds nothing else.
 */
abstract public class AbstractTask extends android.support.v4.app.Fragment {
	abstract void refresh();
}
