/*
 * Dialog that shows NBasketManagementPanel with a Done button which disposes it, using the title
 * and button text from the frame's string bundle.
 */
package com.rentazo.fa.view.oe.nbasket.wizard;

import com.rentazo.fa.view.NDialog;
import com.rentazo.fa.view.oe.nbasket.NBasketFrame;

import java.awt.BorderLayout;

import javax.swing.JButton;

/**
 * Shows NBasketManagementPanel in a dialog.
 */

@SuppressWarnings("serial")
public class NBasketManagementDialog extends NDialog {
    /**
     * Both strings are read once, when the class is loaded.
     */
    private static final String TITLE = NBasketFrame.theStringBundle
            .getString("BMD_Title");
    private static final String OK_STRING = NBasketFrame.theStringBundle
            .getString("Done_Str");

    public NBasketManagementDialog(NBasketFrame parentFrame, String currentBasket) {
        super(parentFrame.getFrame(), TITLE, true);

        JButton okBtn = new JButton(OK_STRING);
        okBtn.setName("okBtn");
        okBtn.addActionListener((ev) -> dispose());

        // The Done button is handed to the panel, which places it.
        NBasketManagementPanel basketManagementPanel = new NBasketManagementPanel(parentFrame, okBtn);

        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(basketManagementPanel, BorderLayout.CENTER);

        setResizable(true);
        pack();
        setDefaultLocation(parentFrame.getFrame());
        // Shown last, after packing and positioning, so the dialog appears at its final size and
        // place.
        setVisible(true);
    }

}
