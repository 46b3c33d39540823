/*
 * Shows a folder path in a read-only text field with a Select button next to it. The button opens
 * a directory-only file chooser, and the chosen folder becomes the current selection, displayed as
 * its absolute path. The current selection is changed only through setCurrentSelectedDirectory,
 * which ignores null, so cancelling the chooser or loading a null path keeps the previous folder.
 * An optional label adds a leading column to the layout.
 */
package com.rentazo.fa.view.oe.fileblackbox;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.HomeDirectoryUtil;

import java.awt.Component;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * A panel for selecting a folder. Has text field and a select button.
 */
public class FolderSelector extends JPanel
{
    // *****************************************************************************************************************
    // localized strings
    // *****************************************************************************************************************

    private static final ResourceHandler theStringBundle = ResourceManager.getResourceHandler("com.rentazo.fa.resources.lang.IdeaLinkBundle",
            IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

    private static final String IMPORT_TITLE = theStringBundle.getString("FBBSV_ImportTitle");
    private static final String SELECT_STRING = theStringBundle.getString("FBBSV_Select");

    // *****************************************************************************************************************
    // fields
    // *****************************************************************************************************************

    private final JTextField filePathTF;
    private final JButton selectBtn;
    /**
     * Used as the owner of the file chooser dialog; it may be null.
     */
    private final Component parentComp;

    /**
     * Null until a folder is set; getCurrentSelectedDirectory returns it as is.
     */
    private File currentSelectedDir;

    // *****************************************************************************************************************
    // constructor
    // *****************************************************************************************************************

    public FolderSelector(Component parentComponent, String labelText, int columns)
    {
        this.parentComp = parentComponent;
        this.filePathTF = new JTextField(columns);
        // The path cannot be typed in, so the text always mirrors the last folder set through
        // setCurrentSelectedDirectory.
        this.filePathTF.setEditable(false);
        this.selectBtn = new JButton(SELECT_STRING);
        this.selectBtn.addActionListener(ev -> selectFilePath());

        // A null or empty label gives the two-column layout of field and button. Otherwise the
        // label takes column 1 and the field and button move to columns 3 and 5.
        if (labelText == null || labelText.isEmpty() == true)
        {
            this.setLayout(new FormLayout("pref, 3dlu, pref", // cols
                    "pref")); // rows
            CellConstraints cell = new CellConstraints();
            this.add(filePathTF, cell.xy(1, 1));
            this.add(selectBtn, cell.xy(3, 1));
        }
        else
        {
            JLabel label = new JLabel(labelText);
            this.setLayout(new FormLayout("pref, 3dlu, pref, 3dlu, pref", // cols
                    "pref")); // rows
            CellConstraints cell = new CellConstraints();
            this.add(label, cell.xy(1, 1));
            this.add(filePathTF, cell.xy(3, 1));
            this.add(selectBtn, cell.xy(5, 1));
        }

        setNames();
    }

    /**
     * Passes the flag straight to the text field and the Select button.
     */
    @Override
    public void setEnabled(boolean enabled)
    {
        this.filePathTF.setEnabled(enabled);
        this.selectBtn.setEnabled(enabled);
    }

    private void setNames()
    {
        this.setName("file.selector.widget");
        filePathTF.setName("textField.orderDropFolder");
        selectBtn.setName("button.select");
    }

    /**
     * A cancelled chooser yields null, which setCurrentSelectedDirectory ignores, so the old
     * selection stays.
     */
    private void selectFilePath()
    {
        File selectedFolder = importFileDialog();
        setCurrentSelectedDirectory(selectedFolder);
    }

    private File importFileDialog()
    {
        // get the file we wish to import
        File file = null;

        JFileChooser fileChooser = null;

        fileChooser = new JFileChooser();

        View.changeFontStatic(fileChooser, LAFSettings.getDialog_UniCode_Font());

        fileChooser.setMultiSelectionEnabled(false);
        // Only directories can be picked, and only one at a time.
        fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);

        // The chooser opens at the current folder if it still exists on disk, and otherwise at the
        // application data directory.
        File dir = (currentSelectedDir != null && currentSelectedDir.exists()) ? currentSelectedDir : HomeDirectoryUtil.findRentazoAppDataDirectory();
        fileChooser.setCurrentDirectory(dir);

        // show the dialog
        int choice = fileChooser.showDialog(parentComp, IMPORT_TITLE);
        if (choice == JFileChooser.APPROVE_OPTION)
        {
            file = fileChooser.getSelectedFile();
        }
        return file;
    }

    public File getCurrentSelectedDirectory()
    {
        return currentSelectedDir;
    }

    public void setCurrentSelectedDirectory(File currentSelectedDirectory)
    {
        // Null is ignored, so the field and the text keep their earlier values.
        if (currentSelectedDirectory != null)
        {
            this.currentSelectedDir = currentSelectedDirectory;
            String absolutePath = currentSelectedDirectory.getAbsolutePath();
            filePathTF.setText(absolutePath);
        }
    }

}
