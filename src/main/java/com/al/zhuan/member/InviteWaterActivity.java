/*
 * Shows the invitewater server page with the stored member's uid appended.
 */
package com.al.zhuan.member;

public class InviteWaterActivity extends NoticeActivity {

	@Override
	protected String pageUrl() {
		return memberPage("invitewater");
	}
}
