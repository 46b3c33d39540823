/*
 * Gathers the settings for one toolbar into an immutable OEToolbarSpec that OEToolBar is built
 * from. The settings are the view, the window and toolbar names, six on/off features and a
 * resource handler. Callers start with builderFor, chain the option methods, then call
 * buildOEToolbar or buildSpec. Each of those calls copies the builder's current values into a
 * fresh spec, so later builder calls do not alter specs already made.
 */
package com.rentazo.fa.toolbar;

import com.google.common.base.Preconditions;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.oe.OEToolBar;
import com.rentazo.resources.ResourceHandler;

public class ToolbarSpecBuilder {

    private final View view;
    /**
     * Stays null unless addResourceHandler gets a non-null value; a later null argument keeps the
     * earlier handler.
     */
    private ResourceHandler resourceHandler = null;
    private String windowName = "defaultWindow";
    private String toolbarName = "toolbar";
    /**
     * The enable methods only ever set these flags to true, so once a feature is on for this
     * builder it cannot be turned off.
     */
    private boolean enableRefID = false;
    private boolean enableAccount = false;
    private boolean enableCMTA = false;
    private boolean enableLinking = false;
    private boolean enableExpertMode = false;
    private boolean enablePushpin = false;

    private ToolbarSpecBuilder(final View view) {
        this.view = view;
    }

    public OEToolBar buildOEToolbar() {
        return new OEToolbarSpec(this).build();
    }

    public OEToolbarSpec buildSpec() {
        return new OEToolbarSpec(this);
    }

    //@formatter:off
    public ToolbarSpecBuilder enableRefID() {
        this.enableRefID = true;
        return this;
    }
    
    public ToolbarSpecBuilder enableAccount() {
        this.enableAccount = true;
        return this;
    }
    
    public ToolbarSpecBuilder enableLinking() {
        this.enableLinking = true;
        return this;
    }

    public ToolbarSpecBuilder enableCMTA() {
       this.enableCMTA = true;
       return this;
    }
    
    public ToolbarSpecBuilder enableExpertMode() {
       this.enableExpertMode = true;
       return this;
    }
    
    public ToolbarSpecBuilder enablePushpin() {
       this.enablePushpin = true;
       return this;
    }

    public ToolbarSpecBuilder addResourceHandler(ResourceHandler resourceHandler) {
        if (resourceHandler != null)
            this.resourceHandler = resourceHandler;
        return this;
    }

    public ToolbarSpecBuilder windowName(String windowName) {
        // Accepts any value, including null, and replaces the default "defaultWindow".
        this.windowName = windowName;
        return this;
    }

    public ToolbarSpecBuilder toolbarName(String name) {
        this.toolbarName = name;
        return this;
    }    
    //@formatter:on

    /**
     * Static factory method
     */
    public final static ToolbarSpecBuilder builderFor(final View view) {
        // Fails fast with NullPointerException and this message, so every spec carries a non-null
        // view.
        Preconditions.checkNotNull(view, "view cannot be null");
        return new ToolbarSpecBuilder(view);
    }

    /**
     * Snapshot of a builder's settings, read by OEToolBar. Its constructor and build are private,
     * so only the enclosing builder can create one.
     */
    public static class OEToolbarSpec {

        public final View view;
        public final String windowName;
        public final String toolbarName;
        public final boolean enableRefID;
        public final boolean enableAccount;
        public final boolean enableExpertMode;
        public final boolean enableCMTA;
        public final boolean enableLinking;
        public final boolean enablePushpin;
        public final ResourceHandler resourceHandler;

        private OEToolbarSpec(final ToolbarSpecBuilder builder) {
            this.view = builder.view;
            this.windowName = builder.windowName;
            this.toolbarName = builder.toolbarName;
            this.enableRefID = builder.enableRefID;
            this.enableAccount = builder.enableAccount;
            this.enableCMTA = builder.enableCMTA;
            this.enableLinking = builder.enableLinking;
            this.enableExpertMode = builder.enableExpertMode;
            this.enablePushpin = builder.enablePushpin;
            this.resourceHandler = builder.resourceHandler;
        }

        private OEToolBar build() {
            return new OEToolBar(this);
        }

    }

}
