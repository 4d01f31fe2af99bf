// The start command's host (README): starts the app as Android does, XPApplication and then the
// manifest's launcher activity, under Robolectric with the stand-in server, and does the WebView's
// part and no more. Robolectric's WebView runs no JavaScript, so each line of the calls file
// (-Dxp.calls, "bridge method arguments", the last argument taking the rest of the line) is handed
// to that @JavascriptInterface method of the object registered under that bridge name. After each
// it prints what a person would see when it changes. Lines "device back", "device pause" and
// "device resume" are the person's own keys instead, and "page link URL" a link or redirect in the
// page on show, handed to its WebViewClient. The stand-in device has a network and no
// app for weixin:// unless -Dxp.offline=true or -Dxp.weixin=true says otherwise.
package xp.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import xp.juhe.base.util.XPRESFinder;

@RunWith(RobolectricTestRunner.class)
public class XPStart {
    private final Map<String, String> seen = new HashMap<>();

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).checkActivities(!Boolean.getBoolean("xp.weixin"));
        if (Boolean.getBoolean("xp.offline")) {
            shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        }
        ActivityController<? extends Activity> controller = launch();
        Activity activity = controller.get();
        show(activity);
        for (String line : Files.readAllLines(Paths.get(System.getProperty("xp.calls", "stubs/example-calls.txt")))) {
            if (!line.isBlank()) {
                System.out.println("> " + line);
                if (line.equals("device back")) {
                    activity.onBackPressed();
                } else if (line.equals("device pause")) {
                    controller.pause();
                } else if (line.equals("device resume")) {
                    controller.resume();
                } else {
                    call(activity, line);
                }
                settle();
                show(activity);
            }
        }
    }

    /** Starts the stand-in server and the manifest's launcher activity, and lets its start run. */
    public static ActivityController<? extends Activity> launch() throws Exception {
        XPStubServer.start();
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<?> launcher = Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(launcher.asSubclass(Activity.class), intent).setup();
        settle();
        return controller;
    }

    /** Lets the app's own threads answer and the main looper run what they post. */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 15; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static WebView gameView(Activity activity) {
        return activity.findViewById(XPRESFinder.getId(activity, "id", "h5_xp_view"));
    }

    /** The policy dialog's WebView, while the latest dialog is the policy dialog. */
    public static WebView policyView(Activity activity) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null || dialog instanceof AlertDialog ? null
                : dialog.findViewById(XPRESFinder.getId(activity, "id", "xp_webView"));
    }

    /** Hands one page call, "bridge method arguments", to the object registered under that bridge, or a "page link URL". */
    public static void call(Activity activity, String line) throws Exception {
        if (line.startsWith("page link ")) {
            WebView policy = policyView(activity);
            WebView view = policy != null && policy.getRootView().isShown() ? policy : gameView(activity);
            shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, line.substring("page link ".length()));
            return;
        }
        String[] parts = line.trim().split(" ", 3);
        Object bridge = null;
        for (WebView view : new WebView[] {gameView(activity), policyView(activity)}) {
            if (bridge == null && view != null) {
                bridge = shadowOf(view).getJavascriptInterface(parts[0]);
            }
        }
        if (bridge == null) {
            throw new IllegalArgumentException("no bridge " + parts[0] + " is registered now");
        }
        for (Method method : bridge.getClass().getMethods()) {
            if (method.getName().equals(parts[1]) && method.isAnnotationPresent(JavascriptInterface.class)) {
                Class<?>[] types = method.getParameterTypes();
                String[] values = types.length == 0 ? new String[0] : (parts.length > 2 ? parts[2] : "").split(" ", types.length);
                Object[] args = new Object[types.length];
                for (int i = 0; i < types.length; i++) {
                    args[i] = types[i] == int.class ? Integer.parseInt(values[i]) : values[i];
                }
                method.invoke(bridge, args);
                return;
            }
        }
        throw new IllegalArgumentException("no @JavascriptInterface " + parts[1] + " on " + parts[0]);
    }

    private void show(Activity activity) {
        WebView policy = policyView(activity);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        print("game page", shadowOf(gameView(activity)).getLastLoadedUrl());
        print("policy dialog", policy == null ? null : (policy.getRootView().isShown() ? "showing, loaded " : "closed, loaded ")
                + shadowOf(policy).getLastLoadedUrl());
        print("dialog", alert == null ? null : (alert.isShowing() ? "showing: " : "closed: ") + shadowOf(alert).getMessage());
        print("toast", ShadowToast.getLatestToast() == null ? null : ShadowToast.getTextOfLatestToast() + " #" + ShadowToast.shownToastCount());
        Intent started = shadowOf(activity.getApplication()).getNextStartedActivity();
        print("activity started", started == null ? null : started.toString());
        print("screen", activity.isFinishing() ? "finished" : "open");
    }

    private void print(String what, String value) {
        if (value != null && !value.equals(seen.put(what, value))) {
            System.out.println("  " + what + ": " + value);
        }
    }
}
