/*
 * Checks how tracked objects become form-style payload entries and JSON request bodies by calling
 * the static builders directly, without a network. Lists become numbered keys (a, pu, sv or pv
 * followed by an index) capped at ten entries, with names and values URL-encoded and decimal
 * points spelled out. Session bodies read a CoreContext, which the helper fills with an app id, a
 * device cookie and an API key. The in-app check reads the same context from the TrackerCore
 * singleton's state instead of taking it as an argument.
 */
package com.jalrinia.android.tracker.core;

import static com.jalrinia.android.tracker.core.PayloadBuilder.buildPayload;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.jalrinia.android.exception.NUUncheckedException;
import com.jalrinia.android.tracker.EventType;
import com.jalrinia.android.tracker.core.internal.CoreContext;
import com.jalrinia.android.tracker.core.internal.Credentials;
import com.jalrinia.android.tracker.core.internal.ScreenView;
import com.jalrinia.android.tracker.model.NUEvent;
import com.jalrinia.android.tracker.model.NUGender;
import com.jalrinia.android.tracker.model.NUPurchase;
import com.jalrinia.android.tracker.model.NUPurchaseDetails;
import com.jalrinia.android.tracker.model.NUPurchaseItem;
import com.jalrinia.android.tracker.model.NUUser;
import com.jalrinia.android.tracker.model.NUUserVariables;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PayloadBuilderTest {

    /**
     * Minimal context for the request-body builders: app id "w1", the given device cookie, and API
     * key "k1" written into the configuration by reflection.
     */
    private static CoreContext context(String deviceCookie) {
        CoreContext context = new CoreContext();
        context.credentials = new Credentials();
        context.credentials.appId = "w1";
        context.deviceCookie = deviceCookie;
        ReflectionHelpers.setField(context.configuration, "apiKey", "k1");
        return context;
    }

    @Test
    public void eventsKeepInnerEmptySlotsAndStopAtTen() {
        List<NUEvent> events = new ArrayList<>(Arrays.asList(
                new NUEvent("buy", Arrays.asList("x", "", "y", "")),
                new NUEvent("open", null),
                new NUEvent("tap", Arrays.asList("", null)),
                new NUEvent("", Collections.singletonList("x")),
                new NUEvent("say", Collections.singletonList("a b&c"))));
        // Pads the list to eleven events, one past the limit. Each padded event is named by its
        // index, so the last one kept is "e9".
        while (events.size() < 11) {
            events.add(new NUEvent("e" + events.size(), null));
        }
        Map<String, String> payload = buildPayload(EventType.TRACK_EVENT, events, null);
        // Only a0 to a9 are produced, and the eleventh event is dropped.
        assertEquals(10, payload.size());
        // Empty parameters between others keep their comma slot, while trailing empty or null ones
        // are cut. So ("x","","y","") gives "buy,x,,y", and ("",null) gives just "tap".
        assertEquals("buy,x,,y", payload.get("a0"));
        assertEquals("open", payload.get("a1"));
        assertEquals("tap", payload.get("a2"));
        assertEquals("", payload.get("a3"));
        // Values are form-encoded: the space becomes "+" and "&" becomes "%26".
        assertEquals("say,a+b%26c", payload.get("a4"));
        assertEquals("e9", payload.get("a9"));
    }

    @Test
    public void purchasesCarryItemsAndDetails() {
        NUPurchaseItem shoe = new NUPurchaseItem("red shoe");
        shoe.setSKU("s1");
        shoe.setCategory("feet");
        shoe.setPrice(9.5);
        shoe.setQuantity(2);
        shoe.setDescription("soft");
        NUPurchaseDetails details = new NUPurchaseDetails();
        details.setDiscount(1.25);
        // 1e7 prints as "1.0E7" through Double's string form, and then the point becomes "_dot_",
        // giving "1_dot_0E7".
        details.setShipping(1e7);
        details.setTax(0.5);
        details.setCurrency("EUR");
        details.setIncomplete(true);
        details.setPaymentMethod("card");
        details.setAffiliation("af");
        details.setState("st");
        details.setCity("c");
        details.setZip("z");
        NUPurchase full = new NUPurchase(19.0, Arrays.asList(shoe, new NUPurchaseItem("hat")));
        full.setDetails(details);
        NUPurchase bare = new NUPurchase(3, Collections.<NUPurchaseItem>emptyList());
        bare.setDetails(new NUPurchaseDetails());
        // Eleven purchases with the first replaced by the full one, so both the cap at ten and the
        // bare encoding can be checked.
        List<NUPurchase> purchases = new ArrayList<>(Collections.nCopies(11, bare));
        purchases.set(0, full);
        Map<String, String> payload = buildPayload(EventType.TRACK_PURCHASE, purchases, null);
        assertEquals(10, payload.size());
        // The layout is the amount, then each item as its encoded name, "=", and its set fields as
        // key:value joined by ";", so an item with no fields ends in "=". The details follow as a
        // last entry named "_", with incomplete true written as 1.
        assertEquals("19.0,red+shoe=SKU:s1;category:feet;price:9_dot_5;quantity:2;description:soft,hat="
                + ",_=discount:1_dot_25;shipping:1_dot_0E7;tax:0_dot_5;currency:EUR;incomplete:1;method:card"
                + ";affiliation:af;state:st;city:c;zip:z", payload.get("pu0"));
        // Default details still write incomplete as 0, while unset fields are left out.
        assertEquals("3.0,_=incomplete:0", payload.get("pu9"));
        try {
            // An item with an empty name makes the whole build throw, even though the first item
            // is valid.
            buildPayload(EventType.TRACK_PURCHASE, Collections.singletonList(
                    new NUPurchase(1, Arrays.asList(shoe, new NUPurchaseItem(""))
            )), null);
            fail("an unnamed item is refused");
        } catch (NUUncheckedException expected) {
        }
    }

    @Test
    public void userFieldsAndVariables() {
        NUUser user = new NUUser("u1");
        user.setEmail("a@b.c");
        user.setName("");
        user.setGender(NUGender.FEMALE);
        user.setAge(30);
        user.addVariable("plan", "gold");
        user.addVariable("seats", null);
        Map<String, String> payload = buildPayload(EventType.TRACK_USER, user, null);
        // Unset and empty fields are dropped, which is why the empty name is missing. Female is
        // written as 1 and male as 0, and variables go to separate sv keys in the order they were
        // added.
        assertEquals("uid=u1,email=a@b.c,gender=1,age=30", payload.get("s"));
        assertEquals("plan=gold", payload.get("sv0"));
        // A null variable value is written as the text "null".
        assertEquals("seats=null", payload.get("sv1"));
        assertEquals(3, payload.size());
        NUUser male = new NUUser("u2");
        male.setGender(NUGender.MALE);
        assertEquals(Collections.singletonMap("s", "uid=u2,gender=0"), buildPayload(EventType.TRACK_USER, male, null));
        NUUserVariables variables = new NUUserVariables();
        variables.addVariable("a", "1");
        variables.addVariable("b", "2");
        payload = buildPayload(EventType.TRACK_USER_VARIABLES, variables, null);
        // Copied into a TreeMap so the key order in the printed map is fixed.
        assertEquals("{sv0=a=1, sv1=b=2}", new java.util.TreeMap<>(payload).toString());
    }

    @Test
    public void screenIsAPageViewUnderTheSchemeWithoutSpaces() {
        ScreenView screen = new ScreenView();
        screen.scheme = "My App";
        screen.path = "Home";
        // The scheme has its spaces removed and is prefixed with "android-"; a null scheme leaves
        // that part empty.
        assertEquals("android-MyApp://Home", buildPayload(EventType.TRACK_SCREEN, screen, null).get("pv0"));
        screen.scheme = null;
        assertEquals("android-://Home", buildPayload(EventType.TRACK_SCREEN, screen, null).get("pv0"));
    }

    @Test
    public void sessionBodyCarriesTrackingIdAndCookieOnlyOnceKnown() throws Exception {
        // Clears the singleton's application so the body is built from the given context alone.
        TrackerCore.getInstance().application = null;
        CoreContext context = context("");
        JSONObject body = new JSONObject(PayloadBuilder.buildRequestBody(EventType.SESSION_INITIALIZATION, null, context));
        JSONObject data = new JSONObject(body.getString("data"));
        assertEquals("w1", data.getString("tid"));
        // With no device cookie known yet, "dc" is left out of the data.
        assertFalse(data.has("dc"));
        assertEquals("1.0.0", data.getString("nuv"));
        assertEquals("android", data.getString("mobile"));
        assertEquals("k1", body.getString("api-key"));
        context.user = new NUUser("u1");
        context.deviceCookie = "d1";
        context.sessionCookie = "s1";
        body = new JSONObject(PayloadBuilder.buildRequestBody(EventType.SESSION_INITIALIZATION, null, context));
        data = new JSONObject(body.getString("data"));
        // Once a user and cookies are set, the tid is no longer the bare app id. The device and
        // session cookies then appear both inside the data and at the top level of the body.
        assertEquals("w1+dTE=\n", data.getString("tid"));
        assertEquals("d1", data.getString("dc"));
        assertEquals("d1", body.getString("dc"));
        assertEquals("s1", body.getString("sc"));
    }

    @Test
    public void inAppCheckSendsEventNamesWithCookieAndKey() {
        // Null and empty event lists both give null, so no check is built.
        assertNull(PayloadBuilder.buildInAppCheckJson(null));
        assertNull(PayloadBuilder.buildInAppCheckJson(Collections.emptyList()));
        // The check reads the singleton's state, so the context is installed there first.
        TrackerCore.getInstance().state = context("d1");
        // Only event names are sent and their parameters are dropped. The wid field carries the
        // API key from the configuration.
        assertEquals("{\"events\":[\"open\",\"buy\"],\"device_cookie\":\"d1\",\"wid\":\"k1\"}", PayloadBuilder.buildInAppCheckJson(
                Arrays.asList(new NUEvent("open", null), new NUEvent("buy", Collections.singletonList("x")))));
    }
}
