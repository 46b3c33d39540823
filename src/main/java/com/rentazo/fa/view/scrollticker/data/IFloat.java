/*
 * Float that keeps its previous value next to the current one, so readers can blend between the
 * two with an interpolation factor.
 */
package com.rentazo.fa.view.scrollticker.data;

public class IFloat {
  private float value, last;

  public IFloat() {
    this(0.0f);
  }

  public IFloat(float newValue) {
    last = newValue;
    value = newValue;
  }

  public void setValue(float newValue) {
    last = value;
    value = newValue;
  }

  /**
   * Linear blend: 0 gives last, 1 gives value; e.g. last 10, value 20, interpolation 0.25 gives
   * 12.5.
   */
  public float getValue(float interpolation) {
    return ((value - last) * interpolation + last);
  }

  public float getValue() {
    return (getValue(1.0f));
  }

  /**
   * Sets both values so the next interpolation starts with no jump.
   */
  public void resetValue(float resetValue) {
    last = value = resetValue;
  }
}
