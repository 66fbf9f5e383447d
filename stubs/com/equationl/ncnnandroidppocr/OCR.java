// Stand-in for the ncnn PP-OCR engine (OCR): initModel only checks that the model files exist (filesDir/paddle_models), and detectBitmap reads lines with Tesseract (tess4j).
package com.equationl.ncnnandroidppocr;

import android.graphics.Bitmap;
import android.graphics.Point;

import com.equationl.ncnnandroidppocr.bean.OcrResult;
import com.equationl.ncnnandroidppocr.bean.OcrTextLineResult;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.ocr.TesseractBridge;

public class OCR {
    /** PP-OCRv5 reads Chinese, Japanese and Latin script together; so does this engine. */
    private static final String[] SCRIPTS = {"jpn", "jpn_vert", "chi_sim", "chi_sim_vert", "eng"};

    private String languages;

    public OCR() {}

    /**
     * Ready when the four model files exist and are not empty; their contents are not used.
     * Reading uses the installed Tesseract data among jpn, jpn_vert, chi_sim, chi_sim_vert, eng.
     */
    public boolean initModel(String detParamPath, String detBinPath, String recParamPath, String recBinPath) {
        for (String path : new String[] {detParamPath, detBinPath, recParamPath, recBinPath}) {
            File file = new File(path);
            if (!file.isFile() || file.length() == 0) {
                return false;
            }
        }
        languages = TesseractBridge.installedOf(SCRIPTS);
        return true;
    }

    /** The text lines of the bitmap; runs on the calling thread. */
    public OcrResult detectBitmap(Bitmap bitmap) {
        if (languages == null) {
            throw new IllegalStateException("OCR model is not initialised");
        }
        List<OcrTextLineResult> lines = new ArrayList<>();
        for (TesseractBridge.Block block : TesseractBridge.read(TesseractBridge.toImage(bitmap), languages)) {
            for (TesseractBridge.Line line : block.lines) {
                List<Point> points = Arrays.asList(
                        new Point(line.left, line.top), new Point(line.right, line.top),
                        new Point(line.right, line.bottom), new Point(line.left, line.bottom));
                lines.add(new OcrTextLineResult(line.text, points, line.confidence, line.vertical ? 1 : 0));
            }
        }
        return new OcrResult(lines);
    }
}
