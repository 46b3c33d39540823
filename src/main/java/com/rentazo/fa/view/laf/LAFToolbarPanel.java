/*
 * A panel that takes its background colour, texture style and gradient style from the toolbar
 * settings, applying them at construction and again on every UI update through the superclass
 * setters.
 */
package com.rentazo.fa.view.laf;

import java.awt.Color;
import java.awt.LayoutManager;
import java.awt.SystemColor;

import javax.swing.UIManager;

/**
 * light-weight class that loads toolbar background settings and delegates to the superclass' properties
 */
public class LAFToolbarPanel extends LAFTexturePanel {

   public LAFToolbarPanel() {
      initSettings();
   }

   public LAFToolbarPanel(boolean isDoubleBuffered) {
      super(isDoubleBuffered);
      initSettings();
   }

   public LAFToolbarPanel(LayoutManager layout, boolean isDoubleBuffered) {
      super(layout, isDoubleBuffered);
      initSettings();
   }

   public LAFToolbarPanel(LayoutManager layout) {
      super(layout);
      initSettings();
   }

   @Override
   public void updateUI() {
      // Settings are applied after super.updateUI(), so they take effect over whatever the
      // look-and-feel update installs.
      super.updateUI();
      initSettings();
   }

   /**
    * applies the toolbar background color, texture and gradient settings
    */
   private void initSettings() {
      // Falls back from the configured toolbar colour to the look-and-feel's ToolBar.background,
      // then to SystemColor.control.
      Color bg = LAFSettings.getToolBarBgColor();
      if (bg == null) {
         bg = UIManager.getColor("ToolBar.background");
      }
      if (bg == null) {
         bg = SystemColor.control;
      }
      // set background color
      super.setBackground(bg);
      // Texture and gradient keys are both chosen using the same enable flag.
      super.setTextureStyle(LAFSettings.getToolBarTextureKey(LAFSettings.isEnableToolbarTexturesGradients()));
      super.setGradientStyle(LAFSettings.getToolBarGradientKey(LAFSettings.isEnableToolbarTexturesGradients()));
      
      repaint();
   }

}
