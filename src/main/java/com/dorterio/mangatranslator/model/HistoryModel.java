/*
 * Immutable description of one saved translation run. TaskRunnable joins saves/translated, the
 * folder name and each item's file name to find page files on disk.
 */
package com.dorterio.mangatranslator.model;

import java.util.List;

/** One saved run: its folder under saves/translated, its languages and its pages. */
public class HistoryModel {
    private final String folderName;
    private final String langFrom;
    private final String langTo;
    /**
     * Stored as given, not copied; order matters because the first item whose file exists becomes
     * the thumbnail.
     */
    private final List<Item> itemList;

    public HistoryModel(String folderName, String langFrom, String langTo, List<Item> itemList) {
        this.folderName = folderName;
        this.langFrom = langFrom;
        this.langTo = langTo;
        this.itemList = itemList;
    }

    public String getFolderName() {
        return folderName;
    }

    public String getLangFrom() {
        return langFrom;
    }

    public String getLangTo() {
        return langTo;
    }

    public List<Item> getItemList() {
        return itemList;
    }

    /** One saved page file of the run. */
    public static class Item {
        /**
         * A bare file name, joined to the folder path by the caller.
         */
        private final String fileName;

        public Item(String fileName) {
            this.fileName = fileName;
        }

        public String getFileName() {
            return fileName;
        }
    }
}
