/*
 * Serves two roles, chosen by constructor. One runs PP-OCR for each bubble from model files under
 * filesDir/paddle_models, with a text recogniser alongside. The other is a lazily created shared
 * OkHttpClient holder that sends single-text translations, first to Google's endpoint and then to
 * DeepL's. The value and extra fields hold whichever objects the role needs, so callers must cast
 * them to match. cleanBitmap is a static helper that pads crops before recognition.
 */
package app.flow;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import app.translate.StringCallback;
import app.wrapper.DelegatingHandler;
import image.PreparedBitmap;
import translate.RequestBuilder;

import com.equationl.ncnnandroidppocr.OCR;
import app.recognition.LanguageTextRecognizer;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Multi-role helper; value and extra hold the role's objects.
 * - (context, recognizer): the per-bubble PP-OCR engine (value, loaded from the downloaded models
 *   in filesDir/paddle_models) and the text recogniser that groups lines into blocks (extra).
 * - getHttpClient(): the shared client of the free single-text translation (value).
 */
public final class MultiHandler {
    /** Margin that cleanBitmap adds on every side, in pixels. */
    public static final int OCR_MARGIN = 20;

    /**
     * Null until the first getHttpClient call; later calls return this same holder.
     */
    public static MultiHandler httpClient = null;

    public int kind;
    public Object value;
    public Object extra;

    /**
     * Starts both slots as empty lists; getHttpClient replaces them with the client and null right
     * after.
     */
    public MultiHandler(int kind) {
        this.kind = kind;
        this.value = new ArrayList();
        this.extra = new ArrayList();
    }

    public MultiHandler(Context context, LanguageTextRecognizer recognizer) {
        // All four model files must already be in this folder, since initModel is given their
        // paths directly.
        File modelDir = new File(context.getFilesDir(), "paddle_models");
        OCR ocr = new OCR();
        // The argument order is detection param, detection bin, recognition param, recognition
        // bin.
        ocr.initModel(
                new File(modelDir, "PP_OCRv5_server_det.ncnn.param").getPath(),
                new File(modelDir, "PP_OCRv5_server_det.ncnn.bin").getPath(),
                new File(modelDir, "PP_OCRv5_server_rec.ncnn.param").getPath(),
                new File(modelDir, "PP_OCRv5_server_rec.ncnn.bin").getPath());
        this.value = ocr;
        this.extra = recognizer;
    }

    /** The shared free-translation client, created on first use. */
    public static MultiHandler getHttpClient() {
        if (httpClient == null) {
            MultiHandler handler = new MultiHandler(0);
            handler.value = new OkHttpClient();
            handler.extra = null;
            httpClient = handler;
        }
        return httpClient;
    }

    /**
     * Translates one text through Google's free web endpoint (translate_a/single, client gtx), which
     * answers with nested arrays of translated fragments. RequestBuilder kind 8 reads the answer and
     * falls back to translateTextDeepl on a failure.
     */
    public void translateText(String text, String from, String to, StringCallback callback) {
        // The URL builder percent-encodes each query value, so text with spaces, "&" or non-Latin
        // characters is sent intact.
        HttpUrl url = HttpUrl.get("https://translate.googleapis.com/translate_a/single").newBuilder()
                .addQueryParameter("client", "gtx")
                .addQueryParameter("sl", from)
                .addQueryParameter("tl", to)
                .addQueryParameter("dt", "t")
                .addQueryParameter("q", text)
                .build();
        Request request = new Request.Builder().url(url).build();
        ((OkHttpClient) value).newCall(request).enqueue(new RequestBuilder(this, text, from, to, callback));
    }

    /**
     * Translates one text through DeepL's web JSON-RPC endpoint (method LMT_handle_jobs), whose
     * answer is read as result.translations[0].beams[0].sentences[0].text by DelegatingHandler
     * kind 4.
     */
    public void translateTextDeepl(String text, String from, String to, StringCallback callback) {
        // The request body is built as a JSON-RPC 2.0 envelope wrapping a single job with a single
        // sentence.
        String body;
        try {
            JSONObject sentence = new JSONObject().put("text", text).put("id", 0).put("prefix", "");
            JSONObject job = new JSONObject()
                    .put("kind", "default")
                    .put("sentences", new JSONArray().put(sentence))
                    .put("raw_en_context_before", new JSONArray())
                    .put("raw_en_context_after", new JSONArray())
                    .put("preferred_num_beams", 1);
            JSONObject lang = new JSONObject()
                    .put("source_lang_user_selected", from.toUpperCase())
                    .put("target_lang", to.toUpperCase());
            JSONObject params = new JSONObject()
                    .put("jobs", new JSONArray().put(job))
                    .put("lang", lang)
                    .put("priority", 1)
                    .put("timestamp", System.currentTimeMillis());
            body = new JSONObject()
                    .put("jsonrpc", "2.0")
                    .put("method", "LMT_handle_jobs")
                    .put("id", 1)
                    .put("params", params)
                    .toString();
        } catch (JSONException e) {
            // If the body cannot be built, the callback gets an empty string and no request is
            // sent.
            callback.onMessage("");
            return;
        }
        Request request = new Request.Builder()
                .url("https://www2.deepl.com/jsonrpc")
                .post(RequestBody.create(MediaType.get("application/json"), body))
                .build();
        ((OkHttpClient) value).newCall(request).enqueue(new DelegatingHandler(callback, text));
    }

    /**
     * Copies the crop onto a white canvas with OCR_MARGIN on every side, so text touching the crop's
     * edge is still found; the offsets tell RecognitionTask how far the content moved.
     */
    public static PreparedBitmap cleanBitmap(Bitmap bitmap) {
        // Each side grows by two margins; for example, a 100×50 crop becomes 140×90, with the
        // original starting at (20, 20).
        Bitmap padded = Bitmap.createBitmap(bitmap.getWidth() + OCR_MARGIN * 2, bitmap.getHeight() + OCR_MARGIN * 2, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(padded);
        // The white fill makes the margin plain background rather than transparent pixels.
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(bitmap, OCR_MARGIN, OCR_MARGIN, null);
        PreparedBitmap prepared = new PreparedBitmap();
        prepared.bitmap = padded;
        prepared.offsetX = OCR_MARGIN;
        prepared.offsetY = OCR_MARGIN;
        return prepared;
    }
}
