package com.rentazo.fa.view;

import com.rentazo.event.EventRegistry;
import com.rentazo.fa.event.ClosedWindowEvent;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.resources.lang.MainMenuPopupLangBundle;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.launchbar.LaunchBar;
import com.rentazo.fa.view.launchbar.LaunchToolBar;
import com.rentazo.fa.view.launchbar.MainMenuPopup;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ResourceBundle;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

/**
 * The Windows Menu of the Main Menu
 *
 */
public class WindowMenu extends JMenu
{
    // get String resources
    private static final ResourceHandler theStringBundle = ResourceManager.getResourceHandler("com.rentazo.fa.resources.lang.IdeaLinkBundle", IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
    /**
     * All menu strings are looked up once when the class loads, so a missing key in either bundle
     * fails class initialisation rather than a later menu build.
     */
    private static final ResourceBundle mainMenuBundle = ResourceBundle.getBundle(MainMenuPopupLangBundle.class.getName());
    private static final String WINDOWS_MENU_STRING = theStringBundle.getString("AA_Windows_String");
    private static final String CLOSE_ALL_WINDOWS = theStringBundle.getString("CLOSE_ALL_WINDOWS");
    private static final String MIN_ALL_WINDOWS = mainMenuBundle.getString("MMP_MinimizeAllWin_String");
    private static final String SHOW_ALL_WINDOWS = mainMenuBundle.getString("MMP_ShowAllWin_String");
    private static final String MOVE_ALL_WINDOWS = mainMenuBundle.getString("MMP_MoveAllWin_String");

    protected Font menuFont = LAFSettings.getMenuFont();

    /**
     * Create new 'Windows' menu
     */
    public WindowMenu()
    {
        super();

        menuFont = LAFSettings.getMenuFont();


        setText(WINDOWS_MENU_STRING);

        setFont(menuFont);

        // The items are rebuilt on every open and removed on every close, so the list always shows
        // the frames open at that moment.
        addMenuListener(new MenuListener()
        {
            /**
             * This method is called when the menu is canceled.
             *
             * @param e MenuEvent object
             */
            public void menuCanceled(MenuEvent e)
            {
            }

            /**
             * This method is called when the menu is deselected. It removes
             * all the menu items in the menu.
             *
             * @param e MenuEvent object
             */
            public void menuDeselected(MenuEvent e)
            {
                LAFSettings.getMenuFont();

                // Without this, the next menuSelected would append a second copy of every item.
                removeAll();
            }

            /**
             * This method is called when the menu is selected. It builds menu
             * item for each ILFrame that is appropriate for this menu.
             *
             * @param e MenuEvent object
             */
            public void menuSelected(MenuEvent e)
            {
                // Runs on each open, after the previous close has emptied the menu.
                buildChildMenus();
            }
        });
    }

    /**
     * Builds the menu items for all open windows and their display state.
     */
    private void buildChildMenus()
    {
        // Get a list of all open windows
        ILFrame[] frameArray = WindowManager.getInstance().getCurrentFrames();

        // Get the window containing this menu
        ILFrame thisFrame = ViewUtil.getILFrame(this);

        // The minimize, show and move-all items appear only when default docking is off. The
        // close-all item and the frame list follow in both schemes.
        if (!ILFrame.isDefaultDocking())
        {
            // add static menu items for undocked windows scheme
            // add static menu items (create, add listeners, etc.)

            ActionListener windowStateListener = new SetAllWindowStateListener();

            JMenuItem minimizeMenuItem = new JMenuItem(MIN_ALL_WINDOWS);
            // The menu shortcut mask is the platform's menu modifier, Ctrl on Windows and Command
            // on macOS, so the accelerator follows platform convention.
            KeyStroke minimizeKeyAccelerator = KeyStroke.getKeyStroke(KeyEvent.VK_M, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask());
            minimizeMenuItem.setAccelerator(minimizeKeyAccelerator);
            // One listener instance is shared by all three items.
            minimizeMenuItem.addActionListener(windowStateListener);

            JMenuItem showAllMenuItem = new JMenuItem(SHOW_ALL_WINDOWS);
            KeyStroke showAllKeyAccelerator = KeyStroke.getKeyStroke(KeyEvent.VK_N, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask());
            showAllMenuItem.setAccelerator(showAllKeyAccelerator);
            showAllMenuItem.addActionListener(windowStateListener);

            JMenuItem moveAllMenuItem = new JMenuItem(MOVE_ALL_WINDOWS);
            KeyStroke moveAllKeyAccelerator = DockingLayout.MOVE_WINDOWS_KEYSTROKE;
            moveAllMenuItem.setAccelerator(moveAllKeyAccelerator);
            moveAllMenuItem.addActionListener(windowStateListener);

            // set menu fonts

            minimizeMenuItem.setFont(menuFont);
            showAllMenuItem.setFont(menuFont);

            // add menu items
            this.add(minimizeMenuItem);
            this.add(showAllMenuItem);
            this.add(moveAllMenuItem);
        }

        JMenuItem menuCloseAll = new JMenuItem(CLOSE_ALL_WINDOWS);
        menuCloseAll.addActionListener(new CloseAllActionListener());
        menuCloseAll.setFont(menuFont);

        add(menuCloseAll);

        addSeparator();

        // add elements for regular (unlocked) windows
        for (int i = 0; i < frameArray.length; i++)
        {
            // A checked item marks the frame that contains this menu.
            ChildMenuItem menu = new ChildMenuItem(frameArray[i]);
            if (frameArray[i] == thisFrame)
            {
                menu.setState(true);
            }

            // When this menu is not inside an ILFrame, the launch toolbar entry is checked
            // instead. Only the regular frame list applies this rule.
            if (thisFrame == null && frameArray[i] instanceof LaunchToolBar)
            {
                menu.setState(true);
            }

            // set menu font
            menu.setFont(menuFont);

            menu.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent ae)
                {
                    MainMenuPopup.setWasOpen(false);
                    ILFrame frame = ((ChildMenuItem) ae.getSource()).getFrame();
                    // Restoring to NORMAL first clears an iconified or maximized state, so a
                    // minimized window actually comes up when brought to front.
                    frame.setExtendedState(JFrame.NORMAL);
                    frame.toFront();
                }
            });

            add(menu);
        }

        // add element for locked windows

        // get the locked windows array
        frameArray = WindowManager.getInstance().getCurrentLockedFrames();

        // Locked frames are listed after the regular frames, in the order the window manager
        // returns them.
        for (int i = 0; i < frameArray.length; i++)
        {
            ChildMenuItem menu = new ChildMenuItem(frameArray[i]);
            if (frameArray[i] == thisFrame)
            {
                menu.setState(true);
            }

            // set menu font
            menu.setFont(menuFont);

            menu.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent ae)
                {
                    MainMenuPopup.setWasOpen(false);
                    ILFrame frame = ((ChildMenuItem) ae.getSource()).getFrame();
                    frame.setExtendedState(JFrame.NORMAL);
                    frame.toFront();
                }
            });

            add(menu);
        }
    }

    /**
     * JCheckBoxMenuItem which retains a reference to the ILFrame
     * associated with this particular JCheckBoxMenuItem. Use extensively in
     * WindowMenu to bring up any window.
     */
    class ChildMenuItem extends JCheckBoxMenuItem
    {
        // The ILFrame represented in this JCheckBoxMenuItem.
        private ILFrame frame;

        /**
         * Initialize this ChildMenuItem class with the ILFrame it represents.
         * Set the title of this JCheckBoxMenuItem to the title of the ILFrame.
         */
        public ChildMenuItem(ILFrame frame)
        {
            super(frame == null ? "" : frame.getTitle());

            this.frame = frame;
        }

        /**
         * Return the frame represented by this JCheckBoxMenuItem.
         *
         * @return ILFrame represented by this JCheckBoxMenuItem
         */
        public ILFrame getFrame()
        {
            return frame;
        }
    }

    /**
     * Closes everything except the launch bar. Locked frames are unregistered first, then every
     * current frame other than a LaunchBar is disposed and announced.
     */
    public class CloseAllActionListener implements ActionListener
    {

        public void actionPerformed(ActionEvent ae)
        {
            // close all locked windows first

            // get the locked frames array
            MainFrame[] frameArray = WindowManager.getInstance().getCurrentLockedFrames();

            for (int i = 0; i < frameArray.length; i++)
            {
                MainFrame frame = frameArray[i];
                // This loop only unregisters locked frames and disposes none of them.
                WindowManager.getInstance().unregisterLockedFrame(frame);
            }

            // Get a list of all open windows
            ILFrame[] iframeArray = WindowManager.getInstance().getCurrentFrames();

            // close all open windows
            for (int i = 0; i < iframeArray.length; i++)
            {
                // LaunchBar instances stay open and get no ClosedWindow event.
                if (!(iframeArray[i] instanceof LaunchBar))
                {
                    iframeArray[i].dispose();

                    // Fire the closed window event
                    ClosedWindowEvent event = new ClosedWindowEvent(this, (NeboParent) iframeArray[i]);
                    // Each frame reaching the cast above must also be a NeboParent, or the cast
                    // throws and the remaining frames stay open. The event is posted after
                    // dispose, so listeners see a frame that is already disposed.
                    EventRegistry.postEvent("ClosedWindow", event);
                }
            }
        }
    }
}
