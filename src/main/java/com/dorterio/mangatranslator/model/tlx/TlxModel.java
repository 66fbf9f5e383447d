package com.dorterio.mangatranslator.model.tlx;

import java.util.ArrayList;

/** The blocks found on one image. */
public class TlxModel {
    private final ArrayList<TlxBlockModel> blockList;

    public TlxModel(ArrayList<TlxBlockModel> blockList) {
        this.blockList = blockList;
    }

    public ArrayList<TlxBlockModel> getBlockList() {
        return blockList;
    }
}
