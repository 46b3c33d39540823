/*
 * Lets a JList show OEFieldString items by their display string and hands every other value to the
 * default renderer unchanged.
 */
package com.rentazo.fa.view.oe.renderers;

import com.rentazo.fa.data.oe.OEFieldString;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

//
// Shows an OEFieldString by its display string
//

public class OEFieldStringRenderer extends DefaultListCellRenderer {
    @Override
    public Component getListCellRendererComponent(final JList inList,
                                                  final Object inValue,
                                                  final int inIndex,
                                                  final boolean inIsSelected,
                                                  final boolean inHasFocus) {

        if (inValue instanceof OEFieldString) {
            // Only the shown text changes; index, selection and focus are passed through so
            // default highlighting still applies.
            return super.getListCellRendererComponent(inList, ((OEFieldString) inValue).getDisplayString(),
                inIndex, inIsSelected, inHasFocus);
        } else {
            return super.getListCellRendererComponent(inList, inValue, inIndex, inIsSelected, inHasFocus);
        }
    }
}
