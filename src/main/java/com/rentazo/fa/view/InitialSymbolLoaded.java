package com.rentazo.fa.view;

/**This interface is used to make sure third party modules are not trying to change the symbol before an order ticket is loaded upon instantiation.*/
public interface InitialSymbolLoaded
{
    /**
     * Set true once the ticket's initial symbol has finished loading.
     */
    void setIntitalSymbolLoaded(boolean set);
	
    boolean isIntitalSymbolLoaded();
    
    ToolBar getToolBar();
}
