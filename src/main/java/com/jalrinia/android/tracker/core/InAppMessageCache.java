/*
 * Persists the in-app message list and a list of SHA strings as JSON in two cache files and reads
 * them back. Either start or the FileStorage constructor must run before any read or save, because
 * both resolve the two files that every read and save uses; the no-argument constructor leaves
 * them unset. Reads hold a per-list lock and return null when a file has no content. The
 * package-private save methods replace a file by deleting its content and writing fresh JSON.
 * Failures are logged and rethrown as InAppMessageException, except in getMessageById, which
 * swallows them and returns null.
 */
package com.jalrinia.android.tracker.core;

import com.google.gson.reflect.TypeToken;
import com.jalrinia.android.tracker.FileStorage;
import com.jalrinia.android.tracker.TrackerComponent;
import com.jalrinia.android.tracker.core.internal.CoreContext;
import com.jalrinia.android.tracker.iam.exception.InAppMessageException;
import com.jalrinia.android.tracker.iam.model.InAppMessage;
import com.jalrinia.android.tracker.iam.view.InAppMsgData;
import com.jalrinia.android.util.GsonUtils;
import com.jalrinia.android.util.IOUtil;
import com.jalrinia.android.util.StringUtil;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Collection;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InAppMessageCache implements TrackerComponent {
    static Logger LOG = LoggerFactory.getLogger(InAppMessageCache.class);

    /**
     * Separate locks let a message read and a SHA read run at the same time; cacheLock guards only
     * inAppView.
     */
    private final Object messagesLock = new Object(), shaLock = new Object();
    final Object cacheLock = new Object();
    /**
     * Nothing in this class assigns it; getInAppView returns it under cacheLock.
     */
    InAppMsgData inAppView;
    private FileStorage appCache;
    private File  messagesFile, shaFile;

    public InAppMessageCache() {}

    public InAppMessageCache(FileStorage appCache) {
        this.appCache = appCache;
        setupFiles(appCache);
    }

    @Override
    public final void start(CoreContext context) {
        appCache = context.storage;
        setupFiles(appCache);
    }

    /**
     * Both files sit in the InAppMessages cache group and differ only by name, so the constructor
     * and start resolve the same pair.
     */
    private void setupFiles(FileStorage appCache) {
        messagesFile = appCache.getCacheFile("InAppMessages", "iams_json");
        shaFile = appCache.getCacheFile("InAppMessages", "sha_json");
    }

    @Override
    public final void stop() {}

    /**
     * Scans a freshly deserialized list on every call; a missing file, an empty list, no matching
     * id or a read failure all give null.
     */
    public final InAppMessage getMessageById(int id) {
        try {
            List<InAppMessage> messages = getMessages();
            if (messages != null && !messages.isEmpty()) {
                for (InAppMessage message : messages)
                    if (message.getId() == id) return message;
            }
        } catch (InAppMessageException e) {
            LOG.warn("Could not fetch inAppMessage #" + id, e);
        }
        return null;
    }

    /**
     * The TypeToken supplies the generic List<InAppMessage> type that Gson needs, which a plain
     * class literal cannot carry.
     */
    public final List<InAppMessage> getMessages() throws InAppMessageException {
        synchronized (messagesLock) {
            try {
                String jsonStr = readFile(messagesFile);
                if (StringUtil.isEmpty(jsonStr))
                    return null;
                Type type = new TypeToken<List<InAppMessage>>() {
                }.getType();
                return GsonUtils.deserializeJSONObject(jsonStr,type);
            } catch (Exception e) {
                LOG.warn("Could not fetch inAppMessages from app cache:", e);
                throw new InAppMessageException(e);
            }
        }
    }

    public final List<String> getShaList() throws InAppMessageException {
        synchronized (shaLock) {
            try {
                String jsonStr = readFile(shaFile);
                if (StringUtil.isEmpty(jsonStr))
                    return null;
                Type type = new TypeToken<List<String>>() {
                }.getType();
                return GsonUtils.deserializeJSONObject(jsonStr,type);
            } catch (Exception e) {
                LOG.warn("Could not fetch sha list from app cache:", e);
                throw new InAppMessageException(e);
            }
        }
    }

    public final InAppMsgData getInAppView() {
        synchronized (cacheLock) {
            return inAppView;
        }
    }

    /**
     * Returns null instead of reading when the storage reports no content, which the getters pass
     * on as a null list.
     */
    private String readFile(File f) throws IOException {
        if (appCache.hasContent(f)) return IOUtil.readFromFile(f);
        return null;
    }

    /**
     * Replaces the whole file: existing content is deleted, then the collection is serialized to
     * JSON and written; any serialization or IO failure is logged and rethrown as
     * InAppMessageException.
     */
    final void saveMessages(Collection<InAppMessage> messages) throws InAppMessageException {
        try {
            if (appCache.hasContent(messagesFile))
                appCache.deleteFiles(messagesFile);
            String json = GsonUtils.serializeJSONObject(messages);
            IOUtil.writeToFile(messagesFile,json);
        } catch (Exception e) {
            LOG.warn("Could not persist messages to app cache:", e);
            throw new InAppMessageException(e);
        }
    }

    /**
     * Same delete-then-write sequence as saveMessages, applied to the SHA file.
     */
    final void saveShaList(Collection<String> shaList) throws InAppMessageException {
        try {
            if (appCache.hasContent(shaFile))
                appCache.deleteFiles(shaFile);
            String json = GsonUtils.serializeJSONObject(shaList);
            IOUtil.writeToFile(shaFile,json);
        } catch (Exception e) {
            LOG.warn("Could not persist sha list to app cache:", e);
            throw new InAppMessageException(e);
        }
    }
}
