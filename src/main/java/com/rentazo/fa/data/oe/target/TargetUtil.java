package com.rentazo.fa.data.oe.target;

import com.google.common.base.Strings;
import com.google.common.collect.Iterables;
import com.rentazo.fa.data.DataSource;
import com.rentazo.fa.data.NumberFormatUtil;
import com.rentazo.fa.data.PriceAD;
import com.rentazo.fa.data.SymbolAttributeData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.SymbolDataUtil;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.lme.LMEMetalsUtil;
import com.rentazo.fa.data.oc.OptionData;
import com.rentazo.fa.data.oc.OptionDataAD;
import com.rentazo.fa.data.oe.CustomDestinationUtils;
import com.rentazo.fa.data.oe.DataOEMessageFactory;
import com.rentazo.fa.data.oe.OEAccountCollection;
import com.rentazo.fa.data.oe.OEDestinations;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldAccountType;
import com.rentazo.fa.data.oe.OEFieldAction;
import com.rentazo.fa.data.oe.OEFieldBoolean;
import com.rentazo.fa.data.oe.OEFieldDateTime;
import com.rentazo.fa.data.oe.OEFieldDestination;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldOrderID;
import com.rentazo.fa.data.oe.OEFieldOrderType;
import com.rentazo.fa.data.oe.OEFieldPortfolioId;
import com.rentazo.fa.data.oe.OEFieldRestrictions;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEFieldTerm;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEMessageFactory;
import com.rentazo.fa.data.oe.OERefIDsData;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OatsOrderTimeCapture;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.oe.OrderMessages;
import com.rentazo.fa.data.oe.PriceCodes;
import com.rentazo.fa.data.oe.TradeType;
import com.rentazo.fa.data.oe.algo.AlgoDestination;
import com.rentazo.fa.data.oe.algo.AlgoStrategy;
import com.rentazo.fa.data.oe.algo.AlgoStrategyList;
import com.rentazo.fa.data.oe.algo.AlgoStrategyUtil;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderDefaultSet;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.data.tm.account.Accounts;
import com.rentazo.fa.data.tm.calculator.field.ExpireCalculator;
import com.rentazo.fa.data.tm.calculator.provider.AbstractCalculatorProvider;
import com.rentazo.fa.data.tm.calculator.provider.CalculatorProvider;
import com.rentazo.fa.data.tm.calculator.provider.CalculatorProviders;
import com.rentazo.fa.data.tm.calculator.provider.OrderCalculatorProvider;
import com.rentazo.fa.data.tm.calculator.provider.TargetCalculatorProvider;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValues;
import com.rentazo.fa.data.tm.calculator.value.DoubleCalculatorValue;
import com.rentazo.fa.data.tm.common.PriceCodeProcessor;
import com.rentazo.fa.data.tm.destination.Destinations;
import com.rentazo.fa.data.tm.field.OEFields;
import com.rentazo.fa.data.tm.field.TMField;
import com.rentazo.fa.data.tm.field.TMFields;
import com.rentazo.fa.data.tm.portfolio.ModifyTargetMessage;
import com.rentazo.fa.data.tm.portfolio.PortfolioMessageFactory;
import com.rentazo.fa.data.tm.treetable.TreeTableNode;
import com.rentazo.fa.data.tm.treetable.TreeTableNodes;
import com.rentazo.fa.data.tm.user.UserStates;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.IdeaLinkBundle;
import com.rentazo.fa.resources.lang.TradeManagerLangBundle;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.util.CustomDefaultsUtil;
import com.rentazo.util.OEUtil;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.swing.JOptionPane;

/**
 * Helper utility for performing general target modification validation and other such routines.
 */
public class TargetUtil {

  private static ResourceHandler STRINGS = Resource.getResource(IdeaLinkBundle.class);

  /**
   * ORDER_QUANTITY_FID and POSITION_QUANTITY_FID use the same string key,
   * "CONSOLIDATED_FIELD-65491".
   */
  private static final TMField TARGET_QUANTITY_FID = TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-22");
  private static final TMField ORDER_QUANTITY_FID = TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-65491");

  private static final TMField PRICE_FID = TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-61");
  private static final TMField PRICE_TYPE_FID = TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-65328");
  private static final TMField ORDER_TYPE_FID = TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-27");
  private static final TMField POSITION_QUANTITY_FID = TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-65491");
  private static final TMField ORDER_EXPIRE_FID = TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-61767");
  private static final TMField DISPLAY_SIZE_FID = TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-105");
  private static final TMField PRICE_CODE_FID = TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-65464");

  private static final TMField REF_ID_FID = TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-104");

  // values at or below this number are treated as zero
  public static final double VERY_SMALL = 0.0001;

  public static final String EMPTY = "";
  public static final String SPACE = " ";
  /**
   * Field id of the target reference id, read by getTargetRefId, isTmsTarget and isValidCustomId.
   */
  public static final int TARGET_REF_ID = 271;
  /**
   * Field id of the portfolio target id.
   */
  public static final int TARGET_ID_PORTFOLIO = 36903;
  public static final String NONE = "None";

  public static final String BROKER_STRATEGY_CHAR_NONE = "N";
  public static final String BROKER_STRATEGY_STRING_NONE = "None";

  private static final String USER_VERIFICATION_PROMPT = STRINGS.getString("USER_VERIFICATION_Prompt");
  private static final String USER_VERIFICATION_RESPONSE = STRINGS.getString("USER_VERIFICATION_Response");

  private static final String YES_STR = STRINGS.getString("Yes_Str");
  private static final String NO_STR = STRINGS.getString("No_Str");

  public static final TMField TARGET_PRICE = TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-65531");
  /**
   * Starts false and only changes when processAcceptedTargetMessage or updateCalculatedFields
   * runs. Until then the configured default destination, broker strategy, display size and expire
   * are ignored, and the expire default is "DAY".
   */
  private static boolean useDefaults = false;
  /**
   * Read once at class load from the "removeNoneStrategy" system property; true only if it equals
   * "true", ignoring case.
   */
  static final boolean IS_REMOVE_NONE_STRATEGY = Boolean.getBoolean("removeNoneStrategy");

  /**
   * Returns true if an order message has a portfolio target id.
   */
  public static boolean hasPortfolioTargetId(OrderMessage orderMessage) {
    if (orderMessage == null) {
      return false;
    }
    return OrderMessages.getTargetId(orderMessage) != null;
  }

  /**
   * Returns true if the target state id is a completed or canceled state.
   */
  public static boolean isTargetCompletedStateId(int stateId) {
    // 36914 is shown as canceled and 36915 as completed by findMatchingState.
    switch (stateId) {
      case 36914:
      case 36915:
        return true;
      default:
        return false;
    }
  }

  /**
   * Returns true if the target has been accepted.
   */
  public static boolean isTargetAccepted(OrderMessage message) {
    // A missing accepted flag (36905) means not accepted.
    OEFieldBoolean isAcceptedField = message.getBoolean(36905);
    if (isAcceptedField == null) {
      return false;
    }
    return isAcceptedField.getBoolean();
  }

  /**
   * Returns true if the argument has a completed portfolio target state id.
   */
  public static boolean isTargetCompleted(OrderMessage message) {
    // A missing state field (36904) means not completed.
    OEFieldLong stateField = message.getLong(36904);
    if (stateField == null) {
      return false;
    }
    return isTargetCompletedStateId(stateField.getInteger());
  }

  /**
   * Returns true if the target node is completed.
   */
  public static boolean isTargetCompleted(TreeTableNode node) {
    // A node without a state field is not completed.
    return node.getOEFieldLong(36904).map(f -> isTargetCompletedStateId(f.getInteger())).orElse(Boolean.FALSE);
  }

  /**
   * Returns true if the target is active.  In a ready state and has been accepted.
   */
  public static boolean isTargetActive(OrderMessage orderMessage) {
    if (orderMessage == null) {
      return false;
    }
    if (!OrderMessages.isTargetMessage(orderMessage)) {
      return false;
    }
    // Active needs the ready state 36911 and the accepted flag.
    return isTargetReady(orderMessage) && isTargetAccepted(orderMessage);
  }

  /**
   * Returns true if the target state is ready.
   */
  public static boolean isTargetReady(OrderMessage orderMessage) {
    OEFieldLong stateLong = orderMessage.getLong(36904);
    if (stateLong == null) {
      return false;
    }
    return stateLong.getInteger() == 36911;
  }

  /**
   * Returns true if the target state is pending modify.
   */
  public static boolean isTargetPendModify(OrderMessage orderMessage) {
    OEFieldLong targetStateField = orderMessage.getLong(36904);
    if (targetStateField == null) {
      return false;
    }
    int status = targetStateField.getInteger();
    // 36976 is shown as MODIFY_PEND_STATUS by findMatchingState.
    return status == 36976;
  }

  /**
   * Returns true if the target state is pending cancel.
   */
  public static boolean isTargetPendCancel(OrderMessage orderMessage) {
    OEFieldLong targetStateField = orderMessage.getLong(36904);
    if (targetStateField == null) {
      return false;
    }
    int status = targetStateField.getInteger();
    // 36977 is shown as CXL_PEND_STATUS by findMatchingState.
    return status == 36977;
  }

  /**
   * Send a client target accept message to the server.
   */
  public static void sendAcceptTarget(OrderMessage message) {
    // A compliance block is only logged; nothing is sent and the caller is not told.
    if (!isModifyAllowedByTargetCompliance(message)) {
      StringOut.println("Target modify is not allowed by compliance for target=" + message.toString(2));
      return; // short circuit if not modifiable
    }
    if (hasPortfolioTargetId(message)) {
      Integer connectId = OEServerConnection.getConnectionID();
      String userId = OEServerConnection.getOEUserID();
      OEFieldLong targetIdField = message.getLong(TARGET_ID_PORTFOLIO);
      // hasPortfolioTargetId goes through OrderMessages.getTargetId, so field 36903 is checked
      // again before it is read.
      if (targetIdField != null) {
        long targetId = targetIdField.getLongInteger();
        OEMessage acceptMessage = PortfolioMessageFactory.createClientTargetAcceptMsg(userId, connectId, targetId, true);
        // All target messages in this class go to server destination 1022.
        OEServerConnection.sendMessage(acceptMessage, 1022);
      }
    }
  }

  /**
   * Reply to an existing target modification request after verification.
   * 
   * @param message inbound order message
   */
  public static void sendAcceptModifyTargetChanges(OrderMessage message, boolean isSendValidate) {
    if (!isModifyAllowedByTargetCompliance(message)) {
      StringOut.println("Target modify is not allowed by compliance for target=" + message.toString(2));
      return; // short circuit if not modifiable
    }
    if (hasPortfolioTargetId(message)) {
      // Field 782 with value 2 accepts the modify; sendRejectModifyTargetChanges uses value 3.
      // Field 1571 replaces it when the "sswMultValidate" system property is true or
      // isSendValidate is set.
      OEFieldLong acceptField = new OEFieldLong(782, 2);
      if (Boolean.getBoolean("sswMultValidate") || isSendValidate) {
        acceptField = new OEFieldLong(1571, 2);
      }
      OEMessage acceptMessage = OEMessageFactory.createOEMessage(acceptField);
      // The accept field comes first, followed by every field of the inbound message.
      acceptMessage.addAll(message.toOEMessage());
      OEServerConnection.sendMessage(acceptMessage, 1022);
    }
  }

  /**
   * Accept the cancel of an existing target.
   * 
   * @param message inbound order message
   */
  public static void sendAcceptCancelTarget(OrderMessage message) {
    if (!isModifyAllowedByTargetCompliance(message)) {
      StringOut.println("Target modify is not allowed by compliance for target=" + message.toString(2));
      return; // short circuit if not modifiable
    }
    if (hasPortfolioTargetId(message)) {
      OEFieldLong acceptField = new OEFieldLong(805, 2);
      // Unlike the modify accept, only the system property selects field 1571 here.
      if (Boolean.getBoolean("sswMultValidate")) {
        acceptField = new OEFieldLong(1571, 2);
      }
      OEMessage acceptMessage = OEMessageFactory.createOEMessage(acceptField);
      acceptMessage.addAll(message.toOEMessage());
      OEServerConnection.sendMessage(acceptMessage, 1022);
    }
  }

  /**
   * Reject an existing target modification request.
   * 
   * @param message inbound order message
   */
  public static void sendRejectModifyTargetChanges(OrderMessage message) {
    // Rejects are sent without the compliance and target id checks that accepts make.
    OEFieldLong rejectField = new OEFieldLong(782, 3);
    OEMessage rejectMessage = OEMessageFactory.createOEMessage(rejectField);
    rejectMessage.addAll(message.toOEMessage());
    OEServerConnection.sendMessage(rejectMessage, 1022);
  }

  /**
   * Reject an existing target cancel request.
   * 
   * @param message inbound order message
   */
  public static void sendRejectCancelTarget(OrderMessage message) {
    OEFieldLong rejectField = new OEFieldLong(805, 3);
    OEMessage rejectMessage = OEMessageFactory.createOEMessage(rejectField);
    rejectMessage.addAll(message.toOEMessage());
    OEServerConnection.sendMessage(rejectMessage, 1022);
  }

  /**
   * Change the ownership of an existing target.
   * 
   * @param message
   * @param isTakeOwnership true to assign the target to the logged on user, false to assign it to everyone.
   */
  public static void sendChangeTargetOwnership(OrderMessage message, boolean isTakeOwnership) {
    // && binds tighter than ||: feature 92 gates taking ownership and feature 93 gates giving it
    // to everyone.
    if (isTakeOwnership && UserData.getMasterUser().isFeatureEnabled(92)
        || !isTakeOwnership && UserData.getMasterUser().isFeatureEnabled(93)) {
      if (isModifyAllowedByTargetCompliance(message)) {
        if (hasPortfolioTargetId(message)) {
          String userName;
          if (isTakeOwnership) {
            userName = OEServerConnection.getOEUserID();
          } else {
            // "everyone" is the same value getAssignedUser returns for an unassigned target.
            userName = "everyone";
          }
          OEMessage acceptMessage = PortfolioMessageFactory.createChangeOwnershipMsg(message.toOEMessage(), userName, isTakeOwnership);
          OEServerConnection.sendMessage(acceptMessage, 1022);
        }
      }
    }
  }

  /**
   * Create and send a cancel target message, verifying with a user prompt.
   * @param entry
   * @param comp The parent of the JOptionPane
   * @param isVerifable Whether the method should present a JOptionPane.
   */
  public static void sendCancelTarget(AbstractCalculatorProvider entry, final Component comp, boolean isVerifable) {
    // A null entry sends nothing.
    if (entry == null) {
      return;
    }
    if (isModifyAllowedByTargetCompliance(entry.getOrderMessage())) {
      String sideStr = "";
      int quantity = 0;
      double price = 0.0d;
      // Side codes 1, 2, 3 and 99 get a label; any other value leaves the side blank in the
      // prompt.
      OEField field = entry.getOEField(26);
      if (field != null) {
        int side = field.getDataAsInt();
        switch (side) {
          case 1:
            sideStr = OrderEntryStrings.BUY_STRING;
            break;
          case 2:
            sideStr = OrderEntryStrings.SELL_STRING;
            break;
          case 3:
            sideStr = OrderEntryStrings.SSHORT_STRING;
            break;
          case 99:
            sideStr = OrderEntryStrings.BCOVER_STRING;
            break;
          default:
            break;
        }
      }
      String symbol = entry.getSymbolData().getDisplaySymbolString();
      field = entry.getOEField(22);
      if (field != null) {
        quantity = field.getDataAsInt();
      }
      field = entry.getOEField(61);
      if (field != null) {
        price = field.getDataAsDouble();
      }
      OEFieldDateTime updatedOEDateTimeField = null;
      // The time field 595 is refreshed to the server's current time only when the target already
      // carries it; otherwise null is passed to replace.
      field = entry.getOEField(595);
      if (field != null) {
        Calendar rightNow = new GregorianCalendar();
        rightNow.setTimeInMillis(OatsOrderTimeCapture.getNowOfServer());
        updatedOEDateTimeField = new OEFieldDateTime(595, rightNow.getTimeInMillis());
      }
      StringBuilder sb = new StringBuilder();
      sb.append("Cancel ");
      sb.append(sideStr).append(" target on ");
      sb.append(symbol);
      sb.append(" ").append(quantity);
      sb.append(" at ");
      sb.append(price).append('?');
      String verificationText = sb.toString();
      // YES_OPTION is 0, so when no prompt is shown the cancel always goes ahead.
      int answer = 0; // yes is default
      OrderEntryDefaults defaults = OESettingsData.getDefaults();
      // The remove-specific setting defaults to the older general verification setting, and both
      // default to off. isVerifable false suppresses the prompt whatever the settings say.
      boolean oldVerifyTargetSetting = defaults.getBooleanProperty(null, "tms.requireVerificationOfTarget", false);
      boolean showVerify = isVerifable && defaults.getBooleanProperty(null, "tms.requireVerificationOfRemoveTarget", oldVerifyTargetSetting);
      if (showVerify) {
        // Closing the dialog returns CLOSED_OPTION, which counts as no.
        answer = JOptionPane.showConfirmDialog(comp, verificationText, "Verification Required", JOptionPane.YES_NO_OPTION);
        StringOut.println(USER_VERIFICATION_PROMPT + verificationText);
        StringOut.println(USER_VERIFICATION_RESPONSE + (answer == JOptionPane.YES_OPTION ? YES_STR : NO_STR));
      }
      // Prompt and answer are logged only when the dialog was shown.
      if (answer == JOptionPane.YES_OPTION) {
        ModifyTargetMessage targetModify = new ModifyTargetMessage.Builder(entry.provideRequiredModifyFields()) //
            .cancel().replace(updatedOEDateTimeField).build();
        targetModify.sendToService();
      }
    }
  }

  /**
   * Returns the target logon user name or an empty string if not connected.
   */
  public static String getLogonUserName() {
    // Empty when not connected, and also when connected with a null user id.
    if (!OEServerConnection.isConnected()) {
      return EMPTY;
    }
    return Strings.nullToEmpty(OEServerConnection.getOEUserID());
  }

  private static final TMField pendingField = TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-36877");
  private static final TMField assignedField = TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-517");

  /**
   * Returns true at the first entry whose assigned user equals the logon user (ignoring case) and
   * whose pending value is above 0. Unassigned entries, other users and null pending values are
   * skipped.
   */
  public static boolean userHasPendingSubtargets(List<? extends TreeTableNode> entryList) {
    boolean hasPending = false;
    String userName = getLogonUserName();
    for (TreeTableNode entry : entryList) {
      long pending = 0;
      CalculatorValue assignedUser = entry.getOrCalculateValue(assignedField);
      if (CalculatorValues.isNullOrEmpty(assignedUser)) {
        continue;
      }
      // entry user must match login user
      if (!assignedUser.toString().equalsIgnoreCase(userName)) {
        continue;
      }
      // look for pending shares
      CalculatorValue value = entry.getOrCalculateValue(pendingField);
      if (CalculatorValues.isNullValue(value)) {
        continue;
      }
      // A value that cannot be read as a long leaves pending at 0, so the entry does not count.
      try {
        pending = value.getLong();
      } catch (Exception e) {
        // do nothing - ignore
      }
      if (pending > 0) {
        hasPending = true;
        break;
      }
    }
    return hasPending;
  }

  /**
   * Sends a portfolio modify message.
   * 
   * @param entry
   * @param portfolioId
   */
  public static void sendPortfolioModify(AbstractCalculatorProvider entry, OEFieldPortfolioId portfolioId) {
    ModifyTargetMessage targetModify = new ModifyTargetMessage.Builder(entry.provideRequiredModifyFields()) //
        .portfolioName(portfolioId).build();
    targetModify.sendToService();
  }

  /**
   * Sends a short locate modify message.
   * 
   * @param provider
   * @param locateText
   */
  public static void sendShortLocateModify(TargetCalculatorProvider provider, String locateText) {
    if (provider == null) {
      StringOut.println("Target provider is null.  Short locate modify not sent");
      return;
    }
    ModifyTargetMessage targetModify = new ModifyTargetMessage.Builder(provider.provideRequiredModifyFields()) //
        .shortLocate(locateText).build();
    targetModify.sendToService();
  }

  /**
   * Sends a target option modify message.
   * 
   * @param provider
   * @param targetOptionText
   */
  public static void sendTargetOptionModify(TargetCalculatorProvider provider, String targetOptionText) {
    if (provider == null) {
      StringOut.println("Target provider is null.  Target option modify not sent");
      return;
    }
    ModifyTargetMessage targetModify = new ModifyTargetMessage.Builder(provider.provideRequiredModifyFields()) //
        .targetOption(targetOptionText).build();
    targetModify.sendToService();
  }

  /**
   * Sends an external notes modify message.
   * 
   * @param target
   * @param externalNotes
   */
  public static void sendExternalNotesModify(TargetCalculatorProvider target, String externalNotes) {
    if (target == null) {
      StringOut.println("Target provider is null.  External notes modify not sent.");
      return;
    }
    // Checked in this order, so the first matching type wins: option 2, future 1, future option 4,
    // anything else 3.
    int securityType = 3;
    if (target.isOption()) {
      securityType = 2;
    } else if (target.isFuture()) {
      securityType = 1;
    } else if (target.isFutureOption()) {
      securityType = 4;
    }
    ModifyTargetMessage targetModify = new ModifyTargetMessage.Builder(target.provideRequiredModifyFields()) //
        .getBuilderFromSecurityType(securityType) //
        .externalNotes(externalNotes).build();
    targetModify.sendToService();
  }

  /**
   * Sends a user data modify message.
   * 
   * @param calculatorProvider
   * @param userDataText
   */
  public static void sendUserDataModify(AbstractCalculatorProvider calculatorProvider, String userDataText) {
    ModifyTargetMessage targetModify = new ModifyTargetMessage.Builder(calculatorProvider.provideRequiredModifyFields()) //
        .userData(userDataText).build();
    targetModify.sendToService();
  }

  /**
   * Sends a target expire modify message.
   * 
   * @param entry
   * @param expireText
   * @param date
   */
  public static void sendExpireModify(AbstractCalculatorProvider entry, String expireText, Date date) {
    // Only targets with a portfolio target id get an expire modify; otherwise nothing is sent.
    if (hasPortfolioTargetId(entry.getOrderMessage())) {
      ModifyTargetMessage targetModify = new ModifyTargetMessage.Builder(entry.provideRequiredModifyFields()) //
          .setExpire(expireText).setExpireDate(date).build();
      targetModify.sendToService();
    }
  }

  /**
   * Returns true if modification of a portfolio target is allowed by compliance requirements.
   * 
   * @param message
   */
  public static boolean isModifyAllowedByTargetCompliance(OrderMessage message) {
    // get rbc state
    boolean isRBCModifyAllowed = true;
    // Compliance state in field 36955, compared ignoring case. Only ACCEPTED, SUBMITTED or
    // REJECTED block modification; empty or any other value allows it.
    String rbcState = Strings.nullToEmpty(message.getString(36955));
    if (rbcState.equalsIgnoreCase("ACCEPTED") || rbcState.equalsIgnoreCase("SUBMITTED") || rbcState.equalsIgnoreCase("REJECTED")) {
      isRBCModifyAllowed = false;
    }
    return isRBCModifyAllowed;
  }

  /**
   * Returns the target id if there is one, otherwise the target reference id field.
   */
  public static String getTargetRefId(OrderMessage orderMessage) {
    // The target id takes precedence over field 271; null if neither is present.
    Long id = OrderMessages.getTargetId(orderMessage);
    if (id != null) {
      return id.toString();
    }
    return orderMessage.getString(TARGET_REF_ID);
  }

  /**
   * Returns true if the consolidated message is a TMS target.
   */
  public static boolean isTmsTarget(OEMessage message) {
    // Only the presence of field 271 matters, not its value.
    return getTargetRefIdField(message) != null;
  }

  /**
   * Returns the target reference id field of the message, or null if none.
   */
  private static OEField getTargetRefIdField(OEMessage message) {
    return message.findField(TARGET_REF_ID);
  }

  /**
   * Returns the target assigned user or "everyone" if none.
   */
  public static String getAssignedUser(OrderMessage orderMessage) {
    // Blank or whitespace-only values become "everyone"; other values are returned untrimmed.
    String user = Strings.nullToEmpty(orderMessage.getString(517));
    if (user.trim().isEmpty()) {
      user = "everyone";
    }
    return user;
  }

  /**
   * Returns true if the utility is not logged into the portfolio server or the logonid matches the assigned user.
   */
  public static boolean isMyTarget(OrderMessage orderMessage) {
    // With no logon user every target counts as mine. Once logged on, unassigned targets never do,
    // and the comparison ignores case.
    String logonUserName = Strings.nullToEmpty(getLogonUserName());
    if (logonUserName.isEmpty()) {
      return true;
    }
    String assignedUser = getAssignedUser(orderMessage);
    if ("everyone".equals(assignedUser)) {
      return false;
    }
    return logonUserName.equalsIgnoreCase(assignedUser);
  }

  /**
   * Set the symbology related fields based on the argument symbol data.
   * 
   * @param message
   * @param symbolData
   */
  private static void setSymbologyFields(OEMessage message, SymbolData symbolData) {
    // Field 568 is always "T". Country 569 is set only when non-empty, and 787 prefers the
    // complete symbology's subscribed string.
    message.setString(568, "T");
    String countryId = Strings.nullToEmpty(symbolData.getCountryCode());
    if (!countryId.isEmpty()) {
      message.setString(569, countryId);
    }
    String userInputSymbol = null;
    if (symbolData.getTSymInfo() != null && symbolData.getTSymInfo().getCompleteSymbologyInfo() != null) {
      userInputSymbol = symbolData.getTSymInfo().getCompleteSymbologyInfo().getSubscribedString();
    } else {
      userInputSymbol = symbolData.getSubscribedSymbolString();
    }
    if (userInputSymbol != null) {
      message.setString(787, userInputSymbol);
    }
    int exchangeCode = symbolData.getExchangeInt();
    message.setLong(29, exchangeCode);
    String primaryMktListing = symbolData.getPrimaryMktListing();
    if (primaryMktListing != null) {
      message.setString(810, primaryMktListing);
    }
    OEUtil.appendAlternateIDs(symbolData, message);
  } // end of setSymbologyFields()

  public static int getSymbolDisplayPriceBase(SymbolData symbolData) {
    // 22 is returned only when symbolData is null.
    int returnPriceBase = 22;
    if (symbolData != null) {
      returnPriceBase = symbolData.getServerPriceBase();
    }
    return returnPriceBase;
  }

  /**
   * Null unless authenticated with an account collection. Account number field 60 wins over
   * account name field 24; the casts require 60 to be an OEFieldLong and 24 an OEFieldString.
   */
  public static OEMessageAccount getAccount(AbstractCalculatorProvider entry) {
    OEMessageAccount account = null;
    if (OEServerConnection.isAuthenticated()) {
      OEAccountCollection accountCollection = OEServerConnection.getAccountCollection();
      if (accountCollection != null) {
        OEField accountField = entry.getOEField(60);
        if (accountField != null) {
          account = accountCollection.getAccount(((OEFieldLong) accountField).getInteger());
        } else {
          accountField = entry.getOEField(24);
          if (accountField != null) {
            account = accountCollection.getAccountByName(((OEFieldString) accountField).getString());
          }
        } // else
      }
    } // if
    return account;
  }

  /**
   * Determines the account type from the account and, for margin cash accounts, the symbol defaults.
   * 
   * @param account
   * @param symbolData
   */
  public static OEFieldAccountType getAccountType(OEMessageAccount account, SymbolData symbolData) {
    // Defaults to cash, including for a null account. Margin-only gives margin, and margin plus
    // cash takes the symbol's configured account type, staying cash without symbol data. An
    // exception keeps whatever value was reached.
    boolean cashAccount = false;
    boolean marginAccount = false;
    String accountType = OrderEntryStrings.LABEL_ATYPE_CASH;
    if (account != null) {
      try {
        marginAccount = account.isTypeMargin();
        cashAccount = account.isTypeCash();
        // if both true, it is a margin cash account
        if (marginAccount && cashAccount) {
          OrderEntryDefaults defaults = OESettingsData.getDefaults(false);
          // margin cash accounts use the default account type
          if (symbolData != null) {
            OrderDefaultSet defaultSet = defaults.getOrderDefaultSet(symbolData.getSubscribedSymbolString());
            accountType = CustomDefaultsUtil.getStringProperty(symbolData, defaults, defaultSet, "oe.default.accountType");
          }
        }
        if (marginAccount && !cashAccount) {
          accountType = OrderEntryStrings.LABEL_ATYPE_MARGIN;
        }
      } catch (Exception e) {
        // do nothing - ignore
      }
    }
    return new OEFieldAccountType(accountType);
  } // end of getAccountType()

  public static String translatePriceType(int priceType) {
    // Unrecognised codes fall back to "MKT"; the result is always upper-cased.
    String priceTypeString = "MKT";
    switch (priceType) {
      case 65285:
        priceTypeString = OrderEntryStrings.LAST_STRING;
        break;
      case 65286:
        priceTypeString = OrderEntryStrings.BID_STRING;
        break;
      case 65287:
        priceTypeString = OrderEntryStrings.ASK_STRING;
        break;
      case 65327:
        priceTypeString = OrderEntryStrings.MID_STRING;
        break;
      case 65350:
        priceTypeString = OrderEntryStrings.MKT_STRING;
        break;
    } // switch(priceType)
    return priceTypeString.toUpperCase();
  }

  /**
   * Null or any other field type gives an empty string.
   */
  public static String getFieldAsString(OEField idField) {
    String id = EMPTY;
    if (idField instanceof OEFieldString) {
      id = ((OEFieldString) idField).getString();
    } else if (idField instanceof OEFieldLong) {
      long lId = ((OEFieldLong) idField).getLongInteger();
      id = String.valueOf(lId);
    }
    return id;
  }

  public static String getPortfolioTargetIdAsString(AbstractCalculatorProvider entry) {
    String id = EMPTY;
    OEFieldLong idField = entry.getOEFieldLong(TARGET_ID_PORTFOLIO);
    if (idField != null) {
      id = String.valueOf(idField.getLongInteger());
    }
    return id;
  }

  /**
   * Returns a portfolio target id as a OEFieldLong if it contains one.
   */
  public static OEFieldLong getPortfolioTargetId(OEMessage message) {
    return message.getLong(TARGET_ID_PORTFOLIO);
  }

  /**
   * Returns a portfolio target id as a OEFieldLong if it contains one otherwise null.
   */
  public static OEFieldLong getPortfolioTargetId(OrderMessage message) {
    return message.getLong(TARGET_ID_PORTFOLIO);
  }

  public static long getPortfolioTargetIdValue(OrderMessage message) {
    // -1 when the message has no portfolio target id.
    long targetId = -1;
    OEFieldLong targetIdField = getPortfolioTargetId(message);
    if (targetIdField != null) {
      targetId = targetIdField.getLongInteger();
    }
    return targetId;
  }

  public static String getPortfolioTargetIdString(OEMessage message) {
    String id = EMPTY;
    OEFieldLong targetIdField = getPortfolioTargetId(message);
    if (targetIdField != null) {
      id = String.valueOf(targetIdField.getLongInteger());
    }
    return id;
  }

  public static final ResourceHandler TARGET_UTIL_STRINGS = Resource.getResource(TradeManagerLangBundle.class);

  public static final String UNACCEPTED = TARGET_UTIL_STRINGS.getResourceString("target.status.unaccepted");
  public static final String ACCEPTED = TARGET_UTIL_STRINGS.getResourceString("target.status.accepted");
  public static final String REJECTED = TARGET_UTIL_STRINGS.getResourceString("target.status.rejected");
  public static final String COMPLETED = TARGET_UTIL_STRINGS.getResourceString("target.status.completed");
  public static final String CANCELED = TARGET_UTIL_STRINGS.getResourceString("target.status.canceled");
  public static final String ON_HOLD = TARGET_UTIL_STRINGS.getResourceString("target.status.oh_hold");
  public static final String UNKNOWN = TARGET_UTIL_STRINGS.getResourceString("target.status.unknown");
  public static final String READY = TARGET_UTIL_STRINGS.getResourceString("target.status.ready");
  public static final String MODIFY = TARGET_UTIL_STRINGS.getResourceString("target.status.modify");
  public static final String CANCEL_PEND = TARGET_UTIL_STRINGS.getResourceString("target.status.pending.cancel");
  public static final String MODIFY_PEND_STATUS = TARGET_UTIL_STRINGS.getResourceString("target.status.modify.pend.status");
  public static final String CXL_PEND_STATUS = TARGET_UTIL_STRINGS.getResourceString("target.status.cancel.pend.status");

  public static final ResourceHandler GLOBAL_STRINGS = Resource.getResource(IdeaLinkBundle.class);

  public static final String HOLD = GLOBAL_STRINGS.getResourceString("held.string.hold");
  public static final String RELEASE = GLOBAL_STRINGS.getResourceString("held.string.release");

  /**
   * Returns the target state id of the provider's message, or -1 if none.
   * 
   * @param calculatorProvider
   */
  public static int getTargetState(CalculatorProvider calculatorProvider) {
    // Portfolio targets keep their state in 36904 and others in 518. -1 is returned when absent,
    // which findMatchingState maps to UNKNOWN.
    boolean isPortfolioServer = hasPortfolioTargetId(calculatorProvider.getOrderMessage());
    int targetState = -1;
    OEFieldLong fieldLong = calculatorProvider.getOrderMessage().getLong(isPortfolioServer ? 36904 : 518);
    if (fieldLong != null) {
      // set the state id
      targetState = fieldLong.getInteger();
    }
    return targetState;
  }

  /**
   * Get the target status for a calculator provider.
   */
  public static String getTargetStatus(CalculatorProvider calculatorProvider) {
    int targetState = getTargetState(calculatorProvider);
    return findMatchingState(targetState, calculatorProvider.getOrderMessage());
  }

  /**
   * Get the target status for a target message.
   */
  public static String getTargetStatus(int targetState, OrderMessage orderMessage) {
    return findMatchingState(targetState, orderMessage);
  }

  /**
   * Covers both the small state codes 0 to 5 and the 369xx portfolio codes; Integer.MIN_VALUE
   * means on hold. The message is consulted only for 36911, where the accepted flag decides and a
   * missing flag means unaccepted.
   */
  public static String findMatchingState(int targetState, OrderMessage orderMessage) {
    String targetStatus = UNKNOWN;
    switch (targetState) {
      case Integer.MIN_VALUE:
        targetStatus = ON_HOLD;
        break;
      case 0:
      case 1:
        targetStatus = UNACCEPTED;
        break;
      case 2:
        targetStatus = ACCEPTED;
        break;
      case 3:
        targetStatus = REJECTED;
        break;
      case 4:
      case 36915:
        targetStatus = COMPLETED;
        break;
      case 5:
      case 36914:
        targetStatus = CANCELED;
        break;
      case 36911:
        boolean accepted = false;
        OEFieldBoolean fidBoolean = orderMessage.getBoolean(36905);
        if (fidBoolean != null) {
          accepted = fidBoolean.getBoolean();
        }
        targetStatus = accepted ? ACCEPTED : UNACCEPTED;
        break;
      case 36976:
        targetStatus = MODIFY_PEND_STATUS;
        break;
      case 36977:
        targetStatus = CXL_PEND_STATUS;
        break;
      default:
        targetStatus = UNKNOWN;
        break;
    }
    return targetStatus;
  }

  public static boolean isFutures(OrderMessage message) {
    boolean isFutures = false;
    // Only the value 1 in field 245 counts as futures.
    OEFieldLong field = message.getLong(245);
    if (field != null) {
      int fieldType = field.getInteger();
      isFutures = (fieldType == 1);
    } // if
    return isFutures;
  } // isFutures

  public static OrderMessage setInitTime(OrderMessage message) {
    long serverTime = OEServerConnection.getOEServerDateTimeBestGuess();
    // Stored as text in field 269, and getInitTime parses it back with Util.parseLong.
    return message.setString(269, Long.toString(serverTime));
  } // setInitTime

  /**
   * Slot the calculator providers by state.
   * 
   * @param calculatorProviders
   * @param unacceptedEntries
   * @param cancelableEntries
   */
  public static boolean slotEntriesByState(List<AbstractCalculatorProvider> calculatorProviders, List<AbstractCalculatorProvider> unacceptedEntries, List<AbstractCalculatorProvider> cancelableEntries) {
    // Only target providers that carry id, state and accepted fields are slotted. One target can
    // land in both lists, and the lists are appended to, not cleared.
    for (AbstractCalculatorProvider calculatorProvider : calculatorProviders) {
      if (!CalculatorProviders.isTargetProvider(calculatorProvider)) {
        continue;
      }
      OEFieldLong targetIdField = calculatorProvider.getOEFieldLong(TARGET_ID_PORTFOLIO);
      OEFieldLong targetStateField = calculatorProvider.getOEFieldLong(36904);
      OEFieldBoolean targetAcceptedField = calculatorProvider.getOEFieldBoolean(36905);
      if (targetIdField != null && targetStateField != null && targetAcceptedField != null) {
        int state = targetStateField.getInteger();
        boolean accepted = targetAcceptedField.getBoolean();
        // Unaccepted means in ready state 36911 without the accepted flag.
        boolean unaccepted = (state == 36911 && !accepted);
        if (unaccepted) {
          unacceptedEntries.add(calculatorProvider);
        }
        // canceled and completed targets are not cancelable
        if (state != 36914 && state != 36915) {
          cancelableEntries.add(calculatorProvider);
        }
      }
    }
    // return true if there are orders pending
    return hasOrdersPending(calculatorProviders);
  }

  /**
   * True as soon as any entry is an order provider, whatever the targets' states.
   */
  static boolean hasOrdersPending(List<AbstractCalculatorProvider> entries) {
    for (AbstractCalculatorProvider entry : entries) {
      if (entry instanceof OrderCalculatorProvider) {
        return true;
      }
    }
    return false;
  }

  /**
   * Return true if the target node has leaves quantity greater than zero.
   * 
   * @param treeTableNode
   */
  public static boolean hasLeaves(TreeTableNode treeTableNode) {
    // Leaves of zero or less mean no leaves.
    return treeTableNode.getOrCalculateValue(TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-36872")).getInteger().intValue() > 0;
  }

  /**
   * Set the user state based on the master connection.
   */
  public static void registerUserStatus() {
    // register the user state
    OrderEntryDefaults defaults = OESettingsData.getDefaults();
    // Auto-accept defaults to off; busy, off-desk and dark pool states are re-registered
    // unchanged.
    boolean doAutoAccept = defaults.getBooleanProperty(null, "tms.autoAccept", false);
    UserStates.setAutoAccept(doAutoAccept);
    boolean offDesk = UserStates.isOffDesk();
    boolean isBusy = UserStates.isBusy();
    UserStates.registerUserState(doAutoAccept, isBusy, offDesk, UserStates.getDarkPools());
  }

  /**
   * Create a target order out of the argument calculator provider and edit values.
   * 
   * @param targetCalculatorProvider
   * @param editedValues
   */
  public static OrderMessage createTargetOrderMessage(TargetCalculatorProvider targetCalculatorProvider, Map<TMField, CalculatorValue> editedValues) {
    // Create from subscription then set symbol values
    OEMessage message = DataOEMessageFactory.createOEMessage(23, targetCalculatorProvider.getOEField(Integer.valueOf(60)));
    message.addField(new OEFieldAction(1));
    // set connection id of the submitting user
    message.setLong(51, OEServerConnection.getConnectionID());
    // set id num
    message.addField(OESettingsData.getIDNum());
    // set the portfolio target id to link the child to the parent
    long targetId = ((OEFieldLong) targetCalculatorProvider.getOEField(TARGET_ID_PORTFOLIO)).getLongInteger();
    message.setLong(TARGET_ID_PORTFOLIO, targetId);
    // add various fields to message
    message.addField(targetCalculatorProvider.getOEField(19));
    message.addField(targetCalculatorProvider.getOEField(882));
    message.addField(targetCalculatorProvider.getOEField(787));
    message.addField(targetCalculatorProvider.getOEField(569));
    message.addField(targetCalculatorProvider.getOEField(568));
    // add allocation account
    message.addField(targetCalculatorProvider.getOEField(60));
    // add rest of fields
    message.addField(targetCalculatorProvider.getOEField(65531));
    message.addField(targetCalculatorProvider.getOEField(30));
    message.addField(targetCalculatorProvider.getOEField(31));
    message.addField(targetCalculatorProvider.getOEField(27));
    message.addField(targetCalculatorProvider.getOEField(26));
    message.addField(targetCalculatorProvider.getOEField(24));
    message.addField(targetCalculatorProvider.getOEField(245));
    message.addField(targetCalculatorProvider.getOEField(1344));
    message.addField(targetCalculatorProvider.getOEField(836));
    message.addField(targetCalculatorProvider.getOEField(104));
    // Field 892 is copied only with feature 74 on.
    if (UserData.getMasterUser().isFeatureEnabled(74)) {
      message.addField(targetCalculatorProvider.getOEField(892));
    }
    // get the order id field from the target
    OEField orderId = targetCalculatorProvider.getOEField(17);
    // The target's own order id is reused when present; otherwise one is built from the connection
    // id and sequence number.
    if (orderId == null) {
      // generate client order id at the trade manager
      orderId = new OEFieldOrderID(17, OEServerConnection.getConnectionID(), OEServerConnection.getSequenceNumber());
    }
    // Only a string-typed id is added, together with a copy in field 839.
    if (orderId instanceof OEFieldString) {
      OEFieldString orderIdField = (OEFieldString) orderId;
      message.addField(orderIdField);
      message.setString(839, orderIdField.getString());
    }
    // add sent time
    long sentTimeL = OEServerConnection.getOEServerDateTimeBestGuess();
    message.addField(new OEFieldDateTime(435, sentTimeL));
    // Field 26 was copied from the target above, so setSymbolFields sees the target's side when it
    // chooses buy or sell handling.
    setSymbolFields(message, targetCalculatorProvider.getSymbolData(), editedValues);
    setSymbologyFields(message, targetCalculatorProvider.getSymbolData());
    // account type
    message.addField(getAccountType(getAccount(targetCalculatorProvider), targetCalculatorProvider.getSymbolData()));
    // set destination from edited value
    CalculatorValue destValue = editedValues.get(TMFields.getFieldByIntegerKey(42));
    if (destValue != null) {
      message.setString(42, destValue.toString());
    }
    // set ref id from edited value
    CalculatorValue refIdValue = editedValues.get(TMFields.getFieldByIntegerKey(104));
    // A non-empty edited ref id wins, then the per-symbol ref id from settings. Otherwise the
    // target's field 104 copied above is what remains.
    if (refIdValue != null && !refIdValue.getDisplayString().isEmpty()) {
      message.setString(104, refIdValue.getDisplayString());
    } else {
      String refID = OESettingsData.getRefID(targetCalculatorProvider.getSymbolData());
      if (refID != null && refID.length() > 0) {
        message.setString(104, refID); // "disk" ref id
      }
    }
    // set the price from the edited value
    CalculatorValue priceValue = editedValues.get(PRICE_FID);
    // The edited price is written as a double; otherwise the target's field 61 is copied.
    if (priceValue != null) {
      message.setDouble(PRICE_FID.getID(), priceValue.getDouble());
    } else {
      // set the price from the target
      message.addField(targetCalculatorProvider.getOEField(61));
    }
    // set the price code fields
    setPriceCodeFields(message, targetCalculatorProvider.getSymbolData(), editedValues);
    // set the shares from the edited value
    CalculatorValue sharesValue = editedValues.get(ORDER_QUANTITY_FID);
    if (sharesValue != null) {
      // The quantity is read under ORDER_QUANTITY_FID but written under TARGET_QUANTITY_FID's id,
      // narrowed to int.
      message.setLong(TARGET_QUANTITY_FID.getID(), sharesValue.getInteger().intValue());
    } else {
      // set the shares from the target
      message.addField(targetCalculatorProvider.getOEField(22));
    }
    return message;
  }

  /**
   * Creates a new order from consolidation. shares, price type, order type, destination, side
   */
  public static OrderMessage createOrderMessage(SymbolData symbol, Map<TMField, CalculatorValue> editedValues) throws Exception {
    // The account collection must be non-empty; Iterables.getLast throws NoSuchElementException on
    // an empty list.
    List<OEMessageAccount> accountList = OEServerConnection.getAccountCollection().getAccountList();
    // use the last account in the list
    OEMessageAccount accountMessage = Iterables.getLast(accountList);
    // Create from subscription then set symbol values
    OEMessage message = DataOEMessageFactory.createOEMessage(23, accountMessage);
    message.addField(new OEFieldAction(1));
    // set connection id of the submitting user
    message.setLong(51, OEServerConnection.getConnectionID());
    // set id num
    message.addField(OESettingsData.getIDNum());

    // add various fields to message
    message.addField(new OEFieldString(19, symbol.getRentazoSymbol()));
    message.addField(new OEFieldString(787, symbol.getDisplaySymbolString()));
    message.addField(new OEFieldString(569, symbol.getCountryCode()));
    message.addField(new OEFieldString(568, symbol.getSymbologyInfo().getIdType()));

    // set account number and name
    int accountNumber = accountMessage.getAccountNumber();
    String account = accountMessage.getAccountName();
    message.addField(new OEFieldLong(60, accountNumber));
    message.addField(new OEFieldString(24, account));

    // generate client order id at the trade manager
    OEField orderId = new OEFieldOrderID(17, OEServerConnection.getConnectionID(), OEServerConnection.getSequenceNumber());

    if (orderId instanceof OEFieldString) {
      OEFieldString orderIdField = (OEFieldString) orderId;
      message.addField(orderIdField);
      message.setString(839, orderIdField.getString());
    }
    // add sent time
    long sentTimeL = OEServerConnection.getOEServerDateTimeBestGuess();
    message.addField(new OEFieldDateTime(435, sentTimeL));
    // The side is written to field 26 further down, after this call, so setSymbolFields cannot
    // take the edited or default side into account.
    setSymbolFields(message, symbol, editedValues);
    setSymbologyFields(message, symbol);
    message.addField(getAccountType(accountMessage, symbol));
    // set destination from edited value
    CalculatorValue destValue = editedValues.get(TMFields.getFieldByIntegerKey(42));
    if (destValue != null) {
      message.setString(42, destValue.toString());
    }
    // set ref id from edited value
    CalculatorValue refIdValue = editedValues.get(TMFields.getFieldByIntegerKey(104));
    if (refIdValue != null && !refIdValue.getDisplayString().isEmpty()) {
      message.setString(104, refIdValue.getDisplayString());
    } else {
      String refID = Strings.nullToEmpty(OESettingsData.getRefID(symbol));
      if (!refID.isEmpty()) {
        message.setString(104, refID); // "disk" ref id
      }
    }
    // set the side from edited value
    CalculatorValue sideValue = editedValues.get(TMFields.getFieldByIntegerKey(26));
    if (sideValue != null) {
      message.setLong(26, sideValue.getInteger().intValue());
    } else {
      // With no edited side the order is a buy.
      message.setLong(26, TradeType.BUY.getValue().intValue());
    }
    // set the price code fields
    setPriceCodeFields(message, symbol, editedValues);
    // set the shares from the edited value
    CalculatorValue sharesValue = editedValues.get(ORDER_QUANTITY_FID);
    // Unlike createTargetOrderMessage there is no fallback, so without an edited quantity no
    // quantity field is set.
    if (sharesValue != null) {
      message.setLong(TARGET_QUANTITY_FID.getID(), sharesValue.getInteger().intValue());
    }
    return message;
  }

  /**
   * Works out the price code from price, order type, price type and price operator.
   */
  public static void setPriceCodeFields(OEMessage orderMessage, SymbolData symbolData, Map<TMField, CalculatorValue> editedValues) {
    // set the price from the edited value
    CalculatorValue price = editedValues.get(PRICE_FID);
    // Both PRICE_FID and ORDER_TYPE_FID must be present in editedValues, because their values are
    // dereferenced without a null check.
    String priceString = String.valueOf(price);
    // A price at or below VERY_SMALL counts as no price. The edited price type, if any, supplies
    // the text instead, e.g. price type 65286 gives BID_STRING upper-cased; otherwise the text is
    // empty.
    if (price.getDouble() <= TargetUtil.VERY_SMALL) {
      // in MultEntry, the price field overrides price type
      priceString = "";
      CalculatorValue priceType = editedValues.get(PRICE_TYPE_FID);
      if (priceType != null) {
        priceString = translatePriceType(priceType.getInteger());
      }
    }
    // translate price type to price code values to prefix to the Price
    // fields
    CalculatorValue orderType = editedValues.get(ORDER_TYPE_FID);
    String orderTypeString = OEFieldOrderType.mapOrderTypeName(orderType.getInteger());
    String priceCode;
    if (!PriceCodes.isLimit(orderTypeString)) {
      priceCode = PriceCodes.getValidPriceCode(orderTypeString, symbolData);
    } else {
      // Order type text and price text joined by one space, e.g. "LMT" and "25.5" give "LMT 25.5".
      priceCode = orderTypeString + SPACE + priceString;
      priceCode = PriceCodes.getValidPriceCode(priceCode, symbolData);

      // use price type to set price code
      OEFieldLong priceTypeField = orderMessage.getLong(65328);
      // The price type is taken from field 65328 of the message being built, not from
      // editedValues.
      if (priceTypeField != null) {
        int priceType = priceTypeField.getInteger();
        // PEG orders keep the code from getValidPriceCode; other order types recompute it from the
        // order type and price type.
        if (!"PEG".equals(orderTypeString)) {
          priceCode = PriceCodes.getPriceCode(orderType.getInteger(), priceType, false);
        }
      }
      // modify price code string with price offset and operator
      double priceOffset = price.getDouble();
      OEFieldLong priceOperatorField = orderMessage.getLong(65281);
      // The price operator defaults to 0 when field 65281 is absent.
      int priceOperator = 0;
      if (priceOperatorField != null) {
        priceOperator = priceOperatorField.getInteger();
      }
      priceCode = PriceCodes.processPriceCode(priceCode, priceOffset, priceOperator);
    } // if PriceCodes.isLimit( orderTypeString )
    orderMessage.setString(PRICE_CODE_FID.getID(), priceCode);
  }

  /**
   * Set all the symbol fields of the argument message.
   * @param message
   * @param symbolData
   * @param editedFields
   */
  public static void setSymbolFields(OEMessage message, SymbolData symbolData, Map<TMField, CalculatorValue> editedFields) {
    OrderEntryDefaults defaults = OESettingsData.getDefaults(false);
    String symbol = symbolData.getSubscribedSymbolString();
    message.setString(19, symbolData.getRentazoSymbol());
    // set exchange field if get exchange is implicit
    message.addField(OEUtil.createFieldExchange(symbol));
    String aonKey = CustomDefaultsUtil.getStringProperty(symbolData, defaults, symbol, "oe.default.part");
    // A missing default becomes empty restrictions.
    if (aonKey == null) {
      aonKey = "";
    }
    message.addField(new OEFieldRestrictions(aonKey));
    // set the time in force based on custom defaults
    String tifKey = CustomDefaultsUtil.getStringProperty(symbolData, defaults, symbol, "oe.default.tif", "DAY");
    OEFieldTerm term = new OEFieldTerm(tifKey);
    CalculatorValue destinationValue = editedFields.get(TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-42"));
    term = ExpireCalculator.getValidTerm(message, destinationValue);
    message.replaceField(term); // this will always ensure a time in force
    // current price used for dest. types
    double currentPrice = 0.0;
    // Attribute 202 must be a PriceAD when present; a missing attribute gives a current price of
    // 0.0.
    SymbolAttributeData priceAD = symbolData.getAttribute(202);
    if (priceAD != null) {
      currentPrice = ((PriceAD) priceAD).getDoubleValue();
    } // if
    message.setDouble(456, currentPrice);

    String symbolCurrency = null;

    // set currency code if available from symbol meta-data (null checks!)
    SymbolAttributeData sad = symbolData.getAttribute(258);
    // The currency is set, upper-cased, only when attribute 258 yields text.
    if (null != sad) {
      String currencyString = sad.getFormattedString();
      if (null != currencyString) {
        symbolCurrency = currencyString.toUpperCase();
      }
    }

    if (null != symbolCurrency) {
      message.setString(348, symbolCurrency); // currency code
    }

    // add security type from symbol meta-data
    OEUtil.addSecurityType(message, symbolData);

    // add true instrument type
    OEUtil.addInstrumentType(message, symbolData);

    // add futures maturity day
    OEUtil.addFuturesMaturityDay(message, symbolData);

    // determine and add price base
    message.setLong(350, getSymbolDisplayPriceBase(symbolData));

    // only populate contract size and tick value when the symbol supports them
    if (SymbolDataUtil.supportsContractSizeAndTickValue(symbolData)) {
      OEUtil.addContractSize(message, symbolData);
      OEUtil.addTickValue(message, symbolData);
    }

    OEUtil.addCMEMultiplier(message, symbolData);

    OEFieldLong sideField = (OEFieldLong) message.findField(26);
    // A message without field 26 is treated as a buy.
    Boolean isBuy = (sideField != null) ? OEUtil.isTradeTypeBuy(sideField.getInteger()) : Boolean.TRUE;

    OEUtil.addPCloseOrOther(message, symbolData, isBuy);

  } // end of setSymbolFields()

  /**
   * Passes when field 270 or field 271 is absent. With both present, the custom id must equal the
   * portfolio target id, be empty, or start with "PORTFOLIO-" or "OMS-". For example, "ABC" fails
   * when the message carries a 271 field.
   */
  public static boolean isValidCustomId(OEMessage message) {
    // make sure custom id == targetID when ref id == 271
    // exception is custom id starting with PORTFOLIO- such as convert portfolio entry to oms static
    // or if OMS- is there
    if (message.findField(270) == null || message.findField(TARGET_REF_ID) == null) {
      // the message is not custom id or target ref id so it passes
      return true;
    } else {
      // by this point both are there
      String customId = message.getString(270);
      if (customIdEqualsPortfolioTargetId(customId, message)) {
        return true;
      }
      // by this point it is not target
      return customId.startsWith("PORTFOLIO-") || customId.startsWith("OMS-") || customId.isEmpty();
    }
  }

  /**
   * Checks for match of custom id and portfolio target id.
   * 
   * @param customId
   * @param message
   * @return true if both are the same else false
   */
  static boolean customIdEqualsPortfolioTargetId(String customId, OEMessage message) {
    OEFieldLong portfolioId = message.getLong(TARGET_ID_PORTFOLIO);
    if (portfolioId != null) {
      // Compares decimal text, so a custom id of "012345" does not match target id 12345.
      return String.valueOf(portfolioId.getLongInteger()).equals(customId);
    }
    return false;
  }

  /**
   * Send the argument OEMessage to the target server.
   * 
   * @param oeMsg
   * @param serverDest
   */
  public synchronized static void sendOEMessage(OEMessage oeMsg, int serverDest) {
    // Works on a deep copy, so the id and connection fields replaced below never alter the
    // caller's message. The method is synchronized on the class, so concurrent sends through it
    // are serialized.
    oeMsg = oeMsg.deepCopy();
    // make sure unique ID is in the message
    oeMsg.replaceField(OESettingsData.getIDNum());
    // make sure the connection ID field is in the message and is correct
    oeMsg.replaceField(new OEFieldLong(51, OEServerConnection.getConnectionID()));
    // send the message
    OEServerConnection.sendMessage(oeMsg, serverDest);
  }

  public static void processAcceptedTargetMessage(OrderMessage targetMessage, TreeTableNode node) {
    // Only process targets.
    if (!hasPortfolioTargetId(targetMessage)) {
      return;
    }
    // Only process accepted targets.
    if (!isTargetAccepted(targetMessage)) {
      return;
    }
    // Only process targets that are not completed or canceled.
    if (isTargetCompleted(targetMessage)) {
      return;
    }
    OrderEntryDefaults defaults = OESettingsData.getDefaults();
    // useDefaults is shared static state, read by the default setters below and by
    // getDefaultTargetDestination. It is refreshed here from "tms.useDefaults" (default true),
    // before the assigned-user check, so it changes even when the target belongs to another user.
    useDefaults = defaults.getBooleanProperty(null, "tms.useDefaults", true);
    // Only process targets assigned to the user.
    String assignedUser = getAssignedUser(targetMessage);
    String currentUser = getLogonUserName();
    if (!currentUser.equalsIgnoreCase(assignedUser)) {
      return;
    }
    // target quantity set with leaves
    setDefaultOrderQuantityForEditableNode(node, defaults);
    // Order type and price must be set before the display size step, because
    // isDisplaySizeAgainstOrderTypeValid reads the edited price code this step writes.
    setDefaultOrderTypeAndPriceForEditableNode(targetMessage, node, defaults);
    // The destination must be set before the broker strategy step, which reads the edited
    // destination and does nothing when none has been edited.
    setDefaultDestinationForEditableNode(node, defaults);
    setDefaultBrokerStrategyForEditableNode(node, defaults);
    setDefaultOrderExpireForEditableNode(node, defaults);
    setDefaultDisplaySizeForEditableNode(node, defaults);
    // use the default ref id unless the target already has one
    String targetMessageRefId = targetMessage.getString(REF_ID_FID.getID());
    // A ref id already on the target wins; the default ref id is written only when field
    // REF_ID_FID is null or empty.
    if (Strings.isNullOrEmpty(targetMessageRefId)) {
      setDefaultRefIdForEditableNode(node);
    }
  }

  /**
   * Same gates as processAcceptedTargetMessage but with no assigned-user check, and only the
   * quantity is refreshed.
   */
  public static void updateCalculatedFields(OrderMessage targetMessage, TreeTableNode node) {
    // Only process targets.
    if (!hasPortfolioTargetId(targetMessage)) {
      return;
    }
    // Only process accepted targets.
    if (!isTargetAccepted(targetMessage)) {
      return;
    }
    // Only process targets that are not completed or canceled.
    if (isTargetCompleted(targetMessage)) {
      return;
    }
    OrderEntryDefaults defaults = OESettingsData.getDefaults();
    useDefaults = defaults.getBooleanProperty(null, "tms.useDefaults", true);
    // target quantity set with leaves
    setDefaultOrderQuantityForEditableNode(node, defaults);
  }

  /**
   * Update the position order quantity of the edited node if accepting a target. Sets to the quantity of targets
   * leaves. Summary nodes are skipped.
   * 
   * @param node
   * @param defaults
   */
  private static void setDefaultOrderQuantityForEditableNode(TreeTableNode node, OrderEntryDefaults defaults) {
    if (node.isSummary()) {
      return;
    }
    Optional<SymbolData> symbolDataOptional = node.firstSymbolData();
    if (!symbolDataOptional.isPresent()) {
      return;
    }
    SymbolData symbolData = symbolDataOptional.get();
    String subscribedSymbol = symbolData.getSubscribedSymbolString();
    Optional<OEFieldLong> targetLeaves = node.getOEFieldLong(36872);
    // A missing leaves field becomes -1, which means there is no quantity to write.
    int targetLvs = targetLeaves.isPresent() ? targetLeaves.get().getDataAsInt() : -1;
    int size = targetLvs;
    boolean overrideQuantity = defaults.getBooleanProperty(null, "tms.overrideQuantity", false);
    if (overrideQuantity) {
      int defaultSize = CustomDefaultsUtil.getIntProperty(symbolData, defaults, subscribedSymbol, "oe.default.initialSize", -1);
      boolean useMinimum = defaults.getBooleanProperty(null, "tms.overrideQuantity.minimum", false);
      if (useMinimum) {
        // With "tms.overrideQuantity.minimum", the smaller of leaves and the default initial size
        // is used when both are known, e.g. leaves 500 and default 100 gives 100. Otherwise the
        // larger is used, so whichever one is set wins, e.g. leaves -1 and default 100 gives 100.
        if (targetLvs >= 0 && defaultSize >= 0) {
          size = Math.min(targetLvs, defaultSize);
        } else {
          size = Math.max(targetLvs, defaultSize);
        }
      } else {
        // Overriding without the minimum option keeps the leaves, the same result as not
        // overriding.
        size = targetLvs;
      }
    }
    // A negative size (both values unknown) leaves the edited quantity untouched.
    if (size >= 0) {
      node.setEditedValue(CalculatorValues.integerValue(POSITION_QUANTITY_FID, size));
    }
  }

  /**
   * Does nothing unless "tms.overridePriceWithTarget" is on or useDefaults is true.
   */
  private static void setDefaultOrderTypeAndPriceForEditableNode(OrderMessage message, TreeTableNode node, OrderEntryDefaults defaults) {
    boolean overrideWithTarget = defaults.getBooleanProperty(null, "tms.overridePriceWithTarget", false);
    if (!overrideWithTarget && !useDefaults) {
      return;
    }
    // Only process targets that are not completed or canceled.
    if (isTargetCompleted(message)) {
      return;
    }
    if (node.isSummary()) {
      return;
    }
    Optional<SymbolData> symbolDataOptional = node.firstSymbolData();
    if (!symbolDataOptional.isPresent()) {
      return;
    }
    CalculatorValue value = node.getOrCalculateValue(TARGET_PRICE);
    if (overrideWithTarget) {
      int overridePriceMode = defaults.getIntProperty(null, "tms.overridePriceMode", 0);
      boolean targetIsLMT = value instanceof DoubleCalculatorValue;
      // In override mode 1, only a numeric (limit) target price is applied; any other target price
      // leaves the node as it is.
      if (overridePriceMode == 1 && !targetIsLMT) {
        return; // targetIsLMT: always want to update if LMT
      }
    }
    // a numeric target price is applied as a dynamic target price
    if (value instanceof DoubleCalculatorValue) {
      PriceCodeProcessor.setTargetPriceForNodeDynamic(node, EMPTY);
      return;
    }
    SymbolData symbolData = symbolDataOptional.get();
    // determine the default order type
    String subscribedSymbol = symbolData.getSubscribedSymbolString();
    String orderTypeString = CustomDefaultsUtil.getStringProperty(symbolData, defaults, subscribedSymbol, "oe.default.orderType");
    if (Strings.isNullOrEmpty(orderTypeString)) {
      return;
    }
    // Order types the target cannot carry are replaced by "LMT", which then needs a current price.
    if (PriceCodes.isUnsupportedTargetTradeType(orderTypeString)) {
      orderTypeString = "LMT";
    }
    boolean priceSet = false;
    TMField priceCodeFieldID = TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-65464");
    if (PriceCodes.isLimit(orderTypeString)) {
      // limit orders use the current price
      TMField priceID = TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-61");
      CalculatorValue currentPriceValue = node.getOrCalculateValue(priceID);
      // A null, non-numeric or zero current price leaves priceSet false, and the code falls back
      // to "MKT" below.
      if (!CalculatorValues.isNullValue(currentPriceValue) && currentPriceValue.isNumeric() && currentPriceValue.getDouble().doubleValue() != 0.0) {
        String price = NumberFormatUtil.roundDoubleToDollarDisplay(currentPriceValue.getDouble().doubleValue(), symbolData.getServerPriceBase(), symbolData.getDisplayPriceBase());
        // Order type, a space, then the price rounded for display using the symbol's server and
        // display price bases.
        String limitPriceString = new StringBuilder(orderTypeString).append(SPACE).append(price).toString();
        CalculatorValue newValue = CalculatorValues.stringValue(priceCodeFieldID, limitPriceString);
        node.setEditedValue(newValue);
        priceSet = true;
      }
    } else {
      // Non-limit order types are written as the bare order type text.
      CalculatorValue newValue = CalculatorValues.stringValue(priceCodeFieldID, orderTypeString);
      node.setEditedValue(newValue);
      priceSet = true;
    }
    // Default to MKT if price not set above.
    if (!priceSet) {
      CalculatorValue newValue = CalculatorValues.stringValue(priceCodeFieldID, "MKT");
      node.setEditedValue(newValue);
    }
  }

  /**
   * Only fills an empty broker strategy. It needs an edited (not calculated) destination that is
   * neither empty nor "None".
   */
  private static void setDefaultBrokerStrategyForEditableNode(TreeTableNode node, OrderEntryDefaults defaults) {
    if (node.isSummary() || node.isEmpty()) {
      return;
    }
    TMField brokerStrategyField = TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-106");
    CalculatorValue currentValue = node.getOrCalculateValue(brokerStrategyField);
    if (!CalculatorValues.isNullOrEmpty(currentValue)) {
      return;
    }
    Optional<SymbolData> symbolDataOptional = node.firstSymbolData();
    if (symbolDataOptional.isPresent()) {
      SymbolData symbolData = symbolDataOptional.get();
      CalculatorValue destinationValue = node.getEditedValue(TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-42"));
      if (CalculatorValues.isNullValue(destinationValue)) {
        return;
      }
      String destination = destinationValue.getDisplayString();
      // only do all this if the dest is a real dest and not none
      if (!destination.isEmpty() && !OrderEntryStrings.NONE_STRING.equalsIgnoreCase(destination)) {
        // get proper destination name
        destination = OEServerConnection.getRealDestinationName(destination, symbolData.getExchangeInt());
        // The configured default broker strategy is used only when useDefaults is true; otherwise
        // the search starts from an empty name.
        String exDest = useDefaults ? Strings.nullToEmpty(CustomDefaultsUtil.getStringProperty(symbolData, defaults, symbolData.getSubscribedSymbolString(), "oe.default.exdest")) : EMPTY;
        // With no usable configured name, the first broker strategy listed for the destination is
        // taken, unless the "removeNoneStrategy" property is set. In that case the configured name
        // goes through the algo lookup below.
        if ((exDest.isEmpty() || OrderEntryStrings.NONE_STRING.equalsIgnoreCase(exDest)) && !IS_REMOVE_NONE_STRATEGY) {
          List<String> exDestList = Destinations.getBrokerStrategys(destination, symbolData);
          if (!exDestList.isEmpty()) {
            exDest = exDestList.get(0);
          }
        } else {
          String findExDest = exDest;
          boolean isExDestFound = false;
          AlgoStrategyList algoStrategyList = AlgoStrategyUtil.getStrategyList(destination, symbolData, true, true);
          // With no algo list, exDest keeps its current value, which may be empty or "None".
          if (algoStrategyList != null && !algoStrategyList.isEmpty()) {
            // The lookup is by name and returns the display name. If there is no match, the
            // destination's default strategy is used, and failing that the first strategy in the
            // list.
            AlgoStrategy matchingStrategy = algoStrategyList.getAlgoStrategy(findExDest, false);
            isExDestFound = matchingStrategy != null;
            if (isExDestFound) {
              exDest = matchingStrategy.getDisplayName();
            } else {
              String defaultDestination = Strings.nullToEmpty(OEDestinations.getDefaultExDestination(destination, algoStrategyList.getNameList()));
              if (defaultDestination.isEmpty() && !algoStrategyList.isEmpty()) {
                exDest = algoStrategyList.get(0).getDisplayName();
              } else {
                exDest = defaultDestination;
              }
            }
          } // algos not null
        }
        // Written even when exDest ended up empty.
        node.setEditedValue(CalculatorValues.stringValue(brokerStrategyField, exDest));
      } // dest is NO BROKER
    } // symbol data present
  }

  /**
   * Needs at least one target and an empty destination. Only the first target on the node supplies
   * the defaults.
   */
  private static void setDefaultDestinationForEditableNode(TreeTableNode node, OrderEntryDefaults defaults) {
    if (node.isSummary()) {
      return;
    }
    if (!node.hasTargets()) {
      return;
    }
    TMField destinationField = TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-42");
    TMField brokerStratField = TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-106");
    CalculatorValue currentValue = node.getOrCalculateValue(destinationField);
    if (!CalculatorValues.isNullOrEmpty(currentValue)) {
      return;
    }
    TargetCalculatorProvider targetProvider = node.getTargets().iterator().next();
    Optional<String> targetDestination = getDefaultTargetDestination(targetProvider.getSymbolData(), targetProvider.getOrderMessage(), defaults);
    targetDestination.map(s -> {
      return CalculatorValues.stringValue(destinationField, s);
    }).ifPresent(node::setEditedValue);
    // Strategy and parameters are set only when a destination was found and the node has symbol
    // data.
    if (targetDestination.isPresent() && node.firstSymbolData().isPresent()) {
      SymbolData symbolData = node.firstSymbolData().get();
      AlgoDestination targetDest = AlgoStrategyUtil.getAlgoDestination(targetDestination.get(), symbolData, true);
      if (targetDest == null) {
        return;
      }
      // For a regular destination, a strategy is set only if the target names one (field 1640) and
      // "tms.overrideDestWithTarget" is on. Parameters then come from field 1641.
      if (!targetDest.isCustomDestination()) {
        Optional<String> tgtStrategy = getDefaultTargetStrategy(targetProvider.getOrderMessage(), defaults, targetProvider.getSymbolData(), targetDestination.get());
        if (tgtStrategy.isPresent()) {
          node.setEditedValue(CalculatorValues.stringValue(brokerStratField, tgtStrategy.get()));
          getDefaultTargetAlgoParameters(targetProvider.getOrderMessage(), defaults, targetProvider.getSymbolData()).ifPresent(node::setStrategyParameters);
        }
      } else {
        String customDestinationName = targetDest.getCustomDestinationName();
        String strategyName = targetDest.getCustomDestination().getStrategyDisplayName();
        if (!Strings.isNullOrEmpty(customDestinationName) && !Strings.isNullOrEmpty(strategyName)) {
          node.setEditedValue(CalculatorValues.stringValue(brokerStratField, strategyName));
          AlgoStrategy algoStrategy = AlgoStrategyUtil.getAlgoStrategy(customDestinationName, symbolData, strategyName);
          // The custom destination's strategy name has already been written; a missing or "none"
          // strategy only skips the parameters.
          if (algoStrategy == null || algoStrategy.isNoneStrategy()) {
            return;
          }
          OEMessage message = OEMessageFactory.createOEMessage();
          algoStrategy.saveTo(message, symbolData, false, false);
          // Field 106 carries the strategy's internal name alongside its saved parameters.
          message.setString(106, algoStrategy.getName());
          node.setStrategyParameters(message);
        }
      }
    }
  }

  /**
   * Get the default target destination.
   * 
   * @param symbolData
   * @param targetMessage
   */
  public static Optional<String> getDefaultTargetDestination(SymbolData symbolData, OrderMessage targetMessage) {
    return getDefaultTargetDestination(symbolData, targetMessage, OESettingsData.getDefaults());
  }

  /**
   * Get the default target destination.
   * 
   * @param symbolData
   * @param targetMessage
   * @param defaults
   */
  public static Optional<String> getDefaultTargetDestination(SymbolData symbolData, OrderMessage targetMessage, OrderEntryDefaults defaults) {
    Optional<String> destinationOptional = Optional.empty();
    // The configured default destination is consulted only when useDefaults is true. Names
    // starting with "JPMS-SOR" (any case) are not taken from configuration.
    String destination = useDefaults ? Strings.nullToEmpty(CustomDefaultsUtil.getStringProperty(symbolData, defaults, symbolData.getSubscribedSymbolString(), "oe.default.destination")) : EMPTY;
    // look for alias
    if (!Strings.isNullOrEmpty(destination) && !destination.toUpperCase().startsWith("JPMS-SOR")) {
      // A known alias replaces the configured name.
      Optional<String> alias = Destinations.findDestinationAlias(destination);
      if (alias.isPresent()) {
        destinationOptional = alias;
      } else {
        destinationOptional = Optional.of(destination);
      }
    }
    boolean doDestOverride = defaults.getBooleanProperty(null, "tms.overrideDestWithTarget", false);
    // With "tms.overrideDestWithTarget", a non-empty string in target field 36969 overrides the
    // configured destination.
    if (doDestOverride) {
      OEField targetDestField = targetMessage.getOEField(36969);
      if (targetDestField instanceof OEFieldString) {
        String targetDest = targetDestField.getDisplayString();
        if (!Strings.isNullOrEmpty(targetDest)) {
          destinationOptional = Optional.of(targetDest);
        }
      }
    }
    if (destinationOptional.isPresent()) {
      String dest = destinationOptional.get();
      // Any destination not valid for the symbol is dropped, so callers get empty rather than an
      // unusable name.
      if (!isTargetDestValidForSymbol(symbolData, dest)) {
        destinationOptional = Optional.empty();
      }
    }
    return destinationOptional;
  }

  /**
   * Empty unless the override setting is on and field 1640 names a strategy that resolves for the
   * destination; the display name is returned.
   */
  private static Optional<String> getDefaultTargetStrategy(OrderMessage targetMessage, OrderEntryDefaults defaults, SymbolData symbolData, String destination) {
    Optional<String> strategyOptional = Optional.empty();
    boolean doDestOverride = defaults.getBooleanProperty(null, "tms.overrideDestWithTarget", false);
    if (doDestOverride) {
      OEField targetStrategyField = targetMessage.getOEField(1640);
      if (targetStrategyField != null && targetStrategyField instanceof OEFieldString) {
        String targetStrategyString = targetStrategyField.getDisplayString();
        AlgoStrategy algoStrategy = AlgoStrategyUtil.getAlgoStrategy(destination, targetStrategyString);
        if (algoStrategy != null) {
          strategyOptional = Optional.of(algoStrategy.getDisplayName());
        }
      }
    }
    return strategyOptional;
  }

  /**
   * Get the default target algorithm parameters.
   * 
   * @param targetMessage
   * @param symbolData
   */
  public static Optional<OrderMessage> getDefaultTargetAlgoParameters(OrderMessage targetMessage, SymbolData symbolData) {
    return getDefaultTargetAlgoParameters(targetMessage, OESettingsData.getDefaults(), symbolData);
  }

  /**
   * Needs the override setting, a string parameter field 1641, and fields 36969 and 1640 to
   * resolve the strategy. The piped parameter text is loaded into that strategy and saved to a
   * fresh message.
   */
  private static Optional<OrderMessage> getDefaultTargetAlgoParameters(OrderMessage targetMessage, OrderEntryDefaults defaults, SymbolData symbolData) {
    Optional<OrderMessage> parametersOptional = Optional.empty();
    boolean doDestOverride = defaults.getBooleanProperty(null, "tms.overrideDestWithTarget", false);
    if (doDestOverride) {
      OEField targetParametersField = targetMessage.getOEField(1641);
      if (targetParametersField != null && targetParametersField instanceof OEFieldString) {
        String targetParametersString = targetParametersField.getDisplayString();
        OEField targetDestField = targetMessage.getOEField(36969);
        OEField strategyField = targetMessage.getOEField(1640);
        if (targetDestField == null || strategyField == null) {
          return parametersOptional;
        }
        String destination = targetDestField.getDisplayString();
        String strategy = strategyField.getDisplayString();
        AlgoStrategy algoStrategy = AlgoStrategyUtil.getAlgoStrategy(destination, strategy);
        if (algoStrategy != null) {
          algoStrategy.loadFromPipedImport(targetParametersString);
          OEMessage message = OEMessageFactory.createOEMessage();
          algoStrategy.saveTo(message, symbolData, false, false);
          message.setString(106, algoStrategy.getName());
          parametersOptional = Optional.of(message);
        }
      }
    }
    return parametersOptional;
  }

  /**
   * A destination name matches if it equals an entry's text, ignoring case, or otherwise the
   * destination name of an OEFieldDestination entry. Custom destinations count too.
   */
  public static boolean isTargetDestValidForSymbol(SymbolData symbolData, String targetDestString) {
    // build the destination list for the symbol
    Vector<Object> list = new Vector<>();
    List<OEFieldDestination> destinations = OEServerConnection.getActiveDestinations(false);
    // Destinations rejected by Destinations.EXCLUDE_DESTINATIONS never count as valid.
    destinations = destinations.stream().filter(Destinations.EXCLUDE_DESTINATIONS).collect(Collectors.toList());
    // make a copy of the available destination list to store the base list of dest obj
    Vector<OEFieldDestination> baseList = new Vector<>();
    baseList.addAll(AlgoStrategyUtil.getDestinationList(symbolData, destinations));
    // must remove duplicates from destination list
    Set<Object> comparingSet = new TreeSet<Object>(new Comparator<Object>() {
      @Override
      public int compare(Object o1, Object o2) {
        // Entries are told apart only by their toString text.
        return o1.toString().equals(o2.toString()) ? 0 : 1;
      }
    });
    comparingSet.addAll(baseList);
    list.addAll(comparingSet);
    // get customs dests and add
    OrderEntryDefaults defaults = OESettingsData.getDefaults();
    list = CustomDestinationUtils.addCustomDests(list, defaults, symbolData.getSecurityType(), baseList, CustomDestinationUtils.Context.OTHER);
    boolean isMatch = false;
    for (Object obj : list) {
      if (obj.toString().equalsIgnoreCase(targetDestString)) {
        isMatch = true;
        break;
      }
    }
    // must got through and check the name
    if (!isMatch) {
      for (Object obj : list) {
        if (obj instanceof OEFieldDestination) {
          OEFieldDestination dest = (OEFieldDestination) obj;
          if (dest.getDestination().equalsIgnoreCase(targetDestString)) {
            isMatch = true;
            break;
          }
        }
      }
    }
    return isMatch;
  }

  private static void setDefaultOrderExpireForEditableNode(TreeTableNode node, OrderEntryDefaults defaults) {
    if (node.isSummary()) {
      return;
    }
    Optional<SymbolData> symbolDataOptional = node.firstSymbolData();
    if (!symbolDataOptional.isPresent()) {
      return;
    }
    SymbolData symbolData = symbolDataOptional.get();
    // With useDefaults, the configured time in force is used, and an empty one means nothing is
    // written. Without it, "DAY" is used.
    String expire = useDefaults ? Strings.nullToEmpty(CustomDefaultsUtil.getStringProperty(symbolData, defaults, symbolData.getSubscribedSymbolString(), "oe.default.tif")) : "DAY";
    CalculatorValue oeDefaultTermValue = null;
    if (!expire.isEmpty()) {
      oeDefaultTermValue = CalculatorValues.valueOf(ORDER_EXPIRE_FID, expire);
    }
    boolean doDestOverride = defaults.getBooleanProperty(null, "tms.overrideExpireWithTarget", false);
    // Needs at least one target on the node; Iterator.next() on an empty collection throws
    // NoSuchElementException.
    if (doDestOverride) {
      TargetCalculatorProvider targetProvider = node.getTargets().iterator().next();
      OrderMessage targetMessage = targetProvider.getOrderMessage();
      OEField targetDestField = targetMessage.getOEField(31);
      // If the target has no field 31, the default from above is kept, and a value is built even
      // when it is empty.
      if (targetDestField != null) {
        expire = targetDestField.getDisplayString();
      }
      oeDefaultTermValue = CalculatorValues.valueOf(ORDER_EXPIRE_FID, expire);
    }
    if (oeDefaultTermValue != null) {
      node.setEditedValue(oeDefaultTermValue);
    }
  }

  private static void setDefaultDisplaySizeForEditableNode(TreeTableNode node, OrderEntryDefaults defaults) {
    if (node.isSummary()) {
      return;
    }
    Optional<SymbolData> symbolDataOptional = node.firstSymbolData();
    if (!symbolDataOptional.isPresent()) {
      return;
    }
    SymbolData symbolData = symbolDataOptional.get();
    String customDisplaySize = useDefaults ? CustomDefaultsUtil.getStringProperty(symbolData, defaults, symbolData.getSubscribedSymbolString(), "oe.default.displaySize", EMPTY) : EMPTY;
    int displaySize = 0;
    if (customDisplaySize != null && !customDisplaySize.isEmpty()) {
      try {
        // Parsed as a double and truncated, e.g. "150.7" gives 150. Unparsable text is logged and
        // leaves 0.
        displaySize = (int) Double.parseDouble(customDisplaySize);
      } catch (NumberFormatException e) {
        StringOut.printException(e);
      }
    }
    // A size of 0 always passes, so 0 is written when there is no usable default.
    if (isDisplaySizeAgainstOrderTypeValid(displaySize, node)) {
      CalculatorValue customDisplaySizeValue = CalculatorValues.integerValue(DISPLAY_SIZE_FID, displaySize);
      node.setEditedValue(customDisplaySizeValue);
    }
  }

  private static void setDefaultRefIdForEditableNode(TreeTableNode node) {
    if (node.isSummary()) {
      return;
    }
    // Always overwrites; the caller decides whether the target already has a ref id.
    CalculatorValue refIdValue = CalculatorValues.valueOf(REF_ID_FID, OERefIDsData.getDefaultID());
    node.setEditedValue(refIdValue);
  }

  /**
   * Display size and order type validation rules: A display size of zero or less is always valid. A display size
   * greater than zero is invalid for market type orders and for options, otherwise valid.
   * 
   * @param displaySize
   * @param node
   * @return true if valid else false
   */
  public static boolean isDisplaySizeAgainstOrderTypeValid(int displaySize, TreeTableNode node) {
    // Zero or negative sizes are always allowed.
    if (displaySize <= 0) {
      return true;
    }
    CalculatorValue orderTypeValue = node.getEditedValue(PRICE_CODE_FID);
    // No edited price code means no order type is known, so any size is accepted.
    if (orderTypeValue == null) { // no edited value so set assume no order type
      return true;
    }
    OEFieldOrderType orderTypeField = new OEFieldOrderType(orderTypeValue.getDisplayString());
    // Order type codes 0, 2, 4 and 10 never take a display size; for other types, options never
    // do.
    switch (orderTypeField.getInteger()) {
      case 0:
      case 4:
      case 2:
      case 10:
        return false;
      default:
        boolean isOption = node.firstSymbolData().map(s -> s.isAnyOption()).orElse(Boolean.FALSE);
        if (isOption) {
          // no display size for options
          return false;
        }
        return true;
    }
  }

  public enum FXTargetState {
    DISABLED, INVALID, VALID
  };

  /**
   * Determines if the selected targets are valid for FX ticket.
   * 
   * @param selectedNodes
   */
  public static FXTargetState isValidFXTargetsSelected(TreeTableNodes selectedNodes) {
    // DISABLED unless the nodes are non-null, the login is shared, and features 66 and 99 are on.
    boolean supported = (selectedNodes != null) && UserData.getMasterUser().isSharedLogin() && UserData.getMasterUser().isFeatureEnabled(66)
        && UserData.getMasterUser().isFeatureEnabled(99);
    if (!supported) {
      return FXTargetState.DISABLED;
    }
    List<TargetCalculatorProvider> selectedTargets = selectedNodes.stream().flatMap(n -> n.getTargets().stream()).collect(Collectors.toList());
    if ((selectedTargets == null) || (selectedTargets.isEmpty())) {
      return FXTargetState.INVALID;
    }
    // Check if all are targets that are accepted are have leaves
    List<TargetCalculatorProvider> filteredTargets = selectedTargets.stream().filter(TargetUtil::isTargetAccepted).filter(OrderMessages::isTargetMessage)
        .filter(t -> OrderMessages.getLong(t, Integer.valueOf(36872), 0L) > 0L).collect(Collectors.toList());
    // Every selected target must be accepted, be a target message and have leaves above 0,
    // otherwise INVALID.
    if ((filteredTargets == null) || (filteredTargets.size() != selectedTargets.size())) {
      return FXTargetState.INVALID;
    }
    // Check all are FX symbols
    List<OrderMessage> targetList = new ArrayList<>();
    List<SymbolData> targetSymbolDataList = new ArrayList<>();
    for (TargetCalculatorProvider provider : filteredTargets) {
      OrderMessage targetMessage = provider.getOrderMessage();
      SymbolData targetSymbolData = provider.getSymbolData();
      if ((targetSymbolData != null) && targetSymbolData.isFXTicketSymbol()) {
        targetList.add(targetMessage);
        targetSymbolDataList.add(targetSymbolData);
      }
    }
    // Every selected target must also have FX ticket symbol data.
    if (targetList.isEmpty() || (targetList.size() != selectedTargets.size())) {
      return FXTargetState.INVALID;
    }
    return FXTargetState.VALID;
  }

  public enum BaseMetalsTargetState {
    DISABLED, INVALID, VALID
  };

  /**
   * Determines if the selected targets are valid for Base Metals ticket.
   * 
   * @param selectedNodes
   */
  public static BaseMetalsTargetState isValidBaseMetalsTargetsSelected(TreeTableNodes selectedNodes) {
    // DISABLED unless the nodes are non-null, the login is shared, base metals are supported and
    // feature 99 is on.
    boolean supported = (selectedNodes != null) && (UserData.getMasterUser().isSharedLogin() && LMEMetalsUtil.isBaseMetalsFeatureSupported() && UserData.getMasterUser().isFeatureEnabled(99));
    if (!supported) {
      return BaseMetalsTargetState.DISABLED;
    }
    List<TargetCalculatorProvider> selectedTargets = selectedNodes.stream().flatMap(n -> n.getTargets().stream()).collect(Collectors.toList());
    if ((selectedTargets == null) || (selectedTargets.isEmpty())) {
      return BaseMetalsTargetState.INVALID;
    }
    // Check if all are targets that are accepted are have leaves
    List<TargetCalculatorProvider> filteredTargets = selectedTargets.stream().filter(TargetUtil::isTargetAccepted).filter(OrderMessages::isTargetMessage)
        .filter(t -> OrderMessages.getLong(t, Integer.valueOf(36872), 0L) > 0L).collect(Collectors.toList());
    if ((filteredTargets == null) || (filteredTargets.size() != selectedTargets.size())) {
      return BaseMetalsTargetState.INVALID;
    }
    // Check all are Base Metals symbols
    List<OrderMessage> targetList = new ArrayList<>();
    List<SymbolData> targetSymbolDataList = new ArrayList<>();
    for (TargetCalculatorProvider provider : filteredTargets) {
      OrderMessage targetMessage = provider.getOrderMessage();
      SymbolData targetSymbolData = provider.getSymbolData();
      if ((targetSymbolData != null) && LMEMetalsUtil.isLMEBaseMetals(targetSymbolData)) {
        targetList.add(targetMessage);
        targetSymbolDataList.add(targetSymbolData);
      }
    }
    // Every selected target must have base metals symbol data.
    if (targetList.isEmpty() || (targetList.size() != selectedTargets.size())) {
      return BaseMetalsTargetState.INVALID;
    }
    return BaseMetalsTargetState.VALID;
  }

  public enum PairsTargetState {
    DISABLED, INVALID, VALID
  };

  /**
   * Determines if the selected targets are valid for a Pairs ticket.
   * 
   * @param selectedNodes
   */
  public static PairsTargetState isValidPairsTargetsSelected(TreeTableNodes selectedNodes) {
    if (!UserData.getMasterUser().isFeatureEnabled(57)) {
      return PairsTargetState.DISABLED;
    }
    List<TargetCalculatorProvider> selectedTargets = selectedNodes.stream().flatMap(n -> n.getTargets().stream()).collect(Collectors.toList());
    // A pair is exactly two targets.
    if (selectedTargets.size() != 2) {
      return PairsTargetState.INVALID;
    }
    boolean isPairsMultiAccount = UserData.getMasterUser().isFeatureEnabled(157);
    // Without feature 157, both targets must be on the same account number.
    if (!isPairsMultiAccount) {
      Set<Integer> sameAccountNumber = selectedTargets.stream().map(c -> c.getOrderMessage()).map(Accounts.ACCOUNT_NUMBER).map(OEFields.FTOI).collect(Collectors.toSet());
      if (sameAccountNumber.size() != 1) {
        return PairsTargetState.INVALID;
      }
    }
    int origSize = selectedTargets.size();
    selectedTargets = selectedTargets.stream().filter(TargetUtil::isTargetAccepted).filter(OrderMessages::isTargetMessage)
        .filter(t -> OrderMessages.getLong(t, Integer.valueOf(36872), 0L) > 0L).collect(Collectors.toList());
    if (selectedTargets.size() != origSize) {
      return PairsTargetState.INVALID;
    }
    List<SymbolData> symbolsFi = selectedTargets.stream().map(c -> c.getSymbolData()).collect(Collectors.toList());
    // The two targets must be on different symbols, and both must be stocks.
    if (symbolsFi.get(0).equals(symbolsFi.get(1))) {
      return PairsTargetState.INVALID;
    }
    List<SymbolData> equitySymbolsFi = symbolsFi.stream().filter(SymbolData::isStock).collect(Collectors.toList());
    if (equitySymbolsFi.size() != 2) {
      return PairsTargetState.INVALID;
    }
    List<TradeType> selectedSides = selectedTargets.stream().map(c -> c.getSide()).collect(Collectors.toList());
    boolean haveBuy = false;
    boolean haveSell = false;
    for (TradeType side : selectedSides) {
      if ((side == TradeType.BUY) || (side == TradeType.BUY_COVER)) {
        haveBuy = true;
      }
      if ((side == TradeType.SELL) || (side == TradeType.SELL_SHORT)) {
        haveSell = true;
      }
    }
    // One side must be buy or buy cover and the other sell or sell short, e.g. two buys are
    // INVALID.
    if (!haveSell || !haveBuy) {
      return PairsTargetState.INVALID;
    }
    return PairsTargetState.VALID;
  }

  public static PairsTargetState isValidPairsUnwindTargetsSelected(TreeTableNodes selectedNodes) {
    // the rules are the same as for pairs
    return isValidPairsTargetsSelected(selectedNodes);
  }

  public enum SpreadTargetState {
    DISABLED, INVALID, VALID
  };

  public static SpreadTargetState isValidSpreadTargetsSelected(TreeTableNodes selectedNodes) {
    if (!UserData.getMasterUser().isFeatureEnabled(123)) {
      return SpreadTargetState.DISABLED;
    }
    List<TargetCalculatorProvider> selectedTargets = selectedNodes.stream().flatMap(n -> n.getTargets().stream()).collect(Collectors.toList());
    // A spread needs at least two targets, always on a single account, all accepted with leaves.
    if (selectedTargets.size() < 2) {
      return SpreadTargetState.INVALID;
    }
    Set<Integer> sameAccountNumber = selectedTargets.stream().map(c -> c.getOrderMessage()).map(Accounts.ACCOUNT_NUMBER).map(OEFields.FTOI).collect(Collectors.toSet());
    if (sameAccountNumber.size() != 1) {
      return SpreadTargetState.INVALID;
    }
    int origSize = selectedTargets.size();
    selectedTargets = selectedTargets.stream().filter(TargetUtil::isTargetAccepted).filter(OrderMessages::isTargetMessage)
        .filter(t -> OrderMessages.getLong(t, Integer.valueOf(36872), 0L) > 0L).collect(Collectors.toList());
    if (selectedTargets.size() != origSize) {
      return SpreadTargetState.INVALID;
    }
    List<SymbolData> symbolDataList = selectedTargets.stream().map(c -> c.getSymbolData()).collect(Collectors.toList());
    List<SymbolData> equitySymbolDataList = symbolDataList.stream().filter(SymbolData::isStock).collect(Collectors.toList());
    List<SymbolData> optionSymbolDataList = symbolDataList.stream().filter(SymbolData::isAnyOption).collect(Collectors.toList());
    // At most one stock, at least one option, and nothing else.
    if (equitySymbolDataList.size() > 1) {
      return SpreadTargetState.INVALID;
    }
    int numOtherSymbols = symbolDataList.size() - equitySymbolDataList.size() - optionSymbolDataList.size();
    if (numOtherSymbols != 0 || optionSymbolDataList.isEmpty()) {
      return SpreadTargetState.INVALID;
    }
    // Options without option data drop out of this set, so the remaining options must all share
    // one underlier key.
    Set<String> sameUnderlierKeys = optionSymbolDataList.stream().map(s -> s.getAttribute(3868))
        .map(a -> a instanceof OptionDataAD ? (OptionDataAD) a : null).filter(Objects::nonNull).map(o -> o.getValue())
        .map(v -> v instanceof OptionData ? (OptionData) v : null).filter(Objects::nonNull).map(d -> d.getUnderlierRentazoResolveKey()).collect(Collectors.toSet());
    if (sameUnderlierKeys.size() != 1) {
      return SpreadTargetState.INVALID;
    }
    // If a stock is present, its resolved key must equal that underlier, ignoring case. A stock
    // plus options on another underlier is INVALID.
    if (equitySymbolDataList.size() == 1) {
      SymbolData equitySymbolData = equitySymbolDataList.get(0);
      SymbologyInfo info = equitySymbolData.getRentazoSymbologyInfo();
      String equityKey = info.getResolvedSymbolCacheKey();
      boolean isAllMatch = true;
      for (String underlier : sameUnderlierKeys) {
        if (!underlier.equalsIgnoreCase(equityKey)) {
          isAllMatch = false;
          break;
        }
      }
      return isAllMatch ? SpreadTargetState.VALID : SpreadTargetState.INVALID;
    }
    return SpreadTargetState.VALID;
  }

  /**
   * Determines if the selected targets are valid for MLS ticket.
   * 
   * @param selectedNodes
   */
  public static boolean isValidMLSTargetsSelected(TreeTableNodes selectedNodes) {
    // Only the count is checked: two or more targets.
    List<TargetCalculatorProvider> selectedTargets = selectedNodes.stream().flatMap(n -> n.getTargets().stream()).collect(Collectors.toList());
    if (selectedTargets.size() < 2) {
      return false;
    }

    return true;
  }

  public enum UDSTargetState {
    DISABLED, INVALID, VALID
  };

  /**
   * Determines if the selected targets are valid for UDSTicket.
   * 
   * @param selectedNodes
   */
  public static UDSTargetState isValidUDSTargetsSelected(TreeTableNodes selectedNodes) {
    // DISABLED unless the nodes are non-null and feature 144 is on; INVALID with fewer than two
    // targets.
    boolean supported = (selectedNodes != null) && UserData.getMasterUser().isFeatureEnabled(144);
    if (!supported) {
      return UDSTargetState.DISABLED;
    }
    List<TargetCalculatorProvider> selectedTargets = selectedNodes.stream().flatMap(n -> n.getTargets().stream()).collect(Collectors.toList());
    if (selectedTargets.size() < 2) {
      return UDSTargetState.INVALID;
    }
    return UDSTargetState.VALID;
  }

  // Utility method for OrderCalculator Provider's getSharesWithOverfill
  public static long currentSharesWithOverfill(OrderMessage orderMessage) {
    long currSharesWithOverfill = 0;
    // Get overfill field, current target shares and Leaves shares if available
    OEFieldLong overfillField = orderMessage.getLong(36873);
    OEFieldLong targetSharesField = orderMessage.getLong(22);
    OEFieldLong targetLeavesField = orderMessage.getLong(36872);
    if ((overfillField != null) && (targetSharesField != null) && (targetLeavesField != null)) {
      int overFill = overfillField.getDataAsInt();
      int targetShares = targetSharesField.getDataAsInt();
      int targetLeaves = targetLeavesField.getDataAsInt();
      // Leaves plus the amount by which overfill exceeds the target shares, e.g. shares 1000,
      // leaves 200, overfill 1100 gives 200 + (1100 - 1000) = 300.
      currSharesWithOverfill = targetLeaves + (overFill - targetShares);
    }
    // Also reached when any of the three fields is missing. Falls back to leaves, else to the
    // target shares; field 22 must then be present because it is read before the leaves check.
    if (currSharesWithOverfill == 0) {
      int targetLeaves = targetSharesField.getInteger();
      if (targetLeavesField != null) {
        targetLeaves = targetLeavesField.getInteger();
      }
      currSharesWithOverfill = targetLeaves;
    }
    return currSharesWithOverfill;
  }

  /**
   * Predicate to determine if modify is allowed by compliance.
   */
  public static Predicate<OrderMessage> IS_MODIFY_ALLOWED_BY_COMPLIANCE = TargetUtil::isModifyAllowedByTargetCompliance;

  /**
   * Predicate to determine if reopen feature is enabled.
   */
  private static Predicate<OrderMessage> IS_REOPEN_FEATURE_ENABLED = m -> {
    // Feature 82 lets targets be modified whatever their state.
    final DataSource masterUser = UserData.getMasterUser();
    if (masterUser != null) {
      final boolean isModifyCancelAllowed = masterUser.isFeatureEnabled(82);
      if (isModifyCancelAllowed) {
        return true;
      }
    }
    return false;
  };

  /**
   * Predicate to determine if target is open.
   */
  private static Predicate<OrderMessage> IS_TARGET_OPEN = m -> {
    // Only state 36911 (ready) is open; completed and every other state are closed.
    final OEFieldLong targetStateField = m.getOEFieldLong(36904);
    if (targetStateField != null) {
      switch (targetStateField.getInteger()) {
        case 36911:
          return true;
        case 36915:
          return false;
        default:
          return false;
      }
    }
    return false;
  };

  public static boolean isTargetOpen(OrderMessage orderMessage) {
    return IS_TARGET_OPEN.test(orderMessage);
  }

  /**
   * Predicate to determine if target is modify enabled.
   */
  private static Predicate<OrderMessage> IS_TARGET_MODIFY_ENABLED = TargetUtil.IS_REOPEN_FEATURE_ENABLED //
      .or(TargetUtil.IS_TARGET_OPEN);

  /**
   * Predicate to determine if target modify is allowed. IS_MODIFY_ALLOWED_BY_COMPLIANCE && IS_TARGET_MODIFY_ENABLED
   * <ul>
   * <li>IS_MODIFY_ALLOWED_BY_COMPLIANCE: compliance state is not accepted, submitted or rejected</li>
   * <li>IS_TARGET_MODIFY_ENABLED: reopen enabled or target open</li>
   * </ul>
   */
  public static Predicate<OrderMessage> IS_TARGET_MODIFY_ALLOWED = TargetUtil.IS_MODIFY_ALLOWED_BY_COMPLIANCE //
      .and(TargetUtil.IS_TARGET_MODIFY_ENABLED);

  /**
   * Predicate to determine if target accept is allowed. IS_MODIFY_ALLOWED_BY_COMPLIANCE && IS_TARGET_OPEN
   * <ul>
   * <li>IS_MODIFY_ALLOWED_BY_COMPLIANCE: compliance state is not accepted, submitted or rejected</li>
   * <li>IS_TARGET_OPEN: target state must be ready</li>
   * </ul>
   */
  public static Predicate<OrderMessage> IS_TARGET_ACCEPT_ALLOWED = TargetUtil.IS_MODIFY_ALLOWED_BY_COMPLIANCE //
      .and(TargetUtil.IS_TARGET_OPEN);

  /**
   * Predicate to determine if target cancel is allowed. IS_MODIFY_ALLOWED_BY_COMPLIANCE && IS_TARGET_OPEN
   * <ul>
   * <li>IS_MODIFY_ALLOWED_BY_COMPLIANCE: compliance state is not accepted, submitted or rejected</li>
   * <li>IS_TARGET_OPEN: target state must be ready</li>
   * </ul>
   */
  public static Predicate<OrderMessage> IS_TARGET_CANCEL_ALLOWED = TargetUtil.IS_MODIFY_ALLOWED_BY_COMPLIANCE //
      .and(TargetUtil.IS_TARGET_OPEN);

  /**
   * Built in the default time zone, so getEpoch is local midnight on 1 January 1970. That is the
   * zero instant only when the zone is UTC.
   */
  private static final GregorianCalendar EPOCH_CAL = new GregorianCalendar(1970, GregorianCalendar.JANUARY, 1, 0, 0, 0);

  private static Date getEpoch() {
    return EPOCH_CAL.getTime();
  }

  public static Date getInitTime(OrderMessage orderMessage) {
    Date initTime = getEpoch();
    // Field 269 holds the millisecond server time as decimal text, as written by setInitTime. A
    // missing field or unparsable text leaves the epoch date.
    OEFieldString szInitTime = (OEFieldString) orderMessage.findField(269);
    if (szInitTime != null) {
      try {
        initTime = new Date(Util.parseLong(szInitTime.getString()));
      } catch (NumberFormatException e) {
        // keep the epoch
      }
    }
    return initTime;
  }
}
