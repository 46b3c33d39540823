/*
 * Command-line entry that converts a listing file into a CSV of symbols with random account, side
 * and quantity, keeping only first fields made wholly of digits. Fewer than two arguments select
 * fixed input and output files under a default folder; otherwise the first two arguments name
 * them. Constructing the parser does all the work.
 */
package com.rentazo.fa.data.tm.debug;

import com.google.common.base.CharMatcher;

import java.io.File;

public class KSDQListedParser extends ListedParser {


	static final String DEFAULT_PATH_PREFIX = "/projects/Symbol Lists/";
	static final String KSDQ_FILE_CSV = "ksdq-listed.csv";




	static final String USER_FILE_PATH = System.getProperty("user.dir") + File.separator;

	static final String DEFAULT_OUTPUT = "ksdq_import_bm3.csv";




	KSDQListedParser(final String inFile, final String outFile) {
		super(inFile, outFile);
	}


	@Override
	CharMatcher getMatcher() {
		return CharMatcher.javaDigit();
	}


	public static void main(final String[] args) {
		String inFile;
		String outFile;
		if (args.length < 2) {
			inFile = DEFAULT_PATH_PREFIX + KSDQ_FILE_CSV;
			outFile = DEFAULT_PATH_PREFIX + DEFAULT_OUTPUT;
		} else {
			inFile = args[0];
			outFile = args[1];
		}
		new KSDQListedParser(inFile, outFile);


	}
}
