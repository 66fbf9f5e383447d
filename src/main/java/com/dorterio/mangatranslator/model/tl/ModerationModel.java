/*
 * Gson request body with two fields and no getters, since only serialisation reads them.
 */
package com.dorterio.mangatranslator.model.tl;

/** Moderation request body (serialised with Gson). */
public class ModerationModel {
    private final String input;
    private final String model;

    public ModerationModel(String input, String model) {
        this.input = input;
        this.model = model;
    }
}
