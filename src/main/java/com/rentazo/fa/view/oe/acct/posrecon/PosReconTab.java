/*
 * Builds one tab of the position reconciliation dialog for a single account. It registers with a
 * ReconDataSubscriber and waits until both the position list and the recon-source list are
 * present. Then it builds four PosReconTable sections stacked in an NMultiSplitPane, with OK and
 * Cancel buttons below. Until that data arrives, the tables and section panels stay null, so
 * several methods check for null or must run only afterwards. Each section collapses through a
 * toggle that moves split-pane dividers, and its expand state and divider positions can be read
 * out or restored through a map keyed by section index. On OK, rows lacking a reason get one from
 * the user, then every checked row of the first three tables becomes a MessageToSend that goes to
 * the server after a confirmation.
 */
package com.rentazo.fa.view.oe.acct.posrecon;

import com.google.common.collect.ImmutableList;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.account.AccountNode;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.common.ui.NMultiSplitPane;
import com.rentazo.fa.view.common.ui.NeboToggleButton;
import com.rentazo.fa.view.common.ui.UIResourceFactory;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.StringOut;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.plaf.FontUIResource;
import javax.swing.plaf.basic.BasicButtonUI;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumnModel;

/**
 * The GUI for showing SOD Reconciliation for one account in a Tabbed Panel.
 *
 */
public class PosReconTab
    extends JPanel {
  private static final long serialVersionUID = 1L;

  /**
   * Image bundle shared by all tabs; each SectionPanel loads its expand/collapse toggle icon
   * ("upDown") from it.
   */
  protected static final ResourceHandler resourceHandler = ResourceManager.getResourceHandler(
      "com.rentazo.fa.resources.ImageBundle", IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

  /**
   * Tab title and the name passed to every table; set once in the constructor and never null or
   * blank.
   */
  private final String displayName;

  /** Handles Automatic Acceptance Test (QA) requirements */
  private static final String QA_NAME = "posrecon.tab";

  /**
   * Section titles, shown bold in each SectionPanel and returned by getTitleForTable for the
   * matching index below.
   */
  private static final String NOT_RECON_SOURCE_TITLE = "Positions that ARE NOT in the Recon Source";
  private static final String ARE_RECON_SOURCE_TITLE = "Positions that ARE in the Recon Source";
  private static final String MISMATCHED_TITLE = "MISMATCHED Positions (BREAK)";
  private static final String MATCHED_TITLE = "MATCHED Positions (NO BREAK)";

  /**
   * Section positions in the split pane, top to bottom; the same values key the divider maps and
   * select the branch in each section's toggle listener.
   */
  private static final int NOT_RECON_SOURCE_INDEX = 0;
  private static final int ARE_RECON_SOURCE_INDEX = 1;
  private static final int MISMATCHED_INDEX = 2;
  private static final int MATCHED_INDEX = 3;

  private final PosReconDialog parentDlg;
  private final ReconDataSubscriber reconSubscriber;

  /**
   * Built only once recon data arrives and null before that, which setFont, doReconsHaveReasons
   * and doOK1 check for.
   */
  private PosReconTable notReconSourceTable;
  private PosReconTable areReconSourceTable;
  private PosReconTable mismatchedTable;
  private PosReconTable matchedTable;

  /**
   * Holds the four sections in index order; its dividers are addressed by section index.
   */
  private NMultiSplitPane multiSplitPane = new NMultiSplitPane(4, 0, false, false);

  private SectionPanel notReconSourcePanel;
  private SectionPanel areReconSourcePanel;
  private SectionPanel mismatchedPanel;
  private SectionPanel matchedPanel;

  /**
   * Filled by MyReconListener from the subscriber; both must be non-null before the tables are
   * built.
   */
  private ArrayList<PosReconTableRow> posDataList = null;
  private ArrayList<PosReconTableRow> reconDataList = null;
  // This boolean is here for 2 reasons:
  // 1.) the data received from the server should only be processed once.
  // 2.) to know if the tables have been created already.
  private final AtomicBoolean dataIsDone = new AtomicBoolean(false);

  /**
   * Overwritten in the constructor from the node; it keys this tab's listener and data in the
   * subscriber and goes into every outgoing message.
   */
  private int acctNumber = -1; // --default account number (invalid #)
  /**
   * Kept as a field because it is reassigned in a loop yet read inside the lambda that applies it
   * to rows, which a local could not allow.
   */
  private String thisReason = null;

  private final AccountNode node;
  /**
   * Saved expand state and divider position per section index, possibly null or empty, applied
   * once after the tables are built.
   */
  private final HashMap<Integer, PosReconLocation> sectionCollapseDetails;

  public PosReconTab(final AccountNode node, final PosReconDialog parentDlg, final ReconDataSubscriber subscriber,
      final HashMap<Integer, PosReconLocation> sectionCollapseDetails) {
    // Only the outer layout is set up here; the sections are added later by init() once the
    // subscriber reports data.
    super(new BorderLayout());

    this.node = node;
    this.sectionCollapseDetails = sectionCollapseDetails;
    this.parentDlg = parentDlg;
    this.acctNumber = node.getAccountNumber();
    // Falls back to a timestamp when the account has no display name.
    String name = node.getDisplayName();
    name = name == null ? "" : name.trim();
    if (name.isEmpty()) {
      // A display name of only spaces trims to empty and is replaced by the current epoch
      // milliseconds written as digits.
      name = "" + new Date().getTime();
    }
    displayName = name;

    setName(QA_NAME);
    reconSubscriber = subscriber;
    // Registers for this account's data; MyReconListener.queryComplete may fire later and builds
    // the tables then.
    reconSubscriber.setDataSubscriberListener(acctNumber, new MyReconListener());
  }

  public AccountNode getAccountNode() {
    return node;
  }

  @Override
  public void setFont(final Font font) {
    super.setFont(font);
    // Fonts that are FontUIResource come from the look and feel and leave row heights alone, and
    // before the tables exist only the panel's font changes. Otherwise every table's row height
    // becomes the font's line height, so a font with height 15 gives 15-pixel rows.
    if ( (font != null) && !(font instanceof FontUIResource) && (notReconSourceTable != null)) {
      final FontMetrics fm = getFontMetrics(font);
      final int h = fm.getHeight();
      notReconSourceTable.setRowHeight(h);
      areReconSourceTable.setRowHeight(h);
      mismatchedTable.setRowHeight(h);
      matchedTable.setRowHeight(h);
    }
  }

  // -------------------------------------------------------------------------
  // Wrap each PosReconTable in a section panel, and add the sections and buttons:
  private void init() {
    // The tables must already exist, because each SectionPanel wraps its table in a scroll pane
    // when constructed.
    notReconSourcePanel = new SectionPanel(notReconSourceTable, NOT_RECON_SOURCE_TITLE, NOT_RECON_SOURCE_INDEX);
    areReconSourcePanel = new SectionPanel(areReconSourceTable, ARE_RECON_SOURCE_TITLE, ARE_RECON_SOURCE_INDEX);
    mismatchedPanel = new SectionPanel(mismatchedTable, MISMATCHED_TITLE, MISMATCHED_INDEX);
    matchedPanel = new SectionPanel(matchedTable, MATCHED_TITLE, MATCHED_INDEX);

    notReconSourcePanel.setName(QA_NAME + ".notReconSourcePanel");
    areReconSourcePanel.setName(QA_NAME + ".areReconSourcePanel");
    mismatchedPanel.setName(QA_NAME + ".mismatchedPanel");
    matchedPanel.setName(QA_NAME + ".matchedPanel");

    // Added in index order so the split pane's divider indexes line up with the section constants.
    multiSplitPane.addComponent(notReconSourcePanel, NOT_RECON_SOURCE_INDEX);
    multiSplitPane.addComponent(areReconSourcePanel, ARE_RECON_SOURCE_INDEX);
    multiSplitPane.addComponent(mismatchedPanel, MISMATCHED_INDEX);
    multiSplitPane.addComponent(matchedPanel, MATCHED_INDEX);

    add(multiSplitPane, BorderLayout.CENTER);
    add(createButtonPanel(), BorderLayout.SOUTH);
    // Applies the dialog font to the newly added components of this tab.
    View.changeFontStatic(this, LAFSettings.getDialogFont());
  }

  // Now that we have the data - create the 4 tables:
  private void setupTables() {
    // Snapshots both lists into immutable copies for the row creator, which supplies the four row
    // lists used below.
    final PosReconTableRowCreator parser = new PosReconTableRowCreator(ImmutableList.copyOf(posDataList),
        ImmutableList.copyOf(reconDataList));

    // True if the fill file was considered the source.
    final boolean isFileSource = PosReconUtil.getPosReconByFile(node.getMessage());

    // Lists 1 through 4 go to the sections in index order; only the first table passes true as the
    // third argument, and only the matched table passes false as the fourth.
    notReconSourceTable = new PosReconTable(parser.getList1(),
        displayName, true, true, isFileSource, null);
    // Named local for the mismatched table's third argument, false like the are-in-source and
    // matched tables.
    final boolean useGroupHeaders = false;
    areReconSourceTable = new PosReconTable(parser.getList2(),
        displayName, false, true, isFileSource, null);
    mismatchedTable = new PosReconTable(parser.getList3(),
        displayName, useGroupHeaders, true,
        isFileSource,
        null);
    matchedTable = new PosReconTable(parser.getList4(),
        displayName, false, false, isFileSource, null);
    notReconSourceTable.setName(QA_NAME + ".notReconSourceTable");
    areReconSourceTable.setName(QA_NAME + ".areReconSourceTable");
    mismatchedTable.setName(QA_NAME + ".mismatchedTable");
    matchedTable.setName(QA_NAME + ".matchedTable");
  }

  // Releases the subscriber and the section listeners:
  public void dispose() {
    // Works before data arrives: panels that were never built are null and skipped. For each
    // panel, dispose removes only the toggle's item listeners.
    if (reconSubscriber != null) {
      reconSubscriber.dispose();
    }
    if (notReconSourcePanel != null) {
      notReconSourcePanel.dispose();
    }
    if (areReconSourcePanel != null) {
      areReconSourcePanel.dispose();
    }
    if (mismatchedPanel != null) {
      mismatchedPanel.dispose();
    }
    if (matchedPanel != null) {
      matchedPanel.dispose();
    }
  }

  /**
   * Synchronized together with dataIsDone so the tables are built once, even if queryComplete
   * fires again or from another thread; it returns silently while either list is null. The order
   * matters: setupTables creates the tables that init wraps, setDividerLocationDetails needs the
   * panels from init, and revalidate lays out the components just added.
   */
  private synchronized void queryComplete3() {
    if ( ! dataIsDone.get() && (posDataList != null) && (reconDataList != null)) {
      dataIsDone.set(true);
      setupTables();
      init();
      setDividerLocationDetails();
      revalidate();
    }
  }

  public String getDisplayName() {
    return displayName;
  }

  /**
   * Returns a tab component showing the tab title and a close button.
   *
   * @param pane the tabbed pane holding this tab
   */
  public Component getButtonTab(final JTabbedPane pane) {
    // Builds a new header component on each call; its label reads the title from the pane whenever
    // asked, so it follows later title changes.
    return new TabButtonContainer(pane);
  }

  /** Returns a panel with OK and Cancel buttons */
  private JPanel createButtonPanel() {
    // OK hands control to parentDlg.doOK(); Cancel disposes the whole dialog rather than closing
    // only this tab.
    final JPanel retval = new JPanel(new FlowLayout(FlowLayout.TRAILING));
    final JButton okBtn = new JButton("OK");
    okBtn.setName(QA_NAME + ".ok.btn");
    okBtn.addActionListener((ActionEvent ev) -> {
      parentDlg.doOK();
    });
    final JButton cancelBtn = new JButton("Cancel");
    cancelBtn.setName(QA_NAME + ".cancel.btn");
    cancelBtn.addActionListener((ActionEvent ev) -> {
      parentDlg.dispose();
    });

    retval.add(okBtn);
    retval.add(cancelBtn);
    return retval;
  }

  /**
   * Send reconciliation data back to the server.
   *
   * @param tableList -- list of all reconciliation tables, containing all reconciliation data for this account.
   * @return 0 if nothing was selected, -1 if the user declined, otherwise the result of preparing the messages.
   */
  private int sendTableDataToServer(final List<PosReconTable> tableList) {
    final ArrayList<MessageToSend> sendMsgList = new ArrayList<>();
    final ArrayList<String> promptList = new ArrayList<>();
    for (final PosReconTable table : tableList) {
      // The cast requires every table passed in to use a PosReconTableModel.
      final PosReconTableModel model = (PosReconTableModel) table.getModel();
      // Differentiate updates triggered from File data vs NEO online data.
      final boolean isUseFileSource = model.getIsUseFileSource();
      // For each row - check transactions to see if any rows should be reconciled.
      for (int row = 0; row < model.getRowCount(); row++) {
        final PosReconTableRow rowData = model.getRowData(row);

        // Column 5 holds the use-current checkbox and column 9 the use-source one; either may be
        // null, which counts as unchecked.
        final Boolean useCurrent = (Boolean) model.getValueAt(row, 5);
        final Boolean useSource = (Boolean) model.getValueAt(row, 9);

        // Skip rows where neither checkbox is set.
        if ( ( (useCurrent != null) && useCurrent) || ( (useSource != null) && useSource)) {
          // Rows whose canSkip() is true are dropped even when a checkbox is set.
          final boolean skip = rowData.canSkip();
          if (!skip) {
            // The message flag follows the checkbox matching the data source: column 9 for
            // file-sourced data, column 5 otherwise. With file source, current checked and source
            // unchecked gives useNeo false; the same row without file source gives true.
            boolean useNeo = false;
            if (isUseFileSource) {
              useNeo = ( (useSource != null) && useSource);
            } else {
              useNeo = ( (useCurrent != null) && useCurrent);
            }
            final MessageToSend tmp = new MessageToSend(rowData, useNeo, acctNumber);
            sendMsgList.add(tmp);
            promptList.add(tmp.toString());
          }
        }
      }
    }
    // Send All Messages To The Server:
    int retval = 0;
    // With nothing selected no dialog appears and 0 is returned.
    if ( !sendMsgList.isEmpty()) {
      final String msg = "Are you sure you want to reconcile the selected positions?";
      final int yesno = JOptionPane.showConfirmDialog(parentDlg, msg, "Reconcile Items", JOptionPane.YES_NO_OPTION);
      if (yesno == JOptionPane.YES_OPTION) {
        // The console log shows at most ten of the selected rows, built by
        // getStringFromStringList.
        final String content = getStringFromStringList(promptList);
        StringOut.println("SOD Reconciliation send messages: " + content);

        // The preparation result becomes the return value; every collected message is then sent,
        // whatever that result is.
        retval = PosReconUtils2.prepListToSend(sendMsgList);
        sendMsgList.forEach(sendMsg -> OEServerConnection.sendMessage(sendMsg.getMessage()));
      } else {
        retval = -1;
      }
    }
    return retval;
  }

  /**
   * Commits an in-progress cell edit so the typed value reaches the model before it is read.
   */
  private void stopTableEditing(final PosReconTable table) {
    final TableCellEditor editor = table.getCellEditor();
    if (editor != null) {
      editor.stopCellEditing();
    }
  }

  /**
   * Returns an HTML string listing the given entries. At most 10 entries are listed, followed by a line telling how many more are
   * not displayed.
   *
   * @param list the entries to display.
   *
   * @return the HTML list.
   */
  private static String getStringFromStringList(final List<String> list) {
    // Entries at indexes 0 through MAX are listed, which is ten entries.
    final String SPACES = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
    final int MAX = 9;
    final StringBuilder retval = new StringBuilder("<br>");
    final int size = list.size();
    // With 12 entries, indexes 0 to 9 are appended, index 9 still gets ",<br>" because it is not
    // last, then "... (2 more) ..." follows and the loop stops. With exactly 10 the last has no
    // comma and no count is added; with fewer the loop just ends.
    for (int ii = 0; ii < size; ii++) {
      retval.append(SPACES).append(list.get(ii));
      if (ii != (size - 1)) {
        retval.append(",<br>");
      }
      if (ii == MAX) {
        if (size != (MAX + 1)) {
          retval.append("... (").append(size - (MAX + 1)).append(" more) ...");
        }
        break;
      }
    }
    retval.append("<br>");
    return retval.toString();
  }

  // Check all tables for rows with no reason.
  // Return TRUE if there are no problems.
  boolean doReconsHaveReasons() {
    // Before data arrives there are no tables, so nothing is checked and the answer is true. The
    // matched table is never checked for reasons.
    if ( (notReconSourceTable != null) && (areReconSourceTable != null) && (mismatchedTable != null)) {
      // Stop any table editing, as this could cause the data in question not to be saved in the model:
      stopTableEditing(notReconSourceTable);
      stopTableEditing(areReconSourceTable);
      stopTableEditing(mismatchedTable);

      final ArrayList<PosReconTableRow> reconRowList = new ArrayList<>();
      reconRowList.addAll(notReconSourceTable.getRowsWithNoReasons());
      reconRowList.addAll(areReconSourceTable.getRowsWithNoReasons());
      reconRowList.addAll(mismatchedTable.getRowsWithNoReasons());

      // Reset on each call so the loop below always prompts at least once.
      thisReason = "";
      boolean retval = reconRowList.isEmpty();
      if ( !reconRowList.isEmpty()) {
        final String SPACES = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
        // Repeats while the user confirms an empty string; Cancel gives null and leaves with
        // false. Any non-empty text, even spaces, is accepted.
        while (thisReason.isEmpty()) {
          final String msg = "<html>Reconciliation 'Reason' Required<br>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;Read Count:&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" + reconRowList.size() + "<br><br>Enter a reason to apply to all:</html>";
          thisReason = JOptionPane.showInputDialog(this, msg, "Error", JOptionPane.ERROR_MESSAGE);
          if (thisReason == null) {
            break;
          }
          if (thisReason.isEmpty()) {
            StringOut.println("The user selected 'OK' with no 'reason'.");
          } else {
            // The single reason goes to every listed row, then each model reports its data changed
            // so the tables repaint the new reasons.
            reconRowList.forEach(r -> r.setReason(thisReason));
            ( (AbstractTableModel) notReconSourceTable.getModel()).fireTableDataChanged();
            ( (AbstractTableModel) areReconSourceTable.getModel()).fireTableDataChanged();
            ( (AbstractTableModel) mismatchedTable.getModel()).fireTableDataChanged();
            retval = true;
            break;
          }
        }
      }
      return retval;
    } else {
      return true;
    }
  }

  /**
   * OK button was clicked - Create "MessageToSend" for all selected rows, and send them to the server.
   *
   * @returns -1 if the user cancelled, otherwise the result of sending the table data.
   */
  public int doOK1() {
    StringOut.println("=================================");
    // A cancelled reason prompt stops everything before any message is built.
    if ( !doReconsHaveReasons()) {
      StringOut.println("The user selected 'Cancel'.");
      return -1;
    }

    // Until the recon data has arrived there are no tables and nothing to send.
    if ( (notReconSourceTable == null) || (areReconSourceTable == null) || (mismatchedTable == null)) {
      return 0;
    }

    // The matched table is left out, so its rows are never sent.
    final ArrayList<PosReconTable> tableList = new ArrayList<>();
    tableList.add(notReconSourceTable);
    tableList.add(areReconSourceTable);
    tableList.add(mismatchedTable);
    return sendTableDataToServer(tableList);
  }

  @Override
  public String toString() {
    return displayName;
  }

  public HashMap<Integer, PosReconLocation> getDividerLocationDetails() {
    // Keys 0 to 3 follow the section indexes, and each value holds the toggle state and the
    // divider after that section. Call it only after the tables are built, since the panels are
    // null until then.
    final HashMap<Integer, PosReconLocation> retval = new HashMap<Integer, PosReconLocation>();

    int index = 0;
    retval.put(index, new PosReconLocation(notReconSourcePanel.isExpanded(), multiSplitPane.getDividerLocation(index)));
    index++;
    retval.put(index, new PosReconLocation(areReconSourcePanel.isExpanded(), multiSplitPane.getDividerLocation(index)));
    index++;
    retval.put(index, new PosReconLocation(mismatchedPanel.isExpanded(), multiSplitPane.getDividerLocation(index)));
    index++;
    // The last section has no divider after it, so its location is recorded as -1 and not used on
    // restore.
    retval.put(index, new PosReconLocation(matchedPanel.isExpanded(), -1));
    return retval;
  }

  public void setDividerLocationDetails() {
    StringOut.println(2,
        "------------------------------ setDividerLocationDetails(): " + displayName + ", " + sectionCollapseDetails);
    // With null or empty details only the listeners are attached, and the pane keeps its own
    // layout.
    if ( (sectionCollapseDetails != null) && !sectionCollapseDetails.isEmpty()) {
      // Split-pane listeners are detached while toggles and dividers are set, and
      // addSectionListeners re-attaches them along with the toggle listeners.
      removeSplitPanelListeners();
      int index = 0;
      setDividerLocationDetails(index, sectionCollapseDetails, notReconSourcePanel);
      index++;
      setDividerLocationDetails(index, sectionCollapseDetails, areReconSourcePanel);
      index++;
      setDividerLocationDetails(index, sectionCollapseDetails, mismatchedPanel);
      index++;
      // Expects an entry for every index 0 to 3; a missing one yields a null location and throws
      // here. For the matched section only the toggle and table visibility are restored.
      final PosReconLocation loc = sectionCollapseDetails.get(index);
      matchedPanel.setExpanded(loc.isExpanded());
      matchedPanel.setTableVisible(loc.isExpanded());
      addSectionListeners();
    } else {
      addSectionListeners();
    }
  }

  private void removeSplitPanelListeners() {
    notReconSourcePanel.removeSplitPanelListener();
    areReconSourcePanel.removeSplitPanelListener();
    mismatchedPanel.removeSplitPanelListener();
    matchedPanel.removeSplitPanelListener();
  }

  private void addSectionListeners() {
    notReconSourcePanel.addListeners();
    areReconSourcePanel.addListeners();
    mismatchedPanel.addListeners();
    matchedPanel.addListeners();
  }

  /**
   * Sets the toggle first, then the divider at the same index. On first setup no item listener is
   * attached yet, so setting the toggle moves nothing by itself.
   */
  private static void setDividerLocationDetails(final int index, final HashMap<Integer, PosReconLocation> details,
      final SectionPanel sp) {
    final PosReconLocation loc = details.get(index);
    sp.setExpanded(loc.isExpanded());
    sp.setSectionLocation(index, loc.getSectionLocation());
  }

  public String getTitleForTable(final int index) {
    // Any index outside 0 to 3 returns the method's own name as text.
    String retval = "getTitleForTable";
    switch (index) {
      case NOT_RECON_SOURCE_INDEX:
        retval = NOT_RECON_SOURCE_TITLE;
        break;
      case ARE_RECON_SOURCE_INDEX:
        retval = ARE_RECON_SOURCE_TITLE;
        break;
      case MISMATCHED_INDEX:
        retval = MISMATCHED_TITLE;
        break;
      case MATCHED_INDEX:
        retval = MATCHED_TITLE;
        break;
    }
    return retval;
  }

  // -------------------------------------------------------------------------
  // Listen to the reconSubscriber being done:
  private class MyReconListener
      implements DataSubscriberListener {

    /**
     * Called when a query is complete.
     */
    @Override
    public void queryComplete() {
      // Both lists are read for this account; if either is still null, queryComplete3 does nothing
      // and waits for a later call.
      reconDataList = reconSubscriber.getReconDataList(acctNumber);
      posDataList = reconSubscriber.getPosDataList(acctNumber);
      queryComplete3();
    }
  }

  // =========================================================================
  // Custom class for the tab name, and a close button: ==========
  private class TabButtonContainer
      extends JPanel {
    private final JTabbedPane tabbedPane;

    public TabButtonContainer(final JTabbedPane pane) {
      // Zero gaps keep the label and close button tight, and the non-opaque panel lets the tab
      // background show through.
      super(new FlowLayout(FlowLayout.LEFT, 0, 0));
      setName(QA_NAME + ".TabButtonContainer");
      tabbedPane = pane;
      setOpaque(false);

      // --tab title
      final JLabel label = new JLabel() {
        /**
         * @see javax.swing.JLabel#getText()
         */
        @Override
        public String getText() {
          // Looked up on every call so the label always shows the current title; null while the
          // container is not a tab component of the pane.
          String retval = null;
          final int ii = pane.indexOfTabComponent(TabButtonContainer.this);
          if (ii != -1) {
            retval = pane.getTitleAt(ii);
          }
          return retval;
        }
      };
      label.setName(QA_NAME + ".btnLabel");
      add(label);
      // Five pixels of right padding separate the title from the close button.
      label.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 5));
      // --tab button
      add(new TabButton());
      setBorder(BorderFactory.createEmptyBorder(2, 0, 0, 0));
    }

    private class TabButton
        extends JButton {
      /**
       * Create a new TabButton
       */
      public TabButton() {
        // A 17 by 17 button; with the 6-pixel inset in paintComponent the X spans pixels 6 to 10.
        final int size = 17;
        setPreferredSize(new Dimension(size, size));
        // BasicButtonUI with no content fill gives a flat button; the etched border shows only
        // while the mouse is over it, through MyMouseListener.
        setUI(new BasicButtonUI());
        setContentAreaFilled(false);
        setFocusable(false);
        setBorder(BorderFactory.createEtchedBorder());
        setBorderPainted(false);
        // MyMouseListener is a field initializer, so it is already set when this constructor body
        // runs.
        addMouseListener(MyMouseListener);
        setRolloverEnabled(true);
        addActionListener((ActionEvent ev) -> {
          removeThisTab();
        });
        setName(QA_NAME + ".TabButton");
      }

      /**
       * Closing the only remaining tab disposes the dialog instead of leaving it empty; an index
       * of -1 means the container is no longer in the pane and nothing is removed.
       */
      private void removeThisTab() {
        final int ii = tabbedPane.indexOfTabComponent(TabButtonContainer.this);
        final int count = tabbedPane.getTabCount();
        if ( (count == 1) && (ii == 0)) {
          parentDlg.dispose();
          return;
        }

        if (ii > -1) {
          tabbedPane.remove(ii);
        }
      }

      /**
       * Left empty so look-and-feel switches keep the BasicButtonUI set in the constructor.
       */
      @Override
      public void updateUI() {
        // we don't want to update UI for this button
      }

      @Override
      protected void paintComponent(final Graphics g) {
        super.paintComponent(g);
        // Draws on a copy of the graphics so the translate, stroke and color do not leak into
        // other painting; the copy is disposed at the end.
        final Graphics2D g2 = (Graphics2D) g.create();
        // --shift the image for pressed buttons
        if (getModel().isPressed()) {
          g2.translate(1, 1);
        }
        g2.setStroke(new BasicStroke(2));
        g2.setColor(Color.BLACK);
        // Black normally, red while the mouse is over the button.
        if (getModel().isRollover()) {
          g2.setColor(Color.RED);
        }
        final int delta = 6;
        // Two diagonals inset by delta form the X; with width 17 they run from 6 to 10 on both
        // axes.
        g2.drawLine(delta, delta, (getWidth() - delta) - 1, (getHeight() - delta) - 1);
        g2.drawLine((getWidth() - delta) - 1, delta, delta, (getHeight() - delta) - 1);
        g2.dispose();
      }

      /**
       * Shows the border on hover only; checking for AbstractButton lets the same listener serve
       * any button it is added to.
       */
      private final MouseListener MyMouseListener = new MouseAdapter() {
        @Override
        public void mouseEntered(final MouseEvent e) {
          final Component comp = e.getComponent();
          if (comp instanceof AbstractButton) {
            final AbstractButton btn = (AbstractButton) comp;
            btn.setBorderPainted(true);
          }
        }

        @Override
        public void mouseExited(final MouseEvent e) {
          final Component comp = e.getComponent();
          if (comp instanceof AbstractButton) {
            final AbstractButton btn = (AbstractButton) comp;
            btn.setBorderPainted(false);
          }
        }
      };
    }
  }

  // =========================================================================
  // Custom class allowing a table, title, and toggle buttons: ==========
  private class SectionPanel
      extends JPanel
      implements ActionListener {
    private static final long serialVersionUID = 1L;

    private final PosReconTable table;
    /**
     * This section's position in the split pane; it picks the divider to move and the branch in
     * the toggle listener.
     */
    private final int scrollIndex;
    private final JLabel title;

    private final JScrollPane tableScroll;
    /**
     * Selected means expanded; initSectionPanel starts it selected.
     */
    private final NeboToggleButton expandCollapseBtn = UIResourceFactory.createNeboToggleButton(resourceHandler, "upDown");
    private FormLayout layoutManager = new FormLayout("default, 2dlu, default", "default");
    private final JPanel titlePanel = new JPanel(layoutManager);

    /**
     * Divider location saved when the section collapses and reused on expand; 0 until the first
     * collapse, which makes the first expand compute a height.
     */
    private int lastDividerLocation = 0;
    /**
     * Location the section was collapsed to; actionPerformed compares against it to keep the
     * toggle in step with dividers moved by other means.
     */
    private int collapsedDividerLocation = 0;
    private CellConstraints cell = new CellConstraints();

    // ---------------------------------------------------------------------
    public SectionPanel(final PosReconTable table, final String title, final int scrollIndex) {
      this.table = table;
      this.scrollIndex = scrollIndex;
      this.title = new JLabel("<html><b>" + title + "</b><html>");
      tableScroll = new JScrollPane(table);
      initSectionPanel();
    }

    private void initSectionPanel() {
      final int titleRows = 1;
      // Every section starts expanded.
      setExpandCollapseBtnDirection(true);
      tableScroll.getViewport().setBackground(LAFSettings.getColorScheme().getBackgroundColor());
      titlePanel.add(expandCollapseBtn, cell.xy(1, titleRows));
      titlePanel.add(title, cell.xy(3, titleRows));
      // A title row, a 1dlu gap, then the table taking all remaining height.
      setLayout(new FormLayout("default:grow", "default, 1dlu, default:grow"));
      add(titlePanel, cell.xy(1, 1));
      add(tableScroll, cell.xy(1, 3));
    }

    public void dispose() {
      removeExpandCollapseBtnListeners();
    }

    /**
     * An IllegalArgumentException from the pane is swallowed so a restore never aborts on a
     * section it rejects.
     */
    public void removeSplitPanelListener() {
      try {
        multiSplitPane.removeSplitPanelListener(scrollIndex);
      } catch (final IllegalArgumentException iae) {
        // --we removed a panel that wasn't there, ignore this exception
      }
    }

    /** Used to set all listeners on all sub components. */
    public void addListeners() {
      try {
        // Passes this panel, an ActionListener, to the pane for its section; actionPerformed
        // handles the "ResetCollapsed" command.
        multiSplitPane.addAdditionalComponentListeners(scrollIndex, this);
        multiSplitPane.addSplitPanelListener(scrollIndex);
      } catch (final IllegalArgumentException iae) {
        // --the panel isn't in the split pane, ignore this exception
      }
      // Outside the try, so the toggle listener is added even if the pane rejects the index. Each
      // call adds one more item listener.
      addExpandCollapseBtnListener();
    }

    private void addExpandCollapseBtnListener() {
      expandCollapseBtn.addItemListener(new ItemListener() {
        @Override
        public void itemStateChanged(final ItemEvent e) {
          final boolean isSelected = isExpandCollapseBtnSelected();
          switch (scrollIndex) {
            case NOT_RECON_SOURCE_INDEX:
              // The first section uses setFirstPane; afterwards each collapsed section below it
              // has its collapse re-applied later on the event thread.
              setFirstPane(isSelected);
              if ( !areReconSourcePanel.isExpandCollapseBtnSelected()) {
                adjustCollapsed(ARE_RECON_SOURCE_INDEX);
              }
              if ( !mismatchedPanel.isExpandCollapseBtnSelected()) {
                adjustCollapsed(MISMATCHED_INDEX);
              }
              break;
            case ARE_RECON_SOURCE_INDEX:
              setSplitPane(isSelected);
              if ( !mismatchedPanel.isExpandCollapseBtnSelected()) {
                adjustCollapsed(MISMATCHED_INDEX);
              }
              break;
            case MISMATCHED_INDEX:
              setSplitPane(isSelected);
              break;
            case MATCHED_INDEX:
              // The last section has no divider of its own, so only its table is shown or hidden.
              tableScroll.setVisible(isSelected);
              break;
          }
        }
      });
    }

    public void removeExpandCollapseBtnListeners() {
      // Removes every item listener on the toggle, not only the one added by
      // addExpandCollapseBtnListener.
      for (final ItemListener itemListener : expandCollapseBtn.getItemListeners()) {
        expandCollapseBtn.removeItemListener(itemListener);
      }
    }

    public boolean isExpandCollapseBtnSelected() {
      return expandCollapseBtn.isSelected();
    }

    public void setExpandCollapseBtnDirection(final boolean value) {
      expandCollapseBtn.setSelected(value);
    }

    public boolean isExpanded() {
      return isExpandCollapseBtnSelected();
    }

    public void setExpanded(final boolean value) {
      setExpandCollapseBtnDirection(value);
    }

    public void setTableVisible(final boolean value) {
      tableScroll.setVisible(value);
    }

    /**
     * The pane takes the location first and the index second, the reverse of this method's
     * parameters.
     */
    public void setSectionLocation(final int index, final int value) {
      multiSplitPane.setDividerLocation(value, index);
    }

    /**
     * Expanding restores the saved location, or, when that is at or below the pane's minimum,
     * title height plus scroll height plus row height times (rows + 5). A 20-pixel title,
     * 100-pixel scroll pane, 16-pixel rows and 3 rows give 20 + 100 + 128 = 248. Collapsing saves
     * the current location, records the minimum as the collapsed location and moves the divider
     * there.
     */
    private void setFirstPane(final boolean isSelected) {
      if (isSelected) {
        int dividerLocation = getLastDividerLocation();
        final int minimum = multiSplitPane.getMinimumDividerLocation(scrollIndex);
        if (dividerLocation <= minimum) {
          final int newHeight = titlePanel.getHeight();
          final int scrollPanelHeight = tableScroll.getHeight();
          final int tableHeight = table.getRowHeight() * (table.getRowCount() + 5);
          dividerLocation = newHeight + scrollPanelHeight + tableHeight;
        }
        multiSplitPane.setDividerLocation(dividerLocation, scrollIndex);
      } else {
        setLastDividerLocation(multiSplitPane.getDividerLocation(scrollIndex));
        setcollapsedDividerLocation(multiSplitPane.getMinimumDividerLocation(scrollIndex));
        multiSplitPane.setDividerLocationMinimum(scrollIndex);
      }
    }

    /**
     * Expanding works like setFirstPane but with only 2 spare rows, so the same numbers give 20 +
     * 100 + 16 × 5 = 200. Collapsing sets the divider to the section's height minus its scroll
     * pane's height: a 300-pixel section with a 260-pixel scroll pane gives 40, recorded as the
     * collapsed location.
     */
    private void setSplitPane(final boolean isSelected) {
      if (isSelected) {
        int dividerLocation = getLastDividerLocation();
        final int minimum = multiSplitPane.getMinimumDividerLocation(scrollIndex);
        if (dividerLocation <= minimum) {
          final int newHeight = titlePanel.getHeight();
          final int scrollPanelHeight = tableScroll.getHeight();
          final int tableHeight = table.getRowHeight() * (table.getRowCount() + 2);
          dividerLocation = newHeight + scrollPanelHeight + tableHeight;
        }
        multiSplitPane.setDividerLocation(dividerLocation, scrollIndex);
      } else {
        final int scrollPanelHeight = tableScroll.getHeight();
        final int panelHeight = multiSplitPane.getComponentAt(scrollIndex).getHeight();
        final int dividerLocation = multiSplitPane.getDividerLocation(scrollIndex);
        final int newHeight = panelHeight - scrollPanelHeight;
        setLastDividerLocation(dividerLocation);
        setcollapsedDividerLocation(newHeight);
        multiSplitPane.setDividerLocation(newHeight, scrollIndex);
      }
    }

    /**
     * Runs after the current event, and the parameter shadows the field, so it may name another
     * section. Setting that toggle to true then false fires its item listener twice, so its
     * collapse is computed again; the table or panel is hidden meanwhile and shown again on a
     * later event.
     */
    private void adjustCollapsed(final int scrollIndex) {
      SwingUtilities.invokeLater(() -> {
          if ((scrollIndex == ARE_RECON_SOURCE_INDEX) && !areReconSourcePanel.isExpandCollapseBtnSelected()) {
            areReconSourceTable.setVisible(false);
            areReconSourcePanel.setExpandCollapseBtnDirection(true);
            areReconSourcePanel.setExpandCollapseBtnDirection(false);
            SwingUtilities.invokeLater(() -> areReconSourceTable.setVisible(true));
          }
          if ((scrollIndex == MISMATCHED_INDEX) && !mismatchedPanel.isExpandCollapseBtnSelected()) {
            mismatchedPanel.setVisible(false);
            mismatchedPanel.setExpandCollapseBtnDirection(true);
            mismatchedPanel.setExpandCollapseBtnDirection(false);
            SwingUtilities.invokeLater(() -> mismatchedPanel.setVisible(true));
          }
        }
      );
    }

    public int getLastDividerLocation() {
      return lastDividerLocation;
    }

    public void setLastDividerLocation(final int value) {
      lastDividerLocation = value;
    }

    public int getCollapsedDividerLocation() {
      return collapsedDividerLocation;
    }

    public void setcollapsedDividerLocation(final int value) {
      collapsedDividerLocation = value;
    }

    /**
     * After normal painting, draws vertical separator lines the full height of the section at the
     * edges of table columns 5, 14 and 9, in the window border color.
     */
    @Override
    public void paint(final Graphics g) {
      super.paint(g);
      final int xSectionA = getColumnX(5);
      final int xSectionB = getColumnX(14);
      final int xSectionC = getColumnX(9);
      g.setColor(LAFSettings.getWindowBorderColor());
      g.drawLine(xSectionA, 0, xSectionA, getHeight());
      g.drawLine(xSectionB, 0, xSectionB, getHeight());
      g.drawLine(xSectionC, 0, xSectionC, getHeight());
    }

    /**
     * Left to right it sums the widths of the columns before the given one; right to left it sums
     * those after it. With 50-pixel columns, column 5 left to right gives 250, then 249 after the
     * decrement so the line lands just before the edge; 0 stays 0.
     */
    private int getColumnX(final int column) {
      int x = 0;
      final TableColumnModel cm = table.getColumnModel();
      if (getComponentOrientation().isLeftToRight()) {
        for (int i = 0; i < column; i++) {
          x += cm.getColumn(i).getWidth();
        }
      } else {
        for (int i = cm.getColumnCount() - 1; i > column; i--) {
          x += cm.getColumn(i).getWidth();
        }
      }
      if (x > 0) {
        x--;
      }
      return x;
    }

    @Override
    public void actionPerformed(final ActionEvent actionEvent) {
      // Only "ResetCollapsed", in any letter case, is handled. A divider dragged past the
      // collapsed location while collapsed marks the section expanded; the first section returned
      // to its collapsed location, or any section at the pane's minimum, is marked collapsed.
      // Setting the toggle fires its item listener, which moves the divider as a click would.
      if (actionEvent.getActionCommand().equalsIgnoreCase("ResetCollapsed")) {
        final int newLocation = multiSplitPane.getDividerLocation(scrollIndex);
        if ( (getCollapsedDividerLocation() < newLocation) && !isExpandCollapseBtnSelected()) {
          setExpandCollapseBtnDirection(true);
        } else {
          if ( (scrollIndex == NOT_RECON_SOURCE_INDEX) && (getCollapsedDividerLocation() == newLocation) && isExpandCollapseBtnSelected()) {
            setExpandCollapseBtnDirection(false);
          } else if (isExpandCollapseBtnSelected() && (multiSplitPane.getMinimumDividerLocation(scrollIndex) == newLocation)) {
            setExpandCollapseBtnDirection(false);
          }
        }
      }
    }
  }

  /** @return the node */
  public AccountNode getNode() {
    // Returns the same node as getAccountNode.
    return node;
  }

  /** @return the notReconSourceTable */
  public PosReconTable getNotReconSourceTable() {
    // Null until recon data arrives, as for the other table getters below.
    return notReconSourceTable;
  }

  /** @return the areReconSourceTable */
  public PosReconTable getAreReconSourceTable() {
    return areReconSourceTable;
  }

  /** @return the mismatchedTable */
  public PosReconTable getMismatchedTable() {
    return mismatchedTable;
  }

  /** @return the matchedTable */
  public PosReconTable getMatchedTable() {
    return matchedTable;
  }
}
