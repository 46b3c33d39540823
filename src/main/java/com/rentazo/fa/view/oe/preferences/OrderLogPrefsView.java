/*
 * Builds a preferences panel for the order log: checkboxes pick which numeric order status IDs are
 * logged, one or two date buttons set the history range, and one checkbox puts new entries at the
 * top. initComponents reads these settings from an OrderEntryDefaults, fills and lays out the
 * controls and wires the date buttons to a calendar dialog; saveTo later writes the controls back
 * under the same keys. The status list is stored as a comma-separated string of IDs, split by
 * parseStatus and rebuilt with delimitAppend. The text of each date button is itself the stored
 * date, normalized by getHistory, so initComponents should run before saveTo.
 */
package com.rentazo.fa.view.oe.preferences;

import com.rentazo.fa.data.oe.OEFieldDateTime;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.view.DateTimeDialog;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.oe.OEAccountTabbedFrame;
import com.rentazo.fa.view.oe.OEPositionsFrame;
import com.rentazo.util.NCalendar;
import com.rentazo.util.StringOut;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.wonderly.awt.Packer;

public class OrderLogPrefsView extends View
{
   /**
    * Separator used both when splitting the stored status string and when rebuilding it, so load
    * and save agree on the format.
    */
   protected static final String COMMA_STRING = ",";
   JPanel orderLogPanel = new JPanel();

   JCheckBox cbStatusConfirmed = new JCheckBox();
   JCheckBox cbStatusCancelPending = new JCheckBox();
   JCheckBox cbStatusReplacePending = new JCheckBox();
   JCheckBox cbStatusPartial = new JCheckBox();
   JCheckBox cbStatusExecuted = new JCheckBox();
   JCheckBox cbStatusChanged = new JCheckBox();
   JCheckBox cbStatusCanceled = new JCheckBox();
   JCheckBox cbStatusExpired = new JCheckBox();
   JCheckBox cbStatusRejected = new JCheckBox();
   JCheckBox cbStatusAcknowledged = new JCheckBox();
   JCheckBox cbStatusSent = new JCheckBox();
   JCheckBox cbStatusCancelSent = new JCheckBox();
   JCheckBox cbStatusReplaceSent = new JCheckBox();
   JCheckBox cbStatusHeld = new JCheckBox();
   JCheckBox cbStatusRestate = new JCheckBox();
   JCheckBox cbStatusDoneForDay = new JCheckBox();
   JCheckBox cbOrderLogTopDownEntries = new JCheckBox();   
   
   /**
    * The label of each history button holds the chosen date (or the today label); saveTo and the
    * calendar dialog both read it back from here rather than from a separate field.
    */
   JButton jbHistoryStart = new JButton();
   JButton jbHistoryEnd = new JButton();

   /**
    * Its runtime type picks the layout in initComponents and it supplies the owner frame for the
    * calendar dialog.
    */
   protected ILFrame parent = null;

   public OrderLogPrefsView(ILFrame parent)
   {
      this.parent = parent;
   }

   /**
    * StringTokenizer skips empty tokens, so an empty string gives an empty list and "3,,5" gives
    * [3, 5]; a token that is not a plain integer, such as " 3" with a space, makes Integer.valueOf
    * throw NumberFormatException, which initGUI catches.
    */
   private List<Integer> parseStatus(String logstatus)
   {
     List<Integer> statusIDs = new Vector<Integer>();
     StringTokenizer st = new StringTokenizer(logstatus, COMMA_STRING);
     while (st.hasMoreTokens())
     {
       statusIDs.add(Integer.valueOf(st.nextToken()));
     }
     return statusIDs;
   }

   private boolean statusContains(List<Integer> vect, int id)
   {
     // The id is boxed and List.contains compares with equals, so matching works by value even for
     // large IDs such as 65114 that are outside the Integer cache.
     Integer status = id;
     return vect.contains(status);
   }

   public void initComponents(final OrderEntryDefaults defaults) throws Exception
   {
     // Comma-separated status IDs, for example "3,6,13"; each checkbox below is ticked when its ID
     // appears in this list.
     String logstatus = defaults.getProperty(null, "oe.key.order.entry.log"); //may be empty

    // Any exception from this parse leaves the view unbuilt, because everything after it is
    // skipped and initGUI only prints the exception.
    List<Integer> statusIDs = parseStatus(logstatus);

    cbStatusSent.setText(OrderEntryStrings.STATUS_SENT);
    cbStatusSent.setSelected(statusContains(statusIDs, 1));
    cbStatusCancelSent.setText(OrderEntryStrings.STATUS_CANCEL);
    cbStatusCancelSent.setSelected(statusContains(statusIDs, 4));
    cbStatusReplaceSent.setText(OrderEntryStrings.STATUS_REPLACESENT);
    cbStatusReplaceSent.setSelected(statusContains(statusIDs, 9));
    cbStatusAcknowledged.setText(OrderEntryStrings.STATUS_ACKNOWLEDGED);
    cbStatusAcknowledged.setSelected(statusContains(statusIDs, 2));
    cbStatusConfirmed.setText(OrderEntryStrings.STATUS_CONFIRMED);
    cbStatusConfirmed.setSelected(statusContains(statusIDs, 3));
    cbStatusCancelPending.setText(OrderEntryStrings.STATUS_CANCELPENDING);
    cbStatusCancelPending.setSelected(statusContains(statusIDs, 5));
    cbStatusReplacePending.setText(OrderEntryStrings.STATUS_REPLACEACK);
    cbStatusReplacePending.setSelected(statusContains(statusIDs, 10));
    cbStatusExecuted.setText(OrderEntryStrings.STATUS_EXECUTED);
    cbStatusExecuted.setSelected(statusContains(statusIDs, 12));
    cbStatusPartial.setText(OrderEntryStrings.STATUS_PARTIAL);
    cbStatusPartial.setSelected(statusContains(statusIDs, 99));
    // Only ID 11 is checked here, although saveTo writes both 11 and 15 for this box; the same
    // holds for Canceled, loaded from 6 but saved as 6 and 13.
    cbStatusChanged.setText(OrderEntryStrings.STATUS_REPLACED);
    cbStatusChanged.setSelected(statusContains(statusIDs, 11));
    cbStatusCanceled.setText(OrderEntryStrings.STATUS_CANCELED);
    cbStatusCanceled.setSelected(statusContains(statusIDs, 6));
    cbStatusRejected.setText(OrderEntryStrings.STATUS_REJECTED);
    cbStatusRejected.setSelected(statusContains(statusIDs, 14));
    cbStatusHeld.setText(OrderEntryStrings.STATUS_HELD);
    cbStatusHeld.setSelected(statusContains(statusIDs, 65114));
    cbStatusRestate.setText(OrderEntryStrings.STATUS_RESTATE);
    cbStatusRestate.setSelected(statusContains(statusIDs, 25));
    cbStatusDoneForDay.setText(OrderEntryStrings.STATUS_DONE_FOR_DAY);
    cbStatusDoneForDay.setSelected(statusContains(statusIDs, 22));
    // Button text comes straight from the stored property, so whatever was saved, a formatted date
    // or the today label, is shown as is.
    jbHistoryStart.setText(defaults.getProperty(null, "oe.key.history.log.start.date"));
    jbHistoryEnd.setText(defaults.getProperty(null, "oe.key.history.log.end.date"));
   cbOrderLogTopDownEntries.setText(OrderEntryStrings.resourceHandler.getString("label.order.log.new.entries.at.top"));
   cbOrderLogTopDownEntries.setSelected(defaults.getBooleanProperty(null, "order.log.new.entries.at.top", false));
   
    JPanel sentStatiPanel = new JPanel();
    // Zero rows with three columns lets GridLayout add as many rows as needed, three checkboxes
    // per row: one row here and four rows for the twelve inbound boxes.
    sentStatiPanel.setLayout(new GridLayout(0,3));
    sentStatiPanel.add(cbStatusSent);
    sentStatiPanel.add(cbStatusCancelSent);
    sentStatiPanel.add(cbStatusReplaceSent);
    sentStatiPanel.setBorder(ViewDefaults.
          getTitleBorder(OrderEntryStrings.resourceHandler.getString("label.order.log.status.outbound"),0,0));

    JPanel receivedStatiPanel = new JPanel();
    receivedStatiPanel.setLayout(new GridLayout(0,3));
    receivedStatiPanel.add(cbStatusAcknowledged);
    receivedStatiPanel.add(cbStatusConfirmed);
    receivedStatiPanel.add(cbStatusCancelPending);
    receivedStatiPanel.add(cbStatusReplacePending);
    receivedStatiPanel.add(cbStatusExecuted);
    receivedStatiPanel.add(cbStatusPartial);
    receivedStatiPanel.add(cbStatusChanged);
    receivedStatiPanel.add(cbStatusCanceled);
    receivedStatiPanel.add(cbStatusRejected);
    receivedStatiPanel.add(cbStatusHeld);
    receivedStatiPanel.add(cbStatusRestate);
    receivedStatiPanel.add(cbStatusDoneForDay);
    receivedStatiPanel.setBorder(ViewDefaults.
          getTitleBorder(OrderEntryStrings.resourceHandler.getString("label.order.log.status.inbound"),0,0));

    // An OEAccountTabbedFrame parent shows a single history date: only the start button is added
    // and the border title key is "label.history.log.day" instead of "label.history.log.days".
    boolean isPlus = parent instanceof OEAccountTabbedFrame; // no [start/end]

    JPanel historyButtonsBox = new JPanel();
    historyButtonsBox.setLayout(new BoxLayout(historyButtonsBox, BoxLayout.X_AXIS));
    historyButtonsBox.add(Box.createHorizontalGlue());
    if (isPlus)
    {
      historyButtonsBox.add(new JLabel(OrderEntryStrings.resourceHandler.getString("label.history.log.date")));
      historyButtonsBox.add(jbHistoryStart);
    }
    else
    {
      historyButtonsBox.add(new JLabel(OrderEntryStrings.resourceHandler.getString("label.history.log.start")));
      historyButtonsBox.add(jbHistoryStart);
      historyButtonsBox.add(Box.createHorizontalStrut(50));
      historyButtonsBox.add(new JLabel(OrderEntryStrings.resourceHandler.getString("label.history.log.end")));
      historyButtonsBox.add(jbHistoryEnd);
    }
    historyButtonsBox.add(Box.createHorizontalStrut(10));
    historyButtonsBox.add(new JLabel("Note: Changes do not take effect until after manual refresh"));
    historyButtonsBox.add(Box.createHorizontalGlue());

    JPanel historyButtons = new JPanel();
    historyButtons.setLayout(new BorderLayout());
    historyButtons.add(historyButtonsBox, BorderLayout.NORTH);
    // Appending "s" to the key only when isPlus is false picks the plural title for the two-button
    // start/end layout.
    historyButtons.setBorder(ViewDefaults.getTitleBorder(OrderEntryStrings.resourceHandler.getString("label.history.log.day" + (isPlus ? "" : "s")), 0, 0));

    JPanel atTopPanel = new JPanel();
    atTopPanel.setLayout(new BorderLayout());
    atTopPanel.add(cbOrderLogTopDownEntries, BorderLayout.NORTH);
    atTopPanel.setBorder(ViewDefaults.
          getTitleBorder(null/*no title for this one*/,0,0));

    JPanel allPanel = new JPanel();
    Packer packer = new Packer(allPanel);
    // For an OEPositionsFrame parent none of the four panels is added, leaving only the glue; the
    // controls are still filled, so saveTo writes back the loaded values unchanged.
    if (!(parent instanceof OEPositionsFrame)) 
    {
       packer.add(sentStatiPanel).gridx(0).gridy(0).fillx();
       packer.add(receivedStatiPanel).gridx(0).gridy(1).fillx();
       packer.add(historyButtons).gridx(0).gridy(2).fillx();
       packer.add(atTopPanel).gridx(0).gridy(3).fillx();
    }
    // Glue in row 4 takes the spare vertical space so the panels above stay packed at the top.
    packer.add(Box.createVerticalGlue()).gridx(0).gridy(4).fillboth();

    this.setLayout(new BorderLayout());
    this.add(allPanel, BorderLayout.CENTER);

    this.setName(OrderEntryStrings.TAB_ORDER_LOG_STRING);

    this.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

    // Both buttons share one handler; calendarActionPerformed tells them apart through the event
    // source and writes the result back onto that same button.
    jbHistoryStart.addActionListener
      (new ActionListener()
       {
      public void actionPerformed(ActionEvent e) {calendarActionPerformed(e);}
       }
      );

    jbHistoryEnd.addActionListener
      (
       new ActionListener()
       {
      public void actionPerformed(ActionEvent e) {calendarActionPerformed(e);}
       }
      );

      // Gives each control a fixed component name; this runs after layout and listener setup but
      // does not depend on them.
      setComponentNames();
   }

   private void setComponentNames()
   {
      cbStatusConfirmed.setName("order.log.pref.cb.status.confirmed");
      cbStatusCancelPending.setName("order.log.pref.cb.status.pending.cancel");
      cbStatusReplacePending.setName("order.log.pref.cb.status.pending.replace");
      cbStatusPartial.setName("order.log.pref.cb.status.partial");
      cbStatusExecuted.setName("order.log.pref.cb.status.executed");
      cbStatusChanged.setName("order.log.pref.cb.status.changed");
      cbStatusCanceled.setName("order.log.pref.cb.status.canceled");
      cbStatusExpired.setName("order.log.pref.cb.status.expired");
      cbStatusRejected.setName("order.log.pref.cb.status.rejected");
      cbStatusAcknowledged.setName("order.log.pref.cb.status.acknowledged");
      cbStatusSent.setName("order.log.pref.cb.status.sent");
      cbStatusCancelSent.setName("order.log.pref.cb.status.sent.cancel");
      cbStatusReplaceSent.setName("order.log.pref.cb.status.sent.replace");
      cbStatusHeld.setName("order.log.pref.cb.status.held");
      cbStatusRestate.setName("order.log.pref.cb.status.restate");
      cbStatusDoneForDay.setName("order.log.pref.cb.status.doneforday");
      jbHistoryStart.setName("order.log.pref.button.start");
      jbHistoryEnd.setName("order.log.pref.button.end");
      cbOrderLogTopDownEntries.setName("order.log.checkbox.top.down.entries");
   }

   /**
    * Called from the button listeners with an ActionEvent, so the non-mouse branch runs there: the
    * dialog opens at the button's screen location, preset to the date parsed from the button's
    * text.
    */
   public void calendarActionPerformed( AWTEvent e )
   {
     DateTimeDialog cd;
     if ( e instanceof MouseEvent )
     {
       // A mouse point is relative to the clicked component, so the button's screen location is
       // added to get screen coordinates; for example a click at (5, 8) on a button at (300, 200)
       // opens the dialog at (305, 208).
       Point point = ((MouseEvent)e).getPoint();
       // Adjust by screen coords
       Object obj = e.getSource();
       if ( obj instanceof JButton )
       {
         Point screenPoint = ((JButton)obj).getLocationOnScreen();
         point.x += screenPoint.x;
         point.y += screenPoint.y;
         cd = new DateTimeDialog(parent.getFrame(), getHistoryGC(((JButton)obj).getText()), new Point(point.x, point.y), true, false, false );
       }
       else
       {
         cd = new DateTimeDialog(parent.getFrame(), new NCalendar(), new Point(point.x, point.y), true, false, false );
       }
     }
     else
     {
       Object obj = e.getSource();
       if ( obj instanceof JButton )
       {
         Point screenPoint = ((JButton)obj).getLocationOnScreen();
         cd = new DateTimeDialog(parent.getFrame(), getHistoryGC(((JButton)obj).getText()), new Point(screenPoint.x, screenPoint.y), true, false, false );
       }
       else
       {
         // With a source that is not a button there is no date to preset, so the dialog is built
         // from the parent alone.
         cd = new DateTimeDialog(parent);
       }
     }
     cd.setVisible(true);
     DateFormat df = DateFormat.getDateInstance();
     // Only when the dialog reports button action 1 is the selected date formatted and written
     // back; any other result leaves the button text as it was.
     if (cd.getButtonAction()==1)
     {
       Object obj = e.getSource();
       if ( obj instanceof JButton )
       {
          ((JButton)obj).setText(getHistory(df.format(cd.getSelectedDate())));
       }
     }
     // The dialog is released here after its result has been read.
     cd.dispose();
   }

   private GregorianCalendar getHistoryGC(String sDate)
   {
     // If the text does not parse, for example when it is the today label, the calendar is
     // returned as NCalendar constructed it.
     GregorianCalendar gc = new NCalendar();
     try
     {
       // Uses the default-locale date format, the same one used to format dates onto the buttons,
       // so the text written by calendarActionPerformed parses back here.
       DateFormat df = DateFormat.getDateInstance();
       Date date = df.parse((sDate));
       gc.setTime(date);
     }
     catch (ParseException e)
     {
     }
     return gc;
   }

   private String getHistory(String sDate)
   {
     try
     {
       DateFormat df = DateFormat.getDateInstance();
       OEFieldDateTime history = new OEFieldDateTime(df.parse((sDate)));
       // A parsed date that is today or later than now becomes the today label; an earlier date
       // keeps its text as given.
       if ((history.isToday()) || (history.compareTo(new OEFieldDateTime(System.currentTimeMillis()))>0))
       {
         sDate = OrderEntryStrings.LABEL_TODAY;
       }
     }
     catch (ParseException pe)
     {
       // Text that does not parse as a date always ends up as the today label, so the value saved
       // is either a past formatted date or that label.
       if (!sDate.equals(OrderEntryStrings.LABEL_TODAY))
       {
         sDate = OrderEntryStrings.LABEL_TODAY;
       }
     }
     return sDate;
   }


   /**
    * Adds the delimiter only when the string already has content, so there is no leading comma: ""
    * with "3" gives "3", then with "5" gives "3,5".
    */
   private String delimitAppend(String oldStr, String newStr, String del)
   {
      String retStr = oldStr;
      if (retStr.length() > 0)
      {
         retStr = retStr.concat(del);
      }
      return retStr.concat(newStr);
   }

   public OrderEntryDefaults saveTo(OrderEntryDefaults defaults)
   {

   // IDs are appended in the order of the checks below, not in screen order; with Confirmed and
   // Canceled ticked the result is "3,6,13", and with nothing ticked it is the empty string, which
   // parseStatus reads back as no statuses.
   String scratch = "";
   if (cbStatusConfirmed.isSelected())
    scratch = delimitAppend(scratch, String.valueOf(3), COMMA_STRING);

   if (cbStatusCancelPending.isSelected())
    scratch = delimitAppend(scratch, String.valueOf(5), COMMA_STRING);

   if (cbStatusReplacePending.isSelected())
    scratch = delimitAppend(scratch, String.valueOf(10), COMMA_STRING);

   if (cbStatusExecuted.isSelected())
    scratch = delimitAppend(scratch, String.valueOf(12), COMMA_STRING);

   if (cbStatusPartial.isSelected())
    scratch = delimitAppend(scratch, String.valueOf(99), COMMA_STRING);

   // One checkbox stands for two IDs, 11 and 15, so both are written when it is ticked.
   if (cbStatusChanged.isSelected())
   {
    scratch = delimitAppend(scratch, String.valueOf(11), COMMA_STRING);
    scratch = delimitAppend(scratch, String.valueOf(15), COMMA_STRING);
   }

   if (cbStatusCanceled.isSelected())
   {
    scratch = delimitAppend(scratch, String.valueOf(6), COMMA_STRING);
    scratch = delimitAppend(scratch, String.valueOf(13), COMMA_STRING);
   }

   if (cbStatusRejected.isSelected())
      scratch = delimitAppend(scratch, String.valueOf(14), COMMA_STRING);

   if (cbStatusAcknowledged.isSelected())
    scratch = delimitAppend(scratch, String.valueOf(2), COMMA_STRING);

   if (cbStatusSent.isSelected())
      scratch = delimitAppend(scratch, String.valueOf(1), COMMA_STRING);

   if (cbStatusCancelSent.isSelected())
      scratch = delimitAppend(scratch, String.valueOf(4), COMMA_STRING);

   if (cbStatusReplaceSent.isSelected())
      scratch = delimitAppend(scratch, String.valueOf(9), COMMA_STRING);

   if (cbStatusHeld.isSelected())
      scratch = delimitAppend(scratch, String.valueOf(65114), COMMA_STRING);

   if (cbStatusRestate.isSelected())
     scratch = delimitAppend(scratch, String.valueOf(25), COMMA_STRING);

   if (cbStatusDoneForDay.isSelected())
     scratch = delimitAppend(scratch, String.valueOf(22), COMMA_STRING);

      defaults.setProperty(null, "oe.key.order.entry.log", scratch);
    // This key is written as "false" on every save, whatever the controls show.
    defaults.setProperty(null, "position.view.treat.sell.without.as.short",
      "false");
    // Button text passes through getHistory again, so a future date picked or stored is saved as
    // the today label.
    defaults.setProperty(null, "oe.key.history.log.start.date", getHistory(jbHistoryStart.getText()));
    defaults.setProperty(null, "oe.key.history.log.end.date", getHistory(jbHistoryEnd.getText()));

    defaults.setProperty(null, "order.log.new.entries.at.top", String.valueOf(cbOrderLogTopDownEntries.isSelected()) );

    // Returns the same object it was given, now holding the updated properties.
    return defaults;
  }

  /**
   * Wraps initComponents so any failure is printed instead of thrown; the view may then be left
   * partly built.
   */
  public void initGUI(OrderEntryDefaults defaults)
  {
    try
    {
      initComponents(defaults);
    }
    catch (Exception e)
    {
      StringOut.printException(e);
    }
  }

  /**
   * Shows the panel in a plain ILFrame using the defaults from OESettingsData.
   */
  public static void main(String[] args)
  {
    ILFrame frame = new ILFrame();
    OrderLogPrefsView view = new OrderLogPrefsView(frame);

    OrderEntryDefaults defaults = null;

    defaults = OESettingsData.getDefaults();

    view.initGUI(defaults);

    frame.getContentPane().setLayout(new BorderLayout());
    frame.getContentPane().add(view, BorderLayout.CENTER);
    frame.pack();
    frame.setVisible(true);
  }
}
