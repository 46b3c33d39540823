/*
 * Wraps one or more tree paths for drag and drop. They are offered as a JVM-local object and as
 * HTML or plain text in String, Reader or InputStream form. All text forms come from the bracketed
 * list built by toString, and the object itself serves as the InputStream.
 */
package com.rentazo.fa.view.oe.acct.tree;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.tree.TreePath;

/**
 * Transferable that wraps up TreePaths for use when dragging nodes
 */
public class TransferableTreePath extends InputStream implements Transferable
{
	public static DataFlavor TREEPATH_FLAVOR;
	public static DataFlavor HTML_STRING_FLAVOR;
	public static DataFlavor HTML_READER_FLAVOR;
	public static DataFlavor HTML_ISTREAM_FLAVOR;
	public static DataFlavor PLAIN_STRING_FLAVOR;
	public static DataFlavor PLAIN_READER_FLAVOR;
	public static DataFlavor PLAIN_ISTREAM_FLAVOR;

	/**
	 * Instance initializers run after the static block, so this array holds the flavors assigned
	 * there, in this order, for every instance.
	 */
	private DataFlavor _flavors[] = { TREEPATH_FLAVOR, HTML_STRING_FLAVOR, HTML_READER_FLAVOR, HTML_ISTREAM_FLAVOR,
			PLAIN_STRING_FLAVOR, PLAIN_READER_FLAVOR, PLAIN_ISTREAM_FLAVOR };
	private Vector<TreePath> _paths;
	/**
	 * Each constructor replaces this with a reader over toString(). read() consumes it, so the
	 * stream form yields the text once per instance.
	 */
	private StringReader reader = new StringReader("");
	static
	{
		try
		{
			// The JVM-local MIME type passes the object reference only within the same JVM. Its
			// presentable name, "TreePath", is what isFlavorAcceptable compares.
			TREEPATH_FLAVOR = new DataFlavor(DataFlavor.javaJVMLocalObjectMimeType, "TreePath");
			HTML_STRING_FLAVOR = new DataFlavor("text/html;class=java.lang.String");
			HTML_READER_FLAVOR = new DataFlavor("text/html;class=java.io.Reader");
			HTML_ISTREAM_FLAVOR = new DataFlavor("text/html;charset=unicode;class=java.io.InputStream");
			PLAIN_STRING_FLAVOR = new DataFlavor("text/plain;class=java.lang.String");
			PLAIN_READER_FLAVOR = new DataFlavor("text/plain;class=java.io.Reader");
			PLAIN_ISTREAM_FLAVOR = new DataFlavor("text/plain;charset=unicode;class=java.io.InputStream");
		}
		catch (ClassNotFoundException cle)
		{
			System.err.println("error initializing javax.swing.plaf.basic.BasicTranserable");
		}
	}



	public TransferableTreePath(TreePath path)
	{
		_paths = new Vector<TreePath>();
		_paths.addElement(path);
		// toString reads _paths, so the reader can be built only after the vector is filled.
		reader = new StringReader(toString());
	}



	public TransferableTreePath(TreePath[] paths)
	{
		_paths = new Vector<TreePath>(Arrays.asList(paths));
		reader = new StringReader(toString());
	}



	public DataFlavor[] getTransferDataFlavors()
	{
		return _flavors;
	}



	public boolean isDataFlavorSupported(DataFlavor flavor)
	{
		boolean supported = false;
		for (int i = 0; i < _flavors.length; i++)
		{
			if (isFlavorAcceptable(_flavors[i], flavor))
			{
				supported = true;
				break;
			}
		}
		return supported;
	}



	private boolean isFlavorAcceptable(DataFlavor thisFlavor, DataFlavor flavor)
	{
		// Only the presentable names are compared, so a requested flavor is accepted whenever its
		// name equals one of ours, whatever its MIME parameters.
		boolean acceptFlavor = false;
		// flavors are matched by their human presentable names
		if (thisFlavor.getHumanPresentableName().equals(flavor.getHumanPresentableName()))
		{
			acceptFlavor = true;
		}
		return acceptFlavor;
	}



	public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException
	{
		// A TreePath request gets the Vector of paths itself. Every other request is answered from
		// the text, chosen by the requested flavor's representation class.
		if (isFlavorAcceptable(TREEPATH_FLAVOR, flavor))
		{
			return _paths;
		}
		String data = toString();
		data = data == null ? "" : data;
		if (String.class.equals(flavor.getRepresentationClass()))
		{
			return data;
		}
		if (Reader.class.equals(flavor.getRepresentationClass()))
		{
			return new StringReader(data);
		}
		if (InputStream.class.equals(flavor.getRepresentationClass()))
		{
			// Returning this hands out the shared reader, which continues from wherever earlier
			// reads stopped.
			return this;
		}

		throw new UnsupportedFlavorException(flavor);
	}

	/**
	 * Implement the read method for Java standard InputStream
	 */
	public int read() throws IOException
	{
		// Returns one character from the text, or -1 at the end.
		return reader.read();
	}



	public String toString()
	{
		// Each path is followed by a comma. For example, paths [a, b] and [a, c] give "[[a, b],[a,
		// c],]", and no paths give "[]".
		StringBuffer buff = new StringBuffer("[");
		for (TreePath path : _paths)
		{
			buff.append(path.toString());
			buff.append(",");
		}
		buff.append("]");
		return buff.toString();
	}
}
