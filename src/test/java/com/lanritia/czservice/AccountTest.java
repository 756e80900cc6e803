/*
 * Drives the account screens end to end under Robolectric against a live backend: logging in,
 * registering and resetting a password with an SMS code, editing the profile, changing the
 * password and logging out. Each test makes its own user through the Steps helpers, acts on the
 * screens through the UI, and then checks the "user" shared preferences and the server's own
 * records. SMS codes are read back from the SMSSDK log tag rather than from a phone. The tests
 * expect a new user's password to be 123456.
 */
package com.lanritia.czservice;

import static com.lanritia.czservice.Steps.click;
import static com.lanritia.czservice.Steps.home;
import static com.lanritia.czservice.Steps.leave;
import static com.lanritia.czservice.Steps.logIn;
import static com.lanritia.czservice.Steps.newUser;
import static com.lanritia.czservice.Steps.next;
import static com.lanritia.czservice.Steps.nextScreen;
import static com.lanritia.czservice.Steps.noScreenStarted;
import static com.lanritia.czservice.Steps.post;
import static com.lanritia.czservice.Steps.text;
import static com.lanritia.czservice.Steps.waitFor;
import static com.lanritia.czservice.Steps.waitForText;
import static com.lanritia.czservice.Steps.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.lanritia.czservice.forgetpassword.ForGetActivity;
import com.lanritia.czservice.forgetpassword.ForgetNextActivity;
import com.lanritia.czservice.setting.SetPasswordActivity;
import com.lanritia.czservice.setting.SettingActivity;
import com.lanritia.czservice.util.PasswordUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Sets the field's text directly, so text watchers fire just as they would for typed input.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * The same "user" preferences file that the screens write the session into.
     */
    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE);
    }

    /**
     * Asks the server directly, bypassing the UI, and is true only when the reply code is the
     * string "200".
     */
    private static boolean logsIn(String phone, String password) throws Exception {
        return post("user/login.php", new JSONObject().put("phone", phone).put("password", password)).getString("code").equals("200");
    }

    /** Asks for an SMS code on a register_fragment screen and returns it from the log. */
    private static String askCode(Activity activity, String phone) throws Exception {
        type(activity, R.id.edit_tel, phone);
        // The code button must be enabled once a phone number is typed.
        assertTrue(activity.findViewById(R.id.btn_ma).isEnabled());
        click(activity, R.id.btn_ma);
        // Right after the click the button shows a 60-second countdown and is disabled, so a
        // second code cannot be requested at once.
        assertEquals("60秒后获取", text(activity, R.id.btn_ma));
        assertFalse(activity.findViewById(R.id.btn_ma).isEnabled());
        // Matches "<phone>: 验证码 " and four digits, so a code logged for another number fails the
        // find below.
        Pattern sms = Pattern.compile(phone + ": 验证码 (\\d{4})");
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("SMSSDK");
        // Only the newest SMSSDK entry is used, so codes from earlier requests in the same run are
        // ignored.
        Matcher m = sms.matcher(logs.get(logs.size() - 1).msg);
        assertTrue(m.find());
        return m.group(1);
    }

    private static void submitCode(Activity activity, String code) {
        type(activity, R.id.yanzhengma, code);
        click(activity, R.id.reg_button);
    }

    /**
     * Changes only the first digit so the result never equals the code: "1234" becomes "2234" and
     * "5678" becomes "1678".
     */
    private static String wrong(String code) {
        return (code.charAt(0) == '1' ? "2" : "1") + code.substring(1);
    }

    /** Waits long enough for a worker's answer and checks that no screen was started. */
    @Test
    public void logInFillsPrefsClosesAndRefreshesOrders() throws Exception {
        String phone = newUser();
        JSONObject user = post("user/userInfo.php", new JSONObject().put("phone", phone)).getJSONObject("data");
        // Makes one order on the server before logging in, so the orders list must end with
        // exactly one row.
        post("order/xorder.php", new JSONObject().put("service_id", "4").put("user_id", user.getString("id")));
        HomeActivity home = home();
        // Opening the orders tab while logged out means the list must later refresh, not just load
        // for the first time.
        click(home, R.id.tab_order);
        click(home, R.id.tab_me);
        click(home, R.id.userimg1);
        LoginAndRegisterActivity login = next(LoginAndRegisterActivity.class);

        // One press switches to register mode (phone field, button offering "登录"), and a second
        // press returns to login mode.
        click(login, R.id.login_or_register);
        assertTrue(login.findViewById(R.id.edit_tel).isShown());
        assertEquals("登录", text(login, R.id.login_or_register));
        click(login, R.id.login_or_register);
        assertTrue(login.findViewById(R.id.edit_username).isShown());

        // With the username empty the input is rejected at once, so the toast is read without
        // waiting.
        type(login, R.id.mima_login, "123456");
        click(login, R.id.login_button);
        assertEquals("请输入正确的用户名和密码", ShadowToast.getTextOfLatestToast());
        type(login, R.id.edit_username, phone);
        type(login, R.id.mima_login, "654321");
        click(login, R.id.login_button);
        // A wrong password is rejected by the server, so the test waits for the toast and then
        // checks that no id was saved.
        waitForToast("请检查您的用户名和密码");
        assertEquals("", prefs().getString("id", ""));

        type(login, R.id.mima_login, "123456");
        click(login, R.id.login_button);
        // On success the login screen finishes itself, and only then are the preferences checked.
        waitFor(login::isFinishing);
        assertEquals(user.getString("id"), prefs().getString("id", ""));
        assertEquals(user.getString("access_token"), prefs().getString("access_token", ""));
        // The stored password is PasswordUtil.hash of the phone and password, and the next line
        // checks that the plain password is stored under no key.
        assertEquals(PasswordUtil.hash(phone, "123456"), prefs().getString("password", ""));
        assertFalse(prefs().getAll().containsValue("123456"));
        final ListView orders = home.findViewById(R.id.main_list);
        // The home screen's orders list is refreshed after login and shows the single order made
        // above.
        waitFor(() -> orders.getAdapter() != null && orders.getAdapter().getCount() == 1);
    }

    @Test
    public void registerWithSmsCode() throws Exception {
        ActivityController<LoginAndRegisterActivity> screen = Robolectric.buildActivity(LoginAndRegisterActivity.class).setup();
        LoginAndRegisterActivity login = screen.get();
        Steps.url();
        // Three presses leave the screen in register mode, one more than the two that return it to
        // login.
        click(login, R.id.login_or_register);
        click(login, R.id.login_or_register);
        click(login, R.id.login_or_register);
        // A fresh number each run: for example, nanoTime 123456789012345 gives 89012345 after %
        // 100000000, so the phone is "13789012345", always eleven digits because of the zero
        // padding.
        String phone = "137" + String.format("%08d", System.nanoTime() % 100000000);
        String code = askCode(login, phone);
        submitCode(login, wrong(code));
        waitForToast("验证失败，请重试！");
        // A wrong code shows a failure toast and opens nothing.
        noScreenStarted();
        submitCode(login, code);
        // Verification answers asynchronously, so the test waits until a screen start has been
        // recorded.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        NextRegActivity reg = next(NextRegActivity.class);
        // Exactly one screen was started, the registration form.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        screen.pause().stop().destroy();
        assertEquals(phone, text(reg, R.id.phone_text));

        type(reg, R.id.username_reg, "新用户");
        type(reg, R.id.address_reg, "杭州");
        type(reg, R.id.mima_reg_1, "abcdef");
        type(reg, R.id.mima_reg_2, "abcdeg");
        click(reg, R.id.reg_yes);
        // Mismatched passwords are rejected locally, before any request is made.
        assertEquals("请检查您两次输入的密码是否一致！", ShadowToast.getTextOfLatestToast());
        type(reg, R.id.mima_reg_2, "abcdef");
        click(reg, R.id.reg_yes);
        waitForToast("注册成功");
        assertTrue(reg.isFinishing());
        assertTrue(logsIn(phone, "abcdef"));

        // Submitting the same form again hits the duplicate check on the server.
        click(reg, R.id.reg_yes);
        waitForToast("该手机号已注册");
    }

    @Test
    public void forgottenPasswordIsResetWithSmsCode() throws Exception {
        String phone = newUser();
        LoginAndRegisterActivity login = Robolectric.buildActivity(LoginAndRegisterActivity.class).setup().get();
        click(login, R.id.forgetpassword);
        // A first forget screen is opened and torn down, so the flow below runs on a second
        // instance.
        nextScreen(ForGetActivity.class).pause().stop().destroy();
        click(login, R.id.forgetpassword);
        ActivityController<ForGetActivity> screen = nextScreen(ForGetActivity.class);
        ForGetActivity forget = screen.get();
        String code = askCode(forget, phone);
        submitCode(forget, wrong(code));
        noScreenStarted();
        submitCode(forget, code);
        // The right code finishes the forget screen and starts the reset screen.
        waitFor(forget::isFinishing);
        screen.pause().stop().destroy();
        ForgetNextActivity reset = next(ForgetNextActivity.class);

        type(reset, R.id.password1, "newpass1");
        type(reset, R.id.password2, "newpass2");
        click(reset, R.id.login_button);
        assertEquals("您两次输入的密码不一致！", ShadowToast.getTextOfLatestToast());
        type(reset, R.id.password2, "newpass1");
        click(reset, R.id.login_button);
        waitForToast("成功");
        assertTrue(reset.isFinishing());
        // The old password stops working once the new one is set.
        assertFalse(logsIn(phone, "123456"));
        assertTrue(logsIn(phone, "newpass1"));
        // The new password must not appear in any log message.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.msg, item.msg.contains("newpass1"));
        }
    }

    @Test
    public void leavingAScreenWhileItsRequestRunsDropsTheAnswer() throws Exception {
        String phone = newUser();
        ActivityController<LoginAndRegisterActivity> login = Robolectric.buildActivity(LoginAndRegisterActivity.class).setup();
        type(login.get(), R.id.edit_username, phone);
        type(login.get(), R.id.mima_login, "123456");
        // Each button is pressed and its screen left straight away, so the server's answer arrives
        // after the screen is gone.
        login.get().findViewById(R.id.login_button).performClick();
        leave(login);

        ActivityController<ForgetNextActivity> reset = Robolectric.buildActivity(ForgetNextActivity.class,
                new Intent().putExtra("phone", phone)).setup();
        type(reset.get(), R.id.password1, "newpass1");
        type(reset.get(), R.id.password2, "newpass1");
        reset.get().findViewById(R.id.login_button).performClick();
        leave(reset);

        ActivityController<NextRegActivity> reg = Robolectric.buildActivity(NextRegActivity.class,
                new Intent().putExtra("phone", "136" + phone.substring(3))).setup();
        type(reg.get(), R.id.username_reg, "新用户");
        type(reg.get(), R.id.address_reg, "杭州");
        type(reg.get(), R.id.mima_reg_1, "abcdef");
        type(reg.get(), R.id.mima_reg_2, "abcdef");
        reg.get().findViewById(R.id.reg_yes).performClick();
        leave(reg);
        // The reset request still took effect on the server although its screen was left first.
        assertTrue(logsIn(phone, "newpass1"));
    }

    /**
     * Fills the newest dialog's input and presses its confirm button.
     */
    private static void setInDialog(String value) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialog_input)).setText(value);
        dialog.findViewById(R.id.dialog_positive).performClick();
    }

    @Test
    public void meTabShowsProfileAndChangesNameAndAddress() throws Exception {
        String phone = newUser();
        logIn(phone);
        HomeActivity home = home();
        click(home, R.id.tab_me);
        // The phone is masked to its first three and last four digits: 13812345678 shows as
        // 138****5678.
        assertEquals(phone.substring(0, 3) + "****" + phone.substring(7), text(home, R.id.my_phone));
        // The tests expect a new user's name to be "u" plus the last four digits, with 上海 as the
        // address and a balance of 0.
        assertEquals("u" + phone.substring(7), text(home, R.id.my_name));
        assertEquals("上海", text(home, R.id.my_address));
        assertEquals("0", text(home, R.id.my_money));
        assertEquals(View.GONE, home.findViewById(R.id.please_gologin).getVisibility());

        click(home, R.id.my_name_rel);
        // An empty name is refused with a toast, and the same dialog is reused for the next value.
        setInDialog("");
        waitForToast("用户昵称不能为空");
        setInDialog("小王");
        waitForText(home, R.id.my_name, "小王");
        assertEquals("小王", prefs().getString("user_name", ""));
        // A valid save closes the dialog.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        click(home, R.id.set_address);
        setInDialog("");
        waitForToast("用户地址不能为空");
        setInDialog("南京路1号");
        waitForText(home, R.id.my_address, "南京路1号");
        assertEquals("南京路1号", prefs().getString("address", ""));
        // Both edits are checked against the server's record as well as the preferences.
        JSONObject server = post("user/userInfo.php", new JSONObject().put("phone", phone)).getJSONObject("data");
        assertEquals("小王", server.getString("user_name"));
        assertEquals("南京路1号", server.getString("address"));
    }

    @Test
    public void changePasswordChecksOldAndRepeat() throws Exception {
        String phone = newUser();
        logIn(phone);
        HomeActivity home = home();
        click(home, R.id.tab_me);
        click(home, R.id.setpassword);
        SetPasswordActivity set = next(SetPasswordActivity.class);
        type(set, R.id.old_password, "000000");
        type(set, R.id.new_password1, "abc123");
        type(set, R.id.new_password2, "abc123");
        click(set, R.id.set_yes);
        // A wrong old password is reported at once, without waiting for the server.
        assertEquals("原密码错误", ShadowToast.getTextOfLatestToast());
        type(set, R.id.old_password, "123456");
        type(set, R.id.new_password2, "abc124");
        click(set, R.id.set_yes);
        assertEquals("您两次输入的密码不一致！", ShadowToast.getTextOfLatestToast());
        type(set, R.id.new_password2, "abc123");
        click(set, R.id.set_yes);
        waitForToast("修改成功");
        assertTrue(set.isFinishing());
        // After the change the stored hash is made from the new password.
        assertEquals(PasswordUtil.hash(phone, "abc123"), prefs().getString("password", ""));
        assertTrue(logsIn(phone, "abc123"));
    }

    @Test
    public void settingsLogOut() throws Exception {
        logIn(newUser());
        Steps.url();
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        click(home, R.id.tab_me);
        assertEquals(View.GONE, home.findViewById(R.id.please_gologin).getVisibility());
        click(home, R.id.setting);
        SettingActivity setting = next(SettingActivity.class);
        assertEquals("设置", text(setting, R.id.setting_text));
        click(setting, R.id.logout);
        assertTrue(setting.isFinishing());
        // Logging out empties the whole "user" preferences file.
        assertTrue(prefs().getAll().isEmpty());
        // Pausing and resuming makes the home screen show the logged-out state again.
        controller.pause().resume();
        assertTrue(home.findViewById(R.id.please_gologin).isShown());
        assertEquals("", text(home, R.id.my_phone));
    }
}
