package com.mk.game.lib.core.helper;

import android.content.Context;
import android.text.TextUtils;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;
import com.bun.miitmdid.pojo.IdSupplierImpl;
import com.mk.game.lib.core.base.constant.VerificationPlatform;
import com.mk.game.lib.core.proguard.ProguardInterface;
import com.mk.game.lib.core.utils.LogUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class OaidHelper implements IIdentifierListener {
    public static String certFileName = "";
    private static final OaidHelper instance = new OaidHelper();
    /**
     * Set only when InitCert succeeds; a failed attempt leaves it false, so the next getDeviceIds
     * call reads the asset and tries again.
     */
    private boolean certInitialized = false;
    private AppIdsUpdater listener;

    public static OaidHelper getInstance() {
        return instance;
    }

    @Override
    public void onSupport(IdSupplier idSupplier) {
        // With no stored updater there is nowhere to deliver the result, so the callback is
        // dropped.
        if (listener == null) {
            LogUtil.warn("onSupport: callbackListener is null");
            return;
        }
        if (idSupplier == null) {
            LogUtil.warn("onSupport: supplier is null");
            listener.onIdsValid("-3");
            return;
        }
        idSupplier.isSupported();
        idSupplier.isLimited();
        String id = idSupplier.getOAID();
        idSupplier.getVAID();
        idSupplier.getAAID();
        if (TextUtils.isEmpty(id) || "".equalsIgnoreCase(id)) {
            id = "-1";
        }
        listener.onIdsValid(id + "");
    }

    public void getDeviceIds(Context context, AppIdsUpdater updater) {
        if (!certInitialized) {
            try {
                String pem = "";
                try {
                    InputStream is = context.getAssets().open(certFileName);
                    BufferedReader br = new BufferedReader(new InputStreamReader(is));
                    StringBuilder sb = new StringBuilder();
                    String line;
                    while ((line = br.readLine()) != null) {
                        // readLine strips line endings, so they are added back to keep the
                        // certificate's line structure.
                        sb.append(line).append('\n');
                    }
                    VerificationPlatform.closeQuietly(br);
                    pem = sb.toString();
                } catch (IOException e) {
                    LogUtil.error("loadPemFromAssetFile failed");
                }
                // Errors thrown by the SDK calls are caught and printed, leaving certInitialized
                // false instead of crashing the caller.
                certInitialized = MdidSdkHelper.InitCert(context, pem);
            } catch (Error error) {
                error.printStackTrace();
            }
            if (!certInitialized) {
                LogUtil.warn("getDeviceIds: cert init failed");
            }
        }
        if (!certInitialized) {
            updater.onIdsValid("-2");
            return;
        }

        // The updater is stored before InitSdk because onSupport, whether called by the SDK or
        // below, reads it from this field.
        listener = updater;
        int ret = 0;
        try {
            MdidSdkHelper.setGlobalTimeout(5000);
        } catch (Error error) {
            error.printStackTrace();
        }
        try {
            ret = MdidSdkHelper.InitSdk(context, false, true, true, true, this);
        } catch (Error error) {
            error.printStackTrace();
        }
        // The error codes below pass this fresh supplier to onSupport so the updater still gets an
        // answer from whatever it reports; for the delayed and synchronous-ok codes the result is
        // left to the SDK's own onSupport call.
        IdSupplier idSupplier = new IdSupplierImpl();
        // result codes returned by the MSA SDK init call
        if (ret == 1008614) {
            LogUtil.info("result delay (async)");
        } else if (ret == 1008615) {
            LogUtil.warn("sdk call error");
            onSupport(idSupplier);
        } else if (ret == 1008611) {
            LogUtil.warn("manufacturer not supported");
            onSupport(idSupplier);
        } else if (ret == 1008612) {
            LogUtil.warn("device not supported");
            onSupport(idSupplier);
        } else if (ret == 1008613) {
            LogUtil.warn("failed to load config file");
            onSupport(idSupplier);
        } else if (ret == 1008616) {
            LogUtil.warn("cert not init or check not pass");
            onSupport(idSupplier);
        } else if (ret == 1008610) {
            LogUtil.info("result ok (sync)");
        } else {
            // Unlisted codes, including the 0 left in ret when InitSdk throws, report "-3"
            // straight to the updater.
            updater.onIdsValid("-3");
            LogUtil.warn("getDeviceIds: unknown code: " + ret);
        }
    }


    public interface AppIdsUpdater extends ProguardInterface {
        void onIdsValid(String oaid);
    }
}
