/*
 * Shows one SystemStatusTabView in its own MainFrame window and remembers the tab index it came
 * from. The constructor stores the view and index and then calls doInit, which titles the window
 * with the view's name, puts the view in the centre of a BorderLayout and sizes the frame to the
 * view. Loading and saving a layout go first to MainFrame and then to the view. The other
 * MainFrame callbacks do nothing or return false, null or an empty Properties.
 */
package com.rentazo.fa.view.systemstatus;

import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.ToolBarFilterData;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.event.CycleEventManager;
import com.rentazo.fa.event.UpdateReceivedEvent;
import com.rentazo.fa.event.oe.OEMessageReceivedEvent;
import com.rentazo.fa.event.oe.OEServiceChangedEvent;
import com.rentazo.fa.view.MainFrame;

import java.awt.BorderLayout;

public class SystemStatusTornFrame extends MainFrame {

  /**
   * The tab position the view belongs to. This class only stores it and returns it from
   * getTabIndex.
   */
  protected int tabIndex = 0;
  protected SystemStatusTabView view;

  public SystemStatusTornFrame(SystemStatusTabView v, int tabIndex) {

    this.view = v;
    this.tabIndex = tabIndex;
    // doInit must come after the field assignments because it reads the view through getView().
    doInit();

  }

  public static final String LAYOUT_ID = "SystemStatusTF";

  public String getLayoutID() {
    return LAYOUT_ID;
  }

  public void setTitle(String inTitle) {
    super.setTitle(inTitle);
  }

  public void init() {

  }

  public void doInit() {

    setTitle(getView().getViewName());

    getContentPane().setLayout(new BorderLayout());
    getContentPane().add(getView(), BorderLayout.CENTER);

    // The frame takes the view's size at the moment of tearing, so the window opens at the size
    // the tab had.
    setSize(getView().getSize());

  }

  public void deInit() {

  }

  public SystemStatusTabView getView() {
    return view;
  }

  public int getTabIndex() {
    return tabIndex;
  }

  public void loadLayout(String layoutID, SettingsData inLayout) {
    super.loadLayout(layoutID, inLayout);
    getView().loadLayout(layoutID, inLayout);
    // validate re-lays out the frame after the view may have changed its columns or sizes.
    validate();
  }

  public void saveLayout(String layoutID, SettingsData inLayout) {
    super.saveLayout(layoutID, inLayout);
    getView().saveLayout(layoutID, inLayout);

  }

  public void handleUpdate(UpdateReceivedEvent inEvent) {

  }

  public void handleMessage(OEMessageReceivedEvent ev) {

  }

  public void handleServiceMessage(OEServiceChangedEvent ev) {

  }

  public boolean getColorWholeRow() {

    return false;
  }

  public java.awt.Color getRowBGColor() {

    return null;
  }

  public java.awt.Color getRowFGColor() {

    return null;
  }

  public OrderEntryDefaults getDefaults() {
    return null;
  }

  public OEMessageAccount getAccount() {

    return null;
  }

  public void setAccount(OEMessage ev) {

  }

  public java.util.Properties getSettingsProperties() {

    // Each call builds a new empty Properties, so callers never share or change a common settings
    // object.
    return new java.util.Properties();
  }

  public ToolBarFilterData getFilter() {

    return null;
  }

  public void doPrintSelectedPanel() {

  }

  public void requestOrderData() {

  }

  public void writeSummaryMessage(OEMessage inMessage) {

  }

  public void doPreferences() {

  }

  public void changeSymbol(String inSymbol, CycleEventManager.CycleWindowEvent ev) {

  }

}
