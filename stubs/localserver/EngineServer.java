// Stand-in for the translation HTTP APIs (OpenAI chat + moderation, Gemini, DeepSeek, Claude, DeepL, Papago, Baidu, the free single-text endpoints): one local HTTPS server reached through the JVM's https proxy setting.
package localserver;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Protocol;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A local HTTPS server standing in for every translation engine the app calls, without changing the
 * app: {@link #start()} points the JVM's {@code https.proxyHost}/{@code https.proxyPort} at it (the
 * server answers CONNECT and then speaks TLS with a held certificate valid for all the engines' host
 * names) and {@code javax.net.ssl.trustStore} at a generated trust store (the JDK's CA certificates
 * plus this server's root).
 *
 * <p>Each answer is computed from the request: every text line to translate becomes
 * {@code "[" + code + "] " + line}, where code is the lower-case ISO 639-1 code of the target
 * language (see {@link #translate}), so line count and order are kept and a test can predict the
 * result. A request without a key gets the error the real API gives (401/403; Baidu: HTTP 200 with
 * error_code 52003). The moderation endpoint never flags.
 */
public final class EngineServer {
    /** Host names the held certificate is valid for. */
    public static final String[] HOSTS = {
            "api.openai.com", "generativelanguage.googleapis.com", "api.deepseek.com",
            "api.anthropic.com", "api-free.deepl.com", "api.deepl.com", "openapi.naver.com",
            "api.fanyi.baidu.com", "translate.googleapis.com", "www2.deepl.com"
    };

    private static MockWebServer server;

    private EngineServer() {
    }

    /** Starts the server once and points the JVM's https proxy and trust store at it; returns it. */
    public static synchronized MockWebServer start() throws Exception {
        if (server != null) return server;
        HeldCertificate root = new HeldCertificate.Builder()
                .certificateAuthority(0)
                .commonName("Local engine stand-in root")
                .build();
        HeldCertificate.Builder leafBuilder = new HeldCertificate.Builder()
                .commonName("Local engine stand-in")
                .signedBy(root);
        for (String host : HOSTS) leafBuilder.addSubjectAlternativeName(host);
        HeldCertificate leaf = leafBuilder.build();
        HandshakeCertificates serverCerts = new HandshakeCertificates.Builder()
                .heldCertificate(leaf, root.certificate())
                .build();

        MockWebServer mock = new MockWebServer();
        mock.setProtocols(Collections.singletonList(Protocol.HTTP_1_1));
        mock.useHttps(serverCerts.sslSocketFactory(), true);
        mock.setDispatcher(new EngineDispatcher());
        mock.start();

        File trustStore = writeTrustStore(root);
        System.setProperty("javax.net.ssl.trustStore", trustStore.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        System.setProperty("https.proxyHost", mock.getHostName());
        System.setProperty("https.proxyPort", String.valueOf(mock.getPort()));
        server = mock;
        return mock;
    }

    /** Stops the server and removes the proxy setting. */
    public static synchronized void stop() throws IOException {
        if (server == null) return;
        server.shutdown();
        server = null;
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
    }

    /** The JDK's CA certificates plus the server's root, as a PKCS12 file (password "changeit"). */
    private static File writeTrustStore(HeldCertificate root) throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(null, null);
        File cacerts = new File(System.getProperty("java.home"), "lib/security/cacerts");
        if (cacerts.isFile()) {
            KeyStore jdk = KeyStore.getInstance(KeyStore.getDefaultType());
            try (InputStream in = new FileInputStream(cacerts)) {
                jdk.load(in, null);
            }
            for (String alias : Collections.list(jdk.aliases())) {
                if (jdk.isCertificateEntry(alias)) store.setCertificateEntry(alias, jdk.getCertificate(alias));
            }
        }
        store.setCertificateEntry("local-engine-stand-in", root.certificate());
        File file = Files.createTempFile("engine-stand-in", ".p12").toFile();
        file.deleteOnExit();
        try (OutputStream out = new FileOutputStream(file)) {
            store.store(out, "changeit".toCharArray());
        }
        return file;
    }

    /** The stand-in's translation of one line into the language with this code. */
    public static String translate(String line, String code) {
        return "[" + code + "] " + line;
    }

    /**
     * Lower-case ISO 639-1 code for a language given as a code ("EN", "en-US", Baidu's "jp"/"kor"/
     * "fra"/"spa"/"vie") or an English name ("English").
     */
    public static String codeOf(String language) {
        if (language == null) return "";
        String value = language.trim();
        for (String code : Locale.getISOLanguages()) {
            if (new Locale(code).getDisplayLanguage(Locale.ENGLISH).equalsIgnoreCase(value)) return code;
        }
        String code = value.toLowerCase(Locale.ROOT);
        int dash = code.indexOf('-');
        if (dash > 0) code = code.substring(0, dash);
        switch (code) {
            case "jp":
                return "ja";
            case "kor":
                return "ko";
            case "fra":
                return "fr";
            case "spa":
                return "es";
            case "vie":
                return "vi";
            default:
                return code;
        }
    }

    private static final class EngineDispatcher extends Dispatcher {
        @Override
        public MockResponse peek() {
            // Every connection starts with a CONNECT that switches to TLS.
            return new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END);
        }

        @Override
        public MockResponse dispatch(RecordedRequest request) {
            if ("CONNECT".equals(request.getMethod())) {
                return new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END);
            }
            String host = request.getHeader("Host");
            if (host != null && host.indexOf(':') > 0) host = host.substring(0, host.indexOf(':'));
            HttpUrl url = HttpUrl.get("https://" + host + request.getPath());
            String body = request.getBody().readUtf8();
            try {
                switch (host + url.encodedPath()) {
                    case "api.openai.com/v1/chat/completions":
                    case "api.deepseek.com/chat/completions":
                        return chat(request, body);
                    case "api.openai.com/v1/moderations":
                        return moderation(request, body);
                    case "api.anthropic.com/v1/messages":
                        return claude(request, body);
                    case "api-free.deepl.com/v2/translate":
                    case "api.deepl.com/v2/translate":
                        return deepl(request, body);
                    case "openapi.naver.com/v1/papago/n2mt":
                        return papago(request, body);
                    case "api.fanyi.baidu.com/api/trans/vip/translate":
                        return baidu(body);
                    case "translate.googleapis.com/translate_a/single":
                        return googleFree(url);
                    case "www2.deepl.com/jsonrpc":
                        return deeplWeb(body);
                    default:
                        if ("generativelanguage.googleapis.com".equals(host) && url.encodedPath().endsWith(":generateContent")) {
                            return gemini(request, url, body);
                        }
                        return json(404, new JSONObject().put("error", "not found: " + host + url.encodedPath()));
                }
            } catch (JSONException e) {
                return json(400, "{\"error\":" + JSONObject.quote("bad request: " + e.getMessage()) + "}");
            }
        }
    }

    private static MockResponse json(int code, Object value) {
        return new MockResponse().setResponseCode(code)
                .setHeader("Content-Type", "application/json; charset=utf-8")
                .setBody(value.toString());
    }

    private static boolean blank(String value) {
        return value == null || value.trim().isEmpty();
    }

    /** Key of an "Authorization: <scheme> <key>" header, "" when absent. */
    private static String bearer(RecordedRequest request, String scheme) {
        String value = request.getHeader("Authorization");
        if (value == null) return "";
        value = value.trim();
        return value.regionMatches(true, 0, scheme, 0, scheme.length()) ? value.substring(scheme.length()).trim() : "";
    }

    /** The numbered prompt's target language and texts: "Translate comic OCR to X. ...\n1. a\n2. b\n". */
    private static List<String> promptLines(String prompt, String[] language) {
        List<String> lines = new ArrayList<>();
        String[] parts = prompt.split("\n");
        String head = parts.length > 0 ? parts[0] : "";
        int to = head.indexOf(" to ");
        int dot = head.indexOf('.', to + 4);
        language[0] = to >= 0 ? codeOf(head.substring(to + 4, dot > 0 ? dot : head.length())) : "";
        for (int i = 1; i < parts.length; i++) {
            if (parts[i].isEmpty()) continue;
            lines.add(parts[i].replaceFirst("^\\d+\\.\\s?", ""));
        }
        return lines;
    }

    private static String translateAll(List<String> lines, String code, String separator) {
        StringBuilder out = new StringBuilder();
        for (String line : lines) {
            if (out.length() > 0) out.append(separator);
            out.append(translate(line, code));
        }
        return out.toString();
    }

    private static MockResponse openAiKeyError() throws JSONException {
        return json(401, new JSONObject().put("error", new JSONObject()
                .put("message", "You didn't provide an API key.")
                .put("type", "invalid_request_error")
                .put("param", JSONObject.NULL)
                .put("code", JSONObject.NULL)));
    }

    private static MockResponse chat(RecordedRequest request, String body) throws JSONException {
        // Any non-blank Bearer key is accepted; the real OpenAI and DeepSeek APIs reject unknown
        // keys with a 401.
        if (blank(bearer(request, "Bearer"))) return openAiKeyError();
        JSONObject in = new JSONObject(body);
        JSONArray messages = in.getJSONArray("messages");
        // Only the last message is read, and only in the numbered form promptLines parses; system
        // messages and other wording are ignored, while a real model answers any prompt.
        String prompt = messages.getJSONObject(messages.length() - 1).getString("content");
        String[] language = new String[1];
        List<String> lines = promptLines(prompt, language);
        String content = translateAll(lines, language[0], "\n");
        // Token counts are estimated as characters / 4 + 1, not taken from a tokenizer, so they
        // will not match real usage figures.
        int promptTokens = prompt.length() / 4 + 1;
        int completionTokens = content.length() / 4 + 1;
        JSONObject message = new JSONObject().put("role", "assistant").put("content", content);
        return json(200, new JSONObject()
                .put("id", "chatcmpl-local")
                .put("object", "chat.completion")
                .put("created", System.currentTimeMillis() / 1000)
                .put("model", in.optString("model"))
                .put("choices", new JSONArray().put(new JSONObject()
                        .put("index", 0).put("message", message).put("finish_reason", "stop")))
                .put("usage", new JSONObject()
                        .put("prompt_tokens", promptTokens)
                        .put("completion_tokens", completionTokens)
                        .put("total_tokens", promptTokens + completionTokens)));
    }

    private static MockResponse moderation(RecordedRequest request, String body) throws JSONException {
        if (blank(bearer(request, "Bearer"))) return openAiKeyError();
        JSONObject in = new JSONObject(body);
        // Categories and scores come back as empty objects; the real moderation answer lists every
        // category with its flag and score.
        return json(200, new JSONObject()
                .put("id", "modr-local")
                .put("model", in.optString("model"))
                .put("results", new JSONArray().put(new JSONObject()
                        .put("flagged", false)
                        .put("categories", new JSONObject())
                        .put("category_scores", new JSONObject()))));
    }

    private static MockResponse claude(RecordedRequest request, String body) throws JSONException {
        // Any non-blank key passes, and the anthropic-version header is not checked, although the
        // real Messages API rejects requests that lack it.
        if (blank(request.getHeader("x-api-key"))) {
            return json(401, new JSONObject().put("type", "error").put("error", new JSONObject()
                    .put("type", "authentication_error").put("message", "x-api-key header is required")));
        }
        JSONObject in = new JSONObject(body);
        JSONArray messages = in.getJSONArray("messages");
        String prompt = messages.getJSONObject(messages.length() - 1).getString("content");
        String[] language = new String[1];
        String text = translateAll(promptLines(prompt, language), language[0], "\n");
        return json(200, new JSONObject()
                .put("id", "msg_local")
                .put("type", "message")
                .put("role", "assistant")
                .put("model", in.optString("model"))
                .put("content", new JSONArray().put(new JSONObject().put("type", "text").put("text", text)))
                .put("stop_reason", "end_turn")
                .put("usage", new JSONObject().put("input_tokens", prompt.length() / 4 + 1).put("output_tokens", text.length() / 4 + 1)));
    }

    private static MockResponse gemini(RecordedRequest request, HttpUrl url, String body) throws JSONException {
        // Any non-blank key passes, whether sent as a header or as the key query parameter.
        if (blank(request.getHeader("X-goog-api-key")) && blank(url.queryParameter("key"))) {
            return json(403, new JSONObject().put("error", new JSONObject()
                    .put("code", 403)
                    .put("message", "Method doesn't allow unregistered callers (callers without established identity). Please use API Key or other form of API consumer identity to call this API.")
                    .put("status", "PERMISSION_DENIED")));
        }
        JSONObject in = new JSONObject(body);
        String prompt = in.getJSONArray("contents").getJSONObject(0).getJSONArray("parts").getJSONObject(0).getString("text");
        String[] language = new String[1];
        List<String> lines = promptLines(prompt, language);
        JSONObject config = in.optJSONObject("generationConfig");
        String text;
        // In JSON mode the answer is always a flat array of translated strings; any responseSchema
        // in generationConfig is ignored.
        if (config != null && "application/json".equals(config.optString("responseMimeType"))) {
            JSONArray array = new JSONArray();
            for (String line : lines) array.put(translate(line, language[0]));
            text = array.toString();
        } else {
            text = translateAll(lines, language[0], "\n");
        }
        String path = url.encodedPath();
        String model = path.substring(path.lastIndexOf('/') + 1, path.lastIndexOf(':'));
        JSONObject content = new JSONObject().put("role", "model")
                .put("parts", new JSONArray().put(new JSONObject().put("text", text)));
        return json(200, new JSONObject()
                .put("candidates", new JSONArray().put(new JSONObject()
                        .put("content", content).put("finishReason", "STOP").put("index", 0)))
                .put("usageMetadata", new JSONObject()
                        .put("promptTokenCount", prompt.length() / 4 + 1)
                        .put("candidatesTokenCount", text.length() / 4 + 1)
                        .put("totalTokenCount", (prompt.length() + text.length()) / 4 + 2))
                .put("modelVersion", model));
    }

    private static MockResponse deepl(RecordedRequest request, String body) throws JSONException {
        // Any key is taken on either host; real DeepL accepts only free keys (ending in ":fx") on
        // api-free and only paid keys on api.
        if (blank(bearer(request, "DeepL-Auth-Key"))) {
            return json(403, new JSONObject().put("message", "Authorization failure, check auth_key"));
        }
        JSONObject in = new JSONObject(body);
        JSONArray texts = in.getJSONArray("text");
        String code = codeOf(in.getString("target_lang"));
        JSONArray translations = new JSONArray();
        for (int i = 0; i < texts.length(); i++) {
            // The detected language is always "JA" here, whatever the text or any source_lang
            // sent; real DeepL reports what it detects or was told.
            translations.put(new JSONObject().put("detected_source_language", "JA")
                    .put("text", translate(texts.getString(i), code)));
        }
        return json(200, new JSONObject().put("translations", translations));
    }

    /** Fields of an application/x-www-form-urlencoded body. */
    private static Map<String, String> form(String body) {
        Map<String, String> fields = new LinkedHashMap<>();
        if (body.isEmpty()) return fields;
        try {
            for (String pair : body.split("&")) {
                int eq = pair.indexOf('=');
                String name = eq >= 0 ? pair.substring(0, eq) : pair;
                String value = eq >= 0 ? pair.substring(eq + 1) : "";
                fields.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return fields;
    }

    /** Non-empty lines of a text, in order. */
    private static List<String> lines(String text) {
        List<String> lines = new ArrayList<>();
        for (String line : text.split("\n")) {
            if (!line.isEmpty()) lines.add(line);
        }
        return lines;
    }

    private static MockResponse papago(RecordedRequest request, String body) throws JSONException {
        if (blank(request.getHeader("X-Naver-Client-Id")) || blank(request.getHeader("X-Naver-Client-Secret"))) {
            // Any non-blank client id and secret pass; Naver checks them against a registered
            // application.
            return json(401, new JSONObject().put("errorMessage", "NID AUTH Result Invalid (28) : Authentication failed.").put("errorCode", "024"));
        }
        Map<String, String> fields = form(body);
        String code = codeOf(fields.getOrDefault("target", ""));
        String text = translateAll(lines(fields.getOrDefault("text", "")), code, "\n");
        JSONObject result = new JSONObject().put("srcLangType", fields.getOrDefault("source", "auto"))
                .put("tarLangType", fields.getOrDefault("target", "")).put("translatedText", text);
        return json(200, new JSONObject().put("message", new JSONObject()
                .put("@type", "response").put("@service", "naverservice.nmt.proxy").put("@version", "1.0.0")
                .put("result", result)));
    }

    private static MockResponse baidu(String body) throws JSONException {
        Map<String, String> fields = form(body);
        // The sign is only required to be present; real Baidu checks it against appid, q, salt and
        // the secret key and answers with an error code on mismatch.
        if (blank(fields.get("appid")) || blank(fields.get("sign"))) {
            return json(200, new JSONObject().put("error_code", "52003").put("error_msg", "UNAUTHORIZED USER"));
        }
        String code = codeOf(fields.getOrDefault("to", ""));
        JSONArray results = new JSONArray();
        for (String line : lines(fields.getOrDefault("q", ""))) {
            results.put(new JSONObject().put("src", line).put("dst", translate(line, code)));
        }
        return json(200, new JSONObject().put("from", fields.getOrDefault("from", "auto"))
                .put("to", fields.getOrDefault("to", "")).put("trans_result", results));
    }

    /** translate_a/single?client=gtx&sl=..&tl=..&dt=t&q=..: nested arrays of [translated, original] fragments. */
    private static MockResponse googleFree(HttpUrl url) {
        String text = url.queryParameter("q") == null ? "" : url.queryParameter("q");
        String code = codeOf(url.queryParameter("tl"));
        // The whole q comes back as one fragment; the real endpoint splits longer text into
        // several sentence fragments.
        JSONArray fragment = new JSONArray().put(translate(text, code)).put(text).put(JSONObject.NULL).put(JSONObject.NULL).put(10);
        JSONArray answer = new JSONArray().put(new JSONArray().put(fragment)).put(JSONObject.NULL)
                .put(url.queryParameter("sl") == null ? "auto" : url.queryParameter("sl"));
        return json(200, answer);
    }

    /** www2.deepl.com/jsonrpc, method LMT_handle_jobs: result.translations[i].beams[0].sentences[0].text. */
    private static MockResponse deeplWeb(String body) throws JSONException {
        JSONObject in = new JSONObject(body);
        JSONObject params = in.getJSONObject("params");
        String code = codeOf(params.getJSONObject("lang").optString("target_lang"));
        JSONArray jobs = params.getJSONArray("jobs");
        JSONArray translations = new JSONArray();
        for (int i = 0; i < jobs.length(); i++) {
            JSONArray sentences = jobs.getJSONObject(i).getJSONArray("sentences");
            StringBuilder text = new StringBuilder();
            for (int j = 0; j < sentences.length(); j++) {
                // Input sentences are joined with spaces and returned as one translated sentence
                // per job, where the real endpoint returns one sentence per input sentence.
                if (j > 0) text.append(' ');
                text.append(sentences.getJSONObject(j).getString("text"));
            }
            JSONObject sentence = new JSONObject().put("text", translate(text.toString(), code)).put("ids", new JSONArray().put(0));
            translations.put(new JSONObject().put("beams", new JSONArray().put(new JSONObject()
                    .put("sentences", new JSONArray().put(sentence)).put("num_symbols", text.length())))
                    .put("quality", "normal"));
        }
        return json(200, new JSONObject().put("jsonrpc", "2.0").put("id", in.opt("id"))
                .put("result", new JSONObject().put("translations", translations)
                        .put("target_lang", code.toUpperCase(Locale.ROOT)).put("source_lang", "JA")));
    }
}
