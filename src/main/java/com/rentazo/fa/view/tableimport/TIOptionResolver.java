/*
 * Connects the table import to ImportOptionResolver. handleOptions finds the option columns
 * (symbol, underlier, expiry date, legacy expiry month, strike, call/put and option type) by
 * testing definitions against the title row, then against header labels. It then starts the
 * superclass resolution with itself as listener. When resolution ends, parseOptionsComplete passes
 * the result to the caller's listener and disposes, so an instance serves one run, and later calls
 * report completion with nulls at once. A nested updater batches progress counts and applies them
 * to a progress monitor on a Swing timer.
 */
package com.rentazo.fa.view.tableimport;

import com.rentazo.fa.data.oe.basket.BasketExecutionException;
import com.rentazo.fa.data.symbol.ImportOptionResolver;
import com.rentazo.fa.resources.lang.TIPreviewLangBundle;
import com.rentazo.fa.resources.oe.basket.TIOptionColumns;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.ProgressMonitor;
import com.rentazo.util.StringOut;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.SwingUtilities;
import javax.swing.Timer;

public class TIOptionResolver extends ImportOptionResolver implements ImportOptionResolver.ParseOptionsListener
{
	private static final ResourceBundle stringBundle = ResourceBundle.getBundle(TIPreviewLangBundle.class.getName());
	
	private AtomicBoolean disposed = new AtomicBoolean(false);
	private TIProgressUpdater progressUpdater = new TIProgressUpdater();
	private ImportOptionResolver.ParseOptionsListener callersParseListener = null;

	public void handleOptions(TIColumnDefinitions columnDefs, List<String> parsedTitles, List<Object> headers, List<List<String>> parsedData, 
		int startingDataRow, ImportOptionResolver.ParseOptionsListener parseListener)
	{
		// After disposal nothing is resolved, but the caller's listener still receives a
		// completion with null errors and a null exception.
		if(disposed.get())
		{
			StringOut.stackTrace("TIOptionResolver called after disposed");
			parseListener.parseOptionsComplete(null, null);
			return;
		}
		
		callersParseListener = parseListener;
		
		super.clearCurrentTask();
		
		// With no data rows or a negative start row, completion is reported immediately with
		// nulls.
		if (parsedData != null && parsedData.size() != 0 && startingDataRow >= 0)
		{
			OptionImportColumns importColumns = getOptionColumnIndexes(columnDefs, parsedTitles, headers);
			super.resolveOptionParts(importColumns, parsedData, startingDataRow, progressUpdater, this);
		}
		else
		{
			parseListener.parseOptionsComplete(null, null);
		}
	}

	@Override
	public void parseOptionsComplete(List<String> errorList, BasketExecutionException basketException)
	{
		// Once disposed, later completions are dropped. Disposing at the end makes each successful
		// relay end this instance's use.
		if(!disposed.get())
		{
			// Copied to a local because dispose clears the field.
			ImportOptionResolver.ParseOptionsListener parseListener = callersParseListener;
			
			if(parseListener != null)
			{
				parseListener.parseOptionsComplete(errorList, basketException);
			}
			
			dispose();
		}
	}
	
	@Override
	public void dispose()
	{
		// compareAndSet lets the cleanup body run once, however many times dispose is called.
		if(disposed.compareAndSet(false, true))
		{
			super.dispose();
			
			if(progressUpdater != null)
			{
				progressUpdater.dispose();
			}
			progressUpdater = null;
			callersParseListener = null;
		}
	}

	private static OptionImportColumns getOptionColumnIndexes(TIColumnDefinitions columnDefs, List<String> titleRowData, List<Object> headers)
	{
		OptionImportColumns columnIndexes = new OptionImportColumns();
		int column;
		// A title with no definition yields null, and getColumnIndexMatching returns -1 for null,
		// so that index keeps its OptionImportColumns default.
		TIColumnDefinitionEntry symbolEntry = findColumnTitle(columnDefs, "Symbol");
		TIColumnDefinitionEntry underlierEntry = findColumnTitle(columnDefs, DEF_UNDERLIER_TITLE);
		TIColumnDefinitionEntry expireDateEntry = findColumnTitle(columnDefs, DEF_EXPIRE_DATE_TITLE);
		TIColumnDefinitionEntry strikePriceEntry = findColumnTitle(columnDefs, DEF_STRIKE_PRICE_TITLE);
		TIColumnDefinitionEntry callPutEntry = findColumnTitle(columnDefs, DEF_CALL_PUT_TITLE);
		TIColumnDefinitionEntry optionTypeEntry = findColumnTitle(columnDefs, DEF_OPTION_TYPE_TITLE);
		// Built here rather than taken from columnDefs, so files with the legacy expiry month
		// column are still recognized. Its STRING type means it matches only by one of its titles.
		TIColumnDefinitionEntry expireMonthOldEntry = new TIColumnDefinitionEntry(TIOptionColumns.EXP_MONTH, TIColumnDefinitionEntry.TIColumnDefinitionType.STRING, false, true, false, TIOptionColumns.OPTION_EXPIRE_MONTH_TITLES); //Backwards compatibility

		column = getColumnIndexMatching(symbolEntry, titleRowData, headers);
		if (column != -1)
		{
			columnIndexes.symbolColumn = column;
		}

		column = getColumnIndexMatching(underlierEntry, titleRowData, headers);
		if (column != -1)
		{
			columnIndexes.rootColumn = column;
		}

		column = getColumnIndexMatching(expireDateEntry, titleRowData, headers);
		if (column != -1)
		{
			columnIndexes.expireDateColumn = column;
		}
		column = getColumnIndexMatching(expireMonthOldEntry, titleRowData, headers);
		if (column != -1)
		{
			columnIndexes.expireMonthDeprecatedColumn = column;
		}

		column = getColumnIndexMatching(strikePriceEntry, titleRowData, headers);
		if (column != -1)
		{
			columnIndexes.strikePriceColumn = column;
		}

		column = getColumnIndexMatching(callPutEntry, titleRowData, headers);
		if (column != -1)
		{
			columnIndexes.callPutColumn = column;
		}

		column = getColumnIndexMatching(optionTypeEntry, titleRowData, headers);
		if (column != -1)
		{
			columnIndexes.optionTypeColumn = column;
		}

		return columnIndexes;
	}

	private static TIColumnDefinitionEntry findColumnTitle(TIColumnDefinitions columnDefs, String inTitle)
	{
		// Returns the first definition, in columnDefs order, whose title matches. A null title or
		// no match gives null.
		TIColumnDefinitionEntry returnEntry = null;
		if(inTitle != null)
		{
			for (TIColumnDefinitionEntry entry : columnDefs)
			{
				if (entry.matchesTitle(inTitle))
				{
					returnEntry = entry;
					break;
				}
			}
		}
		return returnEntry;
	}

	/**
	 * Searches the title row first and the header labels only if that finds nothing, and the first
	 * matching index wins. Because type checks apply too, a PRICE-typed definition would pick a
	 * title-row cell like "150" that parses as a number.
	 */
	private static int getColumnIndexMatching(TIColumnDefinitionEntry columnDef, List<String> titleRowData, List<Object> headers)
	{
		int column = -1;
		
		if (columnDef != null && titleRowData != null && titleRowData.size() > 0)
		{
			for (int j = 0; j < titleRowData.size(); ++j)
			{
				String title = titleRowData.get(j);
	
				if (columnDef.matchesTitleOrType(title))
				{
					column = j;
					break;
				}
			}
		}
		
		if (column == -1 && columnDef != null && headers != null && headers.size() > 0)
		{
			for (int j = 0; j < headers.size(); ++j)
			{
				String header = headers.get(j).toString();
				
				if (columnDef.matchesTitleOrType(header))
				{
					column = j;
					break;
				}
			}
		}
		
		return column;
	}

	/**
	 * updateProgress may be called from any thread and only adds to an atomic counter. The timer
	 * fires on the Swing event thread every 250 ms and moves the total into the monitor, so the
	 * monitor is incremented only there. Coalescing merges ticks that back up.
	 */
	private static class TIProgressUpdater implements ImportOptionResolver.ProgressUpdater, ActionListener
	{
		private ProgressMonitor progressMonitor = null;
		private Timer timer;
		private AtomicInteger incrementCount = new AtomicInteger(0);
		private AtomicBoolean disposed = new AtomicBoolean(false);
		
		public TIProgressUpdater()
		{
			timer = new Timer(250, this);
			timer.setRepeats(true);			
			timer.setCoalesce(true);
		}
		
		/**
		 * Blocks the calling thread until the event thread has created the monitor sized to count.
		 * It returns false only if the hand-off throws an exception. After disposal no monitor is
		 * made, yet it still returns true.
		 */
		@Override
		public boolean initCountAndWaitForMonitor(final int count)
		{
			boolean status = true;
			
			try
			{
				SwingUtilities.invokeAndWait(new Runnable()
						{
							public void run()
							{
								if(!disposed.get())
								{
									progressMonitor = new ProgressMonitor(ILFrame.getMainFrame(), TIOptionResolver.stringBundle.getString("tipreview.progress"), count);
								}
							}
						});
			}
			catch (Exception e)
			{
				StringOut.printException(e);
				status = false;
			}
			
			return status;
		}
		
		@Override
		public void start()
		{
			// Restarting after disposal is skipped, so a stopped timer stays stopped.
			if(!disposed.get())
				timer.restart();
		}
		
		@Override
		public void dispose()
		{
			if(disposed.compareAndSet(false, true))
			{
				if(timer != null)
				{
					timer.stop();
				}
				
				// The field is cleared first so timer ticks already queued find no monitor, and
				// the close itself is posted to the event thread.
				final ProgressMonitor monitor = progressMonitor;
				progressMonitor = null;
				
				// close the monitor on the event dispatch thread
				if(monitor != null)
				{
					try
					{
						SwingUtilities.invokeLater(new Runnable()
								{
									public void run()
									{
										monitor.close();
									}
								});
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
				}
			}
		}
		
		@Override
		public void updateProgress(int count)
		{
			incrementCount.addAndGet(count);
		}
		
		@Override
		public void actionPerformed(ActionEvent e)
		{
			// getAndSet takes and resets the count in one step, so an increment arriving between
			// ticks is never lost or counted twice. For example, updates of 3 and 2 between ticks
			// produce one incrementProgress(5).
			int count = incrementCount.getAndSet(0);
			if(count > 0 && !disposed.get())
			{
				ProgressMonitor monitor = progressMonitor;
				if(monitor != null)
				{
					monitor.incrementProgress(count);
				}
			}
		}
	}
}
