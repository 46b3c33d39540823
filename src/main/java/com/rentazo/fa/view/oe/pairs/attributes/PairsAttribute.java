/*
 * Holds one named attribute value of a pairs ticket, tells listeners keyed by its ticket id when
 * that value changes, and converts between the value and OE message fields. setValue compares the
 * old and new values and fires PairsAttributeChangeEventManager only on a real change, while
 * setValueQuietly, defaultValue and copyTo write the field without notifying. An optional
 * PairsValueTransformer sits between the attribute value and the OE value: getOEValue and
 * getOEField apply it on the way out, and setValueFromOE applies it on the way in. Static helpers
 * coerce any object to String, Integer, Long, Double or BigDecimal, and format or parse dates in
 * America/New_York time according to the entry type.
 */
package com.rentazo.fa.view.oe.pairs.attributes;

import com.rentazo.fa.data.StrictRoundDecimalFormat;
import com.rentazo.fa.data.oe.OEDestinationExtraInfoEntry;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldBigInteger;
import com.rentazo.fa.data.oe.OEFieldDouble;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.view.oe.pairs.PairsAttributeChangeEventManager;
import com.rentazo.fa.view.oe.pairs.PairsValueTransformer;
import com.rentazo.util.StringOut;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/*
 * Base pairs attribute that incorporates the basic functionality necessary to support the pairs trading model
 */

public class PairsAttribute
{
 /**
  * Shared logger used by the static parse helpers when text cannot be read as a Long or an
  * Integer.
  */
 public static final Logger log = LoggerFactory.getLogger(PairsAttribute.class);
 /**
  * Popup help item that PairsLegAttribute.getPopupHelp puts first in a locked attribute's choices;
  * selecting it unlocks the attribute.
  */
 public static final String UNLOCK = "Unlock";
 
 // Members
 private int ticketId = 0;
 /**
  * Field id stamped on every OEField built by getOEField; it stays 0 until it is set.
  */
 private int oeId = 0;
 
 private String name;
 private String displayLabel = null;
 /**
  * Raw attribute value of any type; the numeric getters coerce it anew on each call, and setValue
  * compares it with equals.
  */
 private Object value;
 private boolean editable = true;
 private boolean enabledForMessage = true; 
 private boolean sendHeadAttrInLegMessage = true;

 // Value transformer is used to make conversions between OE value and attribute value
 private PairsValueTransformer valueTransformer;
 
 // If set to true, attribute values corresponding to an OE field that is missing from a message are set to null.
 // False by default.
 private boolean loadNullAttrValueIfMissingOEFieldInMessage;

 /**
  * The lock flags are only stored here; PairsLegAttribute offers an Unlock choice when both
  * isLockable and isLocked are true.
  */
 private boolean isLockable = false;
 private boolean isUnLockable = true;
 private boolean isLocked = false;
 
 /**
  * True only while an unlock notification is in progress, so listeners can tell an unlock apart
  * from an ordinary value change.
  */
 private boolean isUnlockEvent = false;
 
 /**
  * Created lazily by putCustomData, so it stays null until the first entry is stored.
  */
 private HashMap<String,Object> customData = null;

 /**
  * Scale given to every BigDecimal that getBigDecimal produces, so "2.5" becomes
  * 2.500000000000000.
  */
 private static final int DEFAULT_SCALE = 15;

 // Constructor
 public PairsAttribute (Integer tickId, String attrName)
 {
  super();
  // A null ticket id leaves ticketId at 0, and 0 is then the key used for change notifications.
  if (tickId != null) {
    ticketId = tickId.intValue();
  }
  name = attrName;
 }
 
 /**
  * Copies every setting onto a copy that is already constructed and returns it. The value and the
  * transformer are shared by reference, and no change event fires because value is assigned
  * directly; customData and the unlock-event flag are not carried over.
  */
 protected PairsAttribute copyTo(PairsAttribute copy) 
 {
   copy.setTicketId(getTicketId());
   copy.setName(getName());
   copy.setDisplayLabel(getDisplayLabel());
   copy.setOeId(getOeId());
   copy.setEditable(isEditable());
   copy.setEnabledForMessage(isEnabledForMessage());
   copy.setSendHeadAttrInLegMessage(isSendHeadAttrInLegMessage());
   copy.addValueTransformer(getValueTransformer());
   copy.setLoadNullAttrValueIfMissingOEFieldInMessage(isLoadNullAttrValueIfMissingOEFieldInMessage());
   copy.setLockable(isLockable());
   copy.setUnLockable(isUnLockable());
   copy.setLocked(isLocked());
   
   copy.value = value;

   return copy;
 }

 public int getTicketId() { return ticketId; }
 public void setTicketId (int newTicket) {
   ticketId = newTicket;
 }

 public int getOeId() { return oeId; }
 public void setOeId (int newOeId) {
   oeId = newOeId;
 }

 public String getName() {  return name; }
 public void setName (String newName) {  name = newName; }
 
 public String getDisplayLabel() {  return displayLabel; }
 public void setDisplayLabel(String newLabel) {  displayLabel = newLabel; }


 // Value is the object this pair represents
 public Object getValue()
 {
   return value;
 }

 /**
  * Two nulls count as unchanged; otherwise equals decides, so an Integer 5 replacing a Long 5
  * counts as a change and fires. The field is written before the event fires, so listeners read
  * the new value.
  */
 public void setValue(Object newValue)
 {
   // Determine whether the value changes
   boolean changed = false;
   if (value == null) {
     if (newValue != null) changed=true;
   } else if (newValue == null) {
     changed=true;
   } else {
     changed = !value.equals(newValue);
   }
   // Set new
   value = newValue;

   // Do the propagation if it is different
   if (changed) fireValueChanged();
 }

 /**
  * Can be called directly to make listeners re-read the value even when setValue saw no change.
  */
 public void fireValueChanged() {
   PairsAttributeChangeEventManager.notifyListeners(getTicketId(), this);
 }
 
 /**
  * Writes the value with no change check and no notification; setValueFromOE and the leg copy path
  * use it.
  */
 public void setValueQuietly(Object newValue) {
   value = newValue;
 }
 
  // 
  // Convenience conversion methods
  //

  public String getStringValue() { return toStringValue(getValue()); }

  public Integer getIntegerValue() { return toIntegerValue(getValue()); }

  public Long getLongValue() { return toLongValue(getValue()); }

  public Double getDoubleValue() { return toDoubleValue(getValue()); }

  public BigDecimal getBigDecimal() 
  { 
    // Goes through the value's toString, so a Double 0.1 yields 0.100000000000000 and not the
    // binary expansion of the double.
    return (value==null)? null : getBigDecimal(getStringValue()); 
  }

  /**
   * Prints a message and returns null when the BigDecimal constructor rejects the text, for
   * example "abc".
   */
  private static BigDecimal getBigDecimal(String value) 
  {
    BigDecimal toReturn = null;
    try {
      toReturn = new BigDecimal(value).setScale(PairsAttribute.DEFAULT_SCALE, RoundingMode.HALF_UP);
    }
    catch (Exception ex) {
      StringOut.println("PairAttribute.getBigDecimal - Cannot convert '" + value + "' to number");
    }

    return toReturn;
  }
  
  public static final String toStringValue (Object v) { 
    String str = null;
    if (v != null) str = v.toString();
    return str;
  }
  
  /**
   * A Long passes through unchanged, any other Number is narrowed with longValue (12.7 becomes
   * 12), and anything else is parsed from its trimmed text with the default-locale NumberFormat.
   * Null, blank text and unparseable text all give null.
   */
  public static final Long toLongValue (Object v) { 
    Long number = null;
    if (v != null) {
          long l = 0;
          if (v instanceof Long) {
            number = ((Long)v);
          } else if (v instanceof java.lang.Number) {
            l = ((Number)v).longValue();
            number = l;
          } else {
            String str = v.toString().trim();
            if (str != null && str.length()> 0) {           
              try {
                // NumberFormat.parse reads only a leading number, so "42abc" gives 42. Grouping
                // follows the default locale, so "1,234" gives 1234 where the comma is the
                // grouping separator.
                l = Long.valueOf(NumberFormat.getInstance().parse(str).longValue());
                number = l;
              } catch (ParseException pe) {
                log.error("Unable to parse value as a Long, "+v);
              }
              
            }
          }
          
    }
    return number;
  }

  /**
   * Uses the same rules as toLongValue but narrows to int, so a Long above Integer.MAX_VALUE wraps
   * around instead of failing.
   */
  public static final Integer toIntegerValue (Object v) {
    Integer number = null;
    if (v != null) {
          int i = 0;
          if (v instanceof Integer) {
            number = (Integer)v;
          } else if (v instanceof Number) {
            i = ((Number)v).intValue();
            number = i;
          } else {
            String str = v.toString().trim();
            if (str != null && str.length()> 0) {
              try {
                i = NumberFormat.getInstance().parse(str).intValue();
                number = i;
              } catch (ParseException pe) {
                log.error ("Unable to parse value '"+v+"' as an Integer ");
              }
              
            }
          }
          
    }
    return number;
  }

  /**
   * Uses the same rules as toLongValue but returns a Double; a parse failure is printed through
   * StringOut instead of being logged.
   */
  public static final Double toDoubleValue (Object v) {
    Double number = null;
    if (v != null) {
          double d = 0;
          if (v instanceof Double) {
            number = (Double)v;
          } else if (v instanceof Number) {
            d = ((Number)v).doubleValue();
            number = d;
          } else {
            String str = v.toString().trim();
            if (str != null && str.length()> 0) {
              try {
                d = NumberFormat.getInstance().parse(str).doubleValue();
                number = d;
              } catch (ParseException e) {
                StringOut.printException(e);
              } catch (NumberFormatException e){
                // ignored, the result stays null
              }
            }
          }
    }
    return number;
  }

  /**
   * Instance forms of the static converters, applied to the raw value field.
   */
  public final String toStringValue () {  return toStringValue(value); }

  public final Integer toIntegerValue () { return toIntegerValue(value); }
  
  public final Long toLongValue () { return toLongValue(value); }
  
  public final Double toDoubleValue () { return toDoubleValue(value); }



  // 
  // Date conversion methods
  //
  
  static final TimeZone easternTZ = TimeZone.getTimeZone("America/New_York");
   
  /**
   * The three formats are static and shared by every attribute; the static block pins them all to
   * America/New_York, so output does not depend on the machine's time zone.
   */
  private static SimpleDateFormat easternTZDateTimeFormat = new SimpleDateFormat("yyyyMMdd-HH:mm:ss");
  private static SimpleDateFormat easternTZTimeFormat = new SimpleDateFormat("HH:mm");
  private static SimpleDateFormat easternTZTimeWithSecondsFormat = new SimpleDateFormat("HH:mm:ss");

  static {
    easternTZDateTimeFormat.setTimeZone(easternTZ);
    easternTZTimeFormat.setTimeZone(easternTZ);
    easternTZTimeWithSecondsFormat.setTimeZone(easternTZ);
  }

  /**
   * Chooses the pattern from entry.getType(): 5 gives HH:mm, 11 gives HH:mm:ss, and any other type
   * gives yyyyMMdd-HH:mm:ss. Returns null when either argument is null or when formatting throws.
   */
  public static final String getOEStringFromDate(OEDestinationExtraInfoEntry entry, Date localDate) 
  {
    String oeValue = null;
    if (entry != null && localDate != null) {
      try {
        
        switch(entry.getType()) {
          case 5: {
            oeValue = easternTZTimeFormat.format(localDate);
            break;
          }
          case 11: {
            oeValue =  easternTZTimeWithSecondsFormat.format(localDate);
            break;
          }
          default: {
            oeValue =  easternTZDateTimeFormat.format(localDate);
            break;
          }
        }
        
      } catch (Exception e) {
        e.printStackTrace();
      }

    }
        return oeValue;
  }

  /**
   * Reverse of getOEStringFromDate, using the same type switch; the time-only patterns leave the
   * date fields at the SimpleDateFormat epoch defaults. Null, empty or unparseable input gives
   * null, and a failure also prints its stack trace.
   */
  public static final Date getDateFromOEString(OEDestinationExtraInfoEntry entry, String oeValue) 
  {
    Date localDate = null;
    if (entry!=null && oeValue!=null && oeValue.length()>0) {
      try {
        switch(entry.getType()) {
          case 5: {
            localDate =  easternTZTimeFormat.parse(oeValue);
            break;
          }
          case 11: {
            localDate =  easternTZTimeWithSecondsFormat.parse(oeValue);
            break;
          }
          default: {
            localDate =  easternTZDateTimeFormat.parse(oeValue);
            break;
          }
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return localDate;
  }

@Override
public String toString() {
    // Renders name=value, with line breaks in the name turned into spaces, or name=[null] when no
    // value is set.
    String str = getDebugName();
    if (getValue() != null) {
      str += "=" + getValue().toString();
    } else {
      str += "=[null]";
    }
    return str;
}

/**
 * Does nothing here; subclasses may throw IllegalStateException to reject their current state.
 */
public void validate() throws IllegalStateException {
  // Sub classes to implement any specific validation
} 

// issue other coding (e.g. deriving other values from this one) after a change
public void attributeChanged(PairsAttribute pairsAttribute) {}

/**
 * OE-side view of the value: the transformer's output when a transformer is set, otherwise the raw
 * value.
 */
public Object getOEValue() { 
  if (valueTransformer != null)
    return valueTransformer.getOEValue(getValue());
  return getValue();
}

// Allows to set all Attribute value from OE value 
public void setValueFromOE(Object oeValue, boolean doQuietly) {
  // Transform if necessary
  Object value = oeValue;
  // Inbound counterpart of getOEValue; doQuietly chooses between setValueQuietly and setValue,
  // which fires change events.
  if (valueTransformer != null) {
    value = valueTransformer.getAttributeValue(oeValue);
  }
  // Set it to attribute value
  if (doQuietly)
    this.setValueQuietly(value);
  else
    this.setValue(value);
  
}

/**
 * Builds the message field from the runtime type of the OE value: a Double gives OEFieldDouble, an
 * Integer or Long gives OEFieldLong, a byte[] gives OEFieldBigInteger, and anything else gives
 * OEFieldString through toString. With LongToStringValueTransformer, a Long 5 therefore becomes an
 * OEFieldString holding "5". A null OE value yields no field.
 */
public OEField getOEField() {
  // Make sure to transform back to OE value if necessary
  Object v = getOEValue();
  if (v == null) return null;
  OEField f = null;
  if (v instanceof Double) {
     f = new OEFieldDouble(this.getOeId(),((Double)v).doubleValue());
  } else if (v instanceof Integer) {
     f = new OEFieldLong(this.getOeId(),((Integer)v).intValue());
  } else if (v instanceof Long || v instanceof Integer) {
     f = new OEFieldLong(this.getOeId(),((Long)v).longValue());
  } else if (v instanceof byte[]) {
     f = new OEFieldBigInteger(this.getOeId(),(byte[])v);
  } else {
     f = new OEFieldString(this.getOeId(),v.toString());
  }
  return f;
}

/**
 * Fluent setters for building an attribute in a single chain; defaultValue, like setValueQuietly,
 * assigns without firing a change event.
 */
public PairsAttribute name(String n)  { 
  name = n; 
  return this;
}

public PairsAttribute displayLabel(String l)  { 
  displayLabel = l; 
  return this;
}

public PairsAttribute oeId(int id) {
  oeId = id; 
  return this;
}

public PairsAttribute defaultValue(Object value) { 
  this.value = value;
  return this;
}

// Accessor for editability
public boolean isEditable() {   return editable; }
public void setEditable(boolean isEditable) {   editable = isEditable;  }

// Accessor for enabledForMessage flag
public boolean isEnabledForMessage() {  return enabledForMessage; }
public void setEnabledForMessage(boolean enabled) {  enabledForMessage = enabled; }

// Accessor for sendHeadAttrInLegMessage flag
// This flag is applicable only to Head Attributes and allows to switch on/off sending of head attributes in the leg messages
public boolean isSendHeadAttrInLegMessage() {  return sendHeadAttrInLegMessage; }
public void setSendHeadAttrInLegMessage(boolean sendHeadAttrInLegMessage) { this.sendHeadAttrInLegMessage = sendHeadAttrInLegMessage; }


// Accessor for loadNullAttrValueIfMissingOEFieldInMessage flag
public boolean isLoadNullAttrValueIfMissingOEFieldInMessage() { return loadNullAttrValueIfMissingOEFieldInMessage; }
public void setLoadNullAttrValueIfMissingOEFieldInMessage(boolean loadNullAttrValueIfMissingOEFieldInMessage) {
                                                                                 this.loadNullAttrValueIfMissingOEFieldInMessage = loadNullAttrValueIfMissingOEFieldInMessage; }


// Accessors for value transformer (for transforming between attr value and OE value) 
public PairsValueTransformer getValueTransformer() { return valueTransformer; }
public void addValueTransformer(PairsValueTransformer valueTransformer) {
  this.valueTransformer = valueTransformer;
}

/**
 * Chainable form of addValueTransformer; passing null, or calling removeValueTransformer, makes
 * the OE value equal the attribute value.
 */
public PairsAttribute transform(PairsValueTransformer valueTransformer) {
  this.valueTransformer = valueTransformer;
  return this;
}

public void removeValueTransformer() {
  this.valueTransformer = null;
}

/**
 * Sends doubles as text and reads text back as a Double. A null or empty-text attribute gives a
 * null OE value. A Double is passed through an OEFieldDouble with id 0 and formatted without
 * grouping by the shared static format, while any other type goes out as its toString.
 */
public static class DoubleToStringValueTransformer extends PairsValueTransformer {
  protected static DecimalFormat format = new StrictRoundDecimalFormat(OEFieldDouble.NO_GROUP_NEGATIVE_AS_MINUS);
  public Object getOEValue(Object attrValue) {
    if (attrValue==null || attrValue.toString().isEmpty()) 
      return null;
    
    String returnStr = null;
    if (attrValue instanceof Double) {
      final OEFieldDouble doubleField = new OEFieldDouble(0, ((Double)attrValue).doubleValue());
      returnStr = format.format(doubleField.getDouble());
    } else {
      returnStr =  attrValue.toString();
    }
    return returnStr;
  }
  public Object getAttributeValue(Object oeValue)  {
    if (oeValue==null) return null;
    return toDoubleValue(oeValue);
  }
}

// Message transformers
public static class LongToStringValueTransformer extends PairsValueTransformer {
  /**
   * Unlike the Double and Integer transformers, this one sends an empty string out as an empty
   * string instead of null.
   */
  public Object getOEValue(Object attrValue) { 
    if (attrValue==null) return null;
    return attrValue.toString();
  }
  /**
   * Inbound text is parsed by toLongValue, so "7.9" becomes 7 and unparseable text becomes null.
   */
  public Object getAttributeValue(Object oeValue) { 
    if (oeValue==null) return null;
    return toLongValue(oeValue);
  }
}

/**
 * Empty text maps to a null OE value, and inbound text is parsed by toIntegerValue.
 */
public static class IntegerToStringValueTransformer extends PairsValueTransformer {
  public Object getOEValue(Object attrValue) {
    if (attrValue==null || attrValue.toString().isEmpty()) 
      return null;
    return attrValue.toString();
  }
  public Object getAttributeValue(Object oeValue) {
    if (oeValue==null) return null;
    return toIntegerValue(oeValue);
  }
}


/**
 * Maps between two parallel arrays by index, matching the whole toString exactly and
 * case-sensitively. With uiValues {"Buy","Sell"} and oeValues {"1","2"}, getOEValue("Sell") gives
 * "2" and getAttributeValue("2") gives "Sell"; a value with no match, or whose matching index has
 * no counterpart, comes back unchanged.
 */
public static class StringTransformer extends PairsValueTransformer{
  String[] uiValues;
  String[] oeValues;
  
  public StringTransformer(String [] uiVal, String[] oeVal) {
    super();
    uiValues=uiVal;
    oeValues=oeVal;
  }
  
  @Override
  public Object getOEValue(Object value) {
    if (value==null) return null;
    for (int i=0; i<uiValues.length; i++) {
      // The first matching index that has a counterpart wins, so a later duplicate entry is never
      // reached.
      if (uiValues[i].toString().compareTo(value.toString())==0) {
        if (oeValues.length>i) return oeValues[i];
      }
    }
    return value;
  }
  @Override
  public Object getAttributeValue(Object value) {
    if (value==null) return null;
    for (int i=0; i<oeValues.length; i++) {
      if (oeValues[i].toString().compareTo(value.toString())==0) {
        if (uiValues.length>i) return uiValues[i];
      }
    }
    return value;
  }
}

public boolean isLockable() {
  return isLockable;
}

public void setLockable(boolean isLockable) {
  this.isLockable = isLockable;
}

public boolean isUnLockable() {
  return isUnLockable;
}

public void setUnLockable(boolean isUnLockable) {
  this.isUnLockable = isUnLockable;
}

public boolean isLocked() {
  return isLocked;
}

public void setLocked(boolean isLocked) {
  this.isLocked = isLocked;
}

public boolean isUnlockEvent() {
    return isUnlockEvent;
}

public void setUnlockEvent(boolean isUnlockEvent) {
    this.isUnlockEvent = isUnlockEvent;
}

/**
 * Replaces CR and LF in the name with spaces so debug output stays on one line; the name must not
 * be null.
 */
public String getDebugName() { return getName().replace('\r',' ').replace('\n',' '); }

/**
 * Hook where subclasses release their resources; it is empty here.
 */
public void cleanup() {}

/**
 * True for a null value or for one whose text is empty, such as an empty String.
 */
public boolean isNullOrEmpty() {
  return value==null || value.toString().isEmpty();
}

/**
 * Free-form storage for each attribute; putting a repeated key replaces the earlier value.
 */
public void putCustomData(String key, Object value) {
  if (customData==null)
    customData = new HashMap<>();
  customData.put(key, value);
}

/**
 * Returns null both when the key is absent and when nothing has been stored yet.
 */
public Object getCustomData(String key) {
  Object value = null;
  if (customData!=null)
    value = customData.get(key);
  return value;
}

}
