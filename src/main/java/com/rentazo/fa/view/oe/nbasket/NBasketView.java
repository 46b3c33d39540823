/*
 * Builds and drives the Swing screen for one order basket, which has a toolbar, a "Stage Basket
 * Orders" section around the basket explorer, and an "Execute Basket Orders" section with the size
 * multiplier, a clear/close-after-send option and the execute buttons. The constructor creates the
 * explorer view, then the top view that wraps it, then lays everything out, then listens to the
 * table model so the row count label follows every model change. Row-editing actions stop any cell
 * edit on the table before changing rows, then refresh whether the execute-selected button shows.
 * Saving, renaming and deleting go through the shared BasketStore main store, keyed by the basket
 * name held in the read-only name field. Loading clears the table first, while appending merges
 * into it. Static flags read from system properties decide which extra execute buttons and whether
 * the cycle-in link button are placed at all.
 */
package com.rentazo.fa.view.oe.nbasket;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.basket.BasketConstants;
import com.rentazo.fa.data.oe.basket.BasketData;
import com.rentazo.fa.data.oe.basket.BasketEntry;
import com.rentazo.fa.data.oe.basket.BasketSettingsData;
import com.rentazo.fa.data.oe.basket.BasketStore;
import com.rentazo.fa.event.CycleEventManager;
import com.rentazo.fa.printing.NPrintable;
import com.rentazo.fa.printing.PDFPrint;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.resources.oe.nbasket.NBasketBundle;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.ImageUtil;
import com.rentazo.fa.view.LinkButton;
import com.rentazo.fa.view.MainFrame;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.common.ui.NColoredButton;
import com.rentazo.fa.view.common.ui.NSwingUtils;
import com.rentazo.fa.view.common.ui.SettingsDialog;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.laf.LAFTheme;
import com.rentazo.fa.view.oe.ColumnFieldsParentViewGlassPanel;
import com.rentazo.fa.view.oe.OEFieldsView;
import com.rentazo.fa.view.oe.nbasket.action.NBasketAction;
import com.rentazo.fa.view.oe.nbasket.action.NBasketActionAddEntry;
import com.rentazo.fa.view.oe.nbasket.action.NBasketActionChangeName;
import com.rentazo.fa.view.oe.nbasket.action.NBasketActionClose;
import com.rentazo.fa.view.oe.nbasket.action.NBasketActionCopyCurrent;
import com.rentazo.fa.view.oe.nbasket.action.NBasketActionEditOrderValues;
import com.rentazo.fa.view.oe.nbasket.action.NBasketActionExecute;
import com.rentazo.fa.view.oe.nbasket.action.NBasketActionLoadFile;
import com.rentazo.fa.view.oe.nbasket.action.NBasketActionLoadSavedBasket;
import com.rentazo.fa.view.oe.nbasket.action.NBasketActionLoadSymbolList;
import com.rentazo.fa.view.oe.nbasket.action.NBasketActionNewEmptyBasket;
import com.rentazo.fa.view.oe.nbasket.action.NBasketActionRemoveEntry;
import com.rentazo.fa.view.oe.nbasket.action.NBasketActionSave;
import com.rentazo.fa.view.oe.nbasket.action.NBasketActionSaveAs;
import com.rentazo.fa.view.oe.nbasket.prefs.NBasketPrefs;
import com.rentazo.fa.view.oe.nbasket.values.NBasketEditValuesDialog;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.fa.view.tm.toolbar.GridButton;
import com.rentazo.fa.view.toolbar.BasicShelfButton;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.ScaleUtil;
import com.rentazo.util.StringOut;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A View for one basket tab, which can also print its table through NPrintable; most execution
 * state is delegated to the inner ExecuteOrdersActionPanel and all row data to the explorer's
 * NBasketTable.
 */
public class NBasketView extends View
        implements NPrintable
{
    /**
     * Starts false; when true, the staging bar lays out the filter component and the "Execute
     * Orders Showing" panel is added to the execute section.
     */
    private static boolean showFilterFields             = false;
    /**
     * Boolean.getBoolean is true only when the system property "showExecuteButtons" equals "true",
     * ignoring case; it gates the "Execute Selected Orders" panel.
     */
    private static boolean showSelectedFilterFields     = Boolean.getBoolean("showExecuteButtons");
    /**
     * Read from the system property "enableBasketCycleInButton"; when false, the cycle link button
     * is never added, cycle-in events are ignored and isCycleInLinked reports false.
     */
    private static boolean enabledCycleInButton    = Boolean.getBoolean("enableBasketCycleInButton"); //no button by default

    /**
     * Supplies the tool definitions that addToolbar loads under the key "oebToolBar".
     */
    private static final ResourceHandler toolbarResourceHandler = ResourceManager.getResourceHandler(NBasketBundle.class,
            IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier()); 

    /**
     * Prompt and error texts for the name dialog, read once from NBasketFrame's bundle when the
     * class is initialised.
     */
    private static final String BASKET_NAME_PROMPT_MSG = NBasketFrame.theStringBundle.getString("BF_BasketNamePrompt");
    private static final String BASKET_NAME_PROMPT_TITLE = NBasketFrame.theStringBundle.getString("BF_BasketNamePromptTitle");
    private static final String BASKET_EXISTS_MSG = NBasketFrame.theStringBundle.getString("BF_BasketExists");
    private static final String BASKET_NO_NAME_MSG = NBasketFrame.theStringBundle.getString("BF_BasketNoName");

    private static final String STAGE_BASKET_ORDERS_TITLE = "Stage Basket Orders"; 
    private static final String EXECUTE_BASKET_ORDERS_TITLE = "Execute Basket Orders";
    private static final String NEW_LOAD_BASKET_STR = "New / Load  Basket ";
    private static final String BASKET_NAME = "Basket Name:";
    private static final String RENAME_BASKET = "Rename Basket";

    /**
     * Passed as the key prefix to the explorer's save/load calls and as the initial text of
     * created buttons.
     */
    private static final String EMPTY_STRING = "";

    /**
     * Suffixes added to the layout name, so a layout named "Basket1" stores "Basket1TBVisible" and
     * "Basket1HideTools".
     */
    private static final String TOOLBAR_VISIBLE_STRING      = "TBVisible";
    private static final String HIDE_TOOLS_LID              = "HideTools";

    /**
     * Key under which the column field properties are stored, and the default tab of the field
     * selector dialog.
     */
    private static final String viewID = "basket";

    private static final Logger log = LoggerFactory.getLogger(NBasketView.class);
    private final NBasketFrame parentFrame;
    private final NBasketExplorerView basketExplorerView;
    private final NBasketTopView basketTopView;
    /**
     * The single source of the basket name; it is not editable, so it changes only through
     * setCurrentBasketName or the staging bar's constructor.
     */
    private final JTextField basketNameTF = new JTextField();
    private final JLabel rowCountField = new JLabel();

    private final JPanel mainPanel = new JPanel(new BorderLayout());

    /**
     * Its linked value is read by isCycleInLinked, where zero means unlinked.
     */
    private LinkButton cycleLinkButton = new LinkButton(null);
    private StageOrdersToolBarPanel stageOrdersActionPanel = null;
    private ExecuteOrdersActionPanel executeOrdersActionPanel = null;
    private NBasketSummaryPanel selectedItemsSummaryPanel = null;
    private final CellConstraints cell = new CellConstraints();
    private boolean isInitialView = false;
    /**
     * May be null, in which case getViewFont falls back to the theme font.
     */
    private NBasketPrefs basketPrefs = null;

    /**
     * Order matters: the top view needs the explorer view, addComponents needs the explorer's
     * table, and the row count listener is attached only once that table exists.
     */
    public NBasketView(NBasketFrame parentFrame, NBasketPrefs prefs)
    {
        this.parentFrame = parentFrame;
        basketPrefs = prefs;
        basketExplorerView = new NBasketExplorerView(parentFrame);
        basketTopView = new NBasketTopView(basketExplorerView);
        addComponents();
        final NBasketTableModel model = getBasketTableModel();
        model.addTableModelListener(e -> updateRowCount());
    }

    /**
     * Applies the current view font to this whole component tree, then to the table and the
     * toolbar, which keep their own font handling.
     */
    private void updateFont()
    {
        changeFont(this, getViewFont());
        getBasketTable().setTableFont(getViewFont());
        toolBar.updateFont();
    }

    /**
     * Stores the new prefs before refreshing, so that getViewFont in updateFont reads the new
     * font; the execute panel re-reads its clear/close checkbox state from them.
     */
    public void preferencesChanged(NBasketPrefs basketPrefs)
    {
        this.basketPrefs = basketPrefs;
        executeOrdersActionPanel.preferencesChanged(basketPrefs);
        updateFont();
    }

    /**
     * Each child is checked for null before cleanup.
     */
    @Override
	public void cleanup()
    {
        if (basketExplorerView != null)
        {
            basketExplorerView.cleanup();
        }
        if (basketTopView != null)
        {
            basketTopView.cleanup();
        }
        if (executeOrdersActionPanel != null)
        {
            executeOrdersActionPanel.cleanup();
        }
        if (selectedItemsSummaryPanel != null)
        {
            selectedItemsSummaryPanel.cleanup();
        }
    }

    /**
     * Called from the model listener on every table model event, so the "Rows:" label always shows
     * the model's current row count.
     */
    private void updateRowCount()
    {
        final NBasketTableModel model = getBasketTableModel();
        final int rows = model.getRowCount();
        rowCountField.setText(Integer.toString(rows));
    }
   
    /**
     * Returns null when the explorer has no table panel; the row actions below check for that, but
     * several other methods do not.
     */
    public NBasketTable getBasketTable()
    {
        if (basketExplorerView.getBasketTablePanel() != null)
        {
            return basketExplorerView.getBasketTablePanel().getBlotterTable();
        }
        return null;
    }

    public NBasketTableModel getBasketTableModel()
    {
        NBasketTableModel model = null;
        final NBasketTable table = getBasketTable();
        if (table != null)
        {
            model = table.getModel();
        }
        return model;
    }

    /**
     * A name set through setName wins; otherwise the text field's value is used.
     */
    @Override
	public String getName()
    {
        return super.getName() != null ? super.getName()
                : getCurrentBasketName();
    }

    public boolean isInitialView()
    {
        return isInitialView;
    }

    public void setInitialView(boolean isInitialView)
    {
        this.isInitialView = isInitialView;
    }

    /**
     * Per-basket prefs take priority over the look-and-feel theme font.
     */
    private Font getViewFont()
    {
        if (basketPrefs != null)
        {
            return basketPrefs.getViewFont();
        }
        else
        {
            return LAFSettings.getThemeFont();
        }
    }

    /**
     * The staging panel must be built first because its constructor writes the initial basket name
     * into basketNameTF, and the execute panel must exist before the summary panel, which receives
     * its second warning label. Staging takes the growing middle row and execution sits below at
     * its natural height, each inset by 5dlu on both sides.
     */
    private void addComponents()
    {
        stageOrdersActionPanel = new StageOrdersToolBarPanel(basketTopView);
        executeOrdersActionPanel = new ExecuteOrdersActionPanel(basketPrefs);
        selectedItemsSummaryPanel = new NBasketSummaryPanel(getBasketTable(), executeOrdersActionPanel.getWarningLabel2());

        final JPanel stageMainPanel = new JPanel(new FormLayout("5dlu, fill:default:grow, 5dlu"
                , "2dlu, default, 5dlu, fill:default:grow, 3dlu"));
        stageMainPanel.add(stageOrdersActionPanel, cell.xy(2, 2));
        stageMainPanel.add(basketExplorerView, cell.xy(2, 4));
        stageMainPanel.setBorder(ViewDefaults.getTitleBorder(STAGE_BASKET_ORDERS_TITLE, 2));

        // Summary on the left at its natural width, execute controls filling the rest, with a 1dlu
        // gap.
        final JPanel executePanel = new JPanel(new FormLayout("default, 1dlu, fill:default:grow", "fill:default:grow"));
        executePanel.add(selectedItemsSummaryPanel, cell.xy(1, 1));
        executePanel.add(executeOrdersActionPanel, cell.xy(3, 1));

        final JPanel panel = new JPanel(new FormLayout("5dlu, fill:default:grow, 5dlu"
                , "8dlu, fill:default:grow, 8dlu, default, 8dlu"));
        panel.add(stageMainPanel, cell.xy(2, 2));
        panel.add(executePanel, cell.xy(2, 4));

        mainPanel.add(panel, BorderLayout.CENTER);
        setLayout(new BorderLayout());
        add(mainPanel, BorderLayout.CENTER);
        addToolbar();
        changeFont(getViewFont());

        final NBasketTable basketTable = getBasketTable(); 
        // Any selection change re-evaluates whether the execute-selected button should show.
        basketTable.addSelectionChangedListener(e -> updateStateExecuteSelected());
    }

    /**
     * stopEditing commits a pending cell edit first, so the edit is not lost or written to a
     * shifted row.
     */
    public void doActionAddEmptyEntry(boolean makeRowVisible)
    {
        final NBasketTable table = getBasketTable(); 
        if (table != null)
        {
            table.stopEditing();
            table.addEmptyEntry(makeRowVisible, true);
            updateStateExecuteSelected();
        }
    }

    /**
     * When removal leaves no entries, one blank entry is added back so the table is never left
     * without a row to type into.
     */
    public void doActionRemoveSelectedEntries()
    {
        final NBasketTable table = getBasketTable(); 
        if (table != null)
        {
            table.stopEditing();
            table.removeSelectedRows();
            if (table.getEntryCount() == 0)
            {
                table.addEmptyEntry(true, false);
            }
            updateStateExecuteSelected();
        }
    }

    /**
     * Rows are copied before they are removed, so the clipboard holds the cut rows; as with
     * removal, an empty table gets one blank entry back.
     */
    public void doActionCutRows()
    {
        final NBasketTable table = getBasketTable(); 
        if (table != null)
        {
            table.stopEditing();
            table.copyRowsAction();
            table.removeSelectedRows();
            if (table.getEntryCount() == 0)
            {
                table.addEmptyEntry(true, false);
            }
            updateStateExecuteSelected();
        }
    }

    public void doActionCopyRows()
    {
        final NBasketTable table = getBasketTable(); 
        if (table != null)
        {
            table.stopEditing();
            table.copyRowsAction();
            updateStateExecuteSelected();
        }
    }

    public void doActionPasteRows()
    {
        final NBasketTable table = getBasketTable(); 
        if (table != null)
        {
            table.stopEditing();
            table.pasteRowsAction();
            updateStateExecuteSelected();
        }
    }

    public void doActionRefreshAccounts()
    {
        basketExplorerView.refreshAccounts();
    }

    /**
     * Refuses to open the dialog when the generated entry list has no non-empty entries, showing a
     * warning instead. A wait cursor is shown while the dialog is constructed, and afterwards the
     * model is told the current size multiplier again so sizes are recomputed from any edited
     * values.
     */
    public void doActionEditOrderValues()
    {
        final NBasketTable basketTable = getBasketTable(); 
        if (basketTable != null)
        {
            basketTable.stopEditing();
            if (basketTable.generateBasketEntryList().sizeNonEmptyEntries() == 0)
            {
               JOptionPane.showMessageDialog(parentFrame.getFrame(), NBasketEditValuesDialog.NO_VALID_ENTRIES_STRING, NBasketEditValuesDialog.TITLE, JOptionPane.WARNING_MESSAGE);
               return;
            }
            parentFrame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            new NBasketEditValuesDialog(parentFrame, basketTable, basketNameTF.getText());
            parentFrame.setCursor(Cursor.getDefaultCursor());
            basketTable.getModel().orderSizeMultiplierChanged(getOrderSizeMultiplier());
        }
    }

    public void doActionInvertAllOrderSides()
    {
        final NBasketTable basketTable = getBasketTable(); 
        if (basketTable != null)
        {
            basketTable.stopEditing();
            basketTable.invertAllOrderSides();
        }
    }

    public void doActionSaveBasket()
    {
        saveBasket();
    }

    /**
     * The same flow as rename, but with isRename false, so a basket saved under the previous name
     * stays in the store.
     */
    public boolean doActionSaveBasketAs()
    {
        return doActionChangeCurrentBasketName(false);
    }

    /**
     * Loops until the user picks a usable name or cancels. Returns true only when the basket was
     * saved under the chosen name. The view keeps the new name even if the save fails. Null from
     * the prompt means cancel and ends with false; an empty name shows a message and asks again.
     */
    public boolean doActionChangeCurrentBasketName(boolean isRename)
    {
        boolean saved = false;
        final NBasketView currentView = this;
        // Captured once, so every prompt defaults to the name at entry and a rename deletes
        // exactly that stored basket.
        final String currentBasketName = currentView.getName();
        

        boolean done = false;
        final NBasketTable basketTable = getBasketTable();
        if (basketTable != null)
        {
            basketTable.stopEditing();
        }
        // Example: current name "B1", user types "B2" which already exists. Yes keeps changeName
        // true, so the basket is saved as "B2" and, for a rename, "B1" is deleted. No asks again,
        // and Cancel or closing the dialog returns false.
        while (!done)
        {
            boolean changeName = true;
            //get the name
            final String newBasketName = (String) JOptionPane.showInputDialog(parentFrame.getFrame(),
                    BASKET_NAME_PROMPT_MSG, BASKET_NAME_PROMPT_TITLE, JOptionPane.QUESTION_MESSAGE,
                    null, null, currentBasketName);
            if (newBasketName != null)
            {
                //The basket name is not empty
                if (newBasketName.length() > 0)
                {
                    // Compared ignoring case, so "b1" for a basket named "B1" skips the overwrite
                    // question and is treated as the same name, so a rename deletes nothing.
                    final boolean sameName = newBasketName.equalsIgnoreCase(currentBasketName);
                    //If the basket name already exists and it's not the same as current, give the user options
                    if (parentFrame.basketExists(newBasketName) && !sameName)
                    {
                        //Get option here
                        final int optionChosen = JOptionPane.showConfirmDialog(parentFrame.getFrame(), BASKET_EXISTS_MSG);
                        //No - keep the name unchanged and ask again
                        if (optionChosen == JOptionPane.NO_OPTION)
                        {

                            changeName = false;
                        }
                        //The cancel button - exit this method
                        else if (optionChosen == JOptionPane.CANCEL_OPTION ||
                                optionChosen == JOptionPane.CLOSED_OPTION)
                        {
                            done = true;
                            changeName = false;
                        }
                    }
                    if (changeName)
                    {
                        //Apply the new name and save the basket under it
                        currentView.setCurrentBasketName(newBasketName);
                        final boolean basketSaved = saveBasket();
                        if (isRename && !sameName && basketSaved)
                        {
                            //Here if it is rename action but with new name - save needs to delete old name from disk
                            removeOldName(currentBasketName);
                        }
                        done = true;
                        saved = basketSaved;
                    }
                }
                else
                {
                    JOptionPane.showMessageDialog(parentFrame.getFrame(), BASKET_NO_NAME_MSG);
                }
            }
            else
            {
                done = true;
                saved = false;
            }
        }
        return saved;
    }

    /**
     * Reads the field directly, unlike getName, which prefers the component name.
     */
    public String getCurrentBasketName()
    {
        return basketNameTF.getText();
    }

    /**
     * Updates the field, the component name, the tab label and the frame title. setName runs
     * before the container and frame are refreshed, so anything they read through getName already
     * sees the new value.
     */
    public void setCurrentBasketName(String basketName)
    {
        log.debug("basket name set to: " + basketName);
        basketNameTF.setText(basketName);
        setName(basketName);
        parentFrame.getTabbedViewContainer().updateCurrentViewName();
        parentFrame.resetTitle();
    }

    /**
     * Deletes the stored settings for the given name; nothing happens if the store has no such
     * basket.
     */
    private void removeOldName(String sName)
    {
        final BasketSettingsData settingsData = findSettings(sName);
        if (settingsData != null)
        {
            BasketStore.getMainStore().delete(settingsData);
        }
    }
    /**
     * A null name returns null without querying the store.
     */
    private static BasketSettingsData findSettings(String settingsName)
    {
        BasketSettingsData returnSettings = null;

        if (settingsName != null)
        {
            returnSettings = BasketStore.getMainStore().get(settingsName);
        }
        return returnSettings;
    }

    /**
     * The separators are 10 pixels high and their width is scaled for the display. The resource
     * tools sit between the New/Load button and the right-hand group of copy, save, save-as and
     * close buttons.
     */
    private void addToolbar()
    {
        final NBasketToolBar toolBar = new NBasketToolBar(this);


        toolBar.addSeparator(new Dimension(ScaleUtil.deriveSize(10), 10));
        toolBar.add(initNewLoadBasketButton());
        toolBar.addSeparator(new Dimension(ScaleUtil.deriveSize(10), 10));
        toolBar.addResourceTools(toolbarResourceHandler, "oebToolBar");
        toolBar.setFloatable(false);
        
        final JButton copyButton = createButton("copyBasketBtn",
                new NBasketActionCopyCurrent(this), true);
        final JButton saveButton = createButton("saveBasketBtn",
                new NBasketActionSave(this), true);
        final JButton saveAsButton = createButton("saveBasketAsBtn",
                new NBasketActionSaveAs(this), true);
        final JButton closeButton = createButton("closeBasketBtn",
                new NBasketActionClose(this), true);
        
        final JLabel spaceLabel = new JLabel(" ");
        spaceLabel.setMinimumSize(new Dimension(ScaleUtil.deriveSize(10), 10));
        spaceLabel.setPreferredSize(new Dimension(ScaleUtil.deriveSize(100), 10));

        // Four buttons in the even columns 2 to 8, separated by 5dlu, then a spacer label that
        // prefers a scaled 100-pixel width but can shrink to 10.
        final JPanel rpanel = new JPanel(new FormLayout("5dlu, default, 5dlu, default, 5dlu, default, 5dlu, default, 5dlu, default", "fill:default"));
        
        rpanel.add(copyButton, cell.xy(2, 1));
        rpanel.add(saveButton, cell.xy(4, 1));
        rpanel.add(saveAsButton, cell.xy(6, 1));
        rpanel.add(closeButton, cell.xy(8, 1));
        rpanel.add(spaceLabel, cell.xy(10, 1));
        
        toolBar.addRight(rpanel);
        setToolBar(toolBar);
        add(toolBar,BorderLayout.NORTH);
        toolBar.updateFont();
    }

    /**
     * Builds a button with a down arrow after its text that opens a menu of new, copy, load symbol
     * list, load saved and load file. The menu items act on the frame, whereas the toolbar copy
     * button acts on this view.
     */
    private JButton initNewLoadBasketButton()
    {
        final JMenuItem newBasketMenuItem = new JMenuItem(new NBasketActionNewEmptyBasket(parentFrame));
        final JMenuItem copyCurrentBasketMenuItem = new JMenuItem(new NBasketActionCopyCurrent(parentFrame));
        final JMenuItem loadQWListMenuItem = new JMenuItem(new NBasketActionLoadSymbolList(parentFrame));
        final JMenuItem loadFileMenuItem = new JMenuItem(new NBasketActionLoadFile(parentFrame));
        final JMenuItem loadSavedMenuItem = new JMenuItem(new NBasketActionLoadSavedBasket(parentFrame));

        final JPopupMenu popupMenu = new JPopupMenu();
        popupMenu.add(newBasketMenuItem);
        popupMenu.add(copyCurrentBasketMenuItem);
        popupMenu.add(loadQWListMenuItem);
        popupMenu.add(loadSavedMenuItem);
        popupMenu.add(loadFileMenuItem);
        final Icon downIcon = ImageUtil.loadImageIcon("/com/rentazo/fa/resources/images/SVG/down-arrow.svg", 10);
        final BasicShelfButton newLoadGridBtn = new BasicShelfButton(NEW_LOAD_BASKET_STR, downIcon);
        newLoadGridBtn.getComponent().setName("newLoadMenuItem");
        newLoadGridBtn.setHorizontalTextPosition(SwingConstants.LEADING);
        final JButton buttonComp = newLoadGridBtn.getComponent();
        // Shows the popup at the button's bottom-left corner by using the button height as the y
        // offset.
        buttonComp.addActionListener(e -> popupMenu.show(buttonComp, 0, buttonComp.getHeight()));
        return buttonComp;
    }

    /**
     * Flips the toolbar and records the choice on the frame, so the frame knows the wanted
     * visibility.
     */
    @Override
	public void toggleToolBar()
    {
        final boolean showBar = !toolBar.isVisible();
        toolBar.setVisible(showBar);
        parentFrame.setWantToolBarVisible(showBar);
    }

    @Override
	public boolean isToolBarVisible()
    {
        return toolBar.isVisible();
    }

    public void setDefaultTableLayout()
    {
        basketExplorerView.setDefaultTableLayout();
    }

    /**
     * The lock state is copied only when the parent frame is a MainFrame. A missing visibility key
     * defaults to visible. The hide-tools flag changes only when its key exists: a value that is
     * "true" after trimming and ignoring case hides the tools, and any other value shows them.
     */
    @Override
	public void loadLayout(String name, SettingsData layout)
    {
        final ILFrame frame = getParentILFrame();
        if (frame instanceof MainFrame)
        {
            final MainFrame mainFrame = (MainFrame) frame;
            toolBar.setWindowLayoutLocked(mainFrame.getIsLockedWindow());
        }
        final boolean visible = layout.getBoolean(name + TOOLBAR_VISIBLE_STRING, true);
        toolBar.setVisible(visible);

        final String hideToolsStr = layout.get(name + HIDE_TOOLS_LID);
        if (hideToolsStr != null)
        {
            final boolean hideTools = hideToolsStr.trim().compareToIgnoreCase("true") == 0;
            toolBar.setToolsHidden(hideTools);
        }
        basketExplorerView.loadLayout(name, layout);
    }

    /**
     * Writes the same keys loadLayout reads; hide-tools is stored as the string "true" or "false".
     */
    @Override
	public void saveLayout(String name, SettingsData layout)
    {
        layout.putBoolean(name + TOOLBAR_VISIBLE_STRING, toolBar.isVisible());
        final boolean hideTools = toolBar.isToolsHidden();
        layout.put(name + HIDE_TOOLS_LID, hideTools ? "true": "false");
        basketExplorerView.saveLayout(name, layout);
    }

    /**
     * Creates fresh settings data named after the current basket, records the name under
     * "BasketName" for loadBasket to restore, and lets the explorer fill in the entries. Only if
     * the explorer reports success does the store persist the data and release it from memory. Any
     * Exception or Error is printed and turned into a false result.
     */
    private boolean saveBasket()
    {
        try
        {
            final NBasketTable basketTable = getBasketTable();
            if (basketTable != null)
            {
                basketTable.stopEditing();
            }

            final BasketSettingsData layout = BasketStore.getMainStore().createSettingsData(getCurrentBasketName());
            layout.put("BasketName", getCurrentBasketName());
            final boolean saved = basketExplorerView.saveBasket(EMPTY_STRING, layout);
            if (saved)
            {
                BasketStore.getMainStore().save(layout);
                layout.clearFromMemory();
            }
            
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
            return false;
        }
        catch (Error error)
        {
            error.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Clears the table first so the loaded entries replace the current ones; the name changes only
     * when the settings carry "BasketName". Success means the settings' error code is 0 after the
     * explorer has read them.
     */
    public boolean loadBasket(BasketSettingsData bsd, boolean isSavedBasket)
    {
        clearCurrentBasket();
        final String basketName = bsd.get("BasketName");
        if (basketName != null)
        {
            setCurrentBasketName(basketName);
        }
        basketExplorerView.loadBasket(EMPTY_STRING, bsd, isSavedBasket);
        return (bsd.getErrorCode() == 0);
    }

    /**
     * When the basket is still blank, the incoming basket loads in its place instead of being
     * appended under an empty row; unlike loadBasket, the basket name is left unchanged.
     */
    public void appendBasket(BasketSettingsData bsd, boolean isSavedBasket)
    {
        //If the current basket is still empty, load in its place instead of appending
        if (isFirstBasket())
        {
            clearCurrentBasket();
            basketExplorerView.loadBasket(EMPTY_STRING, bsd, isSavedBasket);
        }
        else
        {
            basketExplorerView.appendBasket(EMPTY_STRING, bsd, isSavedBasket);
        }
    }

    /**
     * True when the model has at most one entry and that entry, if present, has no symbol. For
     * example, a single blank row gives true, while two rows or one row with a symbol give false.
     */
    private boolean isFirstBasket()
    {
        final NBasketTableModel model = getBasketTableModel();

        if (model.getEntryCount() > 1)
        {
            return false;
        }
        final BasketEntry entry = model.getBasketEntryAt(0);
        if (entry != null && entry.hasSymbolString())
        {
            return false;
        }
        return true;
    }

    /**
     * Removes every entry, then invalidate and validate redo the layout for the emptied table.
     */
    private void clearCurrentBasket()
    {
        final NBasketTableModel model = getBasketTableModel();
        model.removeAllEntries();
        invalidate();
        validate();
    }

	/**
	 * Returns null, not an empty list, when there is no model or no selected entry. Entries whose
	 * symbol data or subscribed symbol string is null are skipped, so the list can be shorter than
	 * the selection.
	 */
	public List<String> getActiveSymbolList()
    {
        ArrayList<String> retval = null;
        final NBasketTableModel model = getBasketTableModel();
        if (model != null)
        {
            final BasketEntry[] entryA = model.getCurrentSelectedBaskets();

            if ((entryA != null) && (entryA.length > 0))
            {
                retval = new ArrayList<>(entryA.length);

                for (int ii = 0; ii < entryA.length; ii++)
                {
                    final BasketEntry entry = entryA[ii];
                    final SymbolData sd = (entry == null) ? null : entry.getSymbolDataBlocking();
                    final String sdStr = (sd == null) ? null : sd.getSubscribedSymbolString();
                    if (sdStr != null)
                    {
                        retval.add(sdStr);
                    }
                }
            }
        }
        return retval;
    }

	/**
	 * Only overwrites the symbol of the first row; nothing is done when the model is missing or
	 * has no rows, and no row is added.
	 */
	public void setActiveSymbol(String subscribeStr)
    {
        //Ignore null symbols
        if (subscribeStr == null)
        {
            return;
        }

        //If the table model exists and has entries, put this symbol in the first row
        final NBasketTableModel model = getBasketTableModel();
        if (model != null)
        {
            final int ct = model.getRowCount();
            if (ct > 0)
            {
                final BasketEntry entry = model.getEntryAt(0);
                entry.setAttributeValue(BasketConstants.SYMBOL, subscribeStr);
            }
        }
    }

	/**
	 * Drops a trailing empty row first so the new symbols follow the real entries directly. Then,
	 * for each symbol, it adds an empty entry and writes the symbol into the column found by its
	 * localized header text. Example: rows [AAA, blank] with ["X", "Y"] removes the blank, writes
	 * X at index 1 and Y at index 2. A null or empty list only prints a message.
	 */
	public void addSymbolEntries(List<String> symbolList)
    {
        if ((symbolList != null) && (!symbolList.isEmpty()))
        {
            final NBasketTable basketTable = getBasketTable();
            final NBasketTableModel model = basketTable.getModel();

            //Remove the last empty row if necessary
            int rowCount = model.getRowCount();
            if (rowCount > 0)
            {
                final BasketEntry entry = model.getEntryAt(rowCount - 1);
                if (entry.isEmpty())
                {
                    model.removeEntryAt(rowCount - 1);
                }
            }

            //Add a row for each symbol and fill it
            int row = model.getRowCount();
            final int symbolColumn = basketTable.getColumnModel().getColumnIndex(
                    NBasketFrame.theStringBundle.getString("OEBFB_Symbol"));
            for (String symbol : symbolList)
            {
				basketTable.addEmptyEntry(false, false);
                model.setValueAt(symbol, row, symbolColumn);
                row++;
			}
        }
        else
        {
            StringOut.println("Basket called with null or empty symbol list");
        }
    }

    /**
     * On the first reset, the name is the imported basket name or else the file name, with
     * everything from the last dot removed and made unique by the frame; "orders.csv" becomes a
     * unique form of "orders". On later resets the name changes only when the import file no
     * longer matches the current name.
     */
    public void resetTableName(NBImportBasketTable table, String importFileName, boolean isFirstReset)
    {
        if (isFirstReset)
        {
            String basketName = table.getImportedBasketName();
            if (basketName == null || basketName.length() == 0)
            {
                basketName = importFileName;
            }
            int index = basketName.lastIndexOf('.');
            if (index != -1)
            {
                basketName = basketName.substring(0, index);
            }
            basketName = parentFrame.getUniqueNewBasketName(basketName);
            setCurrentBasketName(basketName);
        }
        else
        {
            String basketName = basketNameTF.getText();
            // For a name such as "orders (2)", the '(' is at index 7 and the prefix checked is
            // "orders", without the space before the bracket.
            int index = basketNameTF.getText().indexOf('(');
            if (index != -1)
            {
                if (!importFileName.startsWith(basketName.substring(0, index - 1)))
                {
                    // Here the file name is applied as given, not passed through
                    // getUniqueNewBasketName as in the branch without a bracket.
                    setCurrentBasketName(importFileName);
                }
            }
            else
            {
                if (!importFileName.equalsIgnoreCase(basketName))
                {
                    setCurrentBasketName(parentFrame.getUniqueNewBasketName(importFileName));
                }
            }
        }
    }

    /**
     * The staging bar shows the basket name field, rename button, row count, edit/add/remove
     * buttons, and optionally the filter and the cycle link button. Its constructor also seeds the
     * initial basket name.
     */
    private class StageOrdersToolBarPanel extends JPanel
    {
        public StageOrdersToolBarPanel(JComponent filter)
        {
            final JLabel basketNameLabel = new JLabel(BASKET_NAME);
            // The generated name is cut at its last ':' and then made unique among the frame's
            // baskets before being shown.
            String basketName = BasketData.generateUniqueBasketName();
            basketName = parentFrame.getUniqueNewBasketName(basketName.substring(0, basketName.lastIndexOf(':')));
            basketNameTF.setText(basketName);
            basketNameTF.setEditable(false);
            basketNameTF.setColumns(16);
            basketNameTF.setBackground(LAFSettings.getToolBarBgColor());

            basketNameTF.setForeground(LAFTheme.blendColor(LAFSettings.getReadOnlyLabelColor(),
                    LAFSettings.getToolBarFgColor(), .6, .4));
            final JButton renameButton = getRenameBasketButton();
            final JLabel rowCountLabel = new JLabel("Rows:");
            rowCountField.setForeground(LAFSettings.getReadOnlyLabelColor());
            final JButton editButton = createButton("editOrderValues",
                    new NBasketActionEditOrderValues(NBasketView.this), false);
            editButton.setHorizontalTextPosition(SwingConstants.LEFT);
            final JButton addButton = createButton("addEntry",
                    new NBasketActionAddEntry(NBasketView.this), false);
            final JButton removeButton = createButton("removeEntry",
                    new NBasketActionRemoveEntry(NBasketView.this), false);

            // Ends with linked value 0, so the view starts unlinked for cycle-in events.
            cycleLinkButton.setLinked(1);
            cycleLinkButton.setLinked(0);

            // With filter fields, the filter component sits between the edit and add buttons;
            // otherwise the row count spans an extra column so the weighted grow columns spread
            // the remaining space.
            if (NBasketView.showFilterFields)
            {
                setLayout(new FormLayout(
                        "0dlu, default, 2dlu, default, 0px, default, 5dlu, default, 2dlu"
                        + ", default, 5dlu:grow, pref, 5dlu:grow, pref, 5dlu:grow, pref"
                        + ", 5dlu, pref, 5dlu, pref, 5dlu, pref, 0dlu"
                        , "fill:default"));
    
                add(basketNameLabel, cell.xy(2, 1));
                add(basketNameTF, cell.xy(4, 1));
                add(renameButton, cell.xy(6, 1));
    
                add(rowCountLabel, cell.xy(8, 1));
                add(rowCountField, cell.xy(10, 1));
    
                add(editButton, cell.xy(12, 1));
    
                add(filter, cell.xy(14, 1));
                add(addButton, cell.xy(16, 1));
                add(removeButton, cell.xy(18, 1));
    
                if (enabledCycleInButton)
                {
                    add(cycleLinkButton.getButton(), cell.xy(20, 1));
                }
            }
            else
            {
                setLayout(new FormLayout(
                        "0dlu, default, 2dlu, default, 0px, default, 5dlu, default, 2dlu"
                        + ", default, 5dlu:grow(40), pref, 5dlu:grow(50), pref, 5dlu, pref"
                        + ", 5dlu, pref, 5dlu, pref, 0dlu"
                        , "fill:default"));
    
                add(basketNameLabel, cell.xy(2, 1));
                add(basketNameTF, cell.xy(4, 1));
                add(renameButton, cell.xy(6, 1));
    
                add(rowCountLabel, cell.xy(8, 1));
                add(rowCountField, cell.xyw(10, 1, 2));
    
                add(editButton, cell.xy(12, 1));
                add(addButton, cell.xy(14, 1));
                add(removeButton, cell.xy(16, 1));
    
                if (enabledCycleInButton)
                {
                    add(cycleLinkButton.getButton(), cell.xy(18, 1));
                }
            }
        }

        /**
         * Icon-only button with a tooltip; its action is created without a reference to this view.
         */
        private JButton getRenameBasketButton()
        {
            final GridButton renameGridBtn = new GridButton(
                NBasketAction.getButtonIcon("images/SVG/gedit.svg")
               );
            renameGridBtn.setTooltip(RENAME_BASKET);
            renameGridBtn.setName("renameMenuItem");
            renameGridBtn.addActionListener(new NBasketActionChangeName());
            return renameGridBtn.getComponent();
        }
    }

    /**
     * The execute-selected panel shows only when at least one row is selected and the
     * showExecuteButtons flag is on.
     */
    public void updateStateExecuteSelected()
    {
        final NBasketTable table = getBasketTable();
        if (table != null)
        {
            final int selectedCount = table.getSelectedCount();
            executeOrdersActionPanel.setExecuteSelectedVisible(selectedCount > 0);
        }
    }

    /**
     * Shows the execute-showing panel only while filtering and only if filter fields are enabled.
     */
    public void updateStateExecuteShowing(boolean isFiltering)
    {
        executeOrdersActionPanel.setExecuteShowingVisible(isFiltering);
    }

    /**
     * Forwards to the multiplier panel so a value typed into its spinner is committed before it is
     * read.
     */
    public void commitSizeMultipler()
    {
        executeOrdersActionPanel.commitSizeMultipler();
    }

    public double getOrderSizeMultiplier()
    {
        return executeOrdersActionPanel.getOrderSizeMultiplier();
    }

    public void setOrderSizeMultiplier(double multiplier)
    {
        executeOrdersActionPanel.setOrderSizeMultiplier(multiplier);
    }

    public boolean isClearCloseAfterSend()
    {
        return executeOrdersActionPanel.isClearCloseAfterSend();
    }

    /**
     * The wave id is not used; only the Execute Basket button is re-enabled.
     */
    public void notifyExecuteDone(String executionWaveId)
    {
        executeOrdersActionPanel.notifyExecuteDone();
    }

    /**
     * Holds the execution controls. Which execute buttons are placed depends on the two static
     * flags, and all three buttons run NBasketActionExecute on the explorer view with different
     * showing/selected flags.
     */
    public class ExecuteOrdersActionPanel extends JPanel
    {
        private NBSizeMultiplierPanel sizeMultiplerPanel;
        private JLabel clearCloseAfterSendLabel = new JLabel("Clear/Close Basket after Send");
        private JCheckBox clearCloseAfterSendCheckBox = new JCheckBox();
        private JLabel warningLabelA = new JLabel(" ");
        private JLabel warningLabelB = new JLabel(" ");
        private NColoredButton executeShowingButton = new NColoredButton("Execute Orders Showing");
        private NColoredButton executeSelectedButton = new NColoredButton("Execute Selected Orders");
        private NColoredButton executeBasketButton = new NColoredButton("      Execute Basket      ");
        private JPanel executeShowingPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
        private JPanel executeSelectedPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
        private JPanel executeBasketPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));

        /**
         * initComponents clears the checkbox, then preferencesChanged sets it from prefs, so prefs
         * must not be null here.
         */
        public ExecuteOrdersActionPanel(NBasketPrefs prefs)
        {
            initComponents();
            preferencesChanged(prefs);
        }

        public void preferencesChanged(NBasketPrefs prefs)
        {
            clearCloseAfterSendCheckBox.setSelected(prefs.isCloseBasketOnSend());
        }

        public void cleanup()
        {
            if (sizeMultiplerPanel != null)
            {
                sizeMultiplerPanel.cleanUp();
            }
        }

        /**
         * Both the caller's condition and the static flag must be true for the panel to appear.
         */
        public void setExecuteShowingVisible(boolean visible)
        {
            executeShowingPanel.setVisible(visible && showFilterFields);
        }

        public void setExecuteSelectedVisible(boolean visible)
        {
            executeSelectedPanel.setVisible(visible && showSelectedFilterFields);
        }

        public void commitSizeMultipler()
        {
            sizeMultiplerPanel.spinnerCommit();
        }

        public double getOrderSizeMultiplier()
        {
            return sizeMultiplerPanel.getSizeMultiplier();
        }
 
        /**
         * Uses warningLabelA; a single space instead of empty text keeps the label's height, so
         * the layout does not jump.
         */
        public void setOrderSizeWarning(boolean warn)
        {
            if (warn)
            {
                warningLabelA.setText("  The total order size for each entry is rounded to the nearest whole number when using a decimal multiplier.");
            }
            else
            {
                warningLabelA.setText(" ");
            }
        }

        public void notifyExecuteDone()
        {
            executeBasketButton.setEnabled(true);
        }

        public boolean isClearCloseAfterSend()
        {
            return clearCloseAfterSendCheckBox.isSelected();
        }

        public void setOrderSizeMultiplier(double value)
        {
            sizeMultiplerPanel.setSizeMultiplier(value);
        }

        /**
         * This label is handed to the summary panel, which writes its own warnings there.
         */
        public JLabel getWarningLabel2()
        {
            return warningLabelB;
        }

        /**
         * The multiplier panel receives the table, which already exists because the explorer view
         * is built before addComponents. The execute-showing and execute-selected panels start
         * hidden and are shown later by the setters above.
         */
        private void initComponents()
        {
            warningLabelA.setForeground( Color.red.brighter());
            warningLabelA.setMinimumSize( new Dimension( 12, 12));
            warningLabelB.setForeground( Color.red.brighter());
            warningLabelB.setMinimumSize( new Dimension( 12, 12));

            sizeMultiplerPanel = new NBSizeMultiplierPanel(getBasketTable(), this);
            clearCloseAfterSendCheckBox.setSelected(false);
            // Clicking the label calls doClick on the checkbox, so it toggles through the normal
            // button path exactly as a direct click would.
            clearCloseAfterSendLabel.addMouseListener(new MouseAdapter()
            {
                @Override
				public void mouseClicked(MouseEvent e)
                {
                    NBasketView.ExecuteOrdersActionPanel.this.clearCloseAfterSendCheckBox.doClick();
                }
            });

            NSwingUtils.setMargin(clearCloseAfterSendCheckBox, new Insets(0, 0, 0, 0));
            // Button padding is scaled to the display: 10 on the top and bottom and 15 on the
            // sides before scaling.
            int tb = ScaleUtil.deriveSize(10);
            int lr = ScaleUtil.deriveSize(15);
            final Insets buttonInsets = new Insets(tb, lr, tb, lr);
            executeBasketButton.setBorderInsets(buttonInsets);
            executeShowingButton.setBorderInsets(buttonInsets);
            executeSelectedButton.setBorderInsets(buttonInsets);
            // The flag pairs are (true, false) for showing, (false, true) for selected and (false,
            // false) for the whole basket.
            executeShowingButton.addActionListener(new NBasketActionExecute(basketExplorerView, true, false));
            executeShowingButton.setToolTipText("Executes only orders showing on screen after filtering");
            executeSelectedButton.addActionListener(new NBasketActionExecute(basketExplorerView, false, true));
            executeSelectedButton.setToolTipText("Executes only orders that are selected on screen");
            executeBasketButton.addActionListener(new NBasketActionExecute(basketExplorerView, false, false));
            executeBasketButton.setToolTipText("Executes all basket orders");
            executeShowingButton.setName("executeShowingBasket");
            executeSelectedButton.setName("executeSelectedBasket");
            executeBasketButton.setName("executeBasket");

            executeBasketPanel.add(executeBasketButton);
            executeSelectedPanel.add(executeSelectedButton);
            executeShowingPanel.add(executeShowingButton);
            Border spacingBorder = BorderFactory.createEmptyBorder(0, ScaleUtil.deriveSize(10), 0, 0);
            executeSelectedPanel.setBorder(spacingBorder);
            executeShowingPanel.setBorder(spacingBorder);
            executeSelectedPanel.setVisible(false);
            executeShowingPanel.setVisible(false);

            // With either flag, extra columns 7 and 8 hold the optional execute panels. Each
            // execute panel spans rows 4 to 6 and is centred, beside the multiplier and checkbox
            // rows; the warning labels span the full width above and below.
            if (showFilterFields || showSelectedFilterFields)
            {
                final FormLayout layout = new FormLayout(
                        "15dlu, right:default, 6dlu, left:default, 20dlu, default, default, default, 5dlu:grow",
                        "3dlu, default, 1dlu, default, 1dlu, default, 1dlu:grow, default, 3dlu");
                setLayout(layout);
                add(warningLabelA, cell.xyw(2, 2, 8));
                add(sizeMultiplerPanel, cell.xy(2, 4));
                // The multiplier panel and its sizeMultiplier component are placed in separate
                // columns, the panel as the label side and the component as the value side.
                add(sizeMultiplerPanel.sizeMultiplier, cell.xy(4, 4));
                add(clearCloseAfterSendLabel, cell.xy(2, 6));
                add(clearCloseAfterSendCheckBox, cell.xy(4, 6));


                add(executeBasketPanel, cell.xywh(6, 4, 1, 3, "c,c"));
            
                if (showFilterFields)
                {
                    add(executeShowingPanel, cell.xywh(7, 4, 1, 3, "c,c"));
                }
            
                if (showSelectedFilterFields)
                {
                    add(executeSelectedPanel, cell.xywh(8, 4, 1, 3, "c,c"));
                }
            
                add(warningLabelB, cell.xyw(2, 8, 8));
            }
            else
            {
                final FormLayout layout = new FormLayout(
                        "15dlu, right:default, 6dlu, left:default, 20dlu, default, 5dlu:grow",
                        "3dlu, default, 1dlu, fill:default, 1dlu, default, 1dlu:grow, default, 3dlu");
                setLayout(layout);

                add(warningLabelA, cell.xyw(2, 2, 6));
                add(sizeMultiplerPanel, cell.xy(2, 4));
                add(sizeMultiplerPanel.sizeMultiplier, cell.xy(4, 4));
                add(clearCloseAfterSendLabel, cell.xy(2, 6));
                add(clearCloseAfterSendCheckBox, cell.xy(4, 6));
                add(executeBasketPanel, cell.xywh(6, 4, 1, 3, "c,c"));
                add(warningLabelB, cell.xyw(2, 8, 6));
            }

            setBorder(ViewDefaults.getTitleBorder(EXECUTE_BASKET_ORDERS_TITLE, 2, 0));
        }
    }

    /**
     * The action supplies the label, and a space is appended after it; toolbar buttons use the
     * toolbar foreground colour and the others the normal button colour.
     */
    private static JButton createButton(String qaName, Action action, boolean isToolbar)
    {
        final GridButton gridButton = new GridButton(EMPTY_STRING);
        final JButton button = gridButton.getComponent();
        button.setAction(action);
        button.setText(button.getText() + " ");
        button.setName(qaName);
        if (isToolbar)
        {
           button.setForeground(LAFSettings.getToolBarFgColor());
        }
        else
        {
           button.setForeground(LAFSettings.getButtonFgColor());
        }
        return button;
    }

	//Basket views have no strategy code.
	public String getStrategyCode()
    {
        return null;
    }

    /**
     * Opens the field selector dialog for the current table; the chosen fields are applied through
     * HandleSelectFields.
     */
    public void doSelectFieldsDialog()
    {
        final HandleSelectFields handler = new HandleSelectFields(getBasketTable());
        handler.doSelectFieldsAction();
    }

    /**
     * Ignored when the properties are null or hold one entry or none; this path passes false where
     * the dialog path passes true.
     */
    public void setCurrentFieldProperties(Properties columnProps)
    {
        if (columnProps != null && columnProps.size() > 1)
        {
            final NBasketTable basketTable = getBasketTable();
            basketTable.setCurrentFieldProperties(viewID, columnProps, false);
        }
    }

    /**
     * Collects the table's current field properties into a new Properties object under viewID.
     */
    public Properties getCurrentFieldProperties()
    {
        final NBasketTable basketTable = getBasketTable();
        return basketTable.getCurrentFieldProperties(viewID, new Properties());
    }

    /**
     * Ties the field selector dialog to one basket table: OK applies the chosen fields to this
     * table and then, through the frame, to all other views.
     */
    private class HandleSelectFields
    {
        NBasketTable basketTable;

        public HandleSelectFields(NBasketTable currentBasketTable)
        {
            this.basketTable = currentBasketTable;
        }

        private void doSelectFieldsAction()
        {
            final OEFieldsView[] viewList = getFieldSelectorTabViews();
            final Properties columnProps = basketTable.getCurrentFieldProperties(viewID, new Properties());
            // Makes the dialog open on the single basket tab.
            columnProps.setProperty("default.tab", viewID);
            final MyColumnFieldsParentView colDefaults = new MyColumnFieldsParentView(viewList, columnProps);
            colDefaults.setTitle("Basket Fields");
            final Window parent = (Window) View.getParentILFrame(basketTable).getFrame();
            
            final SettingsDialog dialog = new SettingsDialog(parent, basketTable, colDefaults);
            dialog.setVisible(true);
        }

        void setCurrentFieldProperties(Properties columnProps)
        {
            basketTable.setCurrentFieldProperties(viewID, columnProps, true);
            parentFrame.setCurrentFieldPropertiesToAllViews(viewID, columnProps, NBasketView.this);
        }

        /**
         * One tab only; its current columns come from the table's default fields and its full
         * choice from all basket fields, both without the row number.
         */
        private OEFieldsView[] getFieldSelectorTabViews()
        {
            final OEFieldsView[] views = new OEFieldsView[1];

            final OEFieldsView basketViewFields = new OEFieldsView()
            {
                @Override
				public String getViewName()
                {
                    return "Basket Fields";
                }

                @Override
				public String getViewID()
                {
                    return viewID;
                }

                @Override
				public Object[] getColumnFields()
                {
                    return basketTable.getDefaultFieldsNoRowNum();
                }

                @Override
				public Object[] getAllColumnFields()
                {
                    return basketTable.getAllBasketFieldsNoRowNum();
                }
            };

            views[0] = basketViewFields;
            return views;
        }

        /**
         * Dispose and cancel do nothing; OK saves the choices into fresh properties, closes, then
         * applies them, so the dialog is gone before the views update.
         */
        class MyColumnFieldsParentView extends ColumnFieldsParentViewGlassPanel
        {
            public MyColumnFieldsParentView(OEFieldsView[] viewList, Properties columnProps)
            {
                super(viewList, View.getParentILFrame(HandleSelectFields.this.basketTable).getFrame(), columnProps);
            }

            @Override
			public void dispose() { }

            @Override
			public void doCancelClicked() { }

            @Override
			public void doOkClicked()
            {
                final Properties props = new Properties();
                saveDefaults(props, viewID);
                close();
                HandleSelectFields.this.setCurrentFieldProperties(props);
            }
        }
    }

    /**
     * Prints only the basket table, in landscape, titled with the current basket name.
     */
    @Override
    public void print(boolean showPreview)
    {
        final List<JTable> tables = new ArrayList<>(2);
        final JTable basketTable = basketExplorerView.getNBasketTable().getTable();
        tables.add(basketTable);
        PDFPrint.instance().printTables(tables, "Basket: " + basketNameTF.getText(), PDFPrint.ORIENTATION.LANDSCAPE, showPreview);
    }

    /**
     * Ignored unless cycle-in is enabled; a non-empty symbol is added as a new row through
     * addSymbolEntries, replacing a trailing empty row.
     */
    public void handleCycleInEvent(CycleEventManager.CycleWindowEvent event)
    {
        if (enabledCycleInButton)
        {
            final String symbol = event.symbol();
            if ((symbol != null) && (symbol.length() > 0))
            {
                List<String> list= new ArrayList<>();
                list.add(symbol);
                addSymbolEntries(list);
            }
        }
    }

    /**
     * Always false when the cycle-in button is disabled; otherwise any non-zero linked value
     * counts as linked.
     */
    public boolean isCycleInLinked()
    {
        if (enabledCycleInButton)
        {
            return (cycleLinkButton.getLinkedValue() != 0);
        }
        return false;
    }

    /**
     * Both methods forward to the summary panel, which was created in addComponents.
     */
    public void setSelectedItemSummaryCurrency()
    {
        selectedItemsSummaryPanel.setDefaultCurrency();
    }

    public void setTabSelected(boolean isSelected)
    {
        selectedItemsSummaryPanel.tabSelected(isSelected);
    }
}
