/*
 * An older single-instance floating frame around the symbol lookup view, with its own layout key
 * and string bundle. getInstance creates it lazily and registers it with the window manager. The
 * constructor builds the frame, then loads the master user's saved settings under the key. The
 * view receives the saved layout only when settings exist; otherwise it resets its columns to
 * defaults. Disposing clears the shared instance, and the close listener posts a ClosedWindow
 * event.
 */
package com.rentazo.fa.view.symbollookup.old;

import com.rentazo.event.EventRegistry;
import com.rentazo.fa.data.DataSource;
import com.rentazo.fa.data.SettingsCollection;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.event.ClosedWindowEvent;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.DockingState;
import com.rentazo.fa.view.ImageUtil;
import com.rentazo.fa.view.MainFrame;
import com.rentazo.fa.view.NeboParent;
import com.rentazo.fa.view.WindowManager;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Image;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.net.URL;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import javax.swing.ImageIcon;
import javax.swing.WindowConstants;

public class SymbolLookupFrame extends MainFrame implements NeboParent
{
    private static Set<DockingState> DOCKING_LAYOUT_STATE = EnumSet.of(DockingState.ALWAYS_OPEN_AS_FLOATING, DockingState.HIDDEN_INITIALLY);
    private static final ResourceHandler theStringBundle = ResourceManager.getResourceHandler("com.rentazo.fa.resources.SymbolLookupBundleOld", IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
    private static final ResourceHandler resourceBundle = ResourceManager.getResourceHandler("com.rentazo.fa.resources.ToolBarBundle", IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
    /**
     * Key used both to read settings in the constructor and to report through getLayoutID.
     */
    private static final String LAYOUT_ID = "SYMBOL_LOOKUPv2";
    private static final String TITLE_STR = theStringBundle.getString("SLF_Title");
    /**
     * Fixed pixel size, with no display scaling applied.
     */
    private static final int defaultFrameWidth = 1080;
    private static final int defaultFrameHeight = 445;

    private SymbolLookupView view;

    private static SymbolLookupFrame INSTANCE = null;

    /**
     * Synchronized lazy creation. The parent matters only on the first call and otherwise has no
     * effect.
     */
    public static synchronized SymbolLookupFrame getInstance(Component parent)
    {
        if (null == INSTANCE)
        {
            INSTANCE = new SymbolLookupFrame(parent);
            WindowManager.getInstance().addWindow(INSTANCE);
        }
        return INSTANCE;
    }

    private SymbolLookupFrame()
    {

    }

    private SymbolLookupFrame(Component parent)
    {
        super(TITLE_STR, DOCKING_LAYOUT_STATE);
        initKeyboardShortcuts();
        // Must run before loadLayout, since both branches of loadLayout use the view.
        initFrame(parent);
        DataSource masterUser = UserData.getMasterUser();
        SettingsCollection settingsCollection = masterUser.getSettingsCollection(0);
        SettingsData settingsData = settingsCollection.get(LAYOUT_ID);
        loadLayout(LAYOUT_ID, settingsData);
    }

    private void initFrame(Component parent)
    {
        setFrameIcon();
        setSize(defaultFrameWidth, defaultFrameHeight);
        view = new SymbolLookupView(this);
        if (isDockingFrame())
        {
            getContentPane().setLayout(new BorderLayout());
            getContentPane().add(view, BorderLayout.CENTER);
        }
        else
        {
            getContentPane().setLayout(new BorderLayout());
            getContentPane().add(view, BorderLayout.CENTER);
        }
        // Closing disposes the frame, which clears INSTANCE so the next getInstance call builds a
        // new one.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

        addWindowListener(new WindowAdapter()
        {
            public void windowClosed(WindowEvent e)
            {
                doWindowClosed();
            }
        });
    }

    private void disposeListeners()
    {
        view.disposeListeners();
    }

    /**
     * The icon list holds the loaded image plus 48, 32 and 16 pixel copies when the source is at
     * least 48 high. For example, a 32-high icon yields a single image.
     */
    private void setFrameIcon()
    {
        URL iconURL = resourceBundle.getResource("SymbolLookupImage");
        if (iconURL != null)
        {
            ImageIcon icon = new ImageIcon(iconURL);
            if (icon != null)
            {
                List<Image> windowFrameImages = new ArrayList<Image>();
                BufferedImage image = ImageUtil.toBufferedImage(icon);
                windowFrameImages.add(image);
                if (image.getHeight() >= 48)
                {
                    windowFrameImages.add(ImageUtil.getFastestScaledInstance(image, 48, 48));
                    windowFrameImages.add(ImageUtil.getFastestScaledInstance(image, 32, 32));
                    windowFrameImages.add(ImageUtil.getFastestScaledInstance(image, 16, 16));
                }
                setIconImages(windowFrameImages);
            }
        }
    }

    // NeboParent
    public void saveLayout(String name, SettingsData settingsData)
    {
        super.saveLayout(name, settingsData);
    }

    /**
     * With saved settings, both the frame and the view restore from them; with none, only the
     * view's columns are reset and the frame keeps its defaults.
     */
    public void loadLayout(String name, SettingsData settingsData)
    {
        if (settingsData != null)
        {
            super.loadLayout(name, settingsData);
            view.loadLayout(name, settingsData);
        }
        else
        {
            view.initColumnsToDefault();
        }
    }

    public void setStatus(int status) {}

    /**
     * Listeners and shortcuts are released before the instance is cleared and the superclass
     * dispose runs.
     */
    public void dispose()
    {
        disposeListeners();
        disposeKeyboardShortcuts();
        INSTANCE = null;
        super.dispose();
    }

    private void doWindowClosed()
    {
        ClosedWindowEvent cWindowEvent = new ClosedWindowEvent(this, this);
        EventRegistry.postEvent("ClosedWindow", cWindowEvent);
    }

    public String getLayoutID() { return LAYOUT_ID; }
}
