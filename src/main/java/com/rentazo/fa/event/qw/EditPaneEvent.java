package com.rentazo.fa.event.qw;

import java.awt.event.ActionEvent;

/**
 * A quote watch pane asks its view to add or remove a pane; the ID says which.
 */
public class EditPaneEvent extends ActionEvent
{

    public EditPaneEvent(Object source, int id, String command)
    {
        super(source, id, command);
    }
}
