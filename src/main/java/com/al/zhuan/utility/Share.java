package com.al.zhuan.utility;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.al.zhuan.R;

/**
 * The popup of share targets under an article: QQ, Qzone, WeChat chat and WeChat timeline. It
 * holds its PopupWindow rather than extending it: ArtActivity hands showAtLocation the result of
 * the generic findViewById, which PopupWindow's View and IBinder overloads would both accept.
 */
public class Share {
	private PopupWindow popup;

	public Share(Context context, View.OnClickListener itemsOnClick) {
		View view = LayoutInflater.from(context).inflate(R.layout.share, null);
		int[] buttons = { R.id.btn_qq, R.id.btn_zone, R.id.btn_wx, R.id.btn_pyq };
		for (int id : buttons) {
			view.findViewById(id).setOnClickListener(itemsOnClick);
		}
		popup = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
		// a background lets a touch outside the popup close it
		popup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
	}

	public void showAtLocation(View parent, int gravity, int x, int y) {
		popup.showAtLocation(parent, gravity, x, y);
	}

	public void dismiss() {
		popup.dismiss();
	}
}
