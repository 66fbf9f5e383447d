// Stand-in for the ncnn PP-OCR engine's OcrResult: the text lines found in one bitmap.
package com.equationl.ncnnandroidppocr.bean;

import java.util.List;

public class OcrResult {
    private final List<OcrTextLineResult> textLines;

    public OcrResult(List<OcrTextLineResult> textLines) {
        this.textLines = textLines;
    }

    public List<OcrTextLineResult> getTextLines() {
        return textLines;
    }
}
