/*
 * Starts clean, with an empty weak reference, so listenerRef.get() can be called before any
 * listener is set.
 */
package textlayout;

import java.lang.ref.WeakReference;

/**
 * A text's state: marked dirty when its typeface changes, with a weak reference to whoever
 * listens for that.
 */
public final class TextState {
    public boolean dirty;
    public WeakReference<TextStateListener> listenerRef = new WeakReference<>(null);
}
