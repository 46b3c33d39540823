/*
 * Declares what a multi-leg ticket offers its callers: id and mode, toolbar and button handling,
 * label text, and mode switching and strategy setting overloaded for strategies and tickets.
 */
package com.rentazo.fa.view.oe.pairs;

import com.rentazo.fa.view.oe.OEToolBar;

import javax.swing.JButton;

public interface MultiLegTicket
{
    int getId();

    int getMode();

    boolean isReplaceMode();

    OEToolBar getToolBar();

    void switchMode(AbstractMultiLegStrategy.Mode mode);

    void switchMode(AbstractMultiLegTicket.Mode mode);

    void setCurrentStrategy(AbstractMultiLegStrategy strategy);

    void setCurrentStrategy(AbstractMultiLegTicket ticket);

    void setModeOeId(int oeId);
    
    void addButton(JButton button);
    
    void removeButton(JButton button);

    void setLabelText(String text);
}
