package com.rentazo.allocationBunching.view;
import com.rentazo.allocationBunching.ABConstants;
import com.rentazo.allocationBunching.data.commission.ABCommissionInfo;
import com.rentazo.allocationBunching.data.commission.ABCommissionMap;
import com.rentazo.allocationBunching.data.commission.CommissionData;
import com.rentazo.allocationBunching.data.commission.CommissionRule;
import com.rentazo.allocationBunching.data.commission.EmptyABCommissionInfo;
import com.rentazo.allocationBunching.data.commission.ICommissionEvaluator;
import com.rentazo.allocationBunching.data.commission.SecurityType;
import com.rentazo.fa.data.attribute.Attribute;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldBoolean;
import com.rentazo.fa.data.oe.OEFieldExchange;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.helpers.OEMessageReceivedHandler;
import com.rentazo.fa.data.oe.orderlibrary.OrderAttributeFactory;
import com.rentazo.fa.data.plugin.action.NeoAction;
import com.rentazo.fa.event.oe.OEMessageReceivedEvent;
import com.rentazo.fa.view.NumberField;
import com.rentazo.fa.view.SizeIncrementEditor;
import com.rentazo.fa.view.oe.helpers.NamePairComboBox;
import com.rentazo.util.StringComparator;
import com.rentazo.util.StringOut;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;

/**
 * Panel for one leg's allocation: the account, the account type and flags, and the commission and
 * other fees. It copies these onto an allocation message built from the original order.
 */
public class AllocateLegBasePanel extends JPanel implements OEMessageReceivedHandler<OEMessageReceivedEvent>
{
  private static final DecimalFormat formatDoubleCents = new DecimalFormat();


  private JComboBox accountCombo = null;

  private final NamePairComboBox accountCombo1 = new NamePairComboBox();
  private final JComboBox accountCombo2 = new JComboBox();

  private final JSpinner percentSpinner = new JSpinner();


  private final SizeIncrementEditor numSharesSpinner = new SizeIncrementEditor();

  private final JComboBox accountTypeCombo = new JComboBox();
  private final JCheckBox solicitedCheckBox = new JCheckBox();

  private final JCheckBox discretionaryCheckBox = new JCheckBox();

  private final JCheckBox noCommissionCheckbox = new JCheckBox();

  private final JRadioButton centsRadio = new JRadioButton();
  private final JRadioButton basisPointsRadio = new JRadioButton();
  private final JRadioButton flatRateRadio = new JRadioButton();

  private final NumberField centsField = new NumberField(formatDoubleCents);
  private final NumberField basisPointsField = new NumberField(formatDoubleCents);
  private final NumberField flatRateField = new NumberField(formatDouble);
  private final FeeTypeComboBox feeTypeCombo = new FeeTypeComboBox(true, true);
  private final JComboBox descriptionFieldCombo = new JComboBox();


  private ABCommissionMap abCommissionMap = null;

  private double avgPriceDefault = 0.0f;

  private final OtherFeeRate otherFeeRate;
  private final boolean useBasisPoints;

  private boolean isIAP = false;

  private String descriptionFromAttributes = null;

  private void initAllocationAccountDefaults(boolean doAccountDefaults, boolean doFees)
  {
    // Returns without resetting anything when there is no map or no matched account, so the fields
    // keep what they showed before.
    if (abCommissionMap == null)
    {
      return;
    }

    ABCommissionInfo abInfo = getCommissionInfo();
    if (abInfo == null)
    {
      return;
    }

    if (doAccountDefaults)
    {
      //fill in list of supported account types
      List<Integer> supportedTypes = abInfo.getSupportedAccountTypes();
      accountTypeCombo.removeAllItems();
      for (Integer atype : supportedTypes)
      {
        String accTypeStr = getStringFromAccountType(atype);
        if (accTypeStr != null)
        {
          accountTypeCombo.addItem(accTypeStr);
        }
      }

      // A non-editable JComboBox ignores an item not in its list. If the default type is not among
      // the supported types, the first added type stays selected.
      String accountTypeStr = getStringFromAccountType(abInfo.getDefaultAccountType());
      accountTypeCombo.setSelectedItem(accountTypeStr);
      solicitedCheckBox.setSelected(abInfo.getSolicitedType());
      discretionaryCheckBox.setSelected(abInfo.getDiscretionaryType());
    }

    if (doFees)
    {
      // Trading accounts get zeroed fees instead of the evaluator's rates.
      if (abInfo.getTradingAccount() == false)
      {
        // This uses avgPriceDefault, while getCommissionEvaluator uses the leg's average price, so
        // the two can match different rules.
        ICommissionEvaluator commissionEvaluator = abInfo.getCommissionEvaluator(getExchange(),
                                                                                getDestination(),
                                                                                getSecurityType(),
                                                                                getNumShares(),
                                                                                avgPriceDefault);


        initAllocationFees(commissionEvaluator);

        if (commissionEvaluator instanceof CommissionRule)
        {
          CommissionRule rule = (CommissionRule) commissionEvaluator;
          String defaultDesc = rule.getDescription();
          // A non-empty description from attributes wins over the rule's description. If both are
          // null or empty, the combo keeps its current selection.
          if ((descriptionFromAttributes != null) && (descriptionFromAttributes.isEmpty() == false))
          {
            defaultDesc = descriptionFromAttributes;
          }

          if ((defaultDesc != null) && (defaultDesc.isEmpty() == false))
          {
            descriptionFieldCombo.setSelectedItem(defaultDesc);
          }
        }
      }
      else
      {
        initTradingAccountFees();
      }
    }
  }

  private void initTradingAccountFees()
  {
    flatRateRadio.setSelected(false);
    basisPointsRadio.setSelected(false);

    // Other-fee defaults and component state are reset before the fields are zeroed. commitEdit
    // pushes each text into the field's value.
    otherFeeRate.resetDefaultsAll();
    updateComponentState();

    try
    {
      centsField.setText("0");
      centsField.commitEdit();
      flatRateField.setText("0");
      flatRateField.commitEdit();
      basisPointsField.setText("0");
      basisPointsField.commitEdit();
      setFeeAmountField(0.0);
    } catch (ParseException e)
    {
      // expect no parse exceptions for the above
      e.printStackTrace();
    }
  }

  private void initAllocationFees(ICommissionEvaluator commissionEvaluator)
  {
    // Fees are filled unless no-commission is allowed and ticked. When skipped, nothing here is
    // reset and updateComponentState is not called.
    boolean doCommissions = !allowNoCommission() || (noCommissionCheckbox.isSelected() == false);

    if (doCommissions && (commissionEvaluator != null))
    {
      double value = 0.0f;

      // All three rate fields are zeroed first, so at most one of them carries the evaluator's
      // value. The radios are not cleared here.
      centsField.setText("0");
      flatRateField.setText("0");
      basisPointsField.setText("0");

      value = 0.0f;
      if (commissionEvaluator.usesPerUnitFee())
      {
        value = commissionEvaluator.getPerUnitFee();
        centsField.setText(formatDoubleCents.format(value));
        centsRadio.setSelected(true);
      } else if (commissionEvaluator.usesFlatFee())
      {
        value = commissionEvaluator.getFlatFee(); //this could be flat amount or zero
        flatRateField.setText(formatDoubleCents.format(value));
        flatRateRadio.setSelected(true);
      } else if (commissionEvaluator.usesBasisPointsFee() && useBasisPoints)
      {
        value = commissionEvaluator.getBasisPointsFee();
        basisPointsField.setText(formatDoubleCents.format(value));
        basisPointsRadio.setSelected(true);
      }

      // The evaluator's other fee is applied as flat. The rule data below runs afterwards and
      // overrides the type and amount when it has its own other fee.
      otherFeeRate.resetDefaultRates();
      setFeeAmountField(0.0);

      value = 0.0f;
      if (commissionEvaluator.usesOtherFee())
      {
        value = commissionEvaluator.getOtherFee();
        setFeeAmountField(value);
        feeTypeCombo.setSelectedFeeType("Other");
        otherFeeRate.setRateTypeFlatOrNone();
      } else
      {
        feeTypeCombo.setSelectedFeeType(null);
      }

      // if the matched rule has other fees set, show them as the other fee here
      if (commissionEvaluator instanceof CommissionRule)
      {
        CommissionRule rule = (CommissionRule) commissionEvaluator;
        CommissionData data = rule.getCommissionData();

        if (data.usePerUnitOtherFee())
        {
          feeTypeCombo.setSelectedFeeType("Other");
          value = data.getPerUnitOtherFee();
          otherFeeRate.setRateCPSValue(value);
          otherFeeRate.setRateTypeCPS();
        } else if (data.useBasisPointsOtherFee() && useBasisPoints)
        {
          feeTypeCombo.setSelectedFeeType("Other");
          value = data.getBasisPointsOtherFee();
          otherFeeRate.setRateBPSValue(value);
          otherFeeRate.setRateTypeBPS();
        } else if (data.useFlatOtherFee())
        {
          value = data.getFlatOtherFee();
          otherFeeRate.setRateTypeFlatOrNone();

          // A zero flat other fee shows "(none)", but the amount field is still set to that zero.
          if (isZero(value))
          {
            feeTypeCombo.setSelectedFeeType("(none)");
          } else
          {
            feeTypeCombo.setSelectedFeeType("Other");
          }

          setFeeAmountField(value);
        }
      }


      updateComponentState();
    }
  }

  /**
   * Non-action path: sets the tracking number and, when the account has one, the position account
   * number.
   */
  public OEMessage getAllocationInfo(OEMessage originalMessage, int fromAccount, boolean sendToServer, int legIndex,
                                     int trackingNumber, int numberOfLegs, boolean appendReportingInfo, int allocationMethod)
  {
    OEMessage allocationMessage = getAllocationPrivate(originalMessage, fromAccount, sendToServer, legIndex,
                                                       numberOfLegs, appendReportingInfo, false, trackingNumber, allocationMethod);

    return allocationMessage;

  }


  /**
   * Action path: no tracking number is set and the position account is skipped.
   */
  public OEMessage getAllocationInfo(OEMessage originalMessage, int fromAccount, boolean sendToServer, int legIndex,
                                     int numberOfLegs, boolean appendReportingInfo, int allocationMethod)
  {

    OEMessage allocationMessage = getAllocationPrivate(originalMessage, fromAccount, sendToServer, legIndex,
                                                       numberOfLegs, appendReportingInfo, true, null, allocationMethod);

    return allocationMessage;
  }

  private OEMessage getAllocationPrivate(OEMessage originalMessage, int fromAccount, boolean sendToServer, int legIndex,
                                         int numberOfLegs, boolean appendReportingInfo, boolean isAction, Integer trackingNumber, int allocationMethod)

  {
    ABCommissionInfo abInfo = null;
    Object obj = accountCombo.getSelectedItem();
    if (obj instanceof ABCommissionInfo)
    {
      abInfo = (ABCommissionInfo) obj;
    }


    if ((abCommissionMap != null) && (abInfo != null))
    {
      // A non-zero fee check returns null without the account warning dialog.
      int result = checkFees(abInfo);
      if (result != 0)
      {
        return null;
      }
      // Works on a deep copy of the original message.
      OEMessage allocationMessage = originalMessage.deepCopy();
      allocationMessage.setType(233);

      // Leg numbers on the message are 1-based: legIndex 0 becomes leg 1.
      int legNumber = legIndex + 1;

      saveToAllocationMessage(abInfo, allocationMessage, originalMessage, fromAccount, legNumber, numberOfLegs, allocationMethod);

      if (trackingNumber != null)
      {
        allocationMessage.replaceField(new OEFieldLong(66, trackingNumber));
      }

      if (isAction == false)
      {
        // for IAP type accounts set the position account number
        Integer positionAccountNumber = abInfo.getPositionAccountNumber();
        if (positionAccountNumber != null)
        {
          allocationMessage.replaceField(new OEFieldLong(812, positionAccountNumber));
        }
      }

      if (sendToServer)
      {
        // immediately send the allocation of this leg to the server
        OEServerConnection.sendMessage(allocationMessage);

        StringOut.println("Allocation finish sent :" + allocationMessage.toString(1));

        // The allocated status is set on the message only after the send call returns.
        allocationMessage.replaceField(new OEFieldString(65325, ABConstants.ALLOCATED_STATUS));
      } else if (appendReportingInfo)
      {
        // If neither flag is set, no status field is written.
        allocationMessage.replaceField(new OEFieldString(65325, ABConstants.UNALLOCATED_STATUS));
      }

      if (appendReportingInfo)
      {

        allocationMessage.replaceField(new OEFieldBoolean(65344, solicitedCheckBox.isSelected()));

        // Reporting info replaces the type set above. The size comes from the panel's current
        // share count, not from the original message.
        allocationMessage.setType(236);

        int size = getNumShares();

        allocationMessage.replaceField(new OEFieldLong(84, size));


      }

      return allocationMessage;
    } else
    {
      JOptionPane.showMessageDialog(this, ABConstants.ACCOUNT_WARNING, ABConstants.GENERAL_WARNING, JOptionPane.ERROR_MESSAGE);
    }

    return null;
  }

  /**
   * Returns null when the selection is not an ABCommissionInfo.
   */
  private String getSelectedAccountMapKey()
  {
    String key = null;
    Object obj = accountCombo.getSelectedItem();
    if (obj instanceof ABCommissionInfo)
    {
      ABCommissionInfo info = (ABCommissionInfo) obj;
      if (info != null)
      {
        key = info.getRefNode();
      }
    }
    return key;
  }

  private ABCommissionInfo getCommissionInfo()
  {
    return getCommissionInfo(getSelectedAccountMapKey());
  }

  /**
   * When mapKey is non-null, abCommissionMap must be non-null.
   */
  private ABCommissionInfo getCommissionInfo(String mapKey)
  {
    ABCommissionInfo commissionInfo = null;
    if (mapKey != null)
    {
      commissionInfo = abCommissionMap.getCommissionInfo(mapKey);
    }

    return commissionInfo;
  }


  private ICommissionEvaluator getCommissionEvaluator(ABCommissionInfo accountAndCommissionInfo, OEMessage orderMessage)
  {
    ICommissionEvaluator commissionEvaluator = null;

    // Defaults to STOCK when field 245 is missing or not a long field. The exchange defaults to ""
    // when field 29 is missing.
    SecurityType securityType = SecurityType.STOCK;
    OEField field = orderMessage.findField(245);
    if (field instanceof OEFieldLong)
    {
      OEFieldLong secOeFld = (OEFieldLong) field;
      int type = secOeFld.getInteger();
      securityType = SecurityType.getByOEValue(type);
    }

    String destination = orderMessage.getString(42);
    // Field 29 must be an OEFieldExchange or absent, or this cast throws ClassCastException.
    OEFieldExchange exchangeField = (OEFieldExchange) orderMessage.findField(29);
    String exchange = (exchangeField != null) ? exchangeField.getExchangeDescription() : "";

    int size = getNumShares();

    // using avg price field here
    double price = getLegAveragePrice();


    if (accountAndCommissionInfo != null)
    {
      commissionEvaluator = accountAndCommissionInfo.getCommissionEvaluator(exchange,
                                                                            destination,
                                                                            securityType,
                                                                            size,
                                                                            price);
    }

    return commissionEvaluator;
  }

  private Attribute getBunchID(OEMessage orderMessage)
  {
    Attribute attribute = null;

    // Field 247 takes precedence. Field 85 is only a fallback, and the result is null when neither
    // is present.
    OEField bunchField = orderMessage.findField(247);
    if (bunchField == null)
    {
      bunchField = orderMessage.findField(85);
    }

    if (bunchField != null)
    {
      attribute = OrderAttributeFactory.oeAttributeFactory(bunchField, true);
    }

    return attribute;
  }

  private void updateActionFromOriginalMessage(NeoAction allocationAction, OEMessage orderMessage)
  {
    // Each field is converted on its own, so a failing field is logged and skipped without
    // stopping the rest. A later field with the same attribute ID overwrites an earlier one.
    Enumeration fields = orderMessage.getFields();

    while (fields.hasMoreElements())
    {
      OEField field = (OEField) fields.nextElement();
      try
      {
        Attribute attribute = OrderAttributeFactory.oeAttributeFactory(field, true);
        if (attribute != null)
        {
          allocationAction.getAttributes().put(attribute.getID(), attribute);
        }
      } catch (Exception ex)
      {
        StringOut.printException(1, ex);
      }
    }
  }

  private void addAccounts()
  {
    List<ABCommissionInfo> list = new ArrayList<>();
    ABCommissionInfo prevSelected = null;
    // The placeholder is always listed, even when no map or combo is set.
    list.add(new EmptyABCommissionInfo()); // place holder for a none select empty allocation

    if ((abCommissionMap != null) && (accountCombo != null))
    {
      Object selection = accountCombo.getSelectedItem();
      if (selection instanceof ABCommissionInfo)
      {
        prevSelected = (ABCommissionInfo)selection;
      }

      // Iteration holds the map's hash map lock so the values do not change mid-loop.
      synchronized (abCommissionMap.getHashMap())
      {
        for (ABCommissionInfo info : abCommissionMap.getValues())
        {
          // With all accounts shown and a non-IAP order, non-IAP trading accounts are listed
          // without the from-account check, while other accounts need it. An IAP order lists only
          // IAP accounts holding the from-account. Without show-all, trading accounts are never
          // listed.
          if (isShowAllAccounts())
          {
            if (isIAP == false)
            {
              // not IAP
              if (info.getTradingAccount())
              {
                // skip IAP trade accounts
                if (info.isIAPAccount() == false)
                {
                  list.add(info);
                }
              } else
              {
                if (info.hasAccount(getFromAccount()) && (info.isIAPAccount() == false))
                {
                  list.add(info);
                }
              }
            } else
            {
              // handle IAP accounts only
              if (info.isIAPAccount() && info.hasAccount(getFromAccount()))
              {
                list.add(info);
              }
            }
          } else
          {
            if (info.getTradingAccount() == false)
            {
              if (info.hasAccount(getFromAccount()))
              {
                if (isIAP) // order is IAP, allocation accounts must only be IAPs
                {
                  if (info.isIAPAccount())
                  {
                    list.add(info);
                  }
                } else // order is not IAP, allocation accounts must only be regular
                {
                  if (info.isIAPAccount() == false)
                  {
                    list.add(info);
                  }
                }
              }
            }
          }
        }

      }
    }
    if (accountCombo == accountCombo1)
    {
      accountCombo1.sortAndSetData(new Vector(list));
    }
    else
    {
      // The placeholder is sorted along with the accounts on this path.
      Collections.sort(list,new StringComparator());
      accountCombo2.setModel(new DefaultComboBoxModel(list.toArray(new ABCommissionInfo[0])));
    }

    // Reselects the previous account by isSame, skipping the placeholder. If it is gone, the new
    // model's default selection stands.
    if (prevSelected != null)
    {
      for (int i = 0; i < accountCombo.getItemCount(); i++)
      {
        Object item = accountCombo.getItemAt(i);
        if ((item instanceof ABCommissionInfo) && ((item instanceof EmptyABCommissionInfo) == false))
        {
          ABCommissionInfo info = (ABCommissionInfo) item;
          if (info.isSame(prevSelected))
          {
            accountCombo.setSelectedIndex(i);
            return;
          }
        }
      }
    }
  }

  public void setEnabledLeveling(boolean enabled)
  {
    numSharesSpinner.setEnabled(enabled);
    percentSpinner.setEnabled(enabled);
  }

  public ABCommissionInfo getSelectedAccountCommissionInfo()
  {
    ABCommissionInfo accountCommissionAndInfo = null;
    Object obj = accountCombo.getSelectedItem();
    if (obj instanceof ABCommissionInfo)
    {
      accountCommissionAndInfo = (ABCommissionInfo) obj;
    }

    return accountCommissionAndInfo;
  }

  public static int getAccountTypeFromString(String accountTypeStr)
  {
    // Null or unrecognised strings map to 1, the cash type. The values mirror
    // getStringFromAccountType, so "margin" gives 2, which gives back the margin string.
    int accountType = 1;
    if (accountTypeStr != null)
    {
      if (ABConstants.CASH_ACCOUNT.compareTo(accountTypeStr) == 0)
      {
        accountType = 1;
      } else if (ABConstants.MARGIN_ACCOUNT.compareTo(accountTypeStr) == 0)
      {
        accountType = 2;
      } else if (ABConstants.SHORT_ACCOUNT.compareTo(accountTypeStr) == 0)
      {
        accountType = 4;
      } else if (ABConstants.DVP_ACCOUNT.compareTo(accountTypeStr) == 0)
      {
        accountType = 256;
      }
    }

    return accountType;
  }

  public static String getStringFromMethodType(int methodType)
  {
    // Only 1 maps to the average price method. Every other value, including 2, is pro rata.
    String methodTypeString = ABConstants.PRORATA_METHOD;
    switch (methodType)
    {
      case 1:
        methodTypeString = ABConstants.AVGPRICE_METHOD;
        break;
      case 2:
      default:
        methodTypeString = ABConstants.PRORATA_METHOD;
        break;
    }

    return methodTypeString;
  }


  public static String getStringFromAccountType(int accountType)
  {
    // Unknown types fall back to the cash string, so this never returns null.
    String aTypeStr = ABConstants.CASH_ACCOUNT;
    switch (accountType)
    {
      default:
      case 1:
        aTypeStr = ABConstants.CASH_ACCOUNT;
        break;
      case 2:
        aTypeStr = ABConstants.MARGIN_ACCOUNT;
        break;
      case 4:
        aTypeStr = ABConstants.SHORT_ACCOUNT;
        break;
      case 256:
        aTypeStr = ABConstants.DVP_ACCOUNT;
        break;
    }

    return aTypeStr;
  }


}
