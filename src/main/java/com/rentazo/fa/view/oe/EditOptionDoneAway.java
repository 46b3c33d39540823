/*
 * Option-trade version of the done-away editor: opens in EDIT mode with the done-away title and
 * fills itself from a position message through loadFromPositionMessage.
 */
package com.rentazo.fa.view.oe;

import com.rentazo.fa.data.oe.OEMessage;

import java.awt.Container;

public class EditOptionDoneAway extends OEAccountOptionsDoneAway
{
    public EditOptionDoneAway(Container parent)
    {
        super(parent, OEAccountDoneAway.MODE.EDIT);
        setTitle(DONE_AWAY_TITLE);
    }

    public void setupPosition(OEMessage positionMessage)
    {
        super.loadFromPositionMessage(positionMessage);
    }

}
