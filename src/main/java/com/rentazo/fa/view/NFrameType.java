package com.rentazo.fa.view;

/**
 * How an ILFrame is shown: as its own frame (SDI), inside the desktop of one parent frame (MDI),
 * as a docked view (DOCKING) or as a modeless dialog. DEFAULT stands for the user's chosen type
 * and NONE for no type chosen yet. Stored by name.
 */
public enum NFrameType
{
    NONE, DEFAULT, SDI, MDI, DOCKING, MODELESS_DIALOG
}
