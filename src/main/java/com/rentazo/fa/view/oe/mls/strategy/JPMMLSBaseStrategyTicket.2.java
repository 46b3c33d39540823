package com.rentazo.fa.view.oe.mls.strategy;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.syntheticSymbol.multileg.FxRateSubscriber;
import com.rentazo.fa.data.syntheticSymbol.multileg.MultiLegEntity;
import com.rentazo.fa.data.syntheticSymbol.multileg.mls.MultiLegSpreadMgr;
import com.rentazo.fa.data.syntheticSymbol.multileg.mls.jpm.JPMMLSConstants;
import com.rentazo.fa.data.syntheticSymbol.multileg.pairs.PairsBundle;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.ToolBarButton;
import com.rentazo.fa.view.autoborrow.AutoBorrowUtil;
import com.rentazo.fa.view.common.ui.NColoredButton;
import com.rentazo.fa.view.common.ui.NLabel;
import com.rentazo.fa.view.common.ui.NSwingUtils;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.futures.SpinnerSkin;
import com.rentazo.fa.view.oe.mls.MLSTargetLegData;
import com.rentazo.fa.view.oe.mls.MLSTargetManager;
import com.rentazo.fa.view.oe.mls.MLSTicketView;
import com.rentazo.fa.view.oe.pairs.AbstractMultiLegTicket;
import com.rentazo.fa.view.oe.pairs.PairsAttributeChangeEventManager;
import com.rentazo.fa.view.oe.pairs.PairsMktDataListener;
import com.rentazo.fa.view.oe.pairs.PairsValueTransformer;
import com.rentazo.fa.view.oe.pairs.attributes.BooleanLegAttribute;
import com.rentazo.fa.view.oe.pairs.attributes.CheckBoxBasketAttribute;
import com.rentazo.fa.view.oe.pairs.attributes.ComboBoxBasketAttribute;
import com.rentazo.fa.view.oe.pairs.attributes.DoubleLegAttribute;
import com.rentazo.fa.view.oe.pairs.attributes.DoublePrecisionBasketAttribute;
import com.rentazo.fa.view.oe.pairs.attributes.FractionalPriceLegAttribute;
import com.rentazo.fa.view.oe.pairs.attributes.IntegerLegAttribute;
import com.rentazo.fa.view.oe.pairs.attributes.PairsAttribute;
import com.rentazo.fa.view.oe.pairs.attributes.PairsBasketAttribute;
import com.rentazo.fa.view.oe.pairs.attributes.RatioLegAttribute;
import com.rentazo.fa.view.oe.pairs.attributes.SizeLegAttribute;
import com.rentazo.fa.view.oe.pairs.attributes.SpinnerBasketAttribute;
import com.rentazo.fa.view.oe.pairs.attributes.StringLegAttribute;
import com.rentazo.fa.view.oe.pairs.attributes.TimeBasketAttribute;
import com.rentazo.fa.view.oe.pairs.table.PriceRenditor;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.Util;
import java.awt.Color;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.math.BigDecimal;
import java.math.RoundingMode;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JRadioButton;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class JPMMLSBaseStrategyTicket extends AbstractMultiLegTicket implements PairsMktDataListener, ChangeListener, FxRateSubscriber.Listener, JPMMLSConstants {
	/**
	 * A single handler shared by all instances, used for the toolbar button resources.
	 */
	protected static ResourceHandler pairsBundle = ResourceManager.getResourceHandler(PairsBundle.class.getName(),
	        IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

	protected static final String[] EXEC_STYLE_DISPLAY_VALUES = {"Aggressive", "Passive"};
	protected static final String[] EXEC_STYLE_OE_VALUES = {"1", "2"};			// these align with the display values directly above

	protected static final String[] MANAGE_LEGGING_OE_VALUES = {"1", "2", "3", "4"};
	protected static final String[] LEG_OUT_ORDER_TYPE_OE_VALUES = {"1", "2"};
	
	protected static final String[] OPTION_POS_STRS = {"OPEN", "CLOSE"};
	protected static final String[] UNDERLIER_POS_STRS = {"COVERED", "UNCOVERED"};
	protected PairsAttribute legCountAttribute;
	protected StringLegAttribute subAcctNameAttribute;
	protected StringLegAttribute refIDDisplayNameAttribute;
	protected StringLegAttribute memoAttribute;
	protected StringLegAttribute freeText1Attribute;
	protected StringLegAttribute freeText2Attribute;
	protected StringLegAttribute freeText3Attribute;
	protected StringLegAttribute optionPosAttribute;
	protected StringLegAttribute underlierPosAttribute;

	protected MLSTargetSummaryPanel targetSummaryPanel;
	protected MLSTargetManager targetManager = null;

	protected PairsAttribute positionAttr;

	protected PairsAttribute nameAttr;

	protected SpinnerBasketAttribute orderQtyAttr;
	protected PairsBasketAttribute spreadPriceAttr;
	protected PairsAttribute baseCcyAttr;
	protected ComboBoxBasketAttribute execStyleAttr;
	protected PairsAttribute leadLegAttr;

	protected SpinnerBasketAttribute pctVolAttr;
	protected TimeBasketAttribute startTimeAttr;
	protected TimeBasketAttribute endTimeAttr;
	protected SpinnerBasketAttribute maxClipPctAttribute;
	protected SpinnerBasketAttribute maxClipQtyAttribute;
	protected SpinnerBasketAttribute minClipPctAttribute;
	protected SpinnerBasketAttribute minClipQtyAttribute;
	protected PairsAttribute clipTypeCheckboxAttribute;
	protected PairsAttribute maxClipUIValueAttribute;
	protected PairsAttribute minClipUIValueAttribute;
	protected PairsAttribute tradeTypeAttribute;
	protected PairsAttribute inTheMoneyPriceAttribute;
	protected PairsAttribute suppressHeadQtyAttribute;
	protected PairsAttribute regionAttr;

	protected CheckBoxBasketAttribute hedgeEnabled;
	protected SpinnerBasketAttribute hedgeTargetQtyRatio;
	protected SpinnerBasketAttribute hedgeQtyNearTouchRatio;
	protected SpinnerBasketAttribute hedgeQtyFloor;
	protected SpinnerBasketAttribute hedgeTimer;

	protected ToolBarButton btnSuggestLimitPrice;
	protected JCheckBox cbxMaxClipPct;
	protected JCheckBox cbxMaxClipQty;

	NLabel lblSpreadName;
	NLabel lblWarningText;
	NLabel lblSpreadType;
	NLabel lblExecStyle;
	NLabel lblBaseCcy;
	NLabel lblRegion;
	NLabel lblChildOrderTypes;

	// transforms
	protected PairsAttribute.DoubleToStringValueTransformer dxform = new PairsAttribute.DoubleToStringValueTransformer();
	protected PairsAttribute.IntegerToStringValueTransformer ixform = new PairsAttribute.IntegerToStringValueTransformer();

	/**
	 * isSizeChangeInProgress marks a spinner-driven size update. When
	 * isSizeIncrementChangeInProgress is set, the spinner listener skips its work.
	 */
	protected boolean isSizeChangeInProgress = false;
	protected boolean isSizeIncrementChangeInProgress = false;

	protected boolean showLegPrice = false;
	
	// Max Qty / Attached Order Qty
	protected Double maxRatio = 0d;
	
	private static final String BUY_STRING = OrderEntryStrings.BUY_BUTTON_STRING; 
	private static final String SELL_STRING = OrderEntryStrings.SELL_BUTTON_STRING;
	  
	protected SpinnerSkin.StyledSizeSpinner sizeField;
	protected SpinnerSkin.StyledPriceSpinner priceField;
	protected JRadioButton buyRadio;
    protected JRadioButton sellRadio;
    protected ButtonGroup buySellButtonGroup;
    protected NColoredButton buySellButton;
	protected JCheckBox cbxEnableLegQtys;
	private boolean isSubAccountRequired = false;
	private ActionListener acctListener;

	/**
	 * Supplies the order-entry value for the max or min clip size. It always takes the value from
	 * getOrderSize(useMax) and ignores the attribute's own value. The result is null when
	 * getOrderSize returns null, and otherwise that value's string form.
	 */
	class ClipSizeValueTransformer extends PairsValueTransformer {

		boolean useMax = true;

		public ClipSizeValueTransformer(boolean useMax) {
			this.useMax = useMax;
		}

		@Override
		public Object getAttributeValue(Object value) {
			return null;
		}

		@Override
		public Object getOEValue(Object value) {
			// The incoming value is replaced, so whatever the spinner holds is not what gets sent.
			value = getOrderSize(useMax);
			return (value == null ? null : value.toString());
		}
	}

	@Override
	public boolean init() {
		// Shared zero margins for the radios and clip checkboxes.
		Insets zeroInsets = new Insets(0, 0, 0, 0);

		lblSpreadName = new NLabel();
		lblSpreadName.setFontStylePct(Font.BOLD, 1.4);
		lblSpreadName.setForeground(LAFSettings.getReadOnlyLabelColor());

		lblWarningText = new NLabel();
		lblWarningText.setFontStylePct(Font.BOLD, 1.4);
		lblWarningText.setForeground(Color.RED);
		lblWarningText.setBackground(Color.DARK_GRAY);
		lblSpreadType = new NLabel();
		lblSpreadType.setFontBold();
		lblExecStyle = new NLabel();
		lblBaseCcy = new NLabel();
		lblRegion = new NLabel();
		lblChildOrderTypes = new NLabel();

		sizeField = SpinnerSkin.createStyledSizeSpinner(SpinnerSkin.Style.VERTICAL_BIG_BUTTONS, 5);
		// This range matches the min and max of the per-leg Qty attribute: 0 to 10,000,000.
		sizeField.setMinimum(0.0);
		sizeField.setMaximum(10000000.0);
        priceField = SpinnerSkin.createStyledPriceSpinner(SpinnerSkin.Style.VERTICAL_BIG_BUTTONS, 10, false, true);	
        buyRadio = new JRadioButton(BUY_STRING, true);
        sellRadio = new JRadioButton(SELL_STRING);    
        buySellButtonGroup = new ButtonGroup();
        // Every font set on this button is made bold and 1.5 times larger. For example, a 12 pt
        // font becomes 18 pt bold. This also applies to fonts applied after construction.
        buySellButton = new NColoredButton(BUY_STRING.toUpperCase()) {
        	@Override
        	public void setFont(Font font) {
                float newSize = (float)(font.getSize()*1.5);
                Font newFont = font.deriveFont(font.getStyle() | Font.BOLD, newSize);
                super.setFont(newFont);
            }
        };
        
    	cbxEnableLegQtys = new JCheckBox("Enter leg quantities individually", false);
    	this.sizeField.setIncrement(1.0);

		// Minimum, default and maximum are all 1, so the ticket always carries exactly one
		// buy/sell entry.
		setMinBuySellCount(1);
		setDefaultBuySellCount(1);
		setMaxBuySellCount(1);
		setUseDefaultBasketPanel(false);
		
		dependencyCheck("Realized Spread Price", 426);

		// hidden fields
		PairsAttribute apiVersion = new PairsAttribute(getTicketId(), "Product Version");
		apiVersion.oeId(getFixIdForTitle("Product Version"));
		apiVersion.defaultValue("1.0");
		addHiddenAttribute(apiVersion);

		PairsAttribute emsName = new PairsAttribute(getTicketId(), "OMS/EMS Name");
		emsName.oeId(getFixIdForTitle("OMS/EMS Name"));
		emsName.defaultValue("RENTAZO");
		addHiddenAttribute(emsName);

		PairsAttribute emsVersion = new PairsAttribute(getTicketId(), "OMS/EMS Version");
		emsVersion.oeId(getFixIdForTitle("OMS/EMS Version"));
		// The version string is sent with every order from this ticket.
		emsVersion.defaultValue(Util.getVersionString());
		addHiddenAttribute(emsVersion);

		legCountAttribute = new PairsAttribute(getTicketId(), "Total Num Orders");
		legCountAttribute.oeId(getFixIdForTitle("Total Num Orders"));
		legCountAttribute.defaultValue("2");
		// Defaults to 2 orders.
		addHiddenAttribute(legCountAttribute);

		// Options-only contract columns. They are display only: not editable and disabled for the
		// message.
		if (isOptionsTicket()) {
	    	StringLegAttribute underlierAttr = new StringLegAttribute(getTicketId(), null, "<html>Underlier</html>");
	    	underlierAttr.defaultValue(null);
	    	underlierAttr.setEditable(false);
	    	underlierAttr.getRenditor().setAlignment(SwingConstants.LEFT);
	    	underlierAttr.setEnabledForMessage(false);
	    	addLegAttribute(underlierAttr);		
	    	
	    	StringLegAttribute expireDateAttr = new StringLegAttribute(getTicketId(), null, "<html>Expire Date</html>");
	    	expireDateAttr.defaultValue(null);
	    	expireDateAttr.setEditable(false);
	    	expireDateAttr.getRenditor().setAlignment(SwingConstants.LEFT);
	    	expireDateAttr.setEnabledForMessage(false);
	    	addLegAttribute(expireDateAttr);		
	    	
	    	StringLegAttribute strikePriceAttr = new StringLegAttribute(getTicketId(), null, "<html>Strike Price</html>");
	    	strikePriceAttr.defaultValue(null);
	    	strikePriceAttr.setEditable(false);
	    	strikePriceAttr.getRenditor().setAlignment(SwingConstants.LEFT);
	    	strikePriceAttr.setEnabledForMessage(false);
	    	addLegAttribute(strikePriceAttr);		

	    	StringLegAttribute callPutAttr = new StringLegAttribute(getTicketId(), null, "<html>Call/Put</html>");
	    	callPutAttr.defaultValue(null);
	    	callPutAttr.setEditable(false);
	    	callPutAttr.getRenditor().setAlignment(SwingConstants.LEFT);
	    	callPutAttr.setEnabledForMessage(false);
	    	addLegAttribute(callPutAttr);		
		}

		// Quote columns are read-only and start blank.
		FractionalPriceLegAttribute bidPriceAttribute = new FractionalPriceLegAttribute(getTicketId(), null, "<html>Bid</html>");
		bidPriceAttribute.defaultValue("");
		bidPriceAttribute.oeId(65398);
		bidPriceAttribute.setEditable(false);
		addLegAttribute(bidPriceAttribute);

		FractionalPriceLegAttribute askPriceAttribute = new FractionalPriceLegAttribute(getTicketId(), null, "<html>Ask</html>");
		askPriceAttribute.defaultValue("");
		askPriceAttribute.oeId(65399);
		askPriceAttribute.setEditable(false);
		addLegAttribute(askPriceAttribute);

		FractionalPriceLegAttribute bidSizeAttribute = new FractionalPriceLegAttribute(getTicketId(), null, "<html>BSize</html>");
		bidSizeAttribute.defaultValue("");
		bidSizeAttribute.oeId(45175);
		bidSizeAttribute.setEditable(false);
		addLegAttribute(bidSizeAttribute);

		FractionalPriceLegAttribute askSizeAttribute = new FractionalPriceLegAttribute(getTicketId(), null, "<html>ASize</html>");
		askSizeAttribute.defaultValue("");
		askSizeAttribute.oeId(45176);
		askSizeAttribute.setEditable(false);
		addLegAttribute(askSizeAttribute);
		
		// Yield columns appear only on yield tickets. They are read-only and start blank.
		if (isYieldTicket()) {	    	
			StringLegAttribute bidYieldAttribute = new StringLegAttribute(getTicketId(), null,"<html>Bid Yield</html>");
			bidYieldAttribute.defaultValue("");
			bidYieldAttribute.setEditable(false);
			addLegAttribute(bidYieldAttribute);

			StringLegAttribute askYieldAttribute = new StringLegAttribute(getTicketId(), null,"<html>Ask Yield</html>");
			askYieldAttribute.defaultValue("");
			askYieldAttribute.setEditable(false);
			addLegAttribute(askYieldAttribute);

			StringLegAttribute cdtBondAttribute = new StringLegAttribute(getTicketId(), null,"<html>CTD Bond</html>");
			cdtBondAttribute.defaultValue("");
			cdtBondAttribute.setEditable(false);
			addLegAttribute(cdtBondAttribute);
		}

		SizeLegAttribute sharesAttribute = new SizeLegAttribute(getTicketId(), null, "Qty");		
		sharesAttribute.oeId(22);
		sharesAttribute.defaultValue(1);
		sharesAttribute.setMinimumValue(0L);
		sharesAttribute.setMaximumValue(10000000L);
		// Qty is inserted at index 1 rather than appended, so it sits near the front of the leg
		// columns. The sizeField listener finds it by its "Qty" title, so its position does not
		// affect that lookup.
		insertLegAttribute(1, sharesAttribute);

		// Ref ID, option and underlier positions, memo, sub account and the free-text fields are
		// editable only when the ticket is not in replace mode.
		refIDDisplayNameAttribute = new StringLegAttribute(getTicketId(), null, "<html>Ref ID</html>");
		refIDDisplayNameAttribute.oeId(104);
		refIDDisplayNameAttribute.setEditable(!ticketView.isReplaceMode());
		addLegAttribute(refIDDisplayNameAttribute);

		StringLegAttribute legPositionAttribute = new StringLegAttribute(getTicketId(), null, "Positions");
		legPositionAttribute.oeId(1097);     // fill with position value
		legPositionAttribute.transform(new PosValueTransformer());		
		legPositionAttribute.setEditable(false);
		
		addLegAttribute(legPositionAttribute);		
		
		StringLegAttribute legSpeculateAttribute = new StringLegAttribute(getTicketId(), null, "<html>Speculate<br />Type</html>");
		legSpeculateAttribute.oeId(1097);     // fill with speculate type
		legSpeculateAttribute.transform(new SpeculateTypeValueTransformer());		
		legSpeculateAttribute.setEditable(false);
		addLegAttribute(legSpeculateAttribute);
		
		DoubleLegAttribute orderRatioAttribute = new DoubleLegAttribute(getTicketId(), null, "<html>Trade<br />Ratio</html>");
		orderRatioAttribute.defaultValue(1.0d);
		orderRatioAttribute.setDecimalPlaces(4);
		orderRatioAttribute.setOeId(841);
		orderRatioAttribute.setEditable(false);
		orderRatioAttribute.transform(dxform);
		addLegAttribute(orderRatioAttribute);

		DoubleLegAttribute priceRatioAttribute = new DoubleLegAttribute(getTicketId(), null, "<html>Price<br />Mult1</html>", true, false);
		priceRatioAttribute.defaultValue(1.0d);
		priceRatioAttribute.setDecimalPlaces(8);
		priceRatioAttribute.oeId(getFixIdForTitle("Price Ratio"));
		priceRatioAttribute.transform(dxform);
		priceRatioAttribute.setEditable(false);		
		addLegAttribute(priceRatioAttribute);


		RatioLegAttribute coeffAttribute = new RatioLegAttribute(getTicketId(), null, "<html>Price<br />Mult2</html>");
		coeffAttribute.defaultValue(1.0d);
		coeffAttribute.setDecimalPlaces(8);
		coeffAttribute.setEditable(false);
		coeffAttribute.oeId(getFixIdForTitle("Coefficient"));
		coeffAttribute.transform(dxform);
		addLegAttribute(coeffAttribute);		

		if (isOptionsTicket()) {	    	
			FractionalPriceLegAttribute minPriceOptionsAttr = new FractionalPriceLegAttribute(getTicketId(), null, "<html>Min<br />Price</html>", true, true);
			minPriceOptionsAttr.defaultValue(null);
			minPriceOptionsAttr.setOeId(getFixIdForTitle("Min Price"));
			minPriceOptionsAttr.setUseTypeAhead(false);
			minPriceOptionsAttr.transform(dxform);
			addLegAttribute(minPriceOptionsAttr);

			FractionalPriceLegAttribute maxPriceOptionsAttr = new FractionalPriceLegAttribute(getTicketId(), null, "<html>Max<br />Price</html>", true, true);
			maxPriceOptionsAttr.defaultValue(null);
			maxPriceOptionsAttr.setOeId(getFixIdForTitle("Max Price"));
			maxPriceOptionsAttr.setUseTypeAhead(false);
			maxPriceOptionsAttr.transform(dxform);
			addLegAttribute(maxPriceOptionsAttr);

			optionPosAttribute = new StringLegAttribute(getTicketId(), null, "<html>Option<br />Pos</html>");
			optionPosAttribute.oeId(376);
			optionPosAttribute.setEditable(!ticketView.isReplaceMode());
			optionPosAttribute.setAllowPopupHelpItemsOnly(true);
			optionPosAttribute.setPopupHelp(OPTION_POS_STRS);

			// The map keys 0 and 1 follow the order of OPTION_POS_STRS, so the two must stay in
			// the same order.
			MapperValueTransformer<Integer, String> optionPosValueMapper = new MapperValueTransformer<Integer, String>();
			optionPosValueMapper.addEntry(0, "OPEN");
			optionPosValueMapper.addEntry(1, "CLOSE");			
			optionPosAttribute.addValueTransformer(optionPosValueMapper);
			addLegAttribute(optionPosAttribute);
			
			underlierPosAttribute = new StringLegAttribute(getTicketId(), null, "<html>Underlier<br />Pos</html>");
			underlierPosAttribute.oeId(395);
			underlierPosAttribute.setEditable(!ticketView.isReplaceMode());
			underlierPosAttribute.setAllowPopupHelpItemsOnly(true);
			underlierPosAttribute.setPopupHelp(UNDERLIER_POS_STRS);

			// The map keys 0 and 1 follow the order of UNDERLIER_POS_STRS, so the two must stay in
			// the same order.
			MapperValueTransformer<Integer, String> underlierPosValueMapper = new MapperValueTransformer<Integer, String>();
			underlierPosValueMapper.addEntry(0, "COVERED");
			underlierPosValueMapper.addEntry(1, "UNCOVERED");			
			underlierPosAttribute.addValueTransformer(underlierPosValueMapper);
			addLegAttribute(underlierPosAttribute);			
		}
		SizeLegAttribute maxCxlsAttribute = new SizeLegAttribute(getTicketId(), null, "<html>Max<br />Cxls</html>");
		maxCxlsAttribute.oeId(1600);
		maxCxlsAttribute.setEditable(false);
		addLegAttribute(maxCxlsAttribute);

		StringLegAttribute ccyAttribute = new StringLegAttribute(getTicketId(), null, "Ccy");
		ccyAttribute.defaultValue("USD");
		ccyAttribute.setEditable(false);
		addLegAttribute(ccyAttribute);

		DoubleLegAttribute fxRateAttribute = new DoubleLegAttribute(getTicketId(), null, "<html>FX<br />Rate</html>", false, false);
		fxRateAttribute.defaultValue(1.0D);
		fxRateAttribute.setDecimalPlaces(5);
		fxRateAttribute.oeId(getFixIdForTitle("FX Rate"));
		fxRateAttribute.transform(dxform);
		addLegAttribute(fxRateAttribute);

		BooleanLegAttribute leadLegAttribute = new BooleanLegAttribute(getTicketId(), null, "<html>Lead<br />Leg?</html>", "Y", "N");
		leadLegAttribute.defaultValue("N");
		leadLegAttribute.oeId(getFixIdForTitle("WorkingLeg"));
		addLegAttribute(leadLegAttribute);
		
		FractionalPriceLegAttribute legLimitPriceAttribute = new FractionalPriceLegAttribute(getTicketId(), null, "<html>Limit<br />Price</html>", true, true);
		legLimitPriceAttribute.defaultValue("");
		legLimitPriceAttribute.oeId(61);
		legLimitPriceAttribute.setUseTypeAhead(false);
		if (isYieldTicket()) {
			// skip the step size calculation for yield spreads
			((PriceRenditor)legLimitPriceAttribute.getRenditor()).setCalculateStepSize(false);
		}
		addLegAttribute(legLimitPriceAttribute);

		if (showLegPrice) {
			FractionalPriceLegAttribute legPriceAttribute = new FractionalPriceLegAttribute(true, getTicketId(), null, "<html>Leg<br />Price</html>", true, false);
			legPriceAttribute.defaultValue("");
			legPriceAttribute.oeId(getFixIdForTitle("Leg Price"));
			legPriceAttribute.setUseTypeAhead(false);
			addLegAttribute(legPriceAttribute);
		}

		StringLegAttribute leggingAttribute = new StringLegAttribute(getTicketId(), null, "<html>Manage<br />Legging</html>");
		leggingAttribute.oeId(getFixIdForTitle("Manage Legging"));
		// The display list and MANAGE_LEGGING_OE_VALUES are handed over together. Keep their
		// entries in matching order.
		leggingAttribute.transform(new PairsAttribute.StringTransformer(MANAGE_LEGGINGS, MANAGE_LEGGING_OE_VALUES));
		leggingAttribute.setPopupHelp(MANAGE_LEGGINGS);
		leggingAttribute.setEditable(false);
		addLegAttribute(leggingAttribute);

		StringLegAttribute legOutOrderTypeAttribute = new StringLegAttribute(getTicketId(), null, "<html>Leg Out<br />Order Type</html>");
		legOutOrderTypeAttribute.oeId(getFixIdForTitle("Leg Out Order Type"));
		// ORDER_TYPES and LEG_OUT_ORDER_TYPE_OE_VALUES are handed over together. Keep their
		// entries in matching order.
		legOutOrderTypeAttribute.transform(new PairsAttribute.StringTransformer(ORDER_TYPES, LEG_OUT_ORDER_TYPE_OE_VALUES));
		legOutOrderTypeAttribute.setEditable(false);
		addLegAttribute(legOutOrderTypeAttribute);

		IntegerLegAttribute stopLossTicksAttribute = new IntegerLegAttribute(getTicketId(), null, "<html>Stop Loss<br />Ticks</html>");
		stopLossTicksAttribute.setEditable(false);
		stopLossTicksAttribute.setAllowBlankWhenNotEditable(true);
		stopLossTicksAttribute.oeId(getFixIdForTitle("Stop Loss Ticks"));
		stopLossTicksAttribute.transform(ixform);
		addLegAttribute(stopLossTicksAttribute);

		IntegerLegAttribute timeLimitAttribute = new IntegerLegAttribute(getTicketId(), null, "<html>Time<br />Limit</html>");
		timeLimitAttribute.setEditable(false);
		timeLimitAttribute.setAllowBlankWhenNotEditable(true);
		timeLimitAttribute.oeId(getFixIdForTitle("Leg Out Time Limit"));
		timeLimitAttribute.transform(new MillisecondValueTransformer());
		addLegAttribute(timeLimitAttribute);

		IntegerLegAttribute legOutTicksAttribute = new IntegerLegAttribute(getTicketId(), null, "<html>Leg Out<br />Ticks</html>");
		legOutTicksAttribute.defaultValue(1);
		legOutTicksAttribute.setMinimumValue(0L);
		legOutTicksAttribute.setAllowBlank(false);
		legOutTicksAttribute.setAllowBlankWhenNotEditable(true);
		legOutTicksAttribute.oeId(getFixIdForTitle("Leg Out Ticks"));
		legOutTicksAttribute.transform(ixform);
		addLegAttribute(legOutTicksAttribute);

		DoubleLegAttribute dispMultAttribute = new DoubleLegAttribute(getTicketId(), null, "<html>Disp.<br />Mult.</html>", false, false);
		dispMultAttribute.defaultValue(1.0D);
		dispMultAttribute.setDecimalPlaces(4);
		dispMultAttribute.oeId(getFixIdForTitle("Display Multiplier"));
		dispMultAttribute.transform(dxform);
		addLegAttribute(dispMultAttribute);

		memoAttribute = new StringLegAttribute(getTicketId(), null, "Memo");
		memoAttribute.oeId(883);
		memoAttribute.setEditable(!ticketView.isReplaceMode());
		addLegAttribute(memoAttribute);

		subAcctNameAttribute = new StringLegAttribute(getTicketId(), null, "<html>Sub<br />Account</html>");
		subAcctNameAttribute.oeId(61768);
		// Only entries from the popup help list are accepted.
		subAcctNameAttribute.setAllowPopupHelpItemsOnly(true);
		subAcctNameAttribute.setEditable(!ticketView.isReplaceMode());
		addLegAttribute(subAcctNameAttribute);

		freeText1Attribute = new StringLegAttribute(getTicketId(), null, "<html>CustText1</html>");
		freeText1Attribute.oeId(1318);
		freeText1Attribute.setEditable(!ticketView.isReplaceMode());
    	addLegAttribute(freeText1Attribute);    	
    	
		freeText2Attribute = new StringLegAttribute(getTicketId(), null, "<html>CustText2</html>");
		freeText2Attribute.oeId(1319);
		freeText2Attribute.setEditable(!ticketView.isReplaceMode());
    	addLegAttribute(freeText2Attribute);    	

		freeText3Attribute = new StringLegAttribute(getTicketId(), null, "<html>CustText3</html>");
		freeText3Attribute.oeId(1563);
    	freeText3Attribute.setEditable(!ticketView.isReplaceMode());
    	addLegAttribute(freeText3Attribute);

		orderQtyAttr = new SpinnerBasketAttribute(getTicketId(), "Order Qty", SpinnerBasketAttribute.Flavor.SIZE);
		orderQtyAttr.defaultValue(1);
		orderQtyAttr.setOeId(250);
		addBasketAttribute(orderQtyAttr);

		spreadPriceAttr = new DoublePrecisionBasketAttribute(getTicketId(), "Spread Limit");
		spreadPriceAttr.setOeId(getFixIdForTitle("Spread Limit"));
		spreadPriceAttr.transform(dxform);
		spreadPriceAttr.defaultValue(null);
		addBasketAttribute(spreadPriceAttr);


		pctVolAttr = new SpinnerBasketAttribute(getTicketId(), "Max Pct Vol", SpinnerBasketAttribute.Flavor.PERCENT, false, true);
		pctVolAttr.defaultValue(" ");
		pctVolAttr.oeId(getFixIdForTitle("Max Percentage of Volume"));
		pctVolAttr.transform(ixform);
		addBasketAttribute(pctVolAttr);

		startTimeAttr = new TimeBasketAttribute(getTicketId(), "Start Time", "NOW", getExtraInfoEntry("Start Time"));
		startTimeAttr.defaultValue("NOW");
		startTimeAttr.oeId(getFixIdForTitle("Start Time"));
		startTimeAttr.setCanEditOnModify(true);
		addBasketAttribute(startTimeAttr);

		endTimeAttr = new TimeBasketAttribute(getTicketId(), "End Time", null, getExtraInfoEntry("End Time"));
		endTimeAttr.oeId(getFixIdForTitle("End Time"));
		// Entering CLOSE is sent as COB.
		endTimeAttr.addTransformMapping("CLOSE", "COB");
		endTimeAttr.addStringConstant("");
		endTimeAttr.setCanEditOnModify(true);
		// End Time may be blank. Start Time instead defaults to NOW.
		endTimeAttr.setAllowBlank(true);
		addBasketAttribute(endTimeAttr);

		maxClipPctAttribute = new SpinnerBasketAttribute(getTicketId(), "Max Order %", SpinnerBasketAttribute.Flavor.FRACTIONAL_PERCENT, false, true);
		maxClipPctAttribute.defaultValue("");
		addBasketAttribute(maxClipPctAttribute);

		maxClipQtyAttribute = new SpinnerBasketAttribute(getTicketId(), "Max Order Size", SpinnerBasketAttribute.Flavor.INTEGER, false, true);
		maxClipQtyAttribute.defaultValue("");
		// The clip size spinners accept 1 as their smallest value.
		maxClipQtyAttribute.setMin(1);
		maxClipQtyAttribute.oeId(getFixIdForTitle("Max Clip Shares"));
		maxClipQtyAttribute.transform(new ClipSizeValueTransformer(true));
		addBasketAttribute(maxClipQtyAttribute);

		minClipPctAttribute = new SpinnerBasketAttribute(getTicketId(), "Min Order %", SpinnerBasketAttribute.Flavor.FRACTIONAL_PERCENT, false, true);
		minClipPctAttribute.defaultValue("");
		minClipPctAttribute.setMinFractionalPercent(0.0);
		addBasketAttribute(minClipPctAttribute);

		minClipQtyAttribute = new SpinnerBasketAttribute(getTicketId(), "Min Order Size", SpinnerBasketAttribute.Flavor.INTEGER, false, true);
		minClipQtyAttribute.defaultValue("");
		minClipQtyAttribute.setMin(1);
		minClipQtyAttribute.oeId(getFixIdForTitle("Min Clip Shares"));
		minClipQtyAttribute.transform(new ClipSizeValueTransformer(false));
		addBasketAttribute(minClipQtyAttribute);

		// Hedge attributes stay editable on modify. Whether they are sent follows the Enabled
		// checkbox; see the listener further down.
		hedgeTargetQtyRatio = new SpinnerBasketAttribute(getTicketId(), "Hedge Qty to Target Qty Ratio", SpinnerBasketAttribute.Flavor.FRACTIONAL_PERCENT, false, true);
		hedgeTargetQtyRatio.transform(dxform);
		hedgeTargetQtyRatio.oeId(getFixIdForTitleQuietly("HedgeQtyToFar"));
		hedgeTargetQtyRatio.setCanEditOnModify(true);
		addBasketAttribute(hedgeTargetQtyRatio);

		hedgeQtyNearTouchRatio = new SpinnerBasketAttribute(getTicketId(), "Far to Near Touch Qty Ratio", SpinnerBasketAttribute.Flavor.FRACTIONAL_PERCENT, false, true);
		hedgeQtyNearTouchRatio.transform(dxform);
		hedgeQtyNearTouchRatio.oeId(getFixIdForTitleQuietly("FarTouchToNear"));
		hedgeQtyNearTouchRatio.setCanEditOnModify(true);
		addBasketAttribute(hedgeQtyNearTouchRatio);

		hedgeQtyFloor = new SpinnerBasketAttribute(getTicketId(), "Qty @ Target Price", SpinnerBasketAttribute.Flavor.INTEGER, false, true);
		hedgeQtyFloor.transform(ixform);
		hedgeQtyFloor.oeId(getFixIdForTitleQuietly("FarTouchQtyThresh"));
		hedgeQtyFloor.setCanEditOnModify(true);
		// The floor quantity is capped at 999,999.
		hedgeQtyFloor.setMax(999999);
		addBasketAttribute(hedgeQtyFloor);

		hedgeTimer = new SpinnerBasketAttribute(getTicketId(), "Timer", SpinnerBasketAttribute.Flavor.INTEGER, false, true);
		hedgeTimer.transform(ixform);
		hedgeTimer.oeId(getFixIdForTitleQuietly("BetterHedgeTimeout"));
		hedgeTimer.setCanEditOnModify(true);
		// The timer is capped at 999.
		hedgeTimer.setMax(999);
		addBasketAttribute(hedgeTimer);

		// Checkbox values: "true" when checked and "false" when not.
		String[] hedgeEnabledValues = {"true", "false"};
		hedgeEnabled = new CheckBoxBasketAttribute(getTicketId(), "Enabled", hedgeEnabledValues);
		hedgeEnabled.oeId(getFixIdForTitleQuietly("UseBetterHedge"));
		hedgeEnabled.setCanEditOnModify(true);
		addBasketAttribute(hedgeEnabled);

		nameAttr = new PairsAttribute(getTicketId(), "MLS ID");
		nameAttr.oeId(getFixIdForTitle("MLS ID"));
		// Each ticket gets a new MLS ID when init runs. The ID is read-only and hidden.
		nameAttr.setValue(AutoBorrowUtil.getUniqueLocateId());
		nameAttr.setEditable(false);
		addHiddenAttribute(nameAttr);

		positionAttr = new PairsAttribute(getTicketId(), "Position");
		positionAttr.oeId(getFixIdForTitle("Position"));
		positionAttr.setEditable(false);
		addHiddenAttribute(positionAttr);
		// This reads positionAttr's oe id, so it must come after the oeId call above.
		ticketView.setModeOeId(positionAttr.getOeId());

		baseCcyAttr = new PairsAttribute(getTicketId(), "Base Currency");
		baseCcyAttr.oeId(getFixIdForTitle("Base Currency"));
		addHiddenAttribute(baseCcyAttr);

		regionAttr = new PairsAttribute(getTicketId(), "MLS Region");
		regionAttr.oeId(getFixIdForTitle("MLS Region"));
		addHiddenAttribute(regionAttr);
		
		// put the value maps into the attribute
		execStyleAttr = new ComboBoxBasketAttribute(getTicketId(), "Posting", EXEC_STYLE_DISPLAY_VALUES);
		// "Posting Style" is tried first. If getFixIdForTitle rejects that title with
		// IllegalArgumentException, "Execution Style" is used for the same attribute instead.
		try {
			execStyleAttr.oeId(getFixIdForTitle("Posting Style"));
		}
		catch (IllegalArgumentException ex) {
			execStyleAttr.oeId(getFixIdForTitle("Execution Style"));
		}
		// OE values pair with EXEC_STYLE_DISPLAY_VALUES by position: Aggressive is sent as "1" and
		// Passive as "2". Reordering either array changes what is sent.
		execStyleAttr.setOeValues(EXEC_STYLE_OE_VALUES);
		addHiddenAttribute(execStyleAttr);
		
		leadLegAttr = new PairsAttribute(getTicketId(), "Leading Leg");
		leadLegAttr.oeId(getFixIdForTitle("Leading Leg"));
		leadLegAttr.setValue(getDefaultForTitle("Leading Leg"));
		addHiddenAttribute(leadLegAttr);

		PairsAttribute spreadFormulaAttr = new PairsAttribute(getTicketId(), "Spread Formula");
		spreadFormulaAttr.oeId(getFixIdForTitle("Spread Formula"));
		spreadFormulaAttr.defaultValue( getDefaultForTitle("Spread Formula"));
		addHiddenAttribute(spreadFormulaAttr);

		// The hidden clip attributes use fixed oe ids rather than ids looked up by title.
		// CLIP_TYPE is set to the checked box's attribute name, or to null when neither box is
		// checked.
		clipTypeCheckboxAttribute = new PairsAttribute(getTicketId(), "CLIP_TYPE");
		clipTypeCheckboxAttribute.oeId(842);
		addHiddenAttribute(clipTypeCheckboxAttribute);

		maxClipUIValueAttribute = new PairsAttribute(getTicketId(), "MAX_CLIP_UI_VALUE");
		maxClipUIValueAttribute.oeId(843);
		maxClipUIValueAttribute.transform(dxform);
		addHiddenAttribute(maxClipUIValueAttribute);

		minClipUIValueAttribute = new PairsAttribute(getTicketId(), "MIN_CLIP_UI_VALUE");
		minClipUIValueAttribute.oeId(845);
		minClipUIValueAttribute.transform(dxform);
		addHiddenAttribute(minClipUIValueAttribute);

		tradeTypeAttribute = new PairsAttribute(getTicketId(), "TRADE_TYPE");
		tradeTypeAttribute.oeId(844);
		tradeTypeAttribute.transform(ixform);
		addHiddenAttribute(tradeTypeAttribute);

		suppressHeadQtyAttribute = new PairsAttribute(getTicketId(), "SuppressHeadQtys");
		suppressHeadQtyAttribute.oeId(846);
		// "N" by default.
		suppressHeadQtyAttribute.defaultValue("N");
		addHiddenAttribute(suppressHeadQtyAttribute);

		inTheMoneyPriceAttribute = new PairsAttribute(getTicketId(), "IN_THE_MONEY_PRICE");
		inTheMoneyPriceAttribute.oeId(847);
		inTheMoneyPriceAttribute.transform(dxform);
		addHiddenAttribute(inTheMoneyPriceAttribute);

		btnSuggestLimitPrice = (ToolBarButton) ToolBarButton.createToolbarButton(pairsBundle, null, "refresh", null);
		btnSuggestLimitPrice.addActionListener( new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
			}
		});
		btnSuggestLimitPrice.setEnabled(false);

		// init the internal monitor
		PairsAttributeChangeEventManager.addMktDataChangeListener(getTicketId(), this);

		buySellButton.setBorderInsets(new Insets(8, 8, 9, 8));
		buySellButton.setPaintDisabledGray(true);
		NSwingUtils.setMargin(sellRadio, zeroInsets);
		NSwingUtils.setMargin(buyRadio, zeroInsets);
		buySellButtonGroup.add(buyRadio);
		buySellButtonGroup.add(sellRadio);

		buyRadio.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				// Only SELECTED events are handled. Switching sides also fires DESELECTED on the
				// other radio, and acting on both would update the button twice.
				if (e.getStateChange() == ItemEvent.SELECTED) {
					updateBuySellButton();
				}
			}
		});
		sellRadio.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				if (e.getStateChange() == ItemEvent.SELECTED) {
					updateBuySellButton();
				}
			}
		});
		// buyRadio was created already selected, so setSelected(true) changes nothing and fires no
		// SELECTED event. The explicit update below is what gives the button its initial Buy text
		// and state.
		buyRadio.setSelected(true);
		updateBuySellButton();

		buySellButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				((MLSTicketView)ticketView).sendOrders();
			}
		});

		sizeField.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				// While an increment change is in progress, spinner events are ignored. Leg
				// quantities and the basket Order Qty are then left as they were.
				if (isSizeIncrementChangeInProgress) {
					return;
				}
				
				// This flag stays true while leg quantities and the basket Order Qty are rewritten
				// from the spinner value.
				isSizeChangeInProgress = true;
	        	Object v = sizeField.getValue();			
				if (v instanceof Number) {
		        	if (getModel() == null) return;
					BigDecimal bdSize = MultiLegEntity.getBigDecimal(v.toString());
					boolean disableSend = false;
		        	for (int i = 0; i < getModel(false).getLegs().size(); i++) {
		        		PairsAttribute attr = getAttr(i, "Qty");
		        		// The title string must match the Trade Ratio leg attribute's title
		        		// exactly, or this lookup finds a different attribute or none. The same
		        		// applies to "Qty" just above.
		        		BigDecimal ratio = MultiLegEntity.getBigDecimal(getAttr(i, "<html>Trade<br />Ratio</html>").getValue().toString());
		        		// Leg quantity is ratio times spread size, rounded half up to a whole
		        		// number. For example, ratio 0.5 and size 3 give 1.5, which becomes 2.
		        		// Ratio 2 and size 7 give 14.
		        		BigDecimal legQty = ratio.multiply(bdSize).setScale(0, RoundingMode.HALF_UP);
		        		// compareTo(...) < 1 means the rounded quantity is zero or negative. In
		        		// that case the raw ratio is used instead, and the max() below then lifts
		        		// it to at least one. For example, size 0 with ratio 0.5 rounds to 0,
		        		// falls back to 0.5, and ends up as 1. So every leg always gets a quantity
		        		// of at least 1.
		        		if (legQty.compareTo(BigDecimal.ZERO) < 1) legQty = ratio;
		        		legQty = legQty.max(BigDecimal.ONE);
		        		attr.setValue(legQty.intValue());
	        			// In target mode each leg's quantity is checked against its target data. A
	        			// failing leg shows its error message under that leg, and any failure
	        			// disables Send. Legs without target data, or a missing target manager,
	        			// are not checked.
	        			if (((MLSTicketView)ticketView).isTargetMode()) {
	        				MLSTargetLegData legData = targetSummaryPanel.getTargetLegData(i);
		        			if (legData != null && targetManager != null) {
		        				boolean isLegValid = targetManager.validateOrderSizeTargetSize(legQty.intValue(), legData);
		        		        targetSummaryPanel.targetLegErrorLabel[i].setText( isLegValid ? "" : legData.getErrorMessage());
		        		        if (!isLegValid) disableSend = true;
		        			}
	        			}
		        	}
					// The send size is spread size times maxRatio, rounded half up. For example,
					// size 10 and maxRatio 1.5 give 15. While maxRatio is still at its default of
					// 0, this is 0 and the Send button stays disabled.
					int size = bdSize.multiply(MultiLegEntity.getBigDecimal(maxRatio.doubleValue())).setScale(0, RoundingMode.HALF_UP).intValue();
					updateMinMax(size);
					// This keeps the basket Order Qty equal to the spinner's spread size, not the
					// ratio-scaled send size.
					orderQtyAttr.setValueQuietly(bdSize);
					// Send is enabled only when the computed size is positive and, in target mode,
					// every leg passed validation.
					buySellButton.setEnabled(size > 0 && !disableSend);
		        }
				isSizeChangeInProgress = false;
			}
		});
		
        initExpire();

        cbxMaxClipPct = new JCheckBox("Use " + maxClipPctAttribute.getName());
        cbxMaxClipQty = new JCheckBox("Use " + maxClipQtyAttribute.getName());
        
        NSwingUtils.setMargin(cbxMaxClipPct, zeroInsets);
        NSwingUtils.setMargin(cbxMaxClipQty, zeroInsets);
        
		// the clip fields are initially disabled
		minClipPctAttribute.getComponent().setEnabled(false);
		minClipQtyAttribute.getComponent().setEnabled(false);
		maxClipPctAttribute.getComponent().setEnabled(false);
		maxClipQtyAttribute.getComponent().setEnabled(false);
		
		cbxMaxClipPct.addItemListener(new ItemListener() { 
        	@Override
        	public void itemStateChanged(ItemEvent e) {
        		// Clip selection is locked in replace mode. Checkbox changes there leave the
        		// attributes and field enablement untouched.
        		if (ticketView.isReplaceMode()) return;
        		boolean isSelected = cbxMaxClipPct.isSelected();
        		if (isSelected) {
        			// first, turn off size if enabled
        			if (cbxMaxClipQty.isSelected()) {
        				cbxMaxClipQty.setSelected(false);
        			}
        			// If no max value has been entered yet, both min and max start out blank
        			// rather than carrying earlier values.
        			if (maxClipPctAttribute.isNullOrEmpty()) {
        				minClipPctAttribute.setValue("");
        				maxClipPctAttribute.setValue("");
        			}
        			clipTypeCheckboxAttribute.setValue("Max Order %");
        		}
        		else {
        			// have to clear these attributes in the basket too
        			clipTypeCheckboxAttribute.setValue(null);
        			maxClipPctAttribute.setValue("");
        			minClipPctAttribute.setValue("");
        		}
        		// the clip fields are enabled only if checked
        		minClipPctAttribute.getComponent().setEnabled(isSelected);
        		maxClipPctAttribute.getComponent().setEnabled(isSelected);
        	}
		});

		cbxMaxClipQty.addItemListener(new ItemListener() {
        	@Override
        	public void itemStateChanged(ItemEvent e) {
        		if (ticketView.isReplaceMode()) return;
        		boolean isSelected = cbxMaxClipQty.isSelected();
        		if (isSelected) {
        			// first, turn off percent if enabled
        			if (cbxMaxClipPct.isSelected()) {
        				cbxMaxClipPct.setSelected(false);
        			}
        			if (maxClipQtyAttribute.isNullOrEmpty()) {
        				minClipQtyAttribute.setValue("");
        				maxClipQtyAttribute.setValue("");
        			}
        			clipTypeCheckboxAttribute.setValue("Max Order Size");
        		}
        		else {
        			// have to clear these attributes in the basket too
        			clipTypeCheckboxAttribute.setValue(null);
        			maxClipQtyAttribute.setValue("");
        			minClipQtyAttribute.setValue("");
        		}
        		// the clip fields are enabled only if checked
        		minClipQtyAttribute.getComponent().setEnabled(isSelected);
        		maxClipQtyAttribute.getComponent().setEnabled(isSelected);
        	}
        });
		
		cbxEnableLegQtys.addItemListener(new ItemListener() {
        	@Override
        	public void itemStateChanged(ItemEvent e) {
        		handleEnableLegQtysChanged();
        	}
		});
    	        
		// The hedge toggle is wired only when the component is a JCheckBox. Otherwise the hedge
		// attributes keep their initial message state.
		JComponent comp = hedgeEnabled.getComponent();
		if (comp instanceof JCheckBox) {
		    JCheckBox cb = (JCheckBox)comp;
		    cb.addItemListener(new ItemListener(){
		    	@Override
		    	public void itemStateChanged(ItemEvent e) {
		    		// The Enabled flag and all four hedge settings are included in or left out of
		    		// the message together.
		    		boolean selected = hedgeEnabled.isSelected();
		    		hedgeEnabled.setEnabledForMessage(selected);
				    hedgeTargetQtyRatio.setEnabledForMessage(selected);
				    hedgeQtyNearTouchRatio.setEnabledForMessage(selected);
				    hedgeQtyFloor.setEnabledForMessage(selected);
				    hedgeTimer.setEnabledForMessage(selected);
		    	}
		    });
		}
        
        defineFieldInteractions();
    	
    	// A change of account rechecks the sub-account list and re-derives Ref IDs for the new
    	// account.
    	acctListener = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				accountChangedCheckSubAccountItems();
				accountChangedInitRefIDByAccount();
			}
		};
    	ticketView.getToolBar().getAccountComboBox().addActionListener(acctListener);
   		// Ref IDs and sub accounts are filled once here for the account selected when the ticket
   		// opens. isSubAccountRequired is still false at this point.
   		initRefIds();
   		initSubAccounts(isSubAccountRequired);

    	// This ticket is registered as a change listener on the MultiLegSpreadMgr.
    	MultiLegSpreadMgr.addChangeListener(this);
	 	
		return true;
	}

}
