/*
 * Comparison operators usable as predicates over two calculator values. Each delegates to
 * CalculatorValue.compareTo, so its null-first-or-last ordering and cross-type rules apply.
 * Entries are looked up by their description text through fromString.
 */
package com.rentazo.fa.data.tm.calculator.value;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import com.rentazo.util.function.BiPredicates;

import java.util.Arrays;
import java.util.Map;
import java.util.function.BiPredicate;

/**
 * Enumeration of comparison operators.
 *
 * Each entry has two descriptive identifiers: {@link #getDescription} and {@link #getOperator}.
 *
 * {@link #toString} yields the {@link #getDescription} form, and such strings may be
 * converted back to a CompareOperator entry using the static {@link #fromString} method.
 */
public enum CompareOperator implements BiPredicate<CalculatorValue, CalculatorValue> {
  GT_OP(">", "greater than",
      (v1, v2) -> v1.compareTo(v2) > 0),
  GTE_OP(">=", "greater than or equal",
      (v1, v2) -> v1.compareTo(v2) >= 0),
  LT_OP("<", "less than",
      (v1, v2) -> v1.compareTo(v2) < 0),
  LTE_OP("<=", "less than or equal",
      (v1, v2) -> v1.compareTo(v2) <= 0),
  EQ_OP("=", "equal",
      (v1, v2) -> v1.compareTo(v2) == 0),
  NEQ_OP("!=", "not equal",
      (v1, v2) -> v1.compareTo(v2) != 0),
  RANGE_OP("<>", "between",
      BiPredicates.and((v1, v2) -> v1.compareTo(v2) >= 0, (v1, v3) -> v1.compareTo(v3) <= 0));

  final String operator;
  final String description;
  final BiPredicate<CalculatorValue, CalculatorValue> predicate;

  /**
   * Keyed by description, so an exact lookup needs text such as "greater than", not ">".
   */
  private static final Map<String, CompareOperator> OPERATOR_DESCRIPTIONS =
      Arrays.stream(values())
          .collect(ImmutableMap.toImmutableMap(c -> c.getDescription(), c -> c));

  CompareOperator(String operator, String description,
                  BiPredicate<CalculatorValue, CalculatorValue> predicate) {
    this.operator = operator;
    this.description = description;
    this.predicate = predicate;
  }

  @Override
  public String toString() {
    return getDescription();
  }

  public String getOperator() {
    return operator;
  }

  public String getDescription() {
    return description;
  }

  /**
   * Null or blank input gives EQ_OP. Otherwise an exact description match is tried, then any
   * operator whose description starts with the key, ignoring case. A prefix can match several
   * entries: "less" matches both less than and less than or equal, and findAny does not promise
   * which. Symbol forms such as ">=" match no description and fall to EQ_OP.
   */
  public static CompareOperator fromString(String key) {
    if (Strings.nullToEmpty(key).trim().isEmpty()) {
      return EQ_OP;
    }

    CompareOperator compareOperator = OPERATOR_DESCRIPTIONS.get(key);
    if (compareOperator != null) return compareOperator;

    String lowerKey = key.toLowerCase();
    return Arrays.stream(values())
        .filter(o -> o.getDescription().toLowerCase().startsWith(lowerKey))
        .findAny()
        .orElse(EQ_OP);
  }

  @Override
  public boolean test(CalculatorValue v1, CalculatorValue v2) {
    return predicate.test(v1, v2);
  }

  /**
   * Inclusive at both ends: value 5 with bounds 1 and 5 passes both GTE_OP and LTE_OP, so the
   * result is true.
   */
  public static boolean rangeCompare(CalculatorValue calculatorValue, CalculatorValue firstOperand,
                                     CalculatorValue secondOperand) {
    // assumes secondOperand >= firstOperand
    return GTE_OP.test(calculatorValue, firstOperand)
        && LTE_OP.test(calculatorValue, secondOperand);
  }
}
