/*
 * Shows content columns as a row of tabs above a ViewPager, and also lists the tabs after the
 * sixth in a grid that can be toggled. onCreate posts the member id and token to the column API. A
 * success with code 3 fills listInterest and sends GetColumnSuccess to the handler, which builds
 * the tabs, then one fragment per tab, then the pager. That order matters because initFragment
 * counts the radio buttons that initMenu made, and initViewPager needs the fragment list. The
 * radio group's checked listener keeps the pager in step with the tabs, and onPageSelected keeps
 * the tabs in step with the pager.
 */
package com.al.zhuan.quickearn;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.LayoutParams;
import android.widget.RadioGroup.OnCheckedChangeListener;

import com.al.zhuan.R;
import com.al.zhuan.adapter.ColumnBasicAdapter;
import com.al.zhuan.adapter.FragmentAdapter;
import com.al.zhuan.fragment.QuickEarnFragment;
import com.al.zhuan.model.Interest;
import com.al.zhuan.model.Member;
import com.al.zhuan.utility.CustomProgressDialog;
import com.al.zhuan.utility.Utili;
import com.baidu.mobstat.StatService;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuickEarnActivity extends FragmentActivity implements OnClickListener {
	private FragmentAdapter adapter;
	private HorizontalScrollView hscroll_quickearn;
	private RadioGroup radioGroup;
	private ViewPager vp_container;
	private FragmentManager manager = null;
	private List<Fragment> listFragments;
	private Button btn_cate_more, tv_set;
	private Context context;
	private GridView gv_more;
	private LinearLayout ll_gv_gone;
	private int column = 0;
	/**
	 * Grows with each successful column fetch and nothing clears it; the leading cid 0 entry is
	 * added by initMenu and is not stored here.
	 */
	private List<Interest> listInterest = new ArrayList<Interest>();
	/**
	 * Tracks whether the overflow grid is shown; onClick and a grid item click both flip it along
	 * with the button drawable.
	 */
	private boolean isShowMore = false;
	private SharedPreferences sp;
	private Member member;
	private CustomProgressDialog cpd;
	private static final int getListFail = 0;
	private static final int getListSuccess = 1;
	private static final int getListError = 2;
	private static final int GetColumnError = 10;
	private static final int GetColumnFail = 11;
	private static final int GetColumnSuccess = 12;
	private String c = "";

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Any message closes the progress dialog first, including GetColumnError and
			// GetColumnFail, which do nothing else.
			if (cpd != null && cpd.isShowing()) {
				cpd.dismiss();
			}
			switch (msg.what) {
			case GetColumnSuccess:
				initMenu();
				initFragment();
				initViewPager();
				break;
			case getListError:
				Utili.ToastInfo(context, "系统错误");
				break;
			default:
				break;
			}
		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.quickearn);
		context = this;
		ll_gv_gone = (LinearLayout) findViewById(R.id.ll_gv_gone);

		DisplayMetrics displayMetrics = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		int screenWidth = displayMetrics.widthPixels;

		// Width for six tabs across the screen after reserving 35 pixels, e.g. 1080 pixels gives
		// (1080 - 35) / 6 = 174 by integer division; setColumnBasic recomputes the same value for
		// each tab.
		int butwidth = (screenWidth - 35) / 6;
		Log.v("===butwidth====", "===========" + butwidth);

		hscroll_quickearn = (HorizontalScrollView) findViewById(R.id.hscroll_quickearn);
		radioGroup = (RadioGroup) findViewById(R.id.radiogroup);
		vp_container = (ViewPager) findViewById(R.id.vp_container);
		gv_more = (GridView) findViewById(R.id.gv_more);
		gv_more.setColumnWidth(butwidth);
		tv_set = (Button) findViewById(R.id.tv_set);
		tv_set.setOnClickListener(this);
		btn_cate_more = (Button) findViewById(R.id.btn_cate_more);
		btn_cate_more.setOnClickListener(this);

		sp = this.getSharedPreferences("spMember", MODE_PRIVATE);
		member = Utili.getMember(sp);

		getColumn();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		StatService.onResume(this);
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		StatService.onPause(this);
	}

	private void initFragment() {
		int fragmentNumber = radioGroup.getChildCount();
		listFragments = new ArrayList<Fragment>();
		for (int i = 0; i < fragmentNumber; i++) {
			// Creates one fragment per tab and gives it the tab index, so page i belongs to tab i,
			// including the leading 推荐 tab.
			listFragments.add(QuickEarnFragment.newInstance(i));
		}
	}

	private void initViewPager() {
		manager = getSupportFragmentManager();
		adapter = new FragmentAdapter(manager, listFragments);
		vp_container.setAdapter(adapter);
		vp_container.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				// Resets every tab to black before marking the selected one red and checked, so
				// only the selected tab stays red.
				for (int i = 0; i < radioGroup.getChildCount(); i++) {
					((RadioButton) radioGroup.getChildAt(i)).setTextColor(Color.BLACK);
				}
				((RadioButton) radioGroup.getChildAt(arg0)).setChecked(true);
				((RadioButton) radioGroup.getChildAt(arg0)).setTextColor(Color.RED);
				// scroll the selected tab into view if it is hidden
				Rect scrollBounds = new Rect();
				hscroll_quickearn.getHitRect(scrollBounds);
				// getLocalVisibleRect is false only when no part of the tab is on screen, so a
				// partly shown tab is left alone; scrollTo then puts the tab's left edge at the
				// scroll origin.
				if (!((RadioButton) radioGroup.getChildAt(arg0)).getLocalVisibleRect(scrollBounds)) {
					hscroll_quickearn.scrollTo((int) ((RadioButton) radioGroup.getChildAt(arg0)).getX(),
							(int) ((RadioButton) radioGroup.getChildAt(arg0)).getY());
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	private void initMenu() {

		Log.v("======initMenu=======", "2222222222222222");
		// The cid 0 column always leads, and each entry has the form "cid,name|"; entries (5,A)
		// and (9,B) yield "0,推荐|5,A|9,B|".
		c = "0,推荐|";
		for (int i = 0; i < listInterest.size(); i++) {
			Interest it = listInterest.get(i);
			c += it.getCid() + "," + it.getName() + "|";
		}
		Log.v("获取到的兴趣栏字符串", "StringlistInterest===" + c);
		// Drops the trailing "|"; the string is never empty here because the cid 0 entry is always
		// present.
		c = c.substring(0, c.length() - 1);
		SharedPreferences sp = this.getSharedPreferences("spColumn", MODE_PRIVATE);
		// Saves the cid-and-name list under "column" in spColumn with a synchronous commit, before
		// the names are split out.
		sp.edit().putString("column", c).commit();

		// strip each cid with its comma, leaving the column names between "|"
		String reg = "(^|\\|)\\d+,";
		Pattern pat = Pattern.compile(reg);
		Matcher m = pat.matcher(c);
		// Puts "|" in place of each cid and its comma. The example becomes "|推荐|A|B", and digits
		// and commas inside a name stay.
		String temp = m.replaceAll("|");
		// Drops the leading "|" put for cid 0, so the split yields the names in server order.
		temp = temp.substring(1);
		String[] columns = temp.split("\\|");

		Log.v("String[] columns", "兴趣栏列表=" + Arrays.toString(columns));
		setColumnBasic(columns, column);
		setColumnMore(columns, column);

	}

	private void setColumnBasic(String[] columns, int col) {
		// Clears earlier tabs so that a rebuild does not add duplicates.
		radioGroup.removeAllViews();
		for (int i = 0; i < columns.length; i++) {
			RadioButton tempButton = new RadioButton(this);
			tempButton.setButtonDrawable(getResources().getDrawable(android.R.color.transparent));

			DisplayMetrics displayMetrics = new DisplayMetrics();
			this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
			int butwidth = (displayMetrics.widthPixels - 35) / 6;
			tempButton.setWidth(butwidth);
			tempButton.setGravity(Gravity.CENTER_VERTICAL);
			tempButton.setPadding(20, 20, 0, 0);
			tempButton.setText(columns[i]);
			tempButton.setButtonDrawable(android.R.color.transparent);

			tempButton.setTextColor(Color.BLACK);
			// The buttons get no explicit id; the checked listener relies on the ids that
			// RadioGroup assigns to children added without one.
			radioGroup.addView(tempButton, LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		}
		((RadioButton) radioGroup.getChildAt(0)).setTextColor(Color.RED);
		radioGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup arg0, int arg1) {
				for (int i = 0; i < radioGroup.getChildCount(); i++) {
					// Maps the checked button's id back to its index and shows that page.
					if (radioGroup.getChildAt(i).getId() == arg1) {
						vp_container.setCurrentItem(i);
					}
				}
			}

		});
	}

	private void setColumnMore(String[] columns, int col) {
		// columns after the first six go into the "more" grid
		String[] newcolumns = new String[Math.max(0, columns.length - 6)];
		for (int i = 6; i < columns.length; i++) {
			newcolumns[i - 6] = columns[i];
		}
		ColumnBasicAdapter ia = new ColumnBasicAdapter(context, newcolumns, col);
		gv_more.setAdapter(ia);
		gv_more.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, // The
															// AdapterView where
															// the click
															// happened.
					View view, // The view within the AdapterView that was
								// clicked (this will be a view provided by the
								// adapter)
					int position, // The position of the view in the adapter.
					long rowid // The row id of the item that was clicked.
			) {
				// Adds back the six tabs that were skipped, e.g. grid position 1 with eight
				// columns opens page 7; the grid then closes the same way the toggle closes it.
				vp_container.setCurrentItem(position + 6);
				ll_gv_gone.setVisibility(View.GONE);
				isShowMore = false;
				btn_cate_more.setBackgroundDrawable(getResources().getDrawable(R.drawable.bot));
			}
		});
	}

	private void getColumn() {
		// Makes a new dialog only when none is showing, so repeated calls do not stack dialogs.
		if (cpd == null || !cpd.isShowing()) {
			cpd = CustomProgressDialog.createDialog(context);

			cpd.show();
		}
		AjaxParams params = new AjaxParams();
		// Both values come from the stored member; concatenating "" turns the int id into a
		// string.
		params.put("uid", member.getId() + "");
		params.put("token", member.getToken());

		FinalHttp fh = new FinalHttp();
		fh.post("https://b.api.example/index/neice.php?c=weizhuan&m=api&a=interestColumn_new", params,
				new AjaxCallBack<Object>() {

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						// A network failure sends GetColumnError, and the handler only closes the
						// dialog for it.
						handler.sendEmptyMessage(GetColumnError);
						super.onFailure(t, errorNo, strMsg);
					}

					@Override
					public void onLoading(long count, long current) {
						super.onLoading(count, current);
					}

					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						String jsonMessage = "" + t;
						JSONObject obj;
						try {
							obj = new JSONObject(jsonMessage);
							int code = obj.getInt("code");
							// Code 0 shows a token toast and sends GetColumnFail, code 2 sends
							// GetColumnFail, and code 3 parses the columns; any other code sends
							// no message and leaves the dialog open.
							if (code == 0) {
								handler.sendEmptyMessage(GetColumnFail);
								Utili.ToastInfo(context, "token不合法");
							} else if (code == 3) {
								// The "column" value is read as a string and parsed into an array;
								// each element must be an object with an int cid and a string
								// name.
								JSONArray array = new JSONArray(obj.getString("column"));
								for (int i = 0; i < array.length(); i++) {
									Interest in = new Interest();
									JSONObject o = (JSONObject) array.opt(i);
									in.setCid(o.getInt("cid"));
									in.setName(o.getString("name"));
									listInterest.add(in);
								}
								// Sent only after every column has been added, so the handler
								// builds the menu from the full list.
								handler.sendEmptyMessage(GetColumnSuccess);
							} else if (code == 2) {
								handler.sendEmptyMessage(GetColumnFail);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							handler.sendEmptyMessage(GetColumnError);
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
		case R.id.btn_cate_more:
			// Toggles the overflow grid and swaps the button between the bot and top drawables;
			// other clicks, including tv_set, fall to default and do nothing.
			if (isShowMore) {
				isShowMore = false;
				ll_gv_gone.setVisibility(View.GONE);
				btn_cate_more.setBackgroundDrawable(getResources().getDrawable(R.drawable.bot));
			} else {
				isShowMore = true;
				ll_gv_gone.setVisibility(View.VISIBLE);
				btn_cate_more.setBackgroundDrawable(getResources().getDrawable(R.drawable.top));
			}
			break;
		default:
			break;
		}
	}
}
