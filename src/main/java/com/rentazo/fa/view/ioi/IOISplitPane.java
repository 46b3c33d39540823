/*
 * Split pane holding package-visible references to two table panels.
 */
package com.rentazo.fa.view.ioi;

import javax.swing.JSplitPane;

public class IOISplitPane extends JSplitPane {
  IOITablePanel actionablePanel;
  IOITablePanel nonActionablePanel;
}
