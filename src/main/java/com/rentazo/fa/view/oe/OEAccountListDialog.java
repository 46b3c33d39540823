/*
 * Shows a modeless, filterable list of the message accounts held by the server connection's
 * account collection, sorted by display name and marked with a drawn check icon. The list loads at
 * construction and reloads when certain messages arrive through the event registry. A repeating
 * Swing timer polls the filter field and refilters only when its trimmed lower-case text changes,
 * then refreshes the count label. The dialog opens just below and to the right of the account
 * button and is kept on one screen. Disposal stops the timer and removes the listener once, and
 * getInstance replaces a disposed dialog on its next call.
 */
package com.rentazo.fa.view.oe;

import com.google.common.base.Strings;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.event.EventRegistry;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.helpers.OEMessageReceivedHandler;
import com.rentazo.fa.data.oe.listeners.OEMessageReceivedListener;
import com.rentazo.fa.event.oe.OEMessageReceivedEvent;
import com.rentazo.fa.view.ImageUtil;
import com.rentazo.fa.view.NDialog;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.ViewUtil;
import com.rentazo.fa.view.common.ui.NColoredButton;
import com.rentazo.fa.view.laf.LAFButtonbarPanel;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.tm.toolbar.GridButton;
import com.rentazo.util.ScaleUtil;
import com.rentazo.util.StringComparator;
import com.rentazo.util.StringOut;

import java.awt.AlphaComposite;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Composite;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.WindowConstants;

public class OEAccountListDialog extends NDialog implements OEMessageReceivedHandler<OEMessageReceivedEvent> {
    private static final String ACCOUNTS = "Accounts";
    private static final String FIND = "Filter";
    private static final String CLOSE = "Close";
    private static final String CLEAR = "Clear";
    private static final String COUNT = "Count:";

    private CellConstraints cell = new CellConstraints();

    private JPanel filterPanel = null;
    private JTextField filterField = new JTextField(15);
    private AccountsJList accountsJList = new AccountsJList();
    private JLabel numAccounts = new JLabel();

    private JButton closeButton = new NColoredButton(CLOSE);

    /**
     * Last applied filter, already trimmed and lower-cased; checkFilterUpdate compares against it
     * so the timer refilters only on a real change.
     */
    private String lastFilterText = "";

    /**
     * Polls the filter field every 500 ms; created in initView and stopped only in dispose.
     */
    private Timer timer = null;

    private OEMessageReceivedListener<?> messageListener;

    /**
     * Set once by dispose; handleMessage and getInstance read it so late events are ignored and a
     * closed dialog is not reused.
     */
    private AtomicBoolean isDisposed = new AtomicBoolean(false);

    /**
     * Read and replaced only inside the synchronized getInstance.
     */
    private static OEAccountListDialog singleton = null;

    /**
     * Works as a toggle: a disposed instance, or one with another parent, is dropped and a new
     * dialog is built, while a live one with the same parent is closed and null is returned. For
     * example, three calls with the same parent open, close, then open a fresh dialog.
     */
    public static synchronized OEAccountListDialog getInstance(Container parent, JButton accountButton) {
        if ((singleton != null) && singleton.isDisposed.get()) {
            singleton = null;
        }

        if ((singleton != null) && (singleton.getParent() != parent)) {
            singleton.dispose();
            singleton = null;
        }

        if (singleton == null) {
            singleton = new OEAccountListDialog(parent, accountButton);
        } else {
            singleton.dispose();
            singleton = null;
        }

        return singleton;
    }

    public OEAccountListDialog(Container parent, JButton accountButton) {
        super(parent, ACCOUNTS, Dialog.ModalityType.MODELESS);

        // initView creates the timer and registers the listener, so both exist before dispose can
        // run.
        JPanel view = initView();

        this.getContentPane().setLayout(new BorderLayout());
        this.getContentPane().add(view, BorderLayout.CENTER);
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setResizable(true);

        View.changeFontStatic(this.getContentPane(), LAFSettings.getThemeFont());

        // Packing before positioning gives checkScreenBounds the real width and height to clamp.
        pack();

        // Forced so the count label is filled even though the filter text has not changed.
        checkFilterUpdate(true);

        // The dialog's top-left corner goes at the button's bottom-right corner;
        // getLocationOnScreen needs the button to be showing.
        if (accountButton != null) {
            int x = accountButton.getLocationOnScreen().x + accountButton.getWidth();
            int y = accountButton.getLocationOnScreen().y + accountButton.getHeight();

            setLocation(x, y);

            checkScreenBounds(this);
        } else {
            ViewUtil.centerOnParent(parent, this, true);
        }
    }

    /**
     * Repositions a dialog that is already open; with a null button only the screen clamp runs
     * before it is raised.
     */
    public void updateLocation(JButton accountButton) {
        if (accountButton != null) {
            int x = accountButton.getLocationOnScreen().x + accountButton.getWidth();
            int y = accountButton.getLocationOnScreen().y + accountButton.getHeight();

            setLocation(x, y);
        }

        checkScreenBounds(this);
        toFront();
    }

    @Override
    public void dispose() {
        // compareAndSet lets the cleanup run once even when dispose is reached twice, such as from
        // the close button and again from getInstance.
        if (isDisposed.compareAndSet(false, true)) {
            timer.stop();

            // Unregistering stops the event registry from calling handleMessage on a closed
            // dialog.
            EventRegistry.removeListener("OEMessageReceivedEvent", this);
            messageListener = null;

            super.dispose();
        }
    }

    private JPanel initView() {
        filterPanel = initFilterPanel();

        JPanel accountsPanel = initAccountListPanel();

        JPanel buttonBar = initButtonPanel();

        JPanel mainPanel = new JPanel(new BorderLayout());
        mainPanel.add(filterPanel, BorderLayout.NORTH);
        mainPanel.add(accountsPanel, BorderLayout.CENTER);
        mainPanel.add(buttonBar, BorderLayout.SOUTH);

        View.changeFontStatic(mainPanel, LAFSettings.getThemeFont());

        checkFilterUpdate(true);

        // Coalescing drops queued ticks, so a busy event thread gets at most one pending filter
        // check.
        timer = new Timer(500, new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                checkFilterUpdate(false);
            }
        });
        timer.setCoalesce(true);
        timer.setRepeats(true);
        timer.start();

        // The listener wraps this dialog as the handler and is kept so the same object is later
        // removed.
        messageListener = OEMessageReceivedListener.newListener(this, this);
        EventRegistry.addListener("OEMessageReceivedEvent", messageListener);

        return mainPanel;
    }

    private JPanel initFilterPanel() {
        JLabel findLabel = new JLabel(FIND);
        JButton clearButton = createButton("button.clear", CLEAR);

        // Clearing forces a refilter at once rather than waiting for the next timer tick.
        clearButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                filterField.setText("");
                checkFilterUpdate(true);
            }
        });

        // Lets Up and Down in the filter field move into the list without a mouse click.
        filterField.addKeyListener(new KeyListener() {
            @Override
            public void keyTyped(KeyEvent e) {
            }

            @Override
            public void keyReleased(KeyEvent e) {
                // With a row selected, the release is forwarded to the list as well, matching the
                // forwarded press.
                if (e.getKeyCode() == KeyEvent.VK_UP || e.getKeyCode() == KeyEvent.VK_DOWN) {
                    if (accountsJList.getSelectedIndex() != -1) {
                        SwingUtilities.invokeLater(() -> accountsJList.requestFocus());
                        accountsJList.dispatchEvent(e);
                    }
                }
            }

            @Override
            public void keyPressed(KeyEvent e) {
                // With nothing selected, the first press selects row 0 and is consumed, so it does
                // not also move the selection; with a selection, the key goes to the list and
                // focus moves there after the current event.
                if (e.getKeyCode() == KeyEvent.VK_UP || e.getKeyCode() == KeyEvent.VK_DOWN) {
                    if (accountsJList.getSelectedIndex() == -1) {
                        if (accountsJList.getRowCount() > 0) {
                            accountsJList.setSelectedIndex(0);
                            SwingUtilities.invokeLater(() -> accountsJList.requestFocus());
                        }
                        e.consume();
                    } else {
                        SwingUtilities.invokeLater(() -> accountsJList.requestFocus());
                        accountsJList.dispatchEvent(e);
                    }
                }
            }
        });

        // Columns are gap, label, growing text field, gap, clear button, gap; the field takes all
        // extra width.
        JPanel panel = new JPanel(new FormLayout("3dlu, default, 2dlu, fill:default:grow, 2dlu, default, 3dlu", "3dlu, default, 3dlu"));
        panel.add(findLabel, "2,2");
        panel.add(filterField, "4,2");
        panel.add(clearButton, "6,2");

        return panel;
    }

    private JPanel initAccountListPanel() {
        accountsJList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        JScrollPane scrollPane = new JScrollPane(accountsJList);
        if (LAFSettings.isNimbusLookAndFeel()) {
            scrollPane.setViewportBorder(BorderFactory.createLineBorder(LAFSettings.getWindowBorderColor()));
        }

        JPanel panel = new JPanel(new FormLayout("fill:default:grow", "fill:default:grow"));
        panel.add(scrollPane, "1,1");

        return panel;
    }

    private JPanel initButtonPanel() {
        closeButton = createButton("button.close", CLOSE);
        closeButton.addActionListener(e -> dispose());

        JLabel countLabel = new JLabel(COUNT);

        LAFButtonbarPanel buttonPanel = new LAFButtonbarPanel(
                new FormLayout("3dlu, default, 3dlu, left:default:grow, 3dlu, default, 3dlu", "1dlu, default, 2dlu"));
        buttonPanel.add(countLabel, cell.xy(2, 2));
        buttonPanel.add(numAccounts, cell.xy(4, 2));
        buttonPanel.add(closeButton, cell.xy(6, 2));

        countLabel.setForeground(LAFSettings.getToolBarFgColor());
        closeButton.setForeground(LAFSettings.getToolBarFgColor());

        // A very light toolbar foreground, luminosity above 220, is reused for the count;
        // otherwise the read-only label color is used.
        int lum = ImageUtil.getLuminosity(LAFSettings.getToolBarFgColor());
        if (lum > 220) {
            numAccounts.setForeground(LAFSettings.getToolBarFgColor());
        } else {
            numAccounts.setForeground(LAFSettings.getReadOnlyLabelColor());
        }

        return buttonPanel;
    }

    /**
     * Reloads the accounts and then forces a refilter, because the names shown may change while
     * the filter text does not.
     */
    private void updateAccountList() {
        if (accountsJList != null) {
            accountsJList.updateAccountList();
            checkFilterUpdate(true);
        }
    }

    /**
     * For example, " Ma " becomes "ma"; if the last filter was also "ma", a timer tick does
     * nothing unless forceUpdate is set.
     */
    private void checkFilterUpdate(boolean forceUpdate) {
        String text = filterField.getText();
        String filterText = text.trim().toLowerCase();
        if (forceUpdate || !filterText.equals(lastFilterText)) {
            lastFilterText = filterText;
            accountsJList.doFilterText(filterText);
            updateFilterCounts();
        }
    }

    /**
     * Shows one number when nothing is hidden, otherwise shown and total, e.g. 12 matches out of
     * 40 accounts gives "12 of 40".
     */
    private void updateFilterCounts() {
        int total = accountsJList.getAllAccountsSize();
        int count = accountsJList.getRowCount();
        if (total == count) {
            numAccounts.setText(Integer.toString(count));
        } else {
            numAccounts.setText(Integer.toString(count) + " of " + Integer.toString(total));
        }
    }

    /**
     * Shows display names only. allAccounts holds the sorted accounts, the lower-case map caches
     * names for matching, and listNames is reused as the buffer on each filter pass.
     */
    private class AccountsJList extends JList<String> {
        private List<OEMessageAccount> allAccounts = null;
        private HashMap<String, OEMessageAccount> allAccountsMap = new HashMap<>();
        private HashMap<String, String> displayNameToLowerCaseMap = new HashMap<>();
        private Vector<String> listNames = new Vector<>();

        public AccountsJList() {
            setBackground(LAFSettings.getDisabledTextBgColor());

            // Loads and shows every account before sizing, so the row count below reflects the
            // full list.
            updateAccountList();
            doFilterText("");

            // One spare row, kept between 5 and 20: 2 accounts give 3, raised to 5; 30 accounts
            // give 31, capped at 20.
            int count = getModel().getSize();
            int visibleRows = count + 1;
            if (visibleRows < 5) {
                visibleRows = 5;
            } else if (visibleRows > 20) {
                visibleRows = 20;
            }
            this.setVisibleRowCount(visibleRows);

            setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

            setCellRenderer(new ListItemRenderer());
        }

        public int getAllAccountsSize() {
            return (allAccounts != null) ? allAccounts.size() : 0;
        }

        public int getRowCount() {
            return getModel().getSize();
        }

        /**
         * Keeps accounts whose cached lower-case name contains the filter as a substring, in
         * sorted order; an empty or null filter keeps all. For example, "ma" keeps "Main" and
         * "Roman". An exception on one account is logged and that account is left out.
         */
        public void doFilterText(String filterText) {
            filterText = Strings.nullToEmpty(filterText);
            filterText = filterText.toLowerCase();
            boolean doFilter = !filterText.isEmpty();

            listNames.clear();

            // allAccounts starts null, so updateAccountList must run before the first filter pass.
            for (int i = 0; i < allAccounts.size(); i++) {
                try {
                    OEMessageAccount account = allAccounts.get(i);
                    String displayName = account.getDisplayName();
                    String nameLower = displayNameToLowerCaseMap.get(displayName);
                    if (doFilter) {
                        if (nameLower.indexOf(filterText) != -1) {
                            listNames.add(displayName);
                        }
                    } else {
                        listNames.add(displayName);
                    }
                } catch (Exception e) {
                    StringOut.printException(e);
                }
            }

            String[] namesArray = new String[listNames.size()];
            setListData(listNames.toArray(namesArray));

            // Selecting the first match lets Up or Down from the filter field continue from it.
            if (doFilter && !listNames.isEmpty()) {
                setSelectedIndex(0);
            }
        }

        /**
         * Replaces the sorted list, then rebuilds both maps keyed by display name; with duplicate
         * names the later account wins in allAccountsMap, while the list still shows each one.
         */
        public void updateAccountList() {
            allAccounts = getAccountList();

            allAccountsMap.clear();
            displayNameToLowerCaseMap.clear();

            for (int i = 0; i < allAccounts.size(); i++) {
                try {
                    OEMessageAccount account = allAccounts.get(i);
                    String name = account.getDisplayName();
                    allAccountsMap.put(name, account);
                    displayNameToLowerCaseMap.put(name, name.toLowerCase());
                } catch (Exception e) {
                    StringOut.printException(e);
                }
            }
        }

        /**
         * Sorting a new ArrayList leaves the collection's own list in its original order.
         */
        private List<OEMessageAccount> getAccountList() {
            List<OEMessageAccount> accountList = new ArrayList<OEMessageAccount>(
                    OEServerConnection.getAccountCollection().getAccountList());
            Collections.sort(accountList, new AccountSortComparator());
            return accountList;
        }
    }

    private static class ListItemRenderer extends DefaultListCellRenderer {
        CheckIcon icon = new CheckIcon();

        @Override
        public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            // isSelected is passed for cellHasFocus too; the colors set next are fixed, so every
            // row gets the same foreground, background and icon.
            Component comp = super.getListCellRendererComponent(list, value, index, isSelected, isSelected);
            if (comp instanceof JLabel) {
                JLabel label = (JLabel) comp;
                label.setForeground(LAFSettings.getDisabledTextFgColor());
                label.setBackground(LAFSettings.getDisabledTextBgColor());
                icon.setFont(label);
                label.setIconTextGap(3);
                label.setIcon(icon);
            }
            return comp;
        }
    }

    private static class CheckIcon implements Icon {
        private final int LEFT_INDENT = 2;
        protected int defaultSize = ScaleUtil.deriveSize(16);
        protected int iconWidth = defaultSize;
        protected int iconHeight = defaultSize;

        /**
         * Fits the icon to the label font, never taller than the default size; a font height of 14
         * with a default of 16 gives height 14 and width 16.
         */
        public void setFont(Component comp) {
            FontMetrics fm = comp.getFontMetrics(comp.getFont());
            int height = fm.getHeight();
            iconHeight = Math.min(defaultSize, height);
            iconWidth = iconHeight + LEFT_INDENT;
        }

        /**
         * The check is two lines through three points scaled from the icon size. With width 16,
         * height 14 and a 20-pixel row, yoffset is 3 and the points are (6,9), (8,13) and (14,6).
         */
        @Override
        public void paintIcon(Component c, Graphics gIn, int x, int y) {
            Graphics2D g = (Graphics2D) gIn;
            Shape clip = g.getClip();

            int height = iconHeight;
            int width = iconWidth;
            int compHeight = c.getHeight();

            // The clip is in component coordinates from x 0 and limits drawing to the icon's width
            // across the full row height.
            g.clipRect(0, 0, width, compHeight);

            try {
                g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

                int yoffset = (compHeight - height) / 2; // center vertically

                int xoffset = LEFT_INDENT;
                int x1 = (width / 4) + xoffset;
                int y1 = (height / 2) - 1 + yoffset;
                int x2 = (width * 4 / 10) + xoffset;
                int y2 = height - (height * 3 / 10) + yoffset;
                int x3 = width - (width * 3 / 10) + xoffset;
                int y3 = (height / 4) + yoffset;

                Composite origComposite = g.getComposite();
                g.setComposite(AlphaComposite.SrcOver.derive(0.85f));

                Color checkColor = LAFSettings.getDisabledTextFgColor();

                g.setColor(checkColor);

                g.drawLine(x1, y1, x2, y2);
                g.drawLine(x2, y2, x3, y3);

                // A second pass one pixel inward, e.g. (7,9), (8,12), (13,6), thickens the stroke.
                x1++;
                y2--;
                x3--;

                g.drawLine(x1, y1, x2, y2);
                g.drawLine(x2, y2, x3, y3);

                g.setComposite(origComposite);
            } finally {
                // Restoring the clip in finally keeps the label text paintable even if drawing
                // fails.
                g.setClip(clip);
            }
        }

        @Override
        public int getIconWidth() {
            return iconWidth;
        }

        @Override
        public int getIconHeight() {
            return iconHeight;
        }
    }

    /**
     * Puts null accounts first, then orders by display name using StringComparator.
     */
    private static class AccountSortComparator implements Comparator<OEMessageAccount> {
        private StringComparator stringComparator = new StringComparator();

        @Override
        public int compare(OEMessageAccount o1, OEMessageAccount o2) {
            if (o1 == null) {
                return (o2 == null) ? 0 : -1;
            }

            if (o2 == null) {
                return 1;
            }

            String s1 = o1.getDisplayName();
            String s2 = o2.getDisplayName();

            return stringComparator.compare(s1, s2);
        }
    }

    /**
     * Ignores events after dispose. IDs 7 and 65 reload the list; ID 72 reloads only for the
     * change values listed below.
     */
    @Override
    public void handleMessage(OEMessageReceivedEvent event) {
        if (isDisposed.get()) {
            return;
        }

        OEMessage message = event.getMessage();

        int id = message.getID();
        switch (id) {
        case 7:
        case 65:
            updateAccountList();
            break;

        case 72:
            // the message type tells which change was made
            OEField changeType = message.getType();
            // The change value is read only when the type field is an OEFieldLong; any other type
            // leaves the list as it is.
            if (changeType instanceof OEFieldLong) {
                int changeMade = ((OEFieldLong) changeType).getInteger();
                switch (changeMade) {
                case 145:
                case 14336:
                    updateAccountList();
                    break;

                default:
                    break;
                }
            }
            break;

        default:
            break;
        }
    }

    /**
     * A trailing space is appended to the grid button's text, and qaName becomes the component
     * name.
     */
    private static JButton createButton(String qaName, String text) {
        GridButton gridButton = new GridButton(text);
        JButton button = gridButton.getComponent();
        button.setText(button.getText() + " ");
        button.setName(qaName);

        return button;
    }

    /**
     * Uses the first raster screen whose bounds contain the component's top-left corner; if none
     * does, the location is left unchanged.
     */
    private static void checkScreenBounds(Component component) {
        Point currentLocation = component.getLocation();
        int newX = currentLocation.x;
        int newY = currentLocation.y;
        int width = component.getWidth();
        int height = component.getHeight();

        Rectangle screenRect = null;

        GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
        GraphicsDevice[] gs = ge.getScreenDevices();

        for (int j = 0; j < gs.length; j++) {
            GraphicsDevice gd = gs[j];
            GraphicsConfiguration gc = gd.getDefaultConfiguration();
            Rectangle rect = gc.getBounds();
            if ((gd.getType() == GraphicsDevice.TYPE_RASTER_SCREEN) && (rect.contains(currentLocation.x, currentLocation.y))) {
                screenRect = rect;
                break;
            }
        } // for each screen device

        if (screenRect != null) {
            int minX = screenRect.x;
            int minY = screenRect.y;
            int maxX = screenRect.x + screenRect.width;
            int maxY = screenRect.y + screenRect.height;

            if (newX + width > maxX) {
                // Doesn't fit to the right, so shift left to the screen edge
                newX = (maxX - width);
            }

            if (newY + height > maxY) {
                // Doesn't fit below, so shift up to the screen edge
                newY = (maxY - height);
            }

            // Applied after the right and bottom shifts, so a window larger than the screen keeps
            // its top-left on screen. For example, on a screen from 0 to 1920, x 1800 with width
            // 300 becomes 1620.
            if (newX < minX) {
                newX = minX;
            }

            if (newY < minY) {
                newY = minY;
            }
        }

        // setLocation is called only when a bound actually moved the component.
        if ((newX != currentLocation.x) || (newY != currentLocation.y)) {
            component.setLocation(newX, newY);
        }
    }
}
