/*
 * Shows races as cards, each with cover, start and end locations, name, price with distance, and
 * start date. bindData stores the RRace on the row's main view, and the click listener set up once
 * per holder reads it back to open that race's detail page through ActivityRouter. When showTime
 * is on, applyRaceState appends a status suffix from buildStatusText and shrinks every text view
 * of an ended race to half scale.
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
import com.talmeno.run.ui.route.ActivityRouter;
import com.talmeno.run.ui.view.RMaxLenTxtView;
import com.talmeno.run.util.RCommonUtil;
import com.quavitia.common.ui.adapter.BaseRecyclerAdapter;
import com.quavitia.common.util.BitmapUtils;
import com.quavitia.common.util.DateUtils;
import com.quavitia.common.util.UiUtils;

public class RaceAdapter extends BaseRecyclerAdapter<RRace> {
    /**
     * Read at bind time, so a change reaches only rows bound afterwards.
     */
    private boolean showTime = false;


    /**
     * Returns the adapter so it can be chained after construction.
     */
    public RaceAdapter setShowTime(boolean showTime) {
        this.showTime = showTime;
        return this;
    }

    public RaceAdapter(Context context) {
        super(context);
    }

    @Override
    public ItemViewHolder<RRace> createViewHolder(View itemView, int viewType) {
        return new RaceViewHolder(itemView);
    }

    @Override
    public View createItemView(ViewGroup parent, int viewType) {
        // Inflated without a parent, so the item root's layout_ attributes are not resolved
        // against the list.
        return LayoutInflater.from(context).inflate(R.layout.r_item_race, null);
    }

    private class RaceViewHolder extends ItemViewHolder<RRace> {
        View mainView;
        ImageView coverImage;
        TextView timeText;
        RMaxLenTxtView startLocView, endLocView;

        View fitWidthTarget;//用于同步宽度
        TextView nameText;
        TextView priceDistanceText;


        public RaceViewHolder(View itemView) {
            super(itemView);
            mainView = itemView.findViewById(R.id.item_race_main);

            coverImage = (ImageView) itemView.findViewById(R.id.item_race_cover);
            timeText = (TextView) itemView.findViewById(R.id.item_race_time);
            startLocView = (RMaxLenTxtView) itemView.findViewById(R.id.item_race_start_loc);
            endLocView = (RMaxLenTxtView) itemView.findViewById(R.id.item_race_end_loc);

            fitWidthTarget = itemView.findViewById(R.id.j_fit_min_width_target);
            nameText = (TextView) itemView.findViewById(R.id.item_race_name);
            priceDistanceText = (TextView) itemView.findViewById(R.id.item_race_price_distance);

            // Set once per holder; it reads whichever race was last bound, so a recycled holder
            // opens its current race.
            UiUtils.setDebouncedClick(mainView, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RRace race = getItemData(mainView);
                    if (race != null) {
                        ActivityRouter.getInstance().openRaceDetail(context, race.id);
                    }
                }
            });
        }


        @Override
        public void bindData(RRace data, int position) {
            if (data != null) {
                // Stored so the click listener can find the race bound to this row.
                setItemData(mainView, data);

                BitmapUtils.loadImageByExtension(context, data.cover, R.drawable.r_bg_loading)
                        .into(coverImage);

                // Null fields become empty strings so a recycled row does not keep the previous
                // race's text.
                startLocView.setTextStr(data.startLoc == null ? "" : data.startLoc);
                endLocView.setTextStr(data.endLoc == null ? "" : data.endLoc);


                nameText.setText(data.name == null ? "" : data.name);
                String distance = context.getString(R.string.r_format_km, RCommonUtil.getDistanceStr(data.distance));
                // A price of zero or less shows the name in gray, a paid race in green.
                if (data.price <= 0) {
                    nameText.setTextColor(ContextCompat.getColor(context, R.color.r_gray_dark));//设置字体颜色
                } else {
                    nameText.setTextColor(ContextCompat.getColor(context, R.color.r_green));//设置字体颜色
                }
                // Price string and km-formatted distance are joined by the r_format_slash pattern.
                priceDistanceText.setText(context.getString(R.string.r_format_slash,
                        data.getPriceStr(), distance));

                applyRaceState(data);
            }
        }

        private void applyRaceState(RRace race) {
            if (showTime) {
                String timeStr = buildStatusText(race);
                // startTime is in milliseconds and is cut to whole unix seconds, e.g.
                // 1,500,000,000,000 ms becomes 1,500,000,000; the status suffix is appended
                // directly.
                timeText.setText(DateUtils.formatSlashDateTime((int) (race.startTime / 1000L)) + timeStr);

                // Both branches set the scale explicitly, so a recycled row that last showed an
                // ended race returns to full size.
                if (race.isEnded()) {
                    UiUtils.setViewScale(timeText, 0.5f);
                    UiUtils.setViewScale(startLocView, 0.5f);
                    UiUtils.setViewScale(endLocView, 0.5f);
                    UiUtils.setViewScale(fitWidthTarget, 0.5f);
                    UiUtils.setViewScale(nameText, 0.5f);
                    UiUtils.setViewScale(priceDistanceText, 0.5f);
                } else {
                    UiUtils.setViewScale(timeText, 1f);
                    UiUtils.setViewScale(startLocView, 1f);
                    UiUtils.setViewScale(endLocView, 1f);
                    UiUtils.setViewScale(fitWidthTarget, 1f);
                    UiUtils.setViewScale(nameText, 1f);
                    UiUtils.setViewScale(priceDistanceText, 1f);
                }


            } else {
                timeText.setText(DateUtils.formatSlashDateTime((int) (race.startTime / 1000L)));
            }
        }

        /**
         * Ended races get the ended text, future not-started races get a day count, and every
         * other case, null included, gets an empty suffix.
         */
        private String buildStatusText(RRace race) {
            String statusText = "";

            if (race == null) {
                statusText = "";
            } else if (race.isEnded()) {
                statusText = context.getString(R.string.r_race_is_end);
            } else if (race.isNotStart() && System.currentTimeMillis() < race.startTime) {
                int days = DateUtils.daysUntil((int) (race.startTime / 1000L));
                statusText = context.getString(R.string.r_format_time_race_be_start, days);
            } else {
                statusText = "";
            }

            return statusText;
        }
    }
}
