/*
 * Robolectric tests for the race screens: the paged race list on home, the race detail and how its
 * join button follows the race state, the join form's checks, and paid joining through Ping++ with
 * a coupon. openDetail starts the detail for a race id and waits for its name to load; openJoin
 * goes on from there by tapping join and taking the join activity that starts next. Each test
 * registers and logs in first; free and paid races are told apart by the label on the pay button.
 */
package com.talmeno.run;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.pingplusplus.android.PaymentActivity;
import com.pingplusplus.android.Pingpp;
import com.quavitia.common.ui.view.JRecyclerLay;
import com.talmeno.run.data.api.RunApiClient;
import com.talmeno.run.data.api.request.RReqRace;
import com.talmeno.run.ui.activity.RFullMapRouteActivity;
import com.talmeno.run.ui.activity.RHomeActivity;
import com.talmeno.run.ui.activity.RJoinSuccessActivity;
import com.talmeno.run.ui.activity.race.RRaceDetailActivity;
import com.talmeno.run.ui.activity.race.RRaceJoinActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

public class RaceTest extends AppTestBase {

    /**
     * Subtracts the two rows that are not records, so 12 adapter rows count as 10 races.
     */
    private static int items(JRecyclerLay lay) {
        return lay.getRecyclerView().getAdapter().getItemCount() - 2;
    }

    @Test
    public void raceTabListsPagesAndOpensTheDetail() throws Exception {
        registerAndLogin();
        Result<String> joined = new Result<>();
        // Joining r1 first gives the joined tab exactly one entry.
        RunApiClient.getInstance().joinRace(new RReqRace.JoinOrder("r1", "Ann", "13900000000", null, true, null), joined.callback());
        waitFor(joined::arrived);

        RHomeActivity home = Robolectric.buildActivity(RHomeActivity.class).setup().get();
        // The pager's lists are taken in layout order: index 0 is checked as the full list, index
        // 1 after the joined tab is tapped.
        List<JRecyclerLay> pages = findAll(home.findViewById(R.id.home_race_view_pager), JRecyclerLay.class);
        final JRecyclerLay all = pages.get(0);
        waitFor(() -> items(all) == 10);
        // reaching the end of the list loads the next page
        XRecyclerView rv = all.getRecyclerView();
        rv.scrollToPosition(11);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // With the list scrolled to its end and laid out, an idle scroll state loads page two, for
        // 12 races in all.
        rv.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        waitFor(() -> items(all) == 12);
        // a pull down that starts on a row refreshes back to the first page
        rv.scrollToPosition(0);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Child 1 is the first race row; 5 px below its top places the touch inside that row, not
        // above the list.
        float y = rv.getChildAt(1).getTop() + 5;
        for (float[] e : new float[][]{{MotionEvent.ACTION_DOWN, y}, {MotionEvent.ACTION_MOVE, y + 100}, {MotionEvent.ACTION_UP, y + rv.getHeight() / 2f}}) {
            // Each event is down, move 100 px down, then up at half the list height below the
            // start, at x = 100, which makes a pull-down.
            rv.dispatchTouchEvent(MotionEvent.obtain(0, 0, (int) e[0], 100, e[1], 0));
        }
        // The refresh drops the second page and reloads the first page of 10.
        waitFor(() -> items(all) == 10);

        tap(home.findViewById(R.id.home_race_tab_joined_lay));
        final JRecyclerLay mine = pages.get(1);
        waitFor(() -> items(mine) == 1);
        // a short first page ends paging: a drag up adds no repeat
        mine.getRecyclerView().onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        // The sleep and the empty wait give any wrongly triggered load time to finish before the
        // count is checked.
        Thread.sleep(300);
        waitFor(() -> true);
        assertEquals(1, items(mine));
        // A date line such as "2030/05/01 08:00  ·  12 days to go", with two spaces on each side
        // of the dot.
        assertNotNull(findAll(mine, TextView.class).stream()
                .filter(t -> t.getText().toString().matches("\\d{4}/\\d\\d/\\d\\d \\d\\d:\\d\\d  ·  \\d+ days to go")).findFirst().orElse(null));

        tapText(home, "Riverside 5K");
        RRaceDetailActivity detail = startNext(RRaceDetailActivity.class).get();
        final TextView join = (TextView) detail.findViewById(R.id.race_detail_join_btn);
        waitFor(() -> "Riverside 5K".contentEquals(((TextView) detail.findViewById(R.id.race_detail_name)).getText()));
        // The joined race's detail shows "Joined" on a disabled button.
        waitFor(() -> "Joined".contentEquals(join.getText()));
        assertFalse(join.isEnabled());
        // the route intro stands whole over the map's top edge
        View intro = detail.findViewById(R.id.race_detail_intro_lay);
        View map = detail.findViewById(R.id.race_detail_map_route_container);
        // The intro's top must be on screen and above the map's top, while its bottom lies below
        // the map's top.
        waitFor(() -> intro.getTop() >= 0 && intro.getBottom() > map.getTop() && intro.getTop() < map.getTop());

        tap(detail.findViewById(R.id.race_detail_map_route_magnify));
        assertNotNull(startNext(RFullMapRouteActivity.class).get());
        tap(detail.findViewById(R.id.title_back));
        // The back button in the title bar finishes the detail.
        assertTrue(detail.isFinishing());
    }

    private static RRaceDetailActivity openDetail(String raceId) throws Exception {
        // The race id goes in the "race_id" extra; the wait makes sure the detail has loaded
        // before it is returned.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RRaceDetailActivity.class).putExtra("race_id", raceId);
        final RRaceDetailActivity detail = Robolectric.buildActivity(RRaceDetailActivity.class, intent).setup().get();
        waitFor(() -> ((TextView) detail.findViewById(R.id.race_detail_name)).getText().length() > 0);
        return detail;
    }

    @Test
    public void joinButtonFollowsTheRaceState() throws Exception {
        registerAndLogin();
        // Each pair is a race id and the button label it expects; only "Join now" leaves the
        // button enabled.
        String[][] cases = {{"r3", "Started"}, {"r4", "Ended"}, {"r5", "Cancelled"}, {"r7", "Join now"}, {"r6", "Join now"}};
        for (String[] c : cases) {
            TextView join = (TextView) openDetail(c[0]).findViewById(R.id.race_detail_join_btn);
            // The race id is the message, so a failure names the race that broke.
            assertEquals(c[0], c[1], join.getText().toString());
            assertEquals(c[0], "Join now".equals(c[1]), join.isEnabled());
        }
        // a race saved before sign-up opens (r6) takes the entry it offers
        Result<String> order = new Result<>();
        RReqRace.JoinOrder paid = new RReqRace.JoinOrder("r6", "Ann", "13900000000", null, true, null);
        // A paid entry on the "wx" channel; a null error means the server accepted the join.
        paid.setPayChannel("wx");
        RunApiClient.getInstance().joinRace(paid, order.callback());
        waitFor(order::arrived);
        assertEquals(null, order.error);
    }

    private static RRaceJoinActivity openJoin(String raceId) throws Exception {
        RRaceDetailActivity detail = openDetail(raceId);
        tap(detail.findViewById(R.id.race_detail_join_btn));
        // The join screen is the next activity the detail started.
        return startNext(RRaceJoinActivity.class).get();
    }

    private static void fill(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    @Test
    public void freeJoinChecksTheFormAndReachesTheSuccessScreen() throws Exception {
        registerAndLogin();
        RRaceJoinActivity join = openJoin("r8");
        TextView pay = (TextView) join.findViewById(R.id.race_join_pay_btn);
        assertEquals("Join for free", pay.getText().toString());
        // The form checks the name first, then the phone number.
        tap(pay);
        assertEquals("Please enter your real name", latestToast());
        fill(join, R.id.race_join_edit_name, "Ann");
        fill(join, R.id.race_join_edit_phone, "12345");
        tap(pay);
        // "12345" is refused because it is not 11 digits.
        assertEquals("Please enter a valid 11-digit phone number", latestToast());
        fill(join, R.id.race_join_edit_phone, "13912345678");
        tap(pay);
        waitFor(join::isFinishing);
        // The join screen finishes and the success screen is the next activity started.
        RJoinSuccessActivity success = startNext(RJoinSuccessActivity.class).get();
        tapText(success, "Back to home");
        // home is one screen: going back to it brings the one there forward
        Intent home = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Going home uses a singleTask activity, so the home already there is brought forward
        // instead of a new one.
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, RuntimeEnvironment.getApplication().getPackageManager()
                .getActivityInfo(home.getComponent(), 0).launchMode);
        // After the join, reopening the race's detail shows it as joined.
        assertEquals("Joined", ((TextView) openDetail("r8").findViewById(R.id.race_detail_join_btn)).getText().toString());
    }

    @Test
    public void paidJoinTakesACouponAndComesBackUnpaidFromPingpp() throws Exception {
        registerAndLogin();
        final RRaceJoinActivity join = openJoin("r2");
        final TextView pay = (TextView) join.findViewById(R.id.race_join_pay_btn);
        assertEquals("Pay ¥88", pay.getText().toString());
        fill(join, R.id.race_join_edit_name, "Ann");
        fill(join, R.id.race_join_edit_phone, "13912345678");
        tap(pay);
        // This paid race also asks for an ID card number after the name and phone.
        assertEquals("Please enter your ID card number", latestToast());
        fill(join, R.id.race_join_edit_id_card, "110101199001011234");

        fill(join, R.id.race_join_edit_promotion_key, "NOPE");
        final TextView tips = (TextView) join.findViewById(R.id.race_join_promotion_tips);
        // Coupon text is checked as it is typed, without a separate button.
        waitFor(() -> "Invalid coupon".contentEquals(tips.getText()));
        fill(join, R.id.race_join_edit_promotion_key, "HALF");
        waitFor(() -> "Pay ¥44".contentEquals(pay.getText()));
        // "HALF" takes half of 88: 88 - 44 gives "Pay ¥44" and "Coupon: -¥44".
        assertEquals("Coupon: -¥44", tips.getText().toString());
        // a valid coupon followed by an invalid one gives the full price again
        fill(join, R.id.race_join_edit_promotion_key, "HALFX");
        waitFor(() -> "Invalid coupon".contentEquals(tips.getText()));
        assertEquals("Pay ¥88", pay.getText().toString());
        fill(join, R.id.race_join_edit_promotion_key, "HALF");
        waitFor(() -> "Pay ¥44".contentEquals(pay.getText()));

        tap(pay);
        // Choosing WeChat Pay in the channel dialog starts the Ping++ payment activity for a
        // result.
        tapInDialog("WeChat Pay");
        // the detail's start of this screen is on the list too, below the payment's
        waitFor(() -> shadowOf(join).peekNextStartedActivityForResult() != null && PaymentActivity.class.getName()
                .equals(shadowOf(join).peekNextStartedActivityForResult().intent.getComponent().getClassName()));
        Intent payment = shadowOf(join).getNextStartedActivityForResult().intent;
        // 4400 is ¥44 × 100, the discounted price in hundredths of a yuan, so the coupon reached
        // the charge.
        assertTrue(payment.getStringExtra("charge").contains("\"amount\":4400"));
        ActivityController<PaymentActivity> pingpp = Robolectric.buildActivity(PaymentActivity.class, payment).setup();
        // The payment activity is built from the same intent and its result code and intent are
        // passed back to the join screen, as when returning from Ping++.
        shadowOf(join).receiveResult(payment, shadowOf(pingpp.get()).getResultCode(), shadowOf(pingpp.get()).getResultIntent());
        assertEquals("unpaid", latestToast());
        // An unpaid result shows "unpaid" and keeps the join screen open.
        assertFalse(join.isFinishing());
        // Every started activity left in the queue is checked, and none may be the success screen.
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            assertFalse(RJoinSuccessActivity.class.getName().equals(next.getComponent().getClassName()));
        }
        // Leaves the Pingpp paid test flag set to false for the tests that follow.
        Pingpp.setPaidForTest(false);
    }
}
