package com.velritor.locbest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.velritor.locbest.activity.DetailActivity;
import com.velritor.locbest.activity.MainActivity;
import com.velritor.locbest.activity.OrderConfirmActivity;
import com.velritor.locbest.activity.ShoppingCartActivity;
import com.velritor.locbest.model.GoodsModel;
import com.velritor.locbest.model.ShoppingCartModel;
import com.velritor.locbest.view.pulltorefresh.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class CartTest {

    @Before
    public void setUp() throws Exception {
        Host.fresh();
        Host.login();
    }

    /** Puts goods into the cart through DetailActivity's add-to-cart, then opens the cart from its cart button. */
    static ShoppingCartActivity cartWith(String... goodsIds) {
        DetailActivity detail = null;
        for (String id : goodsIds) {
            GoodsModel goods = new GoodsModel();
            goods.setId(id);
            detail = Robolectric.buildActivity(DetailActivity.class,
                    new Intent().putExtra("goods", goods)).setup().get();
            DetailActivity d = detail;
            Host.until(() -> text(d, R.id.product_name).length() > 0);
            String before = text(d, R.id.cart_num_tv);
            d.findViewById(R.id.addcart_btn).performClick();
            Host.until(() -> !text(d, R.id.cart_num_tv).equals(before));
        }
        Intent next = opens(detail.findViewById(R.id.cenel_order_btn));
        assertEquals(ShoppingCartActivity.class.getName(), next.getComponent().getClassName());
        ShoppingCartActivity cart = Robolectric.buildActivity(ShoppingCartActivity.class, next).setup().get();
        Host.until(() -> list(cart).getAdapter().getCount() == goodsIds.length);
        return cart;
    }

    /** Clicks the view and returns the next screen the app starts (once the network has answered, if it must). */
    static Intent opens(View view) {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        while (app.getNextStartedActivity() != null) {
            // earlier screens
        }
        view.performClick();
        Host.until(() -> app.peekNextStartedActivity() != null);
        return app.getNextStartedActivity();
    }

    static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static ListView list(ShoppingCartActivity cart) {
        return ((PullToRefreshListView) cart.findViewById(R.id.data_list)).getRefreshableView();
    }

    static View row(ShoppingCartActivity cart, int i) {
        shadowOf(Looper.getMainLooper()).idle();
        return list(cart).getChildAt(i);
    }

    private static String number(ShoppingCartActivity cart, int i) {
        return ((TextView) row(cart, i).findViewById(R.id.tv_number)).getText().toString();
    }

    @Test
    public void selectStepTypeDeleteAndSettle() {
        ShoppingCartActivity cart = cartWith("1", "11"); // 68.00 (stock 120), 36.00 (stock 3)
        assertEquals("结算(0)", text(cart, R.id.tv_cart_settlement));
        assertEquals("¥0.00", text(cart, R.id.tv_cart_total_price));

        row(cart, 0).findViewById(R.id.cb_cart_select).performClick();
        assertEquals("结算(1)", text(cart, R.id.tv_cart_settlement));
        assertEquals("¥68.00", text(cart, R.id.tv_cart_total_price));
        cart.findViewById(R.id.cb_cart_all).performClick();
        assertEquals("结算(2)", text(cart, R.id.tv_cart_settlement));
        assertEquals("¥104.00", text(cart, R.id.tv_cart_total_price));
        assertTrue(((CheckBox) row(cart, 1).findViewById(R.id.cb_cart_select)).isChecked());

        // + on the first line: cart_update.php, and the list read again shows the shop's count
        row(cart, 0).findViewById(R.id.tv_add).performClick();
        Host.until(() -> number(cart, 0).equals("2") && text(cart, R.id.tv_cart_total_price).equals("¥172.00"));
        // the minimum is refused
        row(cart, 1).findViewById(R.id.tv_subtract).performClick();
        assertEquals("您购买的商品低于最低库存", ShadowToast.getTextOfLatestToast());
        // a typed quantity is capped at the stock (3) and sent
        row(cart, 1).findViewById(R.id.tv_number).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_number)).setText("5");
        assertEquals("3", ((EditText) dialog.findViewById(R.id.edit_number)).getText().toString());
        dialog.findViewById(R.id.dialog_btn_sure).performClick();
        Host.until(() -> number(cart, 1).equals("3") && text(cart, R.id.tv_cart_total_price).equals("¥244.00"));
        // above the stock is refused
        row(cart, 1).findViewById(R.id.tv_add).performClick();
        assertEquals("您购买的商品超过最大库存", ShadowToast.getTextOfLatestToast());

        // edit mode: delete the selected line
        cart.topbarRightTv.performClick();
        assertEquals("删除", text(cart, R.id.tv_cart_settlement));
        cart.findViewById(R.id.cb_cart_all).performClick();
        row(cart, 1).findViewById(R.id.cb_cart_select).performClick();
        cart.findViewById(R.id.tv_cart_settlement).performClick();
        Host.until(() -> list(cart).getAdapter().getCount() == 1);
        assertEquals("南京盐水鸭 整只装 800g", ((TextView) row(cart, 0).findViewById(R.id.tv_product_name)).getText());
        cart.topbarRightTv.performClick();
        assertEquals("结算(0)", text(cart, R.id.tv_cart_settlement));

        // settle: nothing chosen is refused, then buy.php opens the confirmation with the chosen goods
        cart.findViewById(R.id.tv_cart_settlement).performClick();
        assertEquals("请选择要结算的商品", ShadowToast.getTextOfLatestToast());
        row(cart, 0).findViewById(R.id.cb_cart_select).performClick();
        Intent confirm = opens(cart.findViewById(R.id.tv_cart_settlement));
        assertEquals(OrderConfirmActivity.class.getName(), confirm.getComponent().getClassName());
        assertFalse(confirm.getBooleanExtra("istobuy", true));
        @SuppressWarnings("unchecked")
        ArrayList<ShoppingCartModel.Goods> goods =
                (ArrayList<ShoppingCartModel.Goods>) confirm.getSerializableExtra("cartlist");
        assertEquals(1, goods.size());
        assertEquals("1", goods.get(0).getGoods_id());
        assertEquals("2", goods.get(0).getGoods_number());
    }

    @Test
    public void errorPageThenEmptyPage() throws Exception {
        Host.shopDown();
        ShoppingCartActivity cart = Robolectric.buildActivity(ShoppingCartActivity.class,
                new Intent().setClassName("com.velritor.locbest", ShoppingCartActivity.class.getName())).setup().get();
        Host.until(() -> text(cart, R.id.tv_empty).equals("网络不给力，请检查网络设置"));
        assertEquals("重新加载", text(cart, R.id.btn_empty));
        assertEquals(View.VISIBLE, cart.findViewById(R.id.layout_empty).getVisibility());
        assertEquals(View.GONE, cart.findViewById(R.id.ll_cart).getVisibility());

        Host.shopUp();
        cart.findViewById(R.id.btn_empty).performClick();
        Host.until(() -> text(cart, R.id.tv_empty).equals("购物车还是空的"));
        assertEquals("去逛逛", text(cart, R.id.btn_empty));
        assertEquals(View.GONE, cart.findViewById(R.id.data_list).getVisibility());
        assertEquals(MainActivity.class.getName(),
                opens(cart.findViewById(R.id.pic_empty)).getComponent().getClassName());
    }
}
