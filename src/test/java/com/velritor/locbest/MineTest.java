/*
 * Covers the profile screens against the shop server's seeded user. Each test begins with
 * Host.fresh, and signed-in tests also call Host.login. Screens are built with Robolectric, and
 * because their requests answer on other threads, settled pumps the main looper until the waiting
 * dialog closes before any text is read. Navigation is checked by reading the intents each screen
 * recorded. Where a result matters, the test builds the target and feeds its result back with
 * receiveResult.
 */
package com.velritor.locbest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.velritor.locbest.activity.LoginActivity;
import com.velritor.locbest.activity.MineActivity;
import com.velritor.locbest.activity.MyInformationActivity;
import com.velritor.locbest.activity.MyOrderActivity;
import com.velritor.locbest.activity.SettingActivity;
import com.velritor.locbest.view.DeleteableEditText;
import com.velritor.locbest.view.WaitingDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** Mine and my information. */
@RunWith(RobolectricTestRunner.class)
public class MineTest {

    /**
     * Unchecked cast to whatever view type the call site assigns; a wrong type fails there with a
     * ClassCastException.
     */
    @SuppressWarnings("unchecked")
    private static <T extends View> T v(Activity a, int id) {
        return (T) a.findViewById(id);
    }

    /**
     * Assumes the id names a TextView on this activity; an id the layout lacks throws a
     * NullPointerException.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Waits until the screen's waiting dialog is the latest dialog and is closed again (its request answered). */
    private static void settled() {
        // Requiring a WaitingDialog as the latest dialog keeps an earlier, already closed dialog
        // of another kind from ending the wait too soon.
        Host.until(() -> ShadowDialog.getLatestDialog() instanceof WaitingDialog && !ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Consumes the next recorded start, so successive calls check successive starts; fails if it
     * names another class.
     */
    private static Intent next(Activity a, Class<?> expected) {
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(expected.getName(), i.getComponent().getClassName());
        return i;
    }

    @Test
    public void mineShowsPhoneCountsAndLinks() throws Exception {
        Host.fresh();
        Host.login();
        MineActivity mine = Robolectric.buildActivity(MineActivity.class).setup().get();
        // The order counts come from a request, so they are read only after its waiting dialog has
        // closed.
        settled();
        // seeded orders: 3 to pay, 2 to ship (one cash on delivery), 2 shipped
        assertEquals("3", text(mine, R.id.tv_non_count));
        assertEquals("2", text(mine, R.id.tv_already_count));
        assertEquals("2", text(mine, R.id.tv_complete_count));

        TextView name = v(mine, R.id.tv_login_or_register);
        // The phone shows masked, keeping the first three and last four digits: 13800138000
        // becomes 138****8000. Each click toggles between the masked and full forms.
        assertEquals("138****8000", name.getText().toString());
        name.performClick();
        assertEquals("13800138000", name.getText().toString());
        name.performClick();
        assertEquals("138****8000", name.getText().toString());

        // Row order matches the order list's page index: all orders opens page 0, then 1, 2 and 3,
        // each checked on a freshly built MyOrderActivity.
        int[] rows = {R.id.tv_look_all_order, R.id.layout_non, R.id.layout_already, R.id.layout_complete};
        for (int t = 0; t < rows.length; t++) {
            v(mine, rows[t]).performClick();
            Intent orders = next(mine, MyOrderActivity.class);
            MyOrderActivity list = Robolectric.buildActivity(MyOrderActivity.class, orders).setup().get();
            assertEquals(t, ((ViewPager) v(list, R.id.vp_order_list)).getCurrentItem());
        }
        v(mine, R.id.image_my_information).performClick();
        next(mine, MyInformationActivity.class);
        v(mine, R.id.image_setting).performClick();
        next(mine, SettingActivity.class);
    }

    @Test
    public void mineLoggedOutGoesThroughLogin() throws Exception {
        Host.fresh();
        MineActivity mine = Robolectric.buildActivity(MineActivity.class).setup().get();
        // With no stored user, the label shows the login prompt, and both the name and the
        // information links open LoginActivity by a plain start.
        assertEquals(mine.getString(R.string.login_or_register), text(mine, R.id.tv_login_or_register));
        v(mine, R.id.tv_login_or_register).performClick();
        next(mine, LoginActivity.class);
        v(mine, R.id.image_my_information).performClick();
        next(mine, LoginActivity.class);

        // This row instead starts login for a result, so the order list can open once login
        // succeeds.
        v(mine, R.id.layout_already).performClick();
        ShadowActivity.IntentForResult forLogin = shadowOf(mine).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), forLogin.intent.getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, forLogin.intent).setup().get();
        ((DeleteableEditText) v(login, R.id.edit_phone)).setText("13800138000");
        ((DeleteableEditText) v(login, R.id.edit_pwd)).setText("123456");
        v(login, R.id.btn_login).performClick();
        // Login finishes only after the shop answers, so the looper is pumped until the screen is
        // finishing.
        Host.until(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());

        // Hands the login result back on the same intent; MineActivity then opens the order list
        // with status 2.
        shadowOf(mine).receiveResult(forLogin.intent, Activity.RESULT_OK, null);
        assertEquals("2", next(mine, MyOrderActivity.class).getStringExtra("status"));
    }

    @Test
    public void myInformationSavesGenderAndBirthdayAndPicksAvatar() throws Exception {
        Host.fresh();
        Host.login();
        MyInformationActivity info = Robolectric.buildActivity(MyInformationActivity.class).setup().get();
        // Phone, gender and birthday come from the shop's stored profile for the seeded user.
        settled();
        assertEquals("13800138000", text(info, R.id.tv_phone));
        assertEquals("男", text(info, R.id.choose_gender));
        assertEquals("1990-05-20", text(info, R.id.tv_birthday));

        v(info, R.id.layout_gender).performClick();
        Dialog gender = ShadowDialog.getLatestDialog();
        gender.findViewById(R.id.tv_female).performClick();
        // Picking an option closes the dialog; the wait covers a posted dismissal before the label
        // is read.
        Host.until(() -> !gender.isShowing());
        assertEquals("女", text(info, R.id.choose_gender));

        v(info, R.id.layout_birthday).performClick();
        // The wait lets a posted show run before the picker is read as the latest dialog.
        Host.until(() -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so month 2 is March: 1988, 2, 15 shows as 1988-03-15.
        picker.updateDate(1988, 2, 15);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.until(() -> "1988-03-15".equals(text(info, R.id.tv_birthday)));
        // Waits for the save request to be answered before a new screen reloads the profile.
        settled();

        // A new screen reads the profile back from the shop, so these checks prove the change was
        // stored there and not only shown.
        MyInformationActivity again = Robolectric.buildActivity(MyInformationActivity.class).setup().get();
        settled();
        assertEquals("女", text(again, R.id.choose_gender));
        assertEquals("1988-03-15", text(again, R.id.tv_birthday));

        v(again, R.id.layout_name).performClick();
        Dialog nameDialog = ShadowDialog.getLatestDialog();
        ((EditText) nameDialog.findViewById(R.id.et_dialog_name)).setText("小明");
        nameDialog.findViewById(R.id.dialog_btn_sure).performClick();
        // The sure button closes the dialog at once, before the name request is answered.
        assertFalse(nameDialog.isShowing());
        assertEquals("小明", text(again, R.id.input_name));
        settled(); // the shop took the name: a new screen shows it
        MyInformationActivity third = Robolectric.buildActivity(MyInformationActivity.class).setup().get();
        settled();
        assertEquals("小明", text(third, R.id.input_name));

        // Storage is reported as mounted before the tap that starts the image pick.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        v(again, R.id.change_head_portrait).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(again).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());
        // Request code 2 marks the gallery pick, and 3 marks the crop that follows it.
        assertEquals(2, pick.requestCode);
        Uri photo = Uri.parse("content://media/external/images/media/7");
        // Returning the picked image makes the screen start a crop on the same Uri.
        shadowOf(again).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(photo));
        ShadowActivity.IntentForResult crop = shadowOf(again).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        assertEquals(photo, crop.intent.getData());
        assertEquals(3, crop.requestCode);
        // return-data asks the crop to send the bitmap itself in the data extra, which the result
        // below supplies.
        assertTrue(crop.intent.getBooleanExtra("return-data", false));
        Bitmap cropped = Bitmap.createBitmap(160, 160, Bitmap.Config.ARGB_8888);
        shadowOf(again).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
        // assertSame: the image view holds the very bitmap from the crop result.
        assertSame(cropped, ((BitmapDrawable) ((ImageView) v(again, R.id.image_user)).getDrawable()).getBitmap());
    }
}
