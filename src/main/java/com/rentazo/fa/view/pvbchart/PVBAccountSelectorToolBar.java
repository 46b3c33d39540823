/*
 * Builds the Swing toolbar for the PVB chart: an optional account toggle, a symbol field with link
 * button, an FX combo panel, a Clear button and tools from the resource bundle. Symbol entry moves
 * from symbolChanged onto the Swing event thread. There it either clears the view's symbols or
 * asks the master user's portfolio to resolve the symbol. SymRefreshListener passes the result, or
 * an empty list on error, to the parent PVBView. dispose unregisters the toolbar from the symbol
 * field before disposing the field.
 */
package com.rentazo.fa.view.pvbchart;

import com.rentazo.fa.data.NSymbolRefreshListener;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.ntarget.NTarget;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.LinkButton;
import com.rentazo.fa.view.SymbolTextField;
import com.rentazo.fa.view.SymbolTextFieldChangedListener;
import com.rentazo.fa.view.ToolBar;
import com.rentazo.fa.view.ViewAction;
import com.rentazo.fa.view.oe.acct.AccountManagePanel;
import com.rentazo.fa.view.toolbar.NotifyToggleSButton;
import com.rentazo.fa.view.toolbar.ShelfButton;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.StringOut;

import java.awt.event.ActionEvent;
import java.util.Arrays;
import java.util.Collections;

import javax.swing.SwingUtilities;

public class PVBAccountSelectorToolBar extends ToolBar implements SymbolTextFieldChangedListener {

  /**
   * Loaded once per class and shared by every toolbar instance. It feeds the resource tools added
   * at the end of init.
   */
  private static ResourceHandler RESOURCE_BUNDLE = ResourceManager.getResourceHandler(PVBResourceBundle.class.getName(), IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

  private NotifyToggleSButton accountSelect = new NotifyToggleSButton(AccountManagePanel.ACCOUNTS_TITLE);
  private LinkButton linkButton;

  private SymbolTextField symbolTextField;

  private PVBChartController controller;

  public PVBAccountSelectorToolBar(PVBView view) {
    super(view);
    this.controller = view.getController();
    init();
  }

  private void init() {
    setFloatable(false);

    boolean isAcctSelectable = accountSelect.isAcctSelectable();
    // The account toggle is added only when the button reports accounts as selectable. Otherwise
    // the toolbar starts with the symbol field.
    if (isAcctSelectable) {
      accountSelect.setToggleMode(true);
      // Casts the parent view's main frame to PVBChartFrame, so this toolbar may only be used
      // where that frame is the main frame.
      accountSelect.installAction(new ShowAccountAction((PVBChartFrame) getParentView().getMainFrame()));
      add(accountSelect.getComponent());
    }

    linkButton = new LinkButton(this);
    linkButton.setName("link.pvb.chart");

    symbolTextField = new SymbolTextField();
    symbolTextField.addSymbolTextFieldChangedListener(this);
    symbolTextField.setSelectAllOnFocusGained(true);
    symbolTextField.setLinkButton(linkButton);
    symbolTextField.setToolBar(this);

    FXComboBoxPanel comboBoxPanel = new FXComboBoxPanel(controller);

    ShelfButton clearButton = new ShelfButton("Clear");
    clearButton.addActionListener(ae -> clearFilter());

    add(symbolTextField);
    add(linkButton);
    add(comboBoxPanel);
    add(clearButton.getComponent());

    addResourceTools(RESOURCE_BUNDLE, "chartToolBar");
  }

  public SymbolTextField getSymbolTextField() {
    return symbolTextField;
  }

  public NotifyToggleSButton getAccountSelect() {
    return accountSelect;
  }

  @Override
  public void dispose() {
    super.dispose();

    symbolTextField.removeSymbolTextFieldChangedListener(this);
    symbolTextField.dispose();
  }

  @Override
  public void symbolChanged(String symbol) {
    SwingUtilities.invokeLater(new Runnable() {
      @Override
      public void run() {
        // A null, empty or whitespace-only symbol clears the view's symbols without asking the
        // portfolio to resolve anything.
        if (symbol == null || symbol.trim().isEmpty()) {
          ((PVBView) getParentView()).setSymbols(Collections.emptyList());
        } else {
          SymbologyInfo symbologyInfo = new SymbologyInfo(symbol);
          // Resolution reports back through a new SymRefreshListener, so the view's symbols change
          // only when the portfolio calls symbolRefreshed.
          UserData.getMasterUser().getPortfolio().refreshSymbol(symbologyInfo, null, new PVBAccountSelectorToolBar.SymRefreshListener());
        }
      }
    });
  }

  @Override
  public void targetChanged(NTarget newTarget) {
    // ignored
  }

  private class SymRefreshListener implements NSymbolRefreshListener {

    @Override
    public void symbolRefreshed(int error, SymbologyInfo originalSymbolInfo, SymbolData symbolData) {
      // An error code of 0 is taken as success and shows the single resolved symbol. Any other
      // code is logged and clears the symbols.
      if (error == 0) {
        ((PVBView) getParentView()).setSymbols(Arrays.asList(symbolData));
      } else {
        StringOut.println("PVBAccountSelector received error " + error + " resolving symbol " + originalSymbolInfo.getOriginalString());
        ((PVBView) getParentView()).setSymbols(Collections.emptyList());
      }
    }
  }

  /**
   * Resets both filters: the symbol text and the controller's selected order ids.
   */
  private void clearFilter() {
    symbolTextField.setText("");
    controller.getSelectedOrderIds().clear();
  }

  /**
   * Action which toggles the account overlay of the chart frame
   */
  private class ShowAccountAction extends ViewAction {

    private PVBChartFrame frame;

    public ShowAccountAction(PVBChartFrame frame) {
      this.frame = frame;
      putValue(NAME, "JFXChart Show Account Action");
    }

    @Override
    public void actionPerformed(ActionEvent e) {
      // Each action is bound to the frame given at construction, so it toggles that frame's
      // account overlay.
      frame.toggleAccountOverlay();
    }
  }
}
