package com.rentazo.fa.view.oe.acct.posrecon;

import com.rentazo.util.StringComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Object to take the master list of rows and create the subsets for the 4 sections.
 */
public class PosReconTableRowCreator {
	private final ArrayList<PosReconTableRow> neoOnlyRows = new ArrayList<PosReconTableRow>();

	private final ArrayList<PosReconTableRow> fileOnlyRows = new ArrayList<PosReconTableRow>();

	private final ArrayList<PosReconTableRow> mismatchRows = new ArrayList<PosReconTableRow>();

	private final ArrayList<PosReconTableRow> reconciledRows = new ArrayList<PosReconTableRow>();

	/**
	 * File rows drive the split: each is matched by key against a copy of the neo list, and the
	 * matched neo row is removed so it is not counted again. Neo rows that no file row claims end
	 * up in the reconciled section.
	 */
	public PosReconTableRowCreator(List<PosReconTableRow> neoList, List<PosReconTableRow> fileList) {
		// NOTE: we have to make a copy of the neo list
		// since we use it as we go and remove entries !!!!
		ArrayList<PosReconTableRow> neoListCopy = new ArrayList<PosReconTableRow>();
		neoListCopy.addAll(neoList);
		Iterator<PosReconTableRow> iter = fileList.iterator();

		while (iter.hasNext()) {
			PosReconTableRow rowData = iter.next();
			String key = rowData.getKeyString();
			PosReconTableRow posMsg = getMessageFromList(neoListCopy, key);

			if (posMsg != null) {
				// Only the current side, qty and price come from the neo row; a file row with no
				// neo match keeps its own current values.
				rowData.setCurrentValues(posMsg.getCurrentSide(), posMsg.getCurrentQty(), posMsg.getCurrentPrice());
			}

			// if the type has the reconciled mark, reduce it to its base type
			int reconType = rowData.getReconType();

			// Types above RECON_MARK carry the reconciled mark, e.g. 42 / 10 = 4 (neo-only) and 31
			// / 10 = 3 (file-only). A type of exactly 10 is not reduced and falls to the default
			// case.
			if (reconType > PosReconUtil.RECON_MARK) {
				reconType /= PosReconUtil.RECON_MARK;
			}

			switch (reconType) {
			// -1 is what PosReconUtil.getPosReconType returns when the type field is missing, so
			// such rows land with neo-only.
			case -1:
			case 4:
				rowData.clearSourceValues();
				neoOnlyRows.add(rowData);
				break;

			case 3:
				rowData.clearCurrentValues();
				fileOnlyRows.add(rowData);
				break;

			case 2:
				mismatchRows.add(rowData);
				break;

			default: // any other type goes to the reconciled list
				reconciledRows.add(rowData);
				break;
			}
		}

		// all the remaining stragglers should be added to the reconciled list
		reconciledRows.addAll(neoListCopy);

		// go through all the recon rows and add duplicate info
		for (PosReconTableRow row : reconciledRows) {
			row.duplicateInfo();
		}

		// finally sort them all
		Collections.sort(neoOnlyRows, new StringComparator());
		Collections.sort(fileOnlyRows, new StringComparator());
		Collections.sort(mismatchRows, new StringComparator());
		Collections.sort(reconciledRows, new StringComparator());
	}

	/**
	 * Take a list of rows, remove and return the row that matches the given key.
	 * 
	 * Null is returned if no match is found.
	 */
	private static synchronized PosReconTableRow getMessageFromList(List<PosReconTableRow> list, String key) {
		PosReconTableRow retval = null;
		PosReconTableRow row = null;

		if ((list != null) && !list.isEmpty()) {
			Iterator<PosReconTableRow> iter = list.iterator();

			while (iter.hasNext()) {
				row = iter.next();

				String tmp = row.getKeyString();

				// Only the first row with this key is removed. Later neo rows with the same key
				// stay in the copy and go to the reconciled list. The key must not be null.
				if (key.equals(tmp)) {
					retval = row;
					break;
				}
			}

			if (retval != null) {
				list.remove(row);
			}
		}

		return retval;
	}

	/**
	 * The four getters return neo-only, file-only, mismatch and reconciled rows, in that order.
	 */
	public List<PosReconTableRow> getList1() {
		return neoOnlyRows;
	}

	public List<PosReconTableRow> getList2() {
		return fileOnlyRows;
	}

	public List<PosReconTableRow> getList3() {
		return mismatchRows;
	}

	public List<PosReconTableRow> getList4() {
		return reconciledRows;
	}
}
