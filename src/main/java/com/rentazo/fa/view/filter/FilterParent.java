/*
 * Host contract for filter views: menu bar installation, help menu, and cycling windows to a
 * symbol.
 */
package com.rentazo.fa.view.filter;

import com.rentazo.fa.view.CommonParent;

import javax.swing.JMenuBar;

public interface FilterParent extends CommonParent {

    void setJMenuBar(JMenuBar menubar);

    void addHelpMenu(JMenuBar menubar);
    
    void cycleWindows(String symbol);
}
