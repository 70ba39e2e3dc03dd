/*
 * Robolectric tests of the search screen: hot tags, tag and keyword search, paging by pull-up, and
 * the empty, error and blank-keyword cases. open() starts the screen, waits for its hot tags and
 * keeps the activity in a field that the view helpers read. Searches run either from a tag tap or
 * from the box's search key, and results fill a pull-to-refresh grid. Paging tests point the shop
 * at a temporary data set with extra goods through the shop.data property, and clear it
 * afterwards.
 */
package com.velritor.locbest;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.velritor.locbest.activity.*;
import com.velritor.locbest.model.GoodsModel;
import com.velritor.locbest.model.ShoppingCartModel;
import com.velritor.locbest.view.flowlayout.TagFlowLayout;
import com.velritor.locbest.view.pulltorefresh.PullToRefreshGridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;

/** Search: hot tags, tag and keyword search, paging, empty and error pages, blank keyword, tapped result. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    /**
     * Set by open(); view(), text(), grid() and the pull helper all read it, so open() must run
     * first.
     */
    private SearchActivity a;

    /** As MainActivity's search row: startActivity(new Intent(this, SearchActivity.class)). */
    private SearchActivity open() {
        a = Robolectric.buildActivity(SearchActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class)).setup().get();
        TagFlowLayout tags = a.findViewById(R.id.id_flowlayout);
        // The hot tags arrive from the shop, so the screen counts as ready once the flow layout
        // has children.
        Host.until(() -> tags.getChildCount() > 0);
        return a;
    }

    private <T extends View> T view(int id) {
        return a.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private GridView grid() {
        // The grid that the pull-to-refresh view wraps, which holds the results.
        return ((PullToRefreshGridView) view(R.id.refresh_home)).getRefreshableView();
    }

    /** Types into the search box and presses the keyboard's search key. */
    private void typeAndSearch(String text) {
        EditText box = view(R.id.et_search);
        box.setText(text);
        // Passing IME_ACTION_SEARCH plays the keyboard's search key, which starts the search.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    private void waitGrid(int count) {
        // Idling another 100ms lets the grid lay out its cells, so child views exist for cellName.
        Host.until(() -> view(R.id.refresh_home).getVisibility() == View.VISIBLE && grid().getCount() == count);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private String cellName(int position) {
        // getChildAt counts only on-screen cells, so the position is made relative to the first
        // visible one. For example, with row 3 first, position 5 is child 2.
        View cell = grid().getChildAt(position - grid().getFirstVisiblePosition());
        return ((TextView) cell.findViewById(R.id.tv_introduction)).getText().toString();
    }

    @Test
    public void tagAndKeywordSearchOpenTheTappedGoods() throws Exception {
        Host.fresh();
        open();
        TagFlowLayout tags = view(R.id.id_flowlayout);
        StringBuilder hot = new StringBuilder();
        // Each tag is followed by a space, hence the trailing space in the expected string.
        for (int i = 0; i < tags.getChildCount(); i++) {
            hot.append(((TextView) tags.getChildAt(i)).getText()).append(' ');
        }
        assertEquals("盐水鸭 大闸蟹 雨花茶 月饼 锅贴 茶叶蛋 梅花糕 碧螺春 ", hot.toString());

        // Tapping the second hot tag fills the box with its text, hides the hot-tag panel and
        // finds one goods.
        tags.getChildAt(1).performClick();
        waitGrid(1);
        assertEquals("大闸蟹", text(R.id.et_search));
        assertEquals(View.GONE, view(R.id.ll_search).getVisibility());
        assertEquals("阳澄湖大闸蟹 公4两母3两 8只", cellName(0));

        // The box keeps "茶" after the search, without the trailing punctuation that was typed.
        typeAndSearch("茶！@");
        assertEquals("茶", text(R.id.et_search));
        waitGrid(3);

        // a tap on position 1 opens the second goods, and the detail screen shows it
        grid().performItemClick(grid().getChildAt(1), 1, 1);
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals("6", ((GoodsModel) open.getSerializableExtra("goods")).getId());
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, open).setup().get();
        TextView name = detail.findViewById(R.id.product_name);
        Host.until(() -> name.getText().length() > 0);
        assertEquals("洞庭碧螺春 明前 100g", name.getText().toString());

        // buy now hands the order screen the goods' name and picture
        Host.login();
        detail.findViewById(R.id.buy_now_btn).performClick();
        // Buy now starts the order screen asynchronously, so the test waits until an activity has
        // been started.
        Host.until(() -> shadowOf(detail).peekNextStartedActivity() != null);
        List<?> bought = (List<?>) shadowOf(detail).getNextStartedActivity().getSerializableExtra("cartlist");
        ShoppingCartModel.Goods goods = (ShoppingCartModel.Goods) bought.get(0);
        assertEquals("洞庭碧螺春 明前 100g http://www.shop.example/images/g6.png", goods.getGoods_name() + " " + goods.getGoods_thumb());
    }

    @Test
    public void pullUpLoadsTheNextPages() throws Exception {
        // Adding 45 goods gives pages of 20, 20 and 5. The property is set before Host.fresh and
        // cleared in finally so later tests use the usual data.
        System.setProperty("shop.data", dataWithGiftPacks(45).toString());
        try {
            Host.fresh();
            open();
            // an earlier search of fewer than 20 goods leaves the next one free to page
            typeAndSearch("茶");
            waitGrid(3);
            typeAndSearch("礼包");
            waitGrid(20);
            pullUp();
            // Each pull-up adds one page: 20, then 40, then 45. Item 44 is the last added goods,
            // so its short name ends with 45.
            waitGrid(40);
            pullUp();
            waitGrid(45);
            assertEquals("礼包 45号", ((GoodsModel) grid().getItemAtPosition(44)).getShort_name());
        } finally {
            System.clearProperty("shop.data");
        }
    }

    @Test
    public void anEmptyLaterPageKeepsTheResults() throws Exception {
        // With exactly 40 goods the third page comes back empty.
        System.setProperty("shop.data", dataWithGiftPacks(40).toString());
        try {
            Host.fresh();
            open();
            typeAndSearch("礼包");
            waitGrid(20);
            pullUp();
            waitGrid(40);
            pullUp();
            // The empty third page still shows and then hides the waiting dialog, and the grid
            // keeps all 40 results.
            Dialog waiting = ShadowDialog.getLatestDialog();
            assertTrue(waiting.isShowing());
            Host.until(() -> !waiting.isShowing());
            assertEquals(View.VISIBLE, view(R.id.refresh_home).getVisibility());
            assertEquals(40, grid().getCount());
        } finally {
            System.clearProperty("shop.data");
        }
    }

    @Test
    public void blankKeywordEmptyResultAndErrorPage() throws Exception {
        Host.fresh();
        open();
        typeAndSearch("   ");
        // A blank keyword shakes the search bar instead of searching.
        assertNotNull(view(R.id.rl_search).getAnimation());
        // Real time passes before the idle; the hot-tag panel stays visible and no empty page
        // appears.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ShadowToast.shownToastCount()); // no request went out (the shop refuses a blank one)
        assertEquals(View.VISIBLE, view(R.id.ll_search).getVisibility());
        assertEquals(View.GONE, view(R.id.layout_empty).getVisibility());

        // A keyword with no matches shows the not-found text on the empty page, with no retry
        // button and the grid hidden.
        typeAndSearch("火星");
        Host.until(() -> view(R.id.layout_empty).getVisibility() == View.VISIBLE);
        assertEquals("没有找到相关商品", text(R.id.tv_empty));
        assertEquals(View.GONE, view(R.id.btn_empty).getVisibility());
        assertEquals(View.GONE, view(R.id.refresh_home).getVisibility());

        Host.shopDown();
        typeAndSearch("茶");
        // With the shop down, the empty page shows the network error text and a retry button. Once
        // the shop is back, the retry repeats the "茶" search and gets 3 results.
        Host.until(() -> view(R.id.btn_empty).getVisibility() == View.VISIBLE);
        assertEquals("网络不给力，请检查网络设置", text(R.id.tv_empty));
        assertEquals("重新加载", text(R.id.btn_empty));

        Host.shopUp();
        view(R.id.btn_empty).performClick();
        waitGrid(3);
        assertEquals(View.GONE, view(R.id.layout_empty).getVisibility());
    }

    /** A finger dragging the grid up from its last row, past the pull threshold. */
    private void pullUp() {
        PullToRefreshGridView pull = view(R.id.refresh_home);
        // Selecting the last item puts the grid at its end, and the idle lets that scroll settle
        // before the drag.
        grid().setSelection(grid().getCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        float x = pull.getWidth() / 2f;
        float y = pull.getHeight() - 10;
        // The step is 20dp in pixels. At density 1 the drag touches y, y-20, y-160 and lifts at
        // y-160, the last move's point.
        float step = 20 * pull.getResources().getDisplayMetrics().density;
        float[] ys = {y, y - step, y - 8 * step, y - 8 * step};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i < actions.length; i++) {
            // Events are 16ms apart from the down time. Each is recycled once dispatched.
            MotionEvent e = MotionEvent.obtain(down, down + i * 16, actions[i], x, ys[i], 0);
            pull.dispatchTouchEvent(e);
            e.recycle();
        }
    }

    /** The shop's data files with n more goods on sale, named "礼包 1号" … and found by "礼包". */
    private static Path dataWithGiftPacks(int n) throws Exception {
        // The directory's deleteOnExit is registered before its files, and deletions run in
        // reverse order of registration. So the files go first and the now-empty directory can be
        // removed.
        Path src = Paths.get("stubs/shop/data"), dir = Files.createTempDirectory("shop-data");
        dir.toFile().deleteOnExit();
        for (String f : src.toFile().list((d, name) -> name.endsWith(".json"))) {
            Files.copy(src.resolve(f), dir.resolve(f));
            dir.resolve(f).toFile().deleteOnExit();
        }
        // Each added goods is a deep copy of the first seeded one, with its own id, name and
        // keywords. For n = 45, ids run 1001 to 1045.
        JsonArray goods = JsonParser.parseString(Files.readString(src.resolve("goods.json"))).getAsJsonArray();
        for (int i = 1; i <= n; i++) {
            JsonObject g = goods.get(0).getAsJsonObject().deepCopy();
            g.addProperty("goods_id", String.valueOf(1000 + i));
            g.addProperty("goods_name", "礼包 " + i + "号");
            g.addProperty("keywords", "礼包");
            goods.add(g);
        }
        // Overwrites the copied goods.json in the temporary directory only; the source data stays
        // as it was.
        Files.writeString(dir.resolve("goods.json"), goods.toString());
        return dir;
    }
}
