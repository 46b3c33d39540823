/*
 * Shows an accounts-management panel for a wrapped component in one of two ways: as an overlay
 * sliding down in the glass pane of a JLayer, or docked in a separate receptacle panel while
 * pinned. A timing-framework animator drives the float build property between 0 (hidden) and 1
 * (shown), and each step repaints the left strip of the layer. While animating, paintLayer draws
 * cached snapshots and their shadows, and once fully shown it draws a fresh snapshot of the
 * overlay. Mouse handling on the layer lets the user drag the overlay's right edge to resize it or
 * click well outside it to hide it, and a MigLayout callback clamps the resulting width. installUI
 * must run before any show or hide, since the animator and repaint code read the installed layer.
 */
package com.rentazo.fa.view.oe.acct;

import akka.japi.Option;

import com.google.common.collect.Lists;
import com.google.common.eventbus.EventBus;
import com.rentazo.fa.applet.AllApplet;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.crypt.CryptStore;
import com.rentazo.fa.data.oe.OEConnected;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.account.AccountNode;
import com.rentazo.fa.data.oe.account.AccountProvider;
import com.rentazo.fa.data.oe.account.MockAccountProvider;
import com.rentazo.fa.data.oe.account.NeoAccountProvider;
import com.rentazo.fa.data.oe.connection.SettingsDataHelper;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.event.UpdateReceivedEvent;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.IdeaLinkBundle;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.InvokeSwing;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.ViewUtil;
import com.rentazo.fa.view.common.ui.AbstractLayerUI;
import com.rentazo.fa.view.common.ui.GraphicUtil;
import com.rentazo.fa.view.common.ui.NeboToggleButton;
import com.rentazo.fa.view.common.ui.UIResourceFactory;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.OEAccountSearch;
import com.rentazo.fa.view.oe.OEToolBarBundle;
import com.rentazo.fa.view.oe.acct.data.AccountModel;
import com.rentazo.fa.view.oe.acct.data.AccountModelAdapter;
import com.rentazo.fa.view.oe.helpers.OEViewUpdateHandler;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.fa.view.toolbar.NotifyToggleSButton;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.util.StringOut;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Collection;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLayer;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import net.miginfocom.layout.BoundSize;
import net.miginfocom.layout.ComponentWrapper;
import net.miginfocom.layout.LayoutCallback;
import net.miginfocom.layout.UnitValue;
import net.miginfocom.swing.MigLayout;

import org.jdesktop.animation.timing.Animator;
import org.jdesktop.animation.timing.TimingTargetAdapter;
import org.jdesktop.animation.timing.interpolation.KeyFrames;
import org.jdesktop.animation.timing.interpolation.KeyValues;
import org.jdesktop.animation.timing.interpolation.PropertySetter;
import org.jdesktop.swingx.JXPanel;
import org.jdesktop.swingx.graphics.ShadowRenderer;

/**
 * A LayerUI used to paint the accounts tree on top of various components - and handle animation to show/hide it
 */
public class AccountsLayerUI extends AbstractLayerUI<JComponent> implements OEViewUpdateHandler {

    private static final ResourceHandler TOOLBAR_BUNDLE = Resource.getResource(OEToolBarBundle.class);
    private static final ResourceHandler STRINGS = Resource.getResource(IdeaLinkBundle.class);
    private static final String PINNED_LID = ".pinned";
    /**
     * Property name fired to listeners when a show or hide animation ends and when the pinned
     * state changes; the old value passed is always the negation of the new one, so every firing
     * is delivered as a change.
     */
    private static final String PROPERTY_BUILT = "property.built";
    // keys for ActionMap
    private static final String SHOW_ACTION_KEY = "show.action";
    private static final String HIDE_ACTION_KEY = "hide.action";
    private static final String PIN_TOOLTIP = STRINGS.getString("accounts.manage.pin.tooltip");
    private static final Icon ACCOUNT_UI_CLOSE = ViewDefaults.getRedXSmall();
    /**
     * Caps the overlay width at this fraction of the layer width in the layout callback; for an
     * 800 px layer the panel can be at most 320 px wide.
     */
    private static final float TOTAL_WIDTH_RATIO = 0.4f;
    /**
     * build runs from BUILD_MIN, fully hidden, to BUILD_MAX, fully shown; isVisible and the mouse
     * handlers treat only the maximum as shown.
     */
    private static final float BUILD_MIN = 0f;
    private static final float BUILD_MAX = 1f;
    private static final Cursor cursorDefault = new Cursor(Cursor.DEFAULT_CURSOR);
    private static final Cursor cursorResize = new Cursor(Cursor.E_RESIZE_CURSOR);
    // the buffer area around the split pane's divider to be active for resize and to allow auto-hide
    private static final int RESIZE_GAP = 20;
    // area outside split-pane region to trigger auto-hide
    private static final int USER_RESIZE_TOLERANCE = 10;
    /**
     * Animation lengths in milliseconds; setPinned switches to the 1 ms duration while pinned, so
     * a show or hide while docked finishes almost at once.
     */
    private static final int NORMAL_ANIMATION_DURATION = 400;
    private static final int NO_ANIMATION_DURATION = 1;
    private final AccountManagePanel managePanel;
    private final Animator buildAnimator;
    /**
     * Reused by doRepaint on every animation step instead of allocating a rectangle per frame.
     */
    private final Rectangle buildRect = new Rectangle(0, 0, 0, 0);
    private final ShadowRenderer shadow = new ShadowRenderer();
    private final Font font = ViewDefaults.dialogFont;
    /**
     * Transparent container placed at WEST in the layer's glass pane; it holds mainSelectPanel
     * while unpinned, and its width comes from the layout callback once fully built.
     */
    private final JXPanel fPanel;
    /**
     * Split panel that contains the accounts viewer - this component is returned for external use
     */
    private final JXPanel mainSelectPanel;
    private final PropertyChangeSupport support = new PropertyChangeSupport(this);
    /**
     * Set through setBuild by the animator's PropertySetter; read by painting, mouse handling and
     * the layout callback.
     */
    private float build = BUILD_MIN;
    /**
     * Snapshots of mainSelectPanel and its shadow, taken once per animation run and cleared by
     * resetImages when a run begins.
     */
    private BufferedImage topImage;
    private BufferedImage topShadowImage;
    /**
     * Shadow of the fully shown overlay; rebuilt when null or when the overlay's height changes,
     * and cleared after each drag step so it follows the new width.
     */
    private BufferedImage outsideShadowImage;
    private JLayer<JComponent> jLayer;
    private final MigLayout mig;
    // width is thread-safety issue? should be assessed
    private Dimension prefSize;
    private boolean pinned = true;
    private AccountsLayerPinnable pinnedParent;
    private NeboToggleButton jtbToolBarPushPin;
    private CloseComponent close;
    /**
     * Extra width added to prefSize in the layout callback; each path that sets it here sets it to
     * 0.
     */
    private int resizeWidthOffset = 0;
    /**
     * When pinned, the accounts view will reside (in pinned state) in a custom receptacle
     */
    private final JPanel pinnedAccountsParent = new JPanel(new BorderLayout());
    private final AccountModel accountModel;
    /**
     * The fraction location of the divider when pinned
     */
    private float pinnedDividerLocation = 0.15f;
    /**
     * Kept as a field so cleanup can remove the same callback instance from the MigLayout.
     */
    private final PosLayoutCallback layoutCallback = new PosLayoutCallback();
    /**
     * Private Guava bus; toggleDisplay posts the new visibility as a Boolean to any objects
     * registered through register.
     */
    private final EventBus eventBus = new EventBus();
    public AccountsLayerUI(AccountModel accountModel) {
        this.accountModel = accountModel;

        // No insets and no gaps, so the overlay sits flush against the left edge of the glass
        // pane.
        mig = new MigLayout("ins 0, gap 0 0");
        mig.addLayoutCallback(layoutCallback);
        fPanel = new JXPanel(mig);
        fPanel.setOpaque(false);
        // The top panel must exist before setPinned runs at the end of the constructor, because
        // setPinned reads the push-pin button and close component it creates.
        JXPanel topPanel = createTopPanel();
        managePanel = new AccountManagePanel(accountModel);

        // the group panel will house the accounts panel when un-pinned
        mainSelectPanel = new JXPanel(new BorderLayout());
        // Initial size only; the first forward animation replaces it with the manage panel's
        // preferred width and the layer's height.
        mainSelectPanel.setPreferredSize(new Dimension(160, 100));

        // must reset min - otherwise OK if we've dragged
        mainSelectPanel.setMinimumSize(new Dimension(0, 0));
        mainSelectPanel.add(managePanel.getComponent(), BorderLayout.CENTER);
        mainSelectPanel.add(topPanel, BorderLayout.NORTH);

        setFont(font);

        // Created before the setPinned call below, which sets the animator's duration and checks
        // whether it is running.
        buildAnimator = createBuildAnimator();
        // hide or show
        fPanel.getActionMap().put(HIDE_ACTION_KEY, new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                if (build > BUILD_MIN) {
                    doReverseAnimation();
                }
            }
        });
        fPanel.getActionMap().put(SHOW_ACTION_KEY, new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                if (build < BUILD_MAX) {
                    doForwardAnimation();
                }
            }
        });
        // make sure we start in the right place
        pinned = false;
        setPinned(!pinned);
    }

    public AccountModel getAccountModel() {
        return accountModel;
    }

    /**
     * Release any resources.
     */
    public void cleanup() {
        // Stopping the animator first prevents further setBuild, begin or end callbacks from
        // touching panels that are torn down below.
        if (buildAnimator.isRunning()) {
            buildAnimator.stop();
        }
        mig.removeLayoutCallback(layoutCallback);
        managePanel.cleanup();
        pinnedParent = null;

        // Listeners are copied into a list and each one is removed from the support object,
        // leaving none registered.
        List<PropertyChangeListener> propertyChangeListeners = Lists.newArrayList(support.getPropertyChangeListeners());
        for (PropertyChangeListener propertyChangeListener : propertyChangeListeners) {
            support.removePropertyChangeListener(propertyChangeListener);
        }
        propertyChangeListeners.clear();

        accountModel.dispose();

        fPanel.getActionMap().clear();
        fPanel.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).clear();

        mainSelectPanel.removeAll();
        fPanel.removeAll();
        // Dereferences jLayer, so cleanup expects installUI to have been called; afterwards jLayer
        // is null.
        jLayer.removeAll();
        jLayer = null;

    }

    public void setView(View view) {
        managePanel.setRefreshView(view);
    }

    private JXPanel createTopPanel() {
        // One growing column and two fixed 15 px columns; hidemode 3 makes hidden components take
        // no space, so the buttons collapse while pinned.
        MigLayout mig = new MigLayout("ins 2, hidemode 3", "[grow][15:15:15][15:15:15]", "[grow]");
        JXPanel topPanel = new JXPanel(mig);
        jtbToolBarPushPin = UIResourceFactory.createNeboToggleButton(TOOLBAR_BUNDLE, "PushPin",
                LAFSettings.getLabelFgColor());
        jtbToolBarPushPin.setToolTipText(PIN_TOOLTIP);
        jtbToolBarPushPin.setName("manage.accounts.push.pin");
        jtbToolBarPushPin.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Each click flips the pinned state through setPinned, which also keeps the
                // button's selected state in step.
                setPinned(!pinned);
            }
        });
        close = new CloseComponent();
        // Sized 3 px larger than the close icon in each dimension.
        close.setSize(new Dimension(ACCOUNT_UI_CLOSE.getIconWidth() + 3, ACCOUNT_UI_CLOSE.getIconHeight() + 3));
        close.getComponent().setName("manage.accounts.close");
        close.setActionActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Closing only acts when fully shown; toggleDisplay then runs the reverse
                // animation.
                if (isVisible()) {
                    toggleDisplay();
                }
            }
        });

        // Both are docked east; in MigLayout the first docked component takes the outer edge, so
        // close ends up rightmost with the pin to its left.
        topPanel.add(close.getComponent(), "east");
        topPanel.add(jtbToolBarPushPin, "east");
        // In Swing a component with a mouse listener becomes the target of mouse events, so clicks
        // on the top panel's blank area stop here instead of reaching components beneath.
        topPanel.addMouseListener(new MouseListener() {
            public void mouseClicked(MouseEvent e) {
            }

            public void mousePressed(MouseEvent e) {
            }

            public void mouseReleased(MouseEvent e) {
            }

            public void mouseEntered(MouseEvent e) {
            }

            public void mouseExited(MouseEvent e) {
            }
        });
        return topPanel;
    }

    public void resetEditState() {
    }

    /**
     * Set the font for all components (usually for zoom)
     * @param font the new font to be used
     */
    public void setFont(Font font) {
        // Revalidating makes MigLayout recompute sizes for the new font.
        fPanel.setFont(font);
        fPanel.revalidate();
    }

    /**
     * True from a press inside the divider zone until the next release; startX and startWidth hold
     * the press position and overlay width used to compute the dragged width.
     */
    private boolean mouseResize = false;
    private int startWidth = 0;
    private int startX = 0;

    /**
     * {@inheritDoc}
     */
    @Override
    protected void processMouseEvent(MouseEvent e, JLayer<? extends JComponent> l) {
        // we only handle mouse events when group 'built'
        if (build < 1) {
            super.processMouseEvent(e, l);
            return;
        }
        // Position relative to the layer, including over child components; null when the pointer
        // is outside the layer, in which case the event is ignored.
        Point mp = l.getMousePosition(true);
        if (mp == null) {
            return;
        }
        if (!mouseResize && (e.getID() == MouseEvent.MOUSE_PRESSED)) {
            // check for over divider
            Rectangle selectBounds = fPanel.getBounds();
            // The divider zone is strictly between the overlay's width and that width plus
            // RESIZE_GAP: for a 300 px overlay, presses at x 301 to 319 start a resize, presses at
            // x 331 or more hide the overlay, and 320 to 330 do nothing.
            if (mp.x > selectBounds.width && mp.x < selectBounds.width + RESIZE_GAP) {
                startX = mp.x;
                startWidth = fPanel.getSize().width;
                resizeWidthOffset = 0;
                mouseResize = true;
                l.setCursor(cursorResize);
            } else if (mp.x > selectBounds.width + RESIZE_GAP + USER_RESIZE_TOLERANCE) {
                // clicked outside of split pane
                if (isVisible()) {
                    // auto-close the accounts pane(s)
                    toggleDisplay();
                }
            }
        } else if (e.getID() == MouseEvent.MOUSE_RELEASED && mouseResize) {
            mouseResize = false;
            // we made a change - keep it
            int deltaX = mp.x - startX;
            int newWidth = startWidth + deltaX;
            prefSize.width = newWidth;
            l.setCursor(cursorDefault);
            startX = 0;
            startWidth = 0;
            resizeWidthOffset = 0;
            outsideShadowImage = null;
            fPanel.revalidate();
            doRepaint();
        }
        // must do tests here to consume event over group frame
        Rectangle tBounds = fPanel.getBounds();
        int testWidth = tBounds.x + tBounds.width - 1;
        if (mp.x >= testWidth) {
            e.consume();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void processMouseMotionEvent(MouseEvent e, JLayer<? extends JComponent> l) {
        // we only handle mouse events when group 'built'
        if (build < 1) {
            super.processMouseEvent(e, l);
            return;
        }
        Point mp = l.getMousePosition(true);
        if (mp == null) {
            return;
        }
        // During a drag the width follows the pointer on every motion event, with the same
        // arithmetic as on release, and the revalidate lets the layout callback apply and clamp it
        // at once.
        if (mouseResize) {
            int deltaX = mp.x - startX;
            int newWidth = startWidth + deltaX;
            prefSize.width = newWidth;
            outsideShadowImage = null;
            fPanel.revalidate();
            doRepaint();
            e.consume();
        } else {
            Rectangle selectBounds = fPanel.getBounds();
            // Outside a drag, motion only switches the cursor to the resize shape over the same
            // divider zone that a press would use.
            if (mp.x > selectBounds.width && mp.x < selectBounds.width + RESIZE_GAP) {
                l.setCursor(cursorResize);
            } else {
                l.setCursor(cursorDefault);
            }
            Rectangle tBounds = fPanel.getBounds();
            int testWidth = tBounds.x + tBounds.width - 1;
            // Unlike the press handler, this test is strict, so motion over the overlay's last
            // column is not consumed.
            if (mp.x > testWidth) {
                e.consume();
            }
        }
    }

    /**
     * Callback method - called when this instance is attached to a JLayer component.
     * This is the point when the group panel must be added to the layer's glass-pane, via installUI().
     * @param c the JLayer component
     */
    @Override
    @SuppressWarnings("unchecked")
    public void installUI(JComponent c) {
        super.installUI(c);
        jLayer = (JLayer<JComponent>) c;
        // With BorderLayout and the overlay at WEST, the overlay always spans the layer's full
        // height while its width comes from its preferred size or the layout callback.
        jLayer.getGlassPane().setLayout(new BorderLayout());
        // a layer's glass pane starts hidden; shown, it passes on the clicks its panel doesn't cover
        jLayer.getGlassPane().setVisible(true);
        jLayer.getGlassPane().add(fPanel, BorderLayout.WEST);
    }

    private int getShadowOffset() {
        // Margin added to the repaint width in doRepaint so the shadow drawn beyond the overlay's
        // right edge is repainted too.
        return shadow.getSize() * 2;
    }

    /**
     * Builds a shadow from an opaque white image the size of the panel, so the result depends only
     * on the panel's size, not its content.
     */
    private BufferedImage createShadow(JXPanel panel) {
        int width = panel.getWidth();
        int height = panel.getHeight();
        // Zero or negative sizes, as before the panel is laid out, are raised to 1 because a
        // BufferedImage cannot have a zero dimension.
        if (width <= 0) {
            width = 1;
        }
        if (height <= 0) {
            height = 1;
        }
        BufferedImage blankImage = GraphicUtil.createCompatibleImage(width, height);
        Graphics2D g2 = blankImage.createGraphics();
        g2.setColor(Color.WHITE);
        g2.fillRect(0, 0, blankImage.getWidth(), blankImage.getHeight());
        g2.dispose();
        return shadow.createShadow(blankImage);
    }

    private BufferedImage createImage(JXPanel panel) {
        int width = panel.getWidth();
        int height = panel.getHeight();
        if (width <= 0) {
            width = 1;
        }
        if (height <= 0) {
            height = 1;
        }
        BufferedImage image = GraphicUtil.createCompatibleImage(width, height);
        Graphics2D g2 = image.createGraphics();
        // Prints the panel into an offscreen image so the snapshot can be drawn at any offset
        // during animation.
        panel.print(g2);
        g2.dispose();
        return image;
    }

    @Override
    protected void paintLayer(Graphics2D g2, JLayer<? extends JComponent> l) {
        super.paintLayer(g2, l);
        // While pinned the accounts view lives in the receptacle, so the layer paints nothing
        // extra.
        if (pinned) {
            return;
        }
        if (buildAnimator.isRunning()) {
            // The snapshot is taken once per run, on the first frame after begin() clears it, and
            // then reused for every later frame.
            if (topImage == null) {
                JXPanel topPanel = mainSelectPanel;
                topImage = createImage(topPanel);
                topShadowImage = createShadow(topPanel);
            }
            int topY = getTopPanelY(topImage.getHeight());
            g2.drawImage(topShadowImage, 0, topY, null);
            g2.drawImage(topImage, 0, topY, null);
        } else if (build == BUILD_MAX) {
            BufferedImage outsideImage = createImage(fPanel);
            if (outsideShadowImage == null || outsideImage.getHeight() != outsideShadowImage.getHeight()) {
                outsideShadowImage = createShadow(fPanel);
            }
            g2.drawImage(outsideShadowImage, 0, 0, null);
            g2.drawImage(outsideImage, 0, 0, null);
        }
    }

    private int getTopPanelY(int topPanelHeight) {
        // Slides the snapshot down from above: with a 600 px tall panel and build 0.25, y is
        // -(0.75 * 600) = -450; at build 1 it is 0.
        return (int) -((1 - build) * topPanelHeight);
    }

    private Animator createBuildAnimator() {
        // PropertySetter calls setBuild through the build property, interpolating from 0 to 1 over
        // the run; a BACKWARD run goes from 1 to 0.
        Float[] buildList = {BUILD_MIN, BUILD_MAX};
        KeyValues<Float> keyValues = KeyValues.create(buildList);
        KeyFrames keyFrames = new KeyFrames(keyValues);
        Animator animator = PropertySetter.createAnimator(NORMAL_ANIMATION_DURATION, this,
                "build", keyFrames);
        animator.setStartDirection(Animator.Direction.FORWARD);
        animator.addTarget(new TimingTargetAdapter() {
            // Width used by the last forward run, so a backward run collapses at the same width;
            // -1 until a forward run has begun.
            int prefWidthForward = -1;

            @Override
            public void begin() {
                // add split panel (once) to our frame then animate
                fPanel.add(mainSelectPanel, "dock center");
                resetImages();
                if (!fPanel.isVisible())
                    fPanel.setVisible(true);
                // we may be in pinned state
                Dimension splitSize = null;
                // A forward run measures the manage panel afresh and sizes both panels to that
                // width and the layer's full height; a backward run reuses the width remembered
                // from the forward run.
                if (animator.getStartDirection() == Animator.Direction.FORWARD) {
                    prefSize = calcPrefSize();
                    splitSize = new Dimension(prefSize.width, jLayer.getHeight());
                    mainSelectPanel.setPreferredSize(splitSize);
                    mainSelectPanel.setSize(splitSize);
                    mainSelectPanel.revalidate();
                    prefWidthForward = prefSize.width;
                } else {
                    splitSize = new Dimension(prefWidthForward, jLayer.getHeight());
                }
                fPanel.setPreferredSize(splitSize);
                fPanel.setSize(fPanel.getPreferredSize());
                fPanel.revalidate();
                // The live panel is hidden for the run so only the snapshots drawn by paintLayer
                // are seen sliding.
                mainSelectPanel.setVisible(false);
            }

            @Override
            public void timingEvent(float fraction) {
            }

            @Override
            public void end() {
                Animator.Direction buildDirection = buildAnimator.getStartDirection();
                boolean forwardVisible = buildDirection == Animator.Direction.FORWARD;
                // After any run the live panel is shown again, but the overlay stays visible only
                // after a forward run; listeners then get PROPERTY_BUILT with the new visibility.
                mainSelectPanel.setVisible(true);
                fPanel.setVisible(forwardVisible);
                support.firePropertyChange(PROPERTY_BUILT, !fPanel.isVisible(), fPanel.isVisible());
            }
        });
        // The last 80 percent of each run decelerates.
        animator.setDeceleration(0.8f);
        return animator;
    }

    private void resetImages() {
        topImage = null;
        topShadowImage = null;
    }

    private void doRepaint() {
        if (jLayer != null) {
            buildRect.x = 0;
            buildRect.y = 0;
            // Repaints only the left strip of the layer: overlay width plus shadow margin by the
            // full layer height; a 300 px overlay with a shadow size of 5 gives a 310 px strip.
            buildRect.width = fPanel.getWidth() + getShadowOffset();
            buildRect.height = jLayer.getHeight();
            jLayer.repaint(buildRect);
        }
    }

    /**
     * Public so the animator's PropertySetter can call it by property name on each step; every
     * call triggers a strip repaint.
     */
    public void setBuild(float build) {
        this.build = build;
        doRepaint();
    }

    public float getBuild() {
        return build;
    }

    /**
     * Setup the caller to show or hide the panel
     */
    public void toggleDisplay() {
        // Without a server connection no animation runs; the account provider, if set, is asked to
        // subscribe and the method returns.
        if (!OEServerConnection.isConnected()) {
            // go login
            AccountProvider provider = accountModel.getAccountProvider();
            if (provider != null) {
                provider.subscribe();
            }
            return;
        }
        // if auto-close
        if (build > BUILD_MIN) {
            doReverseAnimation();
            resetEditState();
            sendToggleState( false );
        } else if (build < BUILD_MAX) {
            doForwardAnimation();
            sendToggleState( true );
        }
    }

    /**
     * Guava delivers the boxed Boolean to subscriber methods of the registered objects whose
     * parameter type accepts it.
     */
    private void sendToggleState( Boolean visualState ) {
        eventBus.post(visualState);
    }

    public boolean isVisible() {
        // True only at the fully built state, so the overlay counts as hidden for the whole of
        // either animation.
        return build >= BUILD_MAX;
    }

    private void doForwardAnimation() {
        // A running animation is stopped and restarted forward from its current timing fraction,
        // so a reversal continues from where the panel is rather than jumping.
        if (buildAnimator.isRunning()) {
            float f = buildAnimator.getTimingFraction();
            buildAnimator.stop();
            buildAnimator.setStartFraction(f);
        } else {
            buildAnimator.setStartFraction(BUILD_MIN);
        }
        buildAnimator.setStartDirection(Animator.Direction.FORWARD);
        buildAnimator.start();
    }

    private void doReverseAnimation() {
        // remove any leftover selector when we hide the group panel
        managePanel.refreshAccounts(false);
        if (buildAnimator.isRunning()) {
            float f = buildAnimator.getTimingFraction();
            buildAnimator.stop();
            buildAnimator.setStartFraction(f);
        } else {
            // When idle, the backward run starts at one minus the previous start fraction: after a
            // forward run that started from 0, the backward run starts at 1 and goes down to 0.
            buildAnimator.setStartFraction(BUILD_MAX - buildAnimator.getStartFraction());
        }
        // hide the panel on animation end
        buildAnimator.setStartDirection(Animator.Direction.BACKWARD);
        buildAnimator.start();
    }

    private Dimension calcPrefSize() {
        return managePanel.getComponent().getPreferredSize();
    }

    public void addPropChangeListener(PropertyChangeListener listener) {
        support.addPropertyChangeListener(listener);
    }

    public void removePropChangeListener(PropertyChangeListener listener) {
        support.removePropertyChangeListener(listener);
    }

    public void createGroup() {
        // When the connection reports that the account tree can be built, or the user is a
        // superuser or master user, nothing is done here; otherwise the edit dialog opens only
        // while the overlay is fully shown or the accounts panel is on screen.
        OEConnected connected = OEServerConnection.getConnectedMessage();
        if (connected != null && (connected.canBuildAccountTreeview() || connected.isSuperuser() || connected.isMasteruser())) {
            // group create menu item will be enabled - don't do anything
            return;
        }
        if (isVisible() || mainSelectPanel.isShowing()) {
            managePanel.openAccountManageEditDialog();
        }
    }

    /**
     * Call this method to set the pinnable parent object (containing the receptacle).
     * @param pinnableParent the parent that hosts the pinned accounts view
     */
    public void setPinnedParent(AccountsLayerPinnable pinnableParent) {
        pinnedParent = pinnableParent;
    }

    /**
     * Set the value of the pinned state - permits communication between the parent (expected pinned)
     * and this un-pinned state
     * @param pinned <code>true</code> if we host ourselves on a parent, otherwise we pop up as needed
     */
    public void setPinned(boolean pinned) {
        // check setting first
        OrderEntryDefaults oeDefaults;
        try {
            // If the defaults cannot be read, a fresh defaults object is used, so the
            // acctSelectionDisabled check below falls back to its default of false.
            oeDefaults = OESettingsData.getDefaults();
        } catch (Exception e) {
            // uninitialized user file
            oeDefaults = new OrderEntryDefaults();
            StringOut.println("unable to read user settings - using default set");
            e.printStackTrace();
        }
        boolean isAcctSelectionDisabled = oeDefaults.getBooleanProperty(null, "preference.defaults.acctSelectionDisabled", false);
        // When account selection is disabled nothing changes, not even the pinned field.
        if (!isAcctSelectionDisabled) {
            jtbToolBarPushPin.setSelected(pinned);
            jtbToolBarPushPin.setToolTipText(PIN_TOOLTIP);
            fPanel.setVisible(false);
            // Close and pin buttons show only while unpinned; hidemode 3 collapses their columns
            // when pinned.
            close.getComponent().setVisible(!pinned);
            jtbToolBarPushPin.setVisible(!pinned);
            boolean oldPinned = this.pinned;
            if (oldPinned != pinned) {
                // Unpinning restores the normal duration and empties the receptacle; the panel is
                // not put back into the overlay until the next forward run's begin().
                if (!pinned) {
                    buildAnimator.setDuration(NORMAL_ANIMATION_DURATION);
                    // remove from our container
                    pinnedAccountsParent.removeAll();
                    pinnedAccountsParent.validate();
                    // tell listener that we are colapsed - for pinnable parent
                    support.firePropertyChange(PROPERTY_BUILT, !pinned, pinned);
                } else if (!buildAnimator.isRunning()) {
                    buildAnimator.setDuration(NO_ANIMATION_DURATION);
                    // remove from jLayer reference
                    fPanel.remove(mainSelectPanel);
                    fPanel.validate();
                    // add to whatever our parent gives us to use
                    pinnedAccountsParent.add(mainSelectPanel, BorderLayout.CENTER);
                    if (pinnedParent != null) {
                        pinnedParent.pinAccountsView();
                    }
                    // parent will set pinned divider location for the SplitPane
                    setBuild(0f);
                    // tell listener that we are expanded - for pinnable parent
                    support.firePropertyChange(PROPERTY_BUILT, !pinned, pinned);
                }
                // Recorded whenever the value differs, including when the docking branch was
                // skipped because the animator was running.
                this.pinned = pinned;
                if (jLayer != null) {
                    jLayer.repaint();
                }
            }
        }
    }

    /**
     * Get the state of whether we are 'pinned' or not, that is if we are displayed via a pop-up until called for,
     * or living on a docking parent. Host can use this value to determine whether the panel is displayed
     * at all.
     * @return <code>true</code> if we host ourselves on a parent, otherwise we pop up as needed
     */
    public boolean isPinned() {
        return pinned;
    }

    public JPanel getPinnedPanel() {
        return pinnedAccountsParent;
    }

    public void loadLayout(String name, SettingsData layout) {
        // The key is the layout name plus ".pinned", so a name of "main" reads "main.pinned"; a
        // missing entry means pinned.
        boolean pinned = SettingsData.getLayoutBoolean(layout, name + PINNED_LID, true);
        setPinned(pinned);
        managePanel.loadLayout(name, layout);
    }

    public void saveLayout(String name, SettingsData layout) {
        layout.putBoolean(name + PINNED_LID, pinned);
        managePanel.saveLayout(name, layout);
    }


    /**
     * Main method for testing
     * @param args command line arguments (unused)
     */
    public static void main(String[] args) {
        // Builds a frame with the layer over a plain white panel, unpinned, and opens the overlay
        // once accounts are available.
        final AccountModel accountModel = new AccountModel();

        // create demo frame
        AllApplet.installLafNimbus();
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                final JFrame frame = new JFrame("Accounts Selection Test");
                frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
                frame.setLayout(new BorderLayout());
                JPanel testPanel = new JPanel(new BorderLayout());
                testPanel.setBackground(Color.WHITE);
                final JLayer<JComponent> layer = new JLayer<JComponent>(testPanel);
                frame.add(layer, BorderLayout.CENTER);
                final AccountsLayerUI layerUI = new AccountsLayerUI(accountModel);
                layerUI.setPinned(false);
                layer.setUI(layerUI);
                layerUI.setFont(new Font("Arial", Font.PLAIN, 16));
                frame.setSize(800, 600);
                frame.setVisible(true);
                frame.setLocation(300, 300);

                // auto-open the accounts
                if (accountModel.isAccountSyncComplete()) {
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            layerUI.doForwardAnimation();
                        }
                    });
                } else {
                    // listen for incoming accounts
                    accountModel.addAccountModelListener(new AccountModelAdapter() {
                        @Override
                        public void accountsReceived(Collection<AccountNode> receivedAccountNodes) {
                            SwingUtilities.invokeLater(new Runnable() {
                                public void run() {
                                    layerUI.doForwardAnimation();
                                }
                            });
                        }
                    });
                }
            }
        });

        // Mock accounts are used unless the use.mock.accounts system property is set to something
        // other than true; the mock provider is limited to 10 items.
        Boolean useMockAccounts = Boolean.parseBoolean(System.getProperty("use.mock.accounts", "true") );

        if (!useMockAccounts) {
            final UserData loginUserData = new UserData(new CryptStore("<TEST_ACCOUNT>"), new CryptStore("<TEST_ACCOUNT>"), "examplefirm", "directfeed.example", 5600);
            loginUserData.login();
            UserData.setMasterUser(loginUserData);
            // prepare config
            SettingsData settingsData = SettingsDataHelper.getInstance().requestGeneralSettingsData("sampleUserDefault");
            accountModel.loadLayout(settingsData);
            // connect to OE
            NeoAccountProvider ach = new NeoAccountProvider();
            ach.setSimpleOEConnection( new NeoAccountProvider.SimpleOEConnection( "oetest.example", 9798, new CryptStore( "<TEST_ACCOUNT>" ), new CryptStore( "<TEST_ACCOUNT>" ) ) );
            accountModel.setAccountProvider( ach );
        } else {
            MockAccountProvider mockProvider = new MockAccountProvider();
            mockProvider.setMaxMockItems(10);
            accountModel.setAccountProvider(mockProvider);
        }
    }

    public boolean isLinked() {
        return managePanel.isLinked();
    }

    public void setLinked(boolean linked) {
        managePanel.setLinked(linked);
    }

    /**
     * Disable tree listeners capable of causing a loop when copying selection to group
     */
    public void removeTreeListeners() {
        managePanel.removeTreeListeners();
    }

    /**
     * Enable tree listeners capable of causing a loop when copying selection to group
     */
    public void addTreeListeners() {
        managePanel.addTreeListeners();
    }

    /**
     * Sets the location of the pinned view divider
     * @param dividerLocation the new location, expressed as a fraction of the total width of the view
     */
    public void setPinnedDividerLocation(float dividerLocation) {
        pinnedDividerLocation = dividerLocation;
    }

    /**
     * Returns the current location of the pinned view divider.
     * @return a float indicating the current location of the divider
     * @see #setPinnedDividerLocation(float)
     */
    public float getPinnedDividerLocation() {
        return pinnedDividerLocation;
    }

    /**
     * Sets the pinned location of the divider from tuple value
     * @param dividerLocation the tuple-stored divider location
     */
    public void setPinnedDividerLocation(Option<Float> dividerLocation) {
        // An empty Option leaves the stored divider location unchanged.
        if (dividerLocation.isDefined()) {
            setPinnedDividerLocation(dividerLocation.get().floatValue());
        }
    }

    /**
     * MigLayout callback that fixes the overlay's width once it is fully built; returning null
     * leaves MigLayout's own sizing in place.
     */
    private class PosLayoutCallback extends LayoutCallback {

        @Override
        public BoundSize[] getSize(ComponentWrapper comp) {
            // only do special processing if we are visible and
            // explicitly set this frame as sole occupant
            if (build < 1) {
                return null;
            }
            if (jLayer != null && fPanel.isVisible()) {
                // The width is clamped to 40 percent of the layer, then raised to the panel's
                // minimum, then limited to the layer width: with an 800 px layer, a preferred
                // width of 400 becomes 320.
                int compWidth = prefSize.width + resizeWidthOffset;
                // must calc min/max/preferred here- needed for build-up to work
                if (compWidth > (jLayer.getWidth() * TOTAL_WIDTH_RATIO)) {
                    compWidth = (int) (jLayer.getWidth() * TOTAL_WIDTH_RATIO);
                }
                if (compWidth < mainSelectPanel.getMinimumSize().getWidth()) {
                    compWidth = mainSelectPanel.getMinimumSize().width;
                }
                int constrainedWidth = (compWidth > jLayer.getWidth()) ? jLayer.getWidth() : compWidth;
                int widthActual = constrainedWidth;
                fPanel.setSize(widthActual, fPanel.getSize().height);
                // First entry fixes the width; the null second entry leaves the height to the
                // layout.
                return new BoundSize[]{
                        new BoundSize(new UnitValue(widthActual), ""),
                        null
                };
            }
            return null;
        }

        @Override
        public void correctBounds(ComponentWrapper comp) {
        }
    }

    public void register(NotifyToggleSButton accountSelect) {
        // Guava scans the button for subscriber methods; it then receives each Boolean posted by
        // toggleDisplay.
        eventBus.register(accountSelect);
    }

    /**
     * Responds to the AccountModel update - specifically when a cycled account is received
     * @param event the event
     */
    @Override
    public void handleUpdate(UpdateReceivedEvent event) {
        // Runs the check on the Swing thread through InvokeSwing.now.
        InvokeSwing.now(() -> {
            Object source = event.getSource();
            // By operator precedence this reads (linked and not from us) or from our own search,
            // so a search owned by this object or its pinned parent is handled even when unlinked.
            if ( (isLinked()) && !cameFromUs(source) || cameFromSearch(source)) {
                Object obj = event.getUpdate();
                if (obj instanceof OEMessage) {
                    OEMessage message = (OEMessage) obj;
                    // Only OEMessages with this exact ID are forwarded to the model, together with
                    // the source.
                    if (message.getID() == 61716) {
                        getAccountModel().handleCycledAccountSelect(message, source);
                    }
                }
            }
        });
    }

    /**
     * True only for an OEAccountSearch whose owner is this object or the pinned parent, compared
     * by identity.
     */
    private boolean cameFromSearch(Object source) {
        boolean fromUs = false;
        if (source instanceof OEAccountSearch) {
            Object owner =  ((OEAccountSearch)source).getOwner();
            fromUs = (owner == this || owner == pinnedParent);
        }
        return fromUs;
    }

    /**
     * True when the source is this same AccountModel instance, or a component whose enclosing
     * ILFrame, as found by ViewUtil, is the same as the overlay's.
     */
    private boolean cameFromUs(Object source) {
        boolean fromUs = false;
        if (source instanceof AccountModel) {
            AccountModel srcAccountModel = (AccountModel) source;
            if (srcAccountModel == accountModel) {
                fromUs = true;
            }
        }
        else if (source instanceof Component) {
            ILFrame parentILFrame = ViewUtil.getILFrame((Component) source);
            if (parentILFrame == ViewUtil.getILFrame(fPanel)) {
                fromUs = true;
            }
        }
        return fromUs;
    }


}
