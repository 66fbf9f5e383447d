/*
 * Completes an OkHttp translation request for one of four engines chosen by the engine code,
 * turning each engine's reply into source-to-translation pairs. Translations are matched to the
 * input texts by position, written into the caller's result map and into owner.memo under text +
 * "-" + targetLanguage, then passed on through owner.deliverResults or straight to the
 * TranslationCallback. Claude replies go whole to Translator.handleLlmResponse. Transport failures
 * reach callback.onError with an engine-specific message.
 */
package app.translate;

import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public final class MultiEngineCallback implements Callback {
    // 0 = Claude, 1 = DeepL, 2 = Gemini, anything else = OpenAI
    public final int engine;
    public final Translator owner;
    public final TranslationCallback callback;
    public final ArrayList texts;
    public final String targetLanguage;
    /**
     * Supplied by the caller rather than created here; this callback adds entries to it and passes
     * the same map onward, so earlier entries are kept.
     */
    public final HashMap resultMap;

    // Claude constructor
    public MultiEngineCallback(Translator owner, TranslationCallback callback, ArrayList texts, String targetLanguage, HashMap resultMap) {
        this.engine = 0;
        this.owner = owner;
        this.callback = callback;
        this.texts = texts;
        this.targetLanguage = targetLanguage;
        this.resultMap = resultMap;
    }

    /**
     * Takes resultMap before targetLanguage, the reverse of the Claude constructor, plus any
     * engine code; values other than 0, 1 and 2 select OpenAI.
     */
    public MultiEngineCallback(Translator owner, TranslationCallback callback, ArrayList texts, HashMap resultMap, String targetLanguage, int engine) {
        this.engine = engine;
        this.owner = owner;
        this.callback = callback;
        this.texts = texts;
        this.resultMap = resultMap;
        this.targetLanguage = targetLanguage;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        // Each branch appends one engine-specific prefix to the exception message and calls
        // onError once; only Gemini and OpenAI also log.
        String message = "";
        switch (engine) {
            case 0:
                message += "Claude Failed: " + e.getMessage();
                callback.onError(message);
                break;
            case 1:
                message += "DeepL Failed: " + e.getMessage();
                callback.onError(message);
                break;
            case 2:
                Log.d("OneTimeTranslate", "onFailure: gemini failed...: " + e.getMessage());
                message += "Gemini Failed: " + e.getMessage();
                callback.onError(message);
                break;
            default:
                Log.d("OneTimeTranslate", "onFailure: openai failed...: " + e.getMessage());
                message += "Request Fail, try again: " + e.getMessage();
                callback.onError(message);
                break;
        }
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        switch (engine) {
            case 0:
                // --- Claude ---
                Translator.handleLlmResponse(owner, response, texts, targetLanguage, callback, resultMap);
                break;

            case 1:
                // --- DeepL ---
                if (!response.isSuccessful()) {
                    callback.onError("DeepL Error: " + response.code() + " " + response.message());
                    break;
                }
                try {
                    // A null body makes this line throw, which the catch below reports as a parse
                    // error, as it does for a missing key or a failure inside deliverResults.
                    String rawJson = response.body().string();
                    JSONObject jsonObject = new JSONObject(rawJson);
                    JSONArray translations = jsonObject.getJSONArray("translations");

                    // length counts characters of the source texts that received a translation,
                    // not of the output; for texts "Hi" and "Bye" both translated it ends at 5.
                    int length = 0;
                    for (int i = 0; i < translations.length(); i++) {
                        // Pairing is purely positional: the loop stops at the first index past
                        // either list, so extra translations are dropped and texts without one
                        // stay absent from the map.
                        if (i < texts.size() && i < translations.length()) {
                            JSONObject trans = translations.getJSONObject(i);
                            String translatedText = trans.getString("text");
                            resultMap.put(texts.get(i), translatedText);

                            // The memo key joins text and language, e.g. "Hello-ko" for "Hello"
                            // into ko, which the OpenAI branch reads back for cached texts.
                            owner.memo.put(texts.get(i) + "-" + targetLanguage, translatedText);
                            length += ((String) texts.get(i)).length();
                        } else {
                            break;
                        }
                    }
                    owner.deliverResults(length, resultMap, targetLanguage, callback);
                } catch (Exception e) {
                    callback.onError("DeepL Parse Error: " + e.getMessage());
                }
                break;

            case 2:
                // --- Gemini ---
                Log.d("OneTimeTranslate", "onResponse: code: " + response.code());

                if (!response.isSuccessful()) {
                    callback.onError("Request Fail, try again: " + response.code());
                    break;
                }
                if (response.body() == null) {
                    callback.onError("Request Fail, try again: " + response.code());
                    break;
                }

                String text = response.body().string();
                Log.d("OneTimeTranslate", "onResponse: result gemini: " + text);
                if (text.isEmpty()) {
                    callback.onError("Request Fail, try again: " + response.code());
                    break;
                }
                // Starts empty so that, if both parse attempts fail, the loop adds nothing and
                // deliverResults still runs with a count of 0.
                String[] resultTranslations = {};
                try {
                    JSONObject json = new JSONObject(text);
                    String translatedText = json.getJSONArray("candidates")
                            .getJSONObject(0)
                            .getJSONObject("content")
                            .getJSONArray("parts")
                            .getJSONObject(0)
                            .getString("text");
                    // First attempt: the model's text is read as a JSON array of strings through
                    // owner.serializer; the fallback below runs only when a JSONException is
                    // thrown.
                    resultTranslations = owner.serializer.fromJson(translatedText, String[].class);
                } catch (JSONException e) {
                    try{
                        JSONObject json = new JSONObject(text);
                        String translatedText = json.getJSONArray("candidates")
                                .getJSONObject(0)
                                .getJSONObject("content")
                                .getJSONArray("parts")
                                .getJSONObject(0)
                                .getString("text");
                        // Fallback: one translation per line, so "Hola\nAdiós" becomes two
                        // entries.
                        resultTranslations = translatedText.split("\\n");
                    } catch (JSONException ex){
                        // When the candidates path itself is missing, the error is only printed
                        // and resultTranslations stays empty.
                        ex.printStackTrace();
                    }
                }

                int length2 = 0;
                for (int i = 0; i < texts.size(); i++) {
                    if (i < texts.size() && resultTranslations.length > i) {
                        String replacedText = resultTranslations[i].replace("\n", "");
                        resultMap.put(texts.get(i), replacedText);
                        owner.memo.put(texts.get(i) + "-" + targetLanguage, replacedText);
                        length2 += ((String) texts.get(i)).length();
                    } else {
                        break;
                    }
                }
                // Called even when fewer translations than texts came back, so the map may be
                // partial.
                owner.deliverResults(length2, resultMap, targetLanguage, callback);
                break;

            default:
                // --- OpenAI ---
                Log.d("OneTimeTranslate", "onResponse: code: " + response.code());
                if (!response.isSuccessful()) {
                    callback.onError("Request Fail, try again: " + response.code());
                    break;
                }
                if (response.body() == null) {
                    callback.onError("Request Fail, try again: " + response.code());
                    break;
                }

                String result = response.body().string();
                Log.d("OneTimeTranslate", "onResponse: result: " + result);
                String content = "";
                // Stays -1 when usage is missing; content is assigned first, so a missing usage
                // object still leaves content set.
                int totalToken = -1;
                try {
                    JSONObject json = new JSONObject(result);
                    content = json.getJSONArray("choices").getJSONObject(0).getJSONObject("message").getString("content");
                    totalToken = json.getJSONObject("usage").getInt("total_tokens");
                    Log.d("OneTimeTranslate", "onResponse: ");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (content.isEmpty()) {
                    callback.onError("Request Fail, try again: " + response.code());
                    break;
                }
                Log.d("OneTimeTranslate", "onResponse: token usage: " + totalToken);

                String[] resultTranslations3 = content.split("\\n");
                // The batch is accepted only with at least one line per text; extra lines are
                // ignored, and too few rejects everything, unlike the partial delivery of DeepL
                // and Gemini.
                if (texts.size() <= resultTranslations3.length) {
                    int length3 = 0;

                    for (int i = 0; i < texts.size(); i++) {
                        // Strips a leading list number and surrounding spaces, e.g. "2.  Bonjour "
                        // becomes "Bonjour".
                        String replaced = resultTranslations3[i].replaceAll("^\\d+\\.\\s*", "").trim();
                        Log.d("OneTimeTranslate", "onResponse: replaced: " + replaced);
                        resultMap.put(texts.get(i), replaced);
                        owner.memo.put(texts.get(i) + "-" + targetLanguage, replaced);
                        length3 += ((String) texts.get(i)).length();
                    }
                    // Texts that were already translated earlier are filled in from the memo
                    for (int i = 0; i < owner.cached.size(); i++) {
                        // A cached text with no memo entry for this language gets an empty string.
                        resultMap.put((String) owner.cached.get(i), (String) owner.memo.getOrDefault((String) owner.cached.get(i) + "-" + targetLanguage, ""));
                    }
                    // This branch calls the callback directly instead of owner.deliverResults,
                    // with length3 counting source characters as in the other branches.
                    callback.onTranslated(length3, resultMap);
                } else {
                    callback.onError("Request Fail, try again: " + response.code());
                    Log.d("OneTimeTranslate", "onResponse: result: " + resultTranslations3.length + " listText: " + texts.size());
                }
                break;
        }
    }
}
