/*
 * Robolectric tests that start the app with XPStart.launch, drive its page bridges with
 * XPStart.call lines, and check what a user or server would see: loaded URLs, dialogs, toasts,
 * started intents, log lines and the requests that XPStubServer recorded. XPStubServer builds its
 * start-up reply from system properties, so a test sets those properties before it starts the app.
 * XPStart.settle after each step lets background HTTP threads finish and lets the main looper run
 * what they post.
 */
package xp.simple.h5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.os.Build;
import android.util.DisplayMetrics;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import xp.juhe.base.bean.XPBean;
import xp.juhe.base.util.XPMap2String;
import xp.juhe.base.util.XPUtil;
import xp.stubs.XPStart;
import xp.stubs.XPStubServer;

/** The app's jobs, through XPApplication and XPSimple as the manifest starts them. */
@RunWith(RobolectricTestRunner.class)
public class XPSimpleTest {
    /**
     * The game address ends in ?, so the device query is appended directly to it, and tests
     * compare URLs by prefix against it.
     */
    private static final String XP_H5 = "https://game.example/h5/index.html?";
    private static final String POLICY_URL = "https://sdk-server.example/policy.html";
    /**
     * A bridge login for user 7 with is_reg 1, which counts as a new registration.
     */
    private static final String LOGIN = "XPH5 cbApkLogin 0 ok {\"user_id\":7,\"is_reg\":1}";
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Each test is one app start: the policy singleton and the oaid start empty.
        Field inst = XPPrivacyPolicy.class.getDeclaredField("sInst");
        // sInst is private, so it is cleared by reflection.
        inst.setAccessible(true);
        inst.set(null, null);
        XPSimple.oaid = null;
        // XPStubServer's own default for policy_show is 1, so these lines make the baseline no
        // policy dialog and no permission step; tests raise them before start().
        System.setProperty("xp.policy_show", "0");
        System.setProperty("xp.permission_on", "0");
        // Locks the list itself, the same monitor that XPStubServer.answer takes when it adds
        // requests from its server thread.
        synchronized (XPStubServer.requests) {
            XPStubServer.requests.clear();
        }
    }

    private static XPSimple start() throws Exception {
        // launch also settles, so the start-up request has already been answered when the test
        // looks.
        return (XPSimple) XPStart.launch().get();
    }

    private static void call(XPSimple activity, String line) throws Exception {
        // A bridge call may start HTTP threads, and settle waits for them so that assertions see
        // their effects.
        XPStart.call(activity, line);
        XPStart.settle();
    }

    private static String gameUrl(XPSimple activity) {
        // Stays null until something loads into the game WebView, which the tests read as the game
        // never having started.
        return shadowOf(XPStart.gameView(activity)).getLastLoadedUrl();
    }

    private static List<Map<String, String>> requests(String path) {
        synchronized (XPStubServer.requests) {
            // Filters and copies under the lock so the result does not race the server thread.
            return XPStubServer.requests.stream().filter(r -> r.get("path").equals(path)).collect(Collectors.toList());
        }
    }

    private static List<String> logReports() {
        // The msg of each log-endpoint request, in the order the requests arrived.
        return requests("/api/sdkclient/log").stream().map(r -> r.get("msg")).collect(Collectors.toList());
    }

    private static List<String> logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(l -> l.msg).collect(Collectors.toList());
    }

    @Test
    public void appStartReadsTheGameAddressAndKeepsTheDeviceId() {
        assertEquals(XP_H5, XPSimple.xp_H5_URL);
        // 32 hex digits, and a second generateUniqueString call returns the same id.
        assertEquals(32, XPBean.device_num.length());
        assertEquals(XPBean.device_num, XPUtil.generateUniqueString(app));
    }

    @Test
    public void gameScreenReadsTheManifestRegistersTheBridgeAndStartsThePrivacyStep() throws Exception {
        XPSimple activity = start();
        assertEquals("xp_channel", XPBean.channel);
        assertEquals("1001", XPBean.game_id);
        assertEquals("2001", XPBean.game_channel_id);
        assertEquals("9999", XPBean.package_id);
        // The activity itself is the object registered as XPH5.
        assertSame(activity, shadowOf(XPStart.gameView(activity)).getJavascriptInterface("XPH5"));
        // Exactly one start-up request per launch.
        assertEquals(1, requests("/api/user/start_up").size());
        call(activity, "page link https://game.example/h5/next.html");
        assertEquals("https://game.example/h5/next.html", gameUrl(activity));
        call(activity, "page link https://other.example/"); // an outside site goes to the browser, not to XPH5
        assertEquals("https://game.example/h5/next.html", gameUrl(activity));
        // The outside link became an intent for another app rather than a load in the game view.
        assertEquals("https://other.example/", shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void startUpSendsTheIdsAndTakesTheSettings() throws Exception {
        System.setProperty("xp.policy_show", "1");
        System.setProperty("xp.permission_on", "1");
        start();
        // The map is compared whole: ad_package_id is missing because it is null, sign is the text
        // null, and any extra parameter would fail the check.
        assertEquals(Map.of("path", "/api/user/start_up", "game_id", "1001", "channel", "xp_channel",
                "game_channel_id", "2001", "package_id", "9999", "device_num", XPBean.device_num, "sign", "null"),
                requests("/api/user/start_up").get(0));
        // With both properties set to 1, the reply's flags and policy URL land in XPBean.
        assertEquals(1, XPBean.is_privacy_show);
        assertEquals(POLICY_URL, XPBean.privacy_policy_url);
        assertEquals(1, XPBean.is_show_permission);
        assertTrue(Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream) // the answer's thread has ended
                .noneMatch(frame -> frame.getClassName().startsWith(XPPrivacyPolicy.class.getName())));
    }

    @Test
    public void startUpThatFailsAsksToExit() throws Exception {
        for (String policyShow : new String[] {"broken", "}"}) { // data without the settings, then an answer that is no JSON
            System.setProperty("xp.policy_show", policyShow);
            // Each round is a new launch without setUp in between, so the assertions read that
            // round's dialog and screen.
            XPSimple activity = start();
            assertEquals("是否确定退出应用?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
            assertTrue(activity.isFinishing());
            // No game URL, because a failed start-up never reaches the game page.
            assertNull(gameUrl(activity));
        }
    }

    @Test
    public void mapToStringEncodesValuesDropsEmptyOnesAndPutsSignLast() {
        Map<String, Object> params = new HashMap<>();
        params.put("sign", "s*1");
        params.put("msg", "a b*&");
        params.put("empty", "");
        params.put("none", null);
        // Worked case: a b*& becomes a+b%2A%26, with the space as + and * and & percent-encoded;
        // empty and null values vanish, and sign comes after msg.
        assertEquals("msg=a+b%2A%26&sign=s%2A1", XPMap2String.mapToString(params));
        // Without a sign entry, one is added as sign=null.
        assertEquals("k=v&sign=null", XPMap2String.mapToString(Map.of("k", "v")));
    }

    @Test
    public void policyShownThenAgreedLoadsTheGamePage() throws Exception {
        System.setProperty("xp.policy_show", "1");
        XPSimple activity = start();
        assertEquals(POLICY_URL, shadowOf(XPStart.policyView(activity)).getLastLoadedUrl());
        assertNull(gameUrl(activity));
        call(activity, "page link https://other.example/");
        // While the policy shows, an outside link still leaves the app, and the policy view keeps
        // its URL.
        assertEquals(POLICY_URL, shadowOf(XPStart.policyView(activity)).getLastLoadedUrl());
        assertEquals("https://other.example/", shadowOf(app).getNextStartedActivity().getDataString());
        // policyCb with code 0 accepts: the dialog closes and the game page loads with its device
        // query.
        call(activity, "Juheh5 policyCb 0 ok {}");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(gameUrl(activity).startsWith(XP_H5 + "package_name="));
    }

    @Test
    public void policyRefusedAsksToExitAndFinishes() throws Exception {
        System.setProperty("xp.policy_show", "1");
        XPSimple activity = start();
        Dialog policy = ShadowDialog.getLatestDialog();
        // Code 1 refuses the policy.
        call(activity, "Juheh5 policyCb 1 no {}");
        assertFalse(policy.isShowing());
        assertEquals("是否确定退出应用?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertTrue(activity.isFinishing());
        assertNull(gameUrl(activity));
        XPSimple again = start(); // the app opened again: the policy shows on the new screen
        // The new dialog's context wraps the second activity, so the policy is tied to the new
        // screen and not to the finished one.
        assertSame(again, ((ContextWrapper) ShadowDialog.getLatestDialog().getContext()).getBaseContext());
    }

    @Test
    public void noPolicyLoadsTheGamePageStraightAway() throws Exception {
        XPSimple activity = start();
        // With is_policy_show 0, no dialog is created at all.
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(gameUrl(activity).startsWith(XP_H5));
    }

    @Test
    public void policyWithoutNetworkToastsAndLoadsNothing() throws Exception {
        System.setProperty("xp.policy_show", "1");
        // Removing the active network makes XPUtil.isNetworkConnected return false.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        XPSimple activity = start();
        assertEquals("网络连接失败，请检查网络是否连接", ShadowToast.getTextOfLatestToast());
        // The toast is all the user gets, and the policy view loads nothing.
        assertNull(shadowOf(XPStart.policyView(activity)).getLastLoadedUrl());
    }

    @Test
    public void gamePageCarriesTheDeviceData() throws Exception {
        // A two-byte signature, so sign_md5 below is the fixed MD5 of those bytes as getSignMd5Str
        // computes it.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[] {new Signature(new byte[] {1, 2})};
        XPSimple activity = start();
        DisplayMetrics metrics = app.getResources().getDisplayMetrics();
        // The whole URL is compared, so parameter order matters; net_work is mobile because the
        // test device's default network is not Wi-Fi, and ad_package_id appears as the text null.
        assertEquals(XP_H5 + "package_name=xp.juhe.sdk&android_id=" + XPUtil.getAndroidID(app)
                + "&device_screen_w=" + metrics.widthPixels + "&device_screen_h=" + metrics.heightPixels
                + "&device_factory=" + Build.BRAND + "&device_os=" + Build.MODEL + "&device_system=" + Build.VERSION.RELEASE
                + "&oaid=" + XPSimple.oaid + "&sign_md5=0cb988d042a7f28dd5fe2b55b3f5ac7a&net_work=mobile"
                + "&ad_package_id=null&device_num=" + XPBean.device_num + "&package_id=9999", gameUrl(activity));
    }

    @Test
    public void deviceIdsReachTheOaidAndTheListener() throws Exception {
        XPSimple activity = start();
        // 36 characters, unlike the 32 of device_num.
        assertEquals(36, XPSimple.oaid.length());
        assertTrue(gameUrl(activity).contains("&oaid=" + XPSimple.oaid + "&"));
        // Only the start of the listener's line is matched: the support flag, then OAID and VAID
        // on their own lines.
        String ids = "XPSDK oaid  ====>>>>support: true\nOAID: " + XPSimple.oaid + "\nVAID: ";
        assertTrue(logs("XP_SDK").stream().anyMatch(m -> m.startsWith(ids)));
    }

    @Test
    public void payOpensWeixinOrToastsAndIgnoresOtherStrings() throws Exception {
        XPSimple activity = start();
        call(activity, "XPH5 pay weixin://dl/business/?t=1");
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("weixin://dl/business/?t=1", intent.getDataString());
        call(activity, "XPH5 pay alipays://platformapi/startapp");
        assertNull(shadowOf(app).getNextStartedActivity());
        shadowOf(app).checkActivities(true); // no app for weixin:// now
        call(activity, "XPH5 pay weixin://dl/business/?t=1");
        assertEquals("请先安装微信", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void exitAsksAndCancelCloses() throws Exception {
        XPSimple activity = start();
        call(activity, "XPH5 exit");
        AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否确定退出应用?", shadowOf(question).getMessage());
        assertEquals("确认", question.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        // Cancel only closes the question, and the screen stays open.
        question.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        XPStart.settle();
        assertFalse(question.isShowing());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void initWithPushlogZeroStopsTheLogReports() throws Exception {
        XPSimple activity = start();
        // pushlog 0 stops the log reports: the last reportLog index is unchanged after login,
        // although the user id is still set.
        call(activity, "XPH5 cbApkInit 0 ok {\"ad_toutiao_pushlog\":\"0\"}");
        int reports = logs("XP_SDK").lastIndexOf("reportLog");
        call(activity, LOGIN);
        assertTrue(logs("XP_TT_LOG").contains("tt_msg=====>>>>>setUserUniqueID 7"));
        assertEquals(reports, logs("XP_SDK").lastIndexOf("reportLog"));
    }

    @Test
    public void firstStartIsLogged() throws Exception {
        XPSimple activity = start();
        // cbApkFirstup only leaves a log line.
        call(activity, "XPH5 cbApkFirstup 0 ok {}");
        assertTrue(logs("XP_SDK").contains("cbApkFirstup"));
    }

    @Test
    public void loginReportsRegisterOnlyForNewUsersAndSetsTheUser() throws Exception {
        XPSimple activity = start();
        call(activity, LOGIN);
        call(activity, "XPH5 cbApkLogin 0 ok {\"user_id\":8,\"is_reg\":0}");
        List<String> reports = logReports();
        assertTrue(reports.contains("setUserUniqueID 7"));
        assertTrue(reports.contains("setUserUniqueID 8"));
        // Both logins set their user id, but only the is_reg 1 login counts as a registration.
        assertEquals(1, reports.stream().filter(r -> r.startsWith("onEventRegister method=mobile success=true")).count());
    }

    @Test
    public void payReportNeedsATradeNo() throws Exception {
        XPSimple activity = start();
        // Without trade_no no purchase is reported; the second call's amount 6.0 is reported as 6.
        call(activity, "XPH5 cbApkPay 0 ok {\"goods_name\":\"g\",\"goods_id\":\"g0\",\"amount\":1}");
        call(activity, "XPH5 cbApkPay 0 ok {\"trade_no\":\"T1\",\"goods_name\":\"60 gems\",\"goods_id\":\"g60\",\"amount\":6.0}");
        assertEquals(List.of("onEventPurchase type=60 gems name=60 gems id=g60 num=1 channel=neigou currency=¥ success=true amount=6"),
                logReports().stream().filter(r -> r.startsWith("onEventPurchase")).collect(Collectors.toList()));
    }

    @Test
    public void loginAndPayReportNothingWithAppLogOff() throws Exception {
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("TT_APPID", "");
        XPSimple activity = start();
        call(activity, LOGIN);
        call(activity, "XPH5 cbApkPay 0 ok {\"trade_no\":\"T1\",\"goods_name\":\"g\",\"goods_id\":\"g0\",\"amount\":1}");
        assertTrue(logs("XP_TT_LOG").isEmpty());
    }

    @Test
    public void pauseAndResumeTellAppLog() throws Exception {
        ActivityController<?> controller = XPStart.launch();
        // Cleared after launch, so only the pause and resume reports remain, in that order.
        XPStubServer.requests.clear();
        controller.pause().resume();
        XPStart.settle();
        assertEquals(List.of("onPause XPSimple", "onResume XPSimple"), logReports());
    }

    @Test
    public void backKeyIsIgnored() throws Exception {
        XPSimple activity = start();
        // Back is swallowed, and the screen does not start finishing.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
    }

    @Test
    public void logLinesReachTheLogServerWholeWithTheIds() throws Exception {
        XPSimple activity = start();
        // A goods name containing & and = checks the encoding, since the server must decode it
        // back whole.
        call(activity, "XPH5 cbApkPay 0 ok {\"trade_no\":\"T2\",\"goods_name\":\"a&b=1 c\",\"goods_id\":\"g1\",\"amount\":2}");
        // Each log report carries these ids besides msg, and both expected maps must match whole.
        Map<String, String> ids = Map.of("path", "/api/sdkclient/log", "game_id", "1001", "channel", "xp_channel",
                "game_channel_id", "2001", "device_num", XPBean.device_num, "package_id", "9999");
        Map<String, String> init = new HashMap<>(ids);
        init.put("msg", "init appId=100001 channel=xp_tt encrypt=false activity=XPSimple");
        Map<String, String> purchase = new HashMap<>(ids);
        purchase.put("msg", "onEventPurchase type=a&b=1 c name=a&b=1 c id=g1 num=1 channel=neigou currency=¥ success=true amount=2");
        List<Map<String, String>> reports = requests("/api/sdkclient/log");
        assertTrue(reports.contains(init));
        assertTrue(reports.contains(purchase));
    }
}
