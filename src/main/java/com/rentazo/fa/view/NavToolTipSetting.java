/*
 * Base for Navigator tool setting groups: it carries the layout ID, which subclasses set directly,
 * and defines inner mutable int and boolean wrappers whose toString gives the bare value, such as
 * "true" or "0".
 */
package com.rentazo.fa.view;

public class NavToolTipSetting {

  String layoutID;

  public NavToolTipSetting() {
    super();

  }

  public String getLayoutID() {
    return layoutID;
  }

  /**
   * As a non-static inner class, each instance needs an enclosing setting, so instances are
   * created as field initializers of one.
   */
  public class IntParameter {
    int value;

    public int getInteger() {
      return value;
    }

    /**
     * @param value the value to set
     */
    public void setIngteger(int value) {
      this.value = value;
    }

    @Override
    public String toString() {
      return String.valueOf(this.value);
    }
  }

  public class BoolParameter {
    boolean value = false;

    /**
     * @param value the value to set
     */
    public void setBool(boolean value) {
      this.value = value;
    }

    public boolean getBool() {
      return value;
    }

    @Override
    public String toString() {
      return String.valueOf(this.value);
    }
  }
}
