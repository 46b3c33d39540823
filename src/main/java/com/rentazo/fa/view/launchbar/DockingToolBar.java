package com.rentazo.fa.view.launchbar;

import com.rentazo.event.EREventListener;
import com.rentazo.event.EventRegistry;
import com.rentazo.event.InvokeLater;
import com.rentazo.fa.applet.AllApplet;
import com.rentazo.fa.data.CompanyBrand;
import com.rentazo.fa.data.NServerConnection;
import com.rentazo.fa.data.ServerConnectionChangedListener;
import com.rentazo.fa.data.SettingsCollection;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.SystemCheck;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.OEDebug;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldAction;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OERefIDsData;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.account.OEAccountPriceVerificationHandler;
import com.rentazo.fa.data.oe.account.OEAccountSoundHandler;
import com.rentazo.fa.data.oe.helpers.OEMessageReceivedHandler;
import com.rentazo.fa.data.oe.helpers.OEServiceChangedHandler;
import com.rentazo.fa.data.oe.listeners.OEMessageReceivedListener;
import com.rentazo.fa.data.oe.listeners.OEServiceChangedListener;
import com.rentazo.fa.data.properties.LayoutProperties;
import com.rentazo.fa.data.properties.LayoutSettingsData;
import com.rentazo.fa.event.ClosedWindowEvent;
import com.rentazo.fa.event.QuitEvent;
import com.rentazo.fa.event.SettingsEvent;
import com.rentazo.fa.event.oe.OEMessageReceivedEvent;
import com.rentazo.fa.event.oe.OEServiceChangedEvent;
import com.rentazo.fa.event.oe.strategyserver.PassthroughOEEvent;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.resources.TagConstants;
import com.rentazo.fa.resources.lang.IdeaLinkBundle;
import com.rentazo.fa.view.ContainerLayout;
import com.rentazo.fa.view.DockingLayout;
import com.rentazo.fa.view.DockingLayoutStatusBar;
import com.rentazo.fa.view.DockingState;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.ImageUtil;
import com.rentazo.fa.view.LayoutAction;
import com.rentazo.fa.view.NeboParent;
import com.rentazo.fa.view.OpenWindowActionListener;
import com.rentazo.fa.view.TexturedTrayPanel;
import com.rentazo.fa.view.ToolBarButton;
import com.rentazo.fa.view.TransparencyUtil;
import com.rentazo.fa.view.WindowManager;
import com.rentazo.fa.view.common.ui.ColoredButtonUtil;
import com.rentazo.fa.view.common.ui.NeboToggleButton;
import com.rentazo.fa.view.event.launchbar.LaunchToolBarColorChangeEvent;
import com.rentazo.fa.view.event.launchbar.LaunchToolChangeViewEvent;
import com.rentazo.fa.view.laf.LAFLaunchbarPanel;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.laf.LAFTheme;
import com.rentazo.fa.view.laf.LookAndFeelUtil;
import com.rentazo.fa.view.networkmanager.NetworkManagerFrame;
import com.rentazo.fa.view.oe.OEAccountCursorStateEvent;
import com.rentazo.fa.view.oe.OESymbolOverride;
import com.rentazo.fa.view.oe.UserLayoutRestore;
import com.rentazo.fa.view.oe.target.notify.TargetNotify;
import com.rentazo.fa.view.systemstatus.SystemStatusFrame;
import com.rentazo.fa.view.toolbar.ShelfButton;
import com.rentazo.fa.view.toolbar.ShelfContainer;
import com.rentazo.fa.view.toolbar.ShelfMenuAbstractPanel;
import com.rentazo.fa.view.toolbar.ShelfPanel;
import com.rentazo.fa.view.toolbar.ShelfProperties;
import com.rentazo.fa.view.traderstatus.TraderStatus;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.ScaleUtil;
import com.rentazo.util.StringOut;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.EventObject;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JLayer;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.border.Border;

import net.infonode.docking.RootWindow;
import net.infonode.docking.properties.RootWindowProperties;
import net.infonode.docking.theme.NShapedGradientDockingTheme;
import net.infonode.docking.theme.RoundedViewBorder;
import net.infonode.gui.colorprovider.FixedColorProvider;
import net.infonode.gui.componentpainter.SolidColorComponentPainter;
import net.miginfocom.swing.MigLayout;

/**
 * Serves as the LaunchBar for the OPEN_AS_TOOLBAR docking state and is itself the handler for OE
 * messages, server connection changes and OE service changes, so this is passed as both handler
 * and target when those listeners are registered.
 */
public class DockingToolBar extends LaunchBar implements TagConstants, OEMessageReceivedHandler<OEMessageReceivedEvent>,
    ServerConnectionChangedListener, OEServiceChangedHandler {

    /**
     * Key for the help URL and the default name under which the arrange-hint reviewed flag is
     * stored.
     */
    public final static String LAYOUT_ID = "MainLTB";

    private static ResourceHandler theStringBundle;
    private static final String OESERVER_CONNECTED_STRING;

    private static Color DEFAULT_BG_COLOR;
    private static Color DEFAULT_FG_COLOR;

    /**
     * Fixed background of the arrange-mode hint label, independent of the launcher theme.
     */
    private final static Color HINT_LABEL_BG_COLOR = new Color(0, 87, 163);

    static {
        // Sets the screen DPI before any ScaleUtil.deriveSize call; static initializers run in
        // textual order, so the scaled constants declared further down (chip radius, gap, padding,
        // button radius) are derived with this DPI.
        ScaleUtil.setSystemDPI(Toolkit.getDefaultToolkit().getScreenResolution());
        theStringBundle = ResourceManager.getResourceHandler(IdeaLinkBundle.class,
                IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
        // Pattern with a {0} slot that handleMessage fills with the OE server name through
        // MessageFormat.
        OESERVER_CONNECTED_STRING = theStringBundle.getString("LPF_OESERVER_CONNECTED");

        // Fallbacks returned by getBackgroundColor and getForegroundColor when the theme yields
        // null.
        DEFAULT_BG_COLOR = new Color(34, 117, 188);
        DEFAULT_FG_COLOR = Color.WHITE;
    }

    /**
     * Passed to the LaunchBar constructor; wrapped as unmodifiable so no instance can change the
     * shared set.
     */
    private final static Set<DockingState> DOCKING_LAYOUT_STATE = Collections.unmodifiableSet(EnumSet.of(DockingState.OPEN_AS_TOOLBAR));

    /**
     * Set once by addTSEVerbiage, which then refreshes the title.
     */
    private boolean needTSEVerbiage;
    /**
     * Suffix appended directly to the title by getTitle; set when message ID 65 arrives and
     * cleared on IDs 7 and 61701, with null meaning no suffix.
     */
    private String connectionString;
    /**
     * True from message ID 55 until ID 47; while true, non-target messages with IDs 16 and 1039
     * are not forwarded to the price-verification and sound handlers.
     */
    private boolean refresh = false;

    private OEAccountSoundHandler oeAccountSoundHandler;
    private OEAccountPriceVerificationHandler oeAccountPriceVerificationHandler;
    private OEMessageReceivedListener<OEMessageReceivedEvent> messageListener;
    /**
     * Separate target object for the sound listener, so it can be removed by that target
     * independently of the listeners whose target is this.
     */
    private Object soundDummyTarget = new Object();

    private JPanel mainPanel;
    /**
     * Kept so dispose can remove this same layer from the docking glass layer.
     */
    private JLayer<JComponent> toolBarLayer;

    /**
     * Window transparency level, kept within 0 to 1 by setAlphaLevel, saved and restored per
     * layout.
     */
    private float DIM_ALPHA = .7f;

    private static final float FULL_ALPHA = 1f;

    /**
     * Only changed through setWindowOnTop, and only while window effects are enabled.
     */
    private boolean WINDOW_ON_TOP = false;
    private boolean effectsEnabled = false;

    /**
     * Strut at the top of the content pane; setSizeAndType resizes it to the toolbar height so
     * content below is not covered by the toolbar drawn in the layer above it.
     */
    private final Component pinnedToolBarAdjustmentStrut = Box.createVerticalStrut(LAFSettings.getToolBarIconHeight());

    private ShelfContainer shelfContainer;

    private Dimension menuButtonSize = new Dimension(LAFSettings.getToolBarIconHeight(), LAFSettings.getToolBarIconHeight());
    private Dimension overflowButtonSize = new Dimension(LAFSettings.getToolBarIconHeight(), LAFSettings.getToolBarIconHeight());

    /**
     * Read by each SizeLayoutSwingWorker; the main frame is fitted to the toolbar only when this
     * and ILFrame.isLaunchAsFloating are both true.
     */
    private boolean loadAsFloating = true;

    /**
     * Spot icon base size, three pixels under the toolbar icon height before scaling.
     */
    private static final int IMAGE_SIZE = LAFSettings.getToolBarIconHeight() - 3;
    private static final int TOOLBAR_FAVORITE_CHIP_RADIUS = ScaleUtil.deriveSize(8);
    private static final int TOOLBAR_FAVORITE_CHIP_GAP = ScaleUtil.deriveSize(4);
    private static final int TOOLBAR_FAVORITES_RIGHT_PADDING = ScaleUtil.deriveSize(8);
    private static final int TOOLBAR_ACTION_BUTTON_RADIUS = ScaleUtil.deriveSize(8);

    /**
     * Red and green spot icons are the unselected and selected faces of the Arrange Mode toggle.
     */
    private Icon greenLight = new ImageIcon(ColoredButtonUtil.createSpotImage(
            ScaleUtil.deriveSize(IMAGE_SIZE), Color.green));

    private Icon redLight = new ImageIcon(ColoredButtonUtil.createSpotImage(
            ScaleUtil.deriveSize(IMAGE_SIZE), Color.red));

    private NetworkManagerFrame networkManager = null;

    /**
     * Linked status buttons shown on the toolbar only while the status bar itself is hidden; the
     * SAPI and DAPI ones can be null when the status bar does not supply them.
     */
    private JButton toolbarStatusMDButton;
    private JButton toolbarStatusOEButton;
    private JButton toolbarStatusDAPIButton;
    private JButton toolbarStatusSAPIButton;

    private ComponentListener statusBarVisibilityListener;
    private AbstractButton arrowToggle;
    private AbstractButton designToggle;
    private AbstractButton newWindowButton;
    private AbstractButton layoutButton;
    private AbstractButton hamburgerButton;
    private JPanel arrangeHintPanel;
    private JPanel toolbarFavoritesPanel;
    private final OpenWindowActionListener favoriteFeatureActionListener = new OpenWindowActionListener();
    /**
     * Resolved favorites in display order; fitToolbarFavoritesToAvailableWidth turns a leading
     * part of this list into chips, and the empty start means fitting before the first refresh
     * adds nothing.
     */
    private List<MenuFeature> toolbarFavoriteFeatures = Collections.emptyList();

    /**
     * Order matters: initToolBar must create mainPanel and shelfContainer before setShelfColors
     * walks the shelves, and the listeners it registers are live before the singletons below are
     * created.
     */
    public DockingToolBar() {
        super(DOCKING_LAYOUT_STATE);

        setMaximizable(true);
        getRootPane().putClientProperty("Window.style", "small");

        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);

        initToolBar();

        // Called only to create these singletons early; the returned instances are not kept here.
        TargetNotify.getInstance();

        TraderStatus.getInstance();

        DockingLayout.setUpDragSourceAdapter(this);

        setShelfColors();

        initNetworkManager();

        LaunchToolBar.initNetworkManagerList();

        // Loads reference IDs, including those from file, at startup; the result is not stored on
        // this object.
        OERefIDsData.getRefIDsIncludingOnesFromFile();
    }

    /**
     * Builds components in a fixed order: panels and buttons first, then the saved hint flag is
     * read, everything is added to the MigLayout, favorites are fitted, status buttons attached,
     * listeners registered, and finally a SizeLayoutSwingWorker sizes and shows the bar.
     */
    private void initToolBar() {
        setTitle();
        setLocation(0, 0);

        Container contentPane = getContentPane();

        contentPane.setLayout(new BorderLayout(0, 0));

        if (LookAndFeelUtil.isEnableLAFThemes()) {
            // Themed panel whose updateUI defers setColors with invokeLater, so colors are
            // reapplied after the new UI delegate is installed; JPanel's constructor also calls
            // updateUI, when mainPanel is still unassigned, and the deferral keeps setColors from
            // running that early.
            mainPanel = new LAFLaunchbarPanel() {
                @Override
                public void updateUI() {
                    super.updateUI();

                    SwingUtilities.invokeLater(new Runnable() {

                                                   @Override
                                                   public void run() {
                                                       setColors();
                                                   }
                                               }
                    );
                }
            };
        } else {
            // Non-themed fallback keeps the panel's default color but with alpha 220 of 255, so
            // the bar is slightly see-through.
            mainPanel = new TexturedTrayPanel();
            Color dCol = mainPanel.getBackground();
            mainPanel.setBackground(new Color(dCol.getRed(), dCol.getGreen(), dCol.getBlue(), 220));
        }
        mainPanel.setName("LaunchToolBar");
        // hidemode 3 makes invisible components take no space, so hiding the Layout and Arrange
        // buttons or the hint collapses their slots; zero gaps and insets pack controls edge to
        // edge.
        String layoutConstraints = "ltr, gapx 0:0:0, gapy 0:0:0, insets 0 0 0 0, left, hidemode 3";
        String colConstraints = "";
        String rowConstraints = "";

        MigLayout mig = new MigLayout(layoutConstraints, colConstraints, rowConstraints);
        mainPanel.setLayout(mig);

        shelfContainer = new ShelfContainer(false) {
            @Override
            public void setMenuSize(Dimension menuSize) {
                super.setMenuSize(menuSize);
            }
        };
        shelfContainer.setMenuSize(menuButtonSize);
        // The overflow toggle gets a down-arrow icon but stays hidden; when the container returns
        // null nothing is set.
        JToggleButton overflow = shelfContainer.getOverflowShelfComponent();
        if (overflow != null) {
            Icon downIcon = ImageUtil.loadNSVGIcon("/com/rentazo/fa/resources/images/SVG/v-expand.svg",
                    overflowButtonSize.height,
                    LAFSettings.getLauncherFgColor(),
                    true);
            overflow.setIcon(downIcon);
            overflow.setVisible(false);
        }

        MenuPanel menuPanel = new MenuPanel();

        Icon hamburgerIcon = ImageUtil.loadNSVGIcon("/com/rentazo/fa/resources/images/SVG/more.svg",
                menuButtonSize.height,
                LAFSettings.getLauncherFgColor(),
                true);
        hamburgerButton = new ToolBarButton(hamburgerIcon, null);
        hamburgerButton.setFocusable(false);
        hamburgerButton.setToolTipText("Main Menu");
        // This command is one of the two that MenuPanel.actionPerformed reacts to.
        hamburgerButton.setActionCommand(ShelfProperties.SHELF_PROPERTIES_CLICKED);
        hamburgerButton.addActionListener(menuPanel);

        // Lets the shelf container receive property changes fired by the menu panel.
        menuPanel.addPropertyChangeListener(shelfContainer);

        // The toolbar itself goes into a glass layer below, so this strut alone reserves its
        // height in the content pane.
        contentPane.add(pinnedToolBarAdjustmentStrut, BorderLayout.NORTH);
        // Wraps mainPanel in a JLayer whose UI is then given a back-reference to that layer.
        AlertNotificationPanel layerUI = new AlertNotificationPanel();
        JLayer<JComponent> jlayer = new JLayer<JComponent>(mainPanel, layerUI);
        toolBarLayer = jlayer;
        layerUI.setParentJLayer(jlayer);
        // In a docking frame the layer spans full width in the docking glass layer; otherwise it
        // is pinned north in a transparent glass pane that must be made visible, since Swing glass
        // panes start hidden.
        if (isDockingFrame()) {
            DockingLayout.addToGlassLayer(jlayer, "w 100%");
        } else {
            JPanel glassPanel = new JPanel(new BorderLayout(0, 0));
            glassPanel.add(jlayer, BorderLayout.NORTH);
            getRootPane().setGlassPane(glassPanel);
            glassPanel.setOpaque(false);
            glassPanel.setVisible(true);
        }
        Icon image = ImageUtil.loadNSVGIcon("/com/rentazo/fa/resources/images/SVG/editlocked.svg",
                menuButtonSize.height,
                LAFSettings.getLauncherFgColor(),
                true);
        // Lock toggle shows the unlocked icon when selected; the shelf container is stored as a
        // client property for LockUnlockAction to read back.
        final AbstractButton lockButton = new NeboToggleButton(image);
        image = ImageUtil.loadNSVGIcon("/com/rentazo/fa/resources/images/SVG/editunlocked.svg",
                menuButtonSize.height,
                LAFSettings.getLauncherFgColor(),
                true);
        lockButton.setSelectedIcon(image);
        lockButton.putClientProperty("shelf.container", shelfContainer);
        lockButton.setFocusable(false);
        final Action lockUnlockAction = new LockUnlockAction();
        // setAction replaces the button's icon with the action's SMALL_ICON, so the current icon
        // is copied into the action first to keep it.
        lockUnlockAction.putValue(Action.SMALL_ICON, lockButton.getIcon());
        lockButton.setAction(lockUnlockAction);

        Icon newWindowIcon = ImageUtil.loadNSVGIcon("/com/rentazo/fa/resources/images/SVG/plus.svg",
                overflowButtonSize.height,
                LAFSettings.getLauncherFgColor(),
                true);
        newWindowButton = new ToolBarButton(newWindowIcon, null);
        newWindowButton.setText("New");
        newWindowButton.setFocusable(false);
        newWindowButton.setToolTipText("Open New Window");
        configureLauncherButton(newWindowButton);
        // Favorites are refreshed once setVisible returns, so features changed through the dialog
        // show up as chips.
        newWindowButton.addActionListener(ev -> {
            NewFeatureTileDialog dialog = new NewFeatureTileDialog(AllApplet.getMainWindowContainer());
            dialog.setVisible(true);
            refreshToolbarFavoritesPanel();
        });

        Icon layoutIcon = ImageUtil.loadNSVGIcon("/com/rentazo/fa/resources/images/SVG/layout.svg",
                overflowButtonSize.height,
                LAFSettings.getLauncherFgColor(),
                true);
        layoutButton = new ToolBarButton(layoutIcon, null);
        layoutButton.setText("Layout:");
        layoutButton.setFocusable(false);
        layoutButton.setToolTipText("Switch Layouts");
        configureLauncherButton(layoutButton);
        // The popup is rebuilt on every click so the layout list, checked item and enabled states
        // reflect current settings; it drops down just below the button.
        layoutButton.addActionListener(ev -> {
            JPopupMenu layoutPopup = buildLayoutPopupMenu();
            if (layoutPopup != null) {
                layoutPopup.show(layoutButton, 0, layoutButton.getHeight());
            }
        });

        // Runs when the current layout changes; the name is shown only while the Layout button is
        // visible, matching the arrow toggle, which resets the text to the bare label on collapse.
        MainMenuPopup.setLayoutChangeCallback(() -> {
            String name = MainMenuPopup.getCurrentLayout();
            if (layoutButton.isVisible()) {
                layoutButton.setText("Layout: " + (name != null ? name : ""));
            }
            mainPanel.revalidate();
            mainPanel.repaint();
        });

        designToggle = new NeboToggleButton(redLight);
        designToggle.setSelectedIcon(greenLight);
        designToggle.setText("Arrange Mode");
        designToggle.setFocusable(false);
        designToggle.setToolTipText("Enable Layout arrangement");
        configureLauncherButton(designToggle);
        // Selected means arrange mode. Under default docking it shows title bars and unfreezes the
        // layout, and the main menu's freeze checkbox is set to the inverse so both controls
        // agree.
        designToggle.addActionListener(ev -> {
            boolean designMode = designToggle.isSelected();
            if (ILFrame.isDefaultDocking()) {
                DockingLayout.hideTitleBars(!designMode);
                DockingLayout.freezeLayout(!designMode);
                javax.swing.JCheckBoxMenuItem freezeMenuItem = MainMenuPopup.getFreezeMenu();
                if (freezeMenuItem != null) {
                    freezeMenuItem.setSelected(!designMode);
                }
            }
            designToggle.setToolTipText(designMode
                    ? "Layout arrangement enabled"
                    : "Enable Layout arrangement");
            mainPanel.revalidate();
            mainPanel.repaint();
        });

        // Hint strip: an empty label, a white-on-blue message, a vertical separator and a dismiss
        // button.
        arrangeHintPanel = new JPanel(new MigLayout("fill, insets 0 2 0 2, gapy 0, gapx 2", "", "[]"));
        arrangeHintPanel.setOpaque(false);
        arrangeHintPanel.setForeground(LAFSettings.getLauncherFgColor());
        arrangeHintPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));

        // Six pixels under the button height but never below 10; a 14-pixel button gives 10 and a
        // 28-pixel one gives 22.
        int hintIconSize = Math.max(overflowButtonSize.height - 6, 10);
        JLabel arrowLabel = new JLabel();
        JLabel hintLabel = new JLabel(":Click Arrange Mode to make layout edits (move splitter, arrange windows)");
        hintLabel.setFont(hintLabel.getFont().deriveFont(12f));
        hintLabel.setForeground(Color.WHITE);
        hintLabel.setOpaque(true);
        hintLabel.setBackground(HINT_LABEL_BG_COLOR);
        Icon closeIcon = ImageUtil.loadNSVGIcon("/com/rentazo/fa/resources/images/SVG/redx.svg",
                hintIconSize,
                Color.WHITE,
                true);
        final JButton arrangeHintDismissButton = new JButton(closeIcon);
        arrangeHintDismissButton.setContentAreaFilled(false);
        arrangeHintDismissButton.setBorderPainted(false);
        arrangeHintDismissButton.setFocusable(false);
        arrangeHintDismissButton.setMargin(new Insets(0, 0, 0, 0));
        // Dismissing hides the hint and saves the reviewed flag under LAYOUT_ID, so
        // readHintSetting keeps it hidden on the next start.
        arrangeHintDismissButton.addActionListener(ev -> {
            arrangeHintPanel.setVisible(false);
            mainPanel.revalidate();
            mainPanel.repaint();
            saveHintSetting(DockingToolBar.LAYOUT_ID);
        });

        arrangeHintPanel.add(arrowLabel, "aligny center");
        arrangeHintPanel.add(hintLabel, "aligny center");

        JSeparator hintSeparator = new JSeparator(SwingConstants.VERTICAL);
        hintSeparator.setForeground(LAFSettings.getLauncherFgColor());
        arrangeHintPanel.add(hintSeparator, "growy, aligny center");
        arrangeHintPanel.add(arrangeHintDismissButton, "aligny center");

        // Applies any saved reviewed flag before the hint is laid out; with no saved entry the
        // hint stays visible.
        readHintSetting(DockingToolBar.LAYOUT_ID);

        mainPanel.add(hamburgerButton, "y 0, west, id menuButt");
        Icon arrowRightIcon = ImageUtil.loadNSVGIcon("/com/rentazo/fa/resources/images/SVG/right-arrow.svg",
                overflowButtonSize.height,
                LAFSettings.getLauncherFgColor(),
                true);
        Icon arrowLeftIcon = ImageUtil.loadNSVGIcon("/com/rentazo/fa/resources/images/SVG/left-arrow.svg",
                overflowButtonSize.height,
                LAFSettings.getLauncherFgColor(),
                true);

        arrowToggle = new NeboToggleButton(arrowRightIcon);
        arrowToggle.setSelectedIcon(arrowLeftIcon);
        arrowToggle.setFocusable(false);
        arrowToggle.setToolTipText("Show Actions");
        // Expands or collapses the action group. Collapsing blanks the New label, hides Layout,
        // Arrange and favorites, and if arrange mode was on turns it off and refreezes the docking
        // layout here, because setSelected alone does not run the design toggle's listener.
        arrowToggle.addActionListener(ev -> {
            boolean show = arrowToggle.isSelected();
            newWindowButton.setText(show ? "New" : "");
            layoutButton.setVisible(show);
            designToggle.setVisible(show);
            updateToolbarFavoritesVisibility();
            arrowToggle.setToolTipText(show ? "Hide Tools" : "Show Tools");
            if (!show && designToggle.isSelected()) {
                designToggle.setSelected(false);
                if (ILFrame.isDefaultDocking()) {
                    DockingLayout.hideTitleBars(true);
                    DockingLayout.freezeLayout(true);
                    javax.swing.JCheckBoxMenuItem freezeMenuItem = MainMenuPopup.getFreezeMenu();
                    if (freezeMenuItem != null) {
                        freezeMenuItem.setSelected(true);
                    }
                }
                designToggle.setToolTipText("Enable Layout arrangement");
            }
            if (show) {
                String currentLayoutName = MainMenuPopup.getCurrentLayout();
                layoutButton.setText("Layout: " + (currentLayoutName != null ? currentLayoutName : ""));
            } else {
                layoutButton.setText("Layout:");
            }
            mainPanel.revalidate();
            mainPanel.repaint();
        });
        mainPanel.add(arrowToggle, "y 0, west, id arrowButt");
        // Starts collapsed: New shows only its icon, and the Layout and Arrange buttons take no
        // space.
        newWindowButton.setText("");
        layoutButton.setVisible(false);
        designToggle.setVisible(false);
        mainPanel.add(newWindowButton, "y 0, west, gapright 10lp, id newWinButt");
        mainPanel.add(layoutButton, "y 0, west, gapright 10lp, id layoutButt");
        mainPanel.add(designToggle, "y 0, west, gapright 10lp, id designButt");
        mainPanel.add(arrangeHintPanel, "aligny center, growy, west, gapright 10lp, id arrangeHint");
        toolbarFavoritesPanel = createToolbarFavoritesPanel();
        mainPanel.add(toolbarFavoritesPanel, "aligny center, west, gapright 10lp, id favoriteFeaturePanel");
        // An unreviewed hint expands the tools through doClick, so the full toggle handler runs
        // and Arrange Mode appears beside the hint that refers to it.
        if (arrangeHintPanel.isVisible()) {
            arrowToggle.doClick();
        }
        refreshToolbarFavoritesPanel();
        // The shelf container docks in the center and takes the remaining width.
        mainPanel.add(shelfContainer.getComponent(), "dock center, spanx, growx, id cont ");
        mainPanel.add(lockButton, "y 0, east, id lockButt");
        lockButton.setVisible(false);
        // SAPI and DAPI buttons are added only when the status bar returns one; OE and MD are
        // always added.
        toolbarStatusSAPIButton = DockingLayoutStatusBar.getInstance().createLinkedSAPIButton();
        if (toolbarStatusSAPIButton != null) {
            mainPanel.add(toolbarStatusSAPIButton, "y 0, east, id statusSAPIButt");
        }
        toolbarStatusDAPIButton = DockingLayoutStatusBar.getInstance().createLinkedDAPIButton();
        if (toolbarStatusDAPIButton != null) {
            mainPanel.add(toolbarStatusDAPIButton, "y 0, east, id statusDAPIButt");
        }
        toolbarStatusOEButton = DockingLayoutStatusBar.getInstance().createLinkedOEButton();
        mainPanel.add(toolbarStatusOEButton, "y 0, east, id statusOEButt");
        toolbarStatusMDButton = DockingLayoutStatusBar.getInstance().createLinkedMDButton();
        mainPanel.add(toolbarStatusMDButton, "y 0, east, id statusMDButt");
        // Sets initial status-button visibility from the status bar's current state, then keeps it
        // in step on each show and hide.
        updateToolbarStatusButtonVisibility();
        initStatusBarVisibilityListener();
        // Each resize rebuilds the favorite chips to fit the new width.
        mainPanel.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                fitToolbarFavoritesToAvailableWidth();
            }
        });
        addListeners();
        // The default close does nothing, so closing the window posts a QuitEvent instead.
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                QuitEvent quitEvent =  new QuitEvent(DockingToolBar.this);
                EventRegistry.postEvent("QuitEvent", quitEvent);
            }
        });

        // Default size is the whole screen. When floating, width is the container's preferred
        // width plus each shelf's, and height the tallest of these plus container insets; e.g.
        // container 40x30, shelves 200x36 and 150x28, insets 2 and 2 give 390x40.
        Dimension prefSize = Toolkit.getDefaultToolkit().getScreenSize();
        if (ILFrame.isLaunchAsFloating()) {
            prefSize = shelfContainer.getComponentActual().getPreferredSize();
            Insets insets = shelfContainer.getComponentActual().getInsets();
            int width = prefSize.width;
            int maxHeight = prefSize.height;
            for (ShelfPanel panel : shelfContainer.getShelves()) {
                Dimension dim = panel.getComponentActual().getPreferredSize();
                width += dim.width;

                if (dim.height > maxHeight) {
                    maxHeight = dim.height;
                }
            }

            prefSize.width = width;
            prefSize.height = maxHeight + insets.top + insets.bottom;
            // Non-positive results fall back to the default frame width and to the panel's
            // preferred height plus the status bar height.
            if (prefSize.width <= 0) {
                prefSize.width = getDefaultFrameWidth();
            }
            if (prefSize.height <= 0) {
                //noinspection SuspiciousNameCombination
                prefSize.height = mainPanel.getPreferredSize().height + DockingLayoutStatusBar.getInstance().getHeight();
            }
        }
        addStatusBarListener();
        // listen for componentResized on the actual shelf container component
        shelfContainer.getComponentActual().addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                shelfContainer.getComponentActual().repaint();
            }
        });
        // Sizing and showing are left to the worker, which first posts the view-change event.
        Rectangle sizeRect = new Rectangle(0, 0, prefSize.width, prefSize.height);
        final LaunchToolChangeViewEvent event = new LaunchToolChangeViewEvent(this);
        new SizeLayoutSwingWorker(event, sizeRect, loadAsFloating).execute();
    }

    private ComponentListener statusBarListener;

    /**
     * Registers a status-bar listener that unregisters itself the first time the status bar is
     * shown; dispose also calls removeStatusBarListener, which does nothing once the field is
     * null.
     */
    public void addStatusBarListener() {
        statusBarListener =  new ComponentAdapter() {
            @Override
            public void componentShown(ComponentEvent e) {
                removeStatusBarListener();
            }
        };
        DockingLayoutStatusBar.getInstance().addComponentListener(statusBarListener);
    }

    public void removeStatusBarListener() {
        if (null != statusBarListener) {
            DockingLayoutStatusBar.getInstance().removeComponentListener(statusBarListener);
            statusBarListener = null;
        }
    }

    private void initStatusBarVisibilityListener() {
        statusBarVisibilityListener = new ComponentAdapter() {
            @Override
            public void componentShown(ComponentEvent e) {
                updateToolbarStatusButtonVisibility();
            }

            @Override
            public void componentHidden(ComponentEvent e) {
                updateToolbarStatusButtonVisibility();
            }
        };
        DockingLayoutStatusBar.getInstance().addComponentListener(statusBarVisibilityListener);
    }

    /**
     * Status buttons appear on the toolbar exactly when the status bar is hidden; favorites are
     * then refitted because visible status buttons set the right-hand limit in
     * resolveAvailableFavoriteWidth.
     */
    private void updateToolbarStatusButtonVisibility() {
        boolean statusBarVisible = DockingLayoutStatusBar.getInstance().isVisible();
        boolean showOnToolbar = !statusBarVisible;
        if (toolbarStatusMDButton != null)  {
            toolbarStatusMDButton.setVisible(showOnToolbar);
        }
        if (toolbarStatusOEButton != null) {
            toolbarStatusOEButton.setVisible(showOnToolbar);
        }
        if (toolbarStatusDAPIButton != null) {
            toolbarStatusDAPIButton.setVisible(showOnToolbar);
        }
        if (toolbarStatusSAPIButton != null) {
            toolbarStatusSAPIButton.setVisible(showOnToolbar);
        }
        mainPanel.revalidate();
        mainPanel.repaint();
        fitToolbarFavoritesToAvailableWidth();
    }

    private void removeStatusBarVisibilityListener() {
        if (statusBarVisibilityListener != null) {
            DockingLayoutStatusBar.getInstance().removeComponentListener(statusBarVisibilityListener);
            statusBarVisibilityListener = null;
        }
    }

    @Override
    public void readHelpURL() {
        // The help link is looked up in the help bundle by LAYOUT_ID.
        String newHelpExtURL = helpBundle.getString(LAYOUT_ID);
        setHelpExtURL(newHelpExtURL);

    }

    @Override
    public void dropHandledExternal(ShelfButton shelfBtn) {
        shelfBtn.doClick();
        if (shelfContainer != null) {
            shelfContainer.startDisarmTimer();
        }
    }

    @Override
    public boolean isOverLaunchBar(Point screenPoint) {
        boolean over = false;

        if (null != mainPanel) {
            Point point = new Point(screenPoint);
            SwingUtilities.convertPointFromScreen(point, mainPanel);

            boolean isOutSideX = (point.x < mainPanel.getX() || point.x > (mainPanel.getX() + mainPanel.getWidth()));
            boolean isOutSideY = (point.y < mainPanel.getY() || point.y > (mainPanel.getY() + mainPanel.getHeight()));
            over = !(isOutSideX || isOutSideY);
        }
        return over;
    }

    @Override
    public Dimension getPreferredSize() {
        Dimension retSize = menuButtonSize;
        if (null != mainPanel) {
            retSize = mainPanel.getPreferredSize();
        }
        return retSize;
    }

    /**
     * Each listener pairs a handler with a target: the price-verification, message and gDT
     * listeners use this, the sound listener uses soundDummyTarget, and the three EREventListener
     * subclasses below also take this as target.
     */
    private void addListeners() {
        messageListener = OEMessageReceivedListener.newListener(this, this);
        OEServiceChangedListener priceVerificationListener = new OEServiceChangedListener(getOeAccountPriceVerificationHandler(), this);
        OEServiceChangedListener soundListener = new OEServiceChangedListener(getOeAccountSoundHandler(), soundDummyTarget);
        UserData.getMasterUser().addServerConnectionChangedListener(this);
        EventRegistry.addListener("OEMessageReceivedEvent", messageListener);
        EventRegistry.addListener(OEServiceChangedEvent.EVENT_STRING, priceVerificationListener);
        EventRegistry.addListener(OEServiceChangedEvent.EVENT_STRING, soundListener);
        OEServiceChangedListener gDTListener = new OEServiceChangedListener(this, this);
        EventRegistry.addListener(OEServiceChangedEvent.EVENT_STRING, gDTListener);
        EventRegistry.addListener("SettingsEvent", new ReceivedSettingsDataListener(this));
        EventRegistry.addListener("LaunchToolBarColorChangeEvent", new ColorChangeEventListener(this));
        EventRegistry.addListener("LaunchToolChangeViewEvent", new LaunchToolChangeViewEventListener(this));
    }

    /**
     * Removal names targets rather than listener objects; soundDummyTarget is passed for the sound
     * listener because that was the target it was registered with.
     */
    private void removeListeners() {
        UserData.getMasterUser().removeServerConnectionChangedListener(this);
        EventRegistry.removeListener(OEServiceChangedEvent.EVENT_STRING, this);
        EventRegistry.removeListener(OEServiceChangedEvent.EVENT_STRING, soundDummyTarget);
        EventRegistry.removeListener("OEMessageReceivedEvent", this);
        EventRegistry.removeListener("LaunchToolBarColorChangeEvent", this);
        EventRegistry.removeListener("SettingsEvent", this);
        EventRegistry.removeListener("LogonSuccess", this);
        EventRegistry.removeListener("LaunchToolChangeViewEvent", this);
        EventRegistry.removeListener("ClosedWindow", this);

        messageListener = null;
    }

    @Override
    public void handleServiceMessage(OEServiceChangedEvent event) {
        Object service = event.getService();
        if (service instanceof String && (((String) service).equals("global.defaults.changed"))) {
            SwingUtilities.invokeLater(() -> {
                RootWindow rootWindow = DockingLayout.getRootWindow();
                if (rootWindow != null) {
                    int tileSpacing = LAFSettings.getDockingTileExtraSpacing() + 2;
                    RootWindowProperties rwProps = rootWindow.getRootWindowProperties();
                    rwProps.getSplitWindowProperties().setDividerSize(tileSpacing);
                    Color gapColor = NShapedGradientDockingTheme.adjustBackgroundColor();
                    rwProps.getWindowAreaShapedPanelProperties().setComponentPainter(
                            new SolidColorComponentPainter(new FixedColorProvider(gapColor)));
                    rwProps.getShapedPanelProperties().setComponentPainter(
                            new SolidColorComponentPainter(new FixedColorProvider(LAFSettings.getPanelBgColor())));
                    int cornerRadius = LAFSettings.isDockingTileRounded() ? 6 : 0;
                    rwProps.getTabWindowProperties().getTabbedPanelProperties().getContentPanelProperties().getComponentProperties()
                            .setBorder(new RoundedViewBorder(gapColor, cornerRadius));
                    rootWindow.revalidate();
                    rootWindow.repaint();
                }
            });
        }
    }

    @Override
    public void dispose() {
        removeStatusBarListener();
        removeStatusBarVisibilityListener();
        if (isDockingFrame()) {
            DockingLayout.removeFromGlassLayer(toolBarLayer);
        }

        removeListeners();

        if (networkManager != null) {
            networkManager.dispose();
        }

        super.dispose();
    }

    /**
     * Maps 0, 1, 2 and 3 to the small, medium, large and largest icon sizes from
     * LaunchToolConstants; any other value gets the medium size.
     */
    private Dimension getIconSize(int size) {
        Dimension dim = new Dimension();
        switch (size) {
            case 0:
                dim.width = LaunchToolConstants.SMALL_ICON_WIDTH;
                dim.height = LaunchToolConstants.SMALL_ICON_HEIGHT;
                break;
            case 1:
                dim.width = LaunchToolConstants.MEDIUM_ICON_WIDTH;
                dim.height = LaunchToolConstants.MEDIUM_ICON_HEIGHT;
                break;
            case 2:
                dim.width = LaunchToolConstants.LARGE_ICON_WIDTH;
                dim.height = LaunchToolConstants.LARGE_ICON_HEIGHT;
                break;
            case 3:
                dim.width = LaunchToolConstants.ENORMAS_ICON_WIDTH;
                dim.height = LaunchToolConstants.ENORMAS_ICON_HEIGHT;
                break;
            default:
                dim.width = LaunchToolConstants.MEDIUM_ICON_WIDTH;
                dim.height = LaunchToolConstants.MEDIUM_ICON_HEIGHT;
                break;
        }
        return dim;
    }

    @Override
    public void handleMessage(OEMessageReceivedEvent e) {
        OEMessage message = e.getMessage();
        int type = message.getID();

        switch (type) {
            default:
                break;
            case 7:
                getOeAccountPriceVerificationHandler().handleMessage(e);
                setConnectionString(null);
                setTitle();
                break;
            case 16:
            case 1039:
                // Only non-target messages are processed in this branch.
                if (!message.isTarget()) {
                    if (!refresh) {
                        getOeAccountPriceVerificationHandler().handleMessage(e);
                        getOeAccountSoundHandler().handleMessage(e);
                    }
                    try {
                        // An override window opens only when the action field holds one of the
                        // three listed values, the message's user name equals the OE user ID,
                        // field 397 equals this connection's ID and field 215 is absent; a null
                        // user name throws and is swallowed by the catch below.
                        OEField field = message.findField(25);
                        if (field instanceof OEFieldAction) {
                            int action = ((OEFieldAction) field).getInteger();
                            if (action == 14 || action == 65115 || action == 65116) {
                                String orderUserName = message.getUsername();
                                String oeUserName = OEServerConnection.getOEUserID();
                                if (orderUserName.compareTo(oeUserName) == 0) {
                                    OEField symbolOverride = message.findField(397);
                                    if (symbolOverride instanceof OEFieldLong && ((OEFieldLong) symbolOverride).getInteger() ==
                                            OEServerConnection.getConnectionID()) {
                                        OEField executionWaveField = message.findField(215);
                                        if (executionWaveField == null) {
                                            SwingUtilities.invokeLater(() ->
                                                    new OESymbolOverride(this, message)
                                            );
                                        }
                                    }
                                }
                            }
                            // Trace logging runs for any action value once OEDebug.debug is
                            // positive.
                            if (OEDebug.debug > 0) {
                                logTraceRoute(message);
                            }
                        }
                    } catch (Exception ex) { // keep exceptions away from the message loop
                    }
                }
                break;
            case 47:
                refresh = false;
                EventRegistry.postEvent("OEAccountCursorStateEvent",
                            new OEAccountCursorStateEvent(this, 0));
                break;
            case 55:
                refresh = true;
                EventRegistry.postEvent("OEAccountCursorStateEvent",
                            new OEAccountCursorStateEvent(this, 3));
                break;

            case 65:
                String oeServer = OEServerConnection.getNServerConnectionName();
                Object[] parameters = {oeServer};
                String connectedString = MessageFormat.format(OESERVER_CONNECTED_STRING, parameters);
                setConnectionString(connectedString);
                setTitle();
                break;
            case 61701:
                setConnectionString(null);
                setTitle();
                break;
            case 340:
                doPostPassthroughData(this, message);
                break;
        }
    }

    /**
     * Created on first use; addListeners and handleMessage share this one instance, and the sound
     * handler below works the same way.
     */
    private OEAccountPriceVerificationHandler getOeAccountPriceVerificationHandler() {
        if (oeAccountPriceVerificationHandler == null) {
            oeAccountPriceVerificationHandler = new OEAccountPriceVerificationHandler();
        }
        return oeAccountPriceVerificationHandler;
    }

    private OEAccountSoundHandler getOeAccountSoundHandler() {
        if (oeAccountSoundHandler == null) {
            oeAccountSoundHandler = new OEAccountSoundHandler();
        }
        return oeAccountSoundHandler;
    }

    /**
     * Computes the title once and applies it to both this window and the main frame.
     */
    public void setTitle() {
        String title = getTitle();
        setTitle(title);
        getMainFrame().setTitle(title);
    }

    @Override
    public String getTitle() {
        String title = IdeaLinkBundle.PROGRAM_NAME;
        title = title + " " + SystemCheck.getRentazoJarVersion();
        if (needTSEVerbiage) {
        }
        if (getConnectionString() != null) {
            title = title + getConnectionString();
        }
        if (Boolean.getBoolean("showMDConnection")) {
            NServerConnection conn = UserData.getMasterUser().getCurrentServerConnection();
            if (conn != null) {
            title = title + " [MD "
                    + UserData.getMasterUser().getUserID()
                    + "@" + conn.getIpAddress()
                    + ":" + conn.getPort() + "] ";
            }
        }
        return title;
    }

    private void setConnectionString(String connectionString) {
        this.connectionString = connectionString;
    }

    private String getConnectionString() {
        return connectionString;
    }

    @Override
    public void addTSEVerbiage() {
        if (!needTSEVerbiage) {
            needTSEVerbiage = true;
            setTitle();
        }
    }

    /**
     * Needs all three fields: 277 and 321 as strings for the connection ID and strategy name, and
     * the raw data of 251. With all present it posts a PassthroughOEEvent; otherwise it logs the
     * values, printing any missing one as null.
     */
    public static void doPostPassthroughData(Object source, OEMessage message) {
        String clientConnectionID = null;
        String strategyName = null;
        byte[] passthroughData = null;

        OEField data = message.findField(277);
        if (data instanceof OEFieldString) {
            clientConnectionID = ((OEFieldString) data).getString();
        }
        data = message.findField(321);
        if (data instanceof OEFieldString) {
            strategyName = ((OEFieldString) data).getString();
        }
        data = message.findField(251);
        if (data != null) {
            passthroughData = data.getData();
        }

        if (clientConnectionID != null && strategyName != null && passthroughData != null) {
            PassthroughOEEvent passthroughEvent = new PassthroughOEEvent(source, clientConnectionID,
                    strategyName, passthroughData, false);
            EventRegistry.postEvent("PassthroughOEEvent", passthroughEvent);
            try {
                StringOut.println("Post a passthrough message from OE server: " + passthroughEvent);
            } catch (Exception e) {
                // ignore if StringOut.println fails for some reason
            }
        } else {
            StringOut.println("Error: Missing passthrough parameters: "
                    + "connectID: " + clientConnectionID + " strategyName: " + strategyName + " data: "
                    + Arrays.toString(passthroughData));
        }
    }

    @Override
    public void reloadColors() {
        SwingUtilities.invokeLater(() -> {
            setColors();
            SystemStatusFrame.initSystemStatusFrame();
        });
    }

    @Override
    public Dimension getSize() {
        return getMainFrame().getSize();
    }

    @Override
    public void setBounds(int x, int y, int width, int height) {
        getMainFrame().setBounds(x, y, width, height);
    }

    @Override
    public int getX() {
        return getMainFrame().getX();
    }

    @Override
    public int getY() {
        return getMainFrame().getY();
    }

    @Override
    public void saveLayout(String name, SettingsData layout) {
        super.saveLayout(name, layout);
        boolean isMaximized = false;
        RootWindow rw = DockingLayout.getRootWindow();
        if (rw != null) {
            isMaximized = rw.isMaximized();
        }
        JFrame mainFrame = DockingLayout.getMainFrame();
        if (mainFrame != null) {
            isMaximized = isMaximized || (mainFrame.getExtendedState() & Frame.MAXIMIZED_BOTH) == Frame.MAXIMIZED_BOTH;
        }
        layout.put(name + ".window.maximized", String.valueOf(isMaximized));
        layout.put(name + ".always.on.top", String.valueOf(isWindowOnTop()));
        layout.put(name + ".transparency.alpha", String.valueOf(getAlphaLevel()));
        layout.put(name + ".window.effects", String.valueOf(effectsEnabled));
        // Stored as false when arrowToggle is null.
        layout.put(name + ".tools.expanded", String.valueOf(arrowToggle != null && arrowToggle.isSelected()));
        // Also stores the hint reviewed flag under this layout name in the user's default
        // settings.
        saveHintSetting(name);
        saveShelfLayout(shelfContainer, name, layout);
        StringOut.println("Saving Launchbar Settings");
    }

    /**
     * Writes reviewed as the inverse of the hint's visibility into the entry name plus Default of
     * settings collection 0, creating and adding that entry when missing, then saves it.
     */
    void saveHintSetting(String name) {
        SettingsCollection settingsCollection = UserData.getMasterUser().getSettingsCollection(0);
        SettingsData settingsData = settingsCollection.get(name + "Default");
        if (settingsData != null) {
            settingsData.putBoolean(name + ".arrange.hint.reviewed", !arrangeHintPanel.isVisible());
        } else {
            settingsData = new SettingsData(0, name + "Default");
            settingsData.putBoolean(name + ".arrange.hint.reviewed", !arrangeHintPanel.isVisible());
            settingsCollection.add(settingsData);
        }
        UserData.getMasterUser().saveSetting(settingsData);
    }

    /**
     * setSelected does not fire action listeners, so only the toggle's state and tooltip change;
     * docking freeze state and title bars are left as they are.
     */
    public void setDesignToggleSelected(boolean selected) {
        if (designToggle != null) {
            designToggle.setSelected(selected);
            designToggle.setToolTipText(selected
                    ? "Layout arrangement enabled"
                    : "Enable Layout arrangement");
        }
    }

    /**
     * Writes one key per shelf listing its button names and one key listing shelf titles, each
     * item followed by a comma and space; a shelf Trade with buttons A and B gives
     * .shelf.panel.Trade as A, B, and .shelf.panels as Trade, . The container then saves its own
     * perspective.
     */
    private void saveShelfLayout(ShelfContainer shelf, String name, SettingsData layout) {
        StringBuilder shelfPanels = new StringBuilder();
        for (ShelfPanel panel : shelfContainer.getShelves()) {
            shelfPanels.append(panel.getTitle()).append(", ");
            StringBuilder shelfButtons = new StringBuilder();
            for (ShelfButton button : panel.getShelfButtons()) {
                shelfButtons.append(button.getName()).append(", ");
            }
            layout.put(name + ".shelf.panel." + panel.getTitle(), shelfButtons.toString());
        }
        layout.put(name + ".shelf.panels", shelfPanels.toString());

        shelf.savePerspective(name, layout);
    }

    /**
     * Read when loadLayout starts its worker, so it governs fitting the main frame on later layout
     * loads.
     */
    public void setDefaultLaunchAsFloating(boolean loadAsFloating) {
        this.loadAsFloating = loadAsFloating;
    }


    @Override
    public void loadLayout(String name, SettingsData layout) {

        setVisible(false);

        ContainerLayout containerLayout = getContainerLayout();
        if (containerLayout instanceof DockingLayout) {
            DockingLayout dockingLayout = (DockingLayout) containerLayout;
            // Asks the docking layout to check that restored windows land on screen.
            dockingLayout.setNeedToCheckOnScreen(true);
        }
        // Starts from the main frame's current size in case the stored bounds cannot be read.
        Rectangle sizeRect = new Rectangle(0, 0, getSize().width, getSize().height);

        try {
            Properties props = layout.getProperties();
            // A missing property set is thrown as NullPointerException so the catch below handles
            // it like any other read failure.
            if (props == null) {
                throw new NullPointerException("Could not read layout");
            }

            //Position and size
            int x = layout.getInt(name + "WX", 0);
            // Missing keys default to position 0, 0 and size 300 by 300 before DPI scaling.
            int y = layout.getInt(name + "WY", 0);
            int height = layout.getInt(name + "WH", 300);
            int width = layout.getInt(name + "WW", 300);
            sizeRect.setBounds(x, y, ScaleUtil.deriveSize(width), ScaleUtil.deriveSize(height));
        } catch (Exception e) {
            StringOut.printException(e);
            // On failure the bar keeps its height and takes the full screen width.
            int screenWidth = ILFrame.getScreenSize().getSize().width;
            Dimension dim = getSize();
            dim.setSize(screenWidth, dim.height);
            setSize(dim);
            sizeRect.setSize(dim);
        }

        // Effects are restored only if both saved and currently enabled, so a layout cannot switch
        // them on; enableWindowEffects runs before setWindowOnTop because the latter is ignored
        // while effects are off.
        boolean enableEffects = layout.getBoolean(name + ".window.effects", effectsEnabled) && effectsEnabled;
        boolean onTop = layout.getBoolean(name + ".always.on.top", WINDOW_ON_TOP);
        // Alpha outside 0 to 1 is rejected by setAlphaLevel and the current level kept.
        float alpha = (float) layout.getDouble(name + ".transparency.alpha", DIM_ALPHA);
        boolean isMaximized = layout.getBoolean(name + ".window.maximized", false);
        enableWindowEffects(enableEffects && TransparencyUtil.isTransparencySupported());
        setWindowOnTop(onTop);
        setAlphaLevel(alpha);
        if (enableEffects) {
            setWindowAlpha();
        }
        // doClick is used only when the saved state differs, so the arrow handler's side effects
        // run once; a missing key means expanded.
        boolean toolsExpanded = layout.getBoolean(name + ".tools.expanded", true);
        if (arrowToggle != null && toolsExpanded != arrowToggle.isSelected()) {
            arrowToggle.doClick();
        }
        // Reapplies the hint flag stored under this layout name.
        readHintSetting(name);
        final LaunchToolChangeViewEvent event = new LaunchToolChangeViewEvent(this);
        new SizeLayoutSwingWorker(event, sizeRect, loadAsFloating, isMaximized).execute();
        setColors();
    }

    /**
     * Only a present entry changes visibility; a missing flag reads as not reviewed and shows the
     * hint, while no entry at all leaves the hint as it is.
     */
    private void readHintSetting(String name) {
        SettingsCollection settingsCollection = UserData.getMasterUser().getSettingsCollection(0);
        SettingsData settingsData = settingsCollection.get(name + "Default");

        if (settingsData != null) {
            boolean arrangeHintReviewed = settingsData.getBoolean(name + ".arrange.hint.reviewed", false);
            if (arrangeHintPanel != null) {
                arrangeHintPanel.setVisible(!arrangeHintReviewed);
            }
        }
    }

    /**
     * Panel colors, then shelf buttons, menu icons, and finally favorites are rebuilt so chip
     * colors follow the new background.
     */
    private void setColors() {
        mainPanel.setBackground(getBackgroundColor());
        mainPanel.setForeground(getForegroundColor());
        setShelfColors();
        updateMenuButtonColors();
        refreshToolbarFavoritesPanel();
    }

    private void setShelfColors() {
        Color bg = getBackgroundColor();
        Color fg = getForegroundColor();

        for (ShelfPanel shelfPanel : shelfContainer.getShelves()) {
            for (ShelfButton shelfButton : shelfPanel.getShelfButtons()) {
                shelfButton.setColors(bg, fg);
            }
        }
    }

    /**
     * SVG icons are rendered in a given color, so each is reloaded in the current launcher
     * foreground; the design toggle keeps its red and green spot icons and only changes text
     * color.
     */
    private void updateMenuButtonColors() {
        Color fg = LAFSettings.getLauncherFgColor();
        int iconHeight = overflowButtonSize.height;
        if (hamburgerButton != null) {
            hamburgerButton.setForeground(fg);
            hamburgerButton.setIcon(ImageUtil.loadNSVGIcon("/com/rentazo/fa/resources/images/SVG/more.svg",
                    menuButtonSize.height,
                    fg,
                    true));
        }
        if (arrowToggle != null) {
            arrowToggle.setForeground(fg);
            arrowToggle.setIcon(ImageUtil.loadNSVGIcon("/com/rentazo/fa/resources/images/SVG/right-arrow.svg",
                    iconHeight,
                    fg,
                    true));
            arrowToggle.setSelectedIcon(ImageUtil.loadNSVGIcon("/com/rentazo/fa/resources/images/SVG/left-arrow.svg",
                    iconHeight,
                    fg,
                    true));
        }
        if (newWindowButton != null) {
            newWindowButton.setForeground(fg);
            newWindowButton.setIcon(ImageUtil.loadNSVGIcon("/com/rentazo/fa/resources/images/SVG/plus.svg",
                    iconHeight,
                    fg,
                    true));
        }
        if (layoutButton != null) {
            layoutButton.setForeground(fg);
            layoutButton.setIcon(ImageUtil.loadNSVGIcon("/com/rentazo/fa/resources/images/SVG/layout.svg",
                    iconHeight,
                    fg,
                    true));
        }
        if (designToggle != null) {
            designToggle.setForeground(fg);
        }
    }

    @Override
    public void setAlphaLevel(float level) {
        // Inclusive range check; values such as 1.5 or -0.1 leave the level unchanged.
        if (level >= 0 && level <= 1) {
            DIM_ALPHA = level;
        }
    }

    @Override
    public float getAlphaLevel() {
        return DIM_ALPHA;
    }

    @Override
    public boolean isWindowOnTop() {
        return WINDOW_ON_TOP;
    }

    @Override
    public void setWindowOnTop(boolean onTop) {
        // Ignored while window effects are off, leaving WINDOW_ON_TOP unchanged.
        if (isWindowEffectsEnabled()) {
            WINDOW_ON_TOP = onTop;
            super.setWindowOnTop(onTop);
        }
    }

    @Override
    public boolean isWindowEffectsEnabled() {
        return effectsEnabled;
    }

    @Override
    public void enableWindowEffects(boolean enable) {
        effectsEnabled = enable;
        // Disabling reapplies the window alpha through setWindowAlpha.
        if (!enable) {
            setWindowAlpha();
        }
    }

    /**
     * Posts the view-change event from doInBackground, off the event thread, then in done, which
     * SwingWorker runs on the event thread, sizes and shows the bar; the event's listener defers
     * its own work with InvokeLater.
     */
    private class SizeLayoutSwingWorker extends SwingWorker<Object,Object> {

        private final LaunchToolChangeViewEvent sizeEvent;
        private final Rectangle sizeRect;
        private final boolean launchAsFloating;
        private final boolean maximized;

        /**
         * Not maximized unless the four-argument form is used.
         */
        public SizeLayoutSwingWorker(LaunchToolChangeViewEvent event, Rectangle rect, boolean launchAsFloating) {
            this(event, rect, launchAsFloating, false);
        }

        public SizeLayoutSwingWorker(LaunchToolChangeViewEvent event, Rectangle rect, boolean launchAsFloating, boolean maximized) {
            this.sizeEvent = event;
            this.sizeRect = rect;
            this.launchAsFloating = launchAsFloating;
            this.maximized = maximized;
        }

        @Override
        protected Object doInBackground() throws Exception {
            EventRegistry.postEvent("LaunchToolChangeViewEvent", sizeEvent);
            return null;
        }

        @Override
        protected void done() {
            Object source = sizeEvent.getSource();
            // Acts only on a LaunchBar source; both places that start this worker pass this
            // toolbar.
            if (source instanceof LaunchBar) {
                LaunchBar toolBar = (LaunchBar) source;
                if (shelfContainer != null) {
                    shelfContainer.setShowTitles(LAFSettings.isLauncherShowGroupTitles());
                }
                setSizeAndType(LAFSettings.getLauncherToolStyle(), LAFSettings.getLauncherToolSize());
                // Bounds reach the main frame through the overridden setBounds.
                toolBar.setBounds(sizeRect.x, sizeRect.y, sizeRect.width, sizeRect.height);
                toolBar.setVisible(true);
                // When floating, the main frame is grown if needed to fit the toolbar and status
                // bar.
                if (ILFrame.isLaunchAsFloating() && launchAsFloating) {
                    adjustMainFrameSizeToToolBarOnly();
                }
                if (maximized) {
                    // Maximizing is queued after the bounds and visibility above so it is applied
                    // last.
                    SwingUtilities.invokeLater(() -> {
                        JFrame mainFrame = DockingLayout.getMainFrame();
                        if (mainFrame != null) {
                            mainFrame.setExtendedState(mainFrame.getExtendedState() | Frame.MAXIMIZED_BOTH);
                        }
                    });
                }
            }
        }
    }

    /**
     * Makes a button transparent so only its icon and text paint over the bar.
     */
    private static void configureLauncherButton(AbstractButton button) {
        button.setForeground(LAFSettings.getLauncherFgColor());
        button.setBackground(LAFSettings.getSelectedTextBgColor());
        button.setContentAreaFilled(false);
        button.setFocusPainted(false);
        button.setOpaque(false);
    }

    /**
     * Toggles a Boolean client property selected.state on the source button, true on first use;
     * buttons in a button.group list are enabled and shown to match. Every shelf but the one
     * titled Hidden gets title editing, moving, close box and pin per the new state, while that
     * one is never editable or movable.
     */
    private static class LockUnlockAction extends AbstractAction {
        @Override
        public void actionPerformed(ActionEvent e) {
            Object sourceObj = e.getSource();
            if (sourceObj instanceof AbstractButton) {
                AbstractButton button = (AbstractButton) sourceObj;
                Object selectedState = button.getClientProperty("selected.state");
                boolean selected = true;
                if (selectedState instanceof Boolean) {
                    selected = !((Boolean) selectedState).booleanValue();
                }
                button.putClientProperty("selected.state", selected);
                Object buttonObject = button.getClientProperty("button.group");
                if (buttonObject instanceof List) {
                    for (AbstractButton groupButton : (List<AbstractButton>) buttonObject) {
                        groupButton.setEnabled(selected);
                        groupButton.setVisible(selected);
                    }
                }
                Object clientObject = button.getClientProperty("shelf.container");
                if (clientObject instanceof ShelfContainer) {
                    ShelfContainer container = (ShelfContainer) clientObject;
                    for (ShelfPanel shelf : container.getShelves()) {
                        if (shelf.getTitle().equals("Hidden")) {
                            shelf.setCanEditTitle(false);
                            shelf.setCanMove(false);
                        } else {
                            shelf.setCanEditTitle(selected);
                            shelf.setCanMove(selected);
                            shelf.setCloseBoxVisible(selected);
                            shelf.setPinnedVisible(selected);
                        }
                    }
                    ShelfPanel hidden = container.getHiddenShelfPanel();
                    if (hidden != null) {
                        hidden.setEnabled(selected);
                        hidden.setTitleVisible(selected);
                    }
                    container.revalidate();
                }
            }
        }
    }

    // reloads the colors when settings are received
    private class ReceivedSettingsDataListener extends EREventListener {
        public ReceivedSettingsDataListener(Object target) {
            super(target);
        }

        @Override
        public void doEvent(EventObject e) {
            // The generic doEvent hands off to sendToEventDispatchThread; the typed overload is
            // reached through doOnEventDispatchThread.
            sendToEventDispatchThread(e);
        }

        @Override
        public void doOnEventDispatchThread(EventObject e) {
            if (e instanceof SettingsEvent) {
                doEvent((SettingsEvent) e);
            }
        }

        /**
         * Reloads colors only for action 5 with a non-null new settings collection of type 0;
         * other actions are ignored.
         */
        public void doEvent(SettingsEvent e) {
            int action = e.getAction();

            switch (action) {
                case 5:
                    SettingsCollection settingsCollection = e.getNewSettingsList();
                    if ((settingsCollection != null) && (settingsCollection.getType() == 0)) {
                        reloadColors();
                    }
                    break;
            }
        }
    }

    /**
     * Reapplies colors later through InvokeLater whenever a color change event arrives.
     */
    private class ColorChangeEventListener extends EREventListener {
        public ColorChangeEventListener(Object target) {
            super(target);
        }

        @Override
        public void doEvent(EventObject e) {
            if (e instanceof LaunchToolBarColorChangeEvent) {
                doEvent((LaunchToolBarColorChangeEvent) e);
            }
        }

        public void doEvent(LaunchToolBarColorChangeEvent e) {
            new InvokeLater() {
                @Override
                public void run() {
                    setColors();
                }
            }.invoke();
        }
    }

    /**
     * Handles the event posted by SizeLayoutSwingWorker: reapplies colors, group titles and size,
     * then restyles the docking root window with the same values as handleServiceMessage.
     */
    private class LaunchToolChangeViewEventListener extends EREventListener {
        public LaunchToolChangeViewEventListener(Object target) {
            super(target);
        }

        @Override
        public void doEvent(EventObject e) {
            if (e instanceof LaunchToolChangeViewEvent) {
                doEvent((LaunchToolChangeViewEvent) e);
            }
        }

        public void doEvent(LaunchToolChangeViewEvent e) {
            new InvokeLater() {
                @Override
                public void run() {
                    setColors();
                    shelfContainer.setShowTitles(LAFSettings.isLauncherShowGroupTitles());
                    setSizeAndType(LAFSettings.getLauncherToolStyle(), LAFSettings.getLauncherToolSize());
                    RootWindow rootWindow = DockingLayout.getRootWindow();
                    if (rootWindow != null) {
                        int tileSpacing = LAFSettings.getDockingTileExtraSpacing() + 2;
                        RootWindowProperties rwProps = rootWindow.getRootWindowProperties();
                        rwProps.getSplitWindowProperties().setDividerSize(tileSpacing);
                        Color gapColor = NShapedGradientDockingTheme.adjustBackgroundColor();
                        rwProps.getWindowAreaShapedPanelProperties().setComponentPainter(
                                new SolidColorComponentPainter(new FixedColorProvider(gapColor)));
                        rwProps.getShapedPanelProperties().setComponentPainter(
                                new SolidColorComponentPainter(new FixedColorProvider(LAFSettings.getPanelBgColor())));
                        int cornerRadius = LAFSettings.isDockingTileRounded() ? 6 : 0;
                        rwProps.getTabWindowProperties().getTabbedPanelProperties().getContentPanelProperties().getComponentProperties()
                                .setBorder(new RoundedViewBorder(gapColor, cornerRadius));
                        rootWindow.revalidate();
                        rootWindow.repaint();
                    }
                }
            }.invoke();
        }
    }

    /**
     * Builds Save, Save As, Edit and Restore items, a separator, then one checkbox per sorted
     * layout name; Save is disabled when no layout is current.
     */
    private JPopupMenu buildLayoutPopupMenu() {
        JPopupMenu popup = new JPopupMenu();

        ActionListener layoutAction = new LayoutAction();
        JMenuItem saveItem = new JMenuItem(LayoutAction.SAVE_LAYOUT_STRING);
        saveItem.addActionListener(layoutAction);
        String currentLayout = MainMenuPopup.getCurrentLayout();
        saveItem.setEnabled(currentLayout != null);
        popup.add(saveItem);

        JMenuItem saveAsItem = new JMenuItem(LayoutAction.SAVE_AS_LAYOUT_STRING);
        saveAsItem.addActionListener(layoutAction);
        popup.add(saveAsItem);

        JMenuItem editItem = new JMenuItem(LayoutAction.EDIT_LAYOUT_STRING);
        editItem.addActionListener(layoutAction);
        popup.add(editItem);

        JMenuItem restoreItem = new JMenuItem(MainMenuPopupBundle.USER_LAYOUT_RESTORE);
        restoreItem.addActionListener(new UserLayoutRestore());
        popup.add(restoreItem);

        popup.addSeparator();

        String[] layoutNames = LayoutSettingsData.getSortedLayoutNames();
        for (String layoutName : layoutNames) {

            // Skips the locked layout and the hidden theme-update layout by name, ignoring case.
            if (layoutName.equalsIgnoreCase(MainMenuPopupBundle.LOCKED_LAYOUT_NAME) ||
                    layoutName.equalsIgnoreCase("Rentazo.LAFThemeUpdate.hiddenLayout")) {
                continue;
            }

            try {
                LayoutProperties lProps = LayoutProperties.getLayoutProperties(layoutName);
                LayoutSettingsData tmpData = LayoutSettingsData.getSettingsDataForName(layoutName);
                boolean isADockingLayout = false;

                // A layout whose kind cannot be determined is logged and treated as non-docking.
                try {
                    isADockingLayout = DockingLayout.isLayoutADockingLayout(tmpData);
                } catch (Exception dfe) {
                    StringOut.stackTrace(layoutName);
                }
                boolean isDockingContainerLayout = ILFrame.isDefaultDocking();
                // A layout is loadable only when its kind matches the container: docking layouts
                // under default docking, the others otherwise.
                boolean isLoadable = (isDockingContainerLayout && isADockingLayout) ||
                        (!isDockingContainerLayout && !isADockingLayout);

                JCheckBoxMenuItem layoutMI = new JCheckBoxMenuItem(layoutName);
                layoutMI.addActionListener(ev -> {
                    // A JMenuItem's action command defaults to its text, so this is the layout
                    // name, posted as a SettingsEvent with action 4; this inside the lambda is the
                    // toolbar.
                    String name = ev.getActionCommand();
                    if (name != null) {
                        SettingsEvent event = new SettingsEvent(this, name, 4, null);
                        EventRegistry.postEvent("SettingsEvent", event);
                    }
                });
                layoutMI.setEnabled(isLoadable);
                if (lProps != null && lProps.getKeySequence() != null) {
                    layoutMI.setAccelerator(lProps.getKeySequence().toKeyStroke());
                }
                // The current layout is matched ignoring case and shown checked.
                if (layoutName.equalsIgnoreCase(currentLayout)) {
                    layoutMI.setSelected(true);
                }
                popup.add(layoutMI);
            } catch (NoClassDefFoundError e) {
                // skip the layout, but make sure to print the exception
                StringOut.printException(e);
            }
        }
        return popup;
    }

    /**
     * Starts hidden; updateToolbarFavoritesVisibility shows it once it has chips and the tools are
     * expanded.
     */
    private JPanel createToolbarFavoritesPanel() {
        JPanel panel = new JPanel(new MigLayout("insets 0 0 0 0, gapx 4, gapy 0, aligny center", "", "[]"));
        panel.setOpaque(false);
        panel.setVisible(false);
        return panel;
    }

    /**
     * Reads favorite commands, drops those with no matching feature and saves the pruned set only
     * when something was removed; features are kept only if the show-on-launch-bar setting is on.
     * Fitting runs now and again after pending layout, when widths are real.
     */
    private void refreshToolbarFavoritesPanel() {
        if (toolbarFavoritesPanel == null) {
            return;
        }
        Map<String, MenuFeature> featuresByCommand = FeatureFavoritesSupport.buildFeaturesByActionCommand();
        LinkedHashSet<String> favoriteActionCommands = FeatureFavoritesSupport.loadFavoriteActionCommands();
        if (FeatureFavoritesSupport.pruneStaleFavorites(favoriteActionCommands, featuresByCommand)) {
            FeatureFavoritesSupport.saveFavoriteActionCommands(favoriteActionCommands);
        }

        toolbarFavoriteFeatures = FeatureFavoritesSupport.loadShowOnLaunchBar()
                ? FeatureFavoritesSupport.resolveFavoriteFeatures(favoriteActionCommands, featuresByCommand)
                : Collections.emptyList();
        fitToolbarFavoritesToAvailableWidth();
        SwingUtilities.invokeLater(this::fitToolbarFavoritesToAvailableWidth);
    }

    /**
     * Callable from any thread: off the event thread it reposts itself and returns.
     */
    void refreshToolbarFavoritesFromSettings() {
        if (!SwingUtilities.isEventDispatchThread()) {
            SwingUtilities.invokeLater(this::refreshToolbarFavoritesFromSettings);
            return;
        }
        refreshToolbarFavoritesPanel();
    }

    /**
     * Rebuilds chips from scratch each time, adding only the leading favorites that fit; the rest
     * stay out until the width allows them.
     */
    private void fitToolbarFavoritesToAvailableWidth() {
        if (toolbarFavoritesPanel == null) {
            return;
        }
        toolbarFavoritesPanel.removeAll();
        if (toolbarFavoriteFeatures == null || toolbarFavoriteFeatures.isEmpty()) {
            updateToolbarFavoritesVisibility();
            toolbarFavoritesPanel.revalidate();
            toolbarFavoritesPanel.repaint();
            return;
        }
        int maxCount = computeFittableFavoriteCount(toolbarFavoriteFeatures);
        for (int i = 0; i < maxCount; i++) {
            toolbarFavoritesPanel.add(createToolbarFavoriteChip(toolbarFavoriteFeatures.get(i)));
        }
        updateToolbarFavoritesVisibility();
        toolbarFavoritesPanel.revalidate();
        toolbarFavoritesPanel.repaint();
    }

    /**
     * Measures throwaway chips in list order and stops at the first that overflows. With 300
     * available, widths 100, 120 and 90 and a gap of 4: 100, then 224, then 318 exceeds 300, so 2
     * fit; zero or negative width fits none.
     */
    private int computeFittableFavoriteCount(List<MenuFeature> favorites) {
        if (favorites == null || favorites.isEmpty()) {
            return 0;
        }
        int availableWidth = resolveAvailableFavoriteWidth();
        if (availableWidth <= 0) {
            return 0;
        }
        int used = 0;
        int count = 0;
        for (MenuFeature feature : favorites) {
            JComponent chip = createToolbarFavoriteChip(feature);
            int chipWidth = chip.getPreferredSize().width;
            int nextUsed = used + (count == 0 ? 0 : TOOLBAR_FAVORITE_CHIP_GAP) + chipWidth;
            if (nextUsed > availableWidth) {
                break;
            }
            used = nextUsed;
            count++;
        }
        return count;
    }

    /**
     * Right edge is panel width minus padding, pulled left before the first visible status button;
     * the start is the panel's x, or an estimate before layout. Width 1000, padding 8, status at
     * 850, start 400 give min(992, 842) minus 400, so 442; never negative.
     */
    private int resolveAvailableFavoriteWidth() {
        if (mainPanel == null) {
            return 0;
        }
        int rightBoundary = mainPanel.getWidth() - TOOLBAR_FAVORITES_RIGHT_PADDING;
        int statusLeft = getLeftmostVisibleStatusButtonX();
        if (statusLeft >= 0) {
            rightBoundary = Math.min(rightBoundary, statusLeft - TOOLBAR_FAVORITES_RIGHT_PADDING);
        }
        int startX = toolbarFavoritesPanel.getX();
        if (startX <= 0) {
            startX = estimateToolbarFavoritesStartX();
        }
        return Math.max(0, rightBoundary - startX);
    }

    /**
     * Uses the first visible control among hint, Arrange, Layout, falling back to New, plus a
     * scaled 10-pixel gap; returns 0 only if none exists.
     */
    private int estimateToolbarFavoritesStartX() {
        Component anchor = null;
        if (arrangeHintPanel != null && arrangeHintPanel.isVisible()) {
            anchor = arrangeHintPanel;
        } else if (designToggle != null && designToggle.isVisible()) {
            anchor = designToggle;
        } else if (layoutButton != null && layoutButton.isVisible()) {
            anchor = layoutButton;
        } else if (newWindowButton != null) {
            anchor = newWindowButton;
        }
        if (anchor == null) {
            return 0;
        }
        return anchor.getX() + anchor.getWidth() + ScaleUtil.deriveSize(10);
    }

    /**
     * Returns -1 when no status button is visible, which resolveAvailableFavoriteWidth treats as
     * no status limit on the right.
     */
    private int getLeftmostVisibleStatusButtonX() {
        int leftmost = Integer.MAX_VALUE;
        for (AbstractButton button : new AbstractButton[]{toolbarStatusMDButton,
                toolbarStatusOEButton, toolbarStatusDAPIButton, toolbarStatusSAPIButton}) {
            if (button != null && button.isVisible()) {
                leftmost = Math.min(leftmost, button.getX());
            }
        }
        return leftmost == Integer.MAX_VALUE ? -1 : leftmost;
    }

    /**
     * Shown only when tools are expanded and at least one chip was added.
     */
    private void updateToolbarFavoritesVisibility() {
        if (toolbarFavoritesPanel == null) {
            return;
        }
        boolean expanded = arrowToggle != null && arrowToggle.isSelected();
        toolbarFavoritesPanel.setVisible(expanded && toolbarFavoritesPanel.getComponentCount() > 0);
    }

    /**
     * Builds a rounded chip; the hover color is the theme rollover color or, when that is null,
     * the chip color lightened by 0.06.
     */
    private JComponent createToolbarFavoriteChip(MenuFeature feature) {
        Color panelBg = getBackgroundColor();
        Color textFg = getForegroundColor();
        Color chipBg = resolveToolbarChipBackground(panelBg);
        Color hoverBg = LAFSettings.getRolloverColor();
        if (hoverBg == null) {
            hoverBg = adjustBrightness(chipBg, 0.06);
        }

        final HoverChipPanel chip = new HoverChipPanel(chipBg, hoverBg, TOOLBAR_FAVORITE_CHIP_RADIUS);
        chip.setLayout(new BorderLayout(ScaleUtil.deriveSize(6), 0));
        chip.setBorder(BorderFactory.createEmptyBorder(ScaleUtil.deriveSize(2), ScaleUtil.deriveSize(8),
                ScaleUtil.deriveSize(2), ScaleUtil.deriveSize(8)));
        chip.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));

        // Icons are shown for tool styles 0 and 2.
        if (shouldShowFeatureIcons()) {
            JLabel iconLabel = createToolbarFeatureIcon(feature, textFg);
            if (iconLabel != null) {
                chip.add(iconLabel, BorderLayout.WEST);
            }
        }

        JLabel nameLabel = new JLabel(feature.getLongName());
        nameLabel.setForeground(textFg);
        Font menuFont = LAFSettings.getThemeFont();
        if (menuFont != null) {
            nameLabel.setFont(menuFont.deriveFont(Font.PLAIN));
        }
        chip.add(nameLabel, BorderLayout.CENTER);

        // One adapter serves the chip and its labels so hover and clicks also work over the text
        // and icon.
        MouseAdapter launcherMouseAdapter = new MouseAdapter() {
            @Override
            public void mouseEntered(MouseEvent e) {
                chip.setHovered(true);
                chip.repaint();
            }

            @Override
            public void mouseExited(MouseEvent e) {
                // Moving from the chip onto its own label fires exited; hover is cleared only when
                // the point is truly outside the chip, which avoids flicker.
                java.awt.Point pt = SwingUtilities.convertPoint(e.getComponent(), e.getPoint(), chip);
                if (!chip.contains(pt)) {
                    chip.setHovered(false);
                    chip.repaint();
                }
            }

            @Override
            public void mousePressed(MouseEvent e) {
                // Launches on press rather than full click, left button only.
                if (SwingUtilities.isLeftMouseButton(e)) {
                    launchFavoriteFeature(feature);
                }
            }
        };
        chip.addMouseListener(launcherMouseAdapter);
        nameLabel.addMouseListener(launcherMouseAdapter);
        // With an icon, the icon label was added first and is component 0; without one the only
        // child is the name label, which already has the adapter.
        if (chip.getComponentCount() > 1 && chip.getComponent(0) instanceof JLabel) {
            chip.getComponent(0).addMouseListener(launcherMouseAdapter);
        }

        return chip;
    }

    /**
     * Size is the larger of a scaled 14 and the button height less a scaled 8, colored or gray per
     * settings; returns null when no icon exists or loading throws, and the chip is then built
     * without one.
     */
    private JLabel createToolbarFeatureIcon(MenuFeature feature, Color iconColor) {
        JLabel iconLabel = new JLabel();
        int iconSize = Math.max(ScaleUtil.deriveSize(14), overflowButtonSize.height - ScaleUtil.deriveSize(8));
        try {
            Dimension iconDim = new Dimension(iconSize, iconSize);
            Icon icon = LAFSettings.isLauncherIconsColored()
                    ? feature.getScaledColorIcon(iconDim, true)
                    : feature.getScaledGrayIcon(iconDim, true);
            if (icon == null) {
                return null;
            }
            iconLabel.setIcon(icon);
            iconLabel.setPreferredSize(new Dimension(iconSize + ScaleUtil.deriveSize(2), iconSize));
            iconLabel.setForeground(iconColor);
            return iconLabel;
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Styles 0 and 2 show icons; setSizeAndType shows text for 1 and 2.
     */
    private boolean shouldShowFeatureIcons() {
        int displayType = LAFSettings.getLauncherToolStyle();
        return displayType == 0 || displayType == 2;
    }

    /**
     * Non-opaque so Swing does not fill its rectangle; paintComponent draws the rounded background
     * itself, then paints normally.
     */
    private static class HoverChipPanel extends JPanel {
        private final Color normalBg;
        private final Color hoverBg;
        private final int cornerRadius;
        private boolean hovered;

        private HoverChipPanel(Color normalBg, Color hoverBg, int cornerRadius) {
            this.normalBg = normalBg;
            this.hoverBg = hoverBg;
            this.cornerRadius = cornerRadius;
            setOpaque(false);
        }

        private void setHovered(boolean hovered) {
            this.hovered = hovered;
        }

        @Override
        protected void paintComponent(Graphics g) {
            Graphics2D g2 = (Graphics2D) g.create();
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g2.setColor(hovered ? hoverBg : normalBg);
            // Width and height minus 1 keep the rounded outline inside the bounds.
            g2.fillRoundRect(0, 0, getWidth() - 1, getHeight() - 1, cornerRadius, cornerRadius);
            g2.dispose();
            super.paintComponent(g);
        }
    }

    /**
     * White is the blend target for dark backgrounds (luma under 92) and black otherwise, blended
     * 0.95 panel to 0.05 contrast; the default 34, 117, 188 has luma about 100 and blends toward
     * black, and null gives a fixed dark grey.
     */
    private Color resolveToolbarChipBackground(Color panelBg) {
        if (panelBg == null) {
            return new Color(60, 60, 60);
        }
        int lum = (int) (0.299 * panelBg.getRed()
                + 0.587 * panelBg.getGreen()
                + 0.114 * panelBg.getBlue());
        Color contrast = lum < 92 ? Color.white : Color.black;
        // blend slightly toward the contrast color so chips stay close to the panel background
        return LAFTheme.blendColor(panelBg, contrast, 0.95, 0.05);
    }

    /**
     * Shifts each channel by fraction times 255, truncated and clamped to 0..255, keeping alpha;
     * with 0.06 a channel of 100 becomes 115 and 250 becomes 255.
     */
    private Color adjustBrightness(Color color, double fraction) {
        int r = Math.max(0, Math.min(255, (int) (color.getRed() + (255.0 * fraction))));
        int g = Math.max(0, Math.min(255, (int) (color.getGreen() + (255.0 * fraction))));
        int b = Math.max(0, Math.min(255, (int) (color.getBlue() + (255.0 * fraction))));
        return new Color(r, g, b, color.getAlpha());
    }

    /**
     * Clears the main menu's was-open flag, then sends the feature's action command through the
     * shared OpenWindowActionListener as if a menu entry were chosen.
     */
    private void launchFavoriteFeature(MenuFeature feature) {
        if (feature == null) {
            return;
        }
        MainMenuPopup.setWasOpen(false);
        ActionEvent event = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, feature.getActionCommand());
        favoriteFeatureActionListener.actionPerformed(event);
    }

    private class MenuPanel extends ShelfMenuAbstractPanel {

        MainMenuPopup mainMenuPopup;

        @Override
        protected JPanel createContentPane() {
            mainMenuPopup = new MainMenuPopup(DockingToolBar.this);
            JPanel panel = new JPanel();
            panel.setLayout(new MigLayout());
            return panel;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // For either command, and only while this panel is not visible, opens a fresh
            // MainMenuPopup centered on the clicked button.
            if (e.getActionCommand().equalsIgnoreCase(ShelfProperties.SHELF_PROPERTIES_CLICKED) || e.getActionCommand().equalsIgnoreCase("MainMenu")) {
                if (!isVisible() && e.getSource() instanceof AbstractButton) {
                    AbstractButton button = (AbstractButton) e.getSource();
                    Rectangle bounds = button.getBounds();
                    int locX = bounds.width / 2;
                    int locY = bounds.height / 2;
                    mainMenuPopup = new MainMenuPopup(DockingToolBar.this);
                    mainMenuPopup.show(button, locX, locY);
                }
            }
        }
    }

    /**
     * Reinitializes themed panel and status bar styling, shows button text for styles 1 and 2,
     * then resizes the top strut to the panel height, or twice the menu button height minus 2 when
     * that is zero, plus border insets; a 24-pixel button with no height gives 46. The strut's
     * parent must exist, so this runs only after initToolBar.
     */
    public void setSizeAndType(int displayType, int newSize) {

        if (mainPanel instanceof LAFLaunchbarPanel) {
            ((LAFLaunchbarPanel)mainPanel).initSettings();
            DockingLayout.initStatusBarLAF();
        }
        boolean showText = (displayType == 2 || displayType == 1);
        shelfContainer.setShowButtonText(showText);
        shelfContainer.revalidate();
        int mainPanelHeight = mainPanel.getPreferredSize().height;
        int height = mainPanelHeight > 0 ? mainPanelHeight : menuButtonSize.height * 2 - 2;
        Border border = mainPanel.getBorder();
        if (border != null) {
            Insets binsets = border.getBorderInsets(mainPanel);
            height += (binsets.top + binsets.bottom);
        }
        Component temp = Box.createVerticalStrut(height);
        pinnedToolBarAdjustmentStrut.setMinimumSize(temp.getMinimumSize());
        pinnedToolBarAdjustmentStrut.setPreferredSize(temp.getPreferredSize());
        pinnedToolBarAdjustmentStrut.setMaximumSize(temp.getMaximumSize());
        pinnedToolBarAdjustmentStrut.getParent().validate();
        getMainFrame().validate();
    }

    /**
     * Only grows the main frame: needed height is the toolbar's preferred height, frame insets and
     * a showing status bar's height, e.g. 40 + 28 + 0 + 22 = 90, so a 60-pixel frame becomes 90
     * and a 120-pixel one stays.
     */
    private void adjustMainFrameSizeToToolBarOnly() {
        JFrame mainFrame = ILFrame.getMainFrame();
        Insets mainFrameInsets = mainFrame.getInsets();

        int statusBarHeight = 0;
        if (DockingLayoutStatusBar.getInstance().isShowing()) {
            statusBarHeight = DockingLayoutStatusBar.getInstance().getPreferredSize().height;
        }

        int neededHeight = getPreferredSize().height
                + mainFrameInsets.bottom
                + mainFrameInsets.top
                + statusBarHeight;
        int actualHeight = mainFrame.getHeight();
        int newHeight = actualHeight;
        if (actualHeight < neededHeight) {
            newHeight = neededHeight;
        }
        if (newHeight != actualHeight) {
            mainFrame.setSize(mainFrame.getWidth(), newHeight);
        }
    }

    @Override
    public Color getForegroundColor() {
        Color fg = LAFSettings.getLauncherFgColor();
        if (fg == null) {
            fg = DEFAULT_FG_COLOR;
        }
        return fg;
    }

    @Override
    public Color getBackgroundColor() {
        Color bg = LAFSettings.getLauncherBgColor();
        if (bg == null) {
            bg = DEFAULT_BG_COLOR;
        }
        return bg;
    }

    @Override
    public void setVisible(boolean visible) {
        if (CompanyBrand.isMorganMarketsClient()) {
            visible = false;
        }
        super.setVisible(visible);
    }

    @Override
    public void currentServerConnectionChanged() {
        setTitle();
    }

    @Override
    public NetworkManagerFrame initNetworkManager() {
        if (networkManager == null && (UserData.getMasterUser().featuresUseNetworkManager()
                || Boolean.getBoolean("MLSHTML"))) {
            networkManager = new NetworkManagerFrame();
            WindowManager.getInstance().addNetworkManager(networkManager);
            EventRegistry.addListener("ClosedWindow",
                    new ClosedWindowListener(this));
        }
        return networkManager;
    }

    @Override
    public NetworkManagerFrame getNetworkManager() {
        return networkManager;
    }

    class ClosedWindowListener extends EREventListener {
        public ClosedWindowListener(Object target) {
            super(target);
        }

        @Override
        public void doEvent(EventObject e) {
            if (e instanceof ClosedWindowEvent) {
                doEvent((ClosedWindowEvent) e);
            }
        }

        /**
         * When the network manager window closes the reference is cleared, so initNetworkManager
         * can build a new one, and ClosedWindow listening for this toolbar is removed.
         */
        public void doEvent(ClosedWindowEvent e) {
            NeboParent window = e.getNeboParent();
            if (window instanceof NetworkManagerFrame) {
                networkManager = null;

                EventRegistry.removeListener("ClosedWindow",
                        DockingToolBar.this);
            }
        }
    }
}
