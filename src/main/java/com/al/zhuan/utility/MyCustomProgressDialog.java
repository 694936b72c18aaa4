package com.al.zhuan.utility;

import android.content.Context;

/**
 * The spinner dialog of the article pages.
 */
public class MyCustomProgressDialog extends CustomProgressDialog {

	public MyCustomProgressDialog(Context context) {
		super(context);
	}

	public static MyCustomProgressDialog createDialog(Context context) {
		return new MyCustomProgressDialog(context);
	}
}
