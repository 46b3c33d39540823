/*
 * Base for field identifiers that can be dragged within one JVM, where each identifier is its own
 * transfer payload under a single local-object flavor. Subclasses supply a title, and removability
 * defaults to true.
 */
package com.rentazo.fa.data;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.Arrays;

public abstract class ILFieldID implements Comparable<Object>, Transferable
{
	
	public abstract String getTitle();
	
	public boolean canBeRemoved()
	{
		return true;
	}
	
	public static final DataFlavor FIELD_FLAVOR = new DataFlavor(
			DataFlavor.javaJVMLocalObjectMimeType, "IdeaLink.Field");
	static DataFlavor flavors[] = { FIELD_FLAVOR };
	public boolean isDataFlavorSupported(DataFlavor df)
	{
		return Arrays.asList(flavors).contains(df);
	}
	
	public Object getTransferData(DataFlavor df) throws UnsupportedFlavorException, IOException
	{
		// Only the MIME type is compared, so any flavor with this local-object type gets this
		// object, whatever its human-readable name.
		if (df.isMimeTypeEqual(FIELD_FLAVOR.getMimeType()))
		{
			return this;
		}
		else
		{
			throw new UnsupportedFlavorException(df);
		}
	}
	public DataFlavor[] getTransferDataFlavors()
	{
		return flavors;
	}
	
}
