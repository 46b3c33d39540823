/*
 * Declares five methods that receive layout properties or a message: fast-load status, addition,
 * removal, selection and text messages.
 */
package com.rentazo.fa.view.layout;

import com.rentazo.fa.data.properties.LayoutProperties;

public interface LayoutModelInterface {

    void activateFastLoad(LayoutProperties props, boolean newStatus);

    void addedLayoutProperty(LayoutProperties props);

    void removedLayoutProperty(LayoutProperties props);

    void layoutSelected(LayoutProperties props);

    void layoutMessage(String message);

}
