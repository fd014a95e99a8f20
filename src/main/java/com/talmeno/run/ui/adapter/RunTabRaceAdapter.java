/*
 * Shows the user's race entries on the run tab, each a record item wrapping an RRace. Rows carry
 * the same race card as RaceAdapter, plus either a status label or a start button chosen by
 * updateStatus. bindData stores the item on the main view. The start button opens the race map to
 * run the race with this record, and tapping elsewhere opens the race detail page. Both listeners
 * read the stored item, so recycled holders act on their current data.
 */
package com.talmeno.run.ui.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talmeno.run.R;
import com.talmeno.run.data.api.model.RRace;
import com.talmeno.run.data.api.model.RRecord;
import com.talmeno.run.ui.route.ActivityRouter;
import com.talmeno.run.ui.view.RMaxLenTxtView;
import com.talmeno.run.util.RCommonUtil;
import com.quavitia.common.ui.adapter.BaseRecyclerAdapter;
import com.quavitia.common.util.BitmapUtils;
import com.quavitia.common.util.DateUtils;
import com.quavitia.common.util.UiUtils;

public class RunTabRaceAdapter extends BaseRecyclerAdapter<RRecord.Item> {
    public RunTabRaceAdapter(Context context) {
        super(context);
    }

    @Override
    public ItemViewHolder<RRecord.Item> createViewHolder(View itemView, int viewType) {
        return new RunTabRaceViewHolder(itemView);
    }

    @Override
    public View createItemView(ViewGroup parent, int viewType) {
        return LayoutInflater.from(context).inflate(R.layout.r_item_run_tab_race, null);
    }

    private class RunTabRaceViewHolder extends ItemViewHolder<RRecord.Item> {
        View mainView;
        ImageView coverImage;
        TextView timeText;
        RMaxLenTxtView startLocView, endLocView;

        TextView nameText;
        TextView priceDistanceText;
        /**
         * Exactly one of these two is visible after updateStatus runs.
         */
        TextView statusText, startRaceButton;


        public RunTabRaceViewHolder(View itemView) {
            super(itemView);
            mainView = itemView.findViewById(R.id.item_race_main);

            coverImage = (ImageView) itemView.findViewById(R.id.item_race_cover);
            timeText = (TextView) itemView.findViewById(R.id.item_race_time);
            startLocView = (RMaxLenTxtView) itemView.findViewById(R.id.item_race_start_loc);
            endLocView = (RMaxLenTxtView) itemView.findViewById(R.id.item_race_end_loc);

            nameText = (TextView) itemView.findViewById(R.id.item_race_name);
            priceDistanceText = (TextView) itemView.findViewById(R.id.item_race_price_distance);

            statusText = (TextView) itemView.findViewById(R.id.item_race_status_txt);
            startRaceButton = (TextView) itemView.findViewById(R.id.item_race_start_race_btn);

            // The start button uses click feedback, while the whole row uses a debounced click.
            UiUtils.setClickWithFeedback(startRaceButton, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RRecord.Item item = getItemData(mainView);
                    if (item != null) {
                        startRace(item);
                    }
                }
            });

            UiUtils.setDebouncedClick(mainView, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RRecord.Item item = getItemData(mainView);
                    if (item != null && item.race != null) {
                        ActivityRouter.getInstance().openRaceDetail(context, item.race.id);
                    }
                }
            });
        }

        private void startRace(RRecord.Item item) {
            if (item != null) {
                // The item goes in as the first argument with null second, unlike
                // RaceRecordAdapter, which passes the finished record second to show its result
                // map.
                ActivityRouter.getInstance().openRaceMap(context, item, null);
            }
        }

        /**
         * The first matching case wins, so the race's own states come before the user's. A
         * finished record in an ended race reads ended, not finished. The start button shows only
         * when no case matches.
         */
        private void updateStatus(RRecord.Item item) {
            if (item != null) {
                // Not null-checked here; bindData calls this only when the race is present.
                RRace race = item.race;
                if (race.isEnded()) {
                    statusText.setVisibility(View.VISIBLE);
                    startRaceButton.setVisibility(View.GONE);
                    statusText.setText(R.string.r_has_ended);
                } else if (race.isNotStart()) {
                    statusText.setVisibility(View.VISIBLE);
                    startRaceButton.setVisibility(View.GONE);
                    statusText.setText(R.string.r_not_start);
                } else if (race.isCanceled()) {
                    statusText.setVisibility(View.VISIBLE);
                    startRaceButton.setVisibility(View.GONE);
                    statusText.setText(R.string.r_has_canceled);
                } else if (item.isRaceFinish()) {
                    statusText.setVisibility(View.VISIBLE);
                    startRaceButton.setVisibility(View.GONE);
                    statusText.setText(R.string.r_has_finished);
                } else if (item.isRaceAbstention()) {
                    statusText.setVisibility(View.VISIBLE);
                    startRaceButton.setVisibility(View.GONE);
                    statusText.setText(R.string.r_has_abstention);
                } else if (item.isRaceUnfinished()) {
                    statusText.setVisibility(View.VISIBLE);
                    startRaceButton.setVisibility(View.GONE);
                    statusText.setText(R.string.r_has_unfinished);
                } else {
                    statusText.setVisibility(View.GONE);
                    startRaceButton.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public void bindData(RRecord.Item data, int position) {
            // Rows with no race keep any views left over from a recycled row, but not its data.
            setItemData(mainView, data);
            if (data != null && data.race != null) {
                BitmapUtils.loadImageByExtension(context, data.race.cover, R.drawable.r_bg_loading)
                        .into(coverImage);

                startLocView.setTextStr(data.race.startLoc == null ? "" : data.race.startLoc);
                endLocView.setTextStr(data.race.endLoc == null ? "" : data.race.endLoc);

                nameText.setText(data.race.name == null ? "" : data.race.name);
                // startTime in milliseconds is cut to unix seconds for the date text.
                timeText.setText(DateUtils.formatSlashDateTime((int) (data.race.startTime / 1000L)));
                String distance = context.getString(R.string.r_format_km, RCommonUtil.getDistanceStr(data.race.distance));
                // Same rule as RaceAdapter: a price of zero or less is gray, a paid race green.
                if (data.race.price <= 0) {
                    nameText.setTextColor(ContextCompat.getColor(context, R.color.r_gray_dark));//设置字体颜色
                } else {
                    nameText.setTextColor(ContextCompat.getColor(context, R.color.r_green));//设置字体颜色
                }
                priceDistanceText.setText(context.getString(R.string.r_format_slash,
                        data.race.getPriceStr(), distance));

                // Runs last, after the card fields, and decides which of the label or start button
                // is visible.
                updateStatus(data);
            }
        }
    }
}
