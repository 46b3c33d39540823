/*
 * A View that holds a non-null track panel and exposes the panel and its table to the frame and
 * actions that find this view.
 */
package com.rentazo.fa.view.tm.track;

import com.rentazo.fa.view.View;

import java.util.Objects;

import javax.swing.JTable;

public class AbstractTMTrackView extends View
{

  private AbstractTrackTMPanel trackingPanel;

  public AbstractTMTrackView(final AbstractTrackTMPanel trackingPanel)
  {
    this.trackingPanel = Objects.requireNonNull(trackingPanel);
  }

  public AbstractTrackTMPanel getTrackPanel()
  {
    return trackingPanel;
  }

  public JTable getTrackTable()
  {
    return trackingPanel.getTable();
  }
}
