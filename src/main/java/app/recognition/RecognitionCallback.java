/*
 * Receives the result of a recognition run: a block list on success or a message on failure.
 */
package app.recognition;

import java.util.ArrayList;

public interface RecognitionCallback {
  void onSuccess(ArrayList blockList);
  void onError(String error);
}
