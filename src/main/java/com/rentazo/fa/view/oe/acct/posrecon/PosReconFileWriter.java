/*
 * Builds a comma-separated report from the recon tables on a background thread, writes it to a
 * file, then shows the outcome in a scrollable dialog on the Swing thread. The constructor starts
 * the thread. runReport collects lines into reportList. finish rewrites the first entry and writes
 * entries from index 2 onward to disk. showListInDialog displays the result message followed by
 * every collected line. Each instance fills reportList once, from its constructor.
 */
package com.rentazo.fa.view.oe.acct.posrecon;

import com.rentazo.settingsdata.api.LogFile2;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * Writes the PosRecon to a file. Runs in its own thread to avoid blocking the Swing thread.
 */
public class PosReconFileWriter {
	/**
	 * Index 0 holds the output path and index 1 the separator inserted after the table loop, so
	 * table lines start at index 2.
	 */
	private final ArrayList<String> reportList = new ArrayList<String>();

	/**
	 * Constructor
	 * 
	 * @param parent
	 *        PosReconTab parent
	 * @param outputFile
	 *        The file to write the PosRecon information
	 * @param tableList
	 *        The list of tables used in the PosRecon
	 */
	public PosReconFileWriter(final PosReconTab parent, final File outputFile, final List<PosReconTable> tableList) {

		// The wait cursor stays until runReport returns, which covers the file write; the dialog
		// is only queued with invokeLater, so it does not keep the wait cursor.
		new Thread(new Runnable() {
			public void run() {
				parent.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				runReport(parent, outputFile, tableList);
				parent.setCursor(Cursor.getDefaultCursor());
			}
		}).start();
	}

	private void runReport(final PosReconTab parent, final File outputFile, final List<PosReconTable> tableList) {

		// The path is a placeholder first entry. finish reads it as the report name and then
		// replaces it with a location sentence.
		addLineToReport(outputFile.getAbsolutePath());

		String hdrLine = PosReconTableModel.getColumnHeadersAsCsvString();

		int tableIndex = 0;

		for (final PosReconTable table : tableList) {
			addLineToReport(parent.getTitleForTable(tableIndex));
			addLineToReport(hdrLine);

			// The index is advanced after the title lookup, so the first table gets title 0.
			tableIndex++;
			PosReconTableModel model = (PosReconTableModel) table.getModel();

			final int rowCount = model.getRowCount();
			if (rowCount == 0) {
				addLineToReport("NO DATA");
			}

			for (int row = 0; row < model.getRowCount(); row++) {
				String line = "";

				for (int col = 0; col < model.getColumnCount(); col++) {
					String value = model.getValueAt(row, col).toString();

					// If a column has a comma in the phrase put quotes around it.
					if (value.contains(",")) {
						value = "\"" + value + "\"";
					}
					// Every value is followed by a comma, so the cells a, b,c and d become the
					// line a,"b,c",d, with a trailing comma.
					line += value + ",";
				}
				addLineToReport(line);
			}
			addLineToReport("");
		}
		// Inserting at index 1 shifts all table lines to index 2 and later, which matches where
		// the write loop in finish starts.
		reportList.add(1, "===================================================");
		final String msg = finish(outputFile, reportList);
		LogFile2.println(msg);
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				// The title is picked from the suffix finish appends: " successfully created."
				// gives Success, and anything else gives Error.
				showListInDialog(parent, msg, msg.endsWith(" successfully created.") ? "Success" : "Error", reportList);
			}
		});
	}

	private void addLineToReport(String line) {
		reportList.add(line);
	}

	private static String finish(File outputFile, List<String> report) {
		String retval = "";
		try {
			LogFile2.println("****************** BEGIN Pos/Recon to file ********************************");
			String reportName = report.get(0);
			// The message starts with the absolute path taken from index 0, so it ends up as
			// "<path> successfully created." or "<path> had errors.".
			retval += reportName;
			String line = "The contents of this report are at: " + outputFile.getAbsolutePath();
			report.remove(0);
			report.add(0, line);
			LogFile2.println(line);

			PrintWriter pwriter = createOutputPrintWriter(outputFile);

			// Write out the contents of the list. Note starting at index = 2 to skip
			// the location line and the '==' line.
			for (int ii = 2; ii < report.size(); ii++) {
				line = report.get(ii);
				pwriter.println(line);
			}
			LogFile2.println("****************** END Pos/Recon to file ********************************");
			pwriter.flush();
			pwriter.close();
			// PrintWriter does not throw on failed writes, flushes or closes; checkError exposes
			// those failures, and they are routed to the same "had errors" result as a failure to
			// open the file.
			if (pwriter.checkError()) {
				throw new IOException("Writing " + outputFile.getAbsolutePath() + " failed.");
			}
			retval += " successfully created.";
		} catch (IOException ex) {
			ex.printStackTrace();
			retval += " had errors.";
		}
		return retval;
	}

	private static PrintWriter createOutputPrintWriter(File outputFile) throws IOException {
		FileWriter fileWriter = new FileWriter(outputFile);
		return new PrintWriter(fileWriter);
	}

	private static void showListInDialog(final Component parent, final String msg, final String title, final List<String> strList) {

		// The dialog text also shows the location and separator entries, which are not written to
		// the file.
		StringBuilder sb = new StringBuilder("" + msg);
		sb.append("\n");
		for (int ii = 0; ii < strList.size(); ii++) {
			sb.append(strList.get(ii) + "\n");
		}

		final String msg2 = sb.toString();

		final JTextArea textArea = new JTextArea(20, 80);
		textArea.setName("pos.recon.results.text.area");
		textArea.setText(msg2);
		textArea.setEditable(true);
		textArea.setCaretPosition(0);

		final JScrollPane sp = new JScrollPane(textArea) {
			@Override
			public Dimension getPreferredSize() {
				// The preferred size is 80% of the screen width and 50% of its height, so a
				// 1920x1080 screen gives 1536x540 and overrides the text area's 20-row by
				// 80-column size.
				Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
				int width = (int) (screenSize.width * 0.8);
				int height = (int) (screenSize.height * 0.5);
				return new Dimension(width, height);
			}

		};

		JOptionPane.showMessageDialog(parent, sp, title, JOptionPane.INFORMATION_MESSAGE);
	}
}
