package com.rentazo.fa.data.tm.debug.log;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The level-one log parser run on a log file, as its main is run: each received line gives its
 * time and every field of the message, the first one included.
 */
class LevelOneParserTest {

	@TempDir
	Path folder;

	@Test
	void everyFieldOfAReceivedLineIsRead() throws Exception {
		Path log = folder.resolve("oe.txt");
		Files.write(log, List.of(
				"[09:05:07::042 EDT] receive: 19:IBM|38:100|",
				"[01:31:41::545 UTC] oe_receive: 5376: 0|iOE_CONNECT_ID: 101|"));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream console = System.out;
		System.setOut(new PrintStream(out, true));
		try {
			LevelOneParser.main(new String[] {log.toString()});
		} finally {
			System.setOut(console);
		}
		String printed = out.toString();
		assertTrue(printed.contains(" --> [09:05:07::042 EDT]{19=IBM,38=100,}"), printed);
		assertTrue(printed.contains(" --> [01:31:41::545 UTC]{5376= 0,}"), printed);
	}
}
