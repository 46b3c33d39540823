/*
 * Wraps one FileOutputStream in two views: a PrintWriter that encodes text as UTF-8 and a
 * PrintStream returned by getPrintStream. Both write to the same file, the raw stream stays
 * reachable, and instances come only from getNPrintWriter.
 */
package com.rentazo.fa.data.log;

import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;

public class NPrintWriter extends PrintWriter {

    private final FileOutputStream fos;
    private final PrintStream printStream;

    private NPrintWriter(OutputStreamWriter writer, FileOutputStream fos) {
        super(writer);
        this.fos = fos;
        printStream = new PrintStream(fos);
    }

    public FileOutputStream getOutputStream() {
        return fos;
    }

    public PrintStream getPrintStream() {
        return printStream;
    }

    public static NPrintWriter getNPrintWriter(FileOutputStream fos) {
        OutputStreamWriter writer = new OutputStreamWriter(fos, StandardCharsets.UTF_8);
        return new NPrintWriter(writer, fos);
    }
}
