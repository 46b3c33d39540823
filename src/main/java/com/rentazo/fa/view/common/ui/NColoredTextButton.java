package com.rentazo.fa.view.common.ui;

import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.resources.TagConstants;

import java.awt.Color;
import java.awt.Insets;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JFrame;

/**
 * Coloured button that turns margins on, where NColorChooserButton turns them off.
 */
public class NColoredTextButton extends NColoredButton implements TagConstants
{
   public NColoredTextButton()
   {
      super();
   }

   /**
    *
    * @param a The Action object that this Colored Button will perform.
    *
    */
   public NColoredTextButton(Action a)
   {
      super(a);
   }

   /**
    *
    * @param icon to use when drawing the button.
    *
    */
   public NColoredTextButton(Icon icon)
   {
      super(icon);
   }

   /**
    * Constructs a button with the specified label and icon.
    *
    * @param text the label of the button.
    * @param icon the Icon image to display on the button.
    */
   public NColoredTextButton(String text, Icon icon)
   {
      super(text, icon);
   }

   /**
    * Constructs a button with the specified label.
    *
    * @param text the label of the button.
    */
   public NColoredTextButton(String text)
   {
      super(text);
   }

   /**
    * Margins on, so the label keeps the inset given by setMargin.
    */
   protected void initSubclass()
   {
      // Enable margins.
      super.setUseMargins(true);
   }

   /**
    * Demo frame that compares a plain JButton with variants: all defaults, colours set, and
    * margins on or off with either system insets or 20-pixel insets.
    */
   public static void main(String[] args)
   {
      JButton button5 = new JButton("JButton - Colors Set");

      NColoredTextButton button4 = new NColoredTextButton("ColoredTextButton - All defaults");

      NColoredTextButton button1 = new NColoredTextButton("Colors Set");
      button1.setForeground(Color.red);
      button1.setBackground(Color.blue);

      NColoredTextButton button3 = new NColoredTextButton("Use Margins = true, Margins=system");
      button3.setForeground(Color.white);
      button3.setBackground(new Color(20, 60, 100));
      button3.setUseMargins(true);

      NColoredTextButton button6 = new NColoredTextButton("Use Margins = false, Margins=system");
      button6.setForeground(Color.white);
      button6.setBackground(new Color(20, 60, 100));
      button6.setUseMargins(false);

      NColoredTextButton button2 = new NColoredTextButton("Use Margins = true, Margins=20,20,20,20");
      button2.setMargin(new Insets(20, 20, 20, 20));
      button2.setBackground(new Color(153, 204, 0));
      button2.setUseMargins(true);

      // Paired with button2 so the effect of setUseMargins on the same 20-pixel insets can be
      // compared side by side.
      NColoredTextButton button7 = new NColoredTextButton("Use Margins = false, Margins=20,20,20,20");
      button7.setMargin(new Insets(20, 20, 20, 20));
      button7.setBackground(new Color(153, 204, 0));
      button7.setUseMargins(false);

      JFrame frame = new JFrame();
      frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
      // One centred column and ten rows, of which seven are used. The cell constraints below read
      // "column,row".
      frame.getContentPane().setLayout(new FormLayout("center:pref", "pref,pref,pref,pref,pref,pref,pref,pref,pref,pref"));

      frame.getContentPane().add(button5, "1,1");
      frame.getContentPane().add(button4, "1,2");

      frame.getContentPane().add(button1, "1,3");
      frame.getContentPane().add(button3, "1,4");
      frame.getContentPane().add(button6, "1,5");
      frame.getContentPane().add(button2, "1,6");
      frame.getContentPane().add(button7, "1,7");


      frame.pack();
      frame.setLocation(600, 100);
      frame.setVisible(true);
   }
}
