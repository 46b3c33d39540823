/*
 * Table cell renderer that can also be given an alignment hint for its content.
 */
package com.rentazo.fa.view.tm.table.resource.renderer;

import com.rentazo.fa.data.fields.AlignmentHint;

import javax.swing.table.TableCellRenderer;

public interface AlignmentTableCellRenderer extends TableCellRenderer {
    public void setAlignmentHint(AlignmentHint alignmentType);
}
