/*
 * Hosts the signed-in screens as three tabs, each backed by its own activity, and switches them
 * from a bar of radio buttons whose icons and colours mark the current tab. On each resume it
 * reloads the saved member from the "spMember" preferences and sends the user to LoginActivity if
 * no one is signed in. That loaded member then decides whether the quick-earn and student tabs may
 * open. It also initialises push messaging, keeps a broadcast receiver for pushed messages
 * registered for the activity's lifetime, reports pause and resume to two analytics libraries, and
 * asks for confirmation before exiting on Back.
 */
package com.al.zhuan.main;

import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TabHost;

import cn.jpush.android.api.JPushInterface;

import com.al.zhuan.R;
import com.al.zhuan.jpush.ExampleUtil;
import com.al.zhuan.member.MemberActivity;
import com.al.zhuan.model.Member;
import com.al.zhuan.quickearn.QuickEarnActivity;
import com.al.zhuan.student.StudentActivity;
import com.al.zhuan.utility.CustomDialog;
import com.al.zhuan.utility.ExitManager;
import com.al.zhuan.utility.Utili;
import com.baidu.mobstat.StatService;
import com.umeng.analytics.MobclickAgent;

public class MainActivity extends TabActivity implements View.OnClickListener {
	TabHost tabHost;
	private Context context;
	private RadioButton rb_student, rb_quickearn, rb_membercenter;
	private Member member;
	private long mExitTime;
	/**
	 * Static, so other classes can tell whether this screen is showing; it is true between
	 * onResume and onPause.
	 */
	public static boolean isForeground = false;
	public static final String KEY_TITLE = "title";
	public static final String KEY_MESSAGE = "message";
	public static final String KEY_EXTRAS = "extras";
	public static final String MESSAGE_RECEIVED_ACTION = "com.al.zhuan.MESSAGE_RECEIVED_ACTION";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		context = this;
		// The receiver is registered last and stays registered until onDestroy, so
		// mMessageReceiver is set before onDestroy uses it.
		JPushInterface.init(this);
		initTab();
		init();
		ExitManager.getInstance().addActivity(this);
		registerMessageReceiver();
	}

	@Override
	public void onResume() {
		isForeground = true;
		SharedPreferences sp = getSharedPreferences("spMember", MODE_PRIVATE);
		member = Utili.getMember(sp);
		// Id 0 is treated the same as no saved member. The member loaded here is the one onClick
		// checks for a frozen account.
		if (member == null || member.getId() == 0) {
			Utili.JumpToNewActivity(context, LoginActivity.class);
		} 
		super.onResume();
		MobclickAgent.onResume(this);
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		isForeground = false;
		super.onPause();
		// Each analytics call in onResume is matched by a pause call here, so both libraries see
		// paired calls.
		MobclickAgent.onPause(this);
		StatService.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// Matches the registration in onCreate. Unregistering a receiver that was never registered
		// throws, so the two calls must stay paired.
		unregisterReceiver(mMessageReceiver);
		super.onDestroy();
	}

	/**
	 * 注册消息广播
	 */
	public void registerMessageReceiver() {
		mMessageReceiver = new MessageReceiver();
		IntentFilter filter = new IntentFilter();
		// The highest priority puts this receiver ahead of lower-priority receivers for ordered
		// broadcasts of this action.
		filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
		filter.addAction(MESSAGE_RECEIVED_ACTION);
		registerReceiver(mMessageReceiver, filter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rb_membercenter:
			tabHost.setCurrentTabByTag("membercenter");
			setMemberCenter();
			break;
		case R.id.rb_quickearn:
			// GetClose() returning 1 marks a frozen account. The tap is refused with a toast and
			// the member center tab is forced instead, so only that tab is reachable.
			if (member.GetClose() == 1) {
				Utili.ToastInfo(context, "账号被冻结，不能进行此操作");
				tabHost.setCurrentTabByTag("membercenter");
				setMemberCenter();
				return;
			}
			tabHost.setCurrentTabByTag("quickearn");
			setQuickEarn();
			break;
		case R.id.rb_student:
			if (member.GetClose() == 1) {
				Utili.ToastInfo(context, "账号被冻结，不能进行此操作");
				tabHost.setCurrentTabByTag("membercenter");
				setMemberCenter();
				return;
			}
			tabHost.setCurrentTabByTag("student");
			setStudent();
			break;
		}
	}

	/**
	 * setMemberCenter, setQuickEarn and setStudent each give the chosen tab its _on icon on top
	 * and a text colour (red here, orange for quick earn, blue for student), while the other two
	 * get plain icons and gray text. Adding a tab means updating all three.
	 */
	private void setMemberCenter() {
		Drawable studentBtn, earnBtn, homeBtn;
		studentBtn = getResources().getDrawable(R.drawable.studenticon);
		earnBtn = getResources().getDrawable(R.drawable.earnicon);
		homeBtn = getResources().getDrawable(R.drawable.homeicon_on);
		rb_student.setCompoundDrawablesWithIntrinsicBounds(null, studentBtn,
				null, null);
		rb_quickearn.setCompoundDrawablesWithIntrinsicBounds(null, earnBtn,
				null, null);
		rb_membercenter.setCompoundDrawablesWithIntrinsicBounds(null, homeBtn,
				null, null);
		rb_membercenter.setTextColor(getResources().getColor(R.color.red));
		rb_student.setTextColor(getResources().getColor(R.color.gray));
		rb_quickearn.setTextColor(getResources().getColor(R.color.gray));
	}

	private void setQuickEarn() {
		Drawable studentBtn, earnBtn, homeBtn;
		studentBtn = getResources().getDrawable(R.drawable.studenticon);
		earnBtn = getResources().getDrawable(R.drawable.earnicon_on);
		homeBtn = getResources().getDrawable(R.drawable.homeicon);
		rb_student.setCompoundDrawablesWithIntrinsicBounds(null, studentBtn,
				null, null);
		rb_quickearn.setCompoundDrawablesWithIntrinsicBounds(null, earnBtn,
				null, null);
		rb_membercenter.setCompoundDrawablesWithIntrinsicBounds(null, homeBtn,
				null, null);
		rb_membercenter.setTextColor(getResources().getColor(R.color.gray));
		rb_student.setTextColor(getResources().getColor(R.color.gray));
		rb_quickearn.setTextColor(getResources().getColor(R.color.orange));
	}

	private void setStudent() {
		Drawable studentBtn, earnBtn, homeBtn;
		studentBtn = getResources().getDrawable(R.drawable.studenticon_on);
		earnBtn = getResources().getDrawable(R.drawable.earnicon);
		homeBtn = getResources().getDrawable(R.drawable.homeicon);
		rb_student.setCompoundDrawablesWithIntrinsicBounds(null, studentBtn,
				null, null);
		rb_quickearn.setCompoundDrawablesWithIntrinsicBounds(null, earnBtn,
				null, null);
		rb_membercenter.setCompoundDrawablesWithIntrinsicBounds(null, homeBtn,
				null, null);
		rb_membercenter.setTextColor(getResources().getColor(R.color.gray));
		rb_student.setTextColor(getResources().getColor(R.color.blue));
		rb_quickearn.setTextColor(getResources().getColor(R.color.gray));
	}

	/**
	 * Must run after setContentView, which provides the buttons; this activity handles their
	 * clicks.
	 */
	public void init() {
		rb_student = (RadioButton) findViewById(R.id.rb_student);
		rb_quickearn = (RadioButton) findViewById(R.id.rb_quickearn);
		rb_membercenter = (RadioButton) findViewById(R.id.rb_membercenter);
		rb_student.setOnClickListener(this);
		rb_quickearn.setOnClickListener(this);
		rb_membercenter.setOnClickListener(this);
	}

	public void initTab() {
		tabHost = getTabHost();
		// These tags must match the ones in onClick's setCurrentTabByTag calls. Insertion order
		// fixes the indexes setTab relies on: 0 member center, 1 quick earn, 2 student.
		tabHost.addTab(tabHost
				.newTabSpec("membercenter")
				.setIndicator("membercenter")
				.setContent(
						new Intent(this, MemberActivity.class)));
		tabHost.addTab(tabHost
				.newTabSpec("quickearn")
				.setIndicator("quickearn")
				.setContent(
						new Intent(this, QuickEarnActivity.class)));
		tabHost.addTab(tabHost
				.newTabSpec("student")
				.setIndicator("student")
				.setContent(
						new Intent(this, StudentActivity.class)));
	}

	/**
	 * Selects a tab by index and brings the radio buttons and styling in line with it. For
	 * example, setTab(1) shows quick earn, checks only rb_quickearn and calls setQuickEarn.
	 * Indexes other than 0 to 2 leave the buttons unchanged.
	 */
	public void setTab(int tab) {
		tabHost.setCurrentTab(tab);
		switch (tab) {
		case 0:
			rb_membercenter.setChecked(true);
			rb_student.setChecked(false);
			rb_quickearn.setChecked(false);
			setMemberCenter();
			break;
		case 1:
			rb_student.setChecked(false);
			rb_quickearn.setChecked(true);
			rb_membercenter.setChecked(false);
			setQuickEarn();
			break;
		case 2:
			rb_student.setChecked(true);
			rb_quickearn.setChecked(false);
			rb_membercenter.setChecked(false);
			setStudent();
			break;
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the ACTION_DOWN half of a Back press opens the dialog, so one press shows it once
		// rather than twice.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			CustomDialog.Builder builder = new CustomDialog.Builder(this);
			builder.setMessage(R.string.quit);
			builder.setTitle("提示");
			builder.setPositiveButton("确定",
					new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// Confirming dismisses the dialog and then calls ExitManager's exit();
							// both this activity and LoginActivity added themselves to ExitManager
							// in onCreate.
							ExitManager.getInstance().exit();
						}
					});
			builder.setNegativeButton("取消",
					new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			builder.create().show();
		}
		// The event is passed on even after the dialog is shown, so the method returns whatever
		// the superclass returns.
		return super.dispatchKeyEvent(event);
	}

	// Jpush
	MessageReceiver mMessageReceiver;

	public class MessageReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only broadcasts with MESSAGE_RECEIVED_ACTION are read. Each builds a message line,
			// plus an extras line when ExampleUtil.isEmpty reports extras has content; for example
			// "message : hi" is followed by "extras : {...}".
			if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
				String message = intent.getStringExtra(KEY_MESSAGE);
				String extras = intent.getStringExtra(KEY_EXTRAS);
				StringBuilder showMsg = new StringBuilder();
				showMsg.append(KEY_MESSAGE + " : " + message + "\n");
				if (!ExampleUtil.isEmpty(extras)) {
					showMsg.append(KEY_EXTRAS + " : " + extras + "\n");
				}
			}
		}
	}
	// end jpush
}
