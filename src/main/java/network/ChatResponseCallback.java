/*
 * Handles the HTTP replies of both steps of an OpenAI-style translation. A moderation reply is
 * checked for its first result's flagged value and, when clear, starts the chat request through
 * Translator.translateWithOpenAi with the fields kept here. A chat reply goes straight to
 * Translator.handleLlmResponse. Each role fills only its own fields and leaves the others null.
 * Every failure ends with one callback.onError call and a return.
 */
package network;

import android.util.Log;

import app.translate.TranslationCallback;
import app.translate.Translator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * OkHttp callback for the OpenAI-style engines, in two roles chosen by the constructor: the reply of
 * a chat completion (its lines paired with the pending texts), or the reply of the moderation check
 * that comes first for the default engine (an unflagged prompt then goes on to the chat request).
 */
public final class ChatResponseCallback implements Callback {
    // 0 = chat reply, 1 = moderation reply
    public final int role;
    public final Translator owner;
    public final TranslationCallback callback;
    /**
     * Texts still waiting for translation, handed on unchanged to the next step.
     */
    public final ArrayList pending;
    public final String lang;
    public final String model;
    /**
     * Passed to handleLlmResponse in the chat role; null in the moderation role.
     */
    public final HashMap results;
    public final String prompt;
    public final String apiKey;

    // Chat reply of translateWithChatApi
    public ChatResponseCallback(Translator owner, TranslationCallback callback, String model, ArrayList pending, String lang, HashMap results) {
        this.role = 0;
        this.owner = owner;
        this.callback = callback;
        this.model = model;
        this.pending = pending;
        this.lang = lang;
        this.results = results;
        this.prompt = null;
        this.apiKey = null;
    }

    // Moderation reply; the arguments are handed on to Translator.translateWithOpenAi
    public ChatResponseCallback(String lang, String prompt, String apiKey, ArrayList pending, TranslationCallback callback, Translator owner) {
        this.role = 1;
        this.lang = lang;
        this.prompt = prompt;
        this.apiKey = apiKey;
        this.pending = pending;
        this.callback = callback;
        this.owner = owner;
        this.model = null;
        this.results = null;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        // Transport errors such as a timeout or a lost connection arrive here rather than in
        // onResponse.
        callback.onError("Request Fail, try again: " + e.getMessage());
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        Log.d("OneTimeTranslate", "onResponse: code: " + response.code());
        // Any status outside 200-299 stops both roles before the body is read, e.g. a 401 gives
        // "Request Fail, try again: 401".
        if (!response.isSuccessful()) {
            callback.onError("Request Fail, try again: " + response.code());
            return;
        }
        if (role == 0) {
            Log.d("OneTimeTranslate", "onResponse: chat reply from " + model);
            Translator.handleLlmResponse(owner, response, pending, lang, callback, results);
            return;
        }
        // string() consumes the whole body, so it cannot be read a second time.
        String body = response.body().string();
        Log.d("OneTimeTranslate", "moderationTest: moderation result: " + body);
        try {
            // Expects a body like {"results":[{"flagged":false}]}; a missing key, an empty array
            // or a non-JSON body throws JSONException and is reported as a parse error.
            boolean flagged = new JSONObject(body).getJSONArray("results").getJSONObject(0).getBoolean("flagged");
            if (flagged) {
                callback.onError("The text was flagged by moderation");
                return;
            }
        } catch (JSONException e) {
            callback.onError("Parse Error: " + e.getMessage());
            return;
        }
        // Reached only when the reply parsed and the prompt was not flagged.
        Translator.translateWithOpenAi(lang, prompt, apiKey, pending, callback, owner);
    }
}
