/*
 * A Function that takes a ResultModel and returns its bitmap; apply ignores kind, and any other
 * input type fails the cast.
 */
package mappers;

import com.dorterio.mangatranslator.model.ResultModel;

import java.util.function.Function;

/**
 * Maps a translated page for the result screen. Kind 1: the page's image (its Bitmap), which is
 * both shown and saved.
 */
public final class ResultMapper implements Function {
    public final int kind;

    public ResultMapper(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object apply(Object object) {
        return ((ResultModel) object).getBitmap();
    }
}
