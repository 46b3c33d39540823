package com.rentazo.fa.view.oe.mls.strategy;

import com.google.common.base.Optional;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.common.Log;
import com.rentazo.fa.data.mlsyield.MLSYieldCollection;
import com.rentazo.fa.data.mlsyield.MLSYieldSymbol;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldDouble;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OERefIDsData;
import com.rentazo.fa.data.oe.OESubAccountsData;
import com.rentazo.fa.data.oe.SubAccount;
import com.rentazo.fa.data.oe.ntarget.NTarget;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderDefaultSet;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.data.syntheticSymbol.SyntheticSymbolEvent;
import com.rentazo.fa.data.syntheticSymbol.multileg.FxRateSubscriber;
import com.rentazo.fa.data.syntheticSymbol.multileg.MultiLegEntity;
import com.rentazo.fa.data.syntheticSymbol.multileg.mls.MultiLegSpread;
import com.rentazo.fa.data.syntheticSymbol.multileg.mls.jpm.JPMMLSConstants;
import com.rentazo.fa.view.oe.mls.MLSTargetLegData;
import com.rentazo.fa.view.oe.mls.MLSTicketView;
import com.rentazo.fa.view.oe.pairs.AbstractMultiLegTicket;
import com.rentazo.fa.view.oe.pairs.PairsLeg;
import com.rentazo.fa.view.oe.pairs.PairsMktDataListener;
import com.rentazo.fa.view.oe.pairs.attributes.DefaultPairsLegAttribute;
import com.rentazo.fa.view.oe.pairs.attributes.IntegerLegAttribute;
import com.rentazo.fa.view.oe.pairs.attributes.PairsAttribute;
import com.rentazo.fa.view.oe.pairs.attributes.PairsBasketAttribute;
import com.rentazo.fa.view.oe.pairs.attributes.PairsLegAttribute;
import com.rentazo.fa.view.oe.pairs.attributes.SpinnerBasketAttribute;
import com.rentazo.fa.view.oe.pairs.attributes.StringLegAttribute;
import com.rentazo.fa.view.util.ClickTradingData;
import com.rentazo.util.CustomDefaultsUtil;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeListener;

/**
 * Base ticket for JPM MLS strategy spreads.
 */
public class JPMMLSBaseStrategyTicket extends AbstractMultiLegTicket implements PairsMktDataListener, ChangeListener, FxRateSubscriber.Listener, JPMMLSConstants
{
   ///////////////////////////////////////////////////////////////////
   //  constants

   protected static final String[] LEG_OUT_ORDER_TYPE_OE_VALUES = new String[] { "1",
                                                                                 "2"
   };

   ///////////////////////////////////////////////////////////////////
   //  data members

   /** used in shortcut panel as a reminder which sub-account got picked */
   protected StringLegAttribute subAcctNameAttribute;

   /** used in shortcut panel as a reminder which ref id got picked */
   protected StringLegAttribute refIDDisplayNameAttribute;

   protected MLSTargetSummaryPanel targetSummaryPanel;

   protected PairsAttribute nameAttr;

   protected PairsBasketAttribute spreadPriceAttr; // sent as 61

   protected SpinnerBasketAttribute maxClipPctAttribute,
                                    maxClipQtyAttribute,
                                    minClipPctAttribute,
                                    minClipQtyAttribute;

   /**
    * These receive whichever of the percent or quantity clip values the checkbox selects when a
    * leg message is built.
    */
   protected PairsAttribute maxClipUIValueAttribute,
                            minClipUIValueAttribute;

   protected JCheckBox cbxMaxClipPct;


   protected PairsAttribute.IntegerToStringValueTransformer ixform = new PairsAttribute.IntegerToStringValueTransformer();

   protected MultiLegSpread spread;

   /////////////////////////////////////////////////////////
   // Tracks whether the "no sub-accounts" warning has already been shown.
   private boolean subAccountWarningWasShown = false;

   private SubAccountInfo subAccountInfo = new SubAccountInfo();

   /**
    * Becomes true once getFxRateValues passes its guards.
    */
   protected Boolean isFxInitialized = false;

   /////////////////////////////////////////////////////////
   //  methods

   /**
    * if option pos is on the ticket, get the value from the spread proto and use
    * it as the default.
    *
    * if the spread proto has no value, and there's a custom symbol property set, use that
    */
   private void updateOptionPosOrDefault( SymbolData sd, PairsLeg leg )
   {
      if (!isOptionsTicket())
         return;

      // A non-option leg gets a read-only Option Pos and no default. A null symbol does not return
      // here and goes on to defaulting.
      if (sd != null && !sd.isOption())
      {
         final StringLegAttribute attr = (StringLegAttribute)getAttr( leg.getLegNum(), "<html>Option<br />Pos</html>" );
         if (attr != null)
            attr.setEditable( false );
         return;
      }

      // leave the value alone in mode 1 or when resending
      if (ticketView.getMode() == 1 || isResend())
         return;

      // Precedence is target leg, then saved spread leg setting, then symbol custom defaults. A
      // value found in an earlier source skips the later ones.
      boolean loadedFromTarget = false;

      // if in targeting mode...
      if (((MLSTicketView) ticketView).isTargetMode())
      {
         MLSTargetLegData legData = targetSummaryPanel.getTargetLegData( leg.getLegNum() );
         if (legData != null)
         {
            NTarget target = legData.getLegTarget();
            // -1 means the target has no option position, so the saved and default sources are
            // tried instead.
            int oeValue = target.getOptionPosition();

            // if we got it...
            if (oeValue != -1)
            {
               getAttr( leg.getLegNum(), "<html>Option<br />Pos</html>" ).setValueFromOE( oeValue, false );
               getAttr( leg.getLegNum(), "<html>Option<br />Pos</html>" ).getValue();
               loadedFromTarget = true;
            }
         }
      }

      if (!loadedFromTarget)
      {
         Object obj = spread.getAttribute( leg.getLegNum(), "Option_Pos" );
         // A missing spread attribute becomes "", so null can only come from the custom defaults
         // lookup below.
         String optionPos = obj == null ? "" : obj.toString();

         if (optionPos == null || optionPos.isEmpty())
         {
            if (sd != null)
            {
               final OrderEntryDefaults defaults = OESettingsData.getDefaults();
               final String propertyName = OrderEntryDefaults.getSecurityAndExchangeSetID( sd.getExchangeInt() );
               final OrderDefaultSet defaultSet = defaults.getOrderDefaultSet( propertyName );

               optionPos = CustomDefaultsUtil.getStringProperty( sd, defaults, defaultSet,
                        "oe.default.option.position" );

               if (optionPos != null)
               {
                  Log.ui( this, "Using Option Pos from symbol defaults: %s", optionPos );
               }
            }

         }
         else
         {
            if (optionPos != null)
            {
               Log.ui( this, "Using Option Pos from saved spread leg settings: %s", optionPos );
            }
         }

         // When no source yields a value, the attribute keeps whatever it held.
         if (optionPos != null)
         {
            getAttr( leg.getLegNum(), "<html>Option<br />Pos</html>" ).setValue( optionPos );
         }
      }
   }

   /**
    * if underlier pos is on the ticket, get the value from the spread proto and use
    * it as the default.
    *
    * if the spread proto has no value, and there's a custom symbol property set, use that
    */
   private void updateUnderlierPosOrDefault( SymbolData sd, PairsLeg leg )
   {
      if (!isOptionsTicket())
         return;

      if (sd != null && !sd.isOption())
      {
         final StringLegAttribute attr = (StringLegAttribute)getAttr( leg.getLegNum(), "<html>Underlier<br />Pos</html>" );
         if (attr != null)
            attr.setEditable( false );
         return;
      }

      // leave the value alone in mode 1 or when resending
      if (ticketView.getMode() == 1 || isResend())
         return;

      boolean loadedFromTarget = false;

      // if in targeting mode...
      if (((MLSTicketView) ticketView).isTargetMode())
      {
         MLSTargetLegData legData = targetSummaryPanel.getTargetLegData( leg.getLegNum() );
         if (legData != null)
         {
            NTarget target = legData.getLegTarget();

            OEMessage targetMessage = target.getOEMessage();

            // Underlier position in target mode comes from tag 395 of the target's OE message
            // rather than from a getter.
            OEField field = targetMessage.getOEField( 395 );

            if (field != null)
            {
               int oeValue = field.getDataAsInt();
               getAttr( leg.getLegNum(), "<html>Underlier<br />Pos</html>" ).setValueFromOE( oeValue, false );
               loadedFromTarget = true;
            }
         }
      }

      if (!loadedFromTarget)
      {
         Object obj = spread.getAttribute( leg.getLegNum(), "Underlier_Pos" );
         String underlierPos = obj == null ? "" : obj.toString();

         if (underlierPos == null || underlierPos.isEmpty())
         {
            if (sd != null)
            {
               final OrderEntryDefaults defaults = OESettingsData.getDefaults();
               final String propertyName = OrderEntryDefaults.getSecurityAndExchangeSetID( sd.getExchangeInt() );
               final OrderDefaultSet defaultSet = defaults.getOrderDefaultSet( propertyName );

               underlierPos = CustomDefaultsUtil.getStringProperty( sd, defaults, defaultSet,
                        "oe.default.option.position.equity" );

               if (underlierPos != null)
               {
                  Log.ui( this, "Using Underlier Pos from symbol defaults: %s", underlierPos );
               }
            }

         }
         else
         {
            Log.ui( this, "Using Underlier Pos from saved spread leg settings: %s", underlierPos );
         }

         // After this block the value is always COVERED or UNCOVERED, compared case-insensitively.
         // For example, "cvrd" becomes "COVERED", "Uncovered" stays "Uncovered", and "LONG" or an
         // empty value becomes "COVERED".
         if (underlierPos == null || underlierPos.isEmpty())
            underlierPos = "COVERED";

         // accept the abbreviations CVRD and UNCOVR for COVERED and UNCOVERED
         if ("CVRD".equalsIgnoreCase( underlierPos ))
            underlierPos = "COVERED";
         else if ("UNCOVR".equalsIgnoreCase( underlierPos ))
            underlierPos = "UNCOVERED";

         boolean validValue = "COVERED".equalsIgnoreCase( underlierPos ) || "UNCOVERED".equalsIgnoreCase( underlierPos );

         if (!validValue)
            underlierPos = "COVERED";

         // update attribute
         getAttr( leg.getLegNum(), "<html>Underlier<br />Pos</html>" ).setValue( underlierPos );
      }
   }

   private void updateCTDBond( SymbolData sd, PairsLeg leg )
   {

      // The CTD bond is filled only on yield tickets with a known symbol.
      if (isYieldTicket() && sd != null)
      {

         final MLSYieldSymbol yieldSymbol = MLSYieldCollection.getSingleton().getYieldSymbol( 195, sd );

         if (yieldSymbol != null)
         {
            PairsAttribute attribute = leg.getLegAttribute( "<html>CTD Bond</html>" );
            // Legs without a CTD Bond attribute are skipped. A leg update event fires only after a
            // value is set.
            if (attribute != null)
            {
               attribute.setValue( yieldSymbol.getCTDBond() );
               fireLegAttributeUpdated( leg.getLegNum(), "<html>CTD Bond</html>" );
            }
         }
      }

   }

   ///////////////////////////////////////////////////////////////////
   //  Pairs event methods
   @Override
   public void orderSent()
   {
      // Each send gives the name attribute a new unique ID.
      nameAttr.setValue( getUniqueID() );
   }

   @Override
   public void creatingMessageFromLeg( List<PairsLegAttribute> attributes )
   {
      // Sequence numbers are 1-based: the leg with index 0 sends 1. Line 321 subtracts one to get
      // back to the zero-based index that the spread attributes use.
      final int legNum = attributes.get( 0 ).getLeg().getLegNum() + 1;

      // the sequence number for multi leg spread sub-orders
      IntegerLegAttribute legNumAttr = new IntegerLegAttribute( getTicketId(), attributes.get( 0 ).getLeg(), "Seq No." );
      legNumAttr.oeId( getFixIdForTitle( "Seq No." ) );
      legNumAttr.transform( ixform );
      legNumAttr.setValueQuietly( legNum );
      attributes.add( legNumAttr );

      // the child order type field
      final StringLegAttribute childOrderTypeAttribute = new StringLegAttribute( getTicketId(), null, "Child Order Type" );
      childOrderTypeAttribute.oeId( getFixIdForTitle( "Child Order Type" ) );
      // Maps each display name in ORDER_TYPES to the OE value at the same position in
      // LEG_OUT_ORDER_TYPE_OE_VALUES.
      childOrderTypeAttribute.transform( new PairsAttribute.StringTransformer( ORDER_TYPES, LEG_OUT_ORDER_TYPE_OE_VALUES ) );
      // Every leg of the spread must carry Child_Order_Type, because the value is read with
      // toString and no null check.
      childOrderTypeAttribute.setValueQuietly( spread.getAttribute( legNum - 1, "Child_Order_Type" ).toString() );
      attributes.add( childOrderTypeAttribute );

      // add the serialized spread -- but only if it is a new order. Replace orders do not get spread serialization
      if (!ticketView.isReplaceMode())
      {
         DefaultPairsLegAttribute spreadAttribute = new DefaultPairsLegAttribute( getTicketId(), null, "Spread" );
         spreadAttribute.oeId( 462 );
         byte[] b = spread.compress();
         spreadAttribute.setValueQuietly( b );
         attributes.add( spreadAttribute );
      }

      // The checkbox picks whether the percent pair or the quantity pair feeds the UI value
      // attributes. The min value is copied only when it holds the expected type (Double for
      // percent, Integer for quantity). Otherwise the min UI value keeps what it held before.
      if (cbxMaxClipPct.isSelected())
      {
         maxClipUIValueAttribute.setValue( maxClipPctAttribute.getValue() );
         if (minClipPctAttribute.getValue() instanceof Double)
            minClipUIValueAttribute.setValue( minClipPctAttribute.getValue() );
      }
      else
      {
         maxClipUIValueAttribute.setValue( maxClipQtyAttribute.getValue() );
         if (minClipQtyAttribute.getValue() instanceof Integer)
            minClipUIValueAttribute.setValue( minClipQtyAttribute.getValue() );
      }

      // loop over attributes for the leg to find the sub account field name
      for (PairsLegAttribute attr : attributes)
      {
         // The break ends the loop right after a new attribute may have been appended to the same
         // list, so the appended entry is never visited. Only the first Sub Account attribute is
         // handled.
         if (attr.getName().compareTo( "<html>Sub<br />Account</html>" ) == 0)
         {
            //if we have a value
            if (attr.getValue() != null)
            {
               // get the sub account display name
               String subAccountDisplayName = attr.getStringValue();

               //if it is not blank
               if (!subAccountDisplayName.isEmpty())
               {
                  // get the sub account name
                  String name = subAccountInfo.getSubAccountName( subAccountDisplayName );

                  StringLegAttribute itemNameAttribute = new StringLegAttribute( getTicketId(), null, "SubAccountItemName" );
                  itemNameAttribute.oeId( 1327 );
                  itemNameAttribute.setValueQuietly( name );
                  attributes.add( itemNameAttribute );
               }
               else // it is blank -- clear it
               {
                  // A blank sub-account selection is reset to null, and no item name is added for
                  // it.
                  attr.setValueQuietly( null );
               }

            }
            break;  //break from attribute for loop.  We've found what we need
         }
      }

      Log.ui( this, "Add sequence number to leg #" + legNum + " message (tag " + getFixIdForTitle( "Seq No." ) + ")" );
   }

   @Override
   public void parentMessageCreated( OEMessage message )
   {
      // Tag 61 is added only when a spread price is set. The value must be a Double for the cast.
      if (spreadPriceAttr != null && spreadPriceAttr.getValue() != null)
         message.addField( new OEFieldDouble( 61, (Double) spreadPriceAttr.getValue() ) );
   }

   @Override
   public void openTicketEvent( ClickTradingData data, SyntheticSymbolEvent mpe )
   {
      openTicketEvent( data, mpe, null );
   }

   @Override
   public void openTicketEvent( ClickTradingData data, SyntheticSymbolEvent mpe, List<MLSTargetLegData> targetLegs )
   {
      // The event source must be a MultiLegSpread, or the cast throws ClassCastException.
      MultiLegSpread spread = (MultiLegSpread) mpe.getSource();

      Log.put( this, 4L, "opening ticket for spread:" + spread.toString() );

      // BUY is the fallback for any event type other than SELL, TARGET_BUY or TARGET_SELL.
      Mode mode = Mode.BUY;

      if (mpe.typeEquals( SyntheticSymbolEvent.Type.SELL ))
         mode = Mode.SELL;
      else if (mpe.typeEquals( SyntheticSymbolEvent.Type.TARGET_BUY ))
         mode = Mode.TARGET_BUY;
      else if (mpe.typeEquals( SyntheticSymbolEvent.Type.TARGET_SELL ))
         mode = Mode.TARGET_SELL;

      setSpread( spread );
      switchMode( mode );
      loadTargets( targetLegs );

      getFxRateValues( spread );
   }

   public void getFxRateValues( MultiLegSpread s )
   {
      if (s == null)
         return;

      // Mode 1 skips FX initialisation, as it skips position defaulting.
      if (ticketView != null && ticketView.getMode() == 1)
         return;

      // Set as soon as the null and mode-1 guards pass, before any rate has arrived.
      isFxInitialized = true;

      Log.ui( this, "Initializing FX rates for: " + s.getName() );

      String baseCcy = (String) s.getAttribute( "Base_Ccy" );

      for (int legIndex = 0; legIndex < s.getLegCount(); legIndex++)
      {
         // The per-leg FX setting may be a Double (fixed rate), "PClose", "Last+", or another
         // string parsed as a fixed rate. A missing setting is treated as "Last+".
         Object fxSetting = spread.getAttribute( legIndex, "FX_Rate" );
         if (fxSetting == null)
            fxSetting = "Last+";  // default FX to last plus

         if (fxSetting instanceof Double)
         {
            // Guava's Optional.of rejects null, so the conversion must return a rate.
            Optional<BigDecimal> googleOptional = Optional.of( MultiLegEntity.getFxRateBigDecimal( (Double) fxSetting ) );
            handleRate( legIndex, googleOptional );
         }
         else if (fxSetting instanceof String)
         {
            // "PClose", "Last+" or a fixed rate
            String fxValueStr = (String) fxSetting;

            // Matching is case-insensitive, so "pclose" and "LAST+" also subscribe.
            boolean isPCloseOrLastPlus = fxValueStr.equalsIgnoreCase( "PClose" ) || fxValueStr.equalsIgnoreCase( "Last+" );

            // if we don't have 'PClose' or 'Last+'
            if (!isPCloseOrLastPlus)
            {
               Optional<BigDecimal> googleOptional = Optional.of( MultiLegEntity.getFxRateBigDecimal( fxValueStr ) );
               handleRate( legIndex, googleOptional );
            }
            else
            {
               // for 'PClose' or 'Last+'
               String ccy = (String) s.getAttribute( legIndex, "Ccy" );
               // "PClose" subscribes to field 121 and "Last+" to field 202.
               int fieldId = fxValueStr.equalsIgnoreCase( "PClose" ) ? 121 : 202;

               // This ticket is the listener, and rates come back through handleRate with the same
               // leg index.
               new FxRateSubscriber( fieldId, legIndex, ccy, baseCcy, this );
            }
         }
      }
   }

   @Override
   public void handleRate( int legIndex, Optional<BigDecimal> googleOptional )
   {
      // An absent rate is only logged, and the FX Rate attribute keeps its previous value.
      if (googleOptional.isPresent())
      {
         Log.mkt( this, "recv'd ccy rate for leg: %d: %s", legIndex, googleOptional.get() );

         PairsAttribute attr = getAttr( legIndex, "<html>FX<br />Rate</html>" );

         if (attr == null)
         {
            Log.err( this, "setting fx rate on null attribute, leg#" + legIndex + ", rate: " + googleOptional.get() );
         }
         else
         {
            // The rate is stored as a double, so BigDecimal digits beyond double precision are
            // dropped.
            attr.setValue( googleOptional.get().doubleValue() );
         }
      }
      else
      {
         Log.mkt( this, "ccy rate for leg: %d: not available", legIndex );
      }

   }

   private void invertLegSides()
   {
      if (spread == null)
         return;

      for (int i = 0; i < spread.getLegCount(); i++)
      {
         // Flips the side of every spread leg. Nothing happens while no spread is set.
         getModel( false ).getLeg( i ).invertSide();
      }
   }

   private void initSubAccounts( boolean isSubAccountRequired )
   {
      initSubAccounts( isSubAccountRequired, false );
   }


   /**
    * Loads the sub-accounts of the selected account, filtered by the MLS destination,
    * into the leg combos or the shortcut tray.
    */
   private void initSubAccounts( boolean isSubAccountRequired, boolean reloadLegCombos )
   {
      // Any failure while loading sub-accounts is only logged, so the sub-account info may be left
      // partly updated.
      try
      {
         OEMessageAccount acct = ticketView.getToolBar().getAccountComboBox().getSelectedAccount();

         subAccountInfo.subAccountByAccounts = OESubAccountsData.getSubAccountByAccount( acct );

         //Get the sub-accounts for the selected account
         List<SubAccount> subAccountsAcct = isSubAccountRequired ? OESubAccountsData.getSubAccountList( acct, true )
                  : OESubAccountsData.getSubAccountListWithBlank( acct, true );

         List<SubAccount> subAccountsDest;

         if (isOptionsTicket())
         {
            // The destination used to filter sub-accounts depends on whether this is an options
            // ticket.
            subAccountInfo.subAccountDestinations = OESubAccountsData.getSubAccountDestination( "JPM-MLS-OPT" );
            subAccountsDest = isSubAccountRequired ? OESubAccountsData.getSubAccountList( "JPM-MLS-OPT" )
                     : OESubAccountsData.getSubAccountListWithBlank( "JPM-MLS-OPT" );
         }
         else
         {
            subAccountInfo.subAccountDestinations = OESubAccountsData.getSubAccountDestination( "JPM-MLS" );
            subAccountsDest = isSubAccountRequired ? OESubAccountsData.getSubAccountList( "JPM-MLS" )
                     : OESubAccountsData.getSubAccountListWithBlank( "JPM-MLS" );
         }


         // the account's sub-accounts filtered by destination
         subAccountInfo.subAccounts = subAccountsAcct.stream().filter( subAccountsDest::contains ).collect( Collectors.toList() );

         // generate the arrays now
         subAccountInfo.initArrays();

         // The warning shows at most once per ticket. It is queued with invokeLater so the dialog
         // opens after the current event finishes.
         if (isSubAccountRequired && subAccountInfo.subAccounts.isEmpty() && !subAccountWarningWasShown)
         {
            subAccountWarningWasShown = true;
            SwingUtilities.invokeLater( () -> JOptionPane.showMessageDialog( null, "SubAccount required on order but no SubAccounts defined" ) );
         }

         // make sure the leg sub-acct pulldowns get updated
         if (reloadLegCombos)
         {
            // Reloading the leg combos needs a spread, because the loop reads its leg count.
            for (int leg = 0; leg < spread.getLegCount(); leg++)
            {
               PairsAttribute pa = getAttr( leg, "<html>Sub<br />Account</html>" );
               ((StringLegAttribute) pa).setPopupHelp( subAccountInfo.subAcctDisplayNames );

               // re-set the combo selection
               SubAccount acctSubAccount = OESubAccountsData.getAcctDefaultSubAccount( acct );
               // The account's default sub-account is used, or an empty string when the account
               // has none.
               String defaultSubAcctName = acctSubAccount != null ? acctSubAccount.getDisplayName() : "";

               Object value = spread.getAttribute( leg, "Sub_Acct" );
               // A saved Sub_Acct overrides the account default only when it is non-blank and
               // appears among the current display names.
               if (value instanceof String && value.toString().trim().length() > 0
                        && Arrays.asList( subAccountInfo.subAcctDisplayNames ).contains( value ))
               {
                  defaultSubAcctName = value.toString().trim();
               }

               pa.setValue( defaultSubAcctName );
            }
         }
         else
         {
            // always update the shortcut tray
            subAcctNameAttribute.setPopupHelp( subAccountInfo.subAcctDisplayNames );
         }

      }
      catch (Exception ex)
      {
         Log.err( this, "Error getting sub-accounts", ex );
      }
   }

   private void initRefIds()
   {
      // The ref ID choices include IDs loaded from file.
      String[] refIDArray = OERefIDsData.getRefIDsIncludingOnesFromFile();
      refIDDisplayNameAttribute.setPopupHelp( refIDArray );
   }

   private void initExpire()
   {
      if (isOptionsTicket())
         expiresTIFManager.initExpire( "JPM-MLS-OPT" );
      else
         expiresTIFManager.initExpire( "JPM-MLS" );

      // Every expiry change refreshes the warning. An empty string clears it when the order is
      // neither GTC nor GTD.
      expiresTIFManager.addExpiredChangedListener( e -> {
         boolean gtd = expiresTIFManager.isGTCorGTD();

         if (gtd)
         {
            showWarning( "Unfilled GTD/GTC MLS orders will be auto cancelled by JPM at end of week" );
         }
         else
         {
            showWarning( "" );
         }
      } );
   }

   /** sets the trade ratio of the other leg from the two leg quantities */
   private void calculateRatios()
   {
      int mainShares = getAttr( mainQtyLeg, "Qty" ).getIntegerValue();
      int otherShares = getAttr( otherQtyLeg, "Qty" ).getIntegerValue();

      // ratio = other / main. For example, main 200 and other 50 give 0.25. A main quantity of 0
      // gives Infinity, or NaN when both are 0, because double division does not throw.
      final double ratio = (double) otherShares / (double) mainShares;

      getAttr( otherQtyLeg, "<html>Trade<br />Ratio</html>" ).setValue( ratio );
   }

}
