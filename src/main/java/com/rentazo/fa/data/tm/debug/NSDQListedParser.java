/*
 * Command-line entry that converts a pipe-delimited listing into a CSV of symbols with random
 * account, side and quantity, keeping only first fields made wholly of upper-case letters. Fewer
 * than two arguments select default input and output files under a fixed folder; otherwise the
 * first two arguments name them.
 */
package com.rentazo.fa.data.tm.debug;

import com.google.common.base.CharMatcher;

public class NSDQListedParser extends ListedParser {


	static final String DEFAULT_PATH_PREFIX = "/projects/Symbol Lists/";
	static final String NASDQ_FILE_CSV = "companylist.csv";
	static final String NASDQ_FILE_PIPE = "nasdaqlisted.txt";




	static final String DEFAULT_OUTPUT = "nsdq_import_bm3.csv";




	NSDQListedParser(final String inFile, final String outFile) {
		super(inFile, outFile);
	}


	@Override
	CharMatcher getMatcher() {
		// Each character must be both a letter and upper case, so "ABC" is kept while "AB1" and
		// "Abc" are rejected.
		return CharMatcher.javaLetter().and(CharMatcher.javaUpperCase());
	}


	public static void main(final String[] args) {
		String inFile;
		String outFile;
		if (args.length < 2) {
			inFile = DEFAULT_PATH_PREFIX + NASDQ_FILE_PIPE;
			outFile = DEFAULT_PATH_PREFIX + DEFAULT_OUTPUT;
		} else {
			inFile = args[0];
			outFile = args[1];
		}
		new NSDQListedParser(inFile, outFile);


	}


















}
