/*
 * Base frame for integrated HTML content, configured from an entitlement and optionally an
 * existing browser. Every constructor calls initialize(). That copies the title and entitlement id
 * and derives the cache folder, runs the base frame setup, and then adds a docking listener that
 * tells the page over the view's message bus when the window is docked or undocked. Layout save,
 * load and remove go through the base frame with one fixed value, and saving also stores the
 * entitlement's own layout. It also holds a child entitlement and a features string that callers
 * set and read.
 */
package com.rentazo.fa.view.html.integrated;

import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.event.OpenWindowEvent;
import com.rentazo.fa.view.DockingState;
import com.rentazo.fa.view.NFrameType;
import com.rentazo.fa.view.html.HtmlBaseFrame;
import com.rentazo.fa.view.html.HtmlBaseView;
import com.rentazo.service.entitlements.IntegratedHtmlEntitlement;
import com.rentazo.util.ScaleUtil;
import com.teamdev.jxbrowser.browser.Browser;

import java.util.Set;

import net.infonode.docking.DockingWindow;
import net.infonode.docking.DockingWindowAdapter;

public class IntegratedHtmlFrame extends HtmlBaseFrame {
    /**
     * setValues replaces these starting values; dataCacheSubDirectory is a prefix to which the
     * entitlement id is appended.
     */
    private String title = "Integrated Html: ";
    private String layoutId = null;
    private String dataCacheSubDirectory = "/temp/integrated/";

    private static final int DEFAULT_WIDTH = ScaleUtil.deriveSize(800);
    private static final int DEFAULT_HEIGHT = ScaleUtil.deriveSize(700);
    private static final String ENTITLEMENT_LID = "entitlement";

    protected IntegratedHtmlView integratedHtmlView;
    protected Browser browser;
    /**
     * Shared by getChildFeatures and setChildFeatures here and by getFeatures and setFeatures in
     * IntegratedHtmlChildFrame.
     */
    protected String features;
    private IntegratedHtmlEntitlement childIntegratedHtmlEntitlement;
    protected DockingWindow dockingWindow;

    public IntegratedHtmlFrame(IntegratedHtmlEntitlement integratedHtmlEntitlement) {
        super(integratedHtmlEntitlement);
        initialize();
    }

    public IntegratedHtmlFrame(IntegratedHtmlEntitlement integratedHtmlEntitlement, Browser browser) {
        super(integratedHtmlEntitlement);
        // The browser is stored before initialize() runs, so everything initialize reaches already
        // sees it.
        this.browser = browser;
        initialize();
    }

    public IntegratedHtmlFrame(Set<DockingState> dockingLayoutState, IntegratedHtmlEntitlement integratedHtmlEntitlement) {
        super(dockingLayoutState, integratedHtmlEntitlement);
        initialize();
    }

    public IntegratedHtmlFrame(Set<DockingState> dockingLayoutState, IntegratedHtmlEntitlement childEntitlement, Browser browser) {
        super(dockingLayoutState, childEntitlement);
        this.browser = browser;
        initialize();
    }

    public IntegratedHtmlFrame(Set<DockingState> dockingLayoutState, NFrameType defaultFrameType, IntegratedHtmlEntitlement integratedHtmlEntitlement) {
        super(dockingLayoutState, defaultFrameType, integratedHtmlEntitlement);
        initialize();
    }

    /**
     * Constructors call this, so an override in a subclass runs before that subclass's own field
     * initializers and constructor body.
     */
    @Override
    public void initialize() {
        // setValues runs first so the title, layout id and cache folder are ready for the base
        // setup.
        setValues();
        super.initialize();

        constructorPostInit(); // should be the last one
    }

    private void setValues() {
        this.title = getIntegratedHtmlEntitlement().getTitle();
        this.layoutId = getIntegratedHtmlEntitlement().getEntitlementId();
        // For example, id "abc" gives "/temp/integrated/abc"; a null id makes concat throw
        // NullPointerException.
        this.dataCacheSubDirectory = this.dataCacheSubDirectory.concat(layoutId);
    }

    private void constructorPostInit() {
        dockingWindow = getDockingWindow();
        if (dockingWindow != null) {
            dockingWindow.addListener(new DockingWindowAdapter() {
                // The flag starts from the frame's state when the listener is made and then tracks
                // it, so sendSetIsDocking fires only on a change. For a frame created undocked,
                // the first windowDocked sends true, a repeat sends nothing, and windowUndocked
                // then sends false.
                boolean isDocked = IntegratedHtmlFrame.this.isDocked();

                @Override
                public void windowDocked(DockingWindow window) {
                    super.windowDocked(window);

                    if (!isDocked) {
                        // integratedHtmlView must be set by the time a dock event arrives.
                        integratedHtmlView.getMessageBusConnection().getStandardMessageBusAPI().sendSetIsDocking(true);
                        isDocked = true;
                    }
                }

                @Override
                public void windowUndocked(DockingWindow window) {
                    super.windowUndocked(window);

                    if (isDocked) {
                        integratedHtmlView.getMessageBusConnection().getStandardMessageBusAPI().sendSetIsDocking(false);
                        isDocked = false;
                    }
                }

                @Override
                public void windowShown(DockingWindow window) {
                    super.windowShown(window);
                }
            });
        }
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getLayoutID() {
        return layoutId;
    }

    @Override
    public void setLayoutId(String layoutId) {
        // Only the id changes; dataCacheSubDirectory keeps the id captured in setValues.
        this.layoutId = layoutId;
    }

    @Override
    public String getDataCacheSubdir() {
        return dataCacheSubDirectory;
    }

    @Override
    public HtmlBaseView initView() {
        return setIntegratedHtmlView(new IntegratedHtmlView(this));
    }

    /**
     * Subclass initView overrides pass their views through here, so getIntegratedHtmlView and the
     * docking listener see them.
     */
    protected HtmlBaseView setIntegratedHtmlView(IntegratedHtmlView integratedHtmlView) {
        this.integratedHtmlView = integratedHtmlView;
        return this.integratedHtmlView;
    }

    public final IntegratedHtmlView getIntegratedHtmlView() {
        return integratedHtmlView;
    }

    @Override
    public int getDefaultFrameWidth() {
        return DEFAULT_WIDTH;
    }

    @Override
    public int getDefaultFrameHeight() {
        return DEFAULT_HEIGHT;
    }

    /**
     * All four layout methods pass the same value 48 to the base frame, so they must stay
     * matching.
     */
    @Override
    public void saveDefaultLayout() {
        super.saveDefaultLayout(48);
    }

    @Override
    public void loadDefaultLayout() {
        super.loadDefaultLayout(null, 48);
    }

    @Override
    public void loadDefaultLayout(OpenWindowEvent event) {
        super.loadDefaultLayout(event, 48);
    }

    @Override
    public void removeDefaultLayout() {
        super.removeDefaultLayout(48);
    }

    @Override
    public void loadLayout(String settingName, SettingsData layout) {
        super.loadLayout(settingName, layout);
        // toolBarVisible is read after the base load, so any change that load made to it reaches
        // the view's toolbar.
        if (toolBarVisible) {
            integratedHtmlView.showToolBar();
        } else {
            integratedHtmlView.hideToolBar();
        }
    }

    @Override
    public void saveLayout(String settingName, SettingsData layout) {
        super.saveLayout(settingName, layout);
        // The entitlement layout is stored under a suffixed key; for example, setting "main" saves
        // it as "main.entitlement".
        getIntegratedHtmlEntitlement().saveLayout(settingName + "." + ENTITLEMENT_LID, layout);
    }

    public void setChildIntegratedHtmlEntitlement(IntegratedHtmlEntitlement childIntegratedHtmlEntitlement) {
        this.childIntegratedHtmlEntitlement = childIntegratedHtmlEntitlement;
    }

    public IntegratedHtmlEntitlement getChildIntegratedHtmlEntitlement() {
        return childIntegratedHtmlEntitlement;
    }

    public boolean hasChildIntegratedHtmlEntitlement() {
        return childIntegratedHtmlEntitlement != null;
    }

    public String getChildFeatures() {
        return features;
    }

    public void setChildFeatures(String childFeatures) {
        this.features = childFeatures;
    }
}
