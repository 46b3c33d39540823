/*
 * Loads a CSS file as text and keeps it in one static cache shared by every instance. readFile
 * returns the cached text if there is any; otherwise it reads the file at the joined path and
 * caches a non-empty result. Empty text and read failures come back as null. The cache ignores the
 * path, so the first text cached is returned for every later instance until setCachedCSSFileData
 * replaces it.
 */
package com.rentazo.fa.view;

import com.rentazo.util.StringOut;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.Paths;

public class ReadCSSFile {
    static String cachedCSSFileData = null;
    private String path;
    private Charset encoding;
    
    public ReadCSSFile(String path, String sourceFileName, Charset encoding) {
        this.encoding = encoding;
        // Directory and file name are joined with "/", so "css" and "app.css" give "css/app.css".
        this.path = path + "/" + sourceFileName;
    }

    public static String getCachedCSSFileData() {
        synchronized(ReadCSSFile.class) {
            return cachedCSSFileData;
        }
    }

    public static void setCachedCSSFileData(String inCachedCSSFileData) {
        // An empty string is stored as null, so it counts as no cache.
        if(inCachedCSSFileData != null && inCachedCSSFileData.isEmpty()) {
            inCachedCSSFileData = null;
        }
        synchronized(ReadCSSFile.class) {
            cachedCSSFileData = inCachedCSSFileData;
        }
    }

    public String readFile() {
        String cssData = getCachedCSSFileData();

        if(cssData == null || cssData.isEmpty()) {
            cssData = readFilePrivate();
            if(cssData != null && !cssData.isEmpty()) {
                setCachedCSSFileData(cssData);
            }
        }
        
        if(cssData != null && cssData.isEmpty()) {
            cssData = null;
        }
        
        return cssData;
    }
    
    private String readFilePrivate() {
      byte[] encoded = null;
        try {
            encoded = Files.readAllBytes(Paths.get(path));
        } catch (IOException e) {
            StringOut.printException(e);
        }

      if(encoded == null)
          return null;
      return new String(encoded, encoding);
    }
    
    public boolean fileExists() {
        if(ReadCSSFile.getCachedCSSFileData() != null)
            return true;
        
        LinkOption options = LinkOption.NOFOLLOW_LINKS;
        Path fullPath = FileSystems.getDefault().getPath(path);
        return Files.exists(fullPath, options);
    }
}
