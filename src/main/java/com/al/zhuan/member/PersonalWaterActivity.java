/*
 * Shows the personalwater server page with the stored member's uid appended.
 */
package com.al.zhuan.member;

public class PersonalWaterActivity extends NoticeActivity {

	@Override
	protected String pageUrl() {
		return memberPage("personalwater");
	}
}
