package com.lanritia.czservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import com.lanritia.czservice.util.HttpUtil;
import com.lanritia.czservice.util.PasswordUtil;

import stubserver.StubServer;

/** What the tests share: the stub server, waiting for worker threads, following started screens. */
final class Steps {
    private static final AtomicInteger phones = new AtomicInteger((int) (System.currentTimeMillis() % 10000000));

    static String url() throws Exception {
        String url = RuntimeEnvironment.getApplication().getString(R.string.url);
        StubServer.start(url);
        return url;
    }

    static HomeActivity home() throws Exception {
        url();
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    /** Runs the main looper, clock included, until the condition holds. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }

    static void waitForToast(final String text) throws Exception {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void waitForText(final Activity activity, final int id, final String text) throws Exception {
        waitFor(() -> text.contentEquals(((TextView) activity.findViewById(id)).getText()));
    }

    /** Drags the list down from near its top, as a finger pulling to refresh once the last one's message is gone. */
    static void pull(View list, float toY) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 5, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 50, toY, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 50, toY, 0));
    }

    /** Lets worker threads answer, then checks that the app started no screen. */
    static void noScreenStarted() throws Exception {
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** The screen the app started last, created and shown as the host would. */
    static <T extends Activity> T next(Class<T> type) {
        return nextScreen(type).get();
    }

    static <T extends Activity> ActivityController<T> nextScreen(Class<T> type) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** The user leaves the screen while its request runs, so the answer arrives once the screen is gone. */
    static void leave(ActivityController<?> screen) throws Exception {
        Thread.sleep(300);
        screen.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static JSONObject post(String path, JSONObject body) throws Exception {
        return new JSONObject(HttpUtil.doPost(url() + path, body));
    }

    /** Registers a new account on the server and returns its phone; the password is 123456. */
    static String newUser() throws Exception {
        String phone = "139" + String.format("%08d", phones.incrementAndGet());
        post("user/register.php", new JSONObject().put("phone", phone).put("password", "123456")
                .put("address", "上海").put("user_name", "u" + phone.substring(7)).put("icon", ""));
        return phone;
    }

    /** Saves the account in the "user" prefs as LoginFragment does. */
    static JSONObject logIn(String phone) throws Exception {
        JSONObject user = post("user/userInfo.php", new JSONObject().put("phone", phone)).getJSONObject("data");
        android.content.SharedPreferences.Editor editor = RuntimeEnvironment.getApplication()
                .getSharedPreferences("user", Context.MODE_PRIVATE).edit();
        for (String key : new String[]{"id", "user_name", "address", "access_token", "wallet", "icon", "phone"}) {
            editor.putString(key, user.getString(key));
        }
        editor.putString("password", PasswordUtil.hash(phone, "123456")).commit();
        return user;
    }

    private Steps() {
    }
}
