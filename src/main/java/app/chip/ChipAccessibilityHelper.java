package app.chip;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;

import com.google.android.material.chip.Chip;

import dev.egl.com.intensidadbluetooth.R;

import java.util.ArrayList;

import accessibility.NodeAction;
import accessibility.NodeInfo;

import touch.VirtualViewHelper;

/* Accesibilidad del chip: la vista virtual 0 es el propio chip y la 1 el icono de cierre */
public final class ChipAccessibilityHelper extends VirtualViewHelper {
    public final Chip chip;

    public ChipAccessibilityHelper(Chip chip, Chip chip2) {
        super(chip2);
        this.chip = chip;
    }

    /**
     * Only a point inside Chip.a(chip), while chip.d() holds, maps to virtual view 1. Every other
     * point, including those outside the chip, maps to view 0.
     */
    @Override
    public final int getVirtualViewAt(float x, float y) {
        Rect rect = Chip.E;
        Chip chip = this.chip;
        return (chip.d() && Chip.a(chip).contains(x, y)) ? 1 : 0;
    }

    @Override
    public final void getVisibleVirtualViews(ArrayList arrayList) {
        // View 0 is always listed. View 1 is added only when d() holds, p is set and the drawable
        // shows its close icon.
        arrayList.add(0);
        Rect rect = Chip.E;
        Chip chip = this.chip;
        if (chip.d() && chip.p != null) {
            ChipContentDrawable chipDrawable = chip.m;
            if (chipDrawable != null && chipDrawable.closeIconVisible) {
                arrayList.add(1);
            }
        }
    }

    @Override
    public final boolean performActionForVirtualView(int i, int i2, Bundle bundle) {
        // Only the click action (16) is handled; every other action returns false.
        if (i2 != 16) {
            return false;
        }
        Chip chip = this.chip;
        if (i == 0) {
            return chip.performClick();
        }
        if (i != 1) {
            return false;
        }
        // The sound plays even without a listener. The result is true only when p was set and
        // received the click.
        chip.playSoundEffect(0);
        View.OnClickListener onClickListener = chip.p;
        boolean z = onClickListener != null;
        if (onClickListener != null) {
            onClickListener.onClick(chip);
        }
        // When chip.A holds, a click event (type 1) is sent for virtual view 1.
        if (chip.A) {
            chip.z.sendEventForVirtualView(1, 1);
        }
        return z;
    }

    @Override
    public final void onPopulateNodeForHost(NodeInfo node) {
        Chip chip = this.chip;
        ChipContentDrawable chipDrawable = chip.m;
        boolean z = false;
        if (chipDrawable != null && chipDrawable.checkable) {
            z = true;
        }
        AccessibilityNodeInfo accessibilityNodeInfo = node.info;
        accessibilityNodeInfo.setCheckable(z);
        accessibilityNodeInfo.setClickable(chip.isClickable());
        node.setClassName(chip.getAccessibilityClassName());
        node.setText(chip.getText());
    }

    @Override
    public final void onPopulateNodeForVirtualView(int i, NodeInfo node) {
        AccessibilityNodeInfo accessibilityNodeInfo = node.info;
        if (i != 1) {
            // Any id other than 1 gets an empty description and the bounds in Chip.E.
            accessibilityNodeInfo.setContentDescription("");
            accessibilityNodeInfo.setBoundsInParent(Chip.E);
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
        accessibilityNodeInfo.setBoundsInParent(Chip.b(chip));
        node.addAction(NodeAction.ACTION_CLICK);
        accessibilityNodeInfo.setEnabled(chip.isEnabled());
    }

    @Override
    public final void onVirtualViewKeyboardFocusChanged(int i, boolean z) {
        // Only focus changes on view 1 update chip.u and the drawable state; view 0 is ignored.
        if (i == 1) {
            Chip chip = this.chip;
            chip.u = z;
            chip.refreshDrawableState();
        }
    }
}
