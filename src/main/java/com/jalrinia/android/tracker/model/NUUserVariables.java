/*
 * Thin wrapper over an insertion-ordered map. Adding an existing key replaces its value but keeps
 * its first position, and getVariables hands out the live map, not a copy.
 */
package com.jalrinia.android.tracker.model;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Custom user variables; they keep the order they were added in.
 */
public final class NUUserVariables {

    private Map<String, String> variables = new LinkedHashMap<>();

    public Map<String, String> getVariables() {
        return variables;
    }

    public void addVariable(String key, String value) {
        variables.put(key, value);
    }
}
