/*
 * Tests InAppMessageCache on a real FileStorage. Messages and the sha list start out null, and
 * each save replaces the whole stored list. A lookup by id returns null for unknown ids. A corrupt
 * message file makes getMessages throw InAppMessageException, while getMessageById still answers
 * null.
 */
package com.jalrinia.android.tracker.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.google.gson.reflect.TypeToken;
import com.jalrinia.android.tracker.FileStorage;
import com.jalrinia.android.tracker.iam.exception.InAppMessageException;
import com.jalrinia.android.tracker.iam.model.InAppMessage;
import com.jalrinia.android.util.GsonUtils;
import com.jalrinia.android.util.IOUtil;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InAppMessageCacheTest {
    private final FileStorage storage = new FileStorage(RuntimeEnvironment.getApplication());
    private final InAppMessageCache cache = new InAppMessageCache(storage);

    /**
     * The TypeToken keeps the List element type, so Gson builds InAppMessage objects rather than
     * generic maps.
     */
    private static List<InAppMessage> messages(String json) {
        return GsonUtils.deserializeJSONObject(json, new TypeToken<List<InAppMessage>>() {
        }.getType());
    }

    @Test
    public void messagesAreSavedReplacedAndFoundById() throws Exception {
        assertNull(cache.getMessages());
        assertNull(cache.getMessageById(1));
        cache.saveMessages(messages("[{\"id\":1,\"backgroundColor\":\"#fff\"},{\"id\":2,\"backgroundColor\":\"#000\"}]"));
        assertEquals(2, cache.getMessages().size());
        assertEquals("#000", cache.getMessageById(2).getBackgroundColor());
        assertNull(cache.getMessageById(3));
        // Saving a one-element list drops ids 1 and 2, which shows that saving replaces the list
        // instead of appending to it.
        cache.saveMessages(messages("[{\"id\":3}]"));
        assertEquals(1, cache.getMessages().size());
        assertEquals(3, cache.getMessageById(3).getId());
    }

    @Test
    public void shaListIsSavedAndReplaced() throws Exception {
        assertNull(cache.getShaList());
        cache.saveShaList(Arrays.asList("a", "b"));
        assertEquals(Arrays.asList("a", "b"), cache.getShaList());
        cache.saveShaList(Arrays.asList("c"));
        assertEquals(Arrays.asList("c"), cache.getShaList());
    }

    @Test
    public void unreadableCacheFailsButLookupGivesNull() throws Exception {
        // Writes straight into the file that the cache reads messages from, bypassing
        // saveMessages.
        IOUtil.writeToFile(storage.getCacheFile("InAppMessages", "iams_json"), "{not json");
        try {
            cache.getMessages();
            fail("bad cache read");
        } catch (InAppMessageException expected) {
        }
        // The lookup swallows the read failure and reports no message.
        assertNull(cache.getMessageById(1));
    }
}
