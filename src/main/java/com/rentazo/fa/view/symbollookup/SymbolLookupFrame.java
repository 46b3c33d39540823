/*
 * Provides a single floating window that hosts the symbol lookup view. getInstance creates it
 * lazily and registers it with the window manager. The constructor builds the frame first, then
 * reads the master user's saved settings under the layout key and passes them to loadLayout, which
 * forwards them to the view even when nothing was saved. The first time the frame is shown, it
 * schedules a splitter update on the Swing event queue. Disposing clears the shared instance so
 * the next getInstance call builds a fresh frame, and closing posts a ClosedWindow event.
 */
package com.rentazo.fa.view.symbollookup;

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
import com.rentazo.fa.view.ToolBar;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.ViewUtil;
import com.rentazo.fa.view.WindowManager;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.ScaleUtil;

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

import javax.swing.Icon;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

public class SymbolLookupFrame extends MainFrame implements NeboParent
{
    /**
     * Passed to the superclass constructor: the window always opens floating and starts hidden.
     */
    private static Set<DockingState> DOCKING_LAYOUT_STATE = EnumSet.of(DockingState.ALWAYS_OPEN_AS_FLOATING, DockingState.HIDDEN_INITIALLY);
    private static final ResourceHandler theStringBundle = ResourceManager.getResourceHandler("com.rentazo.fa.resources.lang.SymbolLookupBundle", IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
    private static final ResourceHandler resourceBundle = ResourceManager.getResourceHandler("com.rentazo.fa.resources.ToolBarBundle", IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
    private static final String LAYOUT_ID = "SYMBOL_LOOKUP";
    private static final String TITLE_STR = theStringBundle.getString("SLF_Title");

    /**
     * Default size goes through ScaleUtil, so 1000 by 600 is the size at base scale and grows with
     * the display scale.
     */
    public static final int defaultFrameWidth = ScaleUtil.deriveSize(1000);
    public static final int defaultFrameHeight = ScaleUtil.deriveSize(600);

    private SymbolLookupView view;
    /**
     * Flips to true on the first show so the splitter update in setVisible runs once per frame
     * instance.
     */
    private boolean sizeInitialized = false;

    /**
     * Shared instance, set by getInstance and cleared by dispose.
     */
    private static SymbolLookupFrame INSTANCE = null;

    /**
     * Synchronized so two callers cannot each build a frame. The parent matters only on the call
     * that creates the frame; later calls return the existing frame whatever parent they pass.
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
        // initFrame must run before loadLayout, because loadLayout dereferences the view that
        // initFrame creates.
        super(TITLE_STR, DOCKING_LAYOUT_STATE);
        initKeyboardShortcuts();
        initFrame(parent);
        DataSource masterUser = UserData.getMasterUser();
        // The settings entry may be null when no layout was ever saved; loadLayout handles that
        // case.
        SettingsCollection settingsCollection = masterUser.getSettingsCollection(0);
        SettingsData settingsData = settingsCollection.get(LAYOUT_ID);
        loadLayout(LAYOUT_ID, settingsData);
    }

    /**
     * @override
     */
    public void setVisible(boolean visible) {
        super.setVisible(visible);
        // Runs only on the first show. It is deferred with invokeLater so the view computes
        // splitter positions after the frame has been realized at its real size. Later hide and
        // show cycles leave the splitters as the user set them.
        if (visible && !sizeInitialized) {
            sizeInitialized = true;
            SwingUtilities.invokeLater(() -> view.updateSplitterLocationsNow());
        }
    }

    private void initFrame(Component parent)
    {
        // The link number starts at 1 and is overridden only by a ToolBar parent with a nonzero
        // link. A toolbar linked to 3 gives the view link 3; a link of 0 keeps 1.
        int linkNum = 1;
        if (parent instanceof ToolBar)
        {
            int link = ((ToolBar) parent).getLinked();
            if (link != 0) linkNum = link;
        }
        setFrameIcon();
        setSize(defaultFrameWidth, defaultFrameHeight);
        view = new SymbolLookupView(this, linkNum);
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
        // Centres the frame on the screen of the parent's enclosing frame, not on the parent
        // component itself.
        ViewUtil.centerOnParentScreen(this, View.getParentILFrame(parent));
        // With DISPOSE_ON_CLOSE, closing the window runs dispose, which also resets INSTANCE.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

        // windowClosed fires after disposal, so the ClosedWindow event is posted once the frame is
        // already gone.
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
        view.dispose();
    }

    private void setFrameIcon()
    {
        List<Image> windowFrameImages = getSearchIconImages();
        if (windowFrameImages != null)
        {
            setIconImages(windowFrameImages);
        }
    }

    /**
     * Returns null when the resource or its SVG cannot be loaded, and the caller then leaves the
     * default icon. The list holds the rendered image first, then 48, 32 and 16 pixel copies, but
     * only when the source is at least 48 high. A 64-high icon gives four images; a 32-high one
     * gives just one.
     */
    public static List<Image> getSearchIconImages()
    {
        URL iconURL = resourceBundle.getResource("SymbolLookupImage");
        if (iconURL != null)
        {
            Icon svgIcon = ImageUtil.loadSVGIcon(iconURL);
            if (svgIcon != null)
            {
                List<Image> windowFrameImages = new ArrayList<>();
                BufferedImage image = ImageUtil.toBufferedImageFromIcon(svgIcon);
                windowFrameImages.add(image);
                if (image.getHeight() >= 48)
                {
                    windowFrameImages.add(ImageUtil.getFastestScaledInstance(image, 48, 48));
                    windowFrameImages.add(ImageUtil.getFastestScaledInstance(image, 32, 32));
                    windowFrameImages.add(ImageUtil.getFastestScaledInstance(image, 16, 16));
                }
                return windowFrameImages;
            }
        }
        return null;
    }

    // NeboParent
    public void saveLayout(String name, SettingsData settingsData)
    {
        super.saveLayout(name, settingsData);
    }

    /**
     * Frame-level layout is restored only from real settings, but the view is always called,
     * including with null, so the view must treat null as its default state.
     */
    public void loadLayout(String name, SettingsData settingsData)
    {
        if (settingsData != null)
        {
            super.loadLayout(name, settingsData);
        }
        view.loadLayout(name, settingsData);
    }

    /**
     * Status updates are ignored by this frame.
     */
    public void setStatus(int status) {}

    /**
     * Releases the view and keyboard shortcuts before clearing the shared instance and handing off
     * to the superclass dispose.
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

    /**
     * Same key the constructor uses to read settings, so saved and loaded layouts line up.
     */
    public String getLayoutID() { return LAYOUT_ID; }
}
