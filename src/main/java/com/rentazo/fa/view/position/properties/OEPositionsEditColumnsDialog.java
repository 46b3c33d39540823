/*
 * Lets the user choose which fields show as columns, built on ColumnFieldsParentView with the
 * given views and defaults. On OK it saves the choices into a new OrderEntryDefaults, closes, and
 * passes that object to the owning frame if it is an OEPositionsFrame.
 */
package com.rentazo.fa.view.position.properties;

import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.oe.ColumnFieldsParentView;
import com.rentazo.fa.view.oe.OEFieldsView;
import com.rentazo.fa.view.oe.OEPositionsFrame;

import java.awt.event.ActionEvent;
import java.util.Properties;

public class OEPositionsEditColumnsDialog extends ColumnFieldsParentView {

    /**
     * Kept so the OK handler can reach the owning frame, since the superclass is given only
     * parent.getFrame().
     */
    private ILFrame parentFrame = null;

    public OEPositionsEditColumnsDialog(OEFieldsView[] viewList, ILFrame parent, Properties defaults) {
        super(viewList, parent.getFrame(), defaults);
        parentFrame = parent;
    }

    public void okButtonActionPerformed(ActionEvent e) {

        OrderEntryDefaults props = new OrderEntryDefaults();

        // Fills props before it is passed to the frame below.
        saveDefaults(props);

        close();

        // Hand the new column layout back to the positions frame
        if (parentFrame instanceof OEPositionsFrame) {
            ((OEPositionsFrame) parentFrame).setCurrentColumnLayout(props);
        }
    }

    public void makeDefaultButtonActionPerformed(ActionEvent e) {
        // do nothing
    }

}
