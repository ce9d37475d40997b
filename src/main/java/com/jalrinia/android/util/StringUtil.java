/*
 * Null-tolerant string helpers: an emptiness check, joining with a separator, and URL form
 * encoding.
 */
package com.jalrinia.android.util;

import com.jalrinia.android.exception.NUUncheckedException;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collection;
import java.util.Iterator;

public final class StringUtil {

    private StringUtil() { }

    public static boolean isEmpty(String str) {
        // Only null and the zero-length string count; a string of spaces is not empty here.
        return str == null || str.length() == 0;
    }

    /**
     * Joins in the collection's iteration order; an empty collection gives "".
     */
    public static String join(Collection<String> parts, String separator) {
        // The separator is appended only when another element follows, so none appears at either
        // end. A null element is appended as "null".
        StringBuilder builder = new StringBuilder();
        Iterator<String> iterator = parts.iterator();
        while (iterator.hasNext()) {
            builder.append(iterator.next());
            if (iterator.hasNext()) {
                builder.append(separator);
            }
        }
        return builder.toString();
    }

    /**
     * UTF-8 form encoding (a space becomes "+"); null stays null.
     */
    public static String toURLEncodedString(String str) {
        if (str == null) {
            return null;
        }
        try {
            return URLEncoder.encode(str, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported on the JVM, so this only wraps the checked exception into
            // the unchecked NUUncheckedException for callers.
            throw new NUUncheckedException(e.getMessage(), e);
        }
    }
}
