/*
 * Handles an alert-fire message from the server. It finds the alert by ID, prints a dump of client
 * and server fields with the fire time in the local zone, and stores the new active state. It then
 * plays a sound and sends an AlertMessageEvent to a logging actor. On the Swing side it shows the
 * popup and banner and, for non-order alerts, runs the alert's action. Unknown or missing IDs only
 * print diagnostics. Shared static state is the sound resource bundle and one logging actor
 * created when the class loads.
 */
package com.rentazo.fa.view.alert;

import akka.actor.ActorRef;
import akka.actor.Props;

import com.rentazo.fa.data.SoundOptions;
import com.rentazo.fa.data.SoundOptionsGroup;
import com.rentazo.fa.data.SoundOptionsSettingsData;
import com.rentazo.fa.data.alert.Alert;
import com.rentazo.fa.data.alert.AlertCollection;
import com.rentazo.fa.data.alert.AlertFireMessage;
import com.rentazo.fa.data.alert.AlertScheme;
import com.rentazo.fa.data.alert.BasicAlertUtil;
import com.rentazo.fa.data.alert.actor.AlertPostLogActor;
import com.rentazo.fa.data.oe.OEFieldBoolean;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.tm.TMSystem;
import com.rentazo.fa.event.CycleEventManager;
import com.rentazo.fa.event.alert.AlertMessageEvent;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.resources.SoundOptionsBundle;
import com.rentazo.fa.view.InvokeSwing;
import com.rentazo.fa.view.alert.popup.FadeAlertPopupDialog;
import com.rentazo.fa.view.launchbar.AlertNotificationPanel;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.StringOut;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.nio.file.Path;
import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;

public class AlertFireUtil {

  /**
   * This bundle supplies the name of the alert sound group used when neither the alert nor its
   * scheme names a sound file.
   */
  private static ResourceHandler theSoundBundle = ResourceManager.getResourceHandler(SoundOptionsBundle.class, IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

  private static final String EOL = System.getProperty("line.separator");

  /**
   * A single actor created at class load receives every fire's event. tell is fire-and-forget, so
   * logging never blocks fireAlert.
   */
  private static ActorRef postLogActor = TMSystem.system()
                                                 .actorOf(Props.create(AlertPostLogActor.class));


  public static void fireAlert(OEMessage alertFireMessageFromServer) {

    // Field 49186 holds the alert ID. Without it, nothing is looked up and only an error line is
    // printed.
    String id = alertFireMessageFromServer.getString(49186);
    if (id != null) {
      Alert alert = AlertCollection.instance().getAlertById(id);
      if (alert != null) {
        String alertTypeStr = getAlertTypeDisplayString(alert);
        String additionalMessage = "";

        StringBuilder message = new StringBuilder("Alert Fired").append(System.lineSeparator());
        message.append("== From the client ==").append(System.lineSeparator());
        message.append("     id: " + id).append(System.lineSeparator());
        message.append("   type: " + alertTypeStr).append(System.lineSeparator());
        message.append("   name: " + alert.getName()).append(System.lineSeparator());
        message.append("== From the server ==").append(System.lineSeparator());
        message.append(alertFireMessageFromServer.toString(2));
        Long alertFireTime = alertFireMessageFromServer.getLongValue(49329);
        // Field 49329 is read as epoch milliseconds and shown in the JVM's default zone. For
        // example, 0 in a UTC zone prints 1970-01-01T00:00Z[UTC].
        Instant localFireInstant = Instant.ofEpochMilli(alertFireTime);
        ZonedDateTime localTime = ZonedDateTime.ofInstant(localFireInstant, ZoneId.systemDefault());
        message.append("Alert Fire Time: " + localTime.toString()).append(System.lineSeparator());
        message.append("== End Alert Dump ==");

        StringOut.println(message);


        //set the Active state
        OEFieldBoolean activeState = alertFireMessageFromServer.getBoolean(49199);
        // The server's active flag from field 49199 is written into the collection entry for this
        // ID.
        AlertCollection.instance().modifySingleField(activeState, id);

        //sound
        Path soundFile = alert.getSoundFile();
        // Sound precedence is the alert's own file, then its scheme's file. Failing both, the
        // type-named option from the alert sound group is used.
        if (soundFile == null) {
          AlertScheme scheme = alert.getAlertScheme();
          if (scheme != null) {
            soundFile = scheme.getSoundFile();
          }
        }

        SoundOptions soundObject;
        if (soundFile != null) {
          soundObject = new SoundOptions("OtherAlert");
          soundObject.setEnabled(true);
          soundObject.setSound(soundFile);
        } else {

          String soundGroupName = theSoundBundle.getString("ALERTTypeName");
          SoundOptionsGroup g = SoundOptionsSettingsData.getSoundGroup(soundGroupName);
          // alertTypeStr may be empty for unmatched types, and that lookup can return null.
          soundObject = g.getSoundOption(alertTypeStr);

        }
        // A null or disabled sound option leaves the fire silent.
        if (soundObject != null && soundObject.isEnabled()) {
          soundObject.playSound();
        }

        AlertFireMessage fireMessage = new AlertFireMessage(alertFireMessageFromServer);
        AlertMessageEvent event = new AlertMessageEvent(fireMessage, additionalMessage, alert.getId());

        postLogActor.tell(event, ActorRef.noSender());

        // Popup, banner and action run on the Swing thread. The lambda captures event and alert,
        // which are effectively final.
        InvokeSwing.now(() -> {
          FadeAlertPopupDialog.handleAlertPopup(event);
          AlertNotificationPanel.showBanner(true);


          if (!alert.isOrderAlert()) {
            // The symbol comes from field 787, falling back to field 19 when it is null or empty.
            String symbolStr = alertFireMessageFromServer.getString(787);
            if (symbolStr == null || symbolStr.isEmpty()) {
              symbolStr = alertFireMessageFromServer.getString(19);
            }
            AlertActionHandler.fireAction(alert, symbolStr);
          }

        });


      } else {   //unknown alert id
        // For an unknown ID, the expression in field 49198 is printed when present, to help
        // identify the stale alert.
        String jexlExpression = alertFireMessageFromServer.getString(49198);
        StringOut.println("Received a fire for alert id " + id + ", but that alert does not exist");
        if (jexlExpression != null) {
          StringOut.println(jexlExpression);
        }
      }
    } else {
      StringOut.println("ERROR: Received an alert fire without an id!!!!");
    }


  }

  /**
   * Maps the alert type to a label: 1 checks High, Low, Volume and Block in that order, 2 is
   * Custom, 3 is Trendline, and anything else is empty. A type-1 alert matching both high and low
   * yields "High", because it is tested first.
   */
  private static String getAlertTypeDisplayString(Alert alert) {
    String alertTypeStr = "";
    int alertType = alert.getType();
    if (alertType == 1) {
      if (BasicAlertUtil.isHighAlert(alert)) {
        alertTypeStr = "High";
      } else if (BasicAlertUtil.isLowAlert(alert)) {
        alertTypeStr = "Low";
      } else if (BasicAlertUtil.isVolumeAlert(alert)) {
        alertTypeStr = "Volume";
      } else if (BasicAlertUtil.isBlockAlert(alert)) {
        alertTypeStr = "Block";
      }
    } else if (alertType == 2) {
      alertTypeStr = "Custom";
    } else if (alertType == 3) {
      alertTypeStr = "Trendline";
    }
    return alertTypeStr;
  }

  /**
   * Uses the same single-shot 1000 ms debounce as the listener's timer, but takes the symbol
   * directly. alert must be non-null, since it is dereferenced without a check.
   */
  private static class CycleTimer implements ActionListener {

    private final int QUIET_TIME_BEFORE_NEXT_CYCLE = 1000;
    private javax.swing.Timer alertTimer = new javax.swing.Timer(QUIET_TIME_BEFORE_NEXT_CYCLE, this);
    private static CycleTimer cycleTimer = new CycleTimer();

    private CycleTimer() {
      alertTimer.setCoalesce(true);
      alertTimer.setRepeats(false);
    }

    public static CycleTimer getSingleton() {
      return cycleTimer;
    }

    public void checkCycle(Alert alert, String symbol) {

      AlertScheme scheme = alert.getAlertScheme();
      if (scheme != null) {
        int linked = alert.getAlertScheme().getLinkedValue();
        if (linked == 0) {
          return;
        }

        boolean startTimer = !alertTimer.isRunning();
        alertTimer.stop();
        alertTimer.start();
        if (startTimer) {
          CycleEventManager.cycle(alert, symbol, linked);
        }
      }
    }

    public void actionPerformed(ActionEvent e) {
    }
  }

}
