/*
 * Builds the MLS manager panel: a toolbar on top and an InfoNode docking root window in the center
 * that holds the spread list view. When setup is shown, an edit panel is split above the list, and
 * a child-order view can be added as well. Without setup, a bottom button panel runs New, Edit,
 * Copy, Delete and More. Edit and Copy open HTML spread frames and keep them in a map keyed by
 * spread ID, so each spread reuses one frame until cleanUpCreateView drops it. saveLayout and
 * loadLayout persist sub-view layouts under suffixed keys, along with the Base64 root-window
 * serialization, toolbar visibility, link state, reference ID and account.
 */
package com.rentazo.fa.view.oe.mls;

import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.common.Log;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.syntheticSymbol.SyntheticSymbolEvent;
import com.rentazo.fa.data.syntheticSymbol.multileg.mls.MultiLegSpread;
import com.rentazo.fa.data.syntheticSymbol.multileg.mls.MultiLegSpreadMgr;
import com.rentazo.fa.event.CycleEventManager;
import com.rentazo.fa.view.LinkedComponent;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.mlshtml.MLSHtmlParentFrame;
import com.rentazo.fa.view.oe.OEToolBar;
import com.rentazo.fa.view.oe.mls.template.MLSTemplateGroup;
import com.rentazo.fa.view.util.NeoPairsWindowMenuUtil;
import com.rentazo.util.Util;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Base64;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;

import net.infonode.docking.DockingWindow;
import net.infonode.docking.DockingWindowAdapter;
import net.infonode.docking.RootWindow;
import net.infonode.docking.SplitWindow;
import net.infonode.docking.properties.RootWindowProperties;
import net.infonode.docking.theme.DockingWindowsTheme;
import net.infonode.docking.theme.NShapedGradientDockingTheme;
import net.infonode.docking.util.DockingUtil;
import net.infonode.docking.util.PropertiesUtil;
import net.infonode.docking.util.ViewMap;
import net.infonode.util.Direction;
import net.infonode.util.FilteredObjectInputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * setLinked and getLinked do nothing here, so the saved and restored link state lives on the
 * toolbar's link button instead.
 */
public class MLSManagerView extends View implements LinkedComponent {
    public static final Logger log = LoggerFactory.getLogger(MLSManagerView.class);

    /**
     * Suffixes appended to the layout name given to saveLayout and loadLayout; for a name "mls1"
     * the list view is stored under "mls1.list". Both methods must use the same suffix for a
     * layout to round-trip.
     */
    public static final String ROOT_WINDOW_LID = ".rootWindow";
    public static final String TOOLBAR_VISIBLE_LID = ".toolbarVisible";
    public static final String HIDE_TOOLS_LID = ".hideTools";
    public static final String IS_LINKED_LID = ".isLinked";
    public static final String LIST_LID = ".list";
    public static final String EDIT_LID = ".edit";
    public static final String CHILD_ORDER_LID = ".child-orders";

    private static final String LIST_TAB_LABEL = "View";
    private static final String EDIT_TAB_LABEL = "Setup";
    private static final String CHILD_ORDER_TAB_LABEL = "Child Orders";

    /**
     * Fractions given to the first (setup) child of the top split. adjustDivider switches between
     * 0.68 when collapsed and 0.82 when expanded.
     */
    private static final float collapsedDividerLocation = .68f;
    private static final float expandedDividerLocation = .82f;

    private final boolean showSetup;

    private MLSFrame frame;

    MLSListView listView;
    MLSEditPanel editPanel;
    MLSChildOrderView childOrderView;
    MLSTicketView ticketView;

    private MLSHtmlParentFrame createMLSFrame;
    /**
     * Frames opened by Edit and Copy, keyed by the spread name with its first '#' removed. A frame
     * is reused while its key is present, and entries leave the map through cleanUpCreateView.
     */
    private Map<String, MLSHtmlParentFrame> openSpreads = new HashMap<String, MLSHtmlParentFrame>();


    private Font currentFont = null;
    ViewMap viewMap;
    RootWindow rootWindow;
    com.rentazo.fa.view.oe.fx.ui.ButtonPanel btnPanel;
	/**
	 * Static, so every instance's constructor reads the same value. While it is false, no
	 * child-order view or tab is built.
	 */
	private static boolean doChildOrderView = false;

    /**
     * showSetup chooses between two layouts: the setup layout, with the edit panel above the list
     * and no button panel, or the list-only layout with the bottom button panel.
     */
    public MLSManagerView(MLSFrame frame, boolean showSetup) {
        this.frame = frame;
        this.showSetup = showSetup;


        // Initialize tool bar
        OEToolBar tb = frame.getNewToolBar(this);
        // The same toolbar instance is installed on both this view and the frame.
        this.setToolBar(tb);
        frame.setToolBar(tb);

        // Initialize and Setup MLSListView

        listView = new MLSListView(this);

        // Initialize and Setup MLSEditPanel
        if (showSetup) {
            editPanel = new MLSEditPanel(this);
        }

        // childOrderView stays null unless this flag is set; later code tests childOrderView
        // rather than the flag.
        if(doChildOrderView) {
            childOrderView = new MLSChildOrderView(this);
        }

        // Initialize tab windows
        viewMap = new ViewMap();
        // Slot 0 is always the list. Slot 1 is the setup view or, without setup, the child-order
        // view. Slot 2 is used only when both exist, and unused slots stay null.
        net.infonode.docking.View[] views = new net.infonode.docking.View[3];

        views[0] = new net.infonode.docking.View(LIST_TAB_LABEL, null, listView);
        viewMap.addView(0, views[0]);

        if (showSetup) {
            views[1] = new net.infonode.docking.View(EDIT_TAB_LABEL, null, editPanel);
            viewMap.addView(1, views[1]);
        }

        // Example: with setup and child orders, the ids are list 0, setup 1 and child orders 2.
        // Without setup, child orders take id 1.
        if (childOrderView != null) {
            if (showSetup) {
                views[2] = new net.infonode.docking.View(CHILD_ORDER_TAB_LABEL, null, childOrderView);
                viewMap.addView(2, views[2]);
            }
            else {
                views[1] = new net.infonode.docking.View(CHILD_ORDER_TAB_LABEL, null, childOrderView);
                viewMap.addView(1, views[1]);
            }
        }

        RootWindowProperties titleBarStyleProperties = PropertiesUtil.createTitleBarStyleRootWindowProperties();
        RootWindowProperties properties = new RootWindowProperties();
        //Override settings using the properties above
        DockingWindowsTheme currentTheme;
        currentTheme = new NShapedGradientDockingTheme();
        properties.addSuperObject(currentTheme.getRootWindowProperties());
        properties.addSuperObject(titleBarStyleProperties);
        // Floating windows are drawn without their own frame; tabs can be closed but not undocked.
        properties.getFloatingWindowProperties().setUseFrame(false);
        properties.getDockingWindowProperties().setCloseEnabled(true);
        properties.getDockingWindowProperties().setUndockEnabled(false);

        // The ViewMap also serializes views for the root window, so rootWindow.write and read in
        // the layout methods identify views by these integer ids.
        rootWindow = DockingUtil.createRootWindow(viewMap, true);

        // adjustDivider casts the top-level window to SplitWindow, which every branch here installs
        // except the list-only one; only the setup panel calls adjustDivider.
        if (showSetup) {
            // Setup sits on top, with the list and child orders side by side beneath it at half
            // width each.
            if (doChildOrderView) {
                rootWindow.setWindow(
                new SplitWindow(
                        false,
                        collapsedDividerLocation,
                        views[1],
                        new SplitWindow(true, 0.5f, views[0], views[2])));
            } else {
                rootWindow.setWindow(
                        new SplitWindow(
                                false,
                                collapsedDividerLocation,
                                views[1],
                                views[0]));

            }
        } else {
            // set the root window to the list view
            if (doChildOrderView) {
                // Here views[1] holds the child-order view, placed above the list.
                rootWindow.setWindow(
                        new SplitWindow(
                                false,
                                collapsedDividerLocation,
                                views[1],
                                views[0]));
            } else {
                rootWindow.setWindow(views[0]);
            }
        }
        // The theme, title-bar style and overrides are added as super objects after the window
        // tree is set.
        rootWindow.getRootWindowProperties().addSuperObject(
                                         properties);

        rootWindow.getWindowBar(Direction.RIGHT).setEnabled(true);
        rootWindow.getWindowBar(Direction.LEFT).setEnabled(true);
        rootWindow.getWindowBar(Direction.DOWN).setEnabled(true);


        // Right-click window menu built over this frame, root window and view map.
        rootWindow.setPopupMenuFactory(NeoPairsWindowMenuUtil
                .createWindowMenuFactory(frame, rootWindow, viewMap, true));

        // OEToolBar initialization
        this.getToolBar();

        // Add components to view panel
        setLayout(new BorderLayout());
        add(getToolBar(), BorderLayout.NORTH);
        add(rootWindow, BorderLayout.CENTER);
        // Only the list-only layout gets the button panel, so btnPanel stays null when setup is
        // shown.
        if(!showSetup){
            addButtonPanel();
        }

        // null resolves to the theme font, which is applied to this view and the list view and
        // stored for saveLayout.
        setCurrentFont(null);

    }


    @Override
    public void cleanup() {
        // Each sub-view that was built is released. The open spread frames are only dropped from
        // the map here, and the map itself is released, so no Edit or Copy action can use it after
        // cleanup.
        listView.cleanup();
        if (editPanel != null) {
            editPanel.cleanup();
        }
        if (childOrderView != null) {
            childOrderView.cleanup();
        }
        if (ticketView != null) {
            ticketView.cleanup();
        }
        // null takes the empty-ID branch of cleanUpCreateView, which only clears createMLSFrame.
        cleanUpCreateView(null);
        openSpreads.clear();
        openSpreads = null;
    }


    /**
     * Forwarded to the ticket view; does nothing when there is none.
     */
    public void setExecutable(boolean executable) {
        if (ticketView != null) {
            ticketView.setExecutable(executable);
        }
    }

    /* (non-Javadoc)
     * @see com.rentazo.fa.view.View#saveLayout(java.lang.String, com.rentazo.fa.data.SettingsData)
     */
    @Override
    public void saveLayout(String name, SettingsData layout) {
        // The font and the ticket view use the bare name, while the edit, list and child-order
        // views each add their own suffix.
        layout.putFont(name, currentFont);

        if (editPanel != null) {
            editPanel.saveLayout(name + EDIT_LID, layout);
        }

        if (listView != null) {
            listView.saveLayout(name + LIST_LID, layout);
        }

        if (childOrderView != null) {
            childOrderView.saveLayout(name + CHILD_ORDER_LID, layout);
        }

        if (ticketView != null) {
            ticketView.saveLayout(name, layout);
        }

        //================================================================
        // save the root window's layout
        //================================================================

        try {
            // The docking tree is Java-serialized by InfoNode and stored as MIME Base64, which
            // breaks the output into lines. loadLayout must decode it with the matching MIME
            // decoder.
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            rootWindow.write(oos);
            oos.close();
            String serializedViewString
                    = Base64.getMimeEncoder().encodeToString(baos.toByteArray());
            layout.put(name + ROOT_WINDOW_LID, serializedViewString);
        } catch (IOException e) {
            // On failure no root-window key is written, and loadLayout then keeps the
            // constructor's tree.
            log.error("Unable to read write serialization to layout", e);
        }

        // Stored as "true" or "false"; loadLayout compares with equals("true") and defaults to
        // "true" when the key is absent.
        String setting = "" + toolBar.isVisible();
        layout.put(name + TOOLBAR_VISIBLE_LID, setting);

        boolean hideTools = toolBar.isToolsHidden();
        layout.put(name + HIDE_TOOLS_LID, hideTools ? "true" : "false");

        // Saved under name + "Linked", with no dot and no constant. loadLayout reads a missing
        // value as -1.
        int linkedValue = toolBar.getLinkButton().getRawLinkedValue();
        layout.putInt(name + "Linked", linkedValue);

        Log.put(this, 3, "linked value: " + linkedValue);

        boolean isLinked = toolBar.getLinkButton().isLinked();
        layout.putBoolean(name + IS_LINKED_LID, isLinked);

        Log.put(this, 3, "is linked: " + isLinked);
        // refID is saved only when non-null and the account only when positive; loadLayout
        // restores the account only when setup is shown.
        String ref = frame.getToolBar().getRefID();
        if (ref != null) {
            layout.put(name + ".refID", ref);
        }
        int accountNumber = frame.getToolBar().getSelectedAccountNumber();
        if (accountNumber > 0) {
            layout.putInt(name + ".account", accountNumber);
        }
    }


    /* (non-Javadoc)
     * @see com.rentazo.fa.view.View#loadLayout(java.lang.String, com.rentazo.fa.data.SettingsData)
     */
    @Override
    public void loadLayout(String name, SettingsData layout) {
        // Sub-view layouts are loaded first, then the root window, toolbar, link state and refID,
        // with the font applied last.
        if (editPanel != null) {
            editPanel.loadLayout(name + EDIT_LID, layout);
        }


        if (listView != null) {
            listView.loadLayout(name + LIST_LID, layout);
        }

        if (childOrderView != null) {
            childOrderView.loadLayout(name + CHILD_ORDER_LID, layout);
        }

        if (ticketView != null) {
            ticketView.loadLayout(name, layout);
        }

        //================================================================
        // load the root window layout
        //================================================================
        String serializedViewString = layout.get(name + ROOT_WINDOW_LID);
        if (serializedViewString != null) {
            byte[] bytes = Base64.getMimeDecoder().decode(serializedViewString);
            try {
                ObjectInputStream ois
                        = FilteredObjectInputStream.create(new ByteArrayInputStream(bytes));
                // Replaces the tree the constructor set up with the saved one, rebuilt from the
                // view ids in viewMap.
                rootWindow.read(ois);
                ois.close();
            } catch (IOException e) {
                log.error("Unable to read view serialization from layout", e);
            }
        }

        String setting = layout.get(name + TOOLBAR_VISIBLE_LID, "true");
        toolBar.setVisible(setting.equals("true"));


        //================================================================
        // show/hide the tools in the tool bar
        //================================================================
        String hideToolsStr = layout.get(name + HIDE_TOOLS_LID);

        if (hideToolsStr != null) {
            // Trimmed and case-insensitive, so " TRUE " hides the tools and any other text shows
            // them. A missing key leaves the toolbar unchanged.
            boolean hideTools = hideToolsStr.trim().compareToIgnoreCase("true") == 0 ? true : false;
            toolBar.setToolsHidden(hideTools);
        }

        //================================================================
        // set Linked modes
        //================================================================

        int linkedValue = layout.getInt(name + "Linked", -1);
        Log.put(this, 3, "linked value: " + linkedValue);

        // -1 marks a missing value, and the raw link value is then left as it is.
        if (linkedValue >= 0) {
            toolBar.getLinkButton().setRawLinkedValue(linkedValue);
        }

        // A missing flag counts as linked. Example: with no saved keys, linkedValue is -1,
        // isLinked is true, and toolBar.setLinked(-1) runs.
        boolean isLinked = layout.getBoolean(name + IS_LINKED_LID, true);

        Log.put(this, 3, "is linked: " + isLinked);

        if (isLinked) {
            toolBar.setLinked(linkedValue);
        } else {
            // Unlinked always forces link value 0.
            toolBar.getLinkButton().setLinked(0);
        }
        //================================================================
        // restore RefID and Account from the layout
        //================================================================
        String ref = layout.get(name + ".refID");
        // A blank or missing refID falls back to the OE settings default, so the toolbar does not
        // keep a refID from earlier use.
        if (ref != null && ref.trim().length() != 0) {
            frame.getToolBar().setRefID(ref);
        } else {
            // reset the refID back to default value
            ref = OESettingsData.getDefaults().getProperty(null, "oe.key.refrence.id");
            if (ref != null) {
                frame.getToolBar().setRefID(ref);
            }
        }
        if (showSetup) {
            // Non-positive or missing accounts (read as -1) leave the toolbar's account unchanged.
            int accountNumber = layout.getInt(name + ".account", -1);
            if (accountNumber > 0) {
                frame.getToolBar().setAccountNumber(accountNumber);
            }
        }

        // The font is applied after the sub-view layouts have loaded, and it falls back to the
        // theme font.
        setCurrentFont(layout.getFont(name, LAFSettings.getThemeFont()));
    }



    public void setOrders(Collection<OEMessage> messages, boolean doCancel) {
        // not implemented
    }



    public int getId() {
        return hashCode();
    }



    public MLSFrame getFrame() {
        return frame;
    }

    public boolean isShowSetup() {
        return showSetup;
    }

    /**
     * Returns -1 when there is no ticket view.
     */
    public int getDefaultAccountNumber() {
        if (ticketView != null) {
            return ticketView.getDefaultAccountNumber();
        } else {
            return -1;
        }
    }
    /**
     * @see com.rentazo.fa.view.View#changeFont(java.awt.Font)
     */
    @Override
    public void changeFont(Font font) {
        setCurrentFont(font);
    }


    /**
     * Stores the font for saveLayout, applies it to this view through super and then to the list
     * view. The edit and child-order panels are not re-fonted here.
     */
    public void setCurrentFont(Font font) {
        if (font == null) {
            font = LAFSettings.getThemeFont();
        }

        currentFont = font;

        super.changeFont(font);

        if (listView != null) {
            listView.changeFont(font);
        }

    }

    public Font getCurrentFont() {
        return currentFont;
    }

    /**
     * Opens a separate MLSFrame for the event using this component's getFont(). Failures are
     * logged and shown in a dialog instead of being thrown.
     */
    public void openNewTicket(SyntheticSymbolEvent mpe) {
        try {
            log.debug("Opening ticket in new window");
            MLSFrame mlsFrame = new MLSFrame(this.getFrame(), mpe, null, false);
            mlsFrame.getViewContainer().getView().changeFont(this.getFont());
            mlsFrame.setVisible(true);
        } catch (Exception e) {
            log.error("Unable to open ticket", e);
            JOptionPane.showMessageDialog(this, ("Error opening ticket\r\n" + e.getMessage()));
        }
    }


    public void selectFirstStrategy() {
        if (ticketView != null) {
            ticketView.selectFirstStrategy();
        }
    }


    /**
     * Releases a ticket view when the docking window holding it closes.
     */
    class TicketDockingTabAdapter extends DockingWindowAdapter {
        MLSTicketView ticket;


        public TicketDockingTabAdapter(MLSTicketView ticket) {
            this.ticket = ticket;
        }


        @Override
        public void windowClosed(DockingWindow e) {
            System.out.println(e);
            ticket.cleanup();
        }
    }


    @Override
    public void setLinked(int linked) {

    }


    @Override
    public int getLinked() {
        return -1;
    }


    /**
     * Only prints the symbol and event; nothing in the view changes.
     */
    @Override
    public void changeSymbol(String inSymbol, CycleEventManager.CycleWindowEvent event) {
        System.out.println("MLS recv'd: " + inSymbol + ", evt: " + event);
    }


    /**
     * Returns null when setup is hidden and there is no edit panel.
     */
    public List<String> getActiveSymbolDataList() {
        return editPanel == null ? null : editPanel.getActiveSymbolDataList();
    }


    public void setActiveSymbolData(String subscribeStr) {
        if (editPanel != null) {
            editPanel.setActiveSymbolData(subscribeStr);
        }
    }


    /**
     * Relies on the top-level window still being the SplitWindow installed by the constructor, so
     * the list-only view, which has none, must not call it.
     */
    public void adjustDivider(boolean isExpanded) {
        ((SplitWindow)rootWindow.getWindow()).setDividerLocation(isExpanded ? expandedDividerLocation : collapsedDividerLocation);
    }



    private void addButtonPanel() {
        // Actions and mnemonics pair by index: New-N, Edit-E, Copy-C, Delete-D, More-M. The
        // getButton lookups below use the action NAME strings as labels.
        AbstractAction[] actions = {new AddNewAction(this),
                            new EditMLSAction(listView),
                            new CopyMLSActionNew(listView),
                            new DeleteMLSAction(listView),
                            new MoreAction()
                           };
        int[] mnemonics = {KeyEvent.VK_N, KeyEvent.VK_E, KeyEvent.VK_C, KeyEvent.VK_D, KeyEvent.VK_M};
        btnPanel = new com.rentazo.fa.view.oe.fx.ui.ButtonPanel(actions, mnemonics);
        // Copy, Delete and Edit start disabled until enableButtons is called.
        btnPanel.getButton("Copy...").setEnabled(false);
        btnPanel.getButton("Delete").setEnabled(false);
        btnPanel.getButton("Edit...").setEnabled(false);
        add(btnPanel, BorderLayout.SOUTH);
    }

    /**
     * Valid only in the list-only layout, where addButtonPanel created btnPanel.
     */
    public void enableButtons() { // enables the action buttons
        btnPanel.getButton("Delete").setEnabled(true);
        btnPanel.getButton("Copy...").setEnabled(true);
        btnPanel.getButton("Edit...").setEnabled(true);
    }

    class MoreAction extends AbstractAction {

        public static final String NAME = "More...";

        public MoreAction() {
            super(NAME);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // A fresh popup is built on each click with import, export and rollover actions for
            // the list view, and shown at the More button's top-left corner.
            JPopupMenu menu = new JPopupMenu();
            menu.add(new JMenuItem(new ImportMLSAction(listView)));
            menu.add(new JMenuItem(new ExportMLSAction(listView)));
            menu.add(new JMenuItem(new RolloverMLSAction(listView)));
            menu.show(btnPanel.getButton(NAME), 0, 0);

        }

    }

    class AddNewAction extends AbstractAction {
        public static final String NAME = "New";
        private MLSManagerView parent;

        public AddNewAction(MLSManagerView mlsManagerView) {
            super(NAME);
            parent = mlsManagerView;
        }

        @Override
        public void actionPerformed(ActionEvent event) {
            // One create frame is shared by every New click until cleanUpCreateView is called with
            // an empty ID and clears it.
            if (createMLSFrame == null) {
                createMLSFrame = MLSHtmlParentFrame.getInstance(parent,
                        MLSTemplateGroup.legacyMLSViewInstance());
            }
            createMLSFrame.setVisible(true);
        }
    }

    class CopyMLSActionNew extends AbstractAction {
        public static final String NAME = "Copy...";
        private MLSActionParent parent;

        public CopyMLSActionNew(MLSActionParent parent) {
            super(NAME);
            this.parent = parent;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            System.out.println(e.getActionCommand());
            MultiLegSpread spread = parent.getSpread();
            // A null spread stops the copy before any frame is opened.
            if (spread == null) {
                JOptionPane.showMessageDialog(parent.getParentComponent(), "Please save current spread before copying.");
                return;
            }

            // The copy is made and its extra rows stripped before the user is asked for a valid
            // name; a null name means the prompt was cancelled and nothing opens.
            MultiLegSpread copy = MultiLegSpreadMgr.getCopy(spread);
            MLSEditPanel.stripExtraRows(copy);
            String newName = copy.getName();
            newName = MLSEditPanel.getValidName(parent.getParentComponent(), newName, true);
            if (newName == null) {
                return;
            }

            copy.setName(newName);
            // The source ID is the source spread name with its first '#' removed. For example,
            // "#ABC" becomes "ABC". The copy frame is kept under the new name cut the same way,
            // the key cleanUpCreateView is given when it closes.
            String spreadID = spread.getName().replaceFirst("#", "");
            String copyID = newName.replaceFirst("#", "");
            // A frame already open under the copy's ID is reused. A new one is created only when
            // the parent is an MLSListView.
            MLSHtmlParentFrame copyFrame = openSpreads.get(copyID);
            if (( copyFrame == null) && (parent instanceof MLSListView)){
                MLSManagerView managerView = (MLSManagerView) ((MLSListView)parent).getMgrView();
                copyFrame = MLSHtmlParentFrame.getInstance(
                        managerView,
                        spreadID,
                        copyID,
                        MLSTemplateGroup.legacyMLSViewInstance());
                openSpreads.put(copyID, copyFrame);
            }

            copyFrame.setVisible(true);
        }
    }

    class EditMLSAction extends AbstractAction {
        public static final String NAME = "Edit...";
        private MLSActionParent parent;

        public EditMLSAction(MLSActionParent parent) {
            super(NAME);
            this.parent = parent;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            System.out.println(e.getActionCommand());
            MultiLegSpread spread = parent.getSpread();
            if (spread == null) {
                JOptionPane.showMessageDialog(parent.getParentComponent(), "Please select spread to Edit.");
                return;
            }
            // Keyed by the spread name with its first '#' removed; a copy frame has its own key.
            String spreadID = spread.getName().replaceFirst("#", "");
            // Edit and Copy share this map, so editing a spread whose ID matches an open copy
            // reuses that copy's frame.
            MLSHtmlParentFrame editFrame = openSpreads.get(spreadID);

            // Only a list-view parent creates and registers a new frame.
            if (( editFrame == null) && (parent instanceof MLSListView)){
                MLSManagerView managerView = (MLSManagerView) ((MLSListView)parent).getMgrView();
                editFrame = MLSHtmlParentFrame.getInstance(
                        managerView,
                        spreadID,
                        null,
                        MLSTemplateGroup.legacyMLSViewInstance());
                openSpreads.put(spreadID, editFrame);
            }
            editFrame.setVisible(true);
        }
    }


    /**
     * removes a spread from the open spread dialog map list
     * on close OR if called with null, removes the dialogRef
     */
    public void cleanUpCreateView(String spreadID) {

        // IDs that Util.isEmpty treats as empty clear only the create frame. Any other ID removes
        // just its map entry, so the next Edit or Copy of it builds a new frame.
        if (Util.isEmpty(spreadID)) {
            createMLSFrame = null;
            return;
        }
        openSpreads.remove(spreadID);
    }

} // End of MLSManagerView
