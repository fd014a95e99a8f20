/*
 * Text view whose setTextStr cuts text longer than 8 characters and marks the cut with an
 * ellipsis.
 */
package com.talmeno.run.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 限制最大字数的文本，超出部分以省略号代替
 */
public class RMaxLenTxtView extends TextView {
    private static final int MAX_LEN = 8;

    public RMaxLenTxtView(Context context) {
        super(context);
    }

    public RMaxLenTxtView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTextStr(String text) {
        // A 10-character string shows its first 8 plus the ellipsis; text must not be null.
        setText(text.length() > MAX_LEN ? text.substring(0, MAX_LEN) + "…" : text);
    }
}
