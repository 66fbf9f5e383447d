/*
 * Maps every item to its text by casting it to TlxBlockModel; kind is stored but not read, so all
 * instances map alike.
 */
package app.concurrent;

import com.dorterio.mangatranslator.model.tlx.TlxBlockModel;

import java.util.function.Function;

/**
 * Stream mapper selected by kind. Kind 2 turns a recognised block into its text, the key under
 * which translations are stored and looked up.
 */
public final class ItemMapper implements Function {
    public final int kind;

    public ItemMapper(int kind) {
        this.kind = kind;
    }

    @Override
    public Object apply(Object item) {
        return ((TlxBlockModel) item).getText();
    }
}
