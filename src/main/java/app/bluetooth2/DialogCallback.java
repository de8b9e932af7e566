package app.bluetooth2;

/**
 * Callback interface used to notify the caller when the user interacts with a custom dialog.
 */
public interface DialogCallback {

    /**
     * Called when the user taps the positive button.
     */
    void onPositive();

    /**
     * Called when the user taps the negative button.
     */
    void onNegative();

    /**
     * Called when the user taps the neutral button.
     */
    void onNeutral();
}
