/*
 * Builds a borderless popup window that draws a rounded card with a soft shadow, fills it with
 * titles, separators, checkable menu rows and info labels, and places it at the mouse pointer.
 * Callers add items in order and then call showRelativeTo, which packs the window, moves it so it
 * stays on the invoker's screen, and registers two listeners: one on the toolkit and one on the
 * owner window. Any mouse press outside the popup, the Escape key, or deactivating or iconifying
 * the owner calls dismiss, which removes both listeners and disposes the window. Clicking an
 * enabled row dismisses first and then fires that row's listener.
 */
package com.rentazo.fa.view;

import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.laf.LAFTheme;

import java.awt.AWTEvent;
import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.Insets;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.AWTEventListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JWindow;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

/**
 * A card-style popup window.
 * Displays selectable menu items with hover and click interactions.
 * Dismisses on click-away, Escape key or when the owner window is deactivated.
 */
public class StatusPopupDialog extends JWindow {
    // Visual constants
    private static final int CARD_CORNER_RADIUS = 14;
    /**
     * Empty space on all four sides between the card's painted edge and its items.
     */
    private static final int CARD_INTERNAL_PADDING = 12;
    /**
     * Fixed height of each menu row; the checkmark column uses it too.
     */
    private static final int ROW_HEIGHT = 32;
    private static final int ROW_CORNER_RADIUS = 8;
    private static final int ROW_PADDING_H = 10;
    private static final int ROW_PADDING_V = 4;
    /**
     * Transparent margin around the card inside the window, so the painted card does not touch the
     * window edge.
     */
    private static final int POPUP_INSET = 6;

    /**
     * Colors and font are resolved once in the constructor, so later look-and-feel changes do not
     * reach an existing popup.
     */
    private final JPanel contentCard;
    private final JPanel itemsPanel;
    private final Font menuFont;
    private final Color panelBg;
    private final Color cardBg;
    private final Color textFg;
    private final Color borderClr;
    private final Color hoverBg;

    // Added items in order
    private final List<JComponent> items = new ArrayList<JComponent>();

    /**
     * Registered on the toolkit only between showRelativeTo and dismiss.
     */
    private AWTEventListener clickAwayListener;
    private WindowListener ownerDeactivationListener;
    /**
     * Null when the owner has no window ancestor; both listener calls check for this.
     */
    private Window ownerWindow;
    /**
     * Set by showRelativeTo and null until then.
     */
    private Component invoker;

    public StatusPopupDialog(Component owner) {
        super(SwingUtilities.getWindowAncestor(owner));

        // Each look-and-feel value falls back to a default when the settings return null.
        menuFont = LAFSettings.getMenuFont() != null ? LAFSettings.getMenuFont() : new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12);
        panelBg = LAFSettings.getPanelBgColor() != null ? LAFSettings.getPanelBgColor() : getBackground();
        textFg = LAFSettings.getLabelFgColor() != null ? LAFSettings.getLabelFgColor() : getForeground();
        Color winBorder = LAFSettings.getWindowBorderColor();
        // Without a window border color, a fixed mid grey is used.
        borderClr = winBorder != null
                ? LAFTheme.blendColor(winBorder, panelBg, 0.75, 0.25)
                : new Color(180, 180, 180);

        // Card background: lightened on dark panels, darkened on light panels
        int lum = ImageUtil.getLuminosity(panelBg);
        // Panels with a luminosity below 92 count as dark, so the card is blended toward white;
        // the rest are blended toward black, which keeps the card visibly apart from the panel.
        if (lum < 92) {
            cardBg = LAFTheme.blendColor(panelBg, Color.white, 0.93, 0.07);
        } else {
            cardBg = LAFTheme.blendColor(panelBg, Color.black, 0.93, 0.07);
        }
        Color rollover = LAFSettings.getRolloverColor();
        // The fallback lifts each channel of the card color by 255 × 0.06. For example, (40, 40,
        // 40) becomes (55, 55, 55).
        hoverBg = rollover != null ? rollover : adjustBrightness(cardBg, 0.06);

        // Transparent window to show rounded corners
        try {
            // A fully transparent window background lets the rounded corners show through. Where
            // the platform rejects this, the window falls back to the opaque panel color.
            setBackground(new Color(0, 0, 0, 0));
        } catch (UnsupportedOperationException ex) {
            setBackground(panelBg);
        }

        // Outer card panel with rounded rect painting + soft shadow
        contentCard = new JPanel(new BorderLayout()) {
            @Override
            protected void paintComponent(Graphics g) {
                // Draws on a copy of the Graphics so the antialiasing hint and stroke do not leak
                // into the children painted after it.
                Graphics2D g2 = (Graphics2D) g.create();
                g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                g2.setColor(new Color(0, 0, 0, 30));
                // The shadow is offset by 2 px and given a slightly larger radius. At a width of
                // 200, the shadow spans x 2 to 199 and the card 0 to 197. The outline stops at 196
                // so its 1 px stroke stays inside the filled area.
                g2.fillRoundRect(2, 2, getWidth() - 3, getHeight() - 3, CARD_CORNER_RADIUS + 2, CARD_CORNER_RADIUS + 2);
                g2.setColor(cardBg);
                g2.fillRoundRect(0, 0, getWidth() - 3, getHeight() - 3, CARD_CORNER_RADIUS, CARD_CORNER_RADIUS);
                g2.setColor(borderClr);
                g2.setStroke(new BasicStroke(1f));
                g2.drawRoundRect(0, 0, getWidth() - 4, getHeight() - 4, CARD_CORNER_RADIUS, CARD_CORNER_RADIUS);
                g2.dispose();
                // Called after the custom drawing; because the panel is not opaque, the super call
                // does not fill its rectangle over the rounded shape.
                super.paintComponent(g);
            }
        };
        // Not opaque, so Swing never paints a square background behind the rounded card.
        contentCard.setOpaque(false);
        contentCard.setBorder(new EmptyBorder(CARD_INTERNAL_PADDING, CARD_INTERNAL_PADDING, CARD_INTERNAL_PADDING, CARD_INTERNAL_PADDING));

        itemsPanel = new JPanel();
        // Stacks items vertically. Every item sets LEFT_ALIGNMENT so that BoxLayout lines them up
        // on one edge.
        itemsPanel.setLayout(new BoxLayout(itemsPanel, BoxLayout.Y_AXIS));
        itemsPanel.setOpaque(false);
        contentCard.add(itemsPanel, BorderLayout.CENTER);

        // Wrap contentCard with insets so shadow is visible
        JPanel outerWrapper = new JPanel(new BorderLayout());
        outerWrapper.setOpaque(false);
        outerWrapper.setBorder(new EmptyBorder(POPUP_INSET, POPUP_INSET, POPUP_INSET, POPUP_INSET));
        outerWrapper.add(contentCard, BorderLayout.CENTER);
        setContentPane(outerWrapper);

        // Prevent the popup window from stealing focus
        setFocusableWindowState(false);

        // The same window passed to super; it is kept here for adding and removing the
        // deactivation listener.
        ownerWindow = SwingUtilities.getWindowAncestor(owner);
        // Inside the anonymous listener, `this` means the listener, so the popup is captured under
        // another name.
        final StatusPopupDialog dialog = this;

        clickAwayListener = new AWTEventListener() {
            @Override
            public void eventDispatched(AWTEvent event) {
                // The listener sees every mouse and key event in the application. A press on any
                // component of the popup itself is ignored so that rows can receive the click; a
                // press anywhere else dismisses.
                if (event instanceof MouseEvent) {
                    MouseEvent me = (MouseEvent) event;
                    if (me.getID() == MouseEvent.MOUSE_PRESSED) {
                        Component source = me.getComponent();
                        if (source != null && SwingUtilities.getWindowAncestor(source) == dialog) {
                            return;
                        }
                        dismiss();
                    }
                } else if (event instanceof KeyEvent) {
                    KeyEvent ke = (KeyEvent) event;
                    // The popup cannot take focus, so Escape is caught through this global
                    // listener rather than through a key binding on the popup.
                    if (ke.getID() == KeyEvent.KEY_PRESSED && ke.getKeyCode() == KeyEvent.VK_ESCAPE) {
                        dismiss();
                    }
                }
            }
        };

        // Losing activation or minimising the owner also closes the popup.
        ownerDeactivationListener = new WindowAdapter() {
            @Override
            public void windowDeactivated(WindowEvent e) { dismiss(); }
            @Override
            public void windowIconified(WindowEvent e) { dismiss(); }
        };
    }

    /** Removes all content items. */
    public void clearItems() {
        // removeAll also drops the spacer struts, which are never in items; this keeps the panel
        // and the list in step.
        itemsPanel.removeAll();
        items.clear();
    }

    /** Adds a bold title label. */
    public void addTitle(String text) {
        JLabel title = new JLabel(text);
        // Bold, one point larger than the menu font.
        title.setFont(menuFont.deriveFont(Font.BOLD, menuFont.getSize2D() + 1f));
        title.setForeground(textFg);
        // A 2 px top and 6 px bottom inset set the title slightly apart from what follows.
        title.setBorder(new EmptyBorder(2, ROW_PADDING_H, 6, ROW_PADDING_H));
        title.setAlignmentX(LEFT_ALIGNMENT);
        itemsPanel.add(title);
        items.add(title);
    }

    /** Adds a horizontal separator line. */
    public void addSeparator() {
        // The separator draws one horizontal line at half its height, inset by ROW_PADDING_H at
        // both ends.
        JPanel sep = new JPanel() {
            @Override
            protected void paintComponent(Graphics g) {
                super.paintComponent(g);
                Graphics2D g2 = (Graphics2D) g.create();
                g2.setColor(borderClr);
                int y = getHeight() / 2;
                g2.drawLine(ROW_PADDING_H, y, getWidth() - ROW_PADDING_H, y);
                g2.dispose();
            }
        };
        sep.setOpaque(false);
        // A preferred width of 0 stops the separator from widening the popup, while the unbounded
        // maximum width lets BoxLayout stretch it across.
        sep.setPreferredSize(new Dimension(0, 8));
        sep.setMaximumSize(new Dimension(Integer.MAX_VALUE, 8));
        sep.setAlignmentX(LEFT_ALIGNMENT);
        itemsPanel.add(sep);
        items.add(sep);
    }

    /** Removes the last item if it is a separator. */
    public void removeTrailingSeparator() {
        // items holds only titles, separators, rows and info labels, never struts. Separators are
        // the only entries that are a JPanel but not a MenuItemPanel, since titles and info labels
        // are JLabels. Each call removes at most one separator.
        if (!items.isEmpty()) {
            JComponent last = items.get(items.size() - 1);
            if (last instanceof JPanel && !(last instanceof MenuItemPanel)) {
                items.remove(items.size() - 1);
                itemsPanel.remove(last);
            }
        }
    }

    /**
     * Adds a selectable menu item with a checkmark indicator.
     * 
     * @param text          display text
     * @param selected      whether this item is currently checked
     * @param enabled       whether the item is clickable
     * @param actionListener called when clicked
     */
    public void addMenuItem(String text, boolean selected, boolean enabled, final ActionListener actionListener) {
        final MenuItemPanel row = new MenuItemPanel(text, selected, enabled, actionListener);
        row.setAlignmentX(LEFT_ALIGNMENT);

        // A 4 px strut goes before each row unless the row is the first item. The strut is left
        // out of items, so removeTrailingSeparator never sees it.
        if (!items.isEmpty()) {
            itemsPanel.add(Box.createVerticalStrut(4));
        }
        itemsPanel.add(row);
        items.add(row);
    }

    /**
     * Adds a small informational label.
     */
    public void addInfoLabel(String text, Color foreground) {
        JLabel label = new JLabel(text);
        // Italic, one point smaller than the menu font.
        label.setFont(menuFont.deriveFont(Font.ITALIC, menuFont.getSize2D() - 1f));
        label.setForeground(foreground != null ? foreground : textFg);
        label.setHorizontalAlignment(SwingConstants.RIGHT);
        // A left inset of 36 equals the row padding (10), plus the checkmark column (18), plus the
        // row layout's gap (8), so the label lines up under the row text.
        label.setBorder(new EmptyBorder(0, 36, 2, ROW_PADDING_H)); // align with text after checkbox
        label.setAlignmentX(LEFT_ALIGNMENT);
        itemsPanel.add(label);
        items.add(label);
    }

    /** Returns true if any menu items have been added. */
    public boolean hasMenuItems() {
        // Linear scan; it returns false when there are no items or only non-row items.
        for (JComponent c : items) {
            if (c instanceof MenuItemPanel) {
                return true;
            }
        }
        return false;
    }

    /** Shows the popup at the mouse pointer, kept within the invoker's screen. */
    public void showRelativeTo(Component invoker) {
        this.invoker = invoker;
        // Packing first gives the real width and height that the screen-edge checks below need.
        this.pack();

        Point cursor = MouseInfo.getPointerInfo().getLocation();
        int dlgW = this.getWidth();
        int dlgH = this.getHeight();

        // Screen bounds come from the invoker's screen minus the taskbar and other insets, not
        // from the screen the pointer is on.
        GraphicsConfiguration gc = invoker.getGraphicsConfiguration();
        Rectangle screenBounds = gc.getBounds();
        Insets insets = Toolkit.getDefaultToolkit().getScreenInsets(gc);
        int screenLeft = screenBounds.x + insets.left;
        int screenTop = screenBounds.y + insets.top;
        int screenRight = screenBounds.x + screenBounds.width - insets.right;
        int screenBottom = screenBounds.y + screenBounds.height - insets.bottom;

        // The popup opens right of the pointer and flips to the left if it would cross the right
        // edge, then is clamped to the left edge. For example, with screenRight 1920, pointer x
        // 1800 and width 300: 2100 is greater than 1920, so x becomes 1500.
        int x = cursor.x;
        if (x + dlgW > screenRight) {
            x = cursor.x - dlgW;
        }
        if (x < screenLeft) x = screenLeft;

        // The same flip-then-clamp rule applies vertically against the bottom and top edges.
        int y = cursor.y;
        if (y + dlgH > screenBottom) {
            y = cursor.y - dlgH;
        }
        if (y < screenTop) y = screenTop;

        this.setLocation(x, y);

        setAlwaysOnTop(true);
        setVisible(true);
        // Listeners are added only after the window is visible, matching dismiss, which does
        // nothing while the popup is hidden.
        Toolkit.getDefaultToolkit().addAWTEventListener(clickAwayListener, AWTEvent.MOUSE_EVENT_MASK | AWTEvent.KEY_EVENT_MASK);
        if (ownerWindow != null) {
            ownerWindow.addWindowListener(ownerDeactivationListener);
        }
    }

    /** Returns the component that invoked this popup. */
    public Component getInvoker() {
        return invoker;
    }

    /** Hides and disposes the popup. */
    public void dismiss() {
        // Guards against repeated calls, such as Escape followed by owner deactivation, and
        // against dismissing a popup that was never shown.
        if (!isVisible()) return;
        if (clickAwayListener != null) {
            Toolkit.getDefaultToolkit().removeAWTEventListener(clickAwayListener);
        }
        if (ownerDeactivationListener != null && ownerWindow != null) {
            ownerWindow.removeWindowListener(ownerDeactivationListener);
        }
        setAlwaysOnTop(false);
        setVisible(false);
        dispose();
    }

    /** Brightens or darkens a color. */
    private static Color adjustBrightness(Color c, double fraction) {
        // Adds 255 × fraction to each channel, clamps to 0–255 and keeps alpha. A negative
        // fraction darkens the color.
        int r = Math.max(0, Math.min(255, (int) (c.getRed() + 255.0 * fraction)));
        int g = Math.max(0, Math.min(255, (int) (c.getGreen() + 255.0 * fraction)));
        int b = Math.max(0, Math.min(255, (int) (c.getBlue() + 255.0 * fraction)));
        return new Color(r, g, b, c.getAlpha());
    }

    /**
     * A single menu item row with checkmark indicator and mouse interaction.
     */
    private class MenuItemPanel extends JPanel {
        /**
         * Set by the row's mouse handler and read when painting the hover background.
         */
        private boolean hovered = false;
        private final boolean selected;

        MenuItemPanel(String text, boolean selected, boolean enabled, final ActionListener actionListener) {
            this.selected = selected;
            setOpaque(false);
            setLayout(new BorderLayout(8, 0));
            setBorder(new EmptyBorder(ROW_PADDING_V, ROW_PADDING_H, ROW_PADDING_V, ROW_PADDING_H));

            if (enabled) {
                setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            }

            // The maximum size has unbounded width and fixed height, so BoxLayout stretches rows
            // sideways only. The preferred width of 350 makes any popup with a row pack at least
            // that wide.
            Dimension rowSize = new Dimension(Integer.MAX_VALUE, ROW_HEIGHT);
            setMaximumSize(rowSize);
            setPreferredSize(new Dimension(350, ROW_HEIGHT));

            // Checkmark area, painted manually
            JLabel checkLabel = new JLabel() {
                @Override
                protected void paintComponent(Graphics g) {
                    super.paintComponent(g);
                    // Only checked rows draw the green tick, which is centred in the 18 px column.
                    if (selected) {
                        Graphics2D g2 = (Graphics2D) g.create();
                        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                        g2.setColor(new Color(76, 175, 80)); // green
                        g2.setStroke(new BasicStroke(2f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
                        int midY = getHeight() / 2;
                        int cx = getWidth() / 2;
                        // The tick runs from (cx−4, midY) down to (cx−1, midY+3), then up to
                        // (cx+4, midY−3).
                        g2.drawLine(cx - 4, midY, cx - 1, midY + 3);
                        g2.drawLine(cx - 1, midY + 3, cx + 4, midY - 3);
                        g2.dispose();
                    }
                }
            };
            checkLabel.setPreferredSize(new Dimension(18, ROW_HEIGHT));

            // Item text
            JLabel nameLabel = new JLabel(text);
            // Checked rows also show their text in bold.
            nameLabel.setFont(menuFont.deriveFont(selected ? Font.BOLD : Font.PLAIN, menuFont.getSize2D()));
            Color labelFg;
            if (!enabled) {
                Color disabled = LAFSettings.getLabelFgColorDisabled();
                // If no disabled color is set, the normal text color is used at alpha 128, about
                // half opacity.
                labelFg = disabled != null ? disabled : new Color(textFg.getRed(), textFg.getGreen(), textFg.getBlue(), 128);
            } else {
                labelFg = textFg;
            }
            nameLabel.setForeground(labelFg);

            add(checkLabel, BorderLayout.WEST);
            add(nameLabel, BorderLayout.CENTER);

            // Disabled rows get no handler, so they have no hand cursor, no hover highlight and no
            // click action.
            if (enabled) {
                MouseAdapter mouseHandler = new MouseAdapter() {
                    @Override
                    public void mouseEntered(MouseEvent e) {
                        hovered = true;
                        repaint();
                    }

                    @Override
                    public void mouseExited(MouseEvent e) {
                        hovered = false;
                        repaint();
                    }

                    @Override
                    public void mouseClicked(MouseEvent e) {
                        // The popup is hidden before the action runs. The ActionEvent carries the
                        // row text as its command and the row as its source.
                        dismiss();
                        if (actionListener != null) {
                            actionListener.actionPerformed(new ActionEvent(MenuItemPanel.this, ActionEvent.ACTION_PERFORMED, text));
                        }
                    }
                };
                // The same handler goes on the row and on both labels, so hover and clicks
                // register whichever one is under the pointer. Because every copy sets this row's
                // hovered field, the highlight stays on when moving between them.
                addMouseListener(mouseHandler);
                nameLabel.addMouseListener(mouseHandler);
                checkLabel.addMouseListener(mouseHandler);
            }
        }

        @Override
        protected void paintComponent(Graphics g) {
            // The hover fill is painted before super, so the labels draw over it; the row is not
            // opaque, so super does not clear it.
            if (hovered) {
                Graphics2D g2 = (Graphics2D) g.create();
                g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                g2.setColor(hoverBg);
                g2.fillRoundRect(0, 0, getWidth() - 1, getHeight() - 1, ROW_CORNER_RADIUS, ROW_CORNER_RADIUS);
                g2.dispose();
            }
            super.paintComponent(g);
        }
    }
}
