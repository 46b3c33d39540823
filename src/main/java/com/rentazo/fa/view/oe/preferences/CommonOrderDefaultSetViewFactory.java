/*
 * Creates the CommonOrderDefaultSetView used by ComboBoxOrderDefaultsView from one shared, lazily
 * created instance; the two factory methods differ only in whether the caller supplies the
 * security type.
 */
package com.rentazo.fa.view.oe.preferences;

import com.rentazo.fa.data.oe.settings.OrderDefaultSet;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;

public class CommonOrderDefaultSetViewFactory implements OrderDefaultSetViewFactory {
    
    /**
     * The holder class is initialised only on the first getInstance call, and JVM class
     * initialisation guarantees the instance is created once, even across threads.
     */
    private static final class LazyInitializationHolder {
        private static final CommonOrderDefaultSetViewFactory singleton = new CommonOrderDefaultSetViewFactory();  
    }
    

    public static OrderDefaultSetViewFactory getInstance() {
        return LazyInitializationHolder.singleton;
    }

    private CommonOrderDefaultSetViewFactory() {
        // hidden constructor
    }

    public OrderDefaultSetView newOrderDefaultSetView(OrderEntryDefaults defaults, OrderDefaultSet defaultSet) {
        // Without a security type argument, the view is created with 0.
        return new CommonOrderDefaultSetView(defaults, defaultSet, 0);
    }

    public OrderDefaultSetView newOrderDefaultSetView(OrderEntryDefaults defaults, OrderDefaultSet defaultSet, int securityType) {
        return new CommonOrderDefaultSetView(defaults, defaultSet, securityType);
    }
}
