/*
 * Shows the more server page with the stored member's uid appended.
 */
package com.al.zhuan.more;

import com.al.zhuan.member.NoticeActivity;

public class MoreActivity extends NoticeActivity {

	@Override
	protected String pageUrl() {
		return memberPage("more");
	}
}
