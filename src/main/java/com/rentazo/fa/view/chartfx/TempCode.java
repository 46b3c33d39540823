/*
 * Declares an empty public class with no members.
 */
package com.rentazo.fa.view.chartfx;

public class TempCode {

}
