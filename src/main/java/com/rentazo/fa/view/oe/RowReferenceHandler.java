package com.rentazo.fa.view.oe;

import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEMessage;

import java.awt.Font;
import java.util.HashMap;

/**
 * Interface for classes which must obtain row references
 */
public interface RowReferenceHandler
{
	/**
	 * Set a list of references
	 * 
	 * @param rowReferenceMap
	 *          the map of references, keyed by OEFieldString
	 */
	void setRowReferenceMap(HashMap<OEFieldString, OEMessage> rowReferenceMap);

	/**
	 * @return the row reference map
	 */
	HashMap<OEFieldString, OEMessage> getReferenceMap();

	/**
	 * @param useRowReferenceMap
	 *          set whether the map is to be used or not
	 */
	void useRowReferenceMap(boolean useRowReferenceMap);

	/**
	 * Applies the given font to the view behind this handler.
	 */
	void setViewFont(Font font);

	/**
	 * @return the query id for this view
	 */
	long getQueryID();
}
