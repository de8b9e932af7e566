/*
 * Has a single method, so a lambda can implement it, as ChipFilesTest does.
 */
package textlayout;

/**
 * Told when a text's state (its typeface) has changed.
 */
public interface TextStateListener {
    void onTextStateChanged();
}
