/*
 * A file chooser filter that shows directories and files whose names end with one of the added
 * extension strings. It builds its description and default extension from the same list.
 */
package com.rentazo.fa.view.layout;

import java.io.File;
import java.util.ArrayList;

import javax.swing.filechooser.FileFilter;

public class LayoutFileFilter extends FileFilter {

    ArrayList<String> extensionList = new ArrayList<String>();

    private ArrayList getExtensionList() {

        return extensionList;
    }

    public void addExtension(String extension) {

        extensionList.add(extension);
    }

    public boolean accept(File f) {

        if (f.isDirectory()) {

            return true;
        }
        int numItems = getExtensionList().size();

        for (int x = 0; x < numItems; x++) {

            // Plain suffix test that returns on the first match. With no extensions added, only
            // directories pass.
            String filter = (String) getExtensionList().get(x);
            // note that this doesn't take into account windows filename as case-insensitive.
            if (f.getName().endsWith(filter)) {

                return true;
            }
        }

        return false;
    }

    public String getDescription() {

        ArrayList list = getExtensionList();
        int numItems = list.size();
        StringBuffer sb = new StringBuffer(numItems);

        for (int x = 0; x < numItems; x++) {

            // For extensions "lay" and "xml" this gives "*.lay *.xml " with a trailing space.
            sb.append("*.");
            sb.append(list.get(x));
            sb.append(" ");
        }

        return sb.toString();
    }

    public String getDefaultExtension() {

        if (extensionList.size() > 0) {
            // Returns the first added extension with a dot in front, or "" when none were added.
            return "." + extensionList.get(0);
        } else {
            return "";
        }
    }
}
