package com.rentazo.fa.view;

import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.view.common.ui.NPopup;
import com.rentazo.fa.view.common.ui.NSwingUtils;
import com.rentazo.fa.view.common.ui.NTitledBorder;
import com.rentazo.fa.view.gridtable.NGridTable;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.OEAccountTreeView;
import com.rentazo.fa.view.toolbar.selection.AbstractPropertyButton;
import com.rentazo.fa.view.toolbar.selection.AbstractPropertyModel;
import com.rentazo.fa.view.toolbar.selection.DefaultSymbolViewPropertyModel;
import com.rentazo.fa.view.toolbar.selection.LinkedPropertyButton;
import com.rentazo.util.StringOut;

import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Window;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.List;

import javax.swing.ComboBoxEditor;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

/**
 * This is the base class for all views.
 */
public class View extends JComponent implements ColorSchemeFontSettable, Savable, AutoRoll {

    /**
     * Default suffix for the symbol key in layouts, returned by getSymbolLayoutID.
     */
    protected static final String SYMBOL_STRING_LID = "Symbol";

    /**
     * The current color scheme
     */
    private ColorScheme currentColorScheme;

    protected ToolBar toolBar;

    protected MainFrame mainFrame;

    /**
     * Starts at 0, the first preferences tab.
     */
    private int lastSelectedPreferencesTab = 0;

    /**
     * Default constructor
     */
    public View() {
        // Centered flow layout with zero gaps, so children sit flush together.
        setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
        initViewFocusSettings();
    }

    protected void initViewFocusSettings() {
        // Makes the view able to take focus, which setBestFocus falls back to when no toolbar is
        // visible.
        setFocusable(true);
        setRequestFocusEnabled(true);
    }


    /**
     * This method returns the internal frame that is most directly associated with this view. This is useful to
     * retrieve in instances where the view may be nested inside other Swing components. If no parent ILFrame exists,
     * null may be returned.
     */
    @Override
    public ILFrame getParentILFrame() {
        return getParentILFrame(this);
    }

    /**
     * Set MainFrame reference, lastly, call setViewWindowLocked method
     *
     * @param mainFrame
     */
    public void setMainFrame(MainFrame mainFrame) {
        this.mainFrame = mainFrame;
        // mainFrame must be non-null. The lock state is copied once, when the frame is set.
        setViewWindowLocked(this.mainFrame.getIsLockedWindow());
    }

    /**
     * Returns the MainFrame frame
     *
     * @return MainFrame frame
     */
    public MainFrame getMainFrame() {
        return mainFrame;
    }

    /**
     * method to turn on and off swappable behaviour for views if child view need to override. Does nothing by
     * default.
     *
     * @param changeMode
     */
    public void setSwappableChangeMode(boolean changeMode) {
    }

    /**
     * method to set the swappable destination for views if child view need to override. Does nothing by default.
     *
     * @param destDisName
     */
    public void setSwappableDestination(String destDisName) {
    }

    public void setSwappableAccount(String accountName) {
    }

    public void setSwappableSymbol(SymbolData symbolData) {

    }
    /* --------------------------- StaticMethods ---------------------------*/

    /**
     * This method returns the parent frame of a component
     *
     * @param comp
     * @return Frame
     */
    public static Frame getParentFrame(Component comp) {
        Component c;
        if (comp == null) {
            return null;
        }
        if (comp instanceof Frame) {
            return (Frame) comp;
        }

        // not a frame itself, so it must be displayable to have a parent frame
        if (!comp.isDisplayable()) {
            return null;
        }

        c = comp;
        // A displayable component's ancestors are walked until a Frame is found. Null means the
        // chain ended without one.
        while (c != null) {
            if (c instanceof Frame) {
                return (Frame) c;
            }
            c = c.getParent();
        }

        return null;
    }

    /**
     * Returns first parent JDialog or null if it doesn't exist.
     *
     * @param comp the component
     * @return the first parent JDialog
     */
    public static JDialog getParentDialog(Object comp) {
        JDialog possibleDialog;

        if (comp instanceof JDialog) {
            return (JDialog) comp;
        }

        if (comp instanceof Component) {
            Component component = (Component) comp;

            while (component != null) {
                if (component instanceof JDialog) {
                    possibleDialog = (JDialog) component;
                    return possibleDialog;
                }

                component = component.getParent();
            }
        }

        return null;
    }

    /**
     * A convenience method for calling the getParentILFrame(comp, false)
     *
     * @param comp This is the component that should be searched (This must be a java.awt.Component or an
     *             NILParentFrame)
     * @return This method returns the parent ILFrame if one exists. Otherwise, null is returned.
     */
    public static ILFrame getParentILFrame(Object comp) {
        return getParentILFrame(comp, false);
    }

    /**
     * This static method retrieves the parent ILFrame through the component hierarchy.
     *
     * @param comp       This is the component whose ILFrame hierarchy will be searched. comp can be an NILParentFrame or
     *                   a java.awt.Component.
     * @param wantDialog this is an indicators of whether the dialog's own parent should be searched for the ILFrame.
     *                   NOTE: The search for the parent ILFrame will stop when it finds a parent dialog if false.
     * @return This method returns the parent ILFrame if one exists. If not, null is returned.
     */
    public static ILFrame getParentILFrame(Object comp, boolean wantDialog) {
        if (comp instanceof NILParentFrame) {
            // A NILParentFrame answers directly through getIlFrame, without walking its parents.
            return ((NILParentFrame) comp).getIlFrame();
        }

        if (comp instanceof Component) {
            Component c = (Component) comp;
            while (c != null) {
                if (c instanceof NILParentFrame) {
                    return ((NILParentFrame) c).getIlFrame();
                }
                // Unless wantDialog is true, the walk returns null at the first JDialog instead of
                // reaching a frame outside it.
                if (!wantDialog && c instanceof JDialog) {
                    return null; // should stop at dialog
                }
                c = c.getParent();
            }
        }

        return null;
    }

    /**
     * Walks the tree of ancestors looking for the first parent window that has icons set. If none is found, the
     * original container is returned.
     *
     * @param original
     * @return the first ancestor window with icons, or the original container
     */
    public static Container getFirstParentWithAnIcon(Container original) {
        if (original == null) {
            return null;
        }

        Container cont = original;
        while (cont != null) {
            if (cont instanceof Window) {
                Window r = (Window) cont;
                List<Image> imageList = r.getIconImages();
                if (imageList != null && !imageList.isEmpty()) {
                    break;
                }
            }
            cont = cont.getParent();
        }

        // No ancestor window had icons, so the caller gets back the container it passed in.
        if (cont == null) {
            cont = original;
        }

        return cont;
    }

    /**
     * Walks up the hierarchy, skipping over any JOptionPane, and looks for an enclosing JDialog.
     *
     * @param comp
     * @return if it finds a parent JDialog, it will return it. Otherwise, it returns null.
     */
    public static Container findParentContainer(JComponent comp) {
        Container possibleDialog = comp.getParent();

        // When no JDialog is reached the loop ends with null, and null is returned. break keeps
        // the dialog as the result.
        while (possibleDialog != null) {
            if (possibleDialog instanceof JOptionPane) {
                JOptionPane optionPane = (JOptionPane) possibleDialog;
                possibleDialog = optionPane.getParent();
                continue;
            } else if (possibleDialog instanceof JDialog) {
                break;
            }
            possibleDialog = possibleDialog.getParent();
        }

        return possibleDialog;
    }

    /**
     * This method is primarily targeted at AWT component hierarchies.
     *
     * @param comp this is the component whose view hierarchy will be searched.
     * @return this is the first View it encounters walking up the parents; the search stops at a JDialog.
     */
    public static View getFirstParentView(Object comp) {
        if (comp instanceof View) {
            return (View) comp;
        }

        if (comp instanceof Component) {
            Component c = (Component) comp;
            while (c != null) {
                if (c instanceof View) {
                    return (View) c;
                }
                // The component itself is returned if it is a View. Otherwise the walk gives up at
                // the first JDialog.
                if (c instanceof JDialog) {
                    return null; // stop at dialog
                }
                c = c.getParent();
            }
        }

        return null;
    }

    /**
     * This method returns the parent NPopup of a component if one exists.
     *
     * @param comp
     * @return the parent NPopup or null
     */
    public static NPopup getParentPopup(Object comp) {
        if (comp instanceof NPopup) {
            return (NPopup) comp;
        }

        if (comp instanceof Component) {
            Component c = (Component) comp;
            while (c != null) {
                if (c instanceof NPopup) {
                    return (NPopup) c;
                }
                c = c.getParent();
            }
        }

        return null;
    }

    /**
     * Sets the current color scheme; falls back to the theme color scheme if null.
     *
     * @param newCS
     */
    @Override
    public void setCurrentColorScheme(ColorScheme newCS) {
        // ok, if no color scheme is specified then just use the default one
        if (newCS == null) {
            // A null scheme falls back to the theme scheme, so the field is set from the master
            // list instead of left null.
            newCS = ColorSchemeCollection.getMasterList().getThemeColorScheme(true);
        }
        this.currentColorScheme = newCS;
    }

    /**
     * @param newCSString
     */
    public void setCurrentColorScheme(String newCSString) {
        if (newCSString == null || newCSString.length() == 0) {
            // ok, if no color scheme is specified then just use the default one
            currentColorScheme = ColorSchemeCollection.getMasterList().getThemeColorScheme(true);
        } else {
            // get the requested color scheme...
            ColorScheme newCS =
                    ColorSchemeCollection.getMasterList().getColorScheme(newCSString);
            // if the scheme title doesn't yield a valid scheme, just use the
            // default color scheme
            if (newCS == null) {
                // An unknown name falls back to the default scheme, not the theme scheme used for
                // a missing name.
                newCS = ColorSchemeCollection.getMasterList().getDefaultColorScheme();
            }
            // set the color scheme
            this.setCurrentColorScheme(newCS);
        }
    }

    /**
     * Gets the current color scheme attribute of the View object
     *
     * @return The currentColorScheme value
     */
    @Override
    public ColorScheme getCurrentColorScheme() {
        // Resolved lazily, so a view never given a scheme still reports the theme scheme.
        if (currentColorScheme == null) {
            currentColorScheme = ColorSchemeCollection.getMasterList().getThemeColorScheme(true);

        }
        return currentColorScheme;
    }

    /**
     * @param inSymbol
     */
    public void setSymbol(String inSymbol) {
    }

    public SymbolData getSymbolData() {
        return null;
    }

    /**
     * @param e
     */
    public void doKeyEvent(KeyEvent e) {
    }

    public boolean isToolBarVisible() {
        // False when there is no toolbar, so toggleToolBar then calls showToolBar.
        return (toolBar != null && toolBar.isVisible());
    }

    public void toggleToolBar() {
        if (isToolBarVisible()) {
            hideToolBar();
        } else {
            showToolBar();
        }
        // The frame is told the resulting state, read after the toggle.
        if (null != mainFrame) {
            mainFrame.setToolBarVisible(isToolBarVisible());
        }
    }

    /**
     * @param source
     */
    public void toggleToolBar(Object source) {
        // The source is ignored. Unlike toggleToolBar(), this does not check for a missing
        // toolbar, and it does not touch the menu bar or MainFrame.
        toolBar.setVisible(!toolBar.isVisible());
    }

    public void hideToolBar() {
        // Captured before the toolbar is hidden, so the check reflects focus as it was before
        // hiding.
        boolean isFocusOwner = isFocusOwner();

        if (toolBar != null) {
            toolBar.setVisible(false);

            // if the view previously had focus, reset the focus
            if (isFocusOwner) {
                setBestFocus();
            }
        }

        // hide the menu bar as well...
        ILFrame parentFrame = getParentILFrame();
        if (parentFrame != null) {

            JMenuBar menuBar = parentFrame.getJMenuBar();
            if (menuBar != null) {
                menuBar.setVisible(false);
            }
        }
    }

    public void showToolBar() {
        if (toolBar != null) {
            toolBar.setVisible(true);
        }

        // show te menu bar as well...
        ILFrame parentFrame = getParentILFrame();
        if (parentFrame != null) {

            JMenuBar menuBar = parentFrame.getJMenuBar();
            if (menuBar != null) {
                menuBar.setVisible(true);
            }
        }
    }

    /**
     * @return true if the key is an arrow or page up/down key
     */
    public static boolean isArrowKey(KeyEvent e) {
        boolean isArrow = false;
        int keyCode = e.getKeyCode();

        // Page up and page down count as arrow keys here.
        if ((keyCode == KeyEvent.VK_DOWN) || (keyCode == KeyEvent.VK_UP)
                || (keyCode == KeyEvent.VK_RIGHT) || (keyCode == KeyEvent.VK_LEFT)
                || (keyCode == KeyEvent.VK_PAGE_UP) || (keyCode == KeyEvent.VK_PAGE_DOWN)) {
            isArrow = true;
        }
        return isArrow;
    }

    /**
     * @param linkedValue
     */
    public static void setLinkedValue(String layoutPrefix, SettingsData layout, int linkedValue) {
        // The key is the prefix plus "Linked", for example "view1." becomes "view1.Linked".
        layout.putInt(layoutPrefix + "Linked", linkedValue);
    }

    /**
     * A value of 0 means you're not linked to anybody.
     *
     * @return the linked value
     */
    public static int getLinkedValue(String layoutPrefix, SettingsData layout) {
        // A missing key reads as 0, meaning not linked.
        return layout.getInt(layoutPrefix + "Linked", 0);
    }

    public static void setLinkedOut(String layoutPrefix, SettingsData layout, int value) {
        // Stored under the prefix plus ".window.linking.out"; getLinkedOut reads it with a default
        // of 0.
        layout.putInt(layoutPrefix + ".window.linking.out", value);
    }

    public static int getLinkedOut(String layoutPrefix, SettingsData layout) {
        return layout.getInt(layoutPrefix + ".window.linking.out", 0);
    }


    /* --------------------------- Savable ---------------------------*/

    /**
     * Loads layout for ColorScheme, toolbar etc
     *
     * @param name   This is the name of the resource that should be saved to.
     * @param layout This is the layout that the data will be loaded to.
     */
    @Override
    public void loadLayout(String name, SettingsData layout) {
        // set color scheme first
        String schemeName = layout.get(name + "COLOR");

        // Runs first; an absent or empty name selects the theme scheme, an unknown name the
        // default scheme.
        this.setCurrentColorScheme(schemeName);

        View parentView = this;
        ILFrame ilFrame = parentView.getParentILFrame();
        // The lock state is refreshed only when the enclosing ILFrame is a MainFrame. Otherwise
        // the toolbar keeps its current lock.
        if (ilFrame instanceof MainFrame) {
            MainFrame mainFrame = (MainFrame) ilFrame;
            this.setViewWindowLocked(mainFrame.getIsLockedWindow());
        }

        if (this.getToolBar() != null) {
            // only load the toolbar layout if this view asks for it
            if (doLoadToolBarLayout()) {
                this.getToolBar().loadLayout(name + ".toolbar", layout);
            }

            // Legacy fallback for layouts saved before property buttons: it runs only if the
            // toolbar uses property buttons and loading produced none. doLoadToolBarLayout()
            // decides whether the saved symbol is read.
            if (this.getToolBar().isSetupToUsePropertyButtons()) {
                if (this.getToolBar().getPropertyButtonCount() == 0) {
                    this.loadLegacyToolbarLayout(name, layout, this.doLoadToolBarLayout());
                }
            }

        }
    }

    /**
     * Returns if the toolbar layout should be loaded.
     *
     * @return true by default; subclasses may override
     */
    protected boolean doLoadToolBarLayout() {
        return true;
    }

    public void initDefaultsAbstractPropertyButton() {
        if (toolBar != null) {
            if (toolBar.isSetupToUsePropertyButtons() && toolBar.getPropertyButtonCount() == 0) {
                final AbstractPropertyButton newButton = toolBar.createAbstractPropertyButton();

                // Selection and edit mode are applied later on the event thread, after the current
                // call has finished creating the button.
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        newButton.setButtonSelected(true);
                        newButton.setEditMode(true);
                    }
                });
            }

        }

    }

    public void initDefaults() {
        if (toolBar != null) {
            // A button is created only when none exist, so repeated calls do not add duplicates.
            // The default button is linked on with value 1.
            if (toolBar.isSetupToUsePropertyButtons() && toolBar.getPropertyButtonCount() == 0) {
                final LinkedPropertyButton newButton = toolBar.createLegacyLinkedButton();
                newButton.setLinkedOn(true);
                newButton.setLinkedValue(1);

                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        newButton.setButtonSelected(true);
                        newButton.setEditMode(true);
                    }
                });
            }

        }

    }

    public void loadLegacyToolbarLayout(String name, SettingsData layout, boolean readSymbol) {
        AbstractPropertyModel model = getToolBar() != null ? getToolBar().getViewPropertyModel() : null;

        // Reads the toolBar field directly, so callers must ensure a toolbar exists even though
        // the model lookup above tolerates none.
        if (toolBar.isSetupToUsePropertyButtons() && model instanceof DefaultSymbolViewPropertyModel) {
            int linkedValue = View.getLinkedValue(name, layout);
            //Backwards compatability for windows that have not converted
            //to using property buttons.
            if (toolBar.getPropertyButtonCount() == 0) {
                // The key is name plus getSymbolLayoutID(), for example "view1Symbol" by default.
                // Subclasses that override the ID read a different key.
                String newSymbol = layout.get(name + this.getSymbolLayoutID());
                final LinkedPropertyButton newButton = toolBar.createLegacyLinkedButton();
                // Linking is turned on only when the symbol is read and the saved value is
                // nonzero. With value 3 and readSymbol false, the button is unlinked but still
                // stores 3.
                newButton.setLinkedOn(readSymbol && linkedValue != 0);
                newButton.setLinkedValue(linkedValue);

                if (readSymbol) {
                    newButton.setValue("DisText", newSymbol);
                }

                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        newButton.setButtonSelected(true);
                    }
                });
            }
        }
    }

    /**
     * This method is used to retrieve the id used to represent the symbol in the layout
     */
    public String getSymbolLayoutID() {
        return SYMBOL_STRING_LID;
    }

    /**
     * Save layout method for ColorScheme, toolbar etc
     *
     * @param name   This is the name of the resource that should be saved to.
     * @param layout This is the layout resource that the data will be written to.
     */
    @Override
    public void saveLayout(String name, SettingsData layout) {
        // color scheme
        ColorScheme colorScheme = this.getCurrentColorScheme();
        if (colorScheme != null) {
            String schemeName = colorScheme.getTitle();
            if (schemeName != null) {
                // Nothing is written when the scheme or its title is null, so the next load falls
                // back to the theme scheme.
                layout.put(name + colorScheme.getLayoutID(), schemeName);
            }
        }

        // and the toolbar
        if (this.getToolBar() != null) {
            // The toolbar is always saved, even when doLoadToolBarLayout() would stop it from
            // being loaded back.
            this.getToolBar().saveLayout(name + ".toolbar", layout);
        }
    }

    /**
     * this method set layout locked/unlocked, it called from Main Frame
     *
     * @param lockedLayoutMember A boolean value indicates it is locked or not.
     */
    public void setViewWindowLocked(boolean lockedLayoutMember) {
        if (this.toolBar != null) {
            this.toolBar.setWindowLayoutLocked(lockedLayoutMember);
        }
    }

    /* --------------------------- View ---------------------------*/

    /**
     * This method is called to dispose the view
     */
    public void dispose() {
        if (toolBar != null) {
            toolBar.dispose();
        }
    }

    /**
     * cleanup method should be called to clean up resources, close dialogs and remove listeners.
     */
    public void cleanup() {
    }

    /**
     * Paint method to be overridden in subclasses
     *
     * @param g Graphics object
     */
    @Override
    public void paint(Graphics g) {
        super.paint(g);
    }


    @Override
    public void update(Graphics g) {
        // Prints a line on every update call.
        StringOut.println("View.update()");
        super.update(g);
    }

    /**
     * Indicates whether a view contains the specified component.
     *
     * @param inContainer the container to be searched.
     * @param inComponent the component whose membership will be searched.
     * @return this method returns whether a component is contained by an container. The search is recursive.
     */
    public static boolean contains(Container inContainer, Component inComponent) {
        boolean contains = false;
        Component[] components = inContainer.getComponents();

        // Depth-first search that stops at the first match. inContainer itself is never matched,
        // only its descendants.
        for (int i = 0; i < components.length && contains == false; i++) {
            if (inComponent == components[i]) {
                contains = true;
            } else if (components[i] instanceof Container) {
                contains = contains((Container) components[i], inComponent);
            }
        }

        return contains;
    }

    /**
     * Removes a key listener from a root component and all of its sub-components
     *
     * @param inComponent - Top-level component. Any component within may have a key listener.
     * @param cfkl        - Key listener to remove
     */
    public static void removeViewKeyListener(Container inComponent, KeyListener cfkl) {
        Component[] components = inComponent.getComponents();

        for (int i = 0; i < components.length; ++i) {
            components[i].removeKeyListener(cfkl);
            if (components[i] instanceof Container) {
                removeViewKeyListener((Container) components[i], cfkl);
            }
        }
        // Removes the listener from every descendant and then from the root itself.
        inComponent.removeKeyListener(cfkl);
    }

    /**
     * Adds a key listener to a root component and all of its sub-components
     *
     * @param inComponent - Top-level component. Any component within may have a key listener.
     * @param cfkl        - Key listener to add
     */
    public static void addViewKeyListener(Container inComponent, KeyListener cfkl) {
        Component[] components = inComponent.getComponents();

        for (int i = 0; i < components.length; ++i) {
            // Components added later do not receive the listener. Calling this twice registers the
            // listener twice on each component.
            components[i].addKeyListener(cfkl);
            if (components[i] instanceof Container) {
                addViewKeyListener((Container) components[i], cfkl);
            }
        }
        inComponent.addKeyListener(cfkl);
    }

    /**
     * Adds a key listener to a root component and all of its sub-components to a Container except for a particular
     * component.
     *
     * @param inComponent      - Top-level component. Any component within may have a key listener.
     * @param cfkl             - Key listener to add
     * @param excludeComponent - this component and its children get no key listener
     */
    public static void addViewKeyListener(Container inComponent, KeyListener cfkl, Component excludeComponent) {
        // If the root is the excluded component, nothing receives the listener. An excluded child
        // is skipped together with its whole subtree.
        if (inComponent != excludeComponent) {
            Component[] components = inComponent.getComponents();

            for (int i = 0; i < components.length; ++i) {
                Component comp = components[i];
                if (comp != excludeComponent) {
                    comp.addKeyListener(cfkl);
                    if (comp instanceof Container) {
                        addViewKeyListener((Container) comp, cfkl, excludeComponent);
                    }
                }
            }
            inComponent.addKeyListener(cfkl);
        }
    }

    /**
     * This method adds a mouse listener to a root component and all of its sub-components to a Container.
     *
     * @param inComponent  Top-level component.
     * @param mouseAdapter mouse listener
     */
    public static void addViewMouseListener(Container inComponent, MouseListener mouseAdapter) {
        Component[] components = inComponent.getComponents();

        for (int i = 0; i < components.length; i++) {
            // Registers on every descendant and the root. A second call adds the listener a second
            // time.
            components[i].addMouseListener(mouseAdapter);
            if (components[i] instanceof Container) {
                addViewMouseListener((Container) components[i], mouseAdapter);
            }
        }

        inComponent.addMouseListener(mouseAdapter);
    }

    /**
     * The method adds a mouse motion listener to a root component and all of its sub-components to a Container.
     *
     * @param inComponent         Top-level component.
     * @param mouseMotionListener mouse motion listener
     */
    public static void addViewMouseMotionListener(Container inComponent, MouseMotionListener mouseMotionListener) {
        Component[] components = inComponent.getComponents();

        for (int i = 0; i < components.length; i++) {
            // Like addViewMouseListener: children added later are not covered, and repeated calls
            // register again.
            components[i].addMouseMotionListener(mouseMotionListener);
            if (components[i] instanceof Container) {
                addViewMouseMotionListener((Container) components[i], mouseMotionListener);
            }
        }

        inComponent.addMouseMotionListener(mouseMotionListener);
    }

    /**
     * This method adds a drop target to a root component and all of its sub-components to a Container. Each child
     * gets its own drop target instead of using the parent's.
     *
     * @param inComponent        Top-level component.
     * @param dropTargetListener - this parent drop target listener
     */
    public static void setDropTarget(Container inComponent, DropTargetListener dropTargetListener) {
        Component[] components = inComponent.getComponents();

        for (int i = 0; i < components.length; i++) {
            DropTarget dropTarget = new DropTarget(components[i], DnDConstants.ACTION_COPY, dropTargetListener, true);
            components[i].setDropTarget(dropTarget);

            if (components[i] instanceof Container) {
                // Each grandchild's drop target uses the child's DropTarget as its listener, so
                // its events pass through that DropTarget on to dropTargetListener. Every target
                // accepts only copy drops and is created active.
                setDropTarget((Container) components[i], dropTarget);
            }
        }

        DropTarget dropTarget = new DropTarget(inComponent, DnDConstants.ACTION_COPY, dropTargetListener, true);
        inComponent.setDropTarget(dropTarget);
    }

    /**
     * Forwards the key char to the given component and requests focus on it. It's up to the component to decide
     * how/whether to use the key char that we post into it.
     *
     * @param c
     * @param e
     */
    public static void forwardFocusWithKeystroke(Component c, KeyEvent e) {
        // A null event only moves focus without posting a key. Components of any other type are
        // left untouched.
        if (c instanceof SymbolTextField) {
            SymbolTextField field = (SymbolTextField) c;

            if (e != null) {
                field.setTextFieldText(String.valueOf(e.getKeyChar()));
            }

            c.requestFocusInWindow();
        } else if (c instanceof SizeIncrementEditor) {
            SizeIncrementEditor sie = (SizeIncrementEditor) c;

            if (e != null) {
                sie.postKeyEvent(e);
            }

            ((JSpinner.NumberEditor) sie.getEditor()).getTextField().requestFocusInWindow();
        } else if (c instanceof PriceIncrementEditor) {
            PriceIncrementEditor pie = (PriceIncrementEditor) c;

            if (e != null) {
                pie.postKeyEvent(e);
            }

            c.requestFocusInWindow();
        }
    }

    @Override
    public String getWindowName() {
        return null;
    }

    public void commitSymbol() {
    }

    /**
     * set last selected tab in order activate previous selected tab
     *
     * @param lastSelectedPreferencesTab
     */
    public void setLastSelectedPreferencesTab(int lastSelectedPreferencesTab) {
        this.lastSelectedPreferencesTab = lastSelectedPreferencesTab;
    }

    /**
     * @return the last selected preferences tab
     */
    public int getLastSelectedPreferencesTab() {
        return lastSelectedPreferencesTab;
    }

    /**
     * update view title. Each view should override it if necessary
     */
    public void updateTitle() {
        //for override
    }

    public ToolBar getToolBar() {
        return toolBar;
    }

    public void setToolBar(ToolBar toolBar) {
        this.toolBar = toolBar;
    }

    @Override
    public void colorSchemeChanged(ColorScheme scheme) {
        this.setCurrentColorScheme(scheme);
    }

    public void changeFont(Font font) {
        changeFont(this, font);
    }

    public void changeFont(Component component, Font font) {
        if (component == null || font == null) {
            return;
        }

        // A false result stops the walk, so excluded components and self-handled ones such as
        // toolbars and grids keep their children as they are.
        boolean traverseChildren = setComponentFont(component, font, null);

        if (component instanceof Container && traverseChildren) {
            Component[] components = ((Container) component).getComponents();

            for (int i = 0; i < components.length; i++) {
                changeFont(components[i], font);
            }
        }
    }

    public static void changeFontStaticSS(Component ssComp) {
        // Applies the dialog Unicode font from LAFSettings to the whole subtree.
        changeFontStatic(ssComp, LAFSettings.getDialog_UniCode_Font());
    }

    public static void changeFontStatic(Component component, Font font) {
        if (component == null || font == null) {
            return;
        }

        boolean traverseChildren = setComponentFont(component, font, null);

        if (component instanceof Container && traverseChildren) {
            Component[] components = ((Container) component).getComponents();

            for (int i = 0; i < components.length; i++) {
                changeFontStatic(components[i], font);
            }
        }
    }

    /**
     * Components in excludeComps are skipped together with everything beneath them.
     */
    public static void changeFontStatic(Component component, Font font, List<Component> excludeComps) {
        if (component == null || font == null) {
            return;
        }

        boolean traverseChildren = setComponentFont(component, font, excludeComps);

        if (component instanceof Container && traverseChildren) {
            Component[] components = ((Container) component).getComponents();

            for (int i = 0; i < components.length; i++) {
                changeFontStatic(components[i], font, excludeComps);
            }
        }
    }

    private static boolean setComponentFont(Component component, Font font, List<Component> excludeComps) {
        if (component == null || font == null) {
            return false;
        }

        if (component instanceof ExcludeAutoFont) {
            return false;
        }

        // Matched by class name, so any class whose name contains ViewTitleBar is skipped along
        // with its subtree, whatever its type.
        if (component.getClass().getName().contains("ViewTitleBar")) {
            return false;
        }

        if (excludeComps != null && excludeComps.contains(component)) {
            return false;
        }

        // A ToolBar applies the font itself through updateFont, and its children are not walked
        // here, so its own handling is not overridden.
        if (component instanceof ToolBar) {
            ((ToolBar) component).updateFont(font);
            return false;
        } else {
            component.setFont(font);
        }

        // skip children of the grids
        if (component instanceof NGridTable) {
            return false;
        }

        if (component instanceof OEAccountTreeView) {
            return false;
        }

        // force update of header font
        if (component instanceof JTable) {
            JTable table = (JTable) component;

            if (table.getTableHeader() != null) {
                table.getTableHeader().setFont(font);
            }

            // some newer tables don't size themselves when changing fonts, so force them to
            TableModel model = table.getModel();
            // Only DefaultTableModel gets the refresh. Other models keep their current sizing
            // after a font change.
            if (model instanceof DefaultTableModel) {
                ((DefaultTableModel) model).fireTableDataChanged();
            }
        } else if (component instanceof JComboBox) {
            JComboBox cbox = (JComboBox) component;
            updateComboBoxFont(cbox, font);
        } else if (component instanceof JSpinner) {
            JSpinner spinner = (JSpinner) component;
            updateSpinnerFont(spinner, font);
        } else if (component instanceof SymbolTextField) {
            SymbolTextField symbolField = (SymbolTextField) component;
            updateSymbolTextFieldFont(symbolField, font);
        } else if (component instanceof JMenu) {
            // Menu items are fetched with getItem because they are not children of the JMenu
            // container, so the normal child walk would miss them. getItem can return null for
            // separators, which changeFontStatic ignores.
            for (int i = 0; i < ((JMenu) component).getItemCount(); i++) {
                JMenuItem menuItem = ((JMenu) component).getItem(i);
                changeFontStatic(menuItem, font);
            }

            // don't traverse children for menu, we just traversed all the menu items, so we're set
            return false;
        }

        if (component instanceof JComponent) {
            JComponent jcomp = (JComponent) component;
            checkBorderFont(jcomp.getBorder(), font);
        }

        // begin slider specific
        if (component instanceof JSlider) {
            JSlider slider = (JSlider) component;
            // Slider labels live in the label table, not among the slider's children, so they must
            // be updated here or they would keep the old font.
            Dictionary<?, ?> labels = slider.getLabelTable();

            if (labels != null) {
                Enumeration<?> keys = labels.keys();

                while (keys.hasMoreElements()) {
                    Object obj = labels.get(keys.nextElement());
                    if (obj != null && obj instanceof JComponent) {
                        ((JComponent) obj).setFont(font);
                    }
                }
            }
        }
        // end slider
        return true;
    }

    public static void checkBorderFont(Border border, Font font) {
        if (border == null) {
            return;
        }

        // Exact class match, so subclasses of TitledBorder are left unchanged. A CompoundBorder is
        // unwrapped recursively, so nested titled borders are still reached.
        if (border.getClass().equals(TitledBorder.class)) {
            TitledBorder tborder = (TitledBorder) border;
            Font tfont = tborder.getTitleFont();

            if (tfont != null) {
                // Styles are OR-ed while size and family come from the new font: a bold title
                // (style 1) with an italic font (style 2) becomes bold italic (style 3).
                tfont = font.deriveFont(tfont.getStyle() | font.getStyle());
                tborder.setTitleFont(tfont);
            }
        } else if (border.getClass().equals(NTitledBorder.class)) {
            NTitledBorder tborder = (NTitledBorder) border;
            Font tfont = tborder.getTitleFont();
            tfont = font.deriveFont(tfont.getStyle() | font.getStyle());
            tborder.setTitleFont(tfont);
        } else if (border.getClass().equals(CompoundBorder.class)) {
            CompoundBorder tborder = (CompoundBorder) border;
            Border outborder = tborder.getOutsideBorder();
            Border inborder = tborder.getInsideBorder();

            checkBorderFont(outborder, font);
            checkBorderFont(inborder, font);
        }
    }

    public static void updateComboBoxFont(JComboBox cbox, Font font) {
        // Clearing and then restoring the prototype value makes the combo box recompute its size
        // for the new font. A null prototype stays cleared.
        Object prototypeValue = cbox.getPrototypeDisplayValue();
        cbox.setPrototypeDisplayValue(null); // this clears it

        if (prototypeValue != null) {
            cbox.setPrototypeDisplayValue(prototypeValue); // this assigns it back
        }

        Component comp = null;
        ComboBoxEditor editor = cbox.getEditor();

        if (editor != null) {
            comp = editor.getEditorComponent();
        }

        if (comp instanceof JTextField) {
            JTextField field = (JTextField) comp;
            field.setFont(font);

            // sometimes it won't paint after a font change because of the number of columns
            int c = field.getColumns();

            // Columns are reset only when a width was set. Resetting 0 to 0 would change nothing.
            if (c > 0) {
                field.setColumns(0); // this clears it
                field.setColumns(c); // this assigns it back
            }
        }
    }

    public static void updateSpinnerFont(JSpinner spinner, Font font) {
        JComponent comp = spinner.getEditor();

        if (comp instanceof JSpinner.DefaultEditor) {
            comp = ((JSpinner.DefaultEditor) comp).getTextField();
        }

        if (comp instanceof JTextField) {
            JTextField field = (JTextField) comp;
            field.setFont(font);

            // sometimes it won't paint after a font change because of the number of columns
            int c = field.getColumns();

            if (c > 0) {
                field.setColumns(0); // this clears it
                field.setColumns(c); // this assigns it back
            }
        }
    }

    public static void updateSymbolTextFieldFont(SymbolTextField symbolField, Font font) {
        symbolField.getTextField().setFont(font);
        // sometimes it won't paint after a font change because of the number of columns
        int c = symbolField.getTextField().getColumns();
        // Unlike the combo and spinner helpers, this resets the columns even when they are 0, then
        // asks the symbol field to resize its combo.
        symbolField.getTextField().setColumns(0); // this clears it
        symbolField.getTextField().setColumns(c); // this assigns it back
        symbolField.resizeCombo();
    }

    /**
     * the actual view should override this method if it contains a symbol field hooks up with the symbol text field.
     * This only applies to views that don't have a toolbar with a symbol text field.
     */
    public void setInitialFocus() {
    }

    /**
     * Requests focus on the toolbar if it is visible; otherwise requests focus on this view if it is focusable.
     */
    public void setBestFocus() {
        // The toolbar gets focus right away when visible. Otherwise focus goes to this view only
        // if it is focusable.
        if (this.toolBar != null && isToolBarVisible()) {
            this.toolBar.requestFocusInWindow();
        } else if (isFocusable()) {
            NSwingUtils.setFocusInWindowInvokeLater(this);
        }
    }

    @Override
    public void setNextSymbol(String symbol) {
    }

    public void startIntegratedHeritageIPC() {
    }
}
