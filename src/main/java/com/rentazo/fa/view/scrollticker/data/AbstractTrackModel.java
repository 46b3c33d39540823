/*
 * Static helpers for ticker track code: they turn two-dimensional field data into nested Vectors
 * with nulls and empty rows dropped, read typed values out of symbol attribute data by casting to
 * the concrete attribute class, order rectangles by x, and capture the screen devices once when
 * the class loads. getAttributeData also acts as a subscription trigger: on a miss it asks the
 * symbol to subscribe the field and returns null, so the value only arrives later. The only shared
 * state is the static device list.
 */
package com.rentazo.fa.view.scrollticker.data;

import com.rentazo.fa.data.DoubleAD;
import com.rentazo.fa.data.FieldID;
import com.rentazo.fa.data.FieldIDList;
import com.rentazo.fa.data.LongAD;
import com.rentazo.fa.data.NumberFormatUtil;
import com.rentazo.fa.data.PriceAD;
import com.rentazo.fa.data.StringAD;
import com.rentazo.fa.data.SymbolAttributeData;
import com.rentazo.fa.data.SymbolData;

import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;

public class AbstractTrackModel {

  /**
   * Builds new Vectors and drops null cells, then drops any row left empty, so result row indices
   * can shift; e.g. {{a, null}, {null}, {b}} becomes [[a], [b]].
   */
  public static List<List<Object>> arrayToVector(Object[][] array) {
    List<List<Object>> aVector;
    List<Object> currRow;
    Object fid;

    aVector = new Vector<List<Object>>();

    for (int x = 0, numRows = array.length; x < numRows; x++) {
      currRow = new Vector<Object>();
      for (int y = 0, numCols = array[x].length; y < numCols; y++) {
        fid = array[x][y];
        if (fid != null) {
          currRow.add(fid);
        }
      }
      if (currRow.size() > 0) {
        aVector.add(currRow);
      }
    }

    return aVector;
  }

  /**
   * Same filtering rule as arrayToVector but over lists; the input lists are only read, and fresh
   * Vectors are returned.
   */
  public static List<List<Object>> removeNulls(List<List<Object>> nullVector) {
    List<List<Object>> nullFree;
    List<Object> tempRow;
    List<Object> colVector;
    Object obj;

    nullFree = new Vector<List<Object>>();
    for (int rows = 0, numRows = nullVector.size(); rows < numRows; rows++) {
      tempRow = new Vector<Object>();
      colVector = nullVector.get(rows);
      for (int cols = 0, numCols = colVector.size(); cols < numCols; cols++) {
        obj = colVector.get(cols);
        if (obj != null) {
          tempRow.add(obj);
        }
      }
      if (tempRow.size() > 0) {
        nullFree.add(tempRow);
      }
    }
    return nullFree;
  }

  /**
   * On a miss, returns null after asking symData to subscribe to the field's FieldID, so callers
   * must handle null and read again once data has arrived.
   */
  public static SymbolAttributeData getAttributeData(SymbolData symData,
      int fieldConstant) {
    SymbolAttributeData attributeData;
    FieldID fid;

    attributeData = symData.getAttribute(fieldConstant);
    if (attributeData == null) {
      fid = FieldIDList.get(fieldConstant);
      symData.subscribeFID(fid);
    }
    return attributeData;
  }

  /**
   * Any failure, including a null or non-DoubleAD attribute, is caught and printed, and 0 is
   * returned.
   */
  public static double getDoubleValue(SymbolAttributeData attributeData) {
    double value = 0;

    try {
      value = ((DoubleAD) attributeData).getDoubleValue();
    } catch (Exception e) {
      e.printStackTrace();
    }
    return value;
  }

  /**
   * No guard here: a non-StringAD attribute throws ClassCastException and a null attribute throws
   * NullPointerException.
   */
  public static String getStringValue(SymbolAttributeData attributeData) {
    StringAD valueAD;

    valueAD = (StringAD) attributeData;

    return valueAD.getValue().toString();
  }

  public static double getPriceValue(SymbolData symData,
      SymbolAttributeData attributeData) {
    PriceAD valueAD;
    int serverPriceBase, displayPriceBase;

    valueAD = (PriceAD) attributeData;
    // Both bases fall back to 22 when symData is null; NumberFormatUtil then converts the raw long
    // from the server base to the display base.
    serverPriceBase = displayPriceBase = 22;

    if (symData != null) {
      serverPriceBase = symData.getServerPriceBase();
      displayPriceBase = symData.getDisplayPriceBase();
    }

    return NumberFormatUtil.getDoubleValue(valueAD.getLongValue(),
        serverPriceBase, displayPriceBase);
  }

  public static long getLongValue(SymbolAttributeData attributeData) {
    LongAD valueAD;

    valueAD = (LongAD) attributeData;
    return valueAD.getLongValue();
  }

  /**
   * Orders only by x, so rectangles with equal x compare as 0 whatever their width or y; any
   * non-Rectangle argument throws ClassCastException.
   */
  public static final Comparator<Object> rectangleComparator = new Comparator<Object>() {
    public int compare(Object o1, Object o2) {
      Rectangle rect1, rect2;

      rect1 = (Rectangle) o1;
      rect2 = (Rectangle) o2;

      if (rect1.getX() > rect2.getX()) {
        return 1;
      } else if (rect1.getX() < rect2.getX()) {
        return -1;
      } else {
        return 0;
      }
    }
  };

  /**
   * Queries the local graphics environment on each call; in a headless environment
   * getScreenDevices throws HeadlessException, which would also fail loading the static list
   * below.
   */
  public static GraphicsDevice[] getScreenDeviceList() {
    return GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices();
  }

  // STATIC MEMBERS
  public static GraphicsDevice[] graphicsDeviceList = getScreenDeviceList();

}
