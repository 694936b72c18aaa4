package com.al.zhuan.member;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.al.zhuan.R;
import com.al.zhuan.utility.Utili;
import com.al.zhuan.utility.webViewClient;

/**
 * Shows a server page: the one named by the "url" extra, or the one a subclass names in
 * pageUrl().
 */
public class NoticeActivity extends Activity implements View.OnClickListener {
	private static final String PAGES = "http://api.rewards.example/index/neice.php?c=weizhuan&m=api&a=";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notice);
		findViewById(R.id.iv_back).setOnClickListener(this);
		WebView wv = (WebView) findViewById(R.id.wv);
		wv.getSettings().setJavaScriptEnabled(true);
		wv.setWebViewClient(new webViewClient());
		wv.loadUrl(pageUrl());
	}

	protected String pageUrl() {
		return getIntent().getStringExtra("url");
	}

	/**
	 * The server page of the given action, for the logged-in member.
	 */
	protected String memberPage(String action) {
		return page(action) + "&uid="
				+ Utili.getMember(getSharedPreferences("spMember", MODE_PRIVATE)).getId();
	}

	protected String page(String action) {
		return PAGES + action;
	}

	@Override
	public void onClick(View v) {
		finish();
	}
}
