/*
 * Tests what happens in the background when the network changes, when the area refresh runs, when
 * the app leaves the foreground and when a logout is requested. In the network tests a
 * connectivity broadcast goes through the app's receiver, and the tests check which LocbestService
 * starts and broadcasts it produces. The online-check intent it starts is then run through a real
 * service instance, and the tests watch for the outcome: a dialog, or the user staying logged in.
 * Other tests start LocbestService directly with a start_service_flag value (0 for the area
 * refresh, 3 for logout). They then check shared preferences, the xUtils database and
 * GlobalConfig.
 */
package com.velritor.locbest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.velritor.locbest.activity.SettingActivity;
import com.velritor.locbest.common.GlobalConfig;
import com.velritor.locbest.common.LocbestService;
import com.velritor.locbest.utils.CommonUtils;
import com.velritor.locbest.utils.DateUtil;
import com.velritor.locbest.utils.PreferenceHelper;
import com.velritor.locbest.view.sortlistview.CityModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.List;

/** Network change (NetReceiver, online check) and LocbestService's area refresh and logout. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {

    /**
     * Action of the app's own broadcast that announces a network change; netChangeSent looks for
     * it among the recorded broadcasts.
     */
    private static final String NETCHANGE = "com.velritor.locbest.NETCHANGE";
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void connectedUserUnknownToShopIsLoggedOut() throws Exception {
        Host.fresh();
        Host.login();
        // Overwrites the user id stored by the login, so the online check asks the shop about a
        // user it does not know.
        PreferenceHelper.write(app, "global_preference", "user_id", "999"); // a user the shop does not have
        Robolectric.buildActivity(SettingActivity.class).setup();

        // The receiver starts two services in this order: first flag 2, the online check, then
        // flag 1; getNextStartedService takes them one at a time from the front.
        connected(activeNetwork());
        Intent online = shadowOf(app).getNextStartedService();
        assertEquals(2, online.getIntExtra("start_service_flag", -1));
        assertEquals(1, shadowOf(app).getNextStartedService().getIntExtra("start_service_flag", -1)); // push client id
        assertTrue(netChangeSent());

        // Runs the started intent synchronously on a real service: create(), then startCommand
        // with flags 0 and start id 1.
        Robolectric.buildService(LocbestService.class, online).create().startCommand(0, 1);
        // The shop's answer arrives asynchronously, so the test waits for the dialog before
        // reading it.
        Host.until(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.content_login_in_other_device),
                ((TextView) dialog.findViewById(R.id.dialog_title_content)).getText().toString());
        assertNull(GlobalConfig.getInstance().getLoginUserModel());
        assertFalse(PreferenceHelper.readBoolean(app, "global_preference", "login_status"));
    }

    @Test
    public void knownUserStaysAndLoggedOutOrOtherNetworkStartsNothing() throws Exception {
        Host.fresh();
        Host.login();
        Robolectric.buildActivity(SettingActivity.class).setup();
        connected(activeNetwork());
        Robolectric.buildService(LocbestService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        // There is no event to wait for when nothing should happen, so the test lets a fixed 1.5 s
        // pass before checking that no dialog appeared.
        runFor(1500);
        assertNull(ShadowDialog.getLatestDialog());
        assertNotNull(GlobalConfig.getInstance().getLoginUserModel());

        // logged out: no push, no online check; the change is still announced
        shadowOf(app).clearStartedServices();
        // Clears the started services and broadcasts recorded so far, so the checks below only see
        // what the next broadcast causes.
        shadowOf(app).clearBroadcastIntents();
        PreferenceHelper.write(app, "global_preference", "login_status", false);
        connected(activeNetwork());
        assertNull(shadowOf(app).getNextStartedService());
        assertTrue(netChangeSent());

        // a change on a network of another type than the active one stays silent
        shadowOf(app).clearBroadcastIntents();
        // Picks the type that is not active: mobile when wifi is active, otherwise wifi.
        int other = activeNetwork().getType() == ConnectivityManager.TYPE_WIFI
                ? ConnectivityManager.TYPE_MOBILE : ConnectivityManager.TYPE_WIFI;
        // Arguments: detailed state, the other network type, subtype 0, available, and state
        // CONNECTED.
        connected(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, other, 0, true,
                NetworkInfo.State.CONNECTED));
        assertFalse(netChangeSent());
    }

    @Test
    public void areaRefreshFollowsCacheTime() throws Exception {
        Host.fresh();
        DbUtils db = DbUtils.create(GlobalConfig.getInstance().getGlobalDaoConfig());
        // refreshed today: a start asks nothing
        PreferenceHelper.write(app, "global_preference", "city_cacheTime", DateUtil.getCurrentTime());
        areaService(0);
        runFor(1500);
        assertFalse(PreferenceHelper.readBoolean(app, "global_preference", "save_all_area"));
        List<CityModel.AreaModel> none = db.findAll(Selector.from(CityModel.AreaModel.class));
        // If the database has nothing saved yet, findAll may give null or an empty list, so both
        // are accepted.
        assertTrue(none == null || none.isEmpty());

        // no cache time: the regions are fetched and saved, and the time is kept
        PreferenceHelper.remove(app, "global_preference", "city_cacheTime");
        areaService(0);
        Host.until(() -> PreferenceHelper.readBoolean(app, "global_preference", "save_all_area"));
        assertEquals(DateUtil.getCurrentTime(), PreferenceHelper.readString(app, "global_preference", "city_cacheTime"));
        // Rows whose parent_id is 1; at least one must exist after the fetch.
        List<CityModel.AreaModel> provinces = db.findAll(Selector.from(CityModel.AreaModel.class).where("parent_id", "=", "1"));
        assertFalse(provinces.isEmpty());

        // refreshed long ago: fetched again, and the time renewed
        PreferenceHelper.write(app, "global_preference", "city_cacheTime", "20200101");
        areaService(0);
        Host.until(() -> DateUtil.getCurrentTime().equals(PreferenceHelper.readString(app, "global_preference", "city_cacheTime")));
    }

    @Test
    public void appInTheBackgroundIsNotInFront() throws Exception {
        Host.fresh();
        assertTrue(CommonUtils.isAppOnForeground());
        // the app's own task stays first among the recent tasks, as a device lists them
        Host.process(ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);
        assertFalse(CommonUtils.isAppOnForeground());
    }

    @Test
    public void logoutFlagLogsTheUserOut() throws Exception {
        Host.fresh();
        Host.login();
        // Flag 3 asks the service to log out; it runs synchronously before the checks.
        areaService(3);
        assertFalse(PreferenceHelper.readBoolean(app, "global_preference", "login_status"));
        assertNull(PreferenceHelper.readString(app, "global_preference", "user_id"));
        assertNull(GlobalConfig.getInstance().getLoginUserModel());
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Once logged out, the settings screen hides its sign-out button.
        assertEquals(View.GONE, settings.findViewById(R.id.btn_sign_out).getVisibility());
    }

    /**
     * Starts LocbestService with the given start_service_flag and runs its create and start
     * command on the calling thread.
     */
    private void areaService(int flag) {
        Intent intent = new Intent(app, LocbestService.class).putExtra("start_service_flag", flag);
        Robolectric.buildService(LocbestService.class, intent).create().startCommand(0, 1);
    }

    private NetworkInfo activeNetwork() {
        return ((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
    }

    /** The system's connectivity broadcast for a connected network. */
    private void connected(NetworkInfo info) {
        // The network info travels in the extra that the platform uses for this action.
        Intent intent = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        intent.putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, info);
        app.sendBroadcast(intent);
        // Idles the main looper so that the receiver has run before the caller checks started
        // services and broadcasts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private boolean netChangeSent() {
        // Scans every broadcast recorded since the last clear, not just the latest one.
        return shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> NETCHANGE.equals(i.getAction()));
    }

    /**
     * Waits in real time and idles the main looper every 20 ms, so callbacks that background
     * threads post to it run meanwhile; 1500 ms is about 75 rounds.
     */
    private static void runFor(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
