/*
 * A callback that receives a string together with a character reported as invalid.
 */
package com.rentazo.fa.view;

public interface InvalidCharListener
{
  void notifyInvalidChar(String s, char c);
}
