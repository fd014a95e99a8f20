/*
 * Shows a race's pace summary: setSpeedData takes the average pace and the per-point pace samples,
 * finds the fastest and slowest valid paces in a sorted copy, plots the samples in their recorded
 * order on the bezier chart, and writes all three paces into the inflated labels through
 * RCommonUtil.getSpeedStr. Smaller pace values are treated as faster, so the first sorted entry is
 * the fastest.
 */
package com.talmeno.run.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.talmeno.run.R;
import com.talmeno.run.data.api.model.RRace.Pace;
import com.talmeno.run.util.RCommonUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RRaceSpeedLay extends FrameLayout {
    /**
     * Kept from construction for the string lookups in setSpeedData.
     */
    private Context context;

    private TextView fastSpeedText, slowSpeedText, averageSpeedText;

    private RBezierCurveChart speedChart;

    public RRaceSpeedLay(Context context) {
        super(context);
        initViews(context);
    }

    private void initViews(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.r_lay_race_speed, this, true);

        // init views
        fastSpeedText = (TextView) findViewById(R.id.race_speed_fast);
        slowSpeedText = (TextView) findViewById(R.id.race_speed_slow);
        averageSpeedText = (TextView) findViewById(R.id.race_speed_average);

        speedChart = (RBezierCurveChart) findViewById(R.id.bezier_curve_chart);
    }

    /**
     * Worked case: paces 360, 0, 300, 420 sort to 0, 300, 360, 420, and the leading 0 is dropped,
     * so fast is 300 and slow is 420, while the chart still plots all four samples at x 0 to 3. A
     * null or empty list hides the chart and shows 0 for both fast and slow.
     */
    public void setSpeedData(int averagePace, ArrayList<Pace> paceList) {
        int fastSpeed = 0, slowSpeed = 0;
        if (null != paceList && !paceList.isEmpty()) {
            int len = paceList.size();
            // Sorting a copy keeps paceList in recorded order for the chart below.
            ArrayList<Pace> orderPace = new ArrayList<>(paceList);
            Collections.sort(orderPace, new Comparator<Pace>() {
                @Override
                public int compare(Pace lhs, Pace rhs) {
                    return lhs.pace - rhs.pace;
                }
            });
            // remove invalid pace
            ArrayList<Pace> invalidPace = new ArrayList<>();
            // Because the copy is ascending, every pace at or below 0 sits at the front, so the
            // scan can stop at the first positive one.
            for (int i = 0; i < len; i++) {
                Pace item = orderPace.get(i);
                if (item.pace <= 0) {
                    invalidPace.add(item);
                } else {
                    break;
                }
            }
            orderPace.removeAll(invalidPace);
            // max pace/min pace
            if (!orderPace.isEmpty()) {
                fastSpeed = orderPace.get(0).pace;
                slowSpeed = orderPace.get(orderPace.size() - 1).pace;
            }

            // show chart
            speedChart.setVisibility(View.VISIBLE);
            List<RBezierCurveChart.ValuePair> valuePairs = new ArrayList<>();
            for (int i = 0; i < len; i++) {
                Pace item = paceList.get(i);
                valuePairs.add(new RBezierCurveChart.ValuePair(i, item.pace));
            }
            speedChart.setData(valuePairs, null, null);
        } else {
            speedChart.setVisibility(View.INVISIBLE);
        }
        averageSpeedText.setText(context.getString(R.string.r_format_speed_average, RCommonUtil.getSpeedStr(averagePace)));
        fastSpeedText.setText(context.getString(R.string.r_format_speed_fast, RCommonUtil.getSpeedStr(fastSpeed)));
        slowSpeedText.setText(context.getString(R.string.r_format_speed_slow, RCommonUtil.getSpeedStr(slowSpeed)));
    }
}
