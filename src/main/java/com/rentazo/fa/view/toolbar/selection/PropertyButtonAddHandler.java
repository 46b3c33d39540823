/*
 * Defines a single callback that makes a property button for a given component.
 */
package com.rentazo.fa.view.toolbar.selection;

import javax.swing.JComponent;

public interface PropertyButtonAddHandler
{
	AbstractPropertyButton createPropertyButton(final JComponent component);
}
