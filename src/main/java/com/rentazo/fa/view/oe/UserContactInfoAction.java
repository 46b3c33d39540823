/*
 * Declares a class with no fields or methods.
 */
package com.rentazo.fa.view.oe;

public class UserContactInfoAction {
}
