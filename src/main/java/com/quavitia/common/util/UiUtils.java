/*
 * Static UI helpers for unit conversion, bitmap tiling, rounded drawables, text input filters,
 * press and click feedback, toasts and a loading dialog. The toast, the loading dialog and the
 * last click time are static, so every caller in the process shares them; ShareManager relies on
 * showLoading and dismissLoading from here. The input filters follow the InputFilter contract:
 * returning null accepts the edit and returning "" rejects it.
 */
package com.quavitia.common.util;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.quavitia.common.AppConfig;
import com.quavitia.common.ui.dialog.LoadingDialogFragment;

import java.util.regex.Pattern;

public class UiUtils {
    /**
     * Created on the first showToast and reused afterwards, so all toasts go through one Toast
     * instance.
     */
    private static ToastHelper toastHelper;
    private static long lastClickTime;
    /**
     * Only one loading dialog is tracked. showLoading replaces it only when it is not showing, and
     * dismissLoading closes whichever dialog is current.
     */
    private static LoadingDialogFragment loadingDialog;

    public interface PressListener {
        void onPress(View v);

        void onRelease(View v);
    }

    public static int dp2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to the nearest pixel: 0.5 dp at density 1.5 gives 0.75
        // + 0.5 = 1.25, so 1 px.
        return (int) (dpValue * scale + 0.5f);
    }

    public static Bitmap tileBitmap(int boundWidth, Bitmap bitmap) {
        // Ceiling division, so the tiles cover boundWidth: a 250 px bound with a 100 px bitmap
        // gives multiple 3 and an output 300 px wide.
        int multiple = (boundWidth + bitmap.getWidth() - 1) / bitmap.getWidth();
        int outputWidth = multiple * bitmap.getWidth();

        Bitmap dst = Bitmap.createBitmap(outputWidth, bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(dst);

        for (int i = 0; i < multiple; ++i) {
            canvas.drawBitmap(bitmap, bitmap.getWidth() * i, 0, null);
        }

        return dst;
    }

    public static GradientDrawable createRoundDrawable(Context context, float radius, int colorResId, boolean fill) {
        int color = ContextCompat.getColor(context, colorResId);
        return buildGradientDrawable(context, radius, color, fill);
    }

    // 小数点后最多 decimals 位，整数部分最多 integers 位，数值不超过 maxValue
    public static InputFilter createDecimalFilter(final int integers, final int decimals, final double maxValue) {
        return new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                String destStr = dest.toString();
                int realStart = dstart >= 0 ? dstart : 0;
                // Builds the text as it would read after the edit, so the limits apply to the
                // whole value and not only to the inserted characters.
                String nextStr = destStr.substring(0, realStart) + source.subSequence(start, end) + destStr.substring(dend, destStr.length());

                if (NumberUtils.parseDoubleSafe(nextStr) > maxValue) {
                    return "";
                }

                int length = nextStr.length();
                // Example with integers 3 and decimals 2: "123.45" has length 6, or 5 without the
                // point, and 5 - 3 gives 2 decimal digits with 3 before the point, so it is
                // accepted; "123.456" is rejected.
                int indexOfPoint = nextStr.indexOf(".");
                if (indexOfPoint > -1) {
                    // 存在小数点
                    length = length - 1;
                    if (length - indexOfPoint > decimals || indexOfPoint > integers) {
                        return "";
                    }
                } else {
                    if (length > integers) {
                        return "";
                    }
                }
                return null;
            }
        };
    }

    public static String getTextTrimmed(EditText editText) {
        // trim drops leading and trailing whitespace, and then every ASCII space left inside is
        // removed too, so " a b " becomes "ab".
        return editText.getText().toString().trim().replaceAll(" ", "");
    }

    public static void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismissDialog();
        }
    }

    public static void showToast(int resId) {
        showToast(AppConfig.getContext().getString(resId));
    }

    public static void showToast(int resId, boolean longDuration) {
        showToast(AppConfig.getContext().getString(resId), longDuration);
    }

    public static void showLoading(Context activity) {
        showLoading(activity, null);
    }

    public static void showLoading(Context activity, String message) {
        showLoading(activity, message, null);
    }

    public static void showLoading(Context activity, String message, DialogInterface.OnCancelListener listener) {
        // A call made while a dialog is showing does nothing, so its message and cancel listener
        // are not applied.
        if (loadingDialog == null || !loadingDialog.isDialogShowing()) {
            loadingDialog = new LoadingDialogFragment();
            loadingDialog.setActivity(activity).setOnCancelListener(listener);
            loadingDialog.setMessage(message).showDialog();
        }
    }

    public static void setPressScale(View view) {
        setPressScale(view, 0.8f);
    }

    public static void setPressScale(final View targetView, final float targetScale) {
        setPressListener(targetView, new PressListener() {
            @Override
            public void onPress(View v) {
                setViewScale(targetView, targetScale);
            }

            @Override
            public void onRelease(View v) {
                setViewScale(targetView, 1.0f);
            }
        });
    }

    // 防抖动点击：设置一个点击监听器，在 postDelayMillis 毫秒内只允许点击一次
    public static void setDebouncedClick(final View view, final int postDelayMillis, final View.OnClickListener listener) {
        if (view == null || listener == null) {
            return;
        }

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long now = System.currentTimeMillis();
                // lastClickTime is static, so every view set up here shares one window, and a
                // click on one view can suppress a click on another. The second test lets a click
                // through when the clock has moved backwards.
                if (now > lastClickTime + postDelayMillis || now <= lastClickTime) {
                    listener.onClick(v);
                }
                // This is updated even for suppressed clicks, so rapid taps keep extending the
                // window. With 500 ms, taps at 1000, 1300 and 1700 let only the first through, and
                // the next tap passes only after 2200.
                lastClickTime = now;
            }
        });
    }

    public static void setClickWithFeedback(View view, View.OnClickListener listener) {
        if (view == null) {
            return;
        }
        // Press scaling is installed even when listener is null; clicks use the 500 ms debounce.
        setPressScale(view);

        if (listener != null) {
            setDebouncedClick(view, listener);
        }
    }

    public static void setPressListener(final View targetView, final PressListener pressListener) {
        if (targetView != null && pressListener != null) {
            targetView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(final View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            pressListener.onPress(v);
                            break;

                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                        case MotionEvent.ACTION_HOVER_EXIT:
                            pressListener.onRelease(v);
                            break;
                    }
                    // Returning false leaves the event unconsumed, so click handling still runs.
                    // setOnTouchListener replaces any earlier touch listener on the view.
                    return false;
                }
            });
        }
    }

    public static void setByteLimit(EditText editText, int limitCount) {
        if (editText != null) {
            InputFilter filter = createByteLengthFilter(limitCount);
            if (filter != null) {
                // setFilters replaces every filter already on the field; a limit of zero or less
                // leaves the filters untouched.
                editText.setFilters(new InputFilter[]{filter});
            }
        }
    }

    public static void setBold(TextView textView, boolean bold) {
        textView.getPaint().setFakeBoldText(bold);
    }

    public static void showToast(String text) {
        showToast(text, false);
    }

    public static void showToast(String text, boolean longDuration) {
        if (toastHelper == null) {
            toastHelper = new ToastHelper();
        }
        toastHelper.showText(text, longDuration);
    }

    public static boolean hideKeyboard(Context activity, View currentFocus) {
        if (currentFocus == null) {
            return false;
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        return imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
    }

    public static GradientDrawable buildGradientDrawable(Context activity, float radius, int color, boolean fill) {
        final GradientDrawable gd = new GradientDrawable();

        if (fill) {
            gd.setColor(color);
        } else {
            // Outline mode: a transparent fill with a 0.5 dp stroke in the given colour. The
            // radius is used as given, in pixels.
            gd.setColor(activity.getResources().getColor(android.R.color.transparent));
            gd.setStroke(dp2px(activity, 0.5f), color);
        }
        gd.setCornerRadius(radius);

        return gd;
    }

    public static InputFilter createByteLengthFilter(int limitCount) {
        if (limitCount <= 0) {
            return null;
        }

        // Characters below 128 count as one unit and all others as two, against a budget of twice
        // limitCount. A limit of 5 allows 10 ASCII characters or 5 others.
        final int doubleCount = limitCount * 2;

        return new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                int count = 0;
                int index = dest.length();
                for (int i = 0; (i < dest.length()) && (count <= doubleCount); ++i) {
                    // The span being replaced does not count.
                    if (i >= dstart && i < dend) continue;
                    count += (int) dest.charAt(i) < 128 ? 1 : 2;
                    index = i + 1;
                }
                // When the text kept is already over budget, nothing is inserted.
                if (count > doubleCount) {
                    return "";
                }

                index = source.length();
                // Adds the inserted characters until the budget is passed, then drops the last
                // one. Example: with 8 ASCII characters kept and a budget of 10, inserting "xyz"
                // counts x to 9, y to 10 and z to 11, so index is 3 and "xy" is returned.
                for (int i = 0; (i < source.length()) && (count <= doubleCount); ++i) {
                    count += (int) source.charAt(i) < 128 ? 1 : 2;
                    index = i + 1;
                }
                return source.subSequence(0, count > doubleCount ? index - 1 : index);
            }
        };
    }

    public static InputFilter createRegexFilter(String regexp) {
        // A null regexp gives a filter that accepts every edit.
        final Pattern pattern = regexp == null ? null : Pattern.compile(regexp);

        return new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                if (pattern == null) {
                    return null;
                }

                String destStr = dest.toString();
                int realStart = dstart >= 0 ? dstart : 0;
                String nextStr = destStr.substring(0, realStart) + source.subSequence(start, end) + destStr.substring(dend, destStr.length());

                // The whole resulting text must match, so a pattern that rejects partly typed
                // input also blocks typing it.
                if (pattern.matcher(nextStr).matches()) {
                    return null;
                }

                return "";
            }
        };
    }

    public static DisplayMetrics getDisplayMetrics() {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) AppConfig.getContext().getSystemService(Context.WINDOW_SERVICE);
        // Metrics of the default display, read through the application context.
        windowManager.getDefaultDisplay().getMetrics(dm);
        return dm;
    }

    public static void setViewScale(View view, float scale) {
        view.setScaleX(scale);
        view.setScaleY(scale);
    }

    public static void setDebouncedClick(View view, View.OnClickListener listener) {
        setDebouncedClick(view, 500, listener);
    }

    private static class ToastHelper {
        Toast toast;

        public ToastHelper() {
        }

        public void showText(String text) {
            // Null is shown as empty text. The single Toast is reused, so a new message updates
            // the text of the current toast.
            if (text == null) {
                text = "";
            }
            if (toast == null) {
                toast = Toast.makeText(AppConfig.getContext(), text, Toast.LENGTH_SHORT);
            } else {
                toast.setText(text);
            }
            toast.show();
        }

        public void showText(String text, boolean longDuration) {
            if (toast == null) {
                toast = Toast.makeText(AppConfig.getContext(), "", Toast.LENGTH_SHORT);
            }
            // Duration is set on each call because the same Toast serves both short and long
            // messages.
            toast.setDuration(longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
            showText(text);
        }
    }
}
