/*
 * Exports the parent's current spread to its own XML file and provides writeSpread, which
 * ExportAllMLSAction also uses. actionPerformed derives a default file name from the spread name,
 * asks for a save location, confirms any overwrite and writes the file. writeSpread serializes a
 * copy with empty child rows stripped, so the spread itself is not changed.
 */
package com.rentazo.fa.view.oe.mls;

import com.google.common.base.CharMatcher;
import com.google.common.base.Strings;
import com.rentazo.fa.data.syntheticSymbol.multileg.mls.MultiLegSpread;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;

import java.awt.event.ActionEvent;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

/**
 * 
 * exports a single multi-leg spread
 * 
 */
class ExportMLSAction extends AbstractAction
{
    private static final long serialVersionUID = 1L;
    public static final String NAME = "Export...";

    private MLSActionParent parent;

    public ExportMLSAction(MLSActionParent parent)
    {
        super(NAME);
        this.parent = parent;
    }

    public void actionPerformed(ActionEvent e)
    {
        StringOut.println(e.getActionCommand());
        String fileName;
        // Returns without any dialog when there is no spread or its name is null or empty. The
        // assignment inside the condition also sets fileName for the steps below.
        if (this.parent.getSpread() == null || Strings.isNullOrEmpty(fileName = this.parent.getSpread().getName())) { return; }
        // use the spread name but remove the "#"
        if (fileName.startsWith("#")) fileName = fileName.substring(1);
        // Example: "#ES/NQ:1" loses its leading "#" to become "ES/NQ:1", slashes then turn into
        // dashes to give "ES-NQ:1", and removing the listed characters gives "ES-NQ1". These steps
        // keep the name from acting as a path or containing characters that Windows rejects in
        // file names.
        CharMatcher slashMatch = CharMatcher.anyOf("/\\");
        fileName = slashMatch.replaceFrom(fileName, "-");
        CharMatcher illegal = CharMatcher.anyOf(":*?\"<>|");
        fileName = illegal.removeFrom(fileName);

        JFileChooser chooser = new JFileChooser();
        View.changeFontStatic(chooser, LAFSettings.getDialog_UniCode_Font());

        BufferedWriter out = null;
        try
        {
            // ".xml" is appended and the name is resolved against the working directory, so the
            // chooser opens there with the suggested name.
            File f = new File(new File(fileName + ".xml").getCanonicalPath());
            chooser.setSelectedFile(f);

            int returnVal = chooser.showSaveDialog(this.parent.getParentComponent());
            if (returnVal == JFileChooser.APPROVE_OPTION)
            {
                f = chooser.getSelectedFile();
                if (f.exists())
                {
                    int answer = JOptionPane.showConfirmDialog(this.parent.getParentComponent(), "File: " + f.getName() + " already exists.\r\nDo you want to overwrite it?", "Overwrite Existing File?", JOptionPane.OK_CANCEL_OPTION);
                    if (answer != JOptionPane.OK_OPTION) return;
                }
                out = new BufferedWriter(new FileWriter(f));
                writeSpread(out, this.parent.getSpread());
            }
        } catch (IOException ioe)
        {
            JOptionPane.showMessageDialog(this.parent.getParentComponent(), "There was a system error during export.\r\nPlease check debug log for details\r\n(" + ioe.toString() + ")");
            StringOut.println("Eror exporting multi-leg spread to file: " + ioe.getMessage());
            StringOut.printException(ioe);

        } finally
        {
            Util.closeStream(out);
        }
    }

    /**
     * Throws IOException from the writer, which callers report in a dialog.
     */
    public static void writeSpread(BufferedWriter out, MultiLegSpread spread) throws IOException
    {
        // copy the spread, so we don't change the original
        MultiLegSpread copy = spread.copy();
        copy.associateHandler(false);

        // strip the child rows that are empty
        MLSEditPanel.stripExtraRows(copy);

        // The name is read from the stripped copy, but setName is not called on it, so it matches
        // the spread's own name.
        String name = copy.getName();
        ArrayList<String> errors = new ArrayList<String>();
        String xml = copy.toXML(errors);

        // spreads without a name are not written
        if (name != null && !name.isEmpty())
        {
            // Each spread's XML is followed by CRLF. A nameless spread writes nothing at all.
            out.write(xml);
            out.write("\r\n");
        }
    }
}
