/*
 * Defines a graph port that takes an icon from the image resource folder when it is created.
 */
package com.rentazo.fa.view.algoGenetics;

import com.rentazo.util.Util;

import javax.swing.ImageIcon;

import org.jgraph.graph.DefaultPort;
import org.jgraph.graph.GraphConstants;

public class AGPort extends DefaultPort
{
    String folder = Util.getImageResourceFolder();
    ImageIcon img = new ImageIcon("images/" + folder + "fieldYes");


    public AGPort() {

        // Field initialisers run before this body, so img is already built when it is set as the
        // port's icon.
        GraphConstants.setIcon(this.getAttributes(), img);   // Sets gate-icon
    }

}
