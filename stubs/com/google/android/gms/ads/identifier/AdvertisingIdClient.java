/*
 * Stand-in for Google Play services' advertising-id client (play-services-ads-identifier), which cannot
 * be had here. Only the members the SDK calls: the device's ad id is a random UUID made once per process.
 */
package com.google.android.gms.ads.identifier;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

public class AdvertisingIdClient {

    private static String sId;

    public static synchronized Info getAdvertisingIdInfo(Context context) throws IOException {
        if (sId == null) {
            sId = UUID.randomUUID().toString();
        }
        return new Info(sId);
    }

    public static class Info {
        private final String id;

        Info(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}
