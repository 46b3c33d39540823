/*
 * Asks the user, through a Swing file chooser, for a destination file and returns it, or returns
 * null when the choice is cancelled or an overwrite is declined. When a table model is given, the
 * dialog acts as an export dialog, with format filters that depend on the model's type and a
 * prompt before an existing file is overwritten. Without a model it only asks for a destination
 * file. The result and the chosen filter are also kept in fields, so getFile and getFilter report
 * the last call's outcome.
 */
package com.rentazo.fa.view;

import com.rentazo.fa.applet.AllApplet;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.alert.log.AlertLogTableModel;
import com.rentazo.fa.view.filefilters.CustomDelimiterFilter;
import com.rentazo.fa.view.filefilters.FileFilterConstants;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.log.LogTableModel;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import java.awt.Container;
import java.io.File;
import java.text.MessageFormat;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.table.TableModel;

public class ExportDialog
{
    /**
     * The bundle and the strings below are loaded once, when the class is first used, and are
     * shared by every instance.
     */
    protected static ResourceHandler theStringBundle = ResourceManager.getResourceHandler("com.rentazo.fa.resources.lang.IdeaLinkBundle", IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

    protected final static String EXPORT_STRING = theStringBundle.getString("ED_Export");
    protected final static String FILE_ALREADY_EXISTS_TITLE = theStringBundle.getString("ED_FileExistsTitle");
    protected final static String FILE_EXISTS = theStringBundle.getString("ED_FileMsg");
    protected final static String OK_STRING = theStringBundle.getString("OK_Str");
    protected final static String SET_DEST_FILE_STRING = theStringBundle.getString("ED_SetDestFile");

    protected final static String EMPTY_STRING = "";
    protected final static String PERIOD_STRING = ".";

    protected CustomDelimiterFilter filter = null;
    protected File file = null;
    /**
     * When set, this file is preselected in the chooser the next time it opens.
     */
    protected File fileExport = null;
    protected TableModel tableModel = null;
    protected Container parentContainer;

    public ExportDialog(Container parentContainer, TableModel tableModel)
    {
        this.tableModel = tableModel;
        this.parentContainer = parentContainer;
    }

    public File getFile()
    {
        return file;
    }

    public void setFileExport(File fileExport)
    {
        this.fileExport = fileExport;
    }

    public CustomDelimiterFilter getFilter()
    {
        return filter;
    }

    public File doFileDialog()
    {
        return doFileDialog(false);
    }

    public File doFileDialog(boolean appendTimeStamp)
    {
        JFileChooser fileChooser = null;

        if(fileExport != null)
        {
            fileChooser = new JFileChooser();
            View.changeFontStatic(fileChooser, LAFSettings.getDialog_UniCode_Font());
            fileChooser.setSelectedFile(fileExport);
        }
        else
        {
            fileChooser = new JFileChooser();
            View.changeFontStatic(fileChooser, LAFSettings.getDialog_UniCode_Font());
        }
        fileChooser.setMultiSelectionEnabled(false);

        // Filter index 0 is added first and is selected again at the end, so it is the format
        // shown when the dialog opens.
        CustomDelimiterFilter defaultFilter = FileFilterConstants.getCustomFileFilter(0);

        fileChooser.addChoosableFileFilter(defaultFilter);
        fileChooser.addChoosableFileFilter(FileFilterConstants.getCustomFileFilter(10));
        fileChooser.addChoosableFileFilter(FileFilterConstants.getCustomFileFilter(1));
        fileChooser.addChoosableFileFilter(FileFilterConstants.getCustomFileFilter(2));


        // Only quote, log and alert-log models are offered the extra numbered formats; other
        // models and a null model get just the four common filters.
        if (tableModel instanceof QuoteTableModel ||
            tableModel instanceof LogTableModel ||
            tableModel instanceof AlertLogTableModel)
        {
            fileChooser.addChoosableFileFilter(FileFilterConstants.getCustomFileFilter(3));
            fileChooser.addChoosableFileFilter(FileFilterConstants.getCustomFileFilter(4));
            fileChooser.addChoosableFileFilter(FileFilterConstants.getCustomFileFilter(5));
            fileChooser.addChoosableFileFilter(FileFilterConstants.getCustomFileFilter(6));
            fileChooser.addChoosableFileFilter(FileFilterConstants.getCustomFileFilter(8));
            fileChooser.addChoosableFileFilter(FileFilterConstants.getCustomFileFilter(9));
        }

        fileChooser.setFileFilter(defaultFilter);

        // A null parent is replaced with the main window container and stored in the field, so
        // later calls on this instance reuse it.
        if (parentContainer == null)
        {
            parentContainer = AllApplet.getMainWindowContainer();
        }

        int retVal = -1;
        // With no model, the dialog gets a destination-file title and an OK button; with a model,
        // the button reads Export and the chooser keeps its default title.
        if (tableModel == null)
        {
            fileChooser.setDialogTitle(SET_DEST_FILE_STRING);

            retVal = fileChooser.showDialog(parentContainer, OK_STRING);
        }
        else
        {
            retVal = fileChooser.showDialog(parentContainer, EXPORT_STRING);
        }

        if(retVal == JFileChooser.APPROVE_OPTION)
        {
            file = fileChooser.getSelectedFile();
            // The filter is kept so callers can read the chosen format through getFilter.
            // The accept-all filter is not a CustomDelimiterFilter, so the default filter is used for it.
            filter = fileChooser.getFileFilter() instanceof CustomDelimiterFilter chosen ? chosen : defaultFilter;
            // A name with no period gets the filter's extension appended; for example, "report"
            // with a filter whose extension is "csv" becomes "report.csv". A name that already has
            // any period, such as "report.v2", is left as it is.
            if(file.getName().indexOf(PERIOD_STRING) == -1)
            {
                // Add default file extension.
                StringBuffer newName = new StringBuffer(EMPTY_STRING);
                newName.append(file.getAbsolutePath()).append(PERIOD_STRING).append(filter.getExtension());
                file = new File(newName.toString());
            }

            if(file != null && appendTimeStamp)
            {
                // The timestamped name is built by AutoExport from the file and the chosen filter,
                // after the extension step, so the name it receives has an extension.
                String newName = AutoExport.getDateTimeFileName(file, filter, true);
                file = new File(newName.toString());
            }

            // Warn if the file already exists.
            if(file != null && tableModel != null)
            {
                int result = -1;
                // The overwrite prompt appears only when exporting a model; answering No or
                // closing the prompt sets the file to null, and the method then returns null.
                if(file.exists())
                {
                    Object[] args = {file.getName()};
                    MessageFormat message = new MessageFormat(FILE_EXISTS);
                    result = JOptionPane.showConfirmDialog(parentContainer, message.format(args), FILE_ALREADY_EXISTS_TITLE, JOptionPane.YES_NO_OPTION);

                    if(result != JOptionPane.YES_OPTION)
                    {
                        file = null;
                    }
                }
            }
        }
        else
        {
            // Cancelling also clears the stored file, so getFile no longer returns a choice made
            // in an earlier call.
            file = null;
        }
        return file;
    }
}
