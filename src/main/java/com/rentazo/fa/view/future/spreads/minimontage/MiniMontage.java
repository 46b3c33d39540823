/*
 * Shows a floating depth ladder for one symbol or spread and lets the user trade by pressing its
 * rows. The constructor registers the window with the parent frame and builds a table. It hands
 * the table's model to the depth portfolio as a change listener, wraps the table in a layer that
 * can paint messages over it, and then places the window near a given point. Row presses pass
 * through the click-trade settings to the spread click-trade utility. dispose undoes the setup,
 * and closing the parent window disposes this one through the listener added to the parent.
 */
package com.rentazo.fa.view.future.spreads.minimontage;

import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.mm.NDepthPortfolio;
import com.rentazo.fa.data.mm.NDepthSubscription;
import com.rentazo.fa.data.mm.NDepthSubscriptionID;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.view.DockingState;
import com.rentazo.fa.view.MainFrame;
import com.rentazo.fa.view.MessageUI;
import com.rentazo.fa.view.future.spreads.FutureSpread;
import com.rentazo.fa.view.future.spreads.FutureSpreadDefaults;
import com.rentazo.fa.view.future.spreads.FutureSpreadSettingsProvider;
import com.rentazo.fa.view.future.spreads.FutureSpreadsFrame;
import com.rentazo.fa.view.future.spreads.FutureSpreadsSymbolPropertyButton;
import com.rentazo.fa.view.future.spreads.SpreadMatrixClickTradeUtil;
import com.rentazo.fa.view.future.spreads.SpreadPrice;
import com.rentazo.fa.view.future.spreads.resources.SpreadMatrixBundle;
import com.rentazo.fa.view.util.ClickTradingUtil;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.EnumSet;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLayer;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.WindowConstants;

public class MiniMontage extends MainFrame implements WindowListener {
    /**
     * Text for the loading message, looked up from the spread matrix bundle once for the class.
     */
    private final static ResourceBundle resourceBundle = ResourceBundle.getBundle(SpreadMatrixBundle.class.getName());
    private final static String LOADING = resourceBundle.getString("loading");

    /**
     * Windows of this type start out floating.
     */
    private final static Set<DockingState> INITIAL_DOCKING_STATE = EnumSet.of(DockingState.ALWAYS_OPEN_AS_FLOATING);

    /**
     * The constructor sets both depths to this value, so the table holds 10 ask rows, one
     * separator row and 10 bid rows.
     */
    private final static int DEPTH_LEVELS = 10;

    private final FutureSpreadsFrame parentFrame;
    private final SymbolData symbolData;

    private final JTable table;
    private final MiniMontageTableModel model;

    /**
     * These are starting values only; the constructor replaces both before the model and the
     * renderer read them.
     */
    private int askDepth = 3;
    private int bidDepth = 3;
    private int miniMontageIndex;
    /**
     * Stays null when no symbol is given, which is how dispose knows there is no depth listener to
     * remove.
     */
    private NDepthSubscriptionID subscriptionID;

    /**
     * The model and the layer over the scroll pane share this object, so messages the model posts
     * are painted on top of the table.
     */
    private MessageUI messageUI = new MessageUI();

    public MiniMontage(FutureSpreadsFrame parentFrame, FutureSpread futureSpread, SymbolData symbolData, FutureSpreadDefaults tabSettings, FutureSpreadSettingsProvider settings, Point mouseLocation)
    {
        super(INITIAL_DOCKING_STATE);

        this.parentFrame = parentFrame;
        this.symbolData = symbolData;

        setIconImages(parentFrame.getIconImages());

        // The listener goes on the parent rather than on this window, which lets windowClosing
        // close this montage together with the parent.
        parentFrame.addWindowListener(this);
        // The parent returns the key it stored this montage under, and dispose removes by that key.
        miniMontageIndex = parentFrame.addMiniMontage(this);

        FutureSpreadDefaults defaults = settings.getDefaultSettings();
        askDepth = DEPTH_LEVELS;
        bidDepth = DEPTH_LEVELS;

        FutureSpreadsSymbolPropertyButton btn = parentFrame.getSelectedPropertyButton();
        // Uses the pricing mode of the parent's selected property button, or 0 when no button is
        // selected.
        int pricingMode = btn != null ? btn.getPricingMode().intValue() : 0;

        String title = (futureSpread != null) ? futureSpread.getDisplayID() : symbolData.getDisplaySymbolString();
        setTitle(title);

        getContentPane().setLayout(new BorderLayout());
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

        model = new MiniMontageTableModel(pricingMode, futureSpread, symbolData, askDepth, bidDepth, messageUI);
        table = new JTable(model);

        // A font stored under "font" in the default settings overrides the table font; with no
        // defaults or no such font the JTable keeps its own.
        Font font = (defaults == null) ? null : defaults.getFont("font");
        if (font != null) {
            table.setFont(font);
        }

        JScrollPane scrollPane = new JScrollPane(table);

        table.addMouseListener(new TableMouseListener());
        table.setIntercellSpacing(new Dimension(0, 0));
        // The renderer needs the ask depth to tell ask rows, the separator row and bid rows apart.
        table.setDefaultRenderer(Object.class, new MiniMontageTableCellRenderer(settings, askDepth));
        table.setTableHeader(null);

        // The layer lets messageUI draw over the scroll pane without changing the table itself.
        JLayer<JComponent> layer = new JLayer<JComponent>(scrollPane, messageUI);
        getContentPane().add(layer, BorderLayout.CENTER);

        JButton copySymbolBtn = new JButton("Copy Symbol");
        getContentPane().add(copySymbolBtn, BorderLayout.SOUTH);
        // Copies the symbol's toString text; with no symbol the button does nothing.
        copySymbolBtn.addActionListener(ev -> {
            if (symbolData != null) {
                Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
                clipboard.setContents(new StringSelection(symbolData.toString()), null);
            }
        });

        // The rows are the ask levels, one separator and the bid levels. With 10 of each and the
        // JTable default row height of 16, that is 21 × 16 = 336 pixels high at a fixed width of
        // 280.
        int height = ((askDepth + 1 + bidDepth) * table.getRowHeight());
        table.setPreferredScrollableViewportSize(new Dimension(280, height));

        // Packing here gives the window its real size before setLocationByPoint reads getBounds to
        // keep it on screen.
        pack();
        messageUI.postMessage(LOADING);

        if (symbolData != null) {
            // Six flags, of which only the second and third are on.
            boolean[] fieldsEnabled = {false, true, true, false, false, false};

            // The table model itself receives the depth updates; -1 sets every bit of the sub-type
            // mask.
            NDepthSubscription subscriptionInfo = new NDepthSubscription.Builder().
                    showMM(true).
                    fieldsEnabled(fieldsEnabled).
                    subTypeMask(-1).
                    asianMontage(false).
                    showImplied(false).build();

            // The depth portfolio is found by name on the master user, and dispose looks it up the
            // same way to remove the listener.
            NDepthPortfolio mmPortfolio = (NDepthPortfolio)UserData.getMasterUser().getSubscriber("DepthPortfolio");

            // A fresh ID for each window lets dispose remove exactly this window's listener.
            subscriptionID = NDepthSubscriptionID.getNextID();
            mmPortfolio.addDepthChangedListener(symbolData.getSymbologyInfo(), subscriptionInfo, model, subscriptionID, null);
        }

        // Placement comes last because it also makes the window visible.
        setLocationByPoint(mouseLocation);
    }

    /** This helper method puts this dialog on the given screen point.
     */
    private void setLocationByPoint(Point mouseLocation)
    {
        // With no point, the window is neither placed nor made visible.
        if (mouseLocation != null) {
            GraphicsEnvironment env = GraphicsEnvironment.getLocalGraphicsEnvironment();
            // These are fallback bounds from the default screen, used when no screen contains or
            // overlaps the window.
            Rectangle screenBounds = env.getMaximumWindowBounds();

            Point currentLocation = new Point(mouseLocation.x, mouseLocation.y);

            Rectangle bounds = getBounds();

            GraphicsDevice[] deviceList = env.getScreenDevices();
            boolean found = false;
            // The first choice is the screen whose bounds contain the point; that screen's full
            // bounds then replace the fallback.
            for (GraphicsDevice gd : deviceList) {
                GraphicsConfiguration gc = gd.getDefaultConfiguration();
                Rectangle vSpace = gc.getBounds();
                if (vSpace.contains(currentLocation.x, currentLocation.y)) {
                    screenBounds = gc.getBounds();
                    found = true;
                    break;
                }
            }
            // A window with no bounds yet is treated as 200 by 151, so the fit checks below still
            // have a size to work with.
            if (bounds.x == 0 && bounds.y == 0 && bounds.height == 0 && bounds.width == 0) {
                bounds = new Rectangle(440, 300, 200, 151);
            }

            // A point outside every screen falls back to the first screen that the window would
            // overlap if placed at the point.
            if (!found) {
                for (GraphicsDevice gd : deviceList) {
                    GraphicsConfiguration gc = gd.getDefaultConfiguration();
                    Rectangle vSpace = gc.getBounds();
                    if (vSpace.intersects(currentLocation.x, currentLocation.y, bounds.width, bounds.height)) {
                        screenBounds = gc.getBounds();
                        break;
                    }
                }
            }
            // A window taller than the screen is shrunk to the screen height so it can fit
            // vertically.
            if (bounds.height > screenBounds.height) {
                bounds.height = screenBounds.height;
                setSize(bounds.width, bounds.height);
            }

            int newXLocation;
            int newYLocation;
            newXLocation = currentLocation.x;
            newYLocation = currentLocation.y;

            // A left edge off the screen is pulled back onto it; otherwise the window moves left
            // by however much it overhangs the right edge. For example, on a screen from 0 to
            // 1920, a 280-wide window at x 1800 ends at 2080, so it moves 160 to x 1640, but never
            // past the screen's left edge.
            if (newXLocation < screenBounds.x) {
                newXLocation = screenBounds.x;
            }
            else {
                int screenRightX = screenBounds.x + screenBounds.width;
                int dialogRightX = currentLocation.x + bounds.width;
                if (dialogRightX > screenRightX) {
                    int amountOverTheEdgeX = dialogRightX - screenRightX;
                    newXLocation = currentLocation.x - amountOverTheEdgeX;
                    if (newXLocation < screenBounds.x) {
                        newXLocation = screenBounds.x;
                    }
                }
            }
            // The vertical fit follows the same rule against the top and bottom edges.
            if (newYLocation < screenBounds.y) {
                newYLocation = screenBounds.y;
            }
            else {
                int screenBottomY = screenBounds.y + screenBounds.height;
                int dialogBottomY = currentLocation.y + bounds.height;
                if (dialogBottomY > screenBottomY) {
                    int amountOverTheEdgeY = dialogBottomY - screenBottomY;
                    newYLocation = currentLocation.y - amountOverTheEdgeY;
                    if (newYLocation < screenBounds.y) {
                        newYLocation = screenBounds.y;
                    }
                }
            }

            setLocation(newXLocation, newYLocation);
            setVisible(true);
        }
    }
    // inner class
    class TableMouseListener implements MouseListener
    {
        /**
         * Reads the order entry defaults on every press, so setting changes apply at once. A press
         * trades only when its click count matches an enabled mode, 1 for single click or 2 for
         * double click; any other count does nothing.
         */
        private void fireClickTrade(MouseEvent e, int row)
        {
            OrderEntryDefaults oeDefaults = OESettingsData.getClonedDefaults();

            int clickCount = e.getClickCount();

            if (((clickCount == 1) && ClickTradingUtil.isSingleClickEnabled(oeDefaults))
                || ((clickCount == 2) && ClickTradingUtil.isDoubleClickEnabled(oeDefaults))) {
                // Rows for which the model returns no price do not trade.
                SpreadPrice entry = model.getSpreadPriceAtRow(row);
                if (entry != null) {
                    // The trade uses the row's exchange price, size and side.
                    SpreadMatrixClickTradeUtil.doClickTrade(parentFrame, symbolData, entry.getExchangePrice().doubleValue(),
                                              entry.getSize().intValue(), entry.getSide(), false, e);
                }
            }
        }

        public void mouseClicked(MouseEvent e)
        {
        }

        public void mousePressed(MouseEvent e)
        {
            // Each press in a double click arrives with its own count, 1 and then 2, and is
            // checked separately.
            int row = table.rowAtPoint(e.getPoint());

            fireClickTrade(e, row);
        }

        public void mouseReleased(MouseEvent e)
        {
        }

        public void mouseEntered(MouseEvent e)
        {
        }

        public void mouseExited(MouseEvent e)
        {
        }
    }

    /**
     * The order matters. The depth listener is removed first so no more updates reach the model.
     * Then the window is deregistered from the parent by its key and stops listening to it. The
     * parent's mini montage reference is cleared only after the window itself is disposed.
     */
    @Override
    public void dispose()
    {
        if (subscriptionID != null) {
            NDepthPortfolio mmPortfolio = (NDepthPortfolio)UserData.getMasterUser().getSubscriber("DepthPortfolio");
            mmPortfolio.removeDepthChangedListener(subscriptionID);
        }
        parentFrame.removeMiniMontage(miniMontageIndex);
        parentFrame.removeWindowListener(this);

        super.dispose();

        parentFrame.setMiniMontage(null);
    }


    //
    // WindowListener interface methods
    //
    public void windowOpened(WindowEvent e)
    {
    }

    /**
     * Called when the parent window closes, because this listener is registered on the parent.
     */
    public void windowClosing(WindowEvent e)
    {
        dispose();
    }

    public void windowClosed(WindowEvent e)
    {
    }

    public void windowIconified(WindowEvent e)
    {
    }

    public void windowDeiconified(WindowEvent e)
    {
    }

    public void windowActivated(WindowEvent e)
    {
    }

    public void windowDeactivated(WindowEvent e)
    {
    }
}
