package com.rentazo.fa.view.oe.options;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.attribute.StringAttribute;
import com.rentazo.fa.data.oe.OEFieldDestination;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEMessageFactory;
import com.rentazo.fa.data.oe.OESubAccountsData;
import com.rentazo.fa.data.oe.OptionsStrings;
import com.rentazo.fa.data.oe.orderlibrary.OrderAttributes;
import com.rentazo.fa.event.CycleEventManager;
import com.rentazo.fa.view.HasExampleImportTemplate;
import com.rentazo.fa.view.OESymbolTextField;
import com.rentazo.fa.view.PriceIncrementEditor;
import com.rentazo.fa.view.SizeIncrementEditor;
import com.rentazo.fa.view.SymbolTextFieldChangedListener;
import com.rentazo.fa.view.action.OKButtonNotifier;
import com.rentazo.fa.view.common.ui.EnumComboBox;
import com.rentazo.fa.view.common.ui.NJComboBox;
import com.rentazo.fa.view.oc.OCDataStateModel;
import com.rentazo.fa.view.oe.AlgoParameterFieldsPanel;
import com.rentazo.fa.view.oe.INCAIncrementEditor;
import com.rentazo.fa.view.oe.INCAIncrementReserveEditor;
import com.rentazo.fa.view.oe.NeoDestinationComboBox;
import com.rentazo.fa.view.oe.OETermComboBox;
import com.rentazo.fa.view.oe.OEToolBar;
import com.rentazo.fa.view.oe.OEView;
import com.rentazo.fa.view.oe.OrderTypeComboBox;
import com.rentazo.fa.view.oe.SubAccountComboBox;
import com.rentazo.fa.view.oe.TermComboBox;
import com.rentazo.fa.view.oe.algo.AlgoStrategyComboBox;
import com.rentazo.fa.view.oe.currencies.ActiveCurrencyComboBox;
import com.rentazo.fa.view.oe.futures.SpinnerSkin;
import com.rentazo.fa.view.toolbar.selection.LinkedPropertyButton;
import com.rentazo.util.Util;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public class OptionsTicket extends OEView implements SymbolTextFieldChangedListener,
        OKButtonNotifier,
        HasExampleImportTemplate
{
    private final OESymbolTextField symbolField = new OESymbolTextField();
    private final CallPutToggleButton callPutButton = new CallPutToggleButton();

    private final JRadioButton callRadio = new JRadioButton(OptionsStrings.CALL_LABEL, true);
    private final JRadioButton putRadio = new JRadioButton(OptionsStrings.PUT_LABEL);
    private final JRadioButton buyRadio = new JRadioButton(OptionsStrings.BUY_LABEL2, true);

    private final JComboBox expMonthCombo;
    private final NJComboBox strikePriceCombo;

    private final JComboBox equityPosCombo;
    private final JComboBox positionCombo;

    private final NeoDestinationComboBox destinationCombo;
    private final AlgoStrategyComboBox exDestCombo;
    private final OETermComboBox expireCombo;
    private final OrderTypeComboBox orderTypeCombo;
    private final JComboBox fillCombo;


    protected final SpinnerSkin.StyledSizeSpinner    sizeField;

    protected final SpinnerSkin.StyledPriceSpinner limitPriceField;
    protected final SpinnerSkin.StyledPriceSpinner limitPriceFieldBuy;
    protected final SpinnerSkin.StyledPriceSpinner limitPriceFieldSell;

    protected final SpinnerSkin.StyledPriceSpinner stopPriceField;

    protected final JTextField memoTextField;
    protected final JTextField  customText1;
    protected final JTextField  customText2;
    protected final JTextField  customText3;

    protected final SubAccountComboBox   subAccountCombo;

    private SymbolData                subscribedOptionSymbolData;
    private int                       expirationLevels;
    private int                       strikeLevels;
    private boolean                    displayAsRoots;
    private boolean                    loadingSymbolFromCycleIn;
    private boolean isCall;

    private OCDataStateModel ocDataModel;
    private boolean inOCDataModelEvent;

    private final AlgoParameterFieldsPanel algoStrategyParametersPanel;

    @Override
    public SymbolData getSymbolDataForDestList()
    {
        return getOrderSymbolData();
    }

    /**
     * Strike prices use the order symbol's data, so the display price base comes from that symbol
     * too.
     */
    private SymbolData getStrikeSymbolData() {
        return getOrderSymbolData();
    }

    @Override
    public int getSymbolDisplayPriceBase() {
        SymbolData symbolData = getStrikeSymbolData();
        return getSymbolDisplayPriceBase(symbolData);
    }

    @Override
    protected void refreshSummaryView()
    {
        if(algoStrategyParametersPanel != null)
        {
            algoStrategyParametersPanel.refreshSummary();
        }
    }

    @Override
    protected void loadAlgoFieldsFromMessage(OEMessage message)
    {
        super.loadAlgoFieldsFromMessage(message);

        if(algoStrategyParametersPanel != null)
        {
            algoStrategyParametersPanel.refreshSummary();
        }
    }

    /**
     * With no algo parameters panel, broker fields count as expanded.
     */
    @Override
    public boolean isBrokerFieldsExpanded()
    {
        boolean expanded = true;

        if(algoStrategyParametersPanel != null)
        {
            return algoStrategyParametersPanel.isExpandedMode();
        }

        return expanded;
    }

    @Override
    public void setBrokerFieldsExpanded(boolean expanded)
    {
        super.setBrokerFieldsExpanded(expanded);

        if(algoStrategyParametersPanel != null)
        {
            algoStrategyParametersPanel.setExpandedMode(expanded);
        }
    }

    protected void updateBrokerStrategySettingsPanel()
    {
        OEFieldDestination destination = null;
        String strategyName = exDestCombo.getSelectedStrategyName();

        // A custom destination takes its parent destination and strategy from the custom settings,
        // not from the combos.
        if(isCustomDest)
        {
            destination = customDestParent;
            strategyName = customDestStrategy;
        }
        else
        {
            destination = getSelectedDestination();
        }

        updateAlgoStrategyFieldsView(this,
                subscribedOptionSymbolData,
                getSymbolData(),
                destination,
                strategyName,
                false,
                null);

        if(algoStrategyParametersPanel != null)
        {
            // The panel is shown only when a strategy view exists. For a custom destination, its
            // parameters must also be viewable.
            boolean show = true;

            if(currentAlgoStrategyView == null)
            {
                show = false;
            }

            if(isCustomDest)
            {
                // the parameters are not viewable
                if(!isViewableParams)
                {
                    show = false;
                }
            }

            if(show)
            {
                final Object savedAlgoStrategyMessage = ocDataModel != null ? ocDataModel.getPropertyValue("OTicketExDestMsg") : null;
                final Object savedDest = ocDataModel != null ? ocDataModel.getPropertyValue("OTicketDest") : null;
                final Object savedExDest = ocDataModel != null ? ocDataModel.getPropertyValue("OTicketExDest") : null;

                // The saved parameters are restored only when the saved destination is this same
                // object and the saved strategy name matches. Any other selection uses the view's
                // own defaults.
                if(savedDest != null && savedDest == destination && savedExDest != null && Util.equals(savedExDest.toString(), strategyName))
                {
                    // use the saved values to restore
                    if(savedAlgoStrategyMessage instanceof OEMessage)
                    {
                        currentAlgoStrategyView.loadFrom((OEMessage)savedAlgoStrategyMessage);
                    }
                }
                else
                {
                    // A new destination or strategy clears the saved message. Switching back later
                    // then starts from defaults instead of restoring parameters from a different
                    // strategy.
                    if(strategyName != null && ocDataModel != null)
                    {
                        // this is a "virgin" selection
                        ocDataModel.setPropertyValue("OTicketExDestMsg", null);
                    }
                }

                algoStrategyParametersPanel.updateAlgoStrategyView(currentAlgoStrategyView);

                // With a button bar, the panel gets a 5 pixel top gap as well as the bottom gap.
                if(hasButtonBar())
                {
                    algoStrategyParametersPanel.setBorder(BorderFactory.createEmptyBorder(5,0,5,0));
                }
                else
                {
                    algoStrategyParametersPanel.setBorder(BorderFactory.createEmptyBorder(0,0,5,0));
                }
            }
            else
            {
                algoStrategyParametersPanel.updateAlgoStrategyView(null);
                algoStrategyParametersPanel.setBorder(BorderFactory.createEmptyBorder());
            }
        }

        // These run after the strategy view changes, since order types, the buy/sell button and
        // the layout can all depend on the selected strategy.
        checkUpdateStrategyOrderTypes(destination);

        updateBuySellButton();

        packVerticallyLater();
        notifyOKButton();
    }

    // implementation of OEView abstract methods
    @Override
    public NeoDestinationComboBox getDestinationCB()
    {
        return destinationCombo;
    }

    @Override
    public AlgoStrategyComboBox getExDestCB()
    {
        return exDestCombo;
    }

    @Override
    public OrderTypeComboBox getOrderTypeCB()
    {
        return orderTypeCombo;
    }

    @Override
    public PriceIncrementEditor getLimitPriceField()
    {
        return limitPriceField;
    }

    /**
     * The main limit price field always comes first. The buy and sell fields are added only when
     * the layout uses them.
     */
    @Override
    public List<PriceIncrementEditor> getLimitPriceFields()
    {
        ArrayList<PriceIncrementEditor> list = new ArrayList();
        list.add(limitPriceField);

        if(isBuyLimitPriceFieldUsed())
        {
            list.add(limitPriceFieldBuy);
        }

        if(isSellLimitPriceFieldUsed())
        {
            list.add(limitPriceFieldSell);
        }

        return list;
    }

    @Override
    public TermComboBox getExpireCB()
    {
        return expireCombo;
    }

    @Override
    public SizeIncrementEditor getSizeField()
    {
        return sizeField;
    }

    @Override
    public PriceIncrementEditor getStopPriceField()
    {
        return stopPriceField;
    }

    /**
     * This ticket has no pegging, reserve, discretion, min fill or settlement fields. Callers get
     * null for each of them.
     */
    @Override
    public JComboBox getPeggingCB()
    {
        return null;
    }

    @Override
    public PriceIncrementEditor getPegOffsetField()
    {
        return null;
    }

    @Override
    public INCAIncrementReserveEditor getReserveField()
    {
        return null;
    }

    @Override
    public INCAIncrementEditor getMinFillField()
    {
        return null;
    }

    @Override
    public PriceIncrementEditor getDiscrOffsetField()
    {
        return null;
    }

    @Override
    public void viewMore()
    {
        // none at this time
    }

    @Override
    public SizeIncrementEditor getDiscrQtyField()
    {
        return null;
    }

    @Override
    public void setOEActionShortLocate(String shortLocate)
    {

    }

    @Override
    public String getOEActionShortLocate()
    {
        return null;
    }

    @Override
    public void setOEActionApprovalCode(String shortLocate)
    {

    }

    @Override
    public String getOEActionApprovalCode()
    {
        return null;
    }

    @Override
    public JCheckBox getReserveCheckBox()
    {
        return null;
    }

    @Override
    public JCheckBox getDiscrOffsetCheckBox()
    {
        return null;
    }

    @Override
    public JCheckBox getDiscrQtyCheckBox()
    {
        return null;
    }

    @Override
    public ActiveCurrencyComboBox getSettlementCcyCB()
    {
        return null;
    }

    @Override
    public EnumComboBox getSettlementTypeCB()
    {
        return null;
    }

    @Override
    public JComboBox getPositionCB()
    {
        return positionCombo;
    }

    @Override
    public JComboBox getEquityPosCB()
    {
        return equityPosCombo;
    }

    @Override
    public void setAccount(OEMessage message)
    {
        super.setAccount(message);
    }

    @Override
    public void setAccount(String accountName)
    {
        super.setAccount(accountName);
    }

    @Override
    public void setAccountIfPresent(String accountName)
    {
        super.setAccountIfPresent(accountName);
    }

    @Override
    public void setAccount(OEMessageAccount account)
    {
        super.setAccountInfo(account);
        updateConfirmLabel();
        populateSubAccountCombo();
        setAcctDefaultSubAccount();
    }

    @Override
    public String setOEActionSubAccountRelatedFields( OrderAttributes attributes )
    {
        String error = null;

        StringAttribute attr;

        // Custom text and memo are cleared before the sub-account loads, because loading a
        // sub-account can fill them. Values given in the attributes below then override what the
        // sub-account filled in.
        if(OESubAccountsData.isFeatureEnabled() && isLayoutFieldUsed( "field.subAccount" ))
        {
            attr = (StringAttribute)attributes.get( 1327 );

            if( null != attr )
            {
                customText1.setText( "" );
                customText2.setText( "" );
                customText3.setText( "" );
                memoTextField.setText( "" );

                boolean success = subAccountCombo.loadFromAttributes( attributes );

                // An error is returned only when nothing is selected and the load also failed. A
                // load that fails but still leaves a selection is not reported.
                if( subAccountCombo.getSelectedIndex() != -1 )
                    updateSubAccountDependentFields();
                else if ( !success )
                    error = "The SubAccount configured in the action is not available.";
            }
        }

        if(isLayoutFieldUsed( "field.custom.text1" ))
        {
            setCustomTextFromAttr( customText1, attributes.get( 1318 ));
        }

        if(isLayoutFieldUsed( "field.custom.text2" ))
        {
            setCustomTextFromAttr( customText2, attributes.get( 1319 ));
        }

        if(isLayoutFieldUsed( "field.custom.text3" ))
        {
            setCustomTextFromAttr( customText3, attributes.get( 1563 ));
        }

        if(isLayoutFieldUsed( "field.memo" ))
        {
            attr = (StringAttribute)attributes.get( 883 );

            if( null != attr )
            {
                String memo = attr.toString();

                // An empty memo attribute leaves the field as the sub-account set it. The caret
                // moves to position 0 so a long memo shows from its start.
                if( Util.isNotEmpty( memo ))
                {
                    memoTextField.setText( memo );
                    memoTextField.setCaretPosition( 0 );
                }
            }
        }

        return error;
    }

    public void setStrikeLevels(int strikeLevels)
    {
        this.strikeLevels = strikeLevels;
    }

    public void setExpirationLevels(int expirationLevels)
    {
        this.expirationLevels = expirationLevels;
    }

    /**
     * The prototype value sets the combo's width. Root display uses a wider sample so that longer
     * entries fit.
     */
    public void setDisplayAsRoots(boolean displayAsRoots)
    {
        this.displayAsRoots = displayAsRoots;

        // update the prototype display to reflect this change

        if(displayAsRoots)
        {
            expMonthCombo.setPrototypeDisplayValue("DNBNK23 25MAY09 ");
        }
        else
        {
            expMonthCombo.setPrototypeDisplayValue("25MAY09 ");
        }

        // Existing strike items are restyled in place, so the list does not need to be rebuilt
        // when the display style changes.
        if(strikePriceCombo != null)
        {
            StrikePriceComboBoxItem.StrikeDisplayStyle displayStyle = getStrikeComboDisplayStyle();

            for(int x = 0; x < strikePriceCombo.getItemCount(); x++)
            {
                StrikePriceComboBoxItem item = (StrikePriceComboBoxItem)strikePriceCombo.getItemAt(x);
                item.setDisplayStyle(displayStyle);
            }
        }
    }

    private AtomicBoolean inSetIsCall;

    /**
     * Reentrancy guard: a nested call made while this one is still updating the radios and the
     * toggle is ignored. The toggle button is selected for a put, so it always holds the inverse
     * of isCall.
     */
    private void setIsCall(boolean isCall)
    {
        if(inSetIsCall.compareAndSet(false, true))
        {
            this.isCall = isCall;

            // While an event from the data state model is being handled, the value is not written
            // back to that model, so an update is never echoed back to its source.
            if(!inOCDataModelEvent)
            {
                if(ocDataModel != null)
                {
                    ocDataModel.setIsCall(this.isCall);
                }
            }

            callRadio.setSelected(isCall);
            putRadio.setSelected(!isCall);
            callPutButton.setSelected(!isCall);
            inSetIsCall.set(false);
        }

    }

    private class OptionDataStateListener implements OCDataStateModel.OCDataStateListener
    {
        @Override
        public void dataStateChanged(OCDataStateModel.OCDataStateEvent event)
        {
            if(isCurrentView())
            {
                // This flag stays true for the whole handleUpdateDataState call, so setIsCall and
                // other handlers can tell that the change came from the model.
                inOCDataModelEvent = true;
                handleUpdateDataState(event);

                inOCDataModelEvent = false;
            }
        }

        @Override
        public void buttonChanged(OCDataStateModel.OCButtonChangeEvent event)
        {
            {
                // The ticket's current values are saved into the button being left before the new
                // button's values are loaded below. Reversing that order would save the new
                // button's values under the old button. The keys used here must match the ones
                // read back in updateBrokerStrategySettingsPanel.
                LinkedPropertyButton saveToButton = event.getOldButton();

                if(saveToButton != null)
                {

                    saveToButton.setValue("OTicketPrice", limitPriceField.getValue());
                    saveToButton.setValue("OTicketPriceBuy", limitPriceFieldBuy.getValue());
                    saveToButton.setValue("OTicketPriceSell", limitPriceFieldSell.getValue());

                    saveToButton.setValue("OTicketStopPrice", stopPriceField.getValue());
                    saveToButton.setValue("OTicketSize", sizeField.getValue());
                    saveToButton.setValue("OTicketOrderType", orderTypeCombo.getSelectedItem());
                    saveToButton.setValue("OTicketPosition", positionCombo.getSelectedItem());
                    saveToButton.setValue("OTicketDest", destinationCombo.getSelectedItem());
                    saveToButton.setValue("OTicketExDest", exDestCombo.getSelectedStrategyName());
                    saveToButton.setValue("OTicketIsBuy", buyRadio.isSelected());
                    OEMessageAccount accountMessage = getAccountInfo();

                    if(accountMessage != null)
                    {
                        saveToButton.setValue("OTicketAccount", accountMessage.getDisplayName());
                    }

                    OEToolBar oeToolbar = getToolBar();

                    if(oeToolbar != null)
                    {
                        String cmta = oeToolbar.getCMTA();
                        saveToButton.setValue("ToolBar.Ticket.CMTA", cmta);
                    }

                    // The algo parameters are saved as a separate trade message so they can be
                    // reloaded into the strategy view when the same destination and strategy are
                    // selected again.
                    if(currentAlgoStrategyView != null)
                    {
                        OEMessage message = OEMessageFactory.createOETradeMessage();

                        currentAlgoStrategyView.saveTo(message);

                        saveToButton.setValue("OTicketExDestMsg", message);
                    }
                    else
                    {
                        saveToButton.setValue("OTicketExDestMsg", null);
                    }

                    saveToButton.setValue("OTicketOrderExpire", expireCombo.getSelectedItem());
                    // The end date is stored only for a GTD term. Otherwise null is stored, so a
                    // date from an earlier GTD choice is not kept.
                    if(expireCombo.isGTD())
                    {
                        saveToButton.setValue("OTicketOrderExpireDate", expireCombo.getGTDEndDate());
                    }
                    else
                    {
                        saveToButton.setValue("OTicketOrderExpireDate", null);
                    }
                    saveToButton.setValue("OTicketEquityPos", equityPosCombo.getSelectedItem());
                    saveToButton.setValue("OTicketFill", fillCombo.getSelectedItem());
                }
            }

            LinkedPropertyButton button = event.getNewButton();

            if(button != null)
            {
                CycleEventManager.CycleWindowEvent cycleEvent = button.getCycleEvent();

                if(cycleEvent != null)
                {
                    changeLinkedComponentFields(cycleEvent);
                }
            }
        }
    }

    @Override
    public void changeLinkedComponentFields(CycleEventManager.CycleWindowEvent cycleEvent)
    {
        // A link value of 1 accepts events from any window. Otherwise the event's window number
        // must equal this ticket's link value.
        if(getLinked() == 1 ||
           getLinked() == cycleEvent.windowNum())
        {
            {
                Object obj = cycleEvent.source();

                // The symbol-loading flag is set only for a basic cycle event that carries a
                // symbol or symbol data and comes from outside this ticket and its own windows. It
                // is set before the superclass handles the event, so it is already true during
                // that handling.
                if( obj != mainFrame &&     // Ignore a symbol change from master window
                        obj != masterView &&  // Ignore a symbol change from a view
                        obj != this &&        // or from this instance
                        obj != symbolField && // or from the symbol field combo
                        cycleEvent.isBasicCycleType() &&
                        (cycleEvent.symbol() != null ||
                         cycleEvent.symbolData() != null) )
                {
                    loadingSymbolFromCycleIn = true;
                }
            }
        }

        super.changeLinkedComponentFields(cycleEvent);
    }

}
