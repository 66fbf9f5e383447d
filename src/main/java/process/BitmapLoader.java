/*
 * Stream mapping step that fills in the bitmap of a SelectedModel that was not captured, decoding
 * it from its content URI through the activity's ContentResolver; captured models pass through
 * untouched, and the same model object is returned either way.
 */
package process;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.dorterio.mangatranslator.model.SelectedModel;
import com.dorterio.mangatranslator.ui.process.ProcessActivity;

import java.io.IOException;
import java.io.InputStream;
import java.util.function.Function;

public final class BitmapLoader implements Function {
    public final ProcessActivity activity;

    public BitmapLoader(ProcessActivity activity) {
        this.activity = activity;
    }

    @Override
    public final Object apply(Object object) {
        SelectedModel selectedModel = (SelectedModel) object;
        ProcessActivity activity = this.activity;

        boolean captured = selectedModel.isCaptured();
        if (!captured) {
            Uri uri = selectedModel.getUri();
            BitmapFactory.Options options = new BitmapFactory.Options();
            // inMutable asks BitmapFactory for a bitmap that can be edited after decoding.
            options.inMutable = true;
            Bitmap bitmap = null;
            try (InputStream input = activity.getContentResolver().openInputStream(uri)) {
                bitmap =
                        BitmapFactory.decodeStream(
                                input, null, options);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // A failed open leaves bitmap null after the exception is printed, as does an
            // undecodable stream, and that null is still stored, replacing any bitmap the model
            // held.
            selectedModel.setBitmap(bitmap);
        }
        return selectedModel;
    }
}
