/*
 * Lists plain run records, one row each with the start date, distance and duration. bindData
 * stores the record on the row's main view, and the click listener set up once per holder reads it
 * back to open that run's map through ActivityRouter. Rows have no cover, name or status, unlike
 * the race adapters.
 */
package com.talmeno.run.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talmeno.run.R;
import com.talmeno.run.data.api.model.RRecord;
import com.talmeno.run.ui.route.ActivityRouter;
import com.talmeno.run.util.RCommonUtil;
import com.quavitia.common.ui.adapter.BaseRecyclerAdapter;
import com.quavitia.common.util.DateUtils;
import com.quavitia.common.util.UiUtils;

public class RunRecordAdapter extends BaseRecyclerAdapter<RRecord.Item> {
    public RunRecordAdapter(Context context) {
        super(context);
    }

    @Override
    public ItemViewHolder<RRecord.Item> createViewHolder(View itemView, int viewType) {
        return new RunRecordViewHolder(itemView);
    }

    @Override
    public View createItemView(ViewGroup parent, int viewType) {
        return LayoutInflater.from(context).inflate(R.layout.r_item_record_run, null);
    }

    private class RunRecordViewHolder extends ItemViewHolder<RRecord.Item> {
        View mainView;
        TextView startTimeText, distanceText, durationText;
        public RunRecordViewHolder(View itemView) {
            super(itemView);
            mainView = itemView.findViewById(R.id.item_run_record_main);
            startTimeText = (TextView) itemView.findViewById(R.id.item_run_record_start_time);
            distanceText = (TextView) itemView.findViewById(R.id.item_run_record_distance);
            durationText = (TextView) itemView.findViewById(R.id.item_run_record_duration_time);

            // Reads the record last bound to this holder, so a recycled row opens its current run.
            UiUtils.setClickWithFeedback(mainView, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RRecord.Item item = getItemData(mainView);
                    if (item != null) {
                        ActivityRouter.getInstance().openRunMap(context, item);
                    }
                }
            });
        }

        @Override
        public void bindData(RRecord.Item data, int position) {
            if (data != null) {
                setItemData(mainView, data);
                // startTime is in milliseconds and is cut to whole unix seconds for formatting.
                startTimeText.setText(DateUtils.formatSlashDateTime((int) (data.startTime / 1000)));
                // Shown as the bare distance string; the race adapters wrap it in the r_format_km
                // pattern instead.
                distanceText.setText(RCommonUtil.getDistanceStr(data.distance));
                // Same duration formatting, with the same false flag, as the finished rows in
                // RaceRecordAdapter.
                durationText.setText(RCommonUtil.getCostTimeStr(data.durationTime, false));
            }
        }
    }
}
