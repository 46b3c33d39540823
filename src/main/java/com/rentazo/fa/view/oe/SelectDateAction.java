/*
 * Lets the user pick a start date for the order history log in an account frame, but only while
 * connected to the order-entry server. The frame is taken from setMMParentView, or else looked up
 * once from the root frame and then kept. For a tabbed account frame, a date dialog opens near the
 * button that fired the action. When the dialog reports action 1, the date is stored as the
 * frame's history start date and applied, and order data is requested again. Focus then goes back
 * to the frame.
 */
package com.rentazo.fa.view.oe;

import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.data.tm.query.parameters.QueryParameters;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.DateTimeDialog;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.ViewAction;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.NCalendar;

import java.awt.AWTEvent;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.swing.JButton;

public class SelectDateAction extends ViewAction
{
   private static final long serialVersionUID = 575780515804315657L;
   protected static ResourceHandler helpBundle = ResourceManager.getResourceHandler(
      "com.rentazo.fa.resources.HelpBundle", IdeaLinkResourceLocationIdentifier
         .getResourceLocationIdentifier());
   protected OEAccountFrame tabbedFrame = null;

   public void setMMParentView(OEAccountFrame tabbedFrame)
   {
      this.tabbedFrame = tabbedFrame;

   }

   /**
    * The event is not used; the result is the root ILFrame when it is an OEAccountFrame, or null
    * otherwise.
    */
   protected OEAccountFrame findAccountFrame(ActionEvent e)
   {
      OEAccountFrame foundAccountFrame = null;
      ILFrame container = getRootILFrame();
      if (container instanceof OEAccountFrame) {
         foundAccountFrame = (OEAccountFrame) container;
      }
      return foundAccountFrame;
   }


   public void actionPerformed(ActionEvent e)
   {
      if (OEServerConnection.isConnected()) {
         if (tabbedFrame == null) {
            // Kept in the field, so later events reuse this frame without looking it up again.
            tabbedFrame = findAccountFrame(e);
         }
         if (tabbedFrame != null) {
            if (tabbedFrame instanceof OEAccountTabbedFrame) {
                OEAccountTabbedFrame atFrame = (OEAccountTabbedFrame) tabbedFrame;
               calendarActionPerformed(atFrame, e);
               // Runs after the dialog is closed, so any new history range is already in place
               // when data is requested.
               tabbedFrame.requestOrderData();

            }
            //make sure widget that was previously focused, gets focus
            tabbedFrame.setInitialFocus();

         }
      }
   }

   public void calendarActionPerformed(ILFrame parentFrame, AWTEvent e)
   {
      // Preselects the stored start date, or today's date when none is stored or it cannot be
      // parsed. The dialog is placed by what fired the action: for a button, a mouse click uses
      // the click point moved into screen coordinates, and other events use the button's screen
      // corner. Defaults are read from the tabbedFrame field, not from parentFrame.
      DateTimeDialog cd;

      String dateText = "";

      if (tabbedFrame instanceof OEAccountTabbedFrame) {
         OEAccountTabbedFrame atFrame = (OEAccountTabbedFrame) tabbedFrame;
         OrderEntryDefaults defaults = atFrame.getDefaults();
         dateText = defaults.getProperty(null, "oe.key.history.log.start.date", dateText);
      }

      if (e instanceof MouseEvent) {
         Point point = ((MouseEvent) e).getPoint();
         Object obj = e.getSource(); /* MMButton,JButton,JMenuItem*/
         if (obj instanceof JButton) {
            Point screenPoint = ((JButton) obj).getLocationOnScreen();
            // The click point is relative to the button, so the button's screen origin is added; a
            // click at (5, 3) on a button at (100, 200) places the dialog at (105, 203).
            point.x += screenPoint.x;
            point.y += screenPoint.y;

            cd = new DateTimeDialog(parentFrame.getFrame(), getHistoryGC(dateText),
               new Point(point.x, point.y), true, false, false);
         } else {
            cd = new DateTimeDialog(parentFrame.getFrame(), new NCalendar(), new Point(point.x, point.y), true,
               false, false);
         }
      } else {
         Object obj = e.getSource(); /* MMButton,JButton,JMenuItem*/
         if (obj instanceof JButton) {
            Point screenPoint = ((JButton) obj).getLocationOnScreen();

            cd = new DateTimeDialog(parentFrame.getFrame(), getHistoryGC(dateText), new Point(screenPoint.x,
               screenPoint.y), true, false, false);
         } else {
            cd = new DateTimeDialog(parentFrame); // creates a calendar using the current date in the selected time zone
         }
      }


      cd.setVisible(true); // display the calendar
      DateFormat df = DateFormat.getDateInstance(); // returns a default instance of Date format

      // The chosen date is formatted with the default date format and then made readable, and this
      // text is what gets stored.
      dateText = QueryParameters.getReadableDate(df.format(cd.getSelectedDate()));
      if (cd.getButtonAction() == 1) {
         setHistoryRange(tabbedFrame, dateText);
      }
      cd.dispose();
   }

   /**
    * Writes the text under the history start-date key and hands the updated defaults to the frame;
    * frames that are not tabbed are left unchanged.
    */
   public static void setHistoryRange(OEAccountFrame tabbedFrame, String dateText)
   {
      if (tabbedFrame instanceof OEAccountTabbedFrame) {
         OEAccountTabbedFrame atFrame = (OEAccountTabbedFrame) tabbedFrame;
         OrderEntryDefaults defaults = atFrame.getDefaults();
         defaults.setProperty(null, "oe.key.history.log.start.date", dateText);
         atFrame.setHistoryRange(defaults);
      }
   }

   /**
    * Parses with the default locale date format.
    */
   private GregorianCalendar getHistoryGC(String sDate)
   {
      GregorianCalendar gc = new NCalendar();
      try {
         DateFormat df = DateFormat.getDateInstance();
         Date date = df.parse(sDate);
         gc.setTime(date);
      }
      catch (ParseException pe) {
         // will use a current date,no date has been selected
      }
      return gc;
   }
}
