package com.rentazo.fa.event.qw;

import java.awt.event.ActionEvent;

/**
 * The symbol list of a quote watch pane changes: the ID says how (1 save, 2 load, 3 clear) and the
 * command names the group list.
 */
public class ChangeGroupEvent extends ActionEvent
{

    public ChangeGroupEvent(Object source, int id, String groupName)
    {
        super(source, id, groupName);
    }
}
