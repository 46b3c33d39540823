/*
 * Modal, undecorated dialog wrapping a FilterCheckBoxList. setAllItems loads the choices, then
 * sizes the dialog and centres it on its owner. editSelections preloads the checks and shows the
 * dialog. On OK it rewrites the caller's collection in place with the checked items and then calls
 * okListener; Cancel leaves the collection as it was. Either button disposes both the panel and
 * the dialog.
 */
package com.rentazo.fa.view.common.ui.checkboxlist;

import com.rentazo.fa.view.NDialog;
import com.rentazo.fa.view.laf.LAFSettings;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.List;

import javax.swing.BorderFactory;

public class FilterCheckBoxDialog<T> extends NDialog
{
  FilterCheckBoxList<T> filterCheckBoxPanel;

  /**
   * The caller's collection; it is changed in place on OK.
   */
  Collection<T> selectedItems;

  public FilterCheckBoxDialog(final Container parent)
  {
    super(parent, "", true);
    setUndecorated(true);
    setLayout(new BorderLayout());
    this.filterCheckBoxPanel = new FilterCheckBoxList<T>();
    this.filterCheckBoxPanel.setBorder(BorderFactory.createLineBorder(LAFSettings.getWindowBorderColor()));
    add(this.filterCheckBoxPanel, BorderLayout.CENTER);

    installKeyboardActions(this.filterCheckBoxPanel.getOKButton(), this.filterCheckBoxPanel.getCancelButton());
  }


  public void setAllItems(final Collection<T> allItems)
  {
    this.filterCheckBoxPanel.setAllItems(allItems);
    this.filterCheckBoxPanel.updatePreferredSize();
    pack();
    setLocationRelativeTo(getOwner());
  }


  /**
   * inSelectedItems must be mutable, because OK clears it and adds to it. Its new order follows
   * getCheckedList.
   */
  public void editSelections(final Collection<T> inSelectedItems, final ActionListener okListener)
  {
    this.selectedItems = inSelectedItems;
    this.filterCheckBoxPanel.setCheckedItems(inSelectedItems);
    // The listener has to be installed before setVisible, because showing a modal dialog blocks
    // until it is closed.
    this.filterCheckBoxPanel.setActionListener(e -> {
      if (e.getActionCommand().equals(FilterCheckBoxList.OK_ACTION))
      {
        this.selectedItems.clear();
        final List<T> checkList = this.filterCheckBoxPanel.getCheckedList();
        for (final T item : checkList)
        {
          this.selectedItems.add(item);
        }
        this.filterCheckBoxPanel.dispose();
        setVisible(false);
        dispose();
        // Runs after the collection has been updated and the dialog disposed, so okListener sees
        // the final selection.
        okListener.actionPerformed(e);
      } else // Cancelled
      {
        this.filterCheckBoxPanel.dispose();
        setVisible(false);
        dispose();
      }
    });

    setVisible(true);
  }
}
