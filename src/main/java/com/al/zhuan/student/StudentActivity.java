/*
 * Shows a web page in a WebView for the member saved in the "spMember" preferences, passing that
 * member's id as the uid query parameter, with JavaScript turned on before the page loads.
 */
package com.al.zhuan.student;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.webkit.WebView;

import com.al.zhuan.R;
import com.al.zhuan.model.Member;
import com.al.zhuan.utility.Utili;

public class StudentActivity extends Activity {

	private SharedPreferences sp;
	private Member member;
	private WebView wv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.student);

		sp = getSharedPreferences("spMember", Context.MODE_PRIVATE);
		member = Utili.getMember(sp);
		wv = (WebView) findViewById(R.id.wv);
		wv.getSettings().setJavaScriptEnabled(true);
		// With no saved member, getMember falls back to id 0, so the request ends in uid=0.
		wv.loadUrl("http://api.rewards.example/index/neice.php?c=weizhuan&m=api&a=apprentice&uid="+member.getId());
	}
}
