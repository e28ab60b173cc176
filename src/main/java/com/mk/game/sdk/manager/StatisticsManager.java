/*
 * Sends analytics events and app lifecycle callbacks on to a set of statistics plugins. Creating
 * the instance reads a JSON asset into a static map from plugin name to descriptor. getPlugin
 * turns a descriptor into a live plugin and adds it to a second static map of active plugins.
 * Every other public method loops over that active map and forwards the call. Business events such
 * as register, login, logout, role info, active and purchase are first filtered by
 * isPluginEnabled, while lifecycle callbacks go to every active plugin. The required order is to
 * create the instance, then call getPlugin for each name, then dispatch; both maps are static, so
 * all instances share them.
 */
package com.mk.game.sdk.manager;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.mk.game.lib.core.base.constant.VerificationPlatform;
import com.mk.game.lib.core.config.ConfigWrapper;
import com.mk.game.lib.core.helper.HardwareWrapper;
import com.mk.game.lib.core.plugin.statistics.PluginBeanList;
import com.mk.game.lib.core.plugin.statistics.StatisticsPlugin;
import com.mk.game.lib.core.utils.GsonUtil;
import com.mk.game.lib.core.utils.LogUtil;

import java.io.File;
import java.util.HashMap;

/**
 * 数据统计管理类
 */
public class StatisticsManager {

    /**
     * Set once by getOrCreateInstance; volatile so the double-checked lock there hands other
     * threads a fully built instance. getInstance returns it as is, so it is null until
     * getOrCreateInstance has run.
     */
    private static volatile StatisticsManager instance;

    // 使用数据统计配置文件
    private static final String CONFIG_PATH = "monkey" + File.separator + "statistics_config.json";

    /**
     * 配置解析的插件
     */
    private static HashMap<String, PluginBeanList.PluginBean> pluginBeans = new HashMap<>();

    /**
     * 使用的插件
     */
    private static HashMap<String, StatisticsPlugin> plugins = new HashMap<>();

    /**
     * 构造函数，加载配置文件内容
     */
    public StatisticsManager(Context context) {
        // Adds entries to the static pluginBeans map; since that map is only ever added to,
        // building a second instance puts the same names again, and a later entry replaces an
        // earlier one with the same name.
        loadConfig(context, CONFIG_PATH);
    }

    public static StatisticsManager getInstance() {
        return instance;
    }

    /**
     * Double-checked creation: only the call that actually builds the instance uses its context;
     * later calls ignore their context and return the existing instance.
     */
    public static StatisticsManager getOrCreateInstance(Context context) {
        if (instance == null) {
            synchronized (StatisticsManager.class) {
                if (instance == null) {
                    instance = new StatisticsManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * 注册
     */
    public void register(Context context, HashMap<String, String> params) {
        // Reaches only plugins already added by getPlugin; isPluginEnabled then skips plugins that
        // accept server control while the server switches turn them off. uploadRoleInfo, login,
        // logout, active and purchase use the same filter.
        for (String name : plugins.keySet()) {
            StatisticsPlugin plugin = plugins.get(name);
            // 如果是控制台认证才是需要控制，如果插件不支持控制，则直接忽略
            if (!isPluginEnabled(plugin))
                continue;
            plugin.register(context, params);
        }
    }

    /**
     * 上传角色信息
     */
    public void uploadRoleInfo(Context context, HashMap<String, String> params) {
        for (String name : plugins.keySet()) {
            StatisticsPlugin plugin = plugins.get(name);
            // 如果是控制台认证才是需要控制，如果插件不支持控制，则直接忽略
            if (!isPluginEnabled(plugin))
                continue;
            plugin.uploadRoleInfo(context, params);
        }
    }

    /**
     * The lifecycle forwarders (onDestroy through onStop, and the application and activity
     * callbacks further down) do not consult isPluginEnabled and call every active plugin; entries
     * here are non-null because getPlugin stores only non-null instances.
     */
    public void onDestroy(Context context) {
        for (String name : plugins.keySet()) {
            plugins.get(name).onDestroy(context);
        }
    }

    public void onPause(Context context) {
        for (String name : plugins.keySet()) {
            plugins.get(name).onPause(context);
        }
    }

    public void onRestart(Context context) {
        for (String name : plugins.keySet()) {
            plugins.get(name).onRestart(context);
        }
    }

    public void onResume(Context context) {
        for (String name : plugins.keySet()) {
            plugins.get(name).onResume(context);
        }
    }

    public void onStop(Context context) {
        for (String name : plugins.keySet()) {
            plugins.get(name).onStop(context);
        }
    }

    /**
     * The asset text is parsed with Gson into a PluginBeanList, and each bean is keyed by its
     * plugin name, so two beans with one name leave only the last. An empty asset, a null or empty
     * bean list, or any exception while parsing or storing only logs a warning. In that case
     * pluginBeans stays as it was, and getPlugin then finds nothing new.
     */
    private void loadConfig(Context context, String path) {
        String json = String.valueOf(VerificationPlatform.readAssetFile(context, path));
        if (!TextUtils.isEmpty(json)) {
            try {
                PluginBeanList list = GsonUtil.getInstance().fromJson(json, PluginBeanList.class);
                if (list.getPluginBeans() == null || list.getPluginBeans().size() == 0) {
                    // 配置文件不正确
                    LogUtil.warn("statistics_config.json parse error.");
                } else {
                    for (PluginBeanList.PluginBean pluginBean : list.getPluginBeans()) {
                        pluginBeans.put(pluginBean.getPluginName(), pluginBean);
                    }
                    LogUtil.info("statistics_config.json parse: \n" + pluginBeans.toString());
                }
            } catch (Exception e) {
                // 配置文件不正确
                LogUtil.warn("statistics_config.json parse exception.");
                e.printStackTrace();
            }
        } else {
            // 配置内容为空
            LogUtil.warn("statistics_config.json parse is blank");
        }
    }

    public void logout(Context context) {
        for (String pluginName : plugins.keySet()) {
            StatisticsPlugin plugin = plugins.get(pluginName);
            // 如果是控制台认证才是需要控制，如果插件不支持控制，则直接忽略
            if (!isPluginEnabled(plugin))
                continue;
            plugin.logout(context);
        }
    }

    public void onApplicationAttachBaseContext(Context context) {
        for (String name : plugins.keySet()) {
            plugins.get(name).onApplicationAttachBaseContext(context);
        }
    }

    public void login(Context context, HashMap<String, String> params) {
        for (String name : plugins.keySet()) {
            StatisticsPlugin plugin = plugins.get(name);
            // 如果是控制台认证才是需要控制，如果插件不支持控制，则直接忽略
            if (!isPluginEnabled(plugin))
                continue;
            plugin.login(context, params);
        }
    }

    /**
     * 根据配置创建插件实例，并加入使用的插件
     *
     * @param pluginName 插件名称
     * @return 插件实例，配置中不存在时返回null
     */
    public StatisticsPlugin getPlugin(String pluginName) throws RuntimeException {
        // Each call asks the bean for an instance through invokeGetInstance. When one comes back,
        // it is marked initialised and stored under its name, replacing any instance an earlier
        // call stored for that name. A null instance is returned to the caller but not stored, so
        // the dispatch methods never see it.
        PluginBeanList.PluginBean pluginBean = pluginBeans.get(pluginName);
        if (pluginBean != null) {
            StatisticsPlugin statisticsPlugin = pluginBean.invokeGetInstance();
            if (statisticsPlugin != null) {
                statisticsPlugin.initPluginSuccess(true);
                plugins.put(pluginName, statisticsPlugin);
            }
            return statisticsPlugin;
        }
        LogUtil.warn("The statistics plugin [" + pluginName + "] does not exists in " + CONFIG_PATH);
        return null;
    }

    /**
     * Plugins that do not accept server control are always enabled. For the others, config values
     * 32 and 33 each count as on when they equal "1" or, ignoring case, "true"; an empty 33 also
     * counts as on. Examples: 32="TRUE" and 33="0" gives false; an empty 32 gives true whatever 33
     * holds; 32="1" with an empty 33 gives true.
     */
    public boolean isPluginEnabled(StatisticsPlugin statisticsPlugin) {
        if (statisticsPlugin == null) {
            return false;
        }
        // 如果是控制台认证才是需要控制，如果插件不支持控制，则直接忽略
        if (statisticsPlugin.isSupportControlByService()) {
            String statistics_sdk_control_on = ConfigWrapper.getInstance().getValue(32);
            boolean isStatisticSdkOn = false;
            if (!TextUtils.isEmpty(statistics_sdk_control_on) && (statistics_sdk_control_on.equals("1") || statistics_sdk_control_on.equalsIgnoreCase("true"))) {
                isStatisticSdkOn = true;
            }

            boolean isStatisticSdkEnabled = false;
            String statistics_sdk_switch = ConfigWrapper.getInstance().getValue(33);
            if (TextUtils.isEmpty(statistics_sdk_switch) || statistics_sdk_switch.equals("1") || statistics_sdk_switch.equalsIgnoreCase("true")) {
                isStatisticSdkEnabled = true;
            }
            // 控制开关未开启时不受限制，否则以第二个开关为准（未配置视为开启）
            if (!isStatisticSdkOn) {
                return true;
            }
            return isStatisticSdkEnabled;
        }
        return true;
    }

    public void active(Context context, HashMap<String, String> params) {
        for (String name : plugins.keySet()) {
            StatisticsPlugin plugin = plugins.get(name);
            // 如果是控制台认证才是需要控制，如果插件不支持控制，则直接忽略
            if (!isPluginEnabled(plugin))
                continue;
            plugin.active(context, params);
        }
    }

    /**
     * 上报支付信息
     *
     * @param payCallType 支付调用类型
     * @param params      支付参数
     */
    public void purchase(Context context, int payCallType, HashMap<String, String> params) {
        for (String name : plugins.keySet()) {
            StatisticsPlugin plugin = plugins.get(name);
            // 如果是控制台认证才是需要控制，如果插件不支持控制，则直接忽略
            if (!isPluginEnabled(plugin))
                continue;
            plugin.purchase(context, payCallType, params);
        }
    }

    /**
     * 获取渠道号：优先使用第一个数据统计插件获取的渠道号，没有插件时使用默认渠道号
     */
    public String getChannelId(Context context) {
        // HashMap iteration order is not the order getPlugin was called in, so with several
        // plugins the one asked is not fixed by registration order. With no plugins the channel
        // id from HardwareWrapper is used.
        String channelId;
        // The loop returns on its first pass, so exactly one plugin is asked, and its answer is
        // returned as is, even if null or empty; the HardwareWrapper fallback runs only when no
        // plugin is active.
        for (String name : plugins.keySet()) {
            StatisticsPlugin plugin = plugins.get(name);
            // 第一个数据统计插件
            channelId = plugin.getChannelId(context);
            return channelId;
        }
        channelId = HardwareWrapper.getInstance().getChannelIdOrDefault();
        return channelId;
    }

    /**
     * Only plugins already created through getPlugin receive this, so they must be requested
     * before the application's create step reaches here.
     */
    public void onApplicationCreate(Application application) {
        for (String name : plugins.keySet()) {
            plugins.get(name).onApplicationCreate(application);
        }
    }

    /**
     * The request code, result code and intent are passed unchanged to each active plugin; the
     * manager keeps no record of them.
     */
    public void onActivityResult(Context activity, int requestCode, int resultCode, Intent data) {
        for (String name : plugins.keySet()) {
            plugins.get(name).onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    public void onRequestPermissionsResult(Context activity, int requestCode, String[] permissions, int[] grantResults) {
        for (String name : plugins.keySet()) {
            plugins.get(name).onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
        }
    }

}
