/*
 * Singleton entry point that turns public tracking calls into requests and reacts to their
 * results. Every track call is handed to the LowLevelTracker component. The TaskExecutor reports
 * finished tasks back through onEvent, which updates the shared CoreContext (user, cookies,
 * session state), fires follow-up tracking and then notifies registered observers. initialize must
 * come first: it submits an AppInitializer whose result replaces the context, starts the low-level
 * tracker and, when the configuration enables in-app messages, creates and starts the in-app
 * components. Push helpers register or drop the device token and build notifications inside a
 * submitted task.
 */
package com.jalrinia.android.tracker.core;

import android.app.Application;
import android.app.Notification;
import android.content.Context;

import com.jalrinia.android.exception.NUException;
import com.jalrinia.android.infrastructure.Event;
import com.jalrinia.android.infrastructure.EventListener;
import com.jalrinia.android.infrastructure.TaskExecutor;
import com.jalrinia.android.infrastructure.TaskFactory;
import com.jalrinia.android.tracker.EventType;
import com.jalrinia.android.tracker.NUNotificationsManager;
import com.jalrinia.android.tracker.NUTrackEvent;
import com.jalrinia.android.tracker.NUTrackObserver;
import com.jalrinia.android.tracker.NUTracker;
import com.jalrinia.android.tracker.TrackerComponent;
import com.jalrinia.android.tracker.core.internal.CoreContext;
import com.jalrinia.android.tracker.core.internal.PreferenceStore;
import com.jalrinia.android.tracker.core.internal.PushProvider;
import com.jalrinia.android.tracker.core.internal.PushRegistration;
import com.jalrinia.android.tracker.core.internal.ScreenView;
import com.jalrinia.android.tracker.core.internal.SessionState;
import com.jalrinia.android.tracker.core.rest.requests.TrackerRequest;
import com.jalrinia.android.tracker.core.rest.model.NUCommunicationResponse;
import com.jalrinia.android.tracker.core.rest.model.Platform;
import com.jalrinia.android.tracker.core.tasks.AppInitializer;
import com.jalrinia.android.tracker.core.tasks.AppInitializer.InitResult;
import com.jalrinia.android.tracker.firebase.configuration.NUNotificationRemoteMessage;
import com.jalrinia.android.tracker.firebase.configuration.PNCustomConfiguration;
import com.jalrinia.android.tracker.model.NUEvent;
import com.jalrinia.android.tracker.model.NUEventBuilder;
import com.jalrinia.android.tracker.model.NUPurchase;
import com.jalrinia.android.tracker.model.NUUser;
import com.jalrinia.android.tracker.model.NUUserVariables;
import com.jalrinia.android.util.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TrackerCore implements EventListener, NUNotificationsManager, NUTracker {
    /**
     * Filled from the application label during initialize and used as the screen-view scheme;
     * stays null if the label cannot be loaded.
     */
    static String appName;
    private static Logger LOG = LoggerFactory.getLogger(TrackerCore.class);
    /**
     * Replaced by the context from a successful initialization; components started afterwards
     * receive that new object.
     */
    CoreContext state = new CoreContext();
    RequestFactory requestHandler = new TrackerRequestFactory();
    /**
     * volatile makes the double-checked locking in getInstance see a fully constructed instance.
     */
    private volatile static TrackerCore instance = null;
    public Application application;
    private List<TrackerComponent> trackers;
    private NotificationBuilder notificationBuilder;
    private boolean initialized;
    private List<NUTrackObserver> observers;
    private final Object observersLock;

    /**
     * The LowLevelTracker is added here so dispatch and onEvent can find it before initialization;
     * registering as a listener means executor events reach onEvent.
     */
    private TrackerCore() {
        trackers = new ArrayList<>();
        trackers.add(new LowLevelTracker()); // tracker used for low level calls

        observers = new ArrayList<>();
        observersLock = new Object();

        TaskExecutor.getInstance().addListener(this);
    }

    public static TrackerCore getInstance() {
        if (instance == null) {
            synchronized (TrackerCore.class) {
                if (instance == null)
                    instance = new TrackerCore();
            }
        }
        return instance;
    }

    @Override
    public void initialize(final Application application) {
        // A repeat call is ignored only while a session is active; calling again before a session
        // exists reruns initialization.
        if (initialized && hasSession()) {
            LOG.warn("NextUser tracker already initialized!");
            return;
        }
        initialized = true;
        this.application = application;

        try {
            appName = application.getApplicationContext().getApplicationInfo().loadLabel(application.getPackageManager()).toString();
        } catch (Exception e) {
            LOG.warn("Unable to load app name");
        }

        // Initialization runs as an executor task; its outcome arrives later as an
        // APPLICATION_INITIALIZATION event in onEvent.
        AppInitializer appInitializer = new AppInitializer(state);
        TaskExecutor.getInstance().submit(appInitializer);
    }

    /**
     * The local user is set immediately and later replaced by the request payload if the request
     * succeeds.
     */
    public boolean trackUser(NUUser user) {
        state.user = user;
        return dispatch(user, EventType.TRACK_USER);
    }

    /**
     * The variables are merged into the local user, when one is set, before dispatch.
     */
    public boolean trackUserVariables(NUUserVariables userVariables) {
        if (userVariables != null && userVariables.getVariables() != null && getUser() != null) {
            for (Map.Entry<String, String> localVar : userVariables.getVariables().entrySet())
                getUser().addVariable(localVar.getKey(), localVar.getValue());
        }

        return dispatch(userVariables, EventType.TRACK_USER_VARIABLES);
    }

    public NUUser getUser() {
        if (state != null)
            return state.user;
        return null;
    }

    @Override
    public void setUser(NUUser user) {
        state.user = user;
    }

    /**
     * Screen views carry appName as scheme and the given name as path, so before initialize has
     * loaded the label they are sent with a null scheme.
     */
    public boolean trackScreen(String screenName) {
        ScreenView screenContent = new ScreenView();
        screenContent.scheme = appName;
        screenContent.path = screenName;
        return dispatch(screenContent, EventType.TRACK_SCREEN);
    }

    /**
     * A single event is wrapped in a one-element list so both entry points send the same
     * TRACK_EVENT payload shape.
     */
    public boolean trackEvent(NUEvent event) {
        return trackEvents(Arrays.asList(event));
    }

    public boolean trackEvents(List<NUEvent> events) {
        return dispatch(events, EventType.TRACK_EVENT);
    }

    public boolean trackPurchase(NUPurchase purchase) {
        return trackPurchases(Arrays.asList(purchase));
    }

    public boolean trackPurchases(List<NUPurchase> purchases) {
        return dispatch(purchases, EventType.TRACK_PURCHASE);
    }

    /**
     * Every tracking call goes through the LowLevelTracker; the returned boolean comes straight
     * from its track call.
     */
    private boolean dispatch(Object data, EventType type) {
        // dispatch to low level tracker
        return getTracker(LowLevelTracker.class).track(data, type, null);
    }


    public boolean hasSession() {
        return state != null && state.isSessionActive();
    }


    @Override
    public void disable() {
        // Stops every component but leaves them in the list, so getTracker still finds them.
        for (TrackerComponent tracker : trackers) tracker.stop();
    }

    @Override
    public void registerObserver(NUTrackObserver observer) {
        synchronized (observersLock) {
            observers.add(observer);
        }
    }

    @Override
    public void unregisterObserver(NUTrackObserver observer) {
        synchronized (observersLock) {
            observers.remove(observer);
        }
    }

    /******************
     * EVENT_LISTENER *
     * ****************/
    // application state
    @Override
    public final void onEvent(final Event event) {
        // Each case updates state only for its own event type; every event, handled or not, still
        // reaches notifyObservers at the end.
        switch (event.getType()) {
            case APPLICATION_INITIALIZATION:

                AppInitializer task = (AppInitializer) event;
                AppInitializer.InitResult result = (InitResult) task.response;
                // On failure the low-level tracker's context is cleared and no in-app components
                // are created.
                if (!result.isSuccess()) {
                    LOG.error("NUTracker Initialization exception: " + result.error);
                    getTracker(LowLevelTracker.class).context = null;
                    break;
                }
                state = result.context;
                getTracker(LowLevelTracker.class).start(state);
                // Each component is started with the new state and added to trackers by
                // createTracker; the list createTrackers returns is not kept.
                if (state.configuration.inAppMessagesEnabled)
                    createTrackers(InAppMessageCache.class, ImageLoader.class, InAppDisplayManager.class, InAppEventHandler.class);
                break;
            case SESSION_INITIALIZATION:
                Platform platformResponse = requestHandler.extractResponse(event);
                if (platformResponse.isSuccess()) {
                    // store cookie in instance variable and on disk for persistence (across sessions)
                    if (StringUtil.isEmpty(state.deviceCookie) && !StringUtil.isEmpty(platformResponse.deviceCookie))
                        PreferenceStore.putString(getInstance().application, "device_cookie_key", platformResponse.deviceCookie);
                    // The response's cookie always overwrites the in-memory value, while disk is
                    // written only when none was held and the response has one; e.g. a held cookie
                    // A and response cookie B give state B but leave the stored value untouched.
                    state.deviceCookie = platformResponse.deviceCookie;

                    state.sessionCookie = platformResponse.sessionCookie;
                    state.sessionState = SessionState.INITIALIZED;
                    state.sessionData = platformResponse.sessionData;
                }
                break;
            case TRACK_USER:
                // On success the request payload replaces state.user.
                if (event.getResponse().isSuccess()) {
                    NUUser user = (NUUser) requestHandler.extractPayload(event);
                    state.user = user;
                }
                break;
            case TRACK_USER_VARIABLES:
                // Skipped when there is no local user, since the merge writes into that user's
                // variable map.
                if (event.getResponse().isSuccess() && state.user != null) {
                    NUUserVariables userVariables = (NUUserVariables) requestHandler.extractPayload(event);
                    // The server's copy of the variables is merged over the local ones.
                    state.user.getUserVariables().getVariables().putAll(userVariables.getVariables());
                }
                break;
            case REGISTER_DEVICE_TOKEN:
                // A successful token registration triggers two more tracking calls, an
                // android_subscribed event and a matching user variable, which return through
                // onEvent as TRACK_EVENT and TRACK_USER_VARIABLES.
                if (event.getResponse().isSuccess()) {
                    NUEvent eventPN = new NUEventBuilder("android_subscribed").build();
                    trackEvent(eventPN);

                    NUUserVariables pushSubscribedUserVariables = new NUUserVariables();
                    pushSubscribedUserVariables.addVariable("android_subscribed", "true");
                    trackUserVariables(pushSubscribedUserVariables);
                }
                break;
            case TRACK_PURCHASE:
                // The follow-up is a TRACK_EVENT, so it does not re-enter this case.
                if (event.getResponse().isSuccess()) {
                    NUEvent eventPN = new NUEventBuilder("purchase_completed").build();
                    trackEvent(eventPN);
                }
                break;
        }

        notifyObservers(event);
    }

    // external
    @Override
    public final int getPriority() {
        return Integer.MIN_VALUE;
    }
    /******************
     *  EVENT_LISTENER*
     * ****************/

    private void notifyObservers(Event event) {
        if (observers.isEmpty())
            return;

        // Only TrackerRequest events are considered, and of those only the six listed types map to
        // an NUTrackEvent; others, such as REGISTER_DEVICE_TOKEN, reach no observer.
        if (event instanceof TrackerRequest) {
            EventType type = event.getType();
            NUTrackEvent nuEvent;
            switch (type) {
                case TRACK_PURCHASE:
                    nuEvent = NUTrackEvent.TRACK_PURCHASE;
                    break;
                case TRACK_EVENT:
                    nuEvent = NUTrackEvent.TRACK_EVENT;
                    break;
                case TRACK_SCREEN:
                    nuEvent = NUTrackEvent.TRACK_SCREEN;
                    break;
                case SESSION_INITIALIZATION:
                    nuEvent = NUTrackEvent.SESSION_INITIALIZATION;
                    break;
                case TRACK_USER:
                    nuEvent = NUTrackEvent.TRACK_USER;
                    break;
                case TRACK_USER_VARIABLES:
                    nuEvent = NUTrackEvent.TRACK_USER_VARIABLES;
                    break;
                default:
                    nuEvent = null;
            }

            if (nuEvent != null) {
                synchronized (observersLock) {
                    // Each observer gets the request's success flag and the mapped type, called
                    // while observersLock is held.
                    for (NUTrackObserver observer : observers)
                        observer.onTrackRequest(event.getResponse().isSuccess(), nuEvent);
                }
            }
        }
    }

    /**
     * Reads exactly the first four classes from the array; a component is returned whenever its
     * class could be instantiated, even if its start failed.
     */
    private List<TrackerComponent> createTrackers(Class... trackers) {
        List<TrackerComponent> result = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            TrackerComponent tracker = createTracker(trackers[i]);
            if (tracker != null)
                result.add(tracker);
        }
        return result;
    }

    /**
     * Synchronized on this instance; a component joins trackers only after start succeeds, and
     * exceptions are logged, not thrown.
     */
    private synchronized <T extends TrackerComponent> T createTracker(Class<T> tracker) {
        T component = null;
        if (tracker == null)
            return null;
        try {
            component = tracker.newInstance();
            component.start(state);
            trackers.add(component);
        } catch (Exception e) {
            LOG.error("NUManager initialization exception:", e);
        }
        return component;
    }

    /**
     * Matches the exact runtime class, not subclasses, and returns the first match or null.
     */
    public final <T extends TrackerComponent> T getTracker(Class<T> tracker) {
        for (TrackerComponent component : trackers)
            if (component.getClass().equals(tracker)) return (T) component;
        return null;
    }


    /******
     * PUSH *
     * ******/

    public void submitRegistrationToken(String registeredToken) {


        // The token is always tagged with the GOOGLE provider.
        PushRegistration pushRegistration = new PushRegistration();
        pushRegistration.deviceToken = registeredToken;
        pushRegistration.provider = PushProvider.GOOGLE;
        dispatch(pushRegistration, EventType.REGISTER_DEVICE_TOKEN);
    }

    public void unregisterRegistrationToken() {
        // Sent with no payload; the UNREGISTER_DEVICE_TOKENS type alone identifies the request.
        dispatch(null, EventType.UNREGISTER_DEVICE_TOKENS);
    }

    public void buildNUNotification(final Context context, final Map<String, String> data,
                                    final PNCustomConfiguration configuration,
                                    final OnBuildNotificationListener listener) {

        // Parsing and building run inside a submitted task; the listener receives either the
        // notification or the NUException, and the task returns a success response in both cases.
        TaskExecutor.getInstance().submit(TaskFactory.createTask(new Callable() {
            @Override
            public Object call() throws Exception {
                NUCommunicationResponse result = new NUCommunicationResponse(true);
                try {
                    // The parser result is cast to NUNotificationRemoteMessage; only NUException
                    // is caught, so any other exception leaves the task without reaching the
                    // listener.
                    NUNotificationRemoteMessage remoteMessage = (NUNotificationRemoteMessage) RemoteMessageParser.parse(data);
                    final Notification notification = getNotificationBuilder().createNotification(context, remoteMessage, configuration);
                    if (listener != null) {
                        listener.onBuild(notification, null);
                        return result;
                    }
                } catch (NUException e) {
                    if (listener != null)
                        listener.onBuild(null, e);
                }
                return result;
            }
        }, "build_notification"));
    }

    /**
     * Created on first use and reused for later notifications.
     */
    private NotificationBuilder getNotificationBuilder() {
        if (notificationBuilder == null)
            notificationBuilder = new NotificationBuilder();
        return notificationBuilder;
    }


}
