/*
 * Shows a centred card of text rows built in code, one row per item, and reports the tapped row's
 * position to a listener. setItems and setListener return the dialog for chaining. They must be
 * called before the dialog is built, because buildDialog reads the list once. The caller maps the
 * returned index back to its own array.
 */
package com.talmeno.run.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talmeno.run.R;
import com.quavitia.common.ui.dialog.BaseDialogFragment;
import com.quavitia.common.util.UiUtils;

import java.util.List;

public class ListChooseDialog extends BaseDialogFragment {

  private List<String> items;
  private ItemSelectListener listener;

  /**
   * -1 and -2 are MATCH_PARENT and WRAP_CONTENT: each row fills the width and wraps its height,
   * with the given side padding and 16dp above and below.
   */
  private static TextView createItemView(Context context, int padding, String text) {
    TextView textView = new TextView(context);
    textView.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));

    int linePadding = UiUtils.dp2px(context, 16.0F);
    textView.setPadding(padding, linePadding, padding, linePadding);
    textView.setGravity(Gravity.CENTER_VERTICAL);

    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
    textView.setTextColor(ContextCompat.getColor(context, R.color.r_gray));

    textView.setText(text == null ? "" : text);
    return textView;
  }

  @Override public Dialog buildDialog(FragmentActivity activity, Bundle arg) {
    // The same 23dp value serves as the card's side margin, its inner padding and each row's side
    // padding.
    int padding = UiUtils.dp2px(activity, 23.0F);

    FrameLayout root = new FrameLayout(activity);
    LinearLayout container = new LinearLayout(activity);
    container.setOrientation(LinearLayout.VERTICAL);
    container.setPadding(padding, 0, padding, 0);
    container.setBackgroundResource(R.drawable.r_bg_dialog_choose);

    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(-1, -2);
    lp.setMargins(padding, 0, padding, 0);
    lp.gravity = Gravity.CENTER;
    container.setLayoutParams(lp);

    root.addView(container);

    // A null list gives zero rows, leaving an empty card.
    int size = items == null ? 0 : items.size();
    for (int i = 0; i < size; i++) {
      TextView item = createItemView(activity, padding, items.get(i));
      // Copied into a final local so each click listener keeps its own index.
      final int position = i;

      UiUtils.setClickWithFeedback(item, new View.OnClickListener() {
        @Override public void onClick(View v) {
          // Dismissed before the callback, so the listener runs while the dialog is already
          // closing.
          dismissDialog();

          if (listener != null) {
            listener.onItemSelected(position);
          }
        }
      });

      container.addView(item);
      // Dividers go only between rows: with two items the card holds row, divider, row.
      if (i != size - 1) {
        View divider = new View(activity);
        divider.setLayoutParams(
          new LinearLayout.LayoutParams(-1, getResources().getDimensionPixelSize(R.dimen.r_default_divider_h))
        );
        divider.setBackgroundColor(ContextCompat.getColor(activity, R.color.r_divider_gray));
        container.addView(divider);
      }
    }

    // A tap outside the card, on the full-size root, closes the dialog without a selection.
    UiUtils.setDebouncedClick(root, new View.OnClickListener() {
      @Override public void onClick(View v) {
        dismissDialog();
      }
    });

    return createDialog(activity, root);
  }

  public ListChooseDialog setListener(ItemSelectListener listener) {
    this.listener = listener;
    return this;
  }

  public ListChooseDialog setItems(List<String> items) {
    this.items = items;
    return this;
  }

  public interface ItemSelectListener {
    void onItemSelected(int index);
  }

  @Override public void onActivitySet(FragmentActivity activity) {

  }
}
