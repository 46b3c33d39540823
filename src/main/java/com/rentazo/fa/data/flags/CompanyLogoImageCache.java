/*
 * Supplies 16x16 company logo images from files kept under a "logos" folder in the application
 * data directory, with one subfolder per exchange code, and writes new logo files there from
 * received byte payloads. On a map miss, getImage locates the file through SymbolToLogoFileUtil
 * and decodes it: ICO files through image4j, other formats through ImageIO. It then picks or
 * scales a 16x16 image and caches only non-null results. createLogo parses a name and size header,
 * optionally unzips the first entry, writes a .tmp file and renames it into place. One instance is
 * shared through a lazily created holder.
 */
package com.rentazo.fa.data.flags;

import com.rentazo.fa.data.SymbolData;
import com.rentazo.util.ByteSwap;
import com.rentazo.util.HomeDirectoryUtil;
import com.rentazo.util.SymbolToLogoFileUtil;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.imageio.ImageIO;

import net.sf.image4j.codec.ico.ICODecoder;
import net.sf.image4j.util.ImageUtil;

public class CompanyLogoImageCache
{
	private static final String LOGO_DIR_STRING = "logos";
	private static final String ZIP_EXTENTION = ".zip";
	private static final String TMP_EXTENTION = ".tmp";
	private static final int BUFFER = 2048;
	private static File logoDirectory;
	/**
	 * Keyed by the exchange code concatenated with the symbol, so 12 and "ABC" give "12ABC";
	 * failed loads are not stored, so they are retried on every call.
	 */
	private ConcurrentHashMap<String, BufferedImage> cache = null;

	private CompanyLogoImageCache()
	{
		cache = new ConcurrentHashMap<String, BufferedImage>();
	}

	/**
	 * The holder idiom creates the instance when instance() first touches this class, relying on
	 * class initialization for thread safety.
	 */
	private static class LazyInitializationHolder
	{
		static final CompanyLogoImageCache instance = new CompanyLogoImageCache();
	}

	public static CompanyLogoImageCache instance()
	{
		return LazyInitializationHolder.instance;
	}

	public BufferedImage getImage(int exchangeCode, String rentazoSymbol)
	{
		// The key always contains the exchange digits, so it is never empty; a null symbol yields
		// a key like "12null", and loadImage returns null for it.
		String key = exchangeCode + rentazoSymbol;

		BufferedImage image = cache.get(key);
		if (key != null && !key.isEmpty() && image == null)
		{
			image = loadImage(exchangeCode, rentazoSymbol);
			if (image != null)
			{
				cache.put(key, image);
			}
		}
		return image;
	}

	public BufferedImage getImageFromSymbolData(SymbolData sd)
	{
		BufferedImage image = null;
		if (sd != null)
		{
			image = getImage(sd.getExchangeInt(), sd.getRentazoSymbol());
		}
		return image;
	}

	/**
	 * Returns null when the symbol is null or empty, no file is found, decoding yields nothing, or
	 * an IOException occurs, in which case its stack trace is printed.
	 */
	private BufferedImage loadImage(int exchangeCode, String rentazoSymbol)
	{
		BufferedImage image = null;

		try
		{
			if (rentazoSymbol != null && !rentazoSymbol.isEmpty())
			{
				// find the file in the exchange named folders of the appdata logo folder
				File logoFile = findLogoFile(exchangeCode, rentazoSymbol);

				if (logoFile != null)
				{
					List<BufferedImage> imageList = null;
					if (logoFile.getName().endsWith(".ico"))
					{
						try (FileInputStream inputStream = new FileInputStream(logoFile))
						{
							imageList = ICODecoder.read(inputStream);
						}
					}
					else
					{
						URL imageURL = logoFile.toURI().toURL();
						if (imageURL != null)
						{
							image = ImageIO.read(imageURL);
							if (image != null)
							{
								imageList = new ArrayList<BufferedImage>();
								imageList.add(image);
							}
						}
					}
					// now that we have a list of images find the one that is 16x16
					if (imageList != null)
					{
						image = get16X16Image(imageList);
					}
				}
			}
		}
		catch (IOException ioe)
		{
			ioe.printStackTrace();
		}
		return image;
	}

	/**
	 * Find the appropriate file for the symbol and exchange, will return null if none exists.
	 */
	private File findLogoFile(int exchangeCode, String rentazoSymbol)
	{
		File returnFile = null;
		File logoDirectory = findLogoDirectory();

		if (logoDirectory != null)
		{
			returnFile = SymbolToLogoFileUtil.findLogoFile(logoDirectory, rentazoSymbol, exchangeCode, false);
		}
		return returnFile;
	}

	/**
	 * Creates the logos directory on first use and keeps it in a static field, so later calls skip
	 * the existence check.
	 */
	private File findLogoDirectory()
	{
		if (logoDirectory == null)
		{
			logoDirectory = new File(HomeDirectoryUtil.findRentazoAppDataDirectory(), LOGO_DIR_STRING);
			if (!logoDirectory.exists())
			{
				logoDirectory.mkdir();
			}
		}
		return logoDirectory;
	}

	/**
	 * Compares canonical paths and appends a separator to the directory path, so a sibling such as
	 * "logos/12x" does not match "logos/12"; names with ".." segments resolve outside the folder
	 * and fail.
	 */
	private static boolean isInsideDirectory(File directory, File file) throws IOException
	{
		String directoryPath = directory.getCanonicalPath() + File.separator;
		return file.getCanonicalPath().startsWith(directoryPath);
	}

	/**
	 * Returns the first image no larger than 16 in either dimension; if none qualifies, the first
	 * image is scaled to 16x16, so the list must be non-empty for this fallback.
	 */
	private BufferedImage get16X16Image(List<BufferedImage> readImages)
	{
		BufferedImage image = null;
		for (BufferedImage rimage : readImages)
		{
			if (rimage.getWidth() <= 16 && rimage.getHeight() <= 16)
			{
				image = rimage;
				break;
			}
		}
		if (image == null)
		{
			image = ImageUtil.scaleImage(readImages.get(0), 16, 16);
		}
		return image;
	}

	/**
	 * The payload holds a zero-terminated file name, then a four-byte size read by
	 * ByteSwap.BA2INT, then that many bytes of file data. For the name "ab.zip", the size starts
	 * at index 7 and the data at index 11. Returns null for null or empty data.
	 */
	public File createLogo(int exchange, byte[] data) throws IOException
	{
		if (data != null && data.length != 0)
		{
			// parse the data for logo name, file size and file data
			int nameLength = 0;
			int index = 0;
			// Scans for the zero byte that ends the name; a payload without one runs past the end
			// and throws ArrayIndexOutOfBoundsException.
			while (data[nameLength + index] != 0)
			{
				nameLength++;
			}
			String fileName = new String(data, 0, nameLength);
			index += nameLength + 1; // plus 1 to step past the null
			int fileSize = ByteSwap.BA2INT(data, index);
			index += 4;

			// create or find directory for the logo
			File logoDirectory = findLogoDirectory();
			// sub directories of the logos folder are the exchange code, check for its existance.
			File exchangeDir = new File(logoDirectory, Integer.toString(exchange));

			if (!exchangeDir.exists())
			{
				exchangeDir.mkdir();
			}

			// if the logo file name end in zip, remove zip before saving logo to local cache.
			String logoFileName = fileName;
			// A ".zip" name is stored without that suffix, so "ab.png.zip" becomes "ab.png",
			// because the unzipped content is what gets saved.
			if (logoFileName.endsWith(ZIP_EXTENTION))
			{
				logoFileName = logoFileName.substring(0, logoFileName.length() - ZIP_EXTENTION.length());
			}
			File logoFile = new File(exchangeDir, logoFileName);
			File tempLogoFile = new File(exchangeDir, logoFileName + TMP_EXTENTION);

			// Rejects any name that would resolve outside the exchange folder, before anything is
			// written.
			if (!isInsideDirectory(exchangeDir, logoFile) || !isInsideDirectory(exchangeDir, tempLogoFile))
			{
				throw new IOException("Invalid logo file name: " + fileName);
			}

			FileOutputStream outStream = null;
			try
			{
				outStream = new FileOutputStream(tempLogoFile);

				if (fileName.endsWith(ZIP_EXTENTION))
				{
					ByteArrayInputStream baInputStream = new ByteArrayInputStream(data, index, fileSize);
					ZipInputStream zipInputStream = new ZipInputStream(baInputStream);
					// Only the first zip entry is extracted; an archive with no entries leaves an
					// empty temp file, which is still renamed into place.
					ZipEntry zipEntry = zipInputStream.getNextEntry();

					if (zipEntry != null)
					{
						// uncompress to file
						int count;
						byte[] uncompressedBuffer = new byte[2048];
						// The loop stops at end of stream or on a zero-byte read.
						while ((count = zipInputStream.read(uncompressedBuffer, 0, BUFFER)) != -1 && (count != 0))
						{
							outStream.write(uncompressedBuffer, 0, count);
						}

						zipInputStream.close();
					}
				}
				else
				{
					outStream.write(data, index, fileSize);
				}

			}
			catch (IOException e)
			{
				e.printStackTrace();
				throw e;
			}
			finally
			{
				if (outStream != null)
				{
					outStream.close();
				}
			}

			// Because the data goes to the .tmp file first, the final name appears only after all
			// the data has been written.
			tempLogoFile.renameTo(logoFile);

			return logoFile;
		}

		return null;
	}
}
