package com.rentazo.fa.view.spinnerkeys;

/** Objects interested in tracking valueEditor editing state must implement this interface and add themselves as listeners.
 */
public interface SpinnerKeyValueEditFinishedListener<T extends Number> {
    /**
     * Receives the editor whose edit ended. The listener reads the type and value from it.
     */
    void editFinished(SpinnerKeyValueEditor<T> editor);
}
