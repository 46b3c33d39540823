/*
 * Hosts several order baskets as tabs in one top-level window, each tab being an NBasketView, and
 * routes menu actions such as new, copy, load, remove and symbol-list import to the view that is
 * current. The field basketView follows the selected tab: it is reassigned whenever a basket is
 * created or replaced here, and again from the container's change callbacks, so most forwarding
 * methods act on whatever it holds at that moment. Adding a tab through isOkToAddBasket is capped
 * by MAXIMUM_TABS, and removing the last tab always swaps in a fresh empty basket first, so the
 * container is not left without a view. Basket names are checked case-insensitively against both
 * open tabs and saved baskets to build unique "(n)" names. A listener registered during init
 * reacts to global order-entry default changes by refreshing every basket view on the Swing
 * thread.
 */
package com.rentazo.fa.view.oe.nbasket;

import com.rentazo.event.EREventListener;
import com.rentazo.event.EventRegistry;
import com.rentazo.fa.applet.AllApplet;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.OEUserCancelException;
import com.rentazo.fa.data.oe.basket.BasketEntryList;
import com.rentazo.fa.data.oe.basket.BasketSettingsData;
import com.rentazo.fa.data.oe.helpers.OEAuthenticator;
import com.rentazo.fa.event.ClosedWindowEvent;
import com.rentazo.fa.event.CycleEventManager;
import com.rentazo.fa.event.oe.OEServiceChangedEvent;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.resources.lang.IdeaLinkBundle;
import com.rentazo.fa.view.DockingLayout;
import com.rentazo.fa.view.HasActiveSymbol;
import com.rentazo.fa.view.MainFrame;
import com.rentazo.fa.view.NBTabbedViewContainer;
import com.rentazo.fa.view.NeboParent;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.oe.nbasket.prefs.NBasketPrefs;
import com.rentazo.fa.view.oe.nbasket.wizard.NBasketData;
import com.rentazo.fa.view.oe.nbasket.wizard.NBasketJList;
import com.rentazo.fa.view.oe.nbasket.wizard.NBasketManagementDialog;
import com.rentazo.fa.view.oe.nbasket.wizard.NBasketSelectDialog;
import com.rentazo.fa.view.oe.nbasket.wizard.NBasketSelectSymbolListDialog;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.settingsdata.api.LogFile2;
import com.rentazo.util.ScaleUtil;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 *
 * BasketFrame is a subclass of MainFrame.  This is the top level Frame class for
 * multiple BasketViews, that are in the JTabbedPane.  As it turns out very little
 * functionality is in this class as most things that are basket view specific are
 * implemented in the NBasketViews.  If a method is needed for a specific BasketView,
 * then it is implemented in the BasketView.  If it needs to be called from a MainMenu
 * action, then here there is a forwarder of sorts implemented here
 *
 */
public class NBasketFrame extends MainFrame implements NeboParent, WindowListener, ChangeListener, NBTabbedViewContainer.NBTabbedViewContainerListener, HasActiveSymbol
{
    public static final String LAYOUT_ID;
    public static final int DEFAULT_FRAME_WIDTH;
    public static final int DEFAULT_FRAME_HEIGHT;
    public static final ResourceHandler theStringBundle;
    private static final String TITLE = "Basket";
    private static final String MAX_TABS_REACHED_MSG;
    private static final String CLOSE_BASKET_STRING;
    private static final String EMPTY_STRING = "";
    /**
     * Tab limit enforced by isOkToAddBasket; with 30 tabs open, any add that goes through that
     * check is refused and the user sees a message.
     */
    private static final int MAXIMUM_TABS = 30;
    /**
     * Holds every basket view; code in this class casts each of its views to NBasketView, so only
     * basket views are expected in it.
     */
    private final NBTabbedViewContainer tabbedViewContainer;
    /**
     * The view that forwarded actions act on; kept in step with the selected tab through
     * setBasketViewPrivate, called on add, replace, tab change and tab-strip hide.
     */
    private NBasketView basketView;
    /**
     * When true the title gets an " (Auto) " marker, and closing the last basket also closes the
     * whole window.
     */
    private boolean isAutoFrame;
    private NBasketPrefs basketPrefs;

    /**
     * Logs in before building anything; if the user cancels the login, the half-made frame is
     * disposed and the cancel exception is rethrown, so the caller gets no frame and init never
     * runs.
     */
    public NBasketFrame() throws Exception // has OE stuff
    {
        this.tabbedViewContainer = new NBTabbedViewContainer();
        this.isAutoFrame = false;
        this.basketPrefs = new NBasketPrefs();

        // has OE stuff
        try {
            OEAuthenticator.synchronousLogin(AllApplet.getMainWindowContainer(), 15000L);
        } catch (OEUserCancelException canceled) {
            super.dispose();
            throw canceled;
        }

        this.init();
    }

    /**
     * Builds the same frame without the login step; the boolean argument is not read.
     */
    public NBasketFrame(boolean ignoreOEStuff) // no OE stuff
    {
        this.tabbedViewContainer = new NBTabbedViewContainer();
        this.isAutoFrame = false;
        this.basketPrefs = new NBasketPrefs();
        this.init();
    }

    /**
     * Order matters here: the reference ID list is reset before the first basket view is made, and
     * the container's listeners and the view container are installed before addNewBasket so the
     * first tab is tracked like any later one.
     */
    private void init() {
        NBasketEntryOEDefaultsUtil.resetRefIDList(); // make sure we have valid Currency/Price ConfigID values
        this.tabbedViewContainer.setParentFrame(this);
        this.tabbedViewContainer.alphabetizeTabs(true);
        this.tabbedViewContainer.addChangeListener(this);
        this.tabbedViewContainer.addNBTabbedViewContainerListener(this);
        this.setViewContainer(this.tabbedViewContainer);
        this.addNewBasket();  //just add a basket view..
        // The first basket is flagged as the initial view, which removeInitialView and
        // addNewBasketSymbols later look for.
        this.basketView.setInitialView(true);
        this.setTitle("Basket");
        this.setSize(DEFAULT_FRAME_WIDTH, DEFAULT_FRAME_HEIGHT);
        this.addWindowListener(this);
        // 2 is the Swing dispose-on-close operation, so closing the window disposes the frame,
        // which runs the view cleanup in dispose.
        this.setDefaultCloseOperation(2);
        // Replaces the plain title set above with one that includes any docking rename, the auto
        // marker and the current basket name.
        this.resetTitle();
        EventRegistry.addListener(OEServiceChangedEvent.EVENT_STRING, new NBasketFrame.GlobalPrefsChangedListener(this));
    }

    public NBasketPrefs getBasketPrefs() {
        return this.basketPrefs;
    }

    /**
     * Stores the new preferences and pushes them to every open basket view, not only the current
     * one.
     */
    public void setBasketPrefs(NBasketPrefs prefs) {
        this.basketPrefs = prefs;
        List views = this.tabbedViewContainer.getViews();
        Iterator viewIterator = views.iterator();

        while (viewIterator.hasNext()) {
            View view = (View) viewIterator.next();
            NBasketView currentBasketView = (NBasketView) view;
            currentBasketView.preferencesChanged(prefs);
        }

    }

    private void setBasketViewPrivate(NBasketView basketView) {
        this.basketView = basketView;
    }

    /**
     * Resets the current table's default fields; does nothing when there is no current view or no
     * table.
     */
    public void initDefaults() {
        NBasketView view = this.getNBasketView();
        if (view != null) {
            NBasketTable table = view.getBasketTable();
            if (table != null) {
                table.resetDefaultFields(false);
            }
        }
    }

    /**
     * Opens a new tab holding the given symbols; a null or empty list, or a full tab bar, adds
     * nothing.
     */
    public void addNewBasketSymbols(List<String> basketSymbols) {
        if (basketSymbols != null && !basketSymbols.isEmpty() && this.isOkToAddBasket()) {
            // Column properties and the old name are captured before basketView is switched to the
            // new view, because afterwards they would come from the new tab.
            Properties columnProps = this.getCurrentFieldProperties();
            String currentBasketName = this.basketView.getCurrentBasketName();
            boolean isInitialView = this.basketView.isInitialView();
            NBasketView newBasketView = new NBasketView(this, this.getBasketPrefs());
            this.setBasketViewPrivate(newBasketView);
            newBasketView.addSymbolEntries(basketSymbols);
            this.tabbedViewContainer.addView(newBasketView);
            String newBasketName = newBasketView.getCurrentBasketName();
            // If the tab being replaced was the initial view and the new name extends its name,
            // the new tab keeps the shorter current name instead.
            if (isInitialView && newBasketName.startsWith(currentBasketName)) {
                newBasketView.setCurrentBasketName(currentBasketName);
            }

            newBasketView.setCurrentFieldProperties(columnProps);
        }

    }

    public void addBasketView(NBasketView basketView) {
        this.tabbedViewContainer.addView(basketView);
    }

    public void doActionAddNewEmptyBasket() {
        this.addNewBasket();
    }

    /**
     * Adds an unnamed empty basket and, on success, marks its table clean so a blank tab does not
     * trigger the unsaved-changes prompt when closed.
     */
    public boolean addNewBasket() {
        boolean added = this.addNewBasket((NBasketData) null, (String) null);
        if (added) {
            NBasketTable table = this.basketView.getBasketTable();
            if (table != null) {
                table.setIsDirty(false);
            }
        }

        return added;
    }

    /**
     * With data the new view loads it; with only a name the name is made unique first, e.g. "Tech"
     * becomes "Tech(2)" if "Tech" is open or saved; with neither the view keeps its own default
     * name.
     */
    public boolean addNewBasket(NBasketData data, String basketName) {
        boolean added = false;
        LogFile2.println(2, "data=" + data);
        if (this.isOkToAddBasket()) {
            this.stopEditingCurrentBasket();
            added = true;
            // Taken from the current view before basketView moves to the new one, so the new tab
            // starts with the same column layout.
            Properties columnProps = this.getCurrentFieldProperties();
            NBasketView newBasketView = new NBasketView(this, this.getBasketPrefs());
            this.setBasketViewPrivate(newBasketView);
            this.tabbedViewContainer.addView(newBasketView);
            if (data != null) {
                newBasketView.loadBasket(data, false);
            } else if (basketName != null) {
                String uniqueBasketName = this.getUniqueNewBasketName(basketName);
                newBasketView.setName(uniqueBasketName);
                newBasketView.setCurrentBasketName(uniqueBasketName);
            }

            newBasketView.setCurrentFieldProperties(columnProps);
        }

        return added;
    }

    /**
     * Copies the selected basket into a new tab: the original is captured before adding, and the
     * view selected after addNewBasket is treated as the copy.
     */
    public void doActionCopyCurrentBasket() {
        this.stopEditingCurrentBasket();
        NBTabbedViewContainer tvc = this.getTabbedViewContainer();
        NBasketView originalBasketView = (NBasketView) tvc.getSelectedView();
        if (!this.addNewBasket()) {
            return;
        }
        String basketName = originalBasketView.getCurrentBasketName();
        String newBasketName = this.getUniqueNewBasketName(basketName);
        NBasketView newBasketView = (NBasketView) tvc.getSelectedView();
        newBasketView.setCurrentBasketName(newBasketName);
        tvc.updateCurrentViewName();
        NBasketTable originalBlotterTable = originalBasketView.getBasketTable();
        // The copy gets an entry list generated from the original's table, and is marked clean
        // since nothing has been edited in it yet.
        BasketEntryList clonedBasketEntryList = originalBlotterTable.generateClonedBasketEntryList();
        NBasketTable newBlotterTable = newBasketView.getBasketTable();
        newBlotterTable.setBasketEntryList(clonedBasketEntryList);
        newBlotterTable.setIsDirty(false);
    }

    /**
     * Loads each basket chosen in the dialog, showing the wait cursor (predefined cursor 3) until
     * all are done.
     */
    public void doActionLoadSavedBasket() {
        this.stopEditingCurrentBasket();
        NBasketSelectDialog dialog = new NBasketSelectDialog(this);
        if (dialog.okButtonClicked()) {
            this.setCursor(Cursor.getPredefinedCursor(3));
            List baskets = dialog.getSelectedBaskets();
            Iterator basketIterator = baskets.iterator();

            while (basketIterator.hasNext()) {
                BasketSettingsData bsd = (BasketSettingsData) basketIterator.next();
                if (bsd != null) {
                    String name = bsd.getName();
                    File subBasketFile = new File(bsd.getBasketStoreIdentifier().getBasketDirectory(), "");
                    // A selected basket whose store location is missing on disk is reported with
                    // an error dialog and skipped; the rest still load.
                    if (subBasketFile.exists()) {
                        // isReplaceBasket is asked again for each basket: the first may load into
                        // a lone empty unsaved tab, but once that tab carries a saved basket's
                        // name the next ones go to new tabs.
                        this.loadBasket(bsd, this.isReplaceBasket(), true);
                    } else {
                        JOptionPane.showMessageDialog(this.getFrame(), "The basket " + name + " was not found.\n", "Basket Not Found", 0);
                    }
                }
            }

            this.setCursor(Cursor.getDefaultCursor());
        }

    }

    /**
     * Subscribes to the chosen symbol list in the background; once symbol data arrives the symbols
     * are added, into a new tab unless the current lone tab may be replaced, and the worker
     * unsubscribes and disposes itself.
     */
    public void doActionLoadQWSymbolList() {
        this.stopEditingCurrentBasket();
        NBasketSelectSymbolListDialog dialog = new NBasketSelectSymbolListDialog(this);
        if (dialog.okButtonClicked()) {
            final List symbolStrings = dialog.getSubscribeSymbolStrings();
            if (symbolStrings != null) {
                final String basketName = dialog.getSymbolListName();
                NBasketSymbolListSubscribeWorker worker = new NBasketSymbolListSubscribeWorker(symbolStrings) {
                    public void symbolDataComplete(List<SymbolData> symbolData, int errorCode) {
                        NBasketFrame.this.addSymbolEntries(symbolStrings, !NBasketFrame.this.isReplaceBasket(), basketName);
                        this.unsubscribe();
                        this.dispose();
                    }
                };
                worker.subscribe();
            }
        }

    }

    /**
     * Passes an empty tab list, so only saved basket names are checked, not open tabs.
     */
    private boolean isSavedBasket(String basketName) {
        List tabBasketNameList = new ArrayList();
        List savedBasketNameList = NBasketJList.getBasketNamesList();
        return this.isBasketNameUsed(basketName, tabBasketNameList, savedBasketNameList);
    }

    /**
     * True when the name matches, ignoring case, any open tab or any saved basket.
     */
    public boolean basketExists(String basketName) {
        List tabBasketNameList = this.tabbedViewContainer.getViewNameList();
        List savedBasketNameList = NBasketJList.getBasketNamesList();
        return this.isBasketNameUsed(basketName, tabBasketNameList, savedBasketNameList);
    }

    /**
     * Example: "Tech(2)" with "Tech" and "Tech(2)" taken: '(' sits at 4, 6 < 7 and '2' is a digit,
     * so the base is "Tech"; "Tech(2)" is used, so x=2 fails and "Tech(3)" is returned. An unused
     * input returns the base unchanged; null returns null.
     */
    public String getUniqueNewBasketName(String inBasketName) {
        if (inBasketName == null) {
            return null;
        } else {
            String baseName = inBasketName;
            // strip an existing "(n)" suffix
            int index = inBasketName.indexOf(40);
            // The suffix is stripped only if '(' is followed by a digit and at least one more
            // character, so "A(" or "A(x)" keep their full text.
            if (index != -1 && index + 2 < inBasketName.length()) {
                char ch1 = inBasketName.charAt(index + 1);
                if (Character.isDigit(ch1)) {
                    baseName = inBasketName.substring(0, index);
                }
            }

            String uniqueName = baseName;
            List tabBasketNameList = this.tabbedViewContainer.getViewNameList();
            List savedBasketNameList = NBasketJList.getBasketNamesList();
            if (this.isBasketNameUsed(inBasketName, tabBasketNameList, savedBasketNameList)) {
                // If every candidate from (2) to (999) is taken, the loop ends without a match and
                // the stripped base name is returned.
                for (int x = 2; x < 1000; ++x) {
                    String name = baseName + "(" + x + ")";
                    if (!this.isBasketNameUsed(name, tabBasketNameList, savedBasketNameList)) {
                        uniqueName = name;
                        break;
                    }
                }
            }

            return uniqueName;
        }
    }

    /**
     * Case-insensitive match against open tab names first, then saved basket names.
     */
    private boolean isBasketNameUsed(String basketName, List<String> tabNames, List<String> savedNames) {
        Iterator nameIterator = tabNames.iterator();

        String name;
        while (nameIterator.hasNext()) {
            name = (String) nameIterator.next();
            if (basketName.equalsIgnoreCase(name)) {
                return true;
            }
        }

        nameIterator = savedNames.iterator();

        while (nameIterator.hasNext()) {
            name = (String) nameIterator.next();
            if (basketName.equalsIgnoreCase(name)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Cleans up all views and detaches this frame's listeners from the container and event
     * registry before the window itself is disposed.
     */
    public void dispose() {
        this.tabbedViewContainer.cleanupAllViews();
        this.tabbedViewContainer.removeNBTabbedViewContainerListener(this);
        this.tabbedViewContainer.removeChangeListener(this);
        EventRegistry.removeListener(OEServiceChangedEvent.EVENT_STRING, this);
        super.dispose();
    }

    public String getLayoutID() {
        return "NeoBasket";
    }

    public Dimension getMinimumSize() {
        return new Dimension(915, 550);
    }

    public NBTabbedViewContainer getTabbedViewContainer() {
        return this.tabbedViewContainer;
    }

    /**
     * Exact, case-sensitive match of the basket name against tab names; the list position is used
     * as the tab index by loadBasket, and -1 means not open.
     */
    private int indexOfBasket(BasketSettingsData basketSettingsData) {
        int index = -1;
        String basketName = basketSettingsData.getName();
        List viewNameList = this.tabbedViewContainer.getViewNameList();

        for (int i = 0; i < viewNameList.size(); ++i) {
            String viewBasketName = (String) viewNameList.get(i);
            if (viewBasketName.equals(basketName)) {
                index = i;
                break;
            }
        }

        return index;
    }

    public boolean isAutoFrame() {
        return this.isAutoFrame;
    }

    /**
     * When the limit is reached, the user is told here, so callers getting false need not report
     * it again.
     */
    private boolean isOkToAddBasket() {
        boolean isOK = this.tabbedViewContainer.getViewCount() < MAXIMUM_TABS;
        if (!isOK) {
            JOptionPane.showMessageDialog(this.getFrame(), MAX_TABS_REACHED_MSG, MAX_TABS_REACHED_MSG + " (" + MAXIMUM_TABS + ")", 1);
        }

        return isOK;
    }

    /**
     * True only when there is a single tab whose name is not a saved basket and which has no
     * non-empty entries, i.e. a blank scratch basket that can be reused.
     */
    public boolean isReplaceBasket() {
        boolean isReplacing = false;
        if (this.tabbedViewContainer.getViewCount() == 1) {
            String basketName = this.basketView.getCurrentBasketName();
            if (!this.isSavedBasket(basketName)) {
                int nonEmptyEntries = this.basketView.getBasketTableModel().generateViewableBasketEntryList().sizeNonEmptyEntries();
                if (nonEmptyEntries == 0) {
                    isReplacing = true;
                }
            }
        }

        return isReplacing;
    }

    /**
     * If a basket of that name is already open its tab is simply selected; otherwise it either
     * replaces the selected view's contents or goes into a new tab.
     */
    public void loadBasket(BasketSettingsData basketSettingsData, boolean replaceExisting, boolean isSavedBasket) {
        int indexOfBasket = this.indexOfBasket(basketSettingsData);
        if (indexOfBasket == -1) {
            Properties columnProps = this.getCurrentFieldProperties();
            // Repaints the container at once before the load starts.
            this.tabbedViewContainer.paintImmediately(this.tabbedViewContainer.getBounds());
            if (replaceExisting) {
                NBasketView selectetBasketView = (NBasketView) this.tabbedViewContainer.getSelectedView();
                this.setBasketViewPrivate(selectetBasketView);
                selectetBasketView.loadBasket(basketSettingsData, isSavedBasket);
                this.tabbedViewContainer.updateCurrentViewName();
                this.resetTitle();
            } else if (this.isOkToAddBasket() && this.basketView != null) {
                NBasketView newView = new NBasketView(this, this.getBasketPrefs());
                // The new tab is added only if the load reports success; a failed load leaves the
                // tab set unchanged.
                if (newView.loadBasket(basketSettingsData, isSavedBasket)) {
                    this.tabbedViewContainer.addView(newView);
                    this.basketView.getBasketTable().setIsDirty(false);
                }
            }

            // The column properties captured before the load are reapplied to the current view
            // afterwards.
            this.basketView.setCurrentFieldProperties(columnProps);
        } else {
            this.tabbedViewContainer.setSelectedIndex(indexOfBasket);
        }

    }

    /**
     * Order: frame layout, then preferences, then the current view's layout, and finally the
     * loaded preferences are pushed to all views.
     */
    public void loadLayout(String name, SettingsData layout) {
        super.loadLayout(name, layout);
        this.getBasketPrefs().loadFrom(name, layout);
        this.basketView.loadLayout(name, layout);
        this.setBasketPrefs(this.getBasketPrefs());
    }

    public void saveLayout(String name, SettingsData layout) {
        super.saveLayout(name, layout);
        this.getBasketPrefs().saveTo(name, layout);
        this.basketView.saveLayout(name, layout);
    }

    /**
     * Returns true on the first saved basket name equal to the given one, ignoring case, and false
     * when the list runs out.
     */
    private boolean isBasketInSavedBaskets(String basketName) {
        List savedBasketNameList = NBasketJList.getBasketNamesList();
        Iterator nameIterator = savedBasketNameList.iterator();

        String name;
        do {
            if (!nameIterator.hasNext()) {
                return false;
            }

            name = (String) nameIterator.next();
        } while (!basketName.equalsIgnoreCase(name));

        return true;
    }

    /**
     * Removes the tab with the settings' name; exact name match only. When it is the last tab,
     * removeCurrentBasket is used so an empty basket takes its place, with the unsaved-changes
     * prompt shown.
     */
    public void removeBasket(SettingsData settingsData) {
        List tabBasketNameList = this.tabbedViewContainer.getViewNameList();
        String basketName = settingsData.getName();
        if (tabBasketNameList.contains(basketName)) {
            if (this.tabbedViewContainer.getViews().size() == 1) {
                this.removeCurrentBasket(true);
            } else {
                this.tabbedViewContainer.removeView(basketName);
            }
        }

    }

    public void removeBasket(String basketName) {
        this.removeBasket(basketName, true);
    }

    /**
     * Same as above, but the caller decides whether the last-tab path may prompt about unsaved
     * changes.
     */
    public void removeBasket(String basketName, boolean showPrompt) {
        List tabBasketNameList = this.tabbedViewContainer.getViewNameList();
        if (tabBasketNameList.contains(basketName)) {
            if (this.tabbedViewContainer.getViews().size() == 1) {
                this.removeCurrentBasket(showPrompt);
            } else {
                this.tabbedViewContainer.removeView(basketName);
            }
        }

    }

    public void removeCurrentBasket() {
        this.removeCurrentBasket(true);
    }

    /**
     * No prompt is shown when showPrompt is false or the table is clean; otherwise Yes saves then
     * closes, No closes without saving, and Cancel or closing the dialog keeps the basket.
     */
    public void removeCurrentBasket(boolean showPrompt) {
        boolean isDirty = this.basketView.getBasketTable().isDirty();
        boolean doClose = true;
        boolean doSave = false;
        if (!showPrompt) {
            doClose = true;
        } else if (!isDirty) {
            doClose = true;
        } else {
            Object prompt = null;
            String basketName = this.tabbedViewContainer.getSelectedView().getName();
            // Wording depends on whether the basket already exists among saved baskets or has
            // never been saved.
            if (this.isBasketInSavedBaskets(basketName)) {
                prompt = "The changes for basket [{0}] have not been saved. \n\nDo you want to Save the basket before closing?\n ";
            } else {
                prompt = "The basket [{0}] has not been saved. \n\nDo you want to Save the basket before closing?\n ";
            }

            String text = MessageFormat.format((String) prompt, new Object[]{this.tabbedViewContainer.getSelectedView().getName()});
            int response = JOptionPane.showConfirmDialog(this.getViewContainer(), text, CLOSE_BASKET_STRING, 1);
            if (response == 0) {
                doSave = true;
                doClose = true;
            } else if (response == 1) {
                doSave = false;
                doClose = true;
            } else {
                doSave = false;
                doClose = false;
            }
        }

        // A save that fails or is abandoned cancels the close, so unsaved work is not dropped.
        if (doSave && !this.basketView.doActionSaveBasketAs()) {
            doClose = false;
        }

        if (doClose) {
            int viewCount = this.tabbedViewContainer.getViews().size();
            boolean closeWindow = false;
            // For the last tab a fresh basket is added before the old one is removed, so the
            // container never runs empty and resetTitle always finds a selected view.
            if (viewCount == 1) {
                View oldView = this.tabbedViewContainer.getSelectedView();
                this.addNewBasket();
                this.tabbedViewContainer.removeView(oldView);
                // In an auto frame, closing the last basket also closes the window, after posting
                // the closed-window event.
                if (this.isAutoFrame()) {
                    closeWindow = true;
                    this.basketView.setInitialView(true);
                }
            } else {
                this.tabbedViewContainer.removeSelectedView();
            }

            this.resetTitle();
            if (closeWindow) {
                this.windowClosing((WindowEvent) null);
                this.dispose();
            }
        }

    }

    /**
     * Removes only the first view still flagged as initial, if any.
     */
    public void removeInitialView() {
        Iterator viewIterator = this.tabbedViewContainer.getViews().iterator();

        while (viewIterator.hasNext()) {
            Object view = viewIterator.next();
            NBasketView initialBasketView = (NBasketView) view;
            if (initialBasketView.isInitialView()) {
                this.tabbedViewContainer.removeView(initialBasketView);
                break;
            }
        }

    }

    /**
     * Example: no docking rename, an auto frame and basket "Tech" give "Basket (Auto) Tech";
     * without auto it is "Basket Tech".
     */
    public void resetTitle() {
        String renamedTitle = DockingLayout.getDockingWindowTitle(this);
        String currentBasketName = ((NBasketView) this.tabbedViewContainer.getSelectedView()).getCurrentBasketName();
        String newTitle = (renamedTitle != null ? renamedTitle : "Basket") + (this.isAutoFrame ? " (Auto) " : " ") + currentBasketName;
        this.setTitle(newTitle);
    }

    /**
     * Grows the window by one tab height when the tab strip appears and shrinks it by the same
     * amount when it goes, e.g. 700 high with 25-pixel tabs gives 725, so the view area keeps its
     * height.
     */
    private void resizeForTabs(boolean added) {
        Dimension currentSize = this.getSize();
        int currentHeight = currentSize.height;
        int currentWidth = currentSize.width;
        int tabHeight = this.tabbedViewContainer.getTabHeight();
        currentHeight += added ? tabHeight : -tabHeight;
        this.setSize(currentWidth, currentHeight);
    }

    public void setAutoFrame(boolean isAutoFrame) {
        this.isAutoFrame = isAutoFrame;
    }

    public void setDefaultTableLayout() {
        this.basketView.setDefaultTableLayout();
    }

    public void setStatus(int status) {
    }

    public void showManageBasketsDialog() {
        Object currentBasketName = null;
        NBasketManagementDialog dialog = new NBasketManagementDialog(this, (String) currentBasketName);
    }

    /**
     * Called when the selected tab changes; re-points basketView at the new tab and refreshes the
     * title.
     */
    public void stateChanged(ChangeEvent changeEvent) {
        this.setBasketViewPrivate((NBasketView) this.tabbedViewContainer.getSelectedView());
        this.resetTitle();
    }

    /**
     * Only the hide case re-points basketView; in both cases the window is resized for the tab
     * strip.
     */
    public void tabbedPaneExistenceChanged(boolean showing) {
        this.resizeForTabs(showing);
        if (!showing) {
            this.setBasketViewPrivate((NBasketView) this.tabbedViewContainer.getSelectedView());
            this.resetTitle();
        }

    }

    public void toggleToolBar() {
        this.basketView.toggleToolBar();
    }

    public void updateTitle() {
        this.resetTitle();
    }

    public void windowActivated(WindowEvent e) {
    }

    public void windowClosed(WindowEvent e) {
    }

    /**
     * Posts a ClosedWindow event for this frame; removeCurrentBasket also calls this directly with
     * a null event.
     */
    public void windowClosing(WindowEvent e) {
        ClosedWindowEvent cWindowEvent = new ClosedWindowEvent(this, this);
        EventRegistry.postEvent("ClosedWindow", cWindowEvent);
    }

    public void windowDeactivated(WindowEvent e) {
    }

    public void windowDeiconified(WindowEvent e) {
    }

    public void windowIconified(WindowEvent e) {
    }

    public void windowOpened(WindowEvent e) {
    }

    public void setActiveSymbol(String subscribeStr) {
        if (this.basketView != null) {
            this.basketView.setActiveSymbol(subscribeStr);
        }

    }

    /**
     * Null when no basket view is current.
     */
    public List<String> getActiveSymbolList() {
        return this.basketView == null ? null : this.basketView.getActiveSymbolList();
    }

    public NBasketView getNBasketView() {
        return this.basketView;
    }

    /**
     * Null when no view has that name or the view found is not a basket view.
     */
    public NBasketView getNBasketView(String findBasketName) {
        View view = this.tabbedViewContainer.getViewNamed(findBasketName);
        return view instanceof NBasketView ? (NBasketView) view : null;
    }

    /**
     * With createNew a new uniquely named tab receives the symbols; otherwise the current basket
     * is emptied and renamed uniquely, and the symbols go into it. Either way they end up in
     * basketView.
     */
    public void addSymbolEntries(final List<String> pipedStringList, boolean createNew, String basketName) {
        if (createNew) {
            // A full tab bar stops here, and the limit message has already been shown.
            if (!this.addNewBasket((NBasketData) null, basketName)) {
                return;
            }
        } else {
            String uniqueBaseketName = this.getUniqueNewBasketName(basketName);
            this.basketView.getBasketTableModel().removeAllEntries();
            this.basketView.setName(uniqueBaseketName);
            this.basketView.setCurrentBasketName(uniqueBaseketName);
        }

        this.basketView.addSymbolEntries(pipedStringList);
    }

    /**
     * Copies column settings to every basket table except the source view, compared by identity;
     * false is passed through to each table's setter.
     */
    public void setCurrentFieldPropertiesToAllViews(String viewID, Properties columnProps, NBasketView excludeSourceView) {
        List views = this.tabbedViewContainer.getViews();
        Iterator viewIterator = views.iterator();

        while (viewIterator.hasNext()) {
            View view = (View) viewIterator.next();
            if (view != excludeSourceView) {
                NBasketView setBasketView = (NBasketView) view;
                NBasketTable basketTable = setBasketView.getBasketTable();
                basketTable.setCurrentFieldProperties(viewID, columnProps, false);
            }
        }

    }

    /**
     * Null when there is no current view; callers pass it on to new views as is.
     */
    private Properties getCurrentFieldProperties() {
        return this.basketView != null ? this.basketView.getCurrentFieldProperties() : null;
    }

    /**
     * Ends any cell edit in the current table before baskets are added, loaded or copied.
     */
    private void stopEditingCurrentBasket() {
        NBasketView currentBasketView = this.getNBasketView();
        if (currentBasketView != null) {
            NBasketTable basketTable = currentBasketView.getBasketTable();
            if (basketTable != null) {
                basketTable.stopEditing();
            }
        }

    }

    /**
     * Appends to the selected tab's basket; does nothing when no tab is selected.
     */
    public void appendCurrentBasket(BasketSettingsData basketSettingsData, boolean isSavedBasket) {
        NBasketView selectedView = (NBasketView) this.tabbedViewContainer.getSelectedView();
        if (selectedView != null) {
            selectedView.appendBasket(basketSettingsData, isSavedBasket);
        }

    }

    /**
     * Only basic cycle events reach the selected view, and only if that view is linked for
     * incoming cycles.
     */
    public void changeSymbol(String symbol, CycleEventManager.CycleWindowEvent event) {
        if (event != null && event.isBasicCycleType()) {
            final NBasketView selectedView = (NBasketView) this.tabbedViewContainer.getSelectedView();
            if (selectedView != null && selectedView.isCycleInLinked()) {
                // ignore cycle events coming from this frame or from basket views
                if (event.getSource() != this && !event.getSource().getClass().getSimpleName().contains("NBasketView")) {
                    // Handling is queued on the Swing event thread rather than run in the caller's
                    // thread.
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            selectedView.handleCycleInEvent(event);
                        }
                    });
                }

            }
        }
    }

    static {
        LAYOUT_ID = "NeoBasket";
        // Default width and height are passed through ScaleUtil, while getMinimumSize returns
        // fixed values.
        DEFAULT_FRAME_WIDTH = ScaleUtil.deriveSize(960);
        DEFAULT_FRAME_HEIGHT = ScaleUtil.deriveSize(700);
        theStringBundle = ResourceManager.getResourceHandler(IdeaLinkBundle.class, IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
        // Messages for the tab-limit dialog and the close-basket confirm are read once from the
        // resource bundle when the class loads.
        MAX_TABS_REACHED_MSG = theStringBundle.getString("BF_MaxTabsReached");
        CLOSE_BASKET_STRING = theStringBundle.getString("BF_CloseBasket");
    }

    /**
     * A listener that responds to changes in the global defaults for order entry, resetting the reference IDs
     * and updating the summary currency of every basket view.
     */
    private class GlobalPrefsChangedListener extends EREventListener {
        public GlobalPrefsChangedListener(Object target) {
            super(target);
        }

        /**
         * Reacts only to service-changed events whose service is the exact string
         * "global.defaults.changed"; other services are ignored. The refresh runs later on the
         * Swing event thread, resetting reference IDs before the views are updated.
         */
        public void doEvent(EventObject event) {
            if (event instanceof OEServiceChangedEvent) {
                OEServiceChangedEvent oeEvent = (OEServiceChangedEvent) event;
                Object service = oeEvent.getService();
                if (service instanceof String && ((String) service).equals("global.defaults.changed")) {
                    SwingUtilities.invokeLater(() -> {
                        NBasketEntryOEDefaultsUtil.resetRefIDList();
                        this.defaultCurrencyChange();
                    });
                }
            }

        }

        /**
         * Refreshes the summary currency selection of every open basket view, not only the current
         * one.
         */
        private void defaultCurrencyChange() {
            List views = NBasketFrame.this.tabbedViewContainer.getViews();
            Iterator viewIterator = views.iterator();

            while (viewIterator.hasNext()) {
                View view = (View) viewIterator.next();
                NBasketView currentBasketView = (NBasketView) view;
                currentBasketView.setSelectedItemSummaryCurrency();
            }

        }
    }
}
