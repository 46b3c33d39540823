/*
 * Callback that AGEvent.publish invokes for each published event.
 */
package com.rentazo.fa.view.algoGenetics;

public abstract interface AGEventListener {
  public void actionPerformed(AGEvent e);
}
