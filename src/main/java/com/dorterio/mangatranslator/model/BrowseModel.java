/*
 * Data holder for a browse site. Title, icon URL and web URL are set only by the constructor,
 * while the pin flag and source language can change and start as false and null. There is no
 * no-argument constructor, so Gson builds instances without running one.
 */
package com.dorterio.mangatranslator.model;

/** A site of the browse list; stored as JSON in prefs and in the remote site list. */
public class BrowseModel {
    private String title;
    private String iconUrl;
    private String webUrl;
    private boolean pinned;
    /**
     * Null until set; a site made by the constructor has no language.
     */
    private String languageSource;

    public BrowseModel(String title, String iconUrl, String webUrl) {
        this.title = title;
        this.iconUrl = iconUrl;
        this.webUrl = webUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getWebUrl() {
        return webUrl;
    }

    public boolean isPinned() {
        return pinned;
    }

    public void setPinned(boolean pinned) {
        this.pinned = pinned;
    }

    public String getLanguageSource() {
        return languageSource;
    }

    public void setLanguageSource(String languageSource) {
        this.languageSource = languageSource;
    }
}
