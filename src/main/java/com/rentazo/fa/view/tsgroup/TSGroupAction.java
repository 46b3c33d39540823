/*
 * Base for the actions of the group time-and-sales window; each action needs its parent frame,
 * parent view and table view before doAction runs. They can be supplied up front through a
 * constructor or setter, or they are resolved on each actionPerformed from the view or from the
 * event source. Subclasses implement doAction and read the three protected fields.
 */
package com.rentazo.fa.view.tsgroup;

import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.ViewAction;

import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JMenuItem;

public abstract class TSGroupAction extends ViewAction {

  protected TSGroupParentFrame tqParentFrame;
  protected TSGroupParentView tqParentView;
  protected TSGroupTableView tqTableView;
  /**
   * Holds the explicitly given view, or the one taken from the frame. When it is null,
   * initParentAndView uses the resolved frame's view instead.
   */
  private TSGroupParentView inParentView;

  protected abstract void doAction();

  public TSGroupAction() {
  }

  public TSGroupAction(TSGroupParentView parentView) {
    setParentView(parentView);
  }

  public TSGroupAction(TSGroupParentFrame parentFrame) {
    setParentFrame(parentFrame);
  }

  /**
   * The frame must be non-null; its view is taken from it and also kept as the explicit view.
   */
  public void setParentFrame(TSGroupParentFrame parentFrame) {
    tqParentFrame = parentFrame;
    tqParentView = parentFrame.getGroupParentView();
    inParentView = tqParentView;
  }

  /**
   * The view must be non-null; the frame is taken from it.
   */
  public void setParentView(TSGroupParentView parentView) {
    inParentView = parentView;
    tqParentView = parentView;
    tqParentFrame = parentView.getGroupParentFrame();
  }

  /**
   * Resolution runs before every doAction, so subclasses can use the fields. Once a frame is found
   * it is kept for later events.
   */
  @Override
  public void actionPerformed(ActionEvent e) {
    initParentAndView(e);
    doAction();
  }

  /**
   * The frame is searched in this order: one already set, then the root frame of the given view,
   * then the root of the event source, then the frame holding a button or menu item. A root frame
   * that is not a TSGroupParentFrame is skipped.
   */
  private void initParentAndView(ActionEvent e) {
    Object source = e.getSource();
    if (tqParentFrame == null) {
      TSGroupParentFrame foundParentFrame = null;
      if (inParentView != null) {
        ILFrame container = getRootILFrame(inParentView);
        if (container instanceof TSGroupParentFrame) {
          foundParentFrame = (TSGroupParentFrame) container;
        }
      }
      if (foundParentFrame == null) {
        ILFrame container = getRootILFrame(source);
        if (container instanceof TSGroupParentFrame) {
          foundParentFrame = (TSGroupParentFrame) container;
        }
      }
      if (foundParentFrame == null) {
        if (source instanceof JButton) {
          JButton button = (JButton) source;
          foundParentFrame = (TSGroupParentFrame) View.getParentILFrame(button);
        }
        else if (source instanceof JMenuItem) {
          JMenuItem jmItem = (JMenuItem) source;
          foundParentFrame = (TSGroupParentFrame) View.getParentILFrame(jmItem);
        }
      }
      tqParentFrame = foundParentFrame;
    }
    // The frame's view replaces tqParentView only when no view was given explicitly.
    if ((inParentView == null) && (tqParentFrame != null)) {
      tqParentView = tqParentFrame.getGroupParentView();
    }
    // The table view is fetched again on each event from the current view. If no view was
    // resolved, it keeps its earlier value, which is null on the first call.
    if (tqParentView != null) {
      tqTableView = tqParentView.getGroupTableView();
    }
  }
}
