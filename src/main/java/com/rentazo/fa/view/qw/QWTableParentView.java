package com.rentazo.fa.view.qw;

import com.rentazo.fa.view.LinkButton;

/**
 * provides a common interface for views that contain QW tables
 */
public interface QWTableParentView
{
    /**
     * get the QW table currently displayed in the view
     */
    public QWTable getActiveTable();
    public QWTable getTable();
    public LinkButton getLinkButton();
    public void toggleAutocycle();
    
    public QWTable getLMETable();
}
