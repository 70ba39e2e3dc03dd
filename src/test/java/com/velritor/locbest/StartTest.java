/*
 * Launches the app as the launcher would, waits until the splash screen has stored the region
 * list, checks the stored areas, then moves the main looper on two seconds and expects
 * MainActivity to start.
 */
package com.velritor.locbest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.lidroid.xutils.DbUtils;
import com.velritor.locbest.activity.MainActivity;
import com.velritor.locbest.activity.StartUpActivity;
import com.velritor.locbest.common.GlobalConfig;
import com.velritor.locbest.utils.PreferenceHelper;
import com.velritor.locbest.view.sortlistview.CityModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherSavesRegionsAndReachesMain() throws Exception {
        Host.fresh();
        Context app = RuntimeEnvironment.getApplication();
        assertEquals(LocbestAplication.class, app.getClass());
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(StartUpActivity.class.getName(), launch.getComponent().getClassName());
        // setup() runs create, start and resume, so the splash's start-up work begins here.
        StartUpActivity splash = Robolectric.buildActivity(StartUpActivity.class, launch).setup().get();

        // The save_all_area flag is taken as the sign that region saving has ended, and the table
        // query below depends on it.
        Host.until(() -> PreferenceHelper.readBoolean(app, "global_preference", "save_all_area"));
        assertFalse(splash.isFinishing()); // the splash stays its two seconds
        DbUtils db = DbUtils.create(GlobalConfig.getInstance().getGlobalDaoConfig());
        assertFalse(db.findAll(com.lidroid.xutils.db.sqlite.Selector.from(CityModel.AreaModel.class)
                .where("parent_id", "=", "1")).isEmpty());

        // Moving the main looper's clock on by two seconds lets the splash's timed step run, and
        // the shadow then holds the intent it started.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(MainActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }
}
