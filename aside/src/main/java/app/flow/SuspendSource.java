/*
 * Source that delivers its values to a FlowCollector and takes the caller's continuation.
 */
package app.flow;

import I5.ContinuationImpl;

public interface SuspendSource {
    Object collect(FlowCollector flowCollector, ContinuationImpl continuationImpl);
}
