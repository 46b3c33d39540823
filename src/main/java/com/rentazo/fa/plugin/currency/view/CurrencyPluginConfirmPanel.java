/*
 * Shows and edits the currency, ID source and security ID of an order inside a parent confirmation
 * panel, then writes them into the confirming action's attributes. Events from the parent drive
 * the updates: a new symbol resets the ID source, the security ID and the default currency, and a
 * new destination rebuilds the allowed currency and ID source lists. Each currency check
 * subscribes to a forex symbol for the selected currency, and its listener stores a conversion
 * rate in the parent's order attributes. When the order is applied, updateOrderFromPanel validates
 * the currency, which may ask about pounds and pence and rescale the price, and then writes the
 * fields. The system property blankCurrency switches on a mode that changes several paths and
 * loads suffix-to-currency mappings from a file.
 */
package com.rentazo.fa.plugin.currency.view;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.IDSource;
import com.rentazo.fa.data.IDSources;
import com.rentazo.fa.data.NSymbolChangedEvent;
import com.rentazo.fa.data.NSymbolChangedListener;
import com.rentazo.fa.data.PriceAD;
import com.rentazo.fa.data.SymbolAttributeData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.algoGenetics.AGModel;
import com.rentazo.fa.data.attribute.Attribute;
import com.rentazo.fa.data.attribute.DoubleAttribute;
import com.rentazo.fa.data.attribute.IntegerAttribute;
import com.rentazo.fa.data.attribute.StringAttribute;
import com.rentazo.fa.data.oe.OEDestinations;
import com.rentazo.fa.data.oe.OEFieldDestination;
import com.rentazo.fa.data.oe.OEFieldDouble;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.currencies.Currencies;
import com.rentazo.fa.data.oe.currencies.Currency;
import com.rentazo.fa.data.oe.orderlibrary.OrderAttributeFactory;
import com.rentazo.fa.data.oe.orderlibrary.OrderAttributes;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.data.plugin.AutoPluginActionEvent;
import com.rentazo.fa.data.plugin.NeoPlugin;
import com.rentazo.fa.data.plugin.PluginAttributes;
import com.rentazo.fa.data.plugin.action.NeoAction;
import com.rentazo.fa.data.plugin.action.defaultactions.MultiOrderAction;
import com.rentazo.fa.data.plugin.action.defaultactions.SingleOrderAction;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.plugin.currency.resources.CurrencyStringBundle;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.IdeaLinkBundle;
import com.rentazo.fa.view.IDSourceComboBox;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.action.ConfirmOrderPanel;
import com.rentazo.fa.view.action.DestinationChangedEvent;
import com.rentazo.fa.view.action.DestinationChangedListener;
import com.rentazo.fa.view.action.PluginParentPanelInterface;
import com.rentazo.fa.view.common.ui.NeboToggleButton;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.currencies.CurrencyComboBox;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.fa.view.plugin.PluginConfirmPanel;
import com.rentazo.fa.view.plugin.PluginDisplayTag;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.ScaleUtil;
import com.rentazo.util.StringOut;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.wonderly.awt.Packer;

/**
 * Registers with its parent in the two-argument constructor and must be unregistered through
 * shutdownListeners. Until then the parent's events keep calling actionPerformed and
 * destinationChanged.
 */
@SuppressWarnings("serial")
public class CurrencyPluginConfirmPanel extends PluginConfirmPanel implements ActionListener, DestinationChangedListener, PluginDisplayTag {


    /**
     * Shared bundle for the verification log lines and the Yes/No words printed after a
     * confirmation dialog.
     */
    private static final ResourceHandler resources = Resource.getResource(IdeaLinkBundle.class);
    private static final String USER_VERIFICATION_PROMPT = resources.getResourceString("USER_VERIFICATION_Prompt");
    private static final String USER_VERIFICATION_RESPONSE = resources.getResourceString("USER_VERIFICATION_Response");
    private static final String YES_STR = resources.getResourceString("Yes_Str");
    private static final String NO_STR = resources.getResourceString("No_Str");
    /**
     * Same text as the title the two-argument constructor puts on the panel border.
     */
    protected static final String ETCHED_BORDER_TITLE = "Currency & Security ID";

    /**
     * Static, so the plugin's label and message strings are loaded once per class and not per
     * panel.
     */
    protected static ResourceHandler currencyResourceHandler = ResourceManager.getResourceHandler(CurrencyStringBundle.class,
            IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
    protected static final String SECURITY_ID_LABEL = currencyResourceHandler.getResourceString("SECURITY_ID_LABEL");
    protected static final String ID_SOURCE_LABEL = currencyResourceHandler.getResourceString("ID_SOURCE_LABEL");
    protected static final String CURRENCY_LABEL = currencyResourceHandler.getResourceString("CURRENCY_LABEL");
    protected static final String WARNING = currencyResourceHandler.getResourceString("WARNING");
    protected static final String CURRENCY_WARNING = currencyResourceHandler.getResourceString("CURRENCY_WARNING");
    /**
     * The MISSING_CURRENCY texts are dialog messages for validateCurrency. The NO_GBP and NO_GBX
     * texts are MessageFormat patterns that take the current price as argument 0 and the converted
     * price as argument 1.
     */
    protected static final String MISSING_CURRENCY_GBP_AVAIL = currencyResourceHandler.getResourceString("MISSING_CURRENCY_GBP_AVAIL");
    protected static final String MISSING_CURRENCY_GBX_AVAIL = currencyResourceHandler.getResourceString("MISSING_CURRENCY_GBX_AVAIL");
    protected static final String MISSING_CURRENCY_NO_GBP = currencyResourceHandler.getResourceString("MISSING_CURRENCY_NO_GBP");
    protected static final String MISSING_CURRENCY_NO_GBX = currencyResourceHandler.getResourceString("MISSING_CURRENCY_NO_GBX");
    protected static final String MISSING_CURRENCY_DEFAULT_AVAIL = currencyResourceHandler.getResourceString("MISSING_CURRENCY_DEFAULT_AVAIL");
    protected static final String MILSSNG_CURRENCY_NO_DEFAULT = currencyResourceHandler.getResourceString("MILSSNG_CURRENCY_NO_DEFAULT");
    protected static final String CONFIRM_ORDER_TITLE = currencyResourceHandler.getResourceString("CONFIRM_ORDER_TITLE");

    protected PluginParentPanelInterface cop;    //the panel that is using this one
    protected JComponent cop_applyComponent;

    /**
     * Set by updatePanelFromAutoPlugin; held for the plugin that is being confirmed.
     */
    protected NeoAction confirmingAction;
    /**
     * The symbol behind the order. The default currency, the security ID and the ID source list
     * all derive from it, and null yields a null default and an empty security ID.
     */
    protected SymbolData symbolData;
    /**
     * Symbol data delivered to the live forex listener, kept so unsubscribeCurrencySymbol can
     * remove the listener by it; it stays null until the first update arrives.
     */
    private SymbolData currencySymbolData;
    /**
     * Marks the single live forex listener. A replaced listener sees that it no longer matches
     * this field and unregisters itself.
     */
    private CurrencySymbolListener currencySymbolListener;
    /**
     * Null while no rate is known. It becomes 1.0 for usd_key or the value from forex updates, and
     * each new subscription resets it to null.
     */
    private Double conversionRate = null;
    /**
     * Set when validateCurrency forced the combo from none to the default currency;
     * updateOrderFromPanel then leaves out the rate attributes.
     */
    private boolean validateChangedFromNoneToDefault = false;
    protected NeoPlugin owner;
    private OrderEntryDefaults defaults = null;
    private static final String PLUGIN_EVENT_SOURCE = CurrencyPluginConfirmPanel.class.getName();

    protected JTextField securityIDTextField = new JTextField(10);
    protected IDSourceComboBox sourceIDCombo;
    protected CurrencyComboBox currencyCombo;
    protected JPanel currencyPanel;
    protected JLabel warningLabel = new JLabel(WARNING);
    protected JLabel warningMessage = new JLabel();
    /**
     * Read from the order-entry defaults in initCurrencySettings. When true, a pounds/pence switch
     * asks the user first; when false, the price is converted without asking.
     */
    private Boolean bRequireVerifyPencePounds;

    /**
     * Destination applied most recently; destinationChanged compares against it so an unchanged
     * destination rebuilds nothing.
     */
    private OEFieldDestination destination = null;
    /**
     * Boolean.getBoolean reads the system property once at class load and is true only when the
     * property equals "true", ignoring case.
     */
    private static boolean allowBlankCurrency = Boolean.getBoolean("blankCurrency");
    /**
     * A relative name, so the file is resolved against the process working directory.
     */
    private static final String exchangeCurrencyMappingsFileName = "currencymap.properties";

    /**
     * Holder idiom: the JVM initializes this class, and so reads the file, only on the first
     * getMappings call, and only once.
     */
    private static class LazyInitializationHolder {
        static final Properties exchangeCurrencyMappings = readMappings();
    }

    /**
     * Builds no combos and registers no listeners, so cop, both combos and defaults stay null.
     */
    public CurrencyPluginConfirmPanel() {

    }

    /**
     * Defaults are loaded before addComponents because initCurrencySettings reads the pence/pounds
     * setting from them. Listeners are set up last, so no parent event reaches components that are
     * not built yet.
     */
    public CurrencyPluginConfirmPanel(PluginParentPanelInterface cop, NeoPlugin owner) {
        this.cop = cop;
        this.owner = owner;
        readMappings();
        setVisible(false);
        defaults = OESettingsData.getDefaults();
        addComponents(cop, defaults);
        setBorder(ViewDefaults.getTitleBorder("Currency & Security ID", 0, 3));
        setupListeners();
    }

    /**
     * Builds the currency grid, applies the dialog font to the whole tree, and packs the grid into
     * row 1 of this panel with horizontal fill.
     */
    protected void addComponents(PluginParentPanelInterface cop, OrderEntryDefaults defaults) {
        this.currencyPanel = initCurrencySettings(cop, defaults);

        View.changeFontStatic(this, LAFSettings.getDialogFont());

        Packer packer = new Packer(this);
        packer.pack(currencyPanel).gridx(0).gridy(1).fillx();

        // Set the background colors
        setComponentsBackground(this, null);
        // Insets in top, left, bottom, right order: 2px on the left and bottom only.
        currencyPanel.setBorder(BorderFactory.createEmptyBorder(0, 2, 2, 0));
    }

    /**
     * Dispatches on the source type first: the toggle shows or hides the grid, the ID source combo
     * rebuilds the security ID, and the currency combo rechecks the currency. Only an event from
     * none of these is examined as an AutoPluginActionEvent by its type.
     */
    @Override
    public void actionPerformed(ActionEvent e) {

        Object obj = e.getSource();

        if (obj instanceof NeboToggleButton) {

            NeboToggleButton button = (NeboToggleButton) obj;

            // The grid's visibility follows the toggle, and a ConfirmOrderPanel parent is resized
            // to fit.
            currencyPanel.setVisible(button.isSelected());
            if (cop instanceof ConfirmOrderPanel) {
                ((ConfirmOrderPanel) cop).resizePanel();
            }

        } else if (obj instanceof IDSourceComboBox) {

            setSecurityID();

        } else if (obj instanceof CurrencyComboBox) {

            checkCurrency();

        } else if (e instanceof AutoPluginActionEvent) {

            AutoPluginActionEvent pluginEvent = (AutoPluginActionEvent) e;

            switch (pluginEvent.getEventType()) {

                // Type 1 carries the new SymbolData as its event object.
                case 1:

                        // Becomes true when the ID source list has to be rebuilt for the new
                        // symbol.
                        boolean needToSetIDSource = false;
                        SymbolData newSymbolData = (SymbolData) ((AutoPluginActionEvent) e).getEventObject();

                        if ((newSymbolData != null) && (getSymbolData() != null)
                                && (newSymbolData.getTSymInfo() != null)
                                && (getSymbolData().getTSymInfo() != null)
                                && (newSymbolData.getTSymInfo().getType() != getSymbolData().getTSymInfo().getType())) {
                            // If symbol type has changed, reset the IDSource to the Default
                            needToSetIDSource = true;
                        }

                        // A symbol that appears or disappears also forces a rebuild, since
                        // setIDSourceCombo empties the list when no symbol is set.
                        if (((newSymbolData != null) && (getSymbolData() == null)) || ((newSymbolData == null) && (getSymbolData() != null))) {
                            needToSetIDSource = true;
                        }

                        // Must be stored before setIDSourceCombo and setSecurityID run, because
                        // both read the current symbol.
                        setSymbolData(newSymbolData);

                        if (needToSetIDSource) {
                            // Reset the IDSource
                            setIDSourceCombo(destination);
                        }

                        // Set the Security ID field
                        setSecurityID();
                        // Default currency string of the new symbol, or null if it has none.
                        String strCurrencyValue = getDefaultCurrencyString();
                        currencyCombo.setSelectedCurrency(strCurrencyValue);

                        // Updates the warning and the forex subscription for the new selection;
                        // setErrorCurrency may then move the selection in blank-currency mode.
                        checkCurrency();
                        setErrorCurrency();
                    break;

                // Type 6 carries a destination, either as an OEFieldDestination or as a name that
                // is looked up.
                case 6:

                        destinationChanged(pluginEvent);

                    break;

                default:
                    break;
            }
        }
    }

    protected JPanel initCurrencySettings(PluginParentPanelInterface cop, OrderEntryDefaults defaults) {

        // Read before any component is built; validateCurrency uses it later.
        bRequireVerifyPencePounds = OESettingsData.isRequirePenceToPounds(defaults);

        // Dark red, and hidden until checkCurrency finds a selection that differs from the
        // default.
        warningLabel.setForeground(new Color(180, 0, 0));
        warningLabel.setVisible(false);
        //  Security ID, Source ID, currency panel
        JLabel securityIDLabel = new JLabel(SECURITY_ID_LABEL);
        JLabel sourceIDLabel = new JLabel(ID_SOURCE_LABEL);
        JLabel currencyLabel = new JLabel(CURRENCY_LABEL);

        // Minimum scaled by ScaleUtil so the message column keeps its room at any display scale.
        warningMessage.setMinimumSize(new Dimension(ScaleUtil.deriveSize(100), ScaleUtil.deriveSize(20)));
        currencyCombo = new CurrencyComboBox();
        sourceIDCombo = new IDSourceComboBox();

        currencyCombo.setName("field.currency");
        sourceIDCombo.setName("field.source.id");

        // Seeds the selection from the current symbol's default, which is null when no symbol is
        // set yet.
        String strCurrencyValue = getDefaultCurrencyString();
        currencyCombo.setSelectedCurrency(strCurrencyValue);
        securityIDTextField.setName("field.security.id");
        securityIDTextField.setFont(LAFSettings.getDialogFont());
        // Listeners are attached after the seeding, so setting the first selection does not run
        // checkCurrency before the panel is assembled.
        currencyCombo.addActionListener(this);
        sourceIDCombo.addActionListener(this);
        CellConstraints cell = new CellConstraints();
        // Five columns: security ID at preferred width, ID source at least 50dlu, currency between
        // 60 and 150dlu taking 30% of the extra width, a 3px gap, and the warning at 150dlu taking
        // 70%. The rows are labels, a 1px gap, then fields.
        JPanel currencyPanel = new JPanel(new FormLayout("pref, fill:[50dlu,default], fill:[60dlu,default,150dlu]:grow(0.3), 3px, fill:150dlu:grow(0.7)", "default, 1px, fill:default"));

        // Labels go in row 1 and their fields in row 3 of the same column; column 4 stays empty as
        // the gap.
        currencyPanel.add(securityIDLabel, cell.xy(1, 1));
        currencyPanel.add(sourceIDLabel, cell.xy(2, 1));
        currencyPanel.add(currencyLabel, cell.xy(3, 1));
        currencyPanel.add(warningLabel, cell.xy(5, 1));
        currencyPanel.add(securityIDTextField, cell.xy(1, 3));
        currencyPanel.add(sourceIDCombo, cell.xy(2, 3));
        currencyPanel.add(currencyCombo, cell.xy(3, 3));
        currencyPanel.add(warningMessage, cell.xy(5, 3));

        View.changeFontStatic(currencyPanel, LAFSettings.getDialogFont());
        return currencyPanel;
    }

    /**
     * Asks Currencies for the symbol's currency string, taking blank-currency mode into account;
     * null when no symbol is set.
     */
    protected String getDefaultCurrencyString() {
        String currencyStr = null;
        if (symbolData != null) {
            currencyStr = Currencies.getCurrencyString(symbolData, allowBlankCurrency);
        }
        return currencyStr;
    }

    /**
     * Looks the symbol's currency string up first by ID and then by name. The result is null when
     * there is no symbol, no string, or neither lookup matches.
     */
    protected Currency getDefaultCurrency() {
        Currency defaultCurrency = null;
        if (symbolData != null) {
            String defaultCurrencyStr = Currencies.getCurrencyString(symbolData, allowBlankCurrency);
            if (defaultCurrencyStr != null) {
                defaultCurrency = Currencies.getCurrencyByID(defaultCurrencyStr);
                if (defaultCurrency == null) {
                    defaultCurrency = Currencies.getCurrencyByName(defaultCurrencyStr);
                }
            }
        }
        return defaultCurrency;
    }

    /**
     * Looks up a destination among the server's destinations. If none is found and the name equals
     * the AGModel destination name (ignoring case), it builds one with value 0. The name must not
     * be null when the lookup fails, or equalsIgnoreCase throws.
     */
    protected OEFieldDestination getDestination(String destinationString) {

        OEFieldDestination returnDest = null;
        OEDestinations destinations = OEServerConnection.getDestinations();

        if (destinations != null) {
            returnDest = destinations.findDestination(destinationString);
        }
        if (returnDest == null && destinationString.equalsIgnoreCase(AGModel.ALGO_GENETICS_DEST_NAME)) {
            returnDest = new OEFieldDestination(0, destinationString);
        }

        return (returnDest);
    }

    /**
     * Recurses depth-first and sets each container's background after its children. Given null,
     * Swing components show their parent's background.
     */
    private void setComponentsBackground(Container container, Color color) {
        Component [] components = container.getComponents();

        for(Component component : components){
            if(component instanceof Container) {
                setComponentsBackground((Container) component, color);
            }else{
                setBackground(color);
            }
        }
        container.setBackground(color);
    }

    /**
     * Counterpart of shutdownListeners. The destination listener is registered only when the
     * parent is a ConfirmOrderPanel, the auto-plugin listener always.
     */
    protected void setupListeners() {

        if (cop instanceof ConfirmOrderPanel) {
            ((ConfirmOrderPanel) cop).addDestinationChangedListener(this);
        }

        cop.addAutoPluginActionEventListener(this);

    } //end setupListeners()

    /**
     * Drops the forex subscription and both parent registrations, so neither the portfolio nor the
     * parent still calls back into a discarded panel.
     */
    public void shutdownListeners() {
        unsubscribeCurrencySymbol();
        if (cop instanceof ConfirmOrderPanel) {
            ((ConfirmOrderPanel) cop).removeDestinationChangedListener(this);
        }
        cop.removeAutoPluginActionEventListener(this);
    }

    /**
     * Called at the end of updatePanelFromAutoPlugin, after the destination and the combos are
     * applied.
     */
    protected void addListeners() {
        // Default version does nothing, derived classes add their own listeners
    }

    protected void removeListeners() {
        // Default version does nothing, derived classes remove their own listeners
    }

    /**
     * Stores the action and the symbol, applies the plugin's feedback colour, and rebuilds the
     * currency and ID source lists from the action's destination. addListeners, setSecurityID and
     * checkCurrency run even when autoPlugin is null.
     */
    public void updatePanelFromAutoPlugin(NeoPlugin autoPlugin, NeoAction confirmingAction, SymbolData symbolData) {

        if (autoPlugin != null) {
            this.confirmingAction = confirmingAction;
            setSymbolData(symbolData);

            // Both casts expect OrderAttributes; another PluginAttributes type throws
            // ClassCastException.
            OrderAttributes attributes = (OrderAttributes) autoPlugin.getAttributes();
            OrderAttributes actionAttributes = null;

            if (confirmingAction != null) {
                actionAttributes = (OrderAttributes) confirmingAction.getAttributes();
            }

            if (attributes != null) {

                // feedback color attribute
                IntegerAttribute feedbackColorAttr = (IntegerAttribute) attributes.get(65343);
                if (feedbackColorAttr != null) {

                    Color feedbackColor = new Color(feedbackColorAttr.getInteger());
                    // Color(int) takes the packed RGB value and ignores the alpha bits.
                    setBackground(feedbackColor); //for now
                }
            }

            if (actionAttributes != null) {

                // destination attribute
                StringAttribute destinationAttribute = (StringAttribute) actionAttributes.get(42);
                if (destinationAttribute != null) {
                    String destinationString = destinationAttribute.getString();
                    // May be null when the server has no destination list. setCurrencyCombo then
                    // only applies the blank-currency rule, and setIDSourceCombo empties the ID
                    // source list.
                    OEFieldDestination destinationField = findDestination(destinationString);
                    setCurrencyCombo(destinationField);
                    setIDSourceCombo(destinationField);
                    // Stored after the combos are rebuilt, so a later destinationChanged with the
                    // same destination is skipped.
                    destination = destinationField;
                }
            }
        }

        addListeners();

        // Set the Security ID field
        setSecurityID();
        checkCurrency();
    }

    /**
     * Writes the currency, ID source, security ID and rate into the confirming action's
     * attributes. When autoPlugin is non-null, confirmingAction must be non-null too.
     */
    public void updateOrderFromPanel(NeoPlugin autoPlugin, NeoAction confirmingAction, NeoAction orderAction) {

        boolean canceled = false;

        if (autoPlugin != null) {

            OrderAttributes actionAttributes = (OrderAttributes) confirmingAction.getAttributes();

            // The panel's monitor is held while the selection and the conversion state are read
            // and written to the attributes.
            synchronized (this) {
                Currency curr = getSelectedCurrency();
                if (curr != null) {
                    // validateCurrency may change the combo selection and rescale the price. It
                    // returns true when the user answers No.
                    canceled = validateCurrency(actionAttributes, curr);
                    if (!canceled || allowBlankCurrency) {   // save unless canceled (blank currency mode saves anyway) or "None" selected
                        // Reference comparison with the placeholder that setCurrencyCombo puts
                        // first in the list, so a "None" selection is never written as a currency.
                        if (getSelectedCurrency() != emptyCurrency) {
                            // Reads the selection again, after validateCurrency may have changed
                            // it, so the attribute holds the adjusted currency.
                            StringAttribute currencyAttribute = new StringAttribute(348, getCurrencyString());
                            actionAttributes.put(currencyAttribute.getID(), currencyAttribute);
                        }
                    }
                }
                // A cancel also leaves out the ID source, the security ID and the rate.
                if (!canceled) {
                    String idSourceStr = getIDSource();
                    if ((idSourceStr != null) && (idSourceStr.length() > 0)) {
                        StringAttribute idSourceAttribute = new StringAttribute(440, getIDSource());

                        actionAttributes.put(idSourceAttribute.getID(), idSourceAttribute);
                    }

                    String securityID = getSecurityID();
                    if ((securityID != null) && (securityID.length() > 0)) {
                        StringAttribute securityIDAttribute = new StringAttribute(441, securityID);

                        actionAttributes.put(securityIDAttribute.getID(), securityIDAttribute);
                    }

                    // The rate is written only when known, non-zero and not after a forced
                    // none-to-default switch; a rate of 1.25, for example, is written with the
                    // multiply method.
                    if (conversionRate != null && conversionRate.doubleValue() != 0 && !validateChangedFromNoneToDefault) {
                        DoubleAttribute rateAttribute = new DoubleAttribute(514, conversionRate.doubleValue());
                        actionAttributes.put(rateAttribute.getID(), rateAttribute);
                        IntegerAttribute calcAttribute =
                                new IntegerAttribute(515, 77);   // 'M' = multiply
                        actionAttributes.put(calcAttribute.getID(), calcAttribute);
                    }
                }
            }
        }
    }

    /**
     * Example: a price of 2.50 with factor 100 returns 250.0.
     */
    private double getPrice(OrderAttributes attributes, double conversionFactor) {
        double price = getPrice(attributes);
        return (price * conversionFactor);
    }

    /**
     * Returns 0.0 when there are no attributes or no price attribute.
     */
    private double getPrice(OrderAttributes attributes) {
        double price = 0.0f;
        if (attributes != null) {
            DoubleAttribute priceAttribute = (DoubleAttribute) attributes.getAttribute(61);
            if (priceAttribute != null) {
                price = priceAttribute.getDouble();
            }
        }
        return price;
    }

    /**
     * Replaces the price attribute; does nothing for null attributes.
     */
    private void setPrice(OrderAttributes attributes, double newPrice) {
        if (attributes != null) {
            DoubleAttribute priceAttribute = new DoubleAttribute(61, newPrice);
            attributes.put(priceAttribute.getID(), priceAttribute);
        }
    }

    /**
     * Acts only when "none_key" is selected and the symbol has a default currency. A GBP default
     * tries gbp_key, then gbx_key with factor 100; a GBX default tries gbx_key, then gbp_key with
     * factor 0.01. When neither is available, or the default is something else, the combo falls
     * back to the default unless blank mode is on. Returns true if the user rejects the proposal.
     */
    protected boolean validateCurrency(OrderAttributes attributes, Currency currency) {
        validateChangedFromNoneToDefault = false;
        boolean canceled = false;
        boolean doConversion = false;
        Currency defaultCurrency = getDefaultCurrency();
        double priceConversionFactor = 1.0f;
        String confirmMessage = null;
        int buttonOptions = -1;
        boolean currencyIsNone = false;

        // Compares by ID, so any Currency carrying "none_key" triggers the fallback.
        if (currency.getID().equals("none_key") && defaultCurrency != null) {
            if (defaultCurrency.isGBP()) {
                // The selection is read back and checked with isGBP, so this branch counts as
                // available only when the combo really ends up on a GBP currency.
                currencyCombo.setSelectedCurrency("gbp_key");
                Currency selectedCurrency = getSelectedCurrency();
                if (selectedCurrency != null && selectedCurrency.isGBP()) {
                    buttonOptions = JOptionPane.YES_NO_OPTION;
                    confirmMessage = MISSING_CURRENCY_GBP_AVAIL;
                } else {
                    currencyCombo.setSelectedCurrency("gbx_key");
                    selectedCurrency = getSelectedCurrency();
                    if (selectedCurrency != null && selectedCurrency.isGBX()) {
                        buttonOptions = JOptionPane.YES_NO_OPTION;
                        // Example: the default is GBP but only GBX is listed, so a price of 2.50
                        // becomes 250.0 and the dialog shows {2.5, 250.0}.
                        priceConversionFactor = 100.0;
                        if (bRequireVerifyPencePounds) {
                            Object[] params =
                                    {getPrice(attributes),
                                            getPrice(attributes, priceConversionFactor)};
                            confirmMessage = MessageFormat.format(MISSING_CURRENCY_NO_GBP, params);
                        } else {
                            doConversion = true;
                        }
                    } else {
                        //if there are no GBX or GBP, just use the default of "None"
                        currencyIsNone = true;
                    }
                }
            } else
            if (defaultCurrency.isGBX()) {
                // Mirror of the GBP branch, with pounds as the fallback.
                currencyCombo.setSelectedCurrency("gbx_key");
                Currency selectedCurrency = getSelectedCurrency();
                if (selectedCurrency != null && selectedCurrency.isGBX()) {
                    buttonOptions = JOptionPane.YES_NO_OPTION;
                    confirmMessage = MISSING_CURRENCY_GBX_AVAIL;
                } else {
                    currencyCombo.setSelectedCurrency("gbp_key");
                    selectedCurrency = getSelectedCurrency();
                    if (selectedCurrency != null && selectedCurrency.isGBP()) {
                        buttonOptions = JOptionPane.YES_NO_OPTION;
                        // Example: a GBX price of 250 becomes 2.5 when only GBP is available.
                        priceConversionFactor = 0.01;
                        if (bRequireVerifyPencePounds) {
                            Object[] params =
                                    {getPrice(attributes),
                                            getPrice(attributes, priceConversionFactor)};
                            confirmMessage = MessageFormat.format(MISSING_CURRENCY_NO_GBX, params);
                        } else {
                            doConversion = true;
                        }
                    } else {
                        //if there are no GBX or GBP, just use the default of "None"
                        currencyIsNone = true;
                    }
                }
            } else {
                currencyIsNone = true;
            }
        }
        // Selects the default currency by name and records the switch, so updateOrderFromPanel
        // writes no rate for this order.
        if (currencyIsNone && !allowBlankCurrency) {
            validateChangedFromNoneToDefault = true;
            currencyCombo.setSelectedCurrency(defaultCurrency.getName());
        }

        // Shown only when a message was set, and every path that sets one also sets YES_NO_OPTION.
        // The question and the answer are both logged.
        if (confirmMessage != null) {
            int userResponse = JOptionPane.showConfirmDialog(this, confirmMessage, CONFIRM_ORDER_TITLE, buttonOptions);
            StringOut.println(USER_VERIFICATION_PROMPT + confirmMessage);
            StringOut.println(USER_VERIFICATION_RESPONSE + (userResponse == JOptionPane.OK_OPTION ? YES_STR : NO_STR));
            switch (userResponse) {
                case JOptionPane.OK_OPTION:
                    // OK_OPTION and YES_OPTION share a value, so Yes accepts. Closing the dialog
                    // returns CLOSED_OPTION, which neither converts nor cancels.
                    doConversion = true;
                    break;
                case JOptionPane.NO_OPTION:
                case JOptionPane.CANCEL_OPTION:
                    canceled = true;
                    break;
                default:
                    break;
            }
        }
        // On the gbp_key and gbx_key paths with no conversion, the factor is still 1.0, so
        // accepting rewrites the same price.
        if (doConversion) {
            double newPrice = getPrice(attributes, priceConversionFactor);
            setPrice(attributes, newPrice);
        }
        return canceled;
    }

    /**
     * Resets the warning, tells the parent about the selected currency, subscribes to its forex
     * rate, and shows the warning when its ID differs from the default's. With no selection it
     * subscribes to the default currency instead.
     */
    protected void checkCurrency() {
        warningLabel.setVisible(false);
        warningMessage.setToolTipText("");
        Currency currency = getSelectedCurrency();

        // The parent is notified before any subscription, even when the selection is null.
        cop.handleAutoPluginActionEvent(new AutoPluginActionEvent(this, 16, currency, PLUGIN_EVENT_SOURCE));

        if (currency != null) {
            subscribeCurrencySymbol(currency);
            Currency defaultCurrency = getDefaultCurrency();
            if (defaultCurrency != null) {
                if (!defaultCurrency.getID().equals(currency.getID())) {
                    warningLabel.setVisible(true);
                    warningMessage.setText(CURRENCY_WARNING);
                    warningMessage.setToolTipText(CURRENCY_WARNING);
                } else {
                    warningMessage.setText("");
                }
            }
            // In blank mode any non-null selection enables the parent's send button.
            if (allowBlankCurrency) {
                setAllowEnableSendButton(true);
                cop.updateSendButtonState();
            }
        } else {
            currency = getDefaultCurrency();
            if (currency != null) {
                subscribeCurrencySymbol(currency);
            }
            if (allowBlankCurrency) {
            }
        }
    }

    /**
     * Removes the portfolio listener only once an update has delivered symbol data. The reference
     * is cleared either way, so a listener still registered without data removes itself on its
     * next update through the identity check.
     */
    private void unsubscribeCurrencySymbol() {
        if (currencySymbolData != null) {
            UserData.getMasterUser().getPortfolio().removeSymbolChangedListener(currencySymbolData, currencySymbolListener);
            currencySymbolData = null;
        }
        currencySymbolListener = null;
    }

    /**
     * Does nothing when the live listener already serves a currency that compares equal. Otherwise
     * it drops the old subscription, clears the rate, and strips the rate attributes from the
     * parent's current order action. USD gets rate 1.0 with no listener, "none_key" gets nothing,
     * and any other currency subscribes to its forex symbol against the default currency name.
     */
    private void subscribeCurrencySymbol(Currency currency) {
        // USD and "none_key" keep no listener, so repeated calls for them repeat the reset each
        // time.
        if (currencySymbolListener != null && currencySymbolListener.currency.compareTo(currency) == 0 ) {
            return;
        }
        unsubscribeCurrencySymbol();
        conversionRate = null;
        // Works on the parent's current order action, which is not necessarily the
        // confirmingAction stored by updatePanelFromAutoPlugin.
        PluginAttributes attributes = cop.getOrderAction().getAttributes();
        if (attributes != null) {
            // remove exchange rate and exchange method attributes
            attributes.remove(Integer.valueOf(514));
            attributes.remove(Integer.valueOf(515));
            if ("usd_key".equals(currency.getID())) {
                conversionRate = 1.0d;
            } else if (!"none_key".equals(currency.getID())) {
                SymbologyInfo symbolInfo = new SymbologyInfo(currency.getForexSymbol(Currencies.getDefaultCurrencyName()));
                currencySymbolListener = new CurrencySymbolListener(attributes, currency);
                // add the listener after we have removed any old listeners
                // Note status and pricedata can be sent back immediately, the listener needs a reference
                // to conversionRate and currencySymbolData to be set.
                UserData.getMasterUser().getPortfolio().addSymbolChangedListener(symbolInfo, currencySymbolListener);
            }
        }
    }

    /**
     * Bound to one attributes object and one currency. Updates are ignored once the panel has
     * replaced this listener.
     */
    private class CurrencySymbolListener implements NSymbolChangedListener {

        private PluginAttributes attributes;
        private Currency currency;

        CurrencySymbolListener(PluginAttributes attributes, Currency currency) {
            this.attributes = attributes;
            this.currency = currency;
        }

        @Override
        public int getChangeTypeMask() {
            return 5;
        }

        @Override
        public void symbolChanged(SymbologyInfo symbologyInfo, NSymbolChangedEvent event) {
            // Checked against the panel's current field, so a late update to a replaced listener
            // unregisters it instead of writing an old rate.
            if (currencySymbolListener != this) {
                // ensure we remove any old listener
                UserData.getMasterUser().getPortfolio().removeSymbolChangedListener(event.getSymbolData(), this);
            } else {
                // Kept so unsubscribeCurrencySymbol can remove this listener by symbol data.
                currencySymbolData = event.getSymbolData();
                SymbolAttributeData attributeData = currencySymbolData.getAttribute(116);
                if (attributeData instanceof PriceAD) {
                    // A zero rate counts as unknown and leaves the previous conversionRate and
                    // attributes unchanged.
                    double rate = currency.getConversionRate(symbologyInfo, (PriceAD) attributeData);
                    if (rate != 0) {
                        conversionRate = rate;

                        // Written to the attributes captured at subscription time, so rate updates
                        // keep reaching the order action without another subscribe.
                        OEFieldDouble rateField = new OEFieldDouble(514, conversionRate.doubleValue());
                        Attribute attribute = OrderAttributeFactory.oeAttributeFactory(rateField, true);
                        attributes.put(attribute.getID(), attribute );

                        OEFieldLong calcField = new OEFieldLong(515, 77);   // 'M' = multiply
                        attribute = OrderAttributeFactory.oeAttributeFactory(calcField, true);
                        attributes.put(attribute.getID(), attribute );
                    }
                }
            }
        }
    }

    /**
     * Requires a selection; the caller checks for null before using it.
     */
    private String getCurrencyString() {
        String currency = null;
        Currency curr = getSelectedCurrency();
        currency = curr.getName();
        return currency;
    }

    /**
     * Null before the combo exists or when nothing is selected.
     */
    private Currency getSelectedCurrency() {
        Currency curr = null;
        if (currencyCombo != null) {
            curr = currencyCombo.getSelectedCurrency();
        }
        return curr;
    }

    /**
     * The selected source's ID, or null when none is selected.
     */
    private String getIDSource() {
        String idSourceStr = null;
        IDSource idSource = sourceIDCombo.getSelectedIDSource();
        if (idSource != null) {
            idSourceStr = idSource.getID();
        }
        return idSourceStr;
    }

    /**
     * The raw field text, which may be empty.
     */
    public String getSecurityID() {
        return securityIDTextField.getText();
    }

    /**
     * Fills the combo with the destination's allowed currencies. The default is added only for the
     * AGModel destination. The list is sorted, "None" goes first, and the default string is
     * selected again. setErrorCurrency runs even when the destination is null.
     */
    protected void setCurrencyCombo(OEFieldDestination destF) {
        Currency defaultCurrency;
        if (destF != null) {
            OEDestinations destinations = OEServerConnection.getDestinations();

            if (destinations != null) {

                List<Currency> currencies = destinations.getAllowedCurrencies(destF);

                String strCurrencyValue = getDefaultCurrencyString();
                defaultCurrency = Currencies.getCurrencyByName(strCurrencyValue);
                if (!currencies.contains(defaultCurrency) && defaultCurrency != null)
                {
                    if (destF.getDestination().equalsIgnoreCase(AGModel.ALGO_GENETICS_DEST_NAME)) {
                        currencies.add(defaultCurrency);
                    }
                }
                // Sorted before the placeholder is inserted, so "None" stays at index 0, which
                // setErrorCurrency relies on when it selects the first item.
                Collections.sort(currencies);
                emptyCurrency = Currencies.getEmptyCurrency();
                currencies.add(0, emptyCurrency);
                currencyCombo.setItems(currencies);
                currencyCombo.setSelectedCurrency(strCurrencyValue);
                checkCurrency();
            }
        }
        setErrorCurrency();
    }

    /**
     * The placeholder from the last list rebuild; null until setCurrencyCombo has run.
     */
    private Currency emptyCurrency;

    /**
     * The first call triggers the file read through LazyInitializationHolder.
     */
    private static Properties getMappings() {
        return LazyInitializationHolder.exchangeCurrencyMappings;
    }

    /**
     * Reads the file only in blank-currency mode. A missing or unreadable file is reported and
     * yields an empty Properties, so the result is never null.
     */
    private static Properties readMappings() {
        final Properties result = new Properties();
        if (allowBlankCurrency) {
            FileInputStream propertiesIS = null;
            try {
            final File propertiesFile = new File(exchangeCurrencyMappingsFileName);
            propertiesIS = new FileInputStream(propertiesFile);
                result.load(propertiesIS);
            } catch (final FileNotFoundException fileNotFoundException) {
                System.err.println(fileNotFoundException);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (propertiesIS != null) {
                    try {
                        propertiesIS.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return result;
    }

    /**
     * Blank mode only. When the symbol has a resolve error or exchange code 1, the text after the
     * first '.' (or else after the first ':') of its security ID is upper-cased and looked up in
     * the mappings. Example: "ABC.xy" looks up "XY". An unmapped or missing suffix selects the
     * "None" placeholder.
     */
    private void setErrorCurrency() {
        if (allowBlankCurrency) {
            if (symbolData != null
                    && (symbolData.getResolveErrorCode() != 0
                        || symbolData.getExchangeInt() == 1)) {
                String currencyKey = "none_key";
                final String securityID = symbolData.getSecurityID();

                if (securityID != null) {
                    final int dotIndex = securityID.indexOf('.');
                    final int colonIndex = securityID.indexOf(':');
                    // A dot takes precedence over a colon: "A:B.C" yields the suffix "C".
                    if (dotIndex != -1) {
                        // Only the first dot splits, so "A.B.C" yields the suffix "B.C".
                        String suffix = securityID.substring(dotIndex + 1);
                        if (getMappings() != null) {
                            suffix = suffix.toUpperCase();
                            final String currency = getMappings().getProperty(suffix);
                            if (currency != null) {
                                currencyKey = currency;
                            }
                        }
                    } else
                    if (colonIndex != -1) {
                        String suffix = securityID.substring(colonIndex + 1);
                        if (getMappings() != null) {
                            suffix = suffix.toUpperCase();
                            final String currency = getMappings().getProperty(suffix);
                            if (currency != null) {
                                currencyKey = currency;
                            }
                        }
                    }
                }
                if ("none_key".equals(currencyKey)){
                    if (emptyCurrency != null) {
                        // Index 0 is used when no list rebuild has stored the placeholder yet.
                        currencyCombo.setSelectedItem(emptyCurrency);
                    } else {
                    currencyCombo.setSelectedIndex(0);
                    }
                } else {
                    currencyCombo.setSelectedCurrency(currencyKey);
                }
            }
        }
    }

    /**
     * Empties the list when there is no symbol or the symbol is an option. Otherwise it loads the
     * destination's allowed ID sources and selects the first one, and a null destination also
     * empties the list.
     */
    protected void setIDSourceCombo(OEFieldDestination destF) {
        if (getSymbolData() == null || getSymbolData().isOption()) {
            // Bypassing destination-specific allowed sources for options
            sourceIDCombo.setItems(new ArrayList<IDSource>());
        } else if (destF != null) {

            OEDestinations destinations = OEServerConnection.getDestinations();

            if (destinations != null) {

                List<IDSource> idSources = destinations.getAllowedIDSources(destF);

                IDSource defaultIdSource = null;
                if (idSources.size() > 0) {
                    // Taken before sorting, so the default is the first source in server order,
                    // not the first after sorting.
                    defaultIdSource = idSources.get(0);
                    Collections.sort(idSources);
                } else if (destF.getDestination().equalsIgnoreCase(AGModel.ALGO_GENETICS_DEST_NAME)) {
                    // When the AGModel destination lists no sources, a single fixed source looked
                    // up by ID is used instead.
                    defaultIdSource = IDSources.getIDSourceByID("8");
                    idSources.add(defaultIdSource);
                }
                sourceIDCombo.setItems(idSources);

                if (defaultIdSource != null) {

                    sourceIDCombo.setSelectedIDSources(defaultIdSource.getID());
                }
            }
        } else {
            sourceIDCombo.setItems(new ArrayList<IDSource>());
        }
    }

    /**
     * Fills the field with the symbol's alternate ID for the selected source's type; options use
     * the symbol's own security ID. In blank mode, a symbol with a resolve error whose request
     * flag is false also shows its raw security ID. With no source or no symbol the field is
     * cleared.
     */
    protected void setSecurityID() {
        IDSource idSource = sourceIDCombo.getSelectedIDSource();

        if (idSource != null) {
            if (symbolData != null) {
                if (allowBlankCurrency) {
                    if (symbolData.getResolveErrorCode() != 0 && !symbolData.isRequestedThroughBloomberg()) {
                        securityIDTextField.setText(symbolData.getSecurityID());
                    } else {
                        String sourceIDType = idSource.getTypeID();
                        String securityID = symbolData.getAlternateID(sourceIDType);

                        if (symbolData.isOption()) {
                            securityID = symbolData.getSecurityID();
                        }
                        // A null alternate ID clears the field, as JTextComponent.setText treats
                        // null as empty.
                        securityIDTextField.setText(securityID);
                    }
                } else {
                    String sourceIDType = idSource.getTypeID();
                    String securityID = symbolData.getAlternateID(sourceIDType);

                    if (symbolData.isOption()) {
                        securityID = symbolData.getSecurityID();
                    }
                    securityIDTextField.setText(securityID);
                }
            } else {    //symbolData was null
                securityIDTextField.setText("");
            }
        } else {    //idSource was null
            securityIDTextField.setText("");
        }
    }

    /**
     * Unwraps the new destination and applies it through the OEFieldDestination overload.
     */
    @Override
    public void destinationChanged(DestinationChangedEvent destinationChangedEvent) {

        OEFieldDestination destinationField = destinationChangedEvent.getNewDestination();

        destinationChanged(destinationField);

    } //end destinationChanged(DestinationChangedEvent)

    /**
     * Null when the server has no destination list. Unlike getDestination, it has no AGModel
     * fallback.
     */
    private OEFieldDestination findDestination(String destinationString) {
        OEDestinations destinations = OEServerConnection.getDestinations();
        if (destinations == null) {
            return null;
        }
        return destinations.findDestination(destinationString);
    }

    /**
     * Any event object other than a destination or a name leaves the field null, which the
     * overload ignores.
     */
    public void destinationChanged(AutoPluginActionEvent autoPluginActionEvent) {

        OEFieldDestination destinationField = null;
        Object obj = autoPluginActionEvent.getEventObject();

        if (obj instanceof OEFieldDestination) {

            destinationField = (OEFieldDestination) obj;

        } else if (obj instanceof String) {

            destinationField = findDestination((String) obj);
        }

        destinationChanged(destinationField);
    }

    /**
     * Null and equal destinations are skipped. Otherwise the currencies are rebuilt first, then
     * the ID sources, then the security ID, which depends on the newly selected source.
     */
    public void destinationChanged(OEFieldDestination destinationField) {
        if (destinationField == null) {
               return; //do nothing if null
           }
           // if this is the new destination set the data
        if (destinationField.equals(destination)) {
            //do nothing if the same destination
        } else {
            // The destination is stored after the rebuilds, so it matches what the combos show.
            setCurrencyCombo(destinationField);
            setIDSourceCombo(destinationField);
            setSecurityID();  // the source ID combo box has changed, rebuild the security ID string
            destination = destinationField;
            }
    }

    @Override
    public int getPreferredDisplayOrder() {
        // Fixed display order for PluginDisplayTag.
        return 0;
    }

    /**
     * Acts only on a MultiOrderAction and aborts each child that is a SingleOrderAction; other
     * action types are left alone.
     */
    protected void abortAllActions(NeoAction orderAction) {
           //if the order action is a MultiOrderAction
           if (orderAction instanceof MultiOrderAction) {
               Iterator<NeoAction> iterator = ((MultiOrderAction) orderAction).actionIterator();
               while (iterator.hasNext()) {
                   NeoAction singleOrderAction = iterator.next();
                   if (singleOrderAction instanceof SingleOrderAction) {
                       ((SingleOrderAction) singleOrderAction).abort();
                   }
               }
           }
       } // end abortAllActions(NeoAction)

	//------------------------------------------------------------------------------
	//
	//  overridden methods
	//
	//------------------------------------------------------------------------------


	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
	}

    public SymbolData getSymbolData() {
        return symbolData;
    }

    /**
     * Only stores the symbol. Callers refresh the ID source, the security ID and the currency
     * themselves.
     */
    public void setSymbolData(SymbolData symbolData) {
        this.symbolData = symbolData;
     }

}
