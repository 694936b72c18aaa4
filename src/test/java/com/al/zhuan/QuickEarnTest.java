/*
 * Drives the quick-earn screen under Robolectric: a member logs in, the column list becomes tabs
 * and pager pages, each page's pull list loads articles page by page, and a tapped article opens
 * with sharing to QQ and WeChat. quickEarn waits for the tabs, shownList then waits for the
 * current page's view and its first articles, and pull feeds touch events to that list. ids reads
 * the article ids out of the adapter so tests compare order. The share checks read the lines that
 * the Tencent and IWXAPI classes log for each request.
 */
package com.al.zhuan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.al.zhuan.adapter.FragmentAdapter;
import com.al.zhuan.model.Art;
import com.al.zhuan.quickearn.ArtActivity;
import com.al.zhuan.quickearn.QuickEarnActivity;
import com.al.zhuan.student.StudentActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

public class QuickEarnTest extends AppTestBase {
	/** Logs in and opens the quick-earn tab once its column tabs are built. */
	private QuickEarnActivity quickEarn() {
		main = login("13800000001", "123456");
		main.findViewById(R.id.rb_quickearn).performClick();
		QuickEarnActivity screen = (QuickEarnActivity) main.getCurrentActivity();
		// The tabs appear only once the column list has arrived, so waiting for a non-zero child
		// count keeps later lookups off an empty group.
		waitFor(() -> ((RadioGroup) screen.findViewById(R.id.radiogroup)).getChildCount() > 0);
		return screen;
	}

	/** The article list of the page the pager shows, once it holds some articles. */
	private static PullToRefreshListView shownList(QuickEarnActivity screen) {
		ViewPager pager = (ViewPager) screen.findViewById(R.id.vp_container);
		FragmentAdapter pages = (FragmentAdapter) pager.getAdapter();
		// The page's fragment has no view until the pager attaches it, so the view is awaited
		// before findViewById, and the item is looked up again afterwards.
		waitFor(() -> pages.getItem(pager.getCurrentItem()).getView() != null);
		PullToRefreshListView list = (PullToRefreshListView) pages.getItem(pager.getCurrentItem()).getView()
				.findViewById(R.id.pull_refresh_list);
		// Callers get the list with its first page already loaded, five articles for the first
		// column.
		waitFor(() -> !ids(list).isEmpty());
		return list;
	}

	private static List<Integer> ids(PullToRefreshListView list) {
		List<Integer> ids = new ArrayList<>();
		ListAdapter rows = list.getRefreshableView().getAdapter();
		// rows is null before the list has an adapter, giving an empty result. Positions that hold
		// no Art, such as a header row, are skipped, which is why the first article is clicked at
		// position 1 below.
		for (int i = 0; rows != null && i < rows.getCount(); i++) {
			if (rows.getItem(i) instanceof Art art) {
				ids.add(art.getId());
			}
		}
		return ids;
	}

	/** Pulls the list down (dy > 0) or up past its end, as a finger would. */
	private static void pull(PullToRefreshListView list, int dy) {
		// a first drag scrolls the list to its end, a second pulls past it
		for (int drag = dy < 0 ? 2 : 1; drag > 0; drag--) {
			// dy = -400 gives two upward drags, dy = 400 one downward drag.
			drag(list, dy);
		}
	}

	private static void drag(PullToRefreshListView list, int dy) {
		// Every event shares one down time, which ties them into a single gesture.
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 200, 0));
		// Ten moves of a tenth of dy each: with dy = -400 the finger goes from y 200 to 160, 120
		// and on to -200, a gradual drag rather than a jump.
		for (int i = 1; i <= 10; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, 200 + dy * i / 10, 0));
		}
		// Releasing at the final position is what lets the list start refreshing or loading more.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 200 + dy, 0));
	}

	private static int colour(RadioGroup tabs, int i) {
		return ((RadioButton) tabs.getChildAt(i)).getCurrentTextColor();
	}

	@Test
	public void theColumnsBecomeTabsAndPages() {
		QuickEarnActivity screen = quickEarn();
		RadioGroup tabs = (RadioGroup) screen.findViewById(R.id.radiogroup);
		ViewPager pager = (ViewPager) screen.findViewById(R.id.vp_container);
		// The columns are cached as id,name pairs joined by |; eight pairs give eight tabs and
		// eight pages.
		assertEquals("0,推荐|1,科技|2,财经|3,娱乐|4,NBA|5,健康|6,美食|7,旅游",
				screen.getSharedPreferences("spColumn", 0).getString("column", null));
		assertEquals(8, tabs.getChildCount());
		assertEquals(8, pager.getAdapter().getCount());
		assertEquals("推荐", ((RadioButton) tabs.getChildAt(0)).getText().toString());
		assertEquals(Color.RED, colour(tabs, 0));
		// A tab click moves the pager to the same index and recolours the tabs: the chosen one
		// red, the previous one black.
		tabs.getChildAt(3).performClick();
		assertEquals(3, pager.getCurrentItem());
		assertEquals(Color.RED, colour(tabs, 3));
		assertEquals(Color.BLACK, colour(tabs, 0));

		View grid = screen.findViewById(R.id.ll_gv_gone);
		View more = screen.findViewById(R.id.btn_cate_more);
		// The more button toggles the grid and swaps its own background between the top and bot
		// drawables.
		more.performClick();
		assertEquals(View.VISIBLE, grid.getVisibility());
		assertEquals(R.drawable.top, shadowOf(more.getBackground()).getCreatedFromResId());
		more.performClick();
		assertEquals(View.GONE, grid.getVisibility());
		assertEquals(R.drawable.bot, shadowOf(more.getBackground()).getCreatedFromResId());
		more.performClick();
		GridView columns = (GridView) screen.findViewById(R.id.gv_more);
		assertEquals(2, columns.getAdapter().getCount());
		assertEquals("旅游", text(columns.getAdapter().getView(1, null, columns), R.id.tv_item));
		// The grid's item 1 is 旅游, the eighth column, so tapping it selects page 7 and closes the
		// grid.
		columns.performItemClick(null, 1, 1);
		assertEquals(7, pager.getCurrentItem());
		assertEquals(View.GONE, grid.getVisibility());
		assertEquals(R.drawable.bot, shadowOf(more.getBackground()).getCreatedFromResId());
	}

	@Test
	public void aBadTokenGetsNoColumns() {
		// A stored member whose token is bad; the screen is started without logging in, and the
		// toast is the only result checked.
		RuntimeEnvironment.getApplication().getSharedPreferences("spMember", 0).edit().putInt("Id", 1)
				.putString("Token", "bad").commit();
		Robolectric.buildActivity(QuickEarnActivity.class).setup();
		waitForToast("token不合法");
	}

	@Test
	public void eachPageListsItsColumnPageByPage() throws Exception {
		QuickEarnActivity screen = quickEarn();
		PullToRefreshListView list = shownList(screen);
		// Page one of 推荐 holds the five newest ids; pulling up appends the next five in order.
		assertEquals(List.of(13, 12, 11, 10, 9), ids(list));
		pull(list, -400);
		waitFor(() -> ids(list).size() == 10);
		assertEquals(List.of(13, 12, 11, 10, 9, 8, 7, 6, 5, 4), ids(list));
		// the column 科技 holds articles 12, 10, 8, 6, 4 and 2, newest first
		((RadioGroup) screen.findViewById(R.id.radiogroup)).getChildAt(1).performClick();
		assertEquals(List.of(12, 10, 8, 6, 4), ids(shownList(screen)));
	}

	@Test
	public void pullingDownPutsNewArticlesFirstOnce() throws Exception {
		PullToRefreshListView list = shownList(quickEarn());
		// From here every request gets this answer: one new id, 99, and 13, which is already
		// listed.
		answerEverythingWith("{\"code\":1,\"arcRows\":[{\"aid\":99,\"cover\":\"c\",\"tip\":\"t\",\"title\":\"新\",\"url\":\"u\"},"
				+ "{\"aid\":13,\"cover\":\"c\",\"tip\":\"t\",\"title\":\"旧\",\"url\":\"u\"}]}");
		pull(list, 400);
		// Six rather than seven: 13 is not added twice, so only 99 goes in, at the front.
		waitFor(() -> ids(list).size() == 6);
		assertEquals(List.of(99, 13, 12, 11, 10, 9), ids(list));
	}

	@Test
	public void aBrokenAnswerIsReported() throws Exception {
		PullToRefreshListView list = shownList(quickEarn());
		// An answer that is not JSON must end in the error toast on loading the next page.
		answerEverythingWith("<html>");
		pull(list, -400);
		waitForToast("数据异常，请重新加载");
	}

	/** Taps the first article of the first page. */
	private ArtActivity openFirstArticle() {
		shownList(quickEarn()).getRefreshableView().performItemClick(null, 1, 1);
		return open(ArtActivity.class);
	}

	@Test
	public void anArticleOpensWithTheMembersLink() {
		ArtActivity article = openFirstArticle();
		// The loaded page carries the member's uid and ad=1; the back arrow finishes the screen.
		assertEquals(PAGES + "article&aid=13&uid=1&ad=1", loadedUrl(article));
		article.findViewById(R.id.iv_back).performClick();
		assertTrue(article.isFinishing());
	}

	@Test
	public void sharingHandsEachTargetTheMembersLink() {
		ArtActivity article = openFirstArticle();
		String[][] targets = { { "btn_qq", "Tencent", "shareToQQ url=" }, { "btn_zone", "Tencent", "shareToQzone url=" },
				{ "btn_wx", "IWXAPI", "sendReq scene=0 url=" }, { "btn_pyq", "IWXAPI", "sendReq scene=1 url=" } };
		for (String[] target : targets) {
			// Clearing the log per target keeps an earlier target's line from passing a later
			// check.
			ShadowLog.clear();
			article.findViewById(R.id.tv_share).performClick();
			// Each button must close the share popup after handing the link on.
			PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			popup.getContentView().findViewById(article.getResources().getIdentifier(target[0], "id", "com.al.zhuan"))
					.performClick();
			assertFalse(popup.isShowing());
			String logged = ShadowLog.getLogsForTag(target[1]).stream().map(log -> log.msg)
					.collect(Collectors.joining("\n"));
			// Both QQ targets log under Tencent, the WeChat ones under IWXAPI with scene 0 for
			// chat and 1 for the timeline; the shared link has no ad=1, unlike the loaded page.
			assertTrue(logged, logged.contains(target[2] + PAGES + "article&aid=13&uid=1 title=秋天去哪里看红叶 description=十大胜地"));
		}
	}

	@Test
	public void theStudentTabShowsTheMembersInvited() throws Exception {
		main = login("13800000001", "123456");
		main.findViewById(R.id.rb_student).performClick();
		String page = loadedUrl((StudentActivity) main.getCurrentActivity());
		assertTrue(page, page.endsWith("a=apprentice&uid=1"));
		String invited = submit(page, "");
		// The page must list the second member's masked mobile and a count of two.
		assertTrue(invited, invited.contains("138****0002") && invited.contains("共 2 个徒弟"));
	}
}
