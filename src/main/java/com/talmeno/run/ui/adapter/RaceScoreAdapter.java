/*
 * Lists each participant's result for a race; every row is an RRaceScoreLay filled from one record
 * item through setData. Rows have no click handling and do not store their item.
 */
package com.talmeno.run.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talmeno.run.R;
import com.talmeno.run.data.api.model.RRecord;
import com.talmeno.run.ui.view.RRaceScoreLay;
import com.quavitia.common.ui.adapter.BaseRecyclerAdapter;

public class RaceScoreAdapter extends BaseRecyclerAdapter<RRecord.Item> {
    public RaceScoreAdapter(Context context) {
        super(context);
    }

    @Override
    public ItemViewHolder<RRecord.Item> createViewHolder(View itemView, int viewType) {
        return new ScoreViewHolder(itemView);
    }

    @Override
    public View createItemView(ViewGroup parent, int viewType) {
        return LayoutInflater.from(context).inflate(R.layout.r_item_race_user_score, null);
    }

    private class ScoreViewHolder extends ItemViewHolder<RRecord.Item> {
        RRaceScoreLay scoreView;

        public ScoreViewHolder(View itemView) {
            super(itemView);
            scoreView = (RRaceScoreLay) itemView.findViewById(R.id.item_race_score);
            // Set once per holder, as the mode does not vary between items.
            scoreView.setSelfMode(false);

        }

        @Override
        public void bindData(RRecord.Item data, int position) {
            if (data != null) {
                // A null item leaves a recycled row showing its previous score.
                scoreView.setData(data);
            }
        }
    }
}
