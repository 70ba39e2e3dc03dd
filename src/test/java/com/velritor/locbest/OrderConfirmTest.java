package com.velritor.locbest;

import static com.velritor.locbest.CartTest.opens;
import static com.velritor.locbest.CartTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.velritor.locbest.activity.DefaultAddrActivity;
import com.velritor.locbest.activity.DetailActivity;
import com.velritor.locbest.activity.InvoiceInfoActivity;
import com.velritor.locbest.activity.OrderConfirmActivity;
import com.velritor.locbest.activity.PayCenterActivity;
import com.velritor.locbest.activity.PayDeliveryActivity;
import com.velritor.locbest.activity.ShoppingCartActivity;
import com.velritor.locbest.model.GoodsModel;
import com.velritor.locbest.view.DeleteableEditText;
import com.velritor.locbest.view.pulltorefresh.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.Consumer;

@RunWith(RobolectricTestRunner.class)
public class OrderConfirmTest {
    private static final String NANJING = "南京市玄武区中山路1号";
    private static final String MOONCAKE = "苏式鲜肉月饼 6只";

    @Before
    public void setUp() throws Exception {
        Host.fresh();
        Host.login();
        Host.regions();
    }

    /** Opens the confirmation as the screen does and waits for the location and the saved addresses. */
    static OrderConfirmActivity confirm(Intent intent) {
        OrderConfirmActivity c = Robolectric.buildActivity(OrderConfirmActivity.class, intent).setup().get();
        Host.until(() -> text(c, R.id.tv_default_loc_detail).length() > 0);
        return c;
    }

    /** Buy now from DetailActivity (opened with the goods card as the home grid hands it) with the stepper at qty. */
    static OrderConfirmActivity buyNow(String goodsId, String name, String price, int qty) {
        GoodsModel goods = new GoodsModel();
        goods.setId(goodsId);
        goods.setName(name);
        goods.setShop_price(price);
        goods.setGoods_img("http://www.shop.example/images/g" + goodsId + "_1.png");
        DetailActivity d = Robolectric.buildActivity(DetailActivity.class, new Intent().putExtra("goods", goods)).setup().get();
        Host.until(() -> text(d, R.id.product_name).length() > 0);
        for (int i = 1; i < qty; i++) {
            d.findViewById(R.id.detail_addsub).findViewById(R.id.tv_add).performClick();
        }
        return confirm(opens(d.findViewById(R.id.buy_now_btn)));
    }

    /** Builds the screen that `from` started for a result, drives it, and hands its result back. */
    static <T extends Activity> void forResult(Activity from, Class<T> cls, Consumer<T> drive) {
        Intent started = shadowOf(from).getNextStartedActivityForResult().intent;
        assertEquals(cls.getName(), started.getComponent().getClassName());
        T to = Robolectric.buildActivity(cls, started).setup().get();
        drive.accept(to);
        assertTrue(to.isFinishing());
        shadowOf(from).receiveResult(started, shadowOf(to).getResultCode(), shadowOf(to).getResultIntent());
    }

    static View row(Activity a, int listId, int i) {
        shadowOf(Looper.getMainLooper()).idle();
        View v = a.findViewById(listId);
        ListView list = v instanceof PullToRefreshListView ? ((PullToRefreshListView) v).getRefreshableView() : (ListView) v;
        return list.getChildAt(i);
    }

    /** 支付配送: picks payment row pay and shipping row ship; returns how many payments were offered. */
    static int payDelivery(OrderConfirmActivity c, int pay, int ship) {
        int[] offered = new int[1];
        c.findViewById(R.id.rl_pay_delivery).performClick();
        forResult(c, PayDeliveryActivity.class, p -> {
            Host.until(() -> ((ListView) p.findViewById(R.id.lv_ship)).getAdapter().getCount() == 3);
            offered[0] = ((ListView) p.findViewById(R.id.lv_pay)).getAdapter().getCount();
            row(p, R.id.lv_pay, pay).findViewById(R.id.ll_pay_delivery).performClick();
            row(p, R.id.lv_ship, ship).findViewById(R.id.ll_pay_delivery).performClick();
            p.findViewById(R.id.btn_save).performClick();
        });
        return offered[0];
    }

    static Intent submit(OrderConfirmActivity c) {
        Intent pay = opens(c.findViewById(R.id.btn_buy));
        assertEquals(PayCenterActivity.class.getName(), pay.getComponent().getClassName());
        assertTrue(c.isFinishing());
        return pay;
    }

    @Test
    public void cartOrderInCurrentPlaceWithCashOnDelivery() {
        ShoppingCartActivity cart = CartTest.cartWith("3"); // 128.00
        CartTest.row(cart, 0).findViewById(R.id.cb_cart_select).performClick();
        OrderConfirmActivity c = confirm(opens(cart.findViewById(R.id.tv_cart_settlement)));

        assertEquals(NANJING, text(c, R.id.tv_default_loc_detail));
        assertEquals("江苏省" + NANJING, text(c, R.id.tv_current_loc_detail));
        assertTrue(((CheckBox) c.findViewById(R.id.cb_default_loc)).isChecked());
        assertEquals(View.INVISIBLE, c.findViewById(R.id.iv_consignee_edit).getVisibility());
        assertEquals("收货人：测试用户", text(c, R.id.order_consignee));
        assertEquals("共1件商品", text(c, R.id.tv_order_product_num));
        assertEquals("¥128.00", text(c, R.id.tv_order_total));
        c.findViewById(R.id.btn_buy).performClick();
        assertEquals("请选择配送信息", ShadowToast.getTextOfLatestToast());

        // the located address: its mode lets the consignee be edited
        c.findViewById(2131230806).performClick();
        assertTrue(((CheckBox) c.findViewById(R.id.cb_current_loc)).isChecked());
        assertFalse(((CheckBox) c.findViewById(R.id.cb_default_loc)).isChecked());
        assertEquals(View.VISIBLE, c.findViewById(R.id.iv_consignee_edit).getVisibility());
        c.findViewById(R.id.order_consignee).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        EditText name = d.findViewById(R.id.et_consignee_name);
        EditText phone = d.findViewById(R.id.et_consignee_phone);
        name.setText(" ");
        d.findViewById(R.id.dialog_btn_sure).performClick();
        assertEquals("请输入收货人姓名", ShadowToast.getTextOfLatestToast());
        name.setText("王五");
        phone.setText("");
        d.findViewById(R.id.dialog_btn_sure).performClick();
        assertEquals("请输入收货人电话", ShadowToast.getTextOfLatestToast());
        phone.setText("1391234");
        d.findViewById(R.id.dialog_btn_sure).performClick();
        assertEquals("请输入正确电话号码", ShadowToast.getTextOfLatestToast());
        phone.setText("13912345678");
        d.findViewById(R.id.dialog_btn_sure).performClick();
        assertFalse(d.isShowing());
        assertEquals("收货人：王五", text(c, R.id.order_consignee));
        assertEquals("13912345678", text(c, R.id.order_phone));

        // 支付配送 in 南京 offers cash on delivery (128 >= 100); 同城当日达 costs 5
        assertEquals(2, payDelivery(c, 0, 1));
        assertEquals("货到付款", text(c, R.id.tv_payment));
        assertEquals("同城当日达", text(c, R.id.tv_shipping));
        assertEquals("¥5.00", text(c, R.id.tv_product_freight));
        assertEquals("¥133.00", text(c, R.id.tv_order_total));

        // invoice title: blank refused
        c.findViewById(R.id.rl_invoice_info).performClick();
        forResult(c, InvoiceInfoActivity.class, inv -> {
            inv.findViewById(2131230894).performClick();
            assertEquals("请填写发票抬头", ShadowToast.getTextOfLatestToast());
            assertFalse(inv.isFinishing());
            ((DeleteableEditText) inv.findViewById(R.id.edit_invoice)).setText(" 南京味道有限公司 ");
            inv.findViewById(2131230894).performClick();
        });
        assertEquals("南京味道有限公司", text(c, R.id.tv_invoice_info_detail));

        ((EditText) c.findViewById(R.id.et_buyers_message)).setText("下午送");
        Intent pay = submit(c);
        assertEquals("133.00", pay.getStringExtra("amount"));
        assertEquals("3", pay.getStringExtra("pay_id"));
        assertEquals("江苏省" + NANJING, pay.getStringExtra("address"));
        assertTrue(pay.getBooleanExtra("isFromOrderConfirm", false));
        assertFalse(pay.getStringExtra("order_sn").isEmpty());

        // done.php took the record out of the cart
        ShoppingCartActivity again = Robolectric.buildActivity(ShoppingCartActivity.class).setup().get();
        Host.until(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.VISIBLE, again.findViewById(R.id.layout_empty).getVisibility());
        assertEquals(0, CartTest.list(again).getAdapter().getCount());
    }

    @Test
    public void buyNowSavedAddressOutsideNanjingAndStockErrors() {
        // 苏式月饼: 36.00, stock 3
        OrderConfirmActivity a = buyNow("11", MOONCAKE, "36.00", 2);
        OrderConfirmActivity b = buyNow("11", MOONCAKE, "36.00", 2);
        OrderConfirmActivity c = buyNow("11", MOONCAKE, "36.00", 1);

        assertEquals("共2件商品", text(b, R.id.tv_order_product_num));
        payDelivery(b, 1, 2); // 在线支付, 门店自提 (no fee)
        Intent pay = submit(b);
        assertEquals("72.00", pay.getStringExtra("amount"));
        assertEquals("5", pay.getStringExtra("pay_id"));
        assertEquals(NANJING, pay.getStringExtra("address"));
        assertFalse(pay.getBooleanExtra("isFromOrderConfirm", false));

        // the saved address picker: 北京 leaves only online payment
        a.findViewById(R.id.rl_default_loc).performClick();
        forResult(a, DefaultAddrActivity.class, p -> {
            Host.until(() -> ((PullToRefreshListView) p.findViewById(R.id.data_list)).getRefreshableView().getAdapter().getCount() == 2);
            row(p, R.id.data_list, 1).findViewById(R.id.ll_default_addr).performClick();
            p.topbarLeftImg.performClick();
        });
        assertEquals("北京市海淀区中关村大街27号", text(a, R.id.tv_default_loc_detail));
        assertEquals(1, payDelivery(a, 0, 0));
        assertEquals("在线支付", text(a, R.id.tv_payment));
        assertEquals("¥82.00", text(a, R.id.tv_order_total));

        // 3 - 2 left 1: low stock (02)
        a.findViewById(R.id.btn_buy).performClick();
        Host.until(() -> "商品库存不足".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(a.isFinishing());

        payDelivery(c, 1, 0);
        submit(c);
        // none left: sold out (01)
        a.findViewById(R.id.btn_buy).performClick();
        Host.until(() -> "商品已售罄".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(a.isFinishing());
    }
}
