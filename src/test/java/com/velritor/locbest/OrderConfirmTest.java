/*
 * Exercises order confirmation against the shop server with a signed-in user and saved regions.
 * The static helpers chain screens together. buyNow goes from a goods detail to confirmation, and
 * forResult builds a screen another started for a result, drives it and returns its result.
 * payDelivery drives payment and shipping through forResult, and submit leaves confirmation for
 * the pay center. The stock test depends on the order of submits across three open confirmations
 * of one item.
 */
package com.velritor.locbest;

import static com.velritor.locbest.CartTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.os.Looper;
import android.os.SystemClock;
import android.view.*;
import android.widget.*;

import com.velritor.locbest.activity.*;
import com.velritor.locbest.view.DeleteableEditText;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.util.function.Consumer;

/** The order confirmation; its order helpers serve the pay test too. */
@RunWith(RobolectricTestRunner.class)
public class OrderConfirmTest {
    /**
     * The seeded address as shown without a province; the located form puts 江苏省 in front.
     */
    static final String NANJING = "南京市玄武区中山路1号";

    @Before
    public void setUp() throws Exception {
        Host.fresh();
        Host.login();
        // Each test starts with the region table filled, as after the app's first start.
        Host.regions();
    }

    /** Once the location fix and the saved addresses are in. */
    static OrderConfirmActivity confirm(Intent intent) {
        OrderConfirmActivity c = start(OrderConfirmActivity.class, intent);
        Host.until(() -> text(c, R.id.tv_default_loc_detail).length() > 0);
        return c;
    }

    static OrderConfirmActivity buyNow(String id, String name, String price, int qty) {
        Activity d = detail(id, name, price);
        // Taps add qty - 1 times: qty 2 is one tap, qty 1 none.
        for (int i = 1; i < qty; i++) {
            click(find(d, R.id.detail_addsub), R.id.tv_add);
        }
        return confirm(opens(d, R.id.buy_now_btn));
    }

    /** Builds the screen `from` started for a result, drives it, and hands its result back. */
    static <T extends Activity> void forResult(Activity from, Class<T> cls, Consumer<T> drive) {
        // Reads the start `from` recorded for a result; if none was recorded, .intent throws a
        // NullPointerException.
        Intent started = shadowOf(from).getNextStartedActivityForResult().intent;
        T to = start(cls, started);
        drive.accept(to);
        // The driven screen must have finished itself; its own result code and intent are passed
        // back unchanged.
        assertTrue(to.isFinishing());
        shadowOf(from).receiveResult(started, shadowOf(to).getResultCode(), shadowOf(to).getResultIntent());
    }

    /** 支付配送: picks payment row pay and shipping row ship; returns how many payments were offered. */
    static int payDelivery(OrderConfirmActivity c, int pay, int ship) {
        // A one-element array lets the lambda hand the count back out.
        int[] offered = new int[1];
        click(c, R.id.rl_pay_delivery);
        forResult(c, PayDeliveryActivity.class, p -> {
            // Both lists load from the shop; three shipping rows mark them as ready.
            Host.until(() -> count(find(p, R.id.lv_ship)) == 3);
            offered[0] = count(find(p, R.id.lv_pay));
            click(p, R.id.btn_save);
            // Saving with no payment chosen must be refused first.
            assertEquals("请选择支付方式", toast());
            click(row(find(p, R.id.lv_pay), pay), R.id.ll_pay_delivery);
            click(row(find(p, R.id.lv_ship), ship), R.id.ll_pay_delivery);
            click(p, R.id.btn_save);
        });
        return offered[0];
    }

    /** A finger tap: down and up on the view. */
    private static void tap(View v) {
        // Down and up share one timestamp at 1,1 inside the view and go through
        // dispatchTouchEvent, so touch listeners run, which performClick would skip. The idle then
        // runs the click the view posts on up.
        long t = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent e = MotionEvent.obtain(t, t, action, 1, 1, 0);
            v.dispatchTouchEvent(e);
            e.recycle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void openedWithoutACartList() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), OrderConfirmActivity.class).putExtra("istobuy", false);
        // Without istobuy and a cart list, the total stays at zero.
        assertEquals("¥0.00", text(start(OrderConfirmActivity.class, i), R.id.tv_order_total));
    }

    static Intent submit(OrderConfirmActivity c) {
        Intent pay = opens(c, R.id.btn_buy);
        is(PayCenterActivity.class, pay);
        // Confirmation closes itself once the pay center opens.
        assertTrue(c.isFinishing());
        return pay;
    }

    @Test
    public void cartOrderAtTheLocatedAddressWithCashOnDelivery() {
        ShoppingCartActivity cart = cartWith("3"); // 128.00
        click(row(find(cart, R.id.data_list), 0), R.id.cb_cart_select);
        OrderConfirmActivity c = confirm(opens(cart, R.id.tv_cart_settlement));
        assertEquals(NANJING, text(c, R.id.tv_default_loc_detail));
        // The located address shows with its province in front of the saved form.
        assertEquals("江苏省" + NANJING, text(c, R.id.tv_current_loc_detail));
        click(c, R.id.btn_buy);
        assertEquals("请选择配送信息", toast());

        // the located address's mode: the consignee dialog and its checks
        click(c, R.id.fl_current_loc);
        // In the located mode, the default-address box is unchecked.
        assertFalse(((CheckBox) find(c, R.id.cb_default_loc)).isChecked());
        tap(find(c, R.id.order_consignee));
        Dialog d = ShadowDialog.getLatestDialog();
        // Each try fails one check in turn, each with its own toast: a name of only a space, an
        // empty phone, then a seven-digit phone.
        String[][] tries = {{" ", "13912345678", "请输入收货人姓名"}, {"王五", "", "请输入收货人电话"}, {"王五", "1391234", "请输入正确电话号码"}};
        for (String[] t : tries) {
            ((EditText) find(d, R.id.et_consignee_name)).setText(t[0]);
            ((EditText) find(d, R.id.et_consignee_phone)).setText(t[1]);
            click(d, R.id.dialog_btn_sure);
            assertEquals(t[2], toast());
        }
        ((EditText) find(d, R.id.et_consignee_phone)).setText("13912345678");
        click(d, R.id.dialog_btn_sure);
        assertFalse(d.isShowing());
        assertEquals("收货人：王五", text(c, R.id.order_consignee));

        // in 南京 (and 128 >= 100) cash on delivery is offered; 同城当日达 costs 5
        assertEquals(2, payDelivery(c, 0, 1));
        // 128.00 for the goods plus 5.00 shipping gives 133.00.
        assertEquals("货到付款 同城当日达 ¥5.00 ¥133.00", text(c, R.id.tv_payment) + " " + text(c, R.id.tv_shipping) + " "
                + text(c, R.id.tv_product_freight) + " " + text(c, R.id.tv_order_total));

        click(c, R.id.rl_invoice_info);
        forResult(c, InvoiceInfoActivity.class, inv -> {
            click(inv, R.id.btn_invoice_submit);
            assertEquals("请填写发票抬头", toast());
            ((DeleteableEditText) find(inv, R.id.edit_invoice)).setText(" 南京味道有限公司 ");
            click(inv, R.id.btn_invoice_submit);
        });
        // The spaces around the invoice title are trimmed.
        assertEquals("南京味道有限公司", text(c, R.id.tv_invoice_info_detail));

        Intent pay = submit(c);
        // amount is the total with shipping, pay_id 3 is the id sent for cash on delivery, and
        // address is the located form.
        assertEquals("133.00 3 江苏省" + NANJING, pay.getStringExtra("amount") + " " + pay.getStringExtra("pay_id") + " "
                + pay.getStringExtra("address"));
        // cash on delivery hides the pay channels
        assertEquals(View.GONE, find(start(PayCenterActivity.class, pay), R.id.ll_payment).getVisibility());
        // done.php took the record out of the cart
        ShoppingCartActivity again = Robolectric.buildActivity(ShoppingCartActivity.class).setup().get();
        // The reopened cart's loading dialog closes once its list is in.
        Host.until(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, count(find(again, R.id.data_list)));
    }

    @Test
    public void savedAddressesShowWithARegionMissingLocally() {
        Host.dropRegion("100"); // 玄武区
        DefaultAddrActivity p = start(DefaultAddrActivity.class, new Intent(RuntimeEnvironment.getApplication(), DefaultAddrActivity.class));
        Host.until(() -> count(find(p, R.id.data_list)) == 2);
        // The row still shows, with the missing district left out: 南京市中山路1号 against NANJING's
        // 南京市玄武区中山路1号.
        assertEquals("南京市中山路1号", text(row(find(p, R.id.data_list), 0), R.id.tv_default_addr));
    }

    @Test
    public void buyNowSavedAddressOutsideNanjingAndStockErrors() {
        String cake = "苏式鲜肉月饼 6只"; // 36.00, stock 3
        // Three confirmations of the same cake stay open at once, for 2, 2 and 1 cakes; a stock of
        // 3 cannot cover all five.
        OrderConfirmActivity a = buyNow("11", cake, "36.00", 2);
        OrderConfirmActivity b = buyNow("11", cake, "36.00", 2);
        OrderConfirmActivity c = buyNow("11", cake, "36.00", 1);
        // the saved address's mode: a tap on the consignee opens nothing
        Dialog shown = ShadowDialog.getLatestDialog();
        tap(find(b, R.id.order_consignee));
        // No new dialog appeared after the tap.
        assertSame(shown, ShadowDialog.getLatestDialog());
        payDelivery(b, 1, 2); // 在线支付, 门店自提 (free)
        Intent pay = submit(b);
        // 36.00 times 2 with free pickup gives 72.00; after this order, one cake is left.
        assertEquals("72.00 " + NANJING, pay.getStringExtra("amount") + " " + pay.getStringExtra("address"));

        // the saved-address picker: 北京 leaves only online payment
        click(a, R.id.rl_default_loc);
        forResult(a, DefaultAddrActivity.class, p -> {
            Host.until(() -> count(find(p, R.id.data_list)) == 2);
            // Picks the second saved address, then the top-bar back button finishes the picker
            // with its result.
            click(row(find(p, R.id.data_list), 1), R.id.ll_default_addr);
            p.topbarLeftImg.performClick();
        });
        assertEquals("北京市海淀区中关村大街27号", text(a, R.id.tv_default_loc_detail));
        // Outside 南京 only one payment is offered; shipping row 0 is then chosen.
        assertEquals(1, payDelivery(a, 0, 0));
        // 72.00 for the goods plus 10.00 for shipping row 0 gives 82.00.
        assertEquals("¥82.00", text(a, R.id.tv_order_total));

        click(a, R.id.btn_buy); // 1 left: low stock (02)
        // The toast follows the shop's answer, so the looper is pumped until it appears.
        Host.until(() -> "商品库存不足".equals(toast()));
        payDelivery(c, 1, 0);
        // The one-cake order takes the last unit, so the same two-cake request fails again, now as
        // sold out.
        submit(c);
        click(a, R.id.btn_buy); // none left: sold out (01)
        Host.until(() -> "商品已售罄".equals(toast()));
    }
}
