/*
 * Immutable language pair; BaseApplication stores it as Gson JSON, whose keys flag and flagId
 * follow these field names.
 */
package com.dorterio.mangatranslator.model;

/** A language: its display name and its code ("none" when unset). */
public class FlagModel {
    private final String flag;
    private final String flagId;

    public FlagModel(String flag, String flagId) {
        this.flag = flag;
        this.flagId = flagId;
    }

    public String getFlag() {
        return flag;
    }

    public String getFlagId() {
        return flagId;
    }
}
