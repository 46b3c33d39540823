/*
 * Declares OEDescriptionPrefsPanel as a class with no members.
 */
package com.rentazo.fa.view.oe.preferences;

public class OEDescriptionPrefsPanel {}
