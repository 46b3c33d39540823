/*
 * Supplies the Dockable for a persisted view id when a layout is read back.
 */
package com.rentazo.fa.view.common.ui.docking;

public interface DynamicViewFactory
{
	/**
	 * A null result makes the serializer skip that view.
	 */
	Dockable getContentForId(String viewId);
}
