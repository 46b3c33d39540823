/*
 * Abstract base for a typed value tied to a non-null TMField, which can be added, formatted and
 * ordered. Subclasses supply getBasicValueType and add, and override the typed getters they
 * support; the getters they do not override throw. Display text, hash code and a BigDecimal form
 * are computed on first request and cached in volatile fields under a lock on the instance.
 * Equality and hashing use field, basic type and raw value. compareTo first places null or empty
 * values by a system property, then compares by type.
 */
package com.rentazo.fa.data.tm.calculator.value;

import com.google.common.base.Splitter;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.tm.field.TMField;
import com.rentazo.util.StringOut;
import com.rentazo.util.UserContext;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.Format;
import java.text.NumberFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

public abstract class CalculatorValue implements Comparable<CalculatorValue> {
  /**
   * Read from the system property SortNullAsBigger, true only when it is set to "true". It flips
   * the signs below, so null or empty values sort first by default and last when the property is
   * set.
   */
  private static final boolean IS_NULL_BIGGER = Boolean.getBoolean("SortNullAsBigger");
  private static final int SORT_AS_LESSER = IS_NULL_BIGGER ? 1 : -1;
  private static final int SORT_AS_GREATER = IS_NULL_BIGGER ? -1 : 1;

  public enum BasicValueType {
    BOOLEAN, DOUBLE, INTEGER, LONG, STRING, PORTFOLIO, NULL
  }

  public static final Splitter FRACTION_SPLITTER = Splitter.on('/');
  public static final int DEFAULT_PRICE_BASE = 22;
  static final String UNSUPPORTED_3P = "Class '%s' does not support operation '%s' on value '%s'";
  /**
   * Never null, enforced in the constructor; part of equality and hashing.
   */
  final TMField field;
  /**
   * Raw payload that may be null; the typed getters cast it to their own boxed type.
   */
  final Object value;
  /**
   * Lazy caches guarded by double-checked locking on this; 0 and null mean not yet computed, so a
   * hash that really is 0 is recomputed on each call.
   */
  volatile int hashCode;
  volatile String displayString;
  volatile BigDecimal bigDecimal;

  public CalculatorValue(TMField field, Object value) throws NullPointerException {
    Objects.requireNonNull(field, "field must not be null");
    this.field = field;
    this.value = value;
  }

  public abstract BasicValueType getBasicValueType();

  public abstract CalculatorValue add(CalculatorValue inValue);

  /**
   * Each typed getter throws UnsupportedOperationException naming the class, getter and value
   * unless a subclass overrides it; intValue and the other primitive forms below inherit this.
   */
  public Integer getInteger() {
    throw new UnsupportedOperationException(String.format(UNSUPPORTED_3P, this.getClass().getSimpleName(),
      "getInteger", String.valueOf(value)));
  }

  public Long getLong() {
    throw new UnsupportedOperationException(String.format(UNSUPPORTED_3P, this.getClass().getSimpleName(),
      "getLong", String.valueOf(value)));
  }

  public Double getDouble() {
    throw new UnsupportedOperationException(String.format(UNSUPPORTED_3P, this.getClass().getSimpleName(),
      "getDouble", String.valueOf(value)));
  }

  public Boolean getBoolean() {
    throw new UnsupportedOperationException(String.format(UNSUPPORTED_3P, this.getClass().getSimpleName(),
      "getBoolean", String.valueOf(value)));
  }

  public TMField getField() {
    return field;
  }

  public boolean isNumeric() {
    return false;
  }

  public boolean isNullOrEmpty() {
    return false;
  }

  public Format getFormat() {
    return getFormat(null);
  }

  public Format getFormat(UserContext userContext) {
    return field.getFormat(userContext);
  }

  public String getDisplayString() {
    return getDisplayString(null);
  }

  /**
   * The first call's user context decides the cached text; later calls with any other context
   * return that same string.
   */
  public String getDisplayString(UserContext userContext) {
    String result = displayString;
    if (result == null) {
      synchronized (this) {
        result = displayString;
        if (result == null) {
          displayString = result = calculateDisplayStringLazy(value, getFormat(userContext));
        }
      }
    }
    return result;
  }

  /**
   * Unboxes the typed getter, so a null raw value throws NullPointerException.
   */
  public int intValue() {
    return getInteger();
  }

  public long longValue() {
    return getLong();
  }

  public double doubleValue() {
    return getDouble();
  }

  public boolean booleanValue() {
    return getBoolean();
  }

  /**
   * A Date raw value is returned as is, and a Long is read as milliseconds since the epoch; any
   * other payload throws.
   */
  public Date getDate() {
    if (value instanceof Date) {
      return (Date) value;
    } else if (value instanceof Long) {
      Long timestamp = (Long) value;
      return new Date(timestamp);
    }
    throw new UnsupportedOperationException(String.format(UNSUPPORTED_3P, this.getClass().getSimpleName(),
      "getDate", String.valueOf(value)));
  }

  @Override
  public String toString() {
    return getDisplayString();
  }

  public Object getRawValue(){
    return this.value;
  }

  /**
   * Equal when field, basic type and raw value all match, the same three inputs hashCode uses, so
   * equal values hash alike.
   */
  @Override
  public boolean equals(Object obj) {
    if (obj == this) {
      return true;
    }

    if (!(obj instanceof CalculatorValue)) {
      return false;
    }

    CalculatorValue other = (CalculatorValue) obj;

    if (!other.getField().equals(field)) return false;
    if (!other.getBasicValueType().equals(getBasicValueType())) return false;
    if (!Objects.equals(other.getRawValue(), getRawValue())) return false;

    return true;
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      synchronized (this) {
        result = hashCode;
        if (result == 0) {
          hashCode = result = Objects.hash(field, getBasicValueType(), getRawValue());
        }
      }
    }
    return result;
  }

  /**
   * Null and empty values are settled first, then pairs that both have field ID 26 compare by
   * display string, then basic types compare by enum declaration order, with cross-type fallbacks
   * below.
   */
  @Override
  public int compareTo(CalculatorValue otherValue) {
    boolean otherIsNullOrEmpty = otherValue == null || otherValue.isNullOrEmpty();
    final boolean thisIsNullOrEmpty = isNullOrEmpty();
    if (thisIsNullOrEmpty && otherIsNullOrEmpty) {
      return 0;
    } else if (otherIsNullOrEmpty) {
      return SORT_AS_GREATER;
    } else if (thisIsNullOrEmpty) {
      return SORT_AS_LESSER;
    }

    int fid = this.getField().getID();
    // Applies only when both values carry field ID 26; otherwise the type-based rules below
    // decide.
    if (fid == 26) {
      int otherFid = otherValue.getField().getID();
      if (fid == otherFid) {
        return this.getDisplayString().compareTo(otherValue.getDisplayString());
      }
    }

    // Enum order ranks BOOLEAN lowest and NULL highest, so mismatched types that match none of the
    // branches below keep this ordinal difference.
    int result = this.getBasicValueType().
        compareTo(otherValue.getBasicValueType());

    if (result == 0) {
      // We are the same basic Value Type
      switch (this.getBasicValueType()) {
        case BOOLEAN:
          result = this.getBoolean().compareTo((Boolean) otherValue.getRawValue());
          break;
        case DOUBLE:
          // Doubles compare on compareValue, not on the raw double, so two values with the same
          // compareValue are equal here.
          result = Double.compare(((DoubleCalculatorValue) this).compareValue,
              ((DoubleCalculatorValue) otherValue).compareValue);
          break;
        case INTEGER:
          result = getInteger().compareTo(otherValue.getInteger());
          break;
        case LONG:
          result = getLong().compareTo(otherValue.getLong());
          break;
        case STRING:
        case PORTFOLIO:
          result = this.getDisplayString().compareToIgnoreCase(otherValue.getDisplayString());
          break;
        case NULL:
        default:
          break;
      }
    } else if (this.getRawValue() instanceof Number && otherValue.getRawValue() instanceof Number) {
      try {
        Number thisNumber = (Number) this.getRawValue();
        Number otherNumber = (Number) otherValue.getRawValue();
        result = new BigDecimal(thisNumber.toString()).compareTo(new BigDecimal(otherNumber.toString()));
      } catch (Exception e) {
        StringOut.printException(e);
      }
    } else if (this.getBasicValueType().equals(BasicValueType.STRING)) {
      String thisString = this.toString().trim();
      String otherString = otherValue.toString().trim();

      if (thisString.isEmpty() && !otherString.isEmpty()) return 1;
      else if (!thisString.isEmpty() && otherString.isEmpty()) return -1;
      result = this.toString().compareTo(otherValue.toString());
    } else if (otherValue.getBasicValueType().equals(BasicValueType.STRING)) {
      String thisString = this.toString().trim();
      String otherString = otherValue.toString().trim();

      if (thisString.isEmpty() && !otherString.isEmpty()) return 1;
      else if (!thisString.isEmpty() && otherString.isEmpty()) return -1;
      result = this.toString().compareTo(otherValue.toString());
    }
    return result;
  }

  public boolean isFraction() {
    return false;
  }

  /**
   * Null gives an empty string and a missing format gives toString. A format that rejects the
   * value's type with IllegalArgumentException also falls back to toString.
   */
  String calculateDisplayStringLazy(Object value, Format format) {
    if (value == null) {
      return "";
    }
    if (format == null) {
      return value.toString();
    }
    try {
      return format.format(value);
    } catch (IllegalArgumentException iae) {
      return value.toString();
    }
  }

  public int getPriceBase() {
    return DEFAULT_PRICE_BASE;
  }

  public boolean isPartQrtrFraction() {
    return false;
  }

  /**
   * Parses the value's text with a locale-independent number format. A parse failure yields 0, and
   * that 0 is cached.
   */
  public BigDecimal getBigDecimal() {
    BigDecimal result = bigDecimal;
    if (result == null) {
      synchronized (this) {
        result = bigDecimal;
        if (result == null) {
          try {
            // Locale.ROOT fixes '.' as the decimal point, and setParseBigDecimal makes parseObject
            // return a BigDecimal rather than a Long or Double. Format.parseObject(String) accepts
            // a leading numeric prefix, so "12.5x" yields 12.5. A null value is parsed as the text
            // "null" and fails.
            DecimalFormat decimalFormat = (DecimalFormat) NumberFormat.getNumberInstance(Locale.ROOT);
            decimalFormat.setParseBigDecimal(true);
            bigDecimal = result = (BigDecimal) decimalFormat.parseObject(String.valueOf(value));
          } catch (Exception e) {
            StringOut.printException(e);
            bigDecimal = result = BigDecimal.valueOf(0d);
          }
        }
      }
    }
    return result;
  }

  /**
   * Falls back to DEFAULT_PRICE_BASE when no symbol data is given; getDisplayPriceBase below does
   * the same for the display base.
   */
  public static int getServerPriceBase(SymbolData symbolData) {
    if (symbolData != null) {
      return symbolData.getServerPriceBase();
    }
    return DEFAULT_PRICE_BASE;
  }

  public static int getDisplayPriceBase(SymbolData symbolData) {
    if (symbolData != null) {
      return symbolData.getDisplayPriceBase();
    }
    return DEFAULT_PRICE_BASE;
  }
}
