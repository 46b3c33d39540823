/*
 * Each constant pairs a display label with a compiled regex for one memory figure in a log line,
 * and converts a captured number into a double. fromName finds a constant by its name.
 */
package com.rentazo.fa.data.tm.debug.log;

import com.google.common.base.Joiner;
import com.google.common.collect.ImmutableMap;

import java.util.Arrays;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public enum MemoryMetric {
  /**
   * In each regex, group 2 takes the digits after an opening parenthesis and group 3 takes the
   * bare number, which ends in K for PHYSICAL and AVAILABLE.
   */
  PHYSICAL("Total Physical Memory", "Total Physical Memory: (.*\\((\\d+)|(\\d+K))"),
  AVAILABLE("Total Available Memory", "Total Available Memory: (.*\\((\\d+)|(\\d+K))"),
  MIN("JAVA Min Heap (-Xms)", "JAVA Initial Memory.*: (.*\\((\\d+)|(\\d+))"),
  MAX("JAVA Max Heap (-Xmx)", "JAVA Max Memory.*: (.*\\((\\d+)|(\\d+))"),
  FREE("JAVA Free Memory", "JAVA Free Memory: (.*\\((\\d+)|(\\d+))");

  final String displayName;
  final String regex;
  final Pattern pattern;

  static final Joiner COMMA_JOINER = Joiner.on(',');
  /**
   * Keyed by toString(), which here is the constant name such as "MAX"; fromName returns null for
   * any other string.
   */
  private static final Map<String, MemoryMetric> NAME_MAP = Arrays.stream(MemoryMetric.values())
          .collect(Collectors.collectingAndThen(Collectors.toMap(l -> l.toString(), l -> l), ImmutableMap::copyOf));

  MemoryMetric(String displayName, String regex) {
    this.displayName = displayName;
    this.regex = regex;
    this.pattern = Pattern.compile(regex);
  }

  public String getDisplayName() {
    return this.displayName;
  }

  public Pattern getPattern() {
    return this.pattern;
  }

  /**
   * A trailing K is stripped and the number divided by 1000, so "2048K" gives 2.048. Other values
   * are divided by 1,000,000, so "536870912" gives 536.870912, and text that is not an integer
   * yields 0.0.
   */
  public Double getDoubleValue(String value) {
    try {
      if (value.endsWith("K")) {
        String numberValue = value.substring(0, value.length() - 1);
        return Long.valueOf(numberValue) / 1000.0;
      }
      return Long.valueOf(value) / 1000000.0;
    } catch (NumberFormatException e) {
      return 0.0;
    }
  }

  public static MemoryMetric fromName(String name) {
    return NAME_MAP.get(name);
  }

}
