package com.dorvania.yicamera;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.dorvania.yicamera.activity.MainActivity;
import com.dorvania.yicamera.base.UserManager;
import com.dorvania.yicamera.bean.DeviceInfo;
import com.dorvania.yicamera.db.AlertManager;
import com.dorvania.yicamera.db.DevicesManager;
import com.dorvania.yicamera.http.api.HttpClientFactory;
import com.dorvania.yicamera.util.AppDateUtil;
import com.dorvania.yicamera.util.HmacSigner;
import com.dorvania.yicamera.view.EdittextLayout;
import com.syvolin.base.bean.SettingInfo;
import com.syvolin.base.util.PreferenceHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import server.ApiServer;

/**
 * Drives the app as Android would: starts the launcher activity of the manifest, then each activity
 * that the shown one starts, stepping the main looper (and letting background work run) between.
 */
public final class AppHost {
    private final List<ActivityController<? extends Activity>> started = new ArrayList<>();
    private Activity current;

    /** Starts the launcher activity and follows the app until a screen other than the splash shows. */
    public static AppHost launch() {
        AppHost host = new AppHost();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        host.start(launch);
        Activity splash = host.current;
        host.runUntil(() -> host.current != splash, 15000);
        return host;
    }

    /**
     * Makes the account on the server replacement (with the cameras given, as the server lists them),
     * starts the app and signs in on its sign-in screen; returns at the main screen once the app
     * has the cameras and their abilities.
     */
    public static AppHost launchSignedIn(String account, String password, ApiServer.Json... cameras) {
        AppTestRunner.server().addAccount(account, HmacSigner.getInstance().sign(password));
        for (ApiServer.Json camera : cameras) {
            AppTestRunner.server().addDevice(account, camera);
        }
        PreferenceHelper.getInstance().putBoolean("FIRST_LOGIN_FLAG", false);
        AppHost host = launch();
        Activity login = host.current;
        ((EdittextLayout) login.findViewById(R.id.etMobile)).getEdittext().setText(account);
        ((EdittextLayout) login.findViewById(R.id.etPassword)).getEdittext().setText(password);
        login.findViewById(R.id.btnSignin).performClick();
        if (!host.runUntil(() -> host.current instanceof MainActivity, 15000)) {
            throw new IllegalStateException("sign-in did not reach the main screen: " + host.visibleTexts());
        }
        // The app fetches the abilities of the cameras' models after the list; the player and the
        // settings lay out their controls from them, so a user who opens a camera has them.
        host.await(() -> {
            for (ApiServer.Json camera : cameras) {
                DeviceInfo device = DevicesManager.getInstance().getDeviceByUid(String.valueOf(camera.get("uid")));
                if (device == null || camera.get("abilities") != null && device.abilityMap.isEmpty()) {
                    return false;
                }
            }
            return true;
        }, 30000);
        return host;
    }

    /** A camera as the server lists it (model 55, which the app keeps outside China). */
    public static ApiServer.Json camera(String uid, String name) {
        return new ApiServer.Json().put("uid", uid).put("did", uid).put("name", name).put("model", 55);
    }

    /**
     * Signs the app out in its statics, as the app's own sign-out does, so that a test method starts
     * signed out whatever an earlier method of its class (same JVM) left.
     */
    public static void signedOut() {
        UserManager.getInstance().getUser().logout();
        UserManager.getInstance().setUser(null);
        DevicesManager.getInstance().clearDevices();
        HttpClientFactory.reset();
        AlertManager.clearInstance();
        // ARouter keeps the Application of its first init as long as the JVM (on Android, the
        // process) lives, and a route opened without a context starts from it: set it going again
        // with this test's app.
        try {
            Field hasInit = ARouter.class.getDeclaredField("hasInit");
            hasInit.setAccessible(true);
            hasInit.setBoolean(null, false);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        ARouter.init(RuntimeEnvironment.getApplication());
    }

    /** A camera's setting as the app holds it, which its screens show when opened (null: no such camera). */
    public static String setting(String uid, SettingInfo info) {
        DeviceInfo device = DevicesManager.getInstance().getDeviceByUid(uid);
        return device == null ? null : device.getSetting(info);
    }

    /** Camera abilities as the server lists them, each supported. */
    public static ApiServer.Json abilities(String... names) {
        ApiServer.Json all = new ApiServer.Json();
        for (String name : names) {
            all.put(name, new ApiServer.Json().put("support", "y"));
        }
        return all;
    }

    /**
     * Now (ms), once this much of the local day has passed: just after midnight it waits, so that
     * data put that far back lies in today, where the screens that list today's show it.
     */
    public static long afterMidnight(long ms) {
        long wait = AppDateUtil.getStartOfDay(System.currentTimeMillis()) + ms - System.currentTimeMillis();
        if (wait > 0) {
            try {
                Thread.sleep(wait);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        return System.currentTimeMillis();
    }

    public Activity current() {
        return current;
    }

    /** Steps the app until the condition holds or the time (ms) is up; returns the condition. */
    public boolean runUntil(java.util.function.BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            step();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }

    /** Steps the app until the condition holds; past the time (ms), fails naming the screen shown and its texts. */
    public void await(java.util.function.BooleanSupplier condition, long timeoutMs) {
        if (!runUntil(condition, timeoutMs)) {
            throw new AssertionError("not reached on " + current.getClass().getSimpleName() + ": " + visibleTexts());
        }
    }

    /** Runs what is due on the main looper, and opens the activity that the shown one started. */
    public void step() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        Intent next = current == null ? null : shadowOf(current).getNextStartedActivity();
        if (next == null) {
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        if (next != null) {
            start(next);
        } else if (current != null && current.isFinishing()) {
            back();
        }
    }

    private void start(Intent intent) {
        try {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class);
            if (current != null && !current.isFinishing()) {
                started.get(started.size() - 1).pause().stop();
            } else if (current != null) {
                started.remove(started.size() - 1).pause().stop().destroy();
                if (!started.isEmpty()) {
                    handResult(current, started.get(started.size() - 1).get());
                }
            }
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
            started.add(controller);
            current = controller.get();
            shadowOf(Looper.getMainLooper()).idle();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Closes the shown activity and shows the one below it, as back does. */
    public void back() {
        if (started.isEmpty()) {
            return;
        }
        Activity closing = started.get(started.size() - 1).get();
        started.remove(started.size() - 1).pause().stop().destroy();
        current = started.isEmpty() ? null : started.get(started.size() - 1).get();
        if (current != null) {
            if (closing.isFinishing()) {
                handResult(closing, current);
            }
            started.get(started.size() - 1).restart().resume();
        }
    }

    /** Runs the step with the shown screen paused, then resumes it, as a system dialog over it does. */
    public void covered(Runnable step) {
        ActivityController<? extends Activity> shown = started.get(started.size() - 1);
        shown.pause();
        step.run();
        shown.resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Turns the device to the orientation the shown screen asked for, as Android does. */
    public void turnAsRequested() {
        int requested = current.getRequestedOrientation();
        boolean landscape = requested == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                || requested == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                || requested == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
        RuntimeEnvironment.setQualifiers(landscape ? "+land" : "+port");
        ActivityController<? extends Activity> controller = started.get(started.size() - 1);
        controller.configurationChange(new Configuration(RuntimeEnvironment.getApplication().getResources().getConfiguration()));
        current = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A screen that finished itself hands its result to the one below, if that one started it for one. */
    private static void handResult(Activity closing, Activity below) {
        try {
            shadowOf(below).receiveResult(closing.getIntent(), shadowOf(closing).getResultCode(),
                    shadowOf(closing).getResultIntent());
        } catch (NullPointerException e) {
            // Started with startActivity, no result is wanted; anything else is the app's own fault.
            if (e.getMessage() == null || !e.getMessage().startsWith("No intent matches")) {
                throw e;
            }
        }
    }

    /** The view of that id in a dialog the shown screen shows, or null. */
    public View dialogView(int id) {
        for (Fragment f : ((FragmentActivity) current).getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null
                    && ((DialogFragment) f).getDialog().findViewById(id) != null) {
                return ((DialogFragment) f).getDialog().findViewById(id);
            }
        }
        return null;
    }

    /** Drags the view down by a finger, as pull to refresh is done. */
    public static void pullDown(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 200, 0));
        for (int y = 240; y <= 1200; y += 40) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1300, MotionEvent.ACTION_UP, 100, 1200, 0));
    }

    /** The shown view under this one that shows exactly this text, or null. */
    public static TextView find(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The first view of this type under this one (itself included), or null. */
    @SuppressWarnings("unchecked")
    public static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return (T) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The row of a voice or sound list (its titles in tvTitle) with this title, or null. */
    public static View voiceRow(Activity screen, String title) {
        RecyclerView list = screen.findViewById(R.id.rvVoice);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (title.equals(((TextView) row.findViewById(R.id.tvTitle)).getText().toString())) {
                return row;
            }
        }
        return null;
    }

    /** The texts that the shown screen displays, in layout order. */
    public List<String> visibleTexts() {
        List<String> texts = new ArrayList<>();
        if (current != null) {
            collect(current.getWindow().getDecorView(), texts);
        }
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** Draws the shown screen into a PNG file. */
    public File screenshot(File file) throws IOException {
        View root = current.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
