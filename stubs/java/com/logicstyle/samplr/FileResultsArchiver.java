/*
 * Stand-in for com.logicstyle.samplr.FileResultsArchiver (a thread sampling profiler served by
 * no registry), written for this project from its callers.
 */
package com.logicstyle.samplr;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

/**
 * Writes each request's results as files in a folder named by the request id, under the output
 * directory: {@code <output directory>/<request id>/<result name>}.
 */
public class FileResultsArchiver implements ResultsProcessor
{
    private File outputDirectory = new File(".");

    public FileResultsArchiver withOutputDirectory(File outputDirectory)
    {
        this.outputDirectory = outputDirectory;
        return this;
    }

    public void processResults(Request request, Map<String, String> results) throws IOException
    {
        if (results.isEmpty())
        {
            return;
        }
        Path dir = outputDirectory.toPath().resolve(String.valueOf(request.getId()));
        Files.createDirectories(dir);
        for (Map.Entry<String, String> result : results.entrySet())
        {
            Files.write(dir.resolve(result.getKey()), result.getValue().getBytes(StandardCharsets.UTF_8));
        }
    }
}
