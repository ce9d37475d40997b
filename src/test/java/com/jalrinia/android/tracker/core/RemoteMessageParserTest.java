/*
 * Checks that the parser picks a message type from the data key: _nu_rn yields a notification
 * message, _nu_ri an in-app message, and _nu_rn wins when both are present. A missing map, key or
 * value gives null, and unreadable JSON becomes an NUException that wraps the parse error.
 */
package com.jalrinia.android.tracker.core;

import static com.jalrinia.android.tracker.core.RemoteMessageParser.parse;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.jalrinia.android.exception.NUException;
import com.jalrinia.android.tracker.firebase.configuration.NUMobileInAppMsgRemoteMessage;
import com.jalrinia.android.tracker.firebase.configuration.NUNotificationRemoteMessage;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RemoteMessageParserTest {

    /**
     * Takes alternating keys and values; an odd count would index past the end of the array.
     */
    private static Map<String, String> data(String... pairs) {
        Map<String, String> data = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            data.put(pairs[i], pairs[i + 1]);
        }
        return data;
    }

    @Test
    public void keyChoosesTheMessageKind() throws Exception {
        String notification = "{\"android\":{\"notification\":{\"tag\":\"12\",\"title\":\"Hi\"}},"
                + "\"clicked\":[{\"name\":\"open\",\"params\":[\"a\"]}]}";
        // Both keys are present, and the notification one is chosen.
        NUNotificationRemoteMessage parsed = (NUNotificationRemoteMessage) parse(data("_nu_rn", notification, "_nu_ri", "{}"));
        assertEquals("12", parsed.getAndroidConfig().getNotification().getTag());
        assertEquals("a", parsed.getClickedTrackActions().get(0).getParameters().get(0));
        assertEquals("abc", ((NUMobileInAppMsgRemoteMessage) parse(data("_nu_ri", "{\"sha\":\"abc\"}"))).getShaKey());
    }

    @Test
    public void nothingToParseGivesNull() throws Exception {
        assertNull(parse(null));
        assertNull(parse(data()));
        assertNull(parse(data("other", "{}")));
        // An empty or null value counts as nothing to parse, the same as a missing key.
        assertNull(parse(data("_nu_rn", "")));
        assertNull(parse(data("_nu_ri", null)));
    }

    @Test
    public void badJsonIsAnNUException() {
        try {
            parse(data("_nu_ri", "{sha"));
            fail("bad JSON parsed");
        } catch (NUException e) {
            // The underlying parse error is kept as the cause.
            assertNotNull(e.getCause());
        }
    }
}
