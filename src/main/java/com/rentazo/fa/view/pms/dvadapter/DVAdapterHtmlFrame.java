/*
 * Integrated HTML frame for the DV Adapter whose behavior comes almost entirely from
 * IntegratedHtmlFrame. Its three constructors forward the entitlement, and optionally the docking
 * state and default frame type, to the matching base constructors. Every override except initView
 * calls straight through to the superclass. initView creates a DVAdapterHtmlView bound to this
 * frame, registers it with the base as the integrated view, keeps a reference and returns it.
 */
package com.rentazo.fa.view.pms.dvadapter;

import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.view.DockingState;
import com.rentazo.fa.view.NFrameType;
import com.rentazo.fa.view.html.HtmlBaseView;
import com.rentazo.fa.view.html.integrated.IntegratedHtmlFrame;
import com.rentazo.service.entitlements.IntegratedHtmlEntitlement;

import java.util.Set;

/**
 * The DV Adapter Frame.
 *
 */
public class DVAdapterHtmlFrame extends IntegratedHtmlFrame
{
    public static final String TITLE = "DV Adapter";

    /**
     * Stays null until initView runs, and is then the view registered with the base frame.
     */
    private DVAdapterHtmlView dvAdapterHtmlView = null;

    public DVAdapterHtmlFrame(final IntegratedHtmlEntitlement entitlement)
    {
        super(entitlement);
    }

    public DVAdapterHtmlFrame(final Set<DockingState> dockingLayoutState,
                              final IntegratedHtmlEntitlement entitlement)
    {
        super(dockingLayoutState, entitlement);
    }

    public DVAdapterHtmlFrame(final Set<DockingState> dockingLayoutState,
                              final NFrameType defaultFrameType,
                              final IntegratedHtmlEntitlement entitlement)
    {
        super(dockingLayoutState, defaultFrameType, entitlement);
    }

    @Override
    public String getTitle() {
        return super.getTitle();
    }

    @Override
    public void updateTitle() {
        super.updateTitle();
    }

    @Override
    public String getLayoutID() {
        return super.getLayoutID();
    }

    @Override
    public String getDataCacheSubdir() {
        return super.getDataCacheSubdir();
    }

    @Override
    public HtmlBaseView initView()
    {
        this.dvAdapterHtmlView = new DVAdapterHtmlView(this);
        // The view is registered with the base before it is returned, so the base holds the same
        // instance this frame keeps.
        super.setIntegratedHtmlView(this.dvAdapterHtmlView);
        return this.dvAdapterHtmlView;
    }

    @Override
    public boolean isToolBarVisible() {
        return super.isToolBarVisible();
    }

    @Override
    public int getDefaultFrameWidth() {
        return super.getDefaultFrameWidth();
    }

    @Override
    public int getDefaultFrameHeight() {
        return super.getDefaultFrameHeight();
    }

    @Override
    public void saveLayout(final String name,
                           final SettingsData layout)
    {
        super.saveLayout(name, layout);
    }

    @Override
    public void loadLayout(final String name,
                           final SettingsData layout)
    {
        super.loadLayout(name, layout);
    }

    @Override
    protected void addViewToLayout(final HtmlBaseView htmlView) {
        super.addViewToLayout(htmlView);
    }
}
