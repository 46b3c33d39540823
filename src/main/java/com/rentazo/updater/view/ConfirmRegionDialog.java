/*
 * Asks the user to confirm the guessed region or pick another Region value, as a modal dialog that
 * its constructor builds and shows. The guess is listed first and preselected, followed by each
 * Region whose display text differs from it, all in one ButtonGroup. OK stores the chosen text and
 * a clicked flag in static fields and disposes, and the caller then reads them through the
 * getters. Closing the window without OK, or pressing Escape, exits the JVM with status 0, and
 * Cancel opens ConfirmAbortDialog.
 */
package com.rentazo.updater.view;

import com.rentazo.updater.regionselect.Region;
import com.rentazo.updater.util.SystemUtil;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Objects;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConfirmRegionDialog extends JDialog {

    //----------------------------------------------------------------------------
    // Attributes
    //----------------------------------------------------------------------------


    private static Logger log = LoggerFactory.getLogger(ConfirmRegionDialog.class);
    /**
     * These are static, so the values are shared by every instance and hold whatever the last
     * dialog stored. The instance getters read them too.
     */
    private static boolean okButtonClicked;
    /**
     * Kept so requestOkFocus can reach the OK button after ConfirmAbortDialog closes.
     */
    private static JButton okButtonDefaultConfirm;
    private static String userSelectedRegion;


    //----------------------------------------------------------------------------
    // Constructor
    //----------------------------------------------------------------------------

	/*
	##################################################################
    Method:         ConfirmRegionDialog
	##################################################################
	*/

    public ConfirmRegionDialog(String guessedRegion) {
        super();

        init(guessedRegion);

    }

    //----------------------------------------------------------------------------
    // Startup Methods
    //----------------------------------------------------------------------------

	/*
	##################################################################
    Method:         init
	##################################################################
	*/

    private JDialog init(String guessedRegion) {

        setLayout(new BorderLayout());
        setTitle("Confirm Region");
        setSize(200, 235);
        setLocationRelativeTo(null);
        setResizable(false);
        setIconImages(SystemUtil.getProgramIcons());
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

        addWindowListener(new WindowAdapter()
        {
            public void windowClosed(WindowEvent e)
            {
                // okButtonActionPerformed sets the flag before it disposes, so that close passes.
                // A close by other means, such as the close box, exits here.
                if (!okButtonClicked)
                {
                    log.debug("Confirm Region Dialog closed. Exiting launch.");
                    System.exit(0);
                }
            }
        });

        JPanel guessRegionPanel = new JPanel();
        guessRegionPanel.setBorder(new EmptyBorder(10, 10, 10, 10));
        guessRegionPanel.setLayout(new BoxLayout(guessRegionPanel, BoxLayout.Y_AXIS));

        // The action command carries the display text, which is what OK stores. A guess that
        // matches no Region still appears as its own choice.
        JRadioButton guessedRegionRadio = new JRadioButton(guessedRegion);
        guessedRegionRadio.setActionCommand(guessedRegion);
        guessedRegionRadio.setSelected(true);

        ButtonGroup regionOptions = new ButtonGroup();
        regionOptions.add(guessedRegionRadio);

        guessRegionPanel.add(new JLabel("<html><b>Confirm your region: </html>"));
        guessRegionPanel.add(Box.createRigidArea(new Dimension(0, 10)));
        guessRegionPanel.add(guessedRegionRadio);
        guessRegionPanel.add(Box.createRigidArea(new Dimension(0, 10)));
        guessRegionPanel.add(new JLabel("Or select a different region: "));
        guessRegionPanel.add(Box.createRigidArea(new Dimension(0, 10)));

        for (Region region : Region.values()) {
            // Objects.equals keeps a null guess from throwing. The matching Region is skipped so
            // the guess is not listed twice.
            if (!Objects.equals(region.getDisplay(), guessedRegion)) {
                JRadioButton regionRadioButton = new JRadioButton(region.getDisplay());
                regionRadioButton.setActionCommand(region.getDisplay());
                regionOptions.add(regionRadioButton);
                guessRegionPanel.add(regionRadioButton);
            }
        }

        JPanel actionButtonPanel = new JPanel(new FlowLayout(FlowLayout.TRAILING));
        okButtonDefaultConfirm = new JButton("OK");
        JButton cancelButton = new JButton("Cancel");
        cancelButton.setToolTipText("Selecting cancel will cancel this run of Rentazo.");
        actionButtonPanel.add(okButtonDefaultConfirm);
        actionButtonPanel.add(cancelButton);

        add(guessRegionPanel, BorderLayout.CENTER);
        add(actionButtonPanel, BorderLayout.SOUTH);

        okButtonDefaultConfirm.addActionListener(ae -> {
            // The guessed button starts selected and a ButtonGroup cannot be emptied by clicking,
            // so getSelection returns a button here.
            userSelectedRegion = regionOptions.getSelection().getActionCommand();
            okButtonActionPerformed();
        });

        cancelButton.addActionListener(ae -> cancelButtonActionPerformed());

        getRootPane().setDefaultButton(okButtonDefaultConfirm);

        ActionListener escListener = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                log.debug("Escape pressed while Confirm Region Dialog was in focus. Quitting program.");
                System.exit(0);
            }
        };

        getRootPane().registerKeyboardAction(escListener, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
                JComponent.WHEN_IN_FOCUSED_WINDOW);
        // Modality is set just before setVisible, which then blocks until the dialog is disposed.
        // The constructor therefore returns with the user's answer already stored.
        setModalityType(Dialog.DEFAULT_MODALITY_TYPE);
        setVisible(true);

        return this;
    }


    private void okButtonActionPerformed() {
        okButtonClicked = true;
        dispose();
    }

    private void cancelButtonActionPerformed() {
        // The region dialog stays open while ConfirmAbortDialog asks, so choosing No there returns
        // here with this dialog unchanged.
        okButtonClicked = false;
        new ConfirmAbortDialog(this);
    }

    public boolean getOkButtonClicked() {
        return okButtonClicked;
    }

    public String getUserSelectedRegion() {
        return userSelectedRegion;
    }

    public void requestOkFocus() {
        // The request runs later on the event dispatch thread, once the current event has
        // finished, such as the No click that closed ConfirmAbortDialog.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                okButtonDefaultConfirm.requestFocus();
            }
        });
    }

}
