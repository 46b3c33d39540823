/*
 * A button that flashes red and white with a pulsing alpha once PretradeMonitor fires an alert,
 * and returns to its original colors when clicked or when its window closes. Two timing-framework
 * animators drive the "pulse" property. bookEndAnimator ramps it from 0 to 1 over one second. When
 * that ramp ends going forward, BookEndTimingTarget starts pulseAnimator, which swings the value
 * between .7 and 1.0 indefinitely. The button registers with PretradeMonitor on construction and
 * unregisters after its first alert or when the alert stops, so it flashes at most once. It also
 * exposes the parent panel's symbol data and order size component.
 */
package com.rentazo.fa.view.oe.pretrade;

import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.orderlibrary.OrderAttributes;
import com.rentazo.fa.data.plugin.action.NeoAction;
import com.rentazo.fa.view.action.PluginParentPanelInterface;
import com.rentazo.fa.view.common.ui.NColoredButton;
import com.rentazo.fa.view.oe.pretrade.alert.PretradeAlertListener;
import com.rentazo.fa.view.oe.pretrade.alert.PretradeMonitor;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JComponent;

import org.jdesktop.animation.timing.Animator;
import org.jdesktop.animation.timing.TimingTarget;
import org.jdesktop.animation.timing.interpolation.PropertySetter;

public class PretradeAlertButton extends NColoredButton implements PretradeAlertListener, WindowListener, ActionListener {
    /**
     * Alpha used in painting, from 0 to 1, written by both animators through setPulse.
     */
    private float pulseValue = 0.0f;

    private Animator pulseAnimator;
    private Animator bookEndAnimator;

    private PluginParentPanelInterface parent;
    /**
     * Captured at construction so that stopAlert can restore the colors that paintComponent
     * overrides while pulsing.
     */
    private Color oldBackground = null;
    private Color oldForeground = null;
    /**
     * Once set, later alerts are ignored.
     */
    private boolean pretradeFired = false;

    public PretradeAlertButton(String text, PluginParentPanelInterface parent, Window window) {
        super(text);
        // PropertySetter finds getPulse and setPulse by the property name "pulse", so renaming
        // them breaks both animators.
        bookEndAnimator = PropertySetter.createAnimator(1000, this, "pulse", 0f, 1f);
        bookEndAnimator.addTarget(new BookEndTimingTarget());

        // With REVERSE and INFINITE repeats, the value runs .7 to 1.0 and back, 2000 ms each way,
        // eased in over the first 30% of each leg and out over the last 20%.
        pulseAnimator = PropertySetter.createAnimator(2000, this, "pulse",
                new Float[]{.7f, 1.0f});
        pulseAnimator.setRepeatBehavior(Animator.RepeatBehavior.REVERSE);
        pulseAnimator.setRepeatCount(Animator.INFINITE);
        pulseAnimator.setAcceleration(.3f);
        pulseAnimator.setDeceleration(.2f);
        pulseAnimator.setStartDirection(Animator.Direction.FORWARD);
        oldBackground = getBackground();
        oldForeground = getForeground();
        addActionListener(this);
        // Closing the window stops the alert through windowClosed.
        window.addWindowListener(this);
        this.parent = parent;
        // Undone in firePretradeAlert and in stopAlert.
        PretradeMonitor.instance().addListener(this);
    }

    @SuppressWarnings({"MagicNumber"})
    public SymbolData getPretradeSymbolData() {
        NeoAction action = parent.getOrderAction();
        OrderAttributes actionAttributes = (OrderAttributes) action.getAttributes();
        // The casts assume the action's attributes are OrderAttributes and that the entry is
        // SymbolData; otherwise a ClassCastException is thrown.
        return (SymbolData) actionAttributes.get(65335);
    }

    @SuppressWarnings({"MagicNumber"})
    public void paintComponent(Graphics g) {
        Graphics2D g2 = (Graphics2D) g;
        // Red and white are forced only while the pulse loop runs; stopAlert puts the saved colors
        // back.
        if (pulseAnimator.isRunning()) {
            setForeground(Color.white);
            setBackground(Color.red);
            // SRC_OVER with alpha pulseValue, so a value of 0.7 paints the button at 70% opacity.
            g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER,
                    pulseValue));
        }
        super.paintComponent(g);
    }

    @SuppressWarnings({"MagicNumber"})
    public JComponent getPretradeOrderSizeComponent() {
        return parent.getOrderSizeComponent();
    }

    @SuppressWarnings({"MagicNumber"})
    public void firePretradeAlert() {
        if (!pretradeFired) {
            startPulseAnimator();
            // Unregistering here keeps further monitor alerts away once the button has started
            // flashing.
            PretradeMonitor.instance().removeListener(this);
            pretradeFired = true;
        }
    }

    public float getPulse() {
        return pulseValue;
    }

    public void setPulse(float pulse) {
        pulseValue = pulse;
        repaint();
    }

    private void stopAlert() {
        stopPulseAnimator();
        pulseValue = 1.0f;
        setBackground(oldBackground);
        setForeground(oldForeground);
        PretradeMonitor.instance().removeListener(this);
    }

    public void startPulseAnimator() {
        // Does nothing if the pulse loop is already running.
        if (!pulseAnimator.isRunning()) {
            // A book-end running backward is stopped and restarted forward from its current
            // fraction, so the ramp carries on without a jump; one already running forward is left
            // alone.
            if (bookEndAnimator.isRunning()) {
                if (bookEndAnimator.getStartDirection() == Animator.Direction.BACKWARD) {
                    float f = bookEndAnimator.getTimingFraction();
                    bookEndAnimator.stop();
                    bookEndAnimator.setStartFraction(f);
                }
            } else {
                // When idle, the ramp restarts from 0.
                bookEndAnimator.setStartFraction(0f);
            }
            if (!bookEndAnimator.isRunning()) {
                bookEndAnimator.setStartDirection(Animator.Direction.FORWARD);
                bookEndAnimator.start();
            }
        }
    }

    public void stopPulseAnimator() {
        // The book-end is stopped first, because Animator.stop calls the target's end, which may
        // start pulseAnimator; the next check then stops it.
        if (bookEndAnimator.isRunning()) {
            bookEndAnimator.stop();
        }
        if (pulseAnimator.isRunning()) {
            pulseAnimator.stop();
        }
        // Back to fully opaque, which also repaints.
        setPulse(1);
    }

    /**
     * ActionEvent handler to get us out of blinking mode.
     */
    public void actionPerformed(ActionEvent e) {
        stopAlert();
    }

    public void windowOpened(WindowEvent e) {
    }

    public void windowClosing(WindowEvent e) {
    }

    public void windowIconified(WindowEvent e) {
    }

    public void windowDeiconified(WindowEvent e) {
    }

    public void windowActivated(WindowEvent e) {
    }

    public void windowDeactivated(WindowEvent e) {
    }

    /**
     * Ends the alert and unregisters from the monitor when the owning window closes.
     */
    public void windowClosed(WindowEvent e) {
        stopAlert();
    }


    /**
     * Chains the one-second book-end ramp to the endless pulse loop.
     */
    class BookEndTimingTarget implements TimingTarget {
        public void begin() {
            Animator.Direction startDirection =
                    bookEndAnimator.getStartDirection();
            // A book-end that starts backward stops any running pulse loop.
            if (startDirection == Animator.Direction.BACKWARD) {
                if (pulseAnimator.isRunning()) {
                    float fraction = pulseAnimator.getTimingFraction();
                    pulseAnimator.stop();
                }
            }
        }

        public void end() {
            Animator.Direction startDirection =
                    bookEndAnimator.getStartDirection();
            // Starting at fraction 1.0 begins the loop at 1.0, where the forward ramp ended, so
            // the alpha does not jump.
            if (startDirection == Animator.Direction.FORWARD) { // pulse
                pulseAnimator.setStartFraction(1.0f);
                pulseAnimator.start();
            }
        }

        public void repeat() {
        }

        public void timingEvent(float fraction) {
        }
    }
}
