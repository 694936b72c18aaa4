/*
 * Shows one article in a WebView and lets the user share it to QQ, Qzone, a WeChat chat or WeChat
 * Moments. onCreate takes the Art from the Intent extra "art" and the member from shared
 * preferences, appends the member id to the article URL and loads it. Tapping the share text opens
 * a Share popup, whose buttons route through itemsOnClick to the send methods; each builds its
 * link from the raw article URL plus the member id. The static Tencent instance is replaced on
 * each onCreate, and onActivityResult feeds QQ results back to it.
 */
package com.al.zhuan.quickearn;

import static com.tencent.mm.sdk.modelmsg.SendMessageToWX.Req.WXSceneSession;
import static com.tencent.mm.sdk.modelmsg.SendMessageToWX.Req.WXSceneTimeline;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.al.zhuan.R;
import com.al.zhuan.model.Art;
import com.al.zhuan.model.Member;
import com.al.zhuan.utility.Share;
import com.al.zhuan.utility.Utili;
import com.al.zhuan.utility.webViewClient;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

import net.tsz.afinal.FinalBitmap;

import org.json.JSONObject;

/**
 * JavaScript is turned on for the WebView, and the lint suppression covers that.
 */
@SuppressLint("SetJavaScriptEnabled")
public class ArtActivity extends Activity implements OnClickListener {
	private ImageView iv_back;
	private Share share;
	private TextView tv_share;
	private WebView wv;
	private Context context;
	private Art art;
	private SharedPreferences sp;
	private Member member;

	/**
	 * Holds the loaded page URL after onCreate; each send method overwrites it with its own share
	 * link.
	 */
	private String url = "";
	private String title = "";
	private String tip = "";
	private String cover = "";

	// WeChat
	private IWXAPI wxapi;
	// QQ
	public static Tencent mTencent;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.art);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		wv = (WebView) findViewById(R.id.wv);
		tv_share = (TextView) findViewById(R.id.tv_share);
		tv_share.setOnClickListener(this);
		context = this;
		Intent it = getIntent();
		// The starting Intent must carry an Art under "art"; it is dereferenced with no null
		// check.
		art = (Art) it.getExtras().getSerializable("art");

		sp = getSharedPreferences("spMember", MODE_PRIVATE);
		member = Utili.getMember(sp);

		url = art.getUrl();
		if (url.contains("?")) {
			url = url + "&uid=" + member.getId() + "&ad=1";
		} else {
			url = url + "?uid=" + member.getId() + "&ad=1";

		}
		Log.v("77777", "url=" + url);
		title = art.getTitle();
		tip = art.getTip();
		cover = art.getCover();

		wv.getSettings().setJavaScriptEnabled(true);
		wv.setWebViewClient(new webViewClient());
		wv.setWebChromeClient(new WebChromeClient());
		wv.loadUrl(url);

		wxapi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
		wxapi.registerApp("YOUR_WX_APP_ID");
		// qq
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this.getApplicationContext());

	}

	@Override
	protected void onPause() {
		super.onPause();

		// Pausing and resuming the WebView along with the activity keeps its page processing in
		// step with the activity lifecycle.
		wv.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();

		wv.onResume();
	}

	protected void onDestroy() {
		super.onDestroy();
		wv.destroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_share:
			share = new Share(context, itemsOnClick);
			share.showAtLocation(this.findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		case R.id.iv_back:
			this.finish();
			break;
		default:
			break;
		}
	}

	private OnClickListener itemsOnClick = new OnClickListener() {

		public void onClick(View v) {
			// The popup is dismissed before dispatch, so it closes whichever button was hit.
			share.dismiss();
			switch (v.getId()) {
			case R.id.btn_qq:
				sendToQQ();
				break;
			case R.id.btn_zone:
				sendToZone();
				break;
			case R.id.btn_wx:
				sendToWx(WXSceneSession);
				break;
			case R.id.btn_pyq:
				sendToWx(WXSceneTimeline);
				break;
			default:
				break;
			}
		}
	};

	private void sendToWx(int scene) {

		WXWebpageObject webpage = new WXWebpageObject();
		// Unlike onCreate, this appends "&uid=" with no "?" check and without "&ad=1".
		url = art.getUrl() + "&uid=" + member.getId();
		webpage.webpageUrl = url;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = title;
		msg.description = tip;
		try {
			FinalBitmap fb = FinalBitmap.create(context.getApplicationContext());
			// The thumbnail comes only from the image cache keyed by the cover URL; if it is
			// absent or scaling fails, the exception is caught and the message goes out without a
			// thumbnail.
			Bitmap bmp = fb.getBitmapFromDiskCache(cover);
			Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 150, 150, true);
			// The full-size bitmap is recycled once the 150x150 copy exists.
			bmp.recycle();
			msg.setThumbImage(thumbBmp);
		} catch (Exception e) {
			e.printStackTrace();
		}

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// A millisecond timestamp serves as the transaction id.
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		// Any scene other than Moments is sent as a chat share.
		req.scene = scene == WXSceneTimeline ? WXSceneTimeline : WXSceneSession;
		wxapi.sendReq(req);

	}

	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}

	private void sendToQQ() {
		url = art.getUrl() + "&uid=" + member.getId();
		final Bundle params = new Bundle();
		params.putInt("req_type", 1);
		params.putString("title", title);
		params.putString("summary", tip);
		params.putString("targetUrl", url);
		// QQ takes the cover as a single image URL, while sendToZone passes it inside a list.
		params.putString("imageUrl", cover);
		params.putString("appName", "微转联盟");

		params.putInt("cflag", 2);

		mTencent.shareToQQ(this, params, new BaseUiListener());

	}

	private class BaseUiListener implements IUiListener {

		/**
		 * Only errors are logged; cancel and completion are ignored.
		 */
		public void onError(UiError e) {
			Log.e("qzone share", "error: " + e.errorDetail);

		}

		public void onCancel() {

		}

		protected void doComplete(JSONObject values) {

		}

		@Override
		public void onComplete(Object arg0) {

		}
	}

	private void sendToZone() {
		url = art.getUrl() + "&uid=" + member.getId();
		Log.v("88888", "url=" + url);
		// to qq zone
		Bundle params = new Bundle();
		params.putInt("req_type", 1);
		params.putString("title", title);
		params.putString("summary", tip);
		params.putString("targetUrl", url);
		ArrayList<String> imageUrls = new ArrayList<String>();
		imageUrls.add(cover);
		params.putStringArrayList("imageUrl", imageUrls);
		mTencent.shareToQzone(this, params, new BaseUiListener());
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Passes every activity result to the Tencent instance, which the QQ SDK needs in order to
		// deliver its callbacks to BaseUiListener.
		mTencent.onActivityResult(requestCode, resultCode, data);
	}
}
