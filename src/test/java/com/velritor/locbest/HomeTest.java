/*
 * Tests MainActivity's home page, using the shop's responses. It checks the hot goods grid and its
 * paging, the rotating banner and its links, the tab for recommended goods, and the error page
 * with its retry. It also checks the top icons and the cart badge after a goods is added from a
 * detail screen. Other tests cover HttpRequestCallBack's handling of a body that is not JSON, and
 * the banner and new-goods fragments after the activity is recreated. Helpers force a layout pass
 * before reading the grid, and they drive pull-to-refresh with synthetic touch events.
 */
package com.velritor.locbest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.velritor.locbest.activity.DetailActivity;
import com.velritor.locbest.activity.LoginActivity;
import com.velritor.locbest.activity.MainActivity;
import com.velritor.locbest.activity.MineActivity;
import com.velritor.locbest.activity.SearchActivity;
import com.velritor.locbest.common.HttpRequestCallBack;
import com.velritor.locbest.fragment.NewFoodsItemFragment;
import com.velritor.locbest.view.pulltorefresh.PullToRefreshMyScrollView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Test
    public void hotGoodsAndBannersThenOtherTabAndPaging() throws Exception {
        Host.fresh();
        MainActivity main = open().get();
        ViewPager banners = pager(main);
        // Both the banners and the first page of hot goods load asynchronously, so the test waits
        // for both.
        Host.until(() -> banners.getAdapter() != null && names(main).size() == 10);
        List<String> hot = names(main);
        assertEquals("南京盐水鸭", hot.get(0));
        assertEquals("太湖银鱼", hot.get(9));
        assertEquals("¥68.00", text(grid(main).getChildAt(0), R.id.tv_price));
        assertEquals(3, banners.getAdapter().getCount());

        // the banner turns every 4 s; a tap opens the link of the page shown
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        // After one 4 s turn, the banner moves from page 0 to page 1.
        assertEquals(1, banners.getCurrentItem());
        Fragment page = ((FragmentPagerAdapter) banners.getAdapter()).getItem(banners.getCurrentItem());
        ((ViewGroup) page.getView()).getChildAt(0).performClick(); // the picture inside the fragment's frame
        Intent link = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        // The link of page 1 opens as an ACTION_VIEW intent with that URL.
        assertEquals("http://www.shop.example/goods.php?id=1", link.getDataString());

        // pull up at the bottom: page 2 of hot adds the 11th goods
        pull(main, false);
        Host.until(() -> names(main).size() == 11);
        assertEquals("苏式月饼", names(main).get(10));

        // another tab: the recommended goods
        main.findViewById(R.id.btn_recommendation).performClick();
        Host.until(() -> names(main).size() == 6);
        assertEquals(List.of("南京盐水鸭", "雨花茶礼盒", "阳澄湖大闸蟹", "五香茶叶蛋", "梅花糕", "苏式月饼"), names(main));

        // back on hot, pull down at the top refreshes page 1
        main.findViewById(R.id.btn_hot_sale_foods).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Switching back keeps the 11 hot goods already loaded.
        assertEquals(11, names(main).size());
        pull(main, true);
        Host.until(() -> names(main).size() == 10);
        // The refresh gives back page 1 only, with the same 10 names in the same order.
        assertEquals(hot, names(main));
    }

    @Test
    public void shopDownShowsNetErrorPageAndRetryLoads() throws Exception {
        Host.fresh();
        MainActivity main = open().get();
        ViewPager banners = pager(main);
        Host.until(() -> banners.getAdapter() != null && names(main).size() == 10);
        // Keeps the current adapter, so the test can later tell that a new one replaced it.
        Object before = banners.getAdapter();
        Host.shopDown();
        // The refresh fails while the shop is down, so the error page replaces the home page.
        pull(main, true);
        View noNet = main.findViewById(R.id.layout_goods_nonet);
        Host.until(() -> noNet.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, main.findViewById(R.id.frame_homepage).getVisibility());
        assertEquals("网络不给力，请检查网络设置", ((TextView) main.findViewById(R.id.tv_empty)).getText().toString());

        // the retry loads the banners again: the same 3, not added to the first ones
        Host.shopUp();
        main.findViewById(R.id.btn_empty).performClick();
        // A new banner adapter, the error page gone and 10 goods mean the retry has finished.
        Host.until(() -> banners.getAdapter() != before && noNet.getVisibility() == View.GONE && names(main).size() == 10);
        assertEquals(View.VISIBLE, main.findViewById(R.id.frame_homepage).getVisibility());
        assertEquals(View.GONE, noNet.getVisibility());
        // Still 3 banners, not 6, so the old banners were not kept alongside the new ones.
        assertEquals(3, banners.getAdapter().getCount());
    }

    @Test
    public void iconsAndCartBadge() throws Exception {
        Host.fresh();
        ActivityController<MainActivity> controller = open();
        MainActivity main = controller.get();
        Host.until(() -> names(main).size() == 10);
        main.findViewById(R.id.iv_login).performClick();
        assertEquals(MineActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.relayout_search).performClick();
        assertEquals(SearchActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // logged out: no badge, and the cart icon asks for login first
        TextView badge = main.findViewById(R.id.tv_cartnum);
        assertEquals(View.GONE, badge.getVisibility());
        main.findViewById(R.id.tv_topbar_collect_right).performClick();
        Intent login = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The cart icon asks LoginActivity for login with the same code 4 that the detail screen
        // uses.
        assertEquals(4, login.getIntExtra("gotologin", 0));

        // logged in: a goods tapped on the home page goes into the cart, and back home the badge counts it
        Host.login();
        grid(main).getChildAt(0).performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        // Pausing and stopping home matches it being covered by the detail screen; the later
        // restart and resume match coming back to it.
        controller.pause().stop();
        DetailActivity goods = Robolectric.buildActivity(DetailActivity.class, detail).setup().get();
        Host.until(() -> goods.findViewById(R.id.rl_bottom).getVisibility() == View.VISIBLE);
        goods.findViewById(R.id.addcart_btn).performClick();
        TextView detailBadge = goods.findViewById(R.id.cart_num_tv);
        Host.until(() -> "1".contentEquals(detailBadge.getText()));
        controller.restart().resume();
        Host.until(() -> badge.getVisibility() == View.VISIBLE);
        // Home shows the cart count after resuming, once the add has gone through.
        assertEquals("1", badge.getText().toString());

        // once closed, home leaves no banner turn queued
        goods.finish();
        controller.pause().stop().destroy();
        // After destroy, 10 s of looper time pass; a next scheduled time of zero means no task is
        // left queued, including the banner's turn.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void answerThatIsNoJsonEndsAsFailure() throws Exception {
        Host.fresh();
        MainActivity main = open().get();
        main.showWaitingDialog();
        // The anonymous class needs an effectively final variable, so the flag sits in a
        // one-element array.
        boolean[] failed = {false};
        new HttpRequestCallBack<String>(main, String.class) {
            @Override
            public void updateSuccess(String result) {
            }

            @Override
            public void onFailure(HttpException e, String msg) {
                failed[0] = true;
                super.onFailure(e, msg);
            }
        }.onSuccess(new ResponseInfo<String>("<html>502 Bad Gateway</html>"));
        assertTrue(failed[0]);
        // The superclass's onFailure closes the waiting dialog opened above and shows the toast.
        assertFalse(ShadowDialog.getLatestDialog().isShowing()); // the waiting dialog
        assertEquals("网络请求失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bannerAndNewGoodsKeptWhenTheSystemRecreatesThem() throws Exception {
        Host.fresh();
        ActivityController<MainActivity> controller = open();
        Host.until(() -> pager(controller.get()).getAdapter() != null);
        // Adds a NewFoodsItemFragment tagged "new" before recreating, so it has to be rebuilt as
        // well.
        controller.get().getSupportFragmentManager().beginTransaction()
                .add(new NewFoodsItemFragment(controller.get()), "new").commit();
        controller.recreate(); // as a rotation: the fragments are made again through their no-argument constructors
        MainActivity main = controller.get();
        Host.until(() -> pager(main).getAdapter() != null);
        // FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<position>", so this is
        // page 0 of the pager with id 100.
        Fragment page = main.getSupportFragmentManager().findFragmentByTag("android:switcher:100:0");
        ((ViewGroup) page.getView()).getChildAt(0).performClick();
        assertEquals("http://www.shop.example/goods.php?id=5", shadowOf(main).getNextStartedActivity().getDataString());
        View goods = main.getSupportFragmentManager().findFragmentByTag("new").getView();
        // The rebuilt new-goods fragment loads its grid again.
        Host.until(() -> ((GridView) goods.findViewById(R.id.refresh_homepage)).getCount() > 0);
    }

    private static ActivityController<MainActivity> open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    /** The banner pager (MainActivity gives it another id once the banners arrive). */
    private static ViewPager pager(Activity main) {
        // The pager is the first child of rl_banner.
        return (ViewPager) ((ViewGroup) main.findViewById(R.id.rl_banner)).getChildAt(0);
    }

    private static GridView grid(Activity main) {
        return main.findViewById(R.id.gv_goods);
    }

    /** The goods names the grid shows, after a layout pass. */
    private static List<String> names(Activity main) {
        View root = main.getWindow().getDecorView();
        DisplayMetrics screen = main.getResources().getDisplayMetrics();
        // Measuring and laying out the whole window at screen size makes the grid create its cell
        // views; before a layout pass, getChildCount is 0.
        root.measure(View.MeasureSpec.makeMeasureSpec(screen.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(screen.heightPixels, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, screen.widthPixels, screen.heightPixels);
        List<String> names = new ArrayList<>();
        GridView grid = grid(main);
        // A hidden grid, as during the error page, gives an empty list.
        if (grid.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < grid.getChildCount(); i++) {
                names.add(text(grid.getChildAt(i), R.id.tv_introduction));
            }
        }
        return names;
    }

    private static String text(View item, int id) {
        return ((TextView) item.findViewById(id)).getText().toString();
    }

    /** A finger drag of 150dp on the pull view, at the top (down) or scrolled to the bottom (up). */
    private static void pull(Activity main, boolean down) {
        PullToRefreshMyScrollView pull = main.findViewById(R.id.pull_refresh_scrollview);
        ScrollView scroll = pull.getRefreshableView();
        // names() also forces a layout, so the content height is known before scrolling.
        names(main);
        scroll.scrollTo(0, down ? 0 : scroll.getChildAt(0).getHeight()); // clamped to the bottom
        shadowOf(Looper.getMainLooper()).idle();
        float dp = main.getResources().getDisplayMetrics().density;
        // Two moves of 75 dp each give 150 dp; at density 2, ys are y0, y0+150, y0+300 and y0+300
        // pixels, downward for a pull down and upward otherwise.
        float x = 100, y0 = pull.getHeight() / 2f, step = (down ? 75 : -75) * dp;
        long t = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        float[] ys = {y0, y0 + step, y0 + 2 * step, y0 + 2 * step};
        for (int i = 0; i < actions.length; i++) {
            // All events share the down time t and are 20 ms apart; the meta state is 0.
            MotionEvent ev = MotionEvent.obtain(t, t + i * 20, actions[i], x, ys[i], 0);
            pull.dispatchTouchEvent(ev);
            ev.recycle();
        }
    }
}
