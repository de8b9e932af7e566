/*
 * Gives a view the outline of a chip's drawable, or a transparent outline when the chip has none,
 * whatever view is passed in.
 */
package app.chip;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

import com.google.android.material.chip.Chip;

public final class ChipOutlineProvider extends ViewOutlineProvider {
    public final Chip chip;

    public ChipOutlineProvider(Chip chip) {
        this.chip = chip;
    }

    @Override
    public final void getOutline(View view, Outline outline) {
        if (chip.getChipDrawable() != null) {
            chip.getChipDrawable().getOutline(outline);
            return;
        }
        // An alpha of zero means the outline casts no shadow.
        outline.setAlpha(0.0f);
    }
}
