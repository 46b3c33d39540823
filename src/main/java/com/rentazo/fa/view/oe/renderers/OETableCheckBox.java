package com.rentazo.fa.view.oe.renderers;

import com.rentazo.fa.data.fields.AlignmentHint;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OrderEntryFieldStrings;
import com.rentazo.fa.view.oe.SideColors;

import java.awt.Color;
import java.awt.Graphics;
import java.beans.Transient;

import javax.swing.JCheckBox;

/**
 * Check box used as a table cell renderer. Opacity, vertical alignment and foreground are fixed,
 * and the background follows the side colour of the row's message.
 */
public class OETableCheckBox extends JCheckBox  {

	/**
	 * Shared instance that uses the default side colours.
	 */
	public static final OETableCheckBox INSTANCE = new OETableCheckBox(SideColors.DEFAULT_INSTANCE);

	private final SideColors sideColors;

    public OETableCheckBox(SideColors sideColors) {
        this.sideColors = sideColors;
    }
	
	/**
	 * a bit unusual way for render to communicate with the UI delegate
	 */
	private boolean isRowSelected = false;

	public final void setIsRowSelected(boolean isRowSelected) {
        this.isRowSelected = isRowSelected;
    }
	
	public final boolean isRowSelected() {
        return isRowSelected;
    }
	
    /*
     * ignored; alignment is only set through the AlignmentHint overload
     */
    @Override
    public final void setHorizontalAlignment(int alignment) {
    }


    final public void setHorizontalAlignment(AlignmentHint aligment) {
        if (aligment == null) {
            return;
        }
        // don't commit to decimal in this implementation
        if (aligment == AlignmentHint.DECIMAL) {
            return;
        }
        // convert to swing constant
        super.setHorizontalAlignment(aligment.getSwingID());

	}

    /*
     * always opaque; the setter is ignored
     */
    @Override
    public final boolean isOpaque() {
        return true;
    }
    
    @Override
    public final void setOpaque(boolean isOpaque) {
    }

    /*
     * fixed vertical alignment; the setter is ignored
     */
    @Override
    public final int getVerticalAlignment() {
        // 0 is SwingConstants.CENTER.
        return 0;
    }
    
    @Override
    public final void setVerticalAlignment(int alignment) {
    }

    /*
     * fixed foreground; the setter is ignored
     */
    @Override
    @Transient
    final public Color getForeground() {
        return Color.BLACK;
    }
    
    @Override
    final public void setForeground(Color fg) {
    }

    /*
     * text form of the checked state
     */
    
    public String toString() {
    	return isSelected() ? OrderEntryFieldStrings.BOOLEAN_YES_STRING : OrderEntryFieldStrings.BOOLEAN_NO_STRING;
    }
	
	/**
	 * With or without a message, only the cell colour is updated.
	 */
	public void updateWithMessage(OEMessage message) {
		updateCellColor(message);
	}
	
	
	public void updateWithoutMessage(OEMessage oemessage) {
		updateCellColor(oemessage);
	}

	
	public void updateCellColor(OEMessage oemessage) {
		// The background comes from the side colour found for the given message.
		setBackground(sideColors.findSideColor(oemessage));
	}
	
    @Override
	public void paint(Graphics graphics) {
	    super.paint(graphics);
	    // The highlight is painted after the check box so it lies on top of it.
	    if (isRowSelected()) { 
	        HighlightPainter.of(graphics).paint(0, 0, getWidth(), getHeight());
	    }
	}
	
}
