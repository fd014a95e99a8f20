/*
 * Robolectric tests for the Me tab and the screens it leads to: the profile name, image-cache
 * clearing, logout, paged record lists, feedback, the update notice and push handling. Each test
 * builds real activities, drives them with the AppTestBase helpers (tap, waitFor, startNext,
 * latestToast) and checks views, toasts, started intents and what the test server received. Four
 * of the five tests register and log in first, so the UserSession singleton holds a token before
 * any API call; the about test runs logged out. Asynchronous API results are awaited through
 * Result callbacks before the screens that read them are built.
 */
package com.talmeno.run;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.autoupdatesdk.AppUpdateInfo;
import com.baidu.autoupdatesdk.BDAutoUpdateSDK;
import com.igexin.sdk.PushManager;
import com.quavitia.common.ui.view.JRecyclerLay;
import com.talmeno.run.data.api.RunApiClient;
import com.talmeno.run.data.api.model.RRecord;
import com.talmeno.run.data.api.request.RReqRace;
import com.talmeno.run.data.push.RPushReceiver;
import com.talmeno.run.data.session.UserSession;
import com.talmeno.run.ui.activity.RHomeActivity;
import com.talmeno.run.ui.activity.me.RAboutActivity;
import com.talmeno.run.ui.activity.me.RFeedbackActivity;
import com.talmeno.run.ui.activity.me.RJoinedRaceActivity;
import com.talmeno.run.ui.activity.me.RRaceRecordActivity;
import com.talmeno.run.ui.activity.me.RRunRecordActivity;
import com.talmeno.run.util.RBroadUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

public class MeTest extends AppTestBase {

    @Test
    public void meTabShowsTheUserClearsTheImageCacheAndLogsOut() throws Exception {
        registerAndLogin();
        com.talmeno.run.data.api.model.RUser user = UserSession.getInstance().getUser();
        // The session's own user object is renamed and then saved, so both the session and the
        // server hold "Ann" before home is built.
        user.nickName = "Ann";
        Result<Object> saved = new Result<>();
        RunApiClient.getInstance().modifyUser(new com.talmeno.run.data.api.request.RReqUser.ModifyUser(user), saved.callback());
        // Home must not be built until the save has returned, or the Me tab could read the name
        // before it changed.
        waitFor(saved::arrived);
        final RHomeActivity home = Robolectric.buildActivity(RHomeActivity.class).setup().get();
        // the race list loads its cover images into the image cache
        final java.io.File images = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), "image_manager_disk_cache");
        // list() returns null while the directory does not exist yet, hence the null check. More
        // than one entry is required so the later clear step has files to remove and the size
        // label has something to show.
        waitFor(() -> images.list() != null && images.list().length > 1);
        tap(home.findViewById(R.id.home_bar_me));
        assertEquals("Ann", ((TextView) home.findViewById(R.id.home_me_user_name)).getText().toString());
        final TextView size = (TextView) home.findViewById(R.id.home_me_cache_size);
        // The cache size is filled in asynchronously, so the test waits for any text before
        // clearing.
        waitFor(() -> size.getText().length() > 0);

        tap(home.findViewById(R.id.home_me_clear_cache));
        waitFor(() -> "Cache cleared".equals(latestToast()));
        // The cleared state shows as an empty size label, not as "0".
        waitFor(() -> size.getText().length() == 0);

        tap(home.findViewById(R.id.home_me_logout_btn));
        // Logout clears the session at once, before any new screen is started.
        assertFalse(UserSession.getInstance().isLoggedIn());
        // home is behind the login gate now, so the chooser opens on the way there
        startNext(com.talmeno.run.ui.activity.user.RLogRegChooseActivity.class);
        // A fresh home built while logged out must hide the logout button on its Me tab.
        RHomeActivity again = Robolectric.buildActivity(RHomeActivity.class).setup().get();
        tap(again.findViewById(R.id.home_bar_me));
        assertEquals(View.GONE, again.findViewById(R.id.home_me_logout_btn).getVisibility());
    }

    /**
     * The adapter's count includes two rows that are not records, so 2 is taken off. For example,
     * 12 adapter rows mean 10 records, the size of a first page in these tests.
     */
    private static int items(JRecyclerLay lay) {
        return lay.getRecyclerView().getAdapter().getItemCount() - 2;
    }

    @Test
    public void recordListsPageTheUsersItemsOrShowTheirEmptyView() throws Exception {
        registerAndLogin();
        // Right after sign-up the user has no runs, race records or joined races, so each list
        // must show its empty text.
        for (Class<? extends android.app.Activity> cls : new Class[]{RRunRecordActivity.class, RRaceRecordActivity.class, RJoinedRaceActivity.class}) {
            android.app.Activity list = Robolectric.buildActivity(cls).setup().get();
            waitFor(() -> findText(list.getWindow().getDecorView(), "Nothing here yet") != null);
        }
        // Twelve runs are two more than a first page of 10, so paging can be checked. The start
        // time 1000L * i gives each run a different value, and these upload results are not
        // awaited.
        for (int i = 0; i < 12; i++) {
            RunApiClient.getInstance().uploadRunRecord(new RReqRace.UploadRunRecord(1000L * i, 1.0, 300, 50, 300,
                    new ArrayList<ArrayList<com.amap.api.maps2d.model.LatLng>>()), new Result<RRecord.Item>().callback());
        }
        Result<String> joined = new Result<>();
        RunApiClient.getInstance().joinRace(new RReqRace.JoinOrder("r9", "Ann", "13900000000", null, true, null), joined.callback());
        waitFor(joined::arrived);
        // The sleep leaves time for the twelve uploads that were not awaited to reach the server.
        Thread.sleep(500);

        final RRunRecordActivity runs = Robolectric.buildActivity(RRunRecordActivity.class).setup().get();
        final JRecyclerLay runList = (JRecyclerLay) runs.findViewById(R.id.run_record_recycler_lay);
        // Only the first page of 10 is loaded at first.
        waitFor(() -> items(runList) == 10);
        runList.getRecyclerView().scrollToPosition(11);
        // Scrolling to the last position and running the main looper puts the list at its end, so
        // an idle scroll state asks for the next page.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // a failed page load ends loading, so the next scroll loads the page
        String token = UserSession.getInstance().getUser().token;
        // With a bad token the page request fails and shows "Please log in"; the loading state
        // must end so a later scroll can retry.
        UserSession.getInstance().getUser().token = "expired";
        runList.getRecyclerView().onScrollStateChanged(0);
        waitFor(() -> "Please log in".equals(latestToast()));
        UserSession.getInstance().getUser().token = token;
        // The state value 0 is RecyclerView.SCROLL_STATE_IDLE; with the real token back, this
        // retry loads the last 2 runs, 10 + 2 = 12.
        runList.getRecyclerView().onScrollStateChanged(0);
        waitFor(() -> items(runList) == 12);

        final RRaceRecordActivity races = Robolectric.buildActivity(RRaceRecordActivity.class).setup().get();
        final JRecyclerLay raceList = (JRecyclerLay) races.findViewById(R.id.race_record_recycler_lay);
        // The joined race gives both the race record list and the joined list one entry each.
        waitFor(() -> items(raceList) == 1);
        final RJoinedRaceActivity mine = Robolectric.buildActivity(RJoinedRaceActivity.class).setup().get();
        final JRecyclerLay joinedList = (JRecyclerLay) mine.findViewById(R.id.race_joined_recycler_lay);
        waitFor(() -> items(joinedList) == 1);
    }

    @Test
    public void feedbackIsRefusedEmptySentWhenWrittenAndCancelAsksFirst() throws Exception {
        registerAndLogin();
        RFeedbackActivity feedback = Robolectric.buildActivity(RFeedbackActivity.class).setup().get();
        tap(feedback.findViewById(R.id.feedback_title_commit));
        // An empty feedback box is refused with a toast and nothing is sent.
        assertEquals("Please enter your feedback", latestToast());

        // Cancel opens a confirm dialog instead of closing the screen.
        tap(feedback.findViewById(R.id.feedback_title_cancel));
        assertFalse(feedback.isFinishing());
        // "Keep editing" closes only the dialog; "Exit" then finishes the activity.
        tapInDialog("Keep editing");
        assertFalse(feedback.isFinishing());
        tap(feedback.findViewById(R.id.feedback_title_cancel));
        tapInDialog("Exit");
        assertTrue(feedback.isFinishing());

        final RFeedbackActivity second = Robolectric.buildActivity(RFeedbackActivity.class).setup().get();
        // nanoTime makes the text unique, so a match in the server's reports must come from this
        // run.
        final String words = "The map is great " + System.nanoTime();
        ((EditText) second.findViewById(R.id.feedback_edit)).setText(words);
        tap(second.findViewById(R.id.feedback_title_commit));
        // The screen finishes only after the send has succeeded, so the reports can be checked
        // right after.
        waitFor(second::isFinishing);
        assertTrue(server.reports().contains(words));
    }

    @Test
    public void aboutShowsNoUpdateUntilTheStoreHasOneThenInstallsIt() throws Exception {
        RAboutActivity about = Robolectric.buildActivity(RAboutActivity.class).setup().get();
        // With no update injected, the upgrade button is hidden and the About row keeps its plain
        // icon.
        assertEquals(View.GONE, about.findViewById(R.id.about_upgrade_btn).getVisibility());
        RHomeActivity home = Robolectric.buildActivity(RHomeActivity.class).setup().get();
        tap(home.findViewById(R.id.home_bar_me));
        TextView aboutTxt = (TextView) home.findViewById(R.id.home_me_about_txt);
        assertTrue(aboutTxt.getCompoundDrawables()[0] != null);
        int plain = shadowOf(aboutTxt.getCompoundDrawables()[0]).getCreatedFromResId();
        assertEquals(R.drawable.r_icon_me_about, plain);

        // The update SDK is given a version 2.0 package served by the test server; finally resets
        // it to null so other tests see no update.
        BDAutoUpdateSDK.setUpdateForTest(new AppUpdateInfo("2.0", server.getBaseUrl() + "/app/run-2.0.apk"));
        try {
            RHomeActivity updated = Robolectric.buildActivity(RHomeActivity.class).setup().get();
            tap(updated.findViewById(R.id.home_bar_me));
            TextView dot = (TextView) updated.findViewById(R.id.home_me_about_txt);
            // An available update swaps the About icon for its dotted variant.
            assertEquals(R.drawable.r_icon_me_about_dot, shadowOf(dot.getCompoundDrawables()[0]).getCreatedFromResId());

            final RAboutActivity about2 = Robolectric.buildActivity(RAboutActivity.class).setup().get();
            assertEquals("New version 2.0", ((TextView) about2.findViewById(R.id.about_new_version)).getText().toString());
            tap(about2.findViewById(R.id.about_upgrade_btn));
            // peek leaves the intent queued, so getNextStartedActivity below takes the same one
            // once the download has finished.
            waitFor(() -> {
                Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
                return next != null && Intent.ACTION_VIEW.equals(next.getAction());
            });
            Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // The install intent is typed as an APK, and its data path points to a downloaded file
            // that is not empty.
            assertEquals("application/vnd.android.package-archive", install.getType());
            assertTrue(new java.io.File(install.getData().getPath()).length() > 0);
        } finally {
            BDAutoUpdateSDK.setUpdateForTest(null);
        }
    }

    @Test
    public void pushesEndRacesWithANotificationAndTheClientIdBindsTheAlias() throws Exception {
        registerAndLogin();
        Context app = RuntimeEnvironment.getApplication();
        // A one-element array lets the anonymous receiver store the race id for the assertion.
        final String[] ended = new String[1];
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                ended[0] = intent.getStringExtra(RBroadUtil.EXTRA_RACE_ID);
            }
        }, new IntentFilter(RBroadUtil.ACTION_RACE_END));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.READ_PHONE_STATE);
        // Home is started with storage and phone-state permissions granted; after the main looper
        // runs, the push alias must equal the logged-in user id.
        Robolectric.buildActivity(RHomeActivity.class).setup();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(UserSession.getInstance().getUserId(), PushManager.getInstance().getAlias());

        // The push payload travels as the UTF-8 bytes of a JSON object holding race id "r3", a
        // title, a body and type "1", together with task and message ids.
        Intent push = new Intent(PushManager.ACTION).setPackage(app.getPackageName())
                .putExtra("action", 10001).putExtra("taskid", "t1").putExtra("messageid", "m1")
                .putExtra("payload", "{\"id\":\"r3\",\"title\":\"Race over\",\"body\":\"See your rank\",\"type\":\"1\"}"
                        .getBytes(StandardCharsets.UTF_8));
        app.sendBroadcast(push);
        // Running the main looper delivers both the push and the race-end broadcast it causes.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("r3", ended[0]);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one notification is posted, titled with the payload's title.
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        assertEquals("Race over", shadowOf(shadowOf(nm).getAllNotifications().get(0)).getContentTitle().toString());
    }
}
