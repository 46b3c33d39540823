/*
 * Selection model whose enabled flag, when false, makes interval, anchor and lead changes silently
 * do nothing, freezing the current selection; clearing the selection is not gated by the flag.
 */
package com.rentazo.fa.view.tm.table.tree.ext;

import javax.swing.DefaultListSelectionModel;

/**
 * A {@link DefaultListSelectionModel} with control on whether the selections can be updated
 */
public class NListSelectionModel extends DefaultListSelectionModel {

  /**
   * Starts true, so a new model behaves like the standard one until setEnabled(false) is called.
   */
  private boolean enabled = true;


  public void setEnabled(final boolean enabled) {
    this.enabled = enabled;
  }

  public boolean getEnabled() {
    return enabled;
  }

  @Override
  public void setSelectionInterval(final int index0, final int index1) {
    // Returning before the super call fires no selection event, so listeners see no change while
    // disabled.
    if (!enabled) {
      return;
    }
    super.setSelectionInterval(index0, index1);
  }

  @Override
  public void addSelectionInterval(final int index0, final int index1) {
    if (!enabled) {
      return;
    }
    super.addSelectionInterval(index0, index1);
  }

  @Override
  public void removeSelectionInterval(final int index0, final int index1) {
    if (!enabled) {
      return;
    }
    super.removeSelectionInterval(index0, index1);
  }

  @Override
  public void setAnchorSelectionIndex(final int anchorIndex) {
    if (!enabled) {
      return;
    }
    super.setAnchorSelectionIndex(anchorIndex);
  }

  @Override
  public void setLeadSelectionIndex(final int leadIndex) {
    if (!enabled) {
      return;
    }
    super.setLeadSelectionIndex(leadIndex);
  }

  @Override
  public void clearSelection() {
    super.clearSelection();
  }
}
