/*
 * Shows the new server page with the stored member's uid appended.
 */
package com.al.zhuan.member;

public class NewActivity extends NoticeActivity {

	@Override
	protected String pageUrl() {
		return memberPage("new");
	}
}
