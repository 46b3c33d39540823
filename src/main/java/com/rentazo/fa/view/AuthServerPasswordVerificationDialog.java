/*
 * Shows a password prompt and checks the entry against the master user's stored password. The
 * constructor builds the notes, password and button panels, packs the dialog and shows it,
 * positioning it on the parent when one is given. The OK handler closes only after
 * validatePassword succeeds, recording that in okClicked for isOkClicked. Every close path runs
 * through dispose, which empties the password field.
 */
package com.rentazo.fa.view;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.crypt.CryptStore;
import com.rentazo.fa.resources.lang.IdeaLinkBundle;
import com.rentazo.fa.view.laf.LAFSettings;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.WindowConstants;

public class AuthServerPasswordVerificationDialog extends NDialog {

    private static final long serialVersionUID = -1330975119334958588L;

    protected static ResourceBundle theStringBundle = ResourceBundle.getBundle(IdeaLinkBundle.class.getName());

    /**
     * Static because it is passed to super, where instance fields cannot yet be used; the other
     * strings can stay instance fields.
     */
    private static final String TITLE_STRING = theStringBundle.getString("ASPVD_Title");
    private final String NOTES_STRING = theStringBundle.getString("ASPVD_Notes");
    private final String PASSWORD_STRING = theStringBundle.getString("ASPVD_Password");
    private final String INCORRECT_PASSWORD = theStringBundle.getString("ASPVD_IncorrectPassword");
    private final String INCORRECT_PASSWORD_MESSAGE = theStringBundle.getString("ASPVD_IncorrectPasswordMessage");

    private final String OPENING_HTML = "<html>";
    private final String CLOSING_HTML = "</html>";
    private final String EMPTY_STRING = "";

    private final CellConstraints cc = new CellConstraints();

    private boolean okClicked = false;

    private final JPasswordField passwordTF = new JPasswordField();

    public AuthServerPasswordVerificationDialog(Container parent) {
        super(parent, TITLE_STRING, true);
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        init();
        setResizable(true);
        pack();
        if (parent != null) {
            setDefaultLocation(parent);
        }
        setVisible(true);
    }

    private void init() {
        setIconImages(ImageUtil.getProgramIcons());
        setLayout(new BorderLayout());
        add(getNotesPanel(), BorderLayout.NORTH);
        add(getPasswordPanel(), BorderLayout.CENTER);
        add(getButtonPanel(), BorderLayout.SOUTH);
        View.changeFontStatic(this, LAFSettings.getDialogFont());
    }

    private JPanel getNotesPanel() {
        FormLayout formLayout = new FormLayout("5dlu, 75dlu:grow, 5dlu", "10dlu, default, 5dlu");
        JPanel notesPanel = new JPanel(formLayout);
        // Wrapping the text in html tags makes JLabel render it as HTML, so long notes wrap within
        // the column instead of staying on one line.
        JLabel notesLabel = new JLabel(OPENING_HTML + NOTES_STRING + CLOSING_HTML);
        notesPanel.add(notesLabel, cc.xy(2, 2));
        return notesPanel;
    }

    private JPanel getButtonPanel() {
        ButtonHandler buttonHandler = new ButtonHandler();

        JPanel buttonPanel = createOkCancelButtonPanel(buttonHandler, buttonHandler, false);
        nOKButton.setOpaque(false);
        nCancelButton.setOpaque(false);

        return buttonPanel;
    }

    private JPanel getPasswordPanel() {
        FormLayout formLayout = new FormLayout("5dlu, 40dlu:grow, 5dlu, 100dlu:grow, 5dlu", "5dlu, default, 20dlu");
        JPanel passwordPanel = new JPanel(formLayout);
        passwordPanel.add(new JLabel(PASSWORD_STRING), cc.xy(2, 2));
        passwordPanel.add(passwordTF, cc.xy(4, 2));
        return passwordPanel;
    }

    protected void close() {
        dispose();
    }

    /**
     * Clears the typed password before the window is released; OK, Cancel and the window's close
     * button, set to DISPOSE_ON_CLOSE, all reach this method.
     */
    public void dispose() {
        passwordTF.setText(EMPTY_STRING);
        super.dispose();
    }

    private class ButtonHandler implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            final String command = e.getActionCommand();
            if (OK_STRING.equals(command)) {
                // A wrong password leaves the dialog open and okClicked false, so the user can
                // retry or cancel.
                if (validatePassword()) {
                    okClicked = true;
                    close();
                }

            } else if (NDialog.CANCEL_STRING.equals(command)) {
                close();
            }
        }
    }

    private boolean validatePassword() {
        boolean isValid = false;
        UserData userData = (UserData) UserData.getMasterUser();
        // With no master user the method returns false and shows no message, so OK does nothing
        // visible.
        if (userData != null) {
            // An empty entry skips the comparison and falls through to the error message.
            if (passwordTF.getPassword() != null && passwordTF.getPassword().length != 0) {
                CryptStore passwordStore = new CryptStore(String.valueOf(passwordTF.getPassword()));
                if (userData.getPasswordStore().isMatch(passwordStore)) {
                    isValid = true;
                }
                // destroy is called on the temporary store after the comparison, whether or not it
                // matched.
                passwordStore.destroy();
            }

            if (!isValid) {
                JOptionPane.showMessageDialog(this, INCORRECT_PASSWORD_MESSAGE, INCORRECT_PASSWORD, JOptionPane.ERROR_MESSAGE);
                // The field is emptied and refocused so the user retypes the whole password.
                passwordTF.setText(EMPTY_STRING);
                passwordTF.requestFocus();
            }
        }
        return isValid;
    }

    public boolean isOkClicked() {
        return okClicked;
    }
}
