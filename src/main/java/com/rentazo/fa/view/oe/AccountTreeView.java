/*
 * Group deletion, group creation and account refresh offered by account tree views.
 */
package com.rentazo.fa.view.oe;

public interface AccountTreeView
{
	void deleteGroup();

    void createGroup();
    
    void refreshAccount();

}
