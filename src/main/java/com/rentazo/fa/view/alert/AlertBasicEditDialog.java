/*
 * Runs a modal dialog where the user picks a symbol and sets up to four basic alerts on it, each
 * with a value, a note, an always-on flag and an optional plugin action. The fields stay disabled
 * until the symbol in symbolField resolves through the portfolio's symbol-changed listener.
 * Resolution enables them, tunes the editors to the symbol and, once, fills them from the object
 * the dialog was opened on. Slots 0 to 3 mean high, low, volume and block throughout, while
 * actionHash keys the same rows by their label. On OK, addAlert sorts each row into new, modified
 * or removed alerts and passes the three lists to the BasicAlertEditListener.
 */
package com.rentazo.fa.view.alert;

import com.rentazo.fa.data.DoubleAD;
import com.rentazo.fa.data.FieldID;
import com.rentazo.fa.data.FieldIDList;
import com.rentazo.fa.data.IntegerAD;
import com.rentazo.fa.data.LongAD;
import com.rentazo.fa.data.NSymbolChangedEvent;
import com.rentazo.fa.data.NSymbolChangedListener;
import com.rentazo.fa.data.NetAD;
import com.rentazo.fa.data.PriceAD;
import com.rentazo.fa.data.StringAD;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.VolumAD;
import com.rentazo.fa.data.alert.Alert;
import com.rentazo.fa.data.alert.AlertActionSettings;
import com.rentazo.fa.data.alert.AlertBasicDataItem;
import com.rentazo.fa.data.alert.AlertExpressionImpl;
import com.rentazo.fa.data.alert.AlertOnTypeCollection;
import com.rentazo.fa.data.alert.AlertScheme;
import com.rentazo.fa.data.alert.AlertSchemeCollection;
import com.rentazo.fa.data.alert.BasicAlertUtil;
import com.rentazo.fa.data.oe.OEFieldPrice;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.ntarget.NTarget;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.data.plugin.NeoPluginDescription;
import com.rentazo.fa.data.plugin.NeoPluginNamedList;
import com.rentazo.fa.data.plugin.NeoPluginNamedListCollection;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.data.tm.calculator.value.DoubleCalculatorValue;
import com.rentazo.fa.data.tm.calculator.value.IntegerCalculatorValue;
import com.rentazo.fa.data.tm.calculator.value.LongCalculatorValue;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.ImageUtil;
import com.rentazo.fa.view.NDialog;
import com.rentazo.fa.view.NavToolTipProperties;
import com.rentazo.fa.view.NavToolTipUtil;
import com.rentazo.fa.view.NumberSpinner;
import com.rentazo.fa.view.PriceIncrementEditor;
import com.rentazo.fa.view.SizeIncrementEditor;
import com.rentazo.fa.view.SymbolTextField;
import com.rentazo.fa.view.SymbolTextFieldChangedListener;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.alert.scheme.AlertSchemeSelectorPanel;
import com.rentazo.fa.view.alert.templates.AlertSymbolProvider;
import com.rentazo.fa.view.alert.templates.VerticalTemplatePanel;
import com.rentazo.fa.view.gridtable.NGridTableComponent;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.consolidator.auxiliary.SingleOrderActionValue;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.fa.view.qw.cell.QuoteTableCellRenderer;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.CustomDefaultsUtil;
import com.rentazo.util.StringOut;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import net.miginfocom.swing.MigLayout;

/**
 * Dialog box for editing basic alert settings.
 */
public class AlertBasicEditDialog
        extends NDialog
        implements NSymbolChangedListener, AlertSymbolProvider, SymbolTextFieldChangedListener {
    /**
     * Every label and message below is read once from this bundle when the class loads.
     */
    private final static ResourceHandler theStringBundle = ResourceManager.getResourceHandler(
        "com.rentazo.fa.resources.lang.IdeaLinkBundle", IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
    private final static String OK_STRING = AlertBasicEditDialog.theStringBundle.getString("OK_Str");
    private final static String CANCEL_STRING = AlertBasicEditDialog.theStringBundle.getString("Cancel_Str");
    private final static String TITLE_STRING = AlertBasicEditDialog.theStringBundle.getString("ABEDTitle_String");
    private final static String ALERT_CRITERIA = AlertBasicEditDialog.theStringBundle.getString("ABED_AlertCriteria");
    private final static String NO_SYM_ERROR_MSG = AlertBasicEditDialog.theStringBundle.getString("ABED_NoSymError_Msg");
    private final static String NO_SYM_ERROR_TITLE = AlertBasicEditDialog.theStringBundle.getString("ABED_NoSymError_Title");
    private final static String NO_VALUE_ERROR_MSG = AlertBasicEditDialog.theStringBundle.getString("ABED_NoValueError_Msg");
    private final static String NO_VALUE_ERROR_TITLE = AlertBasicEditDialog.theStringBundle.getString("ABED_NoValueError_Title");
    private final static String SYMBOL_STRING = AlertBasicEditDialog.theStringBundle.getString("ABV_Symbol");
    /**
     * These four row labels also serve as the actionHash keys and as the action commands of the
     * row buttons, so each one must be distinct from the other three.
     */
    private final static String HIGH_ALERT_STRING = AlertBasicEditDialog.theStringBundle.getString("ABV_HighAlert");
    private final static String LOW_ALERT_STRING = AlertBasicEditDialog.theStringBundle.getString("ABV_LowAlert");
    private final static String VOLUME_ALERT_STRING = AlertBasicEditDialog.theStringBundle.getString("ABV_VolAlert");
    private final static String BLOCK_ALERT_STRING = AlertBasicEditDialog.theStringBundle.getString("ABV_BlockAlert");
    private final static String ALWAYS_ON_STR = AlertBasicEditDialog.theStringBundle.getString("AlertAlwaysOnString");
    private final static String ACTION_STRING = AlertBasicEditDialog.theStringBundle.getString("AlertAction");
    private final static String ADD_ACTION_STRING = AlertBasicEditDialog.theStringBundle.getString("AddActionString");
    /**
     * Typing here reports the new subscribe string through symbolChanged(String), which starts the
     * subscription that eventually enables the rest of the dialog.
     */
    private final SymbolTextField symbolField = new SymbolTextField();
    /**
     * The high and low price editors may be left empty; an empty editor means that row gets no
     * alert, or loses the one it had.
     */
    private final PriceIncrementEditor highAlertField = new PriceIncrementEditor(false, true);
    private final PriceIncrementEditor lowAlertField = new PriceIncrementEditor(false, true);
    /**
     * The volume and block size editors; getEditPanel gives both a minimum of 1 and lets them stay
     * empty.
     */
    private final SizeIncrementEditor volumeAlertField = new SizeIncrementEditor(10);
    private final SizeIncrementEditor blockAlertField = new SizeIncrementEditor(10);
    public static final int ALERT_NOTES_COLUMNS = 20;
    /**
     * The note text is passed to BasicAlertUtil when its row's alert is created or modified.
     */
    private final JTextField highAlertNoteTF = new JTextField(ALERT_NOTES_COLUMNS);
    private final JTextField lowAlertNoteTF = new JTextField(ALERT_NOTES_COLUMNS);
    private final JTextField volumeAlertNoteTF = new JTextField(ALERT_NOTES_COLUMNS);
    private final JTextField blockAlertNoteTF = new JTextField(ALERT_NOTES_COLUMNS);
    /**
     * Each button opens AlertActionConfigDialog for its row; updateActionComponents sets its text
     * to the chosen plugin's name or back to the add-action label.
     */
    private final JButton highActionButton = new JButton(ADD_ACTION_STRING);
    private final JButton lowActionButton = new JButton(ADD_ACTION_STRING);
    private final JButton volumeActionButton = new JButton(ADD_ACTION_STRING);
    private final JButton blockActionButton = new JButton(ADD_ACTION_STRING);
    /**
     * updateActionComponents clears and disables the box of any row whose action resolves to a
     * known plugin, so a row never shows both an action and always-on.
     */
    private final JCheckBox highAlwaysOnCB = new JCheckBox();
    private final JCheckBox lowAlwaysOnCB = new JCheckBox();
    private final JCheckBox volumeAlwaysOnCB = new JCheckBox();
    private final JCheckBox blockAlwaysOnCB = new JCheckBox();
    /**
     * The output of addAlert: alerts to create, loaded alerts whose compared settings changed, and
     * loaded alerts whose row was emptied; the getters return these lists themselves.
     */
    private final List<Alert> newAlerts = new ArrayList<>();
    private final List<Alert> modifiedAlerts = new ArrayList<>();
    private final List<Alert> removedAlerts = new ArrayList<>();
    /**
     * The per-row action settings, keyed by row label; a row with no entry has no action.
     */
    private final Hashtable<String, AlertActionSettings> actionHash = new Hashtable<>();
    /**
     * The keys are the slot indices 0 to 3 under which the AlertBasicDataItem constructor stores
     * its alerts; a row with no entry is how checkForAnyAlerts tells creating an alert from
     * modifying one.
     */
    private final Hashtable<Integer, Alert> alertHash = new Hashtable<>(); //key alertID, hold value alertMessage, could be null
    /**
     * The owner, used to position this dialog and as the parent of the action configuration
     * dialogs.
     */
    private final Container frame;
    private final BasicAlertEditListener alertEditListener;
    /**
     * When true, the action column is shown without checking feature 18, and the constructor skips
     * loading actionNamedList.
     */
    private boolean debug = false;
    /**
     * enableAlwaysOnField changes the checkboxes only while this is true.
     */
    private boolean isAlwaysOnOptionEnabled = true;
    /**
     * The scheme chooser; OK requires checkValid to pass, and its selected key is written into
     * every created or modified alert.
     */
    private AlertSchemeSelectorPanel schemePanel = new AlertSchemeSelectorPanel(this);
    /**
     * Set by prepopulateFields and run exactly once by symbolChangedNow after the first successful
     * resolution, then cleared so later resolutions keep the user's edits.
     */
    private PostSymbolResolveAction postSymbolAction = null;
    private NeoPluginNamedList actionNamedList;
    /**
     * Taken from the item being edited, or generated in addAlert; it is written into every newly
     * created alert so that alerts from one dialog share it.
     */
    private String groupId = null;
    /**
     * The last resolved symbol; the portfolio listener is removed from it when a different symbol
     * resolves and again in dispose.
     */
    private SymbolData symbolData;
    /**
     * updateEditors compares against this: it starts at 22, so a first symbol whose display price
     * base is also 22 keeps any typed prices, while any other base clears both price editors and
     * is stored as the new value.
     */
    private int savedDisplayPriceBase = 22;
    /**
     * Makes the not-found message appear once per typed symbol; symbolChanged(String) resets it.
     */
    private boolean isErrorHandled = false;
    /**
     * compareAndSet in dispose lets only the first of OK, Cancel or the window close run the
     * cleanup.
     */
    AtomicBoolean isDisposed = new AtomicBoolean(false);

    /**
     * Shared setup for the other two constructors: it sets the owner, title, close behaviour,
     * listener, action list and icons, but it adds no components and does not show the dialog.
     */
    @SuppressWarnings({"JavaDoc"})
    public AlertBasicEditDialog(Container f, BasicAlertEditListener listener) {
        super(f, AlertBasicEditDialog.TITLE_STRING, true);
        frame = f;
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        alertEditListener = listener;
        if (!debug) {
            // updateActionComponents searches this list to turn a stored plugin ID into a button
            // label.
            actionNamedList = NeoPluginNamedListCollection.getCompleteActionsList(UserData.getMasterUser());
        }
        setIconImages(ImageUtil.getProgramIcons());
        // this will change the font in all the contained components to the Dialog font
        View.changeFontStatic(this, LAFSettings.getDialogFont());
    }

    /**
     * Builds the dialog empty or prefilled from a source object, optionally with the template
     * column, then shows it; because init2 shows the dialog modally, the constructor returns only
     * after the dialog closes.
     */
    @SuppressWarnings({"JavaDoc"})
    public AlertBasicEditDialog(
            final Container frame, final boolean showTemplates, final BasicAlertEditListener listener, final Object source) {
        this(frame, listener);
        // Replaces the panel made by the field initializer before addComponents lays it out, so
        // this instance is the one shown and the one checked on OK.
        this.schemePanel = new AlertSchemeSelectorPanel(this);
        addComponents(showTemplates);
        // Without a source the dialog opens with every row disabled until the user types a symbol
        // that resolves.
        if (source != null) {
            prepopulateFields(source);
        }
        // Repeated here because the call in the shared constructor ran before any of these
        // components existed.
        View.changeFontStatic(this, LAFSettings.getDialogFont());
        init2();
    }

    /**
     * Edits an existing alert group: it loads up to four alerts with their notes, actions and
     * always-on flags, then shows the dialog; it returns once the dialog closes.
     */
    @SuppressWarnings("JavaDoc")
    public AlertBasicEditDialog(Container frame, AlertBasicDataItem abdi, BasicAlertEditListener listener) {
        this(frame, listener);

        // The alerts must be in alertHash before addComponents, because addComponents calls
        // getAlertScheme to preselect the scheme from them.
        if (abdi != null) {
            groupId = abdi.getGroupId();

            // Only the note is copied now; the value reaches the editor through setValue2 when
            // PostSymbolResolveAction runs after the symbol resolves.
            Alert alert = abdi.getAlert(0);
            if (alert != null) {
                alertHash.put(0, alert);
                highAlertNoteTF.setText(alert.getNote());
            }

            alert = abdi.getAlert(1);
            if (alert != null) {
                alertHash.put(1, alert);
                lowAlertNoteTF.setText(alert.getNote());
            }

            alert = abdi.getAlert(2);
            if (alert != null) {
                alertHash.put(2, alert);
                volumeAlertNoteTF.setText(alert.getNote());
            }

            alert = abdi.getAlert(3);
            if (alert != null) {
                alertHash.put(3, alert);
                blockAlertNoteTF.setText(alert.getNote());

            }
        }

        addComponents(false);

        // Need to add to panel before updating actionNames
        if (abdi != null) {
            // Each slot's settings go under the label that its row button uses as an action
            // command, so ActionConfigButtonListener finds them again.
            Object object = abdi.getAlertActionSettings(0);
            if (object != null) {
                AlertActionSettings alertActionSettings = (AlertActionSettings)object;
                actionHash.put(AlertBasicEditDialog.HIGH_ALERT_STRING, alertActionSettings);
            }

            object = abdi.getAlertActionSettings(1);
            if (object != null) {
                AlertActionSettings alertActionSettings = (AlertActionSettings)object;
                actionHash.put(AlertBasicEditDialog.LOW_ALERT_STRING, alertActionSettings);
            }

            object = abdi.getAlertActionSettings(2);
            if (object != null) {
                AlertActionSettings alertActionSettings = (AlertActionSettings)object;
                actionHash.put(AlertBasicEditDialog.VOLUME_ALERT_STRING, alertActionSettings);
            }

            object = abdi.getAlertActionSettings(3);
            if (object != null) {
                AlertActionSettings alertActionSettings = (AlertActionSettings)object;
                actionHash.put(AlertBasicEditDialog.BLOCK_ALERT_STRING, alertActionSettings);
            }

            // The always-on states are set before updateActionNames, which then clears and
            // disables the box on any row whose action names a known plugin.
            highAlwaysOnCB.setSelected(abdi.isAlwaysOn(0));
            lowAlwaysOnCB.setSelected(abdi.isAlwaysOn(1));
            volumeAlwaysOnCB.setSelected(abdi.isAlwaysOn(2));
            blockAlwaysOnCB.setSelected(abdi.isAlwaysOn(3));

            updateActionNames();

            // Runs last; it puts the item's symbol into symbolField, selects its scheme and queues
            // the value fill for after resolution.
            prepopulateFields(abdi);
        }
        View.changeFontStatic(this, LAFSettings.getDialogFont());
        init2();
    }

    private void init2() {
        // pack runs before setResizable(false), so the fixed size is the one that fits the content
        // just laid out.
        pack();
        setResizable(false);
        setDefaultLocation(frame);
        setModalityType(Dialog.ModalityType.DOCUMENT_MODAL);
        // For a document-modal dialog this call blocks until the dialog is disposed, so all setup
        // has to happen before init2 is called.
        setVisible(true);
    }

    private void addComponents(boolean showTemplates) {
        // The OK and Cancel actions are created here, which is why setComponentNames must run
        // after this point.
        nOKButton = new JButton(new OKAction());
        nCancelButton = new JButton(new CancelAction());
        JPanel buttonPanel = createButtonPanel(nOKButton, nCancelButton);

        JPanel editPanel = getEditPanel();
        // This is null when alertHash is empty, so a new dialog starts with no scheme until
        // prepopulateFields sets one.
        schemePanel.setAlertScheme(getAlertScheme());
        JPanel schemeHolderPanel = new JPanel(new BorderLayout());
        schemeHolderPanel.add(schemePanel, "Center");
        JPanel mainPanel = new JPanel();
        // @formatter:off
        mainPanel.setLayout(new MigLayout("", "[fill,grow]", "[fill,grow][fill,grow]"));
        mainPanel.add(editPanel, "cell 0 0");
        mainPanel.add(schemeHolderPanel, "cell 0 1");
        // The template panel is always built, but it is added beside the scheme panel only when
        // templates were requested and it has some.
        VerticalTemplatePanel templatePanel = new VerticalTemplatePanel(
            AlertOnTypeCollection.instance().getAlertOnTypeById(1), this);
        if (showTemplates && templatePanel.hasTemplates()) {
            templatePanel.setPreferredSize(new Dimension(200, 100));
            schemeHolderPanel.add(templatePanel, "East");
        }
        // @formatter:on
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(mainPanel, "Center");
        getContentPane().add(buttonPanel, "South");

        // OK and every row start disabled; symbolChangedNow enables them once a symbol resolves,
        // so addAlert never runs before symbolData is set.
        getOKButton().setEnabled(false);
        enableAllFields(false);
        setComponentNames();
    }

    /**
     * Gives each editable component and the OK and Cancel buttons a fixed name; it needs nOKButton
     * and nCancelButton to exist already.
     */
    private void setComponentNames() {

        symbolField.setName("alert.basic.textfield.symbol");
        // high criteria
        highAlertField.setName("alert.basic.textfield.high");
        highAlwaysOnCB.setName("alert.basic.checkbox.high.always.on");
        highActionButton.setName("alert.basic.button.high.action");
        highAlertNoteTF.setName("alert.basic.textfield.high.note");
        // low criteria
        lowAlertField.setName("alert.basic.textfield.low");
        lowAlwaysOnCB.setName("alert.basic.checkbox.low.always.on");
        lowActionButton.setName("alert.basic.button.low.action");
        lowAlertNoteTF.setName("alert.basic.textfield.low.note");
        // volume
        volumeAlertField.setName("alert.basic.textfield.volume");
        volumeAlwaysOnCB.setName("alert.basic.checkbox.volume.always.on");
        volumeActionButton.setName("alert.basic.button.volume.action");
        volumeAlertNoteTF.setName("alert.basic.textfield.volume.note");
        // block
        blockAlertField.setName("alert.basic.textfield.block");
        blockAlwaysOnCB.setName("alert.basic.checkbox.block.always.on");
        blockActionButton.setName("alert.basic.button.block.action");
        blockAlertNoteTF.setName("alert.basic.textfield.block.note");
        // Ok Cancel
        nOKButton.setName("button.ok");
        nCancelButton.setName("button.cancel");
    }

    /**
     * It takes the scheme from whichever loaded alert the Hashtable yields first, so if the loaded
     * alerts carry different schemes only one of them is preselected.
     */
    private AlertScheme getAlertScheme() {
        AlertScheme scheme = null;
        Collection<Alert> alerts = alertHash.values();
        if ((alerts != null) && (alerts.size() > 0)) {
            Alert alert = alerts.iterator().next();
            scheme = alert.getAlertScheme();
        }
        return scheme;
    }

    /**
     * Set up number editors.
     *
     * @param symbolData symbol whose settings drive the editors.
     */

    private void updateEditors(SymbolData symbolData) { //added handling of price base
        // A change of display price base clears both price editors before their values are
        // captured below, so prices typed under the old base are not carried over.
        if (symbolData.getDisplayPriceBase() != savedDisplayPriceBase) {
            highAlertField.setValue("");
            lowAlertField.setValue("");
            savedDisplayPriceBase = symbolData.getDisplayPriceBase();
        }
        // The values are captured before the increments and symbol data change and restored
        // afterwards, so retuning to a newly resolved symbol keeps what the user typed.
        Number highNum = highAlertField.getNumber();

        Number lowNum = lowAlertField.getNumber();

        // Equity-style steps are used unless an order-entry connection supplies per-symbol
        // defaults below.
        double incrementPrice = 0.01; //avoid hardcoded System Specific
        int incrementMultiplier = 1;
        int incrementSize = 100; //avoid hardcoded System Specific
        if (OEServerConnection.isConnected()) {
            if (symbolData != null) {
                String symbolKey = symbolData.getSubscribedSymbolString();
                OrderEntryDefaults defaults = OESettingsData.getDefaults();
                // Each lookup is given the current step as its fallback; the three keys set the
                // price step, the tick multiplier and the volume step.
                incrementPrice = CustomDefaultsUtil.getDoubleProperty(symbolData, defaults, symbolKey,
                    "oe.default.decimal.adjust", incrementPrice);
                incrementMultiplier = CustomDefaultsUtil.getIntProperty(symbolData, defaults, symbolKey,
                    "oe.default.tick.multiplier", incrementMultiplier);
                incrementSize = CustomDefaultsUtil
                    .getIntProperty(symbolData, defaults, symbolKey, "oe.default.size", incrementSize);
            }
        }

        highAlertField.setIncrement(incrementPrice);
        highAlertField.setIncrementMultiplier(incrementMultiplier);
        highAlertField.setSymbolData(symbolData);
        // A captured null means the editor was empty, so it is cleared rather than given a number.
        if (highNum != null) {
            highAlertField.setValue(highNum);
        } else {
            highAlertField.setText("");
        }
        lowAlertField.setIncrement(incrementPrice);
        lowAlertField.setIncrementMultiplier(incrementMultiplier);
        lowAlertField.setSymbolData(symbolData);
        if (lowNum != null) {
            lowAlertField.setValue(lowNum);
        } else {
            lowAlertField.setText("");
        }
        // Only the volume step follows the symbol; the block editor keeps the step of 1 set in
        // getEditPanel.
        volumeAlertField.setIncrement(incrementSize);

    }

    @SuppressWarnings({"JavaDoc"})
    private JPanel getEditPanel() {
        symbolField.setColumns(8);
        symbolField.addSymbolTextFieldChangedListener(this);

        //initial editors set up as if for equity.
        double incrementPrice = 0.01; //avoid hardcode system specific
        int incrementMultiplier = 1;
        int incrementSize = 100; //avoid hardcode system specific
        highAlertField.setIncrement(incrementPrice);
        highAlertField.setIncrementMultiplier(incrementMultiplier);
        highAlertField.setSymbolData(null);
        // An empty price editor is allowed because empty means no alert for that row.
        highAlertField.setAllowEmptyValue(true);
        lowAlertField.setIncrement(incrementPrice);
        lowAlertField.setIncrementMultiplier(incrementMultiplier);
        lowAlertField.setSymbolData(null);
        lowAlertField.setAllowEmptyValue(true);
        blockAlertField.setIncrement(1);
        blockAlertField.setAllowEmptyValue(true);
        // The block and volume editors reject values below 1.
        blockAlertField.setMinimum(1.0d);

        volumeAlertField.setIncrement(incrementSize);
        volumeAlertField.setAllowEmptyValue(true);
        volumeAlertField.setMinimum(1.0d);

        symbolField.setText("");
        highAlertField.setText("");
        lowAlertField.setText("");
        volumeAlertField.setValue("");
        blockAlertField.setValue("");

        // Each listener also carries its label, but it looks up actionHash through the button's
        // action command set just below; the two are the same string.
        highActionButton.addActionListener(new ActionConfigButtonListener(AlertBasicEditDialog.HIGH_ALERT_STRING));
        lowActionButton.addActionListener(new ActionConfigButtonListener(AlertBasicEditDialog.LOW_ALERT_STRING));
        volumeActionButton.addActionListener(new ActionConfigButtonListener(AlertBasicEditDialog.VOLUME_ALERT_STRING));
        blockActionButton.addActionListener(new ActionConfigButtonListener(AlertBasicEditDialog.BLOCK_ALERT_STRING));
        highActionButton.setActionCommand(AlertBasicEditDialog.HIGH_ALERT_STRING);
        lowActionButton.setActionCommand(AlertBasicEditDialog.LOW_ALERT_STRING);
        volumeActionButton.setActionCommand(AlertBasicEditDialog.VOLUME_ALERT_STRING);
        blockActionButton.setActionCommand(AlertBasicEditDialog.BLOCK_ALERT_STRING);


        MigLayout layout = new MigLayout("", "[][fill]12px[left][center][center]", "[]5px[][][][]");
        JPanel panel = new JPanel(layout);

        panel.add(new JLabel(AlertBasicEditDialog.SYMBOL_STRING), "cell 0 0");
        panel.add(new JLabel(AlertBasicEditDialog.HIGH_ALERT_STRING), "cell 0 1");
        panel.add(new JLabel(AlertBasicEditDialog.LOW_ALERT_STRING), "cell 0 2");
        panel.add(new JLabel(AlertBasicEditDialog.VOLUME_ALERT_STRING), "cell 0 3");
        panel.add(new JLabel(AlertBasicEditDialog.BLOCK_ALERT_STRING), "cell 0 4");

        panel.add(symbolField, "cell 1 0");
        panel.add(highAlertField, "cell 1 1");
        panel.add(lowAlertField, "cell 1 2");
        panel.add(volumeAlertField, "cell 1 3");
        panel.add(blockAlertField, "cell 1 4");

        panel.add(new JLabel("Notes"), "cell 2 0");
        panel.add(highAlertNoteTF, "cell 2 1");
        panel.add(lowAlertNoteTF, "cell 2 2");
        panel.add(volumeAlertNoteTF, "cell 2 3");
        panel.add(blockAlertNoteTF, "cell 2 4");

        panel.add(new JLabel(AlertBasicEditDialog.ALWAYS_ON_STR), "cell 3 0");
        panel.add(highAlwaysOnCB, "cell 3 1");
        panel.add(lowAlwaysOnCB, "cell 3 2");
        panel.add(volumeAlwaysOnCB, "cell 3 3");
        panel.add(blockAlwaysOnCB, "cell 3 4");

        // The action column appears only in debug mode or when the master user has feature 18;
        // updateActionNames applies the same test.
        if (debug || UserData.getMasterUser().isFeatureEnabled(18)) {
            panel.add(new JLabel(AlertBasicEditDialog.ACTION_STRING), "cell 4 0");
            panel.add(highActionButton, "cell 4 1");
            panel.add(lowActionButton, "cell 4 2");
            panel.add(volumeActionButton, "cell 4 3");
            panel.add(blockActionButton, "cell 4 4");
        }
        panel.setBorder(ViewDefaults.getTitleBorder(AlertBasicEditDialog.ALERT_CRITERIA));


        return panel;
    }

    @Override
    public void dispose() {
        // The body runs at most once, even though OK, Cancel and the window close all reach it.
        if (isDisposed.compareAndSet(false, true)) {
            // This unregisters the dialog from the last resolved symbol so no further symbol
            // events reach it.
            UserData.getMasterUser().getPortfolio().removeSymbolChangedListener(symbolData, this);
            super.dispose();
        }
    }

    @SuppressWarnings({"JavaDoc"})
    class OKAction
        extends AbstractAction {
        public OKAction() {
            this.putValue(Action.NAME, OK_STRING);
        }

        @Override
        public void actionPerformed(ActionEvent ae) {

            if (schemePanel.checkValid(null)) {

                // On false the dialog stays open; addAlert has already shown any message and moved
                // focus.
                if (!addAlert()) {
                } else {
                    // symbolField is unhooked before disposal so it starts no more subscriptions
                    // for this dialog.
                    symbolField.removeSymbolTextFieldChangedListener(AlertBasicEditDialog.this);
                    symbolField.dispose();
                    // The listener receives the lists before the dialog is disposed.
                    alertEditListener.editComplete(getNewAlerts(), getModfiedAlerts(), getRemovedAlerts());
                    dispose();
                }
            } else {
                JOptionPane.showMessageDialog(AlertBasicEditDialog.this, "Select an alert scheme", "Alert Scheme Missing",
                    JOptionPane.WARNING_MESSAGE);
            }
        }
    }

    @SuppressWarnings({"JavaDoc"})
    class CancelAction
        extends AbstractAction {
        public CancelAction() {
            this.putValue(Action.NAME, CANCEL_STRING);
        }

        @Override
        public void actionPerformed(ActionEvent ae) {
            symbolField.removeSymbolTextFieldChangedListener(AlertBasicEditDialog.this);
            symbolField.dispose();
            dispose();
        }
    }

    /**
     * Ensure we have the most recent edits saved in the TextField in the
     * Editor.
     */
    private void commitEdits() {
        // A ParseException is ignored here, so a field whose text cannot be parsed keeps whatever
        // value it held before.
        try {
            highAlertField.commitEdit();
        } catch (ParseException e) {
            // Ignore
        }
        try {
            lowAlertField.commitEdit();
        } catch (ParseException e) {
            // Ignore
        }
        try {
            volumeAlertField.commitEdit();
        } catch (ParseException ignore) {
            // ignore
        }
        try {
            blockAlertField.commitEdit();
        } catch (ParseException ignore) {
            // ignore
        }
    }

    @SuppressWarnings({"UnusedDeclaration"})
    public void requestFocusInSymbolField() {
        symbolField.requestFocus();
    }

    /**
     * Returns false for a missing alert or expression; otherwise compares the action, symbol,
     * right-hand value, always-on flag and scheme key, and ignores the note. For example, a loaded
     * high alert at 10.5 whose user edited only the note compares equal, so it is not modified.
     */
    private static boolean didAlertChange(Alert alert, String subscribeString, double value, boolean alwaysOn,
                                          String alertSchemeKey, AlertActionSettings selectedActionSettings) {
        if (alert == null)
            return false;
        AlertExpressionImpl impl = alert.getExpressionImpl();
        if (impl == null)
            return false;
        double currentValue = impl.getCustomValueRightDouble();
        boolean currentAlwaysOn = alert.isAlwaysOn();
        final AlertScheme currentScheme = alert.getAlertScheme();
        String currentSymbol = alert.getSubscribeString();
        boolean actionChanged = false;
        AlertActionSettings currentActionSettings = alert.getAction();
        // Actions differ when exactly one side is null, or when both exist and isEqual reports a
        // difference.
        if ((currentActionSettings == null) && (selectedActionSettings != null)) {
            actionChanged = true;
        } else if ((currentActionSettings != null) && (selectedActionSettings == null)) {
            actionChanged = true;
        } else if ((currentActionSettings != null) && (selectedActionSettings != null)) {
            actionChanged = !currentActionSettings.isEqual(selectedActionSettings);
        }
        // The symbol and scheme key are compared ignoring case; the value is compared by exact
        // double equality.
        return actionChanged || !currentSymbol.equalsIgnoreCase(subscribeString) || (currentValue != value)
                               || (currentAlwaysOn != alwaysOn) ||
                               !currentScheme.getKey().equalsIgnoreCase(alertSchemeKey);
    }

    @SuppressWarnings("unchecked")
    private boolean checkForAnyAlerts(String subscribeString, String alertSchemeKey, int alertKey, double value,
                                      String note, String formattedStr) {
        final boolean isThereAtLeastOneAlert = true;
        AlertActionSettings selectedActionSettings = null;
        boolean alwaysOn = false;
        // A key outside 0 to 3 leaves no action and always-on off.
        switch (alertKey) {
            case 0:
                selectedActionSettings = actionHash.get(AlertBasicEditDialog.HIGH_ALERT_STRING);
                alwaysOn = highAlwaysOnCB.isSelected();
                break;
            case 1:
                selectedActionSettings = actionHash.get(AlertBasicEditDialog.LOW_ALERT_STRING);
                alwaysOn = lowAlwaysOnCB.isSelected();
                break;
            case 2:
                selectedActionSettings = actionHash.get(AlertBasicEditDialog.VOLUME_ALERT_STRING);
                alwaysOn = volumeAlwaysOnCB.isSelected();
                break;
            case 3:
                selectedActionSettings = actionHash.get(AlertBasicEditDialog.BLOCK_ALERT_STRING);
                alwaysOn = blockAlwaysOnCB.isSelected();
                break;
        }

        // A loaded alert that did not change is left out of every list, so the listener sees no
        // work for it.
        Alert alert = alertHash.get(alertKey);
        if (alert != null) {
            // Let us determine if anything has changed.  If not, then should not update
            if (didAlertChange(alert, subscribeString, value, alwaysOn, alertSchemeKey, selectedActionSettings)) {
                BasicAlertUtil
                    .modifyAlertOEMessage(alert, subscribeString, value, note, formattedStr, alwaysOn, alertKey, selectedActionSettings);
                // An empty or null scheme key leaves the stored scheme string untouched.
                if ((alertSchemeKey != null) && !alertSchemeKey.isEmpty()) {
                    alert.replaceAllString(49280, alertSchemeKey);
                }
                modifiedAlerts.add(alert);
            }
        } else {
            Alert newAlert = BasicAlertUtil
                .createBasicAlert(subscribeString, value, formattedStr, alwaysOn, alertKey, selectedActionSettings, note);
            if ((alertSchemeKey != null) && !alertSchemeKey.isEmpty()) {
                newAlert.replaceString(49280, alertSchemeKey);
            }
            // Only new alerts get the group id; modified alerts keep the one they were loaded
            // with.
            newAlert.replaceAllString(49292, groupId);
            newAlerts.add(newAlert);
        }
        // This is a constant true, so in addAlert the flag is true exactly when at least one row
        // had a number.
        return isThereAtLeastOneAlert;
    }

    /**
     * Turns the editors into the three alert lists, returning false and keeping the dialog open on
     * a missing symbol, missing values or an invalid scheme.
     */
    private boolean addAlert() {

        // The edits must be committed first, or getNumber below would miss text the user has not
        // yet confirmed.
        commitEdits(); // Force update of text field value

        // One id is generated per dialog and shared by every alert it creates.
        if (groupId == null) {
            groupId = UUID.randomUUID().toString();
        }

        String subscribeString = null;
        // The subscribe string comes from the resolved symbol, not from the raw field text.
        subscribeString = symbolData.getTSymInfo().getMatchingString();
        // No symbol
        if (subscribeString.length() <= 0) {
            JOptionPane.showMessageDialog(this, NO_SYM_ERROR_MSG, NO_SYM_ERROR_TITLE, JOptionPane.ERROR_MESSAGE);
            symbolField.requestFocus();
            return false;
        }

        // No values
        if (highAlertField.getNumber() == null && lowAlertField.getNumber() == null
            && volumeAlertField.getText().length() <= 0 && blockAlertField.getText().length() <= 0) {
                // The check tests high and low by number but volume and block only by text; the
                // message is shown only when the high editor has focus, otherwise focus moves
                // there on a later event-dispatch pass.
                if (highAlertField.hasFocus()) {
                    JOptionPane.showMessageDialog(this, NO_VALUE_ERROR_MSG, NO_VALUE_ERROR_TITLE, JOptionPane.ERROR_MESSAGE);
                } else {
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            symbolField.getTextField().select(0, 0);
                            highAlertField.requestFocus();
                        }
                    }); // end InvokeLater
                }
            return false;
        }

        if (!schemePanel.checkValid(null)) {
            return false;
        }
        // When no scheme is selected the key stays null and no scheme string is written.
        String alertSchemeKey = schemePanel.getAlertScheme() != null ? schemePanel.getAlertScheme().getKey() : null;

        // Example: with a high alert at 10 loaded, the user enters 11 for high, clears volume and
        // types 9 for low; this gives modified [high], removed [volume] and new [low], and the
        // flag ends up true.
        boolean isThereAtLeastOneAlert = false;
        // Create alert for high spinner
        if (highAlertField.getNumber() != null) {
            double value = highAlertField.getDouble();
            NumberFormat format = highAlertField.getCurrentNumberFormat();
            String formattedStr = format.format(value);
            String note = highAlertNoteTF.getText();
            isThereAtLeastOneAlert = checkForAnyAlerts(subscribeString, alertSchemeKey, 0,
                value, note, formattedStr);
        } else {
            // An emptied row whose slot held a loaded alert marks that alert for removal.
            Alert alertMessage = alertHash.get(0);
            if (alertMessage != null) {
                removedAlerts.add(alertMessage);
            }

        }

        // Create alert for low spinner
        if (lowAlertField.getNumber() != null) {
            double value = lowAlertField.getDouble();
            NumberFormat format = lowAlertField.getCurrentNumberFormat();
            String formattedStr = format.format(value);
            String note = lowAlertNoteTF.getText();
            isThereAtLeastOneAlert = checkForAnyAlerts(subscribeString, alertSchemeKey, 1, value,
                note, formattedStr);
        } else {
            Alert alertMessage = alertHash.get(1);
            if (alertMessage != null) {
                removedAlerts.add(alertMessage);
            }
        }

        // Create alert for volume spinner
        if (volumeAlertField.getNumber() != null) {
            double value = volumeAlertField.getDouble();
            // Volume and block pass the editor's current text as the formatted value, while the
            // price rows format the number with the editor's NumberFormat.
            String formattedStr = volumeAlertField.getCurrentEditValue();
            String note = volumeAlertNoteTF.getText();
            isThereAtLeastOneAlert = checkForAnyAlerts(subscribeString, alertSchemeKey, 2, value,
                note, formattedStr);
        } else { // we either set the volume to empty intentionally or the user cleared the text.
            Alert alertMessage = alertHash.get(2);
            if (alertMessage != null) {
                removedAlerts.add(alertMessage);
            }
        }

        if (blockAlertField.getNumber() != null) {
            double value = blockAlertField.getDouble();
            String formattedStr = blockAlertField.getCurrentEditValue();
            String note = blockAlertNoteTF.getText();
            isThereAtLeastOneAlert = checkForAnyAlerts(subscribeString, alertSchemeKey, 3, value,
                note, formattedStr);
        } else { //user cleared the text blockAlertField
            Alert alertMessage = alertHash.get(3);
            if (alertMessage != null) {
                removedAlerts.add(alertMessage);
            }
        }
        // When no row produced an alert, the pending removals are dropped and false keeps the
        // dialog open, so a failed OK reports no deletions.
        if (!isThereAtLeastOneAlert) {
            removedAlerts.clear();
        }
        return isThereAtLeastOneAlert;
    }

    /**
     * Does nothing while isAlwaysOnOptionEnabled is false.
     */
    private void enableAlwaysOnField(boolean doEnable) {
        if (isAlwaysOnOptionEnabled) {
            highAlwaysOnCB.setEnabled(doEnable);
            lowAlwaysOnCB.setEnabled(doEnable);
            volumeAlwaysOnCB.setEnabled(doEnable);
            blockAlwaysOnCB.setEnabled(doEnable);
        }
    }

    /**
     * Toggles both the editable and the enabled state, so disabled rows neither accept typing nor
     * look active.
     */
    private static void enableFields(boolean doEnable, NumberSpinner spinner, JButton btn, JTextField tf) {
        spinner.getTextField().setEditable(doEnable);
        spinner.setEnabled(doEnable);
        btn.setEnabled(doEnable);
        tf.setEditable(doEnable);
        tf.setEnabled(doEnable);
    }

    /**
     * symbolField is deliberately absent, so the user can always type another symbol while the
     * rows are locked.
     */
    private void enableAllFields(boolean doEnable) {
        enableFields(doEnable, highAlertField, highActionButton, highAlertNoteTF);

        enableFields(doEnable, lowAlertField, lowActionButton, lowAlertNoteTF);

        enableFields(doEnable, volumeAlertField, volumeActionButton, volumeAlertNoteTF);

        enableFields(doEnable, blockAlertField, blockActionButton, blockAlertNoteTF);

        enableAlwaysOnField(doEnable);
    }

    /**
     * Shows the plugin name and locks always-on off when the row's action names a plugin in
     * actionNamedList; otherwise it restores the add label and re-enables always-on.
     */
    private void updateActionComponents(boolean isActionEnabled, String actionHashKey, JButton actionButton,
                                        JCheckBox alwaysOnCB) {
        final AlertActionSettings actionSettings = actionHash.get(actionHashKey);
        // Actions are shown only when the feature test passed and the settings carry a non-empty
        // plugin ID.
        if (isActionEnabled && actionSettings != null && (actionSettings.getPluginID().length() > 0)) {
            NeoPluginDescription description = actionNamedList.findPluginFromID(actionSettings.getPluginID());
            if (description != null) {
                actionButton.setText(description.getName());
                alwaysOnCB.setSelected(false);
                alwaysOnCB.setEnabled(false);
            } else {
                actionButton.setText(AlertBasicEditDialog.ADD_ACTION_STRING);
                alwaysOnCB.setEnabled(true);
            }
        } else {
            actionButton.setText(AlertBasicEditDialog.ADD_ACTION_STRING);
            alwaysOnCB.setEnabled(true);
        }
    }

    /**
     * Refreshes all four action buttons and their always-on boxes from actionHash.
     */
    private void updateActionNames() {
        final boolean isActionEnabled = debug || UserData.getMasterUser().isFeatureEnabled(18);
        updateActionComponents(isActionEnabled, AlertBasicEditDialog.HIGH_ALERT_STRING, highActionButton, highAlwaysOnCB);
        updateActionComponents(isActionEnabled, AlertBasicEditDialog.LOW_ALERT_STRING, lowActionButton, lowAlwaysOnCB);
        updateActionComponents(isActionEnabled, AlertBasicEditDialog.VOLUME_ALERT_STRING, volumeActionButton, volumeAlwaysOnCB);
        updateActionComponents(isActionEnabled, AlertBasicEditDialog.BLOCK_ALERT_STRING, blockActionButton, blockAlwaysOnCB);

        // Re-packing lets the dialog resize for the plugin names now shown on the buttons.
        pack();
    }

    /**
     * Returns the Hashtable's live view of the loaded alerts, not a copy.
     */
    public Collection<Alert> getAllAlerts() {
        return alertHash.values();
    }

    public List<Alert> getNewAlerts() {
        return newAlerts;
    }

    public List<Alert> getModfiedAlerts() {
        return modifiedAlerts;
    }

    public List<Alert> getRemovedAlerts() {
        return removedAlerts;
    }

    private class ActionConfigButtonListener
        implements ActionListener {
        private String idString;

        @SuppressWarnings({"JavaDoc"})
        public ActionConfigButtonListener(String idString) {
            this.idString = idString;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            if (e.getSource() instanceof JButton) {
                final JButton actionButton = (JButton)e.getSource();
                final String actionCommand = actionButton.getActionCommand();
                // The action command is the row label, the same key used throughout actionHash.
                final AlertActionSettings currentActionSettings = actionHash.get(actionCommand);
                @SuppressWarnings("UnsecureDynamicClassInstantiation") AlertActionConfigDialog dialog = new AlertActionConfigDialog(
                    frame, idString, currentActionSettings, symbolData);
                // The result is read right after the constructor returns; nothing changes unless
                // save was pressed.
                if (dialog.getSaveButtonPressed()) {
                    final AlertActionSettings alertActionSettings = dialog.getActionSettings();
                    // Saving with no plugin ID, or an empty one, removes the row's action.
                    if ((alertActionSettings != null) && (alertActionSettings.getPluginID() != null) && (alertActionSettings
                        .getPluginID().length() > 0)) {
                        actionHash.put(actionCommand, alertActionSettings);
                    } else {
                        actionHash.remove(actionCommand);
                    }
                    updateActionNames();
                }
            }
        }
    }

    /** Fills the editors from the hovered object once the symbol has resolved. */
    private class PostSymbolResolveAction {

        /**
         * This is the object the dialog was opened on; its type decides which editors symbolDone
         * fills.
         */
        Object hoveredObject = null;
        /**
         * This shadows the dialog's own field and is null when the dialog was opened from an
         * AlertBasicDataItem.
         */
        SymbolData symbolData = null;

        public PostSymbolResolveAction(final SymbolData sd, Object ho) {
            symbolData = sd;
            hoveredObject = ho;

        }

        /**
         * Enables the rows, then routes the opened-on object into the editors by its type: prices
         * go to high or low, long values go to volume or block by field title, and a data item
         * copies its four values.
         */
        public void symbolDone() {
            enableAllFields(true);
            double value = 0;
            // The reference price is attribute 202 of the symbol; with no symbol data, or no such
            // attribute, it stays 0.
            if (symbolData != null) {
                PriceAD valueAD = (PriceAD)symbolData.getAttribute(202);
                if (valueAD != null) {
                    value = valueAD.getDoubleValue();
                }
            }

            // A price below the reference fills low, otherwise high; with a reference of 50, 48.5
            // goes to low while 50 and 51 go to high.
            if (hoveredObject instanceof OEFieldPrice) {
                double fieldPrice = ((OEFieldPrice)hoveredObject).getDouble();
                if (fieldPrice < value) {
                    lowAlertField.setPrice(fieldPrice, symbolData);
                } else {
                    highAlertField.setPrice(fieldPrice, symbolData);
                }
            } else if (hoveredObject instanceof NGridTableComponent) {
                NGridTableComponent gridTableComp = (NGridTableComponent)hoveredObject;
                JComponent valueComp = gridTableComp.getValueComponent();

                // Only quote-table cells are read; any other value component in a grid cell leaves
                // the editors as they are.
                if (valueComp instanceof QuoteTableCellRenderer) {
                    QuoteTableCellRenderer cellRenderer = (QuoteTableCellRenderer)valueComp;
                    Object cellObject = cellRenderer.getCellValue();

                    int id = cellRenderer.getFieldID();
                    FieldID fieldID = FieldIDList.get(id);
                    // NetAD is excluded even though it extends PriceAD.
                    if ((cellObject instanceof PriceAD) && !(cellObject instanceof NetAD)) { // NetAD extends PriceAD
                        PriceAD priceAttribute = (PriceAD)cellObject;
                        double fieldPrice = priceAttribute.getDoubleValue();
                        if (fieldPrice < value) {
                            lowAlertField.setPrice(fieldPrice, symbolData);
                        } else {
                            highAlertField.setPrice(fieldPrice, symbolData);
                        }
                    }
                    // This check is separate from the PriceAD one above, so a cell value that
                    // passes both checks is written twice, by the same rule.
                    if (cellObject instanceof DoubleAD) {
                        DoubleAD priceAttribute = (DoubleAD)cellObject;
                        double fieldPrice = priceAttribute.getDoubleValue();
                        if (fieldPrice < value) {
                            lowAlertField.setPrice(fieldPrice, symbolData);
                        } else {
                            highAlertField.setPrice(fieldPrice, symbolData);
                        }
                    } else if (fieldID != null) {
                        if (cellObject instanceof LongAD) {
                            LongAD lad = (LongAD)cellObject;
                            setVolumeOrSize(fieldID.getTitle(), lad.getLongValue());
                        }
                    }

                }

            } else if ((hoveredObject instanceof PriceAD) && !(hoveredObject instanceof NetAD)) {
                PriceAD priceAttribute = (PriceAD)hoveredObject;
                double fieldPrice = priceAttribute.getDoubleValue();
                if (fieldPrice < value) {
                    lowAlertField.setPrice(fieldPrice, symbolData);
                } else {
                    highAlertField.setPrice(fieldPrice, symbolData);
                }

            } else if (hoveredObject instanceof DoubleAD) {
                DoubleAD priceAttribute = (DoubleAD)hoveredObject;
                double fieldPrice = priceAttribute.getDoubleValue();
                if (fieldPrice < value) {
                    lowAlertField.setPrice(fieldPrice, symbolData);
                } else {
                    highAlertField.setPrice(fieldPrice, symbolData);
                }
                // Volum alert from quote table
            } else if (hoveredObject instanceof VolumAD) {
                // this is a long attribute, not an IntegerAD
                VolumAD attr = (VolumAD)hoveredObject;
                long lval = attr.getLongValue();
                volumeAlertField.setValue(Long.valueOf(lval));

            } else if (hoveredObject instanceof SingleOrderActionValue) { //from view actions
                SingleOrderActionValue entryFormat = (SingleOrderActionValue)hoveredObject;
                CalculatorValue entryValue = entryFormat.getCalculatorValue();
                if (entryValue instanceof DoubleCalculatorValue) {
                    double fieldPrice = entryValue.getDouble();
                    if (fieldPrice < value) {
                        lowAlertField.setPrice(fieldPrice, symbolData);
                    } else {
                        highAlertField.setPrice(fieldPrice, symbolData);
                    }

                } else if (entryValue instanceof IntegerCalculatorValue || entryValue instanceof LongCalculatorValue) {
                    String name = entryValue.getField().getTitle();
                    long lval = entryValue.getLong();
                    setVolumeOrSize(name, lval);

                }
            } else if (hoveredObject instanceof IntegerAD) {
                IntegerAD iad = (IntegerAD)hoveredObject;
                String name = iad.getName();
                if (name == null) {
                    int fid = iad.getID().getAttributeID();
                    FieldID fieldId = FieldIDList.get(fid);
                    name = (fieldId != null) ? fieldId.getTitle() : null;
                }
                setVolumeOrSize(name, iad.getLongValue());
            }
            else if (hoveredObject instanceof AlertBasicDataItem) {
                AlertBasicDataItem sourceABDI = (AlertBasicDataItem)hoveredObject;
                setValue2(sourceABDI, 0, highAlertField);
                setValue2(sourceABDI, 1, lowAlertField);
                setValue2(sourceABDI, 2, volumeAlertField);
                setValue2(sourceABDI, 3, blockAlertField);
            }
            else if (!(hoveredObject instanceof StringAD)) { // catch all
                new Throwable("AlertBasicEditDialog hoveredObject not handled:" + hoveredObject.getClass()).printStackTrace();
            }


        }
    }

    /**
     * Sets the editor only when the slot has an alert with an expression; otherwise the editor
     * keeps its current content.
     */
    private static void setValue2(AlertBasicDataItem sourceABDI, int alertType, NumberSpinner spinner) {
        Alert alert = sourceABDI.getAlert(alertType);
        AlertExpressionImpl impl = (alert == null) ? null : alert.getExpressionImpl();
        if (impl != null) {
            spinner.setValue((impl.getCustomValueRightDouble()));
        }
    }

    /**
     * If the source object has data that automatically can be put into the
     * fields, it is done here.
     *
     * @param source field that the user is pointing at
     */
    public void prepopulateFields(final Object source) {
        // Only a tooltip button press or an AlertBasicDataItem is handled; any other source leaves
        // the dialog empty.
        if (source instanceof NavToolTipUtil.ButtonPressAction) {
            NavToolTipUtil.ButtonPressAction bpa = (NavToolTipUtil.ButtonPressAction)source;

            NavToolTipProperties properties = bpa.getProperties();
            Object symbolDataObject = properties.get("symbolData");
            Object hoveredObject = properties.get("hoveredObject");
            // The symbol data may arrive wrapped in an Optional, so a present value is unwrapped
            // before the type test.
            if ((symbolDataObject instanceof Optional) && (((Optional)symbolDataObject).isPresent())) {
                symbolDataObject = ((Optional)symbolDataObject).get();
            }
            if (symbolDataObject instanceof SymbolData) {
                SymbolData symbolData = (SymbolData)symbolDataObject;

                // The editors cannot be filled yet, because their increments and price format
                // depend on the symbol; the fill waits for resolution.
                postSymbolAction = new PostSymbolResolveAction(symbolData, hoveredObject);

                symbolField.setText(symbolData.getDisplaySymbolString());

                // Tooltip-launched dialogs start with the default scheme selected.
                this.schemePanel.setAlertScheme(AlertSchemeCollection.instance().getDefaultAlertScheme());

            }

        } else if (source instanceof AlertBasicDataItem) {
            final AlertBasicDataItem sourceABDI = (AlertBasicDataItem)source;

            // With no symbol data the reference price is 0, but the data-item branch of symbolDone
            // uses setValue2 and never compares against it.
            postSymbolAction = new PostSymbolResolveAction(null, sourceABDI);
            symbolField.setText(sourceABDI.getSubscribeSymbol());


            // The first alert must exist; its string under 49280, the same id addAlert writes the
            // scheme key into, selects the scheme when that key is known.
            final Alert alert = sourceABDI.getAlerts().iterator().next();
            final String schemeKey = alert.getString(49280);
            final AlertScheme scheme = AlertSchemeCollection.instance().get(schemeKey);
            if (scheme != null) {
                this.schemePanel.setAlertScheme(scheme);
            }
        }
    }

    private void setVolumeOrSize(String name, long lval) {
        // A name containing vol fills volume and one containing size fills block, checked
        // case-insensitively in that order; Bid Size goes to block, Volume Size to volume, and any
        // other name only prints a trace.
        name = (name == null) ? "" : name.toLowerCase();
        if (name.contains("vol")) {
            volumeAlertField.setDouble(lval);
        } else if (name.contains("size")) {
            blockAlertField.setDouble(lval);
        } else {
            new Throwable("AlertBasicEditDialog NOT USED: lval=" + lval + ", name=" + name).printStackTrace();
        }
    }

    @Override
    public void symbolChanged(final SymbologyInfo symbologyInfo, final NSymbolChangedEvent event) {
        // The handling is moved onto the event dispatch thread because symbolChangedNow updates
        // Swing components.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                symbolChangedNow(symbologyInfo, event);
            }
        });
    }

    private void symbolChangedNow(SymbologyInfo symbologyInfo, final NSymbolChangedEvent event) {
        // Locks the rows and reports the problem when the symbol fails to resolve, or unlocks
        // them, tunes the editors, updates the loaded alerts and runs the pending prefill on
        // success.
        final boolean isResolved = event.getSymbolData().isSymbolResolved();
        // allow if resolved
        if (event.getError() != 0 && !isResolved) {
            if (event.getError() == 4352) { // symbol not found
                if (!isErrorHandled) { // the error can be reported several times; show it once
                    isErrorHandled = true;
                    // OK and the rows are locked again, so a symbol that failed to resolve cannot
                    // be saved.
                    getOKButton().setEnabled(false);
                    enableAllFields(false);
                    String symbolString = symbologyInfo != null ? symbologyInfo.getDisplayString() : "";

                    if (symbologyInfo != null) {
                        StringOut.println("Basic Alert Dialog: Symbol not found " + symbolString);
                    } else {
                        StringOut.println("Basic Alert Dialog: Symbol not found");
                    }
                    // The message box appears only when a display string is available; the log
                    // line is written either way.
                    if (symbolString != null && symbolString.length() > 0) {
                        JOptionPane.showMessageDialog(AlertBasicEditDialog.this, "Symbol " + symbolString + " could not be found.",
                            "Symbol Not Found", JOptionPane.WARNING_MESSAGE);
                    }
                    symbolField.requestFocusInWindow();
                    symbolField.selectAll();
                }
            } else {
                // Any other subscription error is only logged, and the fields keep their current
                // state.
                StringOut.println("Basic Alert Dialog: Error subscribing to symbol 0x" + Integer.toHexString(event.getError()));
            }
        } else {

            getOKButton().setEnabled(true);
            enableAllFields(true);
            // The listener on the previous symbol is dropped only when a different symbol
            // resolves; a repeat event for the same symbol keeps it.
            if (symbolData != null && event.getSymbolData().compareTo(symbolData) != 0) {
                UserData.getMasterUser().getPortfolio().removeSymbolChangedListener(symbolData, this);
            }
            symbolData = event.getSymbolData();

            String subString = event.getSymbolData().getTSymInfo().getMatchingString();
            // Runs after symbolData is stored, so the editors are retuned to the symbol that just
            // resolved.
            updateEditors(symbolData);
            // handle subscribe string
            // Assumption here is that whatever string is formatted correctly will be in symbolField so no need to adjust it.
            Collection<Alert> alerts = alertHash.values();
            // Every loaded alert gets field 19 replaced with the resolved matching string, so
            // changing the symbol moves the existing alerts with it.
            for (Alert alert : alerts) {
                alert.replaceField(new OEFieldString(19, subString));
            }

            // Runs once, after the editors are configured, then is cleared so later resolutions
            // don't overwrite the user's edits.
            if (postSymbolAction != null) {
                postSymbolAction.symbolDone();
                postSymbolAction = null;
            }

            // This must follow enableAllFields above, which re-enabled every always-on box, so
            // rows with an action have theirs cleared and disabled again.
            updateActionNames();

        }

    }

    @Override
    public int getChangeTypeMask() {
        return 1;
    }

    @Override
    public void targetChanged(final NTarget newTarget) {
    }

    @Override
    public String getSubscribeString() {
        return symbolField.getCurrentSubscribeString();
    }

    @Override
    public void symbolChanged(String newSubscribeSymbol) {
        // Blank input is ignored; a real symbol resets the once-only error flag and subscribes the
        // dialog for it.
        if (newSubscribeSymbol != null && !newSubscribeSymbol.trim().isEmpty()) {
            isErrorHandled = false;
            SymbologyInfo symInfo = new SymbologyInfo(newSubscribeSymbol);
            // The old symbol's listener is not removed here; symbolChangedNow removes it once the
            // new symbol resolves to different data.
            UserData.getMasterUser().getPortfolio().addSymbolChangedListener(symInfo, this);
        }
    }

}
