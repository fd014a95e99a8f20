/*
 * Builds a title bar from a back icon and a title, configured by four XML attributes or by the
 * setters. Every setter stores its value and calls updateView, which reapplies the icon,
 * background, text color, visibility and text together. Tapping the back icon runs the supplied
 * listener, or otherwise finishes the host Activity.
 */
package com.talmeno.run.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talmeno.run.R;
import com.quavitia.common.util.UiUtils;

/**
 * 自定义标题
 */
public class RTitleLay extends RelativeLayout {
    private TextView titleText;
    private ImageView backButton;
    /**
     * Kept for the default back action, which finishes it when it is an Activity.
     */
    private Context context;

    private boolean isBackWhite, isBackShow;
    private String midTxtStr;
    /**
     * 0 means no explicit color: the title then follows the icon, white with the white icon and
     * r_gray_dark with the black one. Because 0 is also fully transparent, a transparent title
     * cannot be chosen this way.
     */
    private int midTxtColor;
    private View.OnClickListener backClickListener;

    public RTitleLay(Context context) {
        super(context);
        initViews(context, null);
    }

    public RTitleLay(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context, attrs);
    }

    public RTitleLay(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context, attrs);
    }

    /**
     * The black-icon branch sets a white background, but the white-icon branch leaves the
     * background alone, so switching back to white keeps whatever was set last.
     */
    private void updateView() {
        // 返回按钮图标
        if (isBackWhite) {
            backButton.setImageResource(R.drawable.r_icon_back_white);
        } else {
            backButton.setImageResource(R.drawable.r_icon_back_black);
            setBackgroundColor(Color.WHITE);
        }
        // 标题文字色彩
        if (midTxtColor != 0) {
            titleText.setTextColor(midTxtColor);
        } else {
            if (isBackWhite) {
                titleText.setTextColor(Color.WHITE);
            } else {
                titleText.setTextColor(ContextCompat.getColor(getContext(), R.color.r_gray_dark));
            }
        }
        // 返回按钮显示
        backButton.setVisibility(isBackShow ? View.VISIBLE : View.GONE);
        // 标题字符串
        titleText.setText(midTxtStr == null ? "" : midTxtStr);
    }

    private void initViews(Context context, AttributeSet attrs) {
        this.context = context;
        // init views
        LayoutInflater.from(context).inflate(R.layout.r_title, this, true);
        titleText = (TextView) findViewById(R.id.title_mid_txt);
        backButton = (ImageView) findViewById(R.id.title_back);
        UiUtils.setClickWithFeedback(backButton, new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != backClickListener) {
                    backClickListener.onClick(v);
                } else {
                    // A Context that is not itself an Activity, such as a wrapper, fails this
                    // check, and then the tap has no effect.
                    if (RTitleLay.this.context instanceof Activity) {
                        ((Activity) RTitleLay.this.context).finish();
                    }
                }
            }
        });
        // 默认值
        isBackWhite = true;
        isBackShow = true;
        midTxtStr = "";
        midTxtColor = 0;
        // 读取属性，设置默认值
        if (null != attrs) {
            // Indices 0 to 3 must follow the attribute order in the RTitleLay styleable. getString
            // yields null when no title is set, and updateView shows that as empty text. recycle
            // returns the array for reuse.
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RTitleLay);
            isBackWhite = a.getBoolean(0, isBackWhite);
            isBackShow = a.getBoolean(1, isBackShow);
            midTxtStr = a.getString(2);
            midTxtColor = a.getColor(3, midTxtColor);
            a.recycle();
        }
        updateView();
    }


    public void setBackClickListener(OnClickListener backClickListener) {
        this.backClickListener = backClickListener;
    }


    /**
     * 设置是否能返回_默认true
     */
    public void setIsBackShow(boolean show) {
        isBackShow = show;
        updateView();
    }

    /**
     * 返回按钮是否为白色_默认true
     */
    public void setIsBackWhite(boolean isBackWhite) {
        this.isBackWhite = isBackWhite;
        updateView();
    }

    /**
     * 设置中间字体色彩
     */
    public void setMidTxtColor(int color) {
        midTxtColor = color;
        updateView();
    }

    /**
     * 设置标题
     */
    public void setMidTxtStr(String str) {
        midTxtStr = str;
        updateView();
    }
}
