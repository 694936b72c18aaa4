/*
 * Shows the sort server page with the stored member's uid appended.
 */
package com.al.zhuan.sort;

import com.al.zhuan.member.NoticeActivity;

public class SortActivity extends NoticeActivity {

	@Override
	protected String pageUrl() {
		return memberPage("sort");
	}
}
