package com.rentazo.fa.view.ioi.preferences;

import com.rentazo.fa.view.common.ui.NFontPane;

import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.JPanel;

/**
 * IOIFontPanel is a preference panel with font selection options for IOIView.
 * Current implementation has only one option: row font.
 */
public class IOIFontPanel extends JPanel
{
   private NFontPane fontPane = null;

   public IOIFontPanel(String panelName, Font initialFont)
   {
      setName(panelName);
      setLayout(new BorderLayout());
      fontPane = new NFontPane(initialFont);
      // add with no constraint puts the font pane in BorderLayout's center, so it fills the panel.
      add(fontPane);
   }

   public Font getSelectedFont()
   {
      return fontPane.getSelectedFont();
   }
}
