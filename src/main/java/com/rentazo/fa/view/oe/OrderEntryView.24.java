package com.rentazo.fa.view.oe;
import com.rentazo.fa.data.attribute.StringAttribute;
import com.rentazo.fa.data.oe.OEAutoBorrowProvider;
import com.rentazo.fa.data.oe.OEFieldDestination;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OESubAccountsData;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.SettlementType;
import com.rentazo.fa.data.oe.orderlibrary.OrderAttributes;
import com.rentazo.fa.resources.oe.OrderEntryConstants;
import com.rentazo.fa.view.HasExampleImportTemplate;
import com.rentazo.fa.view.PriceIncrementEditor;
import com.rentazo.fa.view.RESTExampleImportTemplate;
import com.rentazo.fa.view.SizeIncrementEditor;
import com.rentazo.fa.view.SymbolTextFieldChangedListener;
import com.rentazo.fa.view.action.OKButtonNotifier;
import com.rentazo.fa.view.autoborrow.AutoBorrowData;
import com.rentazo.fa.view.autoborrow.AutoBorrowSingleOrderModel;
import com.rentazo.fa.view.common.ui.EnumComboBox;
import com.rentazo.fa.view.laf.LAFFocusCheckBox;
import com.rentazo.fa.view.oe.algo.AlgoStrategyComboBox;
import com.rentazo.fa.view.oe.calculator.QuantityCalculatorListener;
import com.rentazo.fa.view.oe.currencies.ActiveCurrencyComboBox;
import com.rentazo.fa.view.oe.customTicket.cm.OECustomTicket;
import com.rentazo.fa.view.oe.futures.SpinnerSkin;
import com.rentazo.fa.view.oe.pretrade.PretradeSizeInterface;
import com.rentazo.fa.view.oe.pretrade.alert.PretradeAlertListener;
import com.rentazo.util.Util;
import java.util.ArrayList;
import java.util.List;
import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JTextField;

/**
 * Base order entry ticket that owns the shared entry widgets, the short locate and auto-borrow
 * state, and the broker strategy parameters panel.
 */
@SuppressWarnings("unchecked")
abstract public class OrderEntryView extends com.rentazo.fa.view.oe.OEView
        implements OrderEntryConstants,
        SymbolTextFieldChangedListener, OKButtonNotifier,
        PretradeSizeInterface, PretradeAlertListener, QuantityCalculatorListener,
        HasExampleImportTemplate, RESTExampleImportTemplate {

	/**
	 * The combo boxes get this view before its constructor has finished, so they must not depend
	 * on fields declared further down during their own construction.
	 */
	protected final OrderTypeComboBox jcbOrderType = new OrderTypeComboBox(this);

	protected final NeoDestinationComboBox jcbDestination = new NeoDestinationComboBox(this);

    protected final AlgoStrategyComboBox jcbSubDestination = new StrategyComboBox();

	protected final SpinnerSkin.StyledSizeSpinner jtfSize = SpinnerSkin.createStyledSizeSpinner(SpinnerSkin.Style.NORMAL, 5);
    protected final SpinnerSkin.StyledPriceSpinner jtfLimitPrice = SpinnerSkin.createStyledPriceSpinner(SpinnerSkin.Style.NORMAL, 6, false);
    protected final SpinnerSkin.StyledPriceSpinner jtfLimitPriceBuy = SpinnerSkin.createStyledPriceSpinner(SpinnerSkin.Style.NORMAL, 6, false);
    protected final SpinnerSkin.StyledPriceSpinner jtfLimitPriceSell = SpinnerSkin.createStyledPriceSpinner(SpinnerSkin.Style.NORMAL, 6, false);
    protected final SpinnerSkin.StyledPriceSpinner jtfStopPrice = SpinnerSkin.createStyledPriceSpinner(SpinnerSkin.Style.NORMAL, 6, false);
    protected final SpinnerSkin.StyledINCASpinner jtfReserve = SpinnerSkin.createStyledINCASpinner(SpinnerSkin.Style.NORMAL, 5);
    protected final LAFFocusCheckBox jcbReserve = new LAFFocusCheckBox(OrderEntryStrings.DISPLAY_STRING);

    protected final JComboBox jcbPegging = new JComboBox();
    protected final PriceIncrementEditor jtfPegOffset = new PriceIncrementEditor(false, 4);
    // minimum fill
    protected final INCAIncrementMinFillEditor jtfMinFill = new INCAIncrementMinFillEditor();
    protected final OETermComboBox jcbExpire = new OETermComboBox(this);
    protected final com.rentazo.fa.view.oe.currencies.ActiveCurrencyComboBox jcbSettleCcy = new ActiveCurrencyComboBox(true);
    protected final EnumComboBox<SettlementType> jcbSettleType = new EnumComboBox<>(SettlementType.class, true);

    // toggle buttons
    private final List<TradeTypeToggleButton> tradeTypeToggleButtons = new ArrayList<>();
    protected final TradeTypeToggleButton buyToggle = new TradeTypeToggleButton(OrderEntryStrings.BUY_BUTTON_STRING, "button.buy", 1, jbBuy);
    protected final TradeTypeToggleButton sellToggle = new TradeTypeToggleButton(OrderEntryStrings.SELL_BUTTON_STRING, "button.sell", 2, jbSell);
    protected final TradeTypeToggleButton shortToggle = new TradeTypeToggleButton(OrderEntryStrings.SSELL_BUTTON_STRING, "button.sellshort", 3, jbSellShort);
    protected final TradeTypeToggleButton buyCoverToggle = new TradeTypeToggleButton(OrderEntryStrings.BCOVER_BUTTON_STRING, "button.buycover", 99, jbBuyCover);

    protected final SideToggleButton buySidesToggle = new SideToggleButton(false);
    protected final SideToggleButton sellSidesToggle = new SideToggleButton(true);

    private final List<SidePlusPriceButton> sidePlusPriceButtons = new ArrayList<>();

	/**
	 * fields for numbered widgets
	 */
	protected final JTextField memoTextField = new JTextField();
	protected final JTextField customText1 = new JTextField();
	protected final JTextField customText2 = new JTextField();
	protected final JTextField customText3 = new JTextField();

	// sub account field
	protected final SubAccountComboBox subAccountCombo = new SubAccountComboBox();

	// discretionary fields
	protected final LAFFocusCheckBox jcbDiscrQty = new LAFFocusCheckBox(OrderEntryStrings.DISCR_QTY_STRING);
	protected final LAFFocusCheckBox jcbDiscrOffset = new LAFFocusCheckBox(OrderEntryStrings.DISPLAY_OFFSET_STRING);
	protected final com.rentazo.fa.view.SizeIncrementEditor jtfDiscrQty = new SizeIncrementEditor(5);
	protected final PriceIncrementEditor jtfDiscrOffset = new PriceIncrementEditor(false, 5);

	protected final JComboBox jcbNewPriority = new JComboBox(OrderEntryView.priorityList);

	/**
	 * short locate fields
	 */
	protected class ShortLocateFields implements AutoBorrowSingleOrderModel {
		private boolean locateSupported = false;
		private boolean autoBorrowSupported = false;
		private int lastApprovedSize = 0;

		/**
		 * checkInit() runs before the flags are read, so they are never read before that call.
		 */
		public boolean shouldShowAutoLocate() {
			checkInit();
			return locateSupported && autoBorrowSupported;
		}

		/**
		 * The auto-borrow provider can be changed only on a new order, never while changing an
		 * existing one.
		 */
		public boolean allowProviderChange() {
			return !isChangeOrder;
		}

		/**
		 * Clears the short locate when the new provider's locate id differs from it, ignoring
		 * case. "AUTO" and a null provider leave it unchanged. getShortLocate() must not return
		 * null here.
		 */
		public void autoBorrowProviderChanged(OEAutoBorrowProvider provider) {
			String shortLocate = getShortLocate();
			if (!shortLocate.equalsIgnoreCase("AUTO") && provider != null
				 && !shortLocate.equalsIgnoreCase(provider.getLocateId())) {
				setShortLocate("");
			}
		}

		/**
		 * A failed locate leaves every field as it was. A successful one fills in the locate and
		 * approval code and sets the order size to the approved quantity, which is also kept in
		 * lastApprovedSize.
		 */
		public void autoLocateComplete(boolean success, AutoBorrowData data) {
			if (success) {
				setOEActionShortLocate(data.getShortLocate());
				setOEActionApprovalCode(data.getLoanReferenceId());
				lastApprovedSize = data.getApprovedQuantity();
				jtfSize.setValue(data.getApprovedQuantity());
			}
		}

		/**
		 * Any clear empties the short locate, whatever data holds.
		 */
		public void autoLocateCleared(AutoBorrowData data) {
			setShortLocate("");
		}
	}

	protected ShortLocateFields shortLocateFields = new ShortLocateFields();
	private boolean isChangeOrder = false;

	private final AlgoParameterFieldsPanel algoStrategyParametersPanel = new AlgoParameterFieldsPanel(this);
	protected final OEView.OEViewMorph viewMorph;

  private OECustomTicket customTicket = null;

	/**
	 * Order matters here. The strategy view is rebuilt first because the panel reads
	 * currentAlgoStrategyView. Order types and strategy values follow the new destination. The
	 * frame is packed only after the panel has changed size, and the OK button is notified last.
	 */
	protected void updateBrokerStrategySettingsPanel(final OEFieldDestination dest, final String code) {
        enableSendButtons(true);
	    updateAlgoStrategyFieldsView(this, getSymbolData(), dest, code, isChangeTicket(), null);

	    if (algoStrategyParametersPanel != null) {
    	    boolean show = true;
    	    if (currentAlgoStrategyView == null) {
    	        show = false;
    	    } else if (isCustomDest && !isViewableParams) {
    	        show = false;
    	    }

            if (show) {
    	        algoStrategyParametersPanel.updateAlgoStrategyView(currentAlgoStrategyView);
    	        // With a button bar, the panel gets 5 pixels of top padding as well as the bottom
    	        // padding.
    	        if (hasButtonBar()) {
    	            algoStrategyParametersPanel.setBorder(BorderFactory.createEmptyBorder(5, 0, 5, 0));
    	        } else {
    	            algoStrategyParametersPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 5, 0));
    	        }
    	    } else {
    	        algoStrategyParametersPanel.updateAlgoStrategyView(null);
    	        algoStrategyParametersPanel.setBorder(BorderFactory.createEmptyBorder());
    	    }
	    }

	    checkUpdateStrategyOrderTypes(dest);

        notifyAlgoStrategyValues();

    	// fit frame size
	    packVertically();
	    notifyOKButton();
	}

	@Override
    protected void refreshSummaryView() {
	    // Instance field initializers run after the superclass constructor. This null check, and
	    // the ones below, protect calls made while OEView is still being constructed.
	    if (algoStrategyParametersPanel != null) {
	        algoStrategyParametersPanel.refreshSummary();
	    }
	}

	@Override
    protected void loadAlgoFieldsFromMessage(OEMessage msg) {
	    super.loadAlgoFieldsFromMessage(msg);
        if (algoStrategyParametersPanel != null) {
            algoStrategyParametersPanel.refreshSummary();
        }
	}

    /**
     * Reports expanded until the panel exists. After that the panel's own mode decides.
     */
    @Override
    public boolean isBrokerFieldsExpanded() {
        boolean expanded = true;
        if (algoStrategyParametersPanel != null) {
            return algoStrategyParametersPanel.isExpandedMode();
        }
        return expanded;
    }
    @Override
    public void setBrokerFieldsExpanded(boolean expanded) {
        super.setBrokerFieldsExpanded(expanded);
        if (algoStrategyParametersPanel != null) {
            algoStrategyParametersPanel.setExpandedMode(expanded);
        }
    }

    @Override
	public com.rentazo.fa.view.oe.NeoDestinationComboBox getDestinationCB() {
		return jcbDestination;
	}

    @Override
	public com.rentazo.fa.view.oe.algo.AlgoStrategyComboBox getExDestCB() {
		return jcbSubDestination;
	}

    @Override
	public com.rentazo.fa.view.oe.OrderTypeComboBox getOrderTypeCB() {
		return jcbOrderType;
	}

    @Override
	public JComboBox getPeggingCB() {
		return jcbPegging;
	}

    @Override
	public com.rentazo.fa.view.PriceIncrementEditor getPegOffsetField() {
		return jtfPegOffset;
	}

    @Override
	public PriceIncrementEditor getLimitPriceField() {
        return jtfLimitPrice;
    }

    /**
     * The plain limit price field is always first. The buy and sell fields are added only when the
     * layout uses them, so the list has one to three entries.
     */
    @Override
    public List<PriceIncrementEditor> getLimitPriceFields() {
        List<PriceIncrementEditor> list = new ArrayList();
        list.add(jtfLimitPrice);
        if (isBuyLimitPriceFieldUsed()) {
            list.add(jtfLimitPriceBuy);
        }
        if (isSellLimitPriceFieldUsed()) {
            list.add(jtfLimitPriceSell);
        }
        return list;
    }

	@Override
	public PriceIncrementEditor getStopPriceField() {
		return jtfStopPrice;
	}

    public PriceIncrementEditor getDiscrOffsetField() {
		return jtfDiscrOffset;
	}

    @Override
    public SizeIncrementEditor getDiscrQtyField() {
		return jtfDiscrQty;
	}

    @Override
    public INCAIncrementEditor getReserveField() {
		return jtfReserve;
	}

    @Override
    public com.rentazo.fa.view.oe.OETermComboBox getExpireCB() {
		return jcbExpire;
	}

    @Override
    public INCAIncrementEditor getMinFillField() {
		return jtfMinFill;
	}

    public JComboBox getPriorityCB() {
		return jcbNewPriority;
	}

    @Override
    public SizeIncrementEditor getSizeField() {
		return jtfSize;
	}

	public void setOEActionShortLocate(String shortLocate) {
		shortLocateFields.setOEActionShortLocate(shortLocate);
	}

	public String getOEActionShortLocate() {
		return shortLocateFields.getOEActionShortLocate();
	}

	public void setOEActionApprovalCode(String approvalCode) {
		shortLocateFields.setOEActionApprovalCode(approvalCode);
	}

	public String getOEActionApprovalCode() {
		return shortLocateFields.getOEActionApprovalCode();
	}

	public JCheckBox getReserveCheckBox() {
		return jcbReserve;
	}

	public JCheckBox getDiscrOffsetCheckBox() {
		return jcbDiscrOffset;
	}

	public JCheckBox getDiscrQtyCheckBox() {
		return jcbDiscrQty;
	}

	public com.rentazo.fa.view.oe.currencies.ActiveCurrencyComboBox getSettlementCcyCB() {
		return jcbSettleCcy;
	}

	public EnumComboBox getSettlementTypeCB() {
		return jcbSettleType;
	}

	/**
	 * Loads sub account, custom text and memo fields from the action's attributes. Returns an
	 * error message, or null when there is nothing to report.
	 */
	public String setOEActionSubAccountRelatedFields(OrderAttributes attrs) {
        String ret = null;
        StringAttribute attr = null;

        if ((OESubAccountsData.isFeatureEnabled()) && isLayoutFieldUsed("field.subAccount")) {
            attr = (StringAttribute) attrs.get(1327);
            if (attr != null) {
                // sub account is set
                customText1.setText("");
                customText2.setText("");
                customText3.setText("");
                memoTextField.setText("");
                boolean loadedSuccess = subAccountCombo.loadFromAttributes(attrs);

                // A failed load with no selection is the only case that yields a message. If
                // something is still selected, the dependent fields are refreshed.
                if (subAccountCombo.getSelectedIndex() != -1) {
                    updateSubAccountDependentFields();
                } else if (loadedSuccess == false) {
                    ret = "The SubAccount configured in the action is not available.";
                }
            }
        }

        // These run after the sub account load, so attribute values here take precedence over the
        // texts the sub account set.
        if (isLayoutFieldUsed("field.custom.text1")) {
            setCustomTextFromAttr(customText1, attrs.get(1318));
        }

        if (isLayoutFieldUsed("field.custom.text2")) {
            setCustomTextFromAttr(customText2, attrs.get(1319));
        }

        if (isLayoutFieldUsed("field.custom.text3")) {
            setCustomTextFromAttr(customText3, attrs.get(1563));
        }

        if (isLayoutFieldUsed("field.memo")) {
            attr = (StringAttribute) attrs.get(883);

            if (attr != null) {
                String memo = attr.toString();

                // An empty memo attribute leaves the memo field as it is. The caret goes to 0 so a
                // long memo shows from its beginning.
                if (Util.isNotEmpty(memo)) {
                    memoTextField.setText(memo);
                    memoTextField.setCaretPosition(0);
                }
            }
        }

        return ret;
    }

    public boolean isCustomTicket() {
      // The constant is compared first, so a null viewMorph gives false rather than an exception.
      return OEViewMorph.STANDARD_CUSTOM.equals(viewMorph) && customTicket != null;
    }

    /**
     * Does nothing outside a custom ticket. Button states are refreshed before each side toggle
     * copies the enabled state of its matching trade toggle. Colors are updated last so they
     * reflect that state.
     */
    protected void updateSideButtons() {
      if (! isCustomTicket()) {
        return;
      }

      updateTradeButtonsForCreateTargetState();

      for (SidePlusPriceButton button : sidePlusPriceButtons) {
        button.updateState();
      }
      for (TradeTypeToggleButton button : tradeTypeToggleButtons) {
        button.updateState();
      }
      // A side toggle that is neither of the two trade types it checks keeps its current enabled
      // state.
      if (buySidesToggle.isBuy()) {
          buySidesToggle.setEnabled(buyToggle.isEnabled());
      } else if (buySidesToggle.isBuyCover()) {
          buySidesToggle.setEnabled(buyCoverToggle.isEnabled());
      }
      if (sellSidesToggle.isSell()) {
          sellSidesToggle.setEnabled(sellToggle.isEnabled());
      } else if (sellSidesToggle.isSellShort()) {
          sellSidesToggle.setEnabled(shortToggle.isEnabled());
      }

      buySidesToggle.updateColors();
      sellSidesToggle.updateColors();
    }

    /**
     * A lighter refresh than updateSideButtons that updates only the side-plus-price buttons, and
     * also only on a custom ticket.
     */
    protected void updateSidePlusPriceButtonsPrice() {
      if (! isCustomTicket()) {
        return;
      }

      for (SidePlusPriceButton button : sidePlusPriceButtons) {
        button.updateState();
      }
    }

    private void resetSidePlusPriceButtonText() {
      for (SidePlusPriceButton button : sidePlusPriceButtons) {
        button.resetBaseText();
      }
    }
}
