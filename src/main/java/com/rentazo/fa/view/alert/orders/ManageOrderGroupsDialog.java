/*
 * Dialog titled "Manage Groups" that hosts an AlertContextPanel for a given AlertContextGroup, or
 * for none. Pressing OK saves the panel's changes and then disposes the dialog. The constructor
 * builds, sizes, centres and shows the dialog by itself.
 */
package com.rentazo.fa.view.alert.orders;

import com.rentazo.fa.data.alert.groups.AlertContextGroup;
import com.rentazo.fa.view.ImageUtil;
import com.rentazo.fa.view.NDialog;
import com.rentazo.fa.view.ViewUtil;

import java.awt.BorderLayout;
import java.awt.Container;

import javax.swing.JButton;
import javax.swing.JPanel;

public class ManageOrderGroupsDialog extends NDialog {

    private final AlertContextPanel acontextPanel;

    public ManageOrderGroupsDialog(Container parent) {
        // Passes a null group to the panel.
        this(parent, null);
    }

    public ManageOrderGroupsDialog(Container parent, AlertContextGroup group) {
        super(parent, "Manage Groups", true);

        acontextPanel = new AlertContextPanel(group);
        setIconImages(ImageUtil.getProgramIcons());
        acontextPanel.setBorder(ViewUtil.getTitleBorder(""));

        JButton okBtn = new JButton("OK");
        okBtn.addActionListener(ev -> doOK());
        JPanel buttonPanel = createButtonPanel(okBtn);

        setLayout(new BorderLayout());
        add(acontextPanel, BorderLayout.CENTER);
        add(buttonPanel, BorderLayout.SOUTH);

        // Packing happens after all components are added, so the size fits the panel and button
        // row.
        pack();
        setResizable(true);

        setLocationRelativeTo(parent);
        // The dialog is shown last, after sizing and placement over the parent.
        setVisible(true);
    }

    private void doOK() {
        // Changes are saved before dispose, so closing the dialog any other way skips saveChanges.
        acontextPanel.saveChanges();
        dispose();
    }
}
