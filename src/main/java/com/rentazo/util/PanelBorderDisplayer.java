/*
 * Puts a titled line border, each in the next color from MyColorCollection, on every JPanel
 * reached from a container through JPanel children only, and later removes those borders; panels
 * held inside other kinds of container are not reached.
 */
package com.rentazo.util;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JPanel;
import javax.swing.border.LineBorder;

public class PanelBorderDisplayer
{
  public static void displayPanelBorders(Container parent)
  {
    Component[] componentArray = parent.getComponents();
    for (int i = 0; i < componentArray.length; i++)
    {
      if (componentArray[i] instanceof JPanel)
      {
        JPanel panel = (JPanel)componentArray[i];
        // Any border the panel had is replaced, and undisplayPanelBorders sets it to null rather
        // than restoring it. An unnamed panel is titled by its index in the parent, such as "Panel
        // 2".
        panel.setBorder(
            new MyTitledBorder(
                new LineBorder(MyColorCollection.GetNextColor()), panel.getName() != null ? panel.getName() : "Panel "
                    + i));
        displayPanelBorders(panel);
      }
    }
  }
  
  public static void undisplayPanelBorders(Container parent)
  {
    Component[] componentArray = parent.getComponents();
    for (int i = 0; i < componentArray.length; i++)
    {
      if (componentArray[i] instanceof JPanel)
      {
        JPanel panel = (JPanel)componentArray[i];
        if (panel.getBorder() instanceof MyTitledBorder)
        {
          panel.setBorder(null);
        }
        undisplayPanelBorders(panel);
      }
    }
  }
}
