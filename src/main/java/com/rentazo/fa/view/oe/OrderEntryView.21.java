package com.rentazo.fa.view.oe;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.plugin.AutoPluginActionEvent;
import com.rentazo.fa.resources.oe.OrderEntryConstants;
import com.rentazo.fa.view.HasExampleImportTemplate;
import com.rentazo.fa.view.OESymbolTextField;
import com.rentazo.fa.view.RESTExampleImportTemplate;
import com.rentazo.fa.view.SymbolTextFieldChangedListener;
import com.rentazo.fa.view.action.HeldCheckBox;
import com.rentazo.fa.view.action.OKButtonNotifier;
import com.rentazo.fa.view.common.ui.NCollapsiblePanel;
import com.rentazo.fa.view.common.ui.NColoredTextButton;
import com.rentazo.fa.view.common.ui.NSwingUtils;
import com.rentazo.fa.view.laf.LAFFocusLabel;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.calculator.QuantityCalculatorButton;
import com.rentazo.fa.view.oe.calculator.QuantityCalculatorListener;
import com.rentazo.fa.view.oe.customTicket.cm.CustomColumnTicket;
import com.rentazo.fa.view.oe.customTicket.cm.CustomRowTicket;
import com.rentazo.fa.view.oe.customTicket.cm.NotionalValueField;
import com.rentazo.fa.view.oe.customTicket.cm.OECustomTicket;
import com.rentazo.fa.view.oe.customTicket.cm.OECustomTicketLayoutField;
import com.rentazo.fa.view.oe.customTicket.cm.OECustomTicketSweepOverWaveLayerUI;
import com.rentazo.fa.view.oe.futures.SpinnerSkin;
import com.rentazo.fa.view.oe.pretrade.PretradeSizeInterface;
import com.rentazo.fa.view.oe.pretrade.alert.PretradeAlertListener;
import com.rentazo.util.Util;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JLayer;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public abstract class OrderEntryView extends OEView
        implements OrderEntryConstants, SymbolTextFieldChangedListener, OKButtonNotifier, PretradeSizeInterface, PretradeAlertListener, QuantityCalculatorListener, HasExampleImportTemplate,RESTExampleImportTemplate{

    private final CellConstraints cell = new CellConstraints();

    // datafields and buttons shared by all
    protected final JLabel jlSize = new LAFFocusLabel(OrderEntryStrings.SIZE_STRING);
    protected OESymbolTextField jtfSymbol = new OESymbolTextField(4);

    // price, size and special value settings
    protected final SpinnerSkin.StyledSizeSpinner jtfSize = SpinnerSkin.createStyledSizeSpinner( SpinnerSkin.Style.NORMAL, 5);
    protected final SpinnerSkin.StyledPriceSpinner jtfLimitPrice = SpinnerSkin.createStyledPriceSpinner(SpinnerSkin.Style.NORMAL, 6, false);
    protected final SpinnerSkin.StyledPriceSpinner jtfLimitPriceBuy = SpinnerSkin.createStyledPriceSpinner(SpinnerSkin.Style.NORMAL, 6, false);
    protected final SpinnerSkin.StyledPriceSpinner jtfLimitPriceSell = SpinnerSkin.createStyledPriceSpinner(SpinnerSkin.Style.NORMAL, 6, false);
    protected final SpinnerSkin.StyledPriceSpinner jtfStopPrice = SpinnerSkin.createStyledPriceSpinner(SpinnerSkin.Style.NORMAL, 6, false);
    protected final SpinnerSkin.StyledINCASpinner jtfReserve = SpinnerSkin.createStyledINCASpinner( SpinnerSkin.Style.NORMAL, 5);

    protected final SizeLeavesComp sizeLeavesFields = new SizeLeavesComp();

    // trade type buttons: buy = 1, sell = 2, sell short = 3, sell short exempt = 6, buy to cover = 99
    protected TradeTypeButton jbBuy = new TradeTypeButton(OrderEntryStrings.BUY_BUTTON_STRING, "button.buy", 1);
    protected TradeTypeButton jbSell = new TradeTypeButton(OrderEntryStrings.SELL_BUTTON_STRING, "button.sell", 2);
    protected TradeTypeButton jbSellShort = new TradeTypeButton(OrderEntryStrings.SSELL_BUTTON_STRING, "button.sellshort", 3);
    protected SellShortExemptButton jbSSX = new SellShortExemptButton(OrderEntryStrings.SSELL_EXEMPT_BUTTON_STRING, "button.ssx", 6);

    protected TradeTypeButton jbBuyCover = new TradeTypeButton(OrderEntryStrings.BCOVER_BUTTON_STRING, "button.buycover", 99);

    protected final TradeTypeComboBox jcbTradeType = new TradeTypeComboBox();

    final JButton jbClear = new NColoredTextButton(OrderEntryStrings.CLEAR_ESC_BUTTON_STRING);
    final JButton jbSend = new NColoredTextButton(OrderEntryStrings.SEND_ENTER_BUTTON_STRING);
    protected QuantityCalculatorButton quantityCalcButton = new QuantityCalculatorButton(this, this);


    // held
    protected HeldCheckBox jcbHeld = new HeldCheckBox();
    protected OrderMktValueFields orderMktValueFields = new OrderMktValueFields(this);
    protected NotionalValueField notionalValueField = new NotionalValueField(this);
    protected CreateTargetTicket createTargetField = new CreateTargetTicket(this);
    protected ChangeOrderAdjTarget adjTargetField = new ChangeOrderAdjTarget(this);

    protected ComplianceOverrideCheckBox complianceOverrideCheckBox = new ComplianceOverrideCheckBox();

    private JPanel jpExpandedFields = new JPanel(); // expanded fields, placed east of the ticket fields
    private JPanel mainCustomTicketPanel = null;

    private OECustomTicketSweepOverWaveLayerUI sweepOverLayerUI = null; // animation layer

    private boolean isChangeOrder = false;

    protected final OEViewMorph viewMorph ;
    private OECustomTicket customTicket = null;

    /**
     * Returns the panel which hosts the OEView's input fields.
     */
    private JPanel layoutCustomTicket()
    {
        // customTicket must be non-null here. Big-button keys restyle the shared spinners before
        // layoutTicket runs, so the ticket is laid out with their final style and width.
        Map<String, OECustomTicketLayoutField> comps = getLayoutComponentMap();

        // The size and leaves spinners are switched together, so both use the big-button style and
        // 6 columns.
        if (customTicket.containsFieldKey("field.size.bigButton") )
        {
            customTicket.setCustomLabelAlignment("field.size.bigButton", OECustomTicket.Align.CENTER);
            jtfSize.setStyle( SpinnerSkin.Style.VERTICAL_BIG_BUTTONS);
            jtfSize.setColumns(6);

            sizeLeavesFields.jtfLeaves.setStyle( SpinnerSkin.Style.VERTICAL_BIG_BUTTONS);
            sizeLeavesFields.jtfLeaves.setColumns(6);
        }

        if (customTicket.containsFieldKey("field.limit.price.bigButton") )
        {
            customTicket.setCustomLabelAlignment("field.limit.price.bigButton", OECustomTicket.Align.CENTER);
            jtfLimitPrice.setStyle( SpinnerSkin.Style.VERTICAL_BIG_BUTTONS);
            jtfLimitPrice.setColumns(6);
        }

        if (customTicket.containsFieldKey("field.buy.limit.price.bigButton") )
        {
            customTicket.setCustomLabelAlignment("field.buy.limit.price.bigButton", OECustomTicket.Align.CENTER);
            jtfLimitPriceBuy.setStyle( SpinnerSkin.Style.VERTICAL_BIG_BUTTONS);
            jtfLimitPriceBuy.setColumns(6);
        }

        if (customTicket.containsFieldKey("field.sell.limit.price.bigButton") )
        {
            customTicket.setCustomLabelAlignment("field.sell.limit.price.bigButton", OECustomTicket.Align.CENTER);
            jtfLimitPriceSell.setStyle( SpinnerSkin.Style.VERTICAL_BIG_BUTTONS);
            jtfLimitPriceSell.setColumns(6);
        }

        if (customTicket.containsFieldKey("field.stop.price.bigButton") )
        {
            customTicket.setCustomLabelAlignment("field.stop.price.bigButton", OECustomTicket.Align.CENTER);
            jtfStopPrice.setStyle( SpinnerSkin.Style.VERTICAL_BIG_BUTTONS);
            jtfStopPrice.setColumns(6);
        }

        if (customTicket.containsFieldKey("field.display.bigButton"))
        {
            customTicket.setCustomLabelAlignment("field.display.bigButton", OECustomTicket.Align.CENTER);
            jtfReserve.setStyle( SpinnerSkin.Style.VERTICAL_BIG_BUTTONS);
            jtfReserve.setColumns(6);
        }


        // Only the label text and colour are replaced, and only when the label component is a
        // JLabel.
        if (customTicket.containsFieldKey("field.account") )
        {
            // override standard account name if account is included in layout
            OECustomTicketLayoutField layoutField = comps.get("field.account");
            if (layoutField != null && layoutField.getLabelComponent() != null )
            {
                Component comp = layoutField.getLabelComponent();
                if (comp instanceof JLabel)
                {
                    ((JLabel)comp).setText(OrderEntryStrings.ACCOUNT_STRING);
                    ((JLabel)comp).setForeground( LAFSettings.getLabelFgColor() );
                }
            }
        }

        if (customTicket.containsFieldKey("field.refid") )
        {
            OECustomTicketLayoutField layoutField = comps.get("field.refid");
            if (layoutField != null && layoutField.getLabelComponent() != null )
            {
                Component comp = layoutField.getLabelComponent();
                if (comp instanceof JLabel)
                {
                    ((JLabel)comp).setText("Ref. ID");
                    ((JLabel)comp).setForeground( LAFSettings.getLabelFgColor() );
                }
            }
        }

        // This replaces the button texts set when the buttons were constructed.
        jbClear.setText( OrderEntryStrings.CLEAR_BUTTON_STRING );
        jbSend.setText(OrderEntryStrings.SEND_BUTTON_STRING );


        // When both size keys are on the layout, the big-button label wins because it is applied
        // second.
        if ( customTicket.isUseCustomLabels() )
        {
            customTicket.applyCustomLabels(comps);
            if (isLayoutFieldUsed("field.size"))
            {
                String sizeLabel = customTicket.getCustomLabel("field.size", OrderEntryStrings.SIZE_STRING);
                NSwingUtils.setTextAndMnemonic(jlSize, sizeLabel, null);

            }

            if (isLayoutFieldUsed("field.size.bigButton"))
            {
                String sizeLabel = customTicket.getCustomLabel("field.size.bigButton", OrderEntryStrings.SIZE_STRING);
                NSwingUtils.setTextAndMnemonic(jlSize, sizeLabel, null);
            }

            // This ties jlSize's mnemonic to the size spinner whichever size label was applied.
            jlSize.setLabelFor(jtfSize);

            if (isLayoutFieldUsed("checkbox.create.target"))
            {
                String label = customTicket.getCustomLabel("checkbox.create.target","Create Target");
                createTargetField.setTextAndMnemonic(label);
            }
        }

        if (customTicket.containsFieldKey("field.pms.pretade.compliance.plugin"))
            initPMSComplianceOrderPluginNow();

        // layout the ticket, buttons and expand panel
        final JPanel fieldsPanel = customTicket.layoutTicket(comps);
        final JPanel buttonsPanel = layoutButtonsPanel();
        // This replaces the panel created at field initialisation.
        jpExpandedFields = layoutExpandPanel();


        // The minimum size is 200 by 20 px.
        fieldsPanel.setMinimumSize(new Dimension(200,20));
        if ( buttonsPanel != null )
            buttonsPanel.setMinimumSize(new Dimension(200,20));



        // The columns give 5 px side margins. The rows are a 2 px top gap, the fields, the
        // adjust-target field and a 5 px bottom gap.
        JPanel fieldsPanelWithInsets = createTargetField.initCreateTargetIndicatorPanel(new FormLayout("5px, fill:default:grow, 5px", "2px, pref, pref, 5px"));
        fieldsPanelWithInsets.add(fieldsPanel, cell.xy(2,2));
        fieldsPanelWithInsets.add(adjTargetField, cell.xy(2, 3));


        // The layer lets the sweep wave paint over the fields on send.
        JLayer<JPanel> createTargetFieldLayer = new JLayer<>( fieldsPanelWithInsets );
        sweepOverLayerUI = new OECustomTicketSweepOverWaveLayerUI();
        createTargetFieldLayer.setUI(sweepOverLayerUI);

        // The second row is filled only when a buttons panel exists.
        final JPanel fieldsPanel2 = new JPanel(new FormLayout("fill:default:grow","pref, pref"));
        fieldsPanel2.add(createTargetFieldLayer,cell.xy(1,1));


        if ( buttonsPanel != null )
        {
            NCollapsiblePanel collapsiblePanel = new NCollapsiblePanel(buttonsPanel);
            fieldsPanel2.add( collapsiblePanel ,cell.xy(1,2));
        }

        // now finally lay it all out together, put the fields and buttons panels on the left and the jpExpandedFields on right
        mainCustomTicketPanel = new JPanel( new BorderLayout(0,0));
        mainCustomTicketPanel.add(fieldsPanel2,  BorderLayout.CENTER );
        mainCustomTicketPanel.add(jpExpandedFields, BorderLayout.EAST );


        // set the size leaves layout from custom ticket fields property
        if ( customTicket.getLayoutType().equals(OECustomTicket.LayoutType.COLUMN_LAYOUT) &&
                customTicket instanceof CustomColumnTicket)
        {
            OECustomTicket.Align align = ((CustomColumnTicket) customTicket).getLabelAlignment();
            boolean alignRight = OECustomTicket.Align.RIGHT.equals( align);
            sizeLeavesFields.setVerticalLayout(alignRight);
        }
        if ( customTicket.getLayoutType().equals(OECustomTicket.LayoutType.ROW_LAYOUT) &&
                customTicket instanceof CustomRowTicket )
        {
            OECustomTicket.Align placement = ((CustomRowTicket) customTicket).getLabelPlacement();
            // Only LEFT placement shows the leading leaves label. Other placements leave the
            // size/leaves pair unchanged.
            boolean leadingPlacement = OECustomTicket.Align.LEFT == placement;
            if ( leadingPlacement )
                sizeLeavesFields.setShowLeadingLeavesLabel();
        }


        // The calculator button takes focus only when it is on the layout and a custom focus order
        // is in use.
        if ( isLayoutFieldUsed("button.quantity.calculator") && customTicket.isUseCustomFocusOrder())
            quantityCalcButton.setFocusable( true );


        // add custom focus behaviour
        customTicket.setFocusPolicy(mainCustomTicketPanel,comps);

        // add custom hot keys
        customTicket.applyCustomHotKeys(mainFrame,this, comps);

        // apply custom field properties
        customTicket.applyFieldPropertySettings(comps);



        // if there is an orderMktValueField on the ticket, force it to lay out its internal fields
        if (orderMktValueFields !=null) {
            // Only the market fields present on the layout are passed on. With none, an empty set
            // is passed.
            HashSet<String> usedFieldKeys = new HashSet<>();
            if (isLayoutFieldUsed("market.field.value.preferred.currency"))
                usedFieldKeys.add("market.field.value.preferred.currency");
            if (isLayoutFieldUsed("market.field.value.symbol.currency"))
                usedFieldKeys.add("market.field.value.symbol.currency");
            if (isLayoutFieldUsed("market.field.%adv"))
                usedFieldKeys.add("market.field.%adv");
            if (isLayoutFieldUsed("market.field.volume"))
                usedFieldKeys.add("market.field.volume");
            if (isLayoutFieldUsed("market.field.$1m-shares"))
                usedFieldKeys.add("market.field.$1m-shares");
            if (isLayoutFieldUsed("market.field.change%"))
                usedFieldKeys.add("market.field.change%");

            orderMktValueFields.initUsedFields(usedFieldKeys);
        }

        if (isLayoutFieldUsed("target.plugin.panel"))
            initTargetDetailsPanel();

        // The settings are set to null when the notional field is not on the layout.
        if ( notionalValueField != null )
        {
            if (isLayoutFieldUsed("field.notionalValue") )
                notionalValueField.setNotionalValueSettings( customTicket.getNotionalValueSettings() );
            else
                notionalValueField.setNotionalValueSettings( null );
        }


        // tab out of the size field on multiplier keys, if configured
        if ( getSizeField() != null )
            getSizeField().setTabOutOnMultiplierKeys( customTicket.isTabOutOnSizeMultiplierKeys());

        initCreateTargetField(createTargetField, customTicket);

        return mainCustomTicketPanel;
    }



    private void applyAfterSendActions( int tradeType){

        // The compliance override is deselected after every send so it never carries over to the
        // next order.
        complianceOverrideCheckBox.setSelected( false) ;
        super.clearAfterSendPMSCompliancePlugin();


         // Only a custom-layout ticket applies its on-send options. Every other morph just moves
         // focus back to the symbol field.
         if ( OEViewMorph.STANDARD_CUSTOM == viewMorph && customTicket != null )
         {

                OECustomTicket.OnSendOptions onSend = customTicket.getOnSendOptions();

                if ( onSend.isShowVisualEffectOnSend() && sweepOverLayerUI != null)
                {
                    // sweepOverLayerUI is only set once layoutCustomTicket has run, hence the null
                    // check. The wave takes the colour of the sent trade type.
                    sweepOverLayerUI.triggerWave( getTradeTypeColor( tradeType));
                }

                if ( onSend.isPlaySoundEffectOnSend() )
                {
                }

                // Clear Sequence:
                // - Handle Clear Actions
                // - Update Fields
                // - Set Focus

                // handle clear
                //  - if clear ticket, then don't do anything else, as the fields are all nulled
                //  - if clear other fields then just clear the ones we are told to clear (handled individually in each case below)


                boolean ticketCleared = false;

                // first clear the whole ticket, if specified
                if ( onSend.isClearTicketOnSend() && !isOEMontage())
                {
                    // The whole ticket is never cleared in montage mode. Clearing it suppresses
                    // the default and symbol/trade type steps below.
                    clearTicketAction();
                    ticketCleared = true;
                }

                // no need to do the other defaults on send if the whole ticket was cleared

                if (!ticketCleared )
                {
                    // second, apply defaults to other fields
                    if (onSend.isCycleDefaultsOnSend())
                    {
                        // Cycling all defaults takes precedence over resetting only the size. Both
                        // are skipped when the whole ticket was cleared.
                        resetDefaults();
                    }
                    else if ( onSend.isDefaultSizeOnSend() )
                    {
                        resetDefaultSize();
                    }
                }


                // next clear specific fields
                if (!ticketCleared && onSend.isClearSymbolOnSend() && !isOEMontage())
                {
                    // Clearing the symbol also clears the notional value. It is skipped in montage
                    // mode and when the ticket was already cleared.
                    jtfSymbol.setText("");
                    notionalValueField.clear();
                }

                // Index -1 leaves the combo with no selection. This applies only when the combo is
                // on the layout.
                if (isLayoutFieldUsed("field.tradeType.combo"))
                    if (!ticketCleared && onSend.isClearTradeTypeOnSend())
                        jcbTradeType.setSelectedIndex(-1);

                // Unlike the symbol and trade type, held is cleared even when the whole ticket was
                // already cleared.
                if (isLayoutFieldUsed("checkbox.held"))
                    if (onSend.isClearHeldOnSend())
                        jcbHeld.setHeld(false);



                // special case -- if it is a set size on send, make sure those reach down to trade fields just like the defaults did
                if (onSend.isSetSizeOnSend())
                {
                    // This runs even when the ticket was cleared or defaults were cycled, so a
                    // fixed size on send overrides whatever size those steps left. Plugins are
                    // told the value read back from the spinner.
                    int size = onSend.getSizeOnSendValue();
                    jtfSize.setValue(Double.valueOf(size));
                    notifyPlugins(this, new AutoPluginActionEvent(jtfSize, 4, String.valueOf(jtfSize.getDouble())));
                }

                // Special handling instructions are refreshed for the current destination after
                // the fields above may have changed.
                updateSpecialHandlingInstructions(getSelectedDestination(), true);

                // now for the focus -- take a new special hint, if we have it
                // otherwise just use the normal fallback path
                Component focusComp = null;

                if (onSend.isFocusOnSend() )
                {

                    String field = onSend.getFocusOnSendField();
                    if (Util.isNotEmpty(field))
                    {
                        Map<String, OECustomTicketLayoutField> comps = getLayoutComponentMap();
                        OECustomTicketLayoutField focusField = comps.get(field);
                        if (focusField != null)
                            focusComp = focusField.getFieldComponent();
                    }
                }
                // Focus falls back to the symbol field when focus on send is off, no field key is
                // set, or the key is not in the layout map.
                if (focusComp == null)
                    focusComp = jtfSymbol;

                // The size/leaves composite is not itself a focus target, so focus goes to the
                // size spinner inside it.
                if (focusComp == sizeLeavesFields)
                    focusComp = jtfSize;

                final Component focus = focusComp;


                // Focus is requested later on the event queue, so it lands after the field updates
                // made during this send.
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        focus.requestFocus();
                    }
                });
            }
            else
            {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        jtfSymbol.requestFocusInWindow();
                    }
                });
            }

            // clear the account after the send.
            if (UserData.getMasterUser().isFeatureEnabled( 109 ) )
                clearAccount();


    };


    /**
     * The codes match those given to the trade type buttons above. Any other code yields light
     * gray.
     */
    private Color getTradeTypeColor( int tradeType){

        Color color = Color.LIGHT_GRAY;

        if ( tradeType == 1)
        {
            color = jbBuy.getBackground();
        }
        else if ( tradeType == 99 )
        {
            color = jbBuyCover.getBackground();
        }
        else if ( tradeType == 2 )
        {
            color = jbSell.getBackground();
        }
        else if ( tradeType == 3 )
        {
            color = jbSellShort.getBackground();
        }
        else if ( tradeType == 6 )
        {
            color = jbSSX.getBackground();
        }


        return color;
    }


    /**
     * This never returns null. Without a ticket button bar it returns an empty horizontal box
     * panel.
     */
    protected JPanel layoutButtonsPanelCustom()
    {
        Map<String,OECustomTicketLayoutField> comps = getLayoutComponentMap();

        JPanel panel = customTicket.layoutButtonBar(comps);
        if (panel != null)
            return panel;

        JPanel buttonsPanel = new JPanel();
        buttonsPanel.setLayout( new BoxLayout(buttonsPanel, BoxLayout.X_AXIS));

        return buttonsPanel;
    }

    /**
     * The expand panel starts hidden.
     */
    protected JPanel layoutExpandPanelCustom() {
        JPanel panel =  new JPanel(new FormLayout("fill:default:grow","fill:pref:grow"));
        panel.setVisible( false );
        return panel;
    }


    /**
     * A change order always gets a button bar. A custom morph without a ticket, SIMPLE, or an
     * unlisted morph gets none otherwise.
     */
    protected boolean hasButtonBar()
    {
        boolean hasButtonBar = false;
        if (  OEViewMorph.STANDARD_CUSTOM.equals(viewMorph))
        {
            if ( customTicket != null)
                hasButtonBar = customTicket.hasButtonBar();
        }
        else if ( OEViewMorph.SIMPLE.equals(viewMorph) )
        {
            hasButtonBar = false;
        }
        else if ( OEViewMorph.STANDARD.equals(viewMorph))
        {
            hasButtonBar = true;
        }
        else if (OEViewMorph.STANDARD_2.equals(viewMorph) )
        {
            hasButtonBar = true;
        }
        else if ( OEViewMorph.JANESTREET.equals(viewMorph))
        {
            hasButtonBar = true;
        }

        return hasButtonBar || isChangeOrder;
    }


    /**
     * The default is true, so an unlisted morph, or a custom morph before customTicket is set,
     * reports every key as used.
     */
    public boolean isLayoutFieldUsed( String layoutFieldKey)
    {
        boolean used = true; // default is true

        if (  OEViewMorph.STANDARD_CUSTOM.equals(viewMorph))
        {
            if ( customTicket != null)
                used = customTicket.containsFieldKey(layoutFieldKey);
        }
        else if ( OEViewMorph.SIMPLE.equals(viewMorph) )
        {
            // SIMPLE uses this fixed set of 12 keys. The big-button variants are not among them.
            used = layoutFieldKey.equals("button.buy") ||
                    layoutFieldKey.equals("button.buycover") ||
                    layoutFieldKey.equals("field.symbol") ||
                    layoutFieldKey.equals("field.size") ||
                    layoutFieldKey.equals("field.limit.price") ||
                    layoutFieldKey.equals("field.destination") ||
                    layoutFieldKey.equals("button.sell") ||
                    layoutFieldKey.equals("button.sellshort") ||
                    layoutFieldKey.equals("field.order.type") ||
                    layoutFieldKey.equals("field.expire")
                    || layoutFieldKey.equals("field.display.offset")
                    || layoutFieldKey.equals("field.display");
        }
        else if ( OEViewMorph.STANDARD.equals(viewMorph) ||  OEViewMorph.STANDARD_2.equals(viewMorph)) {

            // STANDARD and STANDARD_2 share one field list. Only JANESTREET passes true.
            List<String> usedList = getStdAltProTicketFields(false);
            used = usedList.contains(layoutFieldKey);
        } else if(OEViewMorph.JANESTREET.equals(viewMorph)){
            List<String> usedList = getStdAltProTicketFields(true);
            used = usedList.contains(layoutFieldKey);
        }

        return used;
    }



}
