/*
 * Builds a Swing table model that lists top-level strategies from COSModel, one per row, sorted by
 * start time, with five text columns. init takes a snapshot of the rows into strategyArray, and
 * the cell, row-count and row-lookup methods read only that snapshot until init runs again. While
 * it gathers rows, getRowArray also fills in missing OE messages on each strategy's first action.
 * getValueAt turns each strategy into display strings and shows a blank cell if reading the
 * strategy fails.
 */
package com.rentazo.fa.view.cos;

import com.rentazo.fa.data.cos.COSAction;
import com.rentazo.fa.data.cos.COSModel;
import com.rentazo.fa.data.cos.COStrategy;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.resources.lang.IdeaLinkBundle;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.swing.table.AbstractTableModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class COSMonitorTableModel extends AbstractTableModel {

	protected static ResourceHandler stringBundle = ResourceManager.getResourceHandler(IdeaLinkBundle.class.getName(),
			IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
	protected static final String NAME_COLUMN_LABEL = stringBundle.getString("COSMT_NameColumn");
	protected static final String STATUS_COLUMN_LABEL = stringBundle.getString("COSMT_StatusColumn");
	protected static final String START_COLUMN_LABEL = stringBundle.getString("COSMT_StartTimeColumn");
	protected static final String DURATION_COLUMN_LABEL = stringBundle.getString("COSMT_DurationColumn");
	protected static final String DESCRIPTION_COLUMN_LABEL = stringBundle.getString("COSMT_DescriptionColumn");
	DateFormat df = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);

	public ArrayList<Object> strategyArray;
	/**
	 * The order here sets the column indexes, so it must match the switch cases in getValueAt and
	 * the entries in preferredWidths.
	 */
	protected String[] columnNames = { NAME_COLUMN_LABEL, STATUS_COLUMN_LABEL, START_COLUMN_LABEL, DURATION_COLUMN_LABEL,
			DESCRIPTION_COLUMN_LABEL };
	protected int[] preferredWidths = new int[] { 200, 80, 150, 80, 500 };
	Logger eventLog = LoggerFactory.getLogger("ds.contingent.event");

	public COSMonitorTableModel() {

		init();

	}

	/**
	 * Replaces the list with a fresh snapshot instead of merging into it. This method fires no
	 * table change event itself.
	 */
	public void init() {

		strategyArray = new ArrayList<Object>();

		for (Object anEntry : getRowArray()) {

			strategyArray.add(anEntry);
		}
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public Object[] getRowArray() {

		COSModel.dumpTreeToLog();

		List COStrategyArray = new ArrayList<COStrategy>();
		Iterator<COStrategy> i = COSModel.getStrategyIterator();

		while (i.hasNext()) {

			COStrategy aStrategy = i.next();

			// Only parentless strategies become rows, but child strategies still go through the
			// message step below.
			if (aStrategy.getParent() == null) {
				eventLog.debug("table model contains: " + aStrategy.getName());
				COStrategyArray.add(aStrategy);
			}

			if (aStrategy.getFirstAction() != null) {

				COSAction anAction = aStrategy.getFirstAction();

				// Messages are built only when they are still null, so later snapshots do not
				// rebuild them.
				if (anAction.getOEMessages() == null) {

					anAction.setOEMessages(COSCreateLegPanel.getOEMessagesFromAction(anAction));
					anAction.putStrategyNameInMessages(aStrategy.getKey());

				}
			}

		}

		Object[] rValue = COStrategyArray.toArray();

		Arrays.sort(rValue, new Comparator<Object>() {
			
			public int compare(Object a, Object b) {

				// The long difference is reduced to -1, 0 or 1 because an int return cannot hold
				// it. For example, start times 5000 and 2000 give a difference of 3000 and a
				// result of 1, so earlier starts sort first.
				long diff = ((COStrategy) a).getStartTime() - ((COStrategy) b).getStartTime();

				if (diff == 0) {
					return 0;
				} else if (diff < 0) {
					return -1;
				} else {
					return 1;
				}
			}
		});

		return rValue;
	}

	public String getColumnName(int col) {
		return columnNames[col];
	}

	@SuppressWarnings("rawtypes")
	public Class getColumnClass(int col) {
		return String.class;
	}

	public int getPreferredColumnWidth(int col) {
		return preferredWidths[col];
	}

	public int getColumnCount() {
		return columnNames.length;
	}

	public int getRowCount() {
		int rValue = 0;

		if (strategyArray != null) {
			rValue = strategyArray.size();
		}

		return rValue;
	}

	/**
	 * Matches on key rather than object identity and returns the first match. It returns -1 for
	 * null input or when no row matches.
	 */
	public int getRowNum(COStrategy inStrategy) {

		int rValue = -1;

		if (inStrategy != null) {

			for (int i = 0; i < strategyArray.size(); i++) {

				if (((COStrategy) strategyArray.get(i)).getKey().equals(inStrategy.getKey())) {
					rValue = i;
					break;
				}

			}

		}

		return rValue;
	}

	public Object getValueAt(int rowNum, int colNum) {

		Object rValue = null;

		try {

			// A bad row index or a null field on the strategy throws here and falls through to the
			// catch below.
			COStrategy row = (COStrategy) strategyArray.get(rowNum);

			switch (colNum) {
			case 0:
				rValue = row.getName();
				break;
			case 1:
				rValue = row.getStatusCode().toString();
				// A strategy that has not been sent shows NOT_SENT in place of its status code.
				if (row.isSent() == false) {
					rValue = "NOT_SENT";
				}
				break;
			case 2:
				rValue = df.format(new Date(row.getStartTime()));
				break;
			case 3:
				// Gives the duration and then its type, with a space between them.
				rValue = row.getDuration() + " " + row.getDurationType();
				break;
			case 4:
				rValue = row.getStatusDescription();
				if (row.isSent() == false) {
					rValue = row.getStatusCode().toString() + ", but update NOT confirmed by Strategy Server.";
				}

				break;
			}

		} catch (RuntimeException re) {

			// Failures are logged only at debug level, so a broken row shows up in the table as an
			// empty cell.
			eventLog.debug("Exception returning cell value for table row: " + rowNum + ", col " + colNum, re);
			rValue = "";

		}

		return rValue;
	}


}
