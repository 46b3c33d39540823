/*
 * Replaces the short-location row with a centred horizontal line holding a label, an editable
 * combo box of short locations with type-ahead completion, and the inherited button for creating
 * short locations, whose clicks go to this panel.
 */
package com.rentazo.fa.view.action;

import com.rentazo.fa.data.oe.OEShortLocationsData;

import java.awt.Dimension;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jdesktop.swingx.autocomplete.AutoCompleteDecorator;

public class BasketShortLocationActionPanel extends ShortLocationActionPanel {
    protected static final String SHORT_LOCATE_LABEL = "Default Short Locate: ";

    @Override
    protected JPanel createShortLocationPanel() {
        JPanel shortLocationPanel = new JPanel();
        BoxLayout shortLocationBoxLayout = new BoxLayout(shortLocationPanel, BoxLayout.X_AXIS);
        shortLocationPanel.setLayout(shortLocationBoxLayout);
        JLabel shortLocateLabel = new JLabel(SHORT_LOCATE_LABEL);
        // The choices come from the inherited orderMessage with a blank entry added, and null for
        // the other two arguments.
        shortLocationCB = new JComboBox<>(OEShortLocationsData.getLocationsWithBlank(orderMessage, null, null));
        shortLocationCB.setEditable( true );
        // The combo box is made editable first so that typed text can be completed against its
        // items.
        AutoCompleteDecorator.decorate( shortLocationCB );
        // The width is fixed at 100 while the height stays at its preferred value; setting
        // maximum, minimum and preferred stops BoxLayout from stretching the box.
        Dimension dim = shortLocationCB.getPreferredSize();
        dim.width = 100;
        shortLocationCB.setMaximumSize(dim);
        shortLocationCB.setMinimumSize(dim);
        shortLocationCB.setPreferredSize(dim);
        shortSetupButton = new JButton(CREATE_SHORT_LOCATIONS);
        shortSetupButton.addActionListener(this);
        // Glue on both ends keeps the row centred as the panel widens.
        shortLocationPanel.add(Box.createHorizontalGlue());
        shortLocationPanel.add(shortLocateLabel);
        shortLocationPanel.add(shortLocationCB);
        shortLocationPanel.add(Box.createHorizontalStrut(3));
        shortLocationPanel.add(shortSetupButton);
        shortLocationPanel.add(Box.createHorizontalGlue());
        return shortLocationPanel;
    }

}
