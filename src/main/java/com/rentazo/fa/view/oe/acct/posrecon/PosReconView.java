/*
 * Swing view with a toolbar of per-account buttons above a tabbed pane where each tab is a
 * PosReconTab for one account. Tabs come from account nodes or account messages, and a tab with
 * the same display name is never added twice. Layout persistence uses SettingsData keys built from
 * the dialog's settings name. The selected tab's section divider state and every tab's account
 * node are saved, and that section state is applied to each new tab. doOK sends from every tab in
 * order and then re-queries recon info.
 */
package com.rentazo.fa.view.oe.acct.posrecon;

import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.account.AccountNode;
import com.rentazo.fa.data.oe.account.UserAccountNode;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.acct.posrecon.toolbarbuttons.PosReconButtonToolBar;
import com.rentazo.fa.view.oe.acct.posrecon.toolbarbuttons.PosReconPropertyButton;
import com.rentazo.fa.view.toolbar.selection.AbstractPropertyButton;
import com.rentazo.util.StringOut;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.JOptionPane;

public class PosReconView extends View {
	private static final long serialVersionUID = 1L;

	/**
	 * Fallback section location when a section's location key is absent from the saved layout.
	 */
	private static final int SECTION_LOC_DFLT = 11;

	private static final String SECTION_COUNT_PREFIX = "section.count";
	private static final String SECTION_PREFIX = "section";

	private static final String SECTION_LOC_PREFIX = "section.loc";

	private static final String TAB_COUNT_PREFIX = "tab.count";
	private static final String TAB_ACCT_NUM_PREFIX = "tab.account.number";
	private static final String TAB_LONG_NAME_PREFIX = "tab.long.name";

	/**
	 * Default for names missing from the saved layout.
	 */
	private static final String UNKNOWN = "zunknown";
	private static final String TAB_DISPLAY_NAME_PREFIX = "tab.display.name";
	private static final String TAB_FULL_PATH_PREFIX = "tab.full.path";
	private static final String TAB_DEPTH_INDEX_PREFIX = "tab.depth.index";

	// Fields for Save & Insert the Export Folder Path to the Layout
	private static final String TAB_EXPORT_FOLDER_PATH = "tab.export.folder.path";

	/**
	 * Every component in this pane is assumed to be a PosReconTab and is cast without a check,
	 * except in getTabbedPaneIndex.
	 */
	private final PosReconTabbedPane tabbedPane;
	private final PosReconDialog posReconDlg;

	private final PosReconButtonToolBar posReconButtonToolBar;

	public PosReconView(PosReconDialog posReconDlg) {
		this.posReconDlg = posReconDlg;
		posReconButtonToolBar = new PosReconButtonToolBar(this);
		// toolBar is the inherited View field, so it must be set before it is added to the NORTH
		// area and named in setNames.
		toolBar = posReconButtonToolBar;

		tabbedPane = new PosReconTabbedPane();

		this.setLayout(new BorderLayout());
		this.add(toolBar, BorderLayout.NORTH);
		this.add(tabbedPane, BorderLayout.CENTER);

		setNames();
	}

	private void setNames() {
		tabbedPane.setName("posrecon.tabbedPane");
		this.setName("posrecon.view");
		toolBar.setName("posrecon.toolbar");
	}

	/**
	 * Returns false as soon as any tab's doOK1 returns -1. In that case no summary dialog is shown
	 * and no recon query runs, and the counts from earlier tabs are dropped.
	 */
	public boolean doOK() {
		int totalSent = 0;

		for (int ii = 0; ii < tabbedPane.getTabCount(); ii++) {
			PosReconTab tab = ((PosReconTab) tabbedPane.getComponentAt(ii));

			// stop if a tab can't send
			int sentCt = (tab.doOK1());

			if (sentCt == -1) {
				return false;
			}

			totalSent += sentCt;
		}

		JOptionPane.showMessageDialog(this, totalSent + " item(s) were sent to be reconciled.");
		// The summary total is shown first, and recon info is then re-queried through the shared
		// provider for mainFrame.
		PosReconInfoProvider.getInstance().querySodReconInfo(mainFrame);
		return true;
	}

	@Override
	public void dispose() {
		// The count is captured before the loop because removing tabs shrinks the pane.
		int ct = tabbedPane.getTabCount();

		for (int ii = 0; ii < ct; ii++) {
			// Index 0 is always used because each removal shifts the remaining tabs down, and
			// indexing by ii would skip every other tab.
			PosReconTab tab = ((PosReconTab) tabbedPane.getComponentAt(0));
			tab.dispose();
			tabbedPane.remove(tab);
		}

		super.dispose();
	}

	public boolean containsAccountString(String accountName) {
		boolean retval = false;

		int ct = tabbedPane.getTabCount();
		for (int ii = 0; ii < ct; ii++) {
			PosReconTab tab = ((PosReconTab) tabbedPane.getComponentAt(ii));

			// This is an exact, case-sensitive comparison, unlike getTabbedPaneIndex, which
			// ignores case.
			if (tab.getDisplayName().equals(accountName)) {
				retval = true;
				break;
			}
		}

		return retval;
	}

	/**
	 * check the tabs to see if we currently have this node
	 */
	public boolean containsNode(AccountNode node) {
		String accountName = (node == null) ? (null) : (node.getDisplayName());

		// A null node or display name counts as absent. A node without a message counts as
		// present, so addTab skips it.
		if (accountName == null) {
			return false;
		} else if (node.getMessage() == null)
			return true;
		else
			return containsAccountString(accountName);
	}

	/**
	 * Replaces the selected tab in place with a new tab for the account, only when no tab already
	 * has that display name. The node is looked up by account number, and a subscriber is built
	 * for a one-node list. Exceptions are printed and not rethrown.
	 */
	public void reLoadTab(final OEMessageAccount oeAccount, PosReconPropertyButton button) {

		PosReconTab tab = null;
		if (!(containsAccountString(oeAccount.getDisplayName()))) {
			try {
				PosReconDialog posReconDlg2 = posReconDlg;
				final AccountNode node = PosReconDialog.getAccountNode( oeAccount.getAccountNumber());
				final ArrayList<AccountNode> newList = new ArrayList<AccountNode>();
				newList.add(node);
				PosReconDialog posReconDlg3 = posReconDlg;
				final ReconDataSubscriber dataSubscriber = PosReconDialog.getReconDataSubscriber(newList);
				tab = new PosReconTab(node, posReconDlg, dataSubscriber, getSectionDetailsFromLayout());
				View.changeFontStatic(tab, LAFSettings.getDialogFont());
				// Removing and then inserting at the same index keeps the tab's position in the
				// pane.
				int index = tabbedPane.getSelectedIndex();
				tabbedPane.remove(index);
				tabbedPane.insertTab("", null, tab, null, index);
				tabbedPane.setSelectedIndex(index);
				button.setButtonSelected(true);
				button.setDisplayName(tab.getDisplayName());
			} catch (Exception e) {
				StringOut.printException(e);
			}
		}
	}

	/**
	 * Returns null when the node is already shown. Otherwise the new tab is appended and selected,
	 * and a new toolbar button is created and loaded from the node so that button and tab share a
	 * display name.
	 */
	public PosReconTab addTab(final AccountNode node, final PosReconDialog posReconDlg, final ReconDataSubscriber dataSubscriber) {
		PosReconTab tab = null;

		if (!(containsNode(node))) {
			tab = new PosReconTab(node, posReconDlg, dataSubscriber, getSectionDetailsFromLayout());
			View.changeFontStatic(tab, LAFSettings.getDialogFont());
			tabbedPane.add("", tab);
			int index = tabbedPane.getTabCount() - 1;
			tabbedPane.setSelectedIndex(index);

			PosReconPropertyButton button = (PosReconPropertyButton) posReconButtonToolBar.createAndAddButton(true);
			button.loadFromAccountNode(node);
			button.setDisplayName(tab.getDisplayName());
		}

		return tab;
	}

	/**
	 * Works like reLoadTab but appends a new tab instead of replacing the selected one, and
	 * updates the caller's existing button.
	 */
	public void addTab(final OEMessageAccount oeAccount, PosReconPropertyButton button) {

		PosReconTab tab = null;
		if (!(containsAccountString(oeAccount.getDisplayName()))) {
			try {
				PosReconDialog posReconDlg2 = posReconDlg;
				final AccountNode node = PosReconDialog.getAccountNode( oeAccount.getAccountNumber());
				final ArrayList<AccountNode> newList = new ArrayList<AccountNode>();
				newList.add(node);
				PosReconDialog posReconDlg3 = posReconDlg;
				final ReconDataSubscriber dataSubscriber = PosReconDialog.getReconDataSubscriber(newList);
				tab = new PosReconTab(node, posReconDlg, dataSubscriber, getSectionDetailsFromLayout());
				View.changeFontStatic(tab, LAFSettings.getDialogFont());
				tabbedPane.add("", tab);
				int index = tabbedPane.getTabCount() - 1;
				tabbedPane.setSelectedIndex(index);
				button.setButtonSelected(true);
				button.setDisplayName(tab.getDisplayName());
			} catch (Exception e) {
				StringOut.printException(e);
			}
		}
	}

	/**
	 * Example: name "pr" and index 2 give "pr_2_", so the account key becomes
	 * "pr_2_tab.account.number".
	 */
	private String getIndexKeyPrefix(String name, int index) {
		return (name + "_" + index + "_");
	}

	private AccountNode getNodeFromLayout(String sName, SettingsData layout) {
		// A missing account number yields null, and that null goes into the list from
		// getNodeListFromLayout.
		int acctNum = layout.getInt(sName + TAB_ACCT_NUM_PREFIX, -1);

		if (acctNum == -1) {
			return null;
		}

		int di = layout.getInt(sName + TAB_DEPTH_INDEX_PREFIX, -1);
		String longName = layout.get(sName + TAB_LONG_NAME_PREFIX, UNKNOWN);
		String displayName = layout.get(sName + TAB_DISPLAY_NAME_PREFIX, UNKNOWN);
		String fullPath = layout.get(sName + TAB_FULL_PATH_PREFIX, UNKNOWN);
		return new UserAccountNode(di, longName, displayName, fullPath, false, acctNum);
	}

	private void setLayoutFromNode(String sName, SettingsData layout, AccountNode node) {
		layout.putInt(sName + TAB_ACCT_NUM_PREFIX, node.getAccountNumber());
		layout.putInt(sName + TAB_DEPTH_INDEX_PREFIX, node.getDepthIndex());
		layout.put(sName + TAB_LONG_NAME_PREFIX, node.getLongName());
		layout.put(sName + TAB_DISPLAY_NAME_PREFIX, node.getDisplayName());
		layout.put(sName + TAB_FULL_PATH_PREFIX, node.getFullPath());
	}

	@Override
	public void loadLayout(String name, SettingsData settings) {
		super.loadLayout(name, settings);

		return;
	}

	@Override
	public void saveLayout(String name, SettingsData layout) {
		super.saveLayout(name, layout);
		PosReconTab tab = ((PosReconTab) tabbedPane.getComponentAt(tabbedPane.getSelectedIndex()));
		HashMap<Integer, PosReconLocation> details = tab.getDividerLocationDetails();
		StringOut.println(2, "------------------------------ save layout details=" + details);

		int detailsCt = details.size();
		layout.putInt(name + SECTION_COUNT_PREFIX, detailsCt);

		for (int key = 0; key < detailsCt; key++) {
			PosReconLocation loc = details.get(key);
			layout.putBoolean(name + SECTION_PREFIX + key, loc.isExpanded());
			layout.putInt(name + SECTION_LOC_PREFIX + key, loc.getSectionLocation());
		}

		int tabCt = tabbedPane.getTabCount();
		// The count tells getNodeListFromLayout how many indexed prefixes to read back.
		layout.putInt(name + TAB_COUNT_PREFIX, tabCt);

		for (int ii = 0; ii < tabCt; ii++) {
			String sName = getIndexKeyPrefix(name, ii);
			tab = ((PosReconTab) tabbedPane.getComponentAt(ii));
			AccountNode node = tab.getAccountNode();
			setLayoutFromNode(sName, layout, node);
		}

		return;
	}

	/**
	 * Rebuilds nodes in saved tab order. A null layout or a count of zero or less gives an empty
	 * list, and entries may be null when an account number was not stored.
	 */
	public List<AccountNode> getNodeListFromLayout() {
		ArrayList<AccountNode> retval = new ArrayList<AccountNode>();

		String name = posReconDlg.getSettingsName();
		SettingsData layout = posReconDlg.getPosReconSettingsData();
		int tabCt = (layout == null) ? 0 : layout.getInt(name + TAB_COUNT_PREFIX, 0);

		if (tabCt <= 0) {
			return retval;
		}

		for (int ii = 0; ii < tabCt; ii++) {
			String sName = getIndexKeyPrefix(name, ii);
			retval.add(getNodeFromLayout(sName, layout));
		}

		return retval;
	}

	public String loadExportFolderPathFromLayout() {

		String name = posReconDlg.getSettingsName();

		SettingsData layout = posReconDlg.getPosReconSettingsData();

		// Returns an empty string when there is no layout or the key is unset.
		return (layout == null) ? ("") : layout.get(name + TAB_EXPORT_FOLDER_PATH, "");
	}

	/**
	 * A null or empty path is ignored. Unlike saveLayout, this writes the key and also saves the
	 * settings right away through the master user.
	 */
	public void saveExportFolderPathToLayout(String fullPath) {
		if ((fullPath == null) || fullPath.isEmpty()) {
			return;
		}

		String name = posReconDlg.getSettingsName();

		SettingsData layout = posReconDlg.getPosReconSettingsData();
		if (layout == null) {
			StringOut.println("There is no layout to save the export folder info in.");
			return;
		}

		layout.put(name + TAB_EXPORT_FOLDER_PATH, fullPath);

		UserData.getMasterUser().saveSetting(layout);

		return;
	}

	/**
	 * Returns null without a layout; otherwise returns a map keyed 0 to count-1. Missing values
	 * default to collapsed and location 11, and a missing count gives an empty map.
	 */
	private HashMap<Integer, PosReconLocation> getSectionDetailsFromLayout() {
		String name = posReconDlg.getSettingsName();
		SettingsData layout = posReconDlg.getPosReconSettingsData();

		if (layout == null) {
			return null;
		}

		int detailsCt = layout.getInt(name + SECTION_COUNT_PREFIX, 0);
		HashMap<Integer, PosReconLocation> details = new HashMap<Integer, PosReconLocation>();

		for (int key = 0; key < detailsCt; key++) {
			boolean expanded = layout.getBoolean(name + SECTION_PREFIX + key, false);
			int sectionLocation = layout.getInt(name + SECTION_LOC_PREFIX + key, SECTION_LOC_DFLT);
			details.put(key, new PosReconLocation(expanded, sectionLocation));
		}

		StringOut.println(2, "------------------------------ load layout details=" + details);

		return details;
	}

	/**
	 * @return the tabbedPane
	 */
	public PosReconTabbedPane getTabbedPane() {
		return tabbedPane;
	}

	/**
	 * @return the reconDlg
	 */
	public PosReconDialog getReconDlg() {
		return posReconDlg;
	}

	/**
	 * Uses a case-insensitive match and skips components that are not a PosReconTab.
	 */
	public int getTabbedPaneIndex(String displayName) {
		int tabCnt = tabbedPane.getTabCount();
		// Returns -1 when no tab matches.
		if (tabCnt > 0) {
			for (int i = 0; i < tabCnt; i++) {
				Component component = tabbedPane.getComponentAt(i);
				if (component instanceof PosReconTab) {
					PosReconTab panel = (PosReconTab) component;
					String getName = panel.getDisplayName();
					if (getName.equalsIgnoreCase(displayName)) {
						return i;
					}
				}
			}
		}
		return -1;
	}

	/**
	 * select the toolbar button for the given account display name
	 */
	public void setSelectedButton(String acountDiplayName) {

		// Selects only the first button whose display name matches, ignoring case. Buttons with a
		// null name are skipped, and nothing happens when none match.
		List<AbstractPropertyButton> btns = posReconButtonToolBar.getButtonList();

		for (AbstractPropertyButton btn : btns) {
			String displayName = ((PosReconPropertyButton) btn).getDisplayName();
			if ((displayName != null) && (displayName.equalsIgnoreCase(acountDiplayName))) {
				((PosReconPropertyButton) btn).setButtonSelected(true);
				break;
			}
		}

	}

}
