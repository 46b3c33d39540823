/*
 * Writes a copy of each text file named on the command line with its lines ordered by a numeric
 * id. readFile loads all lines, sortFields keys each row by the integer at the start of its second
 * colon-separated column and orders the rows with a TreeMap, and writeFields saves the result next
 * to the source with "_sorted" added to the name. Rows that fail to parse are reported on standard
 * output and left out; the source file is not changed.
 */
package com.rentazo.fa.data.tm.debug;

import com.google.common.base.CharMatcher;
import com.google.common.base.Charsets;
import com.google.common.base.Splitter;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.google.common.collect.Maps;
import com.google.common.io.Files;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;
import java.util.TreeMap;

public class SortFieldsFile {
	
    private static final Splitter COLON = Splitter.on(':').omitEmptyStrings().trimResults(); 
    private static final Splitter WHITE = Splitter.on(' ');

	private SortFieldsFile() {
		
	}
	
	static void sortFiles( Iterable<String> filePaths  ) {
		
		for (String filePath : filePaths) {
            
			Iterable<String> parsedFields = readFile(filePath);
			
			Iterable<String> sortedFields = sortFields( parsedFields );
			
			writeFields( sortedFields, filePath );
			
		}
		
	}
	
	/**
	 * On a read failure the stack trace is printed and the lines read so far, possibly none, are
	 * returned, so an output file is still written.
	 */
	private static List<String> readFile(String inFile) {
		
		File readFile = openFilePath(inFile);
		
		ImmutableList.Builder<String> listBuilder = ImmutableList.builder();
		
		try {
			
			BufferedReader bufferedReader = Files.newReader(readFile, Charsets.UTF_8);
			
			String line = null;
		    
			while ((line = bufferedReader.readLine()) != null) {
			    listBuilder.add(line);
			}
			
			bufferedReader.close();
			
		} catch (FileNotFoundException e) {
			
			e.printStackTrace();
			
		} catch (IOException ioe) {
			
			ioe.printStackTrace();
			
		}
			
		return listBuilder.build();
		
	}
	
	private static List<String> sortFields( Iterable<String> fields ) {
		
		// Keyed by id, so output comes in ascending id order and a later row with the same id
		// replaces an earlier one.
		TreeMap<Integer,String> sortedFields = Maps.newTreeMap();
		
        int lineNum = 0;
		
        for (String field : fields) {
        	
        	String parseField = CharMatcher.javaIsoControl().removeFrom(field);
        	// Example: "size:\t 42  Foo" loses the tab, collapses to "size: 42 Foo", splits on
        	// colons into "size" and "42 Foo", and the id 42 comes from the first space-separated
        	// token.
        	parseField = CharMatcher.whitespace().trimAndCollapseFrom(parseField, ' ');
        	
        	Iterable<String> columns = COLON.split(parseField);
        	
        	if (Iterables.size(columns) < 2) {
				System.out.println("Error: Malformed row -- " + field + " @ " + lineNum );
        		continue;
        	}
        	
        	String idColumn = Iterables.get(columns, 1);   
        	
        	Iterable<String> idTokens = WHITE.split(idColumn);
        	// The id column needs a second token after the number, so a row like "size: 42" is
        	// rejected.
        	if (Iterables.size(idTokens) < 2) {
				System.out.println("Error: Malformed id column -- " + idColumn + " @ " + lineNum );
        		continue;
        	}
        	
        	try {
        		Integer id = Integer.valueOf( Iterables.get(idTokens, 0) );
        		// The stored value is the row exactly as read, not the normalised text.
        		sortedFields.put(id, field);
            	
        		// lineNum counts accepted rows only, and that count is what the error messages
        		// print after "@".
        		lineNum++;
        		
        	} catch( NumberFormatException nfe ) {
        		System.out.println("Error: Not a number -- " + Iterables.get(idTokens, 0) + " @ " + lineNum );
        	}
        	
        }

		return ImmutableList.copyOf(sortedFields.values());
		
	}         

	/**
	 * Returns true once the file is written and closed, and false after printing any I/O error;
	 * sortFiles ignores the result.
	 */
	private static boolean writeFields( Iterable<String> sortedFields, String filePath  ) {
		
		// A name without an extension gets no suffix back, so "notes" becomes "notes_sorted".
		String prefix = Files.getNameWithoutExtension(filePath);
		// "dir/fields.txt" becomes "dir/fields_sorted.txt"; only the file name itself is changed,
		// the directory part of the path is kept as is.
		File file = new File(filePath);
		File writeFile = new File(file.getParentFile(), prefix + "_sorted" + file.getName().substring(prefix.length()));
		
		try {
			
			BufferedWriter bufferedWriter = Files.newWriter(writeFile, Charsets.UTF_8);
		 
			for (String sortedField : sortedFields) {
			    
				bufferedWriter.write(sortedField);
			    bufferedWriter.newLine();
			    
			}
			
		    bufferedWriter.flush();
		    
		    bufferedWriter.close();

		    return true;
		    
		} catch (FileNotFoundException e) {
			
			e.printStackTrace();
			
		} catch (IOException e) {
			
			e.printStackTrace();
			
		}
			
		return false;
		
	}

	private static File openFilePath( String aFile ){
		
		File file = new File( aFile );
		
		// A missing file only prints a warning; the File is still returned, and readFile then
		// reaches its not-found case.
		if( !file.exists() ){

			file = new File( aFile  );
			
		}
		
		if( !file.exists() ){
			
			System.out.println("Warning: Could not find file " + aFile );
			
		}
		
		return file;
		
	}
	
	public static void main(String[] args) {
		
		if (args.length < 1) {
			System.exit(0);
		}

		ImmutableList<String> files = ImmutableList.copyOf(args);
		
		sortFiles( files  );

	}
	
}
