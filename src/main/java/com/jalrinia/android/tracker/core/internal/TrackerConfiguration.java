/*
 * Loads tracker settings from the nextuser.properties asset into public fields and validates them.
 * load reads the file, copies wid, api_key, log level, dev mode, the in-app flag and the override
 * URLs, then throws if the file was absent, if a required api_key is empty, or if wid is empty.
 * Fields are overwritten before validation, so they can hold loaded values even when load then
 * throws. AppInitializer reads these fields afterwards to pick endpoints and log levels.
 */
package com.jalrinia.android.tracker.core.internal;

import android.content.Context;

import ch.qos.logback.classic.Level;

import com.jalrinia.android.exception.NUException;
import com.jalrinia.android.exception.NUUncheckedException;
import com.jalrinia.android.util.AssetsPropertyReader;
import com.jalrinia.android.util.StringUtil;

import java.io.IOException;
import java.util.Properties;

public final class TrackerConfiguration {

    public String wid;
    String apiKey;
    /**
     * Defaults to true, and load overwrites it with the inverse of dev_mode.
     */
    public boolean productionMode = true;
    public Level logLevel;

    private Properties properties;

    public boolean collectEnabled = true;
    public boolean reportEnabled = true;
    public boolean inAppMessagesEnabled;
    /**
     * Optional base URLs that replace the tracker and AI hosts, such as a server on this machine.
     */
    public String trackerUrl;
    public String aiUrl;


    /**
     * Package-private and false by default, so load skips the api_key check unless code in this
     * package sets it.
     */
    boolean apiKeyRequired = false;

    public final void load(Context context) throws NUException {

        try {

            this.properties = AssetsPropertyReader.readProperties(context, "nextuser.properties");
            // When the reader returns no properties, every field is left unchanged and the
            // missing-file error below is thrown.
            if (properties != null) {
                this.wid = this.properties.getProperty("wid",null);
                this.apiKey = this.properties.getProperty("api_key",null);
                // A missing log_level falls back to ERROR, while Level.toLevel maps an
                // unrecognized name to DEBUG.
                this.logLevel = Level.toLevel(this.properties.getProperty("log_level", Level.ERROR.toString()));
                // Boolean.valueOf is true only for "true" in any case, so dev_mode=TRUE gives
                // productionMode false and dev_mode=yes leaves it true.
                this.productionMode = !Boolean.valueOf(this.properties.getProperty("dev_mode", "false"));
                this.inAppMessagesEnabled = Boolean.valueOf(this.properties.getProperty("in_app_messages_enabled", "false"));
                this.trackerUrl = this.properties.getProperty("tracker_url");
                this.aiUrl = this.properties.getProperty("ai_url");
            }

        } catch (IOException e) {
            throw new NUException("Exception occurred on reading properties file:", e);
        }

        if (this.properties == null) {
            throw new NUException("nextuser.properties file missing. Please add this file inside assets folder.");

        } else {
            // When apiKeyRequired is set, api_key is checked first, so with both values empty only
            // the api_key error is thrown; a missing wid raises an unchecked exception rather than
            // NUException.
            if (apiKeyRequired && StringUtil.isEmpty(this.apiKey)) {
                throw new NUException("Property *** api_key *** missing...");
            } else if (StringUtil.isEmpty(this.wid)) {
                throw new NUUncheckedException("Property *** wid *** missing...");
            }
        }

    }


}
