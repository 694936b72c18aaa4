/*
 * Shows one tab of an article list by turning the stored column string into numeric column ids,
 * picking the id at the tab index given to newInstance, and posting article-list requests with the
 * member's uid and token. Pull-up fetches the next page and appends it. Pull-down fetches page 0
 * and prepends it, dropping later articles whose id repeats. Both write into the one list that
 * backs the adapter, and every reply routes a message through the Handler, which hides the loading
 * dialog and animation. onAttach must set context before onCreate reads preferences, and
 * onCreateView must build ia before loadFragment and listListener index into it.
 */
package com.al.zhuan.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.al.zhuan.R;
import com.al.zhuan.adapter.ArticleListAdapter;
import com.al.zhuan.model.Art;
import com.al.zhuan.model.Member;
import com.al.zhuan.quickearn.ArtActivity;
import com.al.zhuan.utility.CustomProgressDialog;
import com.al.zhuan.utility.MyCustomProgressDialog;
import com.al.zhuan.utility.Utili;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuickEarnFragment extends Fragment {
	private Context context;
	private int tabindex = 0;
	private int page=0;
	/**
	 * Starts at -1 because getArtList increments it before each request, so the first request asks
	 * for page 0, then 1, and so on; pull-down never changes it.
	 */
	private int nextPage=-1;
	private int column=0;
	private int count=0;
	private ArticleListAdapter articleListAdapter;
	/**
	 * Shared with the adapter: both request callbacks change this object in place and then call
	 * notifyDataSetChanged.
	 */
	private List<Art> list=new ArrayList<Art>();
	private PullToRefreshListView pull_refresh_list;
	private LinearLayout loading_layout;
	private ImageView imageView;
	private AnimationDrawable animationDrawable;
	private MyCustomProgressDialog mcpd;
	private CustomProgressDialog cpd;
	private SharedPreferences sp;
    private Member member;
    /**
     * Column ids parsed from the stored column string; a tab's column is ia[tabindex].
     */
    private int ia[];
	private static final int getListSuccess=1;// 获取列表成功
	private static final int getListFail=0;// 获取列表失败
	private static final int getListError=2;// 获取列表错误
	private static final int GetColumnError=10;
	private static final int GetColumnFail=11;
	private static final int GetColumnSuccess=12;
	@Override
	public void onAttach(Activity activity) {
		// Stored here because onCreate and the request callbacks use it for preferences, dialogs,
		// toasts and intents.
		context = activity;
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.v("=======onCreate======", "onCreate执行了");
		super.onCreate(savedInstanceState);
		// Relies on the bundle set by newInstance; a fragment created without arguments gets null
		// from getArguments().
		tabindex = getArguments().getInt("tabindex");
		sp = context.getSharedPreferences("spMember", Context.MODE_PRIVATE);
	    // Every request reads this member's id and token.
	    member = Utili.getMember(sp);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.v("=======onCreateView======", "onCreateView执行了");
		View view=inflater.inflate(R.layout.vp_fragment, container, false);
		initView(view);
		String data=context.getSharedPreferences("spColumn", Context.MODE_PRIVATE).getString("column", null);//获取SP中存储的columns数据
				/*
				 * 通过正则表达式输出columns值，以及将文字过滤
				 */
				String reg = "(?<=,)[^|]*\\|?";//正则表达式，去掉逗号后的名字和|，因为columns格式[columns值,名字|]没有空格；
				Pattern pat = Pattern.compile(reg);
				// For data "3,Tech|5,Sport|", the regex removes "Tech|" and "Sport|", leaving
				// "3,5,"; split drops the trailing empty piece and gives ["3","5"].
				String[] fString = pat.matcher(data).replaceAll("").split("[,]");//匹配特殊字符以,为界限将数组分割
				/*
				 * 遍历分割后的数组转换为int类型的ia数组
				 */
				ia = new int[fString.length];
				for (int i = 0; i < fString.length; i++) {			
					// Integer.parseInt throws NumberFormatException if any piece is not a plain
					// integer.
					ia[i] = Integer.parseInt(fString[i]);
				}					
				Log.v("111111","ia="+Arrays.toString(ia));
		// Both calls read ia, so they must come after the loop that fills it.
		loadFragment();
		listListener();
		return view;
	}	

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStop() {
		super.onStop();
		Log.v("=======onStop======", "onStop执行了");
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Log.v("=======onDestroyView======", "onDestroyView执行了");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.v("=======onDestroy======", "onDestroy执行了");
	}
	private void loadFragment() {//加载fragment
		Log.v("=======loadFragment======", "loadFragment执行了");
		// The loop calls getArtList once, with the tab's column id, when tabindex is a valid index
		// into ia, and makes no request otherwise.
		for (int i=0;i<ia.length;i++){
			if (i==tabindex){
				getArtList(ia[tabindex]);
			}
		}
		

	}

	/**
	 * Puts the tab index in the arguments bundle so onCreate can read it back.
	 */
	public static QuickEarnFragment newInstance(int tabindex) {// 获取当前 fragment具体实例
		QuickEarnFragment fragment = new QuickEarnFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("tabindex", tabindex);
		fragment.setArguments(bundle);
		return fragment;
	}

	private void initView(View view) {//初始化获取的页面的view
		imageView = (ImageView) view.findViewById(R.id.fragmentloadingImageView);
		loading_layout = (LinearLayout) view.findViewById(R.id.loading_layout);
		pull_refresh_list = (PullToRefreshListView) view.findViewById(R.id.pull_refresh_list);
		// The adapter gets the same list object, so the later in-place changes show after
		// notifyDataSetChanged.
		articleListAdapter=new ArticleListAdapter(list,getActivity());
		pull_refresh_list.setAdapter(articleListAdapter);
		// BOTH turns on pull-down (refresh) and pull-up (load more) gestures, which call the two
		// listener methods.
		pull_refresh_list.setMode(PullToRefreshBase.Mode.BOTH);
		pull_refresh_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// Subtracts one from the clicked position to map it to an index in list.
				Art art=list.get(position - 1);
				Intent it=new Intent(context,ArtActivity.class);
				Bundle bd=new Bundle();
				// The chosen article goes to ArtActivity as a Serializable extra under the key
				// "art".
				bd.putSerializable("art", art);
				it.putExtras(bd);
				startActivity(it);
			}
		});
	}
	private void listListener() {//下拉刷新上拉加载更多事件监听
		pull_refresh_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
					@Override
					public void onPullDownToRefresh(PullToRefreshBase refreshView) {//下拉刷新
						// The refresh indicator is closed 1500 ms later whether or not the reply
						// has arrived, and the toast is shown at that time.
						getPullDownData(ia[tabindex]);
						// 刷新结束调用的方法
						pull_refresh_list.postDelayed(new Runnable() {
							@Override
							public void run() {
								pull_refresh_list.onRefreshComplete();
								Utili.ToastInfo(context, "已经是最新了");
							}
						}, 1500);
					}
					@Override
					public void onPullUpToRefresh(PullToRefreshBase refreshView) {//上拉加载更多
						// Loads the next page for this tab's column; the indicator is closed after
						// 5000 ms, or earlier by the success callback.
						getArtList(ia[tabindex]);
						pull_refresh_list.postDelayed(new Runnable() {//刷新结束调用的方法
							@Override
							public void run() {
								pull_refresh_list.onRefreshComplete();
							}
						}, 5000);
					}
				});
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mcpd.dismiss();
			loading_layout.setVisibility(View.GONE);
			animationDrawable.stop();
			switch (msg.what) {
			case getListError:
				Utili.ToastInfo(context, "数据异常，请重新加载");
				break;
			}
		}
	};
	/**
	 * 下拉刷新获取消息
	 */
	private void getPullDownData(int co){
		// A new dialog and animation start only when no dialog exists or the current one is not
		// showing, so overlapping requests share one indicator.
		if (mcpd == null || !mcpd.isShowing()) {
			loading_layout.setVisibility(View.VISIBLE);
			mcpd = MyCustomProgressDialog.createDialog(context);
			animationDrawable = (AnimationDrawable) imageView.getBackground();
			animationDrawable.start();// 开启动画
		}
		AjaxParams params = new AjaxParams();
		params.put("uid", member.getId()+"");
		// A column id of 0 or less sends no cid parameter at all.
		if(co>0){
			params.put("cid", co+"");		
		}
		params.put("token", member.getToken());
		FinalHttp fh = new FinalHttp();
		// Always asks for page 0, the newest articles, and leaves nextPage unchanged.
		fh.post("https://b.server.example/index/neice.php?c=weizhuan&m=api&a=articlelist_and&page=0"
				, params, new AjaxCallBack<Object>() {
					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						handler.sendEmptyMessage(getListFail);
						super.onFailure(t, errorNo, strMsg);
					}
					@Override
					public void onLoading(long count, long current) {
						super.onLoading(count, current);
					}
					@Override
					public void onSuccess(final Object t) {
						super.onSuccess(t);
						String jsonMessage = t + "";
						try {
							JSONObject obj = new JSONObject(jsonMessage);
							int code = obj.getInt("code");
							// Code 0 reports failure; only code 1 parses arcRows.
							if (code == 0) {
								handler.sendEmptyMessage(getListFail);// 获取数据失败
							} else if (code == 1) {
								List<Art> newList=new ArrayList<Art>();
								JSONArray arr=new JSONArray(obj.getString("arcRows"));
								for (int i=0;i<arr.length();i++){
									JSONObject o=(JSONObject) arr.opt(i);
									Art m=new Art();
									m.setCover(o.getString("cover"));
									m.setId(o.getInt("aid"));
									m.setTip(o.getString("tip"));
									m.setTitle(o.getString("title"));
									m.setUrl(o.getString("url"));
									newList.add(m);
								}
								list.addAll(0, newList);//将新获取的list添加进list的前面，成为置顶信息
								Log.v("====listbefore====","====="+String.valueOf(list));
								Log.v("====listbefore====","====="+list.size());
								// 去除id重复的文章，保留靠前的一条
								for(int i = 0; i < list.size() - 1; i++){
									for(int j = list.size() - 1; j > i; j--){
										if(list.get(j).getId() == list.get(i).getId()){
											list.remove(j);
										}
									}
								}
								Log.v("====listafter====","====="+String.valueOf(list));
								Log.v("====listafter====","====="+list.size());
								// Message and list changes run in the callback;
								// notifyDataSetChanged must follow the list edits so the view
								// matches the data.
								handler.sendEmptyMessage(getListSuccess);
								articleListAdapter.notifyDataSetChanged();
								pull_refresh_list.onRefreshComplete();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							handler.sendEmptyMessage(getListError);
						}
					}
					@Override
					public AjaxCallBack<Object> progress(boolean progress,
							int rate) {
						return super.progress(progress, rate);
					}
				});
	}
	/**
	 * 获取列表
	 */
	private void getArtList(int co) {
		if (mcpd == null || !mcpd.isShowing()) {
			loading_layout.setVisibility(View.VISIBLE);
			mcpd = MyCustomProgressDialog.createDialog(context);
			animationDrawable = (AnimationDrawable) imageView.getBackground();
			animationDrawable.start();// 开启动画
		}
		AjaxParams params = new AjaxParams();
		params.put("uid", member.getId()+"");
		if(co>0){
			params.put("cid", co+"");		
		}
		params.put("token", member.getToken());
		// Incremented before the request is sent, so each call asks for the page after the
		// previous call's page.
		nextPage++;
		FinalHttp fh = new FinalHttp();
		fh.post("https://b.server.example/index/neice.php?c=weizhuan&m=api&a=articlelist_and&page=" + nextPage
				, params, new AjaxCallBack<Object>() {
					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						handler.sendEmptyMessage(getListFail);
						super.onFailure(t, errorNo, strMsg);
					}

					@Override
					public void onLoading(long count, long current) {
						super.onLoading(count, current);
					}

					@Override
					public void onSuccess(final Object t) {
						super.onSuccess(t);
						String jsonMessage = t + "";
						try {
							JSONObject obj = new JSONObject(jsonMessage);
							int code = obj.getInt("code");
							if (code == 0) {
								handler.sendEmptyMessage(getListFail);// 获取数据失败
							} else if (code == 1) {
								JSONArray arr=new JSONArray(obj.getString("arcRows"));
								for (int i=0;i<arr.length();i++){
									JSONObject o=(JSONObject) arr.opt(i);
									Art m=new Art();
									m.setCover(o.getString("cover"));
									m.setId(o.getInt("aid"));
									m.setTip(o.getString("tip"));
									m.setTitle(o.getString("title"));
									m.setUrl(o.getString("url"));
									// New articles are added at the end with no check for repeated
									// ids.
									list.add(m);
								}
								handler.sendEmptyMessage(getListSuccess);
								articleListAdapter.notifyDataSetChanged();
								pull_refresh_list.onRefreshComplete();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							handler.sendEmptyMessage(getListError);
						}
					}

					@Override
					public AjaxCallBack<Object> progress(boolean progress,
							int rate) {
						return super.progress(progress, rate);
					}
				});
	}

}
