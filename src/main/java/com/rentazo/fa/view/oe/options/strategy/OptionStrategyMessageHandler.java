/*
 * Builds, sends, reloads, replaces and cancels multi-leg option strategy orders for one strategy
 * ticket, and reacts to order-entry server messages for that ticket. doOrder turns an
 * OptionStrategyModel and the ticket's toolbar selections into one parent message that holds an
 * optional stock leg 0 and option legs 1 to n as nested message fields. getOptionModel works the
 * other way: it files received leg messages by leg number in sourceMessages and rebuilds the
 * model, deferring legs whose option data is not yet in the chain. doReplace, doCancel,
 * handleMessage and doDeferredSubscriptions all read sourceMessages, so getOptionModel must run
 * before them, and close() must run when the ticket goes away so the listener registered in the
 * constructor is removed.
 */
package com.rentazo.fa.view.oe.options.strategy;

import com.rentazo.event.EventRegistry;
import com.rentazo.fa.data.FeatureData;
import com.rentazo.fa.data.PriceAD;
import com.rentazo.fa.data.SymbolAttributeData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oc.OptionData;
import com.rentazo.fa.data.oe.DataOEMessageFactory;
import com.rentazo.fa.data.oe.LastOrderSent;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldAccountType;
import com.rentazo.fa.data.oe.OEFieldAction;
import com.rentazo.fa.data.oe.OEFieldBoolean;
import com.rentazo.fa.data.oe.OEFieldDateTime;
import com.rentazo.fa.data.oe.OEFieldDestination;
import com.rentazo.fa.data.oe.OEFieldDouble;
import com.rentazo.fa.data.oe.OEFieldExchange;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldMessage;
import com.rentazo.fa.data.oe.OEFieldOptionOpenClosed;
import com.rentazo.fa.data.oe.OEFieldOrderID;
import com.rentazo.fa.data.oe.OEFieldOrderType;
import com.rentazo.fa.data.oe.OEFieldRestrictions;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEFieldTerm;
import com.rentazo.fa.data.oe.OEFieldTradeType;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEMessageFactory;
import com.rentazo.fa.data.oe.OERefIDsData;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OptionsStrings;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.helpers.OEMessageReceivedHandler;
import com.rentazo.fa.data.oe.listeners.OEMessageReceivedListener;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.event.oe.OEMessageReceivedEvent;
import com.rentazo.fa.view.InvokeSwing;
import com.rentazo.fa.view.ToolBar;
import com.rentazo.fa.view.autoborrow.AutoBorrowData;
import com.rentazo.fa.view.oe.AltIdVerifier;
import com.rentazo.fa.view.oe.NewOrderVerifier;
import com.rentazo.fa.view.oe.OEAccountView;
import com.rentazo.fa.view.oe.OEOptionStrategyVerifier;
import com.rentazo.fa.view.oe.OETermComboBox;
import com.rentazo.fa.view.oe.OEToolBar;
import com.rentazo.fa.view.oe.ValueUndefinedException;
import com.rentazo.fa.view.oe.helpers.ConfirmDeclinedException;
import com.rentazo.fa.view.oe.options.TicketModel;
import com.rentazo.fa.view.oe.options.strategy.generator.OptionStrategyModel;
import com.rentazo.util.OEUtil;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OptionStrategyMessageHandler implements OEMessageReceivedHandler<OEMessageReceivedEvent> {

	static Logger log = LoggerFactory.getLogger(OptionStrategyMessageHandler.class);

	protected static String NOTHING_CHANGED = "No replace sent, nothing changed.";
	protected static String NOT_ALL_LEGS_OK = "There were problems filling out the ticket.";
	/**
	 * Key under which the listener is added in the constructor and removed in close(); both calls
	 * must use the same key.
	 */
	protected static String OEMessageEventID = "OEMessageReceivedEvent";

	/**
	 * Listener wrapping this handler, created in the constructor and set to null by close().
	 */
	protected OEMessageReceivedListener<OEMessageReceivedEvent> messageListener;
	OptionStrategyView ticketView;
	TicketModel ticketModel;
	String strOriginalRefID = "";
	/**
	 * Leg number to option symbol string for legs whose option data was not found in the ticket's
	 * option chain while parsing; doDeferredSubscriptions resolves and then empties it.
	 */
	Map<Integer, String> deferredSubscriptions = new HashMap<>();
	/**
	 * Received leg messages keyed by their leg number (field 682): key 0 is the equity leg when
	 * present and 1 upward are the option legs. getOptionModel refills it, and the replace, cancel
	 * and leaves-update paths all depend on it.
	 */
	Map<Integer, OEMessage> sourceMessages = new HashMap<>();

	/**
	 * Registers for received-message events at construction, so every instance stays subscribed
	 * until close() is called.
	 */
	public OptionStrategyMessageHandler(TicketModel ticketModel, OptionStrategyView ticketView) {
		this.ticketModel = ticketModel;
		this.ticketView = ticketView;

		log.debug("Adding oe message received listener");
		messageListener = OEMessageReceivedListener.newListener(this, this);
		EventRegistry.addListener(OEMessageEventID, messageListener);
	}

	/**
	 * Builds and sends order message
	 * @param model
	 * @return true if message send is successful
	 */
	public boolean doOrder(OptionStrategyModel model) {
		// Taken before any validation so the time the user acted is kept apart from the send time;
		// it is written to field 434 just before sending.
		long buttonTime = OEServerConnection.getOEServerDateTimeBestGuess();

		// Mode 1 is the edit mode, which this path refuses with only a log entry and no dialog.
		if (this.ticketView.getMode() == 1) {
			log.error("EDIT not supported.");
			return false;
		}

		// A disconnected server also fails silently, with no dialog.
		if (!OEServerConnection.isConnected()) {
			return false;
		}

		try {
			OEMessageAccount acct = null;
			String dest = null;
			String displayDest = null;
			String destUserDefName = null;
			String exDest = null;
			String exDestDisplayName = null;
			int orderType = 0;

			// Decides where the ref ID goes: on the parent (mandatory check here plus addUserData)
			// when false, or on each leg through addOptionLegFields and addStockLegFields when
			// true.
			boolean sendRefIdOnLegs = ticketView.getShowRefIdOnLegs();

			Object o = ticketModel.getToolBar().getAccountComboBox().getSelectedItem();
			// The instanceof test also rejects null, so any non-account item in the combo counts
			// as no account.
			if (o == null || !(o instanceof OEMessageAccount)) {
				tellUserOrderFailed("No account selected.");

				return false;
			}
			acct = (OEMessageAccount) o;

			//check refid here, if refid is mandatory and its blank.
			if (!sendRefIdOnLegs) {

				Object refIDValue = ticketModel.getToolBar().getRefIDComboBox().getSelectedItem();
				// This mandatory check reads only the toolbar combo, whereas addUserData can still
				// fall back to the settings value when the toolbar ref ID is empty.
				if (OERefIDsData.isRefIDMandatory() && (refIDValue == null || refIDValue.toString().isEmpty())) {
					tellUserOrderFailed("RefID is mandatory");
					return false;
				}
			}

			Object selectedItem = ticketModel.getDestComboBox().getSelectedItem();

			// A null selection here throws, and the catch at the end turns that into a plain false
			// return.
			if (selectedItem.equals(OrderEntryStrings.NONE_STRING)) {
				tellUserOrderFailed("No destination selected.");
				return false;
			}

			// A custom destination takes all three names from the view; otherwise the combo item
			// supplies the destination, and its toString serves as both the display string and the
			// user-defined name.
			if (ticketView.isCustomDest) {
				dest = ticketView.customDestParent.getDestination();
				displayDest = ticketView.customDestParent.getDisplayString();
				destUserDefName = ticketView.customDestName;
			} else {
				dest = ((OEFieldDestination) ticketModel.getDestComboBox().getSelectedItem()).getDestination();
				displayDest = ((OEFieldDestination) ticketModel.getDestComboBox().getSelectedItem()).toString();
				destUserDefName = ((OEFieldDestination) ticketModel.getDestComboBox().getSelectedItem()).toString();
			}

			if (dest == null) {
				tellUserOrderFailed("No destination selected.");
				return false;
			}

			// A custom destination's strategy replaces the combo's strategy name, but the display
			// name still comes from the combo.
			exDest = ticketModel.getExDestComboBox().getSelectedStrategyName();
			exDestDisplayName = ticketModel.getExDestComboBox().getSelectedStrategyDisplayName();
			if (ticketView.isCustomDest) {
				exDest = ticketView.customDestStrategy;
			}
			// A strategy equal to NONE_STRING (case ignored) becomes null, which later leaves out
			// the ex-destination fields on the parent and the stock leg.
			if (exDest != null && exDest.equalsIgnoreCase(OrderEntryStrings.NONE_STRING)) {
				exDest = null;
			}

			OEMessage orderMessage = DataOEMessageFactory.createOEMessage(23, acct);

			orderMessage.addField(new OEFieldAction(1));
			orderMessage.addField(new OEFieldLong(51, OEServerConnection.getConnectionID()));
			orderMessage.addField(OESettingsData.getIDNum());

			// Connection ID and sequence number together make up the order ID field 17 of the new
			// parent.
			int sequenceNumber = OEServerConnection.getSequenceNumber();
			int connectionId = OEServerConnection.getConnectionID();

			orderMessage.addField(new OEFieldOrderID(17, connectionId, sequenceNumber));
			orderMessage.addField(new OEFieldString(24, acct.getAccountName()));
			orderMessage.addField(new OEFieldLong(60, acct.getAccountNumber()));
			orderMessage.addField(new OEFieldAccountType(2));

			String cmtaValue = ticketModel.getToolBar().getCMTA();
			if (cmtaValue != null) {
				orderMessage.addField(new OEFieldString(803, cmtaValue));
			}

			// Parent-level ref ID is written only when ref IDs are not sent per leg.
			if (!sendRefIdOnLegs)
				addUserData(orderMessage);

			if (FeatureData.useClearingBroker()) {
				String primeBroker = ticketModel.getToolBar().getSelectedClearingBroker();
				if (!Util.isEmpty(primeBroker)) {
					orderMessage.addField(new OEFieldString(826, primeBroker));
				}
			}

			// Order type is resolved from the combo's display text and reused for the stock leg's
			// order type and its price choice in addPriceAndCurrency.
			orderType = OEFieldOrderType.getOrderType(ticketModel.getOrderTypeComboBox().getSelectedItem().toString());
			orderMessage.addField(new OEFieldOrderType(orderType));
			int messageType = getMessageType(model);
			orderMessage.addField(new OEFieldLong(681, messageType));

			int parentTradeType = getParentTradeType(model);
			orderMessage.addField(new OEFieldTradeType(parentTradeType));

			orderMessage.addField(new OEFieldString(42, dest));

			orderMessage.addField(new OEFieldString(885, displayDest));

			orderMessage.addField(new OEFieldString(888, destUserDefName));

			if (!Util.isEmpty(exDest)) {
				orderMessage.addField(new OEFieldString(106, exDest));
				orderMessage.addField(new OEFieldString(1244, exDestDisplayName));
			}

			int priceBase = 22;
			SymbolData underlyerSymbolData = ticketView.getUnderlierSymbolData();

			if (underlyerSymbolData == null) {
				tellUserOrderFailed("No Underlier selected.");
				return false;
			}

			// Replaces the default of 22 with the underlier's display price base, which is sent as
			// field 350.
			priceBase = underlyerSymbolData.getDisplayPriceBase();
			// The underlier must carry attribute 116 as a PriceAD; a missing attribute throws and
			// ends up as a false return from the catch.
			double underLyerPrice = ((PriceAD) underlyerSymbolData.getAttribute(116)).getDoubleValue();
			orderMessage.addField(new OEFieldDouble(687, underLyerPrice));
			OEUtil.addCurrency(orderMessage, underlyerSymbolData);
			OEUtil.addInstrumentType(orderMessage, underlyerSymbolData);
			OEUtil.addFuturesMaturityDay(orderMessage, underlyerSymbolData);

			// Add price base
			orderMessage.addField(new OEFieldLong(350, priceBase));

			// A credit ticket sends its limit price negated, e.g. a limit of 1.25 on a credit
			// ticket goes out as -1.25.
			double price = this.ticketModel.getLimitPriceField().getDouble();
			if (this.ticketView.isCredit()) {
				price = price * -1;
			}
			orderMessage.addField(new OEFieldDouble(61, price));

			// The model's "MKT" value goes into field 456 and is negated by the model's own credit
			// flag, not by the view's flag used just above.
			price = (Double) model.get("MKT", true);
			if (model.isCredit()) {
				price = price * -1;
			}
			orderMessage.addField(new OEFieldDouble(456, price));

			// Throws ValueUndefinedException when no term is selected, which the catch turns into
			// false.
			addTerm(orderMessage, this.ticketModel.getExpireComboBox());

			orderMessage.addField(new OEFieldRestrictions(ticketModel.getFillTypeRestrictionButton().getText()));

			// Algo fields are validated against the underlier before their parameters are
			// appended; a failed validation aborts without sending.
			if (!ticketView.validateAlgoStrategyFields(orderMessage, ticketView.getUnderlierSymbolData())) {
				return false;
			}
			ticketView.appendAlgoParameters(orderMessage);

			// Orders whose algo strategy does not support replace are marked with boolean field
			// 1241.
			if (ticketView.currentAlgoStrategy != null && !ticketView.currentAlgoStrategy.supportsReplace()) {
				orderMessage.addField(new OEFieldBoolean(1241, true));
			}

			OEUtil.appendOrderSource(orderMessage, "spreads");

			List<OptionStrategyLeg> legList = model.getLegs();

			OEMessage stockLegMessage = null;
			OEFieldMessage stockLegMessageField = null;

			ArrayList<String> altIdErrList = new ArrayList<>();

			// Multi-leg layout whenever there is a stock leg or the leg count is anything but one
			// (including zero); a single option leg with no stock leg takes the else branch and is
			// written straight into the parent.
			if (legList.size() != 1 || model.hasStockLeg()) {
				addSymbolFields(underlyerSymbolData, orderMessage);
				int legCount = legList.size();
				orderMessage.addField(new OEFieldLong(678, legCount));
				orderMessage.addField(new OEFieldString(227, "1"));

				StringBuilder parentInfo = new StringBuilder();
				StringBuilder parentInfoRatios = new StringBuilder();
				initParentInfo(parentInfo, parentInfoRatios);

				// Common quantity divisor over the legs, computed with the resend flag false; the
				// parent's share count is this value and each leg's ratio is its size divided by
				// it.
				int gcd = OptionStrategyUtils.getGreatestCommonDenominator(model, this.ticketView.getMode(), false);
				orderMessage.setNumShares(gcd);
				int legno = 0;
				// legno starts at 0 so the stock leg is always leg 0; option legs are renumbered
				// from 1 after it.
				OptionStrategyEquityLeg stockLeg = model.getStockLeg();
				// Checking to ensure that shares are even per option
				if (stockLeg != null) {
					if (stockLeg.getSide() == null) {
						tellUserOrderFailed("The equity leg must be BUY or SELL.\nPlease select a side.");
						return false;
					}
					// Stock size must divide evenly by its ratio, e.g. size 250 with ratio 100
					// leaves 50 and is rejected, while 200 with ratio 100 passes.
					if (stockLeg.getSize() % stockLeg.getRatio() != 0) {
						tellUserOrderFailed(
								"Uneven stock leg quantity detected.\nPlease enter a number of stock shares that results in an even number of shares per option.");
						return false;
					}
					// findAny picks an option leg to compare against; the per-ratio quantity of
					// the stock leg must equal that leg's, e.g. stock 200/100 = 2 matches an
					// option leg of 2/1 = 2 but not one of 3/1 = 3.
					OptionStrategyLeg optionLeg = legList.stream()
							.filter(leg -> leg instanceof OptionStrategyOptionLeg).findAny().orElse(null);
					if (optionLeg != null) {
						int qtyToRatioStockLeg = stockLeg.getSize() / stockLeg.getRatio();
						int qtyToRatioOptionLeg = optionLeg.getSize() / optionLeg.getRatio();
						if (qtyToRatioStockLeg != qtyToRatioOptionLeg) {
							tellUserOrderFailed(
									"Uneven stock leg quantity detected.\nPlease enter a number of stock shares that results in an even number of shares per option.");
							return false;
						}
					}
					OEFieldDestination destination = this.ticketView.isCustomDest ? ticketView.customDestParent
							: (OEFieldDestination) this.ticketModel.getDestComboBox().getSelectedItem();
					// The destination actually in use, custom or chosen, must pass allows3(1), or
					// the user is told it does not support equities.
					if (!destination.allows3(1)) {
						tellUserOrderFailed(
								"The selected destination does not support equities.\nPlease select a different destination or remove the Stock Leg.");
						return false;
					}
					// The stock leg copies the parent's account number, destination and display
					// destination, and the ex-destination when set, but not the ex-destination
					// display name.
					stockLegMessage = OEMessageFactory.createOrderLeg(legno, null);
					stockLegMessage.addField(new OEFieldLong(60, acct.getAccountNumber()));
					stockLegMessage.addField(new OEFieldAccountType(acct.getAccountType()));
					stockLegMessage.addField(new OEFieldString(42, dest));
					stockLegMessage.addField(new OEFieldString(885, displayDest));

					if (!Util.isEmpty(exDest)) {
						stockLegMessage.addField(new OEFieldString(106, exDest));
					}

					// addStockLegFields sets the leg's ratio field 674 to the stock leg's ratio,
					// so appendParentInfo below keeps that ratio unless it is 0.
					if (!addStockLegFields(stockLegMessage, stockLeg, legno, sendRefIdOnLegs)) {
						return false;
					}

					stockLegMessage.addField(new OEFieldOrderType(orderType));
					// For order type 0 the stock leg's price is the symbol's attribute 116 value;
					// otherwise it is the leg's reference price.
					addPriceAndCurrency(stockLegMessage, orderType, stockLeg.getRefPrice(), stockLeg.getSymbol());

					appendParentInfo(stockLeg.getSize(), gcd, stockLeg.getSideAbbr(),
							stockLeg.getSymbol().getDisplaySymbolString(), parentInfo, parentInfoRatios,
							stockLegMessage);

					// Algo fields are validated and appended again for the stock leg against the
					// stock's own symbol.
					if (!ticketView.validateAlgoStrategyFields(stockLegMessage, stockLeg.getSymbol())) {
						return false;
					}
					ticketView.appendAlgoParameters(stockLegMessage);

					OEUtil.appendOrderSource(stockLegMessage, "spreads");

					// Serialized now so the stock leg sits in the parent ahead of the option legs;
					// its bytes are refreshed after verification further down.
					stockLegMessageField = new OEFieldMessage(stockLegMessage.getBytes());
					orderMessage.addField(stockLegMessageField);
				}
				// Option legs are numbered 1, 2, ... in list order; equity legs in the list are
				// skipped because leg 0 already covers them.
				legno = 1;
				for (OptionStrategyLeg leg : legList) {
					if (leg instanceof OptionStrategyEquityLeg) {
						continue;
					}
					OEMessage legMessage = OEMessageFactory.createOrderLeg(legno, null);
					OEUtil.appendOrderSource(legMessage, "spreads");
					if (!addOptionLegFields(legMessage, underlyerSymbolData, leg, legno, sendRefIdOnLegs)) {
						return false;
					}
					// Alt-ID problems do not stop the loop; they are gathered and offered to the
					// user together after all legs are built.
					String err = AltIdVerifier.getAltIdValidationMessageString(ticketView, leg.getSymbol());
					if (err != null) {
						altIdErrList.add(err);
					}

					// Option legs pass their full side text, of which appendParentInfo uses only
					// the first character.
					appendParentInfo(leg.getSize(), gcd, leg.getSide(), leg.getSymbol().getDisplaySymbolString(),
							parentInfo, parentInfoRatios, legMessage);
					OEFieldMessage legMessageField = new OEFieldMessage(legMessage.getBytes());
					orderMessage.addField(legMessageField);

					legno++;
				}
				// Writes the finished parent summary string as field 683 on the parent; see
				// addParentInfo for its layout.
				addParentInfo(gcd, parentInfo, parentInfoRatios, orderMessage);
			} else {
				OptionStrategyLeg leg = legList.get(0);
				// No parent information, only add leg #1 fields as parent
				// fields
				if (!addOptionLegFields(orderMessage, underlyerSymbolData, leg, 0, sendRefIdOnLegs)) {
					return false;
				}
			}
			// Stock leg verification runs with its confirm dialog suppressed; a failure cancels
			// the whole order.
			if (stockLegMessage != null) {
				// Validate the stock leg without showing a confirm dialog
				NewOrderVerifier verifier = new NewOrderVerifier(stockLegMessage, model.getStockLeg().getSymbol(),
						OESettingsData.getDefaults(), "", "");
				verifier.setSuppressConfirm(true);
				if (!verifier.isValid()) {
					return false;
				}
			}
			if (altIdErrList.size() > 0) {
				// The user may choose to go on despite invalid alt IDs; declining cancels the
				// order.
				boolean okToContinue = AltIdVerifier.continueWithInvalidAltIds(ticketView, altIdErrList);
				if (!okToContinue) {
					return false;
				}
			}
			if (stockLegMessage != null) {
				// Re-serializes the stock leg so the parent's embedded field holds the message as
				// it stands after verification.
				stockLegMessageField.setMessage(stockLegMessage.getBytes());
				AutoBorrowData abdata = new AutoBorrowData();
				abdata.loadFrom(stockLegMessage);
				// Auto-borrow data found on the stock leg is copied to the parent only when it is
				// approved.
				if (abdata.isApproved()) {
					abdata.saveTo(orderMessage);
				}
			}

			long sentTime = OEServerConnection.getOEServerDateTimeBestGuess();

			orderMessage.addField(new OEFieldDateTime(435, sentTime));

			orderMessage.addField(new OEFieldDateTime(434, buttonTime));

			if (log.isDebugEnabled()) {
				log.debug("Sending option strategy: " + orderMessage.toString(2));
			}

			// The verifier checks against the first leg's symbol, or the underlier when the model
			// has no legs.
			SymbolData verifySymbolData = legList.size() == 0 ? underlyerSymbolData : legList.get(0).getSymbol();
			OEOptionStrategyVerifier verifier = new OEOptionStrategyVerifier(this.ticketView, orderMessage,
					verifySymbolData);
			// The verifier is passed along with the message; a false result means the order was
			// not sent and nothing is recorded.
			boolean messageSent = OEServerConnection.sendMessage(orderMessage, verifier);
			if (!messageSent) {
				return false;
			}

			LastOrderSent.setLastOrder(orderMessage);

			// The panel is locked after a send only when locking is enabled and its mode setting
			// equals 1.
			boolean lock = OESettingsData.isLockedOrderPanel()
					&& OESettingsData.getLockedOrderPanelMode() == 1;
			ticketView.setLocked(lock);

			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Stock legs take precedence: one option leg plus stock gives 1027, one option leg alone gives
	 * 1, any other count gives 3.
	 */
	private int getMessageType(OptionStrategyModel model) {
		int msgType = 0;
		if (model.hasStockLeg()) {
			msgType = 1027;
		} else if (model.getLegCount() == 1) {
			msgType = 1;
		} else {
			msgType = 3;
		}
		return msgType;
	}

	/**
	 * Stock legs force 11; otherwise only the first leg's side decides, with "SELL" giving 10 and
	 * any other or null side giving 9.
	 */
	private int getParentTradeType(OptionStrategyModel model) {
		int parentTradeType = 0;
		if (model.hasStockLeg()) {
			parentTradeType = 11;
		} else {
			OptionStrategyLeg leg = model.getLeg(0);

			String side = leg.getSide();
			if (side == null) {
				parentTradeType = 9;
			} else if (side.equals("SELL")) {
				parentTradeType = 10;
			} else {
				parentTradeType = 9;
			}
		}
		return parentTradeType;
	}

	/**
	 * Writes one option leg into message, which is a nested leg message or, for a single-leg
	 * order, the parent itself. It shows a dialog and returns false at the first missing value, so
	 * the caller must abort on false.
	 */
	private boolean addOptionLegFields(OEMessage message, SymbolData underlyerSymbolData, OptionStrategyLeg leg,
			int legno, boolean sendRefId) {
		message.addField(new OEFieldLong(682, legno));
		message.setNumShares(leg.getSize());
		// Leg trade type
		int buySell = 1;
		if (leg.getSide() == null) {
			tellUserOrderFailed("Leg #" + leg.getLegNum() + ": Missing side (buy/sell).");
			return false;
		}
		if (leg.getSide().equals("SELL")) {
			buySell = 2;
		}
		// replaceField rather than addField because in the single-leg case the parent already
		// carries the parent trade type; any side other than "SELL" becomes 1.
		message.replaceField(new OEFieldTradeType(buySell));

		// Symbol
		if (leg.getSymbol() == null) {
			tellUserOrderFailed("Leg #" + leg.getLegNum() + ": Missing option symbol.");
			return false;
		}
		SymbolData symbolData = leg.getSymbol();
		addSymbolFields(symbolData, message);

		OEUtil.addContractSize(message, symbolData);
		OEUtil.addCMEMultiplier(message, underlyerSymbolData, symbolData);

		// Underlier symbol goes on every option leg; its exchange is added only when non-zero.
		message.addField(new OEFieldString(388, underlyerSymbolData.getRentazoSymbol()));
		final int underlyerExchange = underlyerSymbolData.getExchangeInt();
		if (underlyerExchange != 0) {
			message.addField(new OEFieldExchange(694, underlyerExchange));
		}

		// Expiration
		if (!addField(message, 377, leg.getExpireMonthOEString(), leg.getLegNum(),
				"expiration month")) {
			return false;
		}
		if (!addField(message, 836, leg.getExpireDayOEString(), leg.getLegNum(),
				"expiration date")) {
			return false;
		}
		
		// Strike
		if (!addField(message, 379, leg.getStrikePrice(), leg.getLegNum(), "strike price")) {
			return false;
		}
		
		// Call/Put
		int callPut = (leg.getCallPut().equals("PUT") ? 0 : 1);
		if (!addField(message, 378, callPut, leg.getLegNum(), "call/put")) {
			return false;
		}

		// Open/Close
		if (!(leg.getPosition().equals(OptionsStrings.POS_BLANK_LABEL))) {
			int position = (leg.getPosition().equals(OptionsStrings.CLOSE_LABEL))
					? 1
					: 0;
			if (!addField(message, 376, position, leg.getLegNum(), "position open/close")) {
				return false;
			}

			Long targetID = leg.getTargetID();
			if (targetID != null) {
				// A non-null Long always passes addField, so its result needs no check here.
				addField(message, 36903, targetID, leg.getLegNum(), "target ID");
			}

			// Per-leg ref ID follows the same mandatory rule as the parent check in doOrder; an
			// empty, non-mandatory ref ID is simply left out.
			if (sendRefId) {
				//associate refid 
				String refID = leg.getRefId();
				//check if refid is mandatory, and the value is blank
				if (OERefIDsData.isRefIDMandatory() && Util.isEmpty(refID)) {
					tellUserOrderFailed("RefID is mandatory");
					return false;
				}
				
				if (Util.isNotEmpty(refID)) {
					addField(message, 104, refID, leg.getLegNum(), "Ref. ID");
				}
			}
			return true;
		} else {
			tellUserOrderFailed("Leg #" + leg.getLegNum() + ": Missing position open/close.");
			return false;
		}
	}

	/**
	 * Writes the stock leg's own fields. The symbol is checked first because everything after it
	 * needs SymbolData, and the ref ID follows the same rules as for option legs.
	 */
	private boolean addStockLegFields(OEMessage message, OptionStrategyEquityLeg stockLeg, int legno,
			boolean sendRefId) {
		SymbolData sd = stockLeg.getSymbol();
		if (sd == null) {
			tellUserOrderFailed("Stock Leg: Missing symbol data.");
			return false;
		}

		message.addField(new OEFieldLong(682, legno));

		message.setNumShares(stockLeg.getSize());
		message.addField(new OEFieldTradeType(stockLeg.getTradeType()));
		addSymbolFields(sd, message);
		// Field 674 takes the stock leg's ratio, which appendParentInfo later keeps as long as it
		// is non-zero.
		message.replaceField(new OEFieldDouble(674, stockLeg.getRatio()));

		Long targetID = stockLeg.getTargetID();
		if (targetID != null) {
			addField(message, 36903, targetID, stockLeg.getLegNum(), "target ID");
		}
		if (sendRefId) {
			String refID = stockLeg.getRefId();
			//check if refid is mandatory, and the value is blank
			if (OERefIDsData.isRefIDMandatory() && Util.isEmpty(refID)) {
				tellUserOrderFailed("RefID is mandatory");
				return false;
			}
			if (Util.isNotEmpty(refID)) {
				addField(message, 104, refID, stockLeg.getLegNum(), "Ref. ID");
			}
		}
		return true;
	}

	/**
	 * Common symbol block used for the parent's underlier and for each leg; the issuer field 882
	 * is replaced only when attribute 1589 exists.
	 */
	private void addSymbolFields(SymbolData symbolData, OEMessage message) {
		message.addField(new OEFieldString(19, symbolData.getRentazoSymbol()));
		int securityType = OEUtil.getSecurityType(symbolData);
		message.addField(new OEFieldLong(245, securityType));
		OEUtil.addInstrumentType(message, symbolData);
		OEUtil.addFuturesMaturityDay(message, symbolData);
		SymbolAttributeData issuerAD = symbolData.getAttribute(1589);
		if (issuerAD != null) {
			message.replaceField(new OEFieldString(882, issuerAD.toString()));
		}
		OEUtil.appendSymbology(symbolData, message);
	}

	private void addUserData(OEMessage message) {
		// Set ref ID field, the value could be from either the OE tool bar or
		// the order entry defaults (using whichever fields are enabled and if both have values entered use the toolbar
		// value)
		String refID = ticketModel.getToolBar().getRefID();
		if (Util.isEmpty(refID)) {
			refID = OESettingsData.getRefID(message);
		}
		// When neither the toolbar nor the settings give a ref ID, no field 104 is written.
		if (!Util.isEmpty(refID)) {
			message.replaceField(new OEFieldString(104, refID));
		}
	}

	private void addPriceAndCurrency(OEMessage message, int orderType, double limitPrice, SymbolData symbolData) {
		OEUtil.addCurrentPrice(message, symbolData);

		// The starting value is overwritten in both branches: order type 0 uses the symbol's
		// attribute 116 price, and every other type uses limitPrice.
		double price = limitPrice;
		if (orderType == 0) {
			price = ((PriceAD) symbolData.getAttribute(116)).getDoubleValue();
		} else {
			price = limitPrice;
		}
		message.replaceField(new OEFieldDouble(61, price));
		OEUtil.addCurrency(message, symbolData);
		OEUtil.addInstrumentType(message, symbolData);
	}

	/**
	 * Refreshes the account list of the ticket's toolbar, doing nothing when the view or its
	 * toolbar is missing.
	 */
	private void refreshAccounts() {
		if (ticketView != null) {
			ToolBar tbar = ticketView.getToolBar();
			if (tbar != null) {
				((OEToolBar) tbar).updateAccounts();
			}
		}
	}

	/**
	 * Call when the ticket closes so events stop reaching this handler; it removes under the same
	 * key the constructor used.
	 */
	public void close() {
		log.debug("Removing oe message received listener");
		EventRegistry.removeListener(OEMessageEventID, this);
		messageListener = null;
	}

	/**
	 * Every validation and parse failure in this class goes through this modal error dialog,
	 * parented to the ticket view.
	 */
	public void tellUserOrderFailed(String message) {
		log.debug(message);
		JOptionPane.showMessageDialog(ticketView, message, "Incomplete Order", JOptionPane.ERROR_MESSAGE);
	}

	/**
	 * First refreshes accounts on message IDs 7 and 65, then, for any message type, passes leaves
	 * updates to the view for messages belonging to the loaded order.
	 */
	@Override
	public void handleMessage(OEMessageReceivedEvent e) {

		OEMessage message = e.getMessage();
		int type = message.getID();
		switch (type) {
		case 7:
			log.debug(message.toString());
			refreshAccounts();
			break;
		case 65:
			log.debug("logged in to OE Server");
			refreshAccounts();
			break;

		case 61701:
			log.debug("login failed or disconnected");
			break;
		}

		// Leaves updates need the leg 1 source message; before getOptionModel the map is empty and
		// this stage is skipped.
		if (sourceMessages != null && sourceMessages.size() > 0) {
			OEMessage srcmsg = sourceMessages.get(1);
			if (srcmsg == null) {
				return;
			}
			String parentId = srcmsg.getString(684);
			// A message matches when its field 684 equals the parent ID on leg 1; its leg number
			// (682) and leaves (37) are then sent to the view.
			if (parentId != null && parentId.equals(message.getString(684))) {
				OEField fLegNo = message.findField(682);
				OEField fLeaves = message.findField(37);
				if (fLegNo != null && fLeaves != null) {
					InvokeSwing.now(() -> ticketView.updateLeaves(type, fLegNo.getDataAsInt(), fLeaves.getDataAsInt()));
				}
			}
		}
	}

	/**
	 * Fills in model from list of messages
	 * @param ticketView
	 * @param messageList
	 * @param model
	 * @return false if the messages could not be parsed
	 */
	public boolean getOptionModel(OptionStrategyTicketView ticketView, Collection<OEMessage> messageList,
			OptionStrategyModel model) {
		// Clears both maps first, so each call fully replaces the previously loaded order.
		boolean status = true;
		this.ticketView = ticketView;
		sourceMessages.clear();
		deferredSubscriptions.clear();

		for (OEMessage msg : messageList) {
			OEField f = msg.findField(682);
			if (f == null) {
				tellUserOrderFailed("Error parsing ticket, expecting leg numbers in message");
				return false;
			}
			// Leg messages are filed by their field 682 value; a message without it stops parsing
			// before the model is touched.
			int legno = f.getDataAsInt();
			sourceMessages.put(legno, msg);
		}

		boolean isLegErrors = false;
		List<String> errors = new ArrayList<>();

		// Counts option legs as the message count minus one when leg 0 exists, e.g. messages for
		// legs 0, 1 and 2 give two option legs.
		int optionLegCount = messageList.size();

		OEMessage msg = sourceMessages.get(0);
		OptionStrategyEquityLeg equityLeg = null;
		if (msg != null) {
			optionLegCount--;
			OEField f = msg.findField(245);
			int securityType = f.getDataAsInt();
			// Leg 0 must have security type 3, the equity type; anything else stops parsing.
			if (securityType != 3) {
				tellUserOrderFailed("Error parsing ticket, expecting leg # 0 to be an equity leg");
				return false;
			}
			equityLeg = new OptionStrategyEquityLeg();
			if (!getStockLeg(0, equityLeg, msg)) {
				isLegErrors = true;
			}
		}

		// Options legs
		for (int legno = 1; legno <= optionLegCount; legno++) {
			msg = sourceMessages.get(legno);
			if (msg == null) {
				tellUserOrderFailed("Error parsing ticket, leg # " + legno + " not found");
				status = false;
				break;
			}
			OEField f = msg.findField(245);
			int securityType = f.getDataAsInt();
			if ((securityType != 2)
					&& (securityType != 4)) {
				tellUserOrderFailed("Error parsing ticket, expecting leg # " + legno + " to be an option");
				status = false;
				break;
			}
			OptionStrategyLeg leg = new OptionStrategyOptionLeg();
			if (!getOptionLeg(legno, leg, msg, errors)) {
				isLegErrors = true;
			}
			// Legs are added even when they had field errors, so model index legno - 1 always
			// lines up with leg number legno.
			model.addLeg(leg);
		}

		if (equityLeg != null) {
			// The equity leg is appended after the option legs and renumbered to the option leg
			// count, e.g. 2 with two option legs.
			equityLeg.setLegNum(model.getLegCount());
			model.addLeg(equityLeg);
		}

		// The divisor is recomputed here using the view's mode and resend state.
		model.setGreatestCommonDenominator(OptionStrategyUtils.getGreatestCommonDenominator(model,
				this.ticketView.getMode(), ticketView.isResend()));

		for (OptionStrategyLeg leg : model.getLegs()) {
			// Integer division: a leg of 30 with a divisor of 10 gets a raw ratio of 3; in edit
			// mode or on resend the edit ratio is set to the same value.
			int ratioQty = leg.getSize() / model.getGreatestCommonDenominator();
			leg.setRawRatio(ratioQty);
			if (this.ticketView.getMode() == 1 || ticketView.isResend()) {
				leg.setEditRatio(ratioQty);
			}
		}

		// Errors are shown now when nothing was deferred, otherwise held in errorNotifier until
		// doDeferredSubscriptions has filled in the legs.
		if (isLegErrors) {
			this.errorNotifier = new ErrorNotifier(errors);

			if (deferredSubscriptions.size() == 0) {
				errorNotifier.show();
				errorNotifier = null;
			}
		}

		// With deferred legs the ticket is filled later by doDeferredSubscriptions; here msg is
		// the last leg message read (leg 0 when there are no option legs).
		if (status && deferredSubscriptions.size() == 0) {
			ticketView.setTicketValues(msg);
		}
		return status;
	}

	/**
	 * Copies one option leg message into leg, appending readable errors to errors rather than
	 * showing them. A symbol not yet in the option chain is recorded in deferredSubscriptions
	 * instead of failing.
	 */
	private boolean getOptionLeg(int legNo, OptionStrategyLeg leg, OEMessage legMessage, List<String> errors) {
		boolean isOK = true;
		leg.setLegNum(legNo);

		// Verify and get trade type/side
		OEField field = legMessage.findField(26);
		if (field == null) {
			errors.add("Leg # " + legNo + ": No trade type found");
			isOK = false;
		} else {
			// Trade type 1 gives BUY and 2 gives SELL; any other value leaves the side unset
			// without reporting an error.
			if (field.getDataAsInt() == 1) {
				leg.setSide("BUY");
			} else if (field.getDataAsInt() == 2) {
				leg.setSide("SELL");
			}
		}
		// Size
		field = legMessage.findField(22);
		if (field == null) {
			errors.add("Leg # " + legNo + ": No size found");
			isOK = false;
		} else {
			leg.setSize(field.getDataAsInt());
			if (this.ticketView.getMode() == 1) {
				leg.setNewQty(field.getDataAsInt());
			}
		}

		// Get symbol string
		field = legMessage.findField(19);
		if (field == null) {
			errors.add("Leg # " + legNo + ": No opton symbol found");
			isOK = false;
		} else {
			String symbolString = field.getDataAsString();
			// Looks the symbol up in the view's current option chain; when it is absent, the leg's
			// properties are filled in later by doDeferredSubscriptions.
			OptionData optionData = OptionStrategyUtils.getOptionData(this.ticketView.getOptionChain(),
					symbolString);
			if (optionData == null) {
				log.debug("deferring leg for: " + symbolString);
				deferredSubscriptions.put(leg.getLegNum(), symbolString);
			} else {
				log.debug("setting leg to: " + symbolString);
				OptionStrategyUtils.setLegProperties(leg, optionData);
			}
		}
		// If we are editing, get the leaves quantity
		if (this.ticketView.getMode() == 1) {
			field = legMessage.findField(37);
			if (field == null) {
				errors.add("Leg # " + legNo + ": No leaves quantity found");
				isOK = false;
			} else {
				leg.setLeavesQty(field.getDataAsInt());
			}
		}

		// New quantity starts equal to size in every mode, so doReplace sees no quantity change
		// until the user edits it.
		leg.setNewQty(leg.getSize());

		field = legMessage.findField(376);
		// The position is set only when field 376 is an OEFieldOptionOpenClosed; otherwise the leg
		// keeps its default position.
		if (field instanceof OEFieldOptionOpenClosed) {
			OEFieldOptionOpenClosed optionOpenClosed = (OEFieldOptionOpenClosed) field;
			if (optionOpenClosed != null) {
				String position = optionOpenClosed.isClose() ? "CLOSE" : "OPEN";

				leg.setPosition(position);
			}
		}

		log.debug("returning leg: " + isOK + ", " + leg.toString());

		// The ref ID is read for option legs in every mode.
		field = legMessage.findField(104);
		if (field != null) {
			leg.setRefId(field.getDisplayString());
		}
		return isOK;
	}

	/**
	 * Applies option data to the legs whose symbols were not yet in the option chain
	 */
	public void doDeferredSubscriptions() {

		// Does nothing until getOptionModel has stored leg messages.
		if (sourceMessages.size() == 0) {
			return;
		}

		StringOut.println("OptionStrategyMessageHandler - doDeferredSubscriptions() calling setTicketValues()");
		// Fills the ticket from the leg 1 source message, which getOptionModel skipped because
		// legs were deferred.
		ticketView.setTicketValues(this.sourceMessages.get(1));

		for (int legNum : deferredSubscriptions.keySet()) {
			String symbolString = deferredSubscriptions.get(legNum);
			OptionData optionData = OptionStrategyUtils
					.getOptionData(this.ticketView.getOptionChain(), symbolString);
			if (optionData == null) {
				log.error("Unable to subscribe for leg: " + legNum);
				continue;
			}
			OptionStrategyModel strategyModel = ticketView.getOptionStrategyModel();
			if ((strategyModel == null) || (strategyModel.getLegs() == null)) {
				continue;
			}
			// Leg number n maps to model index n - 1 because option legs were added in order
			// starting from 1.
			OptionStrategyLeg leg = strategyModel.getLegs().get(legNum - 1);
			if (leg == null) {
				continue;
			}
			log.debug("setting leg to: " + symbolString);
			OptionStrategyUtils.setLegProperties(leg, optionData);
			// Only resolved legs are refreshed; a symbol still missing from the chain is logged
			// and skipped, and is not retried because the map is cleared below.
			this.ticketView.fireTicketUpdated(legNum - 1);
		}

		// Leg errors held back by getOptionModel are shown only after the deferred legs are
		// applied.
		if (errorNotifier != null) {
			errorNotifier.show();
			errorNotifier = null;
		}

		deferredSubscriptions.clear();
	}

	/**
	 * Shows the collected leg errors as one dialog, each error indented on its own line under
	 * NOT_ALL_LEGS_OK.
	 */
	class ErrorNotifier implements Runnable {
		List<String> errors;

		public ErrorNotifier(List<String> errors) {
			this.errors = errors;
		}

		@Override
		public void run() {
			StringBuffer sbuf = new StringBuffer(NOT_ALL_LEGS_OK + "\r\n");
			for (String s : errors) {
				sbuf.append("   " + s + "\r\n");
			}
			JOptionPane.showMessageDialog(ticketView, sbuf.toString());
		}

		public void show() {
			// Queued on the Swing event thread, so the dialog appears after the current event
			// finishes.
			SwingUtilities.invokeLater(this);
		}
	}

	/**
	 * Set by getOptionModel when legs had errors, and cleared once shown.
	 */
	ErrorNotifier errorNotifier;

	/**
	 * Counterpart of getOptionLeg for the equity leg: problems are only logged and turned into a
	 * false result, and the symbol string goes onto the leg directly without an option chain
	 * lookup.
	 */
	private boolean getStockLeg(int legNo, OptionStrategyEquityLeg leg, OEMessage legMessage) {
		boolean isOK = true;
		leg.setLegNum(legNo);
		// Verify and get trade type/side
		OEField field = legMessage.findField(26);
		if (field == null) {
			log.error("No trade type found in stock leg");
			isOK = false;
		} else {
			if (field.getDataAsInt() == 1) {
				leg.setSide("BUY");
			} else if (field.getDataAsInt() == 2) {
				leg.setSide("SELL");
			}
		}
		// Size
		field = legMessage.findField(22);
		if (field == null) {
			log.error("No size found in stock leg");
			isOK = false;
		} else {
			// Stores the size through setRawSize; the quantity used later comes back through
			// getSize.
			leg.setRawSize(field.getDataAsInt());
			if (this.ticketView.getMode() == 1) {
				leg.setNewQty(field.getDataAsInt());
			}
		}
		// Symbol
		field = legMessage.findField(19);
		if (field == null) {
			log.error("No option symbol found in stock leg");
			isOK = false;
		} else {
			leg.setSymbol(field.getDisplayString());
		}

		// If we are editing, get the leaves quantity
		if (this.ticketView.getMode() == 1) {
			field = legMessage.findField(37);
			if (field == null) {
				log.error("Leg # " + legNo + ": No leaves quantity found for stock leg");
				isOK = false;
			} else {
				leg.setLeavesQty(field.getDataAsInt());
			}

			// Unlike option legs, the stock leg's ref ID is read only in edit mode.
			field = legMessage.findField(104);
			if (field != null) {
				leg.setRefId(field.getDisplayString());
			}

		}

		leg.setNewQty(leg.getSize());

		log.debug("returning leg: " + leg.toString());

		return isOK;
	}

	/**
	 * Builds the underlier's subscription string from field 388, adding the exchange from field
	 * 694 only when it is present and non-zero.
	 */
	public String getUnderlierSubscribeString(OEMessage message) {
		String underlier = getFieldString(message, 388, "Underlier");
		Long exchange = message.getLongValue(694);
		SymbologyInfo info = new SymbologyInfo(underlier);
		if (exchange != null && exchange.intValue() != 0) {
			info.setExchangeCode(exchange.intValue());
		}
		return info.getSubscribedString();
	}

	/**
	 * Each getter below returns null (or -1 for numbers) when the field is missing or of a
	 * different field class.
	 */
	public String getUnderlier(OEMessage message) {
		return getFieldString(message, 388, "Underlier");
	}

	public String getAccount(OEMessage message) {
		return getFieldString(message, 24, "Account");
	}

	public String getClearingBroker(OEMessage message) {
		return getFieldString(message, 826, "clrBkr");
	}

	public String getCMTA(OEMessage message) {
		return getFieldString(message, 803, "CMTA");
	}

	public String getDestination(OEMessage message) {
		return getFieldString(message, 42, "Destination");
	}

	public String getOrderType(OEMessage message) {
		return OEFieldOrderType.mapOrderTypeName(getFieldInt(message, 27, "Order Type"));
	}

	public String getExDest(OEMessage message) {
		return getFieldString(message, 106, "ExDest");
	}

	public String getTerm(OEMessage message) {
		return getFieldTerm(message, 31, "Expire");
	}

	public String getFillRestrictions(OEMessage message) {
		return getFieldRestrictions(message, 30, "Fill");
	}

	public OEFieldDateTime getDateTime(OEMessage message) {
		return getFieldDateTime(message, 111);
	}

	public double getLimitPrice(OEMessage message) {
		return getFieldDouble(message, 61, "Limit Price");
	}

	/**
	 * Field 65284 maps 1 to CLOSE_LABEL and 0 to OPEN_LABEL; any other value, including -1 for a
	 * missing field, gives null.
	 */
	public String getPosition(OEMessage message) {
		int value = getFieldInt(message, 65284, "Position");
		if (value == 1) {
			return OptionsStrings.CLOSE_LABEL;
		} else if (value == 0) {
			return OptionsStrings.OPEN_LABEL;
		}
		return null;
	}

	/**
	 * Reads a field only when it is an OEFieldString, so a field of another class is treated the
	 * same as a missing one.
	 */
	private String getFieldString(OEMessage message, int fieldID, String fieldText) {
		String retValue = null;
		OEField field = message.findField(fieldID);
		if (field instanceof OEFieldString) {
			retValue = ((OEFieldString) field).getDataAsString();
		}
		log.debug(fieldText + "= " + retValue);
		return retValue;
	}

	private String getFieldTerm(OEMessage message, int fieldID, String fieldText) {
		String retValue = null;
		OEField field = message.findField(fieldID);
		if (field instanceof OEFieldTerm) {
			retValue = ((OEFieldTerm) field).getDisplayString();
		}
		log.debug(fieldText + "= " + retValue);
		return retValue;
	}

	private String getFieldRestrictions(OEMessage message, int fieldID, String fieldText) {
		String retValue = null;
		OEField field = message.findField(fieldID);
		if (field instanceof OEFieldRestrictions) {
			retValue = ((OEFieldRestrictions) field).getDisplayString();
		}
		log.debug(fieldText + "= " + retValue);
		return retValue;
	}

	private OEFieldDateTime getFieldDateTime(OEMessage message, int fieldID) {
		OEFieldDateTime retValue = null;
		OEField field = message.findField(fieldID);
		if (field instanceof OEFieldDateTime) {
			retValue = (OEFieldDateTime) field;
		}
		return retValue;
	}

	/**
	 * Yields -1 when the field is missing or not an OEFieldLong.
	 */
	private int getFieldInt(OEMessage message, int fieldID, String fieldText) {
		int retValue = -1;
		OEField field = message.findField(fieldID);
		if (field instanceof OEFieldLong) {
			retValue = ((OEFieldLong) field).getDataAsInt();
		}
		log.debug(fieldText + "= " + retValue);
		return retValue;
	}

	/**
	 * Yields -1 when the field is missing or not an OEFieldDouble, which callers cannot tell apart
	 * from a real -1.
	 */
	private double getFieldDouble(OEMessage message, int fieldID, String fieldText) {
		double retValue = -1;
		OEField field = message.findField(fieldID);
		if (field instanceof OEFieldDouble) {
			retValue = ((OEFieldDouble) field).getDataAsDouble();
		}
		log.debug(fieldText + "= " + retValue);
		return retValue;
	}

	/**
	 * Adds the selected term as field 31, plus the end date field when the term is GTD; an empty
	 * selection throws, which doOrder turns into a failed order.
	 */
	protected void addTerm(OEMessage message, OETermComboBox jcbExpire) throws ValueUndefinedException {
		String term = (String) jcbExpire.getSelectedItem();
		if (term == null) {
			throw new ValueUndefinedException(31, "OEFieldTerm", jcbExpire);
		}

		message.addField(new OEFieldTerm(term));
		if (jcbExpire.isGTD()) {
			message.addField(jcbExpire.getGTDEndDate());
		}
	}

	/**
	 * Cancels all loaded leg messages together; with nothing loaded it returns true without doing
	 * anything, and a declined confirmation returns false.
	 */
	public boolean doCancel() {
		if (sourceMessages.size() > 0) {
			try {
				log.debug("canceling options spread");
				OEAccountView.cancelMultiLeg(ticketView, sourceMessages.values());
			} catch (ConfirmDeclinedException e) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Sends a replace only when the limit price, ref ID, any leg quantity or the strategy changed.
	 * It rebuilds the parent from the leg 1 source and each leg from its own source message,
	 * keeping only the listed field IDs.
	 */
	public boolean doReplace(OptionStrategyModel model) {
		boolean limitPriceChanged = false;
		boolean isLimitOrder = false;
		Double origLimitPrice = Double.NaN;
		OEMessage msg;
		// Check order type
		msg = sourceMessages.get(1);
		String oType = getOrderType(msg);
		SymbolData underlierSymbolData = this.ticketView.getUnderlierSymbolData();

		if (oType.equals("LMT")) {
			isLimitOrder = true;
			// The original limit price is read only for LMT orders; otherwise it stays NaN and a
			// price change is never detected.
			origLimitPrice = msg.getPrice(61).getDouble();
		}

		// Check limit price change
		Double newLimitPrice = ticketModel.getLimitPriceField().getDouble();
		// Verify/reverse credit trade values
		if (this.ticketView.isCredit()) {
			// Negated like in doOrder so it compares with the stored value, e.g. a stored -1.50
			// against a new credit entry of 1.40 (sent as -1.40) counts as changed.
			newLimitPrice = newLimitPrice * -1;
		}

		if (!origLimitPrice.isNaN() && (origLimitPrice.doubleValue() != newLimitPrice.doubleValue())) {
			limitPriceChanged = true;
			log.debug("limit price changed to: " + newLimitPrice);
		}

		// Check ref ID
		boolean refIDChanged = false;
		OrderEntryDefaults oeDefaults = OESettingsData.getDefaults();
		// The toolbar ref ID is considered only when the settings allow editing it, and a change
		// needs both values non-null and different.
		boolean refIDEditable = oeDefaults.getBooleanProperty(null, "oe.key.refrence.id.allow.edit.cb", false);
		String newRefID = null;
		if (refIDEditable) {
			newRefID = ticketModel.getToolBar().getRefID();
		}
		String origRefID = msg.getString(104);
		if (newRefID != null && origRefID != null && (newRefID.compareTo(origRefID) != 0)) {
			refIDChanged = true;
		}

		// check leg qty change

		boolean qtysChanged = false;

		StringBuilder parentInfo = new StringBuilder();
		StringBuilder parentInfoRatios = new StringBuilder();
		initParentInfo(parentInfo, parentInfoRatios);

		// Greatest common qty denominator from the model
		int gcd = model.getGreatestCommonDenominator();

		for (OptionStrategyLeg leg : model.getLegs()) {
			msg = sourceMessages.get(leg.getLegNum() + 1);

			// A leg counts as changed when its new quantity differs from the size it was loaded
			// with.
			if (leg.getSize() != leg.getNewQty()) {
				qtysChanged = true;
				log.debug("leg #" + leg.getLegNum() + " qty changed to: " + leg.getNewQty());
			}
		}

		// check if the strategy itself was changed
		boolean strategyChanged = this.ticketView.isStrategyChanged();

		// With no change the user is told so and nothing is sent.
		if (!qtysChanged && !limitPriceChanged && !refIDChanged && !strategyChanged) {
			JOptionPane.showMessageDialog(ticketView, NOTHING_CHANGED);
			return false;
		}

		if (!OEServerConnection.isConnected()) {
			return false;
		}

		// Things are good to go
		int[] parentIds = new int[] { 60, 49, 687, 681, 42, 106, 104, 227, 350, 31, 30, 27, 24, 87, 456, 803 };

		int[] optionIds = new int[] { 379, 378, 377, 376, 245, 1344, 29, 26, 882, 836, 19, 787, 570, 569, 694, 388,
				17, 684, 36903 };

		int[] stockIds = new int[] { 42, 106, 674, 87, 456, 27, 26, 61, 60, 17, 684, 36903 };
		msg = sourceMessages.get(1); // leg 1 for parent
		if (msg == null) {
			tellUserOrderFailed("Error parsing ticket, no leg # 1 found");
			return false;
		}

		OEMessage parentMessage = DataOEMessageFactory.createOEMessage(23,
				msg.findField(60));
		copyFields(msg, parentMessage, parentIds);
		// Action 9 here, against action 1 for a new order in doOrder.
		parentMessage.addField(new OEFieldAction(9));
		parentMessage.addField(new OEFieldLong(51, OEServerConnection.getConnectionID()));
		String parentId = msg.getString(684);
		// Order ID 17 is set to the source's parent ID (684) so the replace refers to the existing
		// parent.
		parentMessage.addField(new OEFieldString(17, parentId));

		int parentTradeType = getParentTradeType(model);
		parentMessage.addField(new OEFieldTradeType(parentTradeType));

		addSymbolFields(underlierSymbolData, parentMessage);

		// Uses the divisor stored in the model at load time, not one recomputed from the new
		// quantities.
		parentMessage.setNumShares(gcd);

		// If it's a limit order append limit price
		if (isLimitOrder) {
			// The new limit price is sent for every limit order, whether or not it changed.
			parentMessage.addField(new OEFieldDouble(61, newLimitPrice.doubleValue()));
		}

		if (this.ticketView.currentAlgoStrategyView != null
				&& this.ticketView.currentAlgoStrategyView.getAlgoStrategy() != null
				&& this.ticketView.currentAlgoStrategyView.getAlgoStrategy().hasAlgoParameters()) {
			this.ticketView.appendAlgoParameters(parentMessage);
		}

		OEMessage stockLegMessage;
		OEFieldMessage legMessageField;

		// Option legs are counted as in getOptionModel: map size minus one when leg 0 exists.
		int optionLegCount = sourceMessages.size();
		msg = sourceMessages.get(0);
		if (msg != null) {
			optionLegCount--;
			OEField f = msg.findField(245);
			int securityType = f.getDataAsInt();
			if (securityType != 3) {
				tellUserOrderFailed("Error parsing ticket, expecting leg # 0 to be an equity leg");
				return false;
			}
			stockLegMessage = OEMessageFactory.createOrderLeg(0, null);
			copyFields(msg, stockLegMessage, stockIds);
			// The stock leg's symbol fields come from the underlier's symbol data.
			addSymbolFields(underlierSymbolData, stockLegMessage);
			stockLegMessage.addField(new OEFieldLong(682, 0));

			OptionStrategyEquityLeg stockLeg = model.getStockLeg();

			// Replace ratios and share counts use the edited quantities (getNewQty), not the
			// loaded sizes.
			appendParentInfo(stockLeg.getNewQty(),
					gcd, stockLeg.getSideAbbr(), stockLeg.getSymbol().getDisplaySymbolString(), parentInfo,
					parentInfoRatios, stockLegMessage);

			// Add algo parameters
			if (this.ticketView.currentAlgoStrategyView != null
					&& this.ticketView.currentAlgoStrategyView.getAlgoStrategy() != null
					&& this.ticketView.currentAlgoStrategyView.getAlgoStrategy().hasAlgoParameters()) {
				this.ticketView.appendAlgoParameters(stockLegMessage);
			}

			legMessageField = new OEFieldMessage(stockLegMessage.getBytes());
			parentMessage.addField(legMessageField);
		}

		// option legs
		for (int legno = 1; legno <= optionLegCount; legno++) {
			msg = sourceMessages.get(legno);
			if (msg == null) {
				tellUserOrderFailed("Error parsing ticket, leg # " + legno + " not found");
				return false;
			}
			OEField f = msg.findField(245);
			int securityType = f.getDataAsInt();
			if ((securityType != 2)
					&& (securityType != 4)) {
				tellUserOrderFailed("Error parsing ticket, expecting leg # " + legno + " to be an option");
				return false;
			}

			// Adds an instrument type to the source message itself when it lacks field 1344, so
			// the copy below includes it.
			if (!msg.containsOEField(1344)) {
				OEUtil.addInstrumentType(msg, 2);
			}

			OEMessage legMessage = OEMessageFactory.createOrderLeg(legno, null);
			copyFields(msg, legMessage, optionIds);
			legMessage.addField(new OEFieldLong(682, legno));
			// Model index legno - 1 matches the order in which getOptionModel added the option
			// legs.
			OptionStrategyLeg leg = model.getLeg(legno - 1);
			appendParentInfo(leg.getNewQty(), gcd, leg.getSide(),
					leg.getSymbol().getDisplaySymbolString(), parentInfo, parentInfoRatios, legMessage);

			// These fields are all in optionIds, so addField keeps the copied source values and
			// fills in only the ones the source lacked; the results are not checked here.
			addField(legMessage, 377, leg.getExpireMonthOEString(), leg.getLegNum(),
					"expiration month");
			addField(legMessage, 836, leg.getExpireDayOEString(), leg.getLegNum(),
					"expiration date");
			addField(legMessage, 379, leg.getStrikePrice(), leg.getLegNum(), "strike price");

			int callPut = (leg.getCallPut().equals("PUT") ? 0 : 1);
			addField(legMessage, 378, callPut, leg.getLegNum(), "call/put");

			int position = (leg.getPosition().equals(OptionsStrings.CLOSE_LABEL)) ? 1
					: 0;
			addField(legMessage, 376, position, leg.getLegNum(), "position open/close");
			
			OEFieldMessage legMessageField2 = new OEFieldMessage(legMessage.getBytes());
			parentMessage.addField(legMessageField2);
		}

		addParentInfo(gcd, parentInfo, parentInfoRatios, parentMessage);
		// Leg count field 678 is the number of source messages, so it includes the stock leg.
		parentMessage.addField(new OEFieldLong(678, sourceMessages.size()));

		if (log.isDebugEnabled()) {
			log.debug("replace:\r\n" + parentMessage.toString(2));
		}

		// A changed ref ID is set both as the message's reference ID and in field 691.
		if (refIDChanged) {
			parentMessage.setReferenceID(newRefID);
			parentMessage.replaceField(new OEFieldString(691, newRefID));

		}
		OEOptionStrategyVerifier verifier = new OEOptionStrategyVerifier(this.ticketView, parentMessage,
				underlierSymbolData);
		return OEServerConnection.sendMessage(parentMessage, verifier);
	}

	/**
	 * Adds to replaceMessage each listed field found in sourceMessage, in the order of copyFids,
	 * and logs the ones not found.
	 */
	private OEMessage copyFields(OEMessage sourceMessage, OEMessage replaceMessage, int[] copyFids) {
		for (int fid : copyFids) {
			OEField f = sourceMessage.findField(fid);
			if (f == null) {
				log.debug("Unable to copy field: " + fid + " into replace message.");
			} else {
				replaceMessage.addField(f);
			}
		}
		return replaceMessage;
	}

	/**
	 * parentInfo starts with a single ';' and the ratio list starts empty; appendParentInfo grows
	 * both and addParentInfo joins them.
	 */
	private void initParentInfo(StringBuilder parentInfo, StringBuilder parentInfoRatios) {
		parentInfo.append(";");
		parentInfoRatios.append("");
	}

	/**
	 * Prefixes the divisor and appends the ratios, e.g. divisor 10 with legs BUY 10 of A and SELL
	 * 20 of B gives "10;B_A;S_B;1:2".
	 */
	private void addParentInfo(int gcd, StringBuilder parentInfo, StringBuilder parentInfoRatios, OEMessage message) {
		parentInfo.insert(0, String.valueOf(gcd));
		parentInfo.append(parentInfoRatios.toString());
		message.addField(new OEFieldString(683, parentInfo.toString()));

	}

	private void appendParentInfo(int size, int gcd, String sideAbbrv, String symbolDisplayString,
			StringBuilder parentInfo, StringBuilder parentInfoRatios, OEMessage message) {
		// Ratio is size divided by the divisor; the summary string truncates it, e.g. 25 / 10 =
		// 2.5 is written as "2".
		double ratioQty = (double) size / gcd;
		// Keep an existing non-zero leg ratio, otherwise set the computed one
		Double dval = message.getDoubleValue(674); // Old Ratio
		if (dval == null || dval.doubleValue() == 0) {
			message.replaceField(new OEFieldDouble(674, ratioQty));
		}
		// Also sets the leg message's share count to size, so callers need not set it again.
		message.setNumShares(size);
		// Adds one "<first side letter>_<display symbol>;" entry per leg, in the order the legs
		// are appended.
		parentInfo.append(sideAbbrv.charAt(0)).append("_").append(symbolDisplayString).append(";");

		// Ratios are separated by ':', with no separator before the first.
		if (parentInfoRatios.length() > 0) {
			parentInfoRatios.append(":");
		}
		parentInfoRatios.append(String.valueOf((int) ratioQty));
	}

	/**
	 * Adds a field only when the message does not already hold fieldId. Double, String, Long and
	 * Integer values are accepted, with integers stored as long fields; a null value or any other
	 * type shows an error naming the leg, or "parent" for a negative legNum, and returns false.
	 */
	private boolean addField(OEMessage message, int fieldId, Object value, int legNum, String text) {
		if (message.findField(fieldId) == null) {
			String prefix = (legNum >= 0) ? ("Leg #" + legNum) : ("parent");
			if (value == null) {
				tellUserOrderFailed(prefix + ": Missing " + text);
				return false;
			}
			if (value instanceof Double) {
				message.addField(new OEFieldDouble(fieldId, ((Double) value).doubleValue()));
			} else if (value instanceof String) {
				message.addField(new OEFieldString(fieldId, value.toString()));
			} else if (value instanceof Long) {
				message.addField(new OEFieldLong(fieldId, ((Long) value).longValue()));
			} else if (value instanceof Integer) {
				message.addField(new OEFieldLong(fieldId, ((Integer) value).longValue()));
			} else {
				tellUserOrderFailed(
						prefix + ": " + text + ", unsupported data type: " + value.getClass().getSimpleName());
				return false;
			}
		}
		return true;
	}

	/**
	 * Only stores the value; nothing else in this class reads it.
	 */
	public void setOriginalRefID(String originalRefID) {
		strOriginalRefID = originalRefID;
	}
}
