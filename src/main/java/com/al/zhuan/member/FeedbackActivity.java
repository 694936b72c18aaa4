/*
 * Shows the feedback server page with the stored member's uid appended.
 */
package com.al.zhuan.member;

public class FeedbackActivity extends NoticeActivity {

	@Override
	protected String pageUrl() {
		return memberPage("feedback");
	}
}
