/*
 * Tests the shopping cart and holds the static helpers used by the other screen tests. These
 * helpers find a view by id in an activity, a dialog or a view, click it, read its text, scroll a
 * list to a given row and capture the next activity a click starts. cartWith fills the cart as a
 * user would: for each goods it opens its detail screen, adds the goods, waits for the badge to
 * change, and then opens the cart from the last detail screen. Each test starts from Host.fresh()
 * with a logged-in user, and its cart steps run against the shop's responses.
 */
package com.velritor.locbest;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.os.*;
import android.view.*;
import android.widget.*;

import com.velritor.locbest.activity.*;
import com.velritor.locbest.model.GoodsModel;
import com.velritor.locbest.model.ShoppingCartModel;
import com.velritor.locbest.view.pulltorefresh.PullToRefreshListView;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.util.List;

/** The cart; its small helpers serve the order and pay tests too. */
@RunWith(RobolectricTestRunner.class)
public class CartTest {

    @Before
    public void setUp() throws Exception {
        Host.fresh();
        Host.login();
    }

    /**
     * Fails with a ClassCastException if the view with that id is not a TextView.
     */
    static String text(Object in, int id) {
        return ((TextView) find(in, id)).getText().toString();
    }

    /**
     * Chooses the lookup by the type of the container; anything that is neither an Activity nor a
     * Dialog is cast to View.
     */
    static View find(Object in, int id) {
        return in instanceof Activity ? ((Activity) in).findViewById(id)
                : in instanceof Dialog ? ((Dialog) in).findViewById(id) : ((View) in).findViewById(id);
    }

    static void click(Object in, int id) {
        find(in, id).performClick();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Checks that the intent targets the expected class, then drives the activity to the resumed
     * state with that intent.
     */
    static <T extends Activity> T start(Class<T> cls, Intent i) {
        is(cls, i);
        return Robolectric.buildActivity(cls, i).setup().get();
    }

    static void is(Class<?> cls, Intent i) {
        // Compares the class name of the intent's component, so the intent must name one
        // explicitly.
        assertEquals(cls.getName(), i.getComponent().getClassName());
    }

    /** Clicks and returns the next screen the app starts (once the network has answered, if it must). */
    static Intent opens(Object in, int id) {
        return opens(find(in, id));
    }

    static Intent opens(View v) {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // Takes away every activity started earlier, so the intent returned below is the one this
        // click started.
        while (app.getNextStartedActivity() != null) {
            // screens started earlier
        }
        v.performClick();
        // Waits without removing the intent, then takes it on the next line.
        Host.until(() -> app.peekNextStartedActivity() != null);
        return app.getNextStartedActivity();
    }

    /** Row i of a list (or pull-to-refresh list), scrolled into view. */
    static View row(View listView, int i) {
        ListView list = list(listView);
        // Scrolls only when row i lies outside the visible window, because getChildAt only reaches
        // rows that are laid out.
        if (i < list.getFirstVisiblePosition() || i > list.getLastVisiblePosition()) {
            list.setSelection(i);
        }
        // Idles the main looper so the list lays out after setSelection.
        shadowOf(Looper.getMainLooper()).idle();
        // Child indices count from the first visible row; for example, row 5 with row 3 first
        // visible is child 2.
        return list.getChildAt(i - list.getFirstVisiblePosition());
    }

    static ListView list(View v) {
        // A pull-to-refresh list wraps a ListView; any other view must itself be a ListView.
        return v instanceof PullToRefreshListView ? ((PullToRefreshListView) v).getRefreshableView() : (ListView) v;
    }

    static int count(View listView) {
        // Counts through the adapter, so rows that are not laid out count too.
        return list(listView).getAdapter().getCount();
    }

    /** DetailActivity opened with the goods card as the home grid hands it, once goods_detail.php answered. */
    static DetailActivity detail(String id, String name, String price) {
        GoodsModel g = new GoodsModel();
        g.setId(id);
        g.setName(name);
        g.setShop_price(price);
        DetailActivity d = Robolectric.buildActivity(DetailActivity.class, new Intent().putExtra("goods", g)).setup().get();
        // The name is filled only once goods_detail.php has answered, so an empty name means the
        // screen is still loading.
        Host.until(() -> text(d, R.id.product_name).length() > 0);
        return d;
    }

    /** Adds each goods with DetailActivity's add-to-cart, then opens the cart from its cart button. */
    static ShoppingCartActivity cartWith(String... ids) {
        DetailActivity d = null;
        for (String id : ids) {
            // The copy in detail is effectively final for the lambda below, while d keeps the last
            // screen so the cart can be opened from it.
            DetailActivity detail = d = detail(id, "", "");
            String before = text(d, R.id.cart_num_tv);
            click(d, R.id.addcart_btn);
            // A change in the badge text means the shop confirmed the add; the next add only
            // starts after that.
            Host.until(() -> !text(detail, R.id.cart_num_tv).equals(before));
        }
        ShoppingCartActivity cart = start(ShoppingCartActivity.class, opens(d, R.id.cenel_order_btn));
        // Assumes the cart was empty and the ids are distinct, so there is one row per id.
        Host.until(() -> count(find(cart, R.id.data_list)) == ids.length);
        return cart;
    }

    @Test
    public void selectStepTypeDeleteAndSettle() {
        ShoppingCartActivity cart = cartWith("1", "11"); // 68.00 (stock 120), 36.00 (stock 3)
        View list = find(cart, R.id.data_list);
        click(row(list, 0), R.id.cb_cart_select);
        // Only row 0 is selected: 1 item, ¥68.00.
        assertEquals("结算(1) ¥68.00", text(cart, R.id.tv_cart_settlement) + " " + text(cart, R.id.tv_cart_total_price));
        click(cart, R.id.cb_cart_all);
        // Both selected: 68.00 + 36.00 = ¥104.00.
        assertEquals("结算(2) ¥104.00", text(cart, R.id.tv_cart_settlement) + " " + text(cart, R.id.tv_cart_total_price));

        // + goes through cart_update.php; the list read again shows the shop's count
        click(row(list, 0), R.id.tv_add);
        // Row 0 now counts 2: 2 × 68.00 + 36.00 = ¥172.00.
        Host.until(() -> text(row(list, 0), R.id.tv_number).equals("2") && text(cart, R.id.tv_cart_total_price).equals("¥172.00"));
        click(row(list, 1), R.id.tv_subtract);
        // Row 1 is at 1, so minus refuses and shows a toast.
        assertEquals("您购买的商品低于最低库存", toast());
        // a typed quantity is capped at the stock (3), then sent
        click(row(list, 1), R.id.tv_number);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) find(dialog, R.id.edit_number)).setText("5");
        click(dialog, R.id.dialog_btn_sure);
        // 5 is capped to 3: 2 × 68.00 + 3 × 36.00 = 136.00 + 108.00 = ¥244.00.
        Host.until(() -> text(row(list, 1), R.id.tv_number).equals("3") && text(cart, R.id.tv_cart_total_price).equals("¥244.00"));
        click(row(list, 1), R.id.tv_add);
        // At the stock of 3, plus refuses.
        assertEquals("您购买的商品超过最大库存", toast());

        // edit mode deletes the selected line
        cart.topbarRightTv.performClick();
        assertEquals("删除", text(cart, R.id.tv_cart_settlement));
        // Clicking the all box and then row 1's box leaves only row 1 chosen, so goods 11 is
        // deleted and goods 1 remains.
        click(cart, R.id.cb_cart_all);
        click(row(list, 1), R.id.cb_cart_select);
        click(cart, R.id.tv_cart_settlement);
        Host.until(() -> count(list) == 1);
        assertEquals("南京盐水鸭 整只装 800g", text(row(list, 0), R.id.tv_product_name));
        // Leaves edit mode, so the settlement button settles again.
        cart.topbarRightTv.performClick();

        // settle: buy.php, then the confirmation with the chosen goods
        click(cart, R.id.tv_cart_settlement);
        assertEquals("请选择要结算的商品", toast());
        click(row(list, 0), R.id.cb_cart_select);
        Intent confirm = opens(cart, R.id.tv_cart_settlement);
        is(OrderConfirmActivity.class, confirm);
        // False here marks a checkout from the cart; DetailTest's buy now sends true.
        assertFalse(confirm.getBooleanExtra("istobuy", true));
        @SuppressWarnings("unchecked")
        List<ShoppingCartModel.Goods> goods = (List<ShoppingCartModel.Goods>) confirm.getSerializableExtra("cartlist");
        // One line whose count of 2 comes from the earlier plus.
        assertEquals("1x2", goods.size() + "x" + goods.get(0).getGoods_number());
    }

    @Test
    public void typedQuantityComesBackWhenTheUpdateFails() throws Exception {
        ShoppingCartActivity cart = cartWith("1");
        View row = row(find(cart, R.id.data_list), 0);
        click(row, R.id.tv_number);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) find(dialog, R.id.edit_number)).setText("10");
        // The shop goes down only now, so only the quantity update fails and the cart itself stays
        // loaded.
        Host.shopDown();
        click(dialog, R.id.dialog_btn_sure);
        Host.until(() -> "网络不可用，请检查网络设置".equals(toast()));
        // Both the shown number and the stepper's own count return to 1.
        assertEquals("1", text(row, R.id.tv_number));
        assertEquals(1, ((com.velritor.locbest.view.AddSubtracterTextView) find(row, R.id.detail_addsub)).getNum());
    }

    @Test
    public void errorPageThenEmptyPage() throws Exception {
        Host.shopDown();
        ShoppingCartActivity cart = Robolectric.buildActivity(ShoppingCartActivity.class).setup().get();
        // With the shop down, the first load ends on the error page.
        Host.until(() -> text(cart, R.id.tv_empty).equals("网络不给力，请检查网络设置"));
        Host.shopUp();
        click(cart, R.id.btn_empty);
        // After the retry the cart loads but holds nothing, so the empty-cart text replaces the
        // error.
        Host.until(() -> text(cart, R.id.tv_empty).equals("购物车还是空的"));
        is(MainActivity.class, opens(cart, R.id.pic_empty));
    }
}
