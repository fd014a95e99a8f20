/*
 * Renders one entrant's result as a row of rank, name and time above a detail line of distance and
 * pace, all built in code. setData fills the texts; setExpanded, setSelfMode and setResultMode
 * each store one flag and rerun updateStyle, which derives colors and detail visibility from all
 * three flags together, so the setters can be called in any order.
 */
package com.talmeno.run.ui.view;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talmeno.run.R;
import com.talmeno.run.RApp;
import com.talmeno.run.data.api.model.RRecord;
import com.talmeno.run.util.RCommonUtil;

/**
 * 一名选手的比赛成绩：名次、昵称、用时（含违规罚时）；展开时再显示里程和配速
 */
public class RRaceScoreLay extends LinearLayout {
    private TextView rankText;
    private TextView nameText;
    private TextView timeText;
    private TextView detailText;
    /**
     * Defaults give a new view the highlighted, expanded style: green background, white text,
     * details shown.
     */
    private boolean expanded = true;
    private boolean selfMode = true;
    private boolean resultMode;

    public RRaceScoreLay(Context context) {
        this(context, null);
    }

    public RRaceScoreLay(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setPadding(20, 10, 20, 10);
        LinearLayout row = new LinearLayout(context);
        rankText = new TextView(context);
        nameText = new TextView(context);
        timeText = new TextView(context);
        detailText = new TextView(context);
        row.addView(rankText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // Zero width with weight 1 lets the name take all spare space, pushing the time to the
        // right edge.
        row.addView(nameText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        row.addView(timeText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        nameText.setPadding(20, 0, 20, 0);
        addView(row);
        addView(detailText);
        updateStyle();
    }

    public void setData(RRecord.Item item) {
        // With no item, placeholders go into rank and time and the other texts are cleared; the
        // style flags stay as they were.
        if (item == null) {
            rankText.setText(R.string.r_data_none);
            nameText.setText("");
            timeText.setText(R.string.r_time_none);
            detailText.setText("");
            return;
        }
        rankText.setText(RApp.getInstance().getString(R.string.r_format_rank, item.rank));
        nameText.setText(item.user == null || item.user.nickName == null ? "" : item.user.nickName);
        // The shown time includes the violation penalty, added before formatting.
        timeText.setText(RCommonUtil.getCostTimeStr(item.durationTime + item.getViolationSecondTime(), false));
        detailText.setText(RApp.getInstance().getString(R.string.r_format_slash,
                RApp.getInstance().getString(R.string.r_format_km, RCommonUtil.getDistanceStr(item.distance)),
                RApp.getInstance().getString(R.string.r_format_speed, RCommonUtil.getSpeedStr(item.pace))));
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
        updateStyle();
    }

    /** 自己的成绩高亮显示 */
    public void setSelfMode(boolean selfMode) {
        this.selfMode = selfMode;
        updateStyle();
    }

    /** 结果页为白底深色文字 */
    public void setResultMode(boolean resultMode) {
        this.resultMode = resultMode;
        updateStyle();
    }

    private void updateStyle() {
        // White text on green only when selfMode is on and resultMode off; selfMode with
        // resultMode, or selfMode off, both give dark text on white.
        int text = ContextCompat.getColor(getContext(), resultMode || !selfMode ? R.color.r_gray_dark : R.color.r_white);
        for (TextView view : new TextView[]{rankText, nameText, timeText, detailText}) {
            view.setTextColor(text);
        }
        if (selfMode && !resultMode) {
            setBackgroundColor(ContextCompat.getColor(getContext(), R.color.r_green));
        } else {
            setBackgroundColor(ContextCompat.getColor(getContext(), R.color.r_white));
        }
        // GONE rather than INVISIBLE, so a collapsed row takes no height.
        detailText.setVisibility(expanded ? View.VISIBLE : View.GONE);
    }
}
