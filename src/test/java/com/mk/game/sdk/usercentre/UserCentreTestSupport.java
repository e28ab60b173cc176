package com.mk.game.sdk.usercentre;

import android.view.View;

import com.mk.game.sdk.SdkTestSupport;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Whether a view shows, and the stand-in's view of a token. */
public abstract class UserCentreTestSupport extends SdkTestSupport {

    /**
     * Only View.VISIBLE counts, so INVISIBLE and GONE both give false.
     */
    protected static boolean shown(Object in, String name) {
        return view(in, name).getVisibility() == View.VISIBLE;
    }

    /** Whether the stand-in still takes this token (a token login straight to it). */
    protected static boolean serverTakesToken(String token) throws Exception {
        // Goes straight to the server with no proxy and no SDK code. A failing HTTP status makes
        // getInputStream throw, so the exception reaches the caller instead of a false.
        URL url = new URL("http://127.0.0.1:" + server.getPort() + "/portal/user/login");
        HttpURLConnection c = (HttpURLConnection) url.openConnection(Proxy.NO_PROXY);
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("token", token);
        try (OutputStream out = c.getOutputStream()) {
            out.write("loginType=4".getBytes(StandardCharsets.UTF_8));
        }
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("\"code\":0");
    }
}
