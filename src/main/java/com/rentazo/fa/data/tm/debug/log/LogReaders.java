/*
 * Counts the lines of a file in three ways: a parallel stream over Files.lines, a LineNumberReader
 * that skips to the end, and a LineNumberReader that also checks the final character. Each method
 * opens and closes its own reader and returns 0 when the file can't be read.
 */
package com.rentazo.fa.data.tm.debug.log;

import com.rentazo.util.StringOut;

import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

public class LogReaders {

  private LogReaders() {
  }

  public static long countLinesWithStream(Path path) {
    try (Stream<String> lines = Files.lines(path).parallel()) {
      return lines.count();
    } catch (IOException IOExp) {
      StringOut.printException(IOExp);
    } catch (UncheckedIOException uncheckedExp) {
      // Errors raised while the stream is being consumed, such as undecodable bytes, arrive
      // wrapped in UncheckedIOException, so the cause is unwrapped before it is reported.
      StringOut.printException(uncheckedExp.getCause());
    }
    return 0;
  }

  public static long countLinesWithReader(Path path) {
    try (LineNumberReader lineNumberReader = new LineNumberReader(new FileReader(path.toFile()))) {
      // Skipping Long.MAX_VALUE characters reads through the whole stream, and that reading is
      // what advances the line count.
      lineNumberReader.skip(Long.MAX_VALUE);
      return lineNumberReader.getLineNumber();
    } catch (IOException IOExp) {
      IOExp.printStackTrace();
    }
    return 0;
  }

  // for this to be useful we need to filter if the last char is LF or CR so we have valid additional lines only
  public static long countLinesWithEnding(Path path) {
    try (LineNumberReader lineNumberReader = new LineNumberReader(new FileReader(path.toFile()))) {
      char[] cbuf = new char[8192];
      int n = -1;
      int len = -1;
      // Each read overwrites cbuf from index 0, so after the loop cbuf holds the last chunk and
      // len holds its length; len stays -1 only for an empty file.
      while ((n = lineNumberReader.read(cbuf)) != -1) {
        len = n;
      }
      //adding +1 because line number starts from 0
      int lineNumber = lineNumberReader.getLineNumber();
      if (len == -1) {
        return 0;
      }
      char lastChar = cbuf[len - 1];
      // A final character other than LF or CR marks an unterminated last line, and the return
      // below adds one for it; "a\nb\n" ends in '\n', so the reader's count comes back unchanged.
      if (lastChar == '\n' || lastChar == '\r') {
        return lineNumber;
      }
      return lineNumber + 1;
    } catch (IOException IOExp) {
      IOExp.printStackTrace();
    }
    return 0;
  }
}
