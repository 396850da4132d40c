/*
 * MyMapActivity subclass that only skips populating accessibility events from its window's views.
 */
package com.galbefen.map;

import android.view.accessibility.AccessibilityEvent;

public class MyMapActivityPort extends MyMapActivity {
	@Override
	public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent
	        event) {
	    return true;
	}
}
