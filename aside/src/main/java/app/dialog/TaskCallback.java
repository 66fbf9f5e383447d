// Library internals moved out of src/main/java/app/dialog/TaskCallback.java: nothing in the app constructs or calls them. Not built.
import app.coroutines.SuspendContinuation;
import app.runtime.CoroutineResults;
            default:
                // Resumes the suspended caller with the task's outcome
                Exception e = taskResult.getException();
                /**
                 * target must be a SuspendContinuation, or the cast throws after the exception has
                 * already been read.
                 */
                SuspendContinuation continuation = (SuspendContinuation) target;
                if (e == null) {
                    // A cancelled task without an exception cancels the continuation rather than
                    // resuming it with a null result.
                    if (taskResult.isCanceled()) {
                        continuation.cancel(null);
                    } else {
                        // Only a task that finished without an exception and without being
                        // cancelled passes its result straight to resumeWith.
                        continuation.resumeWith(taskResult.getResult());
                    }
                } else {
                    // An exception wins over the cancelled flag, so a failed task always resumes
                    // with CoroutineResults.failure(e) and never cancels.
                    continuation.resumeWith(CoroutineResults.failure(e));
                }
