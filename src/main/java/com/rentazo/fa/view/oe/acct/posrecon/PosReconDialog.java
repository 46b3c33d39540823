/*
 * Shows account position reconciliation as one shared dialog held in a static field, with one tab
 * per account. addAccounts creates the dialog lazily, merges the accounts saved in the layout with
 * the requested ones, and drops any that already have a tab. It then starts one data subscriber
 * for the remaining accounts, reloads the saved layout, and adds a tab per account. Disposing
 * clears the static field, so the next addAccounts call builds a fresh dialog.
 */
package com.rentazo.fa.view.oe.acct.posrecon;

import com.rentazo.fa.data.SettingsCollection;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.account.AccountNode;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.ViewUtil;
import com.rentazo.fa.view.common.ui.NPopup;
import com.rentazo.util.ScaleUtil;
import com.rentazo.util.StringOut;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;

public class PosReconDialog extends NPopup {
  private static final long serialVersionUID = 1L;
  public static final String  DLG_TITLE        = "Position Reconciliation";
  private static final String LAYOUT_ID    = "PosRecon";
  private static PosReconDialog dlg;
  private final PosReconView view;
  /**
   * Replaced only when a new dialog is created, so getAccountNode searches the list passed to the
   * call that created the current dialog.
   */
  private static List<AccountNode> dlgFullOEAccountlist = new ArrayList<AccountNode>();

  static {
    dlg = null;
  }

  private PosReconDialog(ILFrame frame) {
    super(frame == null ? null : frame.getJFrame(), false);

    setTitle(DLG_TITLE);
    setResizable(true);
    setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
    setName("posrecon.dialog");

    view = new PosReconView(this);
    getContentPane().add(view);

    setMinimumSize(new Dimension(ScaleUtil.deriveSize(200), ScaleUtil.deriveSize(200)));

    setSize(ScaleUtil.deriveSize(1410), ScaleUtil.deriveSize(700));

    // Centers on the parent only while it is on screen; otherwise the dialog is placed at the
    // screen's top-left corner.
    boolean isShowing = parentFrame == null ? false : parentFrame.isShowing();
    if (isShowing) {
      ViewUtil.centerOnParent(parentFrame, this);
    } else {
      setLocation(0, 0);
    }
  }

  /**
   * Keeps the nodes that do not already have a tab, so repeated calls never add a duplicate tab;
   * with no dialog, every node is kept.
   */
  private static List<AccountNode> getListFromList(List<AccountNode> acctList) {
    ArrayList<AccountNode> retval = new ArrayList<AccountNode>();
    for (AccountNode node : acctList) {
      if (dlg == null || !dlg.containsNode(node)) {
        retval.add(node);
      }
    }
    return retval;
  }

  /**
   * Linear scan that returns the first node with a matching account number, or null when none
   * matches.
   */
  private static AccountNode getWithOEAccountMessage(List<AccountNode> fullOEAccountlist, int accountNumber) {
    for (AccountNode node : fullOEAccountlist) {
      if (node.getAccountNumber() == accountNumber) {
        return node;
      }
    }

    return null;
  }

  private static List<AccountNode> getLayoutList(List<AccountNode> fullOEAccountlist) {

    // Needs dlg to be set, which addAccounts does before calling here.
    List<AccountNode> layoutList = dlg.getNodeListFromLayout();
    int count = layoutList.size();
    for (int i = 0; i < count; i++) {
      AccountNode node = getWithOEAccountMessage(fullOEAccountlist, layoutList.get(i).getAccountNumber());
      if (node != null) {
        // Removing and re-adding at index i swaps in the full-list node without moving it, so the
        // saved layout order is kept; nodes with no match stay as read from the layout.
        layoutList.remove(i);
        layoutList.add(i, node);
      }
    }

    return layoutList;
  }

  public static AccountNode getAccountNode(int accountNumber) {
    return getWithOEAccountMessage(dlgFullOEAccountlist, accountNumber);
  }

  public static void addAccounts(ILFrame frame, List<AccountNode> acctList, List<AccountNode> fullOEAccountlist) {

    // 128: position reconciliation feature
    if (!(UserData.getMasterUser().isFeatureEnabled(128))) {
      StringOut.println("User in not enabled for Pos/Recon.");
      return;
    }

    if (dlg == null) {
      dlg = new PosReconDialog(frame);
      dlgFullOEAccountlist = fullOEAccountlist;
    }

    // Example: the layout holds accounts 101 and 102 and the request is 102 and 103. The combined
    // list is 101, 102, 103 when the two 102 nodes are equal, and then any with an open tab are
    // removed.
    List<AccountNode> layoutList = getLayoutList(fullOEAccountlist);
    ArrayList<AccountNode> combinedList = new ArrayList<AccountNode>();
    combinedList.addAll(layoutList);
    for (AccountNode node : acctList) {
      if (!combinedList.contains(node)) {
        combinedList.add(node);
      }
    }

    List<AccountNode> newList = getListFromList(combinedList);
    // One subscriber is created and started here, before any tab exists, and every tab added in
    // this call shares it.
    ReconDataSubscriber dataSubscriber = getReconDataSubscriber(newList);
    // Runs on every call, not just on creation, and reloads the saved layout only when a
    // "PosReconDefault" entry exists in settings collection 0.
    dlg.setupDefaultLayout();

    for (AccountNode node : newList) {
      dlg.addTab(node, dataSubscriber);
    }

    dlg.setVisible(true);
  }

  public static ReconDataSubscriber getReconDataSubscriber(List<AccountNode> list) {
    ReconDataSubscriber dataSubscriber = new ReconDataSubscriber(list);
    dataSubscriber.execute();
    return dataSubscriber;
  }

  // Returns the account nodes read from the user's saved position reconciliation layout.
  private List<AccountNode> getNodeListFromLayout() {
    return view.getNodeListFromLayout();
  }

  public String loadExportFolderPathFromLayout() {
    return view.loadExportFolderPathFromLayout();
  }

  public void saveExportFolderPathToLayout(String fullPath) {
    view.saveExportFolderPathToLayout(fullPath);
  }

  /**
   * The view decides whether the dialog closes; when doOK returns false, the dialog stays open.
   */
  public void doOK() {
    boolean dispose = view.doOK();
    if (dispose) {
      dispose();
    }
  }

  public void dispose() {
    view.dispose();
    super.dispose();
    // Clearing the shared field lets the next addAccounts call build a new dialog instead of
    // reusing a disposed one.
    dlg = null;
  }

  public boolean containsNode(AccountNode node) {
    return view.containsNode(node);
  }

  public void addTab(AccountNode node, ReconDataSubscriber dataSubscriber) {
    view.addTab(node, this, dataSubscriber);
  }

  public String getSettingsName() {
    return "PosReconDefault";
  }

  public String getLayoutID() {
    return LAYOUT_ID;
  }

  public SettingsData getPosReconSettingsData() {
    String sName = getSettingsName();
    SettingsCollection sc = UserData.getMasterUser().getSettingsCollection(0);
    return sc.get(sName);
  }

  public void setupDefaultLayout() {
    String sName = getSettingsName();

    SettingsData layout = getPosReconSettingsData();

    if (layout != null) {
      loadLayout(sName, layout);
    }
  }

  public void loadLayout(String name, SettingsData layout) {
    super.loadLayout(name, layout);
    view.loadLayout(name, layout);
  }

  public void saveLayout(String name, SettingsData layout) {
    super.saveLayout(name, layout);
    view.saveLayout(name, layout);
    // Persists the layout after both the dialog and the view have written their state into it.
    UserData.getMasterUser().saveSetting(layout);
  }

}
