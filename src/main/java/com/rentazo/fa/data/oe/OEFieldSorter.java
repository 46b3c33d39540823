package com.rentazo.fa.data.oe;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * OEFieldSorter is a Comparator that sorts fields either alphanumerically
 * by their name or numerically by their ID.
 */
public class OEFieldSorter implements Comparator<OEField> {

  public final static int FIELD_NAME = 3;

  public final static int FIELD_NAME_IGNORE_CASE = 4;

  public final static int FIELD_ID = 5;

  private int sortType;

  /**
   * construct a new sorter
   */
  private OEFieldSorter(int sortType) {
    this.sortType = sortType;
  }

  /**
   * sorts the list using this sorting algorithm
   */
  public static void sort(List<OEField> fieldList, int sortType) {
    // The constructor is private, so a sorter exists only for the duration of this call.
    OEFieldSorter fieldSorter = new OEFieldSorter(sortType);
    Collections.sort(fieldList, fieldSorter);
  }

  /*
   * (non-Javadoc)
   * 
   * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
   */
  public int compare(OEField field1, OEField field2) {
    // An unknown sortType compares every pair as equal. Collections.sort is stable, so the list
    // then keeps its order.
    switch (sortType) {
    case FIELD_NAME: {
      String fieldNameText1 = OEField.getFieldNameText(field1.getID());
      String fieldNameText2 = OEField.getFieldNameText(field2.getID());
      return fieldNameText1.compareTo(fieldNameText2);
    }
    case FIELD_NAME_IGNORE_CASE: {
      String fieldName1 = OEField.getFieldNameText(field1.getID());
      String fieldName2 = OEField.getFieldNameText(field2.getID());
      return fieldName1.compareToIgnoreCase(fieldName2);
    }
    case FIELD_ID: {
      // Ascending by ID. The difference cannot overflow while both IDs are non-negative.
      return field1.getID() - field2.getID();
    }
    default:
      return 0;
    }
  }

}
