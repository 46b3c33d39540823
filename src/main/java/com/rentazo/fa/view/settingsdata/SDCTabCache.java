/*
 * Declares an empty public class with no fields or methods.
 */
package com.rentazo.fa.view.settingsdata;

public class SDCTabCache
{
}
