/*
 * Shows the scorewater server page with the stored member's uid appended.
 */
package com.al.zhuan.member;

public class ScoreWaterActivity extends NoticeActivity {

	@Override
	protected String pageUrl() {
		return memberPage("scorewater");
	}
}
