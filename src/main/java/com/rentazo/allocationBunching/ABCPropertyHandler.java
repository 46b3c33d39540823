package com.rentazo.allocationBunching;

import com.rentazo.util.HomeDirectoryUtil;
import com.rentazo.util.StringOut;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

public class ABCPropertyHandler
{
	private String fileName = "ABC.properties";
	private Properties props = new Properties();

	public ABCPropertyHandler()
	{
		// The startup-directory copy wins, and the working-directory path is read only when that
		// copy is absent.
		File file = new File(HomeDirectoryUtil.findStartupDirectory(), fileName);

		if (!file.exists())
		{
			file = new File(fileName);
		}

		loadFile(file);
	}


	/**
	 * Load the properties from the file.
	 * @param file
	 */
	public void loadFile(File file)
	{
		try
		{
			FileInputStream fis = new FileInputStream(file);
			// Loading merges into the keys already held rather than replacing them, and a missing
			// file only logs, leaving them as they were.
			props.load(fis);
			fis.close();
		}
		catch (FileNotFoundException fnfe)
		{
			StringOut.println("Cannot find " + file.getName());
		}
		catch (IOException ioe)
		{
			ioe.printStackTrace();
		}
	}


	/**
	 * Write the in-memory properties to the file.
	 */
	public void saveFile()
	{
		try
		{
			// Always written to the startup directory, even when the properties were read from the
			// fallback path.
			File file = new File(HomeDirectoryUtil.findStartupDirectory(), fileName);
			try (FileOutputStream fos = new FileOutputStream(file))
			{
				props.store(fos, "");
			}
		}
		catch (FileNotFoundException fnfe)
		{
			fnfe.printStackTrace();
		}
		catch (IOException ioe)
		{
			ioe.printStackTrace();
		}
	}


	/**
	 * Given a key, returns the value associated with it.
	 * @param key The key for which to get the value.
	 * @return The value associated with the key.
	 */
	public String get(String key)
	{
		return props.getProperty(key);
	}


	/**
	 * Set a key-value pair in memory.
	 * @param key The key to set.
	 * @param value The value to set.
	 */
	public void set(String key, String value)
	{
		props.setProperty(key, value);
	}
}
