/*
 * Basket import dialog that puts a BasketTableImportPane in the progress dialog its superclass
 * provides and exposes the basket fields the user enters. createTableImportPane builds that pane
 * and fills in a suggested basket name from the parent's import file name. Each getter forwards to
 * the pane, so the pane must be built before any getter is called.
 */
package com.rentazo.fa.view.tableimport;

import com.rentazo.fa.view.oe.basket.BasketImportProgressDialog;
import com.rentazo.fa.view.oe.basket.ImportBasketTable;

import java.awt.Container;

public class BasketTableImportDialog extends BasketImportProgressDialog
{
	public BasketTableImportDialog(Container parent, TIColumnDefinitions columnDefinitions, String inData)
	{
		super(parent, columnDefinitions, inData, null, false);
	}

	protected TableImportPane createTableImportPane(TIColumnDefinitions columnDefinitions, String inData)
	{
		tableImportPane = new BasketTableImportPane(columnDefinitions, inData);

		// The parent must be an ImportBasketTable, or this cast throws ClassCastException.
		String importFileName = ((ImportBasketTable)parent).getImportFileName();

		((BasketTableImportPane)tableImportPane).setImportFileName(importFileName);

		return tableImportPane;
	}

	public String getBasketName()
	{
		// Each getter casts tableImportPane, so it relies on the pane built by
		// createTableImportPane.
		return ((BasketTableImportPane)tableImportPane).getBasketName();
	}

	public String getReferenceID()
	{
		return ((BasketTableImportPane)tableImportPane).getReferenceID();
	}

	public String getSide()
	{
		return ((BasketTableImportPane)tableImportPane).getSide();
	}

	public double getMultiplier()
	{
		return ((BasketTableImportPane)tableImportPane).getMultiplier();
	}
}
