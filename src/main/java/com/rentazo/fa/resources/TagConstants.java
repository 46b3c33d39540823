package com.rentazo.fa.resources;

import com.rentazo.util.Util;

/**
 * Shared by the tool bars and image bundles that name images by path.
 */
public interface TagConstants
{
    /**
     * The image folder of the current skin, put between "images/" and an image's name: "" without
     * a skin, else the skin's name and a slash.
     */
    String folder = Util.getImageResourceFolder();
}
