/*
 * Shows the findpwd server page, loaded with no member id.
 */
package com.al.zhuan.main;

import com.al.zhuan.member.NoticeActivity;

public class FindPwdActivity extends NoticeActivity {

	@Override
	protected String pageUrl() {
		return page("findpwd");
	}
}
