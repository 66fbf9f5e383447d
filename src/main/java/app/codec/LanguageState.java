package app.codec;

import com.google.gson.Gson;

/** The app's JSON mapper over Gson (class first, then the text). */
public class LanguageState {
    private final Gson gson = new Gson();

    public Object decode(Class type, String json) {
        return gson.fromJson(json, type);
    }

    public String encode(Object value) {
        return gson.toJson(value);
    }
}
