/*
 * Takes each touch event together with the focused view, and acts only on ACTION_DOWN while an
 * EditText has focus. A press outside that field hides the keyboard from the field's window.
 */
package com.al.zhuan.utility;

import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Hides the soft keyboard when a touch goes down outside the field that has focus.
 */
public class KeyboardHelper {
	private Context context;

	public KeyboardHelper(Context context) {
		this.context = context;
	}

	public void dispatchTouch(MotionEvent ev, View focused) {
		if (ev.getAction() != MotionEvent.ACTION_DOWN || !(focused instanceof EditText)) {
			return;
		}
		Rect bounds = new Rect();
		focused.getGlobalVisibleRect(bounds);
		// getRawX and getRawY are screen coordinates, which match getGlobalVisibleRect. A press on
		// the field itself leaves the keyboard up.
		if (!bounds.contains((int) ev.getRawX(), (int) ev.getRawY())) {
			InputMethodManager imm = (InputMethodManager) context
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(focused.getWindowToken(), 0);
		}
	}
}
