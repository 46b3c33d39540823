/*
 * Provides a launch bar button that shows an icon, text, or both at one of four icon sizes,
 * computes its own preferred size from those choices, and on click either pops up the main menu or
 * posts an "OpenWindow" event. Display style and size come from LAFSettings through setOptions,
 * which runs again whenever a LaunchToolChangeViewEvent is posted to the EventRegistry. setOptions
 * defers its work through InvokeLater, rescales the icon, sets the visibility flags and rearranges
 * the text and icon positions. Colors are static, so all instances share them; they are refreshed
 * from LAFSettings at class load and after each updateUI. A mouse adapter toggles the border on
 * hover and records the pointer position used to place the popup.
 */
package com.rentazo.fa.view.launchbar;

import com.rentazo.event.EREventListener;
import com.rentazo.event.EventRegistry;
import com.rentazo.event.InvokeLater;
import com.rentazo.fa.event.OpenWindowEvent;
import com.rentazo.fa.view.FontList;
import com.rentazo.fa.view.common.ui.NColoredButton;
import com.rentazo.fa.view.common.ui.NSwingUtils;
import com.rentazo.fa.view.event.launchbar.LaunchToolChangeViewEvent;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.util.ScaleUtil;
import com.rentazo.util.StringOut;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.net.URL;
import java.util.EventObject;

import javax.swing.JButton;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LaunchTool extends NColoredButton implements ActionListener, LaunchToolConstants
{
   private static final Logger logger = LoggerFactory.getLogger(LaunchTool.class);

   /**
    * Added to both the icon width and height in icon-only mode.
    */
   public static final int ICON_ONLY_GAP = 10;

   private static Color DEFAULT_BG_COLOR = new Color(34, 117, 188);
   private static Color DEFAULT_FG_COLOR = Color.WHITE;

   /**
    * Shared by every tool; initColors replaces both colors only when LAFSettings supplies both.
    */
   private static Color backgroundColor = DEFAULT_BG_COLOR;
   private static Color foregroundColor = DEFAULT_FG_COLOR;

   /**
    * getSize measures text with currentFont, which is only assigned from this value.
    */
   private Font defaultFont = FontList.getDefaultFont().deriveFont(ScaleUtil.deriveSizeFloat(10));
   private Font currentFont = defaultFont;

   /**
    * Kept so that setTextVisible(true) can restore the label after it has been cleared.
    */
   private String toolText;

   private MenuFeature menuFeature;

   private URL imageURLx = null;
   private URL rolloverURLx = null;
   /**
    * Scratch size reused by getSize, which returns a fresh Dimension so callers never hold this
    * one.
    */
   private Dimension dim = new Dimension(0, 0);
   /**
    * Pixel size of the current icon, updated by scaleIcon together with iconSize.
    */
   private int  scaleX = MEDIUM_ICON_WIDTH;
   private int  scaleY = MEDIUM_ICON_WIDTH;
   private int  iconSize = MEDIUM_ICON;
   private String actionCommand;

   private boolean isTextVisible = true;
   private boolean isIconVisible = true;

   private LaunchBar mainView;
   private MyMouseAdapter mouseAdapter = new MyMouseAdapter();
   /**
    * Holds the popup most recently created by actionPerformed, so that ClosePopupListener can hide
    * it.
    */
   private MainMenuPopup mainMenuPopup;

   // static constructor
   //
   static
   {
      initColors();
   }

   /**
    * Centers the text over the icon; without a menuFeature, scaleIcon records sizes but sets no
    * icon.
    */
   public LaunchTool(LaunchBar view, String text)
   {
      super(text);
      mainView = view;
      setFont(defaultFont);
      toolText = text;
      setVerticalTextPosition(SwingConstants.CENTER);
      setHorizontalTextPosition(SwingConstants.CENTER);
      init();
   }

   /**
    * Places the text below the icon and aligns the content to the top, matching the non-small
    * layout in setOptions.
    */
   public LaunchTool(LaunchBar view, String text, MenuFeature menuFeature)
   {
      super(text);
      this.menuFeature = menuFeature;
      mainView = view;
      setFont(defaultFont);
      toolText = text;
      setVerticalAlignment( SwingConstants.TOP);
      setVerticalTextPosition(SwingConstants.BOTTOM);
      setHorizontalTextPosition(SwingConstants.CENTER);
      init();
   }


   private void init()
   {
      setBackground(backgroundColor);
      setForeground(foregroundColor);

      setBorderPainted(false);
      setFocusPainted(false);
      setContentAreaFilled(false);

      setUseMargins(true);
      NSwingUtils.setMargin(this, new Insets(0, 0, 0, 0));
      setBorderInsets(new Insets(3, 0, 3, 0));
      // The initial layout is icon-and-text at medium size; the LAF choices only take effect when
      // setOptions() runs.
      setOptions(ICON_AND_TEXT, MEDIUM_ICON);

      addMouseListener(mouseAdapter);
      addMouseMotionListener(mouseAdapter);

      // Each tool registers its own listeners, keyed by event name, so one posted event reaches
      // every tool.
      EventRegistry.addListener(LaunchToolChangeViewEvent.class.getSimpleName(), new LaunchToolChangeViewEventListener(this));
      EventRegistry.addListener("MainMenuPopupCloseEvent", new ClosePopupListener(this));
   }

   @Override
   public void updateUI() {
      super.updateUI();
      // Only the static colors are refreshed here; this button keeps the colors it set in init.
      SwingUtilities.invokeLater(new Runnable() {
         @Override
         public void run() {
            initColors();
         }
      });
   }

   @Override
   public void setFont(Font font)
   {
      super.setFont(font);
   }

   public void setOptions()
   {
      // Reads both style and size from the current LAF settings.
      setOptions(LAFSettings.getLauncherToolStyle(), LAFSettings.getLauncherToolSize());
   }

   /**
    * Passing -1 for either argument leaves that setting unchanged, e.g. setOptions(-1, SMALL_ICON)
    * only resizes the icon.
    */
   public void setOptions(final int display, final int size)
   {
      new InvokeLater()
      {
         public void run()
         {
            setHorizontalAlignment(SwingConstants.CENTER);

            if (size != -1)
            {
               if (isIconVisible)
               {
                  scaleIcon(size);
               }
               else
               {
                  // While the icon is hidden, only the size is recorded; setIconVisible(true)
                  // later rescales using it.
                  iconSize = size;
               }
            }
            if (display != -1)
            {
               // Runs after scaling; making the icon visible calls scaleIcon(iconSize) again with
               // the size just stored.
               setDisplay(display);
            }

            if (isIconVisible && isTextVisible)
            {
               //Act on the alignment of the icon and text
               if (iconSize == SMALL_ICON)
               {
                  setVerticalTextPosition(SwingConstants.CENTER);
                  setHorizontalTextPosition(SwingConstants.RIGHT);
                  setHorizontalAlignment(SwingConstants.LEFT);
                  setVerticalAlignment(SwingConstants.CENTER);
               }
               else
               {
                  setVerticalTextPosition(SwingConstants.BOTTOM);
                  setHorizontalTextPosition(SwingConstants.CENTER);
                  setVerticalAlignment(SwingConstants.TOP);
               }
            }
            else
            {
               //Ensure both not invisible...
               if (!isIconVisible && !isTextVisible)
                  setTextVisible(true); //Set text true

               //Only text or only icon: Centered
               setVerticalTextPosition(SwingConstants.CENTER);
               setHorizontalTextPosition(SwingConstants.CENTER);
               setVerticalAlignment(SwingConstants.CENTER);
            }

            // Lets the tool bar re-lay out, since the preferred size may have changed.
            if (mainView instanceof LaunchToolBar)
            {
               ((LaunchToolBar) mainView).optionSettingsChanged();
            }
         }

      }
            .invoke();
   }

   private void setDisplay(int display)
   {
      // Unknown codes behave like ICON_AND_TEXT.
      switch (display)
      {
         case ICON_ONLY:
            setTextVisible(false);
            setIconVisible(true);
            break;
         case TEXT_ONLY:
            setTextVisible(true);
            setIconVisible(false);
            break;
         case ICON_AND_TEXT:
            setTextVisible(true);
            setIconVisible(true);
            break;
         default:
            setTextVisible(true);
            setIconVisible(true);
            break;
      }
   }

   public Dimension getPreferredSize()
   {
      // Preferred size follows the current style and icon size instead of the UI delegate's
      // calculation.
      return getSize();
   }

   public Dimension getSize()
   {
      // In icon-only mode at MEDIUM_ICON, the result is MEDIUM_ICON_WIDTH + 10 by
      // MEDIUM_ICON_HEIGHT + 10, before margins and insets are added.
      if (!isTextVisible && isIconVisible) //Images Only
      {
         dim.setSize(scaleX + ICON_ONLY_GAP, scaleY + ICON_ONLY_GAP);
      }
      else if (isTextVisible && !isIconVisible) //Text Only
      {
         FontMetrics fm;
         fm = getFontMetrics(currentFont);

         // Text-only tools have a fixed grid width; the height is the font height plus a scaled
         // padding of 20.
         dim.setSize(TOOL_WIDTH, fm.getHeight() + ScaleUtil.deriveSize(20));
      }
      else //Text AND Images
      {
         int myHeight, myWidth;
         FontMetrics fm;
         fm = getFontMetrics(currentFont);

         switch (iconSize)
         {
            case SMALL_ICON:
               // The icon and text are side by side, so the height is the larger of the text
               // height and the icon height plus 5. The width gets 30 extra for the text.
               myHeight = Math.max(fm.getHeight(), SMALL_ICON_WIDTH+ScaleUtil.deriveSize(5));
               dim.setSize(TOOL_WIDTH + ScaleUtil.deriveSize(30), myHeight);
               break;

            case MEDIUM_ICON:
               // The text is stacked under the icon, so the heights add up, and the width is at
               // least the icon width.
               myHeight = fm.getHeight() + MEDIUM_ICON_HEIGHT;
               myWidth = Math.max(TOOL_WIDTH - ScaleUtil.deriveSize(5), MEDIUM_ICON_WIDTH);
               dim.setSize(myWidth, myHeight);
               break;

            case LARGE_ICON:
               myHeight = fm.getHeight() + LARGE_ICON_WIDTH;
               myWidth = Math.max(TOOL_WIDTH, LARGE_ICON_WIDTH);
               dim.setSize(myWidth, myHeight);
               break;

            case ENORMAS_ICON:
               myHeight = fm.getHeight() + ENORMAS_ICON_WIDTH;
               myWidth = Math.max(TOOL_WIDTH, ENORMAS_ICON_WIDTH);
               dim.setSize(myWidth, myHeight);
               break;

            default:
               myHeight = fm.getHeight() + ENORMAS_ICON_WIDTH;
               dim.setSize(TOOL_WIDTH - 5, myHeight);
               break;
         }
      }

      // Margins and insets are added on top of the content size; init sets the margin to zero and
      // the border insets to 3 at the top and bottom.
      Insets margin = getMargin();
      Insets insets = getInsets();

      int widthGap = margin.left + margin.right + insets.left + insets.right;
      int heightGap = margin.bottom + margin.top + insets.bottom + insets.top;

      return new Dimension(dim.width + widthGap, dim.height + heightGap);
   }


   /**
    * Set the action that is initiated when this tool is pressed
    */
   public void setActionListener(String actionCommand)
   {
      // actionPerformed interprets the stored command.
      this.actionCommand = actionCommand;
      addActionListener(this);
   }


   private void scaleIcon(int size)
   {
      // Unknown size codes fall back to MEDIUM_ICON in the switch, which overwrites this first
      // assignment. Without a menuFeature only the size is recorded and no icon is set.
      iconSize = size;
      switch (size)
      {
         case SMALL_ICON://24x24
            scaleX = SMALL_ICON_WIDTH;
            scaleY = SMALL_ICON_HEIGHT;
            iconSize = SMALL_ICON;
            break;

         case MEDIUM_ICON://32x32
            scaleX = MEDIUM_ICON_WIDTH;
            scaleY = MEDIUM_ICON_HEIGHT;
            iconSize = MEDIUM_ICON;
            break;

         case LARGE_ICON://48x48
            scaleX = LARGE_ICON_WIDTH;
            scaleY = LARGE_ICON_HEIGHT;
            iconSize = LARGE_ICON;
            break;

         case ENORMAS_ICON://128x128
            scaleX = ENORMAS_ICON_WIDTH;
            scaleY = ENORMAS_ICON_HEIGHT;
            iconSize = ENORMAS_ICON;
            break;

         default:
            scaleX = MEDIUM_ICON_WIDTH;
            scaleY = MEDIUM_ICON_HEIGHT;
            iconSize = MEDIUM_ICON;
            break;
      }

      setContentAreaFilled(false);

      if (menuFeature == null)
      {
         return;
      }

      // In black-and-white mode, the icon is gray and turns to color on rollover. Otherwise only
      // the color icon is set, and any rollover icon is left as it was.
      if (LaunchBar.shouldUseBWImage())
      {
         setIcon(menuFeature.getScaledGrayIcon(new Dimension(scaleX, scaleY), true));
         setRolloverIcon(menuFeature.getScaledColorIcon(new Dimension(scaleX, scaleY), true));
      }
      else
      {
         setIcon(menuFeature.getScaledColorIcon(new Dimension(scaleX, scaleY), true));
      }
   }


   private void setTextVisible(boolean isVisible)
   {
      isTextVisible = isVisible;
      if (!isVisible)
      {
         // A null text hides the label, while toolText keeps the value for later.
         setText(null);
      }
      else
      {
         //Adds the text:
         setText(toolText);
         setIconTextGap(0);
      }
   }

   private void setIconVisible(boolean isVisible)
   {
      isIconVisible = isVisible;

      if (!isVisible)
      {
         // Both icons are cleared so that rollover cannot bring an icon back.
         setIcon(null);
         setRolloverIcon(null);
      }
      else
      {//adds the icon
         scaleIcon(iconSize);
      }
   }

   ////////////////////////////////////////////////////////////
   //////////////// ACTION LISTENER STUFF /////////////////////
   ////////////////////////////////////////////////////////////

   public void actionPerformed(ActionEvent e)
   {
      // A null or empty command makes a click do nothing.
      if (actionCommand != null && actionCommand.length() > 0)
      {
         if (actionCommand.equalsIgnoreCase(LaunchToolBarBundle.MAINMENU_ACTION))
         {
            // A new popup is built on each click and attached to this button only while it is
            // shown.
            mainMenuPopup = new MainMenuPopup(mainView);
            add(mainMenuPopup);

            if (mainMenuPopup != null && e.getSource() instanceof Component)
            {
               Point point = mouseAdapter.getCurrentPoint();
               if (point != null)
                  mainMenuPopup.show((Component) e.getSource(), point.x, point.y);
               else
                  mainMenuPopup.show((Component) e.getSource(), (getSize().width - 10), 0);

               // The flag lets the next click on any tool be absorbed by the branch below instead
               // of opening a window.
               MainMenuPopup.setWasOpen(true);
            }
            remove(mainMenuPopup);
         }
         else if (MainMenuPopup.getWasOpen())
         {
            StringOut.println("Menu popup was open");
            // That one click only clears the flag, and no window is opened.
            MainMenuPopup.setWasOpen(false);
         }
         else //Not main menu.. send event
         {
            OpenWindowEvent event = new OpenWindowEvent(this, actionCommand);
            // Other parts of the program subscribed to "OpenWindow" receive the command string in
            // the event.
            EventRegistry.postEvent("OpenWindow", event);
         }
      }

   }

   private static void initColors()
   {
      // If either color is null, the previous colors stay in place.
      Color bg = LAFSettings.getLauncherBgColor();
      Color fg = LAFSettings.getLauncherFgColor();
      if(bg != null && fg != null)
      {
         backgroundColor = bg;
         foregroundColor = fg;
      }
   }

   private class LaunchToolChangeViewEventListener extends EREventListener
   {
      public LaunchToolChangeViewEventListener(Object target)
      {
         super(target);
      }


      /**
       * Casts the generic event so the typed overload below handles it.
       */
      public void doEvent(EventObject e)
      {
         doEvent((LaunchToolChangeViewEvent) e);
      }

      public void doEvent(LaunchToolChangeViewEvent e)
      {
         // Re-reads style and size from LAFSettings and rebuilds this tool's layout.
         setOptions();
      }
   }

   private class ClosePopupListener extends EREventListener
   {
      public ClosePopupListener(Object target)
      {
         super(target);
      }

      public void doEvent(EventObject e)
      {
         // Does nothing until a main menu popup has been created on this tool.
         if (mainMenuPopup != null)
         {
            mainMenuPopup.setVisible(false);
         }
      }
   }

   /**
    * Shows the border while the pointer is over a tool and records the pointer position. Events
    * that are already consumed, or come from invalid components, are ignored.
    */
   private class MyMouseAdapter extends MouseAdapter implements MouseMotionListener
   {
      /**
       * Logging in the handlers below happens only when this is true.
       */
      boolean MOUSE_DEBUG = false;
      Point currentPoint = null;

      public void mouseClicked(MouseEvent e)
      {
         if (!e.isConsumed() && ((Component) e.getSource()).isValid())
         {
            if (MOUSE_DEBUG)
            {
               logger.debug("Mouse Clicked " + e.getSource().getClass().getName());
            }
            e.consume();
         }
      }

      public void mouseEntered(MouseEvent e)
      {
         if (!e.isConsumed() && ((Component) e.getSource()).isValid())
         {
            if (MOUSE_DEBUG)
            {
               logger.debug("Mouse Entered " + e.getSource().getClass().getName());
            }

            if (e.getSource() instanceof LaunchTool)
            {
               JButton button = (JButton) e.getSource();

               if (!button.isBorderPainted())
               {
                  // init turns the border off, so painting it here acts as the hover outline, and
                  // mouseExited removes it.
                  button.setBorderPainted(true);
               }
               e.consume();
            }
         }
      }

      public void mouseExited(MouseEvent e)
      {
         if (!e.isConsumed() && ((Component) e.getSource()).isValid())
         {
            if (MOUSE_DEBUG)
            {
               logger.debug("Mouse Exited " + e.getSource().getClass().getName());
            }
            if (e.getSource() instanceof LaunchTool)
            {
               JButton button = (JButton) e.getSource();

               if (button.isBorderPainted())
               {
                  button.setBorderPainted(false);
               }
               e.consume();
            }
         }
      }

      public void mousePressed(MouseEvent e)
      {
         if (!e.isConsumed() && ((Component) e.getSource()).isValid())
         {
            if (MOUSE_DEBUG)
            {
               logger.debug("Mouse Pressed " + e.getSource().getClass().getName());
            }
         }
      }

      public void mouseReleased(MouseEvent e)
      {
         if (!e.isConsumed() && ((Component) e.getSource()).isValid())
         {
            if (MOUSE_DEBUG)
            {
               logger.debug("Mouse Released " + e.getSource().getClass().getName());
            }
         }
      }

      public void mouseDragged(MouseEvent e)
      {
      }

      public void mouseMoved(MouseEvent e)
      {
         //Mouse Motion listener part used to get the point to place the popup main menu
         currentPoint = new Point(e.getX(), e.getY());
      }

      public Point getCurrentPoint()
      {
         // Stays null until the mouse first moves over the tool; actionPerformed then uses a fixed
         // fallback position.
         return currentPoint;
      }

   }


}
