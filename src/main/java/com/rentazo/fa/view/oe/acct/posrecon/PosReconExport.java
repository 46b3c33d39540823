/*
 * Swing action that exports the selected reconciliation tab to a file. It asks for a target with a
 * file chooser that opens in the folder remembered in the dialog layout, and confirms before
 * overwriting an existing file. It stores the chosen file's folder back into the layout, then
 * passes the tab's four tables to PosReconFileWriter. The parent view must be set for the action
 * to run.
 */
package com.rentazo.fa.view.oe.acct.posrecon;

import com.rentazo.fa.view.View;
import com.rentazo.fa.view.filefilters.CustomFilter;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.nbasket.action.NBasketActionLoadFile;
import com.rentazo.util.StringOut;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

public class PosReconExport extends AbstractAction {
  PosReconView parentView;

  public PosReconExport() {
    super();
  }

  public PosReconExport(View parentView) {
    // The cast requires a PosReconView; any other View fails here with a ClassCastException.
    this.parentView = (PosReconView) parentView;
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    writeToFile();
  }

  /**
   * Returns null when the user cancels or declines to overwrite, and the caller then skips the
   * export.
   */
  private File promptCsvFileDialog(Component parent, String acctName) {
    // Example: an account displayed as Main gives the suggested name posrecon_Main.csv.
    String defaultFileName = "posrecon_" + acctName + ".csv";

    File retval = null;

    JFileChooser fileChooser = new JFileChooser();
    fileChooser.setSelectedFile(new File(defaultFileName));
    View.changeFontStatic(fileChooser, LAFSettings.getDialog_UniCode_Font());
    fileChooser.setMultiSelectionEnabled(false);
    CustomFilter csvFilter = new CustomFilter("csv", NBasketActionLoadFile.CSV_STRING);
    fileChooser.addChoosableFileFilter(csvFilter);

    //but also supply a filter for basic text files.
    fileChooser.addChoosableFileFilter(new CustomFilter("txt", NBasketActionLoadFile.TEXT_STRING));

    // CSV is selected at first, and the text filter stays available as an alternative.
    fileChooser.setFileFilter(csvFilter);

    String defaultFolderPath = parentView.getReconDlg().loadExportFolderPathFromLayout();
    // The remembered folder is used only when it is non-empty and still exists on disk; otherwise
    // the chooser keeps its default directory.
    if (defaultFolderPath != null && !defaultFolderPath.isEmpty()) {
      File defaultFolder = new File(defaultFolderPath);
      if (defaultFolder.exists()) {
        fileChooser.setCurrentDirectory(defaultFolder);
      }
    }

    int option = fileChooser.showDialog(parent, "Export");

    //If the user clicks OK, then return a non-NULL object.
    if (option == JFileChooser.APPROVE_OPTION) {

      retval = fileChooser.getSelectedFile();
      // File Exists
      if (retval.exists()) {
        String msg = "Are you sure you want to over-write the existing file?";
        StringOut.println(msg);
        int iReturn = JOptionPane.showConfirmDialog(fileChooser,
            msg, "File Exists", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);

        // Any answer other than Yes, including closing the prompt, cancels the export.
        if (iReturn != JOptionPane.YES_OPTION) {
          retval = null;
        }

      }
    }

    return retval;
  }

  private void writeToFile() {
    PosReconTabbedPane tabbedPane = parentView.getTabbedPane();
    PosReconTab tab = (PosReconTab) tabbedPane.getSelectedComponent();

    // With no tab selected, the action does nothing.
    if (tab != null) {
      String acctName = tab.getNode().getDisplayName();
      File file = promptCsvFileDialog(tab, acctName);

      if (file == null) {
        StringOut.println("User selected 'No'");
        return;
      }

      StringOut.println("User selected 'Yes'");

      // The order here is the order in which the tables are handed to the writer.
      ArrayList<PosReconTable> tableList = new ArrayList<PosReconTable>();
      tableList.add(tab.getNotReconSourceTable());
      tableList.add(tab.getAreReconSourceTable());
      tableList.add(tab.getMismatchedTable());
      tableList.add(tab.getMatchedTable());

      // The folder is saved before writing, so the next export opens there even if this write
      // fails.
      parentView.getReconDlg().saveExportFolderPathToLayout(file.getParentFile().getAbsolutePath());
      // The writer's constructor does the work, and its instance is not kept.
      new PosReconFileWriter(tab, file, tableList);
    }

  }
}
