package styles;

import dev.egl.com.intensidadbluetooth.R;

/**
 * CircleProgress's attributes (res/values/attrs.xml), in the index order it reads them.
 */
public final class CircleProgressStyleable {
    public static final int[] attrs = R.styleable.CircleProgress;
}
