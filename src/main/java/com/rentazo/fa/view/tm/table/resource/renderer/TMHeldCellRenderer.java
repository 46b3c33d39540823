/*
 * Renders the held column as one shared button showing either a Hold or a Release face. Each call
 * sets the held flag through setHeld, which redraws text and icon and also applies the
 * buttonEnabled field as the enabled state, so the result depends on the last value written to
 * that field. Editable order rows without targets pick the face from the cell's integer value or,
 * failing that, from another field's display text, while other rows only display their state,
 * disabled.
 */
package com.rentazo.fa.view.tm.table.resource.renderer;

import com.rentazo.fa.data.tm.calculator.field.HeldStateCalculator;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.data.tm.field.TMFields;
import com.rentazo.fa.data.tm.treetable.TreeTableNode;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.IdeaLinkBundle;
import com.rentazo.fa.view.ImageUtil;
import com.rentazo.fa.view.tm.table.tree.ColumnValue;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.util.Util;

import java.awt.Component;
import java.awt.Image;
import java.awt.image.BufferedImage;

import javax.swing.Icon;
import javax.swing.JTable;

public class TMHeldCellRenderer extends TMButtonCellRenderer {

    private static final ResourceHandler resources = Resource.getResource(IdeaLinkBundle.class);
    private static final String HELD_STR = resources.getResourceString("held.string.held");
    private static final String HOLD_STR = resources.getResourceString("held.string.hold");
    private static final String RELEASE_STR = resources.getResourceString("held.string.release");


    static final String EMPTY_STR = "";
    private final Icon holdImageIcon;
    private final Icon releaseImageIcon;
    private boolean held = false;
    /**
     * Not reset per cell: branches that leave it unassigned reuse the value from an earlier cell,
     * and every setHeld call applies it.
     */
    private boolean buttonEnabled = true;

    public TMHeldCellRenderer() {
        super(HOLD_STR);
        Util.getImageResourceFolder();
        // Both icons are loaded once, at size 14, and swapped by updateButtonText.
        this.holdImageIcon = ImageUtil.loadSVGIcon("/com/rentazo/fa/resources/images/SVG/hold.svg", 14);
        this.releaseImageIcon = ImageUtil.loadSVGIcon("/com/rentazo/fa/resources/images/SVG/release.svg", 14);
        // Draws the initial Hold face, enabled, since held starts false and buttonEnabled true.
        this.updateButtonText();
    }


    private Image getImage(String imagePath) {
        Image image = this.getToolkit().getImage(ClassLoader.getSystemResource(imagePath));
        BufferedImage bImg = ImageUtil.toBufferedImage(image);
        return ImageUtil.getFastestScaledInstance(bImg, 14, 14);
    }


    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        // value may be null
        if (value == null) {
            // No cell value: show a disabled Hold face.
            this.buttonEnabled = false;
            this.setHeld(false);
        } else {
            ColumnValue entryFormat = (ColumnValue) value;
            TreeTableNode node = entryFormat.getTreeTableNode();
            // Value of another field of the node, looked up by integer key and computed if needed;
            // its display text is compared with the held text when the cell's own value is empty.
            final CalculatorValue actionEntryValue = node.getOrCalculateValue(TMFields.getFieldByIntegerKey(65485));
            boolean isEnabled = isEnabledOrderRow(value);
            // The button takes the table's font so its text matches the other cells.
            this.setFont(table.getFont());
            this.setEnabled(isEnabled);
            // Rows that are not editable orders still show their state: a positive cell value
            // means held, otherwise the other field's text decides.
            if (!isEnabled) {
                CalculatorValue entryValue = entryFormat.getCalculatorValue();
                if (entryValue != null && !(entryValue.toString().isEmpty())) {
                    // button not enabled, just display the current state in the value
                    if (entryValue.getInteger() <= 0) {
                        this.setHeld(false);
                    } else {
                        this.setHeld(true);
                    }
                } else if (actionEntryValue != null && actionEntryValue.getDisplayString().equals(HELD_STR)) {
                    this.setHeld(true);
                } else {
                    this.setHeld(false);
                }
                // setHeld has just applied buttonEnabled, so the disabled state must be set again
                // here.
                this.setEnabled(isEnabled);
                return this;
            }
            // button is enabled, need to determine if it'll be Hold or Release
            if (value.toString().isEmpty()) {
                if (actionEntryValue != null && actionEntryValue.getDisplayString().equals(HELD_STR)) {
                    this.buttonEnabled = true;
                    this.setHeld(true);
                } else {
                    this.buttonEnabled = false;
                    this.setHeld(false);
                }
            } else {
                CalculatorValue entryValue = entryFormat.getCalculatorValue();
                if (entryValue != null && !(entryValue.toString().isEmpty())) {
                    // only some orders can be held/released. Check if this is a holdable order and
                    // determine button state after that
                    this.buttonEnabled = HeldStateCalculator.isHoldableOrPausable(node);
                    // determine if it'll be Hold or Release
                    if (entryValue.getInteger() <= 0) {
                        this.setHeld(false);
                    } else {
                        this.setHeld(true);
                    }
                } else if (actionEntryValue != null && actionEntryValue.getDisplayString().equals(HELD_STR)) {
                    this.buttonEnabled = true;
                    this.setHeld(true);
                } else {
                    this.buttonEnabled = false;
                    this.setHeld(false);
                }
            }
        }
        return this;
    }

    /**
     * A held order offers Release and any other offers Hold; the setEnabled call here is why
     * callers must set buttonEnabled first.
     */
    private void updateButtonText() {
        if (this.held) {
            this.setIcon(this.releaseImageIcon);
            this.setText(RELEASE_STR);
        } else {
            this.setIcon(this.holdImageIcon);
            this.setText(HOLD_STR);
        }
        this.setEnabled(this.buttonEnabled);
    }

    private void setHeld(boolean newValue) {
        this.held = newValue;
        this.updateButtonText();
    }

}
