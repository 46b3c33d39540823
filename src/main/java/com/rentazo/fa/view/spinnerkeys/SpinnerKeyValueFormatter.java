package com.rentazo.fa.view.spinnerkeys;

import com.rentazo.fa.data.NumberFormatUtil;
import com.rentazo.fa.data.StrictRoundDecimalFormat;
import com.rentazo.fa.data.SymbolAttributeData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.TickIncrementAD;
import com.rentazo.fa.data.UniversalNumberFormat;
import com.rentazo.fa.data.spinnerkeys.IncrementType;

import java.text.NumberFormat;
import java.text.ParseException;

/**
 * SpinnerKeyValueFormatter provides formatting helper methods for the spinnerkeys package.
 */
public class SpinnerKeyValueFormatter
{

  /**
   * Stores a number format.
   */
  protected static volatile ThreadLocal<NumberFormat> numberFormatter = new ThreadLocal<NumberFormat>()
  {
    @Override
    protected NumberFormat initialValue()
    {
      // NumberFormat instances are not thread-safe, so each thread gets its own default-locale
      // instance, created on first use.
      return NumberFormat.getNumberInstance();
    }
  };

  /**
   * Stores a universal number format.
   */
  protected static volatile ThreadLocal<UniversalNumberFormat> universalNumberFormatter = new ThreadLocal<UniversalNumberFormat>()
  {
    @Override
    protected UniversalNumberFormat initialValue()
    {
      // One instance per thread. Its price bases and exchange flag persist between calls on that
      // thread, so every parser sets both first.
      return new UniversalNumberFormat(new StrictRoundDecimalFormat());
    }
  };

  /**
   * Formats the value for using within price level (embedding within text).
   *
   * @param editorMode value mode of the value to format
   * @param value      value to format
   * @return formatted string
   */
  public static String formatForEmbedding(final IncrementType editorMode, final Number value)
  {
    // Output is the mode's toString, a semicolon, then the value in the mode's suffix form. A size
    // multiple of 3 gives the mode text then ";3x". An unlisted mode yields only the prefix.
    StringBuilder rValue = new StringBuilder(editorMode.toString()).append(";");

    // value must be non-null; every branch dereferences or formats it.
    switch (editorMode)
    {
    case PRICE_FIXED:
      rValue.append(NumberFormatUtil.roundDoubleToDollarDisplay(value.doubleValue()));
      break;
    case PRICE_INCREMENT_MULTIPLIER:
      rValue.append(numberFormatter.get().format(value)).append("x");
      break;
    case PRICE_BASIS_POINTS:
      rValue.append(numberFormatter.get().format(value)).append("bps");
      break;
    case SIZE_FIXED:
      // Size modes print the truncated integer: 12.9 prints as 12.
      rValue.append(numberFormatter.get().format(value.intValue()));
      break;
    case SIZE_MULTIPLE:
      rValue.append(numberFormatter.get().format(value.intValue())).append("x");
      break;
    case SIZE_PERCENTAGE:
      rValue.append(numberFormatter.get().format(value.intValue())).append("%");
      break;
    default:
      break;
    }

    return rValue.toString();
  }

  /**
   * Formats the value for display.
   *
   * @param incrementType value mode of the value to format
   * @param value         value to format
   * @param symbolData    symbol data for price bases, tick increment and round lot size (if Null none is used)
   * @param orderPrice    order price used to look up the tick increment
   *
   * @return formatted string
   */
  public static String formatForDisplay(final IncrementType incrementType, final Number value,
      final SymbolData symbolData, final double orderPrice)
  {
    StringBuilder rValue = new StringBuilder();
    double incrValue;
    boolean displayCalculatedValue;

    // First switch on the primary modes for Price or Size
    switch (incrementType)
    {
    case PRICE_FIXED:
      // If we have the symbolData we can figure out the basis adjustments, otherwise we have no
      // idea and we have to go with it being a decimal price
      if (symbolData != null)
        rValue.append(NumberFormatUtil.roundDoubleToDollarDisplay(value.doubleValue(), symbolData.getServerPriceBase(),
            symbolData.getDisplayPriceBase()));
      else
        rValue.append(NumberFormatUtil.roundDoubleToDollarDisplay(value.doubleValue()));
      break;

    // Example: multiplier 3 with a tick of 0.01 prints the price for 0.03, then "(3x)". The tick
    // stays 0.01 when symbolData or its tick attribute is absent.
    case PRICE_INCREMENT_MULTIPLIER:// (value * tickIncrement) x multiplierFactor(i.e. 1.30x)
      // Price is total cents for items.
      displayCalculatedValue = true;

      // Have Symbol Data, so we can calculate it..
      incrValue = 0.01; // In case the value is not set we are going to default it since most products are in
      // penny increments;

      if (symbolData != null)
      {
        final TickIncrementAD tickIncrementAD = (TickIncrementAD) symbolData
            .getAttribute(3888);

        if (tickIncrementAD != null)
        {
          // A tick of zero or less suppresses the price, leaving only "3x".
          incrValue = tickIncrementAD.getDoubleValue(orderPrice);

          // If we have something to do a calculation with check things out.
          if (incrValue <= 0.0)
          {
            // Calculation an actual value for this as being zero is ludicrous.
            displayCalculatedValue = false;
          }
        }

        // Do a calculated value
        if (displayCalculatedValue)
        {
          rValue.append(NumberFormatUtil.roundDoubleToDollarDisplay(value.doubleValue() * incrValue,
              symbolData.getServerPriceBase(), symbolData.getDisplayPriceBase()));
        }
      }
      else
      {
        // Do a calculated value
        rValue.append(NumberFormatUtil.roundDoubleToDollarDisplay(value.doubleValue() * incrValue));
      }

      // if Multiplier was valid, then display it as well..
      if (displayCalculatedValue)
      {
        rValue.append("(").append(numberFormatter.get().format(value.intValue())).append("x)");
      }
      else
      // Otherwise just show multiplier
      {
        rValue.append(numberFormatter.get().format(value.intValue())).append("x");
      }

      break;

    case PRICE_BASIS_POINTS: // if in <basePoint> standard and doing a Basis Point<bps>
      rValue.append(numberFormatter.get().format(value)).append("bps");
      break;

    case SIZE_FIXED:
      rValue.append(numberFormatter.get().format(value.intValue()));
      break;

    case SIZE_MULTIPLE: // (pos/negative units that will only work with intergraded values) (value x
      // roundLotIncrement(if != 0)) x multiplierFactors(100)(i.e.1300x)
      if (symbolData != null)
      {
        // Assume we can calculate this
        displayCalculatedValue = true;
        double intValue = 0.0;

        // Get The AD attribute and verify if we have a valid roundLotIncrement
        final SymbolAttributeData symbolAttributeData = symbolData.getAttribute(2352);

        // The attribute value is cast to Long; a value of another type throws ClassCastException.
        // Absent or zero falls back to the multiplier alone.
        if ((symbolAttributeData != null) && ((Long) symbolAttributeData.getValue()).longValue() != 0)
        {
          // We are getting the roundLotIncrement asking for the whole rather then fractional
          // amount so we don't have to deal with having to recalculate. No need to reconversion so
          // we take the long value as a double.
          intValue = ((Long) symbolAttributeData.getValue()).longValue();
        }
        else
        {
          displayCalculatedValue = false;
        }

        // Do a calculated value
        if (displayCalculatedValue)
        {
          // Example: 100 and multiplier 13 give "1300(13x)"; the int cast truncates the product.
          rValue.append((int) (intValue * value.doubleValue())).append(
              "(" + numberFormatter.get().format(value)).append("x)");
        }
        else
        // Otherwise just show multiplier
        {
          rValue.append(numberFormatter.get().format(value)).append("x");
        }
      }
      else
      {
        // Without symbolData no multiplier base is known, so only the multiplier is shown.
        rValue.append(numberFormatter.get().format(value.intValue())).append("x");
      }
      break;

    case SIZE_PERCENTAGE:
      rValue.append(numberFormatter.get().format(value.intValue())).append("%");
      break;

    default:
      break;
    }

    return rValue.toString();
  }

  /**
   * Formats the value for display.
   *
   * @param editorMode value mode of the value to format
   * @param value      value to format
   * @return formatted string
   */
  public static String formatForDisplay(final IncrementType editorMode, final Number value, final int serverPriceBase,
      int displayPriceBase, double priceIncrement, double roundLotIncrement)
  {
    StringBuilder rValue = new StringBuilder();

    switch (editorMode)
    {
    case PRICE_FIXED:
      rValue.append(NumberFormatUtil.roundDoubleToDollarDisplay(value.doubleValue(), serverPriceBase, displayPriceBase));
      break;
    case PRICE_INCREMENT_MULTIPLIER: // value * tickIncrement
      // Price is total cents for items.
      if (priceIncrement > 0)
      {
        // Only a positive priceIncrement produces a price; zero or negative shows the multiplier
        // alone.
        rValue.append(NumberFormatUtil.roundDoubleToDollarDisplay(value.doubleValue() * priceIncrement, serverPriceBase,
            displayPriceBase));
        rValue.append("(").append(numberFormatter.get().format(value.intValue())).append("x)");
      }
      else
      {
        rValue.append(numberFormatter.get().format(value.intValue())).append("x");
      }
      break;
    case PRICE_BASIS_POINTS:
      rValue.append(numberFormatter.get().format(value)).append("bps");
      break;
    case SIZE_FIXED:
      rValue.append(numberFormatter.get().format(value.intValue()));
      break;
    case SIZE_MULTIPLE: // value * roundLotIncrement
      // No fallback here: a roundLotIncrement of 0 with multiplier 3 prints "0(3x)".
      rValue.append(numberFormatter.get().format(roundLotIncrement * value.intValue()));
      rValue.append("(" + numberFormatter.get().format(value.intValue())).append("x)");
      break;
    case SIZE_PERCENTAGE:
      rValue.append(numberFormatter.get().format(value.intValue())).append("%");
      break;
    default:
      break;
    }

    return rValue.toString();
  }

  /**
   * Formats the value for editing.
   *
   * @param editorMode value mode of the value to format
   * @param value      value to format
   * @return formatted string
   */
  public static String formatForEditing(final IncrementType editorMode, final Number value)
  {
    StringBuilder rValue = new StringBuilder();

    switch (editorMode)
    {
    case PRICE_FIXED:
      rValue.append(NumberFormatUtil.roundDoubleToDollarDisplay(value.doubleValue()));
      break;
    case PRICE_INCREMENT_MULTIPLIER:
      // This base-less form divides by 100. For 3 it prints the price for 0.03, then "(3X)". The
      // four-argument form prints just "3x".
      rValue.append(NumberFormatUtil.roundDoubleToDollarDisplay(value.doubleValue() / 100.0));// divided by
      // percentFactor (100)
      rValue.append("(").append(numberFormatter.get().format(value)).append("X)");
      break;
    case PRICE_BASIS_POINTS:
      rValue.append(numberFormatter.get().format(value)).append("bps");
      break;
    case SIZE_FIXED:
      rValue.append(numberFormatter.get().format(value.intValue()));
      break;
    case SIZE_MULTIPLE:
      rValue.append(numberFormatter.get().format(value.intValue())).append("x");
      break;
    case SIZE_PERCENTAGE:
      rValue.append(numberFormatter.get().format(value.intValue())).append("%");
      break;
    default:
      break;
    }

    return rValue.toString();
  }

  public static String formatForEditing(IncrementType editorMode, Number value, SymbolData symbolData)
  {
    if (symbolData != null)
    {
      // Without symbolData the base-less form applies, and its multiplier text differs from the
      // price-base form.
      return formatForEditing(editorMode, value, symbolData.getServerPriceBase(), symbolData.getDisplayPriceBase());
    }
    else
    {
      return formatForEditing(editorMode, value);
    }
  }

  /**
   * Formats the value for editing.
   *
   * @param editorMode       value mode of the value to format
   * @param value            value to format
   * @param serverPriceBase  server price base
   * @param displayPriceBase display price base
   * @return formatted string
   */
  public static String formatForEditing(final IncrementType editorMode, final Number value, final int serverPriceBase,
      final int displayPriceBase)
  {
    final StringBuilder rValue = new StringBuilder();

    switch (editorMode)
    {
    case PRICE_FIXED:
      rValue.append(NumberFormatUtil.roundDoubleToDollarDisplay(value.doubleValue(), serverPriceBase, displayPriceBase));
      break;
    case PRICE_INCREMENT_MULTIPLIER:
      // Prints e.g. "3x", which commitEdit's multiplier patterns read back as 3.
      rValue.append(numberFormatter.get().format(value)).append("x");
      break;
    case PRICE_BASIS_POINTS:
      rValue.append(numberFormatter.get().format(value)).append("bps");
      break;
    case SIZE_FIXED:
      rValue.append(numberFormatter.get().format(value.intValue()));
      break;
    case SIZE_MULTIPLE:
      rValue.append(numberFormatter.get().format(value.intValue())).append("x");
      break;
    case SIZE_PERCENTAGE:
      rValue.append(numberFormatter.get().format(value.intValue())).append("%");
      break;
    default:
      break;
    }
    return rValue.toString();

  }

  /**
   * Gets the universal number format instance
   */
  public static UniversalNumberFormat getUniversalFormatter()
  {
    // Returns the calling thread's shared instance. Its settings are whatever the last caller on
    // this thread left.
    return universalNumberFormatter.get();
  }

  /**
   * Gets the number format instance
   */
  public static NumberFormat getNumberFormatter()
  {
    return numberFormatter.get();
  }

  /**
   * Returns correct value for the key to put into the spinner based on its ValueMode
   *
   * @param parseText
   */
  public static Number getNumberForSpinner(final IncrementType iType, final int serverPriceBase, final int displayPriceBase,
      String parseText) throws ParseException
  {
    Number numValue = 0;
    final UniversalNumberFormat uniFormat;

    // The default branch, written first, covers PRICE_FIXED and every unlisted mode. Only it
    // allows exchange formats.
    switch (iType)
    {
    default:
      uniFormat = getUniversalFormatter();
      uniFormat.setPriceBases(serverPriceBase, displayPriceBase);
      uniFormat.setExchangeFormatAllowed(true);
      // Unlike commitEdit, no sign or suffix is stripped, no absolute value is taken and fixed
      // prices are not scaled by 100.
      numValue = uniFormat.parse(parseText);
      break;

    case PRICE_INCREMENT_MULTIPLIER:
    case PRICE_BASIS_POINTS:
      uniFormat = getUniversalFormatter();
      uniFormat.setPriceBases(serverPriceBase, displayPriceBase);
      uniFormat.setExchangeFormatAllowed(false);
      numValue = uniFormat.parse(parseText);
      break;

    case SIZE_FIXED:
    case SIZE_MULTIPLE:
    case SIZE_PERCENTAGE:
      // NumberFormat.parse(String) stops at the first unreadable character, so "25x" returns 25.
      // It throws ParseException only when nothing is read.
      numValue = getNumberFormatter().parse(parseText);
      break;
    }

    return numValue;

  }

}
