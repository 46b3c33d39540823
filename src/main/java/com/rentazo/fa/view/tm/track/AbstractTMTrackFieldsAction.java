/*
 * Opens the field-selection dialog for a track view when one of its toolbar buttons or menu items
 * fires. The event source is traced back to the owning AbstractTMTrackView. Subclasses supply the
 * field view for that view's panel. The dialog is shown with that single field view both listed
 * and preselected.
 */
package com.rentazo.fa.view.tm.track;

import com.google.common.collect.ImmutableList;
import com.rentazo.fa.view.NDialog;
import com.rentazo.fa.view.ToolBar;
import com.rentazo.fa.view.ToolBarButton;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.ViewAction;
import com.rentazo.fa.view.tb.NTBMenuItem;
import com.rentazo.fa.view.tm.field.TMFieldView;
import com.rentazo.fa.view.tm.preferences.fields.SelectTMFieldsContainer;
import com.rentazo.util.StringOut;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.util.Optional;

import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public abstract class AbstractTMTrackFieldsAction extends ViewAction
{

  private static final long serialVersionUID = -5380474380395916279L;

  /**
   * Track view found for the latest event. It is reassigned on every actionPerformed call, so it
   * is empty after an event whose source led to no track view.
   */
  private Optional<AbstractTMTrackView> parentView = Optional.empty();

  @Override
  public void actionPerformed(final ActionEvent e)
  {
    final Object source = e.getSource();
    parentView = findTrackView(e);

    // The dialog opens only when a toolbar button or menu item is the source and a track view was
    // found. Every other source is logged and ignored.
    if ((source instanceof ToolBarButton || source instanceof NTBMenuItem || source instanceof JMenuItem)
            && parentView.isPresent())
    {
      final AbstractTMTrackFieldView trackFieldView = getTrackFieldView(parentView.get().getTrackPanel());
      // The field view's parent view, which the frame set on the panel, becomes the dialog's
      // parent. The same field view is passed as the only list entry and as the initial choice.
      final NDialog dialog = SelectTMFieldsContainer.selectViewFields(trackFieldView.getParentView(),
              ImmutableList.<TMFieldView>of(trackFieldView), Optional.<TMFieldView>of(trackFieldView));
      dialog.setVisible(true);
    }
    else
    {
      StringOut.println(getClass().getSimpleName() + " Warn: Unknown ActionEvent source " + source);
    }
  }

  /**
   * Called only after a track view was found; the subclass returns the field view for that view's
   * panel.
   */
  protected abstract AbstractTMTrackFieldView getTrackFieldView(final AbstractTrackTMPanel trackPanel);

  /**
   * Resolves the track view in one of three ways. A toolbar button goes through its toolbar's
   * parent view. An NTBMenuItem goes through its own parent view. A plain JMenuItem goes through
   * its popup's invoker and that component's top-level window. Any other source, or a parent of
   * the wrong type, yields empty.
   */
  private Optional<AbstractTMTrackView> findTrackView(final ActionEvent e)
  {
    AbstractTMTrackView parent = null;
    final Object source = e.getSource();
    if (source instanceof ToolBarButton)
    {
      final ToolBar toolBar = ((ToolBarButton) source).getParentToolBar();
      if (toolBar != null)
      {
        final View toolbarParent = toolBar.getParentView();
        if (toolbarParent instanceof AbstractTMTrackView)
        {
          parent = (AbstractTMTrackView) toolbarParent;
        }
      }
    }
    else if (source instanceof NTBMenuItem)
    {
      final NTBMenuItem menuItem = (NTBMenuItem) source;
      final View menuParentView = menuItem.getParentView();

      if (menuParentView instanceof AbstractTMTrackView)
      {
        parent = (AbstractTMTrackView) menuParentView;
      }
    }
    else if (source instanceof JMenuItem)
    {
      final JMenuItem menuItem = (JMenuItem) source;
      final Container menuParentView = menuItem.getParent();
      if (menuParentView instanceof JPopupMenu)
      {
        final Component invoker = ((JPopupMenu) menuParentView).getInvoker();
        final JComponent invokerAsJComponent = (JComponent) invoker;
        final Container topLevel = invokerAsJComponent.getTopLevelAncestor();
        // A popup item resolves only when the popup was opened from a component inside an
        // AbstractTMTrackFrame.
        if (topLevel instanceof AbstractTMTrackFrame)
        {
          parent = (AbstractTMTrackView) ((AbstractTMTrackFrame) topLevel).getComponentActual();
        }
      }
    }
    return Optional.ofNullable(parent);
  }
}
