/*
 * Status bar view showing a single bevelled label that reports whether the quote window connection
 * is up. The constructor registers an inner listener for "QWConnectionChanged" events. The
 * listener casts each event to ConnectionChangedEvent and passes its flag to setConnection. The
 * preferred size is measured from the label's current text in the view's font.
 */
package com.rentazo.fa.view.qw;

import com.rentazo.event.EREventListener;
import com.rentazo.event.EventRegistry;
import com.rentazo.fa.event.ConnectionChangedEvent;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.FontList;
import com.rentazo.fa.view.View;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Insets;
import java.util.EventObject;

import javax.swing.JLabel;
import javax.swing.border.BevelBorder;

public class QWStatusView extends View
{
   
   protected static ResourceHandler theStringBundle = ResourceManager.getResourceHandler("com.rentazo.fa.resources.lang.IdeaLinkBundle", IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
   protected JLabel label;
   private Insets insets = new Insets(0,0,0,0);

    public QWStatusView()
   {
      setLayout(new BorderLayout());
      
      label = new JLabel();
      Font labelFont = FontList.getDefaultFont();
      // The view's font is set to the label's font, so getPreferredSize, which measures with the
      // view's font, matches what the label draws.
      setFont(labelFont);
      label.setFont(labelFont);
      label.setForeground(Color.black);
      label.setBorder(new BevelBorder(BevelBorder.RAISED));
      
      add(label, BorderLayout.SOUTH);
      
      ConnectionChangedListener qwconl = new ConnectionChangedListener(this);
      EventRegistry.addListener("QWConnectionChanged", qwconl);
      // The label is still empty here, so this first size has zero text width and one line of font
      // height.
      setSize(getPreferredSize());
   }

   class ConnectionChangedListener extends EREventListener
   {
      public ConnectionChangedListener(Object target)
      {
         super(target);
      }

      public void doEvent(EventObject e)
      {
         doEvent((ConnectionChangedEvent)e);
      }

      public void doEvent(ConnectionChangedEvent e)
      {
         boolean isConnected = e.getIsConnected();
         setConnection(isConnected);
      }
   }
   public void setConnection(boolean isConnected)
   {
      if (isConnected)
         label.setText(theStringBundle.getString("Connected_Str"));
      else
         label.setText(theStringBundle.getString("TryingCnct_Str"));
      label.repaint();
   }
   
   public Dimension getPreferredSize()
   {
      FontMetrics fm = getFontMetrics(getFont());
      // The insets are all zero, so the width is just the text width and the height is one font
      // line; both are recomputed on each call as the text changes.
      return new Dimension(insets.left + fm.stringWidth(label.getText()) + insets.right,
                           insets.top + fm.getHeight() + insets.bottom);
   }
}
