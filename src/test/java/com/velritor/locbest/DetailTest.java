/*
 * Tests the goods detail screen. It is opened with a GoodsModel under "goods", as the home grid
 * does, and everything else comes from the shop. The test checks the loaded fields, the picture
 * pager and its dot indicator, the web view content, the quantity stepper against stock,
 * add-to-cart with the badge, and buy now. When logged out, each action first goes to
 * LoginActivity; loginFor completes that login and hands the result back, after which the action
 * continues. Helpers read views from the activity held in the field, which open sets.
 */
package com.velritor.locbest;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.velritor.locbest.activity.*;
import com.velritor.locbest.common.GlobalConfig;
import com.velritor.locbest.model.GoodsModel;
import com.velritor.locbest.model.ShoppingCartModel;
import com.velritor.locbest.utils.PreferenceHelper;
import com.velritor.locbest.view.DeleteableEditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Goods detail, logged in and logged out. */
@RunWith(RobolectricTestRunner.class)
public class DetailTest {

    /**
     * The screen under test; open sets it, and every helper below reads from it.
     */
    private DetailActivity a;

    /** As the home grid's cell does: the goods card of index.php under "goods". */
    private void open(String id, String name, String price) {
        GoodsModel g = new GoodsModel();
        g.setId(id);
        g.setName(name);
        g.setShop_price(price);
        a = Robolectric.buildActivity(DetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class).putExtra("goods", g)).setup().get();
    }

    private void waitLoaded() {
        Host.until(() -> text(R.id.product_name).length() > 0);
    }

    private String text(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        a.findViewById(id).performClick();
    }

    private Intent waitStarted() {
        // Waits until an activity has been started, then removes that intent and returns it.
        Host.until(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity();
    }

    private void waitBadge(String count) {
        // The badge counts only when it is visible and shows the expected count.
        Host.until(() -> a.findViewById(R.id.cart_num_tv).getVisibility() == View.VISIBLE
                && text(R.id.cart_num_tv).equals(count));
    }

    private String webData() {
        // The HTML most recently passed to the web view through loadDataWithBaseURL.
        return shadowOf((WebView) a.findViewById(R.id.wv_detail)).getLastLoadDataWithBaseURL().data;
    }

    /** The goods that buy now hands to OrderConfirmActivity: id, name, count. */
    private static String bought(Intent confirm) {
        List<?> list = (List<?>) confirm.getSerializableExtra("cartlist");
        // Buy now hands over exactly one line.
        assertEquals(1, list.size());
        ShoppingCartModel.Goods g = (ShoppingCartModel.Goods) list.get(0);
        return g.getGoods_id() + " " + g.getGoods_name() + " " + g.getGoods_number();
    }

    /** Colours of the indicator's dots as drawn now. */
    private List<Integer> dots() {
        List<Integer> colors = new ArrayList<>();
        // This canvas overrides drawCircle only to record each paint colour, in drawing order; the
        // 320 × 40 bitmap merely gives it somewhere to draw.
        Canvas canvas = new Canvas(Bitmap.createBitmap(320, 40, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawCircle(float cx, float cy, float radius, Paint paint) {
                colors.add(paint.getColor());
            }
        };
        a.findViewById(R.id.bigpic_indicator).draw(canvas);
        return colors;
    }

    @Test
    public void detailShowsTheGoodsAndBuysWithinStock() throws Exception {
        Host.fresh();
        Host.login();
        open("11", "苏式鲜肉月饼 6只", "36.00");
        waitLoaded();
        assertEquals("苏式鲜肉月饼 6只", text(R.id.product_name));
        assertEquals("¥36.00", text(R.id.tv_product_price));
        assertEquals("品牌：稻香", text(R.id.product_brand));
        assertEquals("商品编号：LB00011", text(R.id.product_goodsid));
        assertEquals("库存：3", text(R.id.product_inventory));
        assertEquals("重量：480g", text(R.id.product_weight));
        // The cart is empty after Host.fresh(), so the badge stays hidden.
        assertEquals(View.GONE, a.findViewById(R.id.cart_num_tv).getVisibility());

        // the screen gives its pager another id once loaded: it is the indicator's sibling
        ViewPager pictures = (ViewPager) ((ViewGroup) a.findViewById(R.id.bigpic_indicator).getParent()).getChildAt(0);
        assertEquals(2, pictures.getAdapter().getCount());
        List<Integer> dots = dots();
        assertEquals(2, dots.size());
        // The current dot is drawn in a different colour from the other one.
        assertNotEquals(dots.get(0), dots.get(1));
        pictures.setCurrentItem(1);
        // After moving to page 1, the second dot takes the first dot's earlier colour, the colour
        // of the current page.
        assertEquals(dots.get(0), dots().get(1));
        // its state saves with the pictures, as when it goes to the background
        ReflectionHelpers.callInstanceMethod(a, "onSaveInstanceState", ReflectionHelpers.ClassParameter.from(Bundle.class, new Bundle()));

        assertTrue(webData().contains("酥皮层层，鲜肉多汁"));
        click(R.id.btn_story);
        // The story button loads different HTML into the same web view.
        assertTrue(webData().contains("苏式月饼以酥皮著称"));

        // The count starts at 1: two taps reach the stock of 3, and the third is refused with a
        // toast.
        for (int i = 0; i < 3; i++) {
            click(R.id.tv_add);
        }
        assertEquals("3", text(R.id.tv_number));
        assertEquals("您购买的商品超过最大库存", ShadowToast.getTextOfLatestToast());

        click(R.id.addcart_btn);
        // The badge shows the 3 just added.
        waitBadge("3");

        click(R.id.buy_now_btn);
        Intent confirm = waitStarted();
        assertEquals(OrderConfirmActivity.class.getName(), confirm.getComponent().getClassName());
        // True marks buy now, as opposed to checkout from the cart.
        assertTrue(confirm.getBooleanExtra("istobuy", false));
        assertEquals("11 苏式鲜肉月饼 6只 3", bought(confirm));

        click(R.id.cenel_order_btn);
        assertEquals(ShoppingCartActivity.class.getName(), waitStarted().getComponent().getClassName());
    }

    @Test
    public void loggedOutEachActionLogsInFirstThenCarriesOn() throws Exception {
        Host.fresh();
        open("1", "南京盐水鸭 整只装 800g", "68.00");
        waitLoaded();

        click(R.id.cenel_order_btn);
        loginFor();
        // Once the login result is back, the screen carries on and opens the cart.
        assertEquals(ShoppingCartActivity.class.getName(), waitStarted().getComponent().getClassName());

        // Logs out before each action, so that action again requires a login first.
        logout();
        click(R.id.addcart_btn);
        loginFor();
        waitBadge("1");

        logout();
        click(R.id.buy_now_btn);
        loginFor();
        Intent confirm = waitStarted();
        assertEquals(OrderConfirmActivity.class.getName(), confirm.getComponent().getClassName());
        // Buy now without using the stepper hands over a count of 1.
        assertEquals("1 南京盐水鸭 整只装 800g 1", bought(confirm));
    }

    @Test
    public void networkErrorPageRetriesAndSoldOutStepper() throws Exception {
        Host.fresh();
        Host.login();
        // The shop is down before the screen opens, so the first load fails.
        Host.shopDown();
        open("10", "太湖银鱼干 250g", "56.00");
        Host.until(() -> a.findViewById(R.id.layout_empty).getVisibility() == View.VISIBLE);
        assertEquals("网络不给力，请检查网络设置", text(R.id.tv_empty));
        // The buy bar stays hidden while the error page shows.
        assertEquals(View.GONE, a.findViewById(R.id.rl_bottom).getVisibility());
        Host.shopUp();
        click(R.id.btn_empty);
        waitLoaded();
        assertEquals(View.GONE, a.findViewById(R.id.layout_empty).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.rl_bottom).getVisibility());
        assertEquals("库存：0", text(R.id.product_inventory));

        click(R.id.tv_number);
        // With a stock of 0, tapping the number shows the sold-out toast.
        assertEquals("商品售罄", ShadowToast.getTextOfLatestToast());
    }

    /** Follows the LoginActivity started for a result, logs in, hands the result back. */
    private void loginFor() {
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        // Code 4 is the value that this screen sends in gotologin.
        assertEquals(4, intent.getIntExtra("gotologin", 0));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        ((DeleteableEditText) login.findViewById(R.id.edit_phone)).setText("13800138000");
        ((DeleteableEditText) login.findViewById(R.id.edit_pwd)).setText("123456");
        login.findViewById(R.id.btn_login).performClick();
        // Login ends by finishing the activity, so the test waits for that.
        Host.until(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        // Robolectric does not hand results between activities by itself, so the login's result
        // code and intent are delivered to the detail screen here.
        shadowOf(a).receiveResult(intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
    }

    /** What SettingActivity's logout leaves: no stored user, login_status false. */
    private void logout() {
        GlobalConfig.getInstance().clearUserData();
        PreferenceHelper.write(RuntimeEnvironment.getApplication(), "global_preference", "login_status", false);
        // Runs the main-thread work that the logout leaves pending.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
    }
}
