/*
 * Collects import options for done-away rows, runs the row import in a background worker while
 * showing progress, then lets the user deal with rows that failed validation. Pressing OK swaps
 * the table-selection panel for a progress bar and error list and starts DoneAwayImportWorker,
 * which reports progress through setProcessedCount. When the worker finishes it calls
 * importFinished, which either hands every row to the TIDataConsumer or lists the invalid rows and
 * replaces the buttons with Import Valid, Import All, Print Errors and Cancel. The dialog and its
 * listeners share totalCount, importWorker, errorItems and buttonPanel, and every path ends in
 * processComplete and dispose, except Print Errors and a Cancel pressed before OK.
 */
package com.rentazo.fa.view.oe;

import ca.odell.glazedlists.BasicEventList;
import ca.odell.glazedlists.EventList;
import ca.odell.glazedlists.swing.DefaultEventListModel;
import ca.odell.glazedlists.swing.GlazedListsSwing;

import com.google.common.collect.Lists;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.CompanyBrand;
import com.rentazo.fa.data.oe.OEConnected;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.printing.PDFPrint;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.DoneAwayLangBundle;
import com.rentazo.fa.view.DateButton;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.common.ui.NLabel;
import com.rentazo.fa.view.laf.LAFButtonbarPanel;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.fa.view.tableimport.TIColumnDefinitionEntry;
import com.rentazo.fa.view.tableimport.TIColumnDefinitions;
import com.rentazo.fa.view.tableimport.TIDataConsumer;
import com.rentazo.fa.view.tableimport.TableImportDialog;
import com.rentazo.fa.view.tableimport.TableImportPane;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.util.ScaleUtil;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.concurrent.ExecutionException;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextPane;
import javax.swing.ListCellRenderer;
import javax.swing.border.Border;

import net.miginfocom.swing.MigLayout;

public class DoneAwayImportProgressDialog extends TableImportDialog implements DoneAwayImportListener
{
	private static final long serialVersionUID = 551443369530446806L;
	private static final ResourceHandler doneAwayBundle = Resource.getResource(DoneAwayLangBundle.class);
	private static final String IMPORT_ALL_STRING = doneAwayBundle.getString("DAIPD_ImportAll");
	private static final String IMPORT_VALID_STRING = doneAwayBundle.getString("DAIPD_ImportValid");
	private static final String PRINT_ERRORS_STRING = doneAwayBundle.getString("DAIPD_PrintErrors");

	private JButton okButton;
	private JButton cancelButton;
	private JPanel buttonPanel;
	private JCheckBox clearOrdersCB;
	private JRadioButton asDoneAway;
	private JCheckBox asAddEntry;
	private JCheckBox reportOatsCB;
	private JPanel extrasPanel;
	private DateButton dateButton;

	/**
	 * Hidden and replaced by extendedPanel once OK passes validation.
	 */
	private JPanel mainImportPanel;  // contains the table entry controls

	private JPanel progressPanel;  // contains progress bar and progress text;
	private JProgressBar progress;  // progress marker;
	private JTextArea progressText;
	/**
	 * Holds the ready-made components that errorList shows, a header label followed by one text
	 * pane per invalid row.
	 */
	private EventList<JComponent> errorItems;  // validation errors and messages
	private JList errorList;
	private JPanel errorPanel;  // contains error JList and scroll bar
	private JPanel extendedPanel; // contains progress and error panels

	/**
	 * Number of rows the worker will process, set when OK is accepted; it is the progress bar
	 * maximum and the denominator of the progress text.
	 */
	private int totalCount;
	/**
	 * Stays null until OK is accepted; dispose cancels it if it is still running.
	 */
	private DoneAwayImportWorker importWorker;

	private final TIDataConsumer dataConsumer;

	public DoneAwayImportProgressDialog(Container parent, TIColumnDefinitions columnDefinitions,
										String inData, TIDataConsumer dataConsumer, boolean showExtrasPanel)
	{
		// The dataConsumer field is assigned only after the superclass constructor returns.
		super(parent, columnDefinitions, inData, true);
		this.dataConsumer = dataConsumer;
		// getDoneAwayExtrasPanel reads dateButton, so it needs addComponents to have created the
		// button first.
		getDoneAwayExtrasPanel().setVisible(showExtrasPanel);
		// postInit is overridden as a no-op so the superclass's post-init step runs only here,
		// after dataConsumer and the extras panel visibility are set.
		doPostInitNow();
		setVisible(true);
	}

	private void doPostInitNow()
	{
		super.postInit();
	}

	@Override
	protected void postInit()  // do nothing;
	{
	}

	@Override
	public void addComponents(Container parent, TIColumnDefinitions columnDefinitions, String inData)
	{
		tableImportPane = new TableImportPane(columnDefinitions, inData);

		clearOrdersCB = new JCheckBox(doneAwayBundle.getString("DoneAway_Clear"));
		reportOatsCB = new JCheckBox(doneAwayBundle.getString("DoneAway_ReportOATS"));
		asAddEntry = new JCheckBox("Add As Position");
		asAddEntry.setToolTipText("Add row data as position data excluding all history");

		clearOrdersCB.addItemListener(new ItemListener()
		{
			@Override
			public void itemStateChanged(ItemEvent event)
			{
				// Report OATS can only be checked while Clear is checked: clearing it also
				// unchecks and disables OATS, while checking it enables OATS but leaves it
				// unchecked.
				if (event.getStateChange() == ItemEvent.DESELECTED)
				{
					reportOatsCB.setSelected(false);
					reportOatsCB.setEnabled(false);
				}
				else if (event.getStateChange() == ItemEvent.SELECTED)
				{
					reportOatsCB.setEnabled(true);
					reportOatsCB.setSelected(false);
				}
			}
		});

		// Adding as a position rules out clearing orders: selecting it unselects and disables
		// Clear, and deselecting it unselects Clear and enables it again where the connection
		// allows clearing.
		asAddEntry.addItemListener(new ItemListener()
		{
			@Override
			public void itemStateChanged(ItemEvent event)
			{
				if (event.getStateChange() == ItemEvent.DESELECTED)
				{
					clearOrdersCB.setSelected(false);
					OEConnected connected = OEServerConnection.getConnectedMessage();
					// Without a connection message Clear is re-enabled; otherwise it follows the
					// server's permission.
					clearOrdersCB.setEnabled(connected == null || connected.canClearDoneAway());
				}
				else if (event.getStateChange() == ItemEvent.SELECTED)
				{
					clearOrdersCB.setEnabled(false);
					clearOrdersCB.setSelected(false);
				}
			}
		});

		OEConnected oeConnect = OEServerConnection.getConnectedMessage();
		if (oeConnect != null)
		{
			// With no connection message both boxes keep their default enabled state.
			boolean doClear = oeConnect.canClearDoneAway();
			clearOrdersCB.setEnabled(doClear);
			reportOatsCB.setEnabled(doClear && clearOrdersCB.isSelected());

			if (doClear && CompanyBrand.isSAC())
			{
				// Preselecting Clear fires its item listener, which re-enables OATS: doClear true
				// gives OATS enabled = true && false = false on the line above, then the SELECTED
				// event enables it, still unchecked.
				clearOrdersCB.setSelected(true);
			}
		}

		dateButton = new DateButton();
		// Builds the extras panel here, after dateButton exists and the check boxes are wired, so
		// the panel holds the configured boxes.
		JPanel exPanel = getDoneAwayExtrasPanel();

		okButton = new JButton(OK_STRING);
		okButton.setActionCommand(OK_STRING);
		cancelButton = new JButton(CANCEL_STRING);
		cancelButton.setActionCommand(CANCEL_STRING);
		okButton.addActionListener(this);
		cancelButton.addActionListener(this);

		buttonPanel = new LAFButtonbarPanel(new MigLayout("ins 1 5 1 5"));

		buttonPanel.add(okButton, "split 2, pushx, alignx right, tag ok");
		buttonPanel.add(cancelButton, "tag cancel");

		View.changeFontStatic(exPanel, LAFSettings.getDialogFont());
		View.changeFontStatic(tableImportPane, LAFSettings.getDialogFont());
		View.changeFontStatic(buttonPanel, LAFSettings.getDialogFont());

		// Layout of imported DoneAway
		mainImportPanel =
			new JPanel(new FormLayout("2dlu, fill:default:grow, 2dlu", "3dlu, default, 5px, fill:default:grow, 3dlu"));

		mainImportPanel.add(exPanel, "2,2");
		mainImportPanel.add(tableImportPane, "2,4");

		// Binds keyboard shortcuts to the OK and Cancel buttons; these buttons are later removed
		// if validation problems are found.
		installKeyboardActions(okButton, cancelButton);

		// main import panel
		getContentPane().add(mainImportPanel, BorderLayout.CENTER);

		// ok/cancel button panel
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);

		progress = new JProgressBar();

		// progress of: "n/total"
		progressText = new JTextArea(1, 4);
		progressText.setEditable(false);

		// progress panel has one text area and one ProgressBar
		progressPanel = new JPanel(new MigLayout("ins 0"));
		progressPanel.add(progressText, "split 2");
		progressPanel.add(progress, "pushx, growx");

		// error resolution components
		errorItems = new BasicEventList<>();
		// The proxy delivers list change events to the model on the Swing event thread, so
		// errorItems can be filled without breaking Swing's threading rule.
		errorItems = GlazedListsSwing.swingThreadProxyList(errorItems);
		DefaultEventListModel<JComponent> listModel = new DefaultEventListModel<>(errorItems);
		errorList = new JList(listModel);
		// Each list entry is itself a component, so the renderer hands that component back as the
		// cell.
		errorList.setCellRenderer(new ErrorCellRenderer());
		JScrollPane scrollPane = new JScrollPane(errorList);
		errorPanel = new JPanel(new BorderLayout());
		errorPanel.add(scrollPane, BorderLayout.CENTER);

		extendedPanel = new JPanel(new BorderLayout());
		extendedPanel.add(progressPanel, BorderLayout.NORTH);
		extendedPanel.add(errorPanel, BorderLayout.CENTER);

		// set panel font's;
		extendedPanel.setVisible(false);
		View.changeFontStatic(extendedPanel, LAFSettings.getDialogFont());

		setComponentNames();
	}

	private void setComponentNames()
	{
		okButton.setName("button.ok");
		cancelButton.setName("button.cancel");
		clearOrdersCB.setName("checkbox.clear.orders");
		reportOatsCB.setName("checkbox.report.oats");
	}

	public boolean isClearOrders()
	{
		return clearOrdersCB.isSelected();
	}

	public boolean isReportOats()
	{
		return reportOatsCB.isSelected();
	}

	public Date getFromDate()
	{
		return dateButton.getCalendar().getTime();
	}

	// this panel includes selections for the from date and report oats
	private JPanel getDoneAwayExtrasPanel()
	{
		// Built once and cached, so the constructor and addComponents get the same panel.
		if (null == extrasPanel)
		{
			// Defaults the from date to the current date and time.
			dateButton.setCalendar(new GregorianCalendar());
			JLabel dateLabel = new JLabel(doneAwayBundle.getString("DATID_FromDate"));

			CellConstraints cell = new CellConstraints();

			JPanel panel = new JPanel(new FormLayout("3dlu, default, 10dlu, default, 2dlu, default, 3dlu:grow",
													 "2dlu, default, 1dlu, default, 1dlu, default, 2dlu"));

			// The first and third rows span columns 2 to 6; Clear, the date label and the date
			// button share the middle row.
			panel.add(asAddEntry, cell.xyw(2, 2, 5, "L,C"));
			panel.add(clearOrdersCB, cell.xy(2, 4));
			panel.add(dateLabel, cell.xy(4, 4));
			panel.add(dateButton, cell.xy(6, 4));
			panel.add(reportOatsCB, cell.xyw(2, 6, 5, "L,C"));
			panel.setBorder(ViewDefaults.getTitleBorder(doneAwayBundle.getString("DATID_DefaultsTitle"), 0, 5));
			extrasPanel = panel;
		}
		return extrasPanel;
	}

	@Override
	public void actionPerformed(ActionEvent event)
	{
		String command = event.getActionCommand();

		if (CANCEL_STRING.equals(command))
		{
			// Closing also cancels a running import worker, see dispose.
			dispose();
		}
		else if (OK_STRING.equals(command))
		{
			// When the entries fail this check the dialog stays on the selection view and no
			// worker starts.
			if (entriesAreValid())
			{
				okButton.setEnabled(false);
				extrasPanel.setVisible(false);

				// hide the input components and show the extended panel
				tableImportPane.setVisible(false);
				extendedPanel.setVisible(true);

				getContentPane().remove(mainImportPanel);
				getContentPane().add(extendedPanel, BorderLayout.CENTER);
				buttonPanel.revalidate();
				// pack resizes the dialog to the progress and error view now in the center.
				pack();

				TIColumnDefinitionEntry[] columns = getSelectedColumns();
				List<String>[] rowData = getSelectedRowData();
				int startRow = getStartingRow();
				// Rows before startRow are skipped, for example 101 rows with startRow 1 gives 100
				// rows to process and a progress range of 0 to 100.
				totalCount = rowData.length - startRow;

				progress.setMinimum(0);
				progress.setMaximum(totalCount);
				importWorker = new DoneAwayImportWorker(this, columns, startRow, rowData, dataConsumer);

				// add a listener to be called upon completion.
				importWorker.setImportListener(this);
				importWorker.execute();
				// Don't dispose, the worker will callback importFinished when finished
			}

			// Set whenever OK is pressed, whether or not the entries passed the check.
			okButtonClicked = true;
		}

	}

	@Override
	public void dispose()
	{
		super.dispose();

		// Cancels with interruption only while the worker is still running; after completion this
		// does nothing.
		if (importWorker != null && !importWorker.isDone())
		{
			importWorker.cancel(true);
		}
	}

	/**
	 * Process the field errors and warnings, if any;
	 * otherwise finish the import.
	 */
	public void importFinished()
	{
		try
		{
			// Called when the worker is finished, so get returns its result at once, or throws if
			// the worker was interrupted or failed.
			List<DoneAwayImportFieldValidator> allValidators = importWorker.get();

			ArrayList<DoneAwayImportFieldValidator> warnList = new ArrayList<>();
			ArrayList<DoneAwayImportFieldValidator> errList = new ArrayList<>();

			for (DoneAwayImportFieldValidator validator : allValidators)
			{
				// A row with both errors and warnings counts only as an error, so the two counts
				// never overlap.
				if (validator.hasErrors())
				{
					errList.add(validator);
				}
				else if (validator.hasWarnings())
				{
					warnList.add(validator);
				}
			}

			int totalCt = allValidators.size();
			int warningCt = warnList.size();
			int errorCt = errList.size();
			int invalidCt = warningCt + errorCt;

			if (invalidCt > 0)
			{
				Font font = LAFSettings.getDialogFont();
				ArrayList<DoneAwayImportFieldValidator> invalidEntries = new ArrayList<>();
				invalidEntries.addAll(errList);
				invalidEntries.addAll(warnList);

				// Errors are added before warnings, but sorting puts all invalid rows in file line
				// order.
				sortListByLineNumber(invalidEntries);

				int indentLR = ScaleUtil.deriveSize(5);
				int indentTB = ScaleUtil.deriveSize(2);
				Border border = BorderFactory.createEmptyBorder(indentTB, indentLR, indentTB, indentLR);

				String header = "total entries: " + totalCt + ",  errors: " + errorCt + ",  warnings: " + warningCt;
				NLabel headerLabel = new NLabel(header);
				headerLabel.setFontBold();
				headerLabel.setFont(font);
				headerLabel.setBorder(border);

				// The header comes first, for example total entries: 10, errors: 2, warnings: 1,
				// followed by one pane per invalid row.
				errorItems.add(headerLabel);

				for (DoneAwayImportFieldValidator entry : invalidEntries)
				{
					JTextPane textPane = new JTextPane();
					textPane.setContentType("text/plain");
					textPane.setFont(font);
					String errStr = getErrorsString(entry);
					textPane.setText(errStr);
					errorItems.add(textPane);
				}

				// re-set main button options for error completion parameters
				JButton cancelButton = new JButton(CANCEL_STRING);
				cancelButton.setActionCommand(CANCEL_STRING);

				JButton importAllButton = new JButton(IMPORT_ALL_STRING);
				importAllButton.setActionCommand(IMPORT_ALL_STRING);

				JButton importValidButton = new JButton(IMPORT_VALID_STRING);
				importValidButton.setActionCommand(IMPORT_VALID_STRING);

				JButton printErrorsButton = new JButton(PRINT_ERRORS_STRING);
				printErrorsButton.setActionCommand(PRINT_ERRORS_STRING);

				// The listener works on its own copy of all results, valid rows included, so
				// Import All and Import Valid can choose from the full set.
				ActionListener listener = new PostValidationActionListener(new ArrayList<DoneAwayImportFieldValidator>(allValidators));

				importAllButton.addActionListener(listener);
				importValidButton.addActionListener(listener);
				printErrorsButton.addActionListener(listener);
				cancelButton.addActionListener(listener);

				int availableToSend = (totalCt - errorCt);

				// When every row has errors, for example 5 rows and 5 errors, nothing is left for
				// Import Valid, so its button is disabled.
				if (availableToSend <= 0)
				{
					importValidButton.setEnabled(false);
				}

				// The panel is hidden while its buttons are swapped and shown again once the new
				// set is in place.
				buttonPanel.setVisible(false);
				buttonPanel.removeAll();

				buttonPanel.add(importValidButton, "split 2, pushx, alignx right, tag valid");
				buttonPanel.add(importAllButton, "tag all");
				buttonPanel.add(printErrorsButton, "tag print");
				buttonPanel.add(cancelButton, "tag cancel");

				buttonPanel.setVisible(true);
				View.changeFontStatic(errorPanel, LAFSettings.getDialogFont());
				View.changeFontStatic(buttonPanel, LAFSettings.getDialogFont());

				pack();
			}
			else
			{
				// With no errors or warnings every row is imported without asking.
				finishImport(allValidators);
			}
		}
		catch (InterruptedException e)
		{
			// Currently does not get displayed on the UI
			Thread.currentThread().interrupt();
			// Reports failure to the consumer and closes, importing nothing.
			dataConsumer.processComplete(false);
			dispose();
		}
		catch (ExecutionException e)
		{
			// Currently does not get displayed on the UI
			dataConsumer.processComplete(false);
			// The worker threw, so failure is reported and the dialog closes without importing.
			dispose();
		}
	}

	/**
	 * Updates the current processed value and total processed in the progress text.
	 *
	 * @param processedCount
	 */
	public void setProcessedCount(int processedCount)
	{
		progress.setValue(processedCount);
		// Shows progress as processed over total, for example 40/100.
		progressText.setText(processedCount + "/" + totalCount);
	}

	/**
	 * Process the final import of valid data.
	 *
	 * @param validators
	 */
	void finishImport(List<DoneAwayImportFieldValidator> validators)
	{
		// Sends each row's message in list order and reports success only after all have been
		// passed on.
		for (DoneAwayImportFieldValidator validator : validators)
		{
			dataConsumer.processImportMessage(validator.getOEMessage());
		}
		dataConsumer.processComplete(true);
		// The worker is finished by now, so dispose only closes the dialog.
		dispose();
	}

	/**
	 * Formats a single group of error messages and the line number it occurred on into a string for display.
	 *
	 * @param df
	 *
	 * @return
	 */
	String getErrorsString(DoneAwayImportFieldValidator df)
	{
		StringBuilder messageBuffer = new StringBuilder("File Line ").append(df.getFileLine()).append(": ");
		int markerLength = messageBuffer.length();

		for (String errorMessage : df.getErrorMessages())
		{
			// The separator goes in only once something follows the prefix, so there is none
			// before the first message.
			if (messageBuffer.length() > markerLength)
			{
				messageBuffer.append("; ");
			}
			messageBuffer.append(errorMessage);
		}
		return messageBuffer.toString();
	} // end getErrorsString

	/**
	 * Sorts a list of DoneAwayImportFieldValidator objects by file line number.
	 *
	 * @param adjList
	 */
	private static void sortListByLineNumber(List<DoneAwayImportFieldValidator> adjList)
	{
		// Sorts in place in ascending file line order using ValidatorComparator.
		Collections.sort(adjList, new ValidatorComparator());
	}

	private static class ErrorCellRenderer implements ListCellRenderer
	{
		@Override
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
													  boolean cellHasFocus)
		{
			return ((JComponent)value);
		}
	}

	private class PostValidationActionListener implements ActionListener
	{
		/**
		 * Sorted copy of every result, valid rows included, shared by all four post-validation
		 * commands.
		 */
		private final ArrayList<DoneAwayImportFieldValidator> validatorList;

		PostValidationActionListener(ArrayList<DoneAwayImportFieldValidator> list)
		{
			validatorList = list;
			sortListByLineNumber(validatorList);
		}

		private void doPrintErrors(List<DoneAwayImportFieldValidator> fullList)
		{
			// Only rows with errors or warnings are printed, sorted by file line.
			ArrayList<DoneAwayImportFieldValidator> tmpList = new ArrayList<>();

			for (DoneAwayImportFieldValidator validator : fullList)
			{
				if (validator.hasErrors() || validator.hasWarnings())
				{
					tmpList.add(validator);
				}
			}

			sortListByLineNumber(tmpList);
			List<String> errorMessageList = Lists.newArrayList();

			// start with the current date and time
			errorMessageList.add(getErrorFileDateAndTime());

			// add an empty line
			errorMessageList.add("\n");

			// add each error message string
			for (DoneAwayImportFieldValidator validator : tmpList)
			{
				errorMessageList.add(getErrorsString(validator));
			}

			PDFPrint.instance().printNews(errorMessageList, true);
		}

		private boolean listContainsAltIdError(List<String> list)
		{
			final String value1 = "The identifying codes are missing for ";
			final String value2 = "ERROR";

			for (String message : list)
			{
				// A message matches only when it holds both the missing identifying codes phrase
				// and ERROR.
				if (message.contains(value1) && message.contains(value2))
				{
					return true;
				}
			}

			return false;
		}

		public void actionPerformed(ActionEvent ev)
		{
			String cmd = ev.getActionCommand();

			if (cmd.equals(PRINT_ERRORS_STRING))
			{
				doPrintErrors(validatorList);
			}
			else if (cmd.equals(IMPORT_ALL_STRING))
			{
				// Import All skips only rows whose errors include the missing identifying codes
				// message; rows with other errors or with warnings are still imported.
				ArrayList<DoneAwayImportFieldValidator> validList = new ArrayList<>();

				for (DoneAwayImportFieldValidator validator : validatorList)
				{
					final List<String> errList = validator.getErrorMessages();
					final boolean contains = listContainsAltIdError(errList);
					if (!contains)
					{
						validList.add(validator);
					}
				}

				sortListByLineNumber(validList);
				finishImport(validList);
			}
			else if (cmd.equals(IMPORT_VALID_STRING))
			{
				ArrayList<DoneAwayImportFieldValidator> validList = new ArrayList<>();

				// Import Valid keeps every row without errors, rows with only warnings included.
				for (DoneAwayImportFieldValidator validator : validatorList)
				{
					if (!validator.hasErrors())
					{
						validList.add(validator);
					}
				}

				sortListByLineNumber(validList);
				finishImport(validList);
			}
			else if (cmd.equals(CANCEL_STRING))
			{
				// Marks the dialog as not confirmed before closing, so nothing is sent to the
				// consumer.
				okButtonClicked = false;
				dispose();
			}

		}

		private String getErrorFileDateAndTime()
		{
			StringBuilder buffer = new StringBuilder();
			// Uses Date's default text form of the current time.
			buffer.append("Done Away Import Error List: ").append(new Date().toString());
			return buffer.toString();
		}

	}

	private static class ValidatorComparator implements Comparator<DoneAwayImportFieldValidator>
	{
		@Override
		public int compare(DoneAwayImportFieldValidator arg1, DoneAwayImportFieldValidator arg2)
		{
			// Negative when the first row comes earlier in the file, which gives ascending line
			// order.
			return arg1.fileLine - arg2.fileLine;
		}
	}

	public boolean isAddAsEntry()
	{
		// Whether rows are added as position data; while checked, Clear is unchecked and disabled.
		return asAddEntry.isSelected();
	}

} // end class DoneAwayImportProgressDialog
