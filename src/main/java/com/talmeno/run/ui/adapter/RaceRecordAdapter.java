/*
 * Lists the user's own race records. Each row shows the race cover, name and start date, plus a
 * time text and an optional rank chosen from how far away the start is and from the race's and
 * record's states. Before the start it counts down in days, hours or minutes; afterwards it shows
 * expired, ended, the finishing duration with rank, or in progress. Tapping a finished record
 * opens the result map; any other record opens the race detail when a race is attached.
 */
package com.talmeno.run.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talmeno.run.R;
import com.talmeno.run.data.api.model.RRecord;
import com.talmeno.run.ui.route.ActivityRouter;
import com.talmeno.run.util.RCommonUtil;
import com.quavitia.common.ui.adapter.BaseRecyclerAdapter;
import com.quavitia.common.util.BitmapUtils;
import com.quavitia.common.util.DateUtils;
import com.quavitia.common.util.UiUtils;

public class RaceRecordAdapter extends BaseRecyclerAdapter<RRecord.Item> {
    public RaceRecordAdapter(Context context) {
        super(context);
    }

    @Override
    public ItemViewHolder<RRecord.Item> createViewHolder(View itemView, int viewType) {
        return new RaceRecordViewHolder(itemView);
    }

    @Override
    public View createItemView(ViewGroup parent, int viewType) {
        return LayoutInflater.from(context).inflate(R.layout.r_item_record_race, null);
    }

    private class RaceRecordViewHolder extends ItemViewHolder<RRecord.Item> {
        View mainView;
        ImageView coverImage;
        TextView nameText, timeText, startTimeText, rankText;

        public RaceRecordViewHolder(View itemView) {
            super(itemView);
            mainView = itemView.findViewById(R.id.item_race_record_main);
            coverImage = (ImageView) itemView.findViewById(R.id.item_race_record_cover);
            nameText = (TextView) itemView.findViewById(R.id.item_race_record_name);
            timeText = (TextView) itemView.findViewById(R.id.item_race_record_time);
            startTimeText = (TextView) itemView.findViewById(R.id.item_race_record_start_time);
            rankText = (TextView) itemView.findViewById(R.id.item_race_record_rank);

            // Reads the record stored by bindData, so it always acts on the row's current data.
            UiUtils.setClickWithFeedback(mainView, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RRecord.Item data = getItemData(mainView);
                    if (data != null) {
                        // Finished records go to the result map even when no race is attached.
                        if (data.isRaceFinish()) {
                            //已结束，点击进入结果地图
                            ActivityRouter.getInstance().openRaceMap(context, null, data);
                        } else if (data.race != null){
                            ActivityRouter.getInstance().openRaceDetail(context, data.race.id);
                        }
                    }
                }
            });
        }

        @Override
        public void bindData(RRecord.Item data, int position) {
            if (data != null) {
                setItemData(mainView, data);

                BitmapUtils.loadImageByExtension(context, data.getRaceCover(), R.drawable.r_bg_loading)
                        .into(coverImage);

                nameText.setText(data.getRaceName() == null ? "" : data.getRaceName());

                // Start time in unix seconds, taken from the attached race when there is one,
                // otherwise from the record; both sources are in milliseconds.
                int startUnix;//time
                if (data.race == null) {
                    startUnix = (int) (data.startTime / 1000);
                } else {
                    startUnix = (int) (data.race.startTime / 1000);
                }
                int currentUnix = (int) (System.currentTimeMillis() / 1000);

                // Only a positive day count gets the day countdown; zero or less falls through to
                // a comparison in seconds.
                int days = DateUtils.daysUntil(startUnix);
                if (days <= 0) {
                    if (startUnix > currentUnix) {//未开始

                        int remainSeconds = startUnix - currentUnix;
                        // Under a minute shows 1 minute; 60 to 3599 seconds show truncated
                        // minutes, e.g. 150 s gives 2; from 3600 it shows truncated hours, e.g.
                        // 5400 s gives 1.
                        if (remainSeconds < 60) {
                            timeText.setText(context.getString(R.string.r_format_after_minutes_begin, 1));
                        } else if (remainSeconds >= 60 && remainSeconds < 60 * 60) {
                            timeText.setText(context.getString(R.string.r_format_after_minutes_begin, remainSeconds / 60));
                        } else {
                            timeText.setText(context.getString(R.string.r_format_after_hours_begin, remainSeconds / 60 / 60));
                        }
                        timeText.setVisibility(View.VISIBLE);

                        // INVISIBLE keeps the rank's space so the row layout does not shift; each
                        // branch sets both views' visibility so recycled rows carry nothing stale.
                        rankText.setVisibility(View.INVISIBLE);
                    } else {//开始
                        // In an ended race the record decides: never started shows expired,
                        // finished shows duration and rank, otherwise ended.
                        if (data.race != null && data.race.isEnded()) {//已经结束

                            if (!data.isRaceStart()) {
                                timeText.setText(R.string.r_has_expired);
                                timeText.setVisibility(View.VISIBLE);
                                rankText.setVisibility(View.INVISIBLE);
                            } else if (data.isRaceFinish()) {
                                //时间显示用时
                                timeText.setText(RCommonUtil.getCostTimeStr(data.durationTime, false));
                                timeText.setVisibility(View.VISIBLE);
                                rankText.setText(context.getString(R.string.r_format_rank, data.rank));
                                rankText.setVisibility(View.VISIBLE);
                            } else {
                                timeText.setText(R.string.r_has_ended);
                                timeText.setVisibility(View.VISIBLE);
                                rankText.setVisibility(View.INVISIBLE);
                            }
                        } else if (data.isRaceFinish()) {
                            //时间显示用时
                            timeText.setText(RCommonUtil.getCostTimeStr(data.durationTime, false));
                            timeText.setVisibility(View.VISIBLE);
                            rankText.setVisibility(View.INVISIBLE);
                        } else {
                            timeText.setText(R.string.r_race_doing);
                            timeText.setVisibility(View.VISIBLE);
                            rankText.setVisibility(View.INVISIBLE);
                        }
                    }
                } else {
                    timeText.setText(context.getString(R.string.r_format_after_days_begin, days));
                    timeText.setVisibility(View.VISIBLE);
                    rankText.setVisibility(View.INVISIBLE);
                }

                // The date comes from the same startUnix as the countdown.
                startTimeText.setText(DateUtils.formatSlashDateTime(startUnix));
            }
        }
    }
}
