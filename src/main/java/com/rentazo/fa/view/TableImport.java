package com.rentazo.fa.view;

import com.rentazo.fa.data.UserData;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.filefilters.CustomFilter;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.ExchangeCode;
import com.rentazo.util.StringOut;

import java.awt.Container;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import javax.swing.JFileChooser;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TableImport 
{
    private final static Logger log = LoggerFactory.getLogger( TableImport.class);

    private static final ResourceHandler theStringBundle = ResourceManager.getResourceHandler("com.rentazo.fa.resources.lang.IdeaLinkBundle",
        IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

    private static final String SYMBOL_COLUMN_HEADER = theStringBundle.getResourceString("TABLE_IMPORT_SymbolColumn");

    private static final String EXCHANGE_COLUMN_HEADER = theStringBundle.getResourceString("TABLE_IMPORT_ExchangeColumn");

    // splitting on comma for csv text ignoring comma within quotes
    private static final Pattern csvDelim = Pattern.compile(",(?=([^\"]*\"[^\"]*\")*(?![^\"]*\"))");

    // splitting on runs of whitespace or commas
    private static final Pattern simpleDelim = Pattern.compile("[,\\s]+");

    // splitting on every comma
    private static final Pattern simplecsvDelim = Pattern.compile(",");

    /**
     * Static, so every import starts the chooser at the last chosen file.
     */
    private static File previousLocation = null;

    /**
     * The filter for the last used extension is added first. It is updated after each approved
     * choice.
     */
    private static boolean csvFirst = true;

    private List<String> symbolList = new ArrayList<String>();
    
    private int dialogResult;

    public TableImport(Container parent)
    {
        super();
        // The dialog runs and the file is parsed during construction. Callers then read
        // getDialogResult and getSymbolList.
        fileDialog(parent);
    }

    public List<String> getSymbolList()
    {
        // Returns a copy, so callers cannot change the stored list.
        return new ArrayList<String>(symbolList);
    }

    public void fileDialog(Container parent)
    {
        JFileChooser fileChooser = new JFileChooser(previousLocation);
        View.changeFontStatic(fileChooser, LAFSettings.getDialog_UniCode_Font());
        
        fileChooser.setMultiSelectionEnabled(false);
        if (csvFirst)
        {
            fileChooser.addChoosableFileFilter(new CustomFilter("txt", "Text"));
            fileChooser.addChoosableFileFilter(new CustomFilter("csv", "Text (comma delimited)"));
        }
        else
        {
            fileChooser.addChoosableFileFilter(new CustomFilter("csv", "Text (comma delimited)"));
            fileChooser.addChoosableFileFilter(new CustomFilter("txt", "Text"));
        }
        dialogResult = fileChooser.showOpenDialog(parent);
        if (dialogResult==JFileChooser.APPROVE_OPTION)
        {
            File groupFile = fileChooser.getSelectedFile();
            previousLocation = groupFile;
            csvFirst = groupFile.toString().toLowerCase().endsWith(".csv");
            processFile( groupFile);
        }
    }

	/**
	 * Reads the first line to look for a header row. With a symbol header, only that column is
	 * read from each later line. Without one, the first line is reparsed and every field of every
	 * line becomes a symbol. Returns the file name before the first dot.
	 */
	private String processFile( File groupFile )
	{
		String aLine, symbolString, newSymbol;
		String fieldList[];
		int x;
		Pattern splitDelim = csvDelim;

		SymbologyInfo symbologyInfo;
		symbolList.clear();

		try
		{
			try (BufferedReader file = new BufferedReader(new FileReader(groupFile))) 
			{
				aLine = file.readLine();

				// get start index if a column header is found
				fieldList = splitDelim.split( aLine == null ? "" : aLine, -1);

				// Both positions default to 0. An exchange column is used only when a symbol
				// column was also found.
				int symbolPos = 0, exchangePos = 0;
				boolean symbolColFound = false, exchangeColFound = false;
				String testField;
				for (x = 0; x < fieldList.length; x++)
				{
					testField = fieldList[x];
					if (testField.equalsIgnoreCase( SYMBOL_COLUMN_HEADER))
					{
						symbolPos = x;
						symbolColFound = true;
					}
					else if (testField.equalsIgnoreCase( EXCHANGE_COLUMN_HEADER) || testField.equalsIgnoreCase( "EXCH"))
					{
						exchangePos = x;
						exchangeColFound = true;
					}
				} // ends for loop for fieldList
				
				// set aLine for loop below (need to get more lines if symbol column found)
				if (symbolColFound)
				{
					// Skips the header row. Data rows keep the quote-aware csvDelim.
					aLine = file.readLine();
				}
				else if (groupFile.toString().toLowerCase().endsWith(".csv"))
				{
					// no header: the first line is parsed again with the plain comma delimiter
					splitDelim = simplecsvDelim;
				}
				else
				{
					// no header: the first line is parsed again with the whitespace/comma delimiter
					splitDelim = simpleDelim;
				}

				// take every field as a symbol, or only the symbol column when a header was found
				while (aLine != null)
				{ 
				  // parse symbol and exchange match data from standard or descriptive if provided
				  fieldList = splitDelim.split(aLine,0);
				  if (!symbolColFound && fieldList.length > 0)
				  {
				  	for (String newSymbol2 : fieldList)
				  	{
					  newSymbol = newSymbol2;
					  newSymbol = newSymbol.replaceAll("\"","");
					  // Entries starting with "::" are added as they stand. All others are wrapped
					  // with the user's default symbology.
					  if (!newSymbol.startsWith("::"))
					  {
						symbologyInfo = new SymbologyInfo();
						symbologyInfo.setIdType( UserData.getMasterUser().getPortfolio().getDefaultSymbology());
						symbologyInfo.setSymbologySymbolString( newSymbol);
						symbolList.add( symbologyInfo.getSubscribedString());
					  }
					  else
					  {
						symbolList.add( newSymbol);
					  }
				  	}
				  }
				  else if (symbolPos < fieldList.length) // get custom column
				  {
					// Quotes are stripped. Rows too short to reach the symbol column add nothing.
					symbolString = fieldList[ symbolPos];	
					symbolString = symbolString.replaceAll("\"","");

					if (!symbolString.startsWith("::"))
					{
						symbologyInfo = new SymbologyInfo();
						symbologyInfo.setIdType( UserData.getMasterUser().getPortfolio().getDefaultSymbology());
						symbologyInfo.setSymbologySymbolString( symbolString);
						if (exchangeColFound && exchangePos < fieldList.length)
						{
							// map the exchange to its numeric code, falling back on the string when it is not mapped
							int code = ExchangeCode.getExchangeCode( fieldList[ exchangePos]);
							// A code of 0 is treated as unmapped, so the raw exchange text is
							// stored instead.
							if (code == 0)
							{
								symbologyInfo.setExchangeCode( fieldList[ exchangePos]); // Failed to map directly
							}
							else
							{
								symbologyInfo.setExchangeCode( code); // mapped directly
							}
						}
						symbolList.add( symbologyInfo.getSubscribedString());
					}
					else
					{
						symbolList.add( symbolString);
					}
				  }
				  aLine = file.readLine();
				}
			}  // file closed automatically by try with resources block regardless of outcome.
		} catch (IOException e)
		{
			// On a read error the symbols parsed so far stay in the list.
			StringOut.printException(e);
			log.error( e.toString());
		}

		String groupFileString = groupFile.getName();
		log.info("Finished Loading group file: " + groupFileString);
		log.info("Parsed " + symbolList.size() + " symbols");
		// 46 is '.', so "tech.list.csv" gives "tech". A name with no dot is returned whole.
		int nameIndex = groupFileString.indexOf(46);
		nameIndex = nameIndex > -1 ? nameIndex : groupFileString.length();
		return groupFileString.substring(0, nameIndex);
	} 

    /**
     * @return the dialogResult
     */
    public int getDialogResult() 
    {
        return dialogResult;
    }

    /**
     * @param dialogResult the dialogResult to set
     */
    public void setDialogResult(int dialogResult) 
    {
        this.dialogResult = dialogResult;
    }
} // class TableImport
