package com.rentazo.fa.data.tm.debug.log;

import java.time.LocalTime;

/**
 * Represents a named value for use with metric styled data.  Such as memory or performance
 * counters.
 */
public class NamedDoubleEventValue extends DoubleEventValue {
  /**
   * Labels the series this reading belongs to, e.g. a memory metric. Time and value go to the
   * superclass.
   */
  final String name;

  public NamedDoubleEventValue(String name, LocalTime localTime, Double value) {
    super(localTime, value);
    this.name = name;
  }

  public String getName() {
    return name;
  }
}
