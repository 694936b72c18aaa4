/*
 * Stand-in for the WeChat SDK's factory (the SDK is not served under this package). Sharing
 * hands over to the WeChat app, which this machine lacks: the API logs what it is handed and
 * answers that nothing was sent.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.util.Log;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

public class WXAPIFactory {

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String id) {
				Log.i("IWXAPI", "registerApp " + id + ": no WeChat app on this machine");
				return false;
			}

			@Override
			public boolean sendReq(SendMessageToWX.Req req) {
				Log.i("IWXAPI", "sendReq scene=" + req.scene + " url=" + req.message.mediaObject.webpageUrl
						+ " title=" + req.message.title + " description=" + req.message.description
						+ ": no WeChat app on this machine");
				return false;
			}
		};
	}
}
