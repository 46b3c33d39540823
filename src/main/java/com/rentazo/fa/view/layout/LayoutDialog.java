/*
 * A modal dialog holding a LayoutPanel above a bottom row with a prompt checkbox, a hotkeys
 * checkbox and a close button. The constructor switches off the global hotkey listener, builds the
 * components, applies the dialog font and shows the dialog. Closing by the button or by the window
 * frame both save the panel's settings and then dispose the dialog. The prompt checkbox is stored
 * in the startup properties under layout.prompt.hide and saved on every toggle.
 */
package com.rentazo.fa.view.layout;

import com.rentazo.fa.data.UserData;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.BloombergHotkeysCheckBox;
import com.rentazo.fa.view.NDialog;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.ScaleUtil;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

public class LayoutDialog extends NDialog {

    private static final ResourceHandler theStringBundle = ResourceManager.getResourceHandler("com.rentazo.fa.resources.lang.IdeaLinkBundle", IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
    private static final String CLOSE_STRING = theStringBundle.getString("LD_Close_Str");
    private static final String TITLE_STRING = theStringBundle.getString("LD_TitleString");
    private static final String NO_PROMPT = theStringBundle.getString("LD_NoPrompt");
    private final JCheckBox noPrompt = new JCheckBox(NO_PROMPT);
    private final JCheckBox bloombergCB = new BloombergHotkeysCheckBox();
    private JButton closeButton;

    private LayoutPanel layoutPanel;

    // =======================================================================================================
    // LayoutDialog()
    // =======================================================================================================
    public LayoutDialog(Container frame) throws HeadlessException {

        // Modal, with the given container as owner. DOCUMENT_MODAL below limits blocking to
        // windows of the owner's document.
        super(frame, TITLE_STRING, true);
        setModalityType(Dialog.ModalityType.DOCUMENT_MODAL);
        // Global hotkeys are switched off before the dialog is built.
        GlobalHotKeyManager.activateHotKeyListener(false);
        initComponents();
        Font font = LAFSettings.getDialogFont();
        // The font is applied after initComponents so that it reaches every child added there.
        View.changeFontStatic(getContentPane(), font);
        setLocationRelativeTo(frame);

        // setVisible(true) on a modal dialog blocks until the dialog is hidden or disposed. The
        // constructor therefore returns only after the user closes it.
        setVisible(true);
    }

    // =======================================================================================================
    // initComponents()
    // =======================================================================================================
    public void initComponents() {

        setSize(ScaleUtil.deriveSize(650), ScaleUtil.deriveSize(700));
        setResizable(true);

        getContentPane().setLayout(new BorderLayout());

        // The panel is given this dialog as its owner reference.
        layoutPanel = new LayoutPanel(this);
        layoutPanel.setName("layoutPanel");
        getContentPane().add(layoutPanel, BorderLayout.CENTER);

        closeButton = new JButton(CLOSE_STRING);
        closeButton.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent event) {

                commitLayoutChanges();
            }
        });

        noPrompt.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {

                Properties properties = UserData.getStartupProperties();
                // Writes "true" or "false" and saves the startup properties immediately, so the
                // choice persists without closing the dialog.
                properties.setProperty("layout.prompt.hide", noPrompt.isSelected() ? Boolean.TRUE.toString() : Boolean.FALSE.toString());
                UserData.saveStartupProperties();
            }
        });

        Properties properties = UserData.getStartupProperties();
        // A missing key defaults to false. parseBoolean reads anything other than "true" (any
        // case) as false, so the box starts unticked unless "true" was saved.
        boolean hidePrompt = Boolean.parseBoolean(properties.getProperty("layout.prompt.hide", Boolean.FALSE.toString()));
        noPrompt.setSelected(hidePrompt);
        noPrompt.setOpaque(false);
        bloombergCB.setOpaque(false);
        JPanel bpanel = new JPanel();
        bpanel.setLayout(new BoxLayout(bpanel, BoxLayout.Y_AXIS));
        bpanel.add(noPrompt);
        bpanel.add(bloombergCB);
        bpanel.setOpaque(false);
        // A 20-pixel right gap separates the checkboxes from the close button.
        bpanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 20));

        JPanel buttonPanel = createButtonPanel(bpanel, closeButton);
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);

        // add the window listener for when the user presses close
        addWindowListener(new WindowAdapter() {

            // Closing by the window frame takes the same save-and-dispose path as the close
            // button, so every close saves the layout settings.
            public void windowClosing(WindowEvent e) {

                commitLayoutChanges();
            }
        });

    }

    // =======================================================================================================
    // commitLayoutChanges()
    // =======================================================================================================
    protected void commitLayoutChanges() {

        // save the layout parameters
        layoutPanel.saveSettings();
        // Runs after saveSettings, so the dialog is released only once the layout settings are
        // saved.
        dispose();

    }

}
