/*
 * Stand-in for the QQ SDK (not served by a registry). Sharing hands over to the QQ app, which
 * this machine lacks: each share logs what it is handed and answers the listener with an error.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class Tencent {

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		share("shareToQQ", params, listener);
	}

	public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
		share("shareToQzone", params, listener);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	private void share(String target, Bundle params, IUiListener listener) {
		Log.i("Tencent", target + " url=" + params.getString("targetUrl") + " title="
				+ params.getString("title") + " description=" + params.getString("summary"));
		listener.onError(new UiError("no QQ app on this machine"));
	}
}
