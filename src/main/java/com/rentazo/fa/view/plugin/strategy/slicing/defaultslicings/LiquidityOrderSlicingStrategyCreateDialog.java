/*
 * Dialog, created modal, that hosts the liquidity slicing panel with Finish and Cancel buttons.
 * The main constructor builds the layout, positions the dialog and ends by showing it. A caller
 * then reads getOkButtonClicked and, only when it is true, calls updateValues to copy the panel's
 * values into the slicing. Either button closes the dialog through actionPerformed, which records
 * which button was pressed.
 */
package com.rentazo.fa.view.plugin.strategy.slicing.defaultslicings;

import com.rentazo.fa.data.plugin.strategy.slicing.OrderSlicingStrategy;
import com.rentazo.fa.resources.lang.IdeaLinkBundle;
import com.rentazo.fa.resources.lang.LiquiditySlicingLangBundle;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.NDialog;
import com.rentazo.fa.view.View;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JPanel;

public class LiquidityOrderSlicingStrategyCreateDialog extends NDialog implements ActionListener{
    /**
     * These bundles and strings load when the class is initialized, so a missing bundle or key
     * fails class initialization.
     */
    protected static ResourceBundle idealinkStringBundle = ResourceBundle.getBundle(IdeaLinkBundle.class.getName());
    protected static ResourceBundle theStringBundle = ResourceBundle.getBundle(LiquiditySlicingLangBundle.class.getName());

    protected final static String FINISH_STRING = idealinkStringBundle.getString("Finish_Str");
    protected final static String CANCEL_STRING = idealinkStringBundle.getString("Cancel_Str");
    protected final static String TITLE = theStringBundle.getString("LOSSCD_Title");

    protected LiquidityOrderSlicingStrategyPanel liquiditySlicingPanel;
    /**
     * Stays false unless Finish is pressed, so closing the dialog any other way reads as cancel.
     */
    protected boolean okButtonClicked = false;
    protected JButton okButton;

    public LiquidityOrderSlicingStrategyCreateDialog(Container parent, OrderSlicingStrategy slicing){
        super(parent, TITLE, true);

        okButton = new JButton(FINISH_STRING);
        JButton cancelButton = new JButton(CANCEL_STRING);
        okButton.addActionListener(this);
        cancelButton.addActionListener(this);

        // build up the whole format
        getContentPane().setLayout (new BorderLayout ());
        List<JButton> buttonList = new ArrayList<JButton>();
        buttonList.add(okButton);
        buttonList.add(cancelButton);
        JPanel buttonPanel = createButtonPanel(buttonList);

        getContentPane ().add (buttonPanel, BorderLayout.SOUTH);

        // The panel receives the Finish button itself, and adjustButton is called once before the
        // dialog is shown.
        liquiditySlicingPanel = new LiquidityOrderSlicingStrategyPanel(okButton, slicing);
        liquiditySlicingPanel.adjustButton();
        getContentPane ().add (liquiditySlicingPanel, BorderLayout.CENTER);

        if (parent != null) {
            setDefaultLocation(parent);
        }
        // Keyboard actions are installed and the dialog is packed before setVisible, the last step
        // of construction.
        installKeyboardActions(okButton, cancelButton);
        pack();
        setVisible (true);
    }

    /**
     * This constructor builds no buttons or panel, so updateValues does nothing here and the flag
     * stays false.
     */
    public LiquidityOrderSlicingStrategyCreateDialog(Frame parent, String title, boolean modal) {
        super(parent, title, modal);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        String command = e.getActionCommand();
        // A JButton's default action command is its text, so only the Finish button matches;
        // Cancel or any other command clears the flag.
        if (FINISH_STRING.equals(command)) {
            okButtonClicked = true;
        } else {
            okButtonClicked = false;
        }
        dispose();
    }

    public boolean getOkButtonClicked() {
        return okButtonClicked;
    }

    public void updateValues(OrderSlicingStrategy slicing){
        // The panel is null only when the dialog came from the plain constructor.
        if (liquiditySlicingPanel != null){
            liquiditySlicingPanel.updateSlicingFromPanel(slicing);
        }
    }

    @Override
    public void setDefaultLocation(Container parent) {
        // position relative to the enclosing ILFrame's frame when there is one.
        ILFrame parentILFrame = View.getParentILFrame(parent);
        if(parentILFrame != null) {
            parent = parentILFrame.getFrame();
        }
        super.setDefaultLocation(parent);
    }
}
