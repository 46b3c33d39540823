/*
 * Supplies country flag images, loaded as GIF classpath resources, from a shared in-memory map
 * keyed by country code. On a map miss, getImage calls loadImage, which resolves the resource path
 * from the lowercased code. Only images that are found get cached, so a missing flag is looked up
 * again on every call.
 */
package com.rentazo.fa.data.flags;

import com.rentazo.fa.data.SymbolData;
import com.rentazo.util.Util;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URL;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

public class FlagImageCache
{
    /**
     * Folder name from Util, inserted between the images path and "flags/"; the code "US" resolves
     * to the images path plus this folder plus "flags/us.gif".
     */
    private static String folder = Util.getImageResourceFolder();
    private static String FLAG_RESOURCE_PATH = "com/rentazo/fa/resources/images/" + FlagImageCache.folder + "flags/";

    private static final String GIF_EXTENSION = ".gif";
    private static final String LETTER_X = "X";

    private ConcurrentHashMap<String, BufferedImage> cache = null;

    private FlagImageCache()
    {
        cache = new ConcurrentHashMap<String, BufferedImage>();
    }

    private static class LazyInitializationHolder
    {
        static final FlagImageCache instance = new FlagImageCache();
    }

    public static FlagImageCache instance()
    {
        return LazyInitializationHolder.instance;
    }

    public BufferedImage getImage(String code)
    {
        // A null code skips the map lookup, because ConcurrentHashMap rejects null keys.
        BufferedImage image = (code == null) ? null : cache.get(code);
        if (code != null && !code.isEmpty() && image == null)
        {
            image = loadImage(code);
            if (image != null)
            {
                cache.put(code, image);
            }
        }
        return image;
    }

    public BufferedImage getImageFromSymbolData(SymbolData sd)
    {
        BufferedImage image = null;
        if (sd != null)
        {
            String code = sd.getCountryCode();
            image = getImage(code);
        }
        return image;
    }

    private BufferedImage loadImage(String code)
    {
        BufferedImage image = null;
        try
        {

            // Codes starting with "X" get no flag; the check is case-sensitive and runs before
            // lowercasing, so "xa" is still looked up.
            if (code != null && !code.startsWith(LETTER_X) && !code.isEmpty())
            {
                code = code.toLowerCase();

                // Uses the system class loader, so the GIF must be on its classpath; a missing
                // resource gives a null URL and no image.
                URL imageURL = ClassLoader.getSystemResource(FLAG_RESOURCE_PATH + code + GIF_EXTENSION);
                if (imageURL != null)
                {
                    image = ImageIO.read(imageURL);
                }
            }
        }
        catch (IOException ioe)
        {
            ioe.printStackTrace();
        }
        return image;
    }
}
