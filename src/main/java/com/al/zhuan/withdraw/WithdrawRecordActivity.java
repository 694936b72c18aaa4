/*
 * Lists the logged-in member's past withdrawals. On creation it reads uid and token from the
 * "spMember" preferences, posts them to the server, and parses the returned rows into the list
 * field on the callback. The Handler then closes the progress dialog and either builds a
 * SimpleAdapter from that list or shows the empty-state layout. Numeric statuses are turned into
 * display text while parsing.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.al.zhuan.R;
import com.al.zhuan.model.Member;
import com.al.zhuan.utility.CustomProgressDialog;
import com.al.zhuan.utility.Utili;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WithdrawRecordActivity extends Activity implements
		View.OnClickListener {
	private Context context;
	/**
	 * Message codes from the HTTP callback; getDataFail only closes the dialog, since the callback
	 * shows its own toast.
	 */
	private static final int getDataError = 0;
	private static final int getDataFail = 1;
	private static final int getDataSuccess = 2;
	private ListView lv;
	private LinearLayout ll_nodata;
	private SharedPreferences sp;
	private Member member;
	private ImageView iv_back;
	private CustomProgressDialog cpd;
	/**
	 * Filled by the callback before getDataSuccess is sent, then read by loadList.
	 */
	private List<Map<String, String>> list;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			if (cpd != null && cpd.isShowing()) {
				cpd.dismiss();
			}

			switch (msg.what) {
			case getDataSuccess:

				// Runs on the handler's thread, so the list view can be updated here.
				loadList();

				break;

			case getDataError:
				Utili.ToastInfo(context, "获取数据失败");
				break;

			default:
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.withdrawrecord);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		ll_nodata = (LinearLayout) findViewById(R.id.ll_nodata);
		lv = (ListView) findViewById(R.id.lv);

		sp = getSharedPreferences("spMember", Context.MODE_PRIVATE);
		member = Utili.getMember(sp);

		// The request starts once the views and member are ready, because the callback and handler
		// use both.
		getWithdrawWater();
	}

	// 获取提现流水
	private void getWithdrawWater() {
		if (cpd == null || !cpd.isShowing()) {
			cpd = CustomProgressDialog.createDialog(context);
			cpd.show();
		}
		AjaxParams params = new AjaxParams();
		params.put("uid", member.getId() + "");
		params.put("token", member.getToken());
		FinalHttp fh = new FinalHttp();
		fh.post("https://api.rewards.example/index/neice.php?c=weizhuan&m=api&a=extract", params, new AjaxCallBack<Object>() {

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				handler.sendEmptyMessage(getDataError);
				super.onFailure(t, errorNo, strMsg);
			}

			@Override
			public AjaxCallBack<Object> progress(boolean progress, int rate) {
				return super.progress(progress, rate);
			}

			@Override
			public void onLoading(long count, long current) {
				super.onLoading(count, current);
			}

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				String jsonMessage = "" + t;
				try {
					JSONObject obj = new JSONObject(jsonMessage);
					int code = obj.getInt("code");
					// Code 1 carries the records in "rows"; a fresh list replaces any earlier one.
					if (code == 1) {
						// success
						// 解析提现流水
						list = new ArrayList<Map<String, String>>();
						// getString returns the JSON text of the value, which is then parsed again
						// as an array.
						JSONArray arr = new JSONArray(obj.getString("rows"));
						for (int i = 0; i < arr.length(); i++) {
							JSONObject o = (JSONObject) arr.opt(i);
							Map<String, String> m = new HashMap<String, String>();
							m.put("id", o.getString("id"));
							m.put("moneynum", o.getString("moneynum"));
							m.put("moneyway", o.getString("moneyway"));
							// Status is stored already converted to text, so the adapter shows it
							// as-is.
							m.put("status", getStatus(o.getInt("status")));
							m.put("created", o.getString("created"));
							list.add(m);
						}
						handler.sendEmptyMessage(getDataSuccess);

					} else if (code == 0) {
						// token不合法
						handler.sendEmptyMessage(getDataFail);
						Utili.ToastInfo(context, "token不合法");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(getDataError);
				}
			}
		});
	}

	/**
	 * Maps 1, 2 and 3 to their labels; any other value, e.g. 5, becomes an empty string.
	 */
	private String getStatus(int status) {
		String s = "";
		switch (status) {
		case 1:
			s = "未审核";
			break;
		case 2:
			s = "进行中";
			break;
		case 3:
			s = "完成";
			break;
		default:
			s = "";
			break;
		}
		return s;
	}

	// 加载列表
	private void loadList() {
		// A null list (no success yet) or an empty one shows the no-data layout instead.
		if (list != null && list.size() > 0) {
			ll_nodata.setVisibility(View.GONE);
			// Only the four displayed fields are copied; "id" is left out.
			List<Map<String, String>> data = new ArrayList<Map<String, String>>();
			for (int i = 0; i < list.size(); i++) {
				Map<String, String> item = new HashMap<String, String>();
				item.put("created", list.get(i).get("created"));
				item.put("moneyway", list.get(i).get("moneyway"));
				item.put("moneynum", list.get(i).get("moneynum"));
				item.put("status", list.get(i).get("status"));
				data.add(item);
			}
			// The key array and the view-id array pair up by position: created to time, moneyway
			// to source, moneynum to money, status to status.
			SimpleAdapter listAdapter = new SimpleAdapter(
					context,
					data,
					R.layout.withdrawwateritem,
					new String[] { "created", "moneyway", "moneynum", "status" },
					new int[] { R.id.tv_time, R.id.tv_source, R.id.tv_money,
							R.id.tv_status });
			lv.setAdapter(listAdapter);
		} else {
			ll_nodata.setVisibility(View.VISIBLE);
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
		default:
			break;
		}
	}
}
