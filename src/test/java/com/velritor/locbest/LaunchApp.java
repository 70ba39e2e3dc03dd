/*
 * Drives one cold start end to end. Host.fresh resets the shop server and stored state, and
 * StartUpActivity is built with the package's launch intent. The main looper's clock is then
 * advanced so the splash fires its next screen. Robolectric only records that start, so the test
 * builds the recorded activity itself and pumps the looper until the home grid has goods. Finally
 * it walks the visible view tree for text and draws the decor view.
 */
package com.velritor.locbest;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.velritor.locbest.activity.StartUpActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The app's start: the shop stand-in up, then the launcher activity opened as a tap on the launcher icon does,
 * through the real LocbestAplication; the splash moves on to the home screen, whose visible texts are printed
 * and whose picture is saved as target/screen.png. Run: bash scripts/start.sh
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchApp {

    @Test
    public void start() throws Exception {
        Host.fresh();
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = Robolectric.buildActivity(StartUpActivity.class, launch).setup().get();
        // Advances the main looper's virtual clock by two seconds, running the splash's delayed
        // posts; the splash must start its next screen within that span for the intent read below
        // to exist.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = shadowOf(splash).getNextStartedActivity();
        // Builds whichever class the recorded intent names, passing that intent so its extras
        // reach the home screen.
        Activity home = Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        GridView goods = home.findViewById(R.id.gv_goods);
        Host.until(() -> goods.getAdapter() != null && goods.getAdapter().getCount() > 0);
        // After the goods arrive, the main looper keeps being pumped for another 1.5 seconds of
        // wall time, so later answers and posts land before the picture is taken.
        long end = System.currentTimeMillis() + 1500;
        Host.until(() -> System.currentTimeMillis() > end);

        View screen = home.getWindow().getDecorView();
        System.out.println("== " + home.getClass().getSimpleName() + " shows:");
        print(screen);
        // Sized to the laid-out decor view; at w360dp-h640dp and xhdpi (density 2), a full-screen
        // decor would be 720 by 1280 pixels.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== picture: target/screen.png");
    }

    /**
     * Depth-first walk; isShown is false when the view or any ancestor is not visible, so a hidden
     * subtree is skipped whole. Buttons and edit fields are TextViews too, so their non-empty text
     * also prints.
     */
    private static void print(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
