/*
 * Completes an OkHttp request for Papago or Baidu, chosen by the engine code, and turns the reply
 * into source-to-translation pairs matched to the input texts by position. Each successful reply
 * builds a fresh result map, stores every pair in owner.memo and passes the map to
 * owner.deliverResults; transport failures, error statuses and parse failures go to
 * callback.onError.
 */
package app.translate;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import app.engine.EngineConfig;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public final class PapagoBaiduCallback implements Callback {
    // 0 = Papago, anything else = Baidu
    public final int engine;
    public final Translator owner;
    public final TranslationCallback callback;
    public final ArrayList texts;
    public final String targetLanguage;

    public PapagoBaiduCallback(Translator owner, TranslationCallback callback, ArrayList texts, String targetLanguage, int engine) {
        this.engine = engine;
        this.owner = owner;
        this.callback = callback;
        this.texts = texts;
        this.targetLanguage = targetLanguage;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        // Only the message prefix differs between the two engines; each path calls onError once.
        String message = "";
        switch (engine) {
            case 0:
                // --- Papago ---
                message += "Papago Failed: " + e.getMessage();
                callback.onError(message);
                break;

            default:
                // --- Baidu ---
                String msg = "Baidu Failed: " + e.getMessage();
                callback.onError(msg);
                break;
        }
    }

    @Override
    public void onResponse(Call call, Response response) {
        switch (engine) {
            case 0:
                // --- Papago ---
                if (!response.isSuccessful()) {
                    callback.onError("Papago Error: " + response.code());
                    // The failed response is closed here because its body is never read on this
                    // path.
                    response.close();
                    break;
                }
                try {
                    // Any failure while reading or parsing, including IOException from string() or
                    // a missing key, is caught below and reported as a Papago parse error.
                    String rawJson = response.body().string();
                    JSONObject json = new JSONObject(rawJson);
                    JSONObject message = json.getJSONObject("message");
                    JSONObject result = message.getJSONObject("result");
                    String translatedText = result.getString("translatedText");

                    // Papago returns one block of text, so translations are split back out by line
                    // and paired with texts by index; e.g. two texts and "A\nB" give A and B.
                    String[] translations = translatedText.split("\\n");
                    HashMap<String, String> resultMap = new HashMap<>();

                    int length = 0;
                    for (int i = 0; i < translations.length; i++) {
                        // The loop stops at the first line without a matching text, so extra lines
                        // are dropped, and texts with no line are left out of the map.
                        if (i < texts.size() && i < translations.length) {
                            resultMap.put((String) texts.get(i), translations[i]);
                            owner.memo.put(texts.get(i) + "-" + targetLanguage, translations[i]);
                            length += ((String) texts.get(i)).length();
                        } else {
                            break;
                        }
                    }
                    owner.deliverResults(length, resultMap, targetLanguage, callback);
                } catch (Exception e) {
                    callback.onError("Papago Parse Error: " + e.getMessage());
                }
                break;

            default:
                // --- Baidu ---
                if (!response.isSuccessful()) {
                    callback.onError("Baidu Error: " + response.code());
                    response.close();
                    break;
                }
                try {
                    String rawJson = response.body().string();
                    JSONObject json = new JSONObject(rawJson);

                    // Baidu can answer with a success status yet carry error_code and error_msg in
                    // the body; this break leaves the switch, skipping delivery.
                    if (json.has("error_code")) {
                        String errorMsg = json.getString("error_msg");
                        callback.onError("Baidu Error: " + errorMsg);
                        break;
                    }

                    JSONArray transResult = json.getJSONArray("trans_result");
                    HashMap<String, String> resultMap = new HashMap<>();

                    int length = 0;
                    for (int i = 0; i < transResult.length(); i++) {
                        if (i < texts.size() && i < transResult.length()) {
                            JSONObject item = transResult.getJSONObject(i);
                            String translatedText = item.getString("dst");
                            resultMap.put((String) texts.get(i), translatedText);
                            // Unlike the other engines, memo keys and the delivered language use
                            // the Baidu form of the target code from EngineConfig.toBaiduCode, so
                            // lookups must use that form too.
                            owner.memo.put(texts.get(i) + "-" + EngineConfig.toBaiduCode(targetLanguage), translatedText);
                            length += ((String) texts.get(i)).length();
                        } else {
                            break;
                        }
                    }
                    owner.deliverResults(length, resultMap, EngineConfig.toBaiduCode(targetLanguage), callback);
                } catch (Exception e) {
                    callback.onError("Baidu Parse Error: " + e.getMessage());
                }
                break;
        }
    }
}
