/*
 * Lets the user share content to QQ, Weibo, WeChat chat or WeChat Moments. Each choice first asks
 * the server for a share link, using the param's source and id, and writes that link onto the
 * share param. It then runs the platform share through ShareManager. setActivity must come first
 * so that onActivitySet builds the ShareManager. Its Weibo authorisation callback re-enters
 * shareSina to finish a share that was waiting for authorisation.
 */
package com.talmeno.run.ui.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.sina.weibo.SinaWeibo;

import com.talmeno.run.R;
import com.talmeno.run.data.api.ApiCallback;
import com.talmeno.run.data.api.RunApiClient;
import com.talmeno.run.data.api.model.RCommon;
import com.quavitia.common.ui.dialog.BaseDialogFragment;
import com.quavitia.common.util.ShareManager;
import com.quavitia.common.util.UiUtils;

/** 对话框:分享 */
public class ShareDialog extends BaseDialogFragment {

  /**
   * Built in onActivitySet and used by every share method, so the activity must be set before any
   * button is used.
   */
  private ShareManager shareHelper;

  /**
   * Content to share; each of the four share paths does nothing while it is null.
   */
  private ShareManager.ShareParam shareParam;

  /**
   * The action runs only after the server link has been set on the param, so the platform shares
   * that link.
   */
  private void fetchShareUrlAndRun(final Runnable action) {
    // shareParam is read here without a null check; all callers check it first.
    RunApiClient.getInstance().getShareUrl(
        shareParam.source,
        shareParam.id,
        new ApiCallback(activity) {

          @Override public void onFailed(int errCode, String errMsg) {
            // On failure only a toast appears. The dialog was already dismissed by the caller, so
            // the user must reopen it to retry.
            UiUtils.showToast(errMsg);
          }

          @Override public void onSuccess(Object o) {
            handleShareUrl((RCommon.ShareUrl) o);
          }

          public void handleShareUrl(RCommon.ShareUrl shareUrl) {
            // Checked again because the share param may be replaced or cleared while the request
            // is in flight.
            if (null != shareParam) {
              shareParam.setUrl(shareUrl.link);
              if (null != action) {
                action.run();
              }
            }
          }
        }
    );
  }

  /**
   * toTimeline is false for the WeChat chat button and true for the Moments button.
   */
  private void shareWechat(final boolean toTimeline) {
    if (null != shareParam) {
      // Dismissed before the request so the dialog is gone when the platform screen opens.
      dismissDialog();
      fetchShareUrlAndRun(new Runnable() {
        @Override public void run() {
          shareHelper.shareToWechat(shareParam, toTimeline);
        }
      });
    }
  }

  private void shareSina() {
    if (null != shareParam) {
      // Weibo needs an authorised account first; when it has none, authorisation starts, the
      // dialog stays open and nothing is fetched.
      if (shareHelper.isAuthorized(SinaWeibo.NAME)) {
        dismissDialog();
        fetchShareUrlAndRun(new Runnable() {
          @Override public void run() {
            shareHelper.shareToWeibo(shareParam);
          }
        });
      }
    }
  }

  private void shareQq() {
    if (null != shareParam) {
      dismissDialog();
      fetchShareUrlAndRun(new Runnable() {
        @Override public void run() {
          shareHelper.shareToQq(shareParam);
        }
      });
    }
  }

  @Override public Dialog buildDialog(FragmentActivity activity, Bundle bd) {
    View view = LayoutInflater.from(activity).inflate(R.layout.r_dialog_share, null);
    UiUtils.setDebouncedClick(view, new View.OnClickListener() {
      @Override public void onClick(View v) {
        dismissDialog();
      }
    });

    UiUtils.setClickWithFeedback(view.findViewById(R.id.share_qq_btn), new View.OnClickListener() {
      @Override public void onClick(View v) {
        shareQq();
      }
    });

    UiUtils.setClickWithFeedback(view.findViewById(R.id.share_sina_btn), new View.OnClickListener() {
      @Override public void onClick(View v) {
        shareSina();
      }
    });

    UiUtils.setClickWithFeedback(view.findViewById(R.id.share_wechat_btn), new View.OnClickListener() {
      @Override public void onClick(View v) {
        shareWechat(false);
      }
    });

    UiUtils.setClickWithFeedback(view.findViewById(R.id.share_friends_btn), new View.OnClickListener() {
      @Override public void onClick(View v) {
        shareWechat(true);
      }
    });

    Dialog dialog = createDialog(activity, view);
    // Back cannot cancel the dialog; tapping the root closes it.
    dialog.setCancelable(false);

    return dialog;
  }

  public ShareDialog setShareParam(ShareManager.ShareParam shareParam) {
    this.shareParam = shareParam;
    return this;
  }

  @Override public void onActivitySet(FragmentActivity activity) {
    shareHelper = new ShareManager(activity) {
      // 微博授权结束回调
      @Override protected void onAuthorizeSuccess(Platform platform) {
        // Only a Weibo authorisation resumes a share; callbacks for other platforms are ignored.
        if (platform != null && SinaWeibo.NAME.equals(platform.getName())) {
          shareSina();
        }
      }
    };
  }
}
