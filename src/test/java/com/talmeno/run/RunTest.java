/*
 * Drives the run feature under Robolectric: a live run on the map screen from GO through pause,
 * resume and finish, the upload and replay of that run, the timer service on its own, and the run
 * tab's totals and air line. Location fixes are handed straight to the listeners with fix(...)
 * instead of coming from a location service. Helpers such as registerAndLogin, tap, waitFor and
 * field come from AppTestBase.
 */
package com.talmeno.run;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Messenger;
import android.view.View;
import android.widget.TextView;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.talmeno.run.data.api.RunApiClient;
import com.talmeno.run.data.api.model.RRecord;
import com.talmeno.run.data.api.request.RReqRace;
import com.talmeno.run.data.service.RTimeService;
import com.talmeno.run.data.session.UserSession;
import com.talmeno.run.ui.activity.RHomeActivity;
import com.talmeno.run.ui.activity.RRunMapActivity;
import com.talmeno.run.ui.funclay.RRunTabRunLay;
import com.talmeno.run.ui.view.RTimerStatusLay;
import com.talmeno.run.util.RCommonUtil;
import com.quavitia.common.ui.view.JContentLoadLay;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.parceler.Parcels;

import java.util.ArrayList;
import java.util.LinkedList;

public class RunTest extends AppTestBase {

    /**
     * Runs before each test so that any code that asks for these permissions finds them already
     * granted, as if the user had accepted them.
     */
    @Before
    public void grantLocation() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
    }

    /**
     * Builds the map activity through its full setup cycle and passes its timer view back through
     * the one-element array, because the method can return only the activity.
     */
    private static RRunMapActivity liveRun(RTimerStatusLay[] status) {
        RRunMapActivity map = Robolectric.buildActivity(RRunMapActivity.class).setup().get();
        status[0] = (RTimerStatusLay) map.findViewById(R.id.map_timer_status);
        return map;
    }

    @Test
    public void liveRunDrawsTimesPausesFinishesUploadsAndReplays() throws Exception {
        registerAndLogin();
        // The run is made at a known weight of 50; the replay later sets 60 to check that the
        // stored pace and calorie values are shown instead of being worked out again.
        UserSession.getInstance().getUser().weight = 50;
        RTimerStatusLay[] holder = new RTimerStatusLay[1];
        final RRunMapActivity map = liveRun(holder);
        final RTimerStatusLay status = holder[0];
        // before GO only GO and the placeholders show
        TextView go = (TextView) map.findViewById(R.id.timer_btn_solid_green);
        assertEquals("GO", go.getText().toString());
        assertEquals(View.GONE, map.findViewById(R.id.timer_btn_stroke_white).getVisibility());
        assertEquals("--", ((TextView) map.findViewById(R.id.timer_total_km)).getText().toString());
        tap(go);
        assertTrue(status.isRunning());
        runStartedServices();
        final TextView min = (TextView) map.findViewById(R.id.timer_total_min);
        // Waits until at least one second has been counted and the minutes label has been laid
        // out, so the checks below read a drawn screen.
        waitFor(() -> status.getTotalSecond() >= 1 && min.getWidth() > 0);

        // The three fixes share a latitude and step east by 0.003 degrees each; at 39.908 degrees
        // one step is about 0.003 × 111.32 km × cos 39.908° ≈ 0.256 km, so two steps give about
        // 0.51 km, inside the 0.4 to 0.6 km bound below.
        map.onLocationChanged(fix(39.9080, 116.3970, "Beijing"));
        map.onLocationChanged(fix(39.9080, 116.4000, "Beijing"));
        map.onLocationChanged(fix(39.9080, 116.4030, "Beijing"));
        double km = status.getTotalDistance();
        assertTrue("distance " + km, km > 0.4 && km < 0.6);
        assertEquals(com.talmeno.run.util.RCommonUtil.getDistanceStr(km), ((TextView) map.findViewById(R.id.timer_total_km)).getText().toString());

        // While a run is active, Back does not leave the screen and shows this toast instead.
        map.onBackPressed();
        assertEquals("Please finish the run first", latestToast());

        // The white outline button pauses: the run stays active but stops running, and the next
        // fix arrives during the pause.
        tap(map.findViewById(R.id.timer_btn_stroke_white));
        assertTrue(status.isActive() && !status.isRunning());
        map.onLocationChanged(fix(39.9100, 116.4030, "Beijing"));
        // While paused, the green button resumes the run.
        tap(map.findViewById(R.id.timer_btn_solid_green));
        map.onLocationChanged(fix(39.9100, 116.4060, "Beijing"));
        LinkedList<ArrayList<LatLng>> lines = field(map, "routeLines");
        // The pause splits the route, so two lines are expected. The replay check below counts
        // four points: three before the pause and one after resuming, so the fix sent during the
        // pause is not expected in the stored record.
        assertEquals(2, lines.size());

        // Tapped while the run is going, the green button ends it; the test then waits for the
        // screen to hold the record it uploaded.
        tap(map.findViewById(R.id.timer_btn_solid_green));
        assertTrue(!status.isActive());
        waitFor(() -> field(map, "uploadedRecord") != null);

        Result<RRecord> list = new Result<>();
        // The first item in the server's list must be the record the screen just uploaded.
        RunApiClient.getInstance().getRunRecordList(new RReqRace.GetRunRecordList(null, true), list.callback());
        waitFor(list::arrived);
        RRecord.Item uploaded = list.data.runRecordList.get(0);
        assertEquals(((RRecord.Item) field(map, "uploadedRecord")).id, uploaded.id);

        // replay of the uploaded record
        UserSession.getInstance().getUser().weight = 60;
        // The replay opens the same activity, with the record wrapped by Parceler under the
        // "record" extra.
        Intent replay = new Intent(RuntimeEnvironment.getApplication(), RRunMapActivity.class).putExtra("record", Parcels.wrap(uploaded));
        final RRunMapActivity view = Robolectric.buildActivity(RRunMapActivity.class, replay).setup().get();
        // Replay loading is asynchronous, so the test waits until two markers are on the map.
        waitFor(() -> ((ArrayList<Marker>) field(view, "markers")).size() == 2);
        // the replay keeps the stored pace and calorie, though the weight has changed since
        assertTrue(uploaded.pace > 0 && uploaded.usedCalorie > 0);
        assertEquals(RCommonUtil.getCostTimeStr(uploaded.pace, false), ((TextView) view.findViewById(R.id.timer_total_speed)).getText().toString());
        assertEquals(RCommonUtil.getCalorieStr(uploaded.usedCalorie), ((TextView) view.findViewById(R.id.timer_total_calorie)).getText().toString());
        LinkedList<ArrayList<LatLng>> replayed = field(view, "routeLines");
        // get(1) is read unconditionally, so the replay must have at least two lines; a third line
        // is counted when there is one.
        assertEquals(4, replayed.get(0).size() + replayed.get(1).size() + (replayed.size() > 2 ? replayed.get(2).size() : 0));
    }

    @Test
    public void theTimerCountsOneSecondASecondAndSurvivesARestartWithNoIntent() throws Exception {
        // The service is created but not started, so the first onStartCommand below is the
        // intent-less restart.
        RTimeService service = Robolectric.buildService(RTimeService.class).create().get();
        // the system restarts a killed sticky service with no intent
        service.onStartCommand(null, 0, 1);
        // a recreated screen registers its messenger again
        RTimeService.registerMessenger(RuntimeEnvironment.getApplication(), new Messenger(new Handler(Looper.getMainLooper())));
        // Robolectric records the intent that registerMessenger starts but does not deliver it, so
        // the test passes it to onStartCommand itself, twice. After 3.2 s a single one-second
        // ticker counts about 3; a second ticker started by the repeated delivery would push the
        // count toward 6 and fail the 1-to-3 bound.
        Intent register = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        service.onStartCommand(register, 0, 2);
        service.onStartCommand(register, 0, 3);
        try {
            Thread.sleep(3200);
            int elapsed = field(service, "elapsedSeconds");
            assertTrue("elapsed " + elapsed, elapsed >= 1 && elapsed <= 3);
        } finally {
            // Stops the service in finally so its ticking does not go on into later tests when the
            // assertion fails.
            service.onStartCommand(RTimeService.newStopIntent(RuntimeEnvironment.getApplication()), 0, 4);
        }
    }

    @Test
    public void runTabShowsTotalsAndTheAirOfTheLocatedCity() throws Exception {
        registerAndLogin();
        // One record is uploaded without waiting for its callback; the fixed 300 ms sleep gives
        // the upload time to land before the home screen loads its totals.
        RunApiClient.getInstance().uploadRunRecord(new RReqRace.UploadRunRecord(System.currentTimeMillis(), 3.0, 900, 200, 300,
                new ArrayList<ArrayList<LatLng>>()), new Result<RRecord.Item>().callback());
        Thread.sleep(300);
        RHomeActivity home = Robolectric.buildActivity(RHomeActivity.class).setup().get();
        tap(home.findViewById(R.id.home_bar_run));
        final RRunTabRunLay tab = findAll(home.getWindow().getDecorView(), RRunTabRunLay.class).get(0);
        final TextView times = (TextView) tab.findViewById(R.id.tab_run_total_run_times);
        waitFor(() -> "1".contentEquals(times.getText()));
        // the page fills the tab
        View page = times;
        while (!(page.getParent() instanceof JContentLoadLay)) page = (View) page.getParent();
        final View content = (View) page.getParent();
        waitFor(() -> content.getWidth() > 0);
        // The page must be exactly as wide as the content area it sits in.
        assertEquals(content.getWidth(), page.getWidth());

        AMapLocationClient client = field(tab, "mLocationClient");
        assertNotNull(client);
        // reach gets the listener held by the location client, so a fix can be delivered as if the
        // location service had sent it.
        AMapLocationListener listener = reach(client, AMapLocationListener.class, 6);
        listener.onLocationChanged(fix(39.9, 116.4, "Beijing"));
        final TextView air = (TextView) tab.findViewById(R.id.tab_run_air_quality);
        // The tab's air line updates only after a fix names a city; for Beijing, "Good" is
        // expected.
        waitFor(() -> "Air quality: Good".contentEquals(air.getText()));
    }
}
