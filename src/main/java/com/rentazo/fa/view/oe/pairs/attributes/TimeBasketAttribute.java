/*
 * A basket attribute whose value lives in an NVTimeField. getValue reads the field, and setValue
 * writes the field and then stores the field's parsed value in the superclass. When the original
 * design is not used, the constructor builds the field's pattern from the locale and the
 * extra-info entry's type: a short time by default, short date with long time for type 2, and long
 * time for type 11. Types 2 and 11 also allow seconds and lose any trailing zone.
 * TimeValueTransformer converts between attribute values (string constants or Dates) and OE
 * strings, and NOW and CLOSE can be remapped through addTransformMapping.
 */
package com.rentazo.fa.view.oe.pairs.attributes;

import com.rentazo.fa.data.oe.OEDestinationExtraInfoEntry;
import com.rentazo.fa.view.common.ui.NVTimeField;
import com.rentazo.fa.view.oe.pairs.PairsValueTransformer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TimeBasketAttribute extends PairsBasketAttribute {
  public static final String NOW = "NOW";
  public static final String CLOSE = "CLOSE";

  NVTimeField field;
  OEDestinationExtraInfoEntry extraInfoEntry;
  private Map<String, String> mappings = new HashMap<String, String>();

  public TimeBasketAttribute(Integer ticketId, String name, String stringConstant, OEDestinationExtraInfoEntry extraInfoEntry) {
    this(ticketId, name, stringConstant, extraInfoEntry, false);
  }

  public TimeBasketAttribute(Integer ticketId, String name, String stringConstant, OEDestinationExtraInfoEntry extraInfoEntry,
      boolean useOriginalDesign) {
    super(ticketId, name);

    // Unless the original design is used, extraInfoEntry must be non-null because its type is read
    // below.
    if (useOriginalDesign) {
      field = new NVTimeField();
      field.setColumns(8);
    } else {
      SimpleDateFormat df = (SimpleDateFormat) SimpleDateFormat.getTimeInstance(DateFormat.SHORT);
      boolean allowSeconds = false;
      boolean useDate = false;
      String pattern = df.toPattern();

      switch (extraInfoEntry.getType()) {
        case 2:
          allowSeconds = true;
          useDate = true;
          df = (SimpleDateFormat) SimpleDateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.LONG);
          pattern = df.toPattern();

          // For a pattern such as "h:mm:ss a z", the last two characters are dropped, which gives
          // "h:mm:ss a".
          if (pattern.endsWith(" z") || pattern.endsWith(" Z")) {
            pattern = pattern.substring(0, pattern.length() - 2);
          }
          break;

        case 11:
          allowSeconds = true;
          df = (SimpleDateFormat) SimpleDateFormat.getTimeInstance(DateFormat.LONG);
          pattern = df.toPattern();

          // A trailing zone letter and its space are cut, as for type 2.
          if (pattern.endsWith(" z") || pattern.endsWith(" Z")) {
            pattern = pattern.substring(0, pattern.length() - 2);
          }
          break;

        default:
          break;
      }

      field = new NVTimeField(allowSeconds, pattern, useDate);
      // For example, "h:mm:ss a" has length 9, so the field gets 27 / 4 = 6 columns.
      field.setColumns((3 * pattern.length()) / 4); // scale the pattern length to leave room for blank spaces
    }

    if ((name != null) && (!name.isEmpty())) {
      // For example, the name "Start Time" gives "pairs.basket.attr.timefield.starttime".
      String componentName = "pairs.basket.attr.timefield." + name.toLowerCase();
      componentName = componentName.replace(" ", "");
      field.setName(componentName);
    }

    setComponent(field);

    field.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        // Typed input goes straight to the superclass, bypassing this class's setValue so the
        // field is not set again with its own value.
        TimeBasketAttribute.this.superSetValue(field.getValue());
      }
    });

    if (stringConstant != null) {
      addStringConstant(stringConstant);
    }

    // Runs even when the constant is null, and before the extra-info entry is stored and the
    // transformer is added.
    setValue(stringConstant);

    setExtraInfoEntry(extraInfoEntry);

    if (!useOriginalDesign) {
      addValueTransformer(new TimeValueTransformer(this));
    }
  }

  protected void superSetValue(Object value) {
    super.setValue(value);
  }

  public Object getValue() {
    return field.getValue();
  }

  public void setValue(Object value) {
    field.setValue(value);
    // The superclass gets what the field holds after parsing, not the raw argument.
    super.setValue(field.getValue());
  }

  @Override
  public void setValueQuietly(Object value) {
    field.setValue(value);
    // Unlike setValue, this passes the field's text rather than its parsed value.
    super.setValueQuietly(field.getTextValue());
  }

  public void addTransformMapping(String key, String value) {
    // Mappings are read only for the NOW and CLOSE constants in TimeValueTransformer.
    mappings.put(key, value);
  }

  public void addStringConstant(String str) {
    field.addStringConstant(str);
  }

  public List<String> getStringConstants() {
    return field.getStringConstants();
  }

  public OEDestinationExtraInfoEntry getExtraInfoEntry() {
    return extraInfoEntry;
  }

  public void setExtraInfoEntry(OEDestinationExtraInfoEntry extraInfoEntry) {
    this.extraInfoEntry = extraInfoEntry;
  }

  public boolean isAllowBlank() {
    return field.isAllowBlank();
  }

  public void setAllowBlank(boolean allowBlank) {
    field.setAllowBlank(allowBlank);
  }

  public class TimeValueTransformer extends PairsValueTransformer {
    TimeBasketAttribute attribute;

    public TimeValueTransformer(TimeBasketAttribute attribute) {
      this.attribute = attribute;
    }

    public Object getOEValue(Object attrValue) {
      String oeValue = null;

      if (attrValue == null) {
        return oeValue;
      }

      // NOW and CLOSE are sent as they are or as their mapped value, so with NOW mapped to "X",
      // "X" is sent; any other string constant gives null.
      if (attribute.getStringConstants().contains(attrValue)) {
        if ((attrValue.equals(NOW)) || (attrValue.equals(CLOSE))) {
          String mappedValue = mappings.get(attrValue);

          if (mappedValue != null) {
            attrValue = mappedValue; // send alternate mapping
          }
          return attrValue;
        } else {
          oeValue = null;
        }
      } else if (attrValue instanceof Date) {
        // Dates are formatted to the OE string using the extra-info entry.
        oeValue = PairsAttribute.getOEStringFromDate(attribute.getExtraInfoEntry(), (Date) attrValue);
      }

      return oeValue;
    }

    public Object getAttributeValue(Object oeValue) {
      Object attrValue = null;

      if (oeValue == null) {
        // An absent OE value maps to the first string constant, or to null when there are none.
        if (attribute.getStringConstants().size() > 0) {
          return attribute.getStringConstants().get(0);
        }
      } else {
        if (oeValue instanceof String) {
          if (attribute.getStringConstants().contains(oeValue)) {
            attrValue = oeValue;
          } else {
            // A string that is not a constant is parsed to a Date through the extra-info entry. A
            // non-String value gives null.
            attrValue = PairsAttribute.getDateFromOEString(attribute.getExtraInfoEntry(), (String) oeValue);
          }
        }
      }

      return attrValue;
    }
  }
}
