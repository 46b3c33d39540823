/*
 * Maps IOI messages to table columns for a Glazed Lists table, driven by an array of field
 * headers: column i reads the message field whose id is in header i. Cell values are unwrapped by
 * the field's data type, and field 619's integer codes become localized labels. A column for id
 * 9998 with no message field is filled from IOITrade's tradeable check; that same check is the
 * only thing that makes a cell editable. The allowUnresolved flag is passed through to that check
 * and can be changed after construction.
 */
package com.rentazo.fa.view.ioi;

import ca.odell.glazedlists.GlazedLists;
import ca.odell.glazedlists.gui.AdvancedTableFormat;
import ca.odell.glazedlists.gui.WritableTableFormat;

import com.rentazo.fa.data.ioi.message.IOIField;
import com.rentazo.fa.data.ioi.message.IOIFieldCalendar;
import com.rentazo.fa.data.ioi.message.IOIFieldDouble;
import com.rentazo.fa.data.ioi.message.IOIFieldInteger;
import com.rentazo.fa.data.ioi.message.IOIFieldString;
import com.rentazo.fa.data.ioi.message.IOIMessage;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.StringOut;

import java.util.Comparator;

public class IOITableFormat implements AdvancedTableFormat<IOIMessage>, WritableTableFormat<IOIMessage> {
  public static final Integer BUY_INTEGER = 1;

  private static final ResourceHandler resourceBundle = ResourceManager.getResourceHandler("com.rentazo.fa.view.ioi.IOIBundle", IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
  private static final String SELL_STRING = resourceBundle.getResourceString("IOI_Sell");
  private static final String BUY_STRING = resourceBundle.getResourceString("IOI_Buy");
  private static final String CROSS_STRING = resourceBundle.getResourceString("IOI_Cross");
  private static final String SIDE_TRADE_STRING = resourceBundle.getResourceString("IOI_Side_Trade");
  private boolean allowUnresolved = false;

  /**
   * Column order of the table. getHeaderList returns this same array to callers.
   */
  private final IOIFieldHeader headerList[];

  /**
   * Constructor
   */
  public IOITableFormat(IOIFieldHeader[] headerList, boolean allowUnresolved) {
    this.headerList = headerList;
    this.allowUnresolved = allowUnresolved;
  }

  public Class<?> getColumnClass(int column) {
    IOIFieldHeader header = this.headerList[column];
    return header.getColumnClass();
  }

  /**
   * Every column uses natural ordering, so sorting relies on the values in a column being
   * Comparable with one another.
   */
  public Comparator<Comparable<?>> getColumnComparator(int column) {
    return GlazedLists.comparableComparator();
  }

  public int getColumnCount() {
    return headerList.length;
  }

  public String getColumnName(int column) {
    return this.headerList[column].getHeaderName();
  }

  /**
   * get the layout id of the specified column.
   */
  public String getColumnLayoutID(int column) {
    return this.headerList[column].getLayoutID();
  }

  /**
   * get the value at the specified column for the message; the side field is shown as text
   * and the tradeable pseudo field (9998) is computed from the message.
   */
  public Object getColumnValue(IOIMessage message, int column) {
    if (message == null) {
      return null;
    }
    Object value = null;
    IOIFieldHeader header = this.headerList[column];
    Integer fid = header.getFid();
    IOIField field = message.getField(fid);

    if (field != null) {
      switch (field.getDataType()) {
        case INT:
          IOIFieldInteger ioiInteger = (IOIFieldInteger) field;
          value = ioiInteger.getInteger();

          // Codes 1 to 4 become their localized labels; for example, 2 shows the sell text. Any
          // other code shows an empty string instead of the number.
          if (fid.intValue() == 619) {
            switch (ioiInteger.getInteger()) {
              case 1:
                value = BUY_STRING;
                break;
              case 2:
                value = SELL_STRING;
                break;
              case 3:
                value = CROSS_STRING;
                break;
              case 4:
                value = SIDE_TRADE_STRING;
                break;
              default:
                value = "";
                break;
            }
          }
          break;
        case STRING:
          IOIFieldString ioiString = (IOIFieldString) field;
          value = ioiString.getData();
          break;
        case DOUBLE:
          IOIFieldDouble ioiDouble = (IOIFieldDouble) field;
          value = ioiDouble.getDouble();
          break;
        case CALENDAR:
          IOIFieldCalendar ioiCalendar = (IOIFieldCalendar) field;
          // Calendar fields are returned as the field object itself, not unwrapped, so renderers
          // receive that type.
          value = ioiCalendar;
          break;
        default:
          // Unknown data types log a warning and leave the cell null.
          StringOut.println("warning slc-swic: field: " + field + " not coded.");
          break;
      } // switch
    } // if
    else {
      // Only a missing field with id 9998 gets a value; any other missing field yields null.
      if (fid.intValue() == 9998) {
        value = IOITrade.isMessageTradeable(this.allowUnresolved, message);
      }
    }
    return value;
  }

  /**
   * get the field at the specified column for the baseObject.
   */
  public IOIField getColumnField(IOIMessage message, int column) {
    IOIField field = null;

    IOIFieldHeader header = this.headerList[column];
    Integer fid = header.getFid();

    field = message.getField(fid);

    return field;
  }

  /**
   * Find the index of a column given the name of the column
   */
  public int getColumnIndexByName(String columnName) {
    // Returns -1 when no header matches, and the first case-insensitive match wins; for example,
    // "price" finds a header named "Price".
    int result = -1;

    for (int index = 0; index < getColumnCount(); index++) {
      if (columnName.equalsIgnoreCase(this.headerList[index].getHeaderName())) {
        result = index;
        break;
      }
    }

    return result;
  }

  public Integer getColumnIndexByFieldId(int fieldId) {
    // Null, not -1, signals no match, and the first header with the id wins.
    Integer columnIndex = null;

    for (int index = 0; index < getColumnCount(); index++) {
      IOIFieldHeader header = this.headerList[index];
      if (header.getFid() == fieldId) {
        columnIndex = index;
        break;
      }
    }
    return columnIndex;
  }

  public IOIFieldHeader getFieldHeader(int column) {
    IOIFieldHeader header = null;

    // Out-of-range columns yield null instead of throwing, and isEditable relies on that.
    if (column >= 0 && column < headerList.length) {
      header = headerList[column];
    }
    return header;
  }

  public IOIFieldHeader[] getHeaderList() {
    return headerList;
  }

  public boolean isEditable(IOIMessage message, int column) {
    boolean editable = false;

    IOIFieldHeader header = getFieldHeader(column);

    // Only the 9998 column is editable, and only for rows that IOITrade reports tradeable under
    // the current allowUnresolved setting.
    if (header != null && header.getFid().intValue() == 9998) {
      editable = IOITrade.isMessageTradeable(this.allowUnresolved, message);
    }
    return editable;
  }

  public IOIMessage setColumnValue(IOIMessage baseObject, Object editedValue, int column) {
    // The edited value is discarded and the same message is returned unchanged.
    return baseObject;
  }

  /**
   * Affects later value and editability checks; this method does not refresh cells already shown.
   */
  public void setAllowUnresolved(boolean allowUnresolved) {
    this.allowUnresolved = allowUnresolved;
  }
}
