/*
 * Page to translate, built one of two ways. From a picked Uri it uses the import name as both
 * names and the current time as date; from a bitmap it takes the names, date and capture flag
 * given. Name stays fixed, while file name, date and bitmap can change later.
 */
package com.dorterio.mangatranslator.model;

import android.graphics.Bitmap;
import android.net.Uri;

/** A page to translate: a picked file (uri) or a captured / extracted bitmap. */
public class SelectedModel {
    private String fileName;
    private String name;
    private long date;
    private Uri uri;
    /**
     * Null for Uri-built pages until setBitmap; the Uri stays null for bitmap-built pages, since
     * it has no setter.
     */
    private Bitmap bitmap;
    /**
     * Always false for Uri-built pages.
     */
    private boolean captured;

    /** name: the numbered name given on import ("file-1"); the real file name is set later. */
    public SelectedModel(String name, Uri uri) {
        this.name = name;
        this.fileName = name;
        this.uri = uri;
        // Creation time in epoch milliseconds, which setDate can replace.
        this.date = System.currentTimeMillis();
    }

    public SelectedModel(String name, String fileName, long date, Bitmap bitmap, boolean captured) {
        this.name = name;
        this.fileName = fileName;
        this.date = date;
        this.bitmap = bitmap;
        this.captured = captured;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getName() {
        return name;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public Uri getUri() {
        return uri;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public boolean isCaptured() {
        return captured;
    }
}
