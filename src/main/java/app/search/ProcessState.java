/*
 * Stages of a realtime capture shown by the search screen overlay.
 */
package app.search;

public enum ProcessState {
    START,
    PROCESS,
    COMPLETE,
    FAILED
}
