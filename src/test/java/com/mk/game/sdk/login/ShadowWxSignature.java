/*
 * Robolectric shadow of the OpenSDK's app signature check: a package passes only when its first
 * signature equals TEST_SIGNATURE.
 */
package com.mk.game.sdk.login;

import android.content.Context;
import android.content.pm.Signature;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Test-only: the OpenSDK accepts the test's WeChat stand-in package, whose signature is TEST_SIGNATURE, as WeChat. */
@Implements(className = "com.tencent.mm.opensdk.openapi.WXApiImplComm", isInAndroidSdk = false)
public class ShadowWxSignature {
    public static final Signature TEST_SIGNATURE = new Signature("5745434841545f54455354");

    @Implementation
    protected static boolean validateAppSignature(Context context, Signature[] signatures, boolean check) {
        // Null or empty arrays fail. Later signatures, the context and the check flag are ignored.
        return signatures != null && signatures.length > 0 && TEST_SIGNATURE.equals(signatures[0]);
    }
}
