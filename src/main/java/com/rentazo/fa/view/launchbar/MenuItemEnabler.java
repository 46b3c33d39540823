/*
 * Decides whether a launcher menu item is currently enabled.
 */
package com.rentazo.fa.view.launchbar;

public interface MenuItemEnabler {
    boolean isEnabled();
}
