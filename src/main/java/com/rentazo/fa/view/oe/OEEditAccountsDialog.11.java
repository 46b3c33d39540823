package com.rentazo.fa.view.oe;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.helpers.OEMessageReceivedHandler;
import com.rentazo.fa.event.oe.OEMessageReceivedEvent;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.OEEditUsersDialogBundle;
import com.rentazo.fa.view.NDialog;
import com.rentazo.fa.view.NSplitPane;
import com.rentazo.fa.view.NTabbedPane;
import com.rentazo.fa.view.ViewUtil;
import com.rentazo.fa.view.common.ui.NTextField;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.util.StringOut;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.InputVerifier;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public final class OEEditAccountsDialog extends NDialog implements ActionListener, KeyListener, OEMessageReceivedHandler<OEMessageReceivedEvent> {
    private final static ResourceHandler editUsersBundle = Resource.getResource(OEEditUsersDialogBundle.class);

    private static final String APPLY_STRING = theStringBundle.getString("Apply_Str");
    private static final String CANCEL_STRING = theStringBundle.getString("OEAEU_Close");
    private static final String NEW_ACCOUNT_STRING = editAccountsBundle.getString("OEEAD_NewAccount");
    private static final String SHOW_USERS_STRING = editAccountsBundle.getString("OEEAD_ShowAllUsers");
    private static final String CONFIRM_CHANGES = editAccountsBundle.getString("OEEAD_ConfirmChanges");
    private static final String SAVE_CHANGES = editAccountsBundle.getString("OEEAD_SaveChanges");

    /**
     * This is the preferred size for the exception-report checkbox and the recipients field.
     */
    private final static Dimension DEFAULT_SIZE = new Dimension(150, 20);
    private final JButton applyButton = new JButton(APPLY_STRING);
    private JPanel jpAccountFields = new JPanel();
    private JPanel jpExceptionEmailPanel;
    private final JCheckBox jcbAccountReadOnly = new JCheckBox(editUsersBundle.getString("OEAAU_ACCOUNT_READ_ONLY"));
    private final JComboBox<OEField> jcbCompany = new JComboBox<OEField>();
    private final NTextField jtfShortName = new NTextField();
    private final NTextField jtfSecondaryName = new NTextField();
    private final NTextField jtfTertiaryName = new NTextField();
    private final CmtaTextField jtfCmta = new CmtaTextField();
    private final NTextField jtfAcctName = new NTextField();
    private final JCheckBox jcbExceptionReport = new JCheckBox(editUsersBundle.getString("OEAAU_EXCEPTION_REPORTING"));
    private final NTextField jtfExceptionReportRecipients = new NTextField();
    private OEMessageAccount account = null;
    private final NTabbedPane tabbedPane = new NTabbedPane();
    private final JList<OEMessageAccount> jlAccounts = new JList<OEMessageAccount>();
    private final JList<String> jlExchanges = new JList<String>();
    private boolean bDirty = false;
    private transient KeyAdapter kaSetDirty;
    private StringBuilder sb;

    private JPanel getReportChoicePanel() {
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        jcbExceptionReport.setToolTipText(editUsersBundle.getString("OEAAU_SEND_EXECUTION_REPORT_TIP"));
        jcbExceptionReport.setPreferredSize(DEFAULT_SIZE);
        jcbExceptionReport.setAlignmentX(Component.LEFT_ALIGNMENT);
        jcbExceptionReport.setAlignmentY(Component.TOP_ALIGNMENT);
        jcbExceptionReport.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The checkbox handler runs before the form is marked dirty.
                exceptionReportActionPerformed();
                setDirty(true);
            }
        });
        JPanel excpEmailPanel = getEmailPanel(1);
        JPanel panel1 = new JPanel();
        panel1.setLayout(new BoxLayout(panel1, BoxLayout.X_AXIS));
        panel1.add(jcbExceptionReport);
        panel1.add(excpEmailPanel);
        panel1.setAlignmentX(Component.LEFT_ALIGNMENT);
        panel.add(panel1);
        panel.setAlignmentX(Component.LEFT_ALIGNMENT);
        panel.setBorder(ViewDefaults.getTitleBorder(editUsersBundle.getString("OEAAU_EXCEPTION_TITLE")));
        return panel;
    }

    /**
     * Only caller 1 is handled. Any other value returns a panel holding just the label and leaves
     * jpExceptionEmailPanel unchanged.
     */
    private JPanel getEmailPanel(int caller) {
        JPanel newPanel = new JPanel();
        newPanel.setLayout(new BoxLayout(newPanel, BoxLayout.Y_AXIS));
        JLabel emailText = new JLabel(editUsersBundle.getString("OEAAU_EMAIL_COMMA_DELIMITED"));
        emailText.setEnabled(false);
        newPanel.add(emailText);
        switch (caller) {
        case 1:
            jtfExceptionReportRecipients.setToolTipText(editUsersBundle.getString("OEAAU_EMAIL_COMMA_DELIMITED_TIP"));
            // kaSetDirty must be assigned before this runs for typing in the recipients field to
            // mark the form dirty.
            jtfExceptionReportRecipients.addKeyListener(kaSetDirty);
            jtfExceptionReportRecipients.setPreferredSize(DEFAULT_SIZE);
            // The maximum size stops BoxLayout from stretching the field past 500 by 30.
            jtfExceptionReportRecipients.setMaximumSize(new Dimension(500, 30));
            // The recipients field starts disabled whatever the checkbox state.
            jtfExceptionReportRecipients.setEnabled(false);
            jpExceptionEmailPanel = newPanel;
            newPanel.add(jtfExceptionReportRecipients);
            break;
        }
        return newPanel;
    }

    /**
     * Removes every run of underscores. For example, "A__B_C" becomes "ABC", and a leading
     * underscore adds only an empty token.
     */
    private static String stripFormatting(String oldName) {
        StringBuffer newName = new StringBuffer(oldName.length());
        String tokens[] = oldName.split("_+");
        for (String token : tokens) {
            newName.append(token);
        }
        return newName.toString();
    }

    /**
     * A negative entry is replaced by the text of the field's last committed value. Unparseable
     * text is left alone, and verify always returns true, so focus is never held in the field.
     */
    private static class NoNegativeInputVerifier extends InputVerifier {
        @Override
        public boolean verify(JComponent input) {
            if (input instanceof JFormattedTextField) {
                JFormattedTextField formattedTextField = (JFormattedTextField) input;
                String text = formattedTextField.getText();
                // The format uses the default locale, so grouping and decimal separators follow
                // that locale.
                NumberFormat formatter = DecimalFormat.getInstance();
                try {
                    double value = formatter.parse(text).doubleValue();
                    if (value < 0) {
                        String s = formattedTextField.getFormatter().valueToString(formattedTextField.getValue());
                        formattedTextField.setText(s);
                    }
                } catch (ParseException pe) {
                    //ignore
                } catch (ClassCastException cce) {
                    //ignore
                }
            }
            return true;
        }
    }

    private static class TabView {
        private final JPanel panel;
        private final String name;

        public TabView(JPanel panel, String name) {
            this.panel = panel;
            this.name = name;
        }

        public JPanel getView() {
            return panel;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * Continuous layout redraws both sides while the 8-pixel divider is dragged.
     */
    private static class MySplitPane extends NSplitPane {
        public MySplitPane(int newOrientation, Component newLeftComponent, Component newRightComponent) {
            super(newOrientation, newLeftComponent, newRightComponent);
            setContinuousLayout(true);
            setOneTouchExpandable(true);
            setDividerSize(8);
        }
    }

    private boolean isDirty() {
        return bDirty;
    }

    /**
     * Apply is enabled exactly while there are unsaved edits.
     */
    private void setDirty(boolean dirty) {
        StringOut.println("OEEditAccount: setDirty=" + (dirty ? "TRUE" : "False"));
        bDirty = dirty;
        applyButton.setEnabled(dirty);
    }

    private void newAccount() {
        // Yes saves first and stays on the current account if saving fails. Cancel keeps
        // everything as it is. No discards the edits, and so does closing the prompt without
        // choosing, since it falls through the switch.
        if (isDirty()) {
            int ans = JOptionPane.showConfirmDialog(this, CONFIRM_CHANGES, SAVE_CHANGES, JOptionPane.YES_NO_CANCEL_OPTION);
            switch (ans) {
            case JOptionPane.YES_OPTION:
                if (!verifyAndSendNewAccount()) {
                    return;
                }
                break;
            case JOptionPane.CANCEL_OPTION:
                return;
            }
        }

        initColors();
        if (tabbedPane != null) {
            setEnableTabs(true);
            if (tabbedPane.getComponentCount() > 0) {
                tabbedPane.setSelectedIndex(0);
            }
        }
        // The account is cleared before the fields, so the form then describes a new, unsaved
        // account.
        account = null;
        jcbAccountReadOnly.setSelected(false);
        jtfAcctName.setEnabled(true);
        jcbCompany.setSelectedIndex(-1);
        jtfAcctName.setText("");
        jtfShortName.setText("");
        jtfSecondaryName.setText("");
        jtfTertiaryName.setText("");
        jtfCmta.setText("");
        jpAccountFields.invalidate();
        jpAccountFields.validate();
        ViewUtil.setEnabledComponent(jpAccountFields, true);
        // This runs last so the cleared form starts clean with Apply disabled.
        setDirty(false);
    }

    private void showUsers() {
        new OEEditUsersDialog(this, account);
    }

    public void actionPerformed(ActionEvent e) {
        // Commands are matched against the localized button labels, so two buttons with the same
        // label text would take the same branch.
        String actionCommand = e.getActionCommand();
        if (NEW_ACCOUNT_STRING.equals(actionCommand)) {
            newAccount();
        } else if (SHOW_USERS_STRING.equals(actionCommand)) {
            showUsers();
        } else if (APPLY_STRING.equals(actionCommand)) {
            verifyAndSendNewAccount();
        } else if (CANCEL_STRING.equals(actionCommand)) {
            close();
        } else if ("CMTAELWD_setDirty".equals(actionCommand)) {
            setDirty(true);
        }

    }

    /**
     * Starting at 0 and expired means the first keystroke always begins a fresh prefix.
     */
    private long lastTimeKeyPress = 0;
    private boolean timeExpired = true;

    private void scrollToAccount(final char keyChar) {
        // A null buffer means no key has been typed yet, so it is created on first use as well as
        // after the window expires.
        if (timeExpired || sb == null) {
            sb = new StringBuilder();
        }

        sb.append(keyChar);

        int size = jlAccounts.getModel().getSize();

        // Selects the first account whose display name starts with the typed prefix, ignoring
        // case. When nothing matches, the selection stays put but the prefix still keeps the new
        // character.
        for (int i = 0; i < size; i++) {
            OEMessageAccount account = (OEMessageAccount) jlAccounts.getModel().getElementAt(i);
            if (account.getDisplayName().toUpperCase().startsWith(sb.toString().toUpperCase())) {
                jlAccounts.setSelectedIndex(i);
                Rectangle visRect = jlAccounts.getCellBounds(i, i);
                jlAccounts.scrollRectToVisible(visRect);
                break;
            }
        }
    }

    public void keyPressed(final KeyEvent e) {
    }

    public void keyTyped(final KeyEvent e) {

        // The timer is updated for every typed key before the source is checked, so one window is
        // shared by every component this listener is attached to.
        long currentTime = System.currentTimeMillis();

        // A keystroke continues the current prefix only if it comes within 2000 ms of the previous
        // one. For example, last press at 10,000 and now 11,500 continues the prefix, while 12,001
        // starts a new one.
        if (currentTime - 2000 > lastTimeKeyPress) {
            timeExpired = true;
        } else {
            timeExpired = false;
        }

        lastTimeKeyPress = currentTime;

        Object source = e.getSource();
        //Activate key seek on account or exchange
        if (source.equals(jlAccounts)) {
            char keyChar = e.getKeyChar();
            scrollToAccount(keyChar);
        } else if (source.equals(jlExchanges)) {
            char keyChar = e.getKeyChar();
            scrollToExchange(keyChar);
        }

    }

    public void keyReleased(final KeyEvent e) {
    }

    /**
     * The group name is trimmed on construction, so a null name fails here.
     */
    private class AggregateValue implements Comparable<AggregateValue> {
        private int groupId;
        private String groupName;

        /**
         * Creates a new AggregateValue object.
         *
         * @param id The id
         * @param name The name of the group
         */
        public AggregateValue(int id, String name) {
            groupId = id;
            groupName = name.trim();
        }

        /**
         * Gets the groupId attribute of the AggregateValue object
         *
         * @return The groupId value
         */
        public int getGroupId() {
            return groupId;
        }

        /**
         * Gets the groupName attribute of the AggregateValue object
         *
         * @return The groupName value
         */
        public String getGroupName() {
            return groupName;
        }

        /**
         * Compares group names, ignoring case and surrounding whitespace.
         */
        public int compareTo(AggregateValue aval) {
            String inValue = aval.getGroupName().trim().toLowerCase();
            int result = getGroupName().trim().toLowerCase().compareTo(inValue);
            return result;
        }
    };

    /**
     * Size and elements come from aggrVec, while id lookup uses aggrList, so the two must list the
     * same groups.
     */
    private class AggregateComboBoxModel extends DefaultComboBoxModel<String> {
        public static final int NO_AGGR_GROUP_ID = -1;

        private Vector<String> aggrVec = null;
        private List<AggregateValue> aggrList = null;

        /**
         * Creates a new AggregateComboBoxModel object.
         *
         * @param aggrVec The aggregate groups for the box model
         */
        public AggregateComboBoxModel(Vector<String> aggrVec, List<AggregateValue> aggrList) {
            super(aggrVec);
            this.aggrVec = aggrVec;
            this.aggrList = aggrList;
        }

        /**
         * Gets the size attribute of the AggregateComboBoxModel object
         *
         * @return The size value
         */
        public int getSize() {
            return (aggrVec == null) ? 0 : aggrVec.size();
        }

        /**
         * Gets the elementAt attribute of the AggregateComboBoxModel object
         *
         * @return The elementAt value
         */
        public String getElementAt(int index) {
            String retval = aggrVec.elementAt(index);
            return retval;
        }

        /**
         * Gets the idFromName attribute of the AggregateComboBoxModel object
         *
         * @return The idFromName value
         */
        public int getIdFromName(String name) {
            int retval = NO_AGGR_GROUP_ID;
            for (AggregateValue aval : aggrList) {
                if (aval.getGroupName().equalsIgnoreCase(name)) {
                    retval = aval.getGroupId();
                    break;
                }
            }
            return retval;
        }
    }; // Class AggregateComboBoxModel 

    // Lock option codes: 0 none, 1 average price, 2 price level, 3 at execution
    private class FaoComboBox extends JComboBox<String> {
        public FaoComboBox() {
        }

        /**
         * Only an OEFieldLong with code 1, 2 or 3 selects a lock label. Any other field or code
         * selects "None".
         */
        public void setSelectedItemFromInt(OEField field) {
            String lockStr = "None";
            if (field instanceof OEFieldLong) {
                int val = ((OEFieldLong) field).getInteger();
                switch (val) {
                case 1:
                    lockStr = "Average Price";
                    break;
                case 2:
                    lockStr = "Price Level";
                    break;
                case 3:
                    lockStr = "Execution";
                    break;
                } // switch (val)
            }
            setSelectedItem(lockStr);
        }

        /**
         * This is the inverse of setSelectedItemFromInt, so 2 gives "Price Level" and back gives
         * 2. A null selection or an unknown label gives 0.
         */
        public int getSelectedItemFAOInt() {
            String lockStr = ((String) getSelectedItem());
            int lockOption = 0;
            if (lockStr != null) {
                if (lockStr.equals("Average Price")) {
                    lockOption = 1;
                } else if (lockStr.equals("Price Level")) {
                    lockOption = 2;
                } else if (lockStr.equals("Execution")) {
                    lockOption = 3;
                }
            }
            return lockOption;
        }
    }; // class FaoComboBox

    private class CmtaTextField extends NTextField {
        /**
         * Joins the entries with bare commas, so ["A","B"] becomes "A,B". A null or empty list
         * clears the field.
         */
        public void setTextFromList(ArrayList<String> cmtaList) {
            String commaStr = "";
            if (cmtaList != null && cmtaList.size() > 0)
            {
                Iterator<String> iter = cmtaList.iterator();
                boolean first = true;
                while (iter.hasNext())
                {
                    if (!first)
                    {
                        commaStr += ",";
                    }
                    commaStr += iter.next();
                    first = false;
                }
            }
            setText(commaStr);
        }
    }
}
