/*
 * Runs SDK start-up as a task. It loads the configuration from assets, sets up the core context,
 * sets the root log level, registers a connectivity receiver and points RetrofitServiceFactory at
 * the chosen hosts. execute calls initialize, which catches every exception and reports it through
 * an InitResult instead of throwing. configureEndpoints is public and static, so it can also be
 * run on its own against a context whose configuration is already loaded.
 */
package com.jalrinia.android.tracker.core.tasks;

import android.app.Application;
import android.content.IntentFilter;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;

import com.jalrinia.android.exception.NUException;
import com.jalrinia.android.infrastructure.Task;
import com.jalrinia.android.infrastructure.TaskResult;
import com.jalrinia.android.infrastructure.rest.retrofit.RetrofitServiceFactory;
import com.jalrinia.android.tracker.EventType;
import com.jalrinia.android.tracker.core.NUConnectivityChangeReceiver;
import com.jalrinia.android.tracker.core.TrackerCore;
import com.jalrinia.android.tracker.core.internal.CoreContext;
import com.jalrinia.android.util.StringUtil;

import okhttp3.logging.HttpLoggingInterceptor;

import org.slf4j.LoggerFactory;

public final class AppInitializer extends Task {

    private CoreContext coreContext;

    /**
     * The steps run in this order because later ones read what load filled in. On any failure,
     * success is false, error holds the exception message and context stays null.
     */
    private InitResult initialize() {

        final InitResult initResult = new InitResult();

        try {

            Application app = TrackerCore.getInstance().application;
            // Throws when nextuser.properties is missing or a required property is empty, and the
            // catch below turns that into a failed result.
            coreContext.configuration.load(app.getApplicationContext());
            coreContext.setup(app.getApplicationContext());
            // configure logger
            Logger root = (Logger) LoggerFactory.getLogger("ROOT");
            // Casting to logback's Logger lets the level from log_level apply to all loggers under
            // the root.
            root.setLevel(coreContext.configuration.logLevel);

            if (app != null && app.getApplicationContext() != null) {

                // register connectivity change receiver
                NUConnectivityChangeReceiver receiver = new NUConnectivityChangeReceiver();
                app.registerReceiver(receiver,
                        new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
                // Stored on the context so the receiver stays reachable after initialization.
                coreContext.connectivityReceiver = receiver;
            } else {
                throw new NUException("Please provide a valid application context...");
            }

            // Must come after load, because it reads productionMode, the override URLs and
            // logLevel.
            configureEndpoints(this.coreContext);
            initResult.context = this.coreContext;
            initResult.success = true;

            return initResult;

        } catch (Exception ex) {
            initResult.success = false;
            initResult.error = ex.getMessage();
            return initResult;
        }

    }


    /**
     * Writes static RetrofitServiceFactory fields, so the choice applies across the process and not just to
     * this context. productionMode chooses between the production hosts and the dev hosts.
     */
    public static void configureEndpoints(CoreContext context) {


        // Example: dev_mode=true makes productionMode false, so both hosts become dev hosts; a
        // non-empty tracker_url or ai_url then replaces its host regardless of mode.
        RetrofitServiceFactory.trackerBaseUrl = context.configuration.productionMode ?
                "https://track.service.example" : "https://track-dev.service.example";
        RetrofitServiceFactory.aiBaseUrl = context.configuration.productionMode ?
                "https://ai.service.example" : "https://ai-dev.service.example";
        if (!StringUtil.isEmpty(context.configuration.trackerUrl)) {
            RetrofitServiceFactory.trackerBaseUrl = context.configuration.trackerUrl;
        }
        if (!StringUtil.isEmpty(context.configuration.aiUrl)) {
            RetrofitServiceFactory.aiBaseUrl = context.configuration.aiUrl;
        }
        //logging
        HttpLoggingInterceptor.Level level;
        // Maps logback levels to HTTP logging detail: ALL logs bodies, DEBUG logs headers and INFO
        // logs basic lines. Any other level, including the default ERROR, logs nothing.
        if (context.configuration.logLevel.equals(Level.ALL)) {
            level = HttpLoggingInterceptor.Level.BODY;
        }else if (context.configuration.logLevel.equals(Level.DEBUG)) {
            level = HttpLoggingInterceptor.Level.HEADERS;
        } else if (context.configuration.logLevel.equals(Level.INFO)) {
            level = HttpLoggingInterceptor.Level.BASIC;
        } else {
            level = HttpLoggingInterceptor.Level.NONE;
        }

        RetrofitServiceFactory.loggingInterceptor.setLevel(level);

    }


    /**
     * A non-static inner class, so instances need an enclosing AppInitializer; success is
     * package-private and only initialize sets it.
     */
    public final class InitResult implements TaskResult {

        public CoreContext context;
        public String error;
        boolean success;

        @Override
        public final boolean isSuccess() {
            return this.success;
        }
    }


    @Override
    public final EventType getTaskType() {
        return EventType.APPLICATION_INITIALIZATION;
    }

    @Override
    public final TaskResult execute() {
        return this.initialize();
    }

    public AppInitializer(CoreContext context) {
        this.coreContext = context;
    }

}
