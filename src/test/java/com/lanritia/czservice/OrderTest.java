/*
 * Drives the ordering flows end to end under Robolectric: booking and buying from the home tiles,
 * paying by Alipay or WeChat, the orders tab's refresh, pay, appraise and delete actions, and
 * wallet recharge. Each test registers a fresh user through Steps, saves it as logged in, then
 * clicks through screens that Steps.next builds from the intents the app started. Server state is
 * checked by posting to the same backend the app uses. Payment outcome comes from the shared
 * PayAgent singleton's paid flag, which a test may turn on and which unpaid() turns back off after
 * every test.
 */
package com.lanritia.czservice;

import static com.lanritia.czservice.Steps.click;
import static com.lanritia.czservice.Steps.home;
import static com.lanritia.czservice.Steps.leave;
import static com.lanritia.czservice.Steps.logIn;
import static com.lanritia.czservice.Steps.newUser;
import static com.lanritia.czservice.Steps.next;
import static com.lanritia.czservice.Steps.noScreenStarted;
import static com.lanritia.czservice.Steps.post;
import static com.lanritia.czservice.Steps.pull;
import static com.lanritia.czservice.Steps.text;
import static com.lanritia.czservice.Steps.waitFor;
import static com.lanritia.czservice.Steps.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.lanritia.czservice.chongzhi.ChongzhiActivity;
import com.lanritia.czservice.doappraise.DoAppraiseActivity;
import com.lanritia.czservice.pay.PayInfoActivity;
import com.lanritia.czservice.yuyue.YuyueActivity;

import net.lbh.pay.PayAgent;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OrderTest {

    @After
    public void unpaid() {
        // PayAgent is one static instance shared by every test, so without this reset a test that
        // set paid to true would make later tests' payments succeed.
        PayAgent.getInstance().setPaid(false);
    }

    /** From a home tile to the first service's details. */
    private static VerticalActivity details(int tile) throws Exception {
        click(home(), tile);
        final ListView list = next(ServiceList.class).findViewById(R.id.main_list);
        waitFor(() -> list.getAdapter() != null);
        list.performItemClick(null, 0, 0);
        return next(VerticalActivity.class);
    }

    private static void confirm() {
        // Needs a dialog to have been shown; the positive button is what every confirmation here
        // presses.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
    }

    /**
     * Lists the user's orders from the server and picks the one with this order number, or null
     * when none matches, which makes the caller's getString throw.
     */
    private static JSONObject serverOrder(String userId, String orderNum) throws Exception {
        JSONArray orders = post("order/myorder_list.php", new JSONObject().put("user_id", userId)).getJSONArray("data");
        for (int i = 0; i < orders.length(); i++) {
            if (orders.getJSONObject(i).getString("order_num").equals(orderNum)) {
                return orders.getJSONObject(i);
            }
        }
        return null;
    }

    /** The orders tab's list once it holds the given number of rows from a new load. */
    private static ListView ordersAfterLoad(HomeActivity home, final ListAdapter old, final int rows) throws Exception {
        final ListView list = home.findViewById(R.id.main_list);
        // Requiring an adapter other than old keeps a stale list from passing: after a refresh of
        // two rows the old adapter already counts 2, so only the reload's new adapter ends the
        // wait.
        waitFor(() -> list.getAdapter() != null && list.getAdapter() != old && list.getAdapter().getCount() == rows);
        return list;
    }

    private static PayInfoActivity buy(int tile) throws Exception {
        VerticalActivity details = details(tile);
        assertEquals("立即购买", text(details.getWindow().getDecorView(), R.id.pay_button));
        click(details, R.id.pay_button);
        confirm();
        final PayInfoActivity pay = next(PayInfoActivity.class);
        // The order number arrives from a request after the screen opens, so the pay screen is
        // returned only once it is filled.
        waitFor(() -> !text(pay.getWindow().getDecorView(), R.id.order_num).isEmpty());
        return pay;
    }

    @Test
    public void bookingNeedsLoginAndAddsAnUnpaidOrder() throws Exception {
        VerticalActivity details = details(R.id.yuesao);
        // Not logged in yet, so the button only shows the login toast and starts nothing.
        click(details, R.id.pay_button);
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());

        // Logging in writes the prefs the same details screen reads, so the second click goes on
        // to the confirm dialog.
        JSONObject user = logIn(newUser());
        click(details, R.id.pay_button);
        confirm();
        YuyueActivity yuyue = next(YuyueActivity.class);
        waitForToast("预约成功");
        View screen = yuyue.getWindow().getDecorView();
        assertEquals("金牌月嫂", text(screen, R.id.order_sername));
        assertEquals("￥9800", text(screen, R.id.order_price));
        // A booking creates the order on the server unpaid, with ispay "0".
        assertEquals("0", serverOrder(user.getString("id"), text(screen, R.id.order_num)).getString("ispay"));

        // The HomeActivity built by details() is reached through this static field rather than
        // built again.
        HomeActivity home = HomeActivity.homeActivity;
        click(home, R.id.tab_order);
        ListView orders = ordersAfterLoad(home, null, 1);
        View row = orders.getAdapter().getView(0, null, orders);
        assertEquals("金牌月嫂", text(row, R.id.test));
        assertEquals("未付款", text(row, R.id.ispay));
    }

    @Test
    public void buyingCreatesAnOrderPaidOnlyWhenThePaymentIs() throws Exception {
        JSONObject user = logIn(newUser());
        PayInfoActivity pay = buy(R.id.baojie);
        View screen = pay.getWindow().getDecorView();
        assertEquals("日常保洁", text(screen, R.id.order_sername));
        assertEquals("30", text(screen, R.id.order_price));
        assertEquals("0", text(screen, R.id.user_price));
        String orderNum = text(screen, R.id.order_num);

        // With paid off, Alipay answers through onPayFail, so the toast appears and the server
        // order stays at "0".
        click(pay, R.id.alipay);
        click(pay, R.id.pay_button);
        waitForToast("支付未完成");
        assertEquals("0", serverOrder(user.getString("id"), orderNum).getString("ispay"));
        PayAgent.getInstance().setPaid(true);
        click(pay, R.id.pay_button);
        // Success is reported to the server from a request, so the flag is polled until it turns
        // "1".
        waitFor(() -> serverOrder(user.getString("id"), orderNum).getString("ispay").equals("1"));

        PayInfoActivity wx = buy(R.id.baojie);
        String wxOrder = text(wx.getWindow().getDecorView(), R.id.order_num);
        click(wx, R.id.wx_pay);
        click(wx, R.id.pay_button);
        waitForToast("请稍等");
        // The most recent WXAPI log line is the request sendReq just logged.
        String sent = ShadowLog.getLogsForTag("WXAPI").get(ShadowLog.getLogsForTag("WXAPI").size() - 1).msg;
        // The sign must be 32 upper-case hex digits, the form MD5Util.createSign returns.
        assertTrue(sent, sent.matches("sendReq appId=WX_APP_ID_PLACEHOLDER partnerId=WX_MCH_ID_PLACEHOLDER prepayId=wx\\w{32} sign=[0-9A-F]{32}.*"));
        // sendReq logs and returns false, so the WeChat order stays unpaid.
        assertEquals("0", serverOrder(user.getString("id"), wxOrder).getString("ispay"));
    }

    @Test
    public void weChatPayWaitsForTheOrderAndChargesItsExactCents() throws Exception {
        logIn(newUser());
        // This test expects the order load for service 99 to fail with the no-data toast, leaving
        // the screen without an order.
        PayInfoActivity missing = Robolectric.buildActivity(PayInfoActivity.class,
                new Intent().putExtra("service_id", "99").putExtra("flag", "v")).setup().get();
        waitForToast("网络请求失败，没有数据");
        click(missing, R.id.wx_pay);
        click(missing, R.id.pay_button);
        // With no order loaded, pressing pay opens no dialog.
        assertNull(ShadowDialog.getLatestDialog());

        PayInfoActivity pay = buy(R.id.siren);
        click(pay, R.id.wx_pay);
        click(pay, R.id.pay_button);
        waitForToast("请稍等");
        // WeChat Pay's total_fee is in cents, so 1999 shows the service's price passed on as 19.99
        // without rounding.
        assertTrue(ShadowLog.getLogsForTag("result").stream().anyMatch(l -> l.msg.contains("<total_fee><![CDATA[1999]]></total_fee>")));
    }

    @Test
    public void leavingPayOrAppraiseWhileTheyWaitDropsTheAnswer() throws Exception {
        String id = logIn(newUser()).getString("id");
        // Only created, started and resumed, so leave() destroys it while its order request is
        // still running; the test passes when the late answer throws nothing.
        leave(Robolectric.buildActivity(PayInfoActivity.class, new Intent().putExtra("service_id", "7").putExtra("flag", "v"))
                .create().start().resume());

        // The order is made and marked paid straight on the server, so the appraise screen has a
        // real order id.
        JSONObject order = post("order/xorder.php", new JSONObject().put("service_id", "5").put("user_id", id)).getJSONObject("data");
        post("order/pay_success.php", new JSONObject().put("order_num", order.getString("order_num")).put("user_id", id));
        String orderId = serverOrder(id, order.getString("order_num")).getString("id");
        ActivityController<DoAppraiseActivity> appraise = Robolectric.buildActivity(DoAppraiseActivity.class, new Intent()
                .putExtra("ser_name", "临时钟点工").putExtra("service_id", "5").putExtra("order_id", orderId)).setup();
        ((EditText) appraise.get().findViewById(R.id.context)).setText("很好");
        appraise.get().findViewById(R.id.tijiao).performClick();
        // The submit's answer comes back after the screen is destroyed.
        leave(appraise);
    }

    @Test
    public void ordersTabPaysAppraisesAndDeletes() throws Exception {
        JSONObject user = logIn(newUser());
        String id = user.getString("id");
        // Two orders, only the second paid; the asserts below expect the paid one in row 0.
        JSONObject unpaid = post("order/xorder.php", new JSONObject().put("service_id", "4").put("user_id", id)).getJSONObject("data");
        JSONObject paid = post("order/xorder.php", new JSONObject().put("service_id", "5").put("user_id", id)).getJSONObject("data");
        post("order/pay_success.php", new JSONObject().put("order_num", paid.getString("order_num")).put("user_id", id));
        HomeActivity home = home();
        click(home, R.id.tab_order);
        ListView orders = ordersAfterLoad(home, null, 2);
        View paidRow = orders.getAdapter().getView(0, null, orders);
        View unpaidRow = orders.getAdapter().getView(1, null, orders);
        assertEquals("临时钟点工", text(paidRow, R.id.test));
        assertEquals("￥45", text(paidRow, R.id.price_ser_list));
        assertEquals("已付款", text(paidRow, R.id.ispay));
        assertEquals("未评价", text(paidRow, R.id.ishandle));
        assertEquals("未付款", text(unpaidRow, R.id.ispay));
        // A 400-pixel drag from the top refreshes the list; the wait below needs a new adapter,
        // and no screen may open from the pull.
        pull(orders, 400);
        orders = ordersAfterLoad(home, orders.getAdapter(), 2);
        noScreenStarted();

        // The row view from the first load still opens the pay screen for the unpaid order.
        unpaidRow.findViewById(R.id.order_item).performClick();
        View pay = next(PayInfoActivity.class).getWindow().getDecorView();
        assertEquals(unpaid.getString("order_num"), text(pay, R.id.order_num));
        assertEquals("长期钟点工", text(pay, R.id.order_sername));
        assertEquals("40", text(pay, R.id.haixu));

        paidRow.findViewById(R.id.order_item).performClick();
        DoAppraiseActivity appraise = next(DoAppraiseActivity.class);
        assertEquals("临时钟点工", text(appraise.getWindow().getDecorView(), R.id.order_name));
        // An empty comment is refused with a toast before any request.
        click(appraise, R.id.tijiao);
        assertEquals("请输入评论", ShadowToast.getTextOfLatestToast());
        ((EditText) appraise.findViewById(R.id.context)).setText("准时，干活利索");
        click(appraise, R.id.tijiao);
        waitForToast("评价成功");
        assertTrue(appraise.isFinishing());
        // Finishing the appraisal reloads the tab, and row 0 now reads appraised.
        orders = ordersAfterLoad(home, orders.getAdapter(), 2);
        assertEquals("已评价", text(orders.getAdapter().getView(0, null, orders), R.id.ishandle));
        // The server holds the comment under service 5, newest first.
        JSONArray appraisals = post("service/service_appraise_by_id.php", new JSONObject().put("id", "5")).getJSONArray("data");
        assertEquals("准时，干活利索", appraisals.getJSONObject(0).getString("content"));

        // A long press on the unpaid row asks to delete it; after confirming, one row remains.
        orders.getAdapter().getView(1, null, orders).findViewById(R.id.order_item).performLongClick();
        confirm();
        waitForToast("删除成功");
        orders = ordersAfterLoad(home, orders.getAdapter(), 1);
        assertEquals("临时钟点工", text(orders.getAdapter().getView(0, null, orders), R.id.test));
    }

    @Test
    public void rechargeGrowsTheWalletOnlyWhenPaid() throws Exception {
        String phone = newUser();
        logIn(phone);
        // Starts the server before the HomeActivity is built here through a controller, which is
        // kept so the screen can be paused and resumed later.
        Steps.url();
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        click(home, R.id.tab_me);
        click(home, R.id.chongzhi);
        Activity chongzhi = next(ChongzhiActivity.class);
        click(chongzhi, R.id.chongzhi_button);
        assertEquals("请输入充值金额", ShadowToast.getTextOfLatestToast());
        ((EditText) chongzhi.findViewById(R.id.money)).setText("0");
        click(chongzhi, R.id.chongzhi_button);
        assertEquals("请输入充值金额", ShadowToast.getTextOfLatestToast());

        ((EditText) chongzhi.findViewById(R.id.money)).setText("50");
        click(chongzhi, R.id.chongzhi_button);
        waitForToast("支付未完成");
        assertFalse(chongzhi.isFinishing());
        // An unpaid recharge leaves the server wallet at "0" and keeps the screen open.
        assertEquals("0", post("user/userInfo.php", new JSONObject().put("phone", phone)).getJSONObject("data").getString("wallet"));

        PayAgent.getInstance().setPaid(true);
        click(chongzhi, R.id.chongzhi_button);
        waitForToast("充值成功");
        assertTrue(chongzhi.isFinishing());
        assertEquals("50", RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE).getString("wallet", ""));
        // The home screen shows the new wallet only after a pause and resume.
        controller.pause().resume();
        assertEquals("50", text(home.getWindow().getDecorView(), R.id.my_money));
    }
}
