// Stand-in for Walle's channel reader. Plain form: the APK entry META-INF/walle_channel holds a JSON
// object such as {"channel":"c1","chId":"7","gameId":"1001"}; every key but "channel" is extra info.
// No APK, no entry or no valid JSON gives null.
package com.meituan.android.walle;

import android.content.Context;

import com.mk.game.stubs.ApkChannelFile;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class WalleChannelReader {
    private static final String ENTRY = "META-INF/walle_channel";

    private WalleChannelReader() {
    }

    public static ChannelInfo getChannelInfo(Context context) {
        String text = ApkChannelFile.readEntry(context, ENTRY);
        if (text == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(text);
            Map<String, String> extra = new HashMap<>();
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // The channel value is dropped: unlike Walle's ChannelInfo, which also has
                // getChannel, this one keeps only the extras.
                if (!"channel".equals(key)) {
                    extra.put(key, json.getString(key));
                }
            }
            return new ChannelInfo(extra);
        } catch (JSONException e) {
            return null;
        }
    }
}
