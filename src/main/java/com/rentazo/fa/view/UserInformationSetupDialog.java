/*
 * Modal Swing form that collects a user's name, contact details, address and three security
 * questions with answers, editing a caller-supplied map keyed by integer field ids. The
 * constructor first asks LogonViewUtil.verifyPassword to confirm the user, and only on success
 * builds the combo boxes, lays out the panels, copies the map's values into the widgets through
 * setFieldValues, attaches listeners and shows the dialog. Key, focus and item events on the
 * fields rerun enableSaveButton and updateStatusLabel, which keep the Save button and the red
 * status line in step with the widgets. updateStatusLabel calls getFieldValues, which clears and
 * refills the very map handed in. After the modal dialog closes, the caller reads isOkClicked,
 * isAccountManagerSetup and getFieldValues.
 */
package com.rentazo.fa.view;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.event.InvokeLater;
import com.rentazo.fa.data.Country;
import com.rentazo.fa.data.SecureQuestion;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.laf.LookAndFeelUtil;
import com.rentazo.fa.view.launchbar.UserInformationBundle;
import com.rentazo.fa.view.logon.LogonViewUtil;
import com.rentazo.util.StringOut;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

/**
 * The dialog is itself the key, focus and item listener for its fields, so each handler below
 * receives events from many sources and tells them apart by reference. nOKButton, nCancelButton,
 * createOkCancelButtonPanel and setDefaultLocation are used here but declared in NDialog.
 */
public final class UserInformationSetupDialog extends NDialog implements KeyListener, FocusListener, ItemListener {
    private static final long serialVersionUID = 8256374607291479817L;
    /**
     * All label and message texts are read once, at class load, from the bundle named after
     * UserInformationBundle; a missing key makes getString throw MissingResourceException and the
     * class fails to initialise.
     */
    private static final ResourceBundle theStringBundle = ResourceBundle.getBundle(UserInformationBundle.class.getName());

    private static final String TITLE_STRING = theStringBundle.getString("UISD_Title");
    private static final String USER_INFORMATION_NOTE = theStringBundle.getString("UISD_Notes");
    private static final String URL_STRING = theStringBundle.getString("UISD_URL_STRING");
    private static final String SAVE_STRING = theStringBundle.getString("UISD_Save");
    private static final String NAME_STRING = theStringBundle.getString("UISD_Name");
    private static final String FIRST_STRING = theStringBundle.getString("UISD_First");
    private static final String LAST_STRING = theStringBundle.getString("UISD_Last");
    private static final String EMAIL_ADDRESS = theStringBundle.getString("UISD_EmailAddress");
    private static final String REENTER_EMAIL_ADDRESS = theStringBundle.getString("UISD_ReEnterEmailAddress");
    private static final String OFFICE_PHONE_NUMBER = theStringBundle.getString("UISD_OfficePhoneNumber");
    private static final String MOBILE_NUMBER = theStringBundle.getString("UISD_MobileNumber");
    private static final String COMPANY = theStringBundle.getString("UISD_Company");
    private static final String STREET_ADDRESS_1 = theStringBundle.getString("UISD_StreetAddress1");
    private static final String STREET_ADDRESS_2 = theStringBundle.getString("UISD_StreetAddress2");
    private static final String CITY = theStringBundle.getString("UISD_City");
    private static final String STATE_PROVINCE = theStringBundle.getString("UISD_StateProvince");
    private static final String ZIP_CODE_POSTAL_CODE = theStringBundle.getString("UISD_ZipCodePostalCode");
    private static final String COUNTRY = theStringBundle.getString("UISD_Country");
    private static final String SECURITY_QUESTION = theStringBundle.getString("UISD_SecurityQuestion");
    private static final String SECURITY_QUESTION_ANSWER = theStringBundle.getString("UISD_SecurityQuestionAnswer");
    private static final String SECURITY_QUESTION_MUST_BE_DIFFERENT = theStringBundle.getString("UISD_SecurityQuestionMustBeDifferent");
    private static final String SECURITY_ANSWER_TOO_SHORT = theStringBundle.getString("UISD_SecurityAnswerTooShort");
    private static final String SECURITY_ANSWER_TOO_LONG = theStringBundle.getString("UISD_SecurityAnswerTooLong");
    private static final String SHOW_SECURITY_ANSWER_TEXT = theStringBundle.getString("UISD_ShowSecurityAnswerText");
    private static final String CANCEL_TITLE = theStringBundle.getString("UISD_CancelTitle");
    private static final String CANCEL_MESSAGE = theStringBundle.getString("UISD_CancelMessage");
    private static final String CANCEL_STRING = theStringBundle.getString("UISD_CANCEL");
    private static final String EXIT_RENTAZO_STRING = theStringBundle.getString("UISD_EXIT_RENTAZO");
    private static final String NEED_TO_ENTER = theStringBundle.getString("UISD_EnterRequiredField");

    /**
     * Placeholder used first in the country box, inserted at the top of each state list, and used
     * as the prompt of a question box with no stored question; getCBText and the renderer both
     * treat it, ignoring case, as nothing chosen.
     */
    private static final String NO_QUESTION = "-- please select --";
    private static final String OPENING_HTML = "<html>";
    private static final String CLOSING_HTML = "</html>";
    private static final String ASTERISK_REQUIRED = "*";

    /**
     * Opened by the link label in the notes panel; if it fails to parse, the label is built with a
     * null URL and clicks on it do nothing.
     */
    private static final String PRIVACY_POLICY_URL = "https://support.vendor.example/privacypolicy.html";

    /**
     * One bit per required field; enableSaveButton ORs in a field's bit when its value passes its
     * check. Street address 2 and mobile number have no bit, so they are optional, and bit 0x200
     * is never assigned.
     */
    private static final int FIRST_NAME_VALID = 0x00000001;
    private static final int LAST_NAME_VALID = 0x00000002;
    private static final int EMAIL_ADDRESS_VALID = 0x00000004;
    private static final int REENTER_EMAIL_VALID = 0x00000008;
    private static final int OFFICE_PHONE_VALID = 0x00000010;
    private static final int SECURITY_QUESTION_VALID = 0x00000020;
    private static final int SECURITY_QUESTION2_VALID = 0x00010000;
    private static final int SECURITY_QUESTION3_VALID = 0x00020000;
    private static final int SECURITY_ANSWER_VALID = 0x00000040;
    private static final int SECURITY_ANSWER2_VALID = 0x00040000;
    private static final int SECURITY_ANSWER3_VALID = 0x00080000;
    private static final int COMPANY_VALID = 0x00000080;

    private static final int STREET_ADDRESS_1_VALID = 0x00000100;
    private static final int CITY_VALID = 0x00000400;
    private static final int STATE_PROVINCE_VALID = 0x00000800;
    private static final int ZIP_CODE_POSTAL_CODE_VALID = 0x00001000;
    private static final int COUNTRY_VALID = 0x00002000;

    /**
     * Exactly the OR of all seventeen *_VALID bits: 0xff from the first eight, 0x3d00 from street,
     * city, state, zip and country, and 0xf0000 from the second and third questions and answers.
     * Save can only enable when every one of them is set.
     */
    private static final int ALL_REQUIRED_FIELDS = 0x000f3dff;
    /**
     * The caller's map, read by setFieldValues and cleared and refilled by getFieldValues; since
     * updateStatusLabel calls getFieldValues on every event, the caller's map tracks the widgets
     * while the dialog is open.
     */
    private final HashMap<Integer, String> fieldValueHashMap;

    private final CellConstraints cc = new CellConstraints();
    /**
     * True when shown during first login: Save then skips the second password check, the cancel
     * button gets the exit label, and cancelling asks for confirmation.
     */
    private final boolean initialSetupOnLogin;
    /**
     * enableSaveButton and focusLost compare foregrounds against this color by value, so it also
     * serves as the marker for an email field that failed validation.
     */
    private final Color redColor = new Color(0xff, 0x00, 0x00);

    private final JTextField firstNameTF = new JTextField();
    private final JTextField lastNameTF = new JTextField();
    /**
     * setFieldValues writes the same stored address into both email fields, so a loaded record
     * starts with matching addresses.
     */
    private final JLabel eMailAddressTF = new JLabel();
    private final JLabel reEnterEmailAddressTF = new JLabel();
    private final JTextField officePhoneNumberTF = new JTextField();
    private final JTextField mobileNumberTF = new JTextField();
    private final JTextField companyTF = new JTextField();
    private final JTextField streetAddress1TF = new JTextField();
    private final JTextField streetAddress2TF = new JTextField();
    private final JTextField cityTF = new JTextField();
    private final JTextField zipCodePostalCodeTF = new JTextField();
    /**
     * Starts as a single space so the row keeps its height before any message is set; the
     * constructor paints it red.
     */
    private final JLabel statusLabel = new JLabel(" ");
    /**
     * Built in the constructor with a placeholder Country at index 0, so index 0 means no country
     * chosen.
     */
    private JComboBox<Country> countryCB = null;
    /**
     * Its model is replaced by populateStateProvinces on every country change; it stays empty and
     * disabled when the country has no state list.
     */
    private final JComboBox<String> stateProvinceCB = new JComboBox<>();
    private final JPasswordField securityAnswerTF = new JPasswordField();
    private final JPasswordField securityAnswerTF2 = new JPasswordField();
    private final JPasswordField securityAnswerTF3 = new JPasswordField();
    private final JCheckBox showSecurityAnswerText = new JCheckBox(SHOW_SECURITY_ANSWER_TEXT);
    /**
     * The look and feel's echo char, captured before any change so the show-answer checkbox can
     * restore masking on all three answer fields.
     */
    private final char echoChar = securityAnswerTF.getEchoChar();
    /**
     * All three question boxes are created in the constructor over the same list of active
     * question texts, each keeping its own selection.
     */
    private JComboBox<String> securityQuestionCB = null;
    private JComboBox<String> securityQuestionCB2 = null;
    private JComboBox<String> securityQuestionCB3 = null;

    /**
     * Set to true only on the Save path once its checks pass; the constructor also uses it briefly
     * to hold the result of the first password check.
     */
    private boolean okClicked = false;
    /**
     * Recomputed on every enableSaveButton call; true while both name fields hold the special name
     * pair.
     */
    private boolean accountManagerSetup = false;

    /**
     * Question text mapped to its SecureQuestion; ids are looked up here in both directions by
     * linear scans.
     */
    Map<String, SecureQuestion> secureQuestions;
    List<Country> countries;
    Map<String, List<String>> allStatesProvinces;

    /**
     * Returns before any widget is built if the password check fails: the final fields are
     * assigned first so the object is complete, nothing is shown, and isOkClicked stays false.
     */
    public UserInformationSetupDialog(Container parent, HashMap<Integer, String> fieldValueHashMap, Map<String, SecureQuestion> secureQuestionsList, List<Country> countryList, Map<String, List<String>> stateProvincesMap, boolean initialSetup) {
        super(parent, TITLE_STRING, true);

        if (LogonViewUtil.verifyPassword(getContentPane(), true, false)) {
            okClicked = true;
        }

        this.fieldValueHashMap = fieldValueHashMap;
        this.initialSetupOnLogin = initialSetup;

        if (!okClicked) {
            return;
        }

        // Reset so that only the Save button, not the password check above, can make isOkClicked
        // true.
        okClicked = false;
        // The window's close button is routed through doCancel so the first-login confirmation
        // applies to it too.
        this.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                doCancel();
            }
        });

        this.countries = countryList;
        Vector<Country> countriesVector = new Vector<>();
        // Placeholder country with an empty code at index 0; getFieldValues skips it because the
        // code is empty, and enableSaveButton treats index 0 as no choice.
        countriesVector.add(new Country("", NO_QUESTION));
        countriesVector.addAll(countryList);
        this.countryCB = new JComboBox<Country>(countriesVector);

        this.allStatesProvinces = stateProvincesMap;
        this.secureQuestions = secureQuestionsList;
        // Stored question ids; a missing key gives 0, while a value that is not a whole number
        // makes parseInt throw NumberFormatException here and construction fails.
        int id1 = Integer.parseInt(fieldValueHashMap.getOrDefault(1565, "0"));
        int id2 = Integer.parseInt(fieldValueHashMap.getOrDefault(1568, "0"));
        int id3 = Integer.parseInt(fieldValueHashMap.getOrDefault(1570, "0"));
        this.statusLabel.setForeground(Color.RED);

        Vector<String> secureQuestionVector = new Vector<String>();
        secureQuestionVector.addAll(filterSecureQuestions(secureQuestions));

        securityQuestionCB = new JComboBox<String>(secureQuestionVector);
        // Each renderer receives the stored question's text, or NO_QUESTION when the id matches
        // none, as the prompt shown while its box has no selection.
        securityQuestionCB.setRenderer(new ComboBoxCellRenderer(securityQuestionCB, getQuestionText(id1)));

        securityQuestionCB2 = new JComboBox<String>(secureQuestionVector);
        securityQuestionCB2.setRenderer(new ComboBoxCellRenderer(securityQuestionCB2, getQuestionText(id2)));

        securityQuestionCB3 = new JComboBox<String>(secureQuestionVector);
        securityQuestionCB3.setRenderer(new ComboBoxCellRenderer(securityQuestionCB3, getQuestionText(id3)));

        // Must run after the three question boxes and the country box exist, since it places them
        // in the layout, fills them and attaches their listeners.
        init(); // init has a setFieldValues() method call in it.

        List<Image> icons = ImageUtil.getProgramIcons();
        setIconImages(icons);

        setResizable(true);
        pack();
        if (parent != null) {
            setDefaultLocation(parent);
        } else {
            ViewUtil.centerOnScreen(null, this);
        }
        // Scheduled before setVisible because the modal setVisible call blocks until the dialog
        // closes; the delayed focus request therefore lands while the dialog is showing.
        selectFirstComp();
        setModal(true);
        setVisible(true);
        enableSaveButton();
    }

    /**
     * Linear scan for the first question whose id matches; gives NO_QUESTION when none does, as
     * for the default id 0 from a missing key unless some question has id 0.
     */
    private String getQuestionText(int id) {
        for (Map.Entry<String, SecureQuestion> q : secureQuestions.entrySet()) {
            if (q.getValue().getId() == id) {
                return q.getKey();
            }
        }
        return NO_QUESTION;
    }

    /**
     * Reverse of getQuestionText by exact text match; gives -1 when no question text matches,
     * which getFieldValues stores for a box with no choice.
     */
    private int getQuestionID(String text) {
        for (Map.Entry<String, SecureQuestion> q : secureQuestions.entrySet()) {
            if (q.getKey().equals(text)) {
                return q.getValue().getId();
            }
        }
        return -1;
    }

    /**
     * Listeners are attached last so that loading stored values fires no item events, which would
     * rerun validation and empty the answer fields; the dialog font is applied to the whole
     * component tree once it is built.
     */
    private void init() {
        setLayout(new BorderLayout());

        add(getNotesPanel(), BorderLayout.NORTH);
        add(new JScrollPane(getInformationPanel()), BorderLayout.CENTER);
        add(getButtonPanel(), BorderLayout.SOUTH);
        setFieldValues();

        View.changeFontStatic(this, LAFSettings.getDialogFont());
        addListeners();
    }

    /**
     * Text fields get key listeners so validation reruns on each keystroke, combo boxes get item
     * listeners, and each entry field gets a focus listener. Mobile number has no key listener; it
     * is optional, so typing there cannot change the Save state.
     */
    private void addListeners() {
        firstNameTF.addKeyListener(this);
        lastNameTF.addKeyListener(this);
        eMailAddressTF.addKeyListener(this);
        reEnterEmailAddressTF.addKeyListener(this);
        officePhoneNumberTF.addKeyListener(this);
        securityAnswerTF.addKeyListener(this);
        securityAnswerTF2.addKeyListener(this);
        securityAnswerTF3.addKeyListener(this);
        companyTF.addKeyListener(this);
        streetAddress1TF.addKeyListener(this);
        streetAddress2TF.addKeyListener(this);
        cityTF.addKeyListener(this);
        zipCodePostalCodeTF.addKeyListener(this);

        countryCB.addItemListener(this);
        stateProvinceCB.addItemListener(this);
        securityQuestionCB.addItemListener(this);
        securityQuestionCB2.addItemListener(this);
        securityQuestionCB3.addItemListener(this);

        firstNameTF.addFocusListener(this);
        lastNameTF.addFocusListener(this);
        eMailAddressTF.addFocusListener(this);
        reEnterEmailAddressTF.addFocusListener(this);
        officePhoneNumberTF.addFocusListener(this);
        mobileNumberTF.addFocusListener(this);
        companyTF.addFocusListener(this);
        streetAddress1TF.addFocusListener(this);
        streetAddress2TF.addFocusListener(this);
        cityTF.addFocusListener(this);
        stateProvinceCB.addFocusListener(this);
        zipCodePostalCodeTF.addFocusListener(this);
        countryCB.addFocusListener(this);
        securityAnswerTF.addFocusListener(this);
        securityAnswerTF2.addFocusListener(this);
        securityAnswerTF3.addFocusListener(this);
        securityQuestionCB.addFocusListener(this);
        securityQuestionCB2.addFocusListener(this);
        securityQuestionCB3.addFocusListener(this);

        // Echo char 0 shows the answers as plain text; unchecking restores the captured echoChar
        // on all three fields together.
        showSecurityAnswerText.addItemListener(e -> {
            if (e.getStateChange() == ItemEvent.SELECTED) {
                securityAnswerTF.setEchoChar((char) 0);
                securityAnswerTF2.setEchoChar((char) 0);
                securityAnswerTF3.setEchoChar((char) 0);
            } else {
                securityAnswerTF.setEchoChar(echoChar);
                securityAnswerTF2.setEchoChar(echoChar);
                securityAnswerTF3.setEchoChar(echoChar);
            }
        });

    }

    /**
     * Reads the model's selection, or the prompt given to the renderer's constructor while nothing
     * is selected. Null, empty or
     * NO_QUESTION (ignoring case) all mean "no choice" and give "", as does a null combo box.
     */
    private String getCBText(JComboBox comboBox) {
        String returnString = "";
        if (comboBox != null) {
            // When a stored question is not among the active texts in the box, selecting it finds
            // nothing and the index stays -1, so the renderer's prompt, which holds that stored
            // text, still counts as the chosen question.
            returnString = comboBox.getSelectedIndex() == -1 ? ((ComboBoxCellRenderer) comboBox.getRenderer()).selectionPrompt : comboBox.getSelectedItem().toString();
            if ( returnString == null || returnString.isEmpty() || returnString.equalsIgnoreCase(NO_QUESTION)) {
                returnString = "";
            }
        }
        return returnString;
    }

    /**
     * Recomputes whether Save may be enabled. Both name fields equal to the special pair enable it
     * at once and set accountManagerSetup. Otherwise a red email field or mismatched emails
     * disable it directly; else every required field must contribute its bit, and the three
     * questions must differ with answers no longer than 63 chars.
     */
    private void enableSaveButton() {
        boolean enable = false;
        accountManagerSetup = false;
        if (this.firstNameTF.getText().equalsIgnoreCase("examplevendor")
                && this.lastNameTF.getText().equalsIgnoreCase("examplevendor")) {
            this.accountManagerSetup = true;
            enable = true;
        } else {

            // A red foreground is left by focusLost on an address that failed validation, and
            // stays until focusGained resets it, so Save stays off meanwhile.
            if (this.eMailAddressTF.getForeground().equals(redColor) || this.reEnterEmailAddressTF.getForeground().equals(redColor)) {
                this.nOKButton.setEnabled(false);
                return;
            }
            
            // Compared ignoring case, the same rule doEmailsMatch applies.
            if (!this.eMailAddressTF.getText().equalsIgnoreCase(this.reEnterEmailAddressTF.getText())) {
                this.nOKButton.setEnabled(false);
                return; // emails have to be valid and match
            }
            int required = 0x0;
            required |= firstNameTF.getText().isEmpty() ? 0x0 : FIRST_NAME_VALID;
            required |= lastNameTF.getText().isEmpty() ? 0x0 : LAST_NAME_VALID;
            required |= eMailAddressTF.getText().isEmpty() ? 0x0 : EMAIL_ADDRESS_VALID;
            required |= reEnterEmailAddressTF.getText().isEmpty() ? 0x0 : REENTER_EMAIL_VALID;
            required |= officePhoneNumberTF.getText().isEmpty() ? 0x0 : OFFICE_PHONE_VALID;
            required |= getCBText(securityQuestionCB).isEmpty() ? 0x0 : SECURITY_QUESTION_VALID;
            required |= getCBText(securityQuestionCB2).isEmpty() ? 0x0 : SECURITY_QUESTION2_VALID;
            required |= getCBText(securityQuestionCB3).isEmpty() ? 0x0 : SECURITY_QUESTION3_VALID;
            // Answers need at least three chars for their bit; a two-char first answer leaves 0x40
            // unset and Save off.
            required |= securityAnswerTF.getPassword().length < 3 ? 0x0 : SECURITY_ANSWER_VALID;
            required |= securityAnswerTF2.getPassword().length < 3 ? 0x0 : SECURITY_ANSWER2_VALID;
            required |= securityAnswerTF3.getPassword().length < 3 ? 0x0 : SECURITY_ANSWER3_VALID;
            required |= companyTF.getText().isEmpty() ? 0x0 : COMPANY_VALID;
            required |= streetAddress1TF.getText().isEmpty() ? 0x0 : STREET_ADDRESS_1_VALID;
            required |= cityTF.getText().isEmpty() ? 0x0 : CITY_VALID;
            // Index 0 is the placeholder and -1 is no selection; both leave the country bit clear.
            required |= countryCB.getSelectedIndex() <= 0 ? 0x0 : COUNTRY_VALID;
            // The state bit is granted when the box is empty, as for a country with no state list,
            // or when an entry past the placeholder is chosen; five items with index 0 selected
            // leave 0x800 clear.
            required |= (stateProvinceCB.getItemCount() > 0 && stateProvinceCB.getSelectedIndex() <= 0) ? 0x0 : STATE_PROVINCE_VALID;
            required |= zipCodePostalCodeTF.getText().isEmpty() ? 0x0 : ZIP_CODE_POSTAL_CODE_VALID;
            // With company empty, 0x80 is missing and the masked value is 0x000f3d7f, not
            // 0x000f3dff, so Save stays off.
            enable = (required & 0x000f3dff) == ALL_REQUIRED_FIELDS;
            if (enable) {
                String sq1 = getCBText(securityQuestionCB);
                String sq2 = getCBText(securityQuestionCB2);
                String sq3 = getCBText(securityQuestionCB3);
                // Empty texts cannot reach here, since each question bit needs non-empty text, so
                // this rejects only the same question picked twice.
                if (sq1.equals(sq2) || sq1.equals(sq3) || sq2.equals(sq3)) {
                    enable = false;
                }

                // Same upper limit as updateStatusLabel's too-long message: 64 chars or more
                // disable Save.
                if (securityAnswerTF.getPassword().length > 63) {
                    enable = false;
                }
                if (securityAnswerTF2.getPassword().length > 63) {
                    enable = false;
                }
                if (securityAnswerTF3.getPassword().length > 63) {
                    enable = false;
                }
            }

        }
        // The final state is posted through InvokeLater with the Boolean as its object and read
        // back with getObject, whereas the early returns above disable the button directly.
        new InvokeLater(Boolean.valueOf(enable)) {
            @Override
            public void run() {
                Boolean value = (Boolean) getObject();
                UserInformationSetupDialog.this.nOKButton.setEnabled(value.booleanValue());
            }
        }.invoke();
    }

    /**
     * The note is wrapped in html tags so the label renders it as HTML; the link sits two rows
     * below in the growing 75dlu column.
     */
    private JPanel getNotesPanel() {

        FormLayout formLayout = new FormLayout("10dlu, 75dlu:grow, 10dlu", "10dlu, 60dlu:grow, 1dlu, default, 15dlu");
        JPanel notesPanel = new JPanel(formLayout);

        JLabel notesLabel = new JLabel(OPENING_HTML + USER_INFORMATION_NOTE + CLOSING_HTML);

        URL url = null;
        try {
            url = new URL(PRIVACY_POLICY_URL);
        } catch (MalformedURLException e) {
            StringOut.printException(1, e);
        }
        URLlinkLabel urlLabel = new URLlinkLabel(URL_STRING, url);
        notesPanel.add(notesLabel, cc.xy(2, 2));
        notesPanel.add(urlLabel, cc.xy(2, 4));

        return notesPanel;
    }

    /**
     * ButtonHandler acts as both listeners and identifies the buttons by action commands equal to
     * the save, exit and cancel strings.
     */
    private JPanel getButtonPanel() {
        ButtonHandler buttonHandler = new ButtonHandler();
        JPanel buttonPanel = createOkCancelButtonPanel(buttonHandler, buttonHandler, false);
        nOKButton.setText(SAVE_STRING);
        nOKButton.setOpaque(false);
        // On first login cancelling ends the session flow, so the button carries the exit label
        // instead of the cancel label.
        String buttonText = initialSetupOnLogin ? EXIT_RENTAZO_STRING : CANCEL_STRING;
        nCancelButton.setText(buttonText);
        nCancelButton.setOpaque(false);
        return buttonPanel;
    }

    /**
     * Eleven columns form label, sign and field groups: wide fields span columns 5 to 9 with their
     * asterisk in column 10. Rows alternate content and 1dlu gaps, so content sits on odd rows
     * from 1 to 39.
     */
    private JPanel getInformationPanel() {
        FormLayout formLayout = new FormLayout(
                // x=1 x=2 x=3 x=4 x=5 x=6 x=7 x=8 x=9 x=10 x=11
                "10dlu,  90dlu:grow, 15dlu:grow, 3dlu,  70dlu:grow, 5dlu:grow, 15dlu:grow, 3dlu,  60dlu:grow, 5dlu, 10dlu",
                "default, 1dlu, default, 1dlu, default, 1dlu, default, 1dlu, default, 1dlu, default, 1dlu, default, 1dlu, default, 1dlu"
                + ", default, 1dlu,default, 1dlu, default, 1dlu, default, 1dlu, default, 1dlu, default, 1dlu, default, 1dlu, default"
                + ", 1dlu, default, 1dlu, default, 1dlu, default,1dlu, default, 10dlu, default, 10dlu");

        JPanel informationPanel = new JPanel(formLayout);

        // First and last name share row 1, the first name field in column 5 and the last name
        // field in column 9.
        informationPanel.add(new JLabel(NAME_STRING + ":"), cc.xy(2, 1));
        informationPanel.add(new JLabel(FIRST_STRING), cc.xy(3, 1, " right, center"));
        informationPanel.add(this.firstNameTF, cc.xy(5, 1));
        informationPanel.add(new JLabel(ASTERISK_REQUIRED), cc.xy(6, 1, " left, top"));
        informationPanel.add(new JLabel(LAST_STRING), cc.xy(7, 1, " right, center"));
        informationPanel.add(this.lastNameTF, cc.xy(9, 1));
        informationPanel.add(new JLabel(ASTERISK_REQUIRED), cc.xy(10, 1, " left, top"));

        informationPanel.add(new JLabel(EMAIL_ADDRESS + ":"), cc.xyw(2, 3, 3));
        informationPanel.add(this.eMailAddressTF, cc.xyw(5, 3, 5));
        informationPanel.add(new JLabel(ASTERISK_REQUIRED), cc.xy(10, 3, "left, top"));

        informationPanel.add(new JLabel(OFFICE_PHONE_NUMBER + ":"), cc.xyw(2, 7, 3));
        // Phone fields span only columns 5 to 7, so their asterisk moves to column 8.
        informationPanel.add(this.officePhoneNumberTF, cc.xyw(5, 7, 3));
        informationPanel.add(new JLabel(ASTERISK_REQUIRED), cc.xy(8, 7, "left, top"));

        informationPanel.add(new JLabel(MOBILE_NUMBER + ":"), cc.xyw(2, 9, 3));
        informationPanel.add(this.mobileNumberTF, cc.xyw(5, 9, 3));

        informationPanel.add(new JLabel(COMPANY + ":"), cc.xyw(2, 11, 3));
        informationPanel.add(this.companyTF, cc.xyw(5, 11, 5));
        informationPanel.add(new JLabel(ASTERISK_REQUIRED), cc.xy(10, 11, " left, top"));
        
        informationPanel.add(new JLabel(STREET_ADDRESS_1 + ":"), cc.xyw(2, 13, 3));
        informationPanel.add(this.streetAddress1TF, cc.xyw(5, 13, 5));
        informationPanel.add(new JLabel(ASTERISK_REQUIRED), cc.xy(10, 13, " left, top"));

        informationPanel.add(new JLabel(STREET_ADDRESS_2 + ":"), cc.xyw(2, 15, 3));
        informationPanel.add(this.streetAddress2TF, cc.xyw(5, 15, 5));
        
        informationPanel.add(new JLabel(CITY + ":"), cc.xyw(2, 17, 3));
        informationPanel.add(this.cityTF, cc.xyw(5, 17, 5));
        informationPanel.add(new JLabel(ASTERISK_REQUIRED), cc.xy(10, 17, " left, top"));

        informationPanel.add(new JLabel(COUNTRY + ":"), cc.xyw(2, 19, 3));
        informationPanel.add(this.countryCB, cc.xyw(5, 19, 5));
        informationPanel.add(new JLabel(ASTERISK_REQUIRED), cc.xy(10, 19, " left, top"));

        informationPanel.add(new JLabel(STATE_PROVINCE + ":"), cc.xyw(2, 21, 3));
        informationPanel.add(this.stateProvinceCB, cc.xyw(5, 21, 5));
        informationPanel.add(new JLabel(ASTERISK_REQUIRED), cc.xy(10, 21, " left, top"));

        informationPanel.add(new JLabel(ZIP_CODE_POSTAL_CODE + ":"), cc.xyw(2, 23, 3));
        informationPanel.add(this.zipCodePostalCodeTF, cc.xyw(5, 23, 5));
        informationPanel.add(new JLabel(ASTERISK_REQUIRED), cc.xy(10, 23, " left, top"));

        informationPanel.add(new JLabel(SECURITY_QUESTION + ":"), cc.xyw(2, 25, 3));
        informationPanel.add(this.securityQuestionCB, cc.xyw(5, 25, 5));
        informationPanel.add(new JLabel(ASTERISK_REQUIRED), cc.xy(10, 25, "left, top"));

        informationPanel.add(new JLabel(SECURITY_QUESTION_ANSWER + ":"), cc.xyw(2, 27, 3));
        informationPanel.add(this.securityAnswerTF, cc.xyw(5, 27, 5));
        informationPanel.add(new JLabel(ASTERISK_REQUIRED), cc.xy(10, 27, "left, top"));

        informationPanel.add(new JLabel(SECURITY_QUESTION + ":"), cc.xyw(2, 29, 3));
        informationPanel.add(this.securityQuestionCB2, cc.xyw(5, 29, 5));
        informationPanel.add(new JLabel(ASTERISK_REQUIRED), cc.xy(10, 29, "left, top"));

        informationPanel.add(new JLabel(SECURITY_QUESTION_ANSWER + ":"), cc.xyw(2, 31, 3));
        informationPanel.add(this.securityAnswerTF2, cc.xyw(5, 31, 5));
        informationPanel.add(new JLabel(ASTERISK_REQUIRED), cc.xy(10, 31, "left, top"));

        informationPanel.add(new JLabel(SECURITY_QUESTION + ":"), cc.xyw(2, 33, 3));
        informationPanel.add(this.securityQuestionCB3, cc.xyw(5, 33, 5));
        informationPanel.add(new JLabel(ASTERISK_REQUIRED), cc.xy(10, 33, "left, top"));

        informationPanel.add(new JLabel(SECURITY_QUESTION_ANSWER + ":"), cc.xyw(2, 35, 3));
        informationPanel.add(this.securityAnswerTF3, cc.xyw(5, 35, 5));
        informationPanel.add(new JLabel(ASTERISK_REQUIRED), cc.xy(10, 35, "left, top"));

        // The show-answers checkbox is right-aligned under the third answer, and the status line
        // spans the full width below it.
        informationPanel.add(this.showSecurityAnswerText, cc.xyw(5, 37, 5, "right, top"));

        informationPanel.add(this.statusLabel, cc.xyw(2, 39, 8, "c,c"));
        return informationPanel;
    }

    /**
     * Disposes without touching okClicked, so its value at that moment is what isOkClicked
     * reports.
     */
    protected void close() {
        this.dispose();
    }

    /**
     * Save on first login closes straight away, since the constructor already checked the
     * password; otherwise it asks again and closes only on success, leaving the dialog open on
     * failure. Exit and cancel both go to doCancel.
     */
    private class ButtonHandler implements ActionListener {

        @Override
        public void actionPerformed(ActionEvent e) {
            String command = e.getActionCommand();

            if (SAVE_STRING.equals(command)) {
                if (initialSetupOnLogin) {
                    okClicked = true;
                    close();
                }
                else {
                    if (LogonViewUtil.verifyPassword(UserInformationSetupDialog.this.getContentPane(), true, false)) {
                        okClicked = true;
                        close();
                    }
                }
            } else if (EXIT_RENTAZO_STRING.equals(command)) {
                doCancel();
            } else if (CANCEL_STRING.equals(command)) {
                doCancel();
            }
        }

    }

    /**
     * On first login a warning confirm must be answered OK before closing; any other answer,
     * including dismissing the confirm, leaves the form open. okClicked is never set here, so the
     * caller sees a cancel.
     */
    private void doCancel() {
        if (initialSetupOnLogin) {
            int answer = JOptionPane.showConfirmDialog(getContentPane(), CANCEL_MESSAGE, CANCEL_TITLE, JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);
            if (answer == JOptionPane.OK_OPTION) {
                close();
            }
        }
        else {
            close();
        }
    }

    /*
     * (non-Javadoc)
     * @see java.awt.event.KeyListener#keyTyped(java.awt.event.KeyEvent)
     */
    @Override
    public void keyTyped(KeyEvent e) {

    }

    /*
     * (non-Javadoc)
     * @see java.awt.event.KeyListener#keyPressed(java.awt.event.KeyEvent)
     */
    @Override
    public void keyPressed(KeyEvent e) {

    }

    /*
     * (non-Javadoc)
     * @see java.awt.event.KeyListener#keyReleased(java.awt.event.KeyEvent)
     */
    @Override
    public void keyReleased(KeyEvent e) {
        // Runs on release rather than press so the field already holds the text the key produced.
        enableSaveButton();
        updateStatusLabel();

    }

    /*
     * (non-Javadoc)
     * @see java.awt.event.FocusListener#focusGained(java.awt.event.FocusEvent)
     */
    @Override
    public void focusGained(FocusEvent e) {
        // An address that fails validation gets the theme's text color back and is selected whole
        // so the next keystroke replaces it; resetting the color also lifts the red block that
        // enableSaveButton checks.
        Object textField = e.getSource();
        if (textField == this.eMailAddressTF || textField == this.reEnterEmailAddressTF) {
            String email = ((JTextField) textField).getText();
            if (!ViewUtil.isValidEmailAddress(email)) {
                ((JTextField) e.getSource()).setForeground(LAFSettings.getTextFgColor());
                ((JTextField) e.getSource()).selectAll();
            }
        }
    }

    /*
     * (non-Javadoc)
     * @see java.awt.event.FocusListener#focusLost(java.awt.event.FocusEvent)
     */
    @Override
    public void focusLost(FocusEvent e) {
        // With the special name pair in both fields, invalid addresses are not marked red, in line
        // with enableSaveButton skipping email checks for that pair.
        if (!"examplevendor".equalsIgnoreCase(this.firstNameTF.getText()) || !"examplevendor".equalsIgnoreCase(lastNameTF.getText())) {

            Object textField = e.getSource();
            if (textField == this.eMailAddressTF || textField == this.reEnterEmailAddressTF) {
                String email = ((JTextField) textField).getText();
                if (!ViewUtil.isValidEmailAddress(email)) {
                    ((JTextField) textField).setForeground(this.redColor);
                    // Disabled at once; enableSaveButton below then sees the red color and keeps
                    // it off.
                    this.nOKButton.setEnabled(false);

                }
            }
        }
        updateStatusLabel();
        enableSaveButton();
    }

    /**
     * Builds the single status message by walking the fields in form order and reporting only the
     * first problem: NEED_TO_ENTER is prefixed to the missing field's label, while format errors
     * replace the text, and empty text means all is well. With both names filled and the email
     * empty, the result is NEED_TO_ENTER followed by EMAIL_ADDRESS.
     */
    private void updateStatusLabel() {
        HashMap<Integer, String> hash = getFieldValues();
        String text = NEED_TO_ENTER;
        String sq1 = getCBText(securityQuestionCB);
        String sq2 = getCBText(securityQuestionCB2);
        String sq3 = getCBText(securityQuestionCB3);
        char[] sa1 = securityAnswerTF.getPassword();
        char[] sa2 = securityAnswerTF2.getPassword();
        char[] sa3 = securityAnswerTF3.getPassword();

        if (!hash.containsKey(1554)) {
            text += FIRST_STRING + " " + NAME_STRING;
        } else if (!hash.containsKey(1555)) {
            text += LAST_STRING + " " + NAME_STRING;
        } else if (eMailAddressTF.getText().isEmpty()) {
            text += EMAIL_ADDRESS;
        } else if (!validEmailAddress()) {
            text = "Invalid email address.";
        } else if (reEnterEmailAddressTF.getText().isEmpty()) {
            text += REENTER_EMAIL_ADDRESS;
        } else if (!validReEnterEmailAddress()) {
            text = "Invalid re-enter email address.";
        } else if (!doEmailsMatch()) {
            text = "Email addresses must match.";
        } else if (!hash.containsKey(1557)) {
            text += OFFICE_PHONE_NUMBER;
        } else if (!hash.containsKey(1559)) {
            text += COMPANY;
        } else if (!hash.containsKey(1560)) {
            text += STREET_ADDRESS_1;
        } else if (!hash.containsKey(1567)) {
            text += CITY;
        } else if (!hash.containsKey(1564)) {
            text += COUNTRY;
        } else if (stateProvinceCB.isEnabled() && !hash.containsKey(1562)) {
            text += STATE_PROVINCE;
        } else if (!hash.containsKey(1563)) {
            text += ZIP_CODE_POSTAL_CODE;
        } else if (getCBText(securityQuestionCB).isEmpty()) {
            text += SECURITY_QUESTION;
        } else if (getCBText(securityQuestionCB2).isEmpty()) {
            text += SECURITY_QUESTION;
        } else if (getCBText(securityQuestionCB3).isEmpty()) {
            text += SECURITY_QUESTION;
        } else if (!hash.containsKey(1566)) {
            text += SECURITY_QUESTION_ANSWER;
        } else if (!hash.containsKey(1569)) {
            text += SECURITY_QUESTION_ANSWER;
        } else if (!hash.containsKey(1571)) {
            text += SECURITY_QUESTION_ANSWER;
        } else if (sq1.equals(sq2) || sq1.equals(sq3) || sq2.equals(sq3)) {
            text = SECURITY_QUESTION_MUST_BE_DIFFERENT;
        } else if (sa1.length < 3 || sa2.length < 3 || sa3.length < 3) {
            text = SECURITY_ANSWER_TOO_SHORT;
        } else if (sa1.length > 63 || sa2.length > 63 || sa3.length > 63) {
            text = SECURITY_ANSWER_TOO_LONG;
        } else {
            text = "";
        }

        this.statusLabel.setText(text);

    }

    /**
     * Address format checks delegate to ViewUtil.isValidEmailAddress, one field each.
     */
    private boolean validEmailAddress() {

        String email1 = this.eMailAddressTF.getText();
        return ViewUtil.isValidEmailAddress(email1);
    }

    private boolean validReEnterEmailAddress() {

        String email2 = this.reEnterEmailAddressTF.getText();
        return ViewUtil.isValidEmailAddress(email2);
    }

    /**
     * Ignores case, matching the comparison in enableSaveButton.
     */
    private boolean doEmailsMatch() {
        String email1 = this.eMailAddressTF.getText();
        String email2 = this.reEnterEmailAddressTF.getText();

        return email1.equalsIgnoreCase(email2);
    }

    /*
     * (non-Javadoc)
     * @see java.awt.event.ItemListener#itemStateChanged(java.awt.event.ItemEvent)
     */
    @Override
    public void itemStateChanged(ItemEvent e) {
        // A combo box fires one event for the deselected item and one for the selected item, so
        // one change runs this twice; both runs see the new selection and reach the same outcome.
        enableSaveButton();
        updateStatusLabel();

        // A new question makes the old answer meaningless, so its answer field is emptied.
        if (e.getSource().equals(securityQuestionCB)) {
            securityAnswerTF.setText("");
        }
        if (e.getSource().equals(securityQuestionCB2)) {
            securityAnswerTF2.setText("");
        }
        if (e.getSource().equals(securityQuestionCB3)) {
            securityAnswerTF3.setText("");
        }
        if (e.getSource().equals(this.countryCB)) {
            // Both the placeholder and no selection give an empty code, which normally has no
            // state list, so the state box is emptied and disabled.
            populateStateProvinces((this.countryCB.getSelectedIndex() >= 0) ? ((Country) this.countryCB.getSelectedItem()).getCountryCode() : "");
        }
    }
    
    /**
     * True only after Save passed its checks; false after cancel, exit, closing the window, or a
     * failed first password check.
     */
    public boolean isOkClicked() {
        return this.okClicked;
    }
    
    /**
     * Looks up the country's state list; a non-empty list gets NO_QUESTION inserted at its front
     * within the list held by allStatesProvinces, and the contains check keeps repeat visits from
     * inserting it twice. An unmodifiable list makes add throw UnsupportedOperationException. A
     * missing or empty list leaves the box empty and disabled, which enableSaveButton and
     * updateStatusLabel both accept as nothing required.
     */
    private void populateStateProvinces(final String countryCode) {
        List<String> stateProvinces = this.allStatesProvinces.get(countryCode);
        if (stateProvinces != null && stateProvinces.size() > 0) {
            if ( !stateProvinces.contains(NO_QUESTION)) {
                stateProvinces.add(0, NO_QUESTION);
            }
            // A model built from an array selects its first item, the placeholder, so any earlier
            // state choice is dropped.
            stateProvinceCB.setModel(new DefaultComboBoxModel<String>(stateProvinces.toArray(new String[0])));
            stateProvinceCB.setEnabled(true);
        } else {
            stateProvinceCB.setModel(new DefaultComboBoxModel<String>());
            stateProvinceCB.setEnabled(false);
        }

    }
    /**
     * Copies the map into the widgets, showing missing values as empty; listeners are not attached
     * yet, so none of these changes fire validation or clear answers.
     */
    private void setFieldValues() {
        String value = fieldValueHashMap.get(1554);
        value = value == null ? "" : value;
        this.firstNameTF.setText(value);

        value = fieldValueHashMap.get(1555);
        value = value == null ? "" : value;
        this.lastNameTF.setText(value);

        value = fieldValueHashMap.get(1556);
        value = value == null ? "" : value;
        this.eMailAddressTF.setText(value);

        this.reEnterEmailAddressTF.setText(value);

        value = fieldValueHashMap.get(1557);
        value = value == null ? "" : value;
        this.officePhoneNumberTF.setText(value);

        value = fieldValueHashMap.get(1558);
        value = value == null ? "" : value;
        this.mobileNumberTF.setText(value);

        value = fieldValueHashMap.get(1559);
        value = value == null ? "" : value;
        this.companyTF.setText(value);

        value = fieldValueHashMap.get(1560);
        value = value == null ? "" : value;
        this.streetAddress1TF.setText(value);

        value = fieldValueHashMap.get(1561);
        value = value == null ? "" : value;
        this.streetAddress2TF.setText(value);

        value = fieldValueHashMap.get(1567);
        value = value == null ? "" : value;
        this.cityTF.setText(value);

        value = fieldValueHashMap.get(1563);
        value = value == null ? "" : value;
        this.zipCodePostalCodeTF.setText(value);

        String cValue = fieldValueHashMap.get(1564);
        // Placeholder first, so an absent or unknown country code leaves no country chosen; the
        // matching country's states are loaded explicitly because no item listener is attached
        // yet.
        this.countryCB.setSelectedIndex(0);
        if (cValue != null) {
            Optional<Country> ctry = countries.stream().filter(c -> c.getCountryCode().equals(cValue)).findFirst();
            if (ctry.isPresent()) {
                this.countryCB.setSelectedItem(ctry.get());
                this.populateStateProvinces(ctry.get().getCountryCode());
            }
        }

        value = fieldValueHashMap.get(1562);
        // Placeholder if the country has states, else no selection; a stored state that is not in
        // the list leaves the placeholder selected.
        this.stateProvinceCB.setSelectedIndex(stateProvinceCB.getItemCount() > 0 ? 0 : -1);
        if (value != null) {
            this.stateProvinceCB.setSelectedItem(value);
        }

        // NumberFormatException from a non-numeric id is an IllegalArgumentException, so it is
        // caught and logged here, leaving the question boxes as they were.
        try {
            int id1 = Integer.parseInt(fieldValueHashMap.getOrDefault(1565, "0"));
            int id2 = Integer.parseInt(fieldValueHashMap.getOrDefault(1568, "0"));
            int id3 = Integer.parseInt(fieldValueHashMap.getOrDefault(1570, "0"));
    
            value = fieldValueHashMap.get(1565);
            // Cleared to -1 first so a box with no stored id shows its renderer prompt instead of
            // the model's first question.
            this.securityQuestionCB.setSelectedIndex(-1);
            if (value != null) {
                this.securityQuestionCB.setSelectedItem(getQuestionText(id1));
            }
            value = fieldValueHashMap.get(1568);
            this.securityQuestionCB2.setSelectedIndex(-1);
            if (value != null) {
                this.securityQuestionCB2.setSelectedItem(getQuestionText(id2));
            }
            value = fieldValueHashMap.get(1570);
            this.securityQuestionCB3.setSelectedIndex(-1);
            if (value != null) {
                this.securityQuestionCB3.setSelectedItem(getQuestionText(id3));
            }
        }catch(IllegalArgumentException iae) {
            StringOut.printException(1, iae);
        }
       
        value = fieldValueHashMap.get(1566);
        // A stored answer is loaded only if its question box resolves to text, so an answer is
        // never shown without its question.
        value = (value == null || getCBText(securityQuestionCB).isEmpty()) ? "" : value;
        this.securityAnswerTF.setText(value);

        value = fieldValueHashMap.get(1569);
        value = (value == null || getCBText(securityQuestionCB2).isEmpty()) ? "" : value;
        this.securityAnswerTF2.setText(value);

        value = fieldValueHashMap.get(1571);
        value = (value == null || getCBText(securityQuestionCB3).isEmpty()) ? "" : value;
        this.securityAnswerTF3.setText(value);

    }

    /**
     * Rebuilds the caller's map from the widgets: it is cleared, then only non-empty text values
     * are put, so a field emptied by the user loses its key. State is put only past the
     * placeholder and country only with a non-empty code. The three question ids are always put,
     * -1 when none is chosen. Returns the same map object the constructor received.
     */
    protected final HashMap<Integer, String> getFieldValues() {
        this.fieldValueHashMap.clear();

        String value = firstNameTF.getText();
        if (value != null && value.length() > 0) {
            fieldValueHashMap.put(1554, value);
        }

        value = lastNameTF.getText();
        if (value != null && value.length() > 0) {
            fieldValueHashMap.put(1555, value);
        }

        value = eMailAddressTF.getText();
        if (value != null && value.length() > 0) {
            fieldValueHashMap.put(1556, value);
        }

        value = officePhoneNumberTF.getText();
        if (value != null && value.length() > 0) {
            fieldValueHashMap.put(1557, value);
        }

        value = mobileNumberTF.getText();
        if (value != null && value.length() > 0) {
            fieldValueHashMap.put(1558, value);
        }

        value = companyTF.getText();
        if (value != null && value.length() > 0) {
            fieldValueHashMap.put(1559, value);
        }

        value = streetAddress1TF.getText();
        if (value != null && value.length() > 0) {
            fieldValueHashMap.put(1560, value);
        }

        value = streetAddress2TF.getText();
        if (value != null && value.length() > 0) {
            fieldValueHashMap.put(1561, value);
        }

        value = cityTF.getText();
        if (value != null && value.length() > 0) {
            fieldValueHashMap.put(1567, value);
        }
        
        value = this.stateProvinceCB.getSelectedIndex() > 0 ? this.stateProvinceCB.getSelectedItem().toString() : null;
        if (value != null && value.length() > 0) {
            fieldValueHashMap.put(1562, value);
        }
        
        value = zipCodePostalCodeTF.getText();
        if (value != null && value.length() > 0) {
            fieldValueHashMap.put(1563, value);
        }
        
        value = (this.countryCB.getSelectedIndex() >= 0) ? ((Country) this.countryCB.getSelectedItem()).getCountryCode() : null;
        if (value != null && value.length() > 0) {
            fieldValueHashMap.put(1564, value);
        }
        
        // getQuestionID searches every question, active or not, so an inactive stored question
        // kept as the prompt is still saved under its id.
        int index = getQuestionID(getCBText(securityQuestionCB));
        fieldValueHashMap.put(1565, Integer.toString(index));
        index = getQuestionID(getCBText(securityQuestionCB2));
        fieldValueHashMap.put(1568, Integer.toString(index));
        index = getQuestionID(getCBText(securityQuestionCB3));
        fieldValueHashMap.put(1570, Integer.toString(index));
        
        value = new String(securityAnswerTF.getPassword());
        if (value != null && value.length() > 0) {
            fieldValueHashMap.put(1566, value);
        }
        
        value = new String(securityAnswerTF2.getPassword());
        if (value != null && value.length() > 0) {
            fieldValueHashMap.put(1569, value);
        }

        value = new String(securityAnswerTF3.getPassword());
        if (value != null && value.length() > 0) {
            fieldValueHashMap.put(1571, value);
        }

        return this.fieldValueHashMap;
    }

    /**
     * A java.util.Timer thread waits 1500 ms, hands the focus request to InvokeLater, then cancels
     * the timer so its thread ends.
     */
    private void selectFirstComp() {
        // select first comp
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {

            @SuppressWarnings("synthetic-access")
            @Override
            public void run() {
                new InvokeLater() {
                    @Override
                    public void run() {
                        UserInformationSetupDialog.this.firstNameTF.requestFocusInWindow();
                    }
                }.invoke();
                timer.cancel();

            }
        }, 1500);
    }

    /**
     * Reflects the most recent enableSaveButton run: true when both name fields held the special
     * pair at that time.
     */
    public boolean isAccountManagerSetup() {
        return this.accountManagerSetup;
    }

    /**
     * Label styled as an html link that opens its URL in the system browser on click; when no
     * browser can be launched it shows its own text in a message instead.
     */
    public class URLlinkLabel extends JLabel implements MouseListener {

        private static final long serialVersionUID = 2926974710640392347L;
        private String label = null;
        private URL url = null;
        public URLlinkLabel(String label, URL url) {
            super(label);
            addMouseListener(this);
            this.label = label;
            this.url = url;
            // The empty href only gives link styling; the actual target is the url field.
            setText("<html><a href=\"\">" + label + "</a></html>");
            setToolTipText("Go to: " + label);
        }

        /*
         * (non-Javadoc)
         * @see java.awt.event.MouseListener#mouseClicked(java.awt.event.MouseEvent)
         */
        @Override
        public void mouseClicked(MouseEvent e) {

            URLlinkLabel urlLinkLabel = (URLlinkLabel) e.getSource();
            // A null URL, as left by a malformed address, makes clicks do nothing.
            if (urlLinkLabel.url != null) {
                if (Desktop.isDesktopSupported()) {
                    Desktop desktop = Desktop.getDesktop();
                    if (desktop.isSupported(Desktop.Action.BROWSE)) {
                        try {
                            // Any failure in browse falls through to the message below, which
                            // shows the label text for the user to visit by hand.
                            desktop.browse(url.toURI());
                            return;
                        } catch (Exception e1) {
                            // fall-through on exception
                        }
                    }
                }
                JOptionPane.showMessageDialog(this, "Cannot launch the browser, please visit:\n" + label, "", JOptionPane.INFORMATION_MESSAGE);

            }

        }

        /*
         * (non-Javadoc)
         * @see java.awt.event.MouseListener#mouseEntered(java.awt.event.MouseEvent)
         */
        @Override
        public void mouseEntered(MouseEvent e) {
            // A cursor set on a component applies only while the pointer is over it, so
            // mouseExited needs no reset.
            e.getComponent().setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));

        }

        /*
         * (non-Javadoc)
         * @see java.awt.event.MouseListener#mouseExited(java.awt.event.MouseEvent)
         */
        @Override
        public void mouseExited(MouseEvent e) {

        }

        /*
         * (non-Javadoc)
         * @see java.awt.event.MouseListener#mousePressed(java.awt.event.MouseEvent)
         */
        @Override
        public void mousePressed(MouseEvent e) {

        }

        /*
         * (non-Javadoc)
         * @see java.awt.event.MouseListener#mouseReleased(java.awt.event.MouseEvent)
         */
        @Override
        public void mouseReleased(MouseEvent e) {

        }

    }
    
    /**
     * Shows the stored question in the closed combo box while nothing is selected, and paints the
     * NO_QUESTION placeholder in red. getCBText uses this renderer's prompt while nothing is
     * selected.
     */
    private class ComboBoxCellRenderer extends DefaultListCellRenderer {

        private static final long serialVersionUID = 3582086717976285884L;
        /**
         * Text shown while nothing is selected; getCBText also reads it directly.
         */
        private String selectionPrompt; 
        /**
         * Box whose selection decides whether the prompt replaces the rendered value.
         */
        private JComboBox<String> comboBox;

        public ComboBoxCellRenderer (JComboBox<String> comboBox, String selectionPrompt) {
            this.comboBox = comboBox;
            this.selectionPrompt = selectionPrompt;
            this.setText(selectionPrompt);
        }
        
        
        /**
         * Index -1 is the closed box's own display; only there, and only with no selection, is the
         * prompt swapped in. The resulting text then sets the color: NO_QUESTION in red, anything
         * else in the theme's label color.
         */
        @Override
        public Component getListCellRendererComponent(JList list, Object value,
                int index, boolean isSelected, boolean cellHasFocus) {

            super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            if (index == -1 && this.comboBox.getSelectedIndex() == -1) {
                this.setText(selectionPrompt);
            } 
            if (this.getText().equalsIgnoreCase(NO_QUESTION)) {
                this.setForeground(Color.red);
            } else {
                this.setForeground(LookAndFeelUtil.getCurrentTheme().getLabelFgColor());
            }
            
            return this;
        }
    }

    /**
     * Keeps only the texts of active questions, in the map's iteration order, so inactive ones
     * cannot be picked, while getQuestionText and getQuestionID still resolve them.
     */
    private List<String> filterSecureQuestions(Map<String, SecureQuestion> secureQuestions) {
        List<String> result = new ArrayList<String>();

        for(Map.Entry<String, SecureQuestion> question : secureQuestions.entrySet()) {
            if(question.getValue().getIsActive()) {
                result.add(question.getKey());
            }
        }

        return result;
    }


}
