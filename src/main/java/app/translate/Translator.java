/*
 * Translates batches of text strings into a target language through one of several remote
 * services, and keeps a memo for the life of the process so repeated strings are not sent again.
 * translate splits the input into cached and pending lists held on the singleton, builds one
 * numbered prompt for the pending texts, and picks a request builder by apiType. Each request runs
 * asynchronously on one shared OkHttp client with a callback object. handleLlmResponse and
 * deliverResults finish the path: reply lines are paired in order with pending texts, stored in
 * memo, then merged with cached entries before the TranslationCallback receives the map.
 */
package app.translate;

import network.ChatResponseCallback;

import okhttp3.RequestBody;

import app.concurrent.ItemMapper;

import android.util.Log;

import com.dorterio.mangatranslator.model.tl.ModerationModel;
import com.dorterio.mangatranslator.model.tl.OpenAIModel;

import com.google.gson.Gson;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import language.LanguageHelper;

/**
 * Holds the memo and the per-call lists on one shared instance obtained from getInstance; the
 * fields are public because the static helpers receive the instance as a parameter and read them
 * directly.
 */
public final class Translator {
    
    /**
     * Created lazily by getInstance and then kept, so memo entries survive across translate calls.
     */
    public static Translator instance = null;
    /**
     * Texts from the latest translate call whose translation was already in memo; deliverResults
     * reads it at the moment it runs, so it reflects whichever call assigned it last.
     */
    public ArrayList cached;
    /**
     * Texts from the latest translate call with no memo entry; these are the texts the numbered
     * prompt and every engine request carry.
     */
    public ArrayList pending;
    public Gson serializer;
    public OkHttpClient client;
    /**
     * For a text T and language string L the key is T-L and the value is the translation; entries
     * are only added, never removed.
     */
    public HashMap memo;
    
    /**
     * Reads the reply text from either a choices array or a content-block array and treats each
     * line as the translation of the original text at the same index, so originalTexts must keep
     * the order used in the numbered prompt. A response in any other shape, or one missing a
     * field, ends in callback.onError with a parse message instead of results.
     */
    public static void handleLlmResponse(Translator translator, Response response, ArrayList originalTexts, String lang, TranslationCallback callback, HashMap results) throws IOException {
        // string() consumes the response body, so the body can be read only here.
        String responseJson = response.body().string();
        Log.d("OneTimeTranslate", "handleLLMResponse: " + responseJson);
        
        try {
            JSONObject root = new JSONObject(responseJson);
            String resultText = "";
            
            if (root.has("choices")) {
                // Only the first choice is used, even if the service returns several.
                resultText = root.getJSONArray("choices").getJSONObject(0).getJSONObject("message").getString("content");
            } else if (root.has("content")) {
                JSONArray contentArray = root.getJSONArray("content");
                // Only the first content block is read, and only if it is text
                if (contentArray.length() > 0 && contentArray.getJSONObject(0).getString("type").equals("text")) {
                    resultText = contentArray.getJSONObject(0).getString("text");
                }
            } else {
                throw new JSONException("Unknown response format");
            }

            // One translated line per pending text, in order
            String[] lines = resultText.split("\\n");
            int textLength = 0;

            // Pairs stop at the shorter list: with texts A and B and the reply "X\nY\nZ", A maps
            // to X and B to Y while Z is dropped; with a one-line reply, B gets no entry at all.
            for (int i = 0; i < originalTexts.size() && i < lines.length; i++) {
                String translated = lines[i].trim();
                String originalTxt = (String) originalTexts.get(i);
                
                results.put(originalTxt, translated);
                // Storing the pair in memo makes a later translate call for the same text and
                // language put it in cached instead of pending.
                translator.memo.put(originalTxt + "-" + lang, translated);
                // Counts only characters of original texts that received a line, e.g. A of length
                // 5 and B of length 3 give 8; this is the length reported to onTranslated.
                textLength += originalTxt.length();
            }
            
            translator.deliverResults(textLength, results, lang, callback);
            
        } catch (JSONException e) {
            callback.onError("Parse Error: " + e.getMessage());
        }
    }

    /**
     * Static variant that sends the prompt to the chat completions endpoint with a fixed model and
     * temperature 0. With no pending texts it does the same merge as deliverResults inline and
     * reports length 0 without sending anything.
     */
    public static void translateWithOpenAi(String lang, String promptContent, String apiKey, ArrayList pending, TranslationCallback callback, Translator translator) {
        HashMap results = new HashMap();
        if (pending.isEmpty()) {
            for (int i = 0; i < translator.cached.size(); i++) {
                String key = ((String) translator.cached.get(i)) + "-" + lang;
                results.put((String) translator.cached.get(i), (String) translator.memo.getOrDefault(key, ""));
            }
            callback.onTranslated(0, results);
            return;
        }
        
        // Pass the whole promptContent string as the user message
        OpenAIModel model = new OpenAIModel(
            "gpt-4.1-mini",
            new OpenAIModel.Message[] {
                new OpenAIModel.Message("system", "you are translator"),
                new OpenAIModel.Message("user", promptContent)
            },
            0.0f
        );

        String json = translator.serializer.toJson(model, OpenAIModel.class);
        RequestBody requestBody = RequestBody.create(MediaType.get("application/json"), json);
        Request.Builder builder = new Request.Builder();
        builder.url("https://api.openai.com/v1/chat/completions");
        builder.addHeader("content-type", "application/json");
        builder.addHeader("Authorization", "Bearer " + apiKey);
        builder.addHeader("OpenAI-Organization", "org-YOUR_ORGANIZATION_ID");
        builder.method("POST", requestBody);
        Request request = builder.build();
        
        // enqueue returns at once and the reply is handled on OkHttp's dispatcher thread; the
        // callback receives the pending list and this results map to fill.
        translator.client.newCall(request).enqueue(new MultiEngineCallback(translator, callback, pending, results, lang, 3));
    }

    /**
     * Builds the singleton on first use with 30-second connect, read and write timeouts and an
     * empty memo. cached and pending stay null until translate assigns them, so translate has to
     * run before deliverResults.
     */
    public static Translator getInstance() {
        if (instance == null) {
            Translator translator = new Translator();
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            TimeUnit unit = TimeUnit.SECONDS;
            builder.connectTimeout(30L, unit);
            builder.readTimeout(30L, unit);
            builder.writeTimeout(30L, unit);
            translator.client = builder.build();
            translator.serializer = new Gson();
            translator.memo = new HashMap();
            instance = translator;
        }
        return instance;
    }

    /**
     * Copies each cached text's memo entry for lang into results, using an empty string when the
     * key is absent, then reports. length is passed through unchanged, so cached texts add nothing
     * to it.
     */
    public final void deliverResults(int length, HashMap results, String lang, TranslationCallback callback) {
        for (int i = 0; i < cached.size(); i++) {
            String key = ((String) cached.get(i)) + "-" + lang;
            results.put((String) cached.get(i), (String) memo.getOrDefault(key, ""));
        }
        callback.onTranslated(length, results);
    }
    
    /**
     * Asks generateContent for a JSON array of strings, one per pending text. JSONObject.quote
     * escapes and quotes the prompt, so quotes and newlines inside OCR text keep the body valid
     * JSON.
     */
    public final void translateWithGemini(String lang, String promptContent, ArrayList pending, TranslationCallback callback, String apiKey, String modelName) {
        Log.d("OneTimeTranslate", "processGeminiTranslate: call gemini tl " + pending.size());
        HashMap results = new HashMap();
        if (pending.isEmpty()) {
            deliverResults(0, results, lang, callback);
            return;
        }
        
        // The only format argument is a string, so the default locale does not change the output;
        // this body also asks for no thoughts and a zero thinking budget.
        String jsonBody = String.format(Locale.getDefault(), "{\"contents\":[{\"parts\":[{\"text\":%s}]}],\"generationConfig\":{\"responseMimeType\":\"application/json\",\"responseSchema\":{\"type\":\"ARRAY\",\"items\":{\"type\":\"STRING\"}},\"thinkingConfig\":{\"includeThoughts\":false,\"thinkingBudget\":0}}}", JSONObject.quote(promptContent));
        
        // Any model name containing "pro", even inside a longer word, gets the same body without
        // thinkingConfig.
        if (modelName.contains("pro")) {
                jsonBody = String.format(Locale.getDefault(), "{\"contents\":[{\"parts\":[{\"text\":%s}]}],\"generationConfig\":{\"responseMimeType\":\"application/json\",\"responseSchema\":{\"type\":\"ARRAY\",\"items\":{\"type\":\"STRING\"}}}}", JSONObject.quote(promptContent));
        }
        
        RequestBody requestBody = RequestBody.create(MediaType.get("application/json"), jsonBody);
        // The model name goes straight into the path, so it must be a valid model id for the
        // service.
        String url = "https://generativelanguage.googleapis.com/v1beta/models/" + modelName + ":generateContent";
        Log.d("OneTimeTranslate", "processGeminiTranslate: start gemini call " + url);
        
        Request.Builder builder = new Request.Builder();
        builder.url(url);
        // The key travels in a header rather than in the query string of the URL.
        builder.addHeader("X-goog-api-key", apiKey);
        builder.method("POST", requestBody);
        Request request = builder.build();
        
        this.client.newCall(request).enqueue(new MultiEngineCallback(this, callback, pending, results, lang, 2));
    }
    
    /**
     * Sends an OpenAI-compatible chat completion to any given url and model. The system message
     * asks for one translated line per input, in order and without numbering, which is the shape
     * the line-by-line pairing in handleLlmResponse relies on.
     */
    public final void translateWithChatApi(String lang, String promptContent, ArrayList pending, TranslationCallback callback, String apiKey, String url, String model) {
        HashMap results = new HashMap();
        if (pending.isEmpty()) {
            deliverResults(0, results, lang, callback);
        } else {
            OpenAIModel modelObj = new OpenAIModel(
                model,
                new OpenAIModel.Message[] {
                    new OpenAIModel.Message("system", "You are a translator. Translate the following manga/comic text. Return ONLY the translated lines, in order, separated by newlines. No numbering."),
                    new OpenAIModel.Message("user", promptContent)
                },
                0.0f
            );
            
            String jsonBody = serializer.toJson(modelObj, OpenAIModel.class);
            RequestBody requestBody = RequestBody.create(MediaType.get("application/json"), jsonBody);
            Request.Builder builder = new Request.Builder();
            builder.url(url);
            builder.addHeader("content-type", "application/json");
            builder.addHeader("Authorization", "Bearer " + apiKey);
            builder.method("POST", requestBody);
            Request request = builder.build();
            
            // This callback form also receives the model name along with the pending list and the
            // results map.
            this.client.newCall(request).enqueue(new ChatResponseCallback(this, callback, model, pending, lang, results));
        }
    }

    /**
     * Entry point: for no texts it returns an empty map at once; otherwise it resets pending and
     * cached, builds the prompt and starts one request chosen by apiType, with the result arriving
     * later through callback. Memo keys use the display name from LanguageHelper as their language
     * part.
     */
    public final void translate(int apiType, ArrayList texts, String targetLang, TranslationCallback callback, String apiKey) {
        Log.d("OneTimeTranslate", "translate: lang to " + targetLang);
        
        if (texts.isEmpty()) {
            callback.onTranslated(0, new HashMap());
            return;
        }

        // Each text is mapped through ItemMapper(2); the mapped strings are what get looked up,
        // placed in the prompt and later stored as memo keys.
        List input = (List) texts.stream().map(new ItemMapper(2)).collect(Collectors.toList());
        // Fresh lists for each call replace the previous call's lists on the shared instance.
        pending = new ArrayList();
        cached = new ArrayList();
        
        String targetDisplay = LanguageHelper.getDisplayName(targetLang); 
        Log.d("OneTimeTranslate", "translate: displayLang " + targetDisplay);

        // Split into texts already in the memo and texts still to translate
        for (int i = 0; i < input.size(); i++) {
            // Duplicates are not merged, so the same text can appear twice in pending and be
            // numbered twice in the prompt.
            String key = ((String) input.get(i)) + "-" + targetDisplay;
            if (memo.containsKey(key)) {
                cached.add((String) input.get(i));
            } else {
                pending.add((String) input.get(i));
            }
        }

        Log.d("OneTimeTranslate", "translate: current tl memo");
        for (Map.Entry entry : (Set<Map.Entry>) memo.entrySet()) {
            Log.d("OneTimeTranslate", "translate: " + ((String) entry.getKey()) + " = " + ((String) entry.getValue()));
        }

        // Consolidated Prompt Generator
        StringBuilder fullPrompt = new StringBuilder();
        fullPrompt.append("Translate comic OCR to ").append(targetDisplay).append(". Proofread. Keep formatting.\n");
        for (int i = 0; i < pending.size(); i++) {
            // Numbering starts at 1: pending ["A", "B"] gives the lines "1. A" and "2. B" after
            // the header line.
            fullPrompt.append(i + 1).append(". ").append((String) pending.get(i)).append("\n");
        }
        String promptStr = fullPrompt.toString();
        Log.d("OneTimeTranslate", "translate: msg: " + promptStr);

        // Route to appropriate engine
        if (apiType == 3) {
            translateWithGemini(targetDisplay, promptStr, pending, callback, apiKey, "gemini-2.5-flash-lite");
        } else if (apiType == 9) {
            translateWithGemini(targetDisplay, promptStr, pending, callback, apiKey, "gemini-3-flash-preview");
        } else if (apiType == 2 || apiType == 10) {
            // Both values use the same endpoint: apiType 10 selects gpt-5.1 and apiType 2 selects
            // gpt-4.1-mini.
            String openaiModel = (apiType == 10) ? "gpt-5.1" : "gpt-4.1-mini";
            translateWithChatApi(targetDisplay, promptStr, pending, callback, apiKey, "https://api.openai.com/v1/chat/completions", openaiModel);
        } else if (apiType == 7) {
            translateWithChatApi(targetDisplay, promptStr, pending, callback, apiKey, "https://api.deepseek.com/chat/completions", "deepseek-chat");
        } else if (apiType == 8) {
            // Claude
            ArrayList pendingList = pending;
            HashMap resultMap = new HashMap();
            // Reached when every text was found in memo; the cached entries are delivered at once
            // with length 0 and no request.
            if (pendingList.isEmpty()) {
                deliverResults(0, resultMap, targetDisplay, callback);
            } else {
                JSONObject messageObj = new JSONObject();
                JSONArray messagesArray = new JSONArray();
                try {
                    messageObj.put("role", "user");
                    messageObj.put("content", promptStr);
                    messagesArray.put(messageObj);
                    JSONObject payload = new JSONObject();
                    payload.put("model", "claude-sonnet-4-5");
                    // Caps the reply at 4096 tokens, which also limits how many lines can come
                    // back.
                    payload.put("max_tokens", 4096);
                    payload.put("messages", messagesArray);
                    
                    RequestBody claudeBody = RequestBody.create(MediaType.get("application/json"), payload.toString());
                    Request.Builder builder = new Request.Builder();
                    builder.url("https://api.anthropic.com/v1/messages");
                    builder.addHeader("x-api-key", apiKey);
                    builder.addHeader("anthropic-version", "2023-06-01");
                    builder.addHeader("content-type", "application/json");
                    builder.method("POST", claudeBody);
                    Request request = builder.build();
                    
                    // This callback constructor form takes no trailing number, unlike the other
                    // MultiEngineCallback uses.
                    this.client.newCall(request).enqueue(new MultiEngineCallback(this, callback, pendingList, targetDisplay, resultMap));
                } catch (JSONException e1) {
                    callback.onError("JSON Error: " + e1.getMessage());
                }
            }
        } else if (apiType == 5) {
            // DeepL
            ArrayList pendingList = pending;
            HashMap resultMap = new HashMap();
            if (pendingList.isEmpty()) {
                deliverResults(0, resultMap, targetDisplay, callback);
            } else {
                // Keys ending in ":fx" go to the api-free host, all other keys to the main host.
                String url = apiKey.endsWith(":fx") ? "https://api-free.deepl.com/v2/translate" : "https://api.deepl.com/v2/translate";
                JSONArray textsArray = new JSONArray();
                // Each pending text becomes its own array element, so no newline joining is needed
                // for this service.
                for (String s : (ArrayList<String>) pendingList) textsArray.put(s);
                
                JSONObject payload = new JSONObject();
                try {
                    payload.put("text", textsArray);
                    // DeepL expects an upper-case language code
                    payload.put("target_lang", LanguageHelper.getCode(targetDisplay).toUpperCase());
                } catch (JSONException e) {
                    callback.onError("JSON Error");
                    return;
                }
                
                RequestBody body = RequestBody.create(MediaType.get("application/json"), payload.toString());
                Request.Builder builder = new Request.Builder();
                builder.url(url);
                builder.addHeader("Authorization", "DeepL-Auth-Key " + apiKey);
                builder.addHeader("Content-Type", "application/json");
                builder.method("POST", body);
                Request request = builder.build();
                
                this.client.newCall(request).enqueue(new MultiEngineCallback(this, callback, pendingList, resultMap, targetDisplay, 1));
            }
        } else if (apiType == 4) {
            // Papago
            ArrayList pendingList = pending;
            // The key must be ClientID:ClientSecret; parts after the second colon are ignored, and
            // "id:" splits into one part and is rejected before any request.
            String[] creds = apiKey.split(":");
            if (creds.length < 2) {
                callback.onError("Invalid Papago Key format. Use ClientID:ClientSecret");
                return;
            }
            String clientId = creds[0].trim();
            String clientSecret = creds[1].trim();
            
            StringBuilder query = new StringBuilder();
            // A newline follows each text, the last one included, so the service sees one line per
            // pending text.
            for (String s : (ArrayList<String>) pendingList) query.append(s).append("\n");
            
            FormBody.Builder formBuilder = new FormBody.Builder();
            // The source language is left for the service to detect.
            formBuilder.add("source", "auto"); 
            formBuilder.add("target", LanguageHelper.getCode(targetDisplay).toLowerCase());
            formBuilder.add("text", query.toString());
            
            Request.Builder builder = new Request.Builder();
            builder.url("https://openapi.naver.com/v1/papago/n2mt");
            builder.addHeader("X-Naver-Client-Id", clientId);
            builder.addHeader("X-Naver-Client-Secret", clientSecret);
            
            builder.method("POST", formBuilder.build());
            Request request = builder.build();
            
            this.client.newCall(request).enqueue(new PapagoBaiduCallback(this, callback, pendingList, targetDisplay, 0));
        } else if (apiType == 6) {
            // Baidu
            ArrayList pendingList = pending;
            String[] creds = apiKey.split(":");
            if (creds.length < 2) {
                callback.onError("Invalid Baidu Key format. Use AppID:SecretKey");
                return;
            }
            String appId = creds[0].trim();
            String secretKey = creds[1].trim();

            StringBuilder queryBuilder = new StringBuilder();
            for (String s : (ArrayList<String>) pendingList) queryBuilder.append(s).append("\n");
            String q = queryBuilder.toString();
            // The current time in milliseconds is the salt, and the same value goes into both the
            // signature and the form.
            String salt = String.valueOf(System.currentTimeMillis());
            // Baidu signature: MD5 of appid + query + salt + secret key, as lower-case hex
            String signStr = appId + q + salt + secretKey;
            String sign = "";
            try {
                MessageDigest md = MessageDigest.getInstance("MD5");
                md.update(signStr.getBytes());
                StringBuilder hex = new StringBuilder();
                // Each digest byte becomes two lower-case hex digits, giving 32 characters for the
                // 16-byte MD5 digest.
                for (byte b : md.digest()) hex.append(String.format("%02x", b));
                sign = hex.toString();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }

            // This branch takes the code from targetLang itself rather than the display name, and
            // the callback below also receives targetLang.
            String baiduLang = LanguageHelper.getCode(targetLang).toLowerCase();
            // The service expects jp and kor where the ISO codes are ja and ko.
            if (baiduLang.equals("ja")) baiduLang = "jp";
            if (baiduLang.equals("ko")) baiduLang = "kor";

            FormBody.Builder formBuilder = new FormBody.Builder();
            formBuilder.add("q", q);
            formBuilder.add("from", "auto");
            formBuilder.add("to", baiduLang);
            formBuilder.add("appid", appId);
            formBuilder.add("salt", salt);
            formBuilder.add("sign", sign);
            
            Request.Builder builder = new Request.Builder();
            builder.url("https://api.fanyi.baidu.com/api/trans/vip/translate");
            builder.method("POST", formBuilder.build());
            Request request = builder.build();
            
            this.client.newCall(request).enqueue(new PapagoBaiduCallback(this, callback, pendingList, targetLang, 1));
        } else {
            // Default: run the prompt through OpenAI moderation first
            ArrayList pendingList = pending;
            // Moderation runs on the whole prompt, header line included.
            ModerationModel modModel = new ModerationModel(promptStr, "omni-moderation-latest");
            String jsonBody = serializer.toJson(modModel, ModerationModel.class);
            Log.d("OneTimeTranslate", "moderationTest: moderation body: " + jsonBody);

            RequestBody requestBody = RequestBody.create(MediaType.get("application/json"), jsonBody);
            Request.Builder builder = new Request.Builder();
            builder.url("https://api.openai.com/v1/moderations");
            builder.addHeader("content-type", "application/json");
            builder.addHeader("Authorization", "Bearer " + apiKey);
            builder.method("POST", requestBody);
            Request request = builder.build();
            
            // Unlike the chat-engine branches, this callback receives the prompt and the key
            // themselves rather than a results map.
            this.client.newCall(request).enqueue(new ChatResponseCallback(targetDisplay, promptStr, apiKey, pendingList, callback, this));
        }
    }
}
