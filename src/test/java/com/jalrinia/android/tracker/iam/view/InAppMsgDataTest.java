package com.jalrinia.android.tracker.iam.view;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.jalrinia.android.tracker.iam.exception.InAppException;
import com.jalrinia.android.tracker.iam.model.InAppMessage;
import com.jalrinia.android.util.GsonUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InAppMsgDataTest {

    private static InAppMsgData data(String body) throws InAppException {
        return new InAppMsgData(GsonUtils.<InAppMessage>deserializeJSONObject("{\"id\":1" + body + "}", InAppMessage.class));
    }

    @Test
    public void coverOrTitleWithContentIsShown() throws Exception {
        InAppMsgData cover = data(",\"body\":{\"cover\":{\"url\":\"u\"}}");
        assertTrue(cover.isCoverOnly());
        assertFalse(cover.hasText());
        assertNull(cover.getClickConfiguration());
        InAppMsgData text = data(",\"body\":{\"title\":{\"text\":\"T\"},\"content\":{\"text\":\"C\"},\"cover\":{\"url\":\"\"}}");
        assertTrue(text.hasText());
        assertFalse(text.isCoverOnly());
        assertFalse(data(",\"body\":{\"cover\":{\"url\":\"u\"},\"header\":{\"text\":\"H\"}}").isCoverOnly());
    }

    @Test
    public void otherShapesAreRefused() throws Exception {
        try {
            data("");
            fail("no body accepted");
        } catch (InAppException expected) {
        }
        for (String body : new String[]{"{\"title\":{\"text\":\"T\"}}", "{\"title\":{\"text\":\"T\"},\"content\":{\"text\":\"\"}}", "{}"}) {
            try {
                data(",\"body\":" + body);
                fail(body + " accepted");
            } catch (UnsupportedOperationException expected) {
            }
        }
    }
}
