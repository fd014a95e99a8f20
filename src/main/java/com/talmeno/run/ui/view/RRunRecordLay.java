/*
 * Summary bar of three equal, centered white cells on green, filled by setRecordData with total
 * distance, run count and total time.
 */
package com.talmeno.run.ui.view;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talmeno.run.R;
import com.talmeno.run.RApp;
import com.talmeno.run.util.RCommonUtil;

/**
 * 运动记录汇总：总里程、次数、总时长
 */
public class RRunRecordLay extends LinearLayout {
    private TextView distanceText;
    private TextView timesText;
    private TextView timeText;

    public RRunRecordLay(Context context) {
        this(context, null);
    }

    public RRunRecordLay(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setBackgroundColor(ContextCompat.getColor(context, R.color.r_green));
        // The call order fixes the cells' left-to-right order: distance, times, time.
        distanceText = addCell(context);
        timesText = addCell(context);
        timeText = addCell(context);
    }

    private TextView addCell(Context context) {
        TextView text = new TextView(context);
        text.setGravity(Gravity.CENTER);
        text.setPadding(0, 30, 0, 30);
        text.setTextColor(ContextCompat.getColor(context, R.color.r_white));
        // Zero width with weight 1 for each cell splits the row into three equal thirds whatever
        // the text lengths.
        addView(text, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return text;
    }

    /**
     * Uses the same distance and time formatting as the race score rows, each string resolved
     * through the application instance.
     */
    public void setRecordData(double distance, int times, long time) {
        distanceText.setText(RApp.getInstance().getString(R.string.r_format_km, RCommonUtil.getDistanceStr(distance)));
        timesText.setText(RApp.getInstance().getString(R.string.r_format_times, times));
        timeText.setText(RCommonUtil.getCostTimeStr(time, false));
    }
}
