package com.rentazo.fa.view.html.integrated;

import com.rentazo.fa.view.ToolBar;
import com.rentazo.fa.view.View;

/**
 * This is the ToolBar for the integrated html Frame
 */
public class IntegratedHtmlToolBar extends ToolBar
{
	
	private static final long serialVersionUID = 1L;	

	public IntegratedHtmlToolBar()
	{
		super();
	}
	 
	public IntegratedHtmlToolBar(View parentView)
	{
		super(parentView);
	}
	
	/**
	 * Builds exactly the base class menu list and adds no entries.
	 */
	@Override
	public void buildMenuList(){
		super.buildMenuList();
	}
}
