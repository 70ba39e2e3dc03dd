/*
 * Robolectric tests of the push client and its "logged in elsewhere" message. Starting the push
 * SDK starts LocbestService with a client id, which is saved in preferences; a second start with
 * the same id starts no service. A pass-through message of type 10001 naming the signed-in user
 * and another device logs the user out and shows a conflict dialog. Its button sends the user home
 * as Settings' logout does. The same message for another user, or for this device, leaves the
 * login alone.
 */
package com.velritor.locbest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import com.igexin.sdk.PushManager;
import com.velritor.locbest.activity.MainActivity;
import com.velritor.locbest.activity.MineActivity;
import com.velritor.locbest.activity.SettingActivity;
import com.velritor.locbest.common.GlobalConfig;
import com.velritor.locbest.common.LocbestService;
import com.velritor.locbest.utils.PreferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The push service's client id and its "logged in elsewhere" message. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * Robolectric's application for the test, used for preferences, broadcasts and started
     * services.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void clientIdIsRecordedAndKickShowsConflictDialog() throws Exception {
        Host.fresh();
        Host.login();
        // A live Settings screen is built first; the return home after the dialog is read from its
        // started activities.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();

        PushManager.getInstance().initialize(app);
        // Idling lets the SDK's posted start of the service run.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(LocbestService.class.getName(), started.getComponent().getClassName());
        // Starting the service by hand runs its onStartCommand, which stores the client id from
        // the intent's "clientid" extra.
        Robolectric.buildService(LocbestService.class, started).create().startCommand(0, 1);
        String clientId = PreferenceHelper.readString(app, "global_preference", "client_id");
        assertEquals(started.getStringExtra("clientid"), clientId);
        assertTrue(clientId.length() > 0);
        // the same client id again: the service is not started a second time
        PushManager.getInstance().initialize(app);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedService());

        // userId 1 is the logged-in user and the device differs, so the message counts as a kick.
        push("{\"type\":10001,\"userId\":1,\"imei\":\"another-device\"}");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.title_logout),
                ((TextView) dialog.findViewById(R.id.dialog_title_tv)).getText().toString());
        assertEquals(app.getString(R.string.content_login_in_other_device),
                ((TextView) dialog.findViewById(R.id.dialog_title_content)).getText().toString());
        // The kick clears the stored user id and the in-memory login before the dialog is even
        // answered.
        assertNull(PreferenceHelper.readString(app, "global_preference", "user_id"));
        assertNull(GlobalConfig.getInstance().getLoginUserModel());
        dialog.findViewById(R.id.dialog_btn_middle).performClick();
        assertTrue(!dialog.isShowing());
        // logged out as Settings' logout does it: back home, and Mine offers login
        Intent home = shadowOf(settings).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // Compared for equality, so CLEAR_TOP must be the only flag set on the intent.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, home.getFlags());
        // A new Mine screen shows the login-or-register prompt, since no user is signed in.
        MineActivity mine = Robolectric.buildActivity(MineActivity.class).setup().get();
        assertEquals(app.getString(R.string.login_or_register),
                ((TextView) mine.findViewById(R.id.tv_login_or_register)).getText().toString());
    }

    @Test
    public void kickForAnotherUserOrThisDeviceChangesNothing() throws Exception {
        Host.fresh();
        Host.login();
        // The device id is set so the second message below names this very device.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "this-device");
        // Settings is built as in the first test, so a dialog could appear if either message were
        // acted on.
        Robolectric.buildActivity(SettingActivity.class).setup();

        push("{\"type\":10001,\"userId\":2,\"imei\":\"another-device\"}");
        push("{\"type\":10001,\"userId\":1,\"imei\":\"this-device\"}");
        // No dialog has been shown at all, and the user id and login are unchanged.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals("1", PreferenceHelper.readString(app, "global_preference", "user_id"));
        assertNotNull(GlobalConfig.getInstance().getLoginUserModel());
    }

    /** Delivers a pass-through message as the push service does (action 10001 with its payload). */
    private void push(String payload) {
        // setPackage keeps the broadcast to this app's receivers. The action carries the SDK's
        // app-id placeholder.
        Intent intent = new Intent("com.igexin.sdk.action.YOUR_APPID").setPackage(app.getPackageName());
        intent.putExtra("action", 10001);
        // The payload travels as bytes in the platform's default charset.
        intent.putExtra("payload", payload.getBytes());
        app.sendBroadcast(intent);
        // Idling runs the receiver before the caller checks its effects.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
