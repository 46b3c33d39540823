/*
 * Checks a multi-leg spread against groups of rules before it may be saved, and adds one message
 * for each broken rule to error and warning lists that the caller supplies. Two static entry
 * points each create a short-lived instance. One works on a bare spread and always gives plain
 * text. The other reads the spread and spinner values from an edit panel and can give HTML. Each
 * rule is an anonymous Rule: apply decides pass or fail, and the isHTML flag picks which failure
 * text is used. Required rules produce errors, and the yield-difference rules run only when the
 * spread's destinations match. Optional rules produce warnings.
 */
package com.rentazo.fa.view.oe.mls.strategy.bluecrest;

import com.google.common.base.Joiner;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.mlsyield.MLSYieldCollection;
import com.rentazo.fa.data.mlsyield.MLSYieldProvider;
import com.rentazo.fa.data.syntheticSymbol.multileg.mls.MultiLegSpread;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.view.oe.mls.MLSEditPanel;
import com.rentazo.fa.view.oe.mls.MLSSaveConditions.Rule;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

/**
 * Provides a single entry point for determining whether a given
 * {@link MultiLegSpread} from an {@link MLSEditPanel} is 'valid' and therefore
 * be eligible for save; during save an MLS must satisfy all REQUIRED
 * conditions
 */
public class BCMLSSaveConditions
{
  /**
   * Joins its pieces with an empty separator, so each rule message is the pieces run together. For
   * example, "Tick Size" + " has more decimal precision than " + "# Decimals" + "." becomes one
   * sentence.
   */
  private static final Joiner         BJOINER                    = Joiner.on( "" );

  /**
   * Source of the spread and of the spinner values on the edit-panel path. It is null on the
   * bare-spread path, where getPanelSpread then returns null.
   */
  private final MLSEditPanel          panel;
  /**
   * Chooses between each rule's HTML failure text and its plain failure text. It is fixed at false
   * when the no-argument constructor is used.
   */
  private final boolean               isHTML;

  /**
   * Instrument type codes that NO_OPTION_LEGS_IN_MLS_FUTURES treats as option legs. They are
   * compared as strings against the toString of each leg's InstrumentType attribute.
   */
  private static final String[]       OPTION_INSTRUMENT_TYPES_ARRAY     = { "2", "3", "7", "9", "18" };

  /**
   * List form of the codes, so the futures rule can use contains. It is declared above the rule
   * constants, so static initialization has built it before any rule can run.
   */
  private static final List<String>   OPTION_INSTRUMENT_TYPES           = new ArrayList<>( Arrays.asList( OPTION_INSTRUMENT_TYPES_ARRAY ) );

  /**
   * appends to provided lists a stack of return errors.
   * 
   * @param spread
   * @param isUpdate
   * @param returnErrors
   * @param returnWarnings
   */
  public static void validateSpread( final MultiLegSpread spread, final boolean isUpdate, final List<String> returnErrors, final List<String> returnWarnings )
  {
    // The no-argument constructor leaves panel null and isHTML false, so every message from this
    // path is plain text, including the ones produced by getWarningsHTML.
    final BCMLSSaveConditions saver = new BCMLSSaveConditions();
    // The lists are only appended to, never cleared, so entries already in a caller's list stay
    // there. Common-rule errors always come before strategy-specific errors.
    returnErrors.addAll( saver.getCommonRuleViolations( spread, isUpdate ) );
    returnErrors.addAll( saver.getStrategySpecificViolations( spread ) );
    // Warnings on this path come from OPTIONAL_HTML, which reads the decimals count from the
    // spread's attributes because there is no panel spinner to read.
    returnWarnings.addAll( saver.getWarningsHTML( spread ) );
  }

  /**
   * populates the return lists with the violated conditions
   * 
   * @param panel
   * @param isHTML
   *          if true, the messages will be provided in HTML format instead of
   *          plain text
   * @param returnErrors
   *          violated required conditions
   * @param returnWarnings
   *          violated optional conditions
   */
  public static void validateEditPanelSpread( final MLSEditPanel panel, final boolean isHTML, final List<String> returnErrors, final List<String> returnWarnings )
  {
    // This instance keeps the panel and the HTML choice, and each of the three calls below fetches
    // the spread from the panel again.
    final BCMLSSaveConditions saver = new BCMLSSaveConditions( panel, isHTML );
    // The panel path runs the common rules with isUpdate set to false. A panel whose spread is
    // null produces no common errors.
    returnErrors.addAll( saver.getCommonRuleViolations() );
    returnErrors.addAll( saver.getStrategySpecificViolations() );
    // The OPTIONAL rules receive the panel itself and read its spinners, so their outcome depends
    // on the panel's current widget values, not only on the spread.
    returnWarnings.addAll( saver.getWarnings() );
  }

  // gets additional strategy specific conditions and determines if they are satisfied.
  private final List<String> getStrategySpecificViolations()
  {
    // Uses the same spread source as the common rules, so both error groups describe the same
    // spread.
    return getStrategySpecificViolations( getPanelSpread() );
  }

  private final List<String> getStrategySpecificViolations( final MultiLegSpread spread )
  {
    // Stays null unless the spread matches a strategy that has its own rules. Yield difference is
    // the only such strategy here.
    Set<Rule<MultiLegSpread>> ruleSet = null;
    final List<String> list = Lists.newArrayList();

    // Strategy detection looks only at the spread's destination and ex-destination strings.
    if ( isYieldDifferenceStrategy( spread ) )
    {
      ruleSet = YIELD_DIFFERENCE_RULES;
    }

    // If no strategy is matched, the method returns an empty list rather than null, so callers can
    // use addAll without a check.
    if ( ruleSet == null || ruleSet.isEmpty() )
    {
      return list;
    }

    // Every rule in the set runs even after one fails, so the list gets one message for each
    // failing rule.
    for ( Rule<MultiLegSpread> rule : ruleSet )
    {
      if ( !rule.apply( spread ) )
      {
        // The failure message is read right after apply, which matters for ONLY_YIELD_SYMBOLS
        // because its text holds state from that same apply call.
        list.add( isHTML ? rule.getHTMLFailureMessage() : rule.getFailureMessage() );
      }
    }
    return list;
  }

  /**
   * Returns a new LinkedHashSet copy of the required rules. It keeps the order of COMMON_RULES
   * (region, ratio, option legs), and the caller can change the copy without affecting the shared
   * constant.
   */
  public static final Set<Rule<MultiLegSpread>> getMandatory()
  {
    return Sets.newLinkedHashSet( COMMON_RULES );
  }

  /**
   * Used by validateSpread. With no panel and no HTML, only rules that take a MultiLegSpread can
   * be evaluated meaningfully.
   */
  private BCMLSSaveConditions()
  {
    panel = null;
    isHTML = false;
  }

  /**
   * The panel is stored, not copied, so the rules see the panel's state at the moment validation
   * runs.
   */
  private BCMLSSaveConditions( final MLSEditPanel panel, final boolean isHTML )
  {
    this.panel = panel;
    this.isHTML = isHTML;
  }

  /**
   * Returns null when no panel is set instead of throwing. The common-rule path treats that null
   * as nothing to check.
   */
  private MultiLegSpread getPanelSpread()
  {
    MultiLegSpread spread = null;
    if ( panel != null )
    {
      spread = panel.getSpread();
    }
    return spread;
  }

  private final List<String> getCommonRuleViolations()
  {
    return getCommonRuleViolations( getPanelSpread(), false );
  }

  private final List<String> getCommonRuleViolations( final MultiLegSpread spread, final boolean isUpdate )
  {
    final List<String> list = Lists.newArrayList();
    // A null spread gives no errors, so a missing spread passes every required rule on this path.
    if ( spread == null )
    {
      return list;
    }

    // Every required rule runs in set order, and each failure adds its own message.
    for ( final Rule<MultiLegSpread> rule : COMMON_RULES )
    {
      if ( !rule.apply( spread ) )
      {
        list.add( isHTML ? rule.getHTMLFailureMessage() : rule.getFailureMessage() );
      }
    }
    return list;
  }

  /**
   * Each optional rule is applied to the panel, not to the spread, because these rules need
   * spinner values.
   */
  private final List<String> getWarnings()
  {
    final List<String> list = Lists.newArrayList();
    for ( final Rule<MLSEditPanel> rule : OPTIONAL )
    {
      if ( !rule.apply( panel ) )
      {
        list.add( isHTML ? rule.getHTMLFailureMessage() : rule.getFailureMessage() );
      }
    }
    return list;
  }

  /**
   * The message form follows isHTML like every other loop. On the validateSpread path that flag is
   * false.
   */
  private final List<String> getWarningsHTML( final MultiLegSpread spread )
  {
    final List<String> list = Lists.newArrayList();
    for ( final Rule<MultiLegSpread> rule : OPTIONAL_HTML )
    {
      if ( !rule.apply( spread ) )
      {
        list.add( isHTML ? rule.getHTMLFailureMessage() : rule.getFailureMessage() );
      }
    }
    return list;
  }

  /**
   * Passes only when every leg ratio is non-null and strictly greater than zero. compareTo ignores
   * scale, so 0.00 fails just like 0, -1 fails, and 0.5 passes. A spread with no legs passes
   * because the loop never runs.
   */
  private final static Rule<MultiLegSpread> POSITIVE_RATIO = new Rule<MultiLegSpread>()
                                                           {
                                                             @Override
                                                             public boolean apply( final MultiLegSpread spread )
                                                             {
                                                               for ( int i = 0; i < spread.getLegCount(); i++ )
                                                               {
                                                                 final BigDecimal ratio = spread.getLegRatio( i );
                                                                 if ( ratio == null || ratio.compareTo( BigDecimal.ZERO ) <= 0 )
                                                                 {
                                                                   return false;
                                                                 }
                                                               }
                                                               return true;
                                                             }

                                                             public String getFailureMessage()
                                                             {
                                                               return "Ratio must be a positive number.";
                                                             }

                                                             public String getHTMLFailureMessage()
                                                             {
                                                               return "<b>Ratio</b> must be a positive number.";
                                                             }

                                                             @Override
                                                             public String toString()
                                                             {
                                                               return "Positive Ratio";
                                                             }
                                                           };

  /**
   * Warns when the Tick_Size attribute needs more decimals than the panel's decimals spinner
   * allows. If getTickSizeDecimals reports 3 and the spinner shows 2, then 3 <= 2 is false and a
   * warning is given. A spinner value of 3 or more passes. The spinner value is cast to Integer,
   * so the spinner must hold Integer values.
   */
  private final static Rule<MLSEditPanel> DECIMAL_PRECISION = new Rule<MLSEditPanel>()
                                                            {
                                                              @Override
                                                              public boolean apply( final MLSEditPanel input )
                                                              {
                                                                final MultiLegSpread spread = input.getSpread();
                                                                final String tickSize = (String) spread.getAttribute( "Tick_Size" );
                                                                final int numDecimals = (Integer) input.spnDecimals.getValue();
                                                                return MultiLegSpread.getTickSizeDecimals( tickSize ) <= numDecimals;
                                                              }

                                                              public String getFailureMessage()
                                                              {
                                                                return BJOINER.join( "Tick Size", " has more decimal precision than ", "# Decimals", "." );
                                                              }

                                                              public String getHTMLFailureMessage()
                                                              {
                                                                return BJOINER.join( "<b>", "Tick Size", "</b> has more decimal precision than<b> ", "# Decimals", "</b>." );
                                                              }

                                                              @Override
                                                              public String toString()
                                                              {
                                                                return "Tick Size Matches Decimal Precision";
                                                              }
                                                            };

  /**
   * Does the same comparison as DECIMAL_PRECISION for the bare-spread path, but the decimals count
   * comes from the spread's Decimals attribute cast to Integer. Both rules share the same messages
   * and the same toString.
   */
  private final static Rule<MultiLegSpread> DECIMAL_PRECISION_HTML = new Rule<MultiLegSpread>()
                                                                   {
                                                                     @Override
                                                                     public boolean apply( final MultiLegSpread spread )
                                                                     {
                                                                       final String tickSize = (String) spread.getAttribute( "Tick_Size" );
                                                                       final int numDecimals = (Integer) spread.getAttribute( "Decimals" );
                                                                       return MultiLegSpread.getTickSizeDecimals( tickSize ) <= numDecimals;
                                                                     }

                                                                     public String getFailureMessage()
                                                                     {
                                                                       return BJOINER.join( "Tick Size", " has more decimal precision than ", "# Decimals", "." );
                                                                     }

                                                                     public String getHTMLFailureMessage()
                                                                     {
                                                                       return BJOINER.join( "<b>", "Tick Size", "</b> has more decimal precision than<b> ", "# Decimals", "</b>." );
                                                                     }

                                                                     @Override
                                                                     public String toString()
                                                                     {
                                                                       return "Tick Size Matches Decimal Precision";
                                                                     }
                                                                   };

  /**
   * Compares two panel spinners and passes unless both spinners exist and stop loss is enabled. In
   * that case, leg-out ticks must be at least stop-loss ticks. For example, stop loss 5 with leg
   * out 3 gives a warning, while 5 and 5 pass.
   */
  private final static Rule<MLSEditPanel> STOP_LOSS_TICKS = new Rule<MLSEditPanel>()
                                                          {
                                                            @Override
                                                            public boolean apply( final MLSEditPanel panel )
                                                            {
                                                              // If either spinner is null, the rule passes without
                                                              // reading any value.
                                                              if ( panel.spnStopLossTicks == null || panel.spnLegOutTicks == null )
                                                              {
                                                                return true;
                                                              }
                                                              else if ( !panel.spnStopLossTicks.isEnabled() )
                                                              {
                                                                // A disabled stop-loss spinner is not compared at
                                                                // all, so its value never causes a warning.
                                                                return true;
                                                              }
                                                              else
                                                              {
                                                                // Both spinner values are cast to Integer, so the
                                                                // spinners must hold Integer values when stop loss
                                                                // is enabled.
                                                                final int stopLossTicks = (Integer) panel.spnStopLossTicks.getValue();
                                                                final int legOutTicks = (Integer) panel.spnLegOutTicks.getValue();
                                                                return legOutTicks >= stopLossTicks;
                                                              }
                                                            }

                                                            public String getFailureMessage()
                                                            {
                                                              return BJOINER.join( "Leg Out Ticks", " are less than ", "Stop Loss Ticks", "." );
                                                            }

                                                            public String getHTMLFailureMessage()
                                                            {
                                                              return BJOINER.join( "<b>", "Leg Out Ticks", "</b> are less than <b> ", "Stop Loss Ticks", "</b>." );
                                                            }

                                                            @Override
                                                            public String toString()
                                                            {
                                                              return "Leg Out Ticks >= Stop Loss Ticks";
                                                            }
                                                          };

  /**
   * Requires a Region attribute whose text is not empty. A null value or one whose toString is ""
   * fails the rule.
   */
  private final static Rule<MultiLegSpread> REGION = new Rule<MultiLegSpread>()
                                                   {
                                                     @Override
                                                     public boolean apply( final MultiLegSpread spread )
                                                     {
                                                       final Object attr = spread.getAttribute( "Region" );
                                                       if ( attr == null || attr.toString().isEmpty() )
                                                       {
                                                         return false;
                                                       }
                                                       return true;
                                                     }

                                                     public String getFailureMessage()
                                                     {
                                                       // The plain text simply returns the HTML text, so
                                                       // both forms give the same "Server cannot be blank."
                                                       // message.
                                                       return getHTMLFailureMessage();
                                                     }

                                                     public String getHTMLFailureMessage()
                                                     {
                                                       return "Server cannot be blank.";
                                                     }

                                                     @Override
                                                     public String toString()
                                                     {
                                                       return "Spread has Server";
                                                     }
                                                   };

  /**
   * Only spreads whose template type is futures are checked, and all others pass. The rule fails
   * at the first leg whose InstrumentType text is one of OPTION_INSTRUMENT_TYPES.
   */
  private final static Rule<MultiLegSpread> NO_OPTION_LEGS_IN_MLS_FUTURES = new Rule<MultiLegSpread>()
                                                                          {

                                                                            // One message is shared by the plain form, the HTML
                                                                            // form and toString.
                                                                            String message = "Future Spreads cannot have Option Legs";

                                                                            @Override
                                                                            public boolean apply( final MultiLegSpread input )
                                                                            {
                                                                              if ( !input.isTemplateTypeFutures() )
                                                                              {
                                                                                return true;
                                                                              }

                                                                              for ( int i = 0; i < input.getLegCount(); i++ )
                                                                              {
                                                                                // The attribute is read per leg by index and may be
                                                                                // any object. Only its toString is compared.
                                                                                final Object object = input.getAttribute( i, "InstrumentType" );
                                                                                if ( object == null )
                                                                                {
                                                                                  // A leg with no instrument type is skipped rather
                                                                                  // than failed, so a leg without a type never blocks
                                                                                  // a futures spread.
                                                                                  continue;
                                                                                }

                                                                                String instrument = object.toString();
                                                                                if ( instrument != null && OPTION_INSTRUMENT_TYPES.contains( instrument ) )
                                                                                {
                                                                                  return false;
                                                                                }
                                                                              }
                                                                              return true;
                                                                            }

                                                                            public String getFailureMessage()
                                                                            {
                                                                              return message;
                                                                            }

                                                                            public String getHTMLFailureMessage()
                                                                            {
                                                                              return message;
                                                                            }

                                                                            @Override
                                                                            public String toString()
                                                                            {
                                                                              return "Future Spreads cannot have Option Legs";
                                                                            }
                                                                          };

  /*----- Bluecrest specific Strategy rule(s) -----*/

  private static boolean isYieldDifferenceStrategy( final MultiLegSpread spread )
  {
    // Both comparisons ignore case, so "gel-rv" together with "yield difference" also matches.
    // Because the string literals are the receivers, a null dest or exDest simply gives false.
    boolean isYieldDifference = false;

    String dest = spread.getDest();
    String exDest = spread.getExDest();

    if ( "GEL-RV".equalsIgnoreCase( dest ) && "Yield Difference".equalsIgnoreCase( exDest ) )
    {
      isYieldDifference = true;
    }

    return isYieldDifference;
  }

  /**
   * Fails when the yield provider rejects the symbol of any leg. The whole check is skipped, and
   * the rule passes, when the provider is missing or its service is unavailable.
   */
  private final static Rule<MultiLegSpread> ONLY_YIELD_SYMBOLS = new Rule<MultiLegSpread>()
                                                               {
                                                                 // Holds the rejected symbol names from the latest
                                                                 // apply call, and getFailureMessage reads it. The
                                                                 // text is only correct when the message is fetched
                                                                 // after apply on the same spread. This single static
                                                                 // instance shares the field with every caller.
                                                                 String errorSymbols = "";

                                                                 @Override
                                                                 public boolean apply( final MultiLegSpread spread )
                                                                 {
                                                                   // The provider is looked up by a fixed numeric id in
                                                                   // the shared yield collection.
                                                                   final MLSYieldProvider provider = MLSYieldCollection.getSingleton().getYieldProvider( 196 );
                                                                   if ( provider == null )
                                                                   {
                                                                     // lack of provider prevents inspection!
                                                                     return true;
                                                                   }
                                                                   // An unavailable service counts as a pass, so a
                                                                   // spread can be saved without any symbol inspection.
                                                                   if ( !provider.isYieldServiceAvailable() )
                                                                   {
                                                                     // if the service is not available we can't inspect symbols.
                                                                     return true;
                                                                   }

                                                                   boolean hasValidLegYieldSymbols = true;
                                                                   // Cleared once the provider is usable, so names from
                                                                   // an earlier spread cannot leak into this spread's
                                                                   // message.
                                                                   errorSymbols = "";

                                                                   for ( int i = 0; i < spread.getLegCount(); i++ )
                                                                   {
                                                                     boolean valid = true;
                                                                     String symbolDisplay = null;

                                                                     // Prefers the leg's subscribed symbol data and asks
                                                                     // the provider about it directly. On rejection, the
                                                                     // data's toString becomes the name shown to the
                                                                     // user.
                                                                     final SymbolData sd = spread.getSubscribedSymbolData( i );
                                                                     if ( sd != null )
                                                                     {
                                                                       valid = provider.isYieldSymbol( sd );
                                                                       if ( !valid )
                                                                       {
                                                                         symbolDisplay = sd.toString();
                                                                       }
                                                                     }
                                                                     else
                                                                     {
                                                                       // SymbolData is not available; then check the Leg model symbol value.
                                                                       String symbol = null;
                                                                       // The value -1 means that no exchange is known. It
                                                                       // stays -1 when the subscribe string is empty or has
                                                                       // no exchange code.
                                                                       int exchange = -1;
                                                                       String symbolSubscribe = spread.getSymbolSubscribeString( i );
                                                                       if ( symbolSubscribe != null && !symbolSubscribe.isEmpty() )
                                                                       {
                                                                         // The exchange code is read from the subscribe
                                                                         // string as text and converted to a number below.
                                                                         SymbologyInfo info = new SymbologyInfo( symbolSubscribe );
                                                                         symbol = info.getSymbologySymbolString();
                                                                         String exchangeStr = info.getExchangeCode();
                                                                         if ( exchangeStr != null && !exchangeStr.isEmpty() )
                                                                         {
                                                                           try
                                                                           {
                                                                             // A non-numeric code throws NumberFormatException,
                                                                             // which is caught, so exchange stays -1 and the leg
                                                                             // counts as impossible to inspect.
                                                                             exchange = Integer.valueOf( exchangeStr );
                                                                           }
                                                                           catch ( NumberFormatException nfe )
                                                                           {
                                                                             // ignore
                                                                           }
                                                                         }
                                                                       }

                                                                       // A leg is only checked when it has both a non-empty
                                                                       // symbol and a known exchange. Otherwise it counts
                                                                       // as valid.
                                                                       if ( symbol == null || symbol.isEmpty() || exchange == -1 )
                                                                       {
                                                                         // no symbol inspection available.
                                                                         valid = true;
                                                                       }
                                                                       else
                                                                       {
                                                                         valid = provider.isYieldSymbol( symbol, exchange );
                                                                       }

                                                                       // capture the earlier pieced together invalid symbol for user
                                                                       // information.
                                                                       if ( !valid )
                                                                       {
                                                                         // The shown name prefers the leg's SymbolDisplay
                                                                         // attribute and falls back to the parsed symbol
                                                                         // string when that attribute is null or empty.
                                                                         symbolDisplay = (String) spread.getAttribute( i, "SymbolDisplay" );
                                                                         if ( symbolDisplay == null || symbolDisplay.isEmpty() )
                                                                         {
                                                                           symbolDisplay = symbol;
                                                                         }
                                                                       }
                                                                     }

                                                                     // Every leg is examined even after a rejection, so
                                                                     // the message lists all rejected symbols, not just
                                                                     // the first.
                                                                     if ( !valid )
                                                                     {
                                                                       hasValidLegYieldSymbols = false;
                                                                       // Builds a comma-separated list. If legs B and C are
                                                                       // rejected, errorSymbols becomes "B, C" and the
                                                                       // message ends with "does not support symbol: B, C".
                                                                       if ( errorSymbols.isEmpty() )
                                                                       {
                                                                         errorSymbols = symbolDisplay;
                                                                       }
                                                                       else
                                                                       {
                                                                         errorSymbols += ", " + symbolDisplay;
                                                                       }
                                                                     }
                                                                   }
                                                                   // True only if no leg was rejected. It stays true
                                                                   // for a spread with no legs.
                                                                   return hasValidLegYieldSymbols;
                                                                 }

                                                                 public String getFailureMessage()
                                                                 {
                                                                   // Reads the field that apply filled in, so calling
                                                                   // this before any apply gives an empty symbol list.
                                                                   return "Yield Difference strategy does not support symbol: " + errorSymbols;
                                                                 }

                                                                 public String getHTMLFailureMessage()
                                                                 {
                                                                   return "Yield Difference strategy does not support symbol: " + errorSymbols;
                                                                 }

                                                                 @Override
                                                                 public String toString()
                                                                 {
                                                                   return "Yield Symbols Supported";
                                                                 }
                                                               };

  /*---- end BC specific rules ----*/

  private static final ImmutableSet<Rule<MultiLegSpread>> COMMON_RULES = ImmutableSet.of( REGION, POSITIVE_RATIO, NO_OPTION_LEGS_IN_MLS_FUTURES );
  /**
   * These rule sets are declared after the rule constants because static fields are initialized in
   * the order they appear in the source. If they were placed above, ImmutableSet.of would receive
   * null rules and throw.
   */
  private static final ImmutableSet<Rule<MLSEditPanel>> OPTIONAL = ImmutableSet.of( DECIMAL_PRECISION, STOP_LOSS_TICKS );

  /**
   * The only optional rule on the bare-spread path, because the panel-based rules need spinners.
   */
  private static final ImmutableSet<Rule<MultiLegSpread>> OPTIONAL_HTML = ImmutableSet.of( DECIMAL_PRECISION_HTML );

  /**
   * Applied only when isYieldDifferenceStrategy matches the spread's destinations.
   */
  private static final ImmutableSet<Rule<MultiLegSpread>> YIELD_DIFFERENCE_RULES = ImmutableSet.of( ONLY_YIELD_SYMBOLS );
}
