/*
 * Collects the paths of .jar and .dll files into a caller-supplied list while Files.walkFileTree
 * walks a folder. It skips folders named jre, .install4j or default, along with everything beneath
 * them.
 */
package com.rentazo.updater.util;

import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.List;

public class JarFileWalker extends SimpleFileVisitor<Path> {
    
    /**
     * The caller's list, appended to directly as files are visited.
     */
    private List<Path> files;
    
    public JarFileWalker(List<Path> files){
        this.files = files;
    }
    
    /**
     * The name comparison ignores case, so folders such as JRE or Default are skipped as well.
     */
    @Override
    public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attr) throws IOException {
        // Don't bother scanning the jre, install4j, and default folders
        if(dir.getFileName().toString().equalsIgnoreCase("jre") || dir.getFileName().toString().equalsIgnoreCase(".install4j") || dir.getFileName().toString().equalsIgnoreCase("default")) return FileVisitResult.SKIP_SUBTREE;
        
        return FileVisitResult.CONTINUE;
    }
    
    @Override
    public FileVisitResult visitFile(Path file, BasicFileAttributes attr) {
        String name = file.toString();
        // Matches on the full path string, case-sensitively: a.jar is collected but A.JAR is not.
        if (name.endsWith(".jar") || name.endsWith(".dll")) {
            files.add(file);
        }
        return FileVisitResult.CONTINUE;
    }
}
