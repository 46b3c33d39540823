/*
 * Hosts a BrokerConfirmOrderPanel and its button panel in a dialog, places the dialog on screen,
 * and forwards keyboard, window and market-maker selection events to that panel. Placement depends
 * on how the action was launched: attributes on the action can mark it as launched by click
 * trading and carry the triggering MouseEvent, which puts the dialog near the mouse. Otherwise the
 * dialog uses its default location or the static lastPosition, which is shared by every instance
 * and recorded only through setLastPosition. OK and cancel state, value updates and cleanup all go
 * to the panel, which dispose cleans up before the window is released.
 */
package com.rentazo.fa.view.action;

import com.rentazo.event.EREventListener;
import com.rentazo.event.EventRegistry;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.attribute.BooleanAttribute;
import com.rentazo.fa.data.oe.orderlibrary.OrderAttributes;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.data.plugin.action.NeoAction;
import com.rentazo.fa.data.plugin.action.defaultactions.BrokerAction;
import com.rentazo.fa.event.mm.MMEntrySelectedEvent;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.util.ClickTradingUtil;
import com.rentazo.fa.view.util.ScreenBoundsUtil;

import java.awt.BorderLayout;
import java.awt.Point;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.EventObject;

import javax.swing.SwingUtilities;

/**
 * Confirmation dialog for a broker action.
 */
public class BrokerConfirmOrderDialog extends PackVerticalDialog {
    public static final String LOAD = null;

    /**
     * Created once in the constructor and used by nearly every method; it supplies the OK and
     * Cancel buttons and holds the OK-clicked state.
     */
    private final BrokerConfirmOrderPanel bcop;
    private boolean launcedByClickTrading = false;
    private MouseEvent mouseEvent = null;
    private ILFrame parentFrame = null;
    /**
     * Static, so a position recorded by one dialog is reused by the next dialog opened anywhere in
     * the application, unless the system property disableRememberLastActionPosition is "true".
     */
    private static Point lastPosition; // last position of the dialog

    /**
     * Create a new confirmation dialog for a given action.
     *
     * @param parentFrame the specified parent frame.
     * @param title       the specified title.
     * @param action      the specified action.
     */
    public BrokerConfirmOrderDialog(ILFrame parentFrame, String title, NeoAction action) {
        this(parentFrame, title, action, true);
    }

    public BrokerConfirmOrderDialog(final ILFrame parentFrame, String title, NeoAction action, boolean useTimer) {
        super(parentFrame.getFrame(), title, false);
        this.parentFrame = parentFrame;
        bcop = new BrokerConfirmOrderPanel(parentFrame, this, (BrokerAction) action, useTimer, false);
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(bcop, BorderLayout.CENTER);
        getContentPane().add(bcop.getButtonPanel(), BorderLayout.SOUTH);
        // Packing before positioning gives the dialog its real size, which the deferred
        // center-on-screen calculation reads through getBounds().
        pack();

        OrderAttributes attributes = (OrderAttributes) action.getAttributes();

        if (attributes != null) {
            // The BooleanAttribute stored under key 65101 sets launcedByClickTrading. The
            // MouseEvent under 61733 is read only when that attribute exists, so without it
            // mouseEvent stays null.
            BooleanAttribute clickTradingAttr = (BooleanAttribute) attributes.get(65101);

            if (clickTradingAttr != null) {
                launcedByClickTrading = clickTradingAttr.getBoolean();
                Object temp = attributes.get(61733);
                if (temp instanceof MouseEvent) {
                    mouseEvent = (MouseEvent) temp;
                }
            }
        }

        if (launcedByClickTrading) {
            if (ILFrame.isDefaultMDI()) {
                // In MDI mode the mouse position is taken relative to the main frame's content
                // pane. It is null when the pointer is outside that pane, and the dialog then
                // falls back to the default location.
                Point mousePosition = ILFrame.getMainFrame().getContentPane().getMousePosition();
                if (mousePosition != null) {
                    setLocation(mousePosition);
                } else {
                    setDefaultLocation(parentFrame.getFrame());
                }
            } else {
                // set location when Swing gives us the chance
                SwingUtilities.invokeLater(() -> {
                    Point location = null;
                    OrderEntryDefaults oed = OESettingsData.getDefaults();
                    boolean centerOnScreen = ClickTradingUtil.isCenterOnScreen(oed);
                    if (mouseEvent != null) {
                        if (centerOnScreen) {
                            location = ClickTradingUtil.getCenterOnScreenPoint(getBounds(), mouseEvent);
                        } else {
                            location = mouseEvent.getLocationOnScreen();
                        }
                    }
                    if (location != null) {
                        setLocation(location);
                    } else {
                        if (parentFrame != null) {
                            setDefaultLocation(parentFrame.getFrame());
                        } else {
                            setDefaultLocation(null);
                        }
                    }
                });
            }
        } else {
            if (parentFrame != null) {
                setDefaultLocation(parentFrame.getFrame());
            } else {
                setDefaultLocation(null);
            }

            // A remembered position overrides the default location set just above. It is skipped
            // when Boolean.getBoolean finds the system property set to "true".
            if (lastPosition != null) {
                if (!Boolean.getBoolean("disableRememberLastActionPosition")) {
                    setLocation(lastPosition);
                }
            }

        }

        // create keystroke-button mapping
        installKeyboardActions(bcop.getOkButton(), bcop.getCancelButton());

        // Resizable so the user can enlarge the panel; repack() later restores the packed size.
        setResizable(true);

        addWindowListener(
                new WindowAdapter() {

                    @Override
                    public void windowOpened(WindowEvent e) {
                        // Focus is placed only once the window is actually open, because the
                        // default focus component cannot take focus earlier.
                        bcop.setDefaultFocusComponent();
                    }

                    /**
                     * Calls the Cancel button on the dialog.
                     * @param e WindowEvent
                     */
                    @Override
                    public void windowClosing(WindowEvent e) {
                        // Closing the window goes through the Cancel button, so the close box
                        // behaves the same as clicking Cancel.
                        bcop.getCancelButton().doClick();
                    }
                }
        );

        // The event name includes parentFrame.toString(), so this dialog only receives
        // MMEntrySelectedEvents posted under its own parent frame's name.
        EventRegistry.addListener("MMEntrySelectedEvent" + parentFrame.toString(), new MMEntrySelectedListener(this));

    }


    /**
     * Call cleanup on the panel when the dialog closes.
     */
    public void dispose() {
        // The panel is cleaned up before the window is released.
        bcop.cleanup();
        super.dispose();
    }


    public void requestFocus() {
        // Overridden so that a focus request lands on the panel's chosen default field rather than
        // on the dialog itself.
        bcop.setDefaultFocusComponent();
    }

    /**
     * Repack this dialog and optionally re-position it.
     *
     * @param recenter whether to re-position it.
     */
    public void repack(boolean recenter) {

        pack();

        // When the dialog was launched by click trading, it is kept on screen relative to the
        // mouse location. Otherwise it is moved to the default location only if no position was
        // remembered or remembering is disabled, so a remembered position survives repacks.
        if (recenter) {
            if (isLauncedByClickTrading()) {
                if (this.getMouseEvent() != null) {
                    ScreenBoundsUtil.checkScreenBoundsDialog(this, this.getMouseEvent().getLocationOnScreen());
                }
            } else {
                if (lastPosition == null || Boolean.getBoolean("disableRememberLastActionPosition")) {
                    if (parentFrame != null) {
                        setDefaultLocation(parentFrame.getFrame());
                    } else {
                        setDefaultLocation(null);
                    }
                }

            }
        }

    }


    /**
     * Return whether the <b>OK</b> button was clicked.
     *
     * @return true if the Ok button was clicked.
     */
    public boolean getOkButtonClicked() {
        return bcop.getOkButtonClicked();
    }

    /**
     * Update values based on the given action.
     *
     * @param action the given action.
     */
    public void updateValues(BrokerAction action) {
        if (bcop != null) {
            bcop.updateActionFromPanel(action);
        }
    }

    /**
     * Return the display symbol string
     *
     * @param action the given action.
     * @return the display symbol string, or null if there is none
     */
    public String getDisplaySymbolString(BrokerAction action) {
        // Reads the SymbolData stored under key 65335 and returns null when the action, its
        // attributes or that value is missing.
        String symbol = null;
        if (action != null) {
            OrderAttributes attributes = (OrderAttributes) action.getAttributes();
            if (attributes != null) {
                Object temp = attributes.get(65335);
                if (temp instanceof SymbolData) {
                    symbol = ((SymbolData) temp).getDisplaySymbolString();
                }
            }
        }
        return symbol;
    }

    /**
     * Return the title for the given action.
     *
     * @param action the given action.
     * @return the title
     */
    public String getTitle(BrokerAction action) {
        // Example: display name "Buy" with symbol text "IBM" gives "Buy Confirm :IBM", with no
        // space after the colon. Without SymbolData it is "Buy Confirm :", and with a null action
        // it is an empty string.
        String title = "";
        if (action != null) {
            title = action.getDisplayName();
            title += " Confirm :";
            OrderAttributes attributes = (OrderAttributes) action.getAttributes();
            if (attributes != null) {
                Object temp = attributes.get(65335);
                if (temp instanceof SymbolData) {
                    title += ((SymbolData) temp).getDisplaySymbolString();
                }
            }
        }
        return title;
    }

    /**
     * Update this dialog based on the given action.
     *
     * @param action the given action
     */
    public void updatePanel(BrokerAction action) {
        if (bcop != null) {
            setTitle(getTitle(action));

            String symbol = getDisplaySymbolString(action);
            // OK is disabled when the action has no SymbolData. Nothing in this method enables it
            // again.
            if (symbol == null) {
                bcop.getOkButton().setEnabled(false);
            }
        }
    }

    public void setListener(ActionListener listener) {
        bcop.setListener(listener);
    }

    class MMEntrySelectedListener extends EREventListener {

        public MMEntrySelectedListener(Object target) {
            super(target);
        }

        /**
         * Dispatches to the typed overload below and ignores any other event type.
         */
        public void doEvent(EventObject event) {
            if (event instanceof MMEntrySelectedEvent) {
                doEvent((MMEntrySelectedEvent) event);
            }
        }

        public void doEvent(MMEntrySelectedEvent event) {
            // The update is posted to the Swing event thread because the event registry may
            // deliver events from another thread. A price event sets the price, and any other
            // event sets the size using the value cast to int.
            boolean isPrice = event.isPrice();

            if (isPrice) {
                SwingUtilities.invokeLater(() -> bcop.setPrice(event.getValue()));
            } else {
                SwingUtilities.invokeLater(() -> bcop.setSize((int) event.getValue()));
            }
        }
    }

    /**
     * If a weighted or sized route has a cycled target and the field is showing, select to the next target.
     */
    public void doCycledTargetIfNeeded() {
        bcop.doCycledTargetIfNeeded();
    }


    public boolean isLauncedByClickTrading() {
        return launcedByClickTrading;
    }

    public MouseEvent getMouseEvent() {
        return mouseEvent;
    }

    /**
     * Records the current screen location for all later dialogs. It does nothing while the dialog
     * is hidden, because getLocationOnScreen needs a showing component.
     */
    public void setLastPosition() {
        if (isVisible()) {
            lastPosition = getLocationOnScreen();
        }

    }
}
