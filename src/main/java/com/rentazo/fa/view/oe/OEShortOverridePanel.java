/*
 * Lets the user set the short-locate firm, approval code and loan rate for a short-sale order,
 * working on either an OEMessage or an OrderAttributes set, with the message taking priority when
 * both are given. The constructor fills the fields from the order or from supplied defaults,
 * builds the layout, and keeps the OK button in step with edits through a shared listener. When
 * the order's account has auto-borrow providers, an embedded auto-locate panel is added and talks
 * back through the inner AutoBorrowSupport adapter; a successful locate fills the firm, approval
 * and rate fields and may lower the quantity. On OK, the values are written back into the same
 * message, which may then be sent, or into the attributes.
 */
package com.rentazo.fa.view.oe;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.attribute.Attribute;
import com.rentazo.fa.data.attribute.DoubleAttribute;
import com.rentazo.fa.data.attribute.IntegerAttribute;
import com.rentazo.fa.data.attribute.StringAttribute;
import com.rentazo.fa.data.oe.DataOEMessageFactory;
import com.rentazo.fa.data.oe.OEAccountCollection;
import com.rentazo.fa.data.oe.OEAutoBorrowCompanyList;
import com.rentazo.fa.data.oe.OEAutoBorrowProvider;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldDouble;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OEShortLocationsData;
import com.rentazo.fa.data.oe.orderlibrary.OrderAttributes;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.NumberSpinner;
import com.rentazo.fa.view.autoborrow.AutoBorrowData;
import com.rentazo.fa.view.autoborrow.AutoBorrowSingleOrderImpl;
import com.rentazo.fa.view.autoborrow.AutoBorrowSingleOrderModel;
import com.rentazo.fa.view.autoborrow.AutoBorrowUtil;
import com.rentazo.fa.view.oe.futures.SpinnerSkin;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.OEUtil;
import com.rentazo.util.Util;

import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.text.MessageFormat;
import java.util.Optional;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;

import org.jdesktop.swingx.autocomplete.AutoCompleteDecorator;

/**
 * allows a user to manually enter a firm, a potential approval code, and a potential loan rate for a short sale.<br>
 * The OK button is only enabled when a firm is entered and, if a short ID is required, an approval code too.
 */
public class OEShortOverridePanel extends JPanel {
    /**
     * All labels and prompts come from this bundle, so the static strings below are resolved once,
     * when the class loads.
     */
    protected static ResourceHandler theStringBundle =
        ResourceManager.getResourceHandler("com.rentazo.fa.resources.lang.IdeaLinkBundle", IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

    public static final String SYMBOL_STRING = theStringBundle.getString("OESOP_Symbol");
    public static final String SIZE_STRING = theStringBundle.getString("OESOP_Size");
    public static final String FIRM_STRING = theStringBundle.getString("OESOP_Firm");
    public static final String APPROVAL_STRING = theStringBundle.getString("OESOP_Approval");
    public static final String PROMPT_STRING = theStringBundle.getString("OESOP_Prompt");
    public static final String LOAN_RATE_STRING = theStringBundle.getString("OESOP_Loan");
    public static final String HELP_STRING = theStringBundle.getString("OESOP_Help");

    /**
     * AB3 is formatted with the provider's display name as {0} and its broker contact as {1}; AB2
     * is the fallback when no provider or contact is known.
     */
    private static final String PROMPT_AB2_STRING = theStringBundle.getString("HTBCD_Prompt2WithAutoBorrow");
    private static final String PROMPT_AB3_STRING = theStringBundle.getString("HTBCD_Prompt3WithAutoBorrow");
    /**
     * Formatted with the reduced quantity as {0} when a partial approval lowers the order size.
     */
    private static final String PARTIAL_STRING = theStringBundle.getString("HTBCD_PartialPrompt");

    private JLabel topPrompt = new JLabel();
    private JLabel sizeField = new JLabel();
    private JComboBox firmCB = new JComboBox();
    private JTextField approvalTF = new JTextField();
    private JButton jbOK;
    /**
     * Built in initLoanRateSpinner; a null value means no loan rate, which makes getLoanRateString
     * return null and keeps the rate fields off the order.
     */
    private SpinnerSkin.StyledNumberSpinner loanRateSpinner = null;

    private JComponent autoLocatePanel = null;
    private AutoBorrowSingleOrderImpl autoLocateImpl = null;
    /**
     * Loan reference id held when the panel opened; notifyCancel compares against it to tell
     * whether a new loan was approved while the panel was showing.
     */
    private String originalAutoLocateLoan = null;

    /**
     * Null means the panel works on the attributes instead; every find method and the OK path
     * check this first.
     */
    private OEMessage shortMessage = null;
    private OrderAttributes attributes = null;
    private SymbolData symbolData = null;
    private String defaultShortLocate = null;
    private String defaultShortApprovalIdentifier = null;
    private String symbolString = null;
    private String quantityString = null;
    /**
     * Order size read at construction; afterwards notifyOrderQuantityChanged can only lower it,
     * and it is what the auto-borrow paths write back as the share count.
     */
    private int quantity = 0;
    private boolean requireShortIdentifier = false;
    private static boolean forceShortID = false;

    /**
     * Set only by a successful auto locate; while false, OK also copies the approval text into
     * field 984 whenever a loan rate is present.
     */
    private AtomicBoolean autoBorrowCompleted = new AtomicBoolean(false);

    static {
        // Boolean.getBoolean reads the system property, so starting the JVM with
        // -DforceShortID=true makes the short ID required in every panel.
        Boolean temp = Boolean.getBoolean("forceShortID");
        if (temp != null) {
            forceShortID = temp.booleanValue();
        }
    }

    /**
     * Message-only form: no attributes, symbol data or defaults, and the short ID is required only
     * through the static flag or feature 70.
     */
    public OEShortOverridePanel(OEMessage message, JButton jbOK) {
        this(message, null, null, jbOK, null, null, false);
    }

    /**
     * Any of the three sources (the argument, the system property or feature 70) makes the
     * approval code mandatory before OK is enabled.
     */
    public OEShortOverridePanel(OEMessage message, OrderAttributes attributes, SymbolData symbolData, JButton jbOK, String defaultShortLocate,
        String defaultShortApprovalIdentifier, boolean requireShortIdentifier) {
        this.jbOK = jbOK;

        if (message != null) {
            // The panel edits the message passed in, so the order the caller sends carries the
            // locate chosen here.
            shortMessage = message;
        }

        this.attributes = attributes;
        this.symbolData = symbolData;
        this.defaultShortLocate = defaultShortLocate;
        this.defaultShortApprovalIdentifier = defaultShortApprovalIdentifier;
        // Must be set before initComponents, because that method ends by calling adjustOKButton,
        // which reads this flag.
        this.requireShortIdentifier = requireShortIdentifier || forceShortID || UserData.getMasterUser().isFeatureEnabled(70);

        initComponents();

        // autoLocateImpl is created inside initComponents, so its data can only be loaded after
        // that call; the message is preferred over the attributes as the source.
        if (isAutoBorrowSupported()) {
            AutoBorrowData autoBorrowData = new AutoBorrowData();

            if (shortMessage != null) {
                autoBorrowData.loadFrom(shortMessage);
            } else {
                autoBorrowData.loadFrom(attributes);
            }

            autoLocateImpl.setAutoBorrowData(autoBorrowData);
            autoLocateImpl.updateState();
            // Recorded so notifyCancel can spot a loan approved after this point.
            originalAutoLocateLoan = autoBorrowData.getLoanReferenceId();
        }
    }

    /**
     * Releases the auto-locate panel's resources; a no-op when auto-borrow was not supported and
     * no panel was created.
     */
    public void cleanup() {
        if (autoLocateImpl != null) {
            autoLocateImpl.cleanup();
        }
    }

    /**
     * Called when the dialog is dismissed without OK, so that a loan approved during this session
     * can be given up.
     */
    public void notifyCancel() {
        if (isAutoBorrowSupported() && autoLocateImpl != null) {
            AutoBorrowData autoBorrowData = autoLocateImpl.getAutoBorrowData();

            // For example, with no loan at open (null) and an approved loan reference "L1" now,
            // the ids differ and the impl is told of the cancel; an approved loan that was already
            // there at open is left alone.
            if (autoBorrowData.isApproved() && !Util.equals(originalAutoLocateLoan, autoBorrowData.getLoanReferenceId())) {
                autoLocateImpl.notifyCanceled();
            }
        }
    }

    /**
     * Builds every child component and lays out a three-part panel: the prompt on top, the
     * symbol/size/firm/approval/loan-rate grid in the middle, and the help text at the bottom.
     */
    private void initComponents() {
        // Runs first because it also creates loanRateSpinner, which the grid layout and
        // setComponentNames below both use.
        initializeFirmCB();
        symbolString = findSymbolString();
        quantityString = findQuantityString();

        topPrompt.setText(PROMPT_STRING);
        JLabel bottomPrompt = new JLabel(HELP_STRING);

        JLabel symbolLabel = new JLabel(SYMBOL_STRING);
        JLabel sizeLabel = new JLabel(SIZE_STRING);
        JLabel firmLabel = new JLabel(FIRM_STRING);
        JLabel approvalLabel = new JLabel(APPROVAL_STRING);
        JLabel loanRateLabel = new JLabel(LOAN_RATE_STRING);

        JLabel symbolField = new JLabel(symbolString);
        // Replaces the field's initial label so that later size updates in
        // notifyOrderQuantityChanged change the label actually placed in the layout.
        sizeField = new JLabel(quantityString);
        symbolField.setName("short.override.field.symbol");

        // larger prompts and bold field labels
        Font font = topPrompt.getFont();
        // Prompts are drawn one point larger than the default font; field captions use the bold
        // form of the same font.
        Font largerFont = font.deriveFont(font.getSize2D() + 1);
        Font boldFont = font.deriveFont(Font.BOLD);
        topPrompt.setFont(largerFont);
        bottomPrompt.setFont(largerFont);
        symbolLabel.setFont(boldFont);
        sizeLabel.setFont(boldFont);
        firmLabel.setFont(boldFont);
        approvalLabel.setFont(boldFont);
        loanRateLabel.setFont(boldFont);

        if (isAutoBorrowSupported()) {
            String msg2 = PROMPT_AB2_STRING;
            autoLocateImpl = new AutoBorrowSingleOrderImpl(new AutoBorrowSupport());
            // The top prompt names the requested provider and its broker contact when both are
            // known, and otherwise falls back to the generic auto-borrow prompt.
            OEAutoBorrowProvider provider = OEAutoBorrowCompanyList.getMasterList().getAutoBorrowProvider(autoLocateImpl.getAutoBorrowData().getRequestedProviderId());

            if ((provider != null) && (provider.getBrokerContact() != null)) {
                msg2 = MessageFormat.format(PROMPT_AB3_STRING, new Object[] {provider.getDisplayName(), provider.getBrokerContact()});
            }

            topPrompt.setText(msg2);
            autoLocatePanel = autoLocateImpl.getComponent();
        }

        CellConstraints cc = new CellConstraints();
        // Captions sit in column 2 and values in column 4; column 6 holds only the auto-locate
        // panel beside the firm row, and the odd-numbered rows are the content rows.
        JPanel paramPanel = new JPanel(new FormLayout(
                "default:grow, right:[140px,default], 5dlu, fill:[150px,default,300px], 5dlu, default, default:grow",
                "default, 4dlu, default, 4dlu, default, 3dlu, default, 3dlu, default"));
        paramPanel.add(symbolLabel, cc.xy(2, 1));
        paramPanel.add(symbolField, cc.xy(4, 1));

        paramPanel.add(sizeLabel, cc.xy(2, 3));
        paramPanel.add(sizeField, cc.xy(4, 3));

        paramPanel.add(firmLabel, cc.xy(2, 5));
        paramPanel.add(firmCB, cc.xy(4, 5));

        if (isAutoBorrowSupported()) {
            paramPanel.add(autoLocatePanel, cc.xy(6, 5));
        }

        paramPanel.add(approvalLabel, cc.xy(2, 7));
        paramPanel.add(approvalTF, cc.xy(4, 7));

        paramPanel.add(loanRateLabel, cc.xy(2, 9));
        paramPanel.add(loanRateSpinner, cc.xy(4, 9));

        JPanel messagePanel = new JPanel(new FormLayout("5dlu, center:default:grow, 5dlu", // columns
                "5dlu, default, 10dlu, default, 8dlu")); // rows
        messagePanel.setBorder(new EtchedBorder());
        messagePanel.add(topPrompt, cc.xy(2, 2, "c, c"));
        messagePanel.add(paramPanel, cc.xy(2, 4));

        // lay it out
        setLayout(new FormLayout("10px, fill:default:grow, 10px", // columns
                "10px, fill:default:grow, 5dlu, default, 10px")); // rows
        add(messagePanel, cc.xy(2, 2));
        add(bottomPrompt, cc.xy(2, 4, "c, c"));

        // Sets the initial OK state from the prefilled firm and approval code.
        adjustOKButton();
        setComponentNames();
    }

    /**
     * The spinner accepts rates from 0.01 to 100 in steps of 0.01, starts its model at 1.0 and
     * shows up to four decimals.
     */
    private void initLoanRateSpinner() {
        loanRateSpinner = SpinnerSkin.createStyledNumberSpinner(SpinnerSkin.Style.NORMAL, 4, "#0.0###",
                new NumberSpinner.NeoSpinnerNumberModel(1.0d, 0.01d, 100.0d, 0.01d, true));
        String loanRateString = findLocateLoanRate();

        // A stored "2.5" becomes 2.5; an empty, missing or unparseable value leaves the spinner
        // empty (null) instead of at the model's 1.0.
        if (loanRateString != null) {
            try {
                double loanRate = Double.parseDouble(loanRateString);
                loanRateSpinner.setValue(loanRate);
            } catch (Exception e) {
                loanRateSpinner.setValue(null);
            }
        } else {
            loanRateSpinner.setValue(null);
        }
    }

    private void setComponentNames() {
        sizeField.setName("short.override.field.size");
        firmCB.setName("short.override.cb.firm");
        approvalTF.setName("short.override.tf.approval");
        loanRateSpinner.setName("short.override.numberSpinner.loanRate");
    }

    /**
     * Starts from the global auto-borrow feature flag, but when the message carries a long-typed
     * account in field 60, the answer becomes whether that account has at least one provider. In
     * attributes mode only the feature flag decides. It is recomputed on every call rather than
     * cached.
     */
    private boolean isAutoBorrowSupported() {
        boolean autoBorrowSupported = AutoBorrowUtil.isAutoBorrowFeatureSupported();

        if (shortMessage != null) {
            OEField accountID = shortMessage.findField(60);

            if (accountID instanceof OEFieldLong) {
                long account = ((OEFieldLong) accountID).getLongInteger();
                Vector<OEAutoBorrowProvider> serviceList = OEAutoBorrowCompanyList.getMasterList().getAutoBorrowListForAccount(account);
                autoBorrowSupported = (serviceList != null) && (serviceList.size() > 0);
            }
        }

        return autoBorrowSupported;
    }

    /**
     * Only ever lowers the size. With quantity 500, a call with 300 sets both the size label and
     * the partial prompt to "300"; a call with 500 or 600 changes nothing.
     */
    public void notifyOrderQuantityChanged(int qty) {
        if (qty < quantity) {
            quantity = qty;
            quantityString = Integer.toString(qty);
            String pattern = PARTIAL_STRING;
            String prompt = MessageFormat.format(pattern, new Object[] {quantityString});
            topPrompt.setText(prompt);
            sizeField.setText(quantityString);
        }
    }

    /**
     * pull list of short locations and put in the combo box.
     */
    private void initializeFirmCB() {
        String[] shortLocations = OEShortLocationsData.getLocationsWithBlank(shortMessage, null, null);

        for (int i = 0; i < shortLocations.length; i++) {
            firmCB.addItem(shortLocations[i]);
        }

        // Editable so a firm missing from the list can be typed in; the decorator adds type-ahead
        // completion against the listed locations.
        firmCB.setEditable(true);
        AutoCompleteDecorator.decorate(firmCB);

        // Made here so that the spinner exists before the listener below is attached to it.
        initLoanRateSpinner();
        // With feature 70 on, the approval code and firm are not prefilled, so the user must enter
        // them; the same feature also makes the approval code required.
        if (!UserData.getMasterUser().isFeatureEnabled(70)) {
            approvalTF.setText(findLocateApprovalCode());

            String locate = findLocate();

            // findLocate can return null when both the order and the default are empty; the
            // selection is then left as the combo box set it.
            if (locate != null) {
                firmCB.setSelectedItem(locate);
            }
        }

        // One listener serves all the inputs so that every edit re-evaluates the OK button.
        ShortLocationChangedListener locationChangedListener = new ShortLocationChangedListener();
        approvalTF.addKeyListener(locationChangedListener);
        loanRateSpinner.addKeyListener(locationChangedListener);
        firmCB.addActionListener(locationChangedListener);

        // Key events in an editable combo reach its editor component, not the combo itself, so
        // typing a firm is tracked here as well as through the action listener above.
        Component comboEditor = firmCB.getEditor().getEditorComponent();
        comboEditor.addKeyListener(locationChangedListener);
    }

    /**
     * get the symbol, from the symbol data or the message if available.
     * 
     * @return symbol string
     */
    private String findSymbolString() {
        // Source priority: symbol data first, then field 19 of the message, then a string
        // attribute 19; with none of them the result is "".
        String symbolString = "";

        if (symbolData != null) {
            symbolString = symbolData.getPreferredSymbolString();
        } else if (shortMessage != null) {
            OEField symbolField = shortMessage.findField(19);

            if (symbolField != null) {
                symbolString = symbolField.getDisplayString();
            }
        } else if (attributes != null) {
            Attribute symbolAttribute = attributes.getAttribute(19);

            if (symbolAttribute instanceof StringAttribute) {
                symbolString = ((StringAttribute) symbolAttribute).getString();
            }
        }

        // Also stores the value in the field that getSymbolString returns.
        setSymbolString(symbolString);

        return symbolString;
    }

    /**
     * find the fid 384 short locate firm in the message, and use it. if there isn't one, use the default firm.
     * 
     * @return short locate firm
     */
    private String findLocate() {
        String locate = "";

        if (shortMessage != null) {
            OEField field = shortMessage.findField(384);

            if (field != null) {
                locate = field.getDataAsString();
            }
        } else if (attributes != null) {
            StringAttribute attr = (StringAttribute) attributes.get(384);

            if (attr != null) {
                locate = attr.getString();
            }
        }

        // An empty value in the order counts as absent, so the caller's default firm is used; that
        // default may itself be null.
        if ((locate == null) || (locate.length() == 0)) {
            locate = defaultShortLocate;
        }

        return locate;
    }

    /**
     * find the fid 167 approval code in the message, and use it. if there isn't one, use the default one.
     * 
     * @return approval code
     */
    private String findLocateApprovalCode() {
        String approval = "";

        if (shortMessage != null) {
            OEField field = shortMessage.findField(167);

            if (field != null) {
                approval = field.getDataAsString();
            }
        } else if (attributes != null) {
            StringAttribute attr = (StringAttribute) attributes.get(167);

            if (attr != null) {
                approval = attr.getString();
            }
        }

        // Falls back to the caller's default, which may be null; setText(null) on a JTextField
        // simply clears it.
        if ((approval == null) || (approval.length() == 0)) {
            approval = defaultShortApprovalIdentifier;
        }

        return approval;
    }

    /**
     * returns null if there isn't one yet.
     * 
     * @return locate loan rate
     */
    private String findLocateLoanRate() {
        String loanRateString = "";

        if (shortMessage != null) {
            OEField field = shortMessage.findField(1596);

            if (field != null) {
                loanRateString = field.getDataAsString();
            }
        } else if (attributes != null) {
            StringAttribute attr = (StringAttribute) attributes.get(1596);

            if (attr != null) {
                loanRateString = attr.getString();
            }
        }

        // Empty strings are turned into null so that initLoanRateSpinner has just one "no rate"
        // case to handle.
        if ((loanRateString == null) || (loanRateString.length() == 0)) {
            loanRateString = null;
        }

        return loanRateString;
    }

    /**
     * get the quantity string
     * 
     * @return quantity string
     */
    private String findQuantityString() {
        // These locals shadow the fields; the setters below are what store the values into the
        // panel's state.
        int quantity = 0;
        String quantityString = "";

        if (shortMessage != null) {
            OEField quantityField = shortMessage.findField(22);

            if (quantityField != null) {
                quantity = quantityField.getDataAsInt();
                quantityString = quantityField.getDisplayString();
            }
        } else if (attributes != null) {
            Attribute quantityAttribute = attributes.getAttribute(22);

            if (quantityAttribute instanceof IntegerAttribute) {
                quantity = ((IntegerAttribute) quantityAttribute).getInteger();
                quantityString = Integer.toString(quantity);
            }
        }

        // With no quantity in either source, both quantity 0 and an empty string are stored.
        setQuantity(quantity);
        setQuantityString(quantityString);
        return quantityString;
    }

    /**
     * make sure the firm is not empty. and if a short ID is required make sure it is not empty either.
     */
    protected void adjustOKButton() {
        boolean enable = false;
        // Reads the editor's text rather than the selected item, so a firm typed but not yet
        // committed already counts.
        String selectedFirm = (String) firmCB.getEditor().getItem();
        String approvalCode = getPerson();

        // For example, firm "ABC" with a required short ID and an empty approval leaves OK
        // disabled; once one character is typed it is enabled. If no short ID is required, any
        // non-empty firm is enough.
        if ((selectedFirm != null) && (selectedFirm.length() > 0) && (!requireShortIdentifier || (approvalCode != null && !approvalCode.isEmpty()))) {
            enable = true;
        }

        jbOK.setEnabled(enable);
    }

    /**
     * called when the OK button is hit
     */
    public void jbOKActionPerformed() {
        jbOKActionPerformed(true);
    }

    /**
     * Routes to the message path when a message was supplied, and otherwise to the attributes
     * path; with neither, nothing happens. Only the message path can send.
     */
    public void jbOKActionPerformed(boolean sendMessage) {
        if (shortMessage != null) {
            jbOKActionPerformedOEMessage(sendMessage);
        } else if (attributes != null) {
            jbOKActionPerformedAttributes();
        }
    }

    /**
     * Writes the user's values into the attributes and never sends anything; the caller owns the
     * attributes and decides what happens next.
     */
    private void jbOKActionPerformedAttributes() {
        String overRideFirm = getFirm();
        String overRidePerson = getPerson();

        attributes.put(384, new StringAttribute(384, overRideFirm));
        attributes.put(167, new StringAttribute(167, overRidePerson));

        if (getLoanRateString() != null) {
            attributes.put(1596, new DoubleAttribute(1596, getLoanRate()));

            // After a successful auto locate the approval field holds the loan reference id, so
            // 984 is written only for a manually entered rate.
            if (!autoBorrowCompleted.get()) {
                attributes.put(984, new StringAttribute(984, overRidePerson));
            }
        }

        if (isAutoBorrowSupported()) {
            AutoBorrowData autoBorrowData = autoLocateImpl.getAutoBorrowData(overRideFirm);
            autoBorrowData.saveTo(attributes);
            // The share count is rewritten because a partial approval may have lowered it.
            attributes.put(22, new IntegerAttribute(22, quantity));
        }
    }

    private void jbOKActionPerformedOEMessage(boolean sendMessage) {
        boolean pairsOrderLeg = false;
        // Bit 0x200 of the type mask marks a pairs order leg, which takes the lighter branch at
        // the bottom of this method.
        OEField messageTypeMaskField = shortMessage.findField(681);

        if (messageTypeMaskField != null) {
            int messageTypeMask = messageTypeMaskField.getDataAsInt();
            pairsOrderLeg = (messageTypeMask & 0x200) != 0;
        }

        if (!pairsOrderLeg) { // a pairs order leg only gets the override fields set, it is not sent from here
            // A missing field 495 counts as company id 0 when deciding whether compliance is
            // required, and that decides which message type is set.
            int companyId = Optional.ofNullable(shortMessage.getLongValue(495)).orElse(0L).intValue();
			shortMessage.setType(DataOEMessageFactory.isComplianceRequired(companyId) ? 1039
                                                                              : 23);
            shortMessage.deleteField(168);

            // drop the commission default field along with the field it points to
            OEField comdef = shortMessage.findField(69);
            // The long value of field 69 is itself a field id, so it is read and that field is
            // deleted before 69 goes; the reverse order would lose the target id.
            if (comdef instanceof OEFieldLong) {
                shortMessage.deleteField(((OEFieldLong) comdef).getInteger());
                shortMessage.deleteField(69);
            }

            shortMessage.deleteField(45);
            String overRideFirm = getFirm();
            String overRidePerson = getPerson();

            // Auto-borrow data is saved first, so the replaceField calls below overwrite any value
            // it left in 384 or 167 with what the panel shows.
            if (isAutoBorrowSupported()) {
                AutoBorrowData autoBorrowData = autoLocateImpl.getAutoBorrowData(overRideFirm);
                autoBorrowData.saveTo(shortMessage);

                shortMessage.setNumShares(quantity);
            }

            shortMessage.replaceField(new OEFieldString(384, overRideFirm));
            shortMessage.replaceField(new OEFieldString(167, overRidePerson));

            if (getLoanRateString() != null) {
                shortMessage.replaceField(new OEFieldDouble(1596, getLoanRate()));

                if (!autoBorrowCompleted.get()) {
                    shortMessage.replaceField(new OEFieldString(984, overRidePerson));
                }
            }

            // Price and currency are attached from the symbol data after the override fields are
            // set.
            OEUtil.addCurrentPrice(shortMessage, symbolData);
            OEUtil.addCurrency(shortMessage, symbolData);

            if (sendMessage) {
                if (OESettingsData.requirePass()) {
                    // A result of -1 shows an authorization error and 0 returns quietly; in both
                    // cases the message has already been edited above but is not sent. Any other
                    // value lets the send go ahead.
                    switch (OEViewLogUtil.verifyOwner(this, "username.password.order.entry.dialog.title")) {
                    case -1:
                        OEViewLogUtil.showErrorMessage("message.error.not.authorized");
                        return;

                    case 0:
                        return;

                    default:
                        break;
                    }
                }

                OEServerConnection.sendMessage(shortMessage);
            }
        } else {
            // Pairs order leg: only the auto-borrow data, quantity, firm, approval and rate are
            // set; the type, deleted fields, 984, price and currency are left as they are, and
            // nothing is sent from here.
            String overRideFirm = getFirm();
            String overRidePerson = getPerson();

            if (isAutoBorrowSupported()) {
                AutoBorrowData autoBorrowData = autoLocateImpl.getAutoBorrowData(overRideFirm);
                autoBorrowData.saveTo(shortMessage);

                shortMessage.setNumShares(quantity);
            }

            shortMessage.replaceField(new OEFieldString(384, overRideFirm));
            shortMessage.replaceField(new OEFieldString(167, overRidePerson));

            if (getLoanRateString() != null) {
                shortMessage.replaceField(new OEFieldDouble(1596, getLoanRate()));
            }
        }
    }

    /* ACCESSORS - these allow the overridden information to be utilized */
    public String getSymbolString() {
        return symbolString;
    }

    /**
     * Returns the editor text untrimmed, the same value that adjustOKButton checks.
     */
    public String getFirm() {
        return (String) firmCB.getEditor().getItem();
    }

    public String getPerson() {
        return approvalTF.getText();
    }

    /**
     * Unboxing a null spinner value throws the NullPointerException caught here, so an empty
     * spinner yields null; 2.5 yields "2.5".
     */
    public String getLoanRateString() {
        try {
            double loanRate = ((Double) loanRateSpinner.getValue()).doubleValue();
            return String.valueOf(loanRate);
        } catch (NullPointerException npe) {
            return null;
        }
    }

    /**
     * Called only after getLoanRateString has returned non-null, which guarantees a value is
     * present to unbox.
     */
    private double getLoanRate() {
        return ((Double) loanRateSpinner.getValue()).doubleValue();
    }

    public void setSymbolString(String symbolString) {
        this.symbolString = symbolString;
    }

    public void setApproval(String approval) {
        approvalTF.setText(approval);
    }

    public void setLoanRate(double rate) {
        loanRateSpinner.setValue(Double.valueOf(rate));
    }

    public String getQuantityString() {
        return quantityString;
    }

    public void setQuantityString(String quantityString) {
        this.quantityString = quantityString;
    }

    private int getQuantity() {
        return quantity;
    }

    private void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    /* INNER CLASSES */

    class ShortLocationChangedListener implements ActionListener, KeyListener {

        public void actionPerformed(ActionEvent e) {
            adjustOKButton();
        }

        public void keyTyped(KeyEvent e) {
            adjustOKButton();
        }

        public void keyPressed(KeyEvent e) {
            adjustOKButton();
        }

        /**
         * keyReleased runs after the text component has applied the keystroke, so at least this
         * call sees the final text when the button is re-evaluated.
         */
        public void keyReleased(KeyEvent e) {
            adjustOKButton();
        }
    }

    /**
     * Focus goes to the approval field only when a firm is already present and a short ID is
     * required; otherwise the firm editor gets focus with its text selected so it can be typed
     * over.
     */
    public void setDefaultFocus() {

         String selectedFirm = (String)firmCB.getEditor().getItem();
            if ((selectedFirm != null) && (selectedFirm.length() > 0) && requireShortIdentifier) { // if a firm has been selected, send focus to short id
                approvalTF.selectAll();
                approvalTF.requestFocusInWindow();
            } else {
                firmCB.getEditor().selectAll();
                firmCB.requestFocusInWindow();
            }
    }

    /**
     * Prefers the typed editor text, falls back to the selected item when that text is empty, and
     * trims the result, so " ABC " becomes "ABC". This is the value handed to the auto-locate
     * panel.
     */
    private String getShortLocation() {
        String locate = null;

        if (firmCB.isEditable()) {
            locate = (String) firmCB.getEditor().getItem();
        }

        if (Util.isEmpty(locate)) {
            locate = (String) firmCB.getSelectedItem();
        }

        if (locate != null) {
            locate = locate.trim();
        }

        return locate;
    }

    /**
     * Expects a message holding account field 60; the account is looked up by its int value in the
     * server connection's collection.
     */
    private OEMessageAccount getAccountMessage() {
        int accountNum = shortMessage.findField(60).getDataAsInt();
        OEAccountCollection accountCollection = OEServerConnection.getAccountCollection();
        return accountCollection.getAccount(accountNum);
    }

    class AutoBorrowSupport implements AutoBorrowSingleOrderModel {

        /**
         * Always returns the panel's current quantity, whatever the commitSize argument says.
         */
        public int getOrderQuantity(boolean commitSize) {
            return OEShortOverridePanel.this.getQuantity();
        }

        public String getShortLocate() {
            return OEShortOverridePanel.this.getShortLocation();
        }

        public SymbolData getSymbolData() {
            return OEShortOverridePanel.this.symbolData;
        }

        public OEMessageAccount getAccount() {
            return OEShortOverridePanel.this.getAccountMessage();
        }

        /**
         * Same account lookup as isAutoBorrowSupported; returns null in attributes mode or when
         * field 60 is not long-typed.
         */
        public Vector<OEAutoBorrowProvider> getAutoBorrowProviders() {
            Vector<OEAutoBorrowProvider> serviceList = null;

            if (OEShortOverridePanel.this.shortMessage != null) {
                OEField accountID = OEShortOverridePanel.this.shortMessage.findField(60);

                if (accountID instanceof OEFieldLong) {
                    long account = ((OEFieldLong) accountID).getLongInteger();
                    serviceList = OEAutoBorrowCompanyList.getMasterList().getAutoBorrowListForAccount(account);
                }
            }

            return serviceList;
        }

        /**
         * The auto-locate panel is always shown and provider changes are always allowed in this
         * dialog.
         */
        public boolean shouldShowAutoLocate() {
            return true;
        }

        public boolean allowProviderChange() {
            return true;
        }

        /**
         * Keeps the top prompt in step with the chosen provider, using the same rule as
         * initComponents.
         */
        public void autoBorrowProviderChanged(OEAutoBorrowProvider provider) {
            String msg = PROMPT_AB2_STRING;

            if ((provider != null) && (provider.getBrokerContact() != null)) {
                msg = MessageFormat.format(PROMPT_AB3_STRING, new Object[] {provider.getDisplayName(), provider.getBrokerContact()});
            }

            topPrompt.setText(msg);
        }

        /**
         * On success the size may drop to the approved amount, and the firm, approval code (set to
         * the loan reference id) and rate are filled from the approval; a failure leaves every
         * field as it was.
         */
        public void autoLocateComplete(boolean success, AutoBorrowData data) {
            if (success) {
                notifyOrderQuantityChanged(data.getApprovedQuantity());
                firmCB.setSelectedItem(data.getShortLocate());
                setApproval(data.getLoanReferenceId());
                setLoanRate(data.getRate());
                // Stops OK from copying the loan reference id into field 984, then re-checks OK
                // because setting the text programmatically fires no key events.
                autoBorrowCompleted.set(true);
                adjustOKButton();
            }
        }

        /**
         * Clearing the auto locate empties the firm, while the approval code and rate keep their
         * last values.
         */
        public void autoLocateCleared(AutoBorrowData data) {
            firmCB.setSelectedItem("");
        }
    }
}
