/*
 * Drives the SDK's start-up path end to end under Robolectric, against the game-server stub and
 * request recorder from SdkTestSupport. The tests build a MonkeyApplication subclass by hand, call
 * ModuleManager.initialize on a test activity, walk the permission dialogs and the upgrade screen,
 * and subscribe event receivers. Each test asserts on shared singletons (HardwareWrapper,
 * ConfigWrapper, PreferenceUtil and ModuleManager's state) and on the event codes the SDK
 * publishes. Because that state outlives a test, resetStartup runs after each one to withdraw the
 * update offer and clear the preference keys these paths write. Asynchronous work is awaited with
 * waitUntil and pump rather than assumed to be done.
 */
package com.mk.game.sdk.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.Uri;
import android.view.View;

import com.mk.game.lib.core.base.constant.VerificationPlatform;
import com.mk.game.lib.core.config.ConfigWrapper;
import com.mk.game.lib.core.helper.ApplicationContextHelper;
import com.mk.game.lib.core.helper.HardwareWrapper;
import com.mk.game.lib.core.utils.PreferenceUtil;
import com.mk.game.sdk.SdkTestSupport;
import com.mk.game.sdk.base.application.MonkeyApplication;
import com.mk.game.sdk.helper.UpgradeHelper;
import com.mk.game.sdk.manager.ModuleManager;
import com.mk.game.sdk.open.event.MKGameSDKEventSubscribe;
import com.mk.game.sdk.open.event.SDKEventReceiver;
import com.mk.game.sdk.open.parameters.InitializeParameters;
import com.mk.game.sdk.runtime.CurrentLoginedUser;
import com.mk.game.sdk.ui.activity.MKUpdateActivity;
import com.mk.game.stubs.server.GameServerStub;
import com.mk.game.verification.VerificationConfigManager;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Jobs 1, 2, 3, 11 and 14 as a game runs them, against the game-server stand-in. */
public class StartupJobsTest extends SdkTestSupport {

    /**
     * Preference keys written by the upgrade and permission flows. StartupRulesTest reuses this
     * array in its own teardown, so a key added here is cleared after the tests of both classes.
     */
    static final String[] PREFS = {"IS_NO_LONGER_UPGRADE_TIPS", "MD5_UPGRADE_URL", "REFUSE_PERMISSION_TIME",
            "READ_PHONE_STATE_NEVER_REQUEST", "STORAGE_NEVER_REQUEST"};

    /**
     * Runs after every test, so a leftover update offer, a remembered refusal or a declined URL
     * cannot make a later test skip the prompt or the permission request.
     */
    @After
    public void resetStartup() {
        // These arguments leave the stub offering no update, which is the state the "no update
        // offered" check in StartupRulesTest relies on. Tests that want a prompt set an offer
        // themselves, as with 999 below.
        server.setUpdate(null, false, -1);
        for (String key : PREFS) {
            PreferenceUtil.remove(key);
        }
    }

    /**
     * Writes a one-entry zip to a temp .apk file and returns it, so a test can pose as an APK that
     * has either a channel file inside or a channel in the archive comment. The entry holds text
     * as UTF-8. Closing the stream at the end of the try block writes the central directory and
     * the comment, so the file is only a readable zip once that block has ended.
     */
    static File zip(String entry, String text, String comment) throws Exception {
        File file = File.createTempFile("game", ".apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            zip.putNextEntry(new ZipEntry(entry));
            zip.write(text.getBytes(StandardCharsets.UTF_8));
            zip.setComment(comment);
        }
        return file;
    }

    /** The game's Application, started as the system does. */
    static class Host extends MonkeyApplication {
        /**
         * Keeps the order the system uses: attachBaseContext, then onCreate, so onCreate already
         * has a base context. Every new Host reruns start-up, which is how the first test re-reads
         * the channel after it changes sourceDir.
         */
        Host(Context base) {
            attachBaseContext(base);
            onCreate();
        }
    }

    /** A game that ships assets/monkey/configure.dat. */
    public static class ConfiguredGame extends Activity {
        /**
         * Static because Robolectric creates the activity itself. The test must set it before
         * buildActivity, so that getAssets returns the AssetManager backed by the configure.dat
         * zip.
         */
        static AssetManager assets;

        @Override
        public AssetManager getAssets() {
            return assets;
        }
    }

    @Test
    public void startUpKeepsTheAppReadsMetaDataAndTheApkChannelAndLoadsThePlugins() throws Exception {
        // Clears the VerificationConfigManager singleton by reflection. Start-up then has to
        // create it and load the plugins again, so the test cannot pass on an instance left over
        // from an earlier test.
        Field verification = VerificationConfigManager.class.getDeclaredField("instance");
        verification.setAccessible(true);
        verification.set(null, null);
        // The IDs start out in the manifest meta-data as ints and come back from HardwareWrapper
        // as strings. For example, 1001 and 5 are read back as "1001" and "5".
        metaData().putInt("MK_GAME_ID", 1001);
        metaData().putInt("MK_CHANNEL_ID", 5);

        // Constructing Host runs onCreate. That call must register this Host as the application
        // and hand the base context to ModuleManager.
        Host host = new Host(app.getBaseContext());
        assertSame(host, ApplicationContextHelper.getInstance().getApplication());
        assertSame(app.getBaseContext(), ModuleManager.getApplicationContext());
        assertEquals("1001", HardwareWrapper.getInstance().getGameIdOrDefault());
        assertEquals("5", HardwareWrapper.getInstance().getChannelIdOrDefault());
        // Start-up must register a plugin under each of these two keys; a null lookup for either
        // key fails the test.
        assertNotNull(VerificationConfigManager.getInstance().getPlugin(0x11));
        assertNotNull(VerificationConfigManager.getInstance().getPlugin(0x21));

        // Walle's channel in the APK overrides both.
        app.getApplicationInfo().sourceDir = zip("META-INF/walle_channel",
                "{\"channel\":\"c1\",\"chId\":\"77\",\"gameId\":\"9001\"}", null).getPath();
        // A second start-up, now with sourceDir pointing at a zip that holds
        // META-INF/walle_channel. The JSON's gameId 9001 and chId 77 replace the meta-data values
        // 1001 and 5.
        new Host(app.getBaseContext());
        assertEquals("9001", HardwareWrapper.getInstance().getGameIdOrDefault());
        assertEquals("77", HardwareWrapper.getInstance().getChannelIdOrDefault());

        // A statistics type loads its plugin, whose reader (GDT: VasDolly, the zip comment) gives the channel.
        metaData().putString("MK_STATISTICS_SDK_TYPE", "gdt");
        // This archive has only a dummy entry, with "88" as its comment. With the statistics type
        // set to gdt, start-up reads the channel from that comment, so the channel becomes 88.
        app.getApplicationInfo().sourceDir = zip("a", "", "88").getPath();
        try {
            new Host(app.getBaseContext());
            assertEquals("88", HardwareWrapper.getInstance().getChannelIdOrDefault());
            assertTrue(statisticsPlugins().containsKey("gdt"));
        } finally {
            statisticsPlugins().remove("gdt");
        }
    }

    @Test
    public void initializeOpensWithTheCommonFieldsReportsTheOaidAndAnswersAsTheStateSays() throws Exception {
        // The recorder watches traffic to the stub's port and keeps each request's path and form
        // fields side by side. The test uses them to count calls and to inspect what each call
        // sent.
        Recorder recorder = new Recorder(server.getPort());
        try {
            InitializeParameters parameters = new InitializeParameters();
            parameters.setOrientation(1);
            ModuleManager.getInstance().initialize(game, parameters);
            ModuleManager.getInstance().initialize(game, parameters); // while initializing: no answer
            // Initialization finishes in the background, so the test waits for event 1 and for
            // exactly one user/reportEvent request. It then pumps a while longer, so that a second
            // event or request caused by the repeated call would show up in the counts below.
            assertTrue(waitUntil(() -> events.has(1) && recorder.count("user/reportEvent") == 1, 10_000));
            pump(200);
            assertEquals(1, events.count(1));
            assertEquals(1, recorder.count("gameUser/open"));

            // Paths and forms are recorded at the same indexes, so the index of a path finds the
            // form that request sent.
            Map<String, String> open = recorder.forms.get(recorder.paths.indexOf("/portal/gameUser/open"));
            // The open form carries the SDK version 41 and 1.9.3. stateCallsAnswerFromTheSdkState
            // checks the same pair through ModuleManager.versionCode and versionName.
            assertEquals("41", open.get("sdkVersionCode"));
            assertEquals("1.9.3", open.get("sdkVersionName"));
            assertEquals(HardwareWrapper.getInstance().getGameIdOrDefault(), open.get("gameId"));
            assertEquals(HardwareWrapper.getInstance().getChannelIdOrDefault(), open.get("chId"));
            assertEquals("-2", open.get("oaid")); // the OAID service has no cert here
            assertTrue(open.keySet().containsAll(Arrays.asList("version", "imei", "androidid", "reallyImei")));
            assertEquals("8", recorder.forms.get(recorder.paths.indexOf("/portal/user/reportEvent")).get("eventType"));

            ModuleManager.getInstance().initialize(game, parameters); // done: answered again, no request
            assertEquals(2, events.count(1));
            assertEquals(1, recorder.count("gameUser/open"));
            // Orientation 1 from the parameters must reach later SDK screens as portrait; opening
            // MKUpdateActivity shows that it was applied.
            Activity screen = Robolectric.buildActivity(MKUpdateActivity.class).setup().get();
            assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, screen.getRequestedOrientation());
        } finally {
            // Stopping the recorder in finally frees it even when an assertion fails.
            recorder.stop();
        }
    }

    @Test
    public void initializeTakesConfigureDatOverTheParameters() throws Exception {
        // An AssetManager over a zip whose entry path is assets/monkey/configure.dat gives the
        // activity that asset without packaging it.
        AssetManager assets = new AssetManager();
        assets.addAssetPath(zip("assets/monkey/configure.dat",
                "{\"orientation\":0,\"sensor\":true,\"gameId\":1002,\"enable_logging\":\"1\"}", null).getPath());
        ConfiguredGame.assets = assets;
        Activity configured = Robolectric.buildActivity(ConfiguredGame.class).setup().get();
        InitializeParameters parameters = new InitializeParameters();
        parameters.setOrientation(1);
        // The parameters ask for orientation 1, which gave portrait in the previous test. Instead,
        // configure.dat's orientation 0 with sensor true wins and shows as SENSOR_LANDSCAPE below.
        // The file's enable_logging value "1" ends up under config key 240.
        ModuleManager.getInstance().initialize(configured, parameters);
        assertTrue(waitUntil(() -> events.has(1), 10_000));
        assertEquals("1", ConfigWrapper.getInstance().getValue(240));
        Activity screen = Robolectric.buildActivity(MKUpdateActivity.class).setup().get();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, screen.getRequestedOrientation());
    }

    @Test
    public void permissionTipsComeFirstThenTheRequestThenInitializeGoesOn() {
        // With both flags on, initialize first shows the tips dialog and then asks for phone
        // state. Event 1 must not be published until the player has gone through both steps.
        metaData().putBoolean("MK_IS_OPEN_PERMISSION_TIPS", true);
        metaData().putBoolean("MK_IS_OPEN_PERMISSION_APPLY_PHONE_STATE", true);
        ModuleManager.getInstance().initialize(game, new InitializeParameters());
        pump(300);
        DialogFragment tips = (DialogFragment) game.getFragmentManager().findFragmentByTag("PermissionDialogFragment");
        assertTrue(tips.getDialog().isShowing());
        assertFalse(events.has(1));

        // Confirming the tips adds MKPermissionFragment. executePendingTransactions makes the
        // fragment findable at once instead of only after the main looper runs.
        view(tips.getDialog(), "monkey_btn_permission_confirm").performClick();
        game.getFragmentManager().executePendingTransactions();
        Fragment request = game.getFragmentManager().findFragmentByTag("MKPermissionFragment");
        pump(300);
        assertFalse(events.has(1));
        // The player denies; the system may ask again later.
        shadowOf(game.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE, true);
        // Calls the fragment's result callback directly with a denial while the rationale flag is
        // true. That counts as a refusal that may be asked again: the refusal time is stored, the
        // never-request flag is written as false, and initialize goes on to event 1.
        request.onRequestPermissionsResult(0x4D4B, new String[]{Manifest.permission.READ_PHONE_STATE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(waitUntil(() -> events.has(1), 10_000));
        assertTrue(PreferenceUtil.getLong("REFUSE_PERMISSION_TIME", -1L) > 0);
        // With a default of true, this check fails if the key was never written as false.
        assertFalse(PreferenceUtil.getBoolean("READ_PHONE_STATE_NEVER_REQUEST", true));
    }

    @Test
    public void upgradeOpensTheUpdateScreenWhoseButtonsCloseRememberOrDownloadAndInstall() {
        // Offers an update with version 999, so the upgrade check after initialize opens the
        // update screen.
        server.setUpdate(null, false, 999);
        initializeSdk();
        assertTrue(waitUntil(() -> shadowOf(game).peekNextStartedActivity() != null, 5_000));
        // launchStarted turns the intent the SDK started into a running MKUpdateActivity, so that
        // its buttons can be clicked.
        MKUpdateActivity update = launchStarted(game, MKUpdateActivity.class);
        String url = update.getIntent().getStringExtra("DOWNLOAD_URL");
        assertTrue(url.endsWith(GameServerStub.APK_PATH));
        // The later button only closes the screen. The next prompt() shows the offer is still
        // made, unlike after ignore.
        clickShown(update, "monkey_btn_update_later");
        assertTrue(update.isFinishing());

        MKUpdateActivity screen = prompt(); // "update": download, then install through the FileProvider
        // This download comes from the stub into the external files directory. It is followed by
        // an ACTION_VIEW intent for a content URI under the package's fileProvider authority, with
        // read permission granted, and the screen finishes.
        clickShown(screen, "monkey_btn_update_now");
        assertTrue(waitUntil(() -> shadowOf(screen).peekNextStartedActivity() != null, 10_000));
        Intent install = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        Uri apk = install.getData();
        assertTrue(apk.toString().startsWith("content://" + game.getPackageName() + ".fileProvider/"));
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The file named by the URI's last segment must exist in getExternalFilesDir with content,
        // which shows the download completed before the install intent was started.
        assertTrue(new File(game.getExternalFilesDir(null), apk.getLastPathSegment()).length() > 0);
        assertTrue(screen.isFinishing());

        MKUpdateActivity ignored = prompt();
        // Ignore stores the MD5 of the download URL under MD5_UPGRADE_URL. After that, a check for
        // the same URL starts nothing within 1.5 seconds.
        clickShown(ignored, "monkey_btn_update_ignore");
        assertTrue(ignored.isFinishing());
        assertEquals(VerificationPlatform.getMD5(url), PreferenceUtil.getString("MD5_UPGRADE_URL", ""));
        UpgradeHelper.getInstance().checkUpgrade(game);
        assertFalse(waitUntil(() -> shadowOf(game).peekNextStartedActivity() != null, 1_500));
    }

    /**
     * Runs an upgrade check and launches the screen it starts. The assertion fails if no activity
     * starts within 5 seconds.
     */
    MKUpdateActivity prompt() {
        UpgradeHelper.getInstance().checkUpgrade(game);
        assertTrue(waitUntil(() -> shadowOf(game).peekNextStartedActivity() != null, 5_000));
        return launchStarted(game, MKUpdateActivity.class);
    }

    /** Clicks a view that must be showing. */
    static void clickShown(Activity activity, String name) {
        // Checking for VISIBLE first means a test cannot pass by clicking a button that the forced
        // upgrade screen keeps hidden.
        assertEquals(View.VISIBLE, view(activity, name).getVisibility());
        click(activity, name);
    }

    /**
     * The SDK calls each method for the event code in its annotation, passing the message. Codes
     * with no method here are not added to got, though the shared events recorder still sees them.
     */
    public static class GameReceiver extends SDKEventReceiver {
        final List<String> got = new ArrayList<>();

        @MKGameSDKEventSubscribe(event = 3)
        public void onNotInitialized(String message) {
            got.add("3 " + message);
        }

        @MKGameSDKEventSubscribe(event = 15)
        public void onExit(String message) {
            got.add("15 " + message);
        }
    }

    @Test
    public void receiversGetTheEventsTheySubscribedToUntilRemoved() {
        GameReceiver receiver = new GameReceiver();
        ModuleManager.getInstance().addEventReceiver(receiver);
        ModuleManager.getInstance().exitGame(game); // not initialized: 3, then 15
        assertEquals(Arrays.asList("3 未初始化或初始化失败， 请先调用 initialize 接口进行初始化", "15 退出游戏"), receiver.got);

        // After removal, a second exitGame still publishes 3 and 15. The shared recorder therefore
        // holds four events while this receiver keeps its two.
        ModuleManager.getInstance().removeEventReceiver(receiver);
        ModuleManager.getInstance().exitGame(game);
        assertEquals(2, receiver.got.size());
        assertEquals(4, events.received.size());
    }

    @Test
    public void stateCallsAnswerFromTheSdkState() {
        // A user set directly does not count as logged in until the SDK is initialized. Clearing
        // the user makes isLoggedIn false again even though the SDK is still initialized.
        CurrentLoginedUser.getInstance().setValue(1, "100001");
        assertFalse(ModuleManager.isInitialized());
        assertFalse(ModuleManager.getInstance().isLoggedIn()); // a user, but not initialized
        initializeSdk();
        assertTrue(ModuleManager.isInitialized());
        assertTrue(ModuleManager.getInstance().isLoggedIn());
        CurrentLoginedUser.getInstance().clear();
        assertFalse(ModuleManager.getInstance().isLoggedIn());
        assertEquals(41, ModuleManager.versionCode());
        assertEquals("1.9.3", ModuleManager.versionName());
    }
}
