/*
 * Profile of one tracked user, keyed by the identifier given at construction. The optional
 * attributes are write-only here and stay null until set. Custom variables live in a separate
 * NUUserVariables object that is created lazily on the first addVariable, so getUserVariables
 * returns null for a user who never added one.
 */
package com.jalrinia.android.tracker.model;

import com.google.gson.annotations.SerializedName;

/**
 * Every field except userVariables is sent as "name=value" (the SerializedName if there is one),
 * so this class holds no other fields, static ones included.
 */
public final class NUUser {

    @SerializedName("uid")
    private String identifier;
    private String email;
    private String name;
    private NUGender gender;
    /**
     * Boxed so that a missing age is null rather than 0.
     */
    private Integer age;

    private NUUserVariables userVariables;

    public NUUser(String identifier) {
        this.identifier = identifier;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setGender(NUGender gender) {
        this.gender = gender;
    }

    public void setAge(Integer age) {
        this.age = age;
    }

    public NUUserVariables getUserVariables() {
        return userVariables;
    }

    public void addVariable(String key, String value) {
        if (userVariables == null) {
            userVariables = new NUUserVariables();
        }
        userVariables.addVariable(key, value);
    }
}
