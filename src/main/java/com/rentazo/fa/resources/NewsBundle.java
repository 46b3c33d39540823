/*
 * Stores the three texts of the news field dialog and the texts and two images of a link button,
 * each under a fixed key in this class's own static table.
 */
package com.rentazo.fa.resources;

import com.rentazo.resources.ClassResourceBundle;

import java.util.Hashtable;

/**
 * Texts of the news field dialog, and the link button of the account windows.
 */
public class NewsBundle extends ClassResourceBundle {

    protected static Hashtable<String, Object> objectTable;

    @Override
    public Hashtable<String, Object> getObjectTable() {
        return objectTable;
    }

    @Override
    public void setObjectTable(Hashtable<String, Object> objectTable) {
        NewsBundle.objectTable = objectTable;
    }

    @Override
    protected void loadObjects() {
        loadObject("NEWS_Fields_Title", "News Fields");
        loadObject("NEWS_Fields_Available", "Available Fields");
        loadObject("NEWS_Fields_Selected", "Selected Fields");
        loadObject("linkItem", "Link Window");
        loadObject("linkImage", "images/SVG/gchain.svg");
        // The image for the link button's selected state; the link keys here have no Action or
        // Name, unlike QWBundle's link tool.
        loadObject("linkSelected", "images/SVG/gchainbroken.svg");
        loadObject("linkTooltip", "Link Window");
    }
}
