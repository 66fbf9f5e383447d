/*
 * Immutable record of one translated page as a Uri and a Bitmap, plus the source and target
 * language values it was made with; all four are stored as given, with no null checks.
 */
package com.dorterio.mangatranslator.model;

import android.graphics.Bitmap;
import android.net.Uri;

/** One translated page and the languages it was translated between. */
public class ResultModel {
    private final Uri uri;
    /**
     * The Bitmap reference is shared, so recycling it elsewhere affects this result too.
     */
    private final Bitmap bitmap;
    private final String langFrom;
    private final String langTo;

    public ResultModel(Uri uri, Bitmap bitmap, String langFrom, String langTo) {
        this.uri = uri;
        this.bitmap = bitmap;
        this.langFrom = langFrom;
        this.langTo = langTo;
    }

    public Uri getUri() {
        return uri;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public String getLangFrom() {
        return langFrom;
    }

    public String getLangTo() {
        return langTo;
    }
}
