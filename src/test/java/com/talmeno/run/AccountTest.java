/*
 * Drives the account screens under Robolectric against the test server from AppTestBase: login,
 * registration, password reset, third-party login, first-time profile setup with avatar clipping,
 * profile editing, and the login gate before the profile editor. Most tests first create a user
 * with registerAndLogin and log out, then fill fields, tap views, open whichever activity the last
 * screen started through startNext, and use waitFor until the server's answer shows in the UI or
 * the session. Server-side checks read the server directly, such as the SMS code sent to a phone
 * or a stored upload.
 */
package com.talmeno.run;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;

import com.talmeno.run.data.api.RunApiClient;
import com.talmeno.run.data.api.request.RReqUser;
import com.talmeno.run.data.session.UserSession;
import com.talmeno.run.ui.activity.RClipImgActivity;
import com.talmeno.run.ui.activity.RHomeActivity;
import com.talmeno.run.ui.activity.me.RModifyInfoActivity;
import com.talmeno.run.ui.activity.user.RForgetPwdActivity;
import com.talmeno.run.ui.activity.user.RLogRegChooseActivity;
import com.talmeno.run.ui.activity.user.RLoginActivity;
import com.talmeno.run.ui.activity.user.RRegisterActivity;
import com.talmeno.run.ui.activity.user.RSetUserInfoActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

public class AccountTest extends AppTestBase {

    /**
     * Sets the field's text in one step rather than key by key; text watchers on the field still
     * see the change.
     */
    private static void fill(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Works for EditText too, since it is a TextView.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Each call builds a fresh chooser through the full create-start-resume lifecycle.
     */
    private static RLogRegChooseActivity chooser() {
        return Robolectric.buildActivity(RLogRegChooseActivity.class).setup().get();
    }

    @Test
    public void loginShowsEachTipAndTheServerErrorInline() throws Exception {
        // Registering and then logging out leaves a known phone whose password is secret1, with an
        // empty session.
        String phone = registerAndLogin();
        UserSession.getInstance().logout();
        tap(chooser().findViewById(R.id.log_reg_btn_login));
        final RLoginActivity login = startNext(RLoginActivity.class).get();

        // Seven digits with an empty password: the phone tip shows, so the phone is checked before
        // the password.
        fill(login, R.id.log_edit_phone, "1391234");
        tap(login.findViewById(R.id.log_btn_login));
        assertEquals("Please enter a valid 11-digit phone number", text(login, R.id.log_error_tips_txt));
        fill(login, R.id.log_edit_phone, phone);
        // Three characters, under the six-character minimum, so this tip comes from the local
        // check without a request.
        fill(login, R.id.log_edit_pwd, "123");
        tap(login.findViewById(R.id.log_btn_login));
        assertEquals("The password needs at least 6 characters", text(login, R.id.log_error_tips_txt));
        // secret2 has a valid shape but is not the registered password, so the server's refusal is
        // what gets shown inline.
        fill(login, R.id.log_edit_pwd, "secret2");
        // Kept to tell whether the next tap opened a new dialog.
        android.app.Dialog before = ShadowDialog.getLatestDialog();
        tap(login.findViewById(R.id.log_btn_login));
        waitFor(() -> "Wrong phone number or password".equals(text(login, R.id.log_error_tips_txt)));
        // the check showed its loading
        assertNotSame(before, ShadowDialog.getLatestDialog());
        fill(login, R.id.log_edit_pwd, "secret1");
        tap(login.findViewById(R.id.log_btn_login));
        // A successful login finishes this screen and starts the home screen.
        waitFor(login::isFinishing);
        assertTrue(UserSession.getInstance().isLoggedIn());
        assertNotNull(startNext(RHomeActivity.class));
    }

    @Test
    public void registerSendsACodeAndLandsLoggedInOnSetUserInfo() throws Exception {
        String taken = registerAndLogin();
        UserSession.getInstance().logout();
        tap(chooser().findViewById(R.id.log_reg_btn_register));
        final RRegisterActivity reg = startNext(RRegisterActivity.class).get();
        final TextView tips = (TextView) reg.findViewById(R.id.reg_error_tips_txt);

        fill(reg, R.id.reg_edit_phone, taken);
        tap(reg.findViewById(R.id.reg_verify_code));
        // The already registered phone is refused when a code is requested.
        waitFor(() -> "This phone number is already registered".contentEquals(tips.getText()));

        String phone = newPhone();
        fill(reg, R.id.reg_edit_phone, phone);
        // the countdown needs a connected network with background data on, as on a phone
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setBackgroundDataSetting(true);
        tap(reg.findViewById(R.id.reg_verify_code));
        // Waits until the server holds a code for the new phone.
        waitFor(() -> server.smsCode(phone) != null);
        // The code button's first text child now shows the countdown.
        assertTrue(findAll(reg.findViewById(R.id.reg_verify_code), TextView.class).get(0).getText().toString().startsWith("Resend in"));

        fill(reg, R.id.reg_edit_pwd, "secret1");
        tap(reg.findViewById(R.id.reg_btn));
        // An empty code is caught locally, so the tip is there at once, without waitFor.
        assertEquals("Please enter the verification code", tips.getText().toString());
        // Picks a code that cannot match the real one: 111111 if the server sent 000000, otherwise
        // 000000.
        String wrong = "000000".equals(server.smsCode(phone)) ? "111111" : "000000";
        fill(reg, R.id.reg_edit_verify_code, wrong);
        tap(reg.findViewById(R.id.reg_btn));
        waitFor(() -> "Wrong verification code".contentEquals(tips.getText()));

        fill(reg, R.id.reg_edit_verify_code, server.smsCode(phone));
        tap(reg.findViewById(R.id.reg_btn));
        // With the right code the app registers, logs in and moves on to the profile setup screen.
        waitFor(reg::isFinishing);
        assertTrue(UserSession.getInstance().isLoggedIn());
        assertNotNull(startNext(RSetUserInfoActivity.class));
    }

    @Test
    public void forgottenPasswordIsResetWithACode() throws Exception {
        String phone = registerAndLogin();
        UserSession.getInstance().logout();
        // The test never types a phone on this screen, so the reset depends on the phone_num
        // extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RForgetPwdActivity.class).putExtra("phone_num", phone);
        final RForgetPwdActivity forget = Robolectric.buildActivity(RForgetPwdActivity.class, intent).setup().get();
        tap(forget.findViewById(R.id.forget_pwd_verify_code));
        waitFor(() -> server.smsCode(phone) != null);
        fill(forget, R.id.forget_pwd_edit_verify_code, server.smsCode(phone));
        fill(forget, R.id.forget_pwd_edit_pwd, "newpass1");
        tap(forget.findViewById(R.id.forget_pwd_confirm));
        waitFor(forget::isFinishing);
        // Resetting finishes the screen and reports with a toast; the login below proves the new
        // password works.
        assertEquals("Password reset", latestToast());

        tap(chooser().findViewById(R.id.log_reg_btn_login));
        final RLoginActivity login = startNext(RLoginActivity.class).get();
        fill(login, R.id.log_edit_phone, phone);
        fill(login, R.id.log_edit_pwd, "newpass1");
        tap(login.findViewById(R.id.log_btn_login));
        waitFor(() -> UserSession.getInstance().isLoggedIn());
    }

    @Test
    public void thirdPartyLoginNeedsAnAccountOnThePlatform() throws Exception {
        RLogRegChooseActivity choose = chooser();
        // With no platform account set, the tap leaves the session logged out.
        tap(choose.findViewById(R.id.log_reg_third_btn_qq));
        assertFalse(UserSession.getInstance().isLoggedIn());

        // A nanoTime-based id makes a new platform user per run; the finally block clears the
        // account so later tests see none.
        ShareSDK.setAccount(QQ.NAME, "qq-" + System.nanoTime(), "Qin", null);
        try {
            tap(choose.findViewById(R.id.log_reg_third_btn_qq));
            waitFor(choose::isFinishing);
            // The platform account's nickname becomes the app user's nickname.
            assertEquals("Qin", UserSession.getInstance().getUser().nickName);
        } finally {
            ShareSDK.setAccount(QQ.NAME, null, null, null);
        }
    }

    @Test
    public void setUserInfoClipsAndUploadsTheAvatarAndSaves() throws Exception {
        registerAndLogin();
        final RSetUserInfoActivity info = Robolectric.buildActivity(RSetUserInfoActivity.class).setup().get();
        // a landscape photo taken upside down
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.jpg");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        android.media.ExifInterface exif = new android.media.ExifInterface(picked.getPath());
        exif.setAttribute(android.media.ExifInterface.TAG_ORIENTATION, String.valueOf(android.media.ExifInterface.ORIENTATION_ROTATE_180));
        exif.saveAttributes();
        // External storage is reported mounted before the picker flow starts.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        // a second tap before the chooser shows opens it once
        info.findViewById(R.id.set_info_avatar_container).performClick();
        tap(info.findViewById(R.id.set_info_avatar_container));
        tapInDialog("Gallery");
        // Choosing Gallery starts a picker for a result; its answer is delivered below as the
        // picked file's URI.
        ShadowActivity.IntentForResult album = shadowOf(info).getNextStartedActivityForResult();
        assertNotNull(album);
        shadowOf(info).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        // The picked image goes on to the clipping activity, which is then built by hand from that
        // intent.
        ShadowActivity.IntentForResult clip = shadowOf(info).getNextStartedActivityForResult();
        assertEquals(RClipImgActivity.class.getName(), clip.intent.getComponent().getClassName());
        RClipImgActivity clipper = Robolectric.buildActivity(RClipImgActivity.class, clip.intent).setup().get();
        android.graphics.drawable.Drawable photo = findAll(clipper.getWindow().getDecorView(), com.quavitia.common.ui.view.JClipImageView.class).get(0).getDrawable();
        // The clipper shows the photo at 400 by 300, so the 180-degree turn kept its landscape
        // sides.
        assertEquals(400, photo.getIntrinsicWidth());
        assertEquals(300, photo.getIntrinsicHeight());
        tap(clipper.findViewById(R.id.j_clip_btn_crop));
        assertTrue(clipper.isFinishing());
        Intent clipped = shadowOf(clipper).getResultIntent();
        // Cropping finishes the clipper with the saved file's path in img_path, and that file
        // exists.
        assertTrue(new File(clipped.getStringExtra("img_path")).isFile());
        // The clipper's result is handed back to the setup screen as the system would on return.
        shadowOf(info).receiveResult(clip.intent, shadowOf(clipper).getResultCode(), clipped);

        // a name at its limit, selected whole and typed over
        fill(info, R.id.set_info_edit_name, "abcdefghijklmnopqrstuvwx");
        ((EditText) info.findViewById(R.id.set_info_edit_name)).getText().replace(0, 24, "Ann");
        assertEquals("Ann", text(info, R.id.set_info_edit_name));
        fill(info, R.id.set_info_edit_weight, "55");
        // the gender, chosen last, completes the form
        tap(info.findViewById(R.id.set_info_choose_gender));
        tapInDialog("Female");
        assertTrue(info.findViewById(R.id.set_info_btn_confirm).isEnabled());
        tap(info.findViewById(R.id.set_info_btn_confirm));
        waitFor(info::isFinishing);

        // The saved profile updates the session: the name, the gender stored as lowercase female,
        // and an avatar URL.
        assertEquals("Ann", UserSession.getInstance().getUser().nickName);
        assertEquals("female", UserSession.getInstance().getUser().gender);
        String avatar = UserSession.getInstance().getUser().avatarUrl;
        // The avatar URL must point under the server's /files/ path, and its last segment names an
        // upload the server stored.
        assertTrue(avatar, avatar.startsWith(server.getBaseUrl() + "/files/"));
        assertNotNull(server.upload(avatar.substring(avatar.lastIndexOf('/') + 1)));
    }

    @Test
    public void modifyInfoSavesTheChangedProfile() throws Exception {
        registerAndLogin();
        final RModifyInfoActivity modify = Robolectric.buildActivity(RModifyInfoActivity.class).setup().get();
        fill(modify, R.id.modify_info_edit_name, "Bo");
        fill(modify, R.id.modify_info_edit_weight, "70");
        tap(modify.findViewById(R.id.modify_info_choose_gender));
        tapInDialog("Male");
        tap(modify.findViewById(R.id.modify_info_confirm));
        waitFor(modify::isFinishing);
        // The profile is read back from the server, not the session, to prove the change was saved
        // there.
        Result<com.talmeno.run.data.api.model.RUser> saved = new Result<>();
        RunApiClient.getInstance().getUserInfo(new RReqUser.GetUserInfo(UserSession.getInstance().getUserId()), saved.callback());
        waitFor(saved::arrived);
        assertEquals("Bo", saved.data.nickName);
        // Weight is compared as a number with zero tolerance.
        assertEquals(70, saved.data.weight, 0);
    }

    @Test
    public void aStartWithAnIncompleteProfileAsksForIt() throws Exception {
        registerAndLogin();
        // A user from registerAndLogin has set no profile, so starting home soon asks for it;
        // waitFor covers the server round trip.
        Robolectric.buildActivity(RHomeActivity.class).setup();
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertNotNull(startNext(RSetUserInfoActivity.class));
    }

    @Test
    public void aGatedScreenOpensAfterLoginWithTheSavedProfile() throws Exception {
        String phone = registerAndLogin();
        // The profile is completed straight through the API, starting from the session user and
        // filling avatar, name, gender and weight.
        RReqUser.ModifyUser profile = new RReqUser.ModifyUser(UserSession.getInstance().getUser());
        profile.avatarUrl = server.getBaseUrl() + "/files/a.png";
        profile.nickName = "Ann";
        profile.gender = "female";
        profile.weight = 55;
        Result<Object> saved = new Result<>();
        RunApiClient.getInstance().modifyUser(profile, saved.callback());
        waitFor(saved::arrived);
        UserSession.getInstance().logout();
        RHomeActivity home = Robolectric.buildActivity(RHomeActivity.class).setup().get();
        // While logged out, opening the profile from the me tab goes to the login chooser.
        tap(home.findViewById(R.id.home_bar_me));
        tap(home.findViewById(R.id.home_me_user_info_lay));
        RLogRegChooseActivity choose = startNext(RLogRegChooseActivity.class).get();
        tap(choose.findViewById(R.id.log_reg_btn_login));
        final RLoginActivity login = startNext(RLoginActivity.class).get();
        fill(login, R.id.log_edit_phone, phone);
        fill(login, R.id.log_edit_pwd, "secret1");
        tap(login.findViewById(R.id.log_btn_login));
        waitFor(login::isFinishing);
        // After login the app goes on to the profile editor that was asked for, filled from the
        // saved profile.
        RModifyInfoActivity modify = startNext(RModifyInfoActivity.class).get();
        assertEquals("55", text(modify, R.id.modify_info_edit_weight));
        // Confirm is enabled because the loaded profile is complete.
        assertTrue(modify.findViewById(R.id.modify_info_confirm).isEnabled());
    }
}
