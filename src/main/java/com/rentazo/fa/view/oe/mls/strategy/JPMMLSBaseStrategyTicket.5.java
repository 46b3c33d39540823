package com.rentazo.fa.view.oe.mls.strategy;

import com.rentazo.event.InvokeLater;
import com.rentazo.fa.data.LongAD;
import com.rentazo.fa.data.PriceAD;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UniversalNumberFormat;
import com.rentazo.fa.data.common.Log;
import com.rentazo.fa.data.mlsyield.MLSYieldAD;
import com.rentazo.fa.data.mlsyield.MLSYieldCollection;
import com.rentazo.fa.data.oc.OptionData;
import com.rentazo.fa.data.oe.FuturesSpreadUtil;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OESubAccountsData;
import com.rentazo.fa.data.oe.SubAccount;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderDefaultSet;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.data.syntheticSymbol.multileg.FxRateSubscriber;
import com.rentazo.fa.data.syntheticSymbol.multileg.mls.MultiLegSpread;
import com.rentazo.fa.data.syntheticSymbol.multileg.mls.jpm.JPMMLSConstants;
import com.rentazo.fa.view.oe.futures.SpinnerSkin;
import com.rentazo.fa.view.oe.mls.MLSTicketView;
import com.rentazo.fa.view.oe.pairs.AbstractMultiLegTicket;
import com.rentazo.fa.view.oe.pairs.FieldInteraction;
import com.rentazo.fa.view.oe.pairs.PairsLeg;
import com.rentazo.fa.view.oe.pairs.PairsMktDataListener;
import com.rentazo.fa.view.oe.pairs.attributes.PairsAttribute;
import com.rentazo.fa.view.oe.pairs.attributes.PairsLegAttribute;
import com.rentazo.fa.view.oe.pairs.attributes.SpinnerBasketAttribute;
import com.rentazo.fa.view.oe.pairs.attributes.SymbolLegAttribute;
import com.rentazo.util.CustomDefaultsUtil;
import com.rentazo.util.StringOut;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;
import javax.swing.event.ChangeListener;

/**
 * Base multi-leg MLS strategy ticket. It fills leg market data columns from feed updates and uses
 * field interactions to derive dependent attribute values when the user edits one attribute.
 */
@SuppressWarnings("serial")
public class JPMMLSBaseStrategyTicket extends AbstractMultiLegTicket implements
    PairsMktDataListener,
    ChangeListener,
    FxRateSubscriber.Listener,
    JPMMLSConstants {

  public static final String NAME = "MLS ID";
  protected Stack<PairsAttribute> stack = new Stack<PairsAttribute>();
  protected List<FieldInteraction> fieldInteractions = new ArrayList<FieldInteraction>();
  protected MultiLegSpread spread;
  protected boolean isMktValueUdateInProgress = false;
  protected Double maxRatio = 0d;
  protected SpinnerSkin.StyledSizeSpinner sizeField;
  protected SpinnerSkin.StyledPriceSpinner priceField;
  private AbstractMultiLegTicket.SubAccountInfo subAccountInfo = new AbstractMultiLegTicket.SubAccountInfo();

  @Override
  public MultiLegSpread getSpread() {
    return spread;
  }

  /**
   * Does nothing here; it is called after every attribute change and market data update, so an
   * override runs at those points.
   */
  public void setInTheMoneyDisplay() {

  }

  protected void setPrice(Double price, MultiLegSpread spread) {
    // The price step is fixed to the spread's tick increment instead of being computed by the
    // spinner.
    priceField.setSymbolData(spread.getSyntheticSymbolData());
    priceField.setCalculateStepSize(false);
    priceField.setIncrement(spread.getTickIncrement().doubleValue());
    priceField.setValue(price);

    Log.put(this, 4L,
            "price field set to: " + price + ", increment: " + spread.getTickIncrement().doubleValue());
  }

  public void setTradeAmount(PairsLeg leg) {

  }

  // PairsMktDataListener interface implementation

  private void updateMarketDataAttributes(PairsLeg leg, SymbolData symbolData) {
    PairsAttribute attribute = leg.getLegAttribute("<html>Bid</html>");
    PriceAD price = null;
    LongAD size = null;
    MLSYieldAD yield = null;

    // Each column is updated only if this leg shows it, and a listener event is fired only for
    // updated columns.
    if (attribute != null) {
      price = (PriceAD) symbolData.getAttribute(35);
      attribute.setValue(price);
      fireLegAttributeUpdated(leg.getLegNum(), "<html>Bid</html>");
    }

    attribute = leg.getLegAttribute("<html>Ask</html>");

    if (attribute != null) {
      price = (PriceAD) symbolData.getAttribute(34);
      attribute.setValue(price);
      fireLegAttributeUpdated(leg.getLegNum(), "<html>Ask</html>");
    }

    attribute = leg.getLegAttribute("<html>BSize</html>");

    if (attribute != null) {
      size = (LongAD) symbolData.getAttribute(112);
      attribute.setValue(size);
      fireLegAttributeUpdated(leg.getLegNum(), "<html>BSize</html>");
    }

    attribute = leg.getLegAttribute("<html>ASize</html>");

    if (attribute != null) {
      size = (LongAD) symbolData.getAttribute(103);
      attribute.setValue(size);
      fireLegAttributeUpdated(leg.getLegNum(), "<html>ASize</html>");
    }

    // update bid and ask yield values
    if (isYieldTicket()
      && MLSYieldCollection.getSingleton().isYieldSymbol(195, symbolData)) {
      attribute = leg.getLegAttribute("<html>Bid Yield</html>");
      if (attribute != null) {
        yield = (MLSYieldAD) symbolData.getAttribute(4154);
        attribute.setValue(yield);
        fireLegAttributeUpdated(leg.getLegNum(), "<html>Bid Yield</html>");
      }

      attribute = leg.getLegAttribute("<html>Ask Yield</html>");
      if (attribute != null) {
        yield = (MLSYieldAD) symbolData.getAttribute(4155);
        attribute.setValue(yield);
        fireLegAttributeUpdated(leg.getLegNum(), "<html>Ask Yield</html>");
      }
    }
  }

  @Override
  public void mktDataChanged(final PairsLeg leg, final SymbolData symbolData) {
    // Updates are skipped until the ticket has a model, and are applied later on the InvokeLater
    // queue, not on the caller's thread.
    if (getModel(false) != null) {
      new InvokeLater(leg) {
        @Override
        public void run() {
          try {
            // The flag is set only while market data is written into the attributes, so code
            // reading it can tell feed updates from user edits.
            isMktValueUdateInProgress = true;
            updateMarketDataAttributes(leg, symbolData);
            setInTheMoneyDisplay();
            isMktValueUdateInProgress = false;
          } catch (Exception ex) {
            Log.err(this, "Error calculating based on market data, " + ex);
          }
        }
      }.invoke();
    }
  }

  // end PairsMktDataListener interface implementation

  @Override
  public void valueChanged(PairsAttribute attr) {
    // The stack records the chain of attribute changes being handled: nested calls while one is in
    // progress push deeper, so a size of one means an outermost change. Every exception is caught
    // below, so the pop at the end is reached and the stack returns to its previous depth.
    stack.push(attr);

    try {
      PairsLeg leg = null;
      if (attr instanceof PairsLegAttribute) {
        leg = ((PairsLegAttribute) attr).getLeg();
      }

      for (FieldInteraction fi : fieldInteractions) {
        if (fi.isMatch(attr)) {
          try {
            Log.ui(this, "FieldInteraction: %s, attr: %s", fi, attr);
            fi.setDerivedValues(attr, leg);
          } catch (Exception e) {
            Log.err(this, "Exception deriving values based on attribute change");
            Log.err(this, "Attribute stack: " + stack);
            Log.err(this, "FieldInteraction: " + fi, e);
          }
        }
      }

    } catch (Exception e) {
      Log.err(this, "Exception deriving values based on attribute change");
      Log.err(this, "Attribute stack: " + stack, e);
    }

    setInTheMoneyDisplay();

    stack.pop();
  }

  public void defineFieldInteractions() {
    fieldInteractions.add(new FieldInteraction(FieldInteraction.Type.LEG, "<html>Manage<br />Legging</html>") {
      @Override
      public void setDerivedValues(PairsAttribute attr, PairsLeg leg) {
        PairsAttribute stopTicksAttr =
            getAttr(leg.getLegNum(), "<html>Stop Loss<br />Ticks</html>"),
            timeLimitAttr = getAttr(leg.getLegNum(), "<html>Time<br />Limit</html>");

        // get default config values
        int stopLossValue = 1;
        // Leg settings fall back to 1 when the spread has no configured value.
        if (spread.getAttribute("Stop_Loss_Ticks") != null) {
          stopLossValue = (Integer) spread.getAttribute("Stop_Loss_Ticks");
        }
        int timeLimitValue = 1;
        if (spread.getAttribute("Leg_Out_Time") != null) {
          timeLimitValue = (Integer) spread.getAttribute("Leg_Out_Time");
        }

        String legging = attr.getValue() == null ? "" : attr.getValue().toString();
        switch (legging) {
          case "Aggress Immediately":
            stopTicksAttr.setValue(null);
            timeLimitAttr.setValue(null);
            break;
          case "Stop Loss w/ Time Limit":
            stopTicksAttr.setValue(stopLossValue);
            timeLimitAttr.setValue(timeLimitValue);
            break;
          case "Stop Loss Only":
            stopTicksAttr.setValue(stopLossValue);
            timeLimitAttr.setValue(null);
            break;
          case "Time Limit Only":
            stopTicksAttr.setValue(null);
            timeLimitAttr.setValue(timeLimitValue);
            break;
          // Unknown or empty legging choices leave both fields unchanged. This interaction runs at
          // any stack depth, not just for outermost changes.
          default:
            break;
        }
      }
    });

    fieldInteractions.add(new FieldInteraction(FieldInteraction.Type.LEG, "<html>Leg Out<br />Order Type</html>") {

      @Override
      public void setDerivedValues(PairsAttribute attr, PairsLeg leg) {
        // Runs only when this change is the outermost one being handled; while another
        // interaction's writes re-enter valueChanged the stack is deeper, so derived updates do
        // not cascade.
        if (stack.size() == 1) {
          PairsAttribute legOutTicks = getAttr(leg.getLegNum(), "<html>Leg Out<br />Ticks</html>");
          if (attr.getValue().toString().compareTo("LMT") == 0) {
            Object internal = spread.getAttribute("Leg_Out_Ticks");
            // set default value to 1
            legOutTicks.setEditable(true);
            // Limit leg-outs make the ticks editable, starting from the spread's value or 1. Other
            // order types clear and lock the field.
            legOutTicks.setValue(internal == null ? Integer.valueOf(1) : internal);
          } else {
            legOutTicks.setEditable(false);
            legOutTicks.setValue(null);
          }

        }
      }
    });

    fieldInteractions.add(new FieldInteraction(FieldInteraction.Type.LEG, SymbolLegAttribute.NAME) {
      @Override
      public void setDerivedValues(PairsAttribute attr, PairsLeg leg) {
        if (stack.size() == 1) {
          SymbolData sd = ((SymbolLegAttribute) attr).getSymbolData();
          if (sd != null) {
            if (sd.isFutureSpread() || sd.isFutureMultiLeg() || sd.isInterCommoditySpread()) {
              Log.oe(this, "created spread leg builder for " + sd.getSubscribedSymbolString());
              // Builders are keyed by subscribed symbol string, so choosing the same spread symbol
              // again replaces the earlier builder.
              spreadLegBuilders.put(sd.getSubscribedSymbolString(), new FuturesSpreadUtil.Builder(sd));
            }
          }
          // These updates also run when the symbol is cleared (sd is null); each one decides how
          // to handle that.
          updateSubAccountOrDefault(sd, leg);
          updateOptionPosOrDefault(sd, leg);
          updateUnderlierPosOrDefault(sd, leg);
          updateOptionReadOnlyFields(sd, leg);
          updateCTDBond(sd, leg);
        }
      }
    });

    fieldInteractions.add(new FieldInteraction(FieldInteraction.Type.LEG, "<html>Sub<br />Account</html>") {
      @Override
      public void setDerivedValues(PairsAttribute attr, PairsLeg leg) {
        String subAcct = attr.getValue() == null ? "" : attr.getValue().toString();
        // The display names, memos and custom text arrays are parallel and share an index.
        // Matching ignores case and stops at the first hit; no match leaves the leg fields as they
        // are.
        if (subAccountInfo.subAcctDisplayNames != null) {
          for (int i = 0; i < subAccountInfo.subAcctDisplayNames.length; i++) {
            if (subAcct.equalsIgnoreCase(subAccountInfo.subAcctDisplayNames[i])) {
              getAttr(leg.getLegNum(), "Memo").setValue(subAccountInfo.memos[i]);
              getAttr(leg.getLegNum(), "<html>CustText1</html>").setValue(
                  subAccountInfo.custom1s[i]);
              getAttr(leg.getLegNum(), "<html>CustText2</html>").setValue(
                  subAccountInfo.custom2s[i]);
              getAttr(leg.getLegNum(), "<html>CustText3</html>").setValue(
                  subAccountInfo.custom3s[i]);
              return;
            }
          }
        }
      }
    });

    // the max order percentage bounds the min order percentage spinner
    fieldInteractions.add(new FieldInteraction(FieldInteraction.Type.BASKET, "Max Order %") {
      @Override
      public void setDerivedValues(PairsAttribute attr, PairsLeg leg) {
        if (stack.size() == 1 && attr.getValue() != null) {
          double max = 100d;
          // An empty value means no limit was given, so the Min Order % spinner is capped at 100;
          // otherwise the value is expected to be a Double.
          if (!attr.getValue().toString().isEmpty()) {
            max = (Double) attr.getValue();
          }
          Log.ui(this, "max value for min order pct spinner: %f", max);
          ((SpinnerBasketAttribute) getAttr("Min Order %")).setMaxFractionalPercent(max);
        }
      }
    });

    fieldInteractions.add(new FieldInteraction(FieldInteraction.Type.BASKET, "Max Order Size") {
      @Override
      public void setDerivedValues(PairsAttribute attr, PairsLeg leg) {
        if (stack.size() == 1 && attr.getValue() != null) {
          // Default cap is the order size times the whole part of maxRatio, never below 1: size
          // 500 with ratio 2.5 gives 1000; ratio 0 or 0.5 gives 1.
          int max = Math.max(1, sizeField.getInteger() * maxRatio.intValue());
          if (!attr.getValue().toString().isEmpty()) {
            max = (Integer) attr.getValue();
          }
          Log.ui(this, "max value for min clip qty spinner: %d", max);
          ((SpinnerBasketAttribute) getAttr("Min Order Size")).setMax(max);
        }
      }
    });

    fieldInteractions.add(new FieldInteraction(FieldInteraction.Type.LEG, "<html>Limit<br />Price</html>") {
      @Override
      public void setDerivedValues(PairsAttribute attr, PairsLeg leg) {
        if (stack.size() == 1 && attr.getValue() != null) {
          Object v = attr.getValue();
          // Blank text is treated like no value, so nothing is parsed or rewritten.
          if (v != null && v.toString().isEmpty()) {
            v = null;
          }

          if (v != null) {
            try {
              UniversalNumberFormat nf = new UniversalNumberFormat();
              nf.setPriceBases(leg.getSymbolData().getServerPriceBase(), leg.getSymbolData().getDisplayPriceBase());
              String in = v.toString();
              Double d = nf.parse(in.trim()).doubleValue();
              String out = nf.format(d);

              // only if they're different
              if (!in.equalsIgnoreCase(out)) {
                attr.setValue(out);
              }
            } catch (Exception e) {
              // Text that cannot be parsed with the leg's price bases is cleared.
              attr.setValue("");
              Log.err(this, "Unable to parse: '" + v + "'");
            }
          }
        }
      }
    });
  }

  private void updateSubAccountOrDefault(SymbolData sd, PairsLeg leg) {
    // Defaults are applied only when the view mode is not 1 and the ticket is not a resend, so
    // values already on those tickets are kept.
    if (ticketView.getMode() != 1 && !isResend()) {
      SubAccount subAcct = null;

      // Default precedence: a sub-account saved on the spread for this leg, then the selected
      // account's default, then the options or futures MLS destination default, then the leg
      // exchange's default. Only the last one needs symbol data.
      if (subAccountInfo.subAcctDisplayNames != null && subAccountInfo.subAcctDisplayNames.length > 0) {
        Object value = spread.getAttribute(leg.getLegNum(), "Sub_Acct");
        final String subAcctStr = value == null ? "" : value.toString();
        subAcct = OESubAccountsData.getSubAccountByDisplayName(subAcctStr);
        // 1) spread defaults, 2) Account defaults, 3) Destination defaults, 4) Exchange defaults
        if (subAcct != null && subAcct.getDisplayName().length() > 0) {
          Log.ui(this, "Using SubAccount saved from spreads settings: %s", subAcctStr);
        } else if (subAccountInfo.subAccountByAccounts != null && subAccountInfo.subAccountByAccounts.isOverrideExchangeDefaultSubAccount()) {
          // note: besides the check for valid subAccount below, there is also a validity check of the subAccount based on the currently selected account
          final OEMessageAccount acct = ticketView.getToolBar().getAccountComboBox().getSelectedAccount();
          subAcct = OESubAccountsData.getAcctDefaultSubAccount(acct);
          Log.ui(this, "Using SubAccount defaults for Account: %s", acct.getDisplayName());
        } else if (isOptionsTicket() && subAccountInfo.subAccountDestinations != null && subAccountInfo.subAccountDestinations.isOverrideExchangeDefaultSubAccount()) {
          // option destination subAccount default
          subAcct = OESubAccountsData.getDestDefaultSubAccount("JPM-MLS-OPT");
          Log.ui(this, "Using SubAccount defaults for MLS destination: %s", "JPM-MLS-OPT");
        } else if (isFuturesTicket() && subAccountInfo.subAccountDestinations != null && subAccountInfo.subAccountDestinations.isOverrideExchangeDefaultSubAccount()) {
          // futures destination subAccount default
          subAcct = OESubAccountsData.getDestDefaultSubAccount("JPM-MLS");
          Log.ui(this, "Using SubAccount defaults for MLS destination: %s", "JPM-MLS");
        } else if (sd != null) {
            OrderEntryDefaults defaults = OESettingsData.getDefaults();
            String exchangeId = OrderEntryDefaults.getSecurityAndExchangeSetID(sd.getExchangeInt());
            OrderDefaultSet defaultSet = defaults.getOrderDefaultSet(exchangeId);
            String subAcctName =
                CustomDefaultsUtil.getStringProperty(sd, defaults, defaultSet, "oe.default.subAccount");
          if (subAcctName != null) {
            subAcct = OESubAccountsData.getSubAccountByName(subAcctName);
            Log.ui(this, "Using SubAccount defaults for leg symbol exchange: %s", exchangeId);
          }
        }
      }

      // set attr values for selected subaccount name
      if (subAcct != null) {
        // check that subAccount is available based on the currently selected account
        if (subAccountInfo.isAvailableSubAccount(subAcct.getDisplayName())) {
          getAttr(leg.getLegNum(), "<html>Sub<br />Account</html>").setValue(subAcct.getDisplayName());
          // Memo and custom texts are overwritten only when the sub-account has a value, so
          // existing leg text is kept for null fields.
          if (subAcct.getMemo() != null) {
            getAttr(leg.getLegNum(), "Memo").setValue(subAcct.getMemo());
          }
          if (subAcct.getCustomText1() != null) {
            getAttr(leg.getLegNum(), "<html>CustText1</html>").setValue(subAcct.getCustomText1());
          }
          if (subAcct.getCustomText2() != null) {
            getAttr(leg.getLegNum(), "<html>CustText2</html>").setValue(subAcct.getCustomText2());
          }
          if (subAcct.getCustomText3() != null) {
            getAttr(leg.getLegNum(), "<html>CustText3</html>").setValue(subAcct.getCustomText3());
          }
          Log.ui(this, "SubAccount: %s, memo: %s, text1: %s, text2: %s", subAcct.getDisplayName(), subAcct.getMemo(),
              subAcct.getCustomText1(), subAcct.getCustomText2());
        } else {
          // configured subAccount is not available
          StringOut.println("Error - SubAccount configured in spread is not available: " + subAcct.getDisplayName());
        }
      }
    }
  }

  private void updateOptionReadOnlyFields(SymbolData sd, PairsLeg leg) {
    // Read-only option fields are filled only on options tickets for option legs that have option
    // data. Otherwise they keep their current values.
    if (isOptionsTicket()) {
      if (sd != null) {
        if (sd.isOption()) {
          OptionData optionData = getLegOptionData(sd);
          if (optionData != null) {
            int legNum = leg.getLegNum();
            getAttr(legNum, "<html>Underlier</html>").setValue(optionData.getUnderlierDisplayString());
            getAttr(legNum, "<html>Expire Date</html>").setValue(optionData.getExpireDateDisplayString());
            getAttr(legNum, "<html>Strike Price</html>").setValue(optionData.getStrikePriceString());
            getAttr(legNum, "<html>Call/Put</html>").setValue(optionData.isCall() ? "CALL" : "PUT");
          }
        }
      }
    }
  }


  private boolean isResend() {
    // Only an MLSTicketView can report a resend; any other view counts as not a resend.
    return (ticketView instanceof MLSTicketView) && ((MLSTicketView)ticketView).isResend();
  }
}
