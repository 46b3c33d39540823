package com.rentazo.fa.view.oe.mls.strategy;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.common.Log;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OERefIDsData;
import com.rentazo.fa.data.oe.OESubAccountsData;
import com.rentazo.fa.data.syntheticSymbol.multileg.FxRateSubscriber;
import com.rentazo.fa.data.syntheticSymbol.multileg.mls.MultiLegSpread;
import com.rentazo.fa.data.syntheticSymbol.multileg.mls.MultiLegSpreadMgr;
import com.rentazo.fa.data.syntheticSymbol.multileg.mls.jpm.JPMMLSConstants;
import com.rentazo.fa.view.autoborrow.AutoBorrowUtil;
import com.rentazo.fa.view.common.ui.CollapsiblePanel;
import com.rentazo.fa.view.common.ui.NColoredButton;
import com.rentazo.fa.view.common.ui.NLabel;
import com.rentazo.fa.view.oe.futures.SizeButtonGrid;
import com.rentazo.fa.view.oe.futures.SpinnerSkin;
import com.rentazo.fa.view.oe.mls.MLSPrefsPanel;
import com.rentazo.fa.view.oe.mls.MLSTargetManager;
import com.rentazo.fa.view.oe.mls.MLSTicketView;
import com.rentazo.fa.view.oe.pairs.AbstractMultiLegTicket;
import com.rentazo.fa.view.oe.pairs.FieldInteraction;
import com.rentazo.fa.view.oe.pairs.MultiLegTicket;
import com.rentazo.fa.view.oe.pairs.PairsAttributeChangeEventManager;
import com.rentazo.fa.view.oe.pairs.PairsLeg;
import com.rentazo.fa.view.oe.pairs.PairsMktDataListener;
import com.rentazo.fa.view.oe.pairs.PairsModel;
import com.rentazo.fa.view.oe.pairs.attributes.PairsAttribute;
import com.rentazo.fa.view.oe.pairs.attributes.PairsBasketAttribute;
import com.rentazo.fa.view.oe.pairs.attributes.SpinnerBasketAttribute;
import com.rentazo.fa.view.oe.pairs.attributes.StringLegAttribute;
import com.rentazo.fa.view.oe.pairs.attributes.SymbolLegAttribute;
import com.rentazo.fa.view.oe.pairs.attributes.TimeBasketAttribute;
import com.rentazo.util.StringOut;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Base MLS strategy ticket. It builds the quantity, price and side controls on top and the
 * strategy parameters below, and keeps Ref IDs and sub-accounts in step with the selected account.
 */
public class JPMMLSBaseStrategyTicket extends AbstractMultiLegTicket
                                      implements PairsMktDataListener, ChangeListener, FxRateSubscriber.Listener, JPMMLSConstants {

    private CellConstraints cc = new CellConstraints();
    protected MLSTargetSummaryPanel targetSummaryPanel;
    protected MLSTargetManager targetManager = null;
    protected PairsBasketAttribute spreadPriceAttr;
    protected SpinnerBasketAttribute pctVolAttr;
    protected TimeBasketAttribute startTimeAttr, endTimeAttr;
    protected SpinnerBasketAttribute maxClipPctAttribute, maxClipQtyAttribute;
    protected SpinnerBasketAttribute minClipPctAttribute, minClipQtyAttribute;
    protected PairsAttribute suppressHeadQtyAttribute;
    protected JCheckBox cbxMaxClipPct, cbxMaxClipQty;
    NLabel lblSpreadName;
    NLabel lblWarningText;

    protected List<FieldInteraction> fieldInteractions = new ArrayList<FieldInteraction>();

    protected MultiLegSpread spread;
    protected boolean isLegQtyEditable = false;
    protected boolean isLegQtyDefaultEnabled = true;

    protected boolean showPrice = false;
    protected boolean showActivationRule = false;
    protected boolean showTicksAway = false;
    protected SizeButtonGrid sizeButtonGrid = null;
    protected SpinnerSkin.StyledSizeSpinner sizeField;
    protected SpinnerSkin.StyledPriceSpinner priceField;
    protected JRadioButton buyRadio;
    protected JRadioButton sellRadio;
    protected NColoredButton buySellButton;
    protected JCheckBox cbxEnableLegQtys;
    private boolean isSubAccountRequired = false;
    private ActionListener acctListener;

    /**
     * Needs sizeButtonGrid, which getTopPanel creates, so the top panel must be built before this
     * runs. While leg quantities are editable, the shared size controls are disabled and the flag
     * below is set to "Y".
     */
    protected void handleEnableLegQtysChanged() {
        boolean editLegQty = cbxEnableLegQtys.isSelected();
        sizeButtonGrid.setEnabled(!editLegQty);
        sizeField.setEnabled(!editLegQty);
        java.util.List<PairsLeg> legs = getModel(false).getLegs();

        for (PairsLeg leg : legs) {

            PairsAttribute sharesAttr = leg.getLegAttribute("Qty");
            // Only legs still at zero are filled from the size field, and only when it holds a
            // positive amount. Quantities already entered are kept.
            if (sharesAttr.getIntegerValue() == 0) {
                Long qty = ((Number)sizeField.getValue()).longValue();
                if (qty > 0)
                    sharesAttr.setValue(qty.intValue());
            }
            sharesAttr.setEditable(editLegQty);
        }

        suppressHeadQtyAttribute.setValue(editLegQty ? "Y" : "N");
    }

    /**
     * Leaves Ref IDs untouched when there is no spread or ticket view, when no per-account Ref IDs
     * are configured, or while replacing an order.
     */
    protected void accountChangedInitRefIDByAccount()
    {
        if ((spread == null) || !OERefIDsData.hasRefIdByAccount() || (ticketView == null) || ticketView.isReplaceMode()) {
            return;
        }

        for (int leg = 0; leg < spread.getLegCount(); ++leg) {
            PairsAttribute pa = getAttr(leg, "<html>Ref ID</html>");
            OEMessageAccount acct = ticketView.getToolBar().getAccountComboBox().getSelectedAccount();
            String[] refIDArray = OERefIDsData.getRefIdByAccount(acct);
            // An account with no Ref IDs of its own falls back to the full list, including the IDs
            // read from file.
            if ((refIDArray == null) || (refIDArray.length <= 0)) {
                refIDArray = OERefIDsData.getRefIDsIncludingOnesFromFile();
            }
            ArrayList<String> list = new ArrayList<String>(refIDArray.length);
            for (String refId : refIDArray) {
                // Entries marked with a leading "*" lose the first "*" and surrounding spaces. For
                // example, " *ABC" becomes "ABC".
                if (refId.trim().startsWith("*")) {
                    list.add(refId.replaceFirst("\\*", " ").trim());
                } else {
                    list.add(refId.trim());
                }
            }
            ((StringLegAttribute) pa).setPopupHelp(list.toArray(new String[list.size()]));   // init account-specific pop-up
            String defaultRefID = OERefIDsData.getDefaultIDorEmpty(acct);
            Object value = spread.getAttribute(leg, "Ref_ID");
            // A leg's existing Ref ID is kept only when it is a non-blank String found in the
            // list. The lookup uses the untrimmed value, so one with surrounding spaces falls back
            // to the account default.
            if ((value instanceof String) && (value.toString().trim().length() > 0) && list.contains(value)) {
                defaultRefID = value.toString().trim();
            }
            pa.setValue(defaultRefID);
        }
    }

    /**
     * The sub-account requirement comes from the bit with value 2 in the account's misc flags. No
     * account means it is not required.
     */
    void accountChangedCheckSubAccountItems()
    {
        if (ticketView == null) return;
        StringOut.println("Account changed - checking if SubAccount required");

        boolean prevReq = isSubAccountRequired;
        boolean nowReq = prevReq;

        OEMessageAccount acct = ticketView.getToolBar().getAccountComboBox().getSelectedAccount();


        if (acct == null)
        {
            nowReq = false;
        }
        else {
            try {
                int flag = acct.getAccountMiscFlags();
                nowReq = (((flag & 2) == 2));
            } catch (Exception e) {
                StringOut.printException(e);
            }
        }


        // Sub-accounts are rebuilt when the requirement flips. Otherwise they are rebuilt only for
        // an account with its own sub-accounts configured, outside replace mode.
        if (prevReq != nowReq)
        {
            isSubAccountRequired = nowReq;
            initSubAccounts(nowReq);
        }
        else if (
                (acct != null)
             && (spread != null)
             && OESubAccountsData.hasSubAccountsByAccountConfigured(acct)
             && (ticketView != null)
             && !ticketView.isReplaceMode()
        ) {
            // even if the flag setting has not changed, still need to render sub-accounts as they may differ for this account
            initSubAccounts(isSubAccountRequired, true);
        }

    }

    /**
     * Keeps max clip qty at or below size, and min clip qty at or below the resulting max. For
     * example, if max is 500 and size is 300, max becomes 300 and both bounds are 300. If size is
     * 800 instead, max stays 500 with bound 800, and the min bound is 500. When no max is set,
     * both bounds are size.
     */
    public void updateMinMax(int size) {
        if(maxClipQtyAttribute.getIntegerValue() != null){
            int currentMaxValue = ((Number) maxClipQtyAttribute.getIntegerValue()).intValue();

            if (size < currentMaxValue){
                currentMaxValue = size;
                maxClipQtyAttribute.setValue(size);
                Log.ui(this, "max order size: %d", size);
            }
            Log.ui(this, "max possible order size: %d", size);
            maxClipQtyAttribute.setMax(size);
            minClipQtyAttribute.setMax(currentMaxValue);

        } else {
            Log.ui(this, "max possible order size: %d", size);
            maxClipQtyAttribute.setMax(size);
            minClipQtyAttribute.setMax(size);
        }

    }

    /**
     * Each call replaces the model with a new PairsModel for this ticket id.
     */
    @Override
    public void setTicketView(MultiLegTicket ticketView) {
        this.ticketView = ticketView;
        setModel(new PairsModel(getTicketId(), false, this));
    }

    /**
     * Side and symbol are always locked, and the leg Qty follows isLegQtyEditable. When it is
     * editable, the default checkbox state is applied and editing starts at row 0, column 2.
     */
    @Override
    public void postInit() {
        java.util.List<PairsLeg> legs = getModel(false).getLegs();

        for (PairsLeg leg : legs) {
            leg.getLegAttribute("Side").setEditable(false);
            leg.getLegAttribute(SymbolLegAttribute.NAME).setEditable(false);
            leg.getLegAttribute("Qty").setEditable(isLegQtyEditable);
        }

        handleEnableLegQtysChanged();

        if (isLegQtyEditable) {
            cbxEnableLegQtys.setSelected(isLegQtyDefaultEnabled);
            editCellAt(0, 2);
        }


        useHorizontalScrollbar();
        setInTheMoneyDisplay();
    }

    /**
     * In target modes, side, account and Ref ID are fixed for the whole ticket and for each leg.
     */
    @Override
    public void postInitTarget() {
        buyRadio.setEnabled(false);
        sellRadio.setEnabled(false);
        ticketView.getToolBar().getAccountComboBox().setEnabled(false);
        ticketView.getToolBar().getRefIDComboBox().setEnabled(false);

        java.util.List<PairsLeg> legs = getModel(false).getLegs();
        for (PairsLeg leg : legs) {
            leg.getLegAttribute("<html>Ref ID</html>").setEditable(false);
        }
    }

    protected String getUniqueID()
    {
        return AutoBorrowUtil.getUniqueLocateId();
    }

    /**
     * Listeners are removed only if the GUI was built. fieldInteractions is nulled, so nothing may
     * use it after cleanup. The superclass cleanup runs last.
     */
    @Override
    public void cleanup() {
        if (isGUIInitialized()) {
            PairsAttributeChangeEventManager.removeMktDataChangeListener(getTicketId(), (PairsMktDataListener) this);
            MultiLegSpreadMgr.removeChangeListener((ChangeListener) this);
        }
        if (ticketView != null) {
            ticketView.getToolBar().getAccountComboBox().removeActionListener(acctListener);
        }
        if (fieldInteractions != null) {
            fieldInteractions.clear();
            fieldInteractions = null;
        }

        if (targetManager != null) {
            targetManager.dispose();
            targetManager = null;
        }
        super.cleanup();
    }

    /**
     * The order matters: mode, then radio sync, then mappings, then postInit. Target restrictions
     * are applied last, so they are not undone by postInit.
     */
    @Override
    public void switchMode(Mode newMode) {
        Log.ui(this, "mode switch " + newMode);

        setCurrentMode(newMode);
        if ((newMode == Mode.BUY || newMode == Mode.TARGET_BUY) && !buyRadio.isSelected()) {
            buyRadio.setSelected(true);
        } else if ((newMode == Mode.SELL || newMode == Mode.TARGET_SELL) && !sellRadio.isSelected()) {
            sellRadio.setSelected(true);
        }
        newMode.assignMappings(this);
        postInit();

        if (newMode == Mode.TARGET_BUY || newMode == Mode.TARGET_SELL) {
            postInitTarget();
        }

    }

    /**
     * Any orientation other than TOP or BOTTOM gets null.
     */
    @Override
    public JComponent getBasketPanel(BasketOrientation basketOrientation) {
        if (basketOrientation.equals(BasketOrientation.TOP)) {
            return getTopPanel();
        } else if (basketOrientation.equals(BasketOrientation.BOTTOM)) {
            return getBottomPanel();
        }
        return null;
    }

    protected JPanel getTopPanel() {
        CellConstraints cc = new CellConstraints();


        JPanel symbolPanel = new JPanel(new FormLayout("3dlu, default, 3dlu:grow", "5dlu, center:pref:grow, 10dlu, center:pref:grow"));
        symbolPanel.add(lblSpreadName, cc.xy(2, 2));
        symbolPanel.add(lblWarningText, cc.xy(2, 4));

        
		sizeButtonGrid = new SizeButtonGrid(SizeButtonGrid.SizeType.FUTURES) {
			@Override
			public void buttonClicked(
					boolean isClearButton,
					boolean isReplaceSizeClickMode,
					SizeButtonGrid.IntegerOrStringWrapper quantity,
					boolean isRightClick) {
				// Clicks update the size spinner within 0 to 10,000,000.
				super.updateSizeSpinnerValue(sizeField, isClearButton, isReplaceSizeClickMode, quantity, isRightClick, getSpread().getSyntheticSymbolData(), 0, 10000000);
				sizeField.requestFocusInWindow();
			}

		};

		sizeButtonGrid.setGridSize(2, 3);
		// Starts from the default futures quantities and replaces them index by index with the
		// saved MLS preferences. A null preference keeps its default. MLSPrefsPanel.keys must not
		// be longer than the defaults array, or the loop below runs past the end.
		SizeButtonGrid.IntegerOrStringWrapper[] buttonValues = new SizeButtonGrid.IntegerOrStringWrapper[SizeButtonGrid.defaultQuantitiesFutures.length];

		for (int i = 0; i < SizeButtonGrid.defaultQuantitiesFutures.length; i++) {
			buttonValues[i] = sizeButtonGrid.new IntegerOrStringWrapper(SizeButtonGrid.defaultQuantitiesFutures[i]);
		}

		for (int i = 0; i < MLSPrefsPanel.keys.length; i++) {


			String v = MLSPrefsPanel.getPreference(MLSPrefsPanel.keys[i]);
			if (v != null) {
				SizeButtonGrid.IntegerOrStringWrapper buttonText = sizeButtonGrid.new IntegerOrStringWrapper(v);

				buttonValues[i] = buttonText;
			}

		}
		sizeButtonGrid.setQuantityValues(buttonValues);



        JPanel sizeFieldPanel = new JPanel(new FormLayout("default", "3dlu, default, 2dlu, default, 3dlu"));
        sizeFieldPanel.add(new JLabel("Quantity", JLabel.CENTER), cc.xy(1, 2));
        sizeFieldPanel.add(sizeField, cc.xy(1, 4));

        JPanel priceFieldPanel = new JPanel(new FormLayout("default, 2dlu, default", "3dlu, default, 2dlu, default, 3dlu"));
        if (showPrice) {
            priceFieldPanel.add(new JLabel("Price", JLabel.CENTER), cc.xy(1, 2));
            priceFieldPanel.add(priceField, cc.xy(1, 4));

            // Price edits are copied into the spread price attribute, and the in-the-money display
            // is refreshed.
            priceField.addChangeListener(

                    new ChangeListener() {
                        public void stateChanged(ChangeEvent e) {
                            spreadPriceAttr.setValue(priceField.getValue());
                            setInTheMoneyDisplay();
                        }
                    }
            );
        }

        // When the side radios are hidden, the width of both radios is still reserved, so the
        // panel keeps its width while the row shrinks to 5 px in height.
        JPanel buySellRadioPanel = new JPanel(new FormLayout("2px:grow, default, 8dlu:grow, default, 8px:grow", "pref")) {
            @Override
            public Dimension getPreferredSize() {
                Dimension pref = super.getPreferredSize();

                if (!sellRadio.isVisible()) {
                    pref.width += sellRadio.getPreferredSize().width;
                    pref.width += buyRadio.getPreferredSize().width;
                    pref.height = 5;
                }
                return pref;
            }
        };

        buySellRadioPanel.add(buyRadio, cc.xy(2, 1));
        buySellRadioPanel.add(sellRadio, cc.xy(4, 1));

        JPanel buySellButtonPanel = new JPanel(new FormLayout("fill:default:grow", "4dlu, fill:pref:grow"));
        buySellButtonPanel.add(buySellButton, cc.xy(1, 2));

        JPanel sidePanel = new JPanel(new BorderLayout());
        sidePanel.add(buySellRadioPanel, BorderLayout.NORTH);
        sidePanel.add(buySellButtonPanel, BorderLayout.CENTER);

        // Each optional control adds a gap and a column to this spec, and nextCol below starts at
        // 6 and moves by 2 in the same order, so both sets of conditions must stay in step. With
        // both options on, the checkbox is in column 6, price in 8 and the side panel in 10. With
        // neither, the side panel lands in column 6, after the 8dlu gap.
        String colSpec = "2dlu, default, 5dlu, default, ";

        if (isLegQtyEditable) {
            colSpec += " 5dlu, default, ";
        }

        if (showPrice) {
            colSpec += " 5dlu, default, ";
        }

        colSpec += "8dlu, default, 5dlu:grow";

        JPanel fieldsPanel = new JPanel(new FormLayout(colSpec, "center:default:grow"));
        fieldsPanel.add(sizeButtonGrid, cc.xy(2, 1));
        fieldsPanel.add(sizeFieldPanel, cc.xy(4, 1));

        int nextCol = 6;

        if (isLegQtyEditable) {
            fieldsPanel.add(cbxEnableLegQtys, cc.xy(nextCol, 1, CellConstraints.DEFAULT, CellConstraints.BOTTOM));
            nextCol += 2;
        }

        if (showPrice) {
            fieldsPanel.add(priceFieldPanel, cc.xy(nextCol, 1));
            nextCol += 2;
        }

        fieldsPanel.add(sidePanel, cc.xy(nextCol, 1));

        FormLayout layout = new FormLayout("left:default, 40dlu, left:default:grow", "top:default:grow");
        JPanel panel = new JPanel(layout);

        panel.add(fieldsPanel, "1,1");
        panel.add(symbolPanel, "3,1");

        return panel;
    }

    protected JPanel getBottomPanel() {

        CellConstraints cc = new CellConstraints();

        JPanel mainPanel = new JPanel(new FormLayout("2dlu, fill:default:grow, 2dlu",
                                                     "1dlu, fill:default, 2dlu, fill:default, 2dlu, fill:default, 2dlu, fill:default, 2dlu, fill:default, 2dlu:grow"));
        mainPanel.add(getEntryFieldsPanel(), cc.xy(2, 2));

        CollapsiblePanel cp1 = new CollapsiblePanel("Better Hedges", true, 2);
        cp1.setContent(getBetterHedgesPanel());
        mainPanel.add(cp1, cc.xy(2, 4));

        CollapsiblePanel cp2 = new CollapsiblePanel("MLS Settings", true, 2);
        cp2.setContent(getSpreadParamsPanel());

        // The activation rule section is added only when the activation rule or ticks away is
        // shown.
        if (showActivationRule || showTicksAway) {
            CollapsiblePanel cp3 = new CollapsiblePanel("Activation Rule", true, 2);
            cp3.setContent(getActivationRulePanel());
            mainPanel.add(cp3, cc.xy(2, 8));
        }
        // The target summary is built only in target mode, sized by the view's target count. This
        // cast requires the view to be an MLSTicketView.
        if (((MLSTicketView)ticketView).isTargetMode()) {
            int legCount = ((MLSTicketView)ticketView).getTargetCount();
            targetSummaryPanel = getMLSTargetsPanel(legCount);
            mainPanel.add(targetSummaryPanel, cc.xy(2, 10));
        }
        return mainPanel;
    }

    protected JPanel getEntryFieldsPanel() {

        JPanel c1Panel = new JPanel(new FormLayout("right:default, 2dlu, fill:default", "fill:default, 2dlu, fill:default, 1dlu, fill:default"));
        JPanel c2Panel = new JPanel(new FormLayout("right:default, 2dlu, fill:default", "fill:default, 2dlu, fill:default"));
        JPanel c3Panel = new JPanel(new FormLayout("right:default, 2dlu, fill:default", "fill:default, 2dlu, fill:default"));
        JPanel c4Panel = new JPanel(new FormLayout("right:default, 2dlu, fill:default", "fill:default, 2dlu, fill:default"));

        //Col 1
        c1Panel.add(new JLabel(pctVolAttr.getName()), cc.xy(1, 1));
        c1Panel.add(pctVolAttr.getComponent(), cc.xy(3, 1));

        c1Panel.add(expiresTIFManager.getExpiresLabel(), cc.xy(1, 3));
        c1Panel.add(expiresTIFManager.getExpiresFields(), cc.xy(3, 3));

        // The GTD label spans all three columns of the extra row.
        c1Panel.add(expiresTIFManager.getExpireGTDLabel(), cc.xyw(1, 5, 3, CellConstraints.RIGHT, CellConstraints.TOP));

        //Col 2
        c2Panel.add(cbxMaxClipPct, cc.xy(1, 1));
        c2Panel.add(maxClipPctAttribute.getComponent(), cc.xy(3, 1));
        c2Panel.add(new JLabel(minClipPctAttribute.getName()), cc.xy(1, 3));
        c2Panel.add(minClipPctAttribute.getComponent(), cc.xy(3, 3));

        //Col 3
        c3Panel.add(cbxMaxClipQty, cc.xy(1, 1));
        c3Panel.add(maxClipQtyAttribute.getComponent(), cc.xy(3, 1));
        c3Panel.add(new JLabel(minClipQtyAttribute.getName()), cc.xy(1, 3));
        c3Panel.add(minClipQtyAttribute.getComponent(), cc.xy(3, 3));

        //Col 4
        c4Panel.add(new JLabel(startTimeAttr.getName()), cc.xy(1, 1));
        c4Panel.add(startTimeAttr.getComponent(), cc.xy(3, 1));
        c4Panel.add(new JLabel(endTimeAttr.getName()), cc.xy(1, 3));
        c4Panel.add(endTimeAttr.getComponent(), cc.xy(3, 3));

        JPanel panel = new JPanel(new FormLayout("10dlu, default, 10dlu, default, 10dlu, default, 10dlu, default, 5dlu:grow",
                                                 "3dlu, fill:default, 3dlu:grow"));
        panel.add(c1Panel, cc.xy(2, 2));
        panel.add(c2Panel, cc.xy(4, 2));
        panel.add(c3Panel, cc.xy(6, 2));
        panel.add(c4Panel, cc.xy(8, 2));

        return panel;
    }

}
