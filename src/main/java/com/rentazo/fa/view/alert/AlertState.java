/*
 * Pairs an alert with a Boolean state that can be changed and a fixed flag for whether it came
 * from the server. The name and description are taken from the alert.
 */
package com.rentazo.fa.view.alert;

import com.rentazo.fa.data.alert.Alert;

public class AlertState
{
    private Alert alert;
    private Boolean state;
    private Boolean isFromServer;
    
    public AlertState(Alert alert, Boolean state, Boolean isFromServer)
    {
        this.alert = alert;
        this.state = state;
        this.isFromServer = isFromServer;
    }
    
    public Alert getAlert()
    {
        return alert;
    }
    
    public String getName()
    {
        // A null alert yields an empty name, and likewise an empty description, instead of
        // throwing.
        return alert!=null ? alert.getName() : "";
    }

    public String getDescription()
    {
        return alert!=null ? alert.getDescription(): "";
    }
    
    public void setState(Boolean state)
    {
        this.state = state;
    }
    
    public Boolean getState()
    {
        return state;
    }

    public Boolean isFromServer()
    {
        return isFromServer;
    }
}
