/*
 * Table cell renderer that also acts as a hover tooltip: the first time it renders for a table, it
 * registers itself as that table's mouse and motion listener and then tracks which cell the
 * pointer is over. Entering a new cell starts a one-second timer whose doPopup builds a
 * transparent popup listing the cell's non-empty field values. A second timer hides that popup
 * after INITIAL_DELAY milliseconds unless the pointer has moved into it. Subclasses decide which
 * cell values qualify, which fields they contribute, and how the comma-joined text splits into
 * popup lines.
 */
package com.rentazo.fa.view.oe.renderers;

import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OELogViewItem;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.TransparencyUtil;
import com.rentazo.fa.view.common.ui.CustomTitle;
import com.rentazo.fa.view.common.ui.ShelfTitleAdapter;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.toolbar.HudFrame;
import com.rentazo.util.StringOut;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.EventListener;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JTable;
import javax.swing.Popup;
import javax.swing.PopupFactory;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.table.TableColumn;

import net.miginfocom.swing.MigLayout;

public abstract class AbstractToolTipOETableCellRenderer extends StringOETableCellRenderer implements MouseListener, MouseMotionListener
{
   /**
    * The window that holds the popup's content, set in createPopup; exit points are tested against
    * it, and the exit listener is attached to it.
    */
   Container parentContainer; // if mouse enters popup, should deactivate timer

   private final transient PopupFactory factory = PopupFactory.getSharedInstance();
   /**
    * -1 marks that no cell is active; it is also the value columnAtPoint and rowAtPoint return for
    * points outside the table's cells.
    */
   private int inactiveInt = -1;
   private int activeCol = inactiveInt;
   private int activeRow = inactiveInt;
   private MouseEvent activeEvent = null;
   private JTable table = null;
   private transient Popup popup = null;
   private JPanel contentPanel;
   /**
    * Set on each exit check and read by the end timer, so that a popup stays open while the
    * pointer is inside it.
    */
   private boolean popupContainsMouse;
   private Timer endTimer; // ends the popup (normally)
   private Timer beginTimer; // begins the popup
   private final transient PopupExitListener exitListener = new PopupExitListener();
   static final int INITIAL_DELAY = 5000;

   public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean selected, final boolean Focus, final int row, final int col)
   {
      this.table = table;

      // Add the mouse listener if it's needed
      boolean addListener = true;

      // Determine if we've added a listener yet
      EventListener[] ev = this.table.getListeners(MouseListener.class);

      // Rendering runs for every painted cell, so the listeners are added only when this instance
      // is not already among the table's mouse listeners; otherwise each repaint would register it
      // again and every mouse event would be handled once per registration. Checking only the
      // mouse listener list is enough because both listeners are added together.
      for (int i = 0; i < ev.length; i++)
      {
         if (ev[i] == this)
         {
            addListener = false;
            break;
         }
      }

      if (addListener)
      {
         this.table.addMouseListener(this);
         this.table.addMouseMotionListener(this);
      }

      return super.getTableCellRendererComponent(table, value, selected, Focus, row, col);
   }

   public void mouseClicked(final MouseEvent event)
   {
   }

   public void mouseEntered(final MouseEvent event)
   {
   }

   /**
    * Implements mouseExited from MouseListener interface
    */
   public void mouseExited(final MouseEvent event)
   {
      // Hides the popup unless the pointer left the table into the popup, then clears the active
      // cell so that re-entering any cell counts as a change and restarts the begin timer.
      this.maybeClosePopupAfterExit(event);
      activeCol = inactiveInt;
      activeRow = inactiveInt;
      activeEvent = event;
   }

   public void mousePressed(final MouseEvent event)
   {
   }

   public void mouseReleased(final MouseEvent event)
   {
   }

   // (from MouseMotionListener interface)
   public void mouseDragged(final MouseEvent event)
   {
   }

   // (from MouseMotionListener interface)
   public void mouseMoved(final MouseEvent event)
   {
      int col = table.columnAtPoint(event.getPoint());
      int row = table.rowAtPoint(event.getPoint());

      // Only a change of cell resets the state, so the one-second delay counts from entering a
      // cell, not from the last movement within it.
      if (col != activeCol || row != activeRow)
      {
         activeCol = col;
         activeRow = row;
         if (popup != null)
         {
            stopTimer();
            popup.hide();
            popup = null;
         }
         startTimer();
      }
      activeEvent = event;
   }

   private void startTimer()
   {
      // Moving across cells while the begin timer is pending restarts it, so the popup waits until
      // the pointer stays on one cell for a full second.
      if (beginTimer != null && beginTimer.isRunning())
      {
         beginTimer.restart();
      }
      else
      {
         beginTimer = new Timer(1000, actionEvent -> doPopup());
         beginTimer.setRepeats(false);
         beginTimer.start();
      }
   }

   private void maybeClosePopupAfterExit(final MouseEvent event)
   {
      // Check for mouse motion into the popup.
      Point testP = SwingUtilities.convertPoint((Component) event.getSource(), event.getPoint(), parentContainer);
      // A point counts as inside the popup only if the popup's window contains it and it lies
      // below the window's top edge; with no popup window yet, the result is false.
      popupContainsMouse = parentContainer == null ? false : parentContainer.contains(testP) && testP.y > 0;

      if (popup != null && !popupContainsMouse)
      {
         stopTimer();
         popup.hide();
         popup = null;
      }
   }

   private void doPopup()
   {
      if (popup != null)
      {
         stopTimer();
         popup.hide();
         popup = null;
      }

      // -1 means the pointer is outside any cell or has left the table.
      if (activeRow == -1L || activeCol == -1L)
         return;

      Object cellValue = table.getValueAt(activeRow, activeCol);
      if (isValidColumn(cellValue))
      {

         List<OEField> fields = getFieldList(cellValue);
         String parameters = buildParameterString(fields);
         createAndShowPopup(parameters, activeEvent.getXOnScreen(), activeEvent.getYOnScreen());
      }
   }

   private void createAndShowPopup(final String parameters, final int x, final int y)
   {
      // No popup is shown when every field was empty, because the parameter string is then empty.
      if (popup == null && parameters.length() > 0)
      {
         popup = createPopup(parameters, x, y);
         showPopup();
      }
   }

   private String buildParameterString(final List<OEField> fields)
   {
      // Joins the non-empty field values, each followed by a comma, e.g. values "A", "" and "B"
      // give "A,B,".
      StringBuilder userInfoBuff = new StringBuilder();

      for (OEField field : fields)
      {
         String value = field.getDataAsString();
         if (value != null && !value.isEmpty())
         {
            userInfoBuff.append(field.getDataAsString());
            userInfoBuff.append(",");
         }
      }
      return userInfoBuff.toString();
   }

   public abstract List<OEField> getFieldList(final Object cellValue);

   public abstract boolean isValidColumn(final Object cellValue);

   public abstract List<Object> splitParametersForPopupTooltip(final String text);

   public Object getCellValue()
   {
      if (table != null)
         return table.getValueAt(activeRow, activeCol);
      else
         return null;
   }

   protected String getCellTitle()
   {
      String cellTitle = "";
      // The view column is mapped to its model index so the header lookup still matches after
      // columns are reordered. columnModel and tableModel are inherited state, and a header item
      // that is not an OELogViewItem gives an empty title.
      final TableColumn tc = columnModel.getColumn(activeCol);
      final Object headerItem = tableModel.getHeaderItemAt(tc.getModelIndex());
      if (headerItem instanceof OELogViewItem)
         cellTitle = ((OELogViewItem) headerItem).getTitle();

      return cellTitle;
   }

   /**
    * Shows the popup and starts the timer that closes it.
    * 
    */
   private void showPopup()
   {
      // Requires createPopup to have run first, because that is where endTimer is set; the timer
      // is reset here so its delay starts when the popup shows.
      popup.show();
      stopTimer();
      endTimer.setDelay(INITIAL_DELAY);
      endTimer.setRepeats(false);
      endTimer.start();
   }

   /**
    * Create the JPanel, fill it with info, and make the popup object.
    * 
    * @param text - tool tip text
    * 
    */
   private Popup createPopup(final String text, final int x, final int y)
   {
      // Stops the previous end timer before it is replaced, so a leftover timer cannot hide the
      // new popup.
      stopTimer();
      endTimer = new Timer(INITIAL_DELAY, actionEvent -> {
         // While the pointer is inside the popup, the timer just stops and the popup stays up; the
         // exit listener then closes it when the pointer leaves.
         if (popup != null && popupContainsMouse)
         {
            stopTimer();
            return;
         }
         if (popup != null && actionEvent != null)
         {
            popup.hide();
            popup = null;
         }
      });

      contentPanel = new JPanel(new MigLayout("inset 2 2 0 2"));
      contentPanel.setBackground(new Color(0, 0, 0, 0));
      setInfoIntoPanel(text, getCellTitle());

      final HudFrame hudFrame = HudFrame.getVisualRepresentation(contentPanel, x, y);

      final Point popupLoc = ILFrame.getLocationForPopup(x, y, hudFrame.getContentPane().getSize());
      // Shifted 5 pixels left and 15 pixels up from the location that getLocationForPopup returns.
      Popup newPopup = factory.getPopup(this, hudFrame.getContentPane(), popupLoc.x - 5, popupLoc.y - 15);

      try
      {
         JRootPane rp = hudFrame.getContentPane().getRootPane();

         parentContainer = rp.getParent();

         // Close the popup when the mouse leaves it.
         parentContainer.removeMouseListener(exitListener);
         // Removing the listener first keeps it registered only once when the same window is
         // reused.
         parentContainer.addMouseListener(exitListener);
         TransparencyUtil.setWindowOpaque((Window) parentContainer, false);

      }
      catch (final NullPointerException npe)
      {
         // If the root pane or its parent is missing, or the parent is not a Window, the popup is
         // still returned but may lack the exit listener and transparency; only the exception's
         // message is printed.
         printExeption(npe);
      }
      catch (final ClassCastException cce)
      {
         printExeption(cce);
      }
      return newPopup;
   }

   // Prints the message of a caught exception
   private void printExeption(final Exception ex)
   {
      StringOut.println(ex.getLocalizedMessage());
   }

   /**
    * Sets the cell info into a panel.
    * 
    * @param text - tool tip text
    * 
    */
   private void setInfoIntoPanel(final String text, final String cellTitle)
   {
      if (contentPanel != null)
      {

         // Figure out the font stuff.
         final Color fg = contentPanel.getForeground();
         final Font font = LAFSettings.getThemeFont();

         // Put a title on the panel.
         CustomTitle customTitle = new CustomTitle(new ShelfTitleAdapter(cellTitle));
         customTitle.setTitleColor(fg);
         customTitle.setAlpha(1.0f);
         customTitle.setFont(font);
         // The title spans the whole row, is at least 100 pixels wide, and sits above the
         // parameter lines.
         contentPanel.add(customTitle, "center, w min:100, span, wrap");

         // The subclass splits the comma-joined text into entries. Component entries are added as
         // they are, and other entries become trimmed labels; each goes on its own row with the
         // panel's foreground color and the theme font.
         final List<Object> lines = splitParametersForPopupTooltip(text);

         // Add all of the parameter lines to the JPanel.
         for (final Object param : lines)
         {
            Component paramLabel = null;
            if (param instanceof Component)
            {
               paramLabel = (Component) param;
            }
            else
            {
               paramLabel = new JLabel(param.toString().trim());
            }

            // Format the labels.
            paramLabel.setForeground(fg);
            paramLabel.setFont(font);
            contentPanel.add(paramLabel, "center, wrap");
         }
      }
   }

   private void stopTimer()
   {
      if (endTimer != null)
         endTimer.stop();
   }

   /**
    * Closes the popup when the mouse leaves it.
    */
   protected class PopupExitListener implements MouseListener
   {

      /**
       * Implements mouseReleased from MouseListener interface
       */
      public void mouseReleased(final MouseEvent e)
      {

      }

      /**
       * Implements mousePressed from MouseListener interface
       */
      public void mousePressed(final MouseEvent e)
      {

      }

      /**
       * Implements mouseExited from MouseListener interface
       */
      public void mouseExited(final MouseEvent e)
      {
         // Leaving the popup window hides the popup, because the exit point then lies outside that
         // window.
         maybeClosePopupAfterExit(e);
      }

      /**
       * Implements mouseEntered from MouseListener interface
       */
      public void mouseEntered(final MouseEvent e)
      {

      }

      /**
       * Implements mouseClicked from MouseListener interface
       */
      public void mouseClicked(final MouseEvent e)
      {

      }

   }

}
