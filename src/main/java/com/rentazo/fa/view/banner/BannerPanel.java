/*
 * Shared look for the banners: a SwingX panel fills its background with the given paint, stretched
 * over the whole panel, behind a bold label in the given colour. Subclasses set the text, add
 * controls such as a close button after the label, and call the animator to show or hide.
 */
package com.rentazo.fa.view.banner;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Paint;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

import org.jdesktop.swingx.JXPanel;
import org.jdesktop.swingx.painter.RectanglePainter;

public abstract class BannerPanel extends JXPanel {
   private final JLabel bannerLabel = new JLabel();

   protected final BannerAnimatorBase animator;

   public BannerPanel(BannerAnimatorBase animator, Paint bg_color, Color fg_color) {
      // The MigLayout insets are top 1, left 4, bottom 0, right 0.
      super(new MigLayout("ins 1 4 0 0"));
      this.animator = animator;
      // A new animator has shiftMultiplier 0, so this call starts no animation and the banner
      // begins collapsed.
      this.animator.setVisible(false);
      RectanglePainter bgPainter = new RectanglePainter();
      bgPainter.setFillPaint(bg_color);
      bgPainter.setPaintStretched(true);
      setBackgroundPainter(bgPainter);
      bannerLabel.setOpaque(false);
      bannerLabel.setFont(bannerLabel.getFont().deriveFont(Font.BOLD));
      bannerLabel.setForeground(fg_color);
      bannerLabel.setBorder(BorderFactory.createEmptyBorder(1, 0, 2, 0));
      // workaround for HTML label wrapping
      JPanel migHTMLFix = new JPanel(new BorderLayout());
      migHTMLFix.add(bannerLabel, BorderLayout.CENTER);
      migHTMLFix.setOpaque(false);
      // pushx lets the label take the spare width, so components added later, such as a close
      // button, sit at the right edge.
      add(migHTMLFix, "pushx, ax left");
   }

   public abstract JPanel getComponent();

   public void setBackground2(Color bg_color) {
      RectanglePainter bgPainter = new RectanglePainter();
      bgPainter.setFillPaint(bg_color);
      bgPainter.setPaintStretched(true);
      setBackgroundPainter(bgPainter);
   }

   public void setLabelText(String text) {
      bannerLabel.setText(text);
   }

   public String getLabelText() {
      return bannerLabel.getText();
   }

   public void setLabelIcon(Icon icon) {
      bannerLabel.setIcon(icon);
   }

   public Font getLabelFont() {
      return bannerLabel.getFont();
   }
}
