/*
 * Tests a started race from start to finish: race r1 is joined and set to "begining" on the test
 * server, started from the home Run tab, and run by feeding location fixes straight into the map
 * activity. Checked are course-point progress, the penalty for a skipped point, the fields of the
 * uploaded record, the score panel and its dialog, and reopening the finished record from the race
 * records list. The finally block sets the race back to "applying" so other tests find it not yet
 * started.
 */
package com.talmeno.run;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.talmeno.run.data.api.RunApiClient;
import com.talmeno.run.data.api.model.RRecord;
import com.talmeno.run.data.api.request.RReqRace;
import com.talmeno.run.ui.activity.RHomeActivity;
import com.talmeno.run.ui.activity.RRaceMapActivity;
import com.talmeno.run.ui.activity.me.RRaceRecordActivity;
import com.talmeno.run.ui.view.RBezierCurveChart;
import com.talmeno.run.ui.view.RTimerStatusLay;
import com.talmeno.run.util.RCommonUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class RaceRunTest extends AppTestBase {

    @Test
    public void aStartedRaceIsRunAlongItsCourseWithPenaltiesAndResults() throws Exception {
        // Location and phone-state permissions are granted before any screen asks for them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE);
        registerAndLogin();
        Result<String> joined = new Result<>();
        RunApiClient.getInstance().joinRace(new RReqRace.JoinOrder("r1", "Ann", "13900000000", null, true, null), joined.callback());
        waitFor(joined::arrived);
        server.setRaceState("r1", "begining");
        try {
            RHomeActivity home = Robolectric.buildActivity(RHomeActivity.class).setup().get();
            tap(home.findViewById(R.id.home_bar_run));
            ((ViewPager) home.findViewById(R.id.home_run_view_pager)).setCurrentItem(1);
            // Both the GO button and the race name must be on screen before the start button is
            // tapped.
            waitFor(() -> findText(home.getWindow().getDecorView(), "GO") != null
                    && findText(home.getWindow().getDecorView(), "Riverside 5K") != null);
            tap(home.findViewById(R.id.item_race_start_race_btn));
            final RRaceMapActivity map = startNext(RRaceMapActivity.class).get();
            final RTimerStatusLay status = (RTimerStatusLay) map.findViewById(R.id.race_map_timer_status);
            TextView progress = (TextView) map.findViewById(R.id.timer_timing_point);
            // Progress reads as points reached over course points: none of 3 so far.
            assertEquals("0/3", progress.getText().toString());

            tap(map.findViewById(R.id.timer_btn_solid_green));
            // Runs the services that the start tap launched, so timing and tracking are live
            // before fixes arrive.
            runStartedServices();
            // A fix on the first course point moves progress to 1/3.
            map.onLocationChanged(fix(39.908, 116.397, null));
            assertEquals("1/3", progress.getText().toString());
            // A fix between points changes nothing on its own.
            map.onLocationChanged(fix(39.908, 116.402, null));
            // the second course point (116.407) is skipped
            map.onLocationChanged(fix(39.908, 116.4125, null));
            // Reaching the third point counts it, giving 2/3, and the skipped second point raises
            // a 15-second penalty toast.
            assertEquals("2/3", progress.getText().toString());
            assertTrue(latestToast(), latestToast().startsWith("Missed a course point: 15"));
            runStartedServices();
            // The timer must reach at least 15 seconds, which includes the penalty.
            waitFor(() -> status.getTotalSecond() >= 15);

            // The second tap on the same button ends the run and uploads the record.
            tap(map.findViewById(R.id.timer_btn_solid_green));
            // The record id is read by reflection from the activity's private startItem field.
            final String recordId = ((RRecord.Item) field(map, "startItem")).id;
            // Waits until the server record is marked finished and holds both the paces and the
            // junction data, field names as stored.
            waitFor(() -> {
                JsonObject r = server.raceRecord(recordId);
                return "finished".equals(r.has("finishedEnum") ? r.get("finishedEnum").getAsString() : null)
                        && r.has("paces") && r.has("tournamentRoadJuncitons");
            });
            assertEquals(15, server.raceRecord(recordId).get("violationsedTime").getAsInt());
            // the timer holds the penalty; the time run goes up without it, so it counts once
            final int used = server.raceRecord(recordId).get("usedTime").getAsInt();
            // Worked example: if used is 40, the timer should read 55, allowing one second of
            // rounding either way.
            assertTrue(used + " of " + status.getTotalSecond(), Math.abs(status.getTotalSecond() - 15 - used) <= 1);
            // Index 1 is the skipped second point, with the first point at index 0.
            assertEquals("1", server.raceRecord(recordId).get("violationCourseIndexes").getAsString());

            View score = map.findViewById(R.id.timer_score_container_lay);
            assertEquals(View.VISIBLE, score.getVisibility());
            // the own score is the uploaded one
            waitFor(() -> findText(score, "Rank 1") != null && findText(score, RCommonUtil.getCostTimeStr(used + 15, false)) != null);
            tap(score);
            shadowOf(android.os.Looper.getMainLooper()).idle();
            View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
            // The dialog is measured and laid out at a fixed 720 x 1280 size so its views have
            // sizes before they are checked.
            dialog.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
            dialog.layout(0, 0, 720, 1280);
            // the race is still on for others: its result waits, the rank list and speed chart show
            assertTrue(findText(dialog, "In progress") != null);
            assertTrue(findAll(dialog, RBezierCurveChart.class).get(0).isShown());
            assertNotNull(((ImageView) dialog.findViewById(R.id.race_result_dot_score)).getDrawable());

            // the finished record opens from the race records as a result view with its route
            final RRaceRecordActivity records = Robolectric.buildActivity(RRaceRecordActivity.class).setup().get();
            waitFor(() -> findText(records.getWindow().getDecorView(), "Riverside 5K") != null);
            tapText(records, "Riverside 5K");
            final RRaceMapActivity view = startNext(RRaceMapActivity.class).get();
            final TextView viewProgress = (TextView) view.findViewById(R.id.timer_timing_point);
            // Opened as a record, the map shows the saved progress of 2 of 3 points.
            waitFor(() -> "2/3".contentEquals(viewProgress.getText()));
            // The record carries one route line for each of the three course points.
            assertEquals(3, ((java.util.List<?>) ((RRecord.Item) field(view, "record")).racePolylineList).size());
        } finally {
            server.setRaceState("r1", "applying");
        }
    }
}
