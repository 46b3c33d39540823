/*
 * Writes every spread held by MultiLegSpreadMgr into one user-chosen file, putting a "Begin--"
 * line before each block; this is the marker that ImportMLSAction splits on. The save dialog
 * proposes "<userID>-MLS.xml" in the working directory, and an existing file is overwritten only
 * after the user presses OK. Each spread's XML comes from ExportMLSAction.writeSpread. An
 * IOException is shown in a dialog and logged, and the finally block passes the writer to
 * closeStream on every path.
 */
package com.rentazo.fa.view.oe.mls;

import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.syntheticSymbol.multileg.mls.MultiLegSpread;
import com.rentazo.fa.data.syntheticSymbol.multileg.mls.MultiLegSpreadMgr;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;

import java.awt.event.ActionEvent;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

/**
 * exports an entire collection of multi-leg spreads
 * 
 */
class ExportAllMLSAction extends AbstractAction
{
    public static final String NAME = "Export All...";

    private MLSActionParent parent;

    public ExportAllMLSAction(MLSActionParent parent)
    {
        super(NAME);
        this.parent = parent;
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        StringOut.println(e.getActionCommand());
        String fileName = UserData.getMasterUser().getUserID() + "-MLS.xml";

        JFileChooser chooser = new JFileChooser();
        View.changeFontStatic(chooser, LAFSettings.getDialog_UniCode_Font());

        BufferedWriter out = null;
        try
        {
            // The canonical path resolves the bare name against the working directory, so the
            // chooser opens there with the name already filled in.
            File f = new File(new File(fileName).getCanonicalPath());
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

                // The marker is written even for spreads that writeSpread skips because they have
                // no name. On import, a "Begin--" that follows no content is skipped, so such
                // empty blocks produce no spread.
                for (int i = 0; i < MultiLegSpreadMgr.getRowCount(); i++)
                {
                    out.write("Begin--\r\n");
                    MultiLegSpread spread = MultiLegSpreadMgr.getRow(i);
                    ExportMLSAction.writeSpread(out, spread);
                }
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
}
