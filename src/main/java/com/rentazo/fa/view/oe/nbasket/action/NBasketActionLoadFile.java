package com.rentazo.fa.view.oe.nbasket.action;

import com.rentazo.fa.view.View;
import com.rentazo.fa.view.filefilters.CustomFilter;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.nbasket.NBasketFrame;
import com.rentazo.fa.view.oe.nbasket.NBasketTable;
import com.rentazo.fa.view.oe.nbasket.NBasketTableView;
import com.rentazo.fa.view.oe.nbasket.NBasketView;
import com.rentazo.settingsdata.api.LogFile2;

import java.awt.event.ActionEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import javax.swing.Action;
import javax.swing.JFileChooser;

/**
 * Imports a CSV or text file into a basket. Depending on the frame's replace setting, the rows go
 * into the current basket view or into a newly created one.
 */
public class NBasketActionLoadFile extends NBasketAction
{

  private static final String IMPORT_TITLE = NBasketFrame.theStringBundle.getString("ITMP_ImportTitle");
  public static final String CSV_STRING = NBasketFrame.theStringBundle.getString("ITMP_CSVString");
  public static final String TEXT_STRING = NBasketFrame.theStringBundle.getString("ITMP_TEXTString");
  private static final String LOAD_FILE_TT_STRING = NBasketFrame.theStringBundle.getString("ITMP_LoadFileTT");
  private static final String CSV = "csv";
  private static final String TXT = "txt";
  private static final String EMPTY_STRING = "";
  private static final String RETURN_STRING = "\n";

  private NBasketView newBasketView = null;
  /**
   * Static and assigned in doAction before the file is read, because reading the file stores the
   * file name on this table.
   */
  private static NBasketTableView table = null;
  /**
   * Shared by all instances, so every load dialog opens in the directory of the most recent
   * successful load.
   */
  private static File lastDirectory = null;
  private static String importFileName;

  public NBasketActionLoadFile()
  {
  }

  public NBasketActionLoadFile(NBasketView basketView)
  {
    super(basketView);
    putValue(Action.NAME, "Load From File");
    putIcon(getButtonIcon("images/SVG/gimport.svg"));
  }

  public NBasketActionLoadFile(NBasketFrame basketFrame)
  {
    super(basketFrame);
    putValue(Action.NAME, "Load From File");
    putIcon(getButtonIcon("images/SVG/gimport.svg"));
  }

  public void actionPerformed(ActionEvent e)
  {
    super.actionPerformed(e);
  }

  protected void doAction()
  {
    // Nothing happens without a frame, since both the replace setting and any new view come from
    // it.
    if (basketFrame != null)
    {
      if (basketView != null)
      {
        NBasketTable currentTable = basketView.getBasketTable();
        if (currentTable != null)
        {
          // End any cell edit before the import changes the table contents.
          currentTable.stopEditing();
        }
      }
      // first find out if we are going to replace the current basket
      boolean isReplacingBasket = false;
      if (basketFrame.isReplaceBasket())
      {
        isReplacingBasket = true;
        newBasketView = basketView;
      }
      else
      {
        // we will need a new basket view if we don't just load into the current one
        newBasketView = new NBasketView(basketFrame, basketFrame.getBasketPrefs());
      }
      // This must run before the dialog opens, because readFileAsStringData calls
      // setImportFileName on this table.
      table = (NBasketTableView)newBasketView.getBasketTable();
      String fileStringData = importFileDialog();
      // only proceed if the user actually selected a file to import
      if (fileStringData != null)
      {
        if (!isReplacingBasket)
        {
          // Only a freshly created view is added to the frame; a replaced basket is already shown.
          basketFrame.addBasketView(newBasketView);
        }
        table.doDrop(fileStringData);
        // importFileName was set while reading, so it names the file just loaded.
        newBasketView.resetTableName(table, importFileName, true);
        table.fireTableDataChanged();
      }
      else
      {
        // the user hit cancel or the file could not be read, dispose of a newly created basket view
        if (!isReplacingBasket && newBasketView != null)
        {
          newBasketView.dispose();
          newBasketView = null;
        }
      }
    }
  }

  public String getToolTip()
  {
    return LOAD_FILE_TT_STRING;
  }


  private String importFileDialog()
  {
    String stringData = null;
    File file = null;
    JFileChooser fileChooser = null;
    fileChooser = new JFileChooser();
    View.changeFontStatic(fileChooser, LAFSettings.getDialog_UniCode_Font());
    fileChooser.setMultiSelectionEnabled(false);
    CustomFilter csvFilter = new CustomFilter(CSV, CSV_STRING);
    fileChooser.addChoosableFileFilter(csvFilter);
    fileChooser.addChoosableFileFilter(new CustomFilter(TXT, TEXT_STRING));
    // set the CSV as the default filter
    fileChooser.setFileFilter(csvFilter);
    // start the user off in the last directory they loaded a file from
    if (lastDirectory != null)
    {
      fileChooser.setCurrentDirectory(lastDirectory);
    }
    int option = fileChooser.showDialog(basketView, IMPORT_TITLE);
    if (option == JFileChooser.APPROVE_OPTION)
    {
      file = fileChooser.getSelectedFile();
      // Null when the dialog is not approved or the file cannot be read.
      stringData = readFileAsStringData(file);
    }
    return stringData;
  }

  /**
   * Reads the whole file and ends every line with "\n", whatever terminator the file used, so
   * "A\r\nB" becomes "A\nB\n". On an exception it returns null.
   */
  private String readFileAsStringData(File file)
  {
    String stringData = EMPTY_STRING;
    String buffer;
    BufferedReader reader = null;
    importFileName = file.getName();
    LogFile2.println("file=" + file);
    if (file != null)
    {
      try
      {
        table.setImportFileName(importFileName);
        FileReader inFile = new FileReader(file);
        reader = new BufferedReader(inFile);
        while ((buffer = reader.readLine()) != null)
        {
          stringData += buffer + RETURN_STRING;
        }
        // set the last directory used, so we can start from here again later
        lastDirectory = file.getParentFile();
        // The finally block closes the reader again; closing a BufferedReader twice has no further
        // effect.
        reader.close();
      }
      catch (Exception ex)
      {
        LogFile2.println(ex.toString());
        ex.printStackTrace();
        stringData = null;
      }
      finally
      {
        closeReader(reader);
      }
    }
    return stringData;
  }

  private void closeReader(BufferedReader reader)
  {
    if (reader != null)
    {
      try
      {
        reader.close();
      }
      catch (IOException ex)
      {
        ex.printStackTrace();
      }
    }
  }


}
