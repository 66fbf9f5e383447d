/*
 * Combines SuspendSource and FlowCollector into one type and adds no members of its own.
 */
package app.flow;

public interface SourceCollector extends SuspendSource, FlowCollector {
}
