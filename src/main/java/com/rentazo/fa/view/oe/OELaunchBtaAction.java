/*
 * Declares an empty public class with no members beyond the default constructor.
 */
package com.rentazo.fa.view.oe;

public class OELaunchBtaAction { }
