/*
 * Shows a logged-in member's earnings screen: the balance, the personal, invite and score totals,
 * a notice banner, an optional ad image and links to other screens. onCreate binds every view to
 * one click listener and starts two one-off requests, one for notices and one for an app id. Each
 * onResume reloads the stored Member and asks the server to check its uid and token. Network
 * callbacks post integer codes to a single Handler, which closes the progress dialog and then
 * either sends the user to LoginActivity or, on a repeat login, loads the member totals and the
 * ad. The member, its preferences and the notice and ad URLs are shared fields read later by click
 * handling, and most actions are refused while the member's close flag is 1.
 */
package com.al.zhuan.member;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.al.zhuan.R;
import com.al.zhuan.main.LoginActivity;
import com.al.zhuan.main.MainActivity;
import com.al.zhuan.model.Member;
import com.al.zhuan.more.MoreActivity;
import com.al.zhuan.sort.SortActivity;
import com.al.zhuan.utility.CustomDialog;
import com.al.zhuan.utility.CustomProgressDialog;
import com.al.zhuan.utility.Utili;
import com.al.zhuan.withdraw.WithdrawActivity;
import com.al.zhuan.withdraw.WithdrawRecordActivity;
import com.baidu.mobads.appoffers.OffersManager;
import com.baidu.mobstat.StatService;
import com.umeng.analytics.MobclickAgent;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs as a child of a MainActivity, whose setTab it calls to switch tabs; every clickable view
 * shares this one onClick.
 */
public class MemberActivity extends Activity implements View.OnClickListener
{

	private TextView tv_title, tv_total, tv_withdraw, tv_notice, tv_new,
			tv_start, tv_invite, tv_withdraw_record, tv_question, tv_sort, tv_student, tv_personal_total, tv_invite_total,
			tv_personal_detail, tv_invite_detail, tv_interestset, tv_feedbackset, tv_baidu, tv_score_detail, tv_score_total, moregonggao, gonggao;
	private ImageView iv_set, iv_more, iv_ad,iv_sign;
	/**
	 * Toggle state for the ll_set panel: 0 means hidden, 1 means shown. Only showSet changes it,
	 * which keeps it in step with the panel's visibility.
	 */
	private int setStatus = 0;
	private LinearLayout ll_set;
	/**
	 * Message what codes for the handler; the values only need to differ from each other, because
	 * handleMessage switches on them.
	 */
	private static final int CheckIsFirstError = 10;
	private static final int CheckIsFirstFail = 11;
	private static final int CheckIsFirstSuccess = 12;
	private static final int CheckIsFirstSuccessToList = 13;
	private static final int getAdSuccess = 14;
	/**
	 * Set in onResume from getParent and read only by the tv_start and tv_student taps.
	 */
	private MainActivity parent;
	private Context context;
	/**
	 * Loaded in onResume rather than onCreate, so each return to the screen sees the member as
	 * last saved; getMemberInfo writes changes back through these same preferences.
	 */
	private SharedPreferences sp;
	private Member member;
	/**
	 * Created by checkIsFirstLogin and dismissed by the handler whenever it receives any message.
	 */
	private CustomProgressDialog cpd;
	private String noticeUrl = "",noticeTitle="";
	private Button btn_freeze;
	/**
	 * Filled from getGongGao's reply and read when the notice views are tapped; until that reply
	 * arrives they are empty.
	 */
	private String gongGaoUrl = "";
	private String moreGongGaoUrl = "";
	/**
	 * Ad image address and link from getAd; while adurl is empty, tapping the ad does nothing.
	 */
	private String adimg = "";
	private String adurl = "";
    private ScrollView scrollview_pull;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Kept so the anonymous callbacks and the handler can reach the activity for toasts,
		// dialogs and navigation.
		context = this;
		setContentView(R.layout.member);
		iv_sign = (ImageView)findViewById(R.id.iv_sign);
		iv_sign.setOnClickListener(this);
		 scrollview_pull=(ScrollView)findViewById(R.id.scrollview_pull);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_total = (TextView) findViewById(R.id.tv_total);
		tv_personal_total = (TextView) findViewById(R.id.tv_personal_total);
		tv_personal_total.setOnClickListener(this);
		tv_invite_total = (TextView) findViewById(R.id.tv_invite_total);
		tv_invite_total.setOnClickListener(this);
		tv_personal_detail = (TextView) findViewById(R.id.tv_personal_detail);
		tv_personal_detail.setOnClickListener(this);
		tv_invite_detail = (TextView) findViewById(R.id.tv_invite_detail);
		tv_invite_detail.setOnClickListener(this);
		tv_notice = (TextView) findViewById(R.id.tv_notice);
		tv_notice.setOnClickListener(this);
		tv_new = (TextView) findViewById(R.id.tv_new);
		tv_new.setOnClickListener(this);
		tv_start = (TextView) findViewById(R.id.tv_start);
		tv_start.setOnClickListener(this);
		tv_invite = (TextView) findViewById(R.id.tv_invite);
		tv_invite.setOnClickListener(this);
		tv_withdraw = (TextView) findViewById(R.id.tv_withdraw);
		tv_withdraw.setOnClickListener(this);
		tv_withdraw_record = (TextView) findViewById(R.id.tv_withdraw_record);
		tv_withdraw_record.setOnClickListener(this);
		tv_question = (TextView) findViewById(R.id.tv_question);
		tv_question.setOnClickListener(this);
		tv_sort = (TextView) findViewById(R.id.tv_sort);
		tv_sort.setOnClickListener(this);
		tv_student = (TextView) findViewById(R.id.tv_student);
		tv_student.setOnClickListener(this);
		iv_set = (ImageView) findViewById(R.id.iv_set);
		iv_set.setOnClickListener(this);
		iv_more = (ImageView) findViewById(R.id.iv_more);
		iv_more.setOnClickListener(this);
		ll_set = (LinearLayout) findViewById(R.id.ll_set);
		tv_interestset = (TextView) findViewById(R.id.tv_interestset);
		tv_interestset.setOnClickListener(this);
		tv_feedbackset = (TextView) findViewById(R.id.tv_feedbackset);
		tv_feedbackset.setOnClickListener(this);
		iv_ad = (ImageView) findViewById(R.id.iv_ad);
		iv_ad.setOnClickListener(this);
		btn_freeze = (Button) findViewById(R.id.btn_freeze);
		btn_freeze.setOnClickListener(this);
		tv_baidu = (TextView) findViewById(R.id.tv_baidu);
		tv_baidu.setOnClickListener(this);
		tv_score_total = (TextView) findViewById(R.id.tv_score_total);
		tv_score_detail = (TextView) findViewById(R.id.tv_score_detail);
		tv_score_detail.setOnClickListener(this);
		moregonggao = (TextView) findViewById(R.id.moregonggao);
		moregonggao.setOnClickListener(this);
		gonggao = (TextView) findViewById(R.id.gonggao);
		gonggao.setOnClickListener(this);
		// The notice and app id requests need no member data, so they run once here; the requests
		// that need uid and token wait for onResume, where member is loaded.
		getGongGao();
		// Lifting a finger while the scroll view is at the top refreshes the income figures.
		scrollview_pull.setOnTouchListener(new TouchListenerImpl());
		getAppID();
	}

	@Override
	protected void onResume()
	{
		// getParent gives the hosting activity, which this code treats as a MainActivity.
		parent = (MainActivity) this.getParent();
		sp = this.getSharedPreferences("spMember", Activity.MODE_PRIVATE);
		// Rereading on every resume picks up a token, balance or flag that was saved by another
		// screen.
		member = Utili.getMember(sp);
		// Starts the validation chain; the balance is refreshed only once the server reports a
		// repeat login.
		checkIsFirstLogin();
		super.onResume();
		// Analytics sessions opened here are closed in onPause.
		MobclickAgent.onResume(this);
		/*
		 * 百度
		 * */
		StatService.onResume(this);
	}

	@Override
	protected void onPause()
	{
        super.onPause();
        // Pairs with the onResume calls so each visible period is counted once.
        MobclickAgent.onPause(this);
        /*
         * 百度
         * */
        StatService.onPause(this);
	}

	// 下拉到顶端时刷新收入
	 private class TouchListenerImpl implements View.OnTouchListener {

	        @Override
	        public boolean onTouch(View view, MotionEvent motionEvent) {
	            // Only ACTION_UP is acted on, so the checks run once per gesture, when the finger
	            // lifts.
	            switch (motionEvent.getAction()) {
	                case MotionEvent.ACTION_UP:
	                    int scrollY = view.getScrollY();
	                    int height = view.getHeight();
	                    // Height of the scroll content. When scrollY plus the visible height
	                    // equals it, the view is at the bottom; for example, content 1500 and view
	                    // 800 give the bottom at scrollY 700.
	                    int scrollViewMeasuredHeight = scrollview_pull.getChildAt(0).getMeasuredHeight();
	                    // Any lift while the view sits at the top counts, including a plain tap
	                    // without a pull, and each one sends another memberinfo request.
	                    if (scrollY == 0) {
	                        System.out.println("滑动到了顶端 view.getScrollY()=" + scrollY);
	                        getMemberInfo();
	                        Utili.ToastInfo(context, "收入已更新");
	                    }
	                    // Reaching the bottom is only logged; nothing is loaded.
	                    if ((scrollY + height) == scrollViewMeasuredHeight) {
	                        System.out.println("滑动到了底部 scrollY=" + scrollY);
	                        System.out.println("滑动到了底部 height=" + height);
	                        System.out.println("滑动到了底部 scrollViewMeasuredHeight=" + scrollViewMeasuredHeight);
	                    }
	                    break;
	            }
	            // Returning false leaves the event to the ScrollView, so normal scrolling still
	            // works.
	            return false;
	        }
	    }

	/**
	 * Reached only when the login check returns code 2. It titles the screen with the member id,
	 * then fetches the totals and the ad.
	 */
	private void initData()
	{
		tv_title.setText("转客 " + member.getId() + " 的收益余额");
		getMemberInfo();
		getAd();
	}
	/**
	 * Posts with no parameters; on success it stores the returned AppID into the member saved in
	 * preferences.
	 */
	private void getAppID()
	{
		AjaxParams params = new AjaxParams();
		FinalHttp fh = new FinalHttp();
		String url = "http://portal.example/index/neice.php?c=weizhuan&m=api&a=wxappinfo";
		fh.post(url, params, new AjaxCallBack<Object>()
			{
				@Override
				public void onFailure(Throwable t, int errorNo,
						String strMsg)
				{
					super.onFailure(t, errorNo, strMsg);
				}
		
				@Override
				public void onLoading(long count, long current)
				{
					super.onLoading(count, current);
				}
		
				@Override
				public void onSuccess(Object t)
				{
					super.onSuccess(t);
					String jsonMessage = "" + t;
					Log.v("====AppidjsonMessage=====", "=============" + jsonMessage);
					try
					{
						JSONObject obj = new JSONObject(jsonMessage);
						// Reads the member from preferences rather than from the member field,
						// because this request starts in onCreate, before onResume has filled that
						// field.
						Member member= Utili.getMember(getSharedPreferences("spMember", Activity.MODE_PRIVATE));
						// getString throws JSONException when AppID is absent, and the catch then
						// leaves the saved member unchanged.
						member.setAppID(obj.getString("AppID"));
						SharedPreferences sp =getSharedPreferences("spMember", Activity.MODE_PRIVATE);
						Utili.saveMember(member, sp);
						String appid = obj.getString("AppID");
						Log.v("====Appid111111111=====", "============="+appid );
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}
				}
		
				@Override
				public AjaxCallBack<Object> progress(boolean progress,
						int rate)
				{
					return super.progress(progress, rate);
				}
			});
	}

	/**
	 * Asks whether an ad should be shown and where its image and link are, then hands the image
	 * loading to the handler.
	 */
	private void getAd()
	{
		AjaxParams params = new AjaxParams();
		FinalHttp fh = new FinalHttp();
		String url = "http://api.service.example/"
				+ "index/neice.php?c=weizhuan&m=api&a=get_ad";
		fh.post(url, params, new AjaxCallBack<Object>()
		{
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg)
			{
				super.onFailure(t, errorNo, strMsg);
			}

			@Override
			public void onLoading(long count, long current)
			{
				super.onLoading(count, current);
			}

			@Override
			public void onSuccess(Object t)
			{
				super.onSuccess(t);
				String jsonMessage = "" + t;
				try
				{
					JSONObject obj = new JSONObject(jsonMessage);
					int isShow = obj.getInt("isShow");
					// Only an isShow of 2 shows the ad view; any other value, such as 0 or 1,
					// hides it.
					if (isShow == 2)
					{
						iv_ad.setVisibility(View.VISIBLE);
					}
					else
					{
						iv_ad.setVisibility(View.GONE);
					}
					// If img or url is missing, the exception skips the handler message, so no
					// image loads and adurl keeps its previous value.
					adimg = obj.getString("img");
					adurl = obj.getString("url");
					// This message also dismisses the progress dialog if it is still showing, as
					// every handler message does.
					handler.sendEmptyMessage(getAdSuccess);
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			}

			@Override
			public AjaxCallBack<Object> progress(boolean progress, int rate)
			{
				return super.progress(progress, rate);
			}
		});
	}

	/**
	 * Receives the what codes above. It dismisses the progress dialog first, so whichever reply
	 * arrives ends the wait.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			if (cpd != null && cpd.isShowing())
			{
				cpd.dismiss();
			}
			switch (msg.what)
			{
				// 验证token参数错误
				case CheckIsFirstError:
				{
					// A network failure or an unparsable reply during the token check sends the
					// user to log in again.
					Utili.JumpToNewActivity(context, LoginActivity.class);
				}
					break;
				// 验证token参数不合法
				case CheckIsFirstFail:
				{
					// Code 0 from either checkcolumn or memberinfo lands here and also leads to
					// the login screen.
					Utili.JumpToNewActivity(context, LoginActivity.class);
				}
					break;
				// 验证通过，刷新数据
				case CheckIsFirstSuccessToList:
				{
					// A repeat login is the only path that loads the balance and the ad.
					initData();
				}
					break;
				// On a first login, nothing happens beyond dismissing the dialog; initData is not
				// called, so the totals stay unloaded.
				case CheckIsFirstSuccess:
					break;
				// 获取广告成功
				case getAdSuccess:
				{
					FinalBitmap fb = FinalBitmap.create(context
							.getApplicationContext());
					try
					{
						// A bitmap already in the disk cache is set directly; otherwise display
						// loads the image into the view.
						Bitmap bmp = fb.getBitmapFromDiskCache(adimg);
						if (bmp != null)
						{
							iv_ad.setImageBitmap(bmp);
						}
						else
						{
							fb.display(iv_ad, adimg);
						}
					}
					catch (Exception e)
					{
						// On any exception the loader is given 3 threads, a disk cache in the app
						// files directory and 10 * 1024 * 1024 = 10485760 bytes of cache, and then
						// it tries again.
						fb.configBitmapLoadThreadSize(3);
						fb.configDiskCachePath(context.getApplicationContext()
								.getFilesDir().toString());
						fb.configDiskCacheSize(10 * 1024 * 1024);// 10M
						fb.display(iv_ad, adimg);
					}
				}
					break;
			}
		}
	};

	/**
	 * 是否第一次登录
	 */
	private void checkIsFirstLogin()
	{
		// A new dialog is made only when none is showing, so resumes that come close together
		// reuse the visible dialog instead of stacking another.
		if (cpd == null || !cpd.isShowing())
		{
			cpd = CustomProgressDialog.createDialog(context);
			cpd.show();
		}
		
		AjaxParams params = new AjaxParams();
		// uid and token both come from the member loaded in onResume, so this must run after that
		// load.
		params.put("uid", member.getId() + "");
		params.put("token", member.getToken());
		FinalHttp fh = new FinalHttp();
		String url = "https://api.service.example/"
				+ "index/neice.php?c=weizhuan&m=api&a=checkcolumn";
		fh.post(url, params, new AjaxCallBack<Object>()
		{
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg)
			{
				// A failed request is treated like a bad token and leads to the login screen.
				handler.sendEmptyMessage(CheckIsFirstError);
				super.onFailure(t, errorNo, strMsg);
			}

			@Override
			public void onLoading(long count, long current)
			{
				super.onLoading(count, current);
			}

			@Override
			public void onSuccess(Object t)
			{
				super.onSuccess(t);
				String jsonMessage = "" + t;
				try
				{
					JSONObject obj = new JSONObject(jsonMessage);
					// Codes are 0 for a bad token, 1 for a first login and 2 for a repeat login.
					// Any other code sends no message, so the progress dialog stays up.
					int code = obj.getInt("code");
					// token不合法
					if (code == 0)
					{
						handler.sendEmptyMessage(CheckIsFirstFail);
						// The toast is shown alongside the redirect that the handler performs.
						Utili.ToastInfo(context, "token不合法");
					}
					// 转客首次登录
					else if (code == 1)
					{
						handler.sendEmptyMessage(CheckIsFirstSuccess);
					}
					// 转客多次登录
					else if (code == 2)
					{
						handler.sendEmptyMessage(CheckIsFirstSuccessToList);
					}
				}
				catch (JSONException e)
				{
					e.printStackTrace();
					// A reply that cannot be parsed counts as an error, which leads to the login
					// screen.
					handler.sendEmptyMessage(CheckIsFirstError);
				}
			}

			@Override
			public AjaxCallBack<Object> progress(boolean progress, int rate)
			{
				return super.progress(progress, rate);
			}
		});
	}

	/**
	 * 会员被封及余额
	 */
	private void getMemberInfo()
	{
		// Sends username, uid and token. It is reached from initData and from the pull-to-refresh
		// at the top of the scroll view.
		AjaxParams params = new AjaxParams();
		params.put("username", member.getUserName());
		params.put("uid", member.getId() + "");
		params.put("token", member.getToken());
		FinalHttp fh = new FinalHttp();
		String url = "https://api.service.example/"
				+ "index/neice.php?c=weizhuan&m=api&a=memberinfo";
		fh.post(url, params, new AjaxCallBack<Object>()
		{
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg)
			{
				super.onFailure(t, errorNo, strMsg);
				// A failed request only shows a toast; the figures already on screen stay as they
				// are.
				Utili.ToastInfo(context, "加载失败");
			}

			@Override
			public void onLoading(long count, long current)
			{
				super.onLoading(count, current);
			}

			@Override
			public void onSuccess(Object t)
			{
				super.onSuccess(t);
				String jsonMessage = "" + t;
				try
				{
					JSONObject obj = new JSONObject(jsonMessage);
					int code = obj.getInt("code");
					// token不合法
					if (code == 0)
					{
						// Reuses the token-failure message, so a rejected token here also sends
						// the user to log in.
						handler.sendEmptyMessage(CheckIsFirstFail);
						Utili.ToastInfo(context, "token不合法");
					}
					// 验证成功
					else if (code == 1)
					{
						// list arrives as a nested JSON object and is parsed from its string form.
						JSONObject o = new JSONObject(obj.getString("list"));
						int close = obj.getInt("close");
						int freeze = obj.getInt("freeze");
						// Stored on the member so that onClick can refuse actions while close is
						// 1.
						member.setClose(close);
						member.setFreeze(freeze);
						// close is tested before freeze, so close 1 with freeze 1 shows the closed
						// text and leaves btn_freeze hidden; the balance itself is shown only when
						// both flags are 0.
						if (close == 0 && freeze == 0)
						{
							tv_total.setText(o.getString("remain") + "元");
						}
						// 被封
						else if (close == 1)
						{
							tv_total.setText("被封号");
						}
						// 冻结
						else if (freeze == 1)
						{
							btn_freeze.setVisibility(View.VISIBLE);
							tv_total.setText("被冻结");
						}
						// The three totals are shown whatever the flags are.
						tv_personal_total.setText(o.getString("money"));
						tv_invite_total.setText(o.getString("invite_money"));
						tv_score_total.setText(o.getString("score"));
						// remain is saved as the amount even for a closed or frozen account, and
						// saveMember writes the whole member, including close and freeze.
						member.setAmount(o.getString("remain"));
						Utili.saveMember(member, sp);
					}
					// username不存在
					else if (code == 2)
					{
						Utili.ToastInfo(context, "username不存在");
					}
				}
				catch (JSONException e)
				{
					// A key missing partway through leaves the views that were already set
					// changed, and shows this toast.
					Utili.ToastInfo(context, "网络异常");
					e.printStackTrace();
				}
			}

			@Override
			public AjaxCallBack<Object> progress(boolean progress, int rate)
			{
				return super.progress(progress, rate);
			}
		});
	}

	/**
	 * 获取公告
	 */
	private void getGongGao()
	{
		// Fetches the notice title and link and the more-notices label and link, and stores both
		// links for the click handlers.
		AjaxParams params = new AjaxParams();
		FinalHttp fh = new FinalHttp();
		String url = "http://api.service.example/"
				+ "index/neice.php?c=weizhuan&m=api&a=getpublic";
		fh.post(url, params, new AjaxCallBack<Object>()
		{
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg)
			{
				super.onFailure(t, errorNo, strMsg);
			}

			@Override
			public void onLoading(long count, long current)
			{
				super.onLoading(count, current);
			}

			@Override
			public void onSuccess(Object t)
			{
				super.onSuccess(t);
				String jsonMessage = "" + t;
				try
				{
					JSONObject obj = new JSONObject(jsonMessage);
					// getInt throws when code is missing, so such replies skip every update below.
					obj.getInt("code");
					moregonggao.setText(obj.getString("more"));
					moregonggao.setTextColor(Color.RED);
					// The links are kept only in fields, so they are reloaded each time the
					// activity is created.
					moreGongGaoUrl = obj.getString("moreurl");
					gonggao.setText(obj.getString("name"));
					gonggao.setTextColor(Color.RED);
					gongGaoUrl = obj.getString("url");
					Log.v("333333333", "gongGaoUrl=" + gongGaoUrl);
					Log.v("444444444", "moreGongGaoUrl=" + moreGongGaoUrl);
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			}

			@Override
			public AjaxCallBack<Object> progress(boolean progress, int rate)
			{
				return super.progress(progress, rate);
			}
		});
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		    // 签到
			case R.id.iv_sign:
				// The sign-in page gets the member id appended as userid.
				Intent it = new Intent(this.context, NoticeActivity.class);
				Bundle bd = new Bundle();
				bd.putString("url", "http://portal.example/index/neice.php?c=weizhuan&m=api&a=showSign&userid="+member.getId());
				it.putExtras(bd);
				this.startActivity(it);
				break;
			case R.id.iv_set:
				showSet();
				break;
			case R.id.iv_more:
				Utili.JumpToNewActivity(context, MoreActivity.class);
				break;
			case R.id.btn_freeze:
				// Opens the fixed freeze-explanation page; the button is visible only after
				// getMemberInfo has seen freeze 1.
				Intent it1 = new Intent(this.context, NoticeActivity.class);
				Bundle bd1 = new Bundle();
				bd1.putString("url", "http://api.service.example/"
						+ "index/neice.php?c=weizhuan&m=api&a=freeze");
				it1.putExtras(bd1);
				this.startActivity(it1);
				break;
			case R.id.gonggao:
				Intent it2 = new Intent(this.context, NoticeActivity.class);
				Bundle bd2 = new Bundle();
				// uid is joined with an ampersand, so gongGaoUrl is expected to carry a query
				// already; for example, a link ending in ?id=5 becomes ?id=5&uid=42.
				bd2.putString("url", gongGaoUrl + "&uid=" + member.getId());
				it2.putExtras(bd2);
				this.startActivity(it2);
				break;
			case R.id.moregonggao:
				Intent it3 = new Intent(this.context, NoticeActivity.class);
				Bundle bd3 = new Bundle();
				bd3.putString("url", moreGongGaoUrl);
				it3.putExtras(bd3);
				this.startActivity(it3);
				break;
			case R.id.tv_personal_total:
				// These checks read the close flag last stored by getMemberInfo; close 1 shows a
				// toast and returns before any navigation.
				if (member.GetClose() == 1)
				{
					Utili.ToastInfo(context, "账号被冻结，不能进行此操作");
					return;
				}
				Utili.JumpToNewActivity(context, PersonalWaterActivity.class);
				break;
			case R.id.tv_personal_detail:
				if (member.GetClose() == 1)
				{
					Utili.ToastInfo(context, "账号被冻结，不能进行此操作");
					return;
				}
				Utili.JumpToNewActivity(context, PersonalWaterActivity.class);
				break;
			case R.id.tv_invite_total:
				if (member.GetClose() == 1)
				{
					Utili.ToastInfo(context, "账号被冻结，不能进行此操作");
					return;
				}
				Utili.JumpToNewActivity(context, InviteWaterActivity.class);
				break;
			case R.id.tv_invite_detail:
				if (member.GetClose() == 1)
				{
					Utili.ToastInfo(context, "账号被冻结，不能进行此操作");
					return;
				}
				Utili.JumpToNewActivity(context, InviteWaterActivity.class);
				break;
			case R.id.tv_score_detail:
				Utili.JumpToNewActivity(context, ScoreWaterActivity.class);
				break;
			case R.id.tv_notice:
				Intent it4 = new Intent(this.context, NoticeActivity.class);
				Bundle bd4 = new Bundle();
				// Unlike the gonggao tap, this one opens the stored notice link without a uid.
				bd4.putString("url", gongGaoUrl);
				it4.putExtras(bd4);
				this.startActivity(it4);
				break;
			case R.id.tv_new:
				Utili.JumpToNewActivity(context, NewActivity.class);
				break;
			case R.id.tv_start:
				// Closed members are sent to tab 0; the others go to tab 1.
				if (member.GetClose() == 1)
				{
					Utili.ToastInfo(context, "账号被冻结，不能进行此操作");
					parent.setTab(0);
					return;
				}
				parent.setTab(1);
				break;
			case R.id.tv_invite:
				if (member.GetClose() == 1)
				{
					Utili.ToastInfo(context, "账号被冻结，不能进行此操作");
					return;
				}
				Utili.JumpToNewActivity(context, InviteActivity.class);
				break;
			case R.id.tv_withdraw:
				if (member.GetClose() == 1)
				{
					Utili.ToastInfo(context, "账号被冻结，不能进行此操作");
					return;
				}
				Utili.JumpToNewActivity(context, WithdrawActivity.class);
				break;
			case R.id.tv_withdraw_record:
				Utili.JumpToNewActivity(context, WithdrawRecordActivity.class);
				break;
			case R.id.tv_question:
				if (member.GetClose() == 1)
				{
					Utili.ToastInfo(context, "账号被冻结，不能进行此操作");
					return;
				}
				Utili.JumpToNewActivity(context, FeedbackActivity.class);
				break;
			case R.id.tv_sort:
				Utili.JumpToNewActivity(context, SortActivity.class);
				break;
			case R.id.tv_student:
				// Same pattern as tv_start: closed members go to tab 0 and the others to tab 2.
				if (member.GetClose() == 1)
				{
					parent.setTab(0);
					Utili.ToastInfo(context, "账号被冻结，不能进行此操作");
					return;
				}
				parent.setTab(2);
				break;
			case R.id.tv_baidu:
				// The offer wall identifies the user as id-username; for example, id 42 with name
				// bob gives 42-bob.
				OffersManager.setUserName(this,
						member.getId() + "-" + member.getUserName());
				OffersManager.showOffers(this);
				break;
			case R.id.iv_ad:
				// adurl stays empty until getAd succeeds, and then the tap opens it.
				if (!adurl.equals(""))
				{
					Intent it5 = new Intent(this.context, NoticeActivity.class);
					Bundle bd5 = new Bundle();
					bd5.putString("url", adurl);
					it5.putExtras(bd5);
					this.startActivity(it5);
				}
				break;
			case R.id.tv_interestset:
				// Opens the logout confirmation and then closes the settings panel; logging out
				// happens only if the positive button is pressed.
				popLogout();
				showSet();
				break;
			case R.id.tv_feedbackset:
				if (member.GetClose() == 1)
				{
					Utili.ToastInfo(context, "账号被冻结，不能进行此操作");
				}
				else
				{
					Utili.JumpToNewActivity(context, FeedbackActivity.class);
				}
				// The panel is closed whether or not the feedback screen was opened.
				showSet();
				break;
		}
	}

	/**
	 * Flips the panel between shown and hidden and keeps setStatus matching it.
	 */
	private void showSet()
	{
		if (setStatus == 0)
		{
			ll_set.setVisibility(View.VISIBLE);
			setStatus = 1;
		}
		else
		{
			setStatus = 0;
			ll_set.setVisibility(View.GONE);
		}
	}

	/**
	 * 弹出退出登录的对话框
	 */
	private void popLogout()
	{
		// The positive button calls logOut; the negative button only dismisses the dialog.
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setMessage("确定退出登录吗?");
		builder.setTitle("提示");
		builder.setPositiveButton(R.string.btn_ok,
				new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
						logOut();
					}
				});
		builder.setNegativeButton(R.string.btn_cancel,
				new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	/**
	 * 退出登录
	 */
	private void logOut()
	{
		SharedPreferences sp = this.getSharedPreferences("spMember",
				Activity.MODE_PRIVATE);
		// Clears every key in spMember, including the saved member and its AppID, before
		// LoginActivity opens.
		sp.edit().clear().commit();
		Intent it = new Intent(this.context, LoginActivity.class);
		this.startActivity(it);
	}

}
