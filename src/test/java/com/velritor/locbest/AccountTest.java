/*
 * Drives the login, three-step registration and forgotten-password screens through Robolectric by
 * typing into fields by view id, clicking buttons and checking the toast that each action brings.
 * The helpers type, click and clickToast carry every step, and follow reads the intent a screen
 * started and builds the next screen from it, so a flow moves from screen to screen as a user
 * would. Each test begins with Host.fresh. The preferences read by stored show what a successful
 * login leaves behind. Shop replies can arrive later, so checks that depend on them wait through
 * Host.until instead of asserting at once.
 */
package com.velritor.locbest;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.velritor.locbest.activity.*;
import com.velritor.locbest.utils.PreferenceHelper;
import com.velritor.locbest.view.DeleteableEditText;
import com.velritor.shopstub.ShopServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Login, register in three steps, forgotten password → reset → login. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Toast expected for every password refused as too simple; the last three cases in passwords
     * all use it.
     */
    private static final String WEAK = "密码太简单了,请重新设置";

    /**
     * The cast means the id must belong to a DeleteableEditText; any other view type fails with a
     * ClassCastException.
     */
    private static void type(Activity a, int id, String text) {
        ((DeleteableEditText) a.findViewById(id)).setText(text);
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /** Clicks and expects this toast, shown at once or when the shop answers. */
    private static void clickToast(Activity a, int id, String toast) {
        // Clearing recorded toasts first means an identical toast left from an earlier click
        // cannot satisfy the wait; only a toast shown after this click counts.
        ShadowToast.reset();
        click(a, id);
        // The toast may come straight from a local check or only after the shop replies, so the
        // condition is waited on rather than read once.
        Host.until(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** A plain start, as MineActivity's "login or register" starts LoginActivity. */
    private static <T extends Activity> T open(Class<T> c) {
        // setup() takes the activity through create, start and resume and makes it visible, so its
        // views can be found and clicked at once.
        return Robolectric.buildActivity(c, new Intent(RuntimeEnvironment.getApplication(), c)).setup().get();
    }

    private static void login(LoginActivity a, String phone, String password, String toast) {
        type(a, R.id.edit_phone, phone);
        type(a, R.id.edit_pwd, password);
        clickToast(a, R.id.btn_login, toast);
    }

    private static <T extends Activity> T follow(Activity from, Class<T> to) {
        // getNextStartedActivity removes the intent from the queue, so a second follow from the
        // same screen gets the next start, or null.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(to.getName(), next.getComponent().getClassName());
        // The new activity is built from the intent that was actually started, so it receives the
        // same extras a real launch would pass.
        return Robolectric.buildActivity(to, next).setup().get();
    }

    private static String stored(String key) {
        // Reads the "global_preference" file; an absent key comes back null, which the assertNull
        // before a successful login relies on.
        return PreferenceHelper.readString(RuntimeEnvironment.getApplication(), "global_preference", key);
    }

    @Test
    public void loginChecksThenStoresTheUserAndOpensMine() throws Exception {
        Host.fresh();
        LoginActivity a = open(LoginActivity.class);
        // The empty-phone check answers synchronously, so its toast is read directly, without
        // clickToast.
        click(a, R.id.btn_login);
        assertNotNull(a.findViewById(R.id.edit_phone).getAnimation()); // the box shakes
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        // Eleven digits, yet refused as malformed, so the format check looks at more than length.
        type(a, R.id.edit_phone, "12800138000");
        clickToast(a, R.id.btn_login, "手机号格式不正确");
        type(a, R.id.edit_phone, "13800138000");
        clickToast(a, R.id.btn_login, "请输入密码");
        // Five characters fall below the six-to-sixteen range named in the toast.
        type(a, R.id.edit_pwd, "12345");
        clickToast(a, R.id.btn_login, "密码长度应为6到16位");
        // A wrong password and an unknown number are both refused by the shop; neither closes the
        // screen or stores a user id.
        login(a, "13800138000", "654321", "密码错误");
        login(a, "13900000000", "123456", "用户不存在");
        assertFalse(a.isFinishing());
        assertNull(stored("user_id"));

        // Success finishes LoginActivity and starts MineActivity with FLAG_ACTIVITY_CLEAR_TOP, so
        // any screens above an existing MineActivity are cleared.
        login(a, "13800138000", "123456", "登录成功");
        assertTrue(a.isFinishing());
        Intent mine = shadowOf(a).getNextStartedActivity();
        assertEquals(MineActivity.class.getName(), mine.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, mine.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The login state, user id "1" for 13800138000, and the phone number are all stored in the
        // same preference file.
        assertTrue(PreferenceHelper.readBoolean(RuntimeEnvironment.getApplication(), "global_preference", "login_status"));
        assertEquals("1", stored("user_id"));
        assertEquals("13800138000", stored("mobile_phone"));
    }

    @Test
    public void registerInThreeStepsThenLogin() throws Exception {
        Host.fresh();
        LoginActivity login = open(LoginActivity.class);
        // The top bar's right text opens registration.
        click(login, R.id.topbar_right_tv);
        RegisterActivity a = follow(login, RegisterActivity.class);
        String phone = "13912345678";
        type(a, R.id.edit_register_phone, phone);
        // Step one sends the SMS code. Step two's views appear later in the same activity, hence
        // the wait for tv_register2_phone to exist.
        clickToast(a, R.id.btn_register1_action, "验证码已发送");
        Host.until(() -> a.findViewById(R.id.tv_register2_phone) != null);
        assertEquals("验证码已发送至：" + phone, ((TextView) a.findViewById(R.id.tv_register2_phone)).getText().toString());
        // Right after a send, the resend button is disabled.
        assertFalse(a.findViewById(R.id.btn_get_verification_code).isEnabled());

        // The code comes from the stub shop's record of the last SMS to this phone, so the test
        // never needs to know it in advance.
        type(a, R.id.edit_verification_code, ShopServer.lastSmsCode(phone));
        click(a, R.id.btn_register2_action);
        Host.until(() -> a.findViewById(R.id.edit_register3_pwd1) != null);
        type(a, R.id.edit_register3_pwd1, "abc123");
        type(a, R.id.edit_register3_pwd2, "abc123");
        clickToast(a, R.id.btn_register3_action, "注册成功");
        assertTrue(a.isFinishing());

        // A new LoginActivity shows that the account now exists at the shop and not only on the
        // register screen.
        LoginActivity again = open(LoginActivity.class);
        login(again, phone, "abc123", "登录成功");
        assertEquals(phone, stored("mobile_phone"));
    }

    @Test
    public void registerChecks() throws Exception {
        Host.fresh();
        RegisterActivity a = open(RegisterActivity.class);
        type(a, R.id.edit_register_phone, "13800138000");
        // An already registered number stays on step one, so the verification field is never
        // created.
        clickToast(a, R.id.btn_register1_action, "该手机号已注册");
        assertNull(a.findViewById(R.id.edit_verification_code));

        String phone = "13912345678";
        type(a, R.id.edit_register_phone, phone);
        clickToast(a, R.id.btn_register1_action, "验证码已发送");
        Host.until(() -> a.findViewById(R.id.edit_verification_code) != null);
        // Three digits fail the local format check. wrong() then gives a well-formed code that
        // differs from the sent one, which only the shop can refuse.
        type(a, R.id.edit_verification_code, "123");
        clickToast(a, R.id.btn_register2_action, "验证码格式不正确");
        type(a, R.id.edit_verification_code, wrong(ShopServer.lastSmsCode(phone)));
        clickToast(a, R.id.btn_register2_action, "验证码错误");
        assertNull(a.findViewById(R.id.edit_register3_pwd1));

        type(a, R.id.edit_verification_code, ShopServer.lastSmsCode(phone));
        click(a, R.id.btn_register2_action);
        Host.until(() -> a.findViewById(R.id.edit_register3_pwd1) != null);
        // Step three first refuses an empty password, then runs the shared password cases without
        // ever leaving the screen.
        clickToast(a, R.id.btn_register3_action, "请输入密码");
        passwords(a, R.id.edit_register3_pwd1, R.id.edit_register3_pwd2, R.id.btn_register3_action);
        assertFalse(a.isFinishing());
    }

    @Test
    public void forgotPasswordResetThenLoginWithTheNewOne() throws Exception {
        Host.fresh();
        LoginActivity login = open(LoginActivity.class);
        // The forgotten-password link opens ForgotPwdActivity.
        click(login, R.id.tv_forgot_pwd);
        ForgotPwdActivity a = follow(login, ForgotPwdActivity.class);
        String phone = "13800138000";
        type(a, R.id.edit_forgot_pwd_phone, phone);
        clickToast(a, R.id.btn_get_verification_code, "验证码已发送");
        assertFalse(a.findViewById(R.id.btn_get_verification_code).isEnabled());
        type(a, R.id.edit_verification_code, ShopServer.lastSmsCode(phone));
        click(a, R.id.btn_forgot_pwd_next);
        // Next is answered asynchronously. peekNextStartedActivity waits without taking the
        // intent, leaving it for follow to consume.
        Host.until(() -> shadowOf(a).peekNextStartedActivity() != null);
        ResetLoginPwdActivity reset = follow(a, ResetLoginPwdActivity.class);

        type(reset, R.id.edit_reset_login_pwd1, "qwe789");
        type(reset, R.id.edit_reset_login_pwd2, "qwe789");
        clickToast(reset, R.id.btn_reset_login_next, "密码重置成功");
        assertTrue(reset.isFinishing());
        // the reset answers the forgot screen, which closes
        shadowOf(a).receiveResult(reset.getIntent(), shadowOf(reset).getResultCode(), shadowOf(reset).getResultIntent());
        // Handed the reset screen's result, the forgot screen finishes too.
        assertTrue(a.isFinishing());
        // The reset screen started LoginActivity itself, so the intent is taken from reset's queue
        // and not from a.
        LoginActivity again = follow(reset, LoginActivity.class);
        // The old password no longer works after the reset.
        login(again, phone, "123456", "密码错误");
        login(again, phone, "qwe789", "登录成功");
        assertEquals("1", stored("user_id"));
    }

    @Test
    public void forgotAndResetChecks() throws Exception {
        Host.fresh();
        ForgotPwdActivity a = open(ForgotPwdActivity.class);
        type(a, R.id.edit_forgot_pwd_phone, "13900000000");
        // After an unknown user, the send button stays enabled, unlike after a successful send.
        clickToast(a, R.id.btn_get_verification_code, "用户不存在");
        assertTrue(a.findViewById(R.id.btn_get_verification_code).isEnabled());

        String phone = "13800138000";
        type(a, R.id.edit_forgot_pwd_phone, phone);
        clickToast(a, R.id.btn_get_verification_code, "验证码已发送");
        // Next with no code typed is refused before any shop call.
        clickToast(a, R.id.btn_forgot_pwd_next, "请输入验证码");
        type(a, R.id.edit_verification_code, wrong(ShopServer.lastSmsCode(phone)));
        clickToast(a, R.id.btn_forgot_pwd_next, "验证码错误");
        // None of the refused steps started a screen.
        assertNull(shadowOf(a).getNextStartedActivity());

        // Built directly with a phoneNum extra, this reset screen is reached without passing
        // verification.
        ResetLoginPwdActivity reset = Robolectric.buildActivity(ResetLoginPwdActivity.class,
                new Intent(a, ResetLoginPwdActivity.class).putExtra("phoneNum", phone)).setup().get();
        clickToast(reset, R.id.btn_reset_login_next, "请输入密码");
        passwords(reset, R.id.edit_reset_login_pwd1, R.id.edit_reset_login_pwd2, R.id.btn_reset_login_next);
        assertFalse(reset.isFinishing());
    }

    /** Length, match, and no one-digit or running-digit passwords. */
    private static void passwords(Activity a, int first, int second, int button) {
        // Each case holds the first password, the second and the expected toast: five characters
        // is too short, and abc123 against abc124 do not match. One repeated digit and ascending
        // or descending digit runs are all WEAK.
        String[][] cases = {{"abc12", "abc12", "密码长度应为6到16位"}, {"abc123", "abc124", "两次输入的密码不一致"},
            {"111111", "111111", WEAK}, {"123456", "123456", WEAK}, {"654321", "654321", WEAK}};
        for (String[] c : cases) {
            type(a, first, c[0]);
            type(a, second, c[1]);
            clickToast(a, button, c[2]);
        }
    }

    /**
     * Gives a six-digit code that never equals code: "000000", or "111111" when code is itself
     * "000000". For example, a sent "482913" becomes "000000".
     */
    private static String wrong(String code) {
        return code.equals("000000") ? "111111" : "000000";
    }
}
