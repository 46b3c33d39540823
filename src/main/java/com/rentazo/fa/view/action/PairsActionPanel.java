/*
 * Builds a Swing form for editing a PairsAction's defaults (direction, size, account and account
 * type) and converts between the form and the action's OrderAttributes map. The constructor lays
 * out the widgets first and then fills them from the action. updateActionFromPanel writes them
 * back by clearing the map and re-adding one attribute per field. Choosing an account rebuilds the
 * account type choices through AccountActionListener. Loading an account falls back from the
 * stored name to the order entry default setting, then to the blank entry.
 */
package com.rentazo.fa.view.action;

import com.rentazo.fa.data.attribute.IntegerAttribute;
import com.rentazo.fa.data.attribute.StringAttribute;
import com.rentazo.fa.data.oe.OEAccountCollection;
import com.rentazo.fa.data.oe.OEFieldAccountType;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OrderEntryFieldStrings;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.orderlibrary.OrderAttributes;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.data.plugin.action.defaultactions.PairsAction;
import com.rentazo.fa.resources.lang.DefaultActionsLangBundle;
import com.rentazo.fa.view.FontList;
import com.rentazo.fa.view.NumberField;
import com.rentazo.fa.view.ViewUtil;
import com.rentazo.fa.view.oe.helpers.AccountComboBox;
import com.rentazo.fa.view.oe.renderers.AllAccountRenderer;
import com.rentazo.util.ScaleUtil;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class PairsActionPanel extends JPanel {
    protected static ResourceBundle theStringBundle = ResourceBundle.getBundle(DefaultActionsLangBundle.class.getName());
    protected static final String NAME_LABEL = theStringBundle.getString("PAP_NameLabel");
    protected static final String DIRECTION_LABEL = theStringBundle.getString("PAP_DirectionLabel");
    protected static final String SIZE_LABEL = theStringBundle.getString("PAP_SizeLabel");
    protected static final String ACCOUNT_LABEL = theStringBundle.getString("PAP_AccountLabel");
    protected static final String ACCOUNT_TYPE_LABEL = theStringBundle.getString("PAP_AccountTypeLabel");
    protected static final int GAP_SIZE = 5;
    protected static FontList fontList;
    protected static Font defaultFont = FontList.getMasterList().getFont("Button");
    protected static Font promptFont = defaultFont.deriveFont(ScaleUtil.deriveSizeFloat(9));
    /**
     * The order sets the initial selection: the first entry, the none string, is selected when the
     * combo is built, so an untouched panel saves that direction.
     */
    private static final String[] directionOptions = new String[]{OrderEntryFieldStrings.NONE_STRING, OrderEntryFieldStrings.PAIRS_SETUP_STRING,
        OrderEntryFieldStrings.PAIRS_UNWIND_STRING};
    protected JButton adjustButton;
    protected JComboBox directionCB;
    protected AccountComboBox defaultAccountCB;
    protected NumberField defaultSizeTF;
    protected JComboBox defaultAccountTypeCB;

    /**
     * Creates a new instance of the PairsActionsPanel
     */
    public PairsActionPanel() {
        this(null, null, false);
    }

    /**
     * Creates a new instance of the PairsActionsPanel
     */
    public PairsActionPanel(final JButton adjustButton, final PairsAction action) {
        this(adjustButton, action, false);
    }

    /**
     * A null action or null button is allowed; with a null action the form keeps its built-in
     * defaults of the first direction, size 100 and the blank account.
     */
    public PairsActionPanel(final JButton adjustButton, final PairsAction action, final boolean useTickIncrement) {
        super();
        this.adjustButton = adjustButton;
        setLayout(new BorderLayout());
        setBorder(ViewUtil.getEtchedGapBorder());
        // The components must exist before updatePanelFromAction runs, since it writes straight
        // into them.
        addComponents();
        updatePanelFromAction(action);
    }

    protected void addComponents() {
        JTextField comboEditField = null;
        JPanel topPanel = new JPanel(new GridBagLayout());
        JLabel directionLabel = new JLabel(DIRECTION_LABEL);
        directionLabel.setFont(defaultFont);
        JLabel sizeLabel = new JLabel(SIZE_LABEL);
        sizeLabel.setFont(defaultFont);
        JLabel accountLabel = new JLabel(ACCOUNT_LABEL);
        accountLabel.setFont(defaultFont);
        JLabel accountTypeLabel = new JLabel(ACCOUNT_TYPE_LABEL);
        accountTypeLabel.setFont(defaultFont);

        directionCB = initComboBox(directionOptions);
        // Starts at 100, which is what an action without a size attribute shows, and what it saves
        // back unless the user edits it.
        defaultSizeTF = new NumberField("100");
        defaultSizeTF.setFont(defaultFont);

        defaultAccountCB = new AccountComboBox(false, true);
        defaultAccountCB.setEditable(true);
        // The editor component is cast to JTextField and its border removed, which relies on the
        // editable combo's editor being a text field.
        comboEditField = (JTextField) defaultAccountCB.getEditor().getEditorComponent();
        comboEditField.setBorder(null);
        defaultAccountCB.setEditable(true);
        defaultAccountCB.setData(OEServerConnection.getAccountCollection().getAccountListMinusReadOnly());
        // A blank entry is inserted and selected so the panel starts with no account;
        // updatePanelFromAction returns to it when no account can be resolved.
        defaultAccountCB.insertBlankAccount();
        defaultAccountCB.selectBlankAccount();
        defaultAccountCB.setRenderer(new AllAccountRenderer());
        defaultAccountCB.addActionListener(new AccountActionListener());

        // Only the cash label is offered until an account is chosen; AccountActionListener then
        // rebuilds this list.
        defaultAccountTypeCB = new JComboBox();
        defaultAccountTypeCB.addItem(OrderEntryStrings.LABEL_ATYPE_CASH);
        Insets insets = new Insets(GAP_SIZE, GAP_SIZE, GAP_SIZE, GAP_SIZE);


        topPanel.add(directionLabel, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, insets, 0, 0));
        topPanel.add(directionCB, new GridBagConstraints(1, 0, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));
        topPanel.add(sizeLabel, new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, insets, 0, 0));
        topPanel.add(defaultSizeTF, new GridBagConstraints(1, 1, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));
        // Rows 6 and 7 leave rows 2 to 5 empty, which GridBagLayout gives no height, and they put
        // the account type row above the account row.
        topPanel.add(accountLabel, new GridBagConstraints(0, 7, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, insets, 0, 0));
        topPanel.add(defaultAccountCB, new GridBagConstraints(1, 7, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));
        topPanel.add(accountTypeLabel, new GridBagConstraints(0, 6, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, insets, 0, 0));
        topPanel.add(defaultAccountTypeCB, new GridBagConstraints(1, 6, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));

        // Add the panel
        setLayout(new BorderLayout());
        add(topPanel, BorderLayout.CENTER);
        // Runs after all fields exist; the adjust button is named here too, which works because
        // the constructor assigns it before calling addComponents.
        addComponentNames();
    }

    private void addComponentNames() {
        if (adjustButton != null) {
            adjustButton.setName("button.adjust");
        }
        directionCB.setName("combo.box.direction");
        defaultAccountCB.setName("combo.box.default.account");
        defaultSizeTF.setName("field.default.size");
        defaultAccountTypeCB.setName("combo.box.default.account.type");
    }

    /**
     * Adds the options in order, and JComboBox selects the first item added, so options[0] is the
     * initial choice.
     */
    protected JComboBox<String> initComboBox(String[] options) {
        JComboBox<String> cbInit = new JComboBox<>();
        cbInit.setSize(GAP_SIZE * 4, GAP_SIZE * 4);
        cbInit.setFont(defaultFont);
        for (final String option : options) {
            cbInit.addItem(option);
        }
        return cbInit;
    }

    /**
     * Replaces every item of an existing combo with the vector's contents, keeping their order.
     */
    protected void initComboBox(JComboBox cbInit, Vector<String> options) {
        cbInit.removeAllItems();
        for (int i = 0; i < options.size(); i++) {
            cbInit.addItem(options.get(i));
        }
    }

    /**
     * Enables the adjust button when one was supplied; it never disables it.
     */
    public void adjustButton() {
        boolean enabled = true;
        if (adjustButton != null) {
            adjustButton.setEnabled(enabled);
        }
    }

    protected void setDirection(final String direction) {
        directionCB.setSelectedItem(direction);
    }

    protected String getDirection() {
        return (String) directionCB.getSelectedItem();
    }

    protected void setDefaultSize(final int defaultSize) {
        defaultSizeTF.setText(Integer.toString(defaultSize));
    }

    /**
     * Returns -1 when the field is empty or Util.parseInt throws NumberFormatException, so callers
     * must treat a negative result as no size.
     */
    protected int getDefaultSize() {
        int defaultSize = -1;
        final String defaultSizeString = defaultSizeTF.getText();
        if (defaultSizeString != null && defaultSizeString.length() > 0) {
            try {
                defaultSize = Util.parseInt(defaultSizeString);
            } catch (final NumberFormatException e) {
                // invalid value allowed exception
            }
        }
        return defaultSize;
    }

    /**
     * Selects by plain string; because the combo is editable, a string that matches no account is
     * still shown as typed text.
     */
    protected void setDefaultAccount(final String defaultAccount) {
        defaultAccountCB.setSelectedItem(defaultAccount);
    }

    /**
     * Selects by account number and returns true only when the account is non-null and its number
     * reads as zero or more; an exception while reading the number counts as not set.
     */
    private boolean setDefaultAccount(final OEMessageAccount account) {
        boolean wasSet = false;
        if (account != null) {
            int accountNumber = -1;
            try {
                accountNumber = account.getAccountNumber();
            } catch (final Exception e) {
                // thrown exception, ignore
            }
            if (accountNumber > -1) {
                defaultAccountCB.setSelectedAccount(accountNumber);
                wasSet = true;
            }
        }
        return wasSet;
    }

    /**
     * Returns the account's name when an account object is selected, null if reading that name
     * throws, and otherwise the selection cast to String, such as typed text or null.
     */
    protected String getDefaultAccount() {
        final Object selected = defaultAccountCB.getSelectedItem();
        if (selected instanceof OEMessageAccount) {
            try {
                return ((OEMessageAccount) selected).getAccountName();
            } catch (final Exception e) {
                // thrown exception, ignore
                return null;
            }
        }
        return (String) selected;
    }

    /**
     * Rewrites the action's attributes from the form; a null action is ignored.
     */
    public void updateActionFromPanel(final PairsAction action) {
        if (action != null) {
            final OrderAttributes attributes = (OrderAttributes) action.getAttributes();
            // Clearing first means any attribute this panel doesn't write, and a size or account
            // that is now invalid, is dropped from the action instead of being kept from before.
            attributes.clear();
            // default size is not required
            final String sizeText = defaultSizeTF.getText();
            if (!Util.isEmpty(sizeText)) {
                int defaultSize = -1;
                try {
                    // NumberFormat parses from the start and stops at the first character it can't
                    // use, so in a US locale "1,500" gives 1500 and "12.9x" gives 12. Text with no
                    // leading number throws, leaving -1, and "-5" parses but is skipped below.
                    defaultSize = NumberFormat.getNumberInstance().parse(sizeText).intValue();
                } catch (final ParseException e) {
                    // invalid value allowed exception
                }
                // Negative results, including the -1 marker, store no size attribute; zero is
                // stored.
                if (defaultSize > -1) {
                    final IntegerAttribute sizeAttribute = new IntegerAttribute(22, defaultSize);
                    attributes.put(sizeAttribute.getID(), sizeAttribute);
                }
            }
            // The direction is written under 841 every time, whatever is selected.
            String direction = (String) directionCB.getSelectedItem();
            StringAttribute directionAttribute = new StringAttribute(841, direction);
            attributes.put(directionAttribute.getID(), directionAttribute);
            final Object acctObj = defaultAccountCB.getSelectedItem();
            // Only a selected account object is saved, by name under 24. Typed text, which is a
            // String, stores no account attribute, and neither does an account whose name is null
            // or throws.
            if (acctObj instanceof OEMessageAccount) {
                final OEMessageAccount account = (OEMessageAccount) acctObj;
                String accountName = null;
                try {
                    accountName = account.getAccountName();
                } catch (final Exception e) {
                    // thrown exception, ignore
                }
                if (accountName != null) {
                    final StringAttribute defaultAccountAttribute = new StringAttribute(24, accountName);
                    attributes.put(defaultAccountAttribute.getID(), defaultAccountAttribute);
                }
            }
            // Falls back to 1, with a log line, when no account type is selected or the label is
            // blank; otherwise OEFieldAccountType maps the label to its code.
            int atype = 1;
            final String accountType = (String) defaultAccountTypeCB.getSelectedItem();
            if (accountType != null && accountType.trim().length() > 0) {
                atype = OEFieldAccountType.getAccountType(accountType);
            } else {
                StringOut.println("account type not found using default of cash!");
            }

            // Written in every case, so a saved action always carries an account type under 87.
            final IntegerAttribute accountTypeAttribute = new IntegerAttribute(87, atype);
            attributes.put(accountTypeAttribute.getID(), accountTypeAttribute);
        }
    }

    /**
     * Copies the stored attributes into the widgets; a missing attribute leaves its widget
     * unchanged, so it keeps whatever value it held.
     */
    public void updatePanelFromAction(final PairsAction action) {
        if (action != null) {
            final OrderAttributes attributes = (OrderAttributes) action.getAttributes();
            if (attributes != null) {
                final IntegerAttribute size = (IntegerAttribute) attributes.get(22);
                if (size != null) {
                    if (defaultSizeTF != null) {
                        defaultSizeTF.setText(size.toString());
                    }
                }
                StringAttribute directionAttribute = (StringAttribute) attributes.get(841);
                if (directionAttribute != null) {
                    // The direction combo isn't editable, so a stored value that isn't one of the
                    // three options is not selected and the previous choice stays.
                    directionCB.setSelectedItem(directionAttribute.getString());
                }
                final StringAttribute defaultAccountName = (StringAttribute) attributes.get(24);
                if (defaultAccountName != null) {
                    if (defaultAccountCB != null) {
                        boolean comboBoxNeedsSetting = true;
                        // The account is resolved in order: the stored name looked up in the
                        // account collection, then the order entry default account, then the blank
                        // entry. For example, a saved name the collection can't resolve leads to
                        // the default setting, if one is set.
                        final OEMessageAccount account = OEServerConnection.getAccountCollection().getAccountByName(defaultAccountName.toString());
                        comboBoxNeedsSetting = !(setDefaultAccount(account));
                        if (comboBoxNeedsSetting) {
                            comboBoxNeedsSetting = !(defaultAccount());
                            if (comboBoxNeedsSetting) {
                                defaultAccountCB.selectBlankAccount();
                            }
                        }
                    }
                }
                // Restored after the account because selecting an account can fire
                // AccountActionListener, which rebuilds this combo's items. A stored margin type
                // is only selectable once a margin account has added that label.
                final IntegerAttribute accountTypeAttribute = (IntegerAttribute) attributes.get(87);
                if (accountTypeAttribute != null) {
                    defaultAccountTypeCB.setSelectedItem(OEFieldAccountType.getDisplayString(accountTypeAttribute
                        .getInteger()));
                }
            }
        }
    }

    /**
     * Reads the account display name stored under oe.account.name in the current default set and
     * selects that account. A blank setting or a null collection returns false, and any exception
     * is printed and also returns false.
     */
    private boolean defaultAccount() {
        boolean wasSet = false;
        try {
            final OrderEntryDefaults props = OESettingsData.getDefaults();
            final String accountName = props.getProperty(OrderEntryDefaults.getDefaultSetID(), "oe.account.name");
            if (accountName != null && accountName.trim().length() > 0) {
                final OEAccountCollection collection = OEServerConnection.getAccountCollection();
                if (collection != null) {
                    // Looked up by display name here, whereas updatePanelFromAction looks up by
                    // account name.
                    final OEMessageAccount account = collection.getAccountByDisplayName(accountName);
                    wasSet = setDefaultAccount(account);
                }
            }
        } catch (final Exception ex) {
            ex.printStackTrace();
        }
        return wasSet;
    }

    /**
     * Rebuilds the account type choices whenever the account combo fires an action with an account
     * object selected; typed text leaves the list as it is.
     */
    class AccountActionListener implements ActionListener {
        @Override
        public void actionPerformed(final ActionEvent e) {
            final Object obj = defaultAccountCB.getSelectedItem();
            if (obj instanceof OEMessageAccount) {
                final OEMessageAccount account = (OEMessageAccount) obj;
                try {
                    // Margin is added first for margin accounts, and the first item added becomes
                    // the selection, so choosing a margin account switches the type to margin.
                    // Other accounts get cash only.
                    defaultAccountTypeCB.removeAllItems();
                    if (account.isTypeMargin()) {
                        defaultAccountTypeCB.addItem(OrderEntryStrings.LABEL_ATYPE_MARGIN);
                    }
                    defaultAccountTypeCB.addItem(OrderEntryStrings.LABEL_ATYPE_CASH);
                } catch (final Exception e1) {
                    StringOut.printException(e1);
                }
            }
        }
    }
}
