/*
 * Static helpers shared by the activities: a timestamp string, short toasts, saving and loading
 * the logged-in member from SharedPreferences, starting an activity, and shortening strings for
 * display. saveMember and getMember must use the same nine keys, because each screen rebuilds its
 * Member from the preferences rather than passing one along.
 */
package com.al.zhuan.utility;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.al.zhuan.model.Member;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Utili {

	/**
	 * Uses the device's default time zone and locale, e.g. "2024-01-05 09:03:07" in that layout.
	 */
	public static String getCurrentTime() {
		Date d = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return sdf.format(d);
	}

	/**
	 * The application context lets the toast outlive the activity that shows it.
	 */
	public static void ToastInfo(Context context, String info) {
		Toast.makeText(context.getApplicationContext(), info,
				Toast.LENGTH_SHORT).show();
	}

	/**
	 * Each field gets its own editor and commit, so nine synchronous writes happen in turn; the
	 * keys must match those read in getMember.
	 */
	public static void saveMember(Member member, SharedPreferences sp) {
		sp.edit().putInt("Id", member.getId()).commit();
		sp.edit().putString("UserName", member.getUserName()).commit();
		sp.edit().putString("Token", member.getToken()).commit();
		sp.edit().putString("Amount", member.getAmount()).commit();
		sp.edit().putString("Account", member.getAccount()).commit();
		sp.edit().putString("AlipayName", member.getAlipayName()).commit();
		sp.edit().putInt("Close", member.GetClose()).commit();
		sp.edit().putInt("Freeze", member.GetFreeze()).commit();
		sp.edit().putString("AppID", member.getAppID()).commit();
	}

	/**
	 * Missing keys fall back to defaults: id, Close and Freeze 0, Amount "0", every other string
	 * empty. Callers treat an empty AlipayName or Account as not yet bound.
	 */
	public static Member getMember(SharedPreferences sp) {
		Member member = new Member();
		member.setId(sp.getInt("Id", 0));
		member.setUserName(sp.getString("UserName", ""));
		member.setToken(sp.getString("Token", ""));
		member.setAmount(sp.getString("Amount", "0"));
		member.setAccount(sp.getString("Account", ""));
		member.setAlipayName(sp.getString("AlipayName", ""));
		member.setClose(sp.getInt("Close", 0));
		member.setFreeze(sp.getInt("Freeze", 0));
		member.setAppID(sp.getString("AppID", ""));
		return member;
	}

	public static void JumpToNewActivity(Context context, Class<?> cl) {
		Intent it = new Intent(context, cl);
		context.startActivity(it);
	}

	/**
	 * Only an 11-character string is masked: "12345678901" becomes "123****8901"; any other length
	 * is returned unchanged, and null throws on length().
	 */
	public static String getHiddenMobile(String mobile) {
		if (mobile.length() == 11) {
			String pre = mobile.substring(0, 3);
			String end = mobile.substring(7);
			mobile = pre + "****" + end;
		}
		return mobile;
	}
	/**
	 * Cuts to the first intercept_words_count characters plus "...": ("abcdef", 3) gives "abc...",
	 * while ("abc", 3) stays "abc".
	 */
	public static String getSubString(String info, int intercept_words_count ) {
		if (info.length() > intercept_words_count) {
			info = info.substring(0, intercept_words_count)+"...";
		}
		return info;
	}
}
