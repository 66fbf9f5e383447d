/*
 * Acts as one of two listeners, depending on how it was built. As a LiveData observer it copies a
 * ConfigModel's manual, start-top, jump-page and interval values into a SettingsBinding's
 * controls. As an OkHttp callback it extracts one translated sentence from a JSON response and
 * passes it on. Each listener method casts target to its own type, so a handler must only be
 * registered for the role its target matches.
 */
package app.wrapper;

import app.concurrent.TaskRunnable;
import config.SettingsBinding;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import app.translate.StringCallback;

import android.util.Log;

import androidx.lifecycle.Observer;

import com.dorterio.mangatranslator.model.ConfigModel;

import java.io.IOException;
import java.io.StringReader;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class DelegatingHandler implements Observer<Object>, Callback {
    /**
     * The StringCallback constructor fixes this at 4; toString ignores it and falls through to the
     * default for every value.
     */
    public final int kind;
    public final Object target;

    public DelegatingHandler(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onChanged(Object value) {
        // A null value leaves the controls untouched, while a value that is not a ConfigModel
        // throws ClassCastException here.
        ConfigModel config = (ConfigModel) value;
        if (config != null) {
            ((SettingsBinding) this.target).manualSwitch.setChecked(config.isManual());
            ((SettingsBinding) this.target).startTopSwitch.setChecked(config.isStartTop());
            ((SettingsBinding) this.target).jumpPageSwitch.setChecked(config.isJumpPage());
            ((SettingsBinding) this.target).intervalInput.setText(String.valueOf(config.getInterval()));
        }
    }

    /**
     * Uses the callback as target for the HTTP role.
     */
    public DelegatingHandler(StringCallback stringCallback, String str) {
        this.kind = 4;
        this.target = stringCallback;
    }

    @Override
    public final String toString() {
        switch (this.kind) {
            default:
                return super.toString();
        }
    }

    @Override
    public void onFailure(Call call, IOException e) {
        ((StringCallback) this.target).onMessage("");
    }

    @Override
    public void onResponse(Call call, Response res) throws IOException {
        System.out.println("response code: " + res.code());
        // Any status outside 200–299 reports an empty string without reading the body.
        if (!res.isSuccessful()) {
            ((StringCallback) this.target).onMessage("");
            return;
        }
        ResponseBody responseBody = res.body();
        if (responseBody == null) {
            ((StringCallback) this.target).onMessage("");
            return;
        }
        // string() reads the whole body into memory and closes it, so the body can be consumed
        // only once.
        String resData = responseBody.string();
        Log.d("ApiTranslate", "onResponse: res body: " + resData);
        StringReader reader = new StringReader(resData);
        // Malformed JSON, a missing key or an empty array throws out of onResponse, and the
        // StringCallback then receives nothing.
        JsonElement root;
        // The whole body has to be a single JSON document
        root = JsonParser.parseReader(reader);
        // result.translations[0].beams[0].sentences[0].text
        String translations = ((JsonArray) ((JsonArray) ((JsonArray) ((JsonObject) root.getAsJsonObject().get("result")).get("translations")).get(0).getAsJsonObject().get("beams")).get(0).getAsJsonObject().get("sentences")).get(0).getAsJsonObject().get("text").getAsString();
        // The translation is handed to a new single-thread executor, so the callback never runs on
        // the response thread; its thread ends with the callback.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new TaskRunnable(21, this, translations, false));
        // shutdown lets the submitted task finish but accepts no new ones.
        executor.shutdown();
    }
}
