package com.rentazo.fa.view.oe.mls.strategy.bluecrest;

import com.rentazo.fa.data.mlsyield.MLSYieldProviderBluecrest;
import com.rentazo.util.StringOut;

import java.awt.Component;
import java.math.BigDecimal;

import javax.swing.JOptionPane;

/**
 * Bluecrest specific MLS Yield Difference strategy ticket GEL-RV
 */
public class BCMLSYieldDifferenceStrategyTicket extends BCMLSBasePricedStrategyTicket
{
  /** SPACES - separator placed around the minus sign in the html text */
  private static final String SPACES = "&nbsp&nbsp ";

  /**
   * Creates a new Bluecrest specific MLS Yield Difference strategy ticket
   */
  public BCMLSYieldDifferenceStrategyTicket()
  {
    super();
    StringOut.println( "BCMLSYieldDifferenceStrategyTicket" );
  }

  /*
   * Override to add yield provider permissions check
   */
  @Override
  public boolean init()
  {
    // check parent class initialization
    boolean status = super.init();

    if ( status )
    {
      // The warning offers no cancel, so initialisation succeeds whether or not the user has yield
      // permissions.
      warnIfNoYieldServicePermissions( this, false );
    }
    return status;
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.rentazo.fa.view.oe.mls.strategy.bluecrest.BCMLSBasePricedStrategyTicket#isTicketValid()
   */
  @Override
  public boolean isTicketValid()
  {
    return super.isTicketValid();
  }

  /**
   * 
   * @param parentComponent
   *          use as the parent dialog; typically the calling component
   * @param allowCancel
   *          when true this will return a value to indicate whether the user
   *          clicked cancel on a confirmation dialog warning the user that
   *          permissions were not available for the respective feature(s)
   * @return true if the user continued after the warning, false if the user
   *         canceled after the warning
   */
  public static boolean warnIfNoYieldServicePermissions( final Component parentComponent, final boolean allowCancel )
  {
    boolean ok = true;

    // Permission is checked on every call, so a dialog appears each time permission is missing.
    final boolean isPermissioned = MLSYieldProviderBluecrest.isYieldProviderPermissioned();

    if ( !isPermissioned )
    {
      final String title = "User Configuration Warning";
      final String message = "The " + "GEL-RV" + " '" + "Yield Difference" + "'" + " strategy requires feature permissions \n" + "for the Bluecrest Yield Provider service.  Yield values will not be available. ";
      if ( !allowCancel )
      {
        JOptionPane.showMessageDialog( parentComponent, message, title, JOptionPane.WARNING_MESSAGE );
      }
      else
      {
        // Only OK continues. Cancel, or closing the dialog, returns false.
        final int selection = JOptionPane.showConfirmDialog( parentComponent, message, title, JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE );
        if ( selection != JOptionPane.OK_OPTION )
        {
          ok = false;
        }
      }
    }
    return ok;
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.rentazo.fa.view.oe.mls.strategy.bluecrest.BCMLSBasePricedStrategyTicket#isBidAskValid(java.math.BigDecimal,
   * java.math.BigDecimal )
   */
  @Override
  protected boolean isBidAskValid( final BigDecimal term1, final BigDecimal term2 )
  {
    // any bid/ask pair is accepted
    return true;
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.rentazo.fa.view.oe.mls.strategy.bluecrest.
   * BCMLSBasePricedStrategyTicket
   * #getBidAskResult(java.math.BigDecimal, java.math.BigDecimal, int)
   */
  @Override
  protected BigDecimal getBidAskResult( final BigDecimal term1, final BigDecimal term2, final int decimals )
  {
    // A plain difference with no rounding. The result keeps the larger scale of the two operands,
    // so 4.250 - 3.1 gives 1.150.
    return term1.subtract( term2 );
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.rentazo.fa.view.oe.mls.strategy.bluecrest.
   * BCMLSBasePricedStrategyTicket#getRuleHeaderText()
   */
  @Override
  protected String getRuleHeaderText()
  {
    return "term:  (Yield * Price Ratio * FX Rate)";
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.rentazo.fa.view.oe.mls.strategy.bluecrest.
   * BCMLSBasePricedStrategyTicket#getRuleFormulaHtmlText(boolean, boolean)
   */
  @Override
  protected String getRuleFormulaHtmlText( final boolean isBuyingSpread, final boolean isBuyAtAsk )
  {
    final String buyString;
    final String sellString;
    // At ask, buys use the ask yield and sells the bid yield; otherwise the two are swapped.
    if ( isBuyAtAsk )
    {
      buyString = "&Sigma;Buys<sub>ask yield</sub>";
      sellString = "&Sigma;Sells<sub>bid yield</sub>";
    }
    else
    {
      buyString = "&Sigma;Buys<sub>bid yield</sub>";
      sellString = "&Sigma;Sells<sub>ask yield</sub>";
    }
    String formulaText = null;
    // The side being bought is placed first in the formula. Buying gives buys minus sells, and
    // selling gives sells minus buys.
    if ( isBuyingSpread )
    {
      formulaText = "<html><body><strong>" + buyString + SPACES + "-" + SPACES + sellString + "</strong></body></html>";
    }
    else
    {
      formulaText = "<html><body><strong>" + sellString + SPACES + "-" + SPACES + buyString + "</strong></body></html>";
    }
    return formulaText;
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.rentazo.fa.view.oe.mls.strategy.bluecrest.
   * BCMLSBasePricedStrategyTicket#getCalculationTextLine1(java.lang.String,
   * java.lang.String, java.lang.String, java.lang.String)
   */
  @Override
  protected String getCalculationTextLine1( final String firstTerm, final String firstTerm2, final String secondTerm, final String secondTerm2 )
  {
    // An empty second term shows only the first term, with no dangling minus sign.
    return secondTerm.isEmpty() ? firstTerm : firstTerm + SPACES + "-" + SPACES + secondTerm;
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.rentazo.fa.view.oe.mls.strategy.bluecrest.
   * BCMLSBasePricedStrategyTicket#getCalculationTextLine2(java.lang.String,
   * java.lang.String, java.lang.String, java.lang.String)
   */
  @Override
  protected String getCalculationTextLine2( final String firstTerm, final String firstTerm2, final String secondTerm, final String secondTerm2 )
  {
    // The same rule as line 1, applied to the second pair of terms.
    return secondTerm2.isEmpty() ? firstTerm2 : firstTerm2 + SPACES + "-" + SPACES + secondTerm2;
  }
}
