package com.velritor.locbest;

import static com.velritor.locbest.CartTest.opens;
import static com.velritor.locbest.CartTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.velritor.locbest.activity.JDPayActivity;
import com.velritor.locbest.activity.MainActivity;
import com.velritor.locbest.activity.MyOrderActivity;
import com.velritor.locbest.activity.OrderConfirmActivity;
import com.velritor.locbest.activity.PayCenterActivity;
import com.velritor.locbest.activity.PayFailedActivity;
import com.velritor.locbest.activity.PaySuccessActivity;
import com.velritor.locbest.wxapi.WXPayEntryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PayTest {
    private static final String ADDRESS = "南京市玄武区中山路1号";

    @Before
    public void setUp() throws Exception {
        Host.fresh();
        Host.login();
        Host.regions();
    }

    /** A buy-now order of one 雨花茶礼盒 (128.00) with 门店自提, paid online (pay row 1) or cash on delivery (row 0). */
    private static Intent order(int payRow) {
        OrderConfirmActivity c = OrderConfirmTest.buyNow("3", "雨花茶 特级 250g 礼盒", "128.00", 1);
        OrderConfirmTest.payDelivery(c, payRow, 2);
        return OrderConfirmTest.submit(c);
    }

    /** Chooses a channel and confirms; returns the Ping++ payment stand-in's answer as PayCenter gets it. */
    private static Intent payThroughPingpp(Intent order, int channelRow) {
        PayCenterActivity center = Robolectric.buildActivity(PayCenterActivity.class, order).setup().get();
        center.findViewById(channelRow).performClick();
        center.findViewById(R.id.btn_confirm_pay).performClick();
        ShadowActivity shadow = shadowOf(center);
        Host.until(() -> shadow.peekNextStartedActivityForResult() != null);
        Intent charge = shadow.getNextStartedActivityForResult().intent;
        assertEquals("com.velritor.locbest.wxapi.WXPayEntryActivity", charge.getComponent().getClassName());
        String json = charge.getStringExtra("com.pingplusplus.android.PaymentActivity.CHARGE");
        assertTrue(json.contains("\"order_no\":\"" + order.getStringExtra("order_sn") + "\""));
        assertTrue(json.contains("\"amount\":12800"));
        WXPayEntryActivity pingpp = Robolectric.buildActivity(WXPayEntryActivity.class, charge).setup().get();
        assertTrue(pingpp.isFinishing());
        Intent next = opensOnResult(center, charge, shadowOf(pingpp).getResultCode(), shadowOf(pingpp).getResultIntent());
        assertTrue(center.isFinishing());
        return next;
    }

    private static Intent opensOnResult(Activity a, Intent request, int code, Intent data) {
        while (shadowOf(a).getNextStartedActivity() != null) {
            // the payment screen itself
        }
        shadowOf(a).receiveResult(request, code, data);
        return shadowOf(a).getNextStartedActivity();
    }

    private static void assertOpens(Class<?> cls, Intent i) {
        assertEquals(cls.getName(), i.getComponent().getClassName());
    }

    @Test
    public void channelsUnpaidAndPaidWithTheirResultScreens() {
        Intent order = order(1);
        PayCenterActivity center = Robolectric.buildActivity(PayCenterActivity.class, order).setup().get();
        assertEquals("¥128.00", text(center, R.id.tv_pay_amount));
        assertEquals(View.VISIBLE, center.findViewById(R.id.ll_payment).getVisibility());
        center.findViewById(R.id.btn_confirm_pay).performClick();
        assertEquals("请选择支付方式", ShadowToast.getTextOfLatestToast());

        // Alipay through the payment stand-in: unpaid
        Intent failed = payThroughPingpp(order, R.id.ll_alipay);
        assertOpens(PayFailedActivity.class, failed);
        PayFailedActivity f = Robolectric.buildActivity(PayFailedActivity.class, failed).setup().get();
        assertEquals("支付失败", text(f, R.id.topbar_title_tv));
        Intent orders = opens(f.findViewById(R.id.look_order));
        assertOpens(MyOrderActivity.class, orders);
        assertEquals("1", orders.getStringExtra("status"));
        assertTrue(f.isFinishing());
        PayFailedActivity f2 = Robolectric.buildActivity(PayFailedActivity.class, failed).setup().get();
        f2.onBackPressed();
        assertOpens(MainActivity.class, shadowOf(f2).getNextStartedActivity());

        // WeChat, with the stand-in set to paid (tests only)
        Intent paid;
        WXPayEntryActivity.answer = "success";
        try {
            paid = payThroughPingpp(order, R.id.ll_wechat);
        } finally {
            WXPayEntryActivity.answer = "fail";
        }
        assertOpens(PaySuccessActivity.class, paid);
        PaySuccessActivity s = Robolectric.buildActivity(PaySuccessActivity.class, paid).setup().get();
        assertEquals("支付成功", text(s, R.id.topbar_title_tv));
        assertEquals("¥128.00", text(s, R.id.order_pay_amount));
        assertEquals(ADDRESS, text(s, R.id.order_pay_address));
        assertEquals(order.getStringExtra("order_sn"), text(s, R.id.order_pay_number));
        assertTrue(text(s, R.id.order_pay_time).matches("\\d{4}-\\d{2}-\\d{2}.*\\d{2}:\\d{2}:\\d{2}"));
        assertEquals(View.GONE, s.topbarLeftImg.getVisibility());
        assertEquals("完成", s.topbarRightTv.getText().toString());
        assertOpens(MyOrderActivity.class, opens(s.topbarRightTv));
        assertOpens(MyOrderActivity.class, opens(s.findViewById(R.id.look_order)));
        s.onBackPressed();
        assertOpens(MyOrderActivity.class, shadowOf(s).getNextStartedActivity());
    }

    @Test
    public void jdPayPageAnswersUnpaidAndCashOnDeliveryHidesChannels() {
        Intent order = order(1);
        PayCenterActivity center = Robolectric.buildActivity(PayCenterActivity.class, order).setup().get();
        center.findViewById(R.id.ll_unionpay).performClick();
        Intent jd = opens(center.findViewById(R.id.btn_confirm_pay));
        assertOpens(JDPayActivity.class, jd);
        JDPayActivity page = Robolectric.buildActivity(JDPayActivity.class, jd).setup().get();
        WebView wv = page.findViewById(R.id.wv_jdpay);
        assertEquals("file:///android_asset/wap.html", shadowOf(wv).getLastLoadedUrl());
        // the page has loaded: the charge goes to wappay(charge), which answers with the failure address
        WebViewClient client = shadowOf(wv).getWebViewClient();
        client.onPageFinished(wv, "file:///android_asset/wap.html");
        assertTrue(shadowOf(wv).getLastLoadedUrl().startsWith("javascript:wappay('{"));
        assertTrue(shadowOf(wv).getLastLoadedUrl().contains(order.getStringExtra("order_sn")));
        assertTrue(client.shouldOverrideUrlLoading(wv, "http://www.shop.example/api/index.php"));
        assertOpens(PayFailedActivity.class, shadowOf(page).getNextStartedActivity());
        assertTrue(page.isFinishing());

        Intent cod = order(0);
        assertEquals("3", cod.getStringExtra("pay_id"));
        PayCenterActivity codCenter = Robolectric.buildActivity(PayCenterActivity.class, cod).setup().get();
        assertEquals(View.GONE, codCenter.findViewById(R.id.ll_payment).getVisibility());
        assertEquals("¥128.00", text(codCenter, R.id.tv_pay_amount));
    }
}
