/*
 * Offers WeChat or Alipay for a prepared race-join order. The chosen channel is written onto the
 * order, the order is sent with joinRace, and the charge string that comes back is handed to
 * Ping++ to open its payment screen. setJoinOrder must be called before a button is tapped; with
 * no order, both buttons do nothing.
 */
package com.talmeno.run.ui.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;

import com.talmeno.run.R;
import com.talmeno.run.data.api.ApiCallback;
import com.talmeno.run.data.api.RunApiClient;
import com.talmeno.run.data.api.request.RReqRace;
import com.quavitia.common.ui.dialog.BaseDialogFragment;
import com.quavitia.common.util.UiUtils;
import com.pingplusplus.android.Pingpp;

/** 对话框:选择支付方式 */
public class PayChooseDialog extends BaseDialogFragment {

  /**
   * Order sent to joinRace; its pay channel is overwritten on each attempt.
   */
  private RReqRace.JoinOrder joinOrder;
  private View wechatButton;
  private View aliButton;

  /**
   * channel comes from the two buttons: "wx" for WeChat and "alipay" for Alipay.
   */
  private void pay(String channel) {
    if (null != joinOrder) {
      joinOrder.setPayChannel(channel);
      RunApiClient.getInstance().joinRace(joinOrder, new ApiCallback(activity) {
        @Override public void onBeforeLoad() {
          UiUtils.showLoading(PayChooseDialog.this.activity);
          // Both buttons are disabled while the request runs so a second tap cannot resubmit;
          // onFailed re-enables them for another try.
          aliButton.setEnabled(false);
          wechatButton.setEnabled(false);
        }

        @Override public void onFailed(int errCode, String errMsg) {
          UiUtils.dismissLoading();
          UiUtils.showToast(errMsg);
          aliButton.setEnabled(true);
          wechatButton.setEnabled(true);
        }

        // The success result is cast to the charge string.
        @Override public void onSuccess(Object o) {
          startPayment((String) o);
        }

        public void startPayment(String charge) {
          UiUtils.dismissLoading();
          dismissDialog();
          //调起ping++支付界面
          Pingpp.createPayment(PayChooseDialog.this.activity, charge);
        }
      });
    }
  }

  private void payByAlipay() {
    pay("alipay");
  }

  private void payByWechat() {
    pay("wx");
  }

  @Override public Dialog buildDialog(FragmentActivity activity, Bundle arg) {
    View root = LayoutInflater.from(activity).inflate(R.layout.r_dialog_choose_pay, null);
    setTranslucentBackground(root);

    UiUtils.setDebouncedClick(root, new View.OnClickListener() {
      @Override public void onClick(View v) {
        dismissDialog();
      }
    });

    wechatButton = root.findViewById(R.id.pay_dialog_wechat);
    UiUtils.setClickWithFeedback(wechatButton, new View.OnClickListener() {
      @Override public void onClick(View v) {
        payByWechat();
      }
    });

    aliButton = root.findViewById(R.id.pay_dialog_ali);
    UiUtils.setClickWithFeedback(aliButton, new View.OnClickListener() {
      @Override public void onClick(View v) {
        payByAlipay();
      }
    });

    Dialog dialog = createDialog(activity, root);
    // Back cannot cancel the dialog; tapping the root closes it.
    dialog.setCancelable(false);

    return dialog;
  }

  public PayChooseDialog setJoinOrder(RReqRace.JoinOrder joinOrder) {
    this.joinOrder = joinOrder;
    return this;
  }

  @Override public void onActivitySet(FragmentActivity activity) {

  }
}
