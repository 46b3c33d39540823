package com.rentazo.fa.view.risk;

import com.rentazo.fa.view.ToolBar;
import com.rentazo.fa.view.ToolBarButton;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.ViewAction;
import com.rentazo.fa.view.tb.NTBMenuItem;

import java.awt.event.ActionEvent;

import javax.swing.ButtonModel;
import javax.swing.JButton;

/**
 * This action is registered as an action listener with the ToolBarButton and NTBMenuItem that
 * initiates refreshing all risk control parameters.
 * 
 */

public class RiskControlRefreshAction extends ViewAction {
  /**
   * Object serialVersionUID.
   */
  private static final long serialVersionUID = -2019919890949267210L;

  /**
   * Reference to the view used when refresh action is triggered. It is lazily retrieved based on
   * how the action is triggered.
   */
  protected RiskControlView riskControlView;

  /**
   * Use event to figure out which risk control view triggered the event and return a reference to
   * that risk control view.
   * 
   * @param e Action event.
   * @return Reference to the risk control view that triggered the event. Null if it cannot find the
   *         risk control view.
   */
  protected RiskControlView findRiskControlView(ActionEvent e) {
    // Returns null when the source is neither a toolbar button nor a menu item, or when its parent
    // view is not a RiskControlView.
    RiskControlView foundView = null;
    View parentView = null;
    Object source = e.getSource();
    if (source instanceof ToolBarButton) {
      JButton button = (JButton) source;
      // Needed to deselect toolbar button
      ButtonModel buttonModel = button.getModel();
      buttonModel.setRollover(false);
      ToolBarButton toolBarButton = (ToolBarButton) source;
      ToolBar toolBar = toolBarButton.getParentToolBar();
      if (toolBar != null) {
        parentView = toolBar.getParentView();
      }
    } else if (source instanceof NTBMenuItem) {
      NTBMenuItem menuItem = (NTBMenuItem) source;
      parentView = menuItem.getParentView();
    }

    if (parentView instanceof RiskControlView) {
      foundView = (RiskControlView) parentView;
    }

    return foundView;
  }

  /*
   * (non-Javadoc)
   * 
   * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
   */
  @Override
  public void actionPerformed(ActionEvent e) {
    // Get risk control view
    if (riskControlView == null) {
      // The view is looked up once and cached. Later events, and a view given through
      // setRiskControlView, are used whatever the event source is.
      riskControlView = findRiskControlView(e);
    }
    if (riskControlView != null) {
      String cmd = e.getActionCommand();

      // Only the "refresh" command reloads, with refresh(true). Any other command just returns
      // focus to the view.
      if ("refresh".equals(cmd)) {
        riskControlView.refresh(true);
      }
      riskControlView.setInitialFocus();
    }
  }

  /**
   * Get the risk control view.
   * 
   * @return The risk control view
   */
  public RiskControlView getRiskControlView() {
    return riskControlView;
  }

  /**
   * Set the risk control view to use.
   * 
   * @param riskControlView The riskControlView to set.
   */
  public void setRiskControlView(RiskControlView riskControlView) {
    this.riskControlView = riskControlView;
  }

}
