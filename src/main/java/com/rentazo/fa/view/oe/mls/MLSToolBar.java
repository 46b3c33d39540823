/*
 * Builds the order-entry toolbar for the MLS manager, ticket and child-order views, picking a spec
 * and a constructor from the view's runtime type. buildFor prepares three specs and uses the one
 * that matches the view. It then replaces the Preferences button's listeners with an
 * MLSPrefsAction for that view. The nested bundle supplies the menu items that all three variants
 * share under one toolbar name.
 */
package com.rentazo.fa.view.oe.mls;

import com.rentazo.fa.data.common.Log;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.toolbar.ClassResourceTableBuilder;
import com.rentazo.fa.toolbar.ToolbarMenuItem;
import com.rentazo.fa.toolbar.ToolbarSpecBuilder;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.oe.OEToolBar;
import com.rentazo.fa.view.toolbar.selection.ToolBarViewButtonFactory;
import com.rentazo.fa.view.toolbar.selection.ViewPropertyModel;
import com.rentazo.resources.ClassResourceBundle;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import java.awt.Component;
import java.awt.event.ActionListener;
import java.util.Hashtable;

import javax.swing.AbstractButton;

public class MLSToolBar extends OEToolBar {

    private static final String TOOLBAR_NAME = "MLSToolbar";
    private static final String WINDOW_NAME = "MLS";

    public static final ResourceHandler toolBarBundle = ResourceManager.getResourceHandler(MLSToolbarBundle.class.getName(),
                                                                                           IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

    /**
     * Hides the clearing-broker choice for MLSManagerNewView in every case, and for MLSManagerView
     * only when it is not in setup mode; any other view leaves the setting as the superclass made
     * it.
     */
    private MLSToolBar(ToolbarSpecBuilder.OEToolbarSpec spec) {
        super(spec);
        // Hide the CLR Broker Combo for the MLS Manager
        if (spec.view instanceof MLSManagerNewView) {
            setHideClrBroker(true);
        } else if (spec.view instanceof MLSManagerView) {
            if (!((MLSManagerView) spec.view).isShowSetup()) {
                setHideClrBroker(true);
            }
        }
    }

    /**
     * Used only for child-order views, whose buttons come from the given factory and property
     * model.
     */
    private MLSToolBar(
            ToolbarSpecBuilder.OEToolbarSpec spec,
            ToolBarViewButtonFactory buttonFactory,
            ViewPropertyModel viewPropertyModel) {
        super(spec, buttonFactory, viewPropertyModel);
        setVisibleRefID(false); // TODO: Eventually support this in Child Orders
        setVisibleCMTA(false);
        setHideClrBroker(true);  // TODO: Eventually support this in Child Orders
    }

    static final MLSToolBar buildFor(View view) {

        // Only a manager view in setup mode gets the account selector in the manager spec; both
        // manager variants enable linking.
        boolean showSetup = view instanceof MLSManagerView && ((MLSManagerView) view).isShowSetup();

        final ToolbarSpecBuilder.OEToolbarSpec specManagerView =
                showSetup ? ToolbarSpecBuilder.builderFor(view)
                        .enableAccount()
                        .enableLinking()
                        .toolbarName(TOOLBAR_NAME)
                        .addResourceHandler(toolBarBundle).buildSpec() :
                        ToolbarSpecBuilder.builderFor(view)
                                .enableLinking()
                                .toolbarName(TOOLBAR_NAME)
                                .addResourceHandler(toolBarBundle).buildSpec();

        // Ticket views get the account selector but no linking, unlike the manager and child-order
        // specs.
        final ToolbarSpecBuilder.OEToolbarSpec specTicketView = ToolbarSpecBuilder.builderFor(view)
                .enableAccount()
                .toolbarName(TOOLBAR_NAME)
                .addResourceHandler(toolBarBundle).buildSpec();

        final ToolbarSpecBuilder.OEToolbarSpec specChildOrders =
                ToolbarSpecBuilder.builderFor(view)
                        .toolbarName(TOOLBAR_NAME)
                        .enableLinking()
                        .addResourceHandler(toolBarBundle).buildSpec();
        // All three specs are built above whatever the view is, and only the one that matches the
        // view type is used. A child-order view must implement ActionListener or the cast below
        // throws, and the property model forwards filter updates to it.
        MLSToolBar toolbar;
        if (view instanceof MLSChildOrderView) {
            ToolBarViewButtonFactory factory = new MLSToolBarViewButtonFactory();
            MLSViewPropertyModel viewPropertyModel = new MLSViewPropertyModel((ActionListener) view);
            factory.setModel(viewPropertyModel);
            toolbar = new MLSToolBar(specChildOrders, factory, viewPropertyModel);
        } else if (view instanceof MLSTicketView) {
            toolbar = new MLSToolBar(specTicketView);
        } else {
            toolbar = new MLSToolBar(specManagerView);
        }

        // Route the Preferences button to the MLS preferences action.
        Component c = toolbar.getNamedButton("Preferences");
        // A missing button also fails this instanceof test, so the toolbar keeps its default
        // Preferences handling; otherwise every existing listener is removed first, so a click
        // runs only the MLS action.
        if (c instanceof AbstractButton) {
            AbstractButton btn = (AbstractButton) c;

            // Remove the default listener so we can swap it for a custom one.
            for (ActionListener listener : btn.getActionListeners()) {
                btn.removeActionListener(listener);
            }
            btn.addActionListener(new MLSPrefsAction(view));
        }

        Log.ui("MLSToolBar.buildFor", "Configuring MLS toolbar for view: %s", view.getClass().getSimpleName());

        return toolbar;
    }

    /**
     * Resource bundle that lists the toolbar's menu items; the table stays null until loadObjects
     * runs, and setObjectTable ignores its argument, so nothing from outside replaces the built
     * list.
     */
    public static final class MLSToolbarBundle extends ClassResourceBundle {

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
            final ClassResourceTableBuilder builder = ClassResourceTableBuilder.newBuilder();
            builder.addToolbarName(TOOLBAR_NAME);
            builder.addItem(ToolbarMenuItem.PREFERENCES);
            // Make Default and Remove Default are scoped to the MLS window name, while
            // Preferences, Symbol Lookup and Help are added unscoped.
            builder.addItem(ToolbarMenuItem.MAKE_DEFAULT.forWindow(WINDOW_NAME));
            builder.addItem(ToolbarMenuItem.REMOVE_DEFAULT.forWindow(WINDOW_NAME));
            builder.addItem(ToolbarMenuItem.SYMBOL_LOOKUP);
            builder.addItem(ToolbarMenuItem.HELP);
            table = builder.build();
        }
    }
}
