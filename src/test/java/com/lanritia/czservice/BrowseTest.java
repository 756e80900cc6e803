/*
 * Exercises the browsing screens under Robolectric against backend data: category lists, the home
 * slider, service details with appraisals and a call button, the appraisal list and the info web
 * page. Lists load asynchronously, so the tests wait until an adapter is set before reading rows,
 * and they render rows through getView to read their texts. One test leaves screens before their
 * data arrives.
 */
package com.lanritia.czservice;

import static com.lanritia.czservice.Steps.click;
import static com.lanritia.czservice.Steps.home;
import static com.lanritia.czservice.Steps.leave;
import static com.lanritia.czservice.Steps.next;
import static com.lanritia.czservice.Steps.pull;
import static com.lanritia.czservice.Steps.text;
import static com.lanritia.czservice.Steps.waitFor;
import static com.lanritia.czservice.Steps.waitForText;
import static com.lanritia.czservice.Steps.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lanritia.czservice.webview.WebActivity;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import zrc.widget.ZrcListView;

@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

    /**
     * Returns the list only once its adapter is set, which happens after the service reply has
     * been handled.
     */
    private static ZrcListView loadedList(ServiceList list) throws Exception {
        final ZrcListView listView = list.findViewById(R.id.main_list);
        waitFor(() -> listView.getAdapter() != null);
        return listView;
    }

    @Test
    public void categoryListsServicesAndPullReloads() throws Exception {
        HomeActivity home = home();
        click(home, R.id.baomu);
        ServiceList list = next(ServiceList.class);
        assertEquals("保姆", ((TextView) list.findViewById(R.id.ser_list_name)).getText().toString());
        ZrcListView listView = loadedList(list);
        ListAdapter first = listView.getAdapter();
        // The 保姆 category holds two services.
        assertEquals(2, first.getCount());
        View row = first.getView(0, null, listView);
        assertEquals("住家保姆", text(row, R.id.test));
        assertEquals("￥3800", text(row, R.id.price_ser_list));
        assertEquals("12人已经付款", text(row, R.id.buy_count));

        // A 40-pixel pull is too short to refresh: after three idle seconds the same adapter is
        // still in place.
        pull(listView, 40);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        assertEquals(first, listView.getAdapter());
        // A 400-pixel pull does refresh, and the reload sets a new adapter with the same two rows.
        pull(listView, 400);
        waitFor(() -> listView.getAdapter() != first);
        assertNotSame(first, listView.getAdapter());
        assertEquals(2, listView.getAdapter().getCount());
    }

    @Test
    public void slideOpensItsCategory() throws Exception {
        HomeActivity home = home();
        ArrayList<View> found = new ArrayList<>();
        // The slide is found by its text, and the loop below climbs its parents to the first view
        // that has a click listener.
        home.findViewById(R.id.slider).findViewsWithText(found, "yuesao", View.FIND_VIEWS_WITH_TEXT);
        View slide = found.get(0);
        while (!slide.hasOnClickListeners()) {
            slide = (View) slide.getParent();
        }
        slide.performClick();
        assertEquals("月嫂", ((TextView) next(ServiceList.class).findViewById(R.id.ser_list_name)).getText().toString());
    }

    @Test
    public void serviceWithoutIconStillLists() throws Exception {
        click(home(), R.id.siren);
        ZrcListView listView = loadedList(next(ServiceList.class));
        View row = listView.getAdapter().getView(0, null, listView);
        assertEquals("私人订制", text(row, R.id.test));
        assertEquals("￥19.99", text(row, R.id.price_ser_list));
    }

    @Test
    public void emptyCategoryToastsNoData() throws Exception {
        click(home(), R.id.qidai);
        next(ServiceList.class);
        waitForToast("没有数据");
    }

    @Test
    public void rowOpensDetailsWithFirstAppraisalAndCallsService() throws Exception {
        click(home(), R.id.baomu);
        ZrcListView listView = loadedList(next(ServiceList.class));
        // Clicking row 0 opens the details for 住家保姆.
        listView.performItemClick(listView.getAdapter().getView(0, null, listView), 0, 0);
        VerticalActivity details = next(VerticalActivity.class);
        waitForText(details, R.id.ser_name, "住家保姆");
        assertEquals("￥3800", ((TextView) details.findViewById(R.id.price)).getText().toString());
        // The count covers all appraisals, while only the first one is shown on this screen.
        assertEquals("(2条)", ((TextView) details.findViewById(R.id.appraise_count)).getText().toString());
        assertEquals("做饭好吃，家里很干净", ((TextView) details.findViewById(R.id.pinglun_one)).getText().toString());
        assertEquals("立即预约", ((TextView) details.findViewById(R.id.pay_button)).getText().toString());

        click(details, R.id.tel_button);
        // Calling first asks for confirmation, and only the confirm button starts the call intent.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
        Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The dialed data comes from the tel_button string resource.
        assertEquals(details.getString(R.string.tel_button), call.getDataString());
    }

    @Test
    public void leavingScreensBeforeTheyLoadDropsTheAnswers() throws Exception {
        Steps.url();
        ActivityController<ServiceList> list = Robolectric.buildActivity(ServiceList.class,
                new Intent().putExtra("type", "1").putExtra("name", "保姆").putExtra("flag", "2")).create().start().resume();
        // One hundred idle milliseconds let the list's request start before the screen is left.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        leave(list);
        // Each screen is only resumed, not run to completion, and is left before its answer can
        // arrive.
        leave(Robolectric.buildActivity(VerticalActivity.class, new Intent().putExtra("id", "1").putExtra("flag", "2"))
                .create().start().resume());
        leave(Robolectric.buildActivity(AppraiseActivity.class, new Intent().putExtra("id", "1")).create().start().resume());
    }

    @Test
    public void appraiseClickListsAllAppraisalsNewestFirst() throws Exception {
        click(home(), R.id.baomu);
        ZrcListView listView = loadedList(next(ServiceList.class));
        // A null view is passed, so the item click must open details from the position alone.
        listView.performItemClick(null, 0, 0);
        VerticalActivity details = next(VerticalActivity.class);
        click(details, R.id.appraise_click);
        AppraiseActivity appraise = next(AppraiseActivity.class);
        final ListView appraisals = appraise.findViewById(R.id.appraise_listview);
        waitFor(() -> appraisals.getAdapter() != null);
        assertEquals(2, appraisals.getAdapter().getCount());
        // Row 1 holds the older appraisal, since the list is newest first.
        View row = appraisals.getAdapter().getView(1, null, appraisals);
        assertEquals("阿姨很细心，孩子很喜欢她", text(row, R.id.appraise_content));
        assertEquals("2026-11-02 10:00:00", text(row, R.id.appraise_date));
        click(appraise, R.id.back);
        assertTrue(appraise.isFinishing());
    }

    @Test
    public void infoLinkOpensWebPage() throws Exception {
        click(home(), R.id.what_is);
        WebActivity web = next(WebActivity.class);
        assertEquals("问题", ((TextView) web.findViewById(R.id.setting_text)).getText().toString());
        WebView webView = web.findViewById(R.id.webview);
        // The what_is link loads its page address into the WebView, with 问题 as the title.
        assertEquals("http://pages.example/webpage/page3.html", shadowOf(webView).getLastLoadedUrl());
    }
}
