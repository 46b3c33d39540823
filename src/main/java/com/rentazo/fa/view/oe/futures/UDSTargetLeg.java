/*
 * Describes one leg of a UDS target. A leg is built either from an NTarget, taking its target id
 * and symbol data, or from an OEMessage together with the parent order's share count. Symbol,
 * account, subscribe string, ratio and error message can be filled in later through setters.
 * getLegTargetId resolves the id in order: the stored id, then the NTarget, then message field
 * 36903.
 */
package com.rentazo.fa.view.oe.futures;

import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.ntarget.NTarget;

public class UDSTargetLeg
{
   private int legIndex;
   private int spreadLegRatio;

   private NTarget legTarget;
   private SymbolData legSymbolData;
   private OEMessage legOEMessage;
   private OEMessageAccount accountMessage;
   private String legSymbolSubscribeString;

   private Long targetId;
   private int parentOrderShares;
   private String errorMessage;

   public String getLegSymbolSubscribeString()
   {
      return legSymbolSubscribeString;
   }

   public void setLegSymbolSubscribeString(String legSymbolSubscribeString)
   {
      this.legSymbolSubscribeString = legSymbolSubscribeString;
   }

   public int getParentOrderShares()
   {
      return parentOrderShares;
   }

   public void setLegOEMessage(OEMessage legOEMessage)
   {
      this.legOEMessage = legOEMessage;
   }

   public OEMessage getLegOEMessage()
   {
      return legOEMessage;
   }

   public UDSTargetLeg(NTarget leg, int index)
   {
      legTarget = leg;
      // The id is copied once; a later setLegTarget does not change it, so getLegTargetId keeps
      // returning this value unless setLegTargetId replaces it.
      targetId = legTarget != null ? legTarget.getTargetID() : null;
      // A null leg is allowed and leaves both the symbol data and the id null.
      legSymbolData = leg != null ? leg.getSymbolData() : null;
      legIndex = index;
      legOEMessage = null;
   }

   /**
    * Leaves targetId null, so the id comes from message field 36903; parentOrderShares is set only
    * by this constructor and stays 0 for NTarget-built legs.
    */
   public UDSTargetLeg(int ndx, OEMessage oeMsg, int parentOrdShares)
   {
      legTarget = null;
      legSymbolData = null;
      legIndex = ndx;
      legOEMessage = oeMsg;
      parentOrderShares = parentOrdShares;
   }

   public int getLegIndex()
   {
      return legIndex;
   }

   public int getSpreadLegRatio()
   {
      return spreadLegRatio;
   }

   public void setSpreadLegRatio(int spreadLegRatio)
   {
      this.spreadLegRatio = spreadLegRatio;
   }

   public SymbolData getLegSymbolData()
   {
      return legSymbolData;
   }

   public void setLegSymbolData(SymbolData symbolData)
   {
      this.legSymbolData = symbolData;
   }

   public OEMessageAccount getAccountMessage()
   {
      return accountMessage;
   }

   public void setAccountMessage(OEMessageAccount accountMessage)
   {
      this.accountMessage = accountMessage;
   }

   /**
    * Passing null turns the NTarget and message fallbacks in getLegTargetId back on.
    */
   public void setLegTargetId(Long targetId)
   {
      this.targetId = targetId;
   }

   public Long getLegTargetId()
   {
      // For example, a leg built from a message has no stored id and no NTarget, so the id is read
      // from that message's field 36903.
      Long legTargetId = targetId;
      if (legTargetId == null && legTarget != null)
      {
         legTargetId = legTarget.getTargetID();
      }
      if (legTargetId == null && legOEMessage != null)
      {
         legTargetId = legOEMessage.getLongValue(36903);
      }

      return legTargetId;
   }

   public NTarget getLegTarget()
   {
      return legTarget;
   }

   /**
    * Does not refresh targetId or legSymbolData; those still reflect the constructor's target.
    */
   public void setLegTarget(NTarget legTarget)
   {
      this.legTarget = legTarget;
   }

   public String getErrorMessage()
   {
      return errorMessage;
   }

   public void setErrorMessage(String errorMessage)
   {
      this.errorMessage = errorMessage;
   }
}
