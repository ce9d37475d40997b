/*
 * Turns tracker data into the strings and maps sent to the collection service, mostly as comma- or
 * semicolon-joined fields. buildPayload picks an encoder by EventType and returns a map of short
 * keys to values, and buildRequestBody wraps that map, serialized as a JSON string, in an outer
 * object with the cookies and API key from the CoreContext. Users and subscriber devices are read
 * by reflection over their declared fields, with a @SerializedName value used as the key when
 * present. Separate builders make the push-token JSON and the in-app message check JSON, which
 * reads its cookie and key from the TrackerCore singleton rather than a passed context.
 */
package com.jalrinia.android.tracker.core;

import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.jalrinia.android.exception.NUUncheckedException;
import com.jalrinia.android.tracker.EventType;
import com.jalrinia.android.tracker.core.internal.NUInAppMsgCheckEvent;
import com.jalrinia.android.tracker.core.internal.NUSubscriberDevice;
import com.jalrinia.android.tracker.core.internal.DeviceType;
import com.jalrinia.android.tracker.core.internal.ScreenView;
import com.jalrinia.android.tracker.core.internal.CoreContext;
import com.jalrinia.android.tracker.core.internal.PushRegistration;
import com.jalrinia.android.tracker.model.NUEvent;
import com.jalrinia.android.tracker.model.NUGender;
import com.jalrinia.android.tracker.model.NUPurchase;
import com.jalrinia.android.tracker.model.NUPurchaseDetails;
import com.jalrinia.android.tracker.model.NUPurchaseItem;
import com.jalrinia.android.tracker.model.NUUser;
import com.jalrinia.android.tracker.model.NUUserVariables;
import com.jalrinia.android.util.StringUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public final class PayloadBuilder {

    /**
     * Swaps the decimal point for a marker so amounts do not break the field syntax; 12.5 becomes
     * "12_dot_5", and null stays null so callers can skip the field.
     */
    private static String formatAmount(Double amount) {
        return (amount != null) ? amount.toString().replace(".", "_dot_") : null;
    }

    /**
     * Empty values are dropped so no bare "name:" entry reaches the joined string.
     */
    private static void addParam(List<String> list, String value, String name) {
        if (!StringUtil.isEmpty(value)) {
            list.add(name + ":" + value);
        }
    }

    /**
     * Encodes at most the first ten events as keys a0 to a9; any further events in the list are
     * not sent.
     */
    private static Map<String, String> eventParams(List<NUEvent> events) {
        Map<String, String> ret = new HashMap<>();
        int numOfEvents = events.size() > 10 ? 10 : events.size();
        for (int i = 0; i < numOfEvents; ++i) {
            NUEvent event = events.get(i);
            ret.put("a" + i, encodeEvent(event));
        }
        return ret;
    }

    /**
     * Same ten-item cap as events, with keys pu0 to pu9.
     */
    private static Map<String, String> purchaseParams(List<NUPurchase> purchases) {
        Map<String, String> ret = new HashMap<>();
        int numOfPurchases = purchases.size() > 10 ? 10 : purchases.size();
        for (int i = 0; i < numOfPurchases; ++i) {
            NUPurchase purchase = purchases.get(i);
            ret.put("pu" + i, encodePurchase(purchase));
        }
        return ret;
    }

    private static Map<String, String> userVariableParams(NUUserVariables variables) {
        return userVariablesMap(variables);
    }

    /**
     * Reads every non-null declared field by reflection and joins name=value pairs with commas;
     * fields of superclasses are not included because getDeclaredFields does not return them.
     */
    private static String deviceParams(NUSubscriberDevice device) {
        List<String> parts = new ArrayList<>();
        try {
            Field[] fields = device.getClass().getDeclaredFields();
            for (Field field : fields) {
                field.setAccessible(true);
                Object value = field.get(device);
                if (value != null) {
                    SerializedName serializedName = field.getAnnotation(SerializedName.class);
                    String n = serializedName == null ? field.getName() : serializedName.value();
                    // The mobile and tablet fields are read as Boolean and sent as "1" or "0"
                    // instead of "true" or "false".
                    if (field.getName().equals("mobile") || field.getName().equals("tablet")) {
                        parts.add(n + "=" + (((Boolean) value) ? "1" : "0"));
                    } else {
                        parts.add(n + "=" + value);
                    }
                }
            }
        } catch (IllegalAccessException e) {
            // Reflection failures are rethrown unchecked, so callers need no throws clause.
            throw new NUUncheckedException(e.getMessage());
        }
        return StringUtil.join(parts, ",");
    }

    /**
     * Produces the event name followed by comma-prefixed, URL-encoded parameters, or "" when there
     * is no name.
     */
    private static String encodeEvent(NUEvent event) {
        if (event == null || StringUtil.isEmpty(event.getEventName())) {
            return "";
        }
        if (event.getParameters() == null || event.getParameters().isEmpty()) {
            return event.getEventName();
        }
        // Finds the last non-empty parameter so trailing empty ones are dropped, while empty
        // parameters before it keep an empty slot; with name "buy" and parameters ["a", "", "b",
        // ""], lastIndex is 2 and the result is "buy,a,,b" if "a" and "b" encode to themselves.
        Integer lastIndex = null;
        for (int i = event.getParameters().size() - 1; i >= 0; i--) {
            if (!StringUtil.isEmpty(event.getParameters().get(i))) {
                lastIndex = i;
                break;
            }
        }
        if (lastIndex == null) {
            return event.getEventName();
        }
        StringBuilder eventBuilder = new StringBuilder("");
        for (String param : event.getParameters().subList(0, lastIndex + 1)) {
            eventBuilder.append(",");
            String encodedParam = StringUtil.toURLEncodedString(param);
            if (!StringUtil.isEmpty(encodedParam)) {
                eventBuilder.append(encodedParam);
            }
        }
        return event.getEventName() + eventBuilder.toString();
    }

    /**
     * Builds the total followed by one ",name=key:value;..." segment per item and an optional
     * ",_=..." segment for purchase details; an item "Hat" with price 9.99 and quantity 2 gives
     * ",Hat=price:9_dot_99;quantity:2".
     */
    private static String encodePurchase(NUPurchase purchase) {
        StringBuilder productsValue = new StringBuilder();
        for (NUPurchaseItem product : purchase.getItems()) {
            // An item without a product name stops the whole purchase with an unchecked exception.
            if (StringUtil.isEmpty(product.getProductName())) {
                throw new NUUncheckedException("NUPurchaseItem Name must be defined!");
            }
            String name = StringUtil.toURLEncodedString(product.getProductName());
            // When the encoded name comes back empty the item is written as a bare comma with none
            // of its attributes.
            if (StringUtil.isEmpty(name)) {
                name = "";
            } else {
                List<String> items = new ArrayList<>();
                addParam(items, product.getSKU(), "SKU");
                addParam(items, product.getCategory(), "category");
                if (product.getPrice() != null) {
                    items.add("price:" + formatAmount(product.getPrice()));
                }
                if (product.getQuantity() != null) {
                    items.add("quantity:" + product.getQuantity());
                }
                addParam(items, product.getDescription(), "description");
                name += "=" + StringUtil.join(items, ";");
            }
            productsValue.append("," + name);
        }
        if (purchase.getDetails() != null) {
            productsValue.append(",");
            NUPurchaseDetails details = purchase.getDetails();
            List<String> items = new ArrayList<>();
            if (details.getDiscount() != null) {
                items.add("discount:" + formatAmount(details.getDiscount()));
            }
            if (details.getShipping() != null) {
                items.add("shipping:" + formatAmount(details.getShipping()));
            }
            if (details.getTax() != null) {
                items.add("tax:" + formatAmount(details.getTax()));
            }
            addParam(items, details.getCurrency(), "currency");
            // The incomplete flag is always written, so a details segment is never empty once
            // details are present.
            items.add("incomplete:" + (details.isIncomplete() ? "1" : "0"));
            addParam(items, details.getPaymentMethod(), "method");
            addParam(items, details.getAffiliation(), "affiliation");
            addParam(items, details.getState(), "state");
            addParam(items, details.getCity(), "city");
            addParam(items, details.getZip(), "zip");
            productsValue.append("_=" + StringUtil.join(items, ";"));
        }
        return purchase.getTotalAmount() + productsValue.toString();
    }

    /**
     * Gives appId, or appId + "+" + Base64 of the identifier when one is set. Base64.DEFAULT
     * output ends with a line terminator.
     */
    public static String trackingId(CoreContext context) {
        String id = context.credentials.appId;
        if (context.user != null && !StringUtil.isEmpty(context.user.getIdentifier())) {
            id += "+" + Base64.encodeToString(context.user.getIdentifier().getBytes(), Base64.DEFAULT);
        }
        return id;
    }

    /**
     * Reflects over the user's declared fields like deviceParams, but also skips empty strings and
     * the userVariables field, which buildPayload sends separately as sv keys.
     */
    private static String userParams(NUUser user) {
        List<String> parts = new ArrayList<>();
        try {
            Field[] fields = user.getClass().getDeclaredFields();
            for (Field field : fields) {
                field.setAccessible(true);
                if (field.getName().equals("userVariables")) continue;
                Object value = field.get(user);
                if (value == null) continue;
                if ((value instanceof String)
                        && StringUtil.isEmpty((String) value)) {
                    continue;
                }
                if (field.getName().equals("gender")) {
                    NUGender g = (NUGender) value;
                    // Any gender other than MALE is sent as "1", and this key ignores
                    // @SerializedName.
                    parts.add("gender=" + (g.equals(NUGender.MALE) ? "0" : "1"));
                } else {
                    SerializedName serializedName = field.getAnnotation(SerializedName.class);
                    String n = serializedName == null ? field.getName() : serializedName.value();
                    parts.add(n + "=" + value);
                }
            }
        } catch (IllegalAccessException e) {
            throw new NUUncheckedException(e.getMessage());
        }
        return StringUtil.join(parts, ",");
    }

    /**
     * Numbers each variable as sv0, sv1 and so on in the map's iteration order, so {"plan":
     * "gold"} yields sv0 = "plan=gold"; a null holder or map gives null, not an empty map.
     */
    private static Map<String, String> userVariablesMap(NUUserVariables variables) {
        if (variables == null || variables.getVariables() == null) {
            return null;
        }
        Map<String, String> map = new HashMap<>();
        int i = 0;
        for (Map.Entry<String, String> entry : variables.getVariables().entrySet()) {
            map.put("sv" + i, entry.getKey() + "=" + entry.getValue());
            i++;
        }
        return map;
    }

    /**
     * The payload map is written into an inner JSON object that is then stored as a string under
     * "data", so the server sees a nested, escaped JSON document.
     */
    public static String buildRequestBody(EventType type, Object data, CoreContext context) {
        try {
            JSONObject json = new JSONObject();
            JSONObject dataJSON = new JSONObject();
            dataJSON.put("nuv", context.getNuv(TrackerCore.getInstance().application));
            dataJSON.put("mobile", DeviceType.ANDROID.value.toLowerCase());
            Map<String, String> payload = buildPayload(type, data, context);
            // A null payload, which TRACK_USER_VARIABLES can return, still yields a body holding
            // only nuv and mobile.
            if (payload != null && !payload.isEmpty()) {
                for (Map.Entry<String, String> entry : payload.entrySet()) {
                    dataJSON.put(entry.getKey(), entry.getValue());
                }
            }
            json.put("data", dataJSON.toString());
            // With Android's JSONObject a null cookie removes the key instead of writing a JSON
            // null.
            json.put("dc", context.deviceCookie);
            json.put("sc", context.sessionCookie);
            json.put("api-key", context.getApiKey());
            return json.toString();
        } catch (Exception e) {
            throw new NUUncheckedException(e.getMessage(), e);
        }
    }

    /**
     * data has to be the type each case casts it to, otherwise a ClassCastException is thrown.
     */
    public static Map<String, String> buildPayload(EventType type, Object data, CoreContext context) {
        switch (type) {
            case TRACK_USER: {
                NUUser user = (NUUser) data;
                Map<String, String> map = new HashMap<>();
                map.put("s", userParams(user));
                // This check is required because userVariablesMap returns null for a missing map
                // and HashMap.putAll(null) throws.
                if (user.getUserVariables() != null && user.getUserVariables().getVariables() != null && !user.getUserVariables().getVariables().isEmpty()) {
                    map.putAll(userVariablesMap(user.getUserVariables()));
                }
                return map;
            }
            case TRACK_SCREEN: {
                ScreenView screenView = (ScreenView) data;
                Map<String, String> map = new HashMap<>();
                final String scheme = StringUtil.isEmpty(screenView.scheme) ? "" : screenView.scheme.replace(" ", "");
                final String val = String.format("android-%s://%s", scheme, screenView.path);
                map.put("pv0", val);
                return map;
            }
            case TRACK_EVENT: {
                List<NUEvent> events = (List<NUEvent>) data;
                return eventParams(events);
            }
            case TRACK_PURCHASE: {
                List<NUPurchase> purchases = (List<NUPurchase>) data;
                return purchaseParams(purchases);
            }
            case TRACK_USER_VARIABLES: {
                NUUserVariables userVars = (NUUserVariables) data;
                return userVariableParams(userVars);
            }
            case TRACK_USER_DEVICE: {
                NUSubscriberDevice device = (NUSubscriberDevice) data;
                Map<String, String> map = new HashMap<>();
                map.put("sd", deviceParams(device));
                return map;
            }
            case SESSION_INITIALIZATION: {
                Map<String, String> payload = new HashMap<>();
                payload.put("tid", trackingId(context));
                // The device cookie is only included once one exists, letting the server tell a
                // first session from a returning device.
                if (!StringUtil.isEmpty(context.deviceCookie)) {
                    payload.put("dc", context.deviceCookie);
                }
                return payload;
            }
            default:
                throw new NUUncheckedException("Unsupported payload generation!");
        }
    }

    public static String buildTokenJson(PushRegistration registration) {
        if (registration == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject();
            json.put("token", registration.deviceToken);
            json.put("provider", registration.provider.value);
            return json.toString();
        } catch (Exception e) {
            throw new NUUncheckedException(e.getMessage(), e);
        }
    }

    /**
     * Sends only the event names, with the device cookie and API key taken from the TrackerCore
     * singleton's state; a null or empty list yields a null body.
     */
    public static String buildInAppCheckJson(Object data) {
        if (data == null) {
            return null;
        } else {
            List<NUEvent> events = (List<NUEvent>) data;
            if (events.isEmpty()) {
                return null;
            } else {
                NUInAppMsgCheckEvent checkEvent = new NUInAppMsgCheckEvent();
                checkEvent.setEvents(new ArrayList<String>());
                for (NUEvent event : events) {
                    checkEvent.getEvents().add(event.getEventName());
                }
                checkEvent.setDeviceCookie(TrackerCore.getInstance().state.deviceCookie);
                checkEvent.setWid(TrackerCore.getInstance().state.getApiKey());
                return new Gson().toJson(checkEvent);
            }
        }
    }
}
