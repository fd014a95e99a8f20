/*
 * Checks the account flow against the test server: register and log in, read and change the
 * profile, check that the session row in the local database persists across a simulated restart,
 * log out, and check the server's messages for a wrong password, a wrong verification code and a
 * phone that is already registered. A restart is imitated by clearing UserSession's singleton and
 * running DbManager.init again, so the session has to be rebuilt from what was stored.
 */
package com.talmeno.run;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.talmeno.run.data.api.RunApiClient;
import com.talmeno.run.data.api.model.RUser;
import com.talmeno.run.data.api.request.RReqUser;
import com.talmeno.run.data.db.DbManager;
import com.talmeno.run.data.session.UserSession;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

public class SessionApiTest extends AppTestBase {

    @Test
    public void registerLoginFetchModifyLogoutAndRestart() throws Exception {
        registerAndLogin();
        UserSession session = UserSession.getInstance();
        String userId = session.getUserId();

        Result<RUser> info = new Result<>();
        RunApiClient.getInstance().getUserInfo(new RReqUser.GetUserInfo(userId), info.callback());
        waitFor(info::arrived);
        assertEquals(userId, info.data.userId);

        RUser changed = session.getUser();
        changed.nickName = "Ann";
        changed.gender = "female";
        changed.weight = 55;
        Result<Object> modify = new Result<>();
        // The changed copy from the session is sent to the server, and a second getUserInfo then
        // checks that the server kept the new name and weight.
        RunApiClient.getInstance().modifyUser(new RReqUser.ModifyUser(changed), modify.callback());
        waitFor(modify::arrived);
        assertNull(modify.error);
        Result<RUser> again = new Result<>();
        RunApiClient.getInstance().getUserInfo(new RReqUser.GetUserInfo(userId), again.callback());
        waitFor(again::arrived);
        assertEquals("Ann", again.data.nickName);
        assertEquals(55, again.data.weight, 0);

        // The stored session is encrypted, and a restart restores it from the database.
        SQLiteDatabase db = RuntimeEnvironment.getApplication().openOrCreateDatabase("run_talmeno.db", 0, null);
        // The row is looked up by user id, and its JSON column must not contain the new nickname
        // in plain text.
        Cursor c = db.rawQuery("SELECT USER_JSON FROM RUSER_ENTITY WHERE USER_ID = ?", new String[]{userId});
        assertTrue(c.moveToFirst());
        assertFalse(c.getString(0).contains("Ann"));
        c.close();
        restart();
        assertTrue(UserSession.getInstance().isLoggedIn());
        assertEquals("Ann", UserSession.getInstance().getUser().nickName);

        UserSession.getInstance().logout();
        assertFalse(UserSession.getInstance().isLoggedIn());
        // The check after this second restart shows that logout clears the stored session as well
        // as the one in memory.
        restart();
        assertFalse(UserSession.getInstance().isLoggedIn());
    }

    /**
     * Sets the private static instance to null through reflection, so the next getInstance call
     * cannot return the old session object.
     */
    private static void restart() throws Exception {
        Field f = UserSession.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        DbManager.init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void badPasswordAndWrongCodeComeBackAsTheServerSaysThem() throws Exception {
        String phone = registerAndLogin();
        UserSession.getInstance().logout();

        Result<String> login = new Result<>();
        RunApiClient.getInstance().login(new RReqUser.Login(phone, "wrong-pw"), login.callback());
        waitFor(login::arrived);
        assertEquals(400, login.code);
        assertEquals("Wrong phone number or password", login.error);
        assertFalse(UserSession.getInstance().isLoggedIn());

        String other = newPhone();
        Result<Object> sent = new Result<>();
        RunApiClient.getInstance().sendVerifyCode(new RReqUser.SendVerifyCode(other), sent.callback());
        waitFor(sent::arrived);
        Result<Object> check = new Result<>();
        // Picks a code that cannot match: when the server's code for that phone is "000000", it
        // sends "111111", and otherwise it sends "000000".
        RunApiClient.getInstance().checkVerifyCode(new RReqUser.CheckVerifyCode(other, "000000".equals(server.smsCode(other)) ? "111111" : "000000"), check.callback());
        waitFor(check::arrived);
        assertEquals(400, check.code);
        assertEquals("Wrong verification code", check.error);

        Result<Object> taken = new Result<>();
        RunApiClient.getInstance().sendVerifyCode(new RReqUser.SendVerifyCode(phone), taken.callback());
        waitFor(taken::arrived);
        assertEquals("This phone number is already registered", taken.error);
        // The refused request for the registered phone must leave the code already sent to the
        // other phone in place.
        assertNotNull(server.smsCode(other));
    }
}
