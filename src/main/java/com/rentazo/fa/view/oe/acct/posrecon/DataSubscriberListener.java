/*
 * Callback interface with a single no-argument method, queryComplete, for implementers.
 */
package com.rentazo.fa.view.oe.acct.posrecon;

public interface DataSubscriberListener {

  public void queryComplete();
}
