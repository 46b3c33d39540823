/*
 * Abstract base for the launch bar window: subclasses supply its colors, translucency, drop
 * handling and network manager, while this class passes constructor arguments through to MainFrame
 * and adds order trace-route logging. logTraceRoute stamps send and market actions of a single
 * tracking message id with a client time entry, and when the message's user matches the current OE
 * user it copies selected fields into a new message sent to the server. With OE debugging on,
 * privateLogTraceRoute then prints each stamp of the message in sorted order with the gap to the
 * previous one, followed by round-trip and total times.
 */
package com.rentazo.fa.view.launchbar;

import com.rentazo.fa.data.oe.OEDebug;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldAction;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageFactory;
import com.rentazo.fa.data.oe.OEServerConnectionImpl;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.view.DockingState;
import com.rentazo.fa.view.MainFrame;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.networkmanager.NetworkManagerFrame;
import com.rentazo.fa.view.toolbar.ShelfButton;
import com.rentazo.util.StringOut;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.bouncycastle.util.Strings;

public abstract class LaunchBar extends MainFrame {

  /**
   * prefix of the trace route log lines
   */
  static final String HEADER = "oe_trace:";

  public LaunchBar() {
    super();
  }

  public LaunchBar(final boolean doMDI) {
    super(doMDI);
  }

  public LaunchBar(final Set<DockingState> initDockingState) {
    super(initDockingState);
  }

  public LaunchBar(final String title, final int w, final int h, final Set<DockingState> initDockingState) {
    super(title, w, h, initDockingState);
  }

  public LaunchBar(final String title, final int w, final int h) {
    super(title, w, h);
  }

  public LaunchBar(final String title) {
    super(title);
  }

  /**
   * Black-and-white launcher icons are used exactly when the look-and-feel settings say icons are
   * not colored.
   */
  public static boolean shouldUseBWImage() {
    return !LAFSettings.isLauncherIconsColored();
  }

  public abstract void readHelpURL();

  public abstract void reloadColors();

  /**
   * adds verbiage to the tool bar if running on a TSE server
   */
  public abstract void addTSEVerbiage();

  /**
   * @return the alpha level of the launch bar background
   */
  public abstract float getAlphaLevel();

  public abstract boolean isWindowOnTop();

  /**
   * @return boolean representing whether or not the launch bar window should
   * use translucent backgrounds
   */
  public abstract boolean isWindowEffectsEnabled();

  /**
   * method to enable or disable translucent background effects for the launch
   * bar window
   *
   * @param enable
   */
  public abstract void enableWindowEffects(boolean enable);

  public abstract void setAlphaLevel(final float alphaLevelNew);

  public abstract Color getForegroundColor();

  /**
   * @return the backgroundColor
   */
  public abstract Color getBackgroundColor();

  /**
   * method where handled external actions can be processed
   *
   * @param button
   */
  public abstract void dropHandledExternal(final ShelfButton button);

  public abstract boolean isOverLaunchBar(final Point pos);

  @Override
  public abstract Dimension getPreferredSize();

  public abstract NetworkManagerFrame getNetworkManager();

  public abstract NetworkManagerFrame initNetworkManager();

  /**
   * adds a client trace route stamp to send and market actions and, when the
   * message belongs to the current OE user, sends a trace message to the server
   *
   * @param message
   */
  protected void logTraceRoute(final OEMessage message) {
    if (message == null) {
      return;
    }

    // The tracking id starts as the message id; for id 1039 it is replaced by the value of field
    // 28421 when that field exists, so only a resulting id of 16 is stamped.
    int trackingMessageID = message.getID();
    final OEField originalMessageIdField = message.findField(28421);
    if (originalMessageIdField != null && trackingMessageID == 1039) {
      trackingMessageID = originalMessageIdField.getDataAsInt();
    }
    final OEField field = message.findField(25);
    if (field instanceof OEFieldAction && trackingMessageID == 16) {
      final int action = ((OEFieldAction) field).getInteger();
      // Only actions 1 and 3, which the log below labels SENT and MRKT, get a stamp.
      if (action == 1 || action == 3) {
        // The stamp text has the form time~CL~RT~Action=n, which privateLogTraceRoute later splits
        // on '~' into time, source, touch point and comment.
        final String trackingData = String.format("%s~CL~RT~Action=%d",
            OEServerConnectionImpl.getOEServerDateTimeBestGuess(), action);
        final OEFieldString trackingString = new OEFieldString(1792, trackingData);
        message.addField(trackingString);
        final String userName = message.getUsername();
        if (userName != null && !userName.isEmpty()) {
          final String oeUserID = OEServerConnectionImpl.getOEUserID();
          // The trace message is built and sent only when both the message user and the current OE
          // user are non-empty and equal; otherwise the stamp is still added to the message.
          if ((oeUserID != null) && !oeUserID.isEmpty() && userName.equals(oeUserID)) {
            final OEMessage traceMessage = OEMessageFactory.createOEMessage(1830);
            traceMessage.addField(field);
            traceMessage.addField(message.findField(1793));
            traceMessage.addField(message.findField(60));
            traceMessage.addField(message.findField(24));
            traceMessage.addField(message.findField(17));
            traceMessage.addField(message.findField(29));
            // Every stamp field on the message, including the one just added, is copied into the
            // trace message.
            message.findFieldsList(1792).forEach(traceMessage::addField);
            OEServerConnectionImpl.sendMessage(traceMessage);
            if (OEDebug.debug > 0) {
              privateLogTraceRoute(message);
            }
          }
        }
      }
    }
  }

  private int getAction(final OrderMessage message) {
    // Returns -1 when the message has no action field.
    int action = -1;
    final OEField field = message.findField(25);
    if (field instanceof OEFieldAction) {
      action = ((OEFieldAction) field).getInteger();
    }
    return action;
  }

  private String differenceString(final Long value1, final Long value2) {
    Long gap = null;
    if (value1 != null && value2 != null) {
      gap = value1 - value2;
    }
    // Either value null gives " ? "; 1400 and 1000 give "400".
    return (gap != null) ? gap.toString() : " ? ";
  }

  private String getActionString(final OEMessage message) {
    String action = "OTHR";
    // Action 3 reads MRKT, 1 reads SENT and any other value, including a missing action, OTHR.
    if (getAction(message) == 3) {
      action = "MRKT";
    } else if (getAction(message) == 1) {
      action = "SENT";
    }
    return action;
  }

  private String getTraceRoutePart(final String[] tRPart, final int index) {
    String value = "";
    // Returns an empty string when the stamp has fewer parts than the index needs.
    if (tRPart.length > index) {
      value = tRPart[index];
    }
    return value;
  }

  private void privateLogTraceRoute(final OEMessage message) {

    String action;
    String orderId;
    Long sent = null;
    Long market = null;
    long gap;
    String timeMil;
    long timeMilLong;
    String gapStr;

    if (message != null) {
      orderId = message.getString(253);
      action = getActionString(message);

      final List<OEField> traceRouteList = message.findFieldsList(1792);
      // Sorting is by stamp text, so stamps whose time parts have the same digit count come out in
      // time order.
      Collections.sort(traceRouteList, (s1, s2) -> s1.getDisplayString().compareTo(s2.getDisplayString()));
      Long first = null;
      Long previous = null;
      timeMilLong = 0L;
      timeMil = "";
      for (final OEField traceRouteField : traceRouteList) {
        final String[] traceRouteParts = Strings.split(traceRouteField.getDisplayString(), '~');

        timeMil = traceRouteParts.length > 0 ? traceRouteParts[0] : "";
        if (timeMil != null && !timeMil.isEmpty()) {
          // A stamp with an empty time part keeps the last parsed time, giving it a gap of 0.
          timeMilLong = Long.parseLong(timeMil);
          if (first == null) {
            first = timeMilLong;
            previous = timeMilLong;
          }
        }

        final String source = getTraceRoutePart(traceRouteParts, 1);
        final String touch = getTraceRoutePart(traceRouteParts, 2);
        final String comment = getTraceRoutePart(traceRouteParts, 3);

        // Each line's gap is measured from the previous stamp, so the first stamp's gap is 0.
        gap = timeMilLong - previous;
        StringOut.println(HEADER + action + ":" + orderId + "|SRC:" + source + " REF:" + touch + "|MILLISEC:" + timeMil + "|GAP " + gap + "|" + comment);
        previous = timeMilLong;

        if (source != null && !source.isEmpty()) {
          // Client stamps with touch point ST mark the send time and RT the market time; a later
          // match overwrites an earlier one.
          if (source.startsWith("CL")) {
            if (touch != null && !touch.isEmpty()) {
              if (touch.startsWith("ST")) {
                sent = timeMilLong;
              } else if (touch.startsWith("RT")) {
                market = timeMilLong;
              }
            }
          }
        }
      }

      // Round trip is market minus send time: stamps 1000~CL~ST, 1250~SV~X and 1400~CL~RT print
      // gaps 0, 250 and 150, a round trip of 400 and a total of 400.
      gapStr = differenceString(market, sent);
      StringOut.println(HEADER + action + ":" + orderId + "|Round Trip:" + gapStr);

      // Total gap runs from the earliest to the last stamp in sorted order.
      gapStr = differenceString(previous, first);
      StringOut.println(HEADER + action + ":" + orderId + "|Total GAP:" + gapStr);

      if (OEDebug.debug > 2) {
        StringOut.println(message.toString(2));
      }
    }
  }

}
