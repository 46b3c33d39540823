package com.rentazo.fa.view.oe.pairsNew;

import com.google.common.collect.ImmutableMap;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.toolbar.ClassResourceTableBuilder;
import com.rentazo.fa.toolbar.ToolbarMenuItem;
import com.rentazo.fa.toolbar.ToolbarSpecBuilder;
import com.rentazo.fa.view.oe.OEToolBar;
import com.rentazo.resources.ClassResourceBundle;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.StringOut;

import java.awt.Component;
import java.awt.event.ActionListener;
import java.util.Hashtable;

import javax.swing.AbstractButton;
import javax.swing.JPanel;

/**
 * A toolbar for use in the Pairs ticket. This puts all the default toolbar items
 * from the OE Toolbar Spec builder on the left of the toolbar and displays
 * custom Pairs items to the right.
 */
public class PairsToolBar extends OEToolBar {

    /**
     * Passed both to the spec builder in buildForPairsTicketView and to the bundle's table
     * builder, so the spec and the bundle name the same toolbar.
     */
    private static final String TOOLBAR_NAME = "PairsToolbar";
    private static final String WINDOW_NAME = "Pairs";
    /**
     * Serves as the Manage Pairs item's Item and Name values and as the name given to
     * getNamedButton, so a change here affects both the label and the button lookup.
     */
    private static final String MANAGE_PAIRS = "Manage Pairs";
    public static final ResourceHandler toolBarBundle = ResourceManager.getResourceHandler(PairsToolbarBundle.class.getName(), IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

    private PairsToolBar(ToolbarSpecBuilder.OEToolbarSpec spec) {
        super(spec);
    }

    /**
     * Removes the ActionListeners from the Preferences and Manage Pairs buttons
     * before the toolbar itself is disposed.
     */
    @Override
    public void dispose() {
        // Each button loses every listener, not just the one set here. A name that does not
        // resolve to an AbstractButton is skipped.
        removeBtnActionListeners ("Preferences");
        removeBtnActionListeners (MANAGE_PAIRS);
        super.dispose();
    }

    /**
     * This method grabs the existing right panel from the OEToolBar and adds it to a new
     * JPanel configured to be displayed on the right of this toolbar. Finally is passes the result
     * to the super class for display in the right side of the its own panel.
     * @param customPairsPanel a new JPanel for displaying custom pairs objects at the right of the toolbar
     */
    public void addRightPairs(JPanel customPairsPanel) {
        // Columns are a 5dlu gap, the custom panel in column 2, a 1dlu gap, then the original
        // right panel in column 4. The single row grows to fill the height.
        JPanel rightPanel = new JPanel(new FormLayout("5dlu, default, 1dlu, default", "fill:default:grow"));

        rightPanel.setOpaque(false);
        customPairsPanel.setOpaque(false);

        rightPanel.add(customPairsPanel, "2,1");
        // The existing right panel is moved into the new panel. If there is none, column 4 stays
        // empty.
        JPanel origRightPanel = super.getRightPanel();
        if (origRightPanel != null) {
            rightPanel.add(origRightPanel, "4,1");
        }

        super.addRight(rightPanel);
    }

    /**
     * Strips all listeners from the named button. Does nothing unless the name resolves to an
     * AbstractButton.
     */
    void removeBtnActionListeners (String btnName) {
        AbstractButton btn;
        Component c = getNamedButton(btnName);
        if ( c instanceof AbstractButton) {
            btn = (AbstractButton)c;
            for ( ActionListener listener : btn.getActionListeners() ) {
                btn.removeActionListener (listener);
            }
        }
    }

    /**
     * Replaces every existing listener with the single given action, so a click fires only that
     * action. getActionListeners returns an array, so removing while looping over it is allowed.
     */
    void setBtnActionListeners (String btnName, ActionListener action) {
        AbstractButton btn;
        Component c = getNamedButton(btnName);
        if (c instanceof AbstractButton) {
            btn = (AbstractButton) c;
            for (ActionListener listener : btn.getActionListeners()) {
                btn.removeActionListener(listener);
            }
            btn.addActionListener(action);
        }
    }

    /**
     * Builds a toolbar for use in the Pairs ticket
     * @param view contains the pairs ticket this toolbar will be associated with
     * @return a PairsToolBar, or null if it could not be built
     */
    static final PairsToolBar buildForPairsTicketView (PairsTicket view) {
        PairsToolBar toolbar = null;

        try {
            // Create an OEToolbarSpecBuilder and configure it with the buttons of interest
            final ToolbarSpecBuilder.OEToolbarSpec specManagerView = ToolbarSpecBuilder.builderFor(view)
                                                                    .enableAccount()
                                                                    .enableLinking()
                                                                    .toolbarName(TOOLBAR_NAME)
                                                                    .addResourceHandler (toolBarBundle)
                                                 .buildSpec();

            toolbar = new PairsToolBar(specManagerView);
            // Replaces the view-less PairsManagerAction registered by the bundle with one bound to
            // this ticket view.
            toolbar.setBtnActionListeners(MANAGE_PAIRS,new PairsManagerAction(view));
        } catch (Exception e) {
            StringOut.printException(e);
        }

        return toolbar;
    }

    /**
     * The table exists only after loadObjects runs. setObjectTable ignores its argument, and
     * getObjectTable returns null before loading.
     */
    public static final class PairsToolbarBundle extends ClassResourceBundle {
        private Hashtable<String, Object> table;

        @Override
        public Hashtable<String, Object> getObjectTable() {
            return table;
        }

        @Override
        public void setObjectTable(Hashtable<String, Object> objectTable) {
        }

        @Override
        protected void loadObjects() {
            ClassResourceTableBuilder builder = ClassResourceTableBuilder.newBuilder();
            builder.addToolbarName(TOOLBAR_NAME);
            builder.addItem(MANAGE_PAIRS_MI);

            builder.addItem(PAIRS_EXAMPLE_MI);

            builder.addItem(ToolbarMenuItem.PREFERENCES);
            builder.addItem(ToolbarMenuItem.MAKE_DEFAULT.forWindow(WINDOW_NAME));
            builder.addItem(ToolbarMenuItem.REMOVE_DEFAULT.forWindow(WINDOW_NAME));
            builder.addItem(ToolbarMenuItem.SYMBOL_LOOKUP);
            builder.addItem(ToolbarMenuItem.HELP);

            table = builder.build();
        }

        public static final ToolbarMenuItem MANAGE_PAIRS_MI = new ToolbarMenuItem() {
            @Override
            public ImmutableMap<String, Object> asMap() {
                ImmutableMap.Builder<String, Object> builder = ImmutableMap.builder();
                final String name = getName();

                // Keys are the item name plus a suffix, e.g. "managepairsItem" and
                // "managepairsAction".
                builder.put(name + "Item" , MANAGE_PAIRS);
                builder.put(name + "Name", MANAGE_PAIRS);
                builder.put(name + "Image", "images/SVG/glist.svg");
                // Created without a view. buildForPairsTicketView swaps in a view-bound action on
                // the real toolbar.
                builder.put(name + "Action", new PairsManagerAction());
                builder.put(name + "HideTool", "AllowHide");
                builder.put(name + "Priority", Integer.valueOf(1));

                return builder.build();
            }

            @Override
            public String getName() {
                return "managepairs";
            }
        };

        public static final ToolbarMenuItem PAIRS_EXAMPLE_MI = new ToolbarMenuItem() {
            @Override
            public ImmutableMap<String, Object> asMap() {
                ImmutableMap.Builder<String, Object> builder = ImmutableMap.builder();
                final String name = getName();

                builder.put(name + "Item", "Example SDK Field Values");
                builder.put(name + "Name", "ExampleSDKFieldValues");
                builder.put(name + "Image", "images/SVG/gimport.svg");
                builder.put(name + "Action", new PairsExampleTemplateAction());

                // HTML, so the br tag splits the tooltip over two lines.
                builder.put(name + "Tooltip", "<html>Generate example SDK field values <br>using Pairs Order Ticket values");
                builder.put(name + "HideTool", "AllowHide");
                builder.put(name + "Priority", MENU_PRIORITY_EXAMPLE_IMPORT_TEMPLATE);

                return builder.build();
            }

            @Override
            public String getName() {
                return "pairsexample";
            }
        };
    }
}
