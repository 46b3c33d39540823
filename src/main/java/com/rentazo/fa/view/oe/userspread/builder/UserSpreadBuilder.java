/*
 * Builds and edits a user defined strategy in a Swing panel made of a toolbar, an optional
 * strategy template bar in a split pane, a horizontally scrolling row of leg panels, and a bar
 * with a note field and Submit/Cancel. A load (blank, from a typed or dropped symbol, or through
 * loadFrom) keeps the given spread, makes a working copy, expands nested strategy legs off the
 * event thread for non-blank spreads, and then rebuilds the leg panels and re-matches templates on
 * the UI thread. Leg panels report edits back through notifyLegChanged, which updates the copy,
 * ratio GCDs and the template match. Submit and Create Targets validate the account, legs,
 * exchange and leg limits before handing the copy to the parent dialog or opening target dialogs,
 * and dispose runs its cleanup only once.
 */
package com.rentazo.fa.view.oe.userspread.builder;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.connection.ServerConstants;
import com.rentazo.event.InvokeLater;
import com.rentazo.fa.data.FutureSpreadInfoAD;
import com.rentazo.fa.data.FutureSpreadLegsAD;
import com.rentazo.fa.data.FutureSpreadRatioAD;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.userspread.UserSpreadConstants;
import com.rentazo.fa.event.CycleEventManager;
import com.rentazo.fa.event.RequestCompleteListener;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.LinkButton;
import com.rentazo.fa.view.NSpinner;
import com.rentazo.fa.view.ToolBar;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.common.ui.LimitedLengthDocument;
import com.rentazo.fa.view.common.ui.NLabel;
import com.rentazo.fa.view.common.ui.NSwingUtils;
import com.rentazo.fa.view.laf.LAFButtonbarPanel;
import com.rentazo.fa.view.laf.LAFFocusLabel;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.consolidator.actions.CreateTargetDialog;
import com.rentazo.fa.view.oe.consolidator.actions.TargetTradeType;
import com.rentazo.fa.view.oe.userspread.UserSpreadFrame;
import com.rentazo.fa.view.oe.userspread.UserSpreadPrefs;
import com.rentazo.fa.view.oe.userspread.UserSpreadUtils;
import com.rentazo.fa.view.oe.userspread.UserSpreadView;
import com.rentazo.fa.view.oe.userspread.actions.StrategyTemplatesAction;
import com.rentazo.fa.view.oe.userspread.actions.UserSpreadActionClearSpread;
import com.rentazo.fa.view.oe.userspread.actions.UserSpreadActionInvertBuySell;
import com.rentazo.fa.view.oe.userspread.actions.UserSpreadActionInvertCallPut;
import com.rentazo.fa.view.oe.userspread.data.UDSBuilderParams;
import com.rentazo.fa.view.oe.userspread.data.UserSpread;
import com.rentazo.fa.view.oe.userspread.data.UserSpreadLeg;
import com.rentazo.fa.view.oe.userspread.wizard.StrategyTemplate;
import com.rentazo.fa.view.oe.userspread.wizard.StrategyTemplateBar;
import com.rentazo.fa.view.oe.userspread.wizard.StrategyTemplateCollection;
import com.rentazo.fa.view.oe.userspread.wizard.StrategyTemplateMatcher;
import com.rentazo.fa.view.tm.toolbar.GridButton;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.ScaleUtil;
import com.rentazo.util.StringOut;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.ActionEvent;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;

public class UserSpreadBuilder extends View {

    /**
     * Read once when the class loads: Boolean.getBoolean is true only when the system property
     * "enableUDSBuilderTestMode" equals "true", ignoring case. It adds a second load button that
     * loads the strategy in test mode.
     */
    private static boolean enabledTestMode = Boolean.getBoolean("enableUDSBuilderTestMode");

    private static final ResourceHandler resourceHandler = ResourceManager.getResourceHandler(UserSpreadBundle.class, IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

    private static final String LEGS = "Legs";
    private static final String SUBMIT = "Submit";
    private static final String CANCEL = "Cancel";
    private static final String INVERT_CALL_PUT = "Invert Call/Put";
    private static final String INVERT_BUY_SELL = "Invert Buy/Sell";
    private static final String LOAD = "Load";
    private static final String LOAD_SPREAD = "Load Existing Strategy";
    private static final String LOAD_SPREAD_TIP = "Load from an existing exchange future option strategy";
    private static final String VALIDATE_ERRORS = "Validate Errors";

    private static final String ACCOUNT_ERROR = "You do not have an account enabled for User Defined Strategies";
    private static final String INVALID_MSG = "Your strategy has the following error(s) that need to be corrected.";
    private static final String EXCHANGE_ERROR = "All leg symbols (underlier for options) must be on the same exchange";
    /**
     * MessageFormat pattern where {0} takes MAX_LEGS and {1} takes MAX_LEGS_W_NESTED, giving "The
     * maximum number of legs is 26 and with nested strategies is 40".
     */
    private static final String MAX_LEG_ERROR = "The maximum number of legs is {0} and with nested strategies is {1}";

    /**
     * MAX_LEGS caps both the spinner and the direct leg count on submit. MAX_LEGS_W_NESTED caps
     * the total after each nested strategy leg is counted as the legs it contains.
     */
    private static final int MAX_LEGS = 26;
    private static final int MAX_LEGS_W_NESTED = 40;

    private CellConstraints cell = new CellConstraints();
    private UserSpreadView parentView;
    private UserSpreadFrame parentFrame;
    private LoadSpreadTextField loadSpreadField = new LoadSpreadTextField();
    private JButton loadSpreadButton;
    private JButton testSpreadButton;
    private JButton invertCallPutButton;
    private JButton invertBuySellButton;
    private JButton clearButton;
    /**
     * Value 2, minimum 2, maximum MAX_LEGS, step 1. The minimum of 2 matches removeLegPrivate,
     * which only removes a panel while at least 3 exist.
     */
    private NSpinner legCountSpinner = new NSpinner(new SpinnerNumberModel(2, 2, MAX_LEGS, 1));
    private JTextField userNoteTextField = new JTextField(30);
    private JButton submitButton;
    private JButton cancelButton;
    private JPanel mainPanel = null;

    private JPanel mainLegPanel = new JPanel();
    private JScrollPane mainLegScroll = null;
    /**
     * One panel per leg of copyUserSpread, in the same order: panel i saves into leg i on submit,
     * so this list and the copy's legs must be added to and removed from together.
     */
    private List<UserSpreadLegPanel> legPanels = new ArrayList<>();
    private LinkButton linkButton = new LinkButton(null);
    private JButton showTemplatesButton;

    private StrategyTemplateBar strategyTemplatesBar = null;
    private JSplitPane templatesSplitPane = null;
    /**
     * Remembered divider position, kept while the template bar is hidden so it can be restored; -1
     * means none is stored. initComponents sets it to a scaled 180.
     */
    private int templatesSplitLocation = -1;
    private JPanel templatesPanel = null;
    private JScrollPane templatesScrollPane = null;

    /**
     * Kept so loadLayout can check target mode; cleared on dispose.
     */
    private UDSBuilderParams origLoadParams;
    private UserSpreadBuilderDialog parentDialog;
    private UserSpreadSubscriber symbolManager;
    /**
     * The spread passed to the last load, or a fresh blank one. It is set right away, while
     * copyUserSpread changes only when the queued finish step runs, so for a short time the two
     * belong to different loads.
     */
    private UserSpread origUserSpread = null;
    /**
     * Working copy that the leg panels edit and that is submitted. It stays null until the first
     * finishLoadFromInternal has run, which is why several methods check it for null.
     */
    private UserSpread copyUserSpread = null;
    private UserSpreadPrefs prefs;
    /**
     * Last spinner value acted on; legCountSpinnerChanged compares the new value with it to decide
     * whether legs are added or removed.
     */
    private int currentLegCount = 2;
    /**
     * True from the start of a load until its finish step has run, so the spinner value set during
     * the load does not add or remove legs.
     */
    private AtomicBoolean loadingIgnoreListeners = new AtomicBoolean(false);
    /**
     * Makes dispose run once and turns updateShowStrategyTemplates, updateStrategyTemplateMatch
     * and notifyLegChanged into no-ops afterwards.
     */
    private AtomicBoolean isDisposed = new AtomicBoolean(false);

    /**
     * The dialog, prefs, frame and view are copied out of params before init, because building the
     * toolbar reads parentView and the load and template display read prefs. The view font is
     * applied to the whole component tree last.
     */
    public UserSpreadBuilder(UDSBuilderParams params) {
        origLoadParams = params;
        parentDialog = params.getParentDialog();
        prefs = params.getPrefs();
        parentFrame = params.getParentFrame();
        parentView = params.getParentView();
        init();
        changeFontStatic(this, prefs.getViewFont());
    }

    public UserSpread getCopyUserSpread() {
        return copyUserSpread;
    }

    public UserSpreadFrame getParentFrame() {
        return parentFrame;
    }

    public UserSpreadView getParentView() {
        return parentView;
    }

    public UserSpreadPrefs getPrefs() {
        return prefs;
    }

    /**
     * Order matters: the subscriber exists before any leg panel is built, and the components exist
     * before the first load writes the note field and spinner. The blank load queues its finish
     * step, so copyUserSpread may still be null when the template display is applied;
     * updateStrategyTemplateMatch then does nothing for a null spread.
     */
    public void init() {
        symbolManager = new UserSpreadSubscriber(this);
        initComponents();
        loadFromInternal(null, false);
        updateShowStrategyTemplates(prefs.isShowStrategyTemplates());
        addListeners();
    }

    @Override
    public void dispose() {
        // compareAndSet lets only the first call clean up; later calls return at once. The spreads
        // themselves are not disposed here, only in doActionCancel.
        if (isDisposed.compareAndSet(false, true)) {
            removeListeners();
            if (strategyTemplatesBar != null) {
                strategyTemplatesBar.dispose();
                strategyTemplatesBar = null;
            }
            for (UserSpreadLegPanel legPanel : legPanels) {
                legPanel.dispose();
            }
            legPanels.clear();
            origLoadParams = null;
            symbolManager.dispose();
        }
    }


    private void addListeners() {

    }

    private void removeListeners() {

    }

    /**
     * Delegates to the template bar, which is null after dispose, so this is meant to be called
     * only while the builder is alive.
     */
    public void setKeepLeg1ValuesOnStrategySelection(boolean keep) {
        strategyTemplatesBar.setKeepLeg1ValuesOnStrategySelection(keep);
    }

    @Override
    public void loadLayout(String name, SettingsData layout) {
        // Settings are stored under the given name: the divider under name +
        // ".splitpaneDividerLocation" and the show flag under name +
        // ".prefs.showStrategyTemplates". A stored -1 keeps the current location.
        int location = layout.getInt(name + ".splitpaneDividerLocation", -1);
        if (location != -1) {
            templatesSplitLocation = location;
        }

        boolean showTemplates = layout.getBoolean(name + ".prefs." + "showStrategyTemplates", true);
        // In target mode the template bar is always shown, whatever the layout says.
        if (origLoadParams.isTargetMode()) {
            showTemplates = true;
        }
        prefs.setShowStrategyTemplates(showTemplates);

        updateShowStrategyTemplates(prefs.isShowStrategyTemplates());

        // updateShowStrategyTemplates restores the divider only when the shown state actually
        // changes, so this also applies the loaded location when the bar was already showing.
        if (showTemplates && (templatesSplitLocation != -1)) {
            templatesSplitPane.setDividerLocation(templatesSplitLocation);
        }

        if (strategyTemplatesBar != null) {
            strategyTemplatesBar.loadLayout(name, layout);
        }
    }

    @Override
    public void saveLayout(String name, SettingsData layout) {
        // Writes the same keys that loadLayout reads.
        if (prefs != null) {
            layout.putBoolean(name + ".prefs." + "showStrategyTemplates", prefs.isShowStrategyTemplates());
        }

        int divider = -1;
        // While the bar is shown the live divider is saved; while hidden the remembered location
        // is saved, so hiding the bar does not lose its width.
        if ((prefs != null) && prefs.isShowStrategyTemplates()) {
            divider = templatesSplitPane.getDividerLocation();
        } else {
            divider = templatesSplitLocation;
        }
        layout.putInt(name + ".splitpaneDividerLocation", divider);

        if (strategyTemplatesBar != null) {
            strategyTemplatesBar.saveLayout(name, layout);
        }
    }

    /**
     * Public entry to the same load path; the flag chooses how the template bar treats the spread
     * in updateStrategyTemplateMatch.
     */
    public void loadFrom(UserSpread inUserSpread, boolean isLoadExistingSpread) {
        loadFromInternal(inUserSpread, isLoadExistingSpread);
    }

    /**
     * A null input becomes a new blank spread. For a real spread, expandNestedUDSLegs runs on
     * CompletableFuture's default executor (the common fork-join pool) so the UI thread is not
     * held, and the finish step is then queued back through InvokeLater. A blank spread is queued
     * directly. In both cases the listener guard is cleared only after the finish step, inside the
     * same queued task.
     */
    private void loadFromInternal(UserSpread inUserSpread, boolean isLoadExistingSpread) {
        // use a copy of the loaded object
        boolean isBlankSpread = false;
        loadingIgnoreListeners.set(true);
        if (inUserSpread == null) {
            inUserSpread = new UserSpread();
            isBlankSpread = true;
        }
        origUserSpread = inUserSpread;

        UserSpread copy;

        // expand nested strategy legs off the event thread before finishing the load
        copy = new UserSpread(inUserSpread, false);
        if(!isBlankSpread) {
            StringOut.println("UserSpreadBuilder - loadFromInternal: " + System.identityHashCode(copy) + " - " + copy);
            CompletableFuture.runAsync(() -> {
                StringOut.println("UserSpreadBuilder - loadFromInternal expandNestedUDSLegs check starting: " + System.identityHashCode(copy));
                UserSpreadUtils.expandNestedUDSLegs(copy);
                StringOut.println("UserSpreadBuilder - loadFromInternal expandNestedUDSLegs check complete: " + System.identityHashCode(copy));

                new InvokeLater() {
                    @Override
                    public void run() {
                        finishLoadFromInternal(copy, isLoadExistingSpread);
                        loadingIgnoreListeners.set(false);
                    }
                }.invoke();
            });
        } else {
            StringOut.println("UserSpreadBuilder - loadFromInternal initializing with blank spread: " + System.identityHashCode(copy));
            new InvokeLater() {
                @Override
                public void run() {
                    finishLoadFromInternal(copy, isLoadExistingSpread);
                    loadingIgnoreListeners.set(false);
                }
            }.invoke();
        }
    }

    /**
     * Runs on the queued UI task. Here the working copy is swapped in, a null note is shown as an
     * empty field, and the spinner is set while loadingIgnoreListeners is still true, so
     * legCountSpinnerChanged returns early instead of adding or removing legs. The leg panels are
     * then rebuilt from the copy's legs and the template match is refreshed.
     */
    private void finishLoadFromInternal(UserSpread copy, boolean isLoadExistingSpread) {
        copyUserSpread = copy;

        StringOut.println("UserSpreadBuilder - finishLoadFromInternal: " + System.identityHashCode(copyUserSpread));
        String note = copyUserSpread.getUserNote();
        if (note == null) {
            note = "";
        }
        userNoteTextField.setText(note);

        currentLegCount = copyUserSpread.getLegCount();
        legCountSpinner.setValue(Integer.valueOf(currentLegCount));

        createLegPanels(copyUserSpread.getLegs());
        updateStrategyTemplateMatch(copyUserSpread, isLoadExistingSpread);
    }

    public UserSpreadSubscriber getSymbolManager() {
        return symbolManager;
    }

    private void initComponents() {

        // The template bar sits in templatesPanel, which is the split pane's left side. The right
        // side is set only when the bar is shown; until then mainPanel is added straight to the
        // center.
        strategyTemplatesBar = new StrategyTemplateBar(this);

        templatesPanel = new JPanel(new BorderLayout());
        templatesPanel.add(strategyTemplatesBar);

        templatesSplitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
        templatesSplitPane.setDividerSize(ScaleUtil.deriveSize(4));
        // Resize weight 0 gives all extra width to the right side, so the template bar keeps its
        // divider width when the window grows.
        templatesSplitPane.setResizeWeight(0.0);
        templatesSplitLocation = ScaleUtil.deriveSize(180);
        templatesSplitPane.setDividerLocation(templatesSplitLocation);
        templatesSplitPane.setOneTouchExpandable(true);
        templatesSplitPane.setLeftComponent(templatesPanel);
        templatesSplitPane.setBackground(LAFSettings.getPanelBgColor());

        NLabel userNoteLabel1 = new NLabel("Optional");
        userNoteLabel1.setFontItalic();

        JLabel userNoteLabel2 = new JLabel(" UDS Name/Note");

        // The document is replaced before any text is set, since setDocument drops whatever the
        // field held.
        userNoteTextField.setDocument(new LimitedLengthDocument(63));

        submitButton = createButton("button.submit", new SubmitAction());
        cancelButton = createButton("button.cancel", new CancelAction());

        ToolBar toolbar = initToolbar();

        // Note label columns 2 and 3 and the text field in column 5. The growing column 6 pushes
        // Submit (7) and Cancel (9) to the right edge.
        LAFButtonbarPanel buttonbarPanel = new LAFButtonbarPanel(new FormLayout("10dlu, default, default, 4dlu, default, 5dlu:grow, default, 5dlu, default, 10dlu", "2dlu, fill:default, 2dlu"));

        // user note and buttons..
        if (UserSpreadConstants.UDS_NAME_NOTE_ENABLED) {
            // The note controls are placed only when UDS_NAME_NOTE_ENABLED is set; the field still
            // exists and its text is still written into the spread on submit and on Create
            // Targets.
            buttonbarPanel.add(userNoteLabel1, cell.xy(2, 2));
            buttonbarPanel.add(userNoteLabel2, cell.xy(3, 2));
            buttonbarPanel.add(userNoteTextField, cell.xy(5, 2));
        }
        buttonbarPanel.add(submitButton, cell.xy(7, 2));
        buttonbarPanel.add(cancelButton, cell.xy(9, 2));

        mainLegScroll = new JScrollPane(mainLegPanel);
        // Each leg is a column, so the legs scroll sideways only and the height follows the
        // panels.
        mainLegScroll.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);

        // The leg scroll pane fills the growing row 2, and the button bar spans all three columns
        // in row 4.
        mainPanel = new JPanel(new FormLayout("4dlu, fill:default:grow, 4dlu", "2dlu, fill:default:grow, 5dlu, default"));
        mainPanel.add(mainLegScroll, cell.xy(2, 2));
        mainPanel.add(buttonbarPanel, cell.xyw(1, 4, 3));

        setLayout(new BorderLayout());
        add(toolbar, BorderLayout.NORTH);
        add(mainPanel, BorderLayout.CENTER);

        // Enter in the load field loads in normal (non-test) mode.
        loadSpreadField.addActionListener(e -> doLoadExistingSpread(false));
        legCountSpinner.addChangeListener(e -> legCountSpinnerChanged());

        initQAComponentNames();
    }

    /**
     * Whether the bar is shown is read from the component tree (isTemplatesBarShowing), not from
     * prefs. Before a change the live divider is remembered, but only when the pane is on screen.
     * Hiding puts mainPanel straight into the center; showing moves mainPanel into the split
     * pane's right side, which takes it out of this panel because a Swing component has one
     * parent. For example, showing again with 250 remembered sets the divider to 250. Matching is
     * re-run so a newly shown bar reflects the current copy.
     */
    private void updateShowStrategyTemplates(boolean show) {
        if (isDisposed.get()) {
            return;
        }

        boolean wasShowing = isTemplatesBarShowing();
        if (wasShowing && templatesSplitPane.isShowing()) {
            templatesSplitLocation = templatesSplitPane.getDividerLocation();
        }

        if (wasShowing != show) {
            if (!show) {
                remove(templatesSplitPane);
                add(mainPanel, BorderLayout.CENTER);
            } else {
                changeFontStatic(templatesPanel, prefs.getViewFont());
                templatesSplitPane.setRightComponent(mainPanel);
                add(templatesSplitPane, BorderLayout.CENTER);
                if (templatesSplitLocation != -1) {
                    templatesSplitPane.setDividerLocation(templatesSplitLocation);
                }
            }
        }
        strategyTemplatesBar.invalidate();
        validate();
        repaint();

        updateStrategyTemplateMatch(copyUserSpread, false);
    }

    private ToolBar initToolbar() {
        linkButton.setLinked(1);
        linkButton.setLinked(0);

        // The show-templates button is always added; the load controls only when there is a parent
        // view, the test button only in test mode, and the two target buttons only when feature
        // 164 is enabled.
        showTemplatesButton = createButton("button.showStrategyTemplates", new StrategyTemplatesAction(this));

        JLabel loadSpreadLabel = new JLabel(LOAD_SPREAD);
        loadSpreadLabel.setForeground(LAFSettings.getToolBarFgColor());
        loadSpreadButton = createButton("button.loadSymbol", new LoadSymbolAction(false));
        loadSpreadButton.setToolTipText(LOAD_SPREAD_TIP);
        if (enabledTestMode) {
            testSpreadButton = createButton("button.testSymbol", new LoadSymbolAction(true));
            testSpreadButton.setToolTipText("Load existing strategy. On submit, uses existing datafeed ticker for MD testing.");
        }

        JButton createTargetButton = createButton("button.createTarget", new CreateTargetsAction());
        JButton createTargetInvertButton = createButton("button.createTarget.invertSide", new CreateTargetsInvertSideAction());

        invertCallPutButton = createButton("button.invertCallPut", new UserSpreadActionInvertCallPut(this, INVERT_CALL_PUT));
        invertBuySellButton = createButton("button.invertBuySell", new UserSpreadActionInvertBuySell(this, INVERT_BUY_SELL));
        clearButton = createButton("button.clearSpread", new UserSpreadActionClearSpread(this));
        LAFFocusLabel legCountLabel = new LAFFocusLabel(LEGS);
        legCountLabel.setForeground(LAFSettings.getToolBarFgColor());
        legCountLabel.setLabelFor(legCountSpinner);

        // Two columns are enough for the largest value, MAX_LEGS (26).
        NSwingUtils.setSpinnerEditorColumns(legCountSpinner, 2);

        ToolBar toolbar = new ToolBar(this);

        JPanel toolbarLeftPanel = new JPanel(new FormLayout("5dlu, default, 15dlu, default, 2dlu, default, 0dlu, default, 0dlu, default, 5dlu, default, default, 5dlu", "0dlu, default, 0dlu"));
        toolbarLeftPanel.setOpaque(false);

        toolbarLeftPanel.add(showTemplatesButton, cell.xy(2, 2));
        if (parentView != null) {
            toolbarLeftPanel.add(loadSpreadLabel, cell.xy(4, 2));
            toolbarLeftPanel.add(loadSpreadField, cell.xy(6, 2));
            toolbarLeftPanel.add(loadSpreadButton, cell.xy(8, 2));
            if (enabledTestMode) {
                toolbarLeftPanel.add(testSpreadButton, cell.xy(10, 2));
            }
            if (UserData.isFeatureEnabled(164)) {
                toolbarLeftPanel.add(createTargetButton, cell.xy(12, 2));
                toolbarLeftPanel.add(createTargetInvertButton, cell.xy(13, 2));
            }
        }

        // The growing first column pushes the invert, clear and leg count controls to the right.
        JPanel toolbarRightPanel = new JPanel(new FormLayout("5dlu:grow, default, 5dlu, default, 10dlu, default, 10dlu, default, 1px, default, 5dlu", "0dlu, default, 0dlu"));
        toolbarRightPanel.add(invertCallPutButton, cell.xy(2, 2));
        toolbarRightPanel.add(invertBuySellButton, cell.xy(4, 2));
        toolbarRightPanel.add(clearButton, cell.xy(6, 2));
        toolbarRightPanel.add(legCountLabel, cell.xy(8, 2));
        toolbarRightPanel.add(legCountSpinner, cell.xy(10, 2));

        AbstractButton button = linkButton.getButton();
        button.setFocusable(false);
        toolbar.add(button);
        toolbar.add(toolbarLeftPanel);
        toolbar.addResourceTools(resourceHandler, "UserSpreadToolBar");
        toolbar.setFloatable(false);
        toolbar.addRight(toolbarRightPanel);
        return toolbar;
    }

    /**
     * Component names used to look the fields up by name; the buttons get their names in
     * createButton.
     */
    private void initQAComponentNames() {
        loadSpreadField.setName("field.loadFromSpread");
        legCountSpinner.setName("spinner.legCount");
    }

    /**
     * Old panels are disposed before new ones replace them. Each leg's index is set to its list
     * position so leg i and panel i agree. Symbols are subscribed only after every panel is built
     * and laid out.
     */
    private void createLegPanels(List<UserSpreadLeg> legs) {
        for (UserSpreadLegPanel legPanel : legPanels) {
            legPanel.dispose();
        }
        legPanels.clear();

        int index = 0;
        for (UserSpreadLeg leg : legs) {
            leg.setLegIndex(index);
            UserSpreadLegPanel legPanel = new UserSpreadLegPanel(this, leg, prefs);
            legPanels.add(legPanel);
            index++;
        }
        layoutLegPanels();

        for (UserSpreadLegPanel legPanel : legPanels) {
            legPanel.subscribeLegSymbolNow();
        }
    }

    /**
     * Rows 2, 4 and 6 hold each leg's top, center and bottom parts. The center row is at least
     * 65dlu, and the bottom row takes any extra height. The layout starts with a 0px column, then
     * each leg adds a 1dlu gap (none before the first leg) and a growing column; grouping the leg
     * columns keeps them equally wide. With 3 legs the columns are 1 (0px), 2, 3 (gap), 4, 5
     * (gap), 6, so the legs land in columns 2, 4 and 6.
     */
    private void layoutLegPanels() {
        mainLegPanel.removeAll();

        FormLayout layout = new FormLayout("0px", "1dlu, default, 1dlu, fill:[65dlu,default], 1dlu, fill:default:grow, 1dlu");
        mainLegPanel.setLayout(layout);

        int index = 0;
        for (UserSpreadLegPanel legPanel : legPanels) {
            if (index > 0) {
                layout.appendColumn(ColumnSpec.decode("1dlu"));
            }
            layout.appendColumn(ColumnSpec.decode("fill:default:grow"));
            int c = layout.getColumnCount();
            layout.addGroupedColumn(c);
            mainLegPanel.add(legPanel.getLegTopPanel(), cell.xy(c, 2));
            mainLegPanel.add(legPanel.getLegCenterPanel(), cell.xy(c, 4));
            mainLegPanel.add(legPanel.getLegBottomPanel(), cell.xy(c, 6));
            index++;
        }

        mainLegPanel.invalidate();
        validate();
        repaint();
    }

    /**
     * Either spread may be absent before the first load finishes; each one present gets the
     * template.
     */
    public void setMatchingStrategySelected(final StrategyTemplate template) {
        // Apply the strategy to both the original spread and the copy
        if (origUserSpread != null) {
            origUserSpread.setStrategyTemplate(template);
        }
        if (copyUserSpread != null) {
            copyUserSpread.setStrategyTemplate(template);
        }
    }

    /**
     * Checks run in stages, and each stage runs only if no earlier stage found errors: account,
     * each panel's checkValid, then writing the note and legs into the copy and checking that all
     * legs share one exchange, then the leg limits. All errors collected so far are shown
     * together. Otherwise the copy is matched against the templates, and the listener decides
     * whether and how it is submitted.
     */
    private void doActionSubmit() {
        final ArrayList<String> errors = new ArrayList<>();

        // Error checking of account .. 
        OEMessageAccount acct = UserSpreadUtils.getNewRequestAccount();
        if (acct == null) {
            errors.add(ACCOUNT_ERROR);
        }

        // error check legs
        if (errors.isEmpty()) {
            for (UserSpreadLegPanel panel : legPanels) {
                panel.checkValid(errors);
            }
        }

        // Make sure all legs are same exchange ..

        if (errors.isEmpty()) {
            // update the user note in the spread. 
            copyUserSpread.setUserNote(userNoteTextField.getText());

            // save all the legs...
            int index = 0;
            // Panel i writes into leg i of the copy, which relies on the panel list and the copy's
            // legs having the same order and count.
            for (UserSpreadLegPanel panel : legPanels) {
                panel.saveTo(copyUserSpread.getLeg(index));
                index++;
            }

            boolean hasSameExchange = StrategyTemplateMatcher.allHaveSameStrategyExchange(copyUserSpread, null);
            if (!hasSameExchange) {
                errors.add(EXCHANGE_ERROR);
            }
        }

        // Limit the legs to MAX_LEGS, or MAX_LEGS_W_NESTED when counting the legs of nested strategies.
        if (errors.isEmpty()) {
            // For example, with 3 legs where one is a nested strategy of 4 legs, the total is 1 +
            // 1 + 4 = 6. A strategy with 26 direct legs still fails when its nested legs raise the
            // total past 40.
            if (copyUserSpread.getLegCount() > MAX_LEGS) {
                errors.add(MessageFormat.format(MAX_LEG_ERROR, MAX_LEGS, MAX_LEGS_W_NESTED));
            } else {
                int totalLegs = 0;
                for (UserSpreadLeg leg : copyUserSpread.getLegs()) {
                    if (leg.isSpreadLegType()) {
                        // getNestedSpreadLegCount gives 0 when the symbol data or all of its leg
                        // attributes are missing, so such a leg adds nothing to the total.
                        int nestedLegCount = getNestedSpreadLegCount(leg.getLegSymbolData());
                        totalLegs = totalLegs + nestedLegCount;
                    } else {
                        totalLegs = totalLegs + 1;
                    }
                }
                if (totalLegs > MAX_LEGS_W_NESTED) {
                    errors.add(MessageFormat.format(MAX_LEG_ERROR, MAX_LEGS, MAX_LEGS_W_NESTED));
                }
            }
        }

        if (!errors.isEmpty()) {
            // validate errors and return
            UserSpreadUtils.showErrors(this, VALIDATE_ERRORS, INVALID_MSG, errors);
        } else {
            // check that matches a strategy.. If not, confirm with user...

            StrategyTemplateCollection.handleMatchCheck(copyUserSpread, new RequestCompleteListener<List<StrategyTemplate>>() {

                @Override
                public void handleRequestComplete(List<StrategyTemplate> list, int ccode) {
                    boolean canSubmit = true;
                    //Show error message..
                    if (ccode != 101) {
                        if (list == null || list.size() == 0) {
                            if (ccode == 102) {
                                String message = "Your current strategy values do not match with a supported strategy type. " +
                                        "\nGeneral/Custom strategies are not supported for Covered spreads. " +
                                        "\n\nPlease update your strategy values to match a defined strategy.";
                                JOptionPane.showMessageDialog(UserSpreadBuilder.this, message, "Unknown Strategy Type",
                                        JOptionPane.ERROR_MESSAGE);
                            } else {
                                String message = "Your current strategy values do not match with a supported strategy type. " +
                                        "\nGeneral/Custom strategies are not supported. \n\nPlease update your strategy values to match a defined strategy.";
                                JOptionPane.showMessageDialog(UserSpreadBuilder.this, message, "Unknown Strategy Type",
                                        JOptionPane.ERROR_MESSAGE);
                            }
                            canSubmit = false;
                        } else {
                            if (list.size() > 1) {
                                //Allow select from the list..
                                StrategyTemplate origTemplate = copyUserSpread.getStrategyTemplate();
                                // The choice is read right after the dialog is built. A null
                                // choice stops the submit, and a choice replaces the copy's
                                // template.
                                StrategyTemplateSelectDialog dialog = new StrategyTemplateSelectDialog(UserSpreadBuilder.this, "Verify Strategy",
                                        "Multiple Strategy templates match. Please verify your selection.", list, origTemplate);

                                StrategyTemplate matchingStrategy = dialog.getSelectedTemplate();
                                if (matchingStrategy != null) {
                                    copyUserSpread.setStrategyTemplate(matchingStrategy);
                                    canSubmit = true;
                                } else {
                                    canSubmit = false;
                                }

                            } else if (list.size() == 1) {
                                boolean confirmSubmit = true;
                                StrategyTemplate matchingStrategy = list.get(0);
                                // With the bar hidden the user had no chance to pick a template
                                // there, so the single match is taken as is.
                                if (!isTemplatesBarShowing()) {
                                    copyUserSpread.setStrategyTemplate(matchingStrategy);
                                } else {
                                    //Check the strategy was not changed..
                                    StrategyTemplate originalStrategy = copyUserSpread.getStrategyTemplate();
                                    if (originalStrategy == null) {
                                        copyUserSpread.setStrategyTemplate(matchingStrategy);
                                    } else if (!originalStrategy.equals(matchingStrategy)) {
                                        String message = "Your current strategy values match with the [ " + matchingStrategy.getDisplayName() + " ] strategy " +
                                                "\nThis is not the same as your original selection [ " + originalStrategy.getDisplayName() + " ] " +
                                                "\n\nDid you want to continue as [ " + matchingStrategy.getDisplayName() + " ]";

                                        int selection = JOptionPane.showConfirmDialog(UserSpreadBuilder.this, message, "Strategy Changed", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
                                        if (selection == JOptionPane.YES_OPTION) {
                                            canSubmit = true;
                                            copyUserSpread.setStrategyTemplate(list.get(0));
                                        } else {
                                            canSubmit = false;
                                        }
                                        // The change question already served as confirmation, so
                                        // the plain confirm below is skipped.
                                        confirmSubmit = false;
                                    }
                                }
                                //Confirm the submit
                                if (confirmSubmit) {
                                    int selection = JOptionPane.YES_OPTION;

                                    // A custom-strategy match gets a wording that warns the values
                                    // fit no specific type; any other match gets a plain create
                                    // question.
                                    if (matchingStrategy.isCustomStrategyIndicator()) {
                                        String message = "Your strategy values do not match with a specific strategy type. " +
                                                "\n\nDid you want to send as the [ " + matchingStrategy.getDisplayName() + " ] strategy type?";

                                        selection = JOptionPane.showConfirmDialog(UserSpreadBuilder.this, message, "Confirm Unknown Strategy Type", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
                                    } else {
                                        selection = JOptionPane.showConfirmDialog(UserSpreadBuilder.this, "\nCreate user defined strategy  [ " + matchingStrategy.getDisplayName() + " ] ? \n ",
                                                "Submit Strategy", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
                                    }
                                    if (selection == JOptionPane.YES_OPTION) {
                                        canSubmit = true;
                                    } else {
                                        canSubmit = false;
                                    }
                                }
                            }
                        }
                    }

                    if (canSubmit) {
                        // The working copy, not the original, is submitted.
                        parentDialog.doSubmit(copyUserSpread);
                    }
                }
            });
        }
    }

    public void doActionSaveDefaultLayout() {
        // Without a parent dialog there is nowhere to store the layout, so nothing happens.
        if (parentDialog != null) {
            parentDialog.saveDefaultLayout();
        }
    }

    public void doActionClearDefaultLayout() {
        if (parentDialog != null) {
            parentDialog.clearDefaultLayout();
        }
    }

    /**
     * Uses the same validation stages as submit, except that the exchange check is done inline
     * here. A 6-leg limit is added even when earlier stages already found errors, so it can be
     * listed with them. When valid, the options dialog is opened first, and a covered spread gets
     * a second dialog for its outright legs.
     */
    private void doActionCreateTargets(boolean invertSide) {
        final ArrayList<String> errors = new ArrayList<>();

        // Error checking of account ..
        OEMessageAccount acct = UserSpreadUtils.getNewRequestAccount();
        if (acct == null) {
            errors.add(ACCOUNT_ERROR);
        }

        // error check legs
        if (errors.isEmpty()) {
            for (UserSpreadLegPanel panel : legPanels) {
                panel.checkValid(errors);
            }
        }

        // Make sure all legs are same exchange ..

        if (errors.isEmpty()) {
            // update the user note in the spread.
            copyUserSpread.setUserNote(userNoteTextField.getText());

            // save all the legs...
            int index = 0;
            for (UserSpreadLegPanel panel : legPanels) {
                panel.saveTo(copyUserSpread.getLeg(index));
                index++;
            }

            //Check exchanges..
            int firstStrategyExchange = -1;
            for (UserSpreadLeg leg : copyUserSpread.getLegs()) {
                SymbolData underlierSD = leg.getBaseSymbolData();
                SymbolData legSD = leg.getLegSymbolData();

                // Both stay 0 when the symbol data is absent, and the option exchange also stays 0
                // when the leg symbol is not an option.
                int legUnderlierExchange = 0;
                int legOptionExchange = 0;
                if (underlierSD != null) {
                    legUnderlierExchange = underlierSD.getExchangeInt();
                }
                if (legSD != null && legSD.isAnyOption()) {
                    legOptionExchange = legSD.getExchangeInt();
                }
                int legStrategyExchange = StrategyTemplateCollection.getStrategyExchange(legOptionExchange, legUnderlierExchange);
                if (firstStrategyExchange <= 0) {
                    if (legStrategyExchange > 0) {
                        firstStrategyExchange = legStrategyExchange;
                    }
                } else if (legStrategyExchange != firstStrategyExchange) {
                    //Error..
                    errors.add(EXCHANGE_ERROR);
                    break;
                }
            }
        }

        // Limit the legs to MAX_LEGS, or MAX_LEGS_W_NESTED when counting the legs of nested strategies.
        if (errors.isEmpty()) {
            if (copyUserSpread.getLegCount() > MAX_LEGS) {
                errors.add(MessageFormat.format(MAX_LEG_ERROR, MAX_LEGS, MAX_LEGS_W_NESTED));
            } else {
                int totalLegs = 0;
                for (UserSpreadLeg leg : copyUserSpread.getLegs()) {
                    if (leg.isSpreadLegType()) {
                        int nestedLegCount = getNestedSpreadLegCount(leg.getLegSymbolData());
                        totalLegs = totalLegs + nestedLegCount;
                    } else {
                        totalLegs = totalLegs + 1;
                    }
                }
                if (totalLegs > MAX_LEGS_W_NESTED) {
                    errors.add(MessageFormat.format(MAX_LEG_ERROR, MAX_LEGS, MAX_LEGS_W_NESTED));
                }
            }
        }

        // Checked outside the staged chain, so it is reported alongside any other errors.
        if (copyUserSpread.getLegCount() > 6) {
            errors.add("Create Targets action is only available for up to 6 legs");
        }

        if (!errors.isEmpty()) {
            // validate errors and return
            UserSpreadUtils.showErrors(this, VALIDATE_ERRORS, INVALID_MSG, errors);
        } else {
            //IF covered spread .. then make two windows

            doCreateTargetsDialog(invertSide, false);

            // No recursion duplicates this: a strategy without option legs is not covered, and the
            // options call above already redirects it to the outright dialog.
            boolean isCoveredSpread = isCoveredSpread();

            if (isCoveredSpread) {
                doCreateTargetsDialog(invertSide, true);
            }
        }
    }

    /**
     * Builds one target dialog from the legs of one kind: outright (future or stock symbol) when
     * doOutrights is true, and all others, spreads included, when it is false. The side follows
     * the leg's buy flag and is flipped by invertSide. The first matching leg creates the dialog
     * and each later one adds a panel, so index counts only matching legs.
     */
    private void doCreateTargetsDialog(boolean invertSide, boolean doOutrights) {
        CreateTargetDialog createTargetDialog = null;
        int index = 0;
        for (UserSpreadLeg leg : copyUserSpread.getLegs()) {
            SymbolData sd = leg.getLegSymbolData();

            boolean isOutright = sd.isFuture() || sd.isStock();

            if (doOutrights && !isOutright) {
                continue;
            }
            if (!doOutrights && isOutright) {
                continue;
            }

            // For example, a buy leg gives BUY, or SELL when invertSide is set.
            TargetTradeType ttype = (leg.isBuy()) ? TargetTradeType.BUY : TargetTradeType.SELL;
            if (invertSide) {
                ttype = (leg.isBuy()) ? TargetTradeType.SELL : TargetTradeType.BUY;
            }
            int qty = 0;
            if (leg.isOptionLegType()) {
                // The GCD is truncated to int before the multiplication by 100: a GCD of 2.0 gives
                // 200, and 1.5 gives 100. Outright legs use their truncated ratio, so 3.0 gives 3.
                qty = (int) leg.getRatioGCD();
                qty = (int) (qty * 100.);
            } else {
                qty = (int) leg.getRatio();
            }

            if (index == 0) {
                boolean forceModal = true;
                // Created on the first matching leg as a new, forced-modal dialog owned by the
                // parent frame.
                createTargetDialog = new CreateTargetDialog(parentFrame.getFrame(), null, null, false, null, CreateTargetDialog.TargetDialogMode.NEW, forceModal);
            } else {
                if (doOutrights) {
                    createTargetDialog.addNewEquitiesTargetPanel(6);
                } else {
                    createTargetDialog.addNewOptionsTargetPanel(6);
                }
            }

            if (doOutrights) {
                //  Do equities ..
                createTargetDialog.getTargetEquitiesPanel(index).setTargetSide(ttype);
                createTargetDialog.getTargetEquitiesPanel(index).setSymbolText(sd.getDisplaySymbolString());
                createTargetDialog.getTargetEquitiesPanel(index).subscribeSymbol(sd.getSubscribedSymbolString());
                createTargetDialog.getTargetEquitiesPanel(index).setQuantity(Integer.toString(qty));
            } else {
                //  add the leg..
                createTargetDialog.getTargetOptionsPanel(index).setTargetSide(ttype);
                createTargetDialog.getTargetOptionsPanel(index).setSymbolText(sd.getSubscribedSymbolString(), true);
                createTargetDialog.getTargetOptionsPanel(index).setQuantity(Integer.toString(qty));
            }

            index++;
        }

        //Show the dialog..
        if (createTargetDialog == null) {
            // A strategy of outright legs only gets the outright dialog instead
            if (!doOutrights) {
                doCreateTargetsDialog(invertSide, true);
            }
            // In the outright pass with no outright legs nothing is shown. Recursion goes at most
            // one level, since the second call passes true.
            return;
        }
        createTargetDialog.setQuantityFocus();
        createTargetDialog.setVisible(true);

    }

    /**
     * The three attributes are tried in a fixed order and the first one present supplies the
     * count. The result is 0 when the symbol data is null or none of them is present.
     */
    private int getNestedSpreadLegCount(SymbolData sd) {
        int legCount = 0;
        if (sd != null) {
            FutureSpreadLegsAD spreadLegsAD = (FutureSpreadLegsAD) sd.getAttribute(4140);
            FutureSpreadInfoAD spreadInfoAD = (FutureSpreadInfoAD) sd.getAttribute(1803);
            FutureSpreadRatioAD spreadRatioAD = (FutureSpreadRatioAD) sd.getAttribute(1811);
            if (spreadLegsAD != null) {
                legCount = spreadLegsAD.getLegCount();
            } else if (spreadInfoAD != null) {
                legCount = spreadInfoAD.getLegCount();
            } else if (spreadRatioAD != null) {
                legCount = spreadRatioAD.getLegCount();
            }
        }
        return legCount;
    }

    private void doActionCancel() {
        // Both the original and the working copy are disposed before the parent dialog is told to
        // cancel, so nothing is submitted.
        origUserSpread.dispose();
        copyUserSpread.dispose();
        parentDialog.doCancel();
    }

    private void legCountSpinnerChanged() {
        // Skipped during a load, because the load sets the spinner itself after rebuilding the
        // panels.
        if (loadingIgnoreListeners.get()) return;
        int prevLegCount = currentLegCount;
        int newLegCount = prevLegCount;
        Object value = legCountSpinner.getValue();
        // A value that is not a Number leaves the count unchanged, so no legs are added or
        // removed.
        if (value instanceof Number) {
            newLegCount = ((Number) value).intValue();
        }
        currentLegCount = newLegCount;

        // adjust the number of legs.
        if (newLegCount > prevLegCount) {
            // The loops compare with the copy's own leg count, so they stop exactly at the spinner
            // value. For example, going from 4 to 2 removes the last leg twice.
            // addLegAction(false) and removeLastLeg(true) leave the spinner alone, since it
            // already shows the value.
            while (copyUserSpread.getLegCount() < newLegCount) {
                addLegAction(false);
            }
        } else if (newLegCount < prevLegCount) {
            while (copyUserSpread.getLegCount() > newLegCount) {
                removeLastLeg(true);
            }
        }

        updateStrategyTemplateMatch(copyUserSpread, false);
    }

    /**
     * Lets other classes re-run matching against the working copy without a load.
     */
    public void triggerUpdateStrategyTemplateMatch() {
        updateStrategyTemplateMatch(copyUserSpread, false);
    }

    private void updateStrategyTemplateMatch(UserSpread spread, boolean isLoadExistingSpread) {
        // Nothing happens after dispose, for a null spread, or while the bar is hidden. Leg
        // indexes are reset before the bar sees the spread. A loaded existing strategy goes to
        // loadExistingSpread, and any other change goes to strategyAttributeChanged.
        if (isDisposed.get()) {
            return;
        }
        if ((spread != null) && isTemplatesBarShowing()) {
            spread.resetLegIndexes();
            if (isLoadExistingSpread) {
                strategyTemplatesBar.loadExistingSpread(spread);
            } else {
                strategyTemplatesBar.strategyAttributeChanged(spread);
            }
        }
    }

    private boolean isTemplatesBarShowing() {
        // True while the split pane is part of this panel, which updateShowStrategyTemplates
        // controls; prefs can differ from this until that method has run.
        return templatesSplitPane.getParent() != null;
    }

    public void doActionAddLeg() {
        addLegAction(true);
    }

    /**
     * Appends an empty leg to the copy along with a panel for it, lays out every panel again and
     * subscribes only the new panel. When called from outside the spinner, setValue fires
     * legCountSpinnerChanged, which finds the copy already at that count and only re-matches. For
     * example, going from 3 to 4 legs: the copy has 4, the listener sees 3 then 4, and its loop
     * condition 4 < 4 is false.
     */
    private void addLegAction(boolean updateLegCountSpinner) {
        UserSpreadLeg leg = new UserSpreadLeg();
        copyUserSpread.addLeg(leg);

        UserSpreadLegPanel legPanel = new UserSpreadLegPanel(this, leg, prefs);
        legPanels.add(legPanel);
        layoutLegPanels();
        legPanel.subscribeLegSymbolNow();

        if (updateLegCountSpinner) {
            legCountSpinner.setValue(Integer.valueOf(copyUserSpread.getLegCount()));
            currentLegCount = copyUserSpread.getLegCount();
        }

        // Lets the copy, the ratio GCDs and the template match take in the new leg.
        notifyLegChanged(legPanel.getCurrentLegInfo());
    }

    /**
     * Removes the panel at the end of the list, and the leg at the same position in the copy.
     */
    private void removeLastLeg(boolean fromLegSpinner) {
        int lastLegIndex = legPanels.size() - 1;
        removeLegPrivate(lastLegIndex, fromLegSpinner);
    }

    private void removeLegPrivate(int legIndex, boolean fromLegSpinner) {
        // Only removes while at least 3 panels exist, so a strategy never drops below 2 legs. At 2
        // legs the chosen leg is cleared instead, and the count stays 2.
        if (legPanels.size() >= 3) {
            // The same index is removed from the panel list and the copy, then the remaining
            // panels are renumbered so panel i still matches leg i.
            UserSpreadLegPanel removedLegPanel = legPanels.remove(legIndex);
            UserSpreadLeg removedLeg = copyUserSpread.removeLeg(legIndex);

            int index = 0;
            for (UserSpreadLegPanel legPanel : legPanels) {
                legPanel.legIndexChanged(index);
                index++;
            }
            layoutLegPanels();

            // Disposed only after the relayout has taken the panel out of the leg area.
            removedLegPanel.dispose();
            removedLeg.dispose();

            // When the removal came from the spinner, it already shows the new count; otherwise
            // setValue fires the listener, which finds the copy already at that count.
            if (!fromLegSpinner) {
                legCountSpinner.setValue(Integer.valueOf(copyUserSpread.getLegCount()));
            }
            currentLegCount = copyUserSpread.getLegCount();
        } else {
            // clear the leg when at the minimum number of legs ..
            legPanels.get(legIndex).clearLeg();
            // A cleared leg causes no relayout, so the change is reported here instead.
            notifyLegChanged(legPanels.get(legIndex).getCurrentLegInfo());
        }
    }

    public void doActionRemoveLeg(final int legIndex) {
        // handle after the current event processing ...
        SwingUtilities.invokeLater(() -> {
            // The index is used as-is when the queued task runs, so it refers to the panel
            // position at that moment.
            removeLegPrivate(legIndex, false);
        });
    }

    public void doActionClearSpread() {
        // The blank load finishes later and re-matches once its copy is in place; this call
        // matches whatever copyUserSpread holds right now.
        loadFromInternal(null, false);
        updateStrategyTemplateMatch(copyUserSpread, false);
    }

    public void doActionInvertBuySell() {
        // Each panel inverts its own leg.
        for (UserSpreadLegPanel legPanel : legPanels) {
            legPanel.doActionInvertBuySell();
        }
    }

    public void doActionInvertCallPut() {
        for (UserSpreadLegPanel legPanel : legPanels) {
            legPanel.doActionInvertCallPut();
        }
    }

    public void doActionStrategyTemplates() {
        // The preference is toggled before the view is updated, so updateShowStrategyTemplates
        // sees the new state.
        prefs.setShowStrategyTemplates(!prefs.isShowStrategyTemplates());
        updateShowStrategyTemplates(prefs.isShowStrategyTemplates());
    }

    private class LoadSymbolAction extends AbstractAction {
        /**
         * Passed to UserSpreadUtils.createUserSpread when the loaded symbol is turned into a
         * strategy.
         */
        boolean isTestSymbolMode;

        public LoadSymbolAction(boolean isTestMode) {
            isTestSymbolMode = isTestMode;
            if (isTestMode) {
                putValue(NAME, "Load in Test Mode");
            } else {
                putValue(NAME, LOAD);
            }
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            doLoadExistingSpread(isTestSymbolMode);
        }
    }

    private class SubmitAction extends AbstractAction {
        public SubmitAction() {
            // The label is padded with two spaces on each side, like the Cancel and target button
            // labels.
            putValue(NAME, "  " + SUBMIT + "  ");
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            doActionSubmit();
        }
    }

    private class CancelAction extends AbstractAction {
        public CancelAction() {
            putValue(NAME, "  " + CANCEL + "  ");
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            doActionCancel();
        }
    }

    private class CreateTargetsAction extends AbstractAction {
        public CreateTargetsAction() {
            putValue(NAME, "  Create Targets  ");
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            doActionCreateTargets(false);
        }
    }

    private class CreateTargetsInvertSideAction extends AbstractAction {
        public CreateTargetsInvertSideAction() {
            putValue(NAME, "  Create Targets (invert side)  ");
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            doActionCreateTargets(true);
        }
    }


    private void doLoadExistingSpread(final boolean isTestMode) {
        // A blank or whitespace-only field does nothing. The symbol data is requested, and the
        // result is handled on the UI thread through invokeLater.
        String symbol = loadSpreadField.getText().trim();
        if (symbol.length() > 0) {
            symbolManager.subscribeSymbolDataOnly(symbol, new RequestCompleteListener<SymbolData>() {
                @Override
                public void handleRequestComplete(final SymbolData sd, int ccode) {
                    SwingUtilities.invokeLater(() -> {
                        // On an error the message is shown and the current strategy is kept.
                        if (ccode != 0) {
                            String error = "<html>Error resolving symbol [" + symbol + "]<br><br>" + ServerConstants.getNameOfError(ccode) + "<br>";
                            JOptionPane.showMessageDialog(UserSpreadBuilder.this, error, "Symbol Error", JOptionPane.ERROR_MESSAGE);
                            return;
                        } else if (sd != null) {
                            // The field is rewritten with the symbol's display form only when
                            // symbol data came back.
                            loadSpreadField.setText(sd.getDisplaySymbolString());
                        }

                        UserSpread spread = UserSpreadUtils.createUserSpread(sd, isTestMode);
                        // Loaded as an existing strategy, so the template bar takes the
                        // loadExistingSpread path.
                        loadFromInternal(spread, true);
                    });
                }
            });
        }
    }

    /**
     * GridButton supplies the JButton. Setting the action copies the action's name into the text,
     * a trailing space is then added, and the name lets the button be found by name.
     */
    private static JButton createButton(String qaName, Action action) {
        GridButton gridButton = new GridButton("");
        JButton button = gridButton.getComponent();
        button.setAction(action);
        button.setText(button.getText() + " ");
        button.setName(qaName);
        button.setForeground(LAFSettings.getToolBarFgColor());
        return button;
    }

    public void setCycleInLinked(boolean isLinked) {
        // Linked is stored as 1 and unlinked as 0; isCycleInLinked treats any nonzero value as
        // linked.
        if (isLinked) {
            linkButton.setLinked(1);
        } else {
            linkButton.setLinked(0);
        }
    }

    public boolean isCycleInLinked() {
        return linkButton.getLinkedValue() != 0;
    }

    /**
     * A null or empty symbol is ignored. If focus was in the load field, the symbol is put there
     * and loaded. Otherwise it goes to the leg whose symbol field had focus, then to the first leg
     * with an empty symbol field, and finally to a newly added leg. Focus then moves to the next
     * leg's symbol field, or to the spinner after the last leg. For example, with 3 legs, a symbol
     * placed in leg index 1 moves focus to leg 2, and one placed in leg 2 moves focus to the
     * spinner.
     */
    public void handleCycleInEvent(CycleEventManager.CycleWindowEvent event, Component lastFocusedComp) {
        String symbol = event.symbol();
        if ((symbol != null) && !symbol.isEmpty()) {
            boolean isLoadSpreadField = false;
            boolean found = false;
            int foundIndex = -1;
            int index = 0;
            if (lastFocusedComp != null) {
                if (loadSpreadField != lastFocusedComp) {
                    for (UserSpreadLegPanel legPanel : legPanels) {
                        if (legPanel.isCycleInSymbolField(lastFocusedComp)) {
                            found = true;
                            foundIndex = index;
                            legPanel.cycleInSubsribeSymbol(symbol);
                            break;
                        }
                        index++;
                    }
                } else {
                    found = true;
                    isLoadSpreadField = true;
                    loadSpreadField.setText(symbol);
                    // The click is queued, so the load runs after this handler returns and reads
                    // the text just set.
                    SwingUtilities.invokeLater(() -> loadSpreadButton.doClick());
                }
            }

            if (!found) {
                index = 0;
                for (UserSpreadLegPanel legPanel : legPanels) {
                    if (legPanel.isCycleInSymbolFieldEmpty()) {
                        found = true;
                        foundIndex = index;
                        legPanel.cycleInSubsribeSymbol(symbol);
                        break;
                    }
                    index++;
                }
            }

            if (!found) {
                // addLegAction(true) also updates the spinner, so the count shown includes the new
                // leg.
                addLegAction(true);
                foundIndex = legPanels.size() - 1;
                UserSpreadLegPanel addedLegPanel = legPanels.get(foundIndex);
                addedLegPanel.cycleInSubsribeSymbol(symbol);
                // A 1x1 rectangle at the right edge of the leg area (x = width - 1) scrolls the
                // viewport to the new last leg. A width of 900 gives (899, 0, 1, 1).
                Rectangle bounds = new Rectangle();
                mainLegPanel.getBounds(bounds);
                bounds.x = bounds.width - 1;
                bounds.y = 0;
                bounds.width = 1;
                bounds.height = 1;
                mainLegScroll.getViewport().scrollRectToVisible(bounds);
            }

            // A load-field symbol starts a full load, so no leg focus is set.
            if ((foundIndex != -1) && !isLoadSpreadField) {
                foundIndex += 1;
                if (foundIndex < legPanels.size()) {
                    UserSpreadLegPanel legPanel = legPanels.get(foundIndex);
                    legPanel.setCycleInSymbolFieldNextFocus();
                } else {
                    legCountSpinner.requestFocusInWindow();
                }
            }
        }
    }

    /**
     * True only when there is at least one future or stock leg and at least one option or spread
     * leg. Null legs are skipped, and the result is false before the first load.
     */
    public boolean isCoveredSpread() {
        boolean isCoveredSpread = false;
        if (copyUserSpread != null) {
            int optionsCount = 0;
            int outrightCount = 0;
            for (UserSpreadLeg leg : copyUserSpread.getLegs()){
                if(leg != null){
                    if(leg.isFutureLegType() || leg.isStockLegType())
                        outrightCount++;
                    if (leg.isOptionLegType() || leg.isSpreadLegType())
                        optionsCount++;
                }
            }
            isCoveredSpread = optionsCount > 0 && outrightCount > 0;
        }
        return isCoveredSpread;
    }

    public void notifyLegChanged(UserSpreadLeg copyLeg) {
        // Nothing happens after dispose, before the first load, or for a null leg.
        if(isDisposed.get()) return;

        if (copyUserSpread != null) {
            if(copyLeg != null) {
                // The panel's leg is put into the copy at its leg index, replacing any leg already
                // there.
                copyUserSpread.addOrReplaceLeg(copyLeg.getLegIndex(), copyLeg);
                int optionsCount = 0;
                int outrightCount = 0;
                for (UserSpreadLeg leg : copyUserSpread.getLegs()){
                    if(leg != null){
                        if(leg.isFutureLegType() || leg.isStockLegType())
                            outrightCount++;
                        if (leg.isOptionLegType() || leg.isSpreadLegType())
                            optionsCount++;
                    }
                }
                for (UserSpreadLegPanel panel : legPanels) {
                    // Each panel is told whether the strategy holds only outright (future or
                    // stock) legs and no option or spread legs.
                    panel.setIsFuturesOnlyStrategy((outrightCount > 0 && optionsCount == 0));
                }
                // Ratio GCDs are recomputed only when option or spread legs exist; the panels then
                // recheck their ratios against the result before the template match is refreshed.
                if (optionsCount != 0)
                    UserSpreadUtils.updateLegsRatioGCD(copyUserSpread);
                for (UserSpreadLegPanel panel : legPanels) {
                    panel.checkRatioSettings();
                }
                updateStrategyTemplateMatch(copyUserSpread, false);
            }
        }
    }

    /**
     * Load field, 14 columns wide, that also accepts a dropped symbol string and loads it as if
     * typed and confirmed.
     */
    class LoadSpreadTextField extends JTextField {

        public LoadSpreadTextField() {
            super(14);
            setDropTarget(new DropTarget() {

                @Override
                public synchronized void drop(DropTargetDropEvent event) {
                    try {
                        // Drops that offer no string, and drops while the field is disabled or
                        // read-only, are rejected.
                        if (!event.isDataFlavorSupported(DataFlavor.stringFlavor) || !isEnabled() || !isEditable()) {
                            event.rejectDrop();
                            return;
                        }

                        // acceptDrop comes before reading the transfer data, as the drag-and-drop
                        // API requires.
                        event.acceptDrop(DnDConstants.ACTION_COPY);
                        Object data = event.getTransferable().getTransferData(DataFlavor.stringFlavor);
                        if (data instanceof String) {
                            final String symbol = (String) data;
                            StringOut.println("Load Spread from drop symbol: " + symbol);

                            SwingUtilities.invokeLater(() -> {
                                loadSpreadField.setText(symbol);
                                // The click is queued behind the text update, so the load action
                                // reads the dropped symbol.
                                SwingUtilities.invokeLater(() -> loadSpreadButton.doClick());
                            });
                        }
                        event.dropComplete(true);
                    } catch (Exception ex) {
                        // Errors from reading the drop are only logged; the field and the current
                        // strategy stay as they were.
                        StringOut.printException(ex);
                    }
                }
            });
        }
    }
}
