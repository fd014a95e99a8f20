/*
 * Overlay strip built in code: two white text rows on a translucent background, filled by setData
 * with a race's start and end locations and its distance.
 */
package com.talmeno.run.ui.view;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talmeno.run.R;
import com.talmeno.run.RApp;
import com.talmeno.run.data.api.model.RRace;
import com.talmeno.run.util.RCommonUtil;

/**
 * 赛事路线简介：起点、终点和里程，叠放在路线地图上
 */
public class RRaceIntroLay extends LinearLayout {
    private TextView routeText;
    private TextView distanceText;

    public RRaceIntroLay(Context context) {
        this(context, null);
    }

    public RRaceIntroLay(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setPadding(20, 10, 20, 10);
        setBackgroundColor(ContextCompat.getColor(context, R.color.j_translucence_dialog));
        routeText = new TextView(context);
        distanceText = new TextView(context);
        routeText.setTextColor(ContextCompat.getColor(context, R.color.r_white));
        distanceText.setTextColor(ContextCompat.getColor(context, R.color.r_white));
        addView(routeText);
        addView(distanceText);
    }

    public void setData(RRace race) {
        // A null start or end location becomes empty and leaves the separator alone, so a missing
        // end shows "X - "; race itself must not be null.
        routeText.setText((race.startLoc == null ? "" : race.startLoc) + " - " + (race.endLoc == null ? "" : race.endLoc));
        // Distance is formatted by getDistanceStr and wrapped in the km format string taken from
        // the application, not the view's context.
        distanceText.setText(RApp.getInstance().getString(R.string.r_format_km, RCommonUtil.getDistanceStr(race.distance)));
    }
}
