/*
 * Robolectric tests that carry a buy-now order of 128.00 from the pay center, through a channel's
 * charge and its answer, to the success or failure screen. order() builds and submits that order
 * through OrderConfirmTest's helpers, and its intent starts the pay center. pingpp() hands the
 * charge to the payment entry activity and feeds its result back to the center, which then
 * finishes and starts the result screen. A separate test drives the JD pay web page by hand to its
 * failure redirect.
 */
package com.velritor.locbest;

import static com.velritor.locbest.CartTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.view.*;
import android.webkit.*;

import com.velritor.locbest.activity.*;
import com.velritor.locbest.wxapi.WXPayEntryActivity;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

/** Pay and its result screens. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {

    @Before
    public void setUp() throws Exception {
        Host.fresh();
        // Regions are loaded as well as the login, because the order confirm screen needs them for
        // its address.
        Host.login();
        Host.regions();
    }

    /** A buy-now order of one 雨花茶礼盒 (128.00), paid online, 门店自提. */
    private static Intent order() {
        OrderConfirmActivity c = OrderConfirmTest.buyNow("3", "雨花茶 特级 250g 礼盒", "128.00", 1);
        // Picks the pay and delivery options at indexes 1 and 2, then submits. The returned intent
        // is what the pay center starts with.
        OrderConfirmTest.payDelivery(c, 1, 2);
        return OrderConfirmTest.submit(c);
    }

    /** Channel, pay.php, the Ping++ stand-in's answer (or, when paid, the answer a paid charge gets): the screen that follows. */
    private static Intent pingpp(Intent order, int channel, boolean paid) {
        // The channel view's id is clicked directly to select the channel.
        PayCenterActivity center = start(PayCenterActivity.class, order);
        click(center, channel);
        Intent charge = opens(center, R.id.btn_confirm_pay);
        // The charge JSON gives the amount in cents: 128.00 becomes 12800.
        assertTrue(charge.getStringExtra("com.pingplusplus.android.PaymentActivity.CHARGE").contains("\"amount\":12800,"));
        WXPayEntryActivity answer = start(WXPayEntryActivity.class, charge);
        // A paid answer is a fresh intent with pay_result "success". Otherwise the entry
        // activity's own result intent is used, and its result code is passed back either way.
        Intent result = paid ? new Intent().putExtra("pay_result", "success") : shadowOf(answer).getResultIntent();
        shadowOf(center).receiveResult(charge, shadowOf(answer).getResultCode(), result);
        // The center finishes once it has a result, and the screen it started last is the answer.
        assertTrue(center.isFinishing());
        return shadowOf(center).getNextStartedActivity();
    }

    @Test
    public void channelsUnpaidAndPaidWithTheirResultScreens() {
        Intent order = order();
        PayCenterActivity center = start(PayCenterActivity.class, order);
        assertEquals("¥128.00", text(center, R.id.tv_pay_amount));
        // Confirming before a channel is chosen only shows a toast.
        click(center, R.id.btn_confirm_pay);
        assertEquals("请选择支付方式", toast());

        // Alipay: the stand-in answers unpaid
        Intent unpaid = pingpp(order, R.id.ll_alipay, false);
        PayFailedActivity failed = start(PayFailedActivity.class, unpaid);
        assertEquals("支付失败", text(failed, R.id.topbar_title_tv));
        Intent orders = opens(failed, R.id.look_order);
        // Looking at the order from the failure screen asks the orders screen for status "1".
        assertEquals("1", orders.getStringExtra("status"));
        failed.onBackPressed();
        // Back from the failure screen goes home rather than back to the pay center.
        is(MainActivity.class, shadowOf(failed).getNextStartedActivity());

        // WeChat, answered as a paid charge is (only this test plays that answer)
        Intent paid = pingpp(order, R.id.ll_wechat, true);
        PaySuccessActivity s = start(PaySuccessActivity.class, paid);
        assertEquals("¥128.00 " + OrderConfirmTest.NANJING + " " + order.getStringExtra("order_sn"),
                text(s, R.id.order_pay_amount) + " " + text(s, R.id.order_pay_address) + " " + text(s, R.id.order_pay_number));
        // The pay time is a full date and time, checked by shape only since it is the current
        // clock.
        assertTrue(text(s, R.id.order_pay_time).matches("\\d{4}-\\d\\d-\\d\\d.\\d\\d:\\d\\d:\\d\\d"));
        // The title bar's right button, the look-order button and back all lead to the orders
        // screen.
        is(MyOrderActivity.class, opens(s, R.id.topbar_right_tv));
        is(MyOrderActivity.class, opens(s, R.id.look_order));
        s.onBackPressed();
        is(MyOrderActivity.class, shadowOf(s).getNextStartedActivity());
    }

    @Test
    public void jdPayPageAnswersUnpaid() {
        PayCenterActivity center = start(PayCenterActivity.class, order());
        // The unionpay row sends payment through the JD pay web page instead of a charge answer.
        click(center, R.id.ll_unionpay);
        JDPayActivity page = start(JDPayActivity.class, opens(center, R.id.btn_confirm_pay));
        WebView wv = page.findViewById(R.id.wv_jdpay);
        assertEquals("file:///android_asset/wap.html", shadowOf(wv).getLastLoadedUrl());
        // as the page would: loaded, it gets wappay(charge), which goes to the failure address
        WebViewClient client = shadowOf(wv).getWebViewClient();
        // Calling onPageFinished plays the page's load. The activity then injects wappay with the
        // charge JSON as a javascript: URL.
        client.onPageFinished(wv, "file:///android_asset/wap.html");
        assertTrue(shadowOf(wv).getLastLoadedUrl().startsWith("javascript:wappay('{"));
        // Loading the shop's index URL is intercepted, with true returned, and taken as failure:
        // the failure screen opens and the page finishes.
        assertTrue(client.shouldOverrideUrlLoading(wv, "http://www.shop.example/api/index.php"));
        is(PayFailedActivity.class, shadowOf(page).getNextStartedActivity());
        assertTrue(page.isFinishing());
    }
}
