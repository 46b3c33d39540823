/*
 * A popup menu that keeps the track table it was created for, returned by getParentTable.
 */
package com.rentazo.fa.view.tm.track;

import javax.swing.JPopupMenu;

public class TrackTablePopupMenu extends JPopupMenu
{

  AbstractTrackTable parentTrackTable;

  public TrackTablePopupMenu(final AbstractTrackTable abstractTrackTable)
  {
    parentTrackTable = abstractTrackTable;
  }

  public AbstractTrackTable getParentTable()
  {
    return parentTrackTable;
  }

}
