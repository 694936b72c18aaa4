/*
 * Shows the sign-in screen. It fetches a total amount from the server to display, checks the phone
 * number and password the user typed, and posts them for login. The network callbacks report their
 * outcome to the handler as a message; the handler dismisses the progress dialog and then either
 * shows an error or opens MainActivity. The saved member in the "spMember" preferences links this
 * screen with MainActivity: it is cleared on creation, written on a successful login and checked
 * on every resume.
 */
package com.al.zhuan.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.al.zhuan.R;
import com.al.zhuan.model.Member;
import com.al.zhuan.utility.CustomProgressDialog;
import com.al.zhuan.utility.ExitManager;
import com.al.zhuan.utility.KeyboardHelper;
import com.al.zhuan.utility.Utili;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity implements View.OnClickListener {
	/**
	 * Message codes sent to handler. LoginFail has no case there, so it only dismisses the
	 * progress dialog, and the sender shows its own toast.
	 */
	private static final int LoginError = 0;
	private static final int LoginFail = 1;
	private static final int LoginSuccess = 2;
	private Button btn_login, btn_reg, btn_findpwd;
	private Context context;
	private TextView tv_amount;
	private CustomProgressDialog cpd;
	private EditText et_mobile, et_pwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		ExitManager.getInstance().addActivity(this);
		context = this;
		tv_amount = (TextView) findViewById(R.id.tv_amount);
		et_mobile = (EditText) findViewById(R.id.et_mobile);
		et_pwd = (EditText) findViewById(R.id.et_pwd);
		btn_login = (Button) findViewById(R.id.btn_login);
		btn_login.setOnClickListener(this);
		btn_reg = (Button) findViewById(R.id.btn_reg);
		btn_reg.setOnClickListener(this);
		btn_findpwd = (Button) findViewById(R.id.btn_findpwd);
		btn_findpwd.setOnClickListener(this);
		SharedPreferences sp = getSharedPreferences("spMember", MODE_PRIVATE);
		// Wiping the stored member on creation means the onResume that follows finds no member, so
		// the screen stays until a login saves one.
		sp.edit().clear().commit();
		getAmountTotal();
	}

	@Override
	protected void onResume() {
		SharedPreferences sp = getSharedPreferences("spMember", MODE_PRIVATE);
		Member member = Utili.getMember(sp);
		// A member with id 0 counts as not signed in. Otherwise a user who comes back here already
		// signed in is sent straight to MainActivity.
		if (member != null && member.getId() != 0) {
			Utili.JumpToNewActivity(context, MainActivity.class);
		}
		super.onResume();
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			if (cpd != null && cpd.isShowing()) {
				cpd.dismiss();
			}
			switch (msg.what) {
			case LoginError:
				Utili.ToastInfo(context, "登录失败");
				break;
			case LoginSuccess:
				Utili.JumpToNewActivity(context, MainActivity.class);
				break;
			}
		};
	};

	private void getAmountTotal() {
		AjaxParams params = new AjaxParams();
		FinalHttp fh = new FinalHttp();
		String url = "http://api.example/index/neice.php?c=weizhuan&m=api&a=getallmoney";
		fh.post(url, params, new AjaxCallBack<Object>() {

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
			}

			@Override
			public void onLoading(long count, long current) {
				super.onLoading(count, current);
			}

			@Override
			public void onSuccess(Object response) {
				super.onSuccess(response);
				JSONObject obj;
				// String concatenation turns a null response into the text null, which fails to
				// parse and ends in the catch.
				String jsonMessage = "" + response;
				try {
					obj = new JSONObject(jsonMessage);
					int code = obj.getInt("code");
					// Only code 1 updates the amount; any other code leaves the label as it was.
					if (code == 1) {
						tv_amount.setText(obj.getString("allmoney"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public AjaxCallBack<Object> progress(boolean progress, int rate) {
				return super.progress(progress, rate);
			}

		});
	}

	private void login() {
		String mobile = et_mobile.getText().toString().trim();
		// Exactly 11 characters are required after trimming, and only the length is checked, not
		// that they are digits. For example, a 10-digit entry gets a toast and no request is sent.
		if (mobile.length() != 11) {
			Utili.ToastInfo(context, "请填写正确手机号码");
			return;
		}
		String pwd = et_pwd.getText().toString().trim();
		if (pwd.equals("")) {
			Utili.ToastInfo(context, "请填写密码");
			return;
		}
		// A new dialog is made only when none is showing, so repeated taps do not stack dialogs.
		if (cpd == null || !cpd.isShowing()) {
			cpd = CustomProgressDialog.createDialog(context);
			cpd.show();
		}
		AjaxParams params = new AjaxParams();
		params.put("username", mobile);
		params.put("pwd", pwd);
		FinalHttp fh = new FinalHttp();
		String url = "https://api.example/index/neice.php?c=weizhuan&m=api&a=login";
		fh.post(url, params, new AjaxCallBack<Object>() {

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				handler.sendEmptyMessage(LoginFail);
				Utili.ToastInfo(context, "登录失败");
				super.onFailure(t, errorNo, strMsg);
			}

			@Override
			public void onLoading(long count, long current) {
				super.onLoading(count, current);
			}

			@Override
			public void onSuccess(Object response) {
				super.onSuccess(response);
				String jsonMessage = "" + response;
				JSONObject obj;
				try {
					// A field missing from a code-1 reply, such as uid, throws JSONException and
					// is reported as LoginError.
					obj = new JSONObject(jsonMessage);
					int code = obj.getInt("code");
					if (code == 1) {
						Member member = new Member();
						member.setId(obj.getInt("uid"));
						member.setUserName(obj.getString("username"));
						member.setToken(obj.getString("token"));
						member.setAccount(obj.getString("account"));
						member.setAlipayName(obj.getString("name"));
						SharedPreferences sp = getSharedPreferences("spMember",
								MODE_PRIVATE);
						// The member is saved before the success message is sent, so
						// MainActivity's onResume finds it and does not send the user back here.
						Utili.saveMember(member, sp);
						handler.sendEmptyMessage(LoginSuccess);
					} else if (code == 2) {
						// 用户名不能为空
						handler.sendEmptyMessage(LoginFail);
						Utili.ToastInfo(context, "用户名不能为空");
					} else if (code == 3) {
						// 用户名不存在或密码不正确
						handler.sendEmptyMessage(LoginFail);
						Utili.ToastInfo(context, "用户名不存在或密码不正确");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(LoginError);
				}
			}

			@Override
			public AjaxCallBack<Object> progress(boolean progress, int rate) {
				return super.progress(progress, rate);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_login:
			login();
			break;
		case R.id.btn_reg:
			Utili.JumpToNewActivity(context, RegisterActivity.class);
			break;
		case R.id.btn_findpwd:
			Utili.JumpToNewActivity(context, FindPwdActivity.class);
			break;
		}

	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		View v = getCurrentFocus();
		KeyboardHelper k = new KeyboardHelper(context);
		k.dispatchTouch(ev, v);
		// Each touch is first handed to KeyboardHelper together with the focused view, which may
		// be null. Normal dispatch always follows, so views still receive the event.
		return super.dispatchTouchEvent(ev);
	}
}
