/*
 * Holds the inputs for launching a group of UDS targets: the account, a shared reference id and
 * order type, the UDS symbol, the target order messages, and one UDSTargetLeg per leg. Callers
 * fill it through setters, so every field stays null (or false) until it is set. The match side is
 * kept only as a sell flag, and isBuyMatch is its negation.
 */
package com.rentazo.fa.view.oe.futures;

import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OrderMessage;

import java.util.List;

public class UDSTargetLaunchSettings
{
   private OEMessageAccount account;
   private String commonRefId;
   private Integer commonOrderType;
   private SymbolData udsSymbolData;

   private List<OrderMessage> targetMessages;
   private List<UDSTargetLeg> targetLegs;

   /**
    * False by default, so new settings report a buy match until setSellMatch(true) is called.
    */
   private boolean isSellMatch;

   public UDSTargetLaunchSettings()
   {
   }

   public OEMessageAccount getAccount()
   {
      return account;
   }

   public void setAccount(OEMessageAccount account)
   {
      this.account = account;
   }

   public String getCommonRefId()
   {
      return commonRefId;
   }

   public void setCommonRefId(String commonRefId)
   {
      this.commonRefId = commonRefId;
   }

   public Integer getCommonOrderType()
   {
      return commonOrderType;
   }

   public void setCommonOrderType(Integer commonOrderType)
   {
      this.commonOrderType = commonOrderType;
   }

   public SymbolData getUdsSymbolData()
   {
      return udsSymbolData;
   }

   public void setUdsSymbolData(SymbolData udsSymbolData)
   {
      this.udsSymbolData = udsSymbolData;
   }

   public List<OrderMessage> getTargetMessages()
   {
      return targetMessages;
   }

   public void setTargetMessages(List<OrderMessage> targetMessages)
   {
      this.targetMessages = targetMessages;
   }

   public List<UDSTargetLeg> getTargetLegs()
   {
      return targetLegs;
   }

   /**
    * Keeps the caller's list reference, so later changes to that list show through getTargetLegs.
    */
   public void setTargetLegs(List<UDSTargetLeg> targetLegDatas)
   {
      this.targetLegs = targetLegDatas;
   }

   public boolean isBuyMatch()
   {
      return !isSellMatch();
   }

   public boolean isSellMatch()
   {
      return isSellMatch;
   }

   public void setSellMatch(boolean isSellMatch)
   {
      this.isSellMatch = isSellMatch;
   }

}
