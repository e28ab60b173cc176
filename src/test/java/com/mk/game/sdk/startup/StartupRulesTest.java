/*
 * Pins down the rules that start-up rests on: how NetworkAPI picks its host, and how
 * ParcelableRequest turns headers and a body into an HttpResult. It also checks how initialize
 * retries and reports failures, when the upgrade prompt and the permission request are skipped,
 * and the helpers in VerificationPlatform and HardwareWrapper. The tests set shared state
 * directly: ConfigWrapper and HardwareWrapper keys, preference keys, the init state and the proxy
 * port. resetRules therefore runs after each test to withdraw the update offer, clear the
 * preference keys shared with StartupJobsTest and drop HardwareWrapper's cached keys 3 and 16.
 */
package com.mk.game.sdk.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.View;

import com.mk.game.lib.core.base.constant.VerificationPlatform;
import com.mk.game.lib.core.config.ConfigWrapper;
import com.mk.game.lib.core.helper.HardwareWrapper;
import com.mk.game.lib.core.utils.PreferenceUtil;
import com.mk.game.lib.network.sdk.Headers;
import com.mk.game.lib.network.sdk.RequestMethod;
import com.mk.game.sdk.SdkTestSupport;
import com.mk.game.sdk.helper.UpgradeHelper;
import com.mk.game.sdk.manager.ModuleManager;
import com.mk.game.sdk.manager.PermissionManager;
import com.mk.game.sdk.network.NetworkAPI;
import com.mk.game.sdk.network.http.HttpResult;
import com.mk.game.sdk.network.http.ParcelableRequest;
import com.mk.game.sdk.network.response.InitializeResponse;
import com.mk.game.sdk.open.parameters.InitializeParameters;
import com.mk.game.sdk.ui.activity.MKUpdateActivity;

import org.json.JSONException;
import org.junit.After;
import org.junit.Test;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/** The rules and error paths that start-up, initialize and upgrade rest on. */
public class StartupRulesTest extends SdkTestSupport {

    @After
    public void resetRules() {
        server.setUpdate(null, false, -1);
        for (String key : StartupJobsTest.PREFS) {
            PreferenceUtil.remove(key);
        }
        // Keys 3 and 16 hold the Android ID and version code that HardwareWrapper caches, as the
        // last test shows. Clearing them stops a cached value from leaking into the next test.
        HardwareWrapper.getInstance().putValue(3, null);
        HardwareWrapper.getInstance().putValue(16, null);
    }

    @Test
    public void getUrlSwitchesToTheTestHostOnlyForEnvironmentOne() {
        String production = "https://api.gamesdk.example/portal/gameUser/open";
        // Config key 1 picks the environment. Only "1" switches to the test host over plain http;
        // null, "2" and "-1" all keep the production https URL.
        String[][] cases = {{"1", "http://test.api.gamesdk.example/portal/gameUser/open"},
                {null, production}, {"2", production}, {"-1", production}};
        for (String[] c : cases) {
            ConfigWrapper.getInstance().putValue(1, c[0]);
            assertEquals("environment " + c[0], c[1], NetworkAPI.getUrl(NetworkAPI.Action.INITIALIZE));
        }
        // A null action gives null rather than a URL or an exception.
        assertNull(NetworkAPI.getUrl(null));
    }

    @SuppressWarnings("unchecked")
    private static HttpResult<InitializeResponse> parse(String responseCode, String contentType, byte[] body) throws Exception {
        Headers headers = new Headers();
        if (responseCode != null) {
            headers.set("ResponseCode", responseCode);
        }
        headers.set("Content-Type", contentType);
        ParcelableRequest<InitializeResponse> request = new ParcelableRequest<>(
                NetworkAPI.getUrl(NetworkAPI.Action.INITIALIZE), RequestMethod.POST, InitializeResponse.class);
        return (HttpResult<InitializeResponse>) request.parseResponse(headers, body);
    }

    /**
     * Shortcut for a UTF-8 JSON body with a matching Content-Type.
     */
    private static HttpResult<InitializeResponse> parse(String responseCode, String json) throws Exception {
        return parse(responseCode, "application/json; charset=UTF-8", json.getBytes(StandardCharsets.UTF_8));
    }

    private static void assertResult(HttpResult<?> result, boolean succeed, int code, String message) {
        assertEquals(succeed, result.isSucceed());
        assertEquals(code, result.getCode());
        assertEquals(message, result.getMessage());
    }

    @Test
    public void parseResponseSortsTheEnvelopeByStatusCodeAndDatas() throws Exception {
        // A result succeeds only with status 200, code 0 and a datas object that maps onto
        // InitializeResponse; here kf "8001" comes back through getCsQq. Each case below breaks
        // one of those conditions. The cases are: no datas, a non-zero code (kept with the
        // server's msg), a kf that is an object, status 404 (reported as code 404) and no
        // ResponseCode header at all. Each of them yields its own fixed message.
        HttpResult<InitializeResponse> ok = parse("200", "{\"code\":0,\"msg\":\"好\",\"datas\":{\"kf\":\"8001\"}}");
        assertResult(ok, true, 0, "好");
        assertEquals("8001", ok.getData().getCsQq());
        assertResult(parse("200", "{\"code\":0,\"msg\":\"无数据\"}"), false, 0, "无数据");
        assertResult(parse("200", "{\"code\":3,\"msg\":\"余额不足\",\"datas\":{}}"), false, 3, "余额不足");
        assertResult(parse("200", "{\"code\":0,\"datas\":{\"kf\":{\"a\":1}}}"), false, 0, "服务器数据格式错误");
        assertResult(parse("404", "{}"), false, 404, "发生未知异常");
        assertResult(parse(null, "{\"code\":0,\"datas\":{}}"), false, 0, "服务器开小差啦");
        // The charset named in Content-Type decodes the body.
        Charset gbk = Charset.forName("GBK");
        // The body is GBK bytes, so decoding it as UTF-8 would garble the msg. A match therefore
        // shows that the Charset parameter is honoured, even in mixed case.
        assertResult(parse("200", "text/json;Charset=GBK", "{\"code\":5,\"msg\":\"维护中\"}".getBytes(gbk)), false, 5, "维护中");
        try {
            // An empty body with a 2xx status makes parseResponse throw JSONException instead of
            // returning a failed result.
            parse("200", "");
            fail("an empty 2xx body is not JSON");
        } catch (JSONException expected) {
            // for the network layer
        }
    }

    @Test
    public void initializeRetriesOnceThenPublishesTheServerOrTransportFailure() throws Exception {
        Recorder recorder = new Recorder(server.getPort());
        try {
            // No configure.dat and no parameters: that call fails, and the next one initializes.
            ModuleManager.getInstance().initialize(game, null);
            recorder.refusals = 1; // refused once: the retry succeeds
            // initializeSdk returns after a completed initialize. The refused first request plus
            // its retry make two gameUser/open calls.
            initializeSdk();
            assertEquals(2, recorder.count("gameUser/open"));
            // Resetting the init state to 0 lets initialize send requests again instead of
            // answering from the finished state.
            ModuleManager.setInitState(0);
            events.received.clear();
            recorder.refusals = 3; // refused twice: no third request, event 2 with the server's code and msg
            ModuleManager.getInstance().initialize(game, new InitializeParameters());
            assertTrue(waitUntil(() -> events.has(2), 10_000));
            pump(300);
            // This round's two refused requests plus the earlier two give four; a third attempt
            // would have made five.
            assertEquals(4, recorder.count("gameUser/open"));
            // Index 0 of a recorded event is its code, followed by the server's code and msg. Here
            // those are 7 and the stub's message.
            assertEquals(7, events.first(2)[1]);
            assertEquals("维护中", events.first(2)[2]);
            assertFalse(ModuleManager.isInitialized());
        } finally {
            recorder.stop();
        }
        // No server at all: a transport failure, code -1.
        int closed;
        // Binding port 0 gets a free port, and closing the socket leaves nothing listening there.
        // Pointing the HTTP proxy at that port makes every request fail to connect.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        System.setProperty("http.proxyPort", String.valueOf(closed));
        events.received.clear();
        ModuleManager.getInstance().initialize(game, new InitializeParameters());
        assertTrue(waitUntil(() -> events.has(2), 10_000));
        assertEquals(-1, events.first(2)[1]);
        // A transport failure publishes event 2 with code -1, and event 1 never follows.
        assertFalse(events.has(1));
    }

    /**
     * Returns whether an upgrade check starts an activity within 1.5 seconds. A false result is
     * only reached after the whole timeout has passed.
     */
    private boolean prompts() {
        UpgradeHelper.getInstance().checkUpgrade(game);
        return waitUntil(() -> shadowOf(game).peekNextStartedActivity() != null, 1_500);
    }

    @Test
    public void upgradePromptsUnlessThisUrlWasDeclinedAndAForcedOneCannotBeDismissed() {
        initializeSdk();
        String declined = "http://test.api.gamesdk.example/stub/a.apk";
        assertFalse("no update offered", prompts());
        // Stores a decline in the form the ignore button leaves it: the flag plus the MD5 of the
        // URL. The same URL is then skipped, while a different URL still prompts.
        PreferenceUtil.put("IS_NO_LONGER_UPGRADE_TIPS", true);
        PreferenceUtil.put("MD5_UPGRADE_URL", VerificationPlatform.getMD5(declined));
        server.setUpdate(declined, false, 999);
        assertFalse("declined URL", prompts());
        server.setUpdate("http://test.api.gamesdk.example/stub/b.apk", false, 999);
        assertTrue("new URL", prompts());
        // Takes the started intent off the queue, so the next prompts() call only sees a new
        // start.
        shadowOf(game).getNextStartedActivity();

        // A forced offer prompts even for the declined URL. It hides the later and ignore buttons
        // and ignores the back key, so the screen stays open.
        server.setUpdate(declined, true, 999);
        assertTrue("forced", prompts());
        MKUpdateActivity forced = launchStarted(game, MKUpdateActivity.class);
        assertTrue(forced.getIntent().getBooleanExtra("FORCE_UPGRADE", false));
        for (String button : new String[]{"monkey_btn_update_later", "monkey_btn_update_ignore"}) {
            assertEquals(View.GONE, view(forced, button).getVisibility());
        }
        forced.onBackPressed();
        assertFalse(forced.isFinishing());
    }

    private boolean askedAfter(long refusedSecondsAgo) {
        if (refusedSecondsAgo >= 0) {
            // Stores a refusal time that many seconds before now. A negative argument leaves the
            // stored time as it is.
            PreferenceUtil.put("REFUSE_PERMISSION_TIME", VerificationPlatform.currentTimeSeconds() - refusedSecondsAgo);
        }
        boolean[] done = {false};
        // When the SDK decides not to ask, the callback runs at once. When it does ask,
        // MKPermissionFragment is added and the callback waits for the result, so exactly one of
        // the two must be true.
        PermissionManager.requestPermissions(game, () -> done[0] = true);
        game.getFragmentManager().executePendingTransactions();
        boolean asked = game.getFragmentManager().findFragmentByTag("MKPermissionFragment") != null;
        assertEquals("done at once unless asked", !asked, done[0]);
        return asked;
    }

    @Test
    public void permissionsWaitTwoDaysAfterARefusalAndAreNotAskedAgainOnceSettled() {
        // Turns on both flags, so that both the phone-state and the storage permission are in play
        // for the requests below.
        PermissionManager.requestPermissionsByFlags(true, true);
        // 172_800 seconds is two days. One second short of that nothing is asked; at exactly two
        // days the fragment is added.
        assertFalse(askedAfter(172_799));
        assertTrue(askedAfter(172_800));
        Fragment request = game.getFragmentManager().findFragmentByTag("MKPermissionFragment");
        // Phone state granted, storage denied with "don't ask again".
        shadowOf(game.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, false);
        // A grant, and a denial with the rationale flag false, both settle their permission, so
        // both never-request keys become true.
        request.onRequestPermissionsResult(0x4D4B,
                new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertTrue(PreferenceUtil.getBoolean("READ_PHONE_STATE_NEVER_REQUEST", false));
        assertTrue(PreferenceUtil.getBoolean("STORAGE_NEVER_REQUEST", false));
        // Removing the refusal time rules out the two-day wait, so only the settled keys can be
        // what stops the request.
        PreferenceUtil.remove("REFUSE_PERMISSION_TIME");
        assertFalse(askedAfter(-1));
        // Only one settled: asked again.
        PreferenceUtil.put("STORAGE_NEVER_REQUEST", false);
        assertTrue(askedAfter(-1));
    }

    @Test
    public void verificationPlatformChecksPhoneNumbersDigitsDigestsAndFiles() throws Exception {
        // Accepts exactly 11 digits starting with 1. A different first digit, 10 or 12 digits, a +
        // prefix and spaces are all rejected.
        assertTrue(VerificationPlatform.isPhoneNumber("13800138000"));
        for (String bad : new String[]{"23800138000", "1380013800", "138001380001", "+8613800138000", "138 0013 800"}) {
            assertFalse(bad, VerificationPlatform.isPhoneNumber(bad));
        }
        assertTrue(VerificationPlatform.isNumeric("0123"));
        // An empty string counts as numeric, while a sign or a letter does not.
        assertTrue(VerificationPlatform.isNumeric(""));
        assertFalse(VerificationPlatform.isNumeric("-1"));
        assertFalse(VerificationPlatform.isNumeric("1a"));
        // Standard MD5 test vectors in lowercase hex. The upgrade tests compare stored values
        // against this same digest.
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", VerificationPlatform.getMD5(""));
        assertEquals("0cc175b9c0f1b6a831c399e269772661", VerificationPlatform.getMD5("a"));
        // Null and empty paths return false rather than throwing.
        assertFalse(VerificationPlatform.fileExists(null));
        assertFalse(VerificationPlatform.fileExists(""));
        File file = File.createTempFile("mkfile", ".apk");
        assertTrue(VerificationPlatform.fileExists(file.getPath()));
        file.delete();
    }

    @Test
    public void hardwareWrapperFallsBackToDefaultsAndCachesWhatItLooksUp() {
        HardwareWrapper hardware = HardwareWrapper.getInstance();
        // Null and empty IDs both fall back to "-1".
        hardware.putValue(1, null);
        hardware.putValue(2, "");
        assertEquals("-1", hardware.getGameIdOrDefault());
        assertEquals("-1", hardware.getChannelIdOrDefault());
        shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(game.getPackageName()).versionCode = 7;
        // Key 16 caches the version code, and "0" there counts as not yet looked up. The package's
        // 7 is read and cached, so changing the package to 8 afterwards still returns 7. A
        // non-numeric cached value gives -1.
        hardware.putValue(16, "0");
        assertEquals(7, hardware.getVersionCode(game));
        shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(game.getPackageName()).versionCode = 8;
        assertEquals(7, hardware.getVersionCode(game));
        hardware.putValue(16, "x");
        assertEquals(-1, hardware.getVersionCode(game));

        hardware.putValue(3, null);
        // With the cache cleared, a null Android ID gives an empty string and is not cached, since
        // the next lookup reads a1b2. That value is cached, so the later change to c3d4 is not
        // seen.
        Settings.Secure.putString(game.getContentResolver(), Settings.Secure.ANDROID_ID, null);
        assertEquals("", hardware.getAndroidId(game));
        Settings.Secure.putString(game.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2");
        assertEquals("a1b2", hardware.getAndroidId(game));
        Settings.Secure.putString(game.getContentResolver(), Settings.Secure.ANDROID_ID, "c3d4");
        assertEquals("a1b2", hardware.getAndroidId(game));
    }
}
