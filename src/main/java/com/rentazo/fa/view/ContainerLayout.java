package com.rentazo.fa.view;

import com.rentazo.fa.data.CompanyBrand;
import com.rentazo.fa.data.SettingsCollection;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.USNumberFormatUtil;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.resources.lang.IdeaLinkBundle;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GraphicsConfiguration;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ComponentListener;
import java.awt.event.FocusListener;
import java.awt.event.KeyListener;
import java.awt.event.WindowListener;
import java.net.URL;
import java.util.List;
import java.util.Properties;

import javax.swing.Action;
import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JRootPane;

/**
 * Abstract class to allow for multiple layout types.
 */
public abstract class ContainerLayout 
{
    public static String MDI_STARTUP_ID = "useMDI";
    public final static String WINDOW_TYPE_LID = "windowtype";
    
    /**
     * Static fields initialise in textual order, so this bundle must stay above the display-name
     * constants that read from it.
     */
    private final static ResourceHandler theStringBundle = ResourceManager
         .getResourceHandler("com.rentazo.fa.resources.lang.IdeaLinkBundle", 
         IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

    private final static String MDI_NAME_STR = theStringBundle.getString("LPF_UseMDI_Menu");
    private final static String SDI_NAME_STR = theStringBundle.getString("LPF_UseSDI_Menu");
    private final static String DOCKING_NAME_STR = theStringBundle.getString("LPF_UseDockingLayout_Menu");

    public final static String LAYOUT_ID = "ContainerLayoutId";
    
    private static String DOCKLAYOUT_STARTUP_ID = "useDockLayout";
    private static boolean isParentInitialized = false;
    /**
     * Boolean.getBoolean is true only when the system property "FloatDoc" equals "true", ignoring
     * case. A missing or other value gives false.
     */
    private static boolean launchAsFloating = Boolean.getBoolean("FloatDoc");
    /**
     * NONE means the type is not resolved yet. Once getDefaultFrameType stores another value, that
     * value stays fixed for the session.
     */
    private static NFrameType defaultFrameType = NFrameType.NONE;
    private static NFrameType lastSavedFrameType = NFrameType.NONE;
    private static ResourceHandler imageResourceHandler;
    

    /**
     * Gets the type of layout.
     * 
     * @return ContainerLayoutType The type of layout to be used
     */
    protected abstract NFrameType getFrameType();

    /**
     * Gets the default type of layout according to startup settings.
     * Will set the field defaultFrameType the first time called.
     * 
     * @return NFrameType The default type of container frame
     */
    protected static NFrameType getDefaultFrameType()
    {
        String useDockingStr = null;
        String useMDIStr = null;

        // The settings and startup properties are read only until a type other than NONE is
        // cached. Later calls return the cached type.
        if(frameTypeNotSet())
        {
            if(UserData.getMasterUser() == null)
            {
                // With no master user this returns SDI without caching it. A later call, made once
                // a user exists, resolves the type properly.
                return NFrameType.SDI;
            }

            // first check for User Settings for window layout type
            SettingsCollection generalSettingsCollection = UserData.getMasterUser().getSettingsCollection(0);

            if(generalSettingsCollection != null)
            {
                SettingsData windowTypeSettingsData = generalSettingsCollection.get(WINDOW_TYPE_LID);
                if(windowTypeSettingsData != null)
                {
                    String layoutTypeString = windowTypeSettingsData.get(WINDOW_TYPE_LID);
                    if(layoutTypeString != null)
                    {
                        // valueOf needs the exact constant name. An unknown saved string throws
                        // IllegalArgumentException.
                        defaultFrameType = NFrameType.valueOf(layoutTypeString);
                        lastSavedFrameType = defaultFrameType;
                    }
                    // An entry with no value returns the still-unresolved NONE. It does not try
                    // the startup properties or the defaults, and the next call tries again.
                    return defaultFrameType;
                }
                else
                {
                    // Next check for startup properties
                    Properties startupProperties =  UserData.getStartupProperties();
                    if(startupProperties != null)
                    {
                        useDockingStr = startupProperties.getProperty(DOCKLAYOUT_STARTUP_ID);
                        useMDIStr = startupProperties.getProperty(MDI_STARTUP_ID);
                    }
                }
            }

            // A missing MDI property counts as false, so the docking property alone can select
            // DOCKING.
            if(useMDIStr == null)
            {
                useMDIStr = Boolean.FALSE.toString();
            }

            // useMDIStr is never null here. A missing docking property parses as false, so the
            // MDI property alone can select MDI.
            if(useMDIStr != null)
            {
                // Need to check if either is set to true
                boolean useMDI = Boolean.parseBoolean(useMDIStr);
                boolean useDockingLayout = Boolean.parseBoolean(useDockingStr);
                if(useMDI)
                {
                    defaultFrameType = NFrameType.MDI;               
                }
                // When both properties are true, MDI wins over DOCKING.
                if(useMDI && useDockingLayout)
                {
                    defaultFrameType = NFrameType.MDI;               
                }
                else if(useDockingLayout)
                {
                   defaultFrameType = NFrameType.DOCKING;                      
                }
                
            }

            // This is reached when nothing above chose a type, including when both startup
            // properties are "false".
            if(frameTypeNotSet())
            {
                // MM always launches as SDI
                if(CompanyBrand.isMorganMarketsClient())
                {
                    defaultFrameType = NFrameType.SDI;
                }
                else if(isLaunchAsFloating())
                {
                    defaultFrameType = NFrameType.DOCKING;
                }
                else
                {
                    // default type is single doc layout
                    defaultFrameType = NFrameType.SDI;
                }
            }
        }
 
        return defaultFrameType;
    }

    /**
     * Gets the last saved frame layout type.
     * The type can be set while the application is running. 
     * This can be used to see if a restart is necessary. 
     * @return NFrameType The last saved type
     */
    protected static NFrameType getLastSavedType()
    {
        // saveFrameType updates only this field, never defaultFrameType. A difference between the
        // two means the saved choice takes effect only after a restart.
        return lastSavedFrameType;
    }

    /**
     * Saves the layout type to user settings.
     * @param newFrameType Save this NFrameType
     */
    public static void saveFrameType(NFrameType newFrameType)
    {
        if(UserData.getMasterUser() != null)
        {
            // The entry goes into collection 0 under WINDOW_TYPE_LID, which is where
            // getDefaultFrameType looks for it. Without a master user nothing is saved and the
            // last saved type is unchanged.
            SettingsData windowTypeSettingsData = SettingsData.createSettings(0, WINDOW_TYPE_LID, true);
            windowTypeSettingsData.put(WINDOW_TYPE_LID, newFrameType.toString());

            UserData.getMasterUser().saveSetting(windowTypeSettingsData);
            lastSavedFrameType = newFrameType;
        }
    }

    /**
     * This triggers resolution of the type. It returns "" if the type is still NONE.
     */
    protected static String getFrameTypeDisplayName()
    {
        NFrameType type = getDefaultFrameType();
        switch (type)
        {
            case SDI:
                return SDI_NAME_STR;
            case MDI:
                return MDI_NAME_STR;
            case DOCKING:
                return DOCKING_NAME_STR;           
        }
        
        return "";
    }

    protected static boolean isLaunchAsFloating()
    {
        // MM only accept floating windows 
        if(CompanyBrand.isMorganMarketsClient())
        {
            return true;
        }
            
        return launchAsFloating;
    }

    protected static void setLaunchAsFloating(boolean isFloat)
    {
        launchAsFloating = isFloat;
        
        // The flag is always stored, but DockingLayout is told only when docking is the default
        // layout.
        if(isDefaultDocking())
        {
            DockingLayout.setLoadAllAsFloatingWindows(isFloat);
        }
    }

    private static boolean frameTypeNotSet()
    {
        return(null == defaultFrameType || NFrameType.NONE == defaultFrameType);
    }

    protected boolean isMDI()
    {
        // just need to get type 'as is' 
        getDefaultFrameType();
        // This uses the static session default. isDocking, by contrast, uses this instance's own
        // getFrameType().
        return NFrameType.MDI == defaultFrameType;
    }

    protected static boolean isDefaultMDI()
    {
        // just need to get type 'as is' 
        getDefaultFrameType();
        return NFrameType.MDI == defaultFrameType;
    }
    
    public static boolean isSDI()
    {
        // just need to get type 'as is' 
        getDefaultFrameType();
        return NFrameType.SDI == defaultFrameType;
    }

    protected boolean isDocking()
    {
        // just need to get type 'as is' 
        getDefaultFrameType();
        return NFrameType.DOCKING == getFrameType();
    }

    protected static boolean isDefaultDocking()
    {
        // just need to get type 'as is' 
        getDefaultFrameType();
        return NFrameType.DOCKING == getDefaultFrameType();
    }

    /**
     * One shared frame is created when the class loads. JFrame's constructor throws
     * HeadlessException in a headless environment.
     */
    protected static JFrame mainFrame = new JFrame(IdeaLinkBundle.PROGRAM_NAME);
    protected static MainWindowListener mainWindowListener = new MainWindowListener();
  
    // the container for all the frames
    protected ViewContainer viewContainer;

    /**
     * Helper method for getting dimensions from Properties.
     * @param properties  The Properties object to be read
     * @param name The name to be looked for in the Properties object
     * @param defaultValue The default value to be returned if name is not found in
     *                     in the Properties object
     * @return The value associated with name in the Properties object
     */
    protected static int getInt(Properties properties, String name, int defaultValue)
    {
        // properties must not be null. A value that fails to parse, such as "abc", prints a stack
        // trace and returns defaultValue.
        int returnValue = defaultValue;
        String valueString = properties.getProperty(name);
        if(valueString != null)
        {
            try
            {
                returnValue = USNumberFormatUtil.parseInt(valueString);
            }
            catch(NumberFormatException e)
            {
                e.printStackTrace();
            }
        }
        return returnValue;
    }

    /**
     * Sets the main container view.
     * @param viewContainer The view container to be set
     */
    protected void setViewContainer(ViewContainer viewContainer)
    {
        this.viewContainer = viewContainer;
        // The field is set first, so getViewContainer already returns the new container while the
        // subclass installs it.
        setContentPane(viewContainer);
    }

    /**
     * Gets the main container view.
     * @return The view container
     */
    protected ViewContainer getViewContainer()
    {
        return this.viewContainer;
    }

    /**
     * Gets whether the parent has been initialized.
     * @return is Parent Initialized
     */
    protected static boolean isParentInitialized()
    {
        return isParentInitialized;
    }

    /**
     * Sets the parent initialized.
     * @param isInitialized Mark is Parent Initialized
     */
    protected static void setParentInitialized(boolean isInitialized)
    {
        isParentInitialized = isInitialized;
    }

    /**
     * Gets the URL of the program icon.
     */
    protected static URL getProgramIconURL()
    {
        // The image bundle is loaded lazily on first use and then reused.
        setupImageResourceHandler();
        return imageResourceHandler.getResource("MainLTB");
    }

    /**
     * Helper method for setting up image resource handler.
     */
    private static void setupImageResourceHandler()
    {
        if(imageResourceHandler == null)
        {
            imageResourceHandler = ResourceManager.getResourceHandler("com.rentazo.fa.resources.ImageBundle",
                    IdeaLinkResourceLocationIdentifier
                            .getResourceLocationIdentifier());
        }
    }

    /**
     * Normalizes the main frame.
     */
    protected static void normalizeMainFrame()
    {
        int state = mainFrame.getState();
        // Only an iconified frame is restored. Normal and maximized states are left as they are.
        if(state == Frame.ICONIFIED)
        {
           mainFrame.setState(Frame.NORMAL);
        }
    }

    /**
     * Sets the main frame to be visible.
     * @param visible Whether to make the main frame visible
     */
    protected static void setMainFrameVisible(boolean visible)
    {
        // The branded client never shows the main frame, even when visible is true.
        if(CompanyBrand.isMorganMarketsClient())
        {
            visible = false;
        }

        mainFrame.setVisible(visible);
    }
    
    /**
     * Gets the main frame.
     * @return The JFrame
     */
    public static JFrame getMainFrame()
    {
        return mainFrame;
    }

    /**
     * Saves the layout to user settings.
     */
    protected static void saveParentLayout()
    {
        // SDI has no parent layout, so neither branch runs for it.
        if(isDefaultMDI())
        {
            MDILayout.saveParentLayout();
        }
        else if(isDefaultDocking())
        {
            DockingLayout.saveParentLayout();
        }
    }

    /**
     * Loads parent layout from user settings.
     */
    protected static void loadParentLayout()
    {
        if(isDefaultMDI())
        {
            MDILayout.loadParentLayout();
        }
        else if(isDefaultDocking())
        {
            DockingLayout.loadParentLayout();
        }
    }
    
    // JFrame abstract methods

    public abstract Container getFrame();
    protected abstract void setContentPane(Container c);
    protected abstract void setResizable(boolean b);
    public abstract void setTitle(String s);
    protected abstract String getTitle();
    protected abstract void registerTitleBarVisibleAction(Action action);
    protected abstract void setAlwaysOnTop(boolean onTop);
    protected abstract boolean isAlwaysOnTop();
    protected abstract void addWindowListener(WindowListener l);
    protected abstract void removeWindowListener(WindowListener l);
    protected abstract void addComponentListener(ComponentListener l);
    protected abstract void removeComponentListener(ComponentListener l);
    protected abstract void addFocusListener(FocusListener l);
    protected abstract void setDefaultCloseOperation(int operation);
    protected abstract void setFont(Font f);
    protected abstract List<Image> setIconImages(List<Image> iconImages);
    protected abstract void setJMenuBar(JMenuBar menubar);
    protected abstract JMenuBar getJMenuBar();
    protected abstract JFrame getJFrame();
    protected abstract void validate();
    protected abstract void invalidate();
    protected abstract void repaint();
    protected abstract void addNotify();
    abstract void setUndecorated(boolean b);
    protected abstract void pack();
    protected abstract int getDefaultCloseOperation();
    protected abstract Container getContentPane();
    protected abstract int getWidth();
    protected abstract int getHeight();
    protected abstract int getX();
    protected abstract int getY();
    protected abstract JRootPane getRootPane();
    protected abstract Dimension getPreferredSize();
    protected abstract Dimension getSize();
    protected abstract Dimension getMinimumSize();
    protected abstract Dimension getMaximumSize();
    protected abstract Toolkit getToolkit();
    protected abstract Point getLocation();
    protected abstract void setSize(Dimension d);
    protected abstract void setSize(int width, int height);
    protected abstract void show();
    protected abstract void setVisible(boolean b);
    protected abstract void hide();
    protected abstract boolean isVisible();
    protected abstract boolean isShowing();
    protected abstract void toFront();
    protected abstract void setBounds(int x, int y, int width, int height);
    protected abstract Rectangle getBounds();
    protected abstract void setState(int state);
    protected abstract void setExtendedState(int state);
    protected abstract int getExtendedState();
    protected abstract void setBackground(Color c);
    protected abstract void setCursor(Cursor c);
    protected abstract void requestFocus();
    protected abstract boolean isActive();
    protected abstract Image createImage(int width, int height);
    protected abstract Insets getInsets();
    protected abstract void putClientProperty(Object key, Object value);
    protected abstract void paint(Graphics g);
    protected abstract void setLocation(int x, int y);
    protected abstract void setLocation(Point point);
    protected abstract void dispose();
    protected abstract void removeViewKeyListener(KeyListener l);
    protected abstract void addViewKeyListener(KeyListener l);
    protected abstract void addKeyListener(KeyListener l);
    protected abstract void centerOnParent(Component comp);
    protected abstract void setMaximizable(boolean b);
    protected abstract void setWindowOnTop(boolean b);
    protected abstract Rectangle getScreenBounds();

    protected GraphicsConfiguration getGraphicsConfiguration()
    {
        // This always uses the shared main frame's configuration, whatever frame this layout
        // wraps.
        return mainFrame.getGraphicsConfiguration();
    }

    protected abstract Component getActiveComp();
}
