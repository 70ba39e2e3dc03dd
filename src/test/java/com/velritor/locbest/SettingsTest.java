/*
 * Robolectric tests of the settings screen, the feedback screen and the about-us pages, each
 * reached the way the app opens it. Settings is opened from Mine's setting icon. Its rows are
 * checked for the version, the cache size and clearing, rating, and the screens they start. Logout
 * is checked through its confirmation dialog. Feedback counts characters, rejects blank text and
 * records the sent reply with the user's phone. About us opens each info row as a web page with
 * that row's title.
 */
package com.velritor.locbest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.Reply;
import com.velritor.locbest.activity.AboutusActivity;
import com.velritor.locbest.activity.FeedBackActivity;
import com.velritor.locbest.activity.MainActivity;
import com.velritor.locbest.activity.MineActivity;
import com.velritor.locbest.activity.SettingActivity;
import com.velritor.locbest.activity.ShowWebviewActivity;
import com.velritor.locbest.common.GlobalConfig;
import com.velritor.locbest.utils.PreferenceHelper;
import com.velritor.locbest.view.WaitingDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/** Settings, feedback and about us. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /**
     * Reads and consumes the next started activity, failing unless it targets the expected class.
     */
    private static Intent next(Activity a, Class<?> expected) {
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(expected.getName(), i.getComponent().getClassName());
        return i;
    }

    /** Settings as Mine opens it. */
    private static SettingActivity openSettings() {
        MineActivity mine = Robolectric.buildActivity(MineActivity.class).setup().get();
        click(mine, R.id.image_setting);
        // The settings screen is built from the intent Mine started, not from a bare intent.
        return Robolectric.buildActivity(SettingActivity.class, next(mine, SettingActivity.class)).setup().get();
    }

    @Test
    public void settingsUpdateCacheRateAndLogout() throws Exception {
        Host.fresh();
        Host.login();
        File junk = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pictures/a.jpg");
        junk.getParentFile().mkdirs();
        // A 2048-byte file in the cache directory shows as 2048 / 1024 = 2.00KB. Clearing the
        // cache deletes it and shows 0KB.
        Files.write(junk.toPath(), new byte[2048]);

        SettingActivity settings = openSettings();
        Host.until(() -> text(settings, R.id.tv_version).equals("当前版本：1.0"));
        // The update row is disabled once the version text is set.
        assertFalse(settings.findViewById(R.id.rl_checkUpdate).isEnabled());
        assertEquals("2.00KB", text(settings, R.id.tv_cache));

        click(settings, R.id.rl_cache);
        Host.until(() -> settings.getString(R.string.empty_cache_success_label).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("0KB", text(settings, R.id.tv_cache));
        assertFalse(junk.exists());

        click(settings, R.id.rl_usingScore);
        Intent rate = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        // Rating opens the market details page for the app's package with ACTION_VIEW.
        assertEquals(Uri.parse("market://details?id=com.velritor.locbest"), rate.getData());
        click(settings, R.id.rl_feedback);
        next(settings, FeedBackActivity.class);
        click(settings, R.id.rl_aboutus);
        next(settings, AboutusActivity.class);

        click(settings, R.id.btn_sign_out);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals(settings.getString(R.string.toast_logout),
                ((TextView) ask.findViewById(R.id.dialog_title_content)).getText().toString());
        // Cancel in the logout dialog closes it and keeps the login.
        ask.findViewById(R.id.dialog_btn_cancel).performClick();
        assertFalse(ask.isShowing());
        assertNotNull(GlobalConfig.getInstance().getLoginUserModel());

        click(settings, R.id.btn_sign_out);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_sure).performClick();
        Intent home = next(settings, MainActivity.class);
        // Only the CLEAR_TOP bit is tested, so other flags may be set as well.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(settings.isFinishing());
        assertNull(GlobalConfig.getInstance().getLoginUserModel());
        // Logout also stores a false login status. A new Settings screen then hides the sign-out
        // button, and Mine offers login.
        assertFalse(PreferenceHelper.readBoolean(RuntimeEnvironment.getApplication(), "global_preference", "login_status"));
        SettingActivity after = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals(View.GONE, after.findViewById(R.id.btn_sign_out).getVisibility());
        MineActivity mine = Robolectric.buildActivity(MineActivity.class).setup().get();
        assertEquals(mine.getString(R.string.login_or_register), text(mine, R.id.tv_login_or_register));
    }

    @Test
    public void feedbackCountsShakesSendsAndCloses() throws Exception {
        Host.fresh();
        Host.login();
        SettingActivity settings = openSettings();
        click(settings, R.id.rl_feedback);
        FeedBackActivity feedback = Robolectric.buildActivity(FeedBackActivity.class,
                next(settings, FeedBackActivity.class)).setup().get();
        EditText content = feedback.findViewById(R.id.content_edit_text);
        assertEquals("0/200", text(feedback, R.id.tv_input_number));

        // Spaces count toward the 200-character limit, but blank text is rejected with a shake and
        // the screen stays open.
        content.setText("   ");
        assertEquals("3/200", text(feedback, R.id.tv_input_number));
        click(feedback, R.id.topbar_right_tv);
        assertNotNull(content.getAnimation());
        assertFalse(feedback.isFinishing());

        String words = "配送很快，希望多些水果";
        content.setText(words);
        assertEquals(words.length() + "/200", text(feedback, R.id.tv_input_number));
        click(feedback, R.id.topbar_right_tv);
        Host.until(feedback::isFinishing);
        assertEquals(feedback.getString(R.string.submit_success), ShadowToast.getTextOfLatestToast());
        List<Reply> sent = Conversation.getSentReplies();
        // The last reply the feedback SDK recorded is the text just sent. The contact saved with
        // it is the logged-in user's phone.
        assertEquals(words, sent.get(sent.size() - 1).content);
        assertEquals("13800138000", new FeedbackAgent(feedback).getUserInfo().getContact().get("phone"));
    }

    @Test
    public void aboutUsRowsOpenTheirPages() throws Exception {
        Host.fresh();
        SettingActivity settings = openSettings();
        click(settings, R.id.rl_aboutus);
        AboutusActivity about = Robolectric.buildActivity(AboutusActivity.class,
                next(settings, AboutusActivity.class)).setup().get();
        // About us needs no login, and its version label matches the one shown in settings.
        assertEquals("版本号：1.0", text(about, R.id.aboutus_version_text));

        int[] rows = {R.id.aboutus_dispatching, R.id.aboutus_payment, R.id.aboutus_returned_purchase,
                R.id.aboutus_certified_products};
        // Paired by index with rows: each row opens the page of that name.
        String[] pages = {"dispatching", "payment", "returns", "certified"};
        for (int r = 0; r < rows.length; r++) {
            click(about, rows[r]);
            Intent open = next(about, ShowWebviewActivity.class);
            ShowWebviewActivity page = Robolectric.buildActivity(ShowWebviewActivity.class, open).setup().get();
            // The page counts as loaded once the latest dialog is the waiting dialog and it has
            // been hidden.
            Host.until(() -> ShadowDialog.getLatestDialog() instanceof WaitingDialog
                    && !ShadowDialog.getLatestDialog().isShowing());
            // The web page's title is the text of the row that opened it.
            assertEquals(text(about, rows[r]), text(page, R.id.topbar_title_tv));
            assertEquals("http://www.shop.example/about/" + pages[r] + ".html",
                    shadowOf((WebView) page.findViewById(R.id.wv_content)).getLastLoadedUrl());
        }
    }
}
