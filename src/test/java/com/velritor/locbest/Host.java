package com.velritor.locbest;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.velritor.shopstub.ShopServer;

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

    /** Reports the app's task first among the recent tasks, as a device does for the app in use. */
    public static void inFront() {
        Context context = RuntimeEnvironment.getApplication();
        ActivityManager.RecentTaskInfo task = new ActivityManager.RecentTaskInfo();
        task.baseIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (task.baseIntent == null) {
            task.baseIntent = new Intent().setPackage(context.getPackageName());
        }
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
                .setRecentTasks(Collections.singletonList(task));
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
