package com.talmeno.run;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talmeno.run.data.api.ApiCallback;
import com.talmeno.run.data.api.RunApiClient;
import com.talmeno.run.data.api.request.RReqUser;
import com.talmeno.run.data.session.UserSession;
import com.talmeno.server.RunServer;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Runs the app under Robolectric against the server stand-in, and clears the app's singletons
 * after each test, since Robolectric keeps static state between tests.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class AppTestBase {
    protected static final RunServer server = RunServer.start();
    /**
     * Seeded from the clock so a new run registers phone numbers the shared server has not seen
     * yet; it starts below 100000.
     */
    private static int phoneSeq = (int) (System.nanoTime() % 100000);

    @After
    public void clearSingletons() throws Exception {
        // A call still in flight reads the session and database cleared below; on a null one it
        // throws, and the crash reporter ends the whole test process. Its answer is handled too,
        // so no loading dialog stays up into the next test.
        Callable<Boolean> noCall = () -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> t.getName().startsWith("OkHttp http"));
        // No call is checked a second time because an answer handled on the idle looper may start
        // a further call.
        waitFor(() -> noCall.call() && shadowOf(Looper.getMainLooper()).isIdle() && noCall.call());
        // Each listed static field is set to null so the next test builds fresh instances; a
        // renamed class or field throws here and fails the test.
        for (String[] f : new String[][]{{"com.talmeno.run.RApp", "instance"},
                {"com.talmeno.run.data.session.UserSession", "instance"},
                {"com.talmeno.run.data.api.RunApiClient", "instance"},
                {"com.talmeno.run.ui.route.ActivityRouter", "instance"},
                {"com.talmeno.run.data.db.DbManager", "instance"},
                {"com.quavitia.common.AppConfig", "instance"},
                {"com.igexin.sdk.PushManager", "instance"},
                {"com.bumptech.glide.Glide", "glide"}}) {
            Field field = Class.forName(f[0]).getDeclaredField(f[1]);
            field.setAccessible(true);
            // Static field, so the owner argument is null.
            field.set(null, null);
        }
    }

    /** Runs the main looper until the condition holds, while network calls finish elsewhere. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // Tests fail after 15 s of real time.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            // time passes on the main looper too, so delayed work runs
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
            if (condition.call()) return;
            Thread.sleep(10);
        }
        // Checked once more at the deadline, so a condition met during the last sleep still
        // passes.
        assertTrue("condition not met in time", condition.call());
    }

    protected static String newPhone() {
        // Always "139" plus 8 digits, e.g. phoneSeq 4217 gives "13900004217"; the modulo keeps it
        // at 8 digits.
        return "139" + String.format("%08d", (phoneSeq++) % 100000000);
    }

    /** Registers a user on the server through its SMS code and logs in through the app. */
    protected static String registerAndLogin() throws Exception {
        final String phone = newPhone();
        final Result<Object> done = new Result<>();
        // The server only records the SMS code after this request, so registration must wait for
        // its answer.
        RunApiClient.getInstance().sendVerifyCode(new RReqUser.SendVerifyCode(phone), done.callback());
        waitFor(done::arrived);
        final Result<String> reg = new Result<>();
        RunApiClient.getInstance().regOrResetPwd(new RReqUser.RegOrResetPwd(phone, "secret1", server.smsCode(phone)), reg.callback());
        waitFor(reg::arrived);
        final Result<String> login = new Result<>();
        RunApiClient.getInstance().login(new RReqUser.Login(phone, "secret1"), login.callback());
        waitFor(login::arrived);
        // error is null after a successful login, so the message only carries text on failure.
        assertTrue(login.error, UserSession.getInstance().isLoggedIn());
        return phone;
    }

    /** Starts the activity that the app asked to start last, as the system would. */
    protected static <T extends Activity> ActivityController<T> startNext(Class<T> cls) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Queued starts of other activities are taken off the queue and dropped on the way.
        while (intent != null && !cls.getName().equals(intent.getComponent().getClassName())) {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertTrue("no start of " + cls.getSimpleName(), intent != null);
        // The system hands an activity its own copy, written to a parcel and read back; the app
        // reuses one Intent object for starts.
        android.os.Parcel parcel = android.os.Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        // Without the app's class loader, Parcelable extras of app classes could not be read back
        // from the copy.
        copy.setExtrasClassLoader(cls.getClassLoader());
        return Robolectric.buildActivity(cls, copy).setup();
    }

    /** Taps a view as a person would: the app ignores taps closer than 500 ms to the last one. */
    protected static void tap(View view) throws Exception {
        // 520 ms keeps a 20 ms margin over the 500 ms gap the app requires between taps.
        Thread.sleep(520);
        // performClick returns false when the view has no click listener.
        assertTrue("not clickable: " + view, view.performClick());
        // Runs the work the click posted before the test checks its effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The shown view whose text is the given one, or null. */
    protected static TextView findText(View root, String text) {
        // Depth first, so the first match in child order wins; contentEquals also matches styled
        // text.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText()) && root.isShown()) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** All views of a class below root, in layout order. */
    protected static <T extends View> List<T> findAll(View root, Class<T> cls) {
        List<T> found = new ArrayList<>();
        if (cls.isInstance(root)) found.add(cls.cast(root));
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(findAll(((ViewGroup) root).getChildAt(i), cls));
            }
        }
        return found;
    }

    /** Taps the nearest clickable view around the shown text. */
    protected static void tapText(Activity activity, String text) throws Exception {
        View view = findText(activity.getWindow().getDecorView(), text);
        assertTrue("no text " + text, view != null);
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        tap(view);
    }

    /** Taps the shown text in the dialog on top. */
    protected static void tapInDialog(String text) throws Exception {
        // Lets a dialog opened by the previous tap appear before it is searched.
        shadowOf(Looper.getMainLooper()).idle();
        View view = findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
        assertTrue("no text " + text + " in the dialog", view != null);
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        tap(view);
    }

    /** A location fix as the location service reports it. */
    protected static com.amap.api.location.AMapLocation fix(double lat, double lng, String city) {
        com.amap.api.location.AMapLocation loc = new com.amap.api.location.AMapLocation("network");
        loc.setLatitude(lat);
        loc.setLongitude(lng);
        loc.setCity(city);
        loc.setErrorCode(0);
        return loc;
    }

    /** The first object of a type reachable through the fields of root (a few levels deep). */
    protected static <T> T reach(Object root, Class<T> type, int depth) throws Exception {
        if (type.isInstance(root)) return type.cast(root);
        // Elements of collections, arrays and map values each use one level of depth; map keys are
        // never searched.
        if (depth > 0 && (root instanceof java.util.Collection || root instanceof java.util.Map || root instanceof Object[])) {
            Iterable<?> items = root instanceof java.util.Map ? ((java.util.Map<?, ?>) root).values()
                    : root instanceof Object[] ? java.util.Arrays.asList((Object[]) root) : (Iterable<?>) root;
            for (Object item : items) {
                T found = reach(item, type, depth - 1);
                if (found != null) return found;
            }
            return null;
        }
        // Containers are handled above, so a java.util list is still searched even though platform
        // classes stop the walk here.
        if (root == null || depth == 0 || root.getClass().getName().matches("(java|javax|jdk|sun|android|dalvik)\\..*")) return null;
        // Inherited fields are searched too, walking up to Object.
        for (Class<?> c = root.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                // Statics are skipped so the walk stays within the state of this object.
                if (f.getType().isPrimitive() || java.lang.reflect.Modifier.isStatic(f.getModifiers())) continue;
                try {
                    f.setAccessible(true);
                } catch (RuntimeException inaccessible) {
                    // Fields the runtime refuses to open are skipped rather than failing the
                    // search.
                    continue;
                }
                // With depth 2, an element of a list held in a field of root is found.
                T found = reach(f.get(root), type, depth - 1);
                if (found != null) return found;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    protected static <T> T field(Object owner, String name) throws Exception {
        // Only fields declared on the runtime class itself are found, not inherited ones.
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(owner);
    }

    /** Runs the services the app started, as the system would. */
    protected static void runStartedServices() {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            // One service instance takes every start until stopServices destroys it.
            if (services == null) services = Robolectric.buildService(com.talmeno.run.data.service.RTimeService.class).create();
            // Every start is delivered with flags 0 and start id 1.
            services.withIntent(intent).startCommand(0, 1);
        }
    }

    private static org.robolectric.android.controller.ServiceController<com.talmeno.run.data.service.RTimeService> services;

    /**
     * The service lives in a static field, so it is destroyed here and the next test creates its
     * own.
     */
    @After
    public void stopServices() {
        if (services != null) {
            services.destroy();
            services = null;
        }
    }

    protected static String latestToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Collects what an ApiCallback receives. */
    protected static class Result<T> {
        public T data;
        public String error;
        public int code;
        private boolean arrived;

        public boolean arrived() {
            return arrived;
        }

        public ApiCallback<T> callback() {
            return new ApiCallback<T>(null) {
                @Override
                public void onSuccess(T d) {
                    data = d;
                    // arrived is set last, after the data, so a waiter seeing it also sees the
                    // result.
                    arrived = true;
                }

                @Override
                public void onFailed(int errorCode, String errorInfo) {
                    // On success code stays 0 and error stays null.
                    code = errorCode;
                    error = errorInfo;
                    arrived = true;
                }
            };
        }
    }
}
