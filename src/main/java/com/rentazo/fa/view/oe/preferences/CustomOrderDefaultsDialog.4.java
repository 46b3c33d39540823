package com.rentazo.fa.view.oe.preferences;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.common.data.TSymInfo;
import com.rentazo.fa.data.NSymbolChangedEvent;
import com.rentazo.fa.data.NSymbolChangedListener;
import com.rentazo.fa.data.SymbolAttributeData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oc.OCDataReceivedListener;
import com.rentazo.fa.data.oc.OptionChain;
import com.rentazo.fa.data.oc.OptionData;
import com.rentazo.fa.data.oe.CustomDestination;
import com.rentazo.fa.data.oe.CustomDestinationUtils;
import com.rentazo.fa.data.oe.ExchangeUtil;
import com.rentazo.fa.data.oe.OEDestinations;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldComparator;
import com.rentazo.fa.data.oe.OEFieldDestination;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.algo.AlgoStrategyEmpty;
import com.rentazo.fa.data.oe.algo.AlgoStrategyList;
import com.rentazo.fa.data.oe.algo.AlgoStrategyUtil;
import com.rentazo.fa.data.oe.algo.extrainfo.AlgoStrategyNone;
import com.rentazo.fa.data.oe.currencies.Currencies;
import com.rentazo.fa.data.oe.currencies.Currency;
import com.rentazo.fa.data.oe.securitiesAndExchanges.SecuritiesAndExchanges;
import com.rentazo.fa.data.oe.securitiesAndExchanges.SecurityAndExchange;
import com.rentazo.fa.data.oe.settings.OrderDefaultSet;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.ToolBarBundle;
import com.rentazo.fa.view.ImageUtil;
import com.rentazo.fa.view.NDialog;
import com.rentazo.fa.view.SymbolTextFieldChangedListener;
import com.rentazo.fa.view.common.ui.ColoredRoundBorder;
import com.rentazo.fa.view.common.ui.NColoredButton;
import com.rentazo.fa.view.common.ui.NJComboBox;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.DestinationComboBox;
import com.rentazo.fa.view.oe.algo.AlgoStrategyComboBox;
import com.rentazo.fa.view.oe.currencies.CurrencyComboBox;
import com.rentazo.fa.view.oe.options.StrikePriceComboBoxItem;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.util.ExchangeCode;
import com.rentazo.util.StringOut;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.ButtonModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;

/**
 * Dialog which allows the user to modify the Order Default Set. This dialog will show the specific
 * info for an exchange or allow a generic entry for all exchanges.
 */
public class CustomOrderDefaultsDialog extends NDialog implements CustomDefaultsEditor, SymbolTextFieldChangedListener,
        OCDataReceivedListener {
    private static final ResourceHandler resourceBundle = Resource.getResource(ToolBarBundle.class);
    private static final ImageIcon downIcon = new ImageIcon(imageHandler.getResource("ARROW_DOWN"));
    private static final ImageIcon upIcon = new ImageIcon(imageHandler.getResource("ARROW_UP"));
    /**
     * Assigned once when the class loads and shared by every dialog. The currency indices depend
     * on its iteration order.
     */
    private static Collection<Currency> activeItems = Currencies.getActiveCurrencies();
    private NJComboBox exchangeCB;
    private CurrencyComboBox currencyCB;
    // Option items
    private DefaultComboBoxModel strikeModel;
    private JComboBox expirationCB;
    private JComboBox strikeCB;
    
    // Routing items
    private DestinationComboBox destCB;
    private AlgoStrategyComboBox exDestinationCB;
    private JComboBox instructionCB;
    
    JRadioButton contractOrUnderlierOverrideRB;
    
    private final JButton saveButton = new JButton(OrderEntryStrings.CUSTOM_DEFAULT_SAVE);
    private final JButton cancelButton = new JButton(OrderEntryStrings.CUSTOM_DEFAULT_CANCEL);
    private JButton advancedButton;
    private OrderEntryDefaults defaults;
    private int action = 0;
    private final CellConstraints cc = new CellConstraints();
    private OptionChain subscribedOptionChain;
    private JPanel advancedPanel = null;
    private SymbolData symbolData = null;
    private SymbolData optionSymbolData = null;
    private Collection<OrderDefaultSet> exchangeList = null;
    private OrderDefaultSet orderDefaultSet;
    
    /**
     * Does nothing until an option chain is subscribed, so the strike list and its enabled state
     * keep their previous values until then.
     */
    private void loadStrikePriceList() {
        if (subscribedOptionChain != null) { // only do if call/put option chain vectors have been loaded
            int monthIndex = expirationCB.getSelectedIndex();
            // Remove the strike list items before adding items to strike list
            strikeModel.removeAllElements();
            strikeModel.addElement(new String("[ALL]")); // add default value
            if (monthIndex >= 1) { // a specific month is selected
                BitSet monthMask = new BitSet();
                // Expiration index 0 carries no month, so combo index n maps to mask bit n-1. For
                // example, index 3 sets bit 2. With no month picked, only "[ALL]" is listed.
                monthMask.set(monthIndex - 1);
                // Calls are appended before puts, and both follow "[ALL]", which always stays at
                // index 0.
                OptionData[] opData = subscribedOptionChain.getCallOptions(monthMask, Integer.MAX_VALUE, 1);
                for (int j = 0; j < opData.length; j++) {
                    strikeModel.addElement(new StrikePriceComboBoxItem(opData[j]));
                }
                opData = subscribedOptionChain.getPutOptions(monthMask, Integer.MAX_VALUE, 1);
                for (int j = 0; j < opData.length; j++) {
                    strikeModel.addElement(new StrikePriceComboBoxItem(opData[j]));
                }
            }
            // Strikes can only be picked for a chosen month, when the action allows it and the contract
            // override is selected
            strikeCB.setEnabled(monthIndex != 0 && action != 1 && contractOrUnderlierOverrideRB.isSelected());
        }
    }
    
    private void strikeSelected() {
        
        OptionData optionData = getSelectedOptionData(true /* get example if avail */);
        
        // need to get sym data for this strike
        if (optionData != null) {
            String symbol = optionData.getSubscribedSymbolString();
            SymbologyInfo symbologyInfo = new SymbologyInfo(symbol);
            
            // The listener removes itself after the first type 1 event, which is the only type its
            // mask of 1 requests. Each strike selection registers a new listener.
            UserData.getMasterUser().getPortfolio().addSymbolChangedListener(symbologyInfo, new NSymbolChangedListener() {
                public void symbolChanged(SymbologyInfo symbologyInfo, NSymbolChangedEvent event) {
                    if (event.getType() == 1) {
                        SymbolData sd = event.getSymbolData();
                        boolean error = event.getError() == 0;
                        UserData.getMasterUser().getPortfolio().removeSymbolChangedListener(sd, this);
                        optionSymbolData = sd;
                        // The Swing updates are queued with invokeLater so they run on the event
                        // dispatch thread, whatever thread delivers the symbol event.
                        SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                updateSelectedCurrency();
                                if (optionSymbolData != null) {
                                    int strikeExchangeID = optionSymbolData.getExchangeInt();
                                    
                                    if (strikeExchangeID != -1) {
                                        ExchangeCode exchangeCode = ExchangeCode.getExchangeCode(strikeExchangeID);
                                        int index = getExchangeIndex(exchangeList, exchangeCode);
                                        // The exchange selection moves only when the combo is
                                        // enabled and lists the strike's exchange. Otherwise the
                                        // user's choice stays.
                                        if (index != -1 && exchangeCB.isEnabled())
                                            exchangeCB.setSelectedIndex(index);
                                    }
                                }
                            }
                        });
                        
                    }
                }
                
                public int getChangeTypeMask() {
                    return 1;
                }
            });
        }
    }
    
    /**
     * Returns null outside the options panel. With orExampleIfNoSelection false, only an
     * explicitly selected strike counts, so "[ALL]" yields null.
     */
    private OptionData getSelectedOptionData(boolean orExampleIfNoSelection) {
        OptionData optionData = null;
        // Without a selected strike, optionally fall back to the first listed strike and then to the
        // first call in the subscribed option chain.
        if (isOptionsPanel()) {
            if (strikeCB.getSelectedItem() instanceof StrikePriceComboBoxItem) {
                StrikePriceComboBoxItem strike = (StrikePriceComboBoxItem) strikeCB.getSelectedItem();
                optionData = strike.getOptionData();
            }
            if (optionData == null && orExampleIfNoSelection) {
                if (optionData == null) { // then there must have been no selection, so get first strike
                    for (int x = 0; x < strikeCB.getItemCount(); x++) {
                        if (strikeCB.getItemAt(x) instanceof StrikePriceComboBoxItem) {
                            StrikePriceComboBoxItem strike = (StrikePriceComboBoxItem) strikeCB.getItemAt(x);
                            optionData = strike.getOptionData();
                            if (optionData != null)
                                break;
                        }
                    }
                }
                if (optionData == null && subscribedOptionChain != null) {
                    Vector<OptionData> opDataList = subscribedOptionChain.getCallVector();
                    for (OptionData opData : opDataList) {
                        if (opData == null)
                            continue;
                        optionData = opData;
                        break;
                    }
                }
            }
        }
        return optionData;
    }
    
    /**
     * The checks narrow in order: the selected strike, then any listed strike, then the chain's
     * calls. A selected strike without option data or symbol info fails the check.
     */
    private boolean isValidExchangeForOptions(int exchangeID) {
        // we need a selected option,
        // or one in the list,
        // or one at the exchange level
        if ((strikeCB.getSelectedItem() instanceof StrikePriceComboBoxItem)) {
            boolean foundExchange = false;
            StrikePriceComboBoxItem strike = (StrikePriceComboBoxItem) (strikeCB.getSelectedItem());
            OptionData opData = strike.getOptionData();
            if (opData != null) {
                TSymInfo info = opData.getTSymInfo();
                if (info != null) {
                    int strikeExchangeID = info.getExchangeInt();
                    if (exchangeID == strikeExchangeID) {
                        foundExchange = true;
                    }
                }
            }
            return foundExchange;
        } else {
            // no strike selected, check other strikes
            boolean hasStrikesPopulated = false;
            for (int x = 0; x < strikeCB.getItemCount(); x++) {
                if (strikeCB.getItemAt(x) instanceof StrikePriceComboBoxItem) {
                    hasStrikesPopulated = true;
                }
            }
            // if we have any strikes in the list then check to see if one matches exchange
            if (hasStrikesPopulated) {
                boolean foundExchange = false;
                for (int x = 0; x < strikeCB.getItemCount(); x++) {
                    if (strikeCB.getItemAt(x) instanceof StrikePriceComboBoxItem) {
                        StrikePriceComboBoxItem strike = (StrikePriceComboBoxItem) strikeCB.getItemAt(x);
                        OptionData opData = strike.getOptionData();
                        if (opData != null) {
                            TSymInfo info = strike.getOptionData().getTSymInfo();
                            if (info != null) {
                                int strikeExchangeID = info.getExchangeInt();
                                if (exchangeID == strikeExchangeID) {
                                    foundExchange = true;
                                    break;
                                }
                            }
                        }
                    }
                }
                return foundExchange;
            } else { // no strikes populated, check option chain at exchange level
                if (subscribedOptionChain != null) {
                    boolean foundExchange = false;
                    Vector<OptionData> opDataList = subscribedOptionChain.getCallVector();
                    for (OptionData opData : opDataList) {
                        if (opData == null)
                            continue;
                        TSymInfo info = opData.getTSymInfo();
                        if (info == null)
                            continue;
                        int strikeExchangeID = info.getExchangeInt();
                        if (exchangeID == strikeExchangeID) {
                            foundExchange = true;
                            break;
                        }
                    }
                    return foundExchange;
                } else {
                    // With no strikes and no chain there is nothing to compare against, so every
                    // exchange is accepted.
                    return true;
                }
            }
        }
    }
    
    // This synchronizes the contract currency to be the currency of the instrument from the data layer
    private void updateSelectedCurrency() {
        // The currency is read from symbolData, not optionSymbolData, even when called from the
        // strike callback.
        SymbolData sd = symbolData;
        int index = -1;
        if (sd != null) {
            SymbolAttributeData attribute = sd.getAttribute(258);
            if (attribute != null && attribute.getValue() != null) {
                String currencyName = attribute.toString();
                int count = 0;
                // The position in activeItems becomes the combo index, so the combo must list
                // currencies in this same order. If no currency matches, -1 clears the selection.
                for (Currency currency : activeItems) {
                    if (currency.getName().equals(currencyName)) {
                        index = count;
                        break;
                    }
                    count++;
                }
            }
        }
        currencyCB.setSelectedIndex(index);
    }
    
    /**
     * The instruction and strategy combos both read the current destination, so they are rebuilt
     * before the TIF list.
     */
    protected void destinationChanged() {
        initInstruction();
        initExDest();
        populateTIF();
    }
    
    private void setDestinations() {
        OEDestinations destinations = null;
        Enumeration<OEField> enumeration = null;
        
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
        destCB.removeAllItems();
        List<Object> destinationList = new ArrayList<Object>();
        if (destinations != null) {
            
            String defaultSetID = getDefaultSetID();
            
            for (OEFieldDestination dest : destList) {
                
                // this destination is never offered here
                if (dest == null || "JPMS-FLEX".equals(dest.getDisplayString()))
                    continue;
                
                List<String> exchanges = destinations.findExchanges(dest);
                
                // A destination with no exchange list is offered only if the security type of the
                // default set matches what it allows. The first matching test wins; otherwise the
                // destination is skipped.
                if ((exchanges == null) || exchanges.isEmpty()) {
                    SecurityAndExchange sande = SecuritiesAndExchanges.getResourceSecurityAndExchange(defaultSetID);
                    
                    if (sande == null) {
                        continue;
                    }
                    
                    if (dest.allows(4) && sande.isOTCExchange()) {
                        destinationList.add(dest);
                    } else if (dest.allows(2) && sande.isListedExchange()) {
                        destinationList.add(dest);
                    } else if (dest.allows2(268435456) && sande.isOptionsSupported()) {
                        destinationList.add(dest);
                    } else if ((dest.allows2(1073741824) || dest
                            .allows3(1024) || dest.allows3(1024))
                            && sande.isFuturesSupported()) {
                        destinationList.add(dest);
                    } else {
                        continue;
                    }
                } else if (exchangeBelongsInSet(getDefaultSetID(), exchanges)) {
                    destinationList.add(dest);
                }
            }
        }
        // Only sizes the vector's initial capacity. Elements added beyond it still fit.
        int more = 1; // there's always at least a [exchange] entry
        if (isMultipleEdit() && getDestSetting().equals(""))
            more = 2; // for an extra ""
        Vector<Object> comboList = new Vector<Object>(destinationList.size() + more);
        comboList.addAll(destinationList);
        
        // insert the custom destinations
        comboList = CustomDestinationUtils.addCustomDests(comboList, defaults, getSymbolSecurityType());
        
        // now sort the list
        Collections.sort(comboList, new OEFieldComparator());
        
        // When multiple editing with no common setting, "" comes first and "[exchange]" second;
        // otherwise "[exchange]" is the first item.
        if (isMultipleEdit() && getDestSetting().equals("")) {
            comboList.add(0, ""); // add "" at top
            comboList.add(1, "[exchange]");
        } else
            comboList.add(0, "[exchange]");
        
        // The color list is built from the same list as the model, so the two line up item by
        // item.
        destCB.setDestinationColorList(comboList);
        destCB.setModel(new DefaultComboBoxModel<Object>(comboList.toArray(new Object[comboList.size()])));
    }
    
    /**
     * Returns "" when no default set is attached.
     */
    public String getDefaultSetID() {
        if (orderDefaultSet != null) {
            return orderDefaultSet.getID();
        }
        return "";
    }
    
    /**
     * initialize the exDest combo with strategy list for the selected destination
     */
    protected void initExDest() {
        // Disabled and cleared first, the combo is enabled again only when the destination has a
        // strategy list. For any other selection it keeps just the placeholders.
        exDestinationCB.setEnabled(false);
        exDestinationCB.removeAllItems();
        SymbolData sd = symbolData;
        // On the options panel the strategies come from the option symbol. That stays null until a
        // strike lookup completes.
        if (isOptionsPanel())
            sd = optionSymbolData;
        // get the current destination
        Object destObject = getSelectedDestination(destCB);
        AlgoStrategyList exDestList = null;
        if (destObject instanceof OEFieldDestination) {
            OEFieldDestination destField = (OEFieldDestination) destObject;
            
            exDestList = AlgoStrategyUtil.getStrategyList(destField.getDestination(), sd, false /*
                                                                                                * doDefaultListedCheck
                                                                                                */, false /*
                                                                                                           * doExchCheck
                                                                                                           */);
            // always offer an empty strategy
            exDestList.add(0, new AlgoStrategyNone());
            
        } else if (destObject instanceof CustomDestination) {
            CustomDestination custDest = (CustomDestination) destObject;
            exDestList = new AlgoStrategyList(custDest.getDestName(), sd);
            // A custom destination offers only its own stored strategy.
            exDestList.addAlgoStrategyIfMissing(custDest.getStrategy());
        }
        if (null != exDestList) {
            initExDestinationComboBox(exDestinationCB, exDestList);
            exDestinationCB.setEnabled(true);
        } else {
            // clear out the exDest combo box
            exDestList = new AlgoStrategyList();
            initExDestinationComboBox(exDestinationCB, exDestList);
        }
    }
    
    /**
     * Depending on what is selected in Destination combo-box, the contents of the Instruction combo-box will change.
     */
    protected void initInstruction() {
        instructionCB.setEnabled(false);
        instructionCB.removeAllItems();
        OEFieldDestination destination = null;
        // get the current destination
        Object destObject = getSelectedDestination(destCB);
        if (destObject instanceof OEFieldDestination) {
            destination = (OEFieldDestination) destObject;
        } else if (destObject instanceof CustomDestination) {
            // A custom destination takes its instructions from its parent destination.
            destination = ((CustomDestination) destObject).getParentDest();
        }
        if (null != destination) {
            OEDestinations destinations = OEServerConnection.getDestinations();
            if (null != destinations) {
                // The set's listed or OTC status picks which sub-destinations are offered. With no
                // default set, the listed ones are used.
                List<String> destList = destinations.findSubDestinations(destination, isListed() ? OEDestinations.SUBDEST_LISTED
                        : OEDestinations.SUBDEST_OTC);
                if (!destList.isEmpty()) {
                    initInstructionComboBox(instructionCB, destList);
                    instructionCB.setEnabled(true);
                } else {
                    // Same placeholder order as initInstructionComboBox: "" before "[exchange]",
                    // and "" only when multiple editing with no common instruction.
                    if (isMultipleEdit() && getInstructionSetting().equals(""))
                        instructionCB.addItem("");
                    instructionCB.addItem("[exchange]");
                }
            }
        } else {
            if (isMultipleEdit() && getInstructionSetting().equals(""))
                instructionCB.addItem("");
            instructionCB.addItem("[exchange]");
        }
    }
    
    /**
     * Defaults to listed when no default set is attached.
     */
    public boolean isListed() {
        if (orderDefaultSet != null) {
            return ExchangeUtil.isListed(orderDefaultSet.getName());
        }
        return true;
    }
    
    protected void initInstructionComboBox(JComboBox cbInit, List<String> options) {
        cbInit.removeAllItems();
        if (isMultipleEdit() && getInstructionSetting().equals(""))
            cbInit.addItem(""); // add the empty value if multiple editing and it's currently set to this
        cbInit.addItem("[exchange]"); // allow no selection
        for (String option : options) {
            cbInit.addItem(option);
        }
    }
    
    protected void initExDestinationComboBox(AlgoStrategyComboBox cbInit, AlgoStrategyList list) {
        // "[exchange]" is inserted first, and "" then goes in front of it. The result is "",
        // "[exchange]", followed by the strategies.
        list.add(0, new AlgoStrategyEmpty("[exchange]"));
        if (isMultipleEdit() && getExDestinationSetting().equals("")) {
            list.add(0, new AlgoStrategyEmpty(""));
        }
        cbInit.setAlgoStrategyList(list);
    }
    
    public static void setComponentAttributes(JComponent component) {
        component.setFont(ViewDefaults.dialogFont);
    }
    
    private JPanel initSaveCancelButtons() {
        JPanel panel = createButtonPanel(saveButton, cancelButton);
        saveButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                saveButtonActionPerformed();
            }
        });
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                cancelButtonActionPerformed();
            }
        });
        return panel;
    }
    
    private JPanel initAdvancedButton() {
        // The growing first column pushes the button to the right. The bounded size [60dlu,
        // default, 60dlu] holds the button at exactly 60dlu, with 2dlu of space above and below.
        FormLayout formLayout = new FormLayout("5dlu:grow, fill:[60dlu, default, 60dlu], 5dlu", "2dlu, default, 2dlu");
        PanelBuilder panelBuilder = new PanelBuilder(formLayout);
        advancedButton.setFont(LAFSettings.getDialogFont());
        panelBuilder.add(advancedButton, cc.xy(2, 2));
        advancedButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The icon shows the action available next: the down arrow once the panel is
                // hidden, the up arrow once it is shown. pack() resizes the dialog to fit.
                boolean visible = advancedPanel.isVisible();
                advancedPanel.setVisible(!visible);
                if (visible)
                    advancedButton.setIcon(downIcon);
                else
                    advancedButton.setIcon(upIcon);
                pack();
            }
        });
        return panelBuilder.getPanel();
    }
    
    /**
     * This method returns a colored button with an image specified in a resource properties for bundle
     */
    public static final NColoredButton createIconButton(String toolResourceName) {
        // The resource keys are the tool name plus "Image", "Rollover", "Pressed" and "Tooltip".
        // Only the rollover and pressed icons and the tooltip are optional.
        URL url = resourceBundle.getResource(toolResourceName + "Image");
        NColoredButton button = new NColoredButton(ImageUtil.loadImageIcon(url, LAFSettings.getToolBarIconHeight()));
        
        url = resourceBundle.getResource(toolResourceName + "Rollover");
        if (url != null)
            button.setRolloverIcon(ImageUtil.loadImageIcon(url, LAFSettings.getToolBarIconHeight()));
        
        ColoredRoundBorder border = new ColoredRoundBorder() {
            // A selected button gets a border only when it has a selected icon. An unselected
            // button gets one only on rollover or while armed and pressed.
            public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
                if (c instanceof AbstractButton) {
                    AbstractButton b = (AbstractButton) c;
                    ButtonModel model = b.getModel();
                    if (b.isSelected()) {
                        if (b.getSelectedIcon() != null)
                            super.paintBorder(c, g, x, y, width, height);
                    } else if (b.isSelected() || b.isRolloverEnabled() && model.isRollover() || model.isArmed()
                            && model.isPressed())
                        super.paintBorder(c, g, x, y, width, height);
                }
            }
        };
        
        border.setBorderInsets(new Insets(1, 1, 1, 1));
        button.setMyBorder(border);
        
        url = resourceBundle.getResource(toolResourceName + "Pressed");
        if (url != null)
            button.setPressedIcon(new ImageIcon(url));
        String toolTip = resourceBundle.getResourceString(toolResourceName + "Tooltip");
        if (toolTip != null)
            button.setToolTipText(toolTip);
        
        return button;
    }
    
    private JPanel getInstrumentDetailsPanel() {
        // The checks run in this order and the first match wins. Stocks are the fallback for every
        // other security type.
        if (isOptionsPanel())
            return getInstrumentDetailsPanelOptions();
        else if (isFuturesPanel())
            return getInstrumentDetailsPanelFutures();
        else if (isUDSPanel())
            return getInstrumentDetailsPanelUDS();
        else if (isFxPanel())
            return getInstrumentDetailsPanelFx();
        else
            return getInstrumentDetailsPanelStocks();
    }
    
}
