/*
 * Handles registration for a race passed in as the parcel extra "race". checkIntent unwraps the
 * race and fills the summary; showRaceInfo uses the view fields, so it needs initViews to have run
 * first. Every edit of the promotion code starts a coupon lookup, and the coupon lowers the price
 * shown on the pay button. The pay button builds an order from the form; a free race, or a coupon
 * that brings the price to zero, is joined directly, and any other order goes to the payment
 * dialog, whose result returns through onActivityResult. Both success paths open the join-success
 * screen and close this one.
 */
package com.talmeno.run.ui.activity.race;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.talmeno.run.R;
import com.talmeno.run.data.api.ApiCallback;
import com.talmeno.run.data.api.RunApiClient;
import com.talmeno.run.data.api.model.RRace;
import com.talmeno.run.data.api.request.RReqRace;
import com.talmeno.run.ui.activity.BaseActivity;
import com.talmeno.run.ui.dialog.PayChooseDialog;
import com.talmeno.run.ui.route.ActivityRouter;
import com.talmeno.run.util.RCommonUtil;
import com.talmeno.run.util.RVerifyUtil;
import com.quavitia.common.util.BitmapUtils;
import com.quavitia.common.util.DateUtils;
import com.quavitia.common.util.LogUtils;
import com.quavitia.common.util.UiUtils;
import com.pingplusplus.android.Pingpp;

import org.parceler.Parcels;

/**
 * 加入赛事（报名界面）< br>
 *
 */
public class RRaceJoinActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Non-null once checkIntent has returned false; every method below reads it without a check.
     */
    private RRace race;

    /**
     * Decoded resource kept so onDestroy can recycle it.
     */
    private Bitmap bitmap;

    private ImageView coverImage;

    private TextView startTimeText;

    private TextView startLocText;

    private TextView endLocText;

    private TextView raceNameText;

    private TextView priceDistanceText;

    private EditText nameEdit;

    private EditText phoneEdit;

    private EditText idCardEdit;

    private EditText promotionEdit;

    private TextView promotionTips;

    private TextView runChoice;

    private TextView rideChoice;

    private View choiceDot;

    private TextView payButton;

    /**
     * Sent as the agreement flag of every order; it starts true.
     */
    private boolean agreed = true;

    /**
     * Null when no valid coupon is known; cleared before each lookup.
     */
    private RRace.Coupon coupon;

    /**
     * Id of the coupon request in flight, so the next lookup can cancel it first.
     */
    private String couponRequestId;

    /**
     * 发起支付请求（调用onActivityResult抛回支付回调）< br>
     *
     * @param joinOrder 可确定的报名
     */
    private void pay(RReqRace.JoinOrder joinOrder) {
        if (joinOrder != null) {
            // The charge uses the coupon-discounted price, never below zero.
            joinOrder.payPrice = computePrice();
        }

        new PayChooseDialog().setJoinOrder(joinOrder).setActivity(this).showDialog();
    }

    /**
     * 显示赛事信息< br>
     */
    private void showRaceInfo() {
        // Visible
        findViewById(R.id.race_join_coupon_lay).setVisibility(isFree() ? View.GONE : View.VISIBLE);
        findViewById(R.id.race_join_id_card_lay).setVisibility(race.isNeedIdCard() ? View.VISIBLE : View.GONE);

        // Race information
        BitmapUtils.loadBitmap(this, race.cover, R.drawable.r_bg_loading, null).into(coverImage);
        startTimeText.setText(DateUtils.formatSlashDateTime((int)(race.startTime / 1000)));
        startLocText.setText(race.startLoc == null ? "" : race.startLoc);
        endLocText.setText(race.endLoc == null ? "" : race.endLoc);
        raceNameText.setText(race.name == null ? "" : race.name);

        final String distanceStr = getString(R.string.r_format_km, RCommonUtil.getDistanceStr(race.distance));
        // Also sets the race name colour, so the name text is set in the same pass.
        refreshPayButton();
        priceDistanceText.setText(getString(R.string.r_format_slash, race.getPriceStr(), distanceStr));

        updateRideRunChoices();
    }

    /**
     * 刷新支付按钮状态< br>
     */
    private void refreshPayButton() {
        if (race != null) {
            final double actualPrice = computePrice();
            // Free either by list price or because the coupon covers it, e.g. price 30 with a
            // coupon of 50 gives 0 and a free-join label.
            boolean isFree = isFree() || actualPrice <= 0;
            raceNameText.setTextColor(isFree ? ContextCompat.getColor(this, R.color.r_gray_dark) : ContextCompat.getColor(this, R.color.r_green));
            payButton.setText(isFree ? getString(R.string.r_free_join) : getString(R.string.r_format_btn_pay, race.getPriceStr(actualPrice)));
        }
    }

    /**
     * 加载优惠券< br>
     */
    private void loadCoupon() {
        // The coupon is dropped and the button reset to full price before the lookup, so while a
        // request is pending no coupon is applied.
        promotionTips.setText("");
        coupon = null;
        refreshPayButton();
        // Cancels the earlier lookup so its late answer cannot overwrite the coupon for the new
        // code.
        if (!TextUtils.isEmpty(couponRequestId)) RunApiClient.getInstance().cancelClient(couponRequestId);
        // The trimmed code is sent even when it is empty.
        couponRequestId = RunApiClient.getInstance().getCouponDetail(new RReqRace.GetCouponDetail(race.id, UiUtils.getTextTrimmed(promotionEdit)), new ApiCallback<RRace.Coupon>(this) {
            @Override public void onSuccess(RRace.Coupon data) {
                coupon = data;
                promotionTips.setText(getString(R.string.r_format_coupon, RCommonUtil.getPriceStr(coupon.couponPrice)));
                refreshPayButton();
            }

            @Override public void onFailed(int errCode, String errMsg) {
                // On failure coupon stays null, and the pay button already shows the full price.
                promotionTips.setText(R.string.r_coupon_invalid);
            }
        });
    }

    /**
     * 判断当前赛事是否免费< br>
     *
     * @return 返回当前赛事是否免费
     */
    private boolean isFree() {
        // Looks only at the list price; callers that need the coupon also check computePrice.
        return race.price <= 0;
    }

    /**
     * 更新跑步/骑行选中项的显示< br>
     */
    private void updateRideRunChoices() {
        // The dot between the two choices is shown only when both are shown.
        if (race.isAllowRide() && race.isAllowRun()) {
            // both
            runChoice.setVisibility(View.VISIBLE);
            rideChoice.setVisibility(View.VISIBLE);
            choiceDot.setVisibility(View.VISIBLE);
        } else if (race.isAllowRun()) {
            // run
            runChoice.setVisibility(View.VISIBLE);
            rideChoice.setVisibility(View.GONE);
            choiceDot.setVisibility(View.GONE);
        } else if (race.isAllowRide()) {
            // ride
            runChoice.setVisibility(View.GONE);
            rideChoice.setVisibility(View.VISIBLE);
            choiceDot.setVisibility(View.GONE);
        } else {
            // neither
            runChoice.setVisibility(View.GONE);
            rideChoice.setVisibility(View.GONE);
            choiceDot.setVisibility(View.GONE);
        }
    }

    /**
     * 隐藏输入法< br>
     */
    private void hideKeyboard() {
        // Hides the keyboard by way of the name field.
        UiUtils.hideKeyboard(this, nameEdit);
    }

    /**
     * 计算当前赛事实际需要支付的价格< br>
     *
     * @return 返回实际需要支付的价格
     */
    private double computePrice() {
        double actualPrice;
        // Example: price 50 with coupon 20 gives 30; with coupon 80 it gives -30, which is clamped
        // to 0.
        if (coupon == null) {
            actualPrice = race.price;
        } else {
            actualPrice = race.price - coupon.couponPrice;
            if (actualPrice < 0) {
                actualPrice = 0;
            }
        }
        return actualPrice;
    }

    /**
     * 提交报名< br>
     */
    private void submitJoin() {
        final RReqRace.JoinOrder joinOrder = buildJoinOrder();
        if (joinOrder == null) {
            return;
        }

        // Validation failures return before this, so the keyboard stays open for corrections.
        hideKeyboard();

        // Uses the same free rule as refreshPayButton, so the path taken matches the button label.
        if (isFree() || computePrice() <= 0) {
            RunApiClient.getInstance().joinRace(joinOrder, new ApiCallback<String>(this) {
                // The loading indicator opened here is dismissed in both outcomes.
                @Override public void onBeforeLoad() {
                    UiUtils.showLoading(RRaceJoinActivity.this);
                }

                @Override public void onSuccess(String data) {
                    UiUtils.dismissLoading();
                    ActivityRouter.getInstance().openJoinSuccess(RRaceJoinActivity.this);
                    finish();
                }

                @Override public void onFailed(int errCode, String errMsg) {
                    UiUtils.dismissLoading();
                    UiUtils.showToast(errMsg);
                }
            });
        }

        // Non-free
        else {
            pay(joinOrder);
        }
    }

    /**
     * 生成报名订单< br>
     *
     * @return 返回生成的报名订单，null - 报名订单生成失败
     */
    private RReqRace.JoinOrder buildJoinOrder() {
        // Real name
        String name = UiUtils.getTextTrimmed(nameEdit);
        // Name is required; the validation steps stop at the first failure with a toast.
        if (TextUtils.isEmpty(name)) {
            UiUtils.showToast(R.string.r_tips_real_name_null);
            return null;
        }

        // Phone
        String phone = UiUtils.getTextTrimmed(phoneEdit);
        // verifyPhone returns a message for an invalid number and an empty one for a valid number.
        String tip = RVerifyUtil.verifyPhone(phone);
        if (!TextUtils.isEmpty(tip)) {
            UiUtils.showToast(tip);
            return null;
        }

        // Id card
        String idCard = null;
        // The ID card is required and sent only when the race needs it; otherwise it stays null.
        if (race.isNeedIdCard()) {
            idCard = UiUtils.getTextTrimmed(idCardEdit);
            if (TextUtils.isEmpty(idCard)) {
                UiUtils.showToast(R.string.r_tips_id_card_null);
                return null;
            }
        }

        // Promotion key
        String couponKey = null;
        // The code is sent only when a coupon with a positive value was found, so a typed but
        // invalid code sends null.
        if (coupon != null && coupon.couponPrice > 0) {
            couponKey = UiUtils.getTextTrimmed(promotionEdit);
        }

        return new RReqRace.JoinOrder(race.id, name, phone, idCard, agreed, couponKey);
    }

    @Override public boolean checkIntent(Intent intent) {
        // Returns true, rejecting the intent, when no race could be unwrapped.
        race = Parcels.unwrap(intent.getParcelableExtra("race"));
        if (race == null) {
            return true;
        }

        showRaceInfo();
        return false;
    }

    @Override public void finish() {
        // Closes the keyboard on every exit path, including success.
        hideKeyboard();
        super.finish();
    }

    @Override public int getContentLayoutId() {
        return R.layout.r_race_join;
    }

    @Override public void initViews() {
        coverImage = (ImageView)findViewById(R.id.race_join_cover);
        startTimeText = (TextView)findViewById(R.id.race_join_start_time);
        startLocText = (TextView)findViewById(R.id.race_join_start_loc);
        endLocText = (TextView)findViewById(R.id.race_join_end_loc);
        raceNameText = (TextView)findViewById(R.id.race_join_race_name);
        priceDistanceText = (TextView)findViewById(R.id.race_join_price_distance);
        nameEdit = (EditText)findViewById(R.id.race_join_edit_name);
        nameEdit.setFilters(
                new InputFilter[]{
                        UiUtils.createRegexFilter("[-_a-zA-Z0-9\u4e00-\u9fa5]+"),
                        UiUtils.createByteLengthFilter(12),
                });
        phoneEdit = (EditText)findViewById(R.id.race_join_edit_phone);
        idCardEdit = (EditText)findViewById(R.id.race_join_edit_id_card);
        // ID card input accepts only ASCII letters and digits.
        idCardEdit.setFilters(
                new InputFilter[]{
                        UiUtils.createRegexFilter("[a-zA-Z0-9]+"),
                });
        promotionEdit = (EditText)findViewById(R.id.race_join_edit_promotion_key);
        promotionTips = (TextView)findViewById(R.id.race_join_promotion_tips);
        promotionEdit.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override public void afterTextChanged(Editable s) {
                // Every change, including clearing the field, starts a new coupon lookup.
                loadCoupon();
            }
        });

        runChoice = (TextView)findViewById(R.id.race_join_choose_run);
        rideChoice = (TextView)findViewById(R.id.race_join_choose_ride);
        choiceDot = findViewById(R.id.race_join_choose_dot);

        // Sawtooth background
        ImageView sawtooth = (ImageView)findViewById(R.id.race_join_bg_sawtooth);
        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.r_icon_sawtooth);
        // The small sawtooth image is tiled across the full screen width.
        sawtooth.setImageBitmap(UiUtils.tileBitmap(UiUtils.getDisplayMetrics().widthPixels, bitmap));

        payButton = (TextView)findViewById(R.id.race_join_pay_btn);

        UiUtils.setClickWithFeedback(payButton, this);
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results with the Pingpp payment request code and RESULT_OK are handled here.
        if (requestCode == Pingpp.REQUEST_CODE_PAYMENT) {
            if (resultCode == Activity.RESULT_OK) {
                String result = data.getExtras().getString("pay_result");
                String errorMsg = data.getExtras().getString("error_msg"); // 错误信息
                String extraMsg = data.getExtras().getString("extra_msg");
                LogUtils.logFormat("pay callback result = %s, errorMsg = %s, extraMsg = %s", result, errorMsg, extraMsg);

                // Only a "success" result counts as joined; any other result shows the error
                // message.
                if ("success".equals(result)) {
                    ActivityRouter.getInstance().openJoinSuccess(this);
                    finish();
                } else {
                    UiUtils.showToast(errorMsg);
                }
            }
        }
    }

    @Override public void onClick(View view) {
        switch (view.getId()) {
            case R.id.race_join_pay_btn:
                submitJoin();
                break;
        }
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        if (bitmap != null) {
            // Recycles the decoded sawtooth source bitmap once the activity is destroyed.
            bitmap.recycle();
            bitmap = null;
        }
    }
}
