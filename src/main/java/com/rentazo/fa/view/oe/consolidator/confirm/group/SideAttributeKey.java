/*
 * Declares an empty public class with no fields or methods.
 */
package com.rentazo.fa.view.oe.consolidator.confirm.group;

public class SideAttributeKey {

}
