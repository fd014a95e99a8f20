/*
 * Supplies the visible part of a CountDownLay: initView adds one single-line, 15sp, white
 * TextView, and the updateUi override enables or disables the view according to allowSend and
 * switches the label between the remaining-seconds text and the send-code text. setTxtColor
 * recolors that same TextView.
 */
package com.talmeno.run.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.talmeno.run.R;
import com.quavitia.common.ui.view.CountDownLay;

/**
 * 倒计时控件
 */
public class RVerifyCodeView extends CountDownLay {
    /**
     * Created in initView, so setTxtColor depends on initView having run first.
     */
    private TextView countdownText;

    // ==================================================
    //                   Public Methods
    // ==================================================
    public RVerifyCodeView(Context context) {
        super(context);
    }

    public RVerifyCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 设置文字色彩值
     */
    public void setTxtColor(int txtColor) {
        countdownText.setTextColor(txtColor);
    }

    // ==================================================
    //                 Override Methods
    // ==================================================

    @Override
    protected void initView(Context context) {
        countdownText = new TextView(context);
        countdownText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        countdownText.setTextColor(Color.WHITE);
        countdownText.setSingleLine(true);
        // 文本按钮
        addView(countdownText);
    }

    /**
     * 主界面更新
     *
     * @param allowSend  启用
     * @param isCounting 是否开始限制计算
     */
    @Override
    protected void updateUi(boolean allowSend, boolean isCounting) {
        // context and getSecCountDown come from the CountDownLay base; the seconds are passed as a
        // string into the countdown format.
        setEnabled(allowSend);
        // While counting down the label shows the remaining seconds; otherwise it shows the
        // send-code text.
        countdownText.setText(isCounting ? context.getString(R.string.r_format_verify_code_countdown, String.valueOf(getSecCountDown()))
                : context.getString(R.string.r_send_verify_code));
    }

}
