/*
 * Turns the string map of an incoming push message into one of two message types, chosen by which
 * marker key is present. The "_nu_rn" key is checked first and gives a notification message, while
 * "_nu_ri" gives an in-app message; its value is JSON deserialized through GsonUtils. Null or
 * empty input, an empty value or neither key all give null, and any deserialization failure is
 * rethrown as a checked NUException.
 */
package com.jalrinia.android.tracker.core;

import com.google.gson.reflect.TypeToken;
import com.jalrinia.android.exception.NUException;
import com.jalrinia.android.tracker.firebase.configuration.NUMobileInAppMsgRemoteMessage;
import com.jalrinia.android.tracker.firebase.configuration.NUNotificationRemoteMessage;
import com.jalrinia.android.tracker.firebase.configuration.NURemoteMessage;
import com.jalrinia.android.util.GsonUtils;
import com.jalrinia.android.util.StringUtil;

import java.util.Map;

public final class RemoteMessageParser {

    public static NURemoteMessage parse(Map<String, String> data) throws NUException {
        if (data == null || 0 == data.size()) {
            return null;
        } else {
            try {
                // When both keys are present, the notification key wins and the in-app key is
                // ignored.
                if (data.containsKey("_nu_rn")) {
                    String value = data.get("_nu_rn");
                    if (StringUtil.isEmpty(value)) {
                        return null;
                    }
                    return GsonUtils.deserializeJSONObject(value, new TypeToken<NUNotificationRemoteMessage>() {
                    }.getType());
                } else if (data.containsKey("_nu_ri")) {
                    String value = data.get("_nu_ri");
                    if (StringUtil.isEmpty(value)) {
                        return null;
                    }
                    return GsonUtils.deserializeJSONObject(value, new TypeToken<NUMobileInAppMsgRemoteMessage>() {
                    }.getType());
                }
            } catch (Exception ex) {
                throw new NUException(ex.getMessage(), ex);
            }

            return null;
        }
    }
}
