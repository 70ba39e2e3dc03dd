/*
 * Covers the consignee address list and the add/edit form. Rows show names built from the local
 * region table, and a row's checkbox moves the default. Edit and delete go through each row's
 * icons. The form checks its fields in a fixed order, picks an area on three wheels and reports
 * back to the list. setUp logs in and loads regions. openList waits until both seeded addresses
 * are laid out, while openListDown returns at once for tests that expect an error page or changed
 * regions. Form results are passed to the list with receiveResult, and list changes are awaited
 * with Host.until because they follow shop replies.
 */
package com.velritor.locbest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.velritor.locbest.activity.ConsigneeAddressActivity;
import com.velritor.locbest.activity.IncreaseAddressActivity;
import com.velritor.locbest.common.GlobalConfig;
import com.velritor.locbest.model.ReceiverAddressModel;
import com.velritor.locbest.utils.PreferenceHelper;
import com.velritor.locbest.view.DeleteableEditText;
import com.velritor.locbest.view.sortlistview.CityModel;
import com.velritor.locbest.view.wheel.WheelView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.DbUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The address list (ConsigneeAddressActivity) and the add/edit form (IncreaseAddressActivity + AreaSelectionDialog). */
@RunWith(RobolectricTestRunner.class)
public class AddressTest {
    /**
     * Application context, used to build intents, read strings and read the default-address
     * preference.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        Host.fresh();
        Host.login();
        Host.regions();
    }

    @Test
    public void listShowsRegionNamesMakesDefaultEditsAndDeletes() {
        ConsigneeAddressActivity list = openList();
        ListView lv = list.findViewById(R.id.list_address);
        assertEquals("测试用户", text(row(lv, 0), R.id.tv_name));
        assertEquals("13800138000", text(row(lv, 0), R.id.tv_phone));
        assertEquals("北京市海淀区中关村大街27号", text(row(lv, 1), R.id.tv_address));
        // The default row's box is checked and disabled, so the default can move only by checking
        // another row.
        assertTrue(box(row(lv, 0)).isChecked());
        assertFalse(box(row(lv, 0)).isEnabled());
        assertFalse(box(row(lv, 1)).isChecked());

        box(row(lv, 1)).performClick();
        // Checking row 1 stores its id "2" as default_addr_id and unchecks row 0. Both are waited
        // on because the change goes through the shop.
        Host.until(() -> "2".equals(pref("default_addr_id")) && !box(row(lv, 0)).isChecked());
        assertTrue(box(row(lv, 1)).isChecked());
        assertFalse(box(row(lv, 1)).isEnabled());

        row(lv, 1).findViewById(R.id.iv_change).performClick();
        ShadowActivity.IntentForResult edit = shadowOf(list).getNextStartedActivityForResult();
        // The list opens the edit form with request code 12.
        assertEquals(12, edit.requestCode);
        IncreaseAddressActivity form = Robolectric.buildActivity(IncreaseAddressActivity.class, edit.intent).setup().get();
        assertEquals("李四", text(form, R.id.et_name));
        assertEquals("13900139000", text(form, R.id.et_phone_number));
        // The area line joins province, city and district with dashes. The detail field holds only
        // the street, which the list shows after city and district.
        assertEquals("北京-北京市-海淀区", text(form, R.id.tv_area));
        assertEquals("中关村大街27号", text(form, R.id.et_detail_address));

        row(lv, 0).findViewById(R.id.iv_clear).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // Delete asks for confirmation first. After Sure, the list reloads with one row and 李四
        // moves up to row 0.
        assertEquals(app.getString(R.string.sure_delete_message), text(confirm.findViewById(R.id.message)));
        confirm.findViewById(R.id.dialog_btn_sure).performClick();
        Host.until(() -> lv.getAdapter().getCount() == 1 && "李四".equals(text(row(lv, 0), R.id.tv_name)));
    }

    @Test
    public void formChecksInOrderPicksAreaWheelsAndSaves() {
        ConsigneeAddressActivity list = openList();
        ListView lv = list.findViewById(R.id.list_address);
        list.findViewById(R.id.right_tv).performClick();
        ShadowActivity.IntentForResult add = shadowOf(list).getNextStartedActivityForResult();
        IncreaseAddressActivity form = Robolectric.buildActivity(IncreaseAddressActivity.class, add.intent).setup().get();

        // Checks come in order: empty phone, malformed phone, and then, with name and detail
        // filled but no area chosen, incomplete information.
        form.findViewById(R.id.btn_save).performClick();
        assertEquals(app.getString(R.string.user_login_validate_phone_is_null), ShadowToast.getTextOfLatestToast());
        type(form, R.id.et_phone_number, "1380013");
        form.findViewById(R.id.btn_save).performClick();
        assertEquals(app.getString(R.string.user_login_validate_phone_is_error), ShadowToast.getTextOfLatestToast());
        type(form, R.id.et_phone_number, "13700137000");
        type(form, R.id.et_name, "王五");
        type(form, R.id.et_detail_address, "长安街1号");
        form.findViewById(R.id.btn_save).performClick();
        assertEquals("请输入完整信息", ShadowToast.getTextOfLatestToast());

        // Confirming without turning a wheel takes the first entries, 江苏-南京市-玄武区.
        form.findViewById(R.id.relayout_area).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.list_dialog_confirm).performClick();
        assertEquals("江苏-南京市-玄武区", text(form, R.id.tv_area));
        // opened a second time, the dialog offers the same areas
        form.findViewById(R.id.relayout_area).performClick();
        Dialog area = ShadowDialog.getLatestDialog();
        WheelView province = area.findViewById(R.id.province);
        WheelView district = area.findViewById(R.id.area);
        // Province index 1 is 北京 and district index 1 is 西城区. The city wheel stays on its first
        // entry, 北京市.
        province.setCurrentItem(1);
        district.setCurrentItem(1);
        area.findViewById(R.id.list_dialog_confirm).performClick();
        assertEquals("北京-北京市-西城区", text(form, R.id.tv_area));

        // After this toggle the saved address does not become the default: the preference stays
        // unset and row 0 keeps its check.
        form.findViewById(R.id.swit_default_address).performClick();
        form.findViewById(R.id.btn_save).performClick();
        Host.until(form::isFinishing);
        // Opened from this list, the form finishes with result code 11, which is passed straight
        // to the list so it reloads.
        assertEquals(11, shadowOf(form).getResultCode());
        assertNull(pref("default_addr_id"));
        shadowOf(list).receiveResult(add.intent, 11, shadowOf(form).getResultIntent());
        Host.until(() -> lv.getAdapter().getCount() == 3 && "王五".equals(text(row(lv, 2), R.id.tv_name)));
        assertEquals("北京市西城区长安街1号", text(row(lv, 2), R.id.tv_address));
        assertFalse(box(row(lv, 2)).isChecked());
        assertTrue(box(row(lv, 0)).isChecked());

        // edit: unchanged leaves at once; edited asks first; saved edit keeps the region ids
        row(lv, 0).findViewById(R.id.iv_change).performClick();
        ShadowActivity.IntentForResult edit = shadowOf(list).getNextStartedActivityForResult();
        // An untouched edit form leaves on back without a dialog. A second form is then built from
        // the same intent.
        IncreaseAddressActivity same = Robolectric.buildActivity(IncreaseAddressActivity.class, edit.intent).setup().get();
        same.findViewById(R.id.topbar_left_img).performClick();
        assertTrue(same.isFinishing());
        IncreaseAddressActivity changed = Robolectric.buildActivity(IncreaseAddressActivity.class, edit.intent).setup().get();
        type(changed, R.id.et_name, "张三");
        changed.findViewById(R.id.topbar_left_img).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.sure_to_giveup), text(ask.findViewById(R.id.message)));
        // Cancelling the give-up dialog keeps the edited form open, so it can still be saved.
        ask.findViewById(R.id.dialog_btn_cancel).performClick();
        assertFalse(changed.isFinishing());
        changed.findViewById(R.id.btn_save).performClick();
        Host.until(changed::isFinishing);
        shadowOf(list).receiveResult(edit.intent, 11, shadowOf(changed).getResultIntent());
        Host.until(() -> "张三".equals(text(row(lv, 0), R.id.tv_name)));
        // Only the name changed; the address still reads 南京市玄武区, so the stored region ids survived
        // the save, and the default stays "1".
        assertEquals("南京市玄武区中山路1号", text(row(lv, 0), R.id.tv_address));
        assertEquals("1", pref("default_addr_id"));
    }

    @Test
    public void addRefusedAtFiveAndErrorPageRetries() throws Exception {
        // The shop is down before the list opens, so the first load fails and the empty page shows
        // the no-network text.
        Host.shopDown();
        ConsigneeAddressActivity list = openListDown();
        View empty = list.findViewById(R.id.layout_empty);
        Host.until(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(app.getString(R.string.empty_no_net), text(list, R.id.tv_empty));
        Host.shopUp();
        // With the shop back up, the empty page's button loads the list again.
        list.findViewById(R.id.btn_empty).performClick();
        ListView lv = list.findViewById(R.id.list_address);
        Host.until(() -> lv.getAdapter().getCount() == 2 && lv.getChildCount() == 2);
        assertEquals(View.GONE, empty.getVisibility());

        // Adds addresses 3 to 5 and waits after each one for the count to reach n; for n = 3 the
        // phone typed is 13700137003.
        for (int n = 3; n <= 5; n++) {
            list.findViewById(R.id.right_tv).performClick();
            ShadowActivity.IntentForResult add = shadowOf(list).getNextStartedActivityForResult();
            IncreaseAddressActivity form = Robolectric.buildActivity(IncreaseAddressActivity.class, add.intent).setup().get();
            type(form, R.id.et_phone_number, "1370013700" + n);
            type(form, R.id.et_name, "收货人" + n);
            type(form, R.id.et_detail_address, "路" + n + "号");
            form.findViewById(R.id.relayout_area).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.list_dialog_confirm).performClick();
            assertEquals("江苏-南京市-玄武区", text(form, R.id.tv_area));
            form.findViewById(R.id.btn_save).performClick();
            Host.until(form::isFinishing);
            shadowOf(list).receiveResult(add.intent, 11, shadowOf(form).getResultIntent());
            final int count = n;
            Host.until(() -> lv.getAdapter().getCount() == count);
        }
        // With five addresses, add shows the limit toast and starts no form.
        list.findViewById(R.id.right_tv).performClick();
        assertEquals(app.getString(R.string.address_reach_limit), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(list).getNextStartedActivityForResult());
    }

    @Test
    public void editTakesTheDistrictOfItsOwnCity() throws Exception {
        // a 玄武区 under 苏州市 stands before 南京's in the local table
        DbUtils.create(GlobalConfig.getInstance().getGlobalDaoConfig()).saveAll(new Gson().<List<CityModel.AreaModel>>fromJson(
                "[{region_id:'999',parent_id:'11',region_name:'玄武区',region_type:'3',agency_id:'0'},"
                + "{region_id:'100',parent_id:'10',region_name:'玄武区',region_type:'3',agency_id:'0'}]",
                new TypeToken<List<CityModel.AreaModel>>() {}.getType()));
        // The test passes only if this save completes, so the edit must pick the district whose
        // parent is the address's own city.
        IncreaseAddressActivity form = edit(openList(), 0);
        form.findViewById(R.id.btn_save).performClick();
        Host.until(form::isFinishing);
    }

    @Test
    public void regionMissingLocallyLeavesOutItsName() {
        // With region 100 gone, the row drops its district name and the form's area line ends in a
        // bare dash.
        Host.dropRegion("100"); // 玄武区
        ConsigneeAddressActivity list = openListDown();
        ListView lv = list.findViewById(R.id.list_address);
        Host.until(() -> lv.getChildCount() == 2 && "南京市中山路1号".equals(text(row(lv, 0), R.id.tv_address)));
        assertEquals("江苏-南京市-", text(edit(list, 0), R.id.tv_area));
    }

    private static IncreaseAddressActivity edit(ConsigneeAddressActivity list, int i) {
        row(list.findViewById(R.id.list_address), i).findViewById(R.id.iv_change).performClick();
        // Taking the started intent consumes it from the list's queue.
        Intent edit = shadowOf(list).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(IncreaseAddressActivity.class, edit).setup().get();
    }

    @Test
    public void deleteConfirmedAfterARebindDeletesTheTappedAddress() {
        ConsigneeAddressActivity list = openList();
        ListView lv = list.findViewById(R.id.list_address);
        // Row 1's item is kept, so a new adapter item at position 0 shows that the shop's list has
        // arrived.
        Object other = lv.getAdapter().getItem(1);
        row(lv, 0).findViewById(R.id.iv_clear).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        lv.getAdapter().getView(1, row(lv, 1), lv); // the list binds a row again while the dialog is open
        // Sure must delete the row that was tapped, row 0, and not the row bound last; afterwards
        // 李四 leads the list.
        confirm.findViewById(R.id.dialog_btn_sure).performClick();
        Host.until(() -> lv.getAdapter().getItem(0) != other); // the shop's list arrived
        assertEquals("李四", ((ReceiverAddressModel) lv.getAdapter().getItem(0)).getConsignee());
    }

    @Test
    public void refreshChangesTheRowsOnTheUiThreadAndLeavesOutUnknownRegions() {
        ConsigneeAddressActivity list = openList();
        ListView lv = list.findViewById(R.id.list_address);
        Host.dropRegion("132"); // 海淀区, the second address's district
        List<Runnable> background = new ArrayList<>();
        // Background work is collected instead of run, so the test decides when the region lookup
        // happens.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        Object first = lv.getAdapter().getItem(0);
        box(row(lv, 1)).performClick();
        Host.until(() -> !background.isEmpty());
        background.get(0).run(); // the region names are looked up off the list's turn
        // Running the lookup alone leaves the adapter's items untouched; the rows change only once
        // the results are posted back.
        assertSame(first, lv.getAdapter().getItem(0));
        Host.until(() -> !box(row(lv, 0)).isChecked());
        // With district 132 dropped, row 1 shows "北京市中关村大街27号" without its district name.
        assertEquals("北京市中关村大街27号", text(row(lv, 1), R.id.tv_address));
    }

    @Test
    public void provinceWithoutCitiesLeavesTheLowerWheelsEmpty() {
        Host.dropRegion("14"); // 上海市, the only city of 上海
        // Built without an intent, this is a new, empty add form.
        IncreaseAddressActivity form = Robolectric.buildActivity(IncreaseAddressActivity.class).setup().get();
        form.findViewById(R.id.relayout_area).performClick();
        Dialog area = ShadowDialog.getLatestDialog();
        ((WheelView) area.findViewById(R.id.province)).setCurrentItem(2);
        // Province index 2 is 上海. With its only city dropped, the area line shows just the
        // province name.
        area.findViewById(R.id.list_dialog_confirm).performClick();
        assertEquals("上海", text(form, R.id.tv_area));
    }

    private ConsigneeAddressActivity openList() {
        ConsigneeAddressActivity list = openListDown();
        ListView lv = list.findViewById(R.id.list_address);
        // Two laid-out rows and a full row 0 address mean the shop's list and the region names
        // have both loaded.
        Host.until(() -> lv.getChildCount() == 2 && "南京市玄武区中山路1号".equals(text(row(lv, 0), R.id.tv_address)));
        return list;
    }

    private ConsigneeAddressActivity openListDown() {
        // Returns right after setup() without waiting for rows, for callers that wait on their own
        // condition.
        return Robolectric.buildActivity(ConsigneeAddressActivity.class, new Intent(app, ConsigneeAddressActivity.class))
                .setup().get();
    }

    private String pref(String key) {
        return PreferenceHelper.readString(app, "global_preference", key);
    }

    private static View row(ListView lv, int i) {
        // Returns null for a row that is not laid out; text(View, int) accepts that null.
        return lv.getChildAt(i);
    }

    private static CheckBox box(View row) {
        return row.findViewById(R.id.checkbox);
    }

    /** Types into the form field (a DeleteableEditText holds its EditText as child 0). */
    private static void type(Activity a, int id, String s) {
        ((TextView) ((ViewGroup) a.findViewById(id)).getChildAt(0)).setText(s);
    }

    private static String text(Activity a, int id) {
        // Reads form fields and plain text views alike through text(View).
        return text(a.findViewById(id));
    }

    private static String text(View row, int id) {
        return row == null ? null : text(row.findViewById(id));
    }

    private static String text(View v) {
        // A DeleteableEditText returns its text through its own getText; any other view is read as
        // a TextView.
        return v instanceof DeleteableEditText ? ((DeleteableEditText) v).getText() : ((TextView) v).getText().toString();
    }
}
