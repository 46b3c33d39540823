package com.rentazo.fa.data.tm.user;

import com.rentazo.fa.data.oe.OEFieldBoolean;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageFactory;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.tm.user.darkpools.DarkPools;

/**
 * The state of the user at the portfolio service: whether targets are accepted automatically,
 * whether the user is busy or off the desk, and the dark pools that observe the user's targets.
 * The portfolio service reports the state (PORTFOLIO_USER_STATUS) and this holds it; changes are
 * sent to the service, which reports them back.
 */
public final class UserStates {

    static final int PORTFOLIO_USER_STATUS = 36899;
    static final int USER_AUTO_ASSIGN = 36900;
    static final int USER_BUSY = 36901;
    static final int USER_OFF_DESK = 36902;
    static final int PORTFOLIO_SERVICE = 1022;

    private static volatile boolean isAutoAccept;
    private static volatile boolean isBusy;
    private static volatile boolean isOffDesk;
    private static volatile DarkPools darkPools = DarkPools.empty();

    private UserStates() {
    }

    public static void setAutoAccept(boolean autoAccept) {
        isAutoAccept = autoAccept;
    }

    public static void setBusy(boolean busy) {
        isBusy = busy;
    }

    public static boolean isBusy() {
        return isBusy;
    }

    public static void setOffDesk(boolean offDesk) {
        isOffDesk = offDesk;
    }

    public static boolean isOffDesk() {
        return isOffDesk;
    }

    public static void setDarkPools(DarkPools newDarkPools) {
        darkPools = newDarkPools == null ? DarkPools.empty() : newDarkPools;
    }

    public static DarkPools getDarkPools() {
        return darkPools;
    }

    /**
     * Tells the portfolio service the user is busy, or no longer busy.
     */
    public static void sendBusy(boolean busy) {
        registerUserState(isAutoAccept, busy, isOffDesk, darkPools);
    }

    /**
     * Tells the portfolio service the user is away from the desk, and so busy, or back.
     */
    public static void sendBusyAndOffDesk(boolean busyAndOffDesk) {
        registerUserState(isAutoAccept, busyAndOffDesk, busyAndOffDesk, darkPools);
    }

    /**
     * Sends the portfolio service the state of the user.
     */
    public static void registerUserState(boolean autoAccept, boolean busy, boolean offDesk, DarkPools userDarkPools) {
        OEMessage message = OEMessageFactory.createOEMessage(PORTFOLIO_USER_STATUS);
        message.addField(new OEFieldBoolean(USER_AUTO_ASSIGN, autoAccept));
        message.addField(new OEFieldBoolean(USER_BUSY, busy));
        message.addField(new OEFieldBoolean(USER_OFF_DESK, offDesk));
        for (String darkPool : userDarkPools) {
            message.addField(new OEFieldString(DarkPools.DARK_POOL_OBSERVER, darkPool));
        }
        OEServerConnection.sendMessage(message, PORTFOLIO_SERVICE);
    }
}
