/*
 * HTML view for the example frame with a tool bar: it stores its parent frame, runs the base
 * initialize, and builds a fixed, non-floatable tool bar from a resource bundle plus a link
 * button. Most overrides simply defer to the base view, and global settings changes are ignored.
 */
package com.rentazo.fa.view.html;

import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.resources.ToolBarBundle;
import com.rentazo.fa.view.LinkButton;
import com.rentazo.fa.view.ThirdPartyToolBar;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

public class ExampleHtmlView extends HtmlBaseView {
    // the resource bundle holding the tool bar definitions
    private static final ResourceHandler toolBarBundle =
            ResourceManager.getResourceHandler(ToolBarBundle.class.getName(),
                    IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
    private static final String DEFAULT_URL = "https://help.example/support.html";

    private ExampleHtmlFrame myParent;

    public ExampleHtmlView(ExampleHtmlFrame parent) {
        super(parent);
        myParent = parent;
        // initialize must be called by the child class
        super.initialize();
    } // constructor

    /** {@inheritDoc} */
    @Override
    public String getViewURL() {
        // The URL is whatever the base class derives from this view's title.
        return super.getDefaultViewURL(getTitle());
    }

    /** {@inheritDoc} */
    @Override
    public void dispose() {
        super.dispose();
    }

    /** {@inheritDoc} */
    @Override
    public void handleGlobalSettingsChanged() {
    }

    /** {@inheritDoc} */
    @Override
    protected void initToolBar() {
        // Tool items come from the exampleHtmlToolBar entry of the shared tool bar bundle, and the
        // link button's option checkbox is hidden. The lock-panel callback is attached only after
        // every item is on the bar.
        this.toolBar = new ThirdPartyToolBar(this);
        this.toolBar.setFloatable(false);
        this.toolBar.addResourceTools(toolBarBundle, "exampleHtmlToolBar");

        this.linkButton = new LinkButton(this);
        this.linkButton.setName("link.exampleHtml");
        this.linkButton.getLinkOptionCB().setVisible(false);
        this.toolBar.add(linkButton, true);
        // observers
        initLockPanelCallback(toolBar);
    }

    /** {@inheritDoc} */
    @Override
    public void loadLayout(String name, SettingsData layout) {
        super.loadLayout(name, layout);
    }

    /** {@inheritDoc} */
    @Override
    public void saveLayout(String name, SettingsData layout) {
        super.saveLayout(name, layout);
    }

    /** {@inheritDoc} */
    @Override
    public int getSystemMessageServiceType() {
        return 0;
    }
}
