/*
 * Sends order-entry keepalives while the authentication status is 1, and logs sent and received
 * keepalive messages (ID 54) when debugging is on. keepAlive stores the best-guess server time
 * before sending, and printKeepAliveReceived subtracts that time from the receive time to report a
 * round trip along with a region name.
 */
package com.rentazo.fa.data.oe;

import com.rentazo.fa.data.log.NStringOutDelegate;
import com.rentazo.log.cache.LogType;
import com.rentazo.util.StringOut;

import java.util.concurrent.atomic.AtomicLong;

public class OEKeepAliveAction implements KeepAliveAction {

    public void keepAlive() {
        // Recorded before sending so printKeepAliveReceived can measure the round trip from it.
        keepAliveSentTime.set(OEServerConnectionImpl.getOEServerDateTimeBestGuess());

        OEServerConnection.sendKeepAlive();
    }

    public static final AtomicLong RECV_KEEP_ALIVE_COUNT = new AtomicLong();
    public static final AtomicLong SENT_KEEP_ALIVE_COUNT = new AtomicLong();
    public boolean doKeepAlive(){

        return OEServerConnection.authenticationStatus()== 1;
    }
    public void doCleanUp(){
    }

    private static AtomicLong keepAliveSentTime = new AtomicLong();

    public static void printKeepAliveReceived(OrderMessage orderMessage) {
        if (orderMessage == null) return;
        if (orderMessage.getID() != 54) return;
        if (OEDebug.debug <= 0) return;

        // Logs the full message on every 20th call; getAndIncrement returns the old count, so the
        // first call (0) prints and shows x1, and the 21st call shows x21.
        final boolean isPrint = (RECV_KEEP_ALIVE_COUNT.getAndIncrement() % 20L) == 0;
        if (isPrint) {
            final String eventString =
                    String.format("%s(x%d) %s", LogType.LogEvent.OE_RECEIVE.getPrefix(),
                                                 RECV_KEEP_ALIVE_COUNT.get(),
                                                 orderMessage.toString(OEDebug.debug));
            NStringOutDelegate.NStringOut.println(LogType.LogEvent.OE_RECEIVE, eventString);
        }

        Long region = orderMessage.getLongValue(784); // x310
        // A missing region value counts as 0 and so reports NA; values from 100 to 199 report
        // Asia, and 200 or more report EMEA.
        if (region == null) {
            region = new Long(0);
        }
        String regionName = "EMEA";
        if (region < 100) {
            regionName = "NA";
        } else if (region < 200) {
            regionName = "Asia";
        }

        // If no keepalive has been sent yet, sendTime is 0 and the reported difference equals the
        // whole receive timestamp.
        long sendTime = keepAliveSentTime.get();
        long receiveTime = OEServerConnectionImpl.getOEServerDateTimeBestGuess();

        long timeDiff = receiveTime - sendTime;

        // Unlike the sampled full-message log above, this line prints for every received keepalive
        // that passes the checks at the top.
        StringOut.println("oe_keepalive:received|Round Trip MIlliSec (+OE Offset):" + timeDiff + "|Region:" + regionName);
    }

    public static void printKeepAliveSent(OrderMessage orderMessage) {
        if (orderMessage == null) return;
        if (orderMessage.getID() != 54) return;
        if (OEDebug.debug <= 0) return;

        final boolean isPrint = (SENT_KEEP_ALIVE_COUNT.getAndIncrement() % 20L) == 0;
        if (isPrint) {
            final String eventString =
                    String.format("%s(x%d) %s", LogType.LogEvent.OE_SENT.getPrefix(),
                                                 SENT_KEEP_ALIVE_COUNT.get(),
                                                 orderMessage.toString(OEDebug.debug));
            NStringOutDelegate.NStringOut.println(LogType.LogEvent.OE_SENT, eventString);
        }
    }

}
