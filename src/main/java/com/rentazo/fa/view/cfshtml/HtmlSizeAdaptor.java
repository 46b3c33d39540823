/*
 * Gives OS-dependent size padding and HiDPI scaling for the HTML view, choosing by the prefix of
 * the os.name property.
 */
package com.rentazo.fa.view.cfshtml;

import com.rentazo.util.ScaleUtil;

import java.awt.Dimension;

public class HtmlSizeAdaptor 
{
	static String WINDOWS_STRING = "Windows";
	static String MAC_STRING     = "Mac";
	static String LINUX_STRING   = "Linux";
	
	/**
	 * Windows gets 20 by 25, Mac and Linux 4 by 8, and any other system 0 by 0.
	 */
	public static Dimension getSizeBuffer()
	{
		Dimension sizeRect = new Dimension();
		
		String osName = System.getProperty("os.name");

		if (osName.startsWith(WINDOWS_STRING))
		{
			sizeRect.width  = 20;
			sizeRect.height = 25;
		}
		else if (osName.startsWith(MAC_STRING))
		{
			sizeRect.width  = 4;
			sizeRect.height = 8;
		}
		else if (osName.startsWith(LINUX_STRING))
		{
			sizeRect.width  = 4;
			sizeRect.height = 8;
		}
		
		return sizeRect;
	}

	/**
	 * Only Windows scales through ScaleUtil; Mac and Linux return the given object itself, and
	 * other systems an empty 0 by 0 size.
	 */
	public static Dimension deriveSizeForHD(Dimension size)
	{
		Dimension sizeRect = new Dimension();
		
		String osName = System.getProperty("os.name");

		if (osName.startsWith(WINDOWS_STRING))
		{
			sizeRect.width  = ScaleUtil.deriveSize(size.width);
			sizeRect.height = ScaleUtil.deriveSize(size.height);
		}
		else if (osName.startsWith(MAC_STRING))
		{
			sizeRect = size;
		}
		else if (osName.startsWith(LINUX_STRING))
		{
			sizeRect = size;
		}
		
		return sizeRect;
	}
}
