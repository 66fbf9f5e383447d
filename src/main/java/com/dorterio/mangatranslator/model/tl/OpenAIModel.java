/*
 * Gson request body whose field names become the JSON keys model, messages and temperature;
 * messages serialises as an array of role and content objects in the given order.
 */
package com.dorterio.mangatranslator.model.tl;

/** Chat completion request body (serialised with Gson). */
public class OpenAIModel {
    private final String model;
    private final Message[] messages;
    private final float temperature;

    public OpenAIModel(String model, Message[] messages, float temperature) {
        this.model = model;
        this.messages = messages;
        this.temperature = temperature;
    }

    /** One chat message: role and content. */
    public static class Message {
        private final String role;
        private final String content;

        public Message(String role, String content) {
            this.role = role;
            this.content = content;
        }
    }
}
