/*
 * Runs the account-safety screens end to end under Robolectric: each step clicks a view, checks
 * the intent that click started and builds the next activity from it. The phone change takes its
 * SMS code from the ShopServer stub and waits with Host.until for the toast or the finish that
 * follows each request. The new number is then checked in the logged-in user, in preferences, on a
 * fresh account screen and by logging in again with it.
 */
package com.velritor.locbest;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.velritor.locbest.activity.AccountSafeActivity;
import com.velritor.locbest.activity.FixPhoneActivity;
import com.velritor.locbest.activity.ForgotPwdActivity;
import com.velritor.locbest.activity.LoginActivity;
import com.velritor.locbest.activity.MineActivity;
import com.velritor.locbest.activity.MyInformationActivity;
import com.velritor.locbest.common.GlobalConfig;
import com.velritor.locbest.utils.PreferenceHelper;
import com.velritor.locbest.view.DeleteableEditText;
import com.velritor.shopstub.ShopServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Account safety: bound phone, change password, change phone. */
@RunWith(RobolectricTestRunner.class)
public class AccountSafeTest {

    private static final String NEW_PHONE = "13900001111";

    private static Intent next(Activity a, Class<?> expected) {
        // Each call takes the next intent from the activity's queue of started intents, so calls
        // check starts in order.
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(expected.getName(), i.getComponent().getClassName());
        return i;
    }

    private static void type(Activity a, int id, String text) {
        ((DeleteableEditText) a.findViewById(id)).setText(text);
    }

    private static void click(Activity a, int id) {
        View view = a.findViewById(id);
        view.performClick();
    }

    private static String bound(AccountSafeActivity safe) {
        return ((TextView) safe.findViewById(R.id.bind)).getText().toString();
    }

    @Test
    public void changePhoneIsRecordedAndLogsIn() throws Exception {
        Host.fresh();
        Host.login();
        MyInformationActivity info = Robolectric.buildActivity(MyInformationActivity.class).setup().get();
        click(info, R.id.layout_safe_account);
        AccountSafeActivity safe = Robolectric.buildActivity(AccountSafeActivity.class,
                next(info, AccountSafeActivity.class)).setup().get();
        assertEquals("已绑定13800138000", bound(safe));

        click(safe, R.id.relayout_fix_pwd);
        // The password entry only has to open ForgotPwdActivity; the test drops that intent and
        // goes on from the same account screen.
        next(safe, ForgotPwdActivity.class);

        click(safe, R.id.relayout_fix_phone);
        FixPhoneActivity fix = Robolectric.buildActivity(FixPhoneActivity.class,
                next(safe, FixPhoneActivity.class)).setup().get();
        type(fix, R.id.edit_fix_phone, NEW_PHONE);
        click(fix, R.id.btn_get_verification_code);
        // Waiting for the success toast makes sure the code was requested before the test reads it
        // from the stub.
        Host.until(() -> fix.getString(R.string.toast_get_vcode_suc).equals(ShadowToast.getTextOfLatestToast()));
        type(fix, R.id.edit_verification_code, ShopServer.lastSmsCode(NEW_PHONE));
        click(fix, R.id.btn_fix_phone_next);
        // isFinishing marks the end of the change request, after which the toast is checked.
        Host.until(fix::isFinishing);
        assertEquals(fix.getString(R.string.toast_fix_phone_success), ShadowToast.getTextOfLatestToast());

        assertEquals(NEW_PHONE, GlobalConfig.getInstance().getLoginUserModel().getMobile_phone());
        assertEquals(NEW_PHONE, PreferenceHelper.readString(RuntimeEnvironment.getApplication(),
                "global_preference", "mobile_phone"));
        // The user id stays "1", so the change edited the same account.
        assertEquals("1", GlobalConfig.getInstance().getLoginUserModel().getUser_id());
        // This activity is built without an intent, so the number it shows must come from stored
        // state.
        AccountSafeActivity again = Robolectric.buildActivity(AccountSafeActivity.class).setup().get();
        assertEquals("已绑定" + NEW_PHONE, bound(again));

        // the shop knows the user by the new phone now
        GlobalConfig.getInstance().clearUserData();
        // Logging in with NEW_PHONE shows that the stub now knows the account by the new number.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.edit_phone, NEW_PHONE);
        type(login, R.id.edit_pwd, "123456");
        click(login, R.id.btn_login);
        Host.until(login::isFinishing);
        assertEquals(login.getString(R.string.login_suc), ShadowToast.getTextOfLatestToast());
        // A successful login opens MineActivity, which is checked through the queued intent.
        next(login, MineActivity.class);
        assertEquals("1", GlobalConfig.getInstance().getLoginUserModel().getUser_id());
        assertEquals(NEW_PHONE, GlobalConfig.getInstance().getLoginUserModel().getMobile_phone());
    }
}
