package com.rentazo.fa.data.syntheticSymbol.pricers;

import com.rentazo.fa.data.MLSMidsAD;
import com.rentazo.fa.data.PriceAD;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.OEDestinationExtraInfoEntry;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.syntheticSymbol.SyntheticSymbol;
import com.rentazo.fa.data.syntheticSymbol.SyntheticSymbolHandler;
import com.rentazo.fa.data.syntheticSymbol.multileg.pairs.MonitoredPair;
import com.rentazo.util.Util;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.List;
import java.util.Optional;

/**
 * Base class for multi-leg pricers, providing default handler behaviour.
 */

public abstract class AbstractMultiLegPricer implements SyntheticSymbolHandler
{
  private String syntheticSymbolName = null;
  private SyntheticSymbol syntheticSymbol;
  // by default assumes Top of book in needed
  private boolean requiresTopOfBook = true;

  // by default we need top of book, not DOB
  private boolean requiresDepthOfBook = false;
  // by default FX subs are enabled
  private boolean suppressFxSubscriptions = false;

  /**
   * Returns synthetic symbol object.
   *
   * @return SyntheticSymbol object
   */
  @Override
  public SyntheticSymbol getSyntheticSymbol()
  {
    return syntheticSymbol;
  }

  /**
   * This is invoked right after synthethic symbol creation
   *
   * @param syntheticSymbol that the implementors should handle
   */
  @Override
  public void setSyntheticSymbol(SyntheticSymbol syntheticSymbol)
  {
    this.syntheticSymbol = syntheticSymbol;
  }

  /**
   * Clean up operations when the pricer is no longer needed.
   */
  @Override
  public void cleanup()
  {
  }

  /**
   * Retrieves the value of a cell for a specific column type.
   *
   * @param mPair      SyntheticSymbol the user wants the column value for.
   * @param columnName The string name of the column that will be displayed.
   * @return String of the synthetic symbol attribute.
   */
  @Override
  public Object getValueForColumn(SyntheticSymbol mPair, String columnName)
  {
    // Any SyntheticSymbol passed here must be a MonitoredPair or the cast throws; a missing
    // attribute gives null, otherwise its string form.
    Object att = ((MonitoredPair) mPair).getAttribute(columnName);
    if (att != null)
      return att.toString();
    return null;
  }

  @Override
  public boolean calculateSyntheticSymbolDataAttributes(SyntheticSymbol ssym)
  {
    // By default reports that nothing was calculated.
    return false;
  }

  /**
   * Allows the user to change the value of a particular column and cell
   * to a particular value.
   *
   * @param ssym       SyntheticSymbol to be changed.
   * @param value      Object the user wants the cell to be changed to.
   * @param columnName The string of the column that is being edited.
   * @return Object that represents the cells value after it has been changed.
   * @throws IllegalArgumentException if the value is not valid to be put in this cell.
   */
  @Override
  public Object validateValueForColumn(SyntheticSymbol ssym, Object value, String columnName)
          throws IllegalArgumentException
  {
    // does nothing
    return value;
  }

  @Override
  public String[] getSyntheticSymbolAttributeNames()
  {
    // Null means this pricer offers no attribute names.
    return null;
  }

  @Override
  public String[] getSyntheticSymbolAttributeValues(String attributeName)
  {
    // Null means no fixed set of values for the attribute.
    return null;
  }

  /**
   * create data for the synthetic symbol
   *
   * @param mPair that is the synthetic symbol
   */
  @Override
  public void initializeSyntheticSymbol(SyntheticSymbol mPair)
  {
  }

  /**
   * returns true if the value/attribute in synthetic symbol is to be editable at runtime
   *
   * @param mPair         that is the synthetic symbol
   * @param attributeName of the attribute
   * @return true if attribute is to be editable at runtime
   */
  @Override
  public boolean isAttributeEditable(SyntheticSymbol mPair, String attributeName)
  {
    // Every attribute is editable unless a subclass says otherwise.
    return true;
  }

  /**
   * Creates and registers the PriceAD on first use and returns true only when the stored value
   * changes; an existing attribute under this id must be a PriceAD or the cast throws.
   */
  public boolean setPriceADValue(SymbolData symbolData, int attributeID, double value) throws IllegalArgumentException
  {
    PriceAD priceAD = (PriceAD) symbolData.getAttribute(attributeID);

    if (priceAD == null)
    {
      priceAD = new PriceAD(symbolData, attributeID);
      symbolData.putAttribute(priceAD);
    }

    // The price is stored as a long in units of 1/10000, so 12.3456 becomes 123456; the cast drops
    // any fraction left after rounding.
    value = Util.strictRound(value*10000.0, 4);
    long lValue = (long) value;

    long pValue = priceAD.getLongValue();
    boolean changed = false;
    // Value and update time change only when the stored long moves by at least one unit, so a
    // repeat of the same price leaves the timestamp as it was.
    if (Math.abs(pValue - lValue) >= 1)
    {
      priceAD.setValue(lValue);
      priceAD.setLastUpdateLocalTime(System.currentTimeMillis());
      changed = true;
    }

    return changed;
  }

  /**
   * Returns true when the attribute is created or its long value differs from the new one.
   */
  public boolean setPriceADValue(SymbolData symbolData, int attributeID, BigDecimal value, int numDecimals) throws IllegalArgumentException
  {
    // With no rounding mode, setScale throws ArithmeticException if the value has more than
    // numDecimals digits after the point; for example, 1.5 with numDecimals 2 gives unscaled value
    // 150.
    value = value.setScale(numDecimals);

    Long lValue = value.unscaledValue().longValue();

    PriceAD priceAD = (PriceAD) symbolData.getAttribute(attributeID);
    boolean changed = false;
    if (priceAD == null)
    {
      // attribute ids 4160 and 4159 are held as MLSMidsAD
      if (attributeID == 4160 || attributeID == 4159)
      {
        priceAD = new MLSMidsAD(symbolData, attributeID);
      }
      else // normal priceAD
      {
        priceAD = new PriceAD(symbolData, attributeID);
      }

      // Zero is shown as a number rather than blank.
      priceAD.setShowZeroAsBlank(false);
      symbolData.putAttribute(priceAD);
      // A newly created attribute already holds the value here, so the comparison below finds it
      // equal and does not set it again.
      priceAD.setValue(lValue);
      changed = true;
    }

    Long pValue = priceAD.getLongValue();
    // A null previous value counts as a change.
    if (pValue == null || !pValue.equals(lValue))
    {
      priceAD.setValue(lValue);
      changed = true;
    }

    return changed;
  }

  public String getSyntheticSymbolName()
  {
    return syntheticSymbolName;
  }

  public void setSyntheticSymbolName(String syntheticSymbolName)
  {
    this.syntheticSymbolName = syntheticSymbolName;
  }

  /**
   * Sets messages attributes can be used to calculate additional attribute values on <code>SyntheticSymbol</code>
   * For example, for multi-leg strategies and rollups, can use this information to calculate child order totals in terms of underlying
   *
   * @param messages associated with this synthetic symbol
   */
  public void setOrders(Collection<OEMessage> messages)
  {

  }

  /**
   * Handles fx changed event, if needed.
   *
   * @param legIndex
   * @param fxRate   Complete FX rate string, for example, "EUR/USD CAN"
   */
  @Override
  public void setFxRate(int legIndex, String fxRate)
  {
    // does nothing
  }

  /**
   * Set the execution destination and strategy for the underlying object so that its behaviour can be modified.
   * @param destName name of the destination as a String
   * @param strategyName name of the algo strategy as a String
   */
  @Override
  public void setDestinationAndStrategy (String destName, String strategyName)
  {
    // does nothing
  }

  @Override
  public void invalidatePricing()
  {
  }

  @Override
  public boolean isRequiresTopOfBook()
  {
    return requiresTopOfBook;
  }

  public void setRequiresTopOfBook(boolean requiresTopOfBook)
  {
    this.requiresTopOfBook = requiresTopOfBook;
  }

  @Override
  public boolean isRequiresDepthOfBook()
  {
    return requiresDepthOfBook;
  }

  public void setRequiresDepthOfBook(boolean requiresDepthOfBook)
  {
    this.requiresDepthOfBook = requiresDepthOfBook;
  }

  /**
   * Factory method; this default creates nothing.
   *
   * @return newly minted pair, or null
   */
  @Override
  public SyntheticSymbol createSyntheticSymbol()
  {
    return null;
  }

 public  void setExtraInfoEntries(List<OEDestinationExtraInfoEntry> entries)
  {
    // no-op
  }

  // FX won't in general be available
  public Optional<BigDecimal>[] getFxRates()
  {
   return null;
  }

  @Override
  public boolean isSuppressFXSubscriptions()
  {
    return suppressFxSubscriptions;
  }

  @Override
  public void setSuppressFXSubscriptions(boolean b)
  {
    this.suppressFxSubscriptions = b;
  }

  @Override
  public void fixupSyntheticSymbol(SyntheticSymbol syntheticSymbol)
  {
    // no-op
  }
}
