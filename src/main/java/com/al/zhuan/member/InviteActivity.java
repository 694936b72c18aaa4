/*
 * Shows the invite server page with the stored member's uid appended.
 */
package com.al.zhuan.member;

public class InviteActivity extends NoticeActivity {

	@Override
	protected String pageUrl() {
		return memberPage("invite");
	}
}
