/*
 * Checks how statistics plugins are chosen and switched. It covers which plugin
 * startWithStatistics installs and what it records, the first-launch report-config request and its
 * stored answer, and the rules by which config keys 32 and 33 turn a service-controlled plugin
 * off. It also covers how StatisticsManager builds plugins by name and forwards each event to
 * every enabled one. Plugins are seen only through the strings CallLog records.
 */
package com.mk.game.sdk.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.mk.game.lib.core.config.ConfigWrapper;
import com.mk.game.lib.core.plugin.statistics.StatisticsPlugin;
import com.mk.game.lib.core.utils.PreferenceUtil;
import com.mk.game.sdk.helper.ReportStatisticsConfigHelper;
import com.mk.game.sdk.manager.ModuleManager;
import com.mk.game.sdk.manager.StatisticsManager;
import com.mk.game.sdk.runtime.CurrentLoginedUser;
import com.mk.game.sdk.statistics.gdt.GDTStatisticsPlugin;
import com.mk.game.sdk.statistics.jrtt.JRTTStatisticsPlugin;
import com.mk.game.sdk.statistics.ks.KSStatisticsPlugin;
import com.mk.game.stubs.CallLog;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Job 12: the statistics plugin named by the host, its activation report and service switches. */
public class StatisticsJobTest extends PaymentTestSupport {

    @Test
    public void theNamedPluginIsActivatedOnFirstLaunchAndReceivesTheGamesEvents() {
        startWithStatistics("jrtt");
        assertTrue(statisticsPlugins().containsKey("jrtt"));
        initializeSdk();
        // AppLog.init shows up some time after initialization, so it is awaited.
        assertTrue(waitUntil(() -> !calls("AppLog.init").isEmpty(), 5_000));
        ModuleManager.getInstance().onActivityResume(game);
        loginThroughAccountScreen(null);
        String uid = CurrentLoginedUser.getInstance().getValue(1);
        ModuleManager.getInstance().logout(game);

        List<String> calls = calls("AppLog.");
        // The first recorded call, the init, is dropped and its arguments are not compared.
        calls.remove(0);
        assertEquals(Arrays.asList("AppLog.onResume android.app.Activity", "AppLog.register 3 true",
                "AppLog.log_in 3 true", "AppLog.setUserUniqueID " + uid, "AppLog.setUserUniqueID null"), calls);
    }

    @Test
    public void serviceSwitchesFromTheReportConfigTurnThePluginOffButNotItsLifeCycle() {
        // Answer (1, 0) makes the first launch store FOCUS_NOT_REPORT_STATISTICS as true.
        server.setReportConfig(1, 0);
        startWithStatistics("jrtt");
        initializeSdk();
        assertTrue(waitUntil(() -> PreferenceUtil.getBoolean("FOCUS_NOT_REPORT_STATISTICS", false), 5_000));
        loginThroughAccountScreen(null);
        ModuleManager.getInstance().onActivityResume(game);
        // Only onResume is recorded: register and login no longer reach the plugin, but the
        // lifecycle call still does.
        assertEquals(Arrays.asList("AppLog.onResume android.app.Activity"), calls("AppLog."));
    }

    @Test
    public void theFirstLaunchAsksTheServerAndLaterLaunchesKeepItsAnswer() {
        List<String> decisions = new ArrayList<>();
        // Each pair is the server's answer. The recorded string joins the pair with the callbacks
        // that ran.
        int[][] answers = {{0, 0}, {0, 1}, {1, 1}, {1, 0}};
        for (int[] answer : answers) {
            resetReportConfig();
            server.setReportConfig(answer[0], answer[1]);
            List<String> reported = new ArrayList<>();
            ReportStatisticsConfigHelper.getInstance().checkReportConfig(game, () -> reported.add("first"));
            // Key 33 being set marks the answer as stored. pump(100) lets its callback run before
            // the later launch.
            waitUntil(() -> ConfigWrapper.getInstance().getValue(33) != null, 5_000);
            pump(100);
            // A later launch: no request, only the stored decision.
            server.setReportConfig(0, 0);
            ReportStatisticsConfigHelper.getInstance().checkReportConfig(game, () -> reported.add("later"));
            decisions.add(answer[0] + "" + answer[1] + reported);
        }
        // Answers 00, 01 and 11 run the callback on both launches, while 10 runs it on neither.
        assertEquals(Arrays.asList("00[first, later]", "01[first, later]", "11[first, later]", "10[]"), decisions);
    }

    @Test
    public void pluginSwitchRulesAndPurchaseChannels() {
        StatisticsPlugin controlled = plugin(true);
        StatisticsPlugin free = plugin(false);
        // Traced through the pairs, the controlled plugin is off only when key 32 is true (1 or
        // true) and key 33 is set but not true. So (1,0) and (true,no) disable it, and (1,null)
        // and (TRUE,True) keep it on.
        String[][] switches = {{null, null}, {"0", "0"}, {"1", null}, {"true", "1"}, {"TRUE", "True"}, {"1", "0"}, {"true", "no"}};
        List<Boolean> enabled = new ArrayList<>();
        for (String[] values : switches) {
            ConfigWrapper.getInstance().put(32, values[0]);
            ConfigWrapper.getInstance().put(33, values[1]);
            enabled.add(StatisticsManager.getInstance().isPluginEnabled(controlled));
            // A plugin without service control stays on for every pair.
            assertTrue(StatisticsManager.getInstance().isPluginEnabled(free));
        }
        assertEquals(Arrays.asList(true, true, true, true, true, false, false), enabled);
        assertFalse(StatisticsManager.getInstance().isPluginEnabled(null));
        // Channel 1 maps to wechat and 2 to ali. Any other value, such as 0 or 3, maps to
        // "unknow".
        assertEquals(Arrays.asList("wechat", "ali", "unknow", "unknow"), Arrays.asList(free.getPurchaseChannel(1),
                free.getPurchaseChannel(2), free.getPurchaseChannel(0), free.getPurchaseChannel(3)));
    }

    @Test
    public void eachConfiguredPluginIsBuiltFromTheConfigAndForwardsRegister() {
        // Each row gives the config name, the class built for it, and the single call that
        // register with registerType 3 produces.
        String[][] expected = {{"baidu", "BaiduStatisticsPlugin", "BaiduAction.logAction REGISTER"},
                {"gdt", "GDTStatisticsPlugin", "ActionUtils.onRegister 3 true"},
                {"jrtt", "JRTTStatisticsPlugin", "AppLog.register 3 true"},
                {"ks", "KSStatisticsPlugin", "TurboAgent.onRegister"}};
        HashMap<String, String> register = new HashMap<>();
        register.put("registerType", "3");
        for (String[] plugin : expected) {
            // The cache is emptied so getPlugin builds the plugin anew each round.
            statisticsPlugins().clear();
            CallLog.clear();
            StatisticsPlugin built = StatisticsManager.getInstance().getPlugin(plugin[0]);
            assertEquals(plugin[1], built.getClass().getSimpleName());
            assertEquals(plugin[0], built.mPluginBean.getPluginName());
            assertTrue(built.isInitPlugin());
            StatisticsManager.getInstance().register(game, register);
            assertEquals(Arrays.asList(plugin[2]), CallLog.calls());
        }
        statisticsPlugins().clear();
        // An unconfigured name returns null and caches nothing.
        assertNull(StatisticsManager.getInstance().getPlugin("umeng"));
        assertTrue(statisticsPlugins().isEmpty());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aSwitchedOffPluginIsSkippedAndTheOthersStillGetEveryEvent() {
        // 32=1 with 33=0 turns off every service-controlled plugin, so only "a" is skipped.
        ConfigWrapper.getInstance().put(32, "1");
        ConfigWrapper.getInstance().put(33, "0");
        Map<String, StatisticsPlugin> plugins = (Map<String, StatisticsPlugin>) statisticsPlugins();
        plugins.clear();
        plugins.put("a", plugin(true)); // switched off, and first in the map's order
        // The real plugins are subclassed only to opt out of service control.
        plugins.put("gdt", new GDTStatisticsPlugin() {
            @Override
            public boolean isSupportControlByService() {
                return false;
            }
        });
        plugins.put("jrtt", new JRTTStatisticsPlugin() {
            @Override
            public boolean isSupportControlByService() {
                return false;
            }
        });
        plugins.put("ks", new KSStatisticsPlugin() {
            @Override
            public boolean isSupportControlByService() {
                return false;
            }
        });
        // The map does not keep insertion order (ks iterates before jrtt), and each event's calls
        // follow this order.
        assertEquals(Arrays.asList("a", "gdt", "ks", "jrtt"), new ArrayList<>(plugins.keySet()));
        StatisticsManager manager = StatisticsManager.getInstance();
        manager.active(game, new HashMap<>());
        manager.register(game, map("registerType", "3"));
        manager.login(game, map("loginType", "3", "userId", "u1", "loginDay", "1"));
        // A role's creation carries no level.
        manager.uploadRoleInfo(game, map("dataType", "4", "roleName", "Hero"));
        manager.purchase(game, 1, map("productType", "t", "productId", "p", "productName", "n", "reportMoney", "600"));
        manager.logout(game);
        List<String> calls = calls("");
        calls.removeIf(call -> call.startsWith("AppLog.init"));
        // loginDay 1 yields on2dayStay. reportMoney 600 becomes 6.0 for TurboAgent and 6 for
        // AppLog but stays "600" for GDT. The active event reaches only GDT and TurboAgent.
        assertEquals(Arrays.asList("GDTAction.init null CHANNEL_TENCENT -1", "GDTAction.logAction START_APP",
                "TurboAgent.init {appId=null, appName=null, appChannel=-1, enableDebug=true}", "TurboAgent.onAppActive",
                "ActionUtils.onRegister 3 true", "TurboAgent.onRegister", "AppLog.register 3 true",
                "ActionUtils.onLogin 3 true", "GDTAction.setUserUniqueId u1", "TurboAgent.on2dayStay", "AppLog.log_in 3 true",
                "AppLog.setUserUniqueID u1", "ActionUtils.onCreateRole Hero", "TurboAgent.onGameCreateRole Hero",
                "GDTAction.logAction PURCHASE {\"payment_channel\":\"wechat\",\"content_name\":\"n\",\"value\":\"600\"}",
                "TurboAgent.onPay 6.0", "AppLog.purchase t n p 1 wechat CNY true 6", "AppLog.setUserUniqueID null"), calls);
    }

    /**
     * Arguments are read in pairs. An odd count throws ArrayIndexOutOfBoundsException at the last
     * key.
     */
    static HashMap<String, String> map(String... keysAndValues) {
        HashMap<String, String> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    /**
     * A minimal plugin with no channel id, whose service-control flag is the argument.
     */
    static StatisticsPlugin plugin(boolean controlled) {
        return new StatisticsPlugin() {
            @Override
            public String getChannelId(Context context) {
                return null;
            }

            @Override
            public boolean isSupportControlByService() {
                return controlled;
            }
        };
    }
}
