/*
 * Builds a wizard page that edits the order defaults a custom ticket carries (size, display size,
 * discretionary offset, order type, restriction, destinations, time in force, memo, service,
 * account type, account and reference ID), plus two radio buttons that choose general settings or
 * custom ones. Construction runs initComponents to lay out the form, then initControls, which
 * loads the order-entry default set and server data into the controls and stores that set in
 * defaultSet, the state every getProperty call reads. With a ticket, loadFromCustomTicket then
 * overrides controls from the ticket's stored properties, and saveToCustomTicket writes every
 * control back as strings under one property group. securityType, taken from the ticket, decides
 * which destinations setDestinations offers.
 */
package com.rentazo.fa.view.oe.customTicket.wizard;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.USNumberFormatUtil;
import com.rentazo.fa.data.oe.CustomDestination;
import com.rentazo.fa.data.oe.CustomDestinationUtils;
import com.rentazo.fa.data.oe.ExchangeUtil;
import com.rentazo.fa.data.oe.OEDestinations;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldComparator;
import com.rentazo.fa.data.oe.OEFieldDestination;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.securitiesAndExchanges.SecuritiesAndExchanges;
import com.rentazo.fa.data.oe.securitiesAndExchanges.SecurityAndExchange;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderDefaultSet;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.view.WizardDialog;
import com.rentazo.fa.view.common.ui.NLabel;
import com.rentazo.fa.view.common.ui.NSwingUtils;
import com.rentazo.fa.view.oe.DestinationComboBox;
import com.rentazo.fa.view.oe.OEView;
import com.rentazo.fa.view.oe.RefIDComboBox;
import com.rentazo.fa.view.oe.algo.AlgoStrategyComboBox;
import com.rentazo.fa.view.oe.customTicket.cm.OECustomTicket;
import com.rentazo.fa.view.oe.helpers.AccountComboBox;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.fa.view.oe.renderers.AccountRenderer;
import com.rentazo.util.ExchangeCode;
import com.rentazo.util.StringOut;

import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Wizard page backed by the customTicket inherited from CustomTicketWizardPanel; checkValid always
 * returns true, so this page never blocks the wizard.
 */
public class CustomTicketWizardClickPadDefaultsPanel extends CustomTicketWizardPanel {

        /**
         * Shown bold and centred at the top of the page by initComponents.
         */
        public static final String TITLE = "Depth Trader Defaults";
        
        /**
         * Group name under which every value is read and written; it is also the key of the
         * custom-settings flag inside that group, stored as "True" or "False".
         */
        public static final String ORDER_TYPES_FIELD = "field.order.types";
        /**
         * Keys inside the ORDER_TYPES_FIELD group, one per control; loadFromCustomTicket reads the
         * same keys, so changing a value here stops earlier saved values from loading.
         */
        public static final String SIZE = "size";
        public static final String DISPLAY_SIZE = "displaysize";
        public static final String DISC_OFFSET = "disc.offset";
        public static final String ORDER_TYPE = "order.type";
        public static final String RESTRICTION = "restriction";
        public static final String DESTINATION = "destination";
        public static final String EXT_DESTINATION = "ext.destination";
        public static final String INSTRUCTION = "instruction";
        public static final String EXPIRE = "expire";
        public static final String MEMO = "memo";
        public static final String SERVICE = "service";
        public static final String ACCOUNT_TYPE = "account.type";
        public static final String ACCOUNT = "account";
        public static final String REFID = "refid";
        
        /**
         * Stock fallbacks used by initControls when the default set has no parseable value; the
         * size default and step are both 100 shares.
         */
        private static final double DEFAULT_SIZE = 100;
        private static final double DEFAULT_SIZE_INCREMENT = 100;
        private static final double DEFAULT_DISPLAY_SIZE = 100;
        // Futures defaults
        private static final double DEFAULT_FUTURES_SIZE = 1;
        /**
         * Futures fallbacks, one contract each, chosen when the default set name is a futures set
         * or isOptionsOnFuturesView is true.
         */
        private static final double DEFAULT_FUTURES_DISPLAY_SIZE = 1;
        private static final double DEFAULT_FUTURES_SIZE_INCREMENT = 1;
        /**
         * Discretionary offset fallback when the default set gives no usable number.
         */
        private static final double DEFAULT_DISC_OFFSET = 0;
        
        private List<JTextField> buttonList = new ArrayList<JTextField>();
        private List<Integer>    valuesList = new ArrayList<Integer>();
        
        private JPanel mainPanel = new JPanel();
        private JPanel comboBoxPanel = new JPanel();
        /**
         * Choices for the order-type combo; "None" is first, so it is the initial selection and
         * stays selected if a loaded value is not in this list.
         */
        private String[] orderTypes = { "None", "LOB", "LOC", "LMT", "MLM", "STOP LMT", "STOP MKT" };

        /**
         * Both buttons go into one ButtonGroup in initComponents, so selecting one clears the
         * other; saveToCustomTicket stores which is chosen.
         */
        private JRadioButton useDefault = new JRadioButton("Use General Order Entry Settings");
        private JRadioButton useCustom = new JRadioButton("Use Custom Settings");

        /**
         * 0 unless the ticket constructor maps its type: 1 for futures, 3 for stock.
         * setDestinations treats 2 and 4 in its options branch, and isOptionsOnFuturesView tests
         * for 4.
         */
        private int securityType = 0;
        
        /**
         * Created in initControls; saveToCustomTicket and loadFromCustomTicket use them, so they
         * must not run before initControls.
         */
        private SpinnerNumberModel sizeModel;
        private SpinnerNumberModel discOffsetModel;     
        SpinnerNumberModel displaySizeModel;

        /**
         * Shared sentinel for the "None" entry; getSelectedDestination returns it for the literal
         * "None", and setDestination falls back to it when a name is not found.
         */
        private static final OEFieldDestination NONE_DESTINATION = new OEFieldDestination(0, "None");

        private final JSpinner size=new JSpinner();
        private final JSpinner displaySize = new JSpinner();
        private final JSpinner discOffset = new JSpinner();
        private final JComboBox orderType = new JComboBox(orderTypes);
        private final JComboBox restriction = new JComboBox();
        /**
         * Its model is replaced wholesale each time setDestinations runs.
         */
        private final DestinationComboBox dest = new DestinationComboBox(null);
        private final AlgoStrategyComboBox extDest = new AlgoStrategyComboBox();
        private final JComboBox instruction = new JComboBox();
        private final JComboBox expire = new JComboBox();
        private final JTextField memoTF = new JTextField();
        private final JComboBox service = new JComboBox();
        private final JComboBox acctType = new JComboBox();
        private final AccountComboBox account = new AccountComboBox(true);
        private final RefIDComboBox refidCB = new RefIDComboBox();
        
        private final JLabel instructionLabel = new JLabel(OrderEntryStrings.resourceHandler.getString("field.label.subdestination") + OrderEntryStrings.COLON_STRING);
        private final JLabel discOffsetLabel = new JLabel(OrderEntryStrings.DISC_OFFSET_STRING + OrderEntryStrings.COLON_STRING);
        private final JLabel displaySizeLabel = new JLabel(OrderEntryStrings.DISPLAY_SIZE_STRING + OrderEntryStrings.COLON_STRING);
        private final JLabel sizeLabel = new JLabel(OrderEntryStrings.SIZE_STRING + OrderEntryStrings.COLON_STRING);
        private final JLabel orderTypeLabel = new JLabel(OrderEntryStrings.ORDER_STRING + OrderEntryStrings.COLON_STRING);
        
        private final JLabel destLabel = new JLabel(OrderEntryStrings.DEST_STRING + OrderEntryStrings.COLON_STRING);
        private final JLabel extDestLabel = new JLabel(OrderEntryStrings.resourceHandler.getString("field.label.exdestination") + OrderEntryStrings.COLON_STRING);
        private final JLabel discLabel = new JLabel(OrderEntryStrings.DISC_OFFSET_STRING + OrderEntryStrings.COLON_STRING);
        private final JLabel restrictionLabel = new JLabel(OrderEntryStrings.PART_TITLE_STRING + OrderEntryStrings.COLON_STRING);
        private final JLabel expireLabel = new JLabel(OrderEntryStrings.TIF_STRING + OrderEntryStrings.COLON_STRING);
        private final JLabel memoLabel = new JLabel(OrderEntryStrings.LABEL_MEMO + OrderEntryStrings.COLON_STRING);
        private final JLabel serviceLabel = new JLabel(OrderEntryStrings.SERVICE_STRING + OrderEntryStrings.COLON_STRING);
        private final JLabel acctTypeLabel = new JLabel(OrderEntryStrings.LABEL_ATYPE + OrderEntryStrings.COLON_STRING);
        private final JLabel accountLabel = new JLabel(OrderEntryStrings.ACCOUNT_STRING + OrderEntryStrings.COLON_STRING);
        private final JLabel refidLabel = new JLabel("Ref. ID:");

        /**
         * Both set in initControls; getProperty, isListed and the property helpers dereference
         * defaultSet, so they need initControls to have run.
         */
        OrderDefaultSet defaultSet = null;
        OrderEntryDefaults defaults = null;
	
	/**
	 * Used without a wizard or ticket: securityType stays 0 and loadFromCustomTicket is not
	 * called, so the controls show only the default set's values.
	 */
	public CustomTicketWizardClickPadDefaultsPanel() {
		super(null, null);
		securityType = 0;

		initComponents();
		initControls();
		addComponentNames();
	}

    /**
     * This constructor is called when the customTicket already exists.
     */
	public CustomTicketWizardClickPadDefaultsPanel(WizardDialog parentWizard, OECustomTicket customTicket) {
		super(parentWizard, customTicket);
		// FUTURES maps to 1 and STOCK to 3; any other security type keeps the field's initial 0.
		OECustomTicket.SecurityType securityTypeST = customTicket.getSecurityType();
		if (securityTypeST == OECustomTicket.SecurityType.FUTURES){
			securityType = 1;
		}else if (securityTypeST==OECustomTicket.SecurityType.STOCK){
			securityType = 3;
		}
		
        // Order matters: loadFromCustomTicket needs the spinner models and filled combo lists that
        // initControls creates, and initControls needs the components built first.
        initComponents();
        initControls();
        loadFromCustomTicket();
    }

    /**
     * Gives each input a fixed Swing component name; only the no-argument constructor calls this.
     */
    private void addComponentNames() {
    	orderType.setName("field.order.type");
        size.setName("field.size");
        displaySize.setName("field.display.size");
        discOffset.setName("field.disc.offset");
        restriction.setName("field.restriction");
        dest.setName("field.dest");
        extDest.setName("field.ext.dest");
        instruction.setName("field.instruction");
        expire.setName("field.expire");
        memoTF.setName("field.memo");
        service.setName("field.service");
        acctType.setName("field.acct.type");
        account.setName("field.account");
        refidCB.setName("field.refid");
	}

	/**
	 * Fills every control from the order-entry default set and the server connection, then seeds
	 * destinations, instructions and time-in-force lists from that set.
	 */
	private void initControls() {
        // services
        Collection<OEMessage> services = new ArrayList<OEMessage>();
        // Both lookups share one try; if getServices fails, getDefaults is never reached and
        // services stays the empty list, so the service loop below adds nothing.
        try {
            services = OEServerConnection.getServices();
            defaults = OESettingsData.getDefaults();
        }
        catch (Exception e) {
            StringOut.println("services null, defaults null" );
        }
        catch (ExceptionInInitializerError eiie) {
            StringOut.println("services null, defaults null" );
        }
        catch (NoClassDefFoundError e) {
            // ignore
        }
        // now the defaults...
        defaultSet = defaults.getOrderDefaultSet(null);
        // Size, step and display size are chosen together below from either the futures or the
        // stock fallbacks.
        double defaultValue, sizeIncrement, defaultDisplaySize;
        
        // The display name may be a securitiesAndExchanges set ID; if so it is replaced by that
        // entry's defaults set name before the futures test.
        String name = defaultSet.getProperty("oe.default.display.name");
      
        SecurityAndExchange security = SecuritiesAndExchanges.getSecurityAndExchangeFromSetID(name,
			"securitiesAndExchanges");
        if (security != null) {
			name = security.getDefaultsSetName();
		}
       
        // Only the fallbacks differ by branch; a parseable property still wins. For example, with
        // no size properties a futures set yields size 1 step 1, and any other set yields 100 step
        // 100.
        if (ExchangeUtil.isFuture(name) || isOptionsOnFuturesView()) {
            defaultValue = getDoubleProperty("oe.default.initialSize", DEFAULT_FUTURES_SIZE);
            sizeIncrement = getDoubleProperty("oe.default.size", DEFAULT_FUTURES_SIZE_INCREMENT);
            defaultDisplaySize = getDoubleProperty("oe.default.displaySize", DEFAULT_FUTURES_DISPLAY_SIZE);
        }
        else {
            defaultValue = getDoubleProperty("oe.default.initialSize", DEFAULT_SIZE);
            sizeIncrement = getDoubleProperty("oe.default.size", DEFAULT_SIZE_INCREMENT);
            defaultDisplaySize = getDoubleProperty("oe.default.displaySize", DEFAULT_DISPLAY_SIZE);
        }
        
        // Discretionary Offset key
        double discOffet = getDoubleProperty("oe.default.discretionary.offset", DEFAULT_DISC_OFFSET);
     
        // Size range is zero to Double.MAX_VALUE, stepping by the size increment; a default of 100
        // with step 100 moves 100, 200, 300.
        sizeModel = new SpinnerNumberModel(defaultValue, 0.0, Double.MAX_VALUE, sizeIncrement);
        size.setModel(sizeModel);
        NSwingUtils.setSpinnerEditorColumns(size, 8);

        // Display size uses the same step as size, not a step of its own.
        displaySizeModel = new SpinnerNumberModel(defaultDisplaySize, 0.0, Double.MAX_VALUE, sizeIncrement);
        displaySize.setModel(displaySizeModel);
        NSwingUtils.setSpinnerEditorColumns(displaySize, 8);

        // The smallest increment worth showing is 1 penny
        discOffsetModel = new SpinnerNumberModel(discOffet, 0.0, Double.MAX_VALUE, .01);
        // Offset spinner steps by one cent from a floor of zero.
        discOffset.setModel(discOffsetModel);
        NSwingUtils.setSpinnerEditorColumns(discOffset, 8);

        account.setRenderer(new AccountRenderer());
        account.setData(OEServerConnection.getAccountCollection().getAccountList());
        // A NONE_STRING entry is put first so the account can be left unset; setSelectedAccount
        // falls back to it when the stored account name is absent.
        account.insertItemAt(OrderEntryStrings.NONE_STRING, 0);
        account.setEditable(false);
        account.setSelectedAccount(getProperty("oe.account.name"), OrderEntryStrings.NONE_STRING);

        // acct types
        acctType.addItem(OrderEntryStrings.LABEL_ATYPE_CASH);
        acctType.addItem(OrderEntryStrings.LABEL_ATYPE_MARGIN);
        // A stored account type other than the two cash/margin entries leaves the combo on its
        // first item.
        acctType.setSelectedItem(getProperty("oe.default.accountType"));

        String svcString;
        OEField field;
        // Takes the string in field 50 of each service message; messages whose field 50 is missing
        // or not a string field are skipped.
        for (OEMessage message : services) {
            field = message.findField(50);
            if (field instanceof OEFieldString) {
                svcString = ((OEFieldString) field).getString();
                service.addItem(svcString);
            }
        }
        // Shown read-only; the selection comes from the defaults' "oe.key.services" property, not
        // from defaultSet.
        service.setEnabled(false);
        service.setSelectedItem(defaults.getProperty(null, "oe.key.services"));

        // destinations...
        dest.addItem(NONE_DESTINATION);
        // The default destination is read before setDestinations rebuilds the combo, then selected
        // by name.
        String destinationString = getProperty("oe.default.destination");

        setDestinations();
        // Must precede initInstruction, which reads the selected destination to find its
        // sub-destinations.
        setDestination(dest, destinationString);

        memoTF.setText(getProperty("oe.default.memo"));

        // instruction
        initInstruction();

        // exchange instruction
        extDest.setSelectedItem(getProperty("oe.default.exdest"));

        // restrictions
        restriction.addItem("Part");
        restriction.addItem("AON");
        // Restriction and time in force start from fixed lists; values not in them leave the first
        // item selected.
        restriction.setSelectedItem(getProperty("oe.default.part"));

        // time in force
        expire.addItem("DAY");
        expire.addItem("GTD");
        expire.setSelectedItem(getProperty("oe.default.tif"));
        
    }

    /**
     * Replaces all items with options in list order; an empty list leaves the combo empty.
     */
    private void initComboBox(JComboBox cbInit, List<String> options) {
    cbInit.removeAllItems();
    for (String option : options) {
        cbInit.addItem(option);
        }
    }
    /**
     * Rebuilds the instruction combo from the sub-destinations of the selected destination; it
     * stays empty and disabled when none is selected or none are found.
     */
    private void initInstruction() {
        instruction.setEnabled(false);
        instruction.removeAllItems();

        OEFieldDestination destination = null;
        // A custom destination is resolved to its parent destination, whose sub-destinations are
        // used.
        Object destObject = getSelectedDestination(dest);
        if (destObject instanceof OEFieldDestination) {
			destination = (OEFieldDestination) destObject;
		} else if (destObject instanceof CustomDestination) {
			destination = ((CustomDestination) destObject).getParentDest();
		}

        if (null != destination) {
            OEDestinations destinations = OEServerConnection.getDestinations();
            if (null != destinations) {
                // Asks for listed or OTC sub-destinations depending on whether the default set's
                // name is a listed set.
                List<String> destList = destinations.findSubDestinations(destination, (isListed() ? OEDestinations.SUBDEST_LISTED
                        : OEDestinations.SUBDEST_OTC));
                if (destList.size() > 0) {
                    initComboBox(instruction, destList);
                    instruction.setEnabled(true);
                    // Enabled only when at least one sub-destination exists, then set to the
                    // default instruction if it is among them.
                    instruction.setSelectedItem(getProperty("oe.default.instruction"));
                }
            }
        }
    }

    /**
     * Decided from the default set's name, so this needs initControls to have set defaultSet.
     */
    public boolean isListed() {
        return ExchangeUtil.isListed(defaultSet.getName());
    }

    /**
     * True only when securityType is 4; initControls then uses the futures fallbacks.
     */
    public boolean isOptionsOnFuturesView() {
		return securityType == 4;
	}

    /**
     * Any parse failure returns defaultValue: a NumberFormatException is logged with the bad text,
     * and any other exception is printed. For example, "abc" under "oe.default.size" gives back
     * the fallback 100.
     */
    protected double getDoubleProperty(String key, double defaultValue) {
        double value = defaultValue;
        try {
            value = USNumberFormatUtil.parseDouble(getProperty(key));
        } catch (NumberFormatException e) {
            StringOut.println("Value '" + getProperty(key) + "' for " + key + " is not a number, using " + defaultValue);
        } catch (Exception e) {
            StringOut.printException(e);
        }
        return value;
    }
    /**
     * Return the value corresponding to the passed in property key.
     * 
     * @param key
     * @return property value.
     */
    public String getProperty(String key) {
        // Reads defaultSet directly, so calling this before initControls sets it fails.
        return defaultSet.getProperty(key);
    }

    /**
     * Return the value corresponding to the passed in property key or
     * defaultValue if the key is not found.
     * 
     * @param key
     * @param defaultValue
     * @return property value.
     */
    public String getProperty(String key, String defaultValue) {
        return defaultSet.getProperty(key, defaultValue);
    }
    
    /**
     * Returns an empty ID rather than failing when no default set has been loaded yet.
     */
    public String getDefaultSetID(){
    	if(defaultSet!=null){
    		return defaultSet.getID();
    	}
    	return "";
    }

    /**
     * Get either an OEFieldDestination or CustomDestination object as selected in the destinations drop-down.
     * @param destCB the destinations combobox
     * @return OEFieldDestination or CustomDestination object as selected in the combobox
     */
    private Object getSelectedDestination(DestinationComboBox destCB) {
        // Returns null when nothing is selected or a string matches no custom destination.
        Object result = null;
        Object selectedItem = destCB.getSelectedItem();
        if (selectedItem instanceof OEFieldDestination) {
            result = destCB.getSelectedItem();
        } else if (selectedItem != null) {
        	// The combo holds the literal "None" string at index 0, so it is mapped back to the
        	// sentinel object here.
        	if("None".equals(selectedItem)){
        		result = NONE_DESTINATION;
        	}
        	else{
                // Any other string entry is treated as a custom destination's name.
                CustomDestination customDest = CustomDestinationUtils.findCustomDestination(selectedItem.toString(), false);
                if (customDest != null) {
                    result = customDest;
                }
             }
        }
        return result;
    }

    /**
     * Rebuilds the destination list from the server, keeping only destinations that suit the
     * default set and securityType, then adds custom destinations and restores the previous
     * selections.
     */
    @SuppressWarnings("unchecked")
    private void setDestinations() {
        OEDestinations destinations = null;

        // First, capture destinations
        Enumeration enumeration = null;
        // Failures are logged and leave the enumeration null, so the list then holds only custom
        // destinations and None.
        try {
            destinations = OEServerConnection.getDestinations();
            if (destinations != null) {
                enumeration = destinations.findDestinations();
            }
        } catch (NoClassDefFoundError ncdfe) {
            StringOut.printException(ncdfe);
        } catch (Exception e) {
            StringOut.printException(e);
        }
        List<OEFieldDestination> destList = new ArrayList<OEFieldDestination>();
        if (enumeration != null) {
            while (enumeration.hasMoreElements()) {
                destList.add((OEFieldDestination) enumeration.nextElement());
            }
        }
        // Now, remember the old selections and clear the list.
        Object selectedDest = dest.getSelectedItem();
        Object selectedExDest = extDest.getSelectedStrategyName();
        Object selectedInstruction = instruction.getSelectedItem();
        dest.removeAllItems();
        
        // now, extract the relevant destinations
        List<Object> destinationList = new ArrayList<Object>();
        // With no server destinations the filter is skipped entirely.
        if (destinations != null) {
            String defaultSetID = getDefaultSetID();
            for (OEFieldDestination dest : destList ) {
				// Null entries and one destination with a fixed display name are never offered.
				if ((dest != null) && (!"JPMS-FLEX".equals(dest.getDisplayString()))) {
					List<String> exchanges = destinations.findExchanges(dest);
					// Options branch, for securityType 2 or 4 on destinations passing this allows2
					// test: kept only when they list exchanges and one belongs to the default set.
					if (((securityType == 2) || (securityType == 4)) && (dest.allows2(268435456))) {
						// Options
						if ((exchanges != null) && (exchanges.size() > 0) && (exchangeBelongsInSet(getDefaultSetID(), exchanges))) {
							System.out.println("Adding: " + dest);
							destinationList.add(dest);
						}
					} else if (securityType != 2) {
						// Stocks
						if ((exchanges != null) && (exchanges.size() > 0)) {
							// A destination that lists exchanges is kept only on a match with the
							// default set; a non-match is dropped without the capability tests
							// below.
							if (exchangeBelongsInSet(getDefaultSetID(), exchanges)) {
								destinationList.add(dest);
								continue;
							}
						} else {
							// Destinations with no exchange list fall back to capability tests
							// against the resource entry for the default set; each hit adds once
							// and continues, so a destination is never added twice. For example,
							// one passing allows(2) under a listed set is added at the listed
							// test.
							SecurityAndExchange sande = SecuritiesAndExchanges.getResourceSecurityAndExchange(defaultSetID);
							if (sande == null) {
								continue;
							}
							if ((dest.allows(4)) && (sande.isOTCExchange())) {
								destinationList.add(dest);
								continue;
							}
							if ((dest.allows(2))
									&& (sande.isListedExchange())) {
								destinationList.add(dest);
								continue;
							}
							if ((dest.allows2(268435456)) && (sande.isOptionsSupported())) {
								destinationList.add(dest);
								continue;
							}

							// Futures
							if (((dest.allows2(1073741824)) || 
								(dest.allows3(1024)) ||
								(dest.allows3(1024))) &&
								(sande.isFuturesSupported())) {
								destinationList.add(dest);
							}
						}
					}
				}
			}
        }

        // Capacity leaves room for the None entry added after sorting.
        Vector<Object> comboList = new Vector<Object>(destinationList.size() + 1 /* 1 for None */);
        comboList.addAll(destinationList);
        
        /* add custom destinations */
        comboList = CustomDestinationUtils.addCustomDests(comboList, defaults, securityType);
        // Sorting happens before None is inserted so None always stays first regardless of the
        // comparator.
        Collections.sort(comboList, new OEFieldComparator());
        
        comboList.add(0, OrderEntryStrings.NONE_STRING);

        // The new model replaces the old one, so selection must be restored afterwards.
        dest.setModel(new DefaultComboBoxModel(comboList.toArray(new Object[comboList.size()])));
        // Restoration runs only if something was selected; a None selection is re-selected through
        // the sentinel's destination string, others by their name.
        if (null != selectedDest) {
            if ("None".equalsIgnoreCase(selectedDest.toString()))
            {
            	selectedDest = NONE_DESTINATION;
            	String str = ((OEFieldDestination) selectedDest).getDestination();
            	
            	setDestination(dest, str);
            }
            else{
            	String destName = null;
            	if(selectedDest instanceof OEFieldDestination)
            	{
            		destName = ((OEFieldDestination)selectedDest).getDestination();
            	}
            	else{
            		destName = selectedDest.toString();
            	}
            	
            	if(destName!=null)
            	    setDestination(dest, destName);	
            }
            // The ext destination and instruction are put back only when a destination had been
            // selected.
            extDest.setSelectedItem(selectedExDest);
            instruction.setSelectedItem(selectedInstruction);
        }
    }

    /**
     * Set this destination combobox to the corresponding destination.
     * @param destinationCombo the destination combobox
     * @param destinationString the destination string
     */
    private void setDestination(DestinationComboBox destinationCombo, String destinationString) {
        // Starts from the None sentinel, which stays selected when the server has no destinations
        // or the name matches nothing.
        Object itemToSelect = NONE_DESTINATION;
        OEDestinations destinations = OEServerConnection.getDestinations();
        if (null != destinations) {
            OEFieldDestination destination = destinations.findDestination(destinationString);
            if (destination != null) {
                itemToSelect = destination;
            } else {
                CustomDestination customDestination = CustomDestinationUtils.findCustomDestination(destinationString, false);
                if (null != customDestination) {
                    // A custom destination is selected by its name string rather than the object
                    // itself.
                    itemToSelect = customDestination.getDestName();
                }
            }

        }
        destinationCombo.setSelectedItem(itemToSelect);
    }

    /**
     * True as soon as any exchange name of the set appears in the destination's list; for example
     * set exchanges A and B against a destination listing B gives true.
     */
    private boolean exchangeBelongsInSet(String setID, List<String> exchanges) {
        boolean belongs = false;
        List<ExchangeCode> defaultSetExchangeCode = getSupportedExchanges(setID);
        for (ExchangeCode exchangeCode : defaultSetExchangeCode ) {
            if (exchanges.contains(exchangeCode.getExchangeName())) {
                belongs = true;
                break;
            }
        }
        return belongs;
    }
    
    /**
     * Tries four resource categories in order (stock, option, futures, combined) and takes the
     * exchanges of the first that knows setID.
     */
    private List <ExchangeCode> getSupportedExchanges(String setID){
        List<ExchangeCode>exchangeCodes = new ArrayList<ExchangeCode>();
        SecurityAndExchange sande = SecuritiesAndExchanges.getSecurityAndExchangeFromSetID(setID,
                "stockExchanges");
        if (sande != null) {
            exchangeCodes = sande.getExchanges();
        }else{
            sande = SecuritiesAndExchanges.getSecurityAndExchangeFromSetID(setID,
                "optionExchanges");
            if (sande != null) {
                exchangeCodes = sande.getExchanges();
            }else{
                sande = SecuritiesAndExchanges.getSecurityAndExchangeFromSetID(setID,
                        "futuresExchanges");
                if (sande != null) {
                    exchangeCodes = sande.getExchanges();
                }else{
                    sande = SecuritiesAndExchanges.getSecurityAndExchangeFromSetID(setID,
                            "securitiesAndExchanges");
                    if (sande != null){
                        exchangeCodes = sande.getExchanges();
                    }
                }
            }
        }
        
        // When no category yields any exchange, a single fallback exchange code is returned so the
        // list is never empty.
        if (exchangeCodes.size() <= 0) {
            exchangeCodes.add(ExchangeUtil.getExchangeCode(13));
        }
        return exchangeCodes;
    }    
    /**
     * Check dest for restrictions and add the allowable values for time in force to expire.
     */
    private void populateExpire() {
        // Refills the time-in-force list with what the selected destination allows and re-selects
        // the previous value if it is still offered.
        String currentTIF = (String) expire.getSelectedItem();
        expire.removeAllItems();
        if (dest != null) {

            OEFieldDestination destination = null;
            Object destObject = getSelectedDestination(dest);
            if (destObject instanceof OEFieldDestination) {
                destination = (OEFieldDestination) destObject;
            } else if (destObject instanceof CustomDestination) {
                destination = ((CustomDestination) destObject).getParentDest();
            }

            // Any exception leaves the list empty rather than propagating.
            try {
                if (destination != null) {
                    List<String> expireList = OEView.getExpireList(destination);
                    if (expireList != null) {
                        for (String expireString : expireList ) {
                            expire.addItem(expireString);
                        }
                        expire.setSelectedItem(currentTIF);
                    }
                }
            } catch (Exception e) {
                // ignore
            }
        }
    }

	/**
	 * Every combination is accepted, so the wizard can always move past this page.
	 */
	@Override
	public boolean checkValid() {
		return true;
	}

	/**
	 * Overrides controls from the ticket's stored values; a missing key leaves the control as
	 * initControls set it.
	 */
	@Override
	public void loadFromCustomTicket() {
		
		//get value
        String value = null;
        // Stored as "True" or "False"; parsing ignores case, so "True" selects the custom button
        // and anything else the default one.
        boolean custom = getBooleanCustomProperty(customTicket, ORDER_TYPES_FIELD, false);
        useCustom.setSelected(custom);
        useDefault.setSelected(!custom);

        // Stored numbers go through Double.parseDouble, so non-numeric text throws
        // NumberFormatException out of this method.
        Double doubleValue = getDoubleCustomProperty(customTicket, SIZE, null);
        if (doubleValue != null)
        	size.setValue(doubleValue.doubleValue());
        
        doubleValue = getDoubleCustomProperty(customTicket, DISPLAY_SIZE, null);
        if (doubleValue != null)
        	displaySize.setValue(doubleValue.doubleValue());
        
        doubleValue = getDoubleCustomProperty(customTicket, DISC_OFFSET, null);
        if (doubleValue != null){
        	discOffsetModel.setValue(doubleValue.doubleValue());
        }
        value = getStringCustomProperty(customTicket, ORDER_TYPE, null);
        if (value != null){
        	// For plain combos, a stored value that is not one of the items leaves the current
        	// selection unchanged.
        	orderType.setSelectedItem(value);
        }
        value = getStringCustomProperty(customTicket, RESTRICTION, null);
        if (value != null)
        	restriction.setSelectedItem(value);
        
        value = getStringCustomProperty(customTicket, DESTINATION, null);
        // Stored destinations are strings. setDestination looks them up by name, so
        // OEFieldDestination objects are restored as well; an unknown name selects None.
        if (value != null)
        	setDestination(dest, value);
        
        value = getStringCustomProperty(customTicket, EXT_DESTINATION, null);
        if (value != null)
        	extDest.setSelectedItem(value);
        value = getStringCustomProperty(customTicket, INSTRUCTION, null);
        if (value != null)
        	instruction.setSelectedItem(value);
        value = getStringCustomProperty(customTicket, EXPIRE, null);
        if (value != null)
        	expire.setSelectedItem(value);
        value = getStringCustomProperty(customTicket, MEMO, null);
        if (value != null)
        	memoTF.setText(value);
        value = getStringCustomProperty(customTicket, SERVICE, null);
        if (value != null)
        	service.setSelectedItem(value);
        value = getStringCustomProperty(customTicket, ACCOUNT_TYPE, null);
        if (value != null)
        	acctType.setSelectedItem(value);
        value = getStringCustomProperty(customTicket, ACCOUNT, null);
        // Falls back to the NONE_STRING entry when the stored account is not in the list.
        if (value != null)
        	account.setSelectedAccount(value, OrderEntryStrings.NONE_STRING);
        value = getStringCustomProperty(customTicket, REFID, null);
        if (value != null)
        	refidCB.setSelectedRefID(value);
        
		
	}

	@Override
	public void saveToCustomTicket() {
		//set value from form
		putFieldProperty(ORDER_TYPES_FIELD, useCustom.isSelected() ? "True" : "False");
		// Spinner numbers are stored via Double.toString, so 100 is saved as "100.0", which
		// loadFromCustomTicket parses back to 100.0.
		putFieldProperty(SIZE, sizeModel.getNumber());
		putFieldProperty(DISPLAY_SIZE, displaySizeModel.getNumber());
		putFieldProperty(DISC_OFFSET, discOffsetModel.getNumber());
		putFieldProperty(ORDER_TYPE, orderType.getSelectedItem());
		putFieldProperty(RESTRICTION, restriction.getSelectedItem());
		// A destination object is stored by its toString text, and a None entry by its string.
		putFieldProperty(DESTINATION, dest.getSelectedItem());
		putFieldProperty(EXT_DESTINATION, extDest.getSelectedItem());
		putFieldProperty(INSTRUCTION, instruction.getSelectedItem());
		putFieldProperty(EXPIRE, expire.getSelectedItem());
		putFieldProperty(MEMO, memoTF.getText());
		putFieldProperty(SERVICE, service.getSelectedItem());
		putFieldProperty(ACCOUNT_TYPE, acctType.getSelectedItem());
		// An account object is stored by account name; the NONE_STRING entry is stored as that
		// string.
		putFieldProperty(ACCOUNT, account.getSelectedItem());
		putFieldProperty(REFID, refidCB.getSelectedItem());
	}
	
    /**
     * Converts value to a string by type: strings as is, accounts by name, doubles via
     * Double.toString, anything else via toString. A failing account-name lookup is printed and
     * writes nothing.
     */
    private void putFieldProperty(String name,Object value){
    	if (value != null) {
    		if (value instanceof String) {
    			String strValue = (String) value;
    			customTicket.putFieldProperty(ORDER_TYPES_FIELD, name, strValue);
			} else if (value instanceof OEMessageAccount) {
				try {
    				String strValue= ((OEMessageAccount)value).getAccountName();
    				customTicket.putFieldProperty(ORDER_TYPES_FIELD, name, strValue);
				} catch (Exception e) {
					e.printStackTrace();
				}
    			
			} else if (value instanceof Double) {
    			double dble = (Double) value;
    			String strValue = Double.toString(dble);
    			customTicket.putFieldProperty(ORDER_TYPES_FIELD, name, strValue);
			} else{
    			String StrValue = value.toString();
    			customTicket.putFieldProperty(ORDER_TYPES_FIELD, name, StrValue);
    			
    		}
		}
    }
	

    private void initComponents() {
        // Starts at row 2 because row 1 of the combo panel is a 4px gap.
        int row = 2;
        CellConstraints cell = new CellConstraints();

        // One group makes the two radio buttons mutually exclusive.
        ButtonGroup group = new ButtonGroup();
        group.add(useDefault);
        group.add(useCustom);

        initComponent(useDefault);
        initComponent(useCustom);
        
        // A throwaway NLabel supplies the bold font applied to both radio buttons.
        NLabel tmp = new NLabel();
        tmp.setFontBold();
        useDefault.setFont(tmp.getFont());
        useCustom.setFont(tmp.getFont());

        // Create the combo box panel
        comboBoxPanel = new JPanel(new FormLayout(
                "10px, left:default:grow, 10px, fill:[200px, default, 250px], 10px",
                "4px, pref, pref, pref, pref, pref, pref, pref, pref, pref, pref, pref, pref, pref, pref, pref, pref, pref, 5px"));
        // Labels go in column 2 and inputs in column 4, 200 to 250 px wide; the 14 pairs fill rows
        // 2 to 15, leaving rows 16 to 18 free for new pairs.
        comboBoxPanel.add(sizeLabel, cell.xy(2, row));
        comboBoxPanel.add(size, cell.xy(4, row++));
        comboBoxPanel.add(displaySizeLabel, cell.xy(2, row));
        comboBoxPanel.add(displaySize, cell.xy(4, row++));
        comboBoxPanel.add(discOffsetLabel, cell.xy(2, row));
        comboBoxPanel.add(discOffset, cell.xy(4, row++));
        comboBoxPanel.add(orderTypeLabel, cell.xy(2, row));
        comboBoxPanel.add(orderType, cell.xy(4, row++));
        comboBoxPanel.add(restrictionLabel, cell.xy(2, row));
        comboBoxPanel.add(restriction, cell.xy(4, row++));
        comboBoxPanel.add(destLabel, cell.xy(2, row));
        comboBoxPanel.add(dest, cell.xy(4, row++));
        comboBoxPanel.add(extDestLabel, cell.xy(2, row));
        comboBoxPanel.add(extDest, cell.xy(4, row++));
        comboBoxPanel.add(instructionLabel, cell.xy(2, row));
        comboBoxPanel.add(instruction, cell.xy(4, row++));
        comboBoxPanel.add(expireLabel, cell.xy(2, row));
        comboBoxPanel.add(expire, cell.xy(4, row++));
        comboBoxPanel.add(memoLabel, cell.xy(2, row));
        comboBoxPanel.add(memoTF, cell.xy(4, row++));
        comboBoxPanel.add(serviceLabel, cell.xy(2, row));
        comboBoxPanel.add(service, cell.xy(4, row++));
        comboBoxPanel.add(acctTypeLabel, cell.xy(2, row));
        comboBoxPanel.add(acctType, cell.xy(4, row++));
        comboBoxPanel.add(accountLabel, cell.xy(2, row));
        comboBoxPanel.add(account, cell.xy(4, row++));
        comboBoxPanel.add(refidLabel, cell.xy(2, row));
        comboBoxPanel.add(refidCB, cell.xy(4, row++));
        comboBoxPanel.setBorder(ViewDefaults.getTitleBorder("Order Defaults"));

        // Now add them to the main panel that includes the two radio boxes
        mainPanel = new JPanel(new FormLayout(
                    "20dlu, 10dlu, left:default:grow",
                    "5px, default, 5dlu, default, 5dlu, default, 2dlu, default, 5dlu, pref, 5px"));
        // Radio buttons span all three columns; the combo panel starts at column 2, so it sits
        // indented under them.
        mainPanel.add(useDefault, cell.xyw(1, 2, 3));
        mainPanel.add(useCustom, cell.xyw(1, 4, 3));
        mainPanel.add(comboBoxPanel, cell.xyw(2, 6, 2));
        
        
        NLabel titleLabel = new NLabel(TITLE);
        titleLabel.setFontStyle(Font.BOLD, 4);
        
        // Title centred in row 2, form in row 4, with 10dlu margins at both sides.
        setLayout(new FormLayout(
                "10dlu, fill:default:grow, 10dlu",
                "3dlu, default, 5dlu, fill:default:grow, 5dlu, fill:default:grow, 5dlu"));
        add(titleLabel, cell.xy(2, 2, "C,C"));
        add(mainPanel, cell.xy(2, 4));
        
    }

    /**
     * Any action or document event selects the custom-settings button, so editing a value implies
     * custom settings.
     */
    private class MyChangeListener implements ActionListener, DocumentListener {
        public void actionPerformed(ActionEvent e) {
            useCustom.setSelected(true);
        }

        public void changedUpdate(DocumentEvent e) {
            useCustom.setSelected(true);
        }

        public void insertUpdate(DocumentEvent e) {
            useCustom.setSelected(true);
        }

        public void removeUpdate(DocumentEvent e) {
            useCustom.setSelected(true);
        }
    }

    /**
     * Clears margin and border so the buttons line up flush with the form's left column.
     */
    private void initComponent(AbstractButton radioOrCheckbox) {
        radioOrCheckbox.setMargin(new Insets(0, 0, 0, 0));
        radioOrCheckbox.setBorder(BorderFactory.createEmptyBorder());
    } // end initComponent
    

    /**
     * Returns defaultValue when the key is absent from the ORDER_TYPES_FIELD group.
     */
    private static String getStringCustomProperty(OECustomTicket ticket, String key, String defaultValue) {
        String value = ticket.getFieldProperty(ORDER_TYPES_FIELD, key);
        if(value == null)
        	return defaultValue;
        return value;
    }
    
    /**
     * Null for a missing key, when defaultValue is null, lets callers skip that control.
     */
    private static Double getDoubleCustomProperty(OECustomTicket ticket, String key, Double defaultValue) {
        String value = ticket.getFieldProperty(ORDER_TYPES_FIELD, key);
        if(value == null)
        	return defaultValue;
        return Double.parseDouble(value);
    }

    /**
     * Boolean.parseBoolean does not throw; it returns true only for "true" in any case, so "True"
     * gives true and "False" or other text gives false.
     */
    private static boolean getBooleanCustomProperty(OECustomTicket ticket, String key, boolean defaultValue) {
        Object value = ticket.getFieldProperty(ORDER_TYPES_FIELD, key);
        if(value == null)
        	return defaultValue;
        if (value instanceof Boolean) {
			return (Boolean) value;
		} else if (value instanceof String) {
			try {
				return Boolean.parseBoolean((String) value);
			} catch (Exception e) {
				return defaultValue;
			}
		} else {
			return defaultValue;
		}
    }

    
    
    /**
     * Shows a CustomTicketWizardSizeKeypadPanel in a closable frame with the system look and feel;
     * a look-and-feel failure is ignored.
     */
    public static void main(String[] args) {
        try {
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (Exception ex) {
            ;
        }

    	CustomTicketWizardSizeKeypadPanel panel = new CustomTicketWizardSizeKeypadPanel();
    	
        
        JFrame frame = new JFrame();
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

        frame.getContentPane().setLayout(
                new FormLayout("5px, fill:default:grow, 5px", "5px, fill:default:grow, 5px"));
        frame.getContentPane().add(panel, "2,2");

        frame.pack();
        frame.setLocation(800, 300);
        frame.setVisible(true);
    }
}
