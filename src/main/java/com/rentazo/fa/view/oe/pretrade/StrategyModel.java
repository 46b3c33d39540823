/*
 * Declares an empty public class with no fields or methods.
 */
package com.rentazo.fa.view.oe.pretrade;

public class StrategyModel {
}
