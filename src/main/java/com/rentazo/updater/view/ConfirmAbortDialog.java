/*
 * Shows a small modal Yes/No question asking whether to abort the launch; it is opened from the
 * region dialog's Cancel button. Building the dialog also shows it, and because it is modal the
 * constructor returns only after the dialog is disposed. Yes ends the JVM with status 1. No closes
 * this dialog and puts focus back on the region dialog's OK button, while Escape or the close box
 * only close it.
 */
package com.rentazo.updater.view;

import com.rentazo.updater.util.SystemUtil;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConfirmAbortDialog extends JDialog
{

    //----------------------------------------------------------------------------
    // Attributes
    //----------------------------------------------------------------------------

    private static Logger log = LoggerFactory.getLogger(ConfirmAbortDialog.class);

    //----------------------------------------------------------------------------
    // Constructor
    //----------------------------------------------------------------------------

	/*
	##################################################################
    Method:         ConfirmAbortDialog
	Description:	ConfirmAbortDialog Constructor
	##################################################################
	*/

    public ConfirmAbortDialog(ConfirmRegionDialog parent)
    {
        super();

        init(parent);

    }

    //----------------------------------------------------------------------------
    // Startup Methods
	//----------------------------------------------------------------------------

	/*
	##################################################################
    Method:         init
	##################################################################
	*/

    private JDialog init(ConfirmRegionDialog parent)
    {

        // Modality is set before setVisible because it takes effect when the dialog is shown. With
        // it, setVisible below blocks until dispose.
        setModalityType(Dialog.DEFAULT_MODALITY_TYPE);
        setSize(300,125);
        setLocationRelativeTo(parent);
        setLayout(new BorderLayout());
        setTitle("Confirm Abort Launch");
        setLocationRelativeTo(null);
        setResizable(false);
        setIconImages(SystemUtil.getProgramIcons());
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);


        JPanel warningMessagePanel = new JPanel();
        warningMessagePanel.setBorder(new EmptyBorder(10,10,10,10));
        warningMessagePanel.setLayout(new BoxLayout(warningMessagePanel, BoxLayout.Y_AXIS));
        warningMessagePanel.add(new JLabel("<html>Do you wish to abort this run of Rentazo?</html>"));


        JPanel actionButtonPanel = new JPanel(new FlowLayout(FlowLayout.TRAILING));
        JButton exitButton = new JButton("Yes");
        JButton goBackButton = new JButton("No");
        actionButtonPanel.add(exitButton);
        actionButtonPanel.add(goBackButton);

        add(warningMessagePanel, BorderLayout.CENTER);
        add(actionButtonPanel, BorderLayout.SOUTH);

        // Yes is the default button, so pressing Enter confirms the abort and exits.
        getRootPane().setDefaultButton(exitButton);

        exitButton.addActionListener(ae -> exitButtonActionPerformed());

        // The parent is captured so that No can hand focus back to it.
        goBackButton.addActionListener(ae -> goBackButtonActionPerformed(parent));

        ActionListener escListener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                log.debug("Escape pressed while Confirm Abort Dialog was in focus. Disposing of this dialog.");
                dispose();
            }
        };
        // WHEN_IN_FOCUSED_WINDOW lets Escape work whichever component in the dialog has focus. It
        // closes the dialog without refocusing the parent's OK button.
        getRootPane().registerKeyboardAction(escListener, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
                JComponent.WHEN_IN_FOCUSED_WINDOW);

        setVisible(true);
        return this;
    }




    // GoBackButton
    private void goBackButtonActionPerformed(ConfirmRegionDialog parent) {
        dispose();
        // The dialog is disposed first, then the focus request is queued on the parent, which
        // stays open behind this dialog.
        parent.requestOkFocus();
    }

    // ExitButton
    private void exitButtonActionPerformed() {
        log.debug("Cancel update and run confirmed by user. Exiting update process.");
        // This exits with status 1, whereas the region dialog exits with 0 when closed or escaped.
        System.exit(1);
    }

}
