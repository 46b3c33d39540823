/*
 * Wraps a parent panel in a MigLayout container and docks a notification strip along its south
 * edge, with the strip's height animated between collapsed and its preferred height. Content
 * panels are stacked in a CardLayout; setVisible(String) shows one by name and slides the strip
 * in, and the close control or Escape slides it out. The animator created around this object feeds
 * setShiftMultiplier, which stores the fraction and revalidates, and ResizeLayoutCallback then
 * sizes the strip to that fraction of its preferred height. The animator's begin and end callbacks
 * enable or disable the buttons directly inside the parent panel. visibleState holds the requested
 * state, so repeating the same request starts no animation.
 */
package com.rentazo.fa.view.tm.container;

import com.google.common.base.Joiner;
import com.rentazo.fa.view.laf.LAFButtonbarPanel;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.laf.LookAndFeelUtil;
import com.rentazo.fa.view.oe.acct.CloseComponent;
import com.rentazo.fa.view.toolbar.ShiftAnimator;
import com.rentazo.fa.view.toolbar.ShiftLayoutCallback;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import net.miginfocom.layout.BoundSize;
import net.miginfocom.layout.ComponentWrapper;
import net.miginfocom.layout.LayoutCallback;
import net.miginfocom.layout.UnitValue;
import net.miginfocom.swing.MigLayout;

import org.jdesktop.animation.timing.Animator;
import org.jdesktop.animation.timing.TimingTargetAdapter;
import org.jdesktop.swingx.JXPanel;

/**
 * Acts as both the TimingTarget and the ShiftAnimator for its own resize animator, so animation
 * progress and the layout share the shiftMultiplier field.
 */
@SuppressWarnings("WeakerAccess")
public class NotifyContainer extends TimingTargetAdapter implements ShiftAnimator {
    /**
     * Key that links the Escape keystroke in the strip's input map to its hide action in the
     * action map.
     */
    static final String CMD_CANCEL_HIDE = "notify.cancel.and.hide";

    /**
     * Read from LAFSettings once per instance at construction, so later look-and-feel changes do
     * not recolor the close control.
     */
    private final Color FG_MAIN = LAFSettings.getLabelFgColor();
    private final Color BG_MAIN = LAFSettings.getButtonBgColor();

    private final JPanel notifyPanel;
    private final LAFButtonbarPanel fPanel;
    private final JXPanel contentPanel;
    private final CardLayout cardLayout;
    /**
     * Zero insets, so the docked strip and parent panel fill the whole wrapper.
     */
    private final MigLayout mig = new MigLayout("ins 0");

    private final ResizeLayoutCallback resizeCallback = new ResizeLayoutCallback();

    /**
     * Field initializers run before the constructor body, so the animator exists when the
     * constructor registers this object as its target.
     */
    private final Animator resizeAnimator = ShiftLayoutCallback.createShiftAnimator(this);
    /**
     * 0.0 means fully collapsed, which matches the initial hidden state in visibleState.
     */
    private float shiftMultiplier = 0.0f;

    /**
     * Holds the requested state, not the animation's progress; it flips at once while the strip is
     * still sliding.
     */
    private final AtomicBoolean visibleState = new AtomicBoolean(false);

    /**
     * Each content panel is made transparent and registered under its component name. An unnamed
     * panel gets a generated name, which is written back so callers can read it with getName() and
     * pass it to setVisible(String).
     */
    public NotifyContainer(final JPanel parentPanel, final JPanel ... contentPanels) {

        cardLayout = new CardLayout();
        contentPanel = new JXPanel(cardLayout);
        contentPanel.setOpaque(false);
        for (final JPanel content: contentPanels) {
            content.setOpaque(false);
            String panelName = content.getName();
            if (panelName == null) {
                panelName = createPanelName(content);
                content.setName(panelName);
            }
            contentPanel.add(content, panelName);
        }
        notifyPanel = createNotifyPanel(contentPanel);

        // The callback is attached to the wrapper's layout, so every layout pass asks it for the
        // strip's size.
        mig.addLayoutCallback(resizeCallback);
        fPanel = new LAFButtonbarPanel(mig);
        fPanel.add(notifyPanel, "dock south");
        fPanel.add(parentPanel, "dock center");
        // Registers this object so begin() and end() run at the start and finish of every resize
        // run.
        resizeAnimator.addTarget(this);

    }

    @Override
    public float getShiftMultiplier() {
        return shiftMultiplier;
    }
    @Override
    public void setShiftMultiplier(float shiftMultiplier) {
        this.shiftMultiplier = shiftMultiplier;
        // Revalidating schedules a layout pass in which ResizeLayoutCallback reads the new
        // multiplier.
        notifyPanel.revalidate();
    }

    /**
     * A run already in progress is reversed from its current fraction, so the strip never jumps.
     * For example, if a hide is at fraction 0.4 when a show arrives, the forward run resumes from
     * 0.4 and does not restart at 0.
     */
    private void doForwardResizeAnimation() {
        if (resizeAnimator.isRunning()) {
            float f = resizeAnimator.getTimingFraction();
            resizeAnimator.stop();
            resizeAnimator.setStartFraction(f);
        } else {
            resizeAnimator.setStartFraction(0.0f);
        }
        resizeAnimator.setStartDirection(Animator.Direction.FORWARD);
        resizeAnimator.start();
    }

    private void doReverseResizeAnimation() {
        // Same mid-run handoff as the forward case: a show interrupted at 0.7 shrinks back from
        // 0.7.
        if (resizeAnimator.isRunning()) {
            float f = resizeAnimator.getTimingFraction();
            resizeAnimator.stop();
            resizeAnimator.setStartFraction(f);
        } else {
            // When idle, the last forward run has completed, so this starts from 1.0, the fully
            // shown end.
            resizeAnimator.setStartFraction(1.0f);
        }
        resizeAnimator.setStartDirection(Animator.Direction.BACKWARD);
        resizeAnimator.start();
    }

    private JPanel createNotifyPanel(final JPanel contentPanel) {

        // MigLayout insets are top, left, bottom, right, so the strip gets 2 pixels of padding
        // above and below and none at the sides.
        final LAFButtonbarPanel panel = new LAFButtonbarPanel(new MigLayout("ins 2 0 2 0"));
        panel.setOpaque(false);

        final CloseComponent close = new CloseComponent();
        close.setColor(FG_MAIN);
        close.setOverrideBackgroundColor(BG_MAIN);
        close.setFont(panel.getFont());

        panel.add(contentPanel, "ax left");
        // pushx takes the spare horizontal space, which keeps the close control at the right edge
        // while the content stays on the left.
        panel.add(close.getComponent(), "pushx, ax right");

        close.setActionActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Hiding goes through setVisible(false), so it updates visibleState and starts the
                // reverse animation like any other hide.
                NotifyContainer.this.setVisible(false);
            }
        });

        KeyStroke escStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
        // WHEN_ANCESTOR_OF_FOCUSED_COMPONENT makes Escape work while focus is anywhere inside the
        // strip, such as a text field in a content card.
        panel.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(escStroke, CMD_CANCEL_HIDE);
        panel.getActionMap().put(CMD_CANCEL_HIDE, new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                NotifyContainer.this.setVisible(false);
            }
        });

        return panel;

    }

    public JPanel getComponent() {
        return fPanel;
    }

    /**
     * For the strip, returns the wrapper's full width and a height scaled by shiftMultiplier.
     * Returning null for every other component leaves that component's size to MigLayout.
     */
    private class ResizeLayoutCallback extends LayoutCallback {
        @Override
        public BoundSize[] getSize(ComponentWrapper comp) {
            Object compActual = comp.getComponent();
            if (compActual.equals(NotifyContainer.this.notifyPanel)) {
                int width = NotifyContainer.this.fPanel.getWidth();
                // The preferred height, not the current one, is the fully shown target. With a
                // preferred height of 30, a multiplier of 0.5 gives 15 pixels, and 0.99 gives
                // 29.7, which the cast truncates to 29.
                int heightEnd = NotifyContainer.this.notifyPanel.getPreferredSize().height;
                float dy = NotifyContainer.this.shiftMultiplier * heightEnd;
                int newHeight = (int)dy;
                return new BoundSize[] {
                    new BoundSize(new UnitValue(width), ""),
                    new BoundSize(new UnitValue(newHeight), "") };
            } else {
                return null;
            }
        }
    }

    /**
     * If the strip is already shown, a reverse run starts first and is then turned forward again
     * from whatever fraction it reached, while the card switches underneath.
     */
    public void setVisible(String panelName) {
        if (visibleState.get()) {
            setVisible(false);
        }
        cardLayout.show(contentPanel, panelName);
        // Lays out the newly shown card right away instead of waiting for the next layout pass.
        cardLayout.layoutContainer(contentPanel);
        setVisible(true);
        // Asks for focus inside the strip, where the Escape binding on the enclosing panel
        // applies.
        contentPanel.requestFocus();
    }

    public void setVisible(boolean isVisible) {
        // getAndSet records the new state and returns the old one in a single step, so only a real
        // change starts an animation; two setVisible(true) calls in a row start one run.
        if (visibleState.getAndSet(isVisible) != isVisible) {
            // yes, there's a change
            if (isVisible) {
                doForwardResizeAnimation();
            } else {
                doReverseResizeAnimation();
            }
        }
    }

    public boolean isVisible() {
        return visibleState.get();
    }

    /**
     * Standalone demo: a list with a Show button, over a strip holding a Rename button and a text
     * field.
     */
    public static void main(String[] args) {
        LookAndFeelUtil.installLafNimbus();
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                final JFrame frame = new JFrame();
                frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
                frame.setLayout(new BorderLayout());

                String[] items = { "abc", "def", "hgi"};
                final JList list = new JList<>(items);
                JScrollPane scroll = new JScrollPane(list);
                JPanel buttons = new JPanel(new BorderLayout());
                final JButton show = new JButton("Show");
                buttons.add(show, BorderLayout.WEST);

                JPanel contentPanel = new JPanel(new MigLayout("ins 0"));
                JButton rename = new JButton("Rename");
                JTextField text = new JTextField("Baz Donkey", 10);
                contentPanel.add(rename, "ax left");
                contentPanel.add(text, "ax left");

                JPanel mainPanel = new JPanel(new BorderLayout());
                mainPanel.add(scroll, BorderLayout.CENTER);
                mainPanel.add(buttons, BorderLayout.SOUTH);
                final NotifyContainer notify = new NotifyContainer(mainPanel, contentPanel);

                show.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        notify.setVisible(true);
                    }
                });
                frame.add(notify.getComponent(), BorderLayout.CENTER);

                frame.setSize(new Dimension(640, 480));
                frame.setLocation(400, 500);

                frame.setVisible(true);
            }
        });
    }

    /**
     * Joins the canonical class name and the hex identity hash with a dot, giving a name such as
     * "javax.swing.JPanel.1b6d3586".
     */
    public static String createPanelName(Container contentPanel) {
        return Joiner.on('.').join(contentPanel.getClass().getCanonicalName(),
            Integer.toHexString(System.identityHashCode(contentPanel)));
    }

    /**
     * Runs at the start of both forward and reverse runs. Because visibleState is already updated
     * by then, buttons are disabled as a show begins and enabled again as a hide begins.
     */
    @Override
    public void begin() {
        updateActionableState();
    }

    @Override
    public void end() {
        updateActionableState();
    }

    /**
     * The last child of fPanel is the parent panel, since it was added after the strip. Only its
     * direct JButton children are toggled, set to the opposite of isVisible(); buttons nested in
     * sub-panels are not reached.
     */
    private void updateActionableState() {
        // hack to find buttons in default tm panel layout
        Component comp = this.fPanel.getComponent(this.fPanel.getComponentCount()-1);
        if (comp instanceof JPanel) {
            JPanel primaryPanel = (JPanel) comp;
            for (int i = 0; i < primaryPanel.getComponentCount(); ++i) {
                comp = primaryPanel.getComponent(i);
                if (comp instanceof JButton) {
                    ((JButton) comp).setEnabled(!isVisible());
                }
            }
        }
    }

}
