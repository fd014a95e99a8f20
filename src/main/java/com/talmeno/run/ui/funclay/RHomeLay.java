/*
 * Sets up the home screen's bottom-bar container as a SwitchRadioFuncLay subclass. It makes the
 * race radio the default, inflates the radio bar from r_home_bottom_bar and lists the race, run
 * and me panels as the child classes. onInitView colors the container and divider and fixes the
 * bar height.
 */
package com.talmeno.run.ui.funclay;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.talmeno.run.R;
import com.quavitia.common.ui.funclay.FuncLay;
import com.quavitia.common.ui.funclay.JSwitchFuncLay;
import com.quavitia.common.ui.funclay.SwitchRadioFuncLay;
import com.quavitia.common.ui.view.JRadioLay;

public class RHomeLay extends SwitchRadioFuncLay {
    public RHomeLay(Context context) {
        super(context);
    }

    public RHomeLay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RHomeLay(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getDefaultRadioId() {
        return R.id.home_bar_race;
    }

    @Override
    protected LinearLayout getRadioItemContainerLay() {
        // Inflating with a null root drops the layout_* attributes on the XML root, so the next
        // line sets full-width, wrap-height params explicitly.
        LinearLayout itemLay = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.r_home_bottom_bar, null);
        itemLay.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return itemLay;
    }

    @Override
    protected Class<? extends FuncLay>[] getSwitchChildLayClassArray() {
        // A raw Class array is used because Java cannot create a generic array of Class<? extends
        // FuncLay>, which makes this an unchecked conversion.
        return new Class[]{
                RHomeRaceLay.class,
                RHomeRunLay.class,
                RHomeMeLay.class
        };
    }

    @Override
    protected void onInitView(RelativeLayout switchContainerLay, JSwitchFuncLay switchChildLay, View divider, JRadioLay radioItemContainerLay) {
        switchContainerLay.setBackgroundColor(ContextCompat.getColor(mContext, R.color.r_white));

        // The height comes from r_home_bottom_bar_h, the same dimension RHomeMeLay uses as its
        // bottom padding so that its content clears this bar.
        radioItemContainerLay.getLayoutParams().height = getResources().getDimensionPixelSize(R.dimen.r_home_bottom_bar_h);

        divider.setBackgroundColor(ContextCompat.getColor(mContext, R.color.r_divider_gray));
    }
}
