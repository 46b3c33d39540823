/*
 * Declares an empty public class; it adds no fields or methods.
 */
package com.rentazo.fa.view.oe.preferences;

public class OrderSecurityView {

}
