/*
 * Describes one column heading of the target table: the column identifier plus an alignment and a
 * font. These default to SwingConstants.LEFT and a plain SansSerif font sized through
 * ScaleUtil.deriveSize(11). Identity rests on the column alone: equals and hashCode use only the
 * column, and compareTo orders headers by column name. Two headers for the same column with
 * different fonts are therefore equal.
 */
package com.rentazo.fa.data.oe.ntarget;

import com.google.common.base.Preconditions;
import com.rentazo.fa.data.oe.ntarget.NTargetColumns.NTargetColumnID;
import com.rentazo.util.ScaleUtil;

import java.awt.Font;
import java.io.Serializable;

import javax.swing.SwingConstants;

public class NTargetColumnHeader implements Serializable, Comparable<NTargetColumnHeader> {

    private static int DEFAULT_ALIGNMENT = SwingConstants.LEFT;
    private static Font DEFAULT_FONT = new Font("SansSerif", Font.PLAIN, ScaleUtil.deriveSize(11));

    public final NTargetColumnID column;
    public final Font font;
    public final int alignment;

    public NTargetColumnHeader(NTargetColumnID column) {
        this(column, DEFAULT_ALIGNMENT, DEFAULT_FONT);
    }
    
    public NTargetColumnHeader(NTargetColumnID column, int alignment) {
        this(column, alignment, DEFAULT_FONT);
    }

    public NTargetColumnHeader(NTargetColumnID column, int alignment, Font font) {
        // Only the column is checked; alignment is taken as given and font may be null.
        Preconditions.checkNotNull(column, "parameter 'column' cannot be null");
        
        this.column = column;
        this.alignment = alignment;
        this.font = font;
    }

    public NTargetColumnID getValue() {
        return column;
    }

    @Override
    public String toString() {
        return column.getName();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        
        if (obj instanceof NTargetColumnHeader) {
            return this.column.equals(((NTargetColumnHeader)obj).column);
        }
        
        return false;
    }

    @Override
    public int hashCode() {
        int result = 17;
        result = 31 * result + column.hashCode();
        return result;
    }

    @Override
    public int compareTo(NTargetColumnHeader omsColumnHeader) {
        // Ordering uses String.compareTo on the names, so it is case-sensitive; a null argument
        // throws NullPointerException.
        return this.column.getName().compareTo(omsColumnHeader.column.getName());
    }
}
