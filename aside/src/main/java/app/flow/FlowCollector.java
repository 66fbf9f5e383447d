/*
 * Receiver of emitted values: emit takes a value and the caller's continuation.
 */
package app.flow;

import G5.Continuation;

public interface FlowCollector {
    Object emit(Object obj, Continuation continuation);
}
