/*
 * Reads plugin descriptions from the asset monkey/verification_config.json and turns them into
 * plugin objects looked up by login platform. getOrCreate builds the single instance, whose
 * constructor parses the JSON into a static name-to-bean map; loadPlugins then creates one plugin
 * per bean, after which initPlugins and getPlugin can use them. The bean and plugin maps are
 * static and shared, while the loaded flag belongs to the instance. Calls must follow that order,
 * since getPlugin returns null until loadPlugins has run.
 */
package com.mk.game.verification;

import android.content.Context;
import android.text.TextUtils;

import com.mk.game.lib.core.base.constant.VerificationPlatform;
import com.mk.game.lib.core.plugin.verification.base.PluginBeanList;
import com.mk.game.lib.core.plugin.verification.base.VerificationPlugin;
import com.mk.game.lib.core.utils.GsonUtil;
import com.mk.game.lib.core.utils.LogUtil;

import java.io.File;
import java.util.HashMap;

public class VerificationConfigManager {
    private static final String CONFIG_PATH = "monkey" + File.separator + "verification_config.json";

    private boolean loaded;
    /**
     * Keyed by plugin name; a later bean with the same name replaces an earlier one.
     */
    private static HashMap<String, PluginBeanList.PluginBean> pluginBeans = new HashMap<>();
    private static HashMap<String, VerificationPlugin> plugins = new HashMap<>();

    private static volatile VerificationConfigManager instance;

    private VerificationConfigManager(Context context) {
        loadConfig(context, CONFIG_PATH);
    }

    public static VerificationConfigManager getInstance() {
        // Returns null until getOrCreate has run once.
        return instance;
    }

    /**
     * 安全的单例模式构建配置
     */
    public static VerificationConfigManager getOrCreate(Context context) {
        // Double-checked locking; instance is volatile so a thread that skips the lock still sees
        // a fully constructed object, and only the first caller's context is used to read the
        // config.
        if (instance == null) {
            synchronized (VerificationConfigManager.class) {
                if (instance == null) {
                    instance = new VerificationConfigManager(context);
                }
            }
        }
        return instance;
    }

    private void loadConfig(Context context, String configPath) {
        // readAssetFile returns an empty builder when the asset can't be opened, which leads to
        // the blank branch below.
        String jsonString = String.valueOf(VerificationPlatform.readAssetFile(context, configPath));

        if (!TextUtils.isEmpty(jsonString)) {
            try {
                PluginBeanList pluginBeanList = GsonUtil.getInstance().fromJson(jsonString, PluginBeanList.class);
                // A missing or empty plugin list only logs a warning and leaves the map empty, so
                // loadPlugins later creates no plugins.
                if (null == pluginBeanList.getPluginBeans() || pluginBeanList.getPluginBeans().size() == 0) {
                    LogUtil.warn("verification_config.json parse error.");
                } else {
                    for (PluginBeanList.PluginBean bean : pluginBeanList.getPluginBeans()) {
                        pluginBeans.put(bean.getPluginName(), bean);
                    }
                    LogUtil.info("verification_config.json parse: " + "\n" + pluginBeans.toString());
                }
            } catch (Exception e) {
                LogUtil.warn("verification_config.json parse exception.");
                e.printStackTrace();
            }
        } else {
            LogUtil.warn("verification_config.json parse is blank");
        }
    }

    public synchronized void loadPlugins() {
        if (loaded) {
            return;
        }
        for (String pluginName : pluginBeans.keySet()) {
            PluginBeanList.PluginBean pluginBean = pluginBeans.get(pluginName);
            if (null == pluginBean) {
                LogUtil.warn("The Verification plugin [" + pluginName + "] does not exists in " + CONFIG_PATH);
                continue;
            }
            // A bean whose invokeGetInstance returns null is left out of plugins, so getPlugin
            // returns null for its name.
            VerificationPlugin plugin = pluginBean.invokeGetInstance();

            if (null != plugin) {
                plugins.put(pluginName, plugin);
            }
        }
        // Set even if no plugin was created, so later calls return at once and the body runs only
        // once per instance.
        loaded = true;
    }

    public VerificationPlugin getPlugin(@VerificationPlatform.LoginPlatform int loginPlatform) {
        String loginPlatformName;
        // 0x11 maps to "wx" and 0x21 to "jg"; any other code gets a placeholder name used only in
        // the log line and as the lookup key.
        switch (loginPlatform) {
            case 0x11:
                loginPlatformName = "wx";
                break;
            case 0x21:
                loginPlatformName = "jg";
                break;
            default:
                loginPlatformName = "未知类型";
                break;
        }
        if (!loaded) {
            LogUtil.warn("getPlugin: " + loginPlatformName + "VerificationPlugin not loaded yet");
            return null;
        }
        return plugins.get(loginPlatformName);
    }

    public void initPlugins(Context context) {
        // Only plugins created by loadPlugins are initialised; before that call the map is empty
        // and nothing happens.
        for (String name : plugins.keySet()) {
            plugins.get(name).init(context);
        }
    }
}
