/*
 * Withdrawal screen: the user picks one of four fixed amounts, confirms the Alipay name and
 * account, enters a password, and the form is posted to the server. Local checks run first, in a
 * fixed order; only when all pass is the progress dialog shown and the request sent. The HTTP
 * callback reads the numeric "code" in the JSON reply and reports back through the Handler, which
 * closes the dialog and shows a toast or finishes the screen. On success the Alipay details are
 * saved into the shared "spMember" preferences, so the next visit treats the account as bound.
 */
package com.al.zhuan.withdraw;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.al.zhuan.R;
import com.al.zhuan.model.Member;
import com.al.zhuan.utility.CustomProgressDialog;
import com.al.zhuan.utility.Utili;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class WithdrawActivity extends Activity implements View.OnClickListener {
	private Context context;
	/**
	 * Message codes sent from the HTTP callback to the handler; withdrawFail only closes the
	 * dialog, because the callback shows its own toast for those cases.
	 */
	private static final int withdrawError = 1;
	private static final int withdrawFail = 0;
	private static final int withdrawSuccess = 2;
	private SharedPreferences sp;
	private Member member;
	private TextView tv_available;
	private ImageView iv_back;
	private CustomProgressDialog cpd;
	/**
	 * Holds the chosen amount as text; "0" means nothing has been picked yet.
	 */
	private String amount = "0";
	private TextView txt_amount30;
	private TextView txt_amount50;
	private TextView txt_amount100;
	private TextView txt_amount200;
	private Button btn_submit;
	private LinearLayout ll_etacountname;
	private LinearLayout ll_etacount1;
	private LinearLayout ll_etacount2;
	private EditText et_alipayname;
	private EditText et_alipayaccount;
	private EditText et_alipayaccount2;
	private EditText et_pwd;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			// Every reply, whatever its code, first closes the progress dialog opened in
			// withdraw().
			if (cpd != null && cpd.isShowing()) {
				cpd.dismiss();
			}

			switch (msg.what) {
			case withdrawSuccess:
				Utili.ToastInfo(context, "提交成功");
				// Only a confirmed withdrawal closes the screen; on errors the form stays filled
				// so the user can retry.
				finish();
				break;

			case withdrawError:
				Utili.ToastInfo(context, "提交失败");
				break;

			default:
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.withdraw);
		context = this;

		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		tv_available = (TextView) findViewById(R.id.tv_available);
		txt_amount30 = (TextView) findViewById(R.id.txt_amount30);
		txt_amount30.setOnClickListener(this);
		txt_amount50 = (TextView) findViewById(R.id.txt_amount50);
		txt_amount50.setOnClickListener(this);
		txt_amount100 = (TextView) findViewById(R.id.txt_amount100);
		txt_amount100.setOnClickListener(this);
		txt_amount200 = (TextView) findViewById(R.id.txt_amount200);
		txt_amount200.setOnClickListener(this);
		btn_submit = (Button) findViewById(R.id.btn_submit);
		btn_submit.setOnClickListener(this);
		et_alipayname = (EditText) findViewById(R.id.et_alipayname);
		et_alipayaccount = (EditText) findViewById(R.id.et_alipayaccount);
		et_alipayaccount2 = (EditText) findViewById(R.id.et_alipayaccount2);
		et_pwd = (EditText) findViewById(R.id.et_pwd);
		ll_etacountname = (LinearLayout) findViewById(R.id.ll_etacountname);
		ll_etacount1 = (LinearLayout) findViewById(R.id.ll_etacount1);
		ll_etacount2 = (LinearLayout) findViewById(R.id.ll_etacount2);

		// The balance and saved Alipay details come from the preferences written at login or after
		// an earlier withdrawal.
		sp = getSharedPreferences("spMember", Context.MODE_PRIVATE);
		member = Utili.getMember(sp);

		et_alipayname.setText(member.getAlipayName());
		et_alipayaccount.setText(member.getAccount());
		et_alipayaccount2.setText(member.getAccount());
		tv_available.setText("可提现金额：" + member.getAmount() + "元");
		// 判断是否已经绑定支付宝
		if (member.getAlipayName().equals("")
				|| member.getAccount().equals("")) {
			// 未绑定
			et_alipayname.setEnabled(true);
			// Not yet bound: both fields can be edited and the second account field is shown so
			// the account must be typed twice.
			et_alipayaccount.setEnabled(true);
			ll_etacount2.setVisibility(View.VISIBLE);
		} else {
			// 已绑定
			et_alipayname.setEnabled(false);
			et_alipayaccount.setEnabled(false);
			// Already bound: fields are locked and the confirmation row is hidden; it still holds
			// the saved account from above, so the match check in withdraw() passes.
			ll_etacount2.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.btn_submit:
			// 提交提现
			withdraw();
			break;
		// Each setController call overwrites amount, so the chosen option must be the last call;
		// the three resets before it would otherwise leave amount at "0".
		case R.id.txt_amount30:
			setController(0, txt_amount50, false);
			setController(0, txt_amount100, false);
			setController(0, txt_amount200, false);
			setController(30, txt_amount30, true);
			break;
		case R.id.txt_amount50:
			setController(0, txt_amount30, false);
			setController(0, txt_amount100, false);
			setController(0, txt_amount200, false);
			setController(50, txt_amount50, true);
			break;
		case R.id.txt_amount100:
			setController(0, txt_amount30, false);
			setController(0, txt_amount50, false);
			setController(0, txt_amount200, false);
			setController(100, txt_amount100, true);
			break;
		case R.id.txt_amount200:
			setController(0, txt_amount30, false);
			setController(0, txt_amount50, false);
			setController(0, txt_amount100, false);
			setController(200, txt_amount200, true);
			break;
		default:
			break;
		}
	}

	/**
	 * Sets amount to money and colours one option: red background with white text when chosen,
	 * white background with the font colour otherwise.
	 */
	private void setController(int money, TextView tv, boolean isChosen) {
		amount = money + "";
		tv.setBackgroundColor(getResources().getColor(
				isChosen ? R.color.red : R.color.white));
		tv.setTextColor(getResources().getColorStateList(
				isChosen ? R.color.white : R.color.font));
	}

	private void withdraw() {
		// Checks run in order and stop at the first failing one, which toasts its message and
		// sends nothing.
		if (amount == "0") {
			Utili.ToastInfo(context, "请选择提现金额");
		} else if (Double.parseDouble(amount) > Double.parseDouble(member
				.getAmount())) {
			Utili.ToastInfo(context, "提现金额不足");
		} else if (et_alipayname.getText().toString().trim().equals("")) {
			Utili.ToastInfo(context, "请填写支付宝姓名");
		} else if (et_alipayaccount.getText().toString().trim().equals("")) {
			Utili.ToastInfo(context, "请填写支付宝账户");
		} else if (!et_alipayaccount2.getText().toString().trim()
				.equals(et_alipayaccount.getText().toString().trim())) {
			Utili.ToastInfo(context, "支付宝账户不一致");
		} else {
			// Reuses a dialog that is already visible, so a second tap does not stack another.
			if (cpd == null || !cpd.isShowing()) {
				cpd = CustomProgressDialog.createDialog(context);
				cpd.show();
			}
			AjaxParams params = new AjaxParams();
			params.put("uid", member.getId() + "");
			params.put("username", member.getUserName());
			// The password is sent as typed; a wrong one comes back from the server as code 2.
			params.put("pwd", et_pwd.getText().toString().trim());
			params.put("token", member.getToken());
			params.put("moneynum", amount);
			params.put("account", et_alipayaccount.getText().toString().trim());
			params.put("name", et_alipayname.getText().toString().trim());
			FinalHttp fh = new FinalHttp();
			fh.post("https://api.rewards.example/index/neice.php?c=weizhuan&m=api&a=meExtract", params, new AjaxCallBack<Object>() {

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					handler.sendEmptyMessage(withdrawError);
					super.onFailure(t, errorNo, strMsg);
				}

				@Override
				public AjaxCallBack<Object> progress(boolean progress,
						int rate) {
					return super.progress(progress, rate);
				}

				@Override
				public void onLoading(long count, long current) {
					super.onLoading(count, current);
				}

				@Override
				public void onSuccess(Object t) {
					super.onSuccess(t);
					// Concatenation turns the body into a string; a null body becomes "null",
					// which fails to parse and is reported as withdrawError.
					String jsonMessage = "" + t;
					try {
						JSONObject obj = new JSONObject(jsonMessage);
						int code = obj.getInt("code");
						// Code 1 means accepted; the entered name and account are stored so later
						// visits open with them locked.
						if (code == 1) {
							// success
							// 更新支付宝信息
							member.setAccount(et_alipayaccount.getText()
									.toString().trim());
							member.setAlipayName(et_alipayname.getText()
									.toString().trim());
							Utili.saveMember(member, sp);
							handler.sendEmptyMessage(withdrawSuccess);

						} else if (code == 2) {
							// 密码不正确
							handler.sendEmptyMessage(withdrawFail);
							Utili.ToastInfo(context, "密码不正确");
						} else if (code == 3) {
							// 余额不足
							handler.sendEmptyMessage(withdrawFail);
							Utili.ToastInfo(context, "余额不足");
						} else if (code == 4) {
							// 金额错误
							handler.sendEmptyMessage(withdrawFail);
							Utili.ToastInfo(context, "金额不正确");
						} else {
							// Any other code gets the generic failure toast.
							handler.sendEmptyMessage(withdrawError);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						handler.sendEmptyMessage(withdrawError);
					}
				}
			});
		}
	}
}
