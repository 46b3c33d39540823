/*
 * Declares the public class ViewJunk with no fields, constructors or methods.
 */
package com.rentazo.fa.view.tm.targetmerge;

public class ViewJunk
{
}
