// Stand-in for the MSA OAID SDK (device identifier service) on a device that has no identifier
// service: no native library is loaded. InitCert accepts a PEM that holds an X.509 certificate valid
// today (the issuer's signature can't be checked here); InitSdk answers 1008616 without a cert and
// 1008612 (device not supported) with one, leaving the caller to report the empty supplier.
package com.bun.miitmdid.core;

import android.content.Context;

import com.bun.miitmdid.interfaces.IIdentifierListener;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public final class MdidSdkHelper {
    private static final int INIT_ERROR_DEVICE_NOSUPPORT = 1008612;
    private static final int INIT_ERROR_CERT_ERROR = 1008616;

    private static boolean certOk = false;

    private MdidSdkHelper() {
    }

    public static boolean InitCert(Context context, String pem) {
        try {
            X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509")
                    .generateCertificate(new ByteArrayInputStream(pem.getBytes(StandardCharsets.UTF_8)));
            cert.checkValidity();
            certOk = true;
        } catch (CertificateException | RuntimeException e) {
            certOk = false;
        }
        return certOk;
    }

    public static void setGlobalTimeout(long timeoutMillis) {
        // Nothing is looked up asynchronously here, so there is no wait for the timeout to bound.
    }

    public static int InitSdk(Context context, boolean isLogOn, boolean isGetOAID, boolean isGetVAID,
                              boolean isGetAAID, IIdentifierListener listener) {
        if (!certOk) {
            return INIT_ERROR_CERT_ERROR;
        }
        return INIT_ERROR_DEVICE_NOSUPPORT;
    }
}
