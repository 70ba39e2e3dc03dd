/*
 * Robolectric tests of the my-orders screen and the order detail against the seeded shop, each
 * starting from a fresh, logged-in state. The orders screen is reached as Mine opens it, and its
 * four tabs are ViewPager fragments: to-pay is position 1, to-ship 2 and to-receive 3, and the all
 * tab is position 0. Helpers find a tab's fragment by its pager tag, wait for its list to reach a
 * row count, and drive pull-to-refresh with synthetic drags. Confirm and cancel actions go through
 * the app's dialog and then show up as refreshed lists.
 */
package com.velritor.locbest;

import static com.velritor.locbest.CartTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.os.*;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.*;
import android.widget.*;

import com.velritor.locbest.activity.*;
import com.velritor.locbest.utils.*;
import com.velritor.shopstub.ShopServer;

import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.io.InputStream;
import java.net.*;

/** My orders and the order detail. Seeded: to receive 7, 6; to ship 9 (cash on delivery), 8; to pay 12, 11, 10; 12 in all. */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest {

    /**
     * Host.fresh runs before Host.login, so every test starts from the seeded orders with user 1
     * signed in.
     */
    @Before
    public void setUp() throws Exception {
        Host.fresh();
        Host.login();
    }

    /**
     * Builds Mine, taps the given row, and starts the orders screen with the intent that tap
     * produced, so the row decides which tab opens first.
     */
    private static MyOrderActivity fromMine(int link) {
        return start(MyOrderActivity.class, opens(Robolectric.buildActivity(MineActivity.class).setup().get(), link));
    }

    /**
     * Idles the main looper first so pending fragment transactions run. The support
     * FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>". The result is
     * null until that page has been created and given a view.
     */
    private static View tab(MyOrderActivity a, int pos) {
        shadowOf(Looper.getMainLooper()).idle();
        Fragment f = a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp_order_list + ":" + pos);
        return f == null ? null : f.getView();
    }

    /**
     * tab() is called again on each poll because the page's fragment may appear only after the
     * pager creates it.
     */
    private static View orders(MyOrderActivity a, int pos, int n) {
        Host.until(() -> tab(a, pos) != null && count(find(tab(a, pos), R.id.lv_order)) == n);
        return find(tab(a, pos), R.id.lv_order);
    }

    /**
     * The indicator's children are in page order, so child pos must move the pager to item pos.
     */
    private static void openTab(MyOrderActivity a, int pos) {
        ((ViewGroup) a.findViewById(R.id.order_status_indicator)).getChildAt(pos).performClick();
        assertEquals(pos, ((ViewPager) a.findViewById(R.id.vp_order_list)).getCurrentItem());
    }

    /** A finger drag on the list's pull-to-refresh view (around the frame that holds the list): down from its top, or up from its end. */
    private static void pull(View list, boolean down) {
        // The list sits two levels below the pull-to-refresh frame, and the drag goes to that
        // frame.
        View frame = (View) list.getParent().getParent();
        // A pull down starts 20px below the top and moves +150 per step. A pull up starts 20px
        // above the bottom and moves -150.
        float y = down ? 20 : frame.getHeight() - 20, dy = down ? 150 : -150;
        // Events run at t, t+50, t+100 and t+150. With min(i, 2) a pull down touches 20, 170, 320
        // and lifts at 320, the last move's point.
        long t = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 4; i++) {
            frame.dispatchTouchEvent(MotionEvent.obtain(t, t + 50 * i, actions[i], 100, y + dy * Math.min(i, 2), 0));
        }
    }

    /**
     * The dialog just shown is the latest one, so its text is checked before its sure button is
     * tapped.
     */
    private static void sure(String content) {
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals(content, text(d, R.id.dialog_title_content));
        click(d, R.id.dialog_btn_sure);
    }

    @Test
    public void tabsPagingRefreshPayButtonConfirmAndErrorPage() throws Exception {
        // Opening from the complete row lands on the to-receive tab, which holds orders 7 and 6.
        MyOrderActivity a = fromMine(R.id.layout_complete);
        assertEquals(3, ((ViewPager) a.findViewById(R.id.vp_order_list)).getCurrentItem());
        View receiving = orders(a, 3, 2);
        View first = row(receiving, 0);
        // Order 7's row joins its status, item count, total with freight, and the operate button
        // label.
        assertEquals("待收货 共2件商品 合计：¥82.00（含运费¥5） 确认收货", text(first, R.id.item_order_status) + " "
                + text(first, R.id.item_goods_totalcount) + " " + text(first, R.id.item_order_totalprice) + " "
                + text(first, R.id.btn_order_operate));
        // The top row is confirmed each time because each confirmed order leaves the list. After
        // two rounds the list holds 1 row, then 0.
        for (int left = 1; left >= 0; left--) {
            click(row(receiving, 0), R.id.btn_order_operate);
            sure("确认已收到商品吗？");
            // The lambda needs an effectively final copy of the loop counter.
            int n = left;
            Host.until(() -> count(receiving) == n);
            assertEquals("已确认收货", toast());
        }
        pull(receiving, true); // order.php has none left to receive
        // Once nothing is left to receive, the refreshed tab shows its empty layout instead of the
        // list.
        View none = tab(a, 3);
        Host.until(() -> find(none, R.id.layout_empty).getVisibility() == View.VISIBLE);
        assertEquals("暂无相关订单", text(none, R.id.tv_empty));

        openTab(a, 2);
        // Order 9 comes first on the to-ship tab, so row 1 is order 8.
        assertEquals("待发货", text(row(orders(a, 2, 2), 1), R.id.item_order_status));
        openTab(a, 1);
        // The to-pay tab lists orders 12, 11 and 10. Its top row's button opens the pay center.
        View unpaid = row(orders(a, 1, 3), 0);
        assertEquals("去付款", text(unpaid, R.id.btn_order_operate));
        is(PayCenterActivity.class, opens(unpaid, R.id.btn_order_operate));

        // all, 10 a page: pull up at the end for the next page, pull down at the top for the first again
        openTab(a, 0);
        // The all tab's first page holds 10 of the 12 orders.
        ListView all = (ListView) orders(a, 0, 10);
        // Scrolls until the list can go no further, capped at 200 steps. Each step idles so the
        // list lays out before it is checked again.
        for (int i = 0; i < 200 && all.canScrollList(1); i++) {
            all.scrollListBy(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Pulling up at the end loads page 2: 10 + 2 = 12 rows.
        pull(all, false);
        Host.until(() -> count(all) == 12);
        row(all, 0);
        // Pulling down reloads page 1 only, so the list drops back to 10.
        pull(all, true);
        Host.until(() -> count(all) == 10);

        // With the shop down, a refresh swaps the list for the network error page. Its retry
        // button, pressed after shopUp, brings the list back with page 1.
        Host.shopDown();
        pull(all, true);
        View page = tab(a, 0);
        Host.until(() -> text(page, R.id.tv_empty).equals("网络不给力，请检查网络设置"));
        Host.shopUp();
        click(page, R.id.btn_empty);
        Host.until(() -> find(page, R.id.ptrv_order_list).getVisibility() == View.VISIBLE && count(all) == 10);
    }

    /**
     * The order number is filled only once the detail has loaded, so the three button checks wait
     * for it. The arguments give the expected visibility of cancel, pay and confirm, in that
     * order.
     */
    private static OrderDetailActivity detail(View row, int cancel, int pay, int confirm) {
        OrderDetailActivity d = start(OrderDetailActivity.class, opens(row));
        Host.until(() -> text(d, R.id.order_number).length() > 0);
        assertEquals(cancel, find(d, R.id.btn_cancel_order).getVisibility());
        assertEquals(pay, find(d, R.id.btn_pay_order).getVisibility());
        assertEquals(confirm, find(d, R.id.btn_confirm_order).getVisibility());
        return d;
    }

    @Test
    public void detailFieldsButtonsCancelConfirmAndPay() {
        // Opened from the non row, the to-pay tab's top row is order 12.
        MyOrderActivity a = fromMine(R.id.layout_non);
        OrderDetailActivity d = detail(row(orders(a, 1, 3), 0), View.VISIBLE, View.VISIBLE, View.GONE); // order 12
        // ids and shown are paired by index, 11 each. The total is 59.80 goods + 10 freight =
        // 69.80.
        int[] ids = {R.id.order_number, R.id.order_status, R.id.order_create_time, R.id.receive_name, R.id.phoneNumber,
            R.id.receive_address, R.id.pay_and_delivery, R.id.order_goods_total_count, R.id.order_goods_total,
            R.id.order_freight, R.id.order_total_price};
        String[] shown = {"2024101813400012", "待付款", "2024-10-18 13:40:00", "李四", "139****9000", "北京北京市海淀区中关村大街27号",
            "在线支付-快递配送", "共2件商品", "¥59.80", "¥10", "¥69.80"};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(shown[i], text(d, ids[i]));
        }
        // An unpaid order has no pay time, so its row is hidden.
        assertEquals(View.GONE, find(d, R.id.ll_pay_time).getVisibility());
        Intent pay = opens(d, R.id.btn_pay_order);
        is(PayCenterActivity.class, pay);
        // The pay intent carries the total as a bare decimal string, without the currency sign.
        assertEquals("69.80", pay.getStringExtra("amount"));

        // the dialog's cancel keeps the order; sure cancels it, and the lists refresh on the broadcast
        click(d, R.id.btn_cancel_order);
        // The first attempt is dismissed with the dialog's cancel button. Only the second,
        // confirmed with sure, cancels the order.
        click(ShadowDialog.getLatestDialog(), R.id.dialog_btn_cancel);
        click(d, R.id.btn_cancel_order);
        sure("确定要取消该订单吗？");
        Host.until(d::isFinishing);
        assertEquals("订单已取消", toast());
        // After the cancel, the to-pay tab drops to 2. The all tab keeps 10 rows, but its top
        // row's status changes once the refresh lands, hence the wait.
        orders(a, 1, 2);
        View all = orders(a, 0, 10);
        Host.until(() -> "已取消".equals(text(row(all, 0), R.id.item_order_status)));
        // A canceled order's detail shows none of the three buttons.
        detail(row(all, 0), View.GONE, View.GONE, View.GONE);

        openTab(a, 3);
        // Order 7 is to be received, so only confirm shows, together with its delivery time.
        OrderDetailActivity r = detail(row(orders(a, 3, 2), 0), View.GONE, View.GONE, View.VISIBLE); // order 7
        assertEquals("待收货 2024-10-12 18:00:00", text(r, R.id.order_status) + " " + text(r, R.id.order_delivery_time));
        click(r, R.id.btn_confirm_order);
        sure("确认已收到商品吗？");
        Host.until(r::isFinishing);
        assertEquals("已确认收货", toast());
        // Confirming from the detail also removes the order from the to-receive tab, leaving 1.
        orders(a, 3, 1);

        openTab(a, 2); // order 9: cash on delivery, not shipped
        // A cash-on-delivery order that has not shipped offers no cancel, pay or confirm.
        OrderDetailActivity cod = detail(row(orders(a, 2, 2), 0), View.GONE, View.GONE, View.GONE);
        assertEquals("货到付款-同城当日达", text(cod, R.id.pay_and_delivery));
    }

    /** The data of a shop answer, asked for directly. */
    private static String shop(String query) throws Exception {
        // Reads the whole response as UTF-8 and returns its "data" string field. JSONObject throws
        // if that field is absent.
        try (InputStream in = new URL("https://www.shop.example/api/" + query).openStream()) {
            return new JSONObject(new String(in.readAllBytes(), "UTF-8")).getString("data");
        }
    }

    /**
     * Waits for the tab's empty layout and returns the same view, so callers can keep it.
     */
    private static View empty(View tab) {
        Host.until(() -> find(tab, R.id.layout_empty).getVisibility() == View.VISIBLE);
        return tab;
    }

    @Test
    public void emptyFirstPageThenOrdersOnTheBroadcast() throws Exception {
        String phone = "13700137000"; // a new user, with no orders
        // Sends an SMS code and checks it with the code the shop server last issued for that
        // phone. Registering then returns the new user's id, which is written as the signed-in
        // user.
        shop("send_sms.php?type=33108&phone=" + phone);
        shop("check_sms.php?phone=" + phone + "&code=" + ShopServer.lastSmsCode(phone));
        Context app = RuntimeEnvironment.getApplication();
        PreferenceHelper.write(app, "global_preference", "user_id", shop("register.php?username=" + phone
                + "&password=" + URLEncoder.encode(Base64Util.aesEncrypt("abc123"), "UTF-8")));
        // The new user has no orders, so the to-receive tab and the all tab both show empty pages.
        MyOrderActivity a = fromMine(R.id.layout_complete);
        View receiving = empty(tab(a, 3));
        openTab(a, 0);
        View all = empty(tab(a, 0));

        // the orders page 1 brings now are shown, in place of the empty page
        PreferenceHelper.write(app, "global_preference", "user_id", "1");
        a.sendBroadcast(new Intent("action_order_confirm"));
        for (View t : new View[] {receiving, all}) {
            Host.until(() -> count(find(t, R.id.lv_order)) > 0);
            assertEquals(View.GONE, find(t, R.id.layout_empty).getVisibility());
            assertEquals(View.VISIBLE, find(t, R.id.ptrv_order_list).getVisibility());
        }
    }
}
