/*
 * Gives a toolbar button a parent ToolBar reference it can get and set.
 */
package com.rentazo.fa.view.common.ui;

import com.rentazo.fa.view.ToolBar;

public interface NeboToolBarButton
{

public ToolBar getParentToolBar();

public void setParentToolBar(ToolBar parentToolBar);
}
