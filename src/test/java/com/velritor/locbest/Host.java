package com.velritor.locbest;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.velritor.locbest.activity.StartUpActivity;
import com.velritor.locbest.common.GlobalConfig;
import com.velritor.locbest.model.LoginUserModel;
import com.velritor.locbest.utils.PreferenceHelper;
import com.velritor.shopstub.ShopServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Collections;
import java.util.function.BooleanSupplier;

/** The host side of the tests: the shop stand-in on this machine, the app in front, waiting for the network. */
public final class Host {
    private static ShopServer shop;

    private Host() {
    }

    /** Starts the shop stand-in on ports 80 and 443 (the hosts file given to the JVM points the shop's names here). */
    public static void shopUp() throws Exception {
        if (shop == null) {
            try {
                shop = ShopServer.start(80, 443, new File("target/shop/keystore.p12"), "changeit".toCharArray());
            } catch (java.net.BindException e) {
                // a stand-in started by hand (stubs/shop/run.sh) already serves
            }
        }
    }

    public static void shopDown() {
        if (shop != null) {
            shop.stop();
            shop = null;
        }
    }

    /** Each test class starts here: the shop from its data files, no stored user, the app in front. */
    public static void fresh() throws Exception {
        shopDown();
        shopUp();
        GlobalConfig.getInstance().setGlobalDaoConfig(null);
        GlobalConfig.getInstance().setLoginUserModel(null);
        inFront();
    }

    /** Stores the shop's seeded user (1, 13800138000, password 123456) as LoginActivity does after login.php. */
    public static void login() {
        LoginUserModel user = new LoginUserModel();
        user.setUser_id("1");
        user.setUser_name("测试用户");
        user.setMobile_phone("13800138000");
        PreferenceHelper.write(RuntimeEnvironment.getApplication(), "global_preference", "login_status", true);
        GlobalConfig.getInstance().saveUserData(user);
    }

    /** Saves the shop's regions into the local database through the launcher screen, as the app's first start does. */
    public static void regions() {
        Context app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(StartUpActivity.class).setup();
        until(() -> PreferenceHelper.readBoolean(app, "global_preference", "save_all_area"));
    }

    /** Takes a region out of the local table, as a table saved before the shop added that region lacks it. */
    public static void dropRegion(String id) {
        SQLiteDatabase db = RuntimeEnvironment.getApplication().openOrCreateDatabase(GlobalConfig.DBNAME_GLOBAL, 0, null);
        db.delete("com_velritor_locbest_view_sortlistview_CityModel_AreaModel", "region_id = ?", new String[] {id});
        db.close();
    }

    /** Reports the app's task first among the recent tasks and its process in front, as a device does for the app in use. */
    public static void inFront() {
        Context context = RuntimeEnvironment.getApplication();
        ActivityManager.RecentTaskInfo task = new ActivityManager.RecentTaskInfo();
        task.baseIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (task.baseIntent == null) {
            task.baseIntent = new Intent().setPackage(context.getPackageName());
        }
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
                .setRecentTasks(Collections.singletonList(task));
        process(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
    }

    /** Reports the app's process with this importance (lower than foreground once it is in the background). */
    public static void process(int importance) {
        Context context = RuntimeEnvironment.getApplication();
        ActivityManager.RunningAppProcessInfo p = new ActivityManager.RunningAppProcessInfo(context.getPackageName(), android.os.Process.myPid(), null);
        p.importance = importance;
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(p));
    }

    /** Runs the main looper until the condition holds (the network answers on other threads). */
    public static void until(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
