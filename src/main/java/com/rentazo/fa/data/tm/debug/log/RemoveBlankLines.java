/*
 * Command-line tool that writes the named file's lines to the same name with -removed appended,
 * trimming each line and dropping those left empty; with no argument it does nothing, and an
 * IOException is printed.
 */
package com.rentazo.fa.data.tm.debug.log;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Stream;

public class RemoveBlankLines {

    public static void main(final String[] args) {
        if (args.length < 1) {
            return;
        }

        final String filename = args[0];
        try (final Stream<String> stream = Files.lines(Paths.get(filename))) {
            // Trimming also strips indentation from the kept lines, and every line is held in
            // memory before the write.
            final List<String> lines = stream
                    .map(s -> Strings.nullToEmpty(s).trim())
                    .filter(s -> !s.isEmpty())
                    .collect(ImmutableList.toImmutableList());
            Files.write(Paths.get(filename + "-removed"), lines);
        } catch (final IOException e) {
            e.printStackTrace();
        }
    }
}
