package com.rentazo.fa.data.oe;

import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.view.oe.validation.PopupOEMessageObserver;

import java.awt.Component;

import javax.swing.JOptionPane;

/**
 * Checks a change to an existing order (a cancel, action 4, or a replace, action 9) with the user
 * before it is sent: the user confirms changing another user's order when the settings ask for
 * that, and verifies the action itself when the settings require verification for it.
 */
public class OEMessageUserVerifier extends DefaultOEMessageVerifier {

    /** no particular action: only the other user's order check applies */
    private static final int ANY_ACTION = 0;

    private final Component parent;
    private final OrderMessage sourceMessage;
    private final int action;
    private OEMessageVerifyObserver observer;

    /** @param sourceMessage the order being changed */
    public OEMessageUserVerifier(OrderMessage sourceMessage) {
        this(null, sourceMessage, ANY_ACTION);
    }

    /**
     * @param parent the component questions are shown over
     * @param sourceMessage the order being changed
     */
    public OEMessageUserVerifier(Component parent, OrderMessage sourceMessage) {
        this(parent, sourceMessage, ANY_ACTION);
    }

    /**
     * @param parent the component questions are shown over
     * @param sourceMessage the order being changed
     * @param action the change: 4 cancel, 9 replace
     */
    public OEMessageUserVerifier(Component parent, OrderMessage sourceMessage, int action) {
        this.parent = parent;
        this.sourceMessage = sourceMessage;
        this.action = action;
    }

    @Override
    public boolean isValid() {
        final OEMessageVerifyObserver verifyObserver = getOrCreateObserver();
        verifyObserver.setParentComponent(parent);
        if (isOtherUsersOrder() && OESettingsData.requireVerifyEditDifferentUserOrder()) {
            final String message = "You are changing " + sourceMessage.getUsername() + "'s order. Continue?";
            if (!verifyObserver.addConfirm(message, "Order of another user", JOptionPane.YES_NO_OPTION,
                    JOptionPane.WARNING_MESSAGE, "verify.other.user.order")) {
                return false;
            }
        }
        if (action != ANY_ACTION && OESettingsData.requireVerify(action)) {
            return verifyObserver.addVerifyUser(sourceMessage.getSymbol());
        }
        return true;
    }

    private boolean isOtherUsersOrder() {
        final String owner = sourceMessage.getUsername();
        final OEMessageLogon logon = (OEMessageLogon) UserData.getMasterUser().getOELogon();
        final String currentUser = logon == null ? null : logon.getString(9);
        return owner != null && currentUser != null && !owner.equalsIgnoreCase(currentUser);
    }

    private OEMessageVerifyObserver getOrCreateObserver() {
        if (observer == null) {
            observer = new PopupOEMessageObserver();
        }
        return observer;
    }

    @Override
    public void setObserver(OEMessageVerifyObserver observer) {
        this.observer = observer;
    }

    @Override
    public OEMessageVerifyObserver getObserver() {
        return observer;
    }
}
