/*
 * Turns a finished order action, or an order confirmation, into an outgoing order-entry message,
 * validates it, and either sends it at once or hands it back to the action. performAbility builds
 * the message, enriches it from the action's symbol data, picks a verifier and runs it through the
 * shared SendMessageCommand; sendMessage puts the command's previous message, verifier and source
 * back after each send. For spread or multi-leg symbols without nested legs, addSpreadLegs
 * subscribes to each leg symbol it finds and waits up to three seconds on a latch that the inner
 * listener counts down. It then builds the leg messages, unsubscribes and clears the leg state.
 * The validated flags go into each NewOrderVerifier built here, while the batch flag and the
 * target go only into the one built for confirmations.
 */
package com.rentazo.fa.view.action.defaultactions;

import com.rentazo.fa.data.FutureSpreadInfoAD;
import com.rentazo.fa.data.FutureSpreadLegsAD;
import com.rentazo.fa.data.FutureSpreadRatioAD;
import com.rentazo.fa.data.FutureSpreadRatioInfo;
import com.rentazo.fa.data.NSymbolChangedEvent;
import com.rentazo.fa.data.NSymbolChangedListener;
import com.rentazo.fa.data.NumberAD;
import com.rentazo.fa.data.SymbolAttributeData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.SymbolDataUtil;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.attribute.AbstractAttribute;
import com.rentazo.fa.data.attribute.BooleanAttribute;
import com.rentazo.fa.data.attribute.StringAttribute;
import com.rentazo.fa.data.oe.FuturesSpreadUtil;
import com.rentazo.fa.data.oe.LastOrderSent;
import com.rentazo.fa.data.oe.OEFieldDouble;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldMessage;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageVerifier;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.oe.ntarget.NTarget;
import com.rentazo.fa.data.oe.orderlibrary.OrderAttributes;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.data.plugin.FinishAbility;
import com.rentazo.fa.data.plugin.NeoPlugin;
import com.rentazo.fa.data.plugin.PluginAttributes;
import com.rentazo.fa.data.plugin.action.OrderAction;
import com.rentazo.fa.data.plugin.action.defaultactions.BrokerAction;
import com.rentazo.fa.data.plugin.action.defaultactions.CustomBrokerAction;
import com.rentazo.fa.data.tm.confirm.OrderConfirmMessage;
import com.rentazo.fa.data.tm.portfolio.collection.PortfolioQueryCallback;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.view.action.SendMessageCommand;
import com.rentazo.fa.view.oe.NewOrderVerifier;
import com.rentazo.fa.view.oe.NewOrderVerifierOverrides;
import com.rentazo.fa.view.oe.OEViewLogUtil;
import com.rentazo.fa.view.oe.futures.FuturesSpreadVerifier;
import com.rentazo.fa.view.oe.validation.OEMessageVerificationObserver;
import com.rentazo.fa.view.oe.validation.OEValidationMessage;
import com.rentazo.util.OEUtil;
import com.rentazo.util.StringOut;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** OrderFinishAbility is the default FinishAbility for an OrderAction. */
public class OrderFinishAbility implements FinishAbility {
  /**
   * Never null after construction, because setSendCommand replaces null with a new
   * SendMessageCommand; every send made through this instance shares it.
   */
  private SendMessageCommand sendCommand;

  /**
   * Passed unchanged to each NewOrderVerifier created here through its matching setter; the three
   * flags below work the same way.
   */
  private boolean sellsValidated = false;
  private boolean buysValidated = false;
  private boolean sellShortsValidated = false;
  private boolean buyCoversValidated = false;

  /**
   * Read only by the confirmation variant of createVerifier.
   */
  private boolean isBatchOrder = false;

  /**
   * Set by setTarget; when present it takes priority over the confirmation's own target sources in
   * createVerifier.
   */
  private Optional<OrderMessage> targetOptional = Optional.empty();

  /**
   * Passing null installs a fresh command, so sendCommand is usable without any setter call.
   */
  public OrderFinishAbility() {
    setSendCommand(null);
  }

  /**
   * Returns true without doing anything when the plugin isn't an OrderAction or creates no
   * message. Otherwise the result depends on validation, on sending, and on the command's
   * cache-last-message flag.
   */
  public boolean performAbility(final NeoPlugin action) {
    boolean isValid = true;
    if (action instanceof OrderAction) {
      final OEMessage message = ((OrderAction) action).createOEMessage();
      if (message != null) {
        // clean-up some fields that OEMessage no longer needs
        message.deleteAllField(65531);

        SymbolData symbolData = null;
        final OrderAttributes attributes = (OrderAttributes) action.getAttributes();
        if (attributes != null) {
          // Symbol data found under this attribute drives the alternate IDs, the volume field, the
          // tick increment and the spread-leg handling; without it those steps are skipped.
          Object temp = attributes.get(65335);
          if (temp instanceof SymbolData) {
            symbolData = (SymbolData) temp;
            message.deleteAllField(571);
            OEUtil.appendAlternateIDs(symbolData, message);
            message.replaceField(new OEFieldLong(1201,symbolData.getVolAve20()));

            // The price for the tick increment comes from symbol attribute 116 when that is a
            // NumberAD, or from message field 61 when the attribute is absent. If the attribute
            // exists but isn't a NumberAD, no price is found and field 1202 is not set.
            Double currentPrice = null;
            SymbolAttributeData trade = symbolData.getAttribute(116);
            if(trade == null) {
              currentPrice = message.getDoubleValue(61);
            } else if (trade instanceof NumberAD)  {
              currentPrice =   ((NumberAD)trade).getDoubleValue();
            }
            if(currentPrice != null) {
              message.replaceField(new OEFieldDouble(1202,symbolData.getTickIncrement(currentPrice.doubleValue())));
            }

            if (SymbolDataUtil.isSpreadOrMultiLegType(symbolData)) {
              // Add the nested leg messages if missing
              List<OEFieldMessage> legs = message.getNestedMessageList(673);
              // Legs are only built when the message carries none, so legs already supplied by the
              // action are kept as they are.
              if (legs == null || legs.isEmpty()) {
                boolean hasValidLegs = addSpreadLegs(symbolData, message);

                // addSpreadLegs returns false only when the symbol has no recognised leg
                // attribute; the order is then refused after the error is shown.
                if(!hasValidLegs){
                	// the leg info is missing, so the order cannot be sent
                	OEViewLogUtil.showErrorMessage("message.error.missing.legs.info");
                	return false;
                }

              }
            }
          }
          // The flag is copied only when true, so a false attribute leaves whatever the message
          // already holds.
          temp = attributes.get(61761);
          if (temp instanceof BooleanAttribute) {
            final boolean value = ((BooleanAttribute) temp).getBoolean();
            if (value) {
              message.setBoolean(61761, value);
            }
          }
        }

        // Spread symbols get a FuturesSpreadVerifier with no helpers or validated flags; any other
        // symbol goes through createVerifier, which wires in the action and the send command.
        final OEMessageVerifier verifier;
        if (SymbolDataUtil.isSpreadOrMultiLegType(symbolData)) {
          verifier = new FuturesSpreadVerifier(null, symbolData, message);
        } else {
          verifier = createVerifier(message, symbolData, OESettingsData.getDefaults(), (OrderAction) action);

          // override side flipping when field 299 is false
          String flipSideOverride = message.getString(299);
          // The match on "false" ignores case, so "FALSE" or "False" also turns on the
          // side-flipping override, while null or any other text leaves flipping alone. The cast
          // holds because this branch always gets a NewOrderVerifier.
          if (flipSideOverride != null && flipSideOverride.equalsIgnoreCase(Boolean.FALSE.toString())) {
            NewOrderVerifierOverrides overrides = new NewOrderVerifierOverrides();
            overrides.setOverrideFlippingSide(true);
            ((NewOrderVerifier) verifier).addOverrides(overrides);
          }

        }

        // Runs before both the send path and the hand-back path, so either message carries the
        // order source.
        addOrderSource(action, message);

        if (((OrderAction) action).isSendOrderOnFinish()) {
          // Both the send and the command's cache-last-message flag must be true. For example, a
          // successful send with caching off still yields false and skips the last-order cache and
          // the completed flag.
          isValid = ((this.sendMessage(message, verifier, action)) && sendCommand.isCacheLastMessage());
          if (isValid) {
            // cache as the last order sent
            LastOrderSent.setLastOrder(message);
            ((OrderAction) action).setOrderCompleted(true);
          } else {

            // A validation message reading "Split" in any case marks the action for splitting:
            // attribute 343 is set to 7 in its additional attributes and the order stays
            // incomplete.
            OEMessageVerificationObserver observer = (OEMessageVerificationObserver) verifier.getObserver();
            List<OEValidationMessage> vMessages = observer.getMessages();

            for (OEValidationMessage vMessage : vMessages) {

              Object obj = vMessage.getMessage();

              if (obj instanceof String) {
                if (((String) obj).equalsIgnoreCase("Split")) {

                  PluginAttributes additionalAttributes = ((OrderAction) action).getAdditionalAttributes();
                  additionalAttributes.put(343, 7);

                  ((OrderAction) action).setOrderCompleted(false);
                }

              }
            }
          }
        } else {
          // Validates only and sends nothing; on success the message is stored on the action for
          // its caller to send.
          isValid = (verifier.isValid()) && sendCommand.isCacheLastMessage();
          if (isValid) {
            ((OrderAction) action).setOEMessageToSend(message);
            ((OrderAction) action).setOrderCompleted(true);
          } else {
            StringOut.println("Validation returned false: possible reasons: user canceled, order split or error. "
                    + message.toString(1));
            // Same Split handling as the send path, but here the observer is null-checked and the
            // completed flag isn't touched.
            OEMessageVerificationObserver observer = (OEMessageVerificationObserver) verifier.getObserver();
            if (observer != null) {
              List<OEValidationMessage> vMessages = observer.getMessages();
              for (OEValidationMessage vMessage : vMessages) {

                Object obj = vMessage.getMessage();
                if (obj instanceof String) {
                  if (((String) obj).equalsIgnoreCase("Split")) {
                    PluginAttributes additionalAttributes = ((OrderAction) action).getAdditionalAttributes();
                    additionalAttributes.put(343, 7);
                  }

                }
              }

            }
          }

        }
      }
    }
    return isValid;
  }

  /**
   * Custom broker actions are labelled "action,custom-broker" and broker actions "action,broker",
   * each with the action's name; any other action adds no source.
   */
  private void addOrderSource(NeoPlugin action, OEMessage message) {
    if (action instanceof CustomBrokerAction) {
      CustomBrokerAction brokerAction = (CustomBrokerAction) action;
      String actionName = brokerAction.getName();
      OEUtil.appendOrderSource(message, "action,custom-broker", actionName);
    } else if (action instanceof BrokerAction) {
      BrokerAction brokerAction = (BrokerAction) action;
      String actionName = brokerAction.getName();
      OEUtil.appendOrderSource(message, "action,broker", actionName);
    }

  }

  // subscribes to each spread leg symbol and adds the leg messages to the order
  @SuppressWarnings("unchecked")
  private boolean addSpreadLegs(SymbolData spreadSymbolData, OEMessage message) {
	// Keeps the current subscribed symbol so it can be restored when no leg info exists, then
	// resets the shared leg state that subscribeFuturesSpreadSymbol and the listener fill in.
	SymbolData currentSymbolData = subscribedSymbolData;
	subscribedSymbolData = spreadSymbolData;
	spreadLegSymbols = new ArrayList<>();
	legSymbolToSubscribeSymbolMap = new HashMap<>();
	spreadSymbolDataMap = new HashMap<>();

    SymbolAttributeData legInfoSAD = FuturesSpreadUtil.getFutureSpreadLegsAttribute(spreadSymbolData);
    
    if (legInfoSAD instanceof FutureSpreadLegsAD) {
      final FutureSpreadLegsAD spreadLegsAD = (FutureSpreadLegsAD) legInfoSAD;

      if (spreadLegsAD != null) {
        // The latch starts at the leg count and drops once per listener notification; a null leg
        // subscribes nothing, so the wait then runs to its timeout.
        subscriptionLatch = new CountDownLatch(spreadLegsAD.getLegCount());

        for (int legNum = 0; legNum < spreadLegsAD.getLegCount(); ++legNum) {
	      FutureSpreadLegsAD.SpreadLeg leg = spreadLegsAD.getLeg(legNum);
	      if (leg != null) {
	      String symbol = leg.getSubscribeSymbol();
	      subscribeFuturesSpreadSymbol(symbol, legNum);
	      }
	   }
     }
    } else if (legInfoSAD instanceof FutureSpreadInfoAD) {
      final FutureSpreadInfoAD futureSpreadInfoAD = (FutureSpreadInfoAD) legInfoSAD;
      subscriptionLatch = new CountDownLatch(futureSpreadInfoAD.getLegCount());

      for (int legNum = 0; legNum < futureSpreadInfoAD.getLegCount(); ++legNum) {
	      // Leg symbols here are plain strings, passed straight on with their index.
	      String symbol = futureSpreadInfoAD.getLeg(legNum);
	      subscribeFuturesSpreadSymbol(symbol, legNum);
      }
    } else if (legInfoSAD instanceof FutureSpreadRatioAD) {
      final FutureSpreadRatioAD futureSpreadRatioAD = (FutureSpreadRatioAD) legInfoSAD;
      subscriptionLatch = new CountDownLatch(futureSpreadRatioAD.getLegCount());

      for (int legNum = 0; legNum < futureSpreadRatioAD.getLegCount(); ++legNum) {
	      final FutureSpreadRatioInfo futureSpreadRatioInfo = futureSpreadRatioAD.getValue(legNum);
	      if (futureSpreadRatioInfo != null) {
	      String symbol = futureSpreadRatioInfo.getSymbol();
	      subscribeFuturesSpreadSymbol(symbol, legNum);
	      }
      }
    } else {
      // no leg info available: restore the previous state
    	subscribedSymbolData = currentSymbolData;
    	spreadLegSymbols = null;
    	legSymbolToSubscribeSymbolMap = null;
    	spreadSymbolDataMap = null;	
    	subscriptionLatch = null;
    	return false;
    }
    
    // wait 3 seconds for all legs to subscribe
    try {
      // The result of await is ignored, so after three seconds the legs are built even if some
      // notifications never came. For example, a repeated leg symbol is subscribed only once; legs
      // whose data never arrived stay null in spreadSymbolDataMap.
      subscriptionLatch.await(3, TimeUnit.SECONDS);
    } catch (InterruptedException e) {
      // Restores the interrupt flag for callers; the legs are still built from whatever data
      // arrived.
      Thread.currentThread().interrupt();
    }

    // Must run before the unsubscribe, which empties spreadSymbolDataMap in place.
    FuturesSpreadUtil.addLegMessages(message, subscribedSymbolData, spreadSymbolDataMap);
    unsubscribeAllFuturesSpreadSymbols();
    // Once the map field is null, a late listener call skips its map update, because the listener
    // checks for a null map.
    spreadLegSymbols = null;
    legSymbolToSubscribeSymbolMap = null;
    spreadSymbolDataMap = null;	
    subscriptionLatch = null;
    
    // True whenever a leg attribute was found, even if some leg data never arrived.
    return true;
  }

  /**
   * The rebuilt message gets fresh symbology from the confirmation's symbol data and is sent
   * through the shared command. Nothing is returned, and the message is recorded as the last order
   * only on a successful send with caching on.
   */
  public void performAbility(OrderConfirmMessage target) {
    // TODO: null check this
    final OEMessage message = target.createOEMessage();
    // clean-up some fields that OEMessage no longer needs
    message.deleteAllField(65531);

    SymbolData symbolData = target.getSymbolData();
    message.deleteAllField(571);
    OEUtil.appendSymbology(symbolData, message);

    final NewOrderVerifier verifier = createVerifier(message, target.getSymbolData(), target);
    if (((this.sendMessage(message, verifier, target)) && (sendCommand.isCacheLastMessage()))) {
      // cache as the last order sent
      LastOrderSent.setLastOrder(message);
    }
  }

  /**
   * When the action's attribute 17 holds a string, the action is registered as a helper under that
   * string, and the send command is registered under a fixed key. The verifier is built with
   * OESettingsData.getDefaults().
   */
  protected NewOrderVerifier createVerifier(OEMessage message, SymbolData symbolData, OrderEntryDefaults defaults,
                                            OrderAction action) {
    NewOrderVerifier verifier = new NewOrderVerifier(message, symbolData, OESettingsData.getDefaults(), EMPTY_STRING,
            EMPTY_STRING);
    // When the action has attributes and field 17 holds a string, the action is registered as a
    // helper under that string.
    AbstractAttribute attr = (action.getAttributes() == null) ? null
            : (AbstractAttribute) action.getAttributes().get(17);
    if (attr instanceof StringAttribute) {
      verifier.addHelper(((StringAttribute) attr).getString(), action);
    }
    verifier.addHelper("SendMessageCommand.COMMAND_KEY", sendCommand);

    // set the validated order types
    verifier.setSellsValidated(sellsValidated);
    verifier.setBuysValidated(buysValidated);
    verifier.setBuyCoversValidated(buyCoversValidated);
    verifier.setSellShortsValidated(sellShortsValidated);

    return verifier;
  }

  /**
   * Adds a target only when the order message has field 36903. It tries the message given to
   * setTarget first, then the confirmation's target calculator provider, then a portfolio lookup
   * by that field's value; a null lookup result leaves the verifier without a target.
   */
  protected NewOrderVerifier createVerifier(OEMessage message, SymbolData symbolData, OrderConfirmMessage target) {
    NewOrderVerifier verifier = new NewOrderVerifier(message, symbolData, OESettingsData.getDefaults(), EMPTY_STRING,
            EMPTY_STRING);
    verifier.setBatchOrder(this.isBatchOrder);

    OrderMessage oMessage = target.getOrderMessage();
    OEFieldLong portfolioId = oMessage.getLong(36903);
    if (portfolioId != null) {
      NTarget nTarget = null;
      if (targetOptional.isPresent()) {
        nTarget = new NTarget(targetOptional.get());
      } else if (target.getTargetCalculatorProvider() != null) {
        nTarget = new NTarget(target.getTargetCalculatorProvider().getOrderMessage());
      } else {
        nTarget = PortfolioQueryCallback
               .getNTarget(portfolioId.getLongInteger(), oMessage, "OrderFinishAbility createVerifier()");
      }

      if (nTarget != null) {
        verifier.setSelectedTarget(nTarget);
      }
    }

    // The confirmation registers itself as a helper under the text of its field 17.
    String orderId = target.getFieldString(17).toString();
    verifier.addHelper(orderId, target);
    verifier.addHelper("SendMessageCommand.COMMAND_KEY", sendCommand);

    // set the validated order types
    verifier.setSellsValidated(sellsValidated);
    verifier.setBuysValidated(buysValidated);
    verifier.setBuyCoversValidated(buyCoversValidated);
    verifier.setSellShortsValidated(sellShortsValidated);

    return verifier;
  }

  /**
   * Object.clone makes a shallow copy, so the copy shares sendCommand, the spread listener and the
   * leg state with this instance; null is returned if cloning isn't supported.
   */
  public Object clone() {
    Object returnObject = null;
    try {
      returnObject = super.clone();
    } catch (CloneNotSupportedException cnse) {
      // no need for anything other than ignore
    }
    return returnObject;
  }

  public void cleanup() {
    // allow for subclasses to implement their own cleanup
    // do nothing here.
  }

  public SendMessageCommand getSendCommand() {
    return sendCommand;
  }

  /**
   * Null installs a new SendMessageCommand, so sendCommand is never null.
   */
  public void setSendCommand(final SendMessageCommand sendCommand) {
    this.sendCommand = (sendCommand == null) ? new SendMessageCommand() : sendCommand;
  }

  public boolean isSellsValidated() {
    return sellsValidated;
  }

  public void setSellsValidated(boolean sellsValidated) {
    this.sellsValidated = sellsValidated;
  }

  public boolean isSellShortsValidated() {
    return sellShortsValidated;
  }

  public void setSellShortsValidated(boolean sellShortsValidated) {
    this.sellShortsValidated = sellShortsValidated;
  }

  public boolean isBuysValidated() {
    return buysValidated;
  }

  public void setBuysValidated(boolean buysValidated) {
    this.buysValidated = buysValidated;
  }

  public boolean isBuyCoversValidated() {
    return buyCoversValidated;
  }

  public void setBuyCoversValidated(boolean buyCoversValidated) {
    this.buyCoversValidated = buyCoversValidated;
  }

  public void setBatchOrder(boolean isBatchOrder) {
    this.isBatchOrder = isBatchOrder;
  }

  /**
   * Null clears the target, so createVerifier falls back to the confirmation's own target sources.
   */
  public void setTarget(OrderMessage targetMessage) {
    this.targetOptional = Optional.ofNullable(targetMessage);
  }

  /**
   * Puts this send's message, verifier and source into the shared command and executes it. The
   * previous values are then restored in reverse order, so a command used elsewhere keeps its
   * state.
   */
  private boolean sendMessage(OEMessage message, OEMessageVerifier verifier, Object messageSource) {
    OEMessage oldM = sendCommand.getMessage();
    OEMessageVerifier oldV = sendCommand.getVerifier();
    Object oldMS = sendCommand.getMessageSource();

    sendCommand.setMessage(message);
    sendCommand.setVerifier(verifier);
    sendCommand.setMessageSource(messageSource);

    boolean success = sendCommand.execute();

    sendCommand.setMessageSource(oldMS);
    sendCommand.setVerifier(oldV);
    sendCommand.setMessage(oldM);

    return success;
  }

  ////////////////////////////////////
  //futures spread leg subscription helpers
  ////////////////////////////////////
  private SpreadSymbolChangeListener spreadSymbolChangeListener = new SpreadSymbolChangeListener();
  /**
   * Together with the two maps and subscriptionLatch below, this list lives only for one
   * addSpreadLegs call; it holds the leg symbols already subscribed, so repeats are skipped.
   */
  private List<String> spreadLegSymbols;
  /**
   * Maps each raw leg symbol to the symbology string actually subscribed.
   */
  private HashMap<String, String> legSymbolToSubscribeSymbolMap;
  /**
   * Keyed by subscribed string; each value is null until the listener delivers that leg's data.
   */
  private HashMap<String, SymbolData> spreadSymbolDataMap;
  /**
   * The spread being expanded; it supplies the exchange code for any leg symbol that has none.
   */
  private SymbolData subscribedSymbolData;
  
  /**
   * Counted down by the listener and awaited by addSpreadLegs; null between calls.
   */
  CountDownLatch subscriptionLatch;
  static final String EMPTY_STRING = "";

  /**
   * Turns a leg symbol into a subscription string and adds a listener once per new leg symbol and
   * per new subscription string.
   */
  private void subscribeFuturesSpreadSymbol(String legSymbol, int legNum) {
    String subscribeSymbol = legSymbol;
    // strip the .R suffix from the second leg symbol
    if(legNum==1  &&   (legSymbol!=null && legSymbol.endsWith(".R") )){ 
      subscribeSymbol = legSymbol.substring(0, legSymbol.length()-2);
    }
    SymbologyInfo symbologyInfo = new SymbologyInfo(subscribeSymbol);
    symbologyInfo.setIdType("T");
    String exchangeCode = symbologyInfo.getExchangeCode();
    // A leg without its own exchange code takes the spread's exchange for that leg index.
    if (exchangeCode == null || exchangeCode.length()==0 )  {
	    if(subscribedSymbolData !=  null) {
	    	int legExchange = FuturesSpreadUtil.getLegExchange(subscribedSymbolData, legNum);
	    	symbologyInfo.setExchangeCode(legExchange);
	    }
    }
    symbologyInfo.updateSubscribedString();
    subscribeSymbol = symbologyInfo.getSubscribedString();

    // Repeats are skipped at both levels, so two leg symbols that map to the same subscription
    // string share one listener and one map entry.
    if (!spreadLegSymbols.contains(legSymbol)) {
      spreadLegSymbols.add(legSymbol);
      legSymbolToSubscribeSymbolMap.put(legSymbol, subscribeSymbol);
      if (!spreadSymbolDataMap.containsKey(subscribeSymbol)) {
        // The null entry marks the subscription as pending; the listener only fills keys that are
        // already present.
        spreadSymbolDataMap.put(subscribeSymbol, null);

        UserData.getMasterUser().getPortfolio()
                .addSymbolChangedListener(symbologyInfo,
                        spreadSymbolChangeListener);
      }
    }
  }

  /**
   * Fills spreadSymbolDataMap as leg data arrives, and counts the latch down on every call, even
   * for symbols not in the map.
   */
  private class SpreadSymbolChangeListener implements NSymbolChangedListener {
    public void symbolChanged(SymbologyInfo symbologyInfo, NSymbolChangedEvent event) {
      String subscribeSymbol = symbologyInfo.getSubscribedString();
      SymbolData symbolData = event.getSymbolData();
      // Reads each shared field once, so a reset by addSpreadLegs between the check and the update
      // can't swap them mid-call.
      HashMap<String, SymbolData> symbolDataMap = spreadSymbolDataMap;
      CountDownLatch latch = subscriptionLatch;
      if (symbolDataMap != null && symbolDataMap.containsKey(subscribeSymbol)) {
        symbolDataMap.put(subscribeSymbol, symbolData);

        // if this is a nested FS, process its leg symbols
        if (symbolData.isFutureOptionSpread()) {
          // A nested spread's legs are subscribed through subscribeFuturesSpreadSymbol, which
          // grows the map but not the latch count.
          FutureSpreadLegsAD spreadLegsAD = (FutureSpreadLegsAD) symbolData
                  .getAttribute(4140);
          if (spreadLegsAD != null) {
            for (int legNum = 0; legNum < spreadLegsAD.getLegCount(); ++legNum) {
		      final FutureSpreadLegsAD.SpreadLeg leg = spreadLegsAD.getLeg(legNum);
		      if (leg != null) {
		      String symbol = leg.getSubscribeSymbol();
		      subscribeFuturesSpreadSymbol(symbol, legNum);
            }
          }
        }
      }

      } else {
        StringOut.println("Subscribe leg symbol not found in map: " + subscribeSymbol);
      }
      if (latch != null) {
        latch.countDown();
      }
    }

    public int getChangeTypeMask() {
      return 1;
    }
  }

  /**
   * Only legs whose data arrived are unsubscribed, since removal needs their SymbolData; then all
   * three collections are emptied.
   */
  private void unsubscribeAllFuturesSpreadSymbols() {
    for (SymbolData symbolData : spreadSymbolDataMap.values()) {
      if (symbolData != null) {
        unsubscribeSpreadSymbol(symbolData, true);
      }     
    }

    spreadLegSymbols.clear();
    legSymbolToSubscribeSymbolMap.clear();
    spreadSymbolDataMap.clear();
  }
  
  /**
   * Protected so subclasses can change how a leg listener is released; a null symbol is ignored.
   */
  protected void unsubscribeSpreadSymbol(SymbolData symbolData, boolean doFlush) {
    if(symbolData!=null){
    UserData.getMasterUser().getPortfolio()
                  .removeSymbolChangedListener(symbolData,  spreadSymbolChangeListener  );
    }
  }
}
