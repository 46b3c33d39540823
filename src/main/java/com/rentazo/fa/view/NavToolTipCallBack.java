package com.rentazo.fa.view;

/**
 * A callback that can be called when the Navigator opens
 */
public abstract class NavToolTipCallBack {
  /**
   * The callback
   * 
   * @param properties The properties to minimally indicate what extended information is ready
   */
  public abstract void performCallBack(NavToolTipProperties properties);
}
