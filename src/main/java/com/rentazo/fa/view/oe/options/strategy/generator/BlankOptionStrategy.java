/*
 * Defines the "New (empty)" strategy: it only makes all legs share one expiration, and its menu is
 * a single item that sends the strategy name and the option leg wizard marker to the listener.
 */
package com.rentazo.fa.view.oe.options.strategy.generator;

import com.rentazo.fa.data.oc.OptionChain;
import com.rentazo.fa.view.oe.options.strategy.OptionStrategyGeneratorListener;

import java.awt.Component;

import javax.swing.JMenuItem;

public class BlankOptionStrategy extends AbstractOptionStrategy {
    
    public BlankOptionStrategy() {
        super("New (empty)");
    }

    @Override
    public void createStrategy(Component c, OptionChain optionChain, String optionSymbol, String[] params,
            OptionStrategyModel model) {
        model.setSameExpirationForLegs(true);
    }
    
    @Override
    public JMenuItem getSubMenu(Component c, OptionChain optionChain,
            String optionSymbol, OptionStrategyGeneratorListener listener) {
        
        // Unlike the cascading helpers, these parameters come from no month or strike choice.
        String[] params = new String[]{getName(), AbstractOptionStrategy.USE_OPTION_LEG_WIZARD};
        JMenuItem menuItem = new JMenuItem(getName());
        menuItem.addActionListener(new OSGMenuItemListener(c, optionChain, optionSymbol, listener, params));
        return menuItem;
    }
}
