/*
 * Full-screen map of one race route. The race arrives parceled in the "race_data" extra.
 * checkIntent hides the zoom controls and draws the race's locationsStr sized to the screen in
 * pixels. A missing race returns true before the map is touched.
 */
package com.talmeno.run.ui.activity;

import android.content.Intent;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.SupportMapFragment;
import com.talmeno.run.R;
import com.talmeno.run.data.api.model.RRace;
import com.talmeno.run.util.RMapUtil;
import com.quavitia.common.util.UiUtils;

import org.parceler.Parcels;

/**
 * 全屏查看赛事路线
 */
public class RFullMapRouteActivity extends BaseActivity {

    @Override
    public int getContentLayoutId() {
        return R.layout.r_full_map_route;
    }

    @Override
    public void initViews() {
    }

    @Override
    public boolean checkIntent(Intent intent) {
        RRace race = Parcels.unwrap(intent.getParcelableExtra("race_data"));
        if (race == null) {
            return true;
        }
        // The map fragment comes from the r_full_map_route layout, so it exists only after that
        // content has been set.
        AMap map = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.full_map_route)).getMap();
        map.getUiSettings().setZoomControlsEnabled(false);
        RMapUtil.drawDefaultLines(map, race.locationsStr, UiUtils.getDisplayMetrics().widthPixels,
                UiUtils.getDisplayMetrics().heightPixels, true, true);
        return false;
    }
}
