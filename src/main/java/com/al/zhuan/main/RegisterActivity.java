/*
 * Shows the register server page, loaded with no member id.
 */
package com.al.zhuan.main;

import com.al.zhuan.member.NoticeActivity;

public class RegisterActivity extends NoticeActivity {

	@Override
	protected String pageUrl() {
		return page("register");
	}
}
