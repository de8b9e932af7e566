package app.chip;

import android.graphics.Typeface;

import com.google.android.material.chip.Chip;

import com.google.android.material.resources.TextAppearanceFontCallback;

import textlayout.TextState;
import textlayout.TextStateListener;

/* Callback de fuente con dos usos según "kind": 0 actualiza el texto del chip; cualquier otro
   valor marca el estado de texto como modificado y avisa a su listener */
public final class ChipCallback extends TextAppearanceFontCallback {
    public final Object target;
    public final int kind;

    public ChipCallback(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * Kind 0 ignores a failed load, so the chip keeps its current typeface. Any other kind marks
     * the text state dirty and tells its listener, if one is still set.
     */
    @Override
    public final void onFontRetrievalFailed(int reason) {
        switch (kind) {
            case 0: {
                break;
            }
            default: {
                TextState textState = (TextState) target;
                textState.dirty = true;
                TextStateListener listener = textState.listenerRef.get();
                if (listener != null) {
                    listener.onTextStateChanged();
                }
            }
        }
    }

    @Override
    public final void onFontRetrieved(Typeface typeface, boolean fontResolvedSynchronously) {
        switch (kind) {
            case 0: {
                Chip chip = (Chip) target;
                // Setting the text again makes the chip measure it with the loaded typeface. The
                // chip never lets its drawable draw the text, so the chip's own text is kept.
                chip.setText(chip.getText());
                chip.requestLayout();
                chip.invalidate();
                break;
            }
            default: {
                // For other kinds, the state is marked dirty and the listener notified only when
                // fontResolvedSynchronously is false. When it is true, a loaded font changes
                // nothing here.
                if (!fontResolvedSynchronously) {
                    TextState textState = (TextState) target;
                    textState.dirty = true;
                    TextStateListener listener = textState.listenerRef.get();
                    if (listener != null) {
                        listener.onTextStateChanged();
                    }

                }
                break;
            }
        }
    }
}
