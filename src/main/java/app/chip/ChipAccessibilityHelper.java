package app.chip;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityNodeInfo;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.customview.widget.ExploreByTouchHelper;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipDrawable;

import dev.egl.com.intensidadbluetooth.R;

import java.lang.reflect.Field;
import java.util.List;

/* Accesibilidad del chip: la vista virtual 0 es el propio chip y la 1 el icono de cierre */
public final class ChipAccessibilityHelper extends ExploreByTouchHelper {
    public final Chip chip;

    public ChipAccessibilityHelper(Chip chip, Chip host) {
        super(host);
        this.chip = chip;
    }

    /**
     * Only a point inside the close icon's touch bounds, with a close icon, maps to view 1. Every other
     * point, including those outside the chip, maps to view 0.
     */
    @Override
    public final int getVirtualViewAt(float x, float y) {
        Chip chip = this.chip;
        return (chip.getCloseIcon() != null && closeIconBounds(chip).contains(x, y)) ? 1 : 0;
    }

    @Override
    public final void getVisibleVirtualViews(List<Integer> arrayList) {
        // View 0 is always listed. View 1 is added only when the chip has a close icon, it has a
        // click listener and the drawable
        // shows its close icon.
        arrayList.add(0);
        Chip chip = this.chip;
        if (chip.getCloseIcon() != null && hasCloseIconListener(chip)) {
            ChipDrawable chipDrawable = (ChipDrawable) chip.getChipDrawable();
            if (chipDrawable != null && chipDrawable.isCloseIconVisible()) {
                arrayList.add(1);
            }
        }
    }

    @Override
    public final boolean onPerformActionForVirtualView(int virtualViewId, int action, Bundle arguments) {
        // Only the click action is handled; every other action returns false.
        if (action != AccessibilityNodeInfoCompat.ACTION_CLICK) {
            return false;
        }
        Chip chip = this.chip;
        if (virtualViewId == 0) {
            return chip.performClick();
        }
        if (virtualViewId != 1) {
            return false;
        }
        // The sound plays even without a listener. The result is true only when a close icon
        // listener was set and received the click.
        return chip.performCloseIconClick();
    }

    @Override
    public final void onPopulateNodeForHost(AccessibilityNodeInfoCompat node) {
        Chip chip = this.chip;
        ChipDrawable chipDrawable = (ChipDrawable) chip.getChipDrawable();
        boolean checkable = false;
        if (chipDrawable != null && chipDrawable.isCheckable()) {
            checkable = true;
        }
        AccessibilityNodeInfo accessibilityNodeInfo = node.unwrap();
        accessibilityNodeInfo.setCheckable(checkable);
        accessibilityNodeInfo.setClickable(chip.isClickable());
        node.setClassName(chip.getAccessibilityClassName());
        node.setText(chip.getText());
    }

    @Override
    public final void onPopulateNodeForVirtualView(int virtualViewId, AccessibilityNodeInfoCompat node) {
        AccessibilityNodeInfo accessibilityNodeInfo = node.unwrap();
        if (virtualViewId != 1) {
            // Any id other than 1 gets an empty description and empty bounds.
            accessibilityNodeInfo.setContentDescription("");
            accessibilityNodeInfo.setBoundsInParent(new Rect());
            return;
        }
        Chip chip = this.chip;
        CharSequence closeIconContentDescription = chip.getCloseIconContentDescription();
        if (closeIconContentDescription != null) {
            accessibilityNodeInfo.setContentDescription(closeIconContentDescription);
        } else {
            CharSequence text = chip.getText();
            Context context = chip.getContext();
            CharSequence charSequence = text;
            // Null or empty text becomes "", so "null" never reaches the format, and trim removes
            // the space left around the empty argument.
            if (TextUtils.isEmpty(text)) {
                charSequence = "";
            }
            accessibilityNodeInfo.setContentDescription(context.getString(R.string.mtrl_chip_close_icon_content_description, charSequence).trim());
        }
        Rect bounds = new Rect();
        closeIconBounds(chip).round(bounds);
        accessibilityNodeInfo.setBoundsInParent(bounds);
        node.addAction(AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_CLICK);
        accessibilityNodeInfo.setEnabled(chip.isEnabled());
    }

    @Override
    public final void onVirtualViewKeyboardFocusChanged(int virtualViewId, boolean hasFocus) {
        // Only focus changes on view 1 update the close icon's focus and the drawable state;
        // view 0 is ignored.
        if (virtualViewId == 1) {
            Chip chip = this.chip;
            try {
                chipField("closeIconFocused").setBoolean(chip, hasFocus);
            } catch (ReflectiveOperationException ignored) {
            }
            chip.refreshDrawableState();
        }
    }

    // The close icon's touch bounds, as the chip's drawable reports them; empty unless the chip
    // has a close icon and a close icon listener
    private static RectF closeIconBounds(Chip chip) {
        RectF bounds = new RectF();
        if (chip.getCloseIcon() != null && hasCloseIconListener(chip))
            ((ChipDrawable) chip.getChipDrawable()).getCloseIconTouchBounds(bounds);
        return bounds;
    }

    // Material keeps these Chip fields private: they are reached by name
    private static Field chipField(String name) throws ReflectiveOperationException {
        Field field = Chip.class.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    private static boolean hasCloseIconListener(Chip chip) {
        try {
            return chipField("onCloseIconClickListener").get(chip) != null;
        } catch (ReflectiveOperationException e) {
            return false;
        }
    }
}
