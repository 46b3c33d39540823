/*
 * Declares an empty public class with no fields, constructors or methods.
 */
package com.rentazo.fa.view.oe.acct.posrecon;

public class FakeDataSubscriberRecon {
}
