/*
 * One mutable state object that tracker parts share through public fields. configuration must be
 * filled before setup, because setup derives the storage, device id, device cookie and credentials
 * from it. The session fields record whether a session is active. credentials() builds the
 * Authorization value from the derived credentials, and getNuv builds a version string.
 */
package com.jalrinia.android.tracker.core.internal;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;

import com.jalrinia.android.tracker.FileStorage;
import com.jalrinia.android.tracker.core.NUConnectivityChangeReceiver;
import com.jalrinia.android.tracker.model.NUUser;
import com.jalrinia.android.util.StringUtil;

import java.util.UUID;

/**
 * State the tracker works with: its configuration, this device's ids and cookies, the user and the
 * session.
 */
public final class CoreContext {
    static final String SDK_VERSION = "1.0.0";

    public TrackerConfiguration configuration = new TrackerConfiguration();
    public Credentials credentials;
    public NUUser user;
    public String deviceId;
    public String deviceCookie;
    public String sessionCookie;
    public SessionState sessionState = SessionState.NOT_INITIALIZED;
    public String sessionData;
    public FileStorage storage;
    public NUConnectivityChangeReceiver connectivityReceiver;

    /**
     * Prepares a context whose configuration is loaded: file storage, the device id (made once and
     * kept), the stored device cookie, and credentials from wid and api_key, enabled when an api_key
     * is given.
     */
    public void setup(Context context) {
        storage = new FileStorage(context);
        deviceId = PreferenceStore.getString(context, "device_id_key");
        // The id is created once and read back on later starts, so it stays the same until the
        // app's data is cleared; an empty stored value counts as absent and is replaced.
        if (StringUtil.isEmpty(deviceId)) {
            deviceId = UUID.randomUUID().toString();
            PreferenceStore.putString(context, "device_id_key", deviceId);
        }
        // Only read here, so it is null until something else has stored a cookie.
        deviceCookie = PreferenceStore.getString(context, "device_cookie_key");
        credentials = new Credentials();
        credentials.appId = configuration.wid;
        credentials.secret = configuration.apiKey;
        // Enabled only for a non-empty api_key; wid is copied even without one.
        credentials.enabled = !StringUtil.isEmpty(configuration.apiKey);
    }

    public boolean isSessionActive() {
        return sessionState == SessionState.INITIALIZED;
    }

    public String getApiKey() {
        return configuration.apiKey;
    }

    /**
     * The Authorization header value for the AI service: Basic with wid and api_key.
     */
    public String credentials() {
        // A null secret becomes an empty password. okhttp3 encodes appId:secret in Base64 after
        // "Basic ", e.g. wid w1 and key k give "Basic dzE6aw==".
        return okhttp3.Credentials.basic(credentials.appId, credentials.secret == null ? "" : credentials.secret);
    }

    /**
     * The SDK version, followed by the app's version name when the app is known.
     */
    public String getNuv(Application app) {
        if (app == null) {
            return SDK_VERSION;
        }
        try {
            // For example, an app whose versionName is 2.3 gives 1.0.0/2.3, and an unknown package
            // falls back to 1.0.0 alone.
            return SDK_VERSION + "/" + app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return SDK_VERSION;
        }
    }
}
