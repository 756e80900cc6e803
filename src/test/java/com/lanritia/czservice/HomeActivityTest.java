/*
 * Checks that the home tabs switch between the slider, the orders list and the me panel, and that
 * the call button shows only after a login is stored. The looper is idled after each click so the
 * tab changes take effect before the assertions.
 */
package com.lanritia.czservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Test
    public void tabsSwitchAndCallButtonShowsOnlyWhenLoggedIn() {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.findViewById(R.id.slider).isShown());
        // With no stored login the call button is GONE.
        assertEquals(View.GONE, home.findViewById(R.id.startBtn).getVisibility());

        home.findViewById(R.id.tab_order).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.findViewById(R.id.main_list).isShown());
        // Each tab hides the previous tab's content.
        assertFalse(home.findViewById(R.id.slider).isShown());

        home.findViewById(R.id.tab_me).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.findViewById(R.id.please_gologin).isShown());
        assertFalse(home.findViewById(R.id.main_list).isShown());

        home.getSharedPreferences("user", Context.MODE_PRIVATE).edit()
                .putString("id", "1").putString("access_token", "t").putString("phone", "13800000000").commit();
        home.findViewById(R.id.tab_home).performClick();
        // The home screen re-reads the login on resume, so the call button becomes visible after
        // pause and resume.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.findViewById(R.id.slider).isShown());
        assertEquals(View.VISIBLE, home.findViewById(R.id.startBtn).getVisibility());
    }
}
