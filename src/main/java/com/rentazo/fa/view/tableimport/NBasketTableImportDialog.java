/*
 * Dialog for the newer basket import that mirrors the basket import dialog, using NBasket types.
 * It builds an NBasketTableImportPane seeded with the parent's import file name and forwards the
 * basket name, reference ID, side and multiplier. It also forwards whether algo parameters are in
 * local time.
 */
package com.rentazo.fa.view.tableimport;

import com.rentazo.fa.view.oe.nbasket.NBImportBasketTable;
import com.rentazo.fa.view.oe.nbasket.NBasketImportProgressDialog;

import java.awt.Container;

public class NBasketTableImportDialog extends NBasketImportProgressDialog
{
	public NBasketTableImportDialog(Container parent, TIColumnDefinitions columnDefinitions, String inData)
	{
		super(parent, columnDefinitions, inData, null, false);
	}

	protected TableImportPane createTableImportPane(TIColumnDefinitions columnDefinitions, String inData)
	{
		tableImportPane = new NBasketTableImportPane(columnDefinitions, inData);

		// The parent must be an NBImportBasketTable, or this cast throws ClassCastException.
		String importFileName = ((NBImportBasketTable)parent).getImportFileName();

		((NBasketTableImportPane)tableImportPane).setImportFileName(importFileName);

		return tableImportPane;
	}

	public String getBasketName()
	{
		// The getters cast tableImportPane, so they rely on the pane built by
		// createTableImportPane.
		return ((NBasketTableImportPane)tableImportPane).getBasketName();
	}

	public String getReferenceID()
	{
		return ((NBasketTableImportPane)tableImportPane).getReferenceID();
	}

	public String getSide()
	{
		return ((NBasketTableImportPane)tableImportPane).getSide();
	}

	public double getMultiplier()
	{
		return ((NBasketTableImportPane)tableImportPane).getMultiplier();
	}

	public boolean isAlgoParamsInLocalTime() {
	    // Forwards to the pane like the other getters, with the same cast.
	    return ((NBasketTableImportPane)tableImportPane).isAlgoParamsInLocalTime();
	}

}
