/*
 * Callback a ConfirmDialog invokes when its positive button is clicked.
 */
package app.dialog;

public interface DismissCallback {
    void onConfirm();
}
