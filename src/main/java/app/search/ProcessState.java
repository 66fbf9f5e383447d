package app.search;

/**
 * SearchScreenController switches on the ordinal, so reordering these constants changes which
 * overlay state is shown.
 */
public enum ProcessState {
    START,
    PROCESS,
    COMPLETE,
    FAILED
}
