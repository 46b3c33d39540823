/*
 * Named panel wrapping a font chooser seeded with an initial font. getFontChanged reports whether
 * the current selection differs from that initial font by Font.equals.
 */
package com.rentazo.fa.view.tm.preferences;

import com.rentazo.fa.view.common.ui.NFontPane;

import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.JPanel;

public class FontTMSettings extends JPanel{

  private final NFontPane fontChooser;
  /**
   * Kept unchanged for comparison. Must be non-null, since getFontChanged calls equals on it.
   */
  private final Font initialFont;

  public FontTMSettings(final String panelName, final Font initialFont) {
    super();
    this.initialFont = initialFont;
    this.setName(panelName);
    this.setLayout(new BorderLayout());
    fontChooser = new NFontPane( initialFont );
    this.add( fontChooser, BorderLayout.CENTER );
  }

  public boolean getFontChanged(){
    return !initialFont.equals( getSelectedFont() );
  }

  public Font getSelectedFont(){
    return fontChooser.getSelectedFont();
  }
}
