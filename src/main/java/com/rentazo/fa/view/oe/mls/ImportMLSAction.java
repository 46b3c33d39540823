/*
 * Reads one or more spreads from a user-chosen XML file and adds each one as a new spread.
 * getNextSpread returns the text of the next "Begin--"-delimited block, and the loop in
 * actionPerformed stops at the first empty result. Each block goes to importSpread, which parses
 * it, reports parse errors, asks MLSEditPanel for a usable name and passes a CREATE event to
 * MultiLegSpreadMgr.
 */
package com.rentazo.fa.view.oe.mls;

import com.rentazo.fa.data.common.Log;
import com.rentazo.fa.data.syntheticSymbol.SyntheticSymbolEvent;
import com.rentazo.fa.data.syntheticSymbol.multileg.mls.MultiLegSpread;
import com.rentazo.fa.data.syntheticSymbol.multileg.mls.MultiLegSpreadMgr;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;

import java.awt.event.ActionEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileNameExtensionFilter;

class ImportMLSAction extends AbstractAction
{
	public static final String NAME = "Import...";

	private MLSActionParent parent;

	public ImportMLSAction(MLSActionParent parent)
	{
		super(NAME);
		this.parent = parent;
	}

	public void actionPerformed(ActionEvent e)
	{
		StringOut.println(e.getActionCommand());

		BufferedReader in = null;
		try
		{
			// The chooser starts in the working directory and shows only .xml files.
			File f = new File(new File("./").getCanonicalPath());
			JFileChooser chooser = new JFileChooser(f);
			View.changeFontStatic(chooser, LAFSettings.getDialog_UniCode_Font());
			FileNameExtensionFilter filter = new FileNameExtensionFilter("XML Files", "xml");
			chooser.setFileFilter(filter);

			int returnVal = chooser.showOpenDialog(this.parent.getParentComponent());
			if (returnVal == JFileChooser.APPROVE_OPTION)
			{
				f = chooser.getSelectedFile();
				in = new BufferedReader(new FileReader(f));
				String xml;
				// The loop ends when a call returns an empty string, which happens only at end of
				// file with nothing collected.
				while ((xml = getNextSpread(in)).length() != 0)
				{
					importSpread(f.getName(), xml.trim());
				}
			}
		} catch (IOException ioe)
		{
			JOptionPane.showMessageDialog(this.parent.getParentComponent(), "There was a system error during import.\r\nSee log for details.\r\n(" + ioe.toString()
					+ ")");
			StringOut.println("Error importing multi-leg spread from file: " + ioe.getMessage());
			StringOut.printException(ioe);
		} finally
		{
			Util.closeStream(in);
		}
	}

	/**
	 * Lines starting with "--" are skipped. A "Begin--" seen before any non-blank line is skipped,
	 * and one seen after content ends the block; that marker is consumed, so the next call starts
	 * inside the following block. Lines are joined with no separator. Example: "Begin--", "<a>",
	 * "</a>", "Begin--" returns "<a></a>".
	 */
	private String getNextSpread(BufferedReader in) throws IOException
	{
		StringBuilder xml = new StringBuilder();
		String line = in.readLine();
		// Only non-blank lines are counted, so blank lines before a marker do not make an empty
		// block end early.
		int xmlLineCount = 0;

		while (line != null)
		{
			if (line.startsWith("--"))
			{
				line = in.readLine();
				continue; // do nothing with this line, but keep reading
			}
			if (line.trim().compareTo("Begin--") == 0)
			{
				if (xmlLineCount != 0)
				{
					return xml.toString();
				} else
				{
					// it must be the first line, so just skip and continue
					line = in.readLine();
					continue;
				}
			} else
			{
				xml.append(line);
				if (line.trim().length() != 0)
					xmlLineCount++;
			}
			line = in.readLine();
		}

		// At end of stream, returns whatever was collected, which may be an empty string.
		return xml.toString();
	}

	//
	// try to read in a MLS spec from a file it's in xml format
	//
	private boolean importSpread(String fileName, String xml)
	{
		List<String> errors = new ArrayList<String>();
		MultiLegSpread importedSpread = MultiLegSpread.fromXML(xml, errors);

		// Any entry added by fromXML rejects this block; a dialog appears for each failing block,
		// and later blocks are still read.
		if (errors.size() != 0)
		{
			Log.err(this, "Errors while importing multi leg spreads from " + fileName);
			for (String err : errors)
				Log.err(this, err + "\r\n");
			JOptionPane.showMessageDialog(this.parent.getParentComponent(), "Problems reading file, unable to import spread\r\nSee log for details");
			return false;
		}

		// check for a valid name
		String name = importedSpread.getName();
		// A null result means no name was accepted. The spread is then dropped without an event,
		// yet the method still returns true.
		name = MLSEditPanel.getValidName(this.parent.getParentComponent(), name, false);
		if (name == null) return true;

		importedSpread.setName(name);
		SyntheticSymbolEvent.Type eventType = SyntheticSymbolEvent.Type.CREATE;
		MultiLegSpreadMgr.throwEvent(importedSpread, this.parent.getMLSManagerViewId(), eventType);
		return true;
	}
}
