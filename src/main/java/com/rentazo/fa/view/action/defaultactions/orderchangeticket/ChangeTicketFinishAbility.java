/*
 * Applies a change-ticket plugin action to the order window that launched it. performAbility reads
 * the parent window from the action's attributes and uses its runtime type to find the ticket
 * view, the source order message and the symbol data. It then tries three handlers in order,
 * stopping at the first that succeeds: a market-maker spinner update, a cancel of the order or of
 * its whole symbol, and a price and size update of the ticket fields. updateLimitPrice and
 * updateSize turn the attribute combinations into concrete values, using tick sizes, round lots or
 * a target's quantities. Field writes and dialogs go through InvokeLater, and any warnings come
 * back as HTML fragments that showMessage joins into one dialog.
 */
package com.rentazo.fa.view.action.defaultactions.orderchangeticket;

import com.google.common.util.concurrent.AtomicDouble;
import com.rentazo.event.InvokeLater;
import com.rentazo.fa.data.MontageEntry;
import com.rentazo.fa.data.NumberFormatUtil;
import com.rentazo.fa.data.PriceAD;
import com.rentazo.fa.data.SymbolAttributeData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.attribute.BooleanAttribute;
import com.rentazo.fa.data.attribute.DoubleAttribute;
import com.rentazo.fa.data.attribute.IntegerAttribute;
import com.rentazo.fa.data.attribute.StringAttribute;
import com.rentazo.fa.data.oe.DependentOrder;
import com.rentazo.fa.data.oe.DependentOrderManager;
import com.rentazo.fa.data.oe.OEFieldAction;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageFactory;
import com.rentazo.fa.data.oe.OEMessageUserVerifier;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.ntarget.NTarget;
import com.rentazo.fa.data.oe.orderlibrary.OrderAttributes;
import com.rentazo.fa.data.oe.pending.OEMontageEntry;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.plugin.FinishAbility;
import com.rentazo.fa.data.plugin.NeoPlugin;
import com.rentazo.fa.data.plugin.action.ChangeTicketAction;
import com.rentazo.fa.data.plugin.action.OrderAction;
import com.rentazo.fa.data.plugin.action.defaultactions.ScaledOrderAction;
import com.rentazo.fa.resources.lang.DefaultActionsLangBundle;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.PriceIncrementEditor;
import com.rentazo.fa.view.SizeIncrementEditor;
import com.rentazo.fa.view.mm.MMFrame;
import com.rentazo.fa.view.mm.MMParentView;
import com.rentazo.fa.view.mm.MMSpinnerKeysView;
import com.rentazo.fa.view.mm.MMView;
import com.rentazo.fa.view.oe.OEMMParentFrame;
import com.rentazo.fa.view.oe.OEParentFrame;
import com.rentazo.fa.view.oe.OEView;
import com.rentazo.fa.view.oe.OEViewBasic;
import com.rentazo.fa.view.oe.OEViewLogUtil;
import com.rentazo.fa.view.oe.OEViewMini;
import com.rentazo.fa.view.oe.OEViewStandardPlusChange;
import com.rentazo.fa.view.oe.OrderEntryView;
import com.rentazo.fa.view.oe.OrderTypeComboBox;
import com.rentazo.fa.view.oe.StockChangeTicket;
import com.rentazo.fa.view.oe.StockChangeTicketDialog;
import com.rentazo.fa.view.oe.ValueUndefinedException;
import com.rentazo.fa.view.oe.futures.FuturesChangeOrderDialog;
import com.rentazo.fa.view.oe.futures.FuturesChangeOrderTicket;
import com.rentazo.fa.view.oe.futures.FuturesTicket;
import com.rentazo.fa.view.oe.helpers.OEConfirmPane;
import com.rentazo.fa.view.oe.options.OptionChangeDialog;
import com.rentazo.fa.view.oe.options.OptionChangeView;
import com.rentazo.fa.view.oe.options.OptionsTicket;
import com.rentazo.util.CustomDefaultsUtil;
import com.rentazo.util.OEUtil;
import com.rentazo.util.StringOut;

import java.awt.Component;
import java.awt.Container;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JOptionPane;

public class ChangeTicketFinishAbility
		implements FinishAbility
{
	/**
	 * These tags wrap the collected warnings so that JOptionPane renders the <br> separators each
	 * update step appends as line breaks.
	 */
	private final String START_HTML_TAG = "<html>";
	private final String END_HTML_TAG = "</html>";

    /**
     * The bundle is shared by every instance and loaded once when the class initialises. FIXED_STR
     * is the localized label that price-type attributes are compared against, ignoring case, to
     * choose fixed-price handling.
     */
    private final static ResourceBundle theStringBundle = ResourceBundle.getBundle(DefaultActionsLangBundle.class.getName());
    private static final String FIXED_STR = theStringBundle.getString("Generic_Fixed");
	
    /**
     * Holds no resources of its own, so there is nothing to release.
     */
    public void cleanup() {
    }

    /**
     * Returns a shallow copy. Both instance fields are constant strings, so the copy shares them.
     * If super.clone throws CloneNotSupportedException, the exception is swallowed and null is
     * returned.
     */
    public Object clone() {
        Object returnObject = null;
        try {
            returnObject = super.clone();
        } catch (CloneNotSupportedException ignored) {
        }
        return returnObject;
    }

	/**
	 * Resolves the view and source order from the action's parent
	 * (OEParentFrame, OEMMParentFrame, MMFrame, FuturesChangeOrderDialog,
	 * OptionChangeDialog or StockChangeTicketDialog), then updates the
	 * market maker spinners, cancels the order, or applies the price and
	 * size changes to the ticket.
	 */
	public boolean performAbility(NeoPlugin action)
	{
		// Any other plugin type falls through without effect, and the method still returns true.
		if (action instanceof ChangeTicketAction)
		{
			OrderAttributes orderAttributes = (OrderAttributes) action.getAttributes();
			// Attribute 65334 carries the launching window. Each branch below matches one window
			// type and fills in whichever of oeView, optionChangeView, mmView, message and
			// symbolData that window can supply.
			Object parent = orderAttributes.get(65334);
			
			OEView oeView = null;
			OptionChangeView optionChangeView = null;
			MMView mmView = null;
			OEMessage message = null;
			SymbolData symbolData = null;
			OEMontageEntry oeMontageEntry = null;
			// Picks which spinner key set getMmSpinnerKeys returns. It stays 0 outside dual
			// spinner mode, or when no order is selected.
			int spinnerViewType = 0;
			if (parent instanceof OEParentFrame)
			{
				OEParentFrame parentFrame = (OEParentFrame) parent;
				oeView = parentFrame.getMasterView().getCurrentView();
				if (oeView instanceof OEViewStandardPlusChange)
				{
					message = ((OEViewStandardPlusChange)oeView).getSourceMessage();
				}
		        symbolData = oeView.getSymbolData();
			}
			else if (parent instanceof OEMMParentFrame)
			{
	            // Attribute 65128 is the view the action came from. Only when it is an
	            // MMParentView is the selected montage order used as the source message.
	            Object actionView = orderAttributes.get(65128);
				OEMMParentFrame parentFrame = (OEMMParentFrame)parent;
				oeView = parentFrame.getOEMMView().getOeMaster().getCurrentView();
		        symbolData = oeView.getSymbolData();
				if (actionView instanceof MMParentView)
				{
					mmView = parentFrame.getMMParentView().getMmView();
					MontageEntry montageEntry = null;
					// In dual mode this frame reads selection 0 and derives the spinner set from
					// the order's side: a sell gives 2 and a buy gives 1.
					if (mmView.isDualSpinnerViewMode()) {
						montageEntry = mmView.getSelectedOrder(0);
						if (montageEntry != null) {
							if (montageEntry.getIsSell())
								spinnerViewType = 2;
							else
								spinnerViewType = 1;
						}
					}
					else
						montageEntry = mmView.getSelectedOrder(0);
					
					// Only an OEMontageEntry carries an order message. Any other entry leaves
					// message null, so the cancel path is skipped.
					if (montageEntry instanceof OEMontageEntry)
					{
						oeMontageEntry = (OEMontageEntry) montageEntry;
						message = oeMontageEntry.getMessage();
					}
				}
				else if (oeView instanceof OEViewStandardPlusChange)
				{
					message = ((OEViewStandardPlusChange)oeView).getSourceMessage();
				}
			}
			else if (parent instanceof MMFrame)
			{
	            Object actionView = orderAttributes.get(65128);
				MMFrame parentFrame = (MMFrame)parent;
				// mmView is assigned here whatever the action view is, so an MMFrame parent always
				// reaches updateMMOrder. oeView stays null, which rules out the ticket-update
				// path.
				mmView = parentFrame.getMMParentView().getMmView();
    	        symbolData = mmView.getSymbolData();
		        if (actionView instanceof MMParentView)
		        {
		        	mmView = parentFrame.getMMParentView().getMmView();
					MontageEntry montageEntry = null;
					// In dual mode this frame asks for selection 1 first and falls back to
					// selection 2. The spinner set matches whichever one returned an order.
					if (mmView.isDualSpinnerViewMode()) {
						montageEntry = mmView.getSelectedOrder(1);
						if (montageEntry != null)
							spinnerViewType = 1;
						else {
							montageEntry = mmView.getSelectedOrder(2);
							if (montageEntry != null)
								spinnerViewType = 2;
						}
					}
					else
						montageEntry = mmView.getSelectedOrder(0);
					
			        if (montageEntry instanceof OEMontageEntry)
			        {
			            oeMontageEntry = (OEMontageEntry) montageEntry;
			            message = oeMontageEntry.getMessage();
			        }
		        }
			}
			else if (parent instanceof FuturesChangeOrderDialog)
			{
				FuturesChangeOrderDialog parentDialog = (FuturesChangeOrderDialog)parent;
				oeView = parentDialog.getOEView();
		        symbolData = oeView.getSymbolData();
				if (oeView instanceof FuturesChangeOrderTicket)
				{
					message = ((FuturesChangeOrderTicket)oeView).getSourceMessage();
				}
			}
			else if (parent instanceof OptionChangeDialog)
			{
				OptionChangeDialog parentDialog = (OptionChangeDialog)parent;
				optionChangeView = parentDialog.getView();
		        symbolData = optionChangeView.getSymbolData();
				message = optionChangeView.getSourceMessage();
			}
			else if(parent instanceof StockChangeTicketDialog)
			{
				StockChangeTicketDialog parentDialog = (StockChangeTicketDialog)parent;
				oeView = parentDialog.getOEView();
		        symbolData = oeView.getSymbolData();
				if(oeView instanceof StockChangeTicket)
				{
					message = ((StockChangeTicket)oeView).getSourceMessage();
				}
			}
			
			// The handlers run in a fixed order and each later one runs only if nothing earlier
			// handled the action. For example, an action carrying both a price change and a cancel
			// code from a market-maker view only updates the spinners.
			boolean handled = false;
			
			if (mmView != null)
			{
				handled = updateMMOrder(action, mmView.getMmSpinnerKeys(spinnerViewType),symbolData);
			}
	
			if (!handled && message != null)
			{
				handled = cancelOrder(action, message, symbolData);
			}

			if (!handled && oeView != null)
			{
				String errorMessage = null;
				// make sure all spinner values have a chance to be committed, because when the action is
				// performed, some fields may be empty. 
				oeView.commitSpinnerFields();
	
				// The first matching view type wins. A view of none of these types leaves
				// errorMessage null, so no dialog appears.
				if (oeView instanceof OrderEntryView)
				{
					errorMessage = updateOrderEntryView(action,(OrderEntryView)oeView, message);
				}
				else if (oeView instanceof FuturesTicket)
				{
					errorMessage = updateFuturesTicket(action,(FuturesTicket)oeView, message);
				}
				else if (oeView instanceof OptionsTicket)
				{
					errorMessage = updateOptionsTicket(action,(OptionsTicket)oeView, message);
				}
				else if (oeView instanceof OEViewBasic)
				{
					errorMessage = updateOEViewBasic(action,(OEViewBasic)oeView, message);
				}
				else if (oeView instanceof OEViewMini)
				{
					errorMessage = updateOEViewMini(action,(OEViewMini)oeView, message);
				}
				showMessage(errorMessage, oeView);
			}
			else if (!handled && optionChangeView != null)
			{
				// An option change dialog has no OEView, so it gets its own update that passes the
				// view in the second slot of the shared helpers.
				String errorMessage = updateOptionChangeView(action,optionChangeView, message);
				showMessage(errorMessage, optionChangeView);
			}
	
			// Remove the change ticket attribute(s) so they will have to be sent
			// with the action if needed again. No holding/saving their values
			// for future use of the action.
			orderAttributes.remove(65334);
			orderAttributes.remove(65128);
		}

    	return true;
	}

	/**
	 * Does nothing for a null or empty message. The warning dialog is scheduled with invoke rather
	 * than invokeAndWait, and the parent component positions it.
	 */
	private void showMessage(String inMessage, final Component parentComponent)
	{
		if (inMessage != null && inMessage.length() > 0)
		{
			StringBuffer messageBuf = new StringBuffer();
			messageBuf.append(START_HTML_TAG);
			// HTML required to display multiple lines.
			messageBuf.append(inMessage);
			messageBuf.append(END_HTML_TAG);
			final String message = messageBuf.toString();
			new InvokeLater()
	        {
	            public void run()
	            {
	            	JOptionPane.showMessageDialog(parentComponent, message,theStringBundle.getString("OTFA_Order_Warning_Dialog_Title"), JOptionPane.WARNING_MESSAGE);
	            }
	        }.invoke();
		}
	}

	/**
	 * Forwards one spinner change through InvokeLater. The type codes used in this class are 6 for
	 * a computed price, 1 for a price amount with a direction, 7 for a plain size, and 3 for a
	 * size amount with a direction.
	 */
	private void valueChanged(final MMSpinnerKeysView spinners, final int type, final String value, final boolean up, final int numberOfClicks) {
		new InvokeLater()
		{
			public void run()
			{
				spinners.valueChanged(type,value,up,numberOfClicks);
			}
		}.invoke();
	}
	
	/**
	 * Checks the price combinations first and then the size combinations, and sends exactly one
	 * spinner change for the first that matches. It returns false when none match, which lets
	 * performAbility try a cancel instead.
	 */
	private boolean updateMMOrder(NeoPlugin action, MMSpinnerKeysView spinners, SymbolData symbolData)
	{
		StringOut.println("Updating Order view Spinners");
		OrderAttributes orderAttributes = (OrderAttributes) action.getAttributes();
		StringAttribute priceTypeAttribute = (StringAttribute)orderAttributes.get(61751);
		DoubleAttribute priceAttribute = (DoubleAttribute)orderAttributes.get(61);
		IntegerAttribute operatorAttribute = (IntegerAttribute)orderAttributes.get(65281);
		IntegerAttribute tickIncrementAttribute = (IntegerAttribute)orderAttributes.get(61755);
		IntegerAttribute tickOperatorAttribute = (IntegerAttribute)orderAttributes.get(61754);
        IntegerAttribute clickCountAttribute = (IntegerAttribute)orderAttributes.get(65130);
        // Defaults to one click when the action sends no count. The plain-size changes below
        // always send 1 regardless of this value.
        int clickCount = clickCountAttribute != null ? clickCountAttribute.getInteger() : 1;

        // The price in attribute 116 is the reference used to look up the tick size. maxDecimals
        // comes from the display price base and limits the rounding of every price sent.
        double currentPrice = ((PriceAD)symbolData.getAttribute(116)).getDoubleValue();
        double tickPrice = symbolData.getTickIncrementForUISpinnersOnly(currentPrice);
        int maxDecimals = NumberFormatUtil.getMaxNumFractionDigits(symbolData.getDisplayPriceBase());
		// A price type is usable when an operator is present or the type is Fixed. Fixed sends the
		// price resolved from the type unchanged. Any other type has the operator's arithmetic
		// applied and is then snapped to the tick increment.
		if (priceAttribute != null && priceTypeAttribute != null && (operatorAttribute != null || priceTypeAttribute.getString().equalsIgnoreCase(FIXED_STR)))
		{
			double dValue = OEActionUtil.getPriceFromType(symbolData, priceTypeAttribute.getString(), priceAttribute.getDouble());
            if (!priceTypeAttribute.getString().equalsIgnoreCase(FIXED_STR))
            {
                int operator = operatorAttribute.getInteger();
                dValue = OrderAction.getPriceValueFromMathAttribute(
                		operator,
                		dValue,
                		priceAttribute.getDouble(),
                		symbolData);
                dValue = OrderAction.getTickIncrementPrice(dValue, tickPrice);
            }
            valueChanged(spinners,6, NumberFormatUtil.roundDoubleTo(dValue,maxDecimals),false,clickCount);
            
            return true;
		}
		else if (priceAttribute != null && operatorAttribute != null)
		{
            double dValue = priceAttribute.getDouble();
            int index = operatorAttribute.getInteger();
            boolean up = false;
            if (index == 0)
            {
            	up = true;
            }
            valueChanged(spinners,1, NumberFormatUtil.roundDoubleTo(dValue,maxDecimals),up,clickCount);
            return true;
		}
		else if (tickIncrementAttribute != null && tickOperatorAttribute != null)
		{
            // Worked example: 3 ticks at a 0.01 tick size sends 0.03. A tick count of zero or less
            // sends 0.
            int ticks = tickIncrementAttribute.getInteger();
            if (ticks > 0)
            	tickPrice *= ticks;
            else
            	tickPrice = 0;
            
             int index = tickOperatorAttribute.getInteger();
             boolean up = false;
             if (index == 0)
             {
             	up = true;
             }

            valueChanged(spinners,1, NumberFormatUtil.roundDoubleTo(tickPrice,maxDecimals),up,clickCount);
            return true;
		}

		// Size attributes are read only when no price combination matched. An action that carries
		// both a price and a size change therefore changes only the price on the market-maker
		// spinners.
		int shareValue = 0;
		IntegerAttribute sharesAttribute = (IntegerAttribute)orderAttributes.get(22);
		IntegerAttribute sharesOperatorAttribute = (IntegerAttribute)orderAttributes.get(61742);
		BooleanAttribute sharesBooleanFlagAttribute = (BooleanAttribute)orderAttributes.get(61743);
		/*
		 * These are checked in a imperfect attempt to take a best guess when decoding the attributes at the action. Action does not know if
		 * the controlling spinner allows increment or decrement operations, and yet if the controlling spinner allows increment/decrement
		 * operations the action will still send a value (0). If we decide to decrement at the action if the value is 0 ex: size,
		 * then there is no way for the control order ticket spinner to ever decrement TO 0 because the value of 0 will be ignored.
		 * We just will always check and send the value first if it is available.
		 */
		if (sharesBooleanFlagAttribute != null && sharesAttribute != null)
		{
			// When the flag is present the size is sent as a plain value under type 7, even if an
			// operator is also present.
			shareValue = sharesAttribute.getInteger();
			valueChanged(spinners,7, Integer.toString(shareValue),false,1);
			return true;
		}
		else if (sharesAttribute != null && sharesOperatorAttribute != null)
		{
			shareValue = sharesAttribute.getInteger();
            boolean up = false;
            int index = sharesOperatorAttribute.getInteger();
            if (index == 0)
            {
            	up = true;
            }
			valueChanged(spinners,3, Integer.toString(shareValue),up,clickCount);
			return true;
		}
		else if (sharesAttribute != null)
		{
			// A size with neither a flag nor an operator is also sent as a plain value.
			shareValue = sharesAttribute.getInteger();
			valueChanged(spinners,7, Integer.toString(shareValue),false,1);
			return true;
		}
		
		return false;
	}

	/**
	 * Attribute 65129 selects the cancel mode. 1 cancels this order with confirmation and group
	 * handling, 2 cancels every order for the symbol, and -1, 0 or any other value returns false.
	 * A parent that is not an ILFrame becomes null, so any dialogs open without an owner frame.
	 */
	private boolean cancelOrder(NeoPlugin action, OEMessage orderMessage, SymbolData symbolData)
	{
		OrderAttributes orderAttributes = (OrderAttributes) action.getAttributes();
		IntegerAttribute cancelAttribute = (IntegerAttribute)orderAttributes.get(65129);
		Object parent = orderAttributes.get(65334);
		if (!(parent instanceof ILFrame))
		{
			parent = null;
		}
		
		if (cancelAttribute != null && orderMessage != null)
		{
			int cancel = cancelAttribute.getInteger();
			switch (cancel)
			{
			case -1 : break;
			case 0 : break;
			case 1 : 
				cancelOrder((ILFrame)parent,orderMessage, symbolData,true,true);
				return true;
			case 2 :
				cancelOrderSymbol((ILFrame)parent,orderMessage, symbolData);
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Like each ticket update below, this applies the price and then the size, and joins their
	 * warning fragments. An empty string means nothing to report, and showMessage ignores it.
	 */
	private String updateOEViewBasic(NeoPlugin action, OEViewBasic oeView, OEMessage orderMessage)
	{
		StringBuffer msgBuffer = new StringBuffer();
		String message = null;

		OrderAttributes orderAttributes = (OrderAttributes) action.getAttributes();

		message = updateLimitPrice(orderAttributes, oeView, null);
		if (message != null)
			msgBuffer.append(message);
		message = updateSize(orderAttributes, oeView, null, orderMessage);
		if (message != null)
			msgBuffer.append(message);

		return msgBuffer.toString();
	}

	/**
	 * Follows the same price-then-size sequence as updateOEViewBasic.
	 */
	private String updateOEViewMini(NeoPlugin action, OEViewMini oeView, OEMessage orderMessage)
	{
		StringBuffer msgBuffer = new StringBuffer();
		String message = null;

		OrderAttributes orderAttributes = (OrderAttributes) action.getAttributes();

		message = updateLimitPrice(orderAttributes, oeView, null);
		if (message != null)
			msgBuffer.append(message);
		message = updateSize(orderAttributes, oeView, null, orderMessage);
		if (message != null)
			msgBuffer.append(message);

		return msgBuffer.toString();
	}

	/**
	 * Follows the same price-then-size sequence as updateOEViewBasic.
	 */
	private String updateOptionsTicket(NeoPlugin action, OptionsTicket oeView, OEMessage orderMessage)
	{
		StringBuffer msgBuffer = new StringBuffer();
		String message = null;
		
		OrderAttributes orderAttributes = (OrderAttributes) action.getAttributes();
		
		message = updateLimitPrice(orderAttributes, oeView, null);
		if (message != null)
			msgBuffer.append(message);
		message = updateSize(orderAttributes, oeView, null, orderMessage);
		if (message != null)
			msgBuffer.append(message);
		
		return msgBuffer.toString();
	}

	/**
	 * Follows the same price-then-size sequence as updateOEViewBasic.
	 */
	private String updateFuturesTicket(NeoPlugin action, FuturesTicket oeView, OEMessage orderMessage)
	{
		StringBuffer msgBuffer = new StringBuffer();
		String message = null;
		
		OrderAttributes orderAttributes = (OrderAttributes) action.getAttributes();
		
		message = updateLimitPrice(orderAttributes, oeView, null);
		if (message != null)
			msgBuffer.append(message);
		message = updateSize(orderAttributes, oeView, null, orderMessage);
		if (message != null)
			msgBuffer.append(message);
		
		return msgBuffer.toString();
	}

	/**
	 * Follows the same price-then-size sequence as updateOEViewBasic.
	 */
	private String updateOrderEntryView(NeoPlugin action, OrderEntryView oeView, OEMessage orderMessage)
	{
		StringBuffer msgBuffer = new StringBuffer();
		String message = null;
		
		OrderAttributes orderAttributes = (OrderAttributes) action.getAttributes();
		
		message = updateLimitPrice(orderAttributes, oeView, null);
		if (message != null)
			msgBuffer.append(message);
		message = updateSize(orderAttributes, oeView, null, orderMessage);
		if (message != null)
			msgBuffer.append(message);
		
		return msgBuffer.toString();
	}

	private String updateOptionChangeView(NeoPlugin action, OptionChangeView optionChangeView, OEMessage orderMessage)
	{
		StringBuffer msgBuffer = new StringBuffer();
		String message = null;
		
		OrderAttributes orderAttributes = (OrderAttributes) action.getAttributes();
		
		// The null OEView argument makes the shared helpers read the limit-price field, size
		// spinner and symbol data from the option change view instead.
		message = updateLimitPrice(orderAttributes, null, optionChangeView);
		if (message != null)
			msgBuffer.append(message);
		message = updateSize(orderAttributes, null, optionChangeView, orderMessage);
		if (message != null)
			msgBuffer.append(message);
		
		return msgBuffer.toString();
	}

	/**
	 * Collects the limit-price fields, preferring the view's list over its single field. It
	 * computes a new price for each field and writes it if the field is enabled. The result is a
	 * warning fragment or null.
	 */
	private String updateLimitPrice(OrderAttributes orderAttributes, OEView oeView, OptionChangeView optionChangeView)
	{
		String returnValue = null;
		double dValue = 0.0d;
		List<PriceIncrementEditor> priceFieldList = new ArrayList<>();

		if (oeView != null)
		{
			// A non-null list is used even when it is empty. In that case no field is updated and
			// no warning is produced.
			List<PriceIncrementEditor> list = oeView.getLimitPriceFields();
			if (list != null)
			{
				priceFieldList.addAll(list);
			}
			else
			{
				PriceIncrementEditor field = oeView.getLimitPriceField();
				if (field != null)
					priceFieldList.add(field);
			}
		}
		else if (optionChangeView != null)
		{
			PriceIncrementEditor field = optionChangeView.getLimitPriceField();
			if (field != null)
				priceFieldList.add(field);
		}
		boolean oneOrMoreSet = false;
		for (final PriceIncrementEditor priceField : priceFieldList)
		{
			if (priceField != null)
			{
				// The attributes are read again on every iteration, but they are the same for
				// every field in the list.
				IntegerAttribute tickIncrementAttribute = (IntegerAttribute)orderAttributes.get(61755);
				IntegerAttribute tickOperatorAttribute = (IntegerAttribute)orderAttributes.get(61754);
				DoubleAttribute priceAttribute = (DoubleAttribute)orderAttributes.get(61);
				StringAttribute priceTypeAttribute = (StringAttribute)orderAttributes.get(61751);
				IntegerAttribute operatorAttribute = (IntegerAttribute)orderAttributes.get(65281);

				if (priceAttribute != null && priceTypeAttribute != null)
				{
					SymbolData symbolData = null;
					if (oeView != null)
					{
						symbolData = oeView.getSymbolData();
					}
					else
					{
						symbolData = optionChangeView.getSymbolData();
					}

					// The TgtPx type takes its base price from the view's target rather than from
					// the symbol. A failed lookup leaves a warning in returnValue, and that price
					// is not computed or written.
					if (operatorAttribute != null)
					{
						String priceType = priceTypeAttribute.getString();
						if("TgtPx".equalsIgnoreCase(priceType))
						{
							// The MAX_VALUE seed matches the sentinel that getTargetPrice resets
							// and then tests for.
							AtomicDouble tprice = new AtomicDouble(Double.MAX_VALUE);
							returnValue = getTargetPrice( orderAttributes, oeView, optionChangeView, tprice );
							if(returnValue == null)
								dValue = tprice.get();
						}
						else
							dValue = OEActionUtil.getPriceFromType(symbolData, priceTypeAttribute.getString(), priceAttribute.getDouble());
						
						if(returnValue == null)
						{
							double currentPrice = ((PriceAD)symbolData.getAttribute(116)).getDoubleValue();
							double tickPrice = symbolData.getTickIncrementForUISpinnersOnly(currentPrice);
							// As in updateMMOrder, Fixed skips the operator arithmetic. Every
							// other type, TgtPx included, has priceAttribute applied as the
							// operand and is then snapped to the tick increment.
							if (!priceTypeAttribute.getString().equalsIgnoreCase(FIXED_STR))
							{
								int operator = operatorAttribute.getInteger();
								dValue = OrderAction.getPriceValueFromMathAttribute(
										operator,
										dValue,
										priceAttribute.getDouble(),
										symbolData);
								dValue = OrderAction.getTickIncrementPrice(dValue, tickPrice);
							}
						}
					}
					else if (priceTypeAttribute.getString().equalsIgnoreCase(FIXED_STR))
					{
						dValue = OEActionUtil.getPriceFromType(symbolData, priceTypeAttribute.getString(), priceAttribute.getDouble());
					}
					else
					{
						// A non-Fixed price type with no operator leaves this field unchanged and
						// moves on to the next one.
						continue;
					}
				}
				else if (priceAttribute != null && operatorAttribute != null)
				{
					Double price = priceAttribute.getDouble();
					int index = operatorAttribute.getInteger();
					// 0 = up otherwise down
					if (index == 0)
					{
						// Worked example: a field at 10.00 with a 0.25 step gives 10.25 when the
						// operator is 0, and 9.75 otherwise. A field at 0.20 stepped down by 0.25
						// would fall to zero or below, so that field is left unchanged.
						dValue = priceField.getPrice() + price;
					}
					else if ((priceField.getPrice() - price) > 0d)
					{
						dValue = priceField.getPrice() - price;
					}
					else
					{
						continue;
					}
				}
				else if (tickIncrementAttribute != null && tickOperatorAttribute != null)
				{
					SymbolData symbolData = oeView != null ? oeView.getSymbolData() : optionChangeView.getSymbolData();
					double currentPrice = ((PriceAD)symbolData.getAttribute(116)).getDoubleValue();
					double tickPrice = symbolData.getTickIncrementForUISpinnersOnly(currentPrice);

					// Worked example: 4 ticks at a 0.05 tick size moves the field by 0.20 in the
					// chosen direction. A tick count of zero or less moves it by 0.
					int ticks = tickIncrementAttribute.getInteger();
					if (ticks > 0)
						tickPrice *= ticks;
					else
						tickPrice = 0.0;

					int index = tickOperatorAttribute.getInteger();
					// 0 = up otherwise down
					if (index == 0)
					{
						dValue = priceField.getPrice() + tickPrice;
					}
					else
					{
						dValue = priceField.getPrice() - tickPrice;
					}
				}

				// returnValue carries over between loop iterations, so a field is written only
				// while no warning is pending.
				if (returnValue == null && (priceAttribute != null || tickIncrementAttribute != null))
				{
					if (priceField.isLimitPriceFieldEnabled())
					{
						oneOrMoreSet = true;
						// The value is boxed into a final local for the runnable. invokeAndWait is
						// used so the field holds its new price before the next field is
						// processed. Failures are logged and not reported to the user.
						final Double dVal = Double.valueOf(dValue);
						try
						{
							new InvokeLater()
							{
								public void run()
								{
									priceField.setPrice(dVal.doubleValue());
								}
							}.invokeAndWait();
						}
						catch (Exception e)
						{
							StringOut.printException(e);
						}
					}
					else
					{
						// A disabled field produces a warning instead. MKT and MOC order types get
						// a message that names the type, and any other type gets the generic
						// message. A combo box with nothing selected adds no warning, and an
						// option change view has no combo box, so it always gets the generic
						// message.
						OrderTypeComboBox orderTypeCB = oeView != null ? oeView.getOrderTypeCB() : null;
						if (orderTypeCB != null)
						{
							if (orderTypeCB.getSelectedItem() != null)
							{
								String orderType = orderTypeCB.getSelectedItem().toString();
								if (orderType.equalsIgnoreCase("MKT") || orderType.equalsIgnoreCase("MOC"))
								{
									returnValue = MessageFormat.format(theStringBundle.getString("OTFA_Limit_Price_Order_Type_Mkt"), orderType);
								}
								else
								{
									returnValue = theStringBundle.getString("OTFA_Limit_Price_Control_Disabled");
								}
							}
						}
						else
						{
							returnValue = theStringBundle.getString("OTFA_Limit_Price_Control_Disabled");
						}
					}
				}
			}
		}
		// With several fields, the warning is dropped once any field was set. For example, if the
		// first of two fields is enabled and set and the second is disabled, no dialog appears.
		if ((returnValue != null) && (priceFieldList.size() > 1) && oneOrMoreSet)
		{
			returnValue = null;
		}
		return returnValue;
	}
	
	/**
	 * Reads the view's change-ticket target through invokeAndWait and writes its price into
	 * targetPrice. Returns null on success, or a fragment ending in <br> when no target exists,
	 * its price was never read, or its price is 0, which the message treats as market.
	 */
	private String getTargetPrice( OrderAttributes attributes, final OEView oeView, final OptionChangeView optionChangeView, final AtomicDouble targetPrice )
	{
		final AtomicBoolean targetFound = new AtomicBoolean(false);
		targetPrice.set(Double.MAX_VALUE);
		try
		{
			new InvokeLater()
			{
				public void run()
				{
					if(oeView != null)
					{
						NTarget t = oeView.getTargetForChangeTicketAction();
						if(t != null)
						{
							targetFound.set(true);
							targetPrice.set(t.getPrice());
						}
					}
					else if(optionChangeView != null)
					{
						NTarget t  = optionChangeView.getTargetForChangeTicketAction();
						if(t != null)
						{
							targetFound.set(true);
							targetPrice.set(t.getPrice());
						}
					}
				}	
			}.invokeAndWait();
		}
		catch (Exception e)
		{
			StringOut.printException(e);
		}
		if(!targetFound.get())
			return "No Target Found - the Order Price was not set.<br>";
		
		
		if(targetPrice.get() == Double.MAX_VALUE)
			return "Unable to determine Target price - the Order Price was not set.<br>";
		
		if(targetPrice.get() == 0.0d)
			return "Target is Market price - the Order Price was not set.<br>";
		
		return null;
	}
	

	/**
	 * Computes the new size from the attributes and writes it only when the size control exists
	 * and is enabled. Otherwise it returns null silently. -1 in iValue marks that no change should
	 * be made.
	 */
	private String updateSize(OrderAttributes orderAttributes, OEView oeView, OptionChangeView optionChangeView, OEMessage orderMessage)
	{
		if (orderMessage == null)
			return "No order message - unable to update size<br>";

		String retValue = null;
		SizeIncrementEditor sizeIncrementField;
		final AtomicInteger iValue = new AtomicInteger(-1);
		boolean wasRounded = false;

		if (oeView != null)
		{
			sizeIncrementField = oeView.getSizeField();
		}
		else if (optionChangeView != null)
		{
			sizeIncrementField = optionChangeView.getSizeSpinner();
		}
		else
		{
			sizeIncrementField = null;
		}

		if(sizeIncrementField != null && sizeIncrementField.isEnabled())
		{
			IntegerAttribute sharesAttribute = (IntegerAttribute)orderAttributes.get(22);
			IntegerAttribute lotsAttribute = (IntegerAttribute)orderAttributes.get(65173);
			IntegerAttribute operatorAttribute = (IntegerAttribute)orderAttributes.get(61742);
			BooleanAttribute booleanFlagAttribute = (BooleanAttribute)orderAttributes.get(61743);
			BooleanAttribute useTargetAttribute = (BooleanAttribute)orderAttributes.get(65237);
			int ticketSizeFieldQty = sizeIncrementField.getInteger();

			// The target-based calculation takes precedence over every other combination. Its
			// warning, if any, is this method's only other non-null result.
			if(useTargetAttribute != null)
			{
				int currentOrderQty = orderMessage.getNumShares();
				retValue = updateSizeFromTarget(orderAttributes,oeView,optionChangeView,iValue,currentOrderQty);
			}
			else if(booleanFlagAttribute != null && sharesAttribute != null)
			{
				// The flag marks the shares value as the exact new size.
				iValue.set(sharesAttribute.getInteger());
			}
			else if (sharesAttribute != null && operatorAttribute != null)
			{
				// Worked example: a field at 500 with 100 and operator 1 gives 400. A field at 100
				// with 100 gives 0, so qty stays -1 and the size is left unchanged rather than set
				// to zero.
				int qty = -1;
				int changeValue = sharesAttribute.getInteger();
				int index = operatorAttribute.getInteger();
				if (index == 0)
				{
					qty = ticketSizeFieldQty + changeValue;
				}
				else
				{
					int tmp = ticketSizeFieldQty - changeValue;
					if(tmp > 0)
						qty = tmp;
				}

				iValue.set(qty);
			}
			else if(lotsAttribute != null && operatorAttribute != null)
			{
				// The change is the lot count times the round lot in attribute 2352. When that
				// attribute is absent or 0, the custom default "oe.default.size" is used instead,
				// falling back to 100. With no symbol data the change stays 0.
				int qty = -1;
				int lotsValue = lotsAttribute.getInteger();
				int changeValue = 0;
				SymbolData symbolData = oeView != null ? oeView.getSymbolData() : optionChangeView.getSymbolData();
				final int index = operatorAttribute.getInteger();
				double roundLotValue = Double.NaN;

				if(symbolData != null) {
					SymbolAttributeData roundLotSize = symbolData.getAttribute( 2352 );
					if( roundLotSize != null && ((Long) roundLotSize.getValue()) != 0 ) {
						roundLotValue = ((Long) roundLotSize.getValue());
						changeValue = (int) (lotsValue * roundLotValue);
					}
					else  {
						changeValue = (int) (lotsValue *
								CustomDefaultsUtil.getDoubleProperty(
										symbolData,
										OESettingsData.getDefaults(),
										symbolData.getSubscribedSymbolString(),
										"oe.default.size",
										100D));
					}
				}

				// Adding snaps the size up to the next round-lot multiple. Worked example: with a
				// round lot of 100, a field at 250 and 1 lot, the change is 100, and 250 + (100 −
				// 50) gives 300 with an alert. A field at 200 simply becomes 300. When the default
				// size was used, roundLotValue stays NaN and no snapping happens.
				if (index == 0) //if we're adding round the change value off to make it so the given order size is a multiple of the round lot value
					if(!Double.isNaN(roundLotValue) && ticketSizeFieldQty % roundLotValue != 0) {
						qty = (int) (ticketSizeFieldQty + (changeValue - (ticketSizeFieldQty) % roundLotValue));
						wasRounded = true;
					}
					else
						qty = ticketSizeFieldQty + changeValue;
				else { //if we're going to subtract round off the new value so that it reaches a multiple of the round lot value
					int tmp;
					if(!Double.isNaN(roundLotValue) && ticketSizeFieldQty % roundLotValue != 0) {
						//unlike the addition case, rounding always takes the order size down to a multiple of the round lot value
						//the other option would be to round off the change value so the final order size is as expected
						tmp = (int) (ticketSizeFieldQty - (ticketSizeFieldQty % roundLotValue));
						wasRounded = true;
					}
					else
						tmp = ticketSizeFieldQty - changeValue;

					if(tmp > 0)
					   qty = tmp;
					else
						qty = 0;
				}

				iValue.set(qty);
			}
			else if (sharesAttribute != null)
			{
				iValue.set(sharesAttribute.getInteger());
			}
			
			if(iValue.get() != -1)
			{
				// Copied to a final local so the runnable can decide whether to show the rounding
				// alert after the value is set. The write uses invoke, not invokeAndWait.
				final boolean showAlertPopup = wasRounded;
				try
				{
					new InvokeLater()
					{
						public void run()
						{
							sizeIncrementField.setValue(Long.valueOf(iValue.get()));
							if(showAlertPopup)
								sizeIncrementField.showRoundedAlertPopup();
						}	
					}.invoke();
				}
				catch (Exception e)
				{
					StringOut.printException(e);
				}
			}
			
		}
		return retValue;
	}

	/**
	 * Sizes the order so that the target reaches the given percentage of its original quantity.
	 * Whatever has already filled is subtracted, and the remainder is added to the current order
	 * quantity. Reads the target through invokeAndWait, and returns a warning fragment on any
	 * missing data or null after storing the size in iValue.
	 */
	private String updateSizeFromTarget( OrderAttributes attributes, final OEView oeView, final OptionChangeView optionChangeView, final AtomicInteger iValue, final int currentOrderQty )
	{
		final AtomicBoolean targetFound = new AtomicBoolean(false);
		final AtomicInteger targetOrigQty = new AtomicInteger(-1);
		final AtomicInteger targetLeavesQty = new AtomicInteger(-1);
		try
		{
			new InvokeLater()
			{
				public void run()
				{
					if(oeView != null)
					{
						NTarget t = oeView.getTargetForChangeTicketAction();
						if(t != null)
						{
							targetFound.set(true);
							targetLeavesQty.set(t.getLeavesQuantity());
							targetOrigQty.set(t.getTargetQuantity());
						}
					}
					else if(optionChangeView != null)
					{
						NTarget t  = optionChangeView.getTargetForChangeTicketAction();
						if(t != null)
						{
							targetFound.set(true);
							targetLeavesQty.set(t.getLeavesQuantity());
							targetOrigQty.set(t.getTargetQuantity());
						}
					}
				}	
			}.invokeAndWait();
		}
		catch (Exception e)
		{
			StringOut.printException(e);
		}
		
		if(!targetFound.get())
			return "No Target Found - the Order Size was not set.<br>";
		
		if(targetOrigQty.get() == -1)
			return "Unable to determine Target original quantity - the Order Size was not set.<br>";
		
		if(targetLeavesQty.get() == -1)
			return "Unable to determine Target leaves quantity - the Order Size was not set.<br>";
		
		IntegerAttribute qtyTypeAttribute = (IntegerAttribute)attributes.get(65238);
		IntegerAttribute percentAttribute = (IntegerAttribute)attributes.get(65239);
		IntegerAttribute roundingAttribute = (IntegerAttribute)attributes.get(65240);
		
        if(percentAttribute == null)
			return "The action is missing information - the Order Size was not set.<br>";
		
		int percent = percentAttribute.getInteger();
		
		// Rounding defaults to 1, meaning none. Values outside 1 to 1000 are ignored.
		int rounding = 1;
		if(roundingAttribute != null)
		{
			int round = roundingAttribute.getInteger();
			if(round > 0 && round <= 1000)
				rounding = round;
		}
		
		if(percent < 1 || percent > 100)
			return "The action has an invalid Percent value - the Order Size was not set.<br>";
		
		int orderQty = -1;
		
		// The product and division are done in int arithmetic before widening, so the result
		// truncates: 333 × 50 / 100 gives 166. Worked example: original 1000, leaves 400, 50
		// percent and a current order of 200 give 500 − 600 = −100, so the order becomes 100.
		double trueUp = targetOrigQty.get() * percent / 100;
		double filled = targetOrigQty.get() - targetLeavesQty.get();
		double diff = trueUp - filled;
		orderQty = (int) (currentOrderQty + diff);

		// Rounds down only when the quantity exceeds the rounding step. For example, 100 with a
		// rounding of 30 becomes 90, while 25 with 30 stays 25. A negative result is clamped to 0
		// below.
		if ( orderQty > rounding && rounding > 1 )
		{
			int value = orderQty / rounding;
			int roundedQty = value*rounding;
			if(roundedQty > 0)
				orderQty = roundedQty;
		}
		
		if( orderQty < 0 )
			orderQty = 0;
		
		iValue.set(orderQty);
			
		return null;
	}

	/**
	 * Does nothing for an order that cannot be cancelled, or when the user declines the
	 * confirmation or password check. An order belonging to a valid scaled group is cancelled
	 * through that group, which is then edited. Any other order gets a cancel message sent with a
	 * verifier for confirmation code 4.
	 */
	private void cancelOrder(ILFrame parent, OEMessage sourceMessage, SymbolData symbolData, boolean doConfirm, boolean groupCancel)
	{
		if (sourceMessage != null && sourceMessage.canCancel())
		{
			Container parentContainer = null;
			if (parent != null)
			{
				parentContainer = parent.getFrame();
			}
			if (doConfirm)
			{
				if (!confirmCancel(parentContainer, sourceMessage))
				{
					return;
				}
			}
			// Field 253 holds the main order ID that the dependent-order manager is keyed on.
			String mainOrderID = sourceMessage.getString(253);
			DependentOrder depOrder = DependentOrderManager.getOrderManager().getDependentOrderFromMainID(mainOrderID);
			// When the order belongs to a scaled group that is not valid, nothing is sent, because
			// the else branch is not reached.
			if (depOrder!=null && depOrder.getMultiAction() instanceof ScaledOrderAction && groupCancel)
			{
				ScaledOrderAction scaledAction = (ScaledOrderAction)depOrder.getMultiAction();
				if(scaledAction.isValidGroup())
				{
					scaledAction.cancelOrder(mainOrderID);
					scaledAction.edit();
				}
			}
			else
			{
				String refID = OESettingsData.getRefID(sourceMessage);
				OEMessage cancelMessage = OEMessageFactory.createCancelMessage(sourceMessage, refID);
				OEServerConnection.sendMessage(cancelMessage, new OEMessageUserVerifier(parentContainer, sourceMessage, 4));
			}
		}
	}

	private void cancelOrderSymbol(ILFrame parent, OEMessage sourceMessage, SymbolData symbolData)
	{
		try
		{
			// Builds a type 23 message that copies fields 24, 60, 19 and 51 from the source order.
			// It adds this client's ID number and action 7, and replaces field 104 when the source
			// has one.
			OEMessage orderMessage = OEMessageFactory.createOEMessage(23);
			orderMessage.addField(sourceMessage.findField(24));
			orderMessage.addField(sourceMessage.findField(60));
			orderMessage.addField(sourceMessage.findField(19));
			orderMessage.addField(OESettingsData.getIDNum());
			orderMessage.addField(sourceMessage.findField(51));
			orderMessage.addField(new OEFieldAction(7));

			if (sourceMessage.findField(104) != null)
			{
				orderMessage.replaceField(sourceMessage.findField(104));
			}

			if (symbolData != null)
			{
				OEUtil.appendSymbology(symbolData, orderMessage);
			}

			Container parentContainer = null;
			if (parent != null)
			{
				parentContainer = parent.getFrame();
			}
			if (OESettingsData.requireVerify(4))
			{
				// When verification code 4 is required, the prompt shows the source order's field
				// 19. If that field is absent, the resulting NullPointerException is caught below
				// and reported through orderError.
				StringBuilder confirmMessageBuffer = new StringBuilder(OrderEntryStrings.resourceHandler.getString("message.confirm.cancel.my.symbol"));
				confirmMessageBuffer.append(": ");
				confirmMessageBuffer.append(sourceMessage.findField(19).toString());

                if (!OEConfirmPane.confirmCancel(parentContainer, confirmMessageBuffer.toString()))
                {
                    return;
                }
            }

            if (!confirmPass(parentContainer))
            {
                return;
            }

            OEServerConnection.sendMessage(orderMessage);
        }
        catch (NullPointerException npe)
        {
            orderError();
        }
        catch (Exception ex)
        {
            orderError();
        }
    }

    /**
     * Shows the not-connected message in place of the missing-value one whenever the server is not
     * authenticated.
     */
    protected void orderError()
    {
        String key = "message.error.missing.value";
        if (!isConnected()) // display not connected if error and not connected
        {
            key = "message.error.not.connected";
        }
        OEViewLogUtil.showErrorMessage(key);
    }


    /**
     * Shows the same error key choice as orderError with the exception's hint appended. It uses
     * HTML for the dialog and plain text for the fallback and the log line.
     */
    protected void missingValueError(Container parent,
                                     ValueUndefinedException vue)
    {
        String key = "message.error.missing.value";
        if (!isConnected()) // display not connected if error and not connected
        {
            key = "message.error.not.connected";
        }
        final String errorStr = OrderEntryStrings.resourceHandler.getString(key);
        final Object hint = vue.getHint();

        final String message = "<HTML>" + errorStr +
                               "<br>" + hint.toString() + "</HTML>";
        final String plainText = errorStr + ", " + hint.toString();

        // Don't care if user fails or passes -- just show the error
        OEConfirmPane.confirmWithMessage(parent, message, plainText, false);
        StringOut.println(errorStr + ", " + hint.toString());
    }

    /**
     * Field 37 supplies the leaves quantity shown in the cancel prompt. If it is absent while
     * verification is required, the cancel is refused without any dialog. If it is absent and
     * verification is not required, only the password check remains.
     */
    private boolean confirmCancel(Container parent, OEMessage orderMessage)
    {
        int leaves = -1;
        OEFieldLong leavesField = (OEFieldLong) orderMessage.findField(37);

        if (leavesField != null)
        {
            leaves = leavesField.getInteger();
            if (OESettingsData.requireVerify(4))
            {
                if (!OEConfirmPane.confirmCancel(parent, orderMessage, false, leaves))
                {
                    return false;
                }
            }
        }
        else if (OESettingsData.requireVerify(4))
        {
            return false;
        }
        return confirmPass(parent);
    }

    private boolean confirmPass(Container parent)
    {
        if (OESettingsData.requirePass())
        {
            // -1 shows a not-authorized error and refuses. 0 refuses silently. Any other result
            // lets the action proceed.
            switch (OEViewLogUtil.verifyOwner(parent, "username.password.order.entry.dialog.title"))
            {
                case -1:
                    OEViewLogUtil.showErrorMessage("message.error.not.authorized");
                    return false;
                case 0:
                    return false;
                default:
                    return true;
            }
        }
        else
        {
            // no password is required.
            return true;
        }
    }

	/**
	 * Status 1 is the only value treated as connected. orderError and missingValueError use it to
	 * choose which error message to show.
	 */
	public boolean isConnected()
	{
		return (OEServerConnection.authenticationStatus() == 1);
	}
}
