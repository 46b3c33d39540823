package com.rentazo.fa.data.tm.debug;

import com.google.common.collect.ImmutableList;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class TargetImportSlicer {

    static final String DEFAULT_PATH_READ = "/projects/Symbol Lists/nsdq_import_bm3.csv";
    static final String DEFAULT_PATH_WRITE = "/projects/Symbol Lists/out.csv";
    static final int DEFAULT_COUNT = 10;

    /**
     * @param args String[] of
     * <ul>
     * <li>{@link #DEFAULT_PATH_READ} or provided <code>String</code> Target import file path
     * <li>{@link #DEFAULT_PATH_WRITE} or provided <code>String</code> new target import file path
     * <li><code>int</code> count of lines to extract
     * </ul>
     */
    public static void main(String[] args) {

        String inPath = DEFAULT_PATH_READ;
        String outPath = DEFAULT_PATH_WRITE;
        int count = DEFAULT_COUNT;

        if (args.length >= 1) {
            inPath = args[0];
        }

        if (args.length >= 2) {
            outPath = args[1];
        }

        if (args.length >= 3) {
            try {
                // A non-numeric count keeps the default of 10.
                count = Integer.valueOf(args[2]);
            } catch (NumberFormatException nfe) {
                // ignore
            }
        }

        if (count < 1) {
            return; // nothing to do
        }

        List<String> lines = ImmutableList.of();
        try {

            // read source
            lines = Files.readAllLines(Paths.get(inPath));

        } catch (IOException e) {
            e.printStackTrace();
        }

        // An unreadable file leaves lines empty, so both a read failure and a header-only file end
        // here.
        if (lines.size() <= 1) {
            return; // nothing to do
        }

        // random selection, skipping the header line

        Random random = new Random();
        // One extra slot for the header added after sorting.
        List<String> builder = new ArrayList<>(count + 1);

        for (int i = 0; i < count; i++) {
            int nextIndex = 0;

            // Index 0 is the header and is rejected. Draws are with replacement, so rows can
            // repeat; the size check above guarantees a valid index exists.
            do {
                nextIndex = random.nextInt(lines.size());
            } while (nextIndex <= 0);

            builder.add(lines.get(nextIndex));
        }

        // Sorting comes before the header is inserted, so the header stays first.
        Collections.sort(builder);

        // add header

        builder.add(0, lines.get(0));

        // write selection

        try {
            // Files.write writes UTF-8 and overwrites any existing output file.
            Files.write(Paths.get(outPath), builder);
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

}
