/*
 * Base for symbol-list converters: the constructor reads the input file, keeps the first field of
 * each line when every character passes the subclass matcher, then writes a CSV with a header and
 * one row per kept symbol. Lines split on the pipe, with quotes and whitespace trimmed and empty
 * fields dropped; rejected fields are printed with their character codes. An I/O error while
 * reading stops before any output is written.
 */
package com.rentazo.fa.data.tm.debug;

import com.google.common.base.CharMatcher;
import com.google.common.base.Charsets;
import com.google.common.base.Joiner;
import com.google.common.base.Splitter;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.io.Files;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;
import java.util.Random;

/**
 * Reads symbols from a delimited listing file and writes them to a CSV file
 * with a random account, side and quantity for each symbol.
 */
public abstract class ListedParser {

	static final String USER_FILE_PATH = System.getProperty("user.dir") + File.separator;
	static final char CSV_SEP = ',';
	static final char PIPE_SEP = '|';

	char inSep = PIPE_SEP;
	char outSep = CSV_SEP;
	List<String> sideValues = ImmutableList.of("BUY", "BCOVER", "SELL", "SSHORT");
	List<String> accountValues = ImmutableList.of("TEST Jane Doe5");
	List<String> headerValues = ImmutableList.of("Symbol", "Account", "Side", "Orig Qty");
	/**
	 * Built during field initialisation from the current inSep, so changing inSep later does not
	 * change splitting; joiner and outSep behave the same way.
	 */
	Splitter splitter = Splitter.on(this.inSep).trimResults(CharMatcher.is('"').or(CharMatcher.whitespace())).omitEmptyStrings();
	Joiner joiner = Joiner.on(this.outSep);


	/**
	 * Decides which first fields are kept as symbols; called once for each line that yields any
	 * parts.
	 */
	abstract CharMatcher getMatcher();



	/**
	 * Runs before subclass instance fields are initialised, so getMatcher implementations must not
	 * rely on subclass instance state.
	 */
	ListedParser(final String inFile, final String outFile) {
		final List<String> parsedSymbols = parseFile(inFile);
		if (parsedSymbols != null) {
			generateFile(parsedSymbols, outFile);
		}
	}

	private List<String> parseFile(final String inFile) {
		final File readFile = openFilePath(inFile);

		String line = null;
		final List<String> symbols = Lists.newArrayList();
		try {
			final BufferedReader bufferedReader = Files.newReader(readFile, Charsets.UTF_8);
			while((line = bufferedReader.readLine()) != null) {

				final Iterable<String> parts = splitter.split(line);

				// With omitEmptyStrings a blank or quote-only line yields no parts and is skipped
				// silently.
				if (Iterables.size(parts) > 0) {
					final String part = Iterables.get(parts, 0);
					if (getMatcher().matchesAllOf(part)) {
						symbols.add(part);
					}
					else {
						System.out.println("-->" + part + "<---");
						for (int i = 0; i < part.length(); i++) {
							// Prints each character's numeric code, e.g. "AB-" prints 65 66 45, to
							// show which character failed the matcher.
							System.out.print(Integer.valueOf(part.charAt(i)));
							System.out.print(" ");
						}
						System.out.println();
					}
				}
			}
			bufferedReader.close();
		} catch(IOException ioe) {
			// After an I/O error, a missing file included, null is returned and no output file is
			// written.
			ioe.printStackTrace();
			return null;
		}
		return symbols;
	}


	/**
	 * Writes symbol, account and qty out to new file
	 */
	private void generateFile(final Iterable<String> symbols, final String outFile) {
		// Seeding from the clock gives different accounts, sides and quantities on each run.
		final Random rand = new Random(System.currentTimeMillis());
		final File writeFile = new File(outFile);

		 BufferedWriter bufferedWriter;
		try {
			bufferedWriter = Files.newWriter(writeFile, Charsets.UTF_8);

			final String header = this.joiner.join(this.headerValues);
			bufferedWriter.write(header);
			bufferedWriter.newLine();
			for (String symbol : symbols) {
				// nextInt(8999) returns 0 to 8998, so quantities range from 1000 to 9998.
				final int qty = 1000 + rand.nextInt(8999);

				// With the one-entry default account list this index is 0.
				final int accountIndex =  rand.nextInt(this.accountValues.size());
				final String accountValue = this.accountValues.get(accountIndex);

				final int sideIndex =  rand.nextInt(this.sideValues.size());
				final String sideValue = this.sideValues.get(sideIndex);

				final String values = this.joiner.join(symbol, accountValue, sideValue, String.valueOf(qty));
				bufferedWriter.write(values);
				bufferedWriter.newLine();
			}
			bufferedWriter.flush();
			bufferedWriter.close();
			System.out.println("File written to: " + outFile);
		} catch(FileNotFoundException e) {
			e.printStackTrace();
		} catch(IOException e) {
			e.printStackTrace();
		}


	}


	/**
	 * Tries the file name as given, then relative to the current user directory.
	 * Prints a warning if neither exists.
	 */
	public static File openFilePath(final String aFile) {
		// The returned File may still not exist; the caller then fails when opening it for
		// reading.
		File file = new File(aFile);
		if (!file.exists()) {
			file = new File(USER_FILE_PATH + aFile);
		}
		if (!file.exists()) {
			System.out.println("Warning: Could not find file " + aFile + "  .Also tried " + ListedParser.USER_FILE_PATH + aFile);
		}
		return file;
	}






}
