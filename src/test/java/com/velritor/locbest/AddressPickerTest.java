/*
 * Exercises the two address pickers. The default picker lists the user's stored addresses with the
 * current default checked, adds one through IncreaseAddressActivity and hands back the address
 * last checked. The current picker follows a location fix and the map centre, searches places and
 * returns the chosen one. Every test starts logged in through setUp. Results between screens are
 * handed back by hand with receiveResult. Rows are read from the ListView inside the
 * PullToRefreshListView and waited for through Host.until, because list contents arrive
 * asynchronously.
 */
package com.velritor.locbest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.velritor.locbest.activity.CurrentAddrActivity;
import com.velritor.locbest.activity.DefaultAddrActivity;
import com.velritor.locbest.activity.IncreaseAddressActivity;
import com.velritor.locbest.model.ReceiverAddressModel;
import com.velritor.locbest.utils.PreferenceHelper;
import com.velritor.locbest.view.pulltorefresh.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** The default address picker (DefaultAddrActivity) and the current address picker (CurrentAddrActivity). */
@RunWith(RobolectricTestRunner.class)
public class AddressPickerTest {
    /**
     * Robolectric's application context, used to build intents and to read and write preferences.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Runs before each test, so every test begins from the same reset, logged-in state.
        Host.fresh();
        Host.login();
    }

    @Test
    public void defaultPickerShowsStoredDefaultAddsAndReturnsTheChosenOne() {
        // Rows here show region names, as in "南京市玄武区中山路1号", so the region data is loaded first.
        Host.regions();
        // stored by an earlier choice in this picker
        PreferenceHelper.write(app, "global_preference", "default_addr_id", "1");
        DefaultAddrActivity picker = Robolectric.buildActivity(DefaultAddrActivity.class,
                new Intent(app, DefaultAddrActivity.class)).setup().get();
        // setup() returns before the rows arrive, so the test waits for both addresses to be laid
        // out.
        ListView lv = list(picker);
        Host.until(() -> lv.getChildCount() == 2);
        assertEquals("测试用户", text(lv.getChildAt(0), R.id.tv_default_addr_name));
        assertEquals("南京市玄武区中山路1号", text(lv.getChildAt(0), R.id.tv_default_addr));
        assertEquals("北京市海淀区中关村大街27号", text(lv.getChildAt(1), R.id.tv_default_addr));
        // Row 0 is checked because its id matches the "1" stored as default_addr_id above.
        assertTrue(checked(lv, 0, R.id.cb_default_addr));
        assertFalse(checked(lv, 1, R.id.cb_default_addr));

        picker.findViewById(R.id.topbar_right_tv).performClick();
        ShadowActivity.IntentForResult add = shadowOf(picker).getNextStartedActivityForResult();
        // The picker starts the add form with request code 13; that same intent is later paired
        // with the form's result.
        assertEquals(13, add.requestCode);
        IncreaseAddressActivity form = Robolectric.buildActivity(IncreaseAddressActivity.class, add.intent).setup().get();
        type(form, R.id.et_phone_number, "13700137000");
        type(form, R.id.et_name, "王五");
        type(form, R.id.et_detail_address, "珠江路8号");
        form.findViewById(R.id.relayout_area).performClick();
        // Confirming without turning a wheel takes the first area, so the detail "珠江路8号" is listed
        // as "南京市玄武区珠江路8号".
        ShadowDialog.getLatestDialog().findViewById(R.id.list_dialog_confirm).performClick();
        form.findViewById(R.id.btn_save).performClick();
        Host.until(form::isFinishing);
        // Opened from this picker, the form answers with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        shadowOf(picker).receiveResult(add.intent, Activity.RESULT_OK, shadowOf(form).getResultIntent());
        Host.until(() -> lv.getChildCount() == 3);
        assertEquals("南京市玄武区珠江路8号", text(lv.getChildAt(2), R.id.tv_default_addr));
        // The newly added address becomes the checked one, and the earlier default row is
        // unchecked.
        assertTrue(checked(lv, 2, R.id.cb_default_addr));
        assertFalse(checked(lv, 0, R.id.cb_default_addr));

        lv.getChildAt(1).findViewById(R.id.ll_default_addr).performClick();
        // The row click posts its update; idling the main looper applies it before the checkboxes
        // are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(checked(lv, 1, R.id.cb_default_addr));
        assertFalse(checked(lv, 2, R.id.cb_default_addr));
        // Back finishes with RESULT_OK and puts the checked address, id "2", in the "defaultaddr"
        // extra. It also stores that id as default_addr_id.
        picker.findViewById(R.id.topbar_left_img).performClick();
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        ReceiverAddressModel chosen = (ReceiverAddressModel) shadowOf(picker).getResultIntent()
                .getSerializableExtra("defaultaddr");
        assertEquals("2", chosen.getAddress_id());
        assertEquals("北京市海淀区中关村大街27号", chosen.getAddress());
        assertEquals("2", PreferenceHelper.readString(app, "global_preference", "default_addr_id"));
    }

    @Test
    public void currentPickerLocatesFollowsTheMapSearchesAndReturnsThePlace() {
        CurrentAddrActivity picker = Robolectric.buildActivity(CurrentAddrActivity.class,
                new Intent(app, CurrentAddrActivity.class)).setup().get();
        ListView lv = list(picker);
        MapView map = picker.findViewById(R.id.bmapView);
        // the location fix (南京, 中山路) centres the map and lists the places nearest to it
        Host.until(() -> lv.getAdapter().getCount() == 10 && lv.getChildCount() > 1);
        assertEquals("鼓楼广场", text(lv.getChildAt(0), R.id.tv_current_addr_name));
        assertEquals("珠江路地铁站", text(lv.getChildAt(1), R.id.tv_current_addr_name));
        // The map centre equals the fix's latitude to within 1e-9.
        assertEquals(32.0603, map.getMap().getMapStatus().target.latitude, 1e-9);

        // the user moves the map: the places follow its centre
        map.getMap().animateMapStatus(MapStatusUpdateFactory.newLatLngZoom(new LatLng(32.0247, 118.7945), 17f));
        // The first row turning into 夫子庙 shows the places were fetched again around the new
        // centre.
        Host.until(() -> "夫子庙".equals(text(lv.getChildAt(0), R.id.tv_current_addr_name)));
        assertEquals("江苏省南京市秦淮区贡院街152号", text(lv.getChildAt(0), R.id.tv_current_addr));
        // 定位 asks the device again and goes back to the fix
        picker.findViewById(R.id.iv_locate).performClick();
        // After locating again, the list goes back to the places around the fix.
        Host.until(() -> "鼓楼广场".equals(text(lv.getChildAt(0), R.id.tv_current_addr_name)));

        EditText search = picker.findViewById(R.id.et_search);
        View bar = picker.findViewById(R.id.rl_search);
        // A blank query is refused: the search bar gets a shake animation. After the queued work
        // runs, the ten nearby places are still listed.
        search.setText("  ");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertNotNull(bar.getAnimation());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(10, lv.getAdapter().getCount());

        // A real query replaces the list with its two matches once the search reply arrives.
        search.setText("广场");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Host.until(() -> lv.getAdapter().getCount() == 2 && "鼓楼广场".equals(text(lv.getChildAt(0), R.id.tv_current_addr)));
        assertEquals("德基广场", text(lv.getChildAt(1), R.id.tv_current_addr));

        // picking a place moves the map there and keeps the list the user chose from
        lv.getChildAt(1).findViewById(R.id.rl_current_addr).performClick();
        // Idling applies the row click before the checkbox and map are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(checked(lv, 1, R.id.cb_select_addr));
        assertEquals(32.0447, map.getMap().getMapStatus().target.latitude, 1e-9);
        // Moving the map to the picked place does not fetch nearby places again; the two search
        // results stay.
        assertEquals(2, lv.getAdapter().getCount());
        picker.findViewById(R.id.topbar_left_img).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // The "curraddr" extra holds the picked place's text, here "南京市德基广场".
        assertEquals("南京市德基广场", shadowOf(picker).getResultIntent().getStringExtra("curraddr"));
    }

    private static ListView list(Activity a) {
        // data_list is a PullToRefreshListView; its rows live in the ListView returned by
        // getRefreshableView.
        return ((PullToRefreshListView) a.findViewById(R.id.data_list)).getRefreshableView();
    }

    private static boolean checked(ListView lv, int row, int id) {
        // getChildAt counts only laid-out rows, so the row must be on screen, or the call throws.
        return ((CheckBox) lv.getChildAt(row).findViewById(id)).isChecked();
    }

    /**
     * Writes into child 0 of the field's view group, which is the text view inside the form field.
     */
    private static void type(Activity a, int id, String s) {
        ((TextView) ((ViewGroup) a.findViewById(id)).getChildAt(0)).setText(s);
    }

    private static String text(View row, int id) {
        // Returns null for a row not yet laid out, so a wait condition is simply false instead of
        // throwing.
        return row == null ? null : ((TextView) row.findViewById(id)).getText().toString();
    }
}
