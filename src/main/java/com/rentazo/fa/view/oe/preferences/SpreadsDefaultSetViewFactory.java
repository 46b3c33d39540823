/*
 * Supplies one shared factory instance that builds spreads order default-set views; each call to
 * either overload returns a new SpreadsOrderDefaultSetView built from the given defaults and
 * default set.
 */
package com.rentazo.fa.view.oe.preferences;

import com.rentazo.fa.data.oe.settings.OrderDefaultSet;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;

public class SpreadsDefaultSetViewFactory implements OrderDefaultSetViewFactory {

  /**
   * The JVM initializes this holder class only on the first getInstance call, so the singleton is
   * created lazily and thread-safely without locking.
   */
  private static final class LazyInitializationHolder {
    private static final SpreadsDefaultSetViewFactory singleton = new SpreadsDefaultSetViewFactory();
  }

  public static SpreadsDefaultSetViewFactory getInstance() {
    return LazyInitializationHolder.singleton;
  }

  /**
   * Private, so getInstance is the only way to obtain an instance.
   */
  private SpreadsDefaultSetViewFactory(){
  }

  @Override
  public OrderDefaultSetView newOrderDefaultSetView(OrderEntryDefaults defaults, OrderDefaultSet defaultSet) {
    return new SpreadsOrderDefaultSetView(defaults,defaultSet);
  }

  @Override
  public OrderDefaultSetView newOrderDefaultSetView(OrderEntryDefaults defaults,
                                                    OrderDefaultSet defaultSet,
                                                    int securityType) {
    return new SpreadsOrderDefaultSetView(defaults,defaultSet);
  }
}
