package app.wrapper;

import browse.BrowseFragment;
import app.browse.HistoryFragment;
import app.browse.HomeFragment;
import app.browse.ProfileFragment;
import app.concurrent.TaskRunnable;
import config.SettingsBinding;
import http.HttpCallback;
import http.Response;
import http.ResponseBody;
import app.codec.JsonArray;
import app.codec.JsonElement;
import app.codec.JsonNull;
import app.codec.JsonObject;
import app.codec.JsonParseException;
import jsonstream.JsonReader;
import jsonstream.MalformedJsonException;
import jsonutil.JsonParsing;
import menu.MenuBuilder;
import menu.MenuCallback;
import navigation.NavigationListener;
import app.support.ActionBridge;
import app.translate.StringCallback;

import android.util.Log;
import android.view.MenuItem;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.dorterio.mangatranslator.model.ConfigModel;
import com.dorterio.mangatranslator.ui.main.MainActivity;

import java.io.IOException;
import java.io.StringReader;
import java.util.concurrent.Executors;

public final class DelegatingHandler implements MenuCallback, androidx.lifecycle.E_2, HttpCallback {
    public final int kind;
    public final Object target;

    /**
     * kind selects which interface methods apply. target must have the type those methods cast to,
     * or they throw ClassCastException.
     */
    public DelegatingHandler(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onMenuChanged(MenuBuilder menu) {
        switch (this.kind) {
            default: {
                return;
            }
        }
    }

    @Override
    public void y(Object value) {
        ConfigModel config = (ConfigModel) value;
        if (config != null) {
            ((SettingsBinding) this.target).manualSwitch.setChecked(config.isManual());
            ((SettingsBinding) this.target).startTopSwitch.setChecked(config.isStartTop());
            ((SettingsBinding) this.target).jumpPageSwitch.setChecked(config.isJumpPage());
            ((SettingsBinding) this.target).intervalInput.setText(String.valueOf(config.getInterval()));
        }
    }

    /**
     * Kind 4 routes HTTP callbacks to the given StringCallback.
     */
    public DelegatingHandler(StringCallback stringCallback, String str) {
        this.kind = 4;
        this.target = stringCallback;
    }

    @Override
    public final boolean onNavigationItemSelected(MenuBuilder menu, MenuItem item) {
        // Kind 0 never consumes the selection. Every other kind expects a BottomNavigationView
        // target.
        switch (this.kind) {
            default: {
                NavigationListener listener = ((BottomNavigationView) this.target).p;
                if (listener != null) {
                    ActionBridge bridge = (ActionBridge) listener;
                    int itemId = item.getItemId();
                    MainActivity activity = (MainActivity) bridge.delegate;
                    // Each fragment gets its own tag. Any item id not listed falls through to the
                    // browse fragment.
                    if (itemId == 2131296393) {
                        MainActivity.showFragment(activity, new HomeFragment(), "main_home1");
                    } else {
                        if (item.getItemId() == 2131296394) {
                            MainActivity.showFragment(activity, new ProfileFragment(), "main_profile1");
                        } else if (item.getItemId() == 2131296392) {
                            MainActivity.showFragment(activity, new HistoryFragment(), "main_history1");
                        } else {
                            MainActivity.showFragment(activity, new BrowseFragment(), "main_browse1");
                        }
                    }
                }
                return false;
            }
        }
    }

    @Override
    public final String toString() {
        switch (this.kind) {
            default:
                return super.toString();
        }
    }

    @Override
    public void onError(IOException e) {
        ((StringCallback) this.target).onMessage("");
    }

    @Override
    public void onResponse(Response res) throws IOException {
        System.out.println("response code: " + res.d);
        // An unsuccessful status and a missing body are both reported to the callback as an empty
        // message.
        if (!res.d()) {
            ((StringCallback) this.target).onMessage("");
            return;
        }
        ResponseBody responseBody = res.g;
        if (responseBody == null) {
            ((StringCallback) this.target).onMessage("");
            return;
        }
        String resData = responseBody.j();
        Log.d("ApiTranslate", "onResponse: res body: " + resData);
        StringReader reader = new StringReader(resData);
        JsonElement root;
        try {
            JsonReader jsonReader = new JsonReader(reader);
            root = JsonParsing.parse(jsonReader);
            // The whole body has to be a single JSON document
            if (!(root instanceof JsonNull) && jsonReader.M() != 10) {
                throw new JsonParseException("Did not consume the entire document.");
            }
        } catch (MalformedJsonException | NumberFormatException e) {
            throw new JsonParseException(e);
        } catch (IOException e) {
            throw new JsonParseException(e);
        }
        // result.translations[0].beams[0].sentences[0].text
        String translations = ((JsonElement) ((JsonElement) ((JsonArray) ((JsonElement) ((JsonArray) ((JsonElement) ((JsonArray) ((JsonObject) root.a().l.get("result")).l.get("translations")).l.get(0)).a().l.get("beams")).l.get(0)).a().l.get("sentences")).l.get(0)).a().l.get("text")).b();
        // The translation is handed to a new single-thread executor, so the callback never runs on
        // the response thread.
        Executors.newSingleThreadExecutor().execute(new TaskRunnable(21, this, translations, false));
    }
}
