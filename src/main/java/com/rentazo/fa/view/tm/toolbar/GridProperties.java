/*
 * Builds the toolbar's "more" button and the popup options menu it opens for a trade-manager grid.
 * setViews or setView rebuilds the menu for the current table and template view. A mouse press on
 * the button shows either that menu or the shared edit-locked popup. Three radio-button groups,
 * for summary location, template toolbar location and task banner behavior, survive menu rebuilds
 * and are driven both by user clicks and by the public setters that load saved template settings.
 * Static helpers reorder lists of DragItem shelves to match a source order or saved state. The
 * constructor registers on the TM view event bus, so cleanup must be called to unregister.
 */
package com.rentazo.fa.view.tm.toolbar;

import com.google.common.base.Joiner;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Streams;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.tm.BasketType;
import com.rentazo.fa.data.tm.TMView;
import com.rentazo.fa.data.tm.template.SummaryLocation;
import com.rentazo.fa.data.tm.template.TaskBannerBehavior;
import com.rentazo.fa.data.tm.template.TemplateLayout;
import com.rentazo.fa.data.tm.template.TemplateLocation;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.TradeManagerLangBundle;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.ImageUtil;
import com.rentazo.fa.view.ToolBar;
import com.rentazo.fa.view.ToolBarButton;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.laf.LookAndFeelUtil;
import com.rentazo.fa.view.tm.TMViews;
import com.rentazo.fa.view.tm.TreeTableView;
import com.rentazo.fa.view.tm.menu.action.ActionFactory;
import com.rentazo.fa.view.tm.resource.TMImageBundle;
import com.rentazo.fa.view.tm.table.tree.TreeTMTable;
import com.rentazo.fa.view.tm.template.ManageTemplatesComponent;
import com.rentazo.fa.view.tm.template.SelectTemplateView;
import com.rentazo.fa.view.tm.template.SummaryTemplateView;
import com.rentazo.fa.view.toolbar.DragItem;
import com.rentazo.resources.ResourceHandler;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

public class GridProperties {
    /**
     * Shared string bundle; the display constants below are resolved once, when the class is first
     * loaded.
     */
    private static final ResourceHandler STRINGS = Resource.getResource(TradeManagerLangBundle.class);
    private static final String SHOW_HIDE_TOOLBARS = STRINGS.getResourceString("tm.show.hide.toolbars");
    private static final String SHOW_BUTTON_TEXT = STRINGS.getResourceString("tm.grid.menu.button.text");
    /**
     * The *_CMD values are set as component names on menu items so that findMenuItem can locate an
     * item again after it has been built.
     */
    private static final String SHOW_BUTTON_TEXT_CMD = "menu.show.text";
    private static final String MANAGE_TEMPLATES = STRINGS.getResourceString("tm.manage.templates");
    private static final String MANAGE_TEMPLATES_CMD = "menu.manage.templates";
    private static final String MANAGE_TEMPLATES_ICON = "tm.grid.properties.menu.template_manage";
    private static final String CUSTOMIZE = STRINGS.getResourceString("tm.grid.menu.customize");
    private static final String CUSTOMIZE_CMD = "menu.add.remove";
    private static final String CUSTOMIZE_ICON = "tm.grid.properties.menu.customize_toolbar";
    private static final String WIDEN_COLUMNS = STRINGS.getResourceString("tm.grid.menu.button.widen_columns");
    private static final String WIDEN_COLUMNS_CMD = "menu.widen.columns";
    private static final String WIDEN_ICON = "tm.grid.properties.menu.widen";
    private static final String SHRINK_COLUMNS = STRINGS.getResourceString("tm.grid.menu.button.shrink_columns");
    private static final String SHRINK_COLUMNS_CMD = "menu.shrink.columns";
    private static final String SHRINK_ICON = "tm.grid.properties.menu.shrink";
    private static final String EXPAND_ROWS = STRINGS.getResourceString("tm.grid.menu.button.expand");
    private static final String EXPAND_ROWS_CMD = "menu.expand.rows";
    private static final String EXPAND_ICON = "tm.grid.properties.menu.expand";
    private static final String COLLAPSE_ROWS = STRINGS.getResourceString("tm.grid.menu.button.collapse");
    private static final String COLLAPSE_ROWS_CMD = "menu.collapse.rows";
    private static final String COLLAPSE_ICON = "tm.grid.properties.menu.collapse";
    private static final String SHOW_TEMPLATES_CMD = "menu.show.templates";
    /**
     * Prefixes joined before SHOW_BUTTON_TEXT as the show-text item's label, used only under the
     * look and feel where menu icons are dropped.
     */
    private static final String HIDE_PREFIX = STRINGS.getString("tm.toolbar.hide");
    private static final String SHOW_PREFIX = STRINGS.getString("tm.toolbar.show");
    private static final String SHOW_ICON = "tm.grid.properties.menu.show_text";
    private static final String HIDE_ICON = "tm.grid.properties.menu.hide_text";
    private static final String SUMMARY_ICON = "tm.grid.properties.menu.summary";

    /**
     * SUMMARY_CMD and TASK_CMD are also used as the component names of the summary and task banner
     * submenus.
     */
    public static final String SHELF_PROPERTIES_CLICKED = "shelf.properties.clicked";
    public static final String SUMMARY_CMD = "menu.summary";
    public static final String TASK_CMD = "menu.taskbanner";

    /**
     * Holds the same ToolBarButton as fComponent; the mouse listener is attached to and removed
     * from this reference.
     */
    private AbstractButton button;
    private final AbstractButton fComponent;
    private final JPopupMenu optionsMenu = new JPopupMenu();
    /**
     * One handler instance, so cleanup can remove exactly the listener added in the constructor.
     */
    private final MouseHandler mouseHandler = new MouseHandler();
    /**
     * Tracks whether grid buttons show text; toggled by the show-text item and reset to true on
     * each menu rebuild.
     */
    private boolean isShowText = true;

    private final GridContainer gridContainer;
    /**
     * The radio groups are created once and are not emptied by menu rebuilds, so radio items from
     * every rebuild are added to the same group.
     */
    private final ButtonGroup summaryLocationGroup = new ButtonGroup();
    private final ButtonGroup templateLocationGroup = new ButtonGroup();
    /**
     * When true, a press on the button shows the edit-locked popup instead of the options menu.
     */
    private boolean isEditLocked = false;
    private final ButtonGroup taskBannerBehaviorGroup = new ButtonGroup();

    /**
     * The options menu starts empty; setViews or setView must be called before the button shows
     * anything useful.
     */
    public GridProperties(GridContainer gridContainer) {
        this.gridContainer = gridContainer;
        Icon prefsIcon = ImageUtil.loadNSVGIcon("/com/rentazo/fa/resources/images/SVG/more.svg", LAFSettings.getToolBarIconHeight());
        fComponent = new ToolBarButton(prefsIcon, null);
        fComponent.setName("button.grid.properties");
        button = fComponent;
        button.addMouseListener(mouseHandler);
        // Registering here means this object stays referenced by the bus until cleanup unregisters
        // it.
        TMViews.TMVIEW_EVENT_BUS.register(this);
    }

    /**
     * Undoes both registrations made in the constructor; the popup menu contents are left as they
     * are.
     */
    public void cleanup() {
        TMViews.TMVIEW_EVENT_BUS.unregister(this);
        // Cleanup for listeners attached to the button
        button.removeMouseListener(mouseHandler);
    }

    public JPopupMenu getOptionsMenu() {
        return optionsMenu;
    }

    public AbstractButton getComponent() {
        return fComponent;
    }

    /**
     * Reads the button's current laid-out width, which is 0 until it has been laid out.
     */
    public int getWidth() {
        return getComponent().getWidth();
    }

    /**
     * Clears the menu and rebuilds it from scratch, so repeated calls do not duplicate items. Its
     * sections, top to bottom, are an optional summary submenu, an optional task banner submenu,
     * template management, toolbar customization with button text, column width and row expansion.
     * Each group is separated by a horizontal separator.
     */
    public void setViews(TreeTableView treeTableView, SelectTemplateView templateView) {
        // TODO: Language Resources
        optionsMenu.removeAll();
        TreeTMTable treeTMTable = treeTableView.getTreeTMTable();
        // Only summary template views get the summary-location submenu; other template views go
        // straight to the task banner check.
        if (templateView instanceof SummaryTemplateView) {
            JMenu summaryMenu = createSummaryMenu((SummaryTemplateView) templateView);
            optionsMenu.add(summaryMenu);
            optionsMenu.add(new JSeparator(SwingConstants.HORIZONTAL));
        }

        // The task banner submenu is left out for the MLS child, supervisor and tasks baskets;
        // every other basket type gets it.
        if (templateView.getBasketType() != BasketType.MLS_CHILD
                && templateView.getBasketType() != BasketType.SUPERVISOR
                && templateView.getBasketType() != BasketType.TASKS) {
            JMenu taskBannerMenu = createTaskBannerMenu(templateView);
            optionsMenu.add(taskBannerMenu);
            optionsMenu.add(new JSeparator(SwingConstants.HORIZONTAL));
        }

        JMenuItem manageTemplates = new JMenuItem(MANAGE_TEMPLATES, createIcon(MANAGE_TEMPLATES_ICON));
        // The dialog is launched with the template selected at click time, not at menu-build time.
        manageTemplates.addActionListener((e) -> ManageTemplatesComponent.launchDialog(templateView, templateView.getSelectedTemplate()));
        manageTemplates.setName(MANAGE_TEMPLATES_CMD);
        optionsMenu.add(manageTemplates);
        JMenu showTemplates = createShowTemplatesMenu(templateView);
        optionsMenu.add(showTemplates);
        optionsMenu.add(new JSeparator(SwingConstants.HORIZONTAL));
        JMenuItem customize = new JMenuItem(CUSTOMIZE, createIcon(CUSTOMIZE_ICON));
        // The table is captured when the menu is built, so the customize dialog always edits the
        // table passed to this call.
        customize.addActionListener((e) -> showHideToolbars(treeTMTable));
        customize.setName(CUSTOMIZE_CMD);
        optionsMenu.add(customize);
        JMenuItem showText = new JMenuItem(SHOW_BUTTON_TEXT, createIcon(SHOW_ICON));
        // Flips the local flag first, then hands the new value to the grid container on a later
        // event-queue turn, after this action event has finished.
        showText.addActionListener((e) -> {
            setShowButtonText(!isShowText);
            SwingUtilities.invokeLater(() -> gridContainer.setShowButtonText(isShowText));
        });
        showText.setName(SHOW_BUTTON_TEXT_CMD);
        optionsMenu.add(showText);
        optionsMenu.add(new JSeparator(SwingConstants.HORIZONTAL));
        JMenuItem widenColumns = new JMenuItem(WIDEN_COLUMNS, createIcon(WIDEN_ICON));
        widenColumns.addActionListener(ActionFactory.createWidenListener(treeTMTable));
        // Only the widen item gets an explicit listener that hides the popup.
        widenColumns.addActionListener((e) -> optionsMenu.setVisible(false));
        widenColumns.setName(WIDEN_COLUMNS_CMD);
        optionsMenu.add(widenColumns);
        JMenuItem shrinkColumns = new JMenuItem(SHRINK_COLUMNS, createIcon(SHRINK_ICON));
        shrinkColumns.addActionListener(ActionFactory.createShrinkListener(treeTMTable));
        shrinkColumns.setName(SHRINK_COLUMNS_CMD);
        optionsMenu.add(shrinkColumns);
        optionsMenu.add(new JSeparator(SwingConstants.HORIZONTAL));
        JMenuItem expandRows = new JMenuItem(EXPAND_ROWS, createIcon(EXPAND_ICON));
        expandRows.addActionListener(ActionFactory.createExpandListener(treeTMTable));
        expandRows.setName(EXPAND_ROWS_CMD);
        optionsMenu.add(expandRows);
        JMenuItem collapseRows = new JMenuItem(COLLAPSE_ROWS, createIcon(COLLAPSE_ICON));
        collapseRows.addActionListener(ActionFactory.createCollapseListener(treeTMTable));
        collapseRows.setName(COLLAPSE_ROWS_CMD);
        optionsMenu.add(collapseRows);
        // Resets the flag and the show-text item's label or icon to the "showing" state on every
        // rebuild, whatever the previous toggle was.
        setShowButtonText(true);
        // Applied last so that every item added above gets the menu font.
        View.changeFontStatic(optionsMenu, LAFSettings.getMenuFont());
    }

    /**
     * A reduced rebuild for views without a template view: it repeats the customize, show-text,
     * column and row sections of setViews but has no summary, task banner or template entries.
     */
    public void setView(TreeTableView treeTableView) {
        // TODO: Language Resources
        optionsMenu.removeAll();
        TreeTMTable treeTMTable = treeTableView.getTreeTMTable();
        JMenuItem customize = new JMenuItem(CUSTOMIZE, createIcon(CUSTOMIZE_ICON));
        customize.addActionListener((e) -> showHideToolbars(treeTMTable));
        customize.setName(CUSTOMIZE_CMD);
        optionsMenu.add(customize);
        JMenuItem showText = new JMenuItem(SHOW_BUTTON_TEXT, createIcon(SHOW_ICON));
        showText.addActionListener((e) -> {
            setShowButtonText(!isShowText);
            SwingUtilities.invokeLater(() -> gridContainer.setShowButtonText(isShowText));
        });
        showText.setName(SHOW_BUTTON_TEXT_CMD);
        optionsMenu.add(showText);
        optionsMenu.add(new JSeparator(SwingConstants.HORIZONTAL));
        JMenuItem widenColumns = new JMenuItem(WIDEN_COLUMNS, createIcon(WIDEN_ICON));
        widenColumns.addActionListener(ActionFactory.createWidenListener(treeTMTable));
        widenColumns.addActionListener((e) -> optionsMenu.setVisible(false));
        widenColumns.setName(WIDEN_COLUMNS_CMD);
        optionsMenu.add(widenColumns);
        JMenuItem shrinkColumns = new JMenuItem(SHRINK_COLUMNS, createIcon(SHRINK_ICON));
        shrinkColumns.addActionListener(ActionFactory.createShrinkListener(treeTMTable));
        shrinkColumns.setName(SHRINK_COLUMNS_CMD);
        optionsMenu.add(shrinkColumns);
        optionsMenu.add(new JSeparator(SwingConstants.HORIZONTAL));
        JMenuItem expandRows = new JMenuItem(EXPAND_ROWS, createIcon(EXPAND_ICON));
        expandRows.addActionListener(ActionFactory.createExpandListener(treeTMTable));
        expandRows.setName(EXPAND_ROWS_CMD);
        optionsMenu.add(expandRows);
        JMenuItem collapseRows = new JMenuItem(COLLAPSE_ROWS, createIcon(COLLAPSE_ICON));
        collapseRows.addActionListener(ActionFactory.createCollapseListener(treeTMTable));
        collapseRows.setName(COLLAPSE_ROWS_CMD);
        optionsMenu.add(collapseRows);
        setShowButtonText(true);
        View.changeFontStatic(optionsMenu, LAFSettings.getMenuFont());
    }

    /**
     * Updates the flag and menu item only; unlike the menu toggle it does not pass the value to
     * the grid container.
     */
    public void setIsShowButtonText(boolean isShowButtonText) {
        setShowButtonText(isShowButtonText);
    }

    /**
     * Looks only at the popup's direct children, so items inside the summary, task banner or
     * template submenus are never found. Names are compared case-insensitively and a null name
     * counts as empty.
     */
    private Optional<JMenuItem> findMenuItem(String name) {
        return Arrays.stream(optionsMenu.getComponents()).filter(Objects::nonNull).filter(c -> Strings.nullToEmpty(c.getName()).equalsIgnoreCase(name)) // we set the name of relevant menu items
                .map(c -> c instanceof JMenuItem ? (JMenuItem) c : null).filter(Objects::nonNull).findAny();
    }

    /**
     * If the show-text item is absent, for example before any menu has been built, only the flag
     * changes.
     */
    private void setShowButtonText(boolean isShowText) {
        this.isShowText = isShowText;
        Streams.stream(findMenuItem(SHOW_BUTTON_TEXT_CMD)).forEach(m -> {
            // Under that look and feel createIcon returns null, so the state is shown in the label
            // text; otherwise the label stays fixed and the icon is swapped.
            if (LookAndFeelUtil.isMorganMarketsLAF()) {
                String prefix = isShowText ? SHOW_PREFIX : HIDE_PREFIX;
                m.setText(Joiner.on(' ').join(prefix, SHOW_BUTTON_TEXT));
            } else {
                var icon = isShowText ? createIcon(SHOW_ICON) : createIcon(HIDE_ICON);
                m.setIcon(icon);
            }
        });
    }

    /**
     * Shows the options popup when the properties button is pressed, or the edit-locked
     * popup when editing is locked.
     */
    private class MouseHandler extends MouseAdapter {
        @Override
        public void mouseEntered(MouseEvent e) {

        }

        @Override
        public void mouseExited(MouseEvent e) {

        }

        @Override
        public void mousePressed(MouseEvent e) {
            // The edit-locked popup is positioned at the click point, while the options menu is
            // positioned relative to the button.
            if (isEditLocked) {
                JPopupMenu popup = ToolBar.getEditLockedPopupMenu();
                popup.show(e.getComponent(), e.getX(), e.getY());
                return;
            }
            Component source = e.getComponent();

            // show once invisibly so the menu gets laid out and has a size
            if (optionsMenu.getWidth() == 0) {
                optionsMenu.show(e.getComponent(), 0, source.getHeight());
                optionsMenu.setVisible(false);
            }
            // Uses the button's on-screen position so getLocationForPopup can find the monitor it
            // is on and flip the menu above it near the bottom edge.
            Point screenLoc = source.getLocationOnScreen();
            Point loc = getLocationForPopup(screenLoc, optionsMenu.getPreferredSize(), source.getPreferredSize());
            optionsMenu.show(source, loc.x, loc.y);
        }
    }

    /**
     * Opens a modal customization dialog for the table's basket and view type, owned by the frame
     * of the view that holds the table.
     */
    private void showHideToolbars(TreeTMTable treeTMTable) {
        // Prefer the JFrame of the owning ILFrame; fall back to the generic parent frame lookup.
        View parentView = treeTMTable.getParentView();
        ILFrame parentILFrame = parentView.getParentILFrame();
        JFrame parentFrame;
        if (parentILFrame != null) {
            parentFrame = parentILFrame.getJFrame();
        } else {
            // The fallback result is cast to JFrame, so this path expects the parent frame to be a
            // JFrame.
            parentFrame = (JFrame) View.getParentFrame(parentView);
        }
        // The third argument makes the dialog modal; it is owned by parentFrame so it stays above
        // that window.
        JDialog dialog = new JDialog(parentFrame, SHOW_HIDE_TOOLBARS, true);
        dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        dialog.setLayout(new BorderLayout());
        GridCustomizePanel customizePanel = new GridCustomizePanel(gridContainer,
                treeTMTable.getBasketType(),
                treeTMTable.getViewType());
        dialog.add(customizePanel, BorderLayout.CENTER);
        dialog.pack();
        dialog.setLocationByPlatform(true);
        // The same listener handles OK and Cancel: it hides the dialog and then disposes the panel
        // before the dialog window.
        customizePanel.installOkCancelListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                dialog.setVisible(false);
                customizePanel.dispose();
                dialog.dispose();
            }
        });

        // Being modal, this call returns only after the dialog is hidden, so the method blocks
        // until the user closes it.
        dialog.setVisible(true);

    }

    /**
     * Builds five radio items: disabled, then a separator, then top, bottom, left and right. Each
     * item's action command is parsed by SummaryLocation.summaryLocationFrom when clicked, and
     * setSummaryLocation finds items by comparing these same strings with SummaryLocation ids. The
     * commands and ids must therefore stay in step.
     */
    private JMenu createSummaryMenu(SummaryTemplateView templateView) {
        JMenu summarySubMenu = new JMenu(STRINGS.getString("Summary_Label"));
        Icon summaryIcon = createIcon(SUMMARY_ICON);
        summarySubMenu.setIcon(summaryIcon);
        JRadioButtonMenuItem disabledMenuItem = new JRadioButtonMenuItem(STRINGS.getString("tm.disabled"));
        disabledMenuItem.setName("summary_location_disabled");
        disabledMenuItem.setActionCommand("summary_location_disabled");
        // The listener reads the command from the event rather than capturing a constant, so one
        // lambda shape serves every item.
        disabledMenuItem.addActionListener(e -> templateView.setSummaryLocation(SummaryLocation.summaryLocationFrom(e.getActionCommand())));

        summaryLocationGroup.add(disabledMenuItem);
        summarySubMenu.add(disabledMenuItem);
        summarySubMenu.setName(SUMMARY_CMD);
        summarySubMenu.add(new JSeparator());
        JRadioButtonMenuItem menuItem = new JRadioButtonMenuItem(STRINGS.getString("tm.top"));
        menuItem.setName("summary_location_top");
        menuItem.setActionCommand("summary_location_top");
        menuItem.addActionListener(e -> templateView.setSummaryLocation(SummaryLocation.summaryLocationFrom(e.getActionCommand())));

        summaryLocationGroup.add(menuItem);
        summarySubMenu.add(menuItem);

        menuItem = new JRadioButtonMenuItem(STRINGS.getString("tm.bottom"));
        menuItem.setName("summary_location_bottom");
        menuItem.setActionCommand("summary_location_bottom");
        menuItem.addActionListener(e -> templateView.setSummaryLocation(SummaryLocation.summaryLocationFrom(e.getActionCommand())));
        summaryLocationGroup.add(menuItem);
        summarySubMenu.add(menuItem);

        menuItem = new JRadioButtonMenuItem(STRINGS.getString("tm.left"));
        menuItem.setName("summary_location_left");
        menuItem.setActionCommand("summary_location_left");
        menuItem.addActionListener(e -> templateView.setSummaryLocation(SummaryLocation.summaryLocationFrom(e.getActionCommand())));
        summaryLocationGroup.add(menuItem);
        summarySubMenu.add(menuItem);

        menuItem = new JRadioButtonMenuItem(STRINGS.getString("tm.right"));
        menuItem.setName("summary_location_right");
        menuItem.setActionCommand("summary_location_right");
        menuItem.addActionListener(e -> templateView.setSummaryLocation(SummaryLocation.summaryLocationFrom(e.getActionCommand())));
        summaryLocationGroup.add(menuItem);
        summarySubMenu.add(menuItem);
        // New menus start with Disabled selected until a saved template value is applied through
        // setSummaryLocation.
        disabledMenuItem.setSelected(true);
        return summarySubMenu;
    }

    /**
     * Builds disabled, auto-show and always-show radio items whose action commands are parsed by
     * TaskBannerBehavior.behaviorFrom and matched by setTaskBannerBehavior. The submenu title is a
     * literal string and its icon is the summary icon.
     */
    private JMenu createTaskBannerMenu(SelectTemplateView templateView) {
        JMenu taskSubMenu = new JMenu("Tasks Banner");
        Icon summaryIcon = createIcon(SUMMARY_ICON);
        taskSubMenu.setIcon(summaryIcon);
        JRadioButtonMenuItem disabledMenuItem = new JRadioButtonMenuItem(STRINGS.getString("tm.disabled"));
        disabledMenuItem.setName("task_banner_disabled");
        disabledMenuItem.setActionCommand("task_banner_disabled");
        disabledMenuItem.addActionListener(e -> templateView.setTaskBannerBehavior(TaskBannerBehavior.behaviorFrom(e.getActionCommand())));

        taskBannerBehaviorGroup.add(disabledMenuItem);
        taskSubMenu.add(disabledMenuItem);
        taskSubMenu.setName(TASK_CMD);
        taskSubMenu.add(new JSeparator());

        JRadioButtonMenuItem autoShowItem = new JRadioButtonMenuItem(OrderEntryStrings.PREF_TASK_BANNER_AUTO_SHOW);
        autoShowItem.setName("task_banner_auto_show");
        autoShowItem.setActionCommand("task_banner_auto_show");
        autoShowItem.addActionListener(e -> templateView.setTaskBannerBehavior(TaskBannerBehavior.behaviorFrom(e.getActionCommand())));
        taskBannerBehaviorGroup.add(autoShowItem);
        taskSubMenu.add(autoShowItem);

        JRadioButtonMenuItem alwaysShowItem = new JRadioButtonMenuItem(OrderEntryStrings.PREF_TASK_BANNER_ALWAYS_SHOW);
        alwaysShowItem.setName("task_banner_always_show");
        alwaysShowItem.setActionCommand("task_banner_always_show");
        alwaysShowItem.addActionListener(e -> templateView.setTaskBannerBehavior(TaskBannerBehavior.behaviorFrom(e.getActionCommand())));
        taskBannerBehaviorGroup.add(alwaysShowItem);
        taskSubMenu.add(alwaysShowItem);
        // The default selection here is auto-show, not disabled, unlike the other two submenus.
        autoShowItem.setSelected(true);
        return taskSubMenu;
    }

    /**
     * Builds disabled, top and bottom radio items for the template toolbar position; commands are
     * parsed by TemplateLocation.templateLocationFrom and matched by setTemplateLocation.
     */
    private JMenu createShowTemplatesMenu(SelectTemplateView templateView) {
        JMenu templatesSubMenu = new JMenu(STRINGS.getString("tm.toolbar.templates.title"));
        Icon summaryIcon = createIcon(SUMMARY_ICON);
        templatesSubMenu.setIcon(summaryIcon);
        JRadioButtonMenuItem disabledMenuItem = new JRadioButtonMenuItem(STRINGS.getString("tm.disabled"));
        disabledMenuItem.setName("template_toolbar_disabled");
        disabledMenuItem.setActionCommand("template_toolbar_disabled");
        disabledMenuItem.addActionListener(e -> templateView.setTemplateLocation(TemplateLocation.templateLocationFrom(e.getActionCommand())));

        templateLocationGroup.add(disabledMenuItem);
        templatesSubMenu.add(disabledMenuItem);
        templatesSubMenu.setName(SHOW_TEMPLATES_CMD);
        templatesSubMenu.add(new JSeparator());
        JRadioButtonMenuItem topMenuItem = new JRadioButtonMenuItem(STRINGS.getString("tm.top"));
        topMenuItem.setName("template_toolbar_top");
        topMenuItem.setActionCommand("template_toolbar_top");
        topMenuItem.addActionListener(e -> templateView.setTemplateLocation(TemplateLocation.templateLocationFrom(e.getActionCommand())));

        templateLocationGroup.add(topMenuItem);
        templatesSubMenu.add(topMenuItem);
        JRadioButtonMenuItem bottomMenuItem = new JRadioButtonMenuItem(STRINGS.getString("tm.bottom"));
        bottomMenuItem.setName("template_toolbar_bottom");
        bottomMenuItem.setActionCommand("template_toolbar_bottom");
        bottomMenuItem.addActionListener(e -> templateView.setTemplateLocation(TemplateLocation.templateLocationFrom(e.getActionCommand())));
        templateLocationGroup.add(bottomMenuItem);
        templatesSubMenu.add(bottomMenuItem);
        // Top is the initial selection until updateTemplateLocationFromLayout or
        // setTemplateLocation applies a saved value.
        topMenuItem.setSelected(true);
        return templatesSubMenu;
    }

    /**
     * Package-visible so other toolbar classes can share the same 18-pixel menu icons.
     */
    static Icon createIcon(String resourceKey) {
        if (LookAndFeelUtil.isMorganMarketsLAF()) {
            // Returning null removes icons from menu items under this look and feel;
            // setShowButtonText relies on this and shows state in text instead.
            return null;
        } else {
            ResourceHandler IMAGES = Resource.getResource(TMImageBundle.class);
            Icon icon = ImageUtil.loadImageIcon(IMAGES.getResource(resourceKey), 18);
            // If the bundle lookup yields no icon, the key itself is passed to ImageUtil.resize
            // and wrapped in a new ImageIcon at 18 by 18.
            if (icon == null) {
                icon = new ImageIcon(ImageUtil.resize(resourceKey, 18, 18));
            }
            return icon;
        }
    }

    /**
     * For each source item whose layout id is in the destination, the source object replaces the
     * destination one in source order. Worked example: destination [A, B, C] and source [C, X, A]
     * give [C, A, B, X]. C and A are the source objects, B is the old destination item kept in its
     * original relative order, and X is the unmatched source item.
     */
    public static void synchronizeShelfState(List<DragItem> shelfOrderSource, List<DragItem> shelfOrderDest) {
        // rebuilds shelfOrderDest in source order, copying the show-confirm checkbox states of matching
        // destination grid buttons onto the source items; unmatched items are appended at the end
        Map<String, DragItem> shelfLookup = Maps.newHashMap();
        java.util.List<String> layoutIDs = new ArrayList<>();
        for (DragItem dragItem : shelfOrderDest) {
            // Duplicate layout ids in the destination keep only the last item in the lookup, but
            // the id is listed once per occurrence.
            shelfLookup.put(dragItem.getLayoutId(), dragItem);
            layoutIDs.add(dragItem.getLayoutId());
        }
        // The destination is emptied only after its ids and items have been captured, so it can be
        // refilled in place.
        shelfOrderDest.clear();
        java.util.List<DragItem> sourceOutliers = Lists.newArrayList();
        for (int index = 0; index < shelfOrderSource.size(); index++) {
            DragItem sourcePanel = shelfOrderSource.get(index);
            String sourceId = sourcePanel.getLayoutId();

            // remove, not get, so a matched id is not appended again by the destination-outlier
            // loop below.
            DragItem sortedPanel = shelfLookup.remove(sourceId);
            if (sortedPanel == null) {
                sourceOutliers.add(sourcePanel);
            } else {
                // if it's a GridPanel, then copy the show-confirm states of its buttons
                if (sortedPanel instanceof GridPanel && sourcePanel instanceof GridPanel) {
                    Object[] sourceGridButtons = (((GridPanel) sourcePanel).getGridButtons()).toArray();
                    Object[] sortedGridButtons = (((GridPanel) sortedPanel).getGridButtons()).toArray();
                    // The loop runs over the source panel's buttons and reads the destination
                    // button at the same index, so both panels are expected to list their buttons
                    // in the same order.
                    for (int buttonIndex = 0; buttonIndex < sourceGridButtons.length; buttonIndex++) {
                        GridButton b1 = (GridButton) sourceGridButtons[buttonIndex];
                        GridButton b2 = (GridButton) sortedGridButtons[buttonIndex];
                        if (b1.getShowConfirmComp() instanceof JCheckBox) {
                            b1.getShowConfirmComp().setEnabled(b2.getShowConfirmComp().isEnabled());
                            if (!b1.getShowConfirmComp().isEnabled()) {
                                ((JCheckBox) b1.getShowConfirmComp()).setSelected(true); // a disabled show-confirm checkbox is shown as selected
                            }
                        }
                    }
                }
                // The source panel, not the destination one, is placed in the result; the
                // destination panel only supplies checkbox states.
                shelfOrderDest.add(sourcePanel);
            }
        }
        // Walking the saved id list keeps leftover destination items in their original order,
        // which iterating the hash map would not.
        for (String layoutID : layoutIDs) {
            DragItem destOutlier = shelfLookup.get(layoutID);
            if (destOutlier == null) {
                continue;
            }
            shelfOrderDest.add(destOutlier);
        }
        // Source items with no destination match go last, in source order.
        for (DragItem sourceOutlier : sourceOutliers) {
            if (sourceOutlier == null) {
                continue;
            }
            shelfOrderDest.add(sourceOutlier);
        }
        shelfLookup.clear();
    }

    /**
     * Entries whose name matches no item are skipped but still use up an index. For example, with
     * destination [A, B, C] and state keys [Z, A], Z is skipped, and then A is removed and
     * reinserted at index 1, giving [B, A, C]. Destination items not named in the state keep their
     * relative order after the named ones.
     */
    public static void synchronizeShelfState(LinkedHashMap<String, Boolean> shelfState, List<DragItem> shelfOrderDest) {
        // we'll create a map from layout id to shelf item
        // then for each name in shelfState, look it up, apply its enabled state (default true)
        // and move the item into the desired position of shelfOrderDest incrementally
        Map<String, DragItem> shelfLookup = Maps.newHashMap();
        for (DragItem dragItem : shelfOrderDest) {
            // Items with a null layout id are never looked up, so they are neither re-enabled nor
            // moved.
            if (dragItem.getLayoutId() == null) {
                continue;
            }
            shelfLookup.put(dragItem.getLayoutId(), dragItem);
        }
        // Copies the keys into a list so the loop can use each key's insertion position as its
        // target index.
        java.util.List<String> shelfOrderSource = Lists.newArrayList(shelfState.keySet());
        for (int index = 0; index < shelfOrderSource.size(); index++) {
            String shelfName = shelfOrderSource.get(index);
            DragItem sortPanel = shelfLookup.get(shelfName);
            if (sortPanel != null) {
                Boolean isEnabled = shelfState.get(shelfName);
                // A key present with a null value enables the item.
                if (isEnabled == null) {
                    isEnabled = Boolean.TRUE;
                }
                sortPanel.setEnabled(isEnabled);
                // Removing before inserting keeps the item from appearing twice, and it shifts
                // later items so that index matches the target slot.
                shelfOrderDest.remove(sortPanel);
                // If fewer items remain than the target index, for example after skipped names,
                // the item is appended instead.
                if (index < shelfOrderDest.size()) {
                    shelfOrderDest.add(index, sortPanel);
                } else {
                    shelfOrderDest.add(sortPanel);
                }
            }
        }
        shelfLookup.clear();
    }

    /**
     * Returns an offset relative to the button, not a screen point. x is always 0, and y is either
     * the button height, which puts the menu below the button, or minus the popup height, which
     * puts it above.
     */
    private static Point getLocationForPopup(Point location, Dimension popupSize, Dimension buttonSize) {
        int screenX = location.x;
        int screenY = location.y;

        // Below the button is the default, and it is kept when the button's screen point lies on
        // no known screen device.
        Point popupLoc = new Point(0, buttonSize.height);
        GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
        // Search for the screen device that contains the point
        // and check whether the popup would run past its bottom edge
        GraphicsDevice[] deviceList = ge.getScreenDevices();

        // Only the first device whose bounds contain the button's top-left point is checked, so
        // multi-monitor layouts use that monitor's bottom edge.
        for (GraphicsDevice gd : deviceList) {
            GraphicsConfiguration gc = gd.getDefaultConfiguration();
            Rectangle vSpace = gc.getBounds();
            if (vSpace.contains(screenX, screenY)) {
                // The 10-pixel margin treats a popup that ends close to the bottom edge as running
                // past it. For example, with a 1080-high screen at y 0, a button at y 900 and a
                // 200-high popup, 900 + 200 + 10 = 1110 >= 1080, so y becomes -200.
                if (screenY + popupSize.height + 10 >= vSpace.y + vSpace.height) {
                    popupLoc.y = -popupSize.height;
                }
                break;
            }
        }
        return popupLoc;
    }

    /**
     * Leaves the current radio selection untouched when the template has no stored behavior,
     * instead of resetting it to a default.
     */
    void updateTaskBannerBehaviorFromTemplate(TMView tmView, String templateName, TemplateLayout templateLayout) {
        if (!TaskBannerBehavior.isBehaviorFound(tmView.getBasketType(), templateName, templateLayout)) {
            return;
        }
        TaskBannerBehavior taskBannerBehavior = TaskBannerBehavior.readBehavior(tmView.getBasketType(), templateName, templateLayout);
        setTaskBannerBehavior(taskBannerBehavior);
    }

    /**
     * Same pattern as the task banner update: the stored summary location is applied only when the
     * template has one for this basket type.
     */
    void updateSummarySelectionFromTemplate(TMView tmView, String templateName, TemplateLayout templateLayout) {
        if (!SummaryLocation.isSummaryLocationFound(tmView.getBasketType(), templateName, templateLayout)) {
            return;
        }
        SummaryLocation summaryLocation = SummaryLocation.readSummaryLocation(tmView.getBasketType(), templateName, templateLayout);
        setSummaryLocation(summaryLocation);
    }

    public void setSummaryLocation(SummaryLocation summaryLocation) {
        // Matches the location's id against each radio item's action command and selects the first
        // match; with no match the selection is unchanged. Selecting through the group model does
        // not fire the item's action listener, so the template view is not written back.
        Collections.list(summaryLocationGroup.getElements()).stream().filter(b -> b.getActionCommand().equals(summaryLocation.getId())).findFirst().ifPresent(b -> summaryLocationGroup.setSelected(b.getModel(), true));
    }

    /**
     * Works like setSummaryLocation, matching behavior ids against the task banner radio items.
     */
    public void setTaskBannerBehavior(TaskBannerBehavior taskBannerBehavior) {
        Collections.list(taskBannerBehaviorGroup.getElements()).stream().filter(b -> b.getActionCommand().equals(taskBannerBehavior.getId())).findFirst().ifPresent(b -> taskBannerBehaviorGroup.setSelected(b.getModel(), true));
    }

    /**
     * Works like setSummaryLocation, matching location ids against the template toolbar radio
     * items.
     */
    public void setTemplateLocation(TemplateLocation templateLocation) {
        Collections.list(templateLocationGroup.getElements()).stream().filter(b -> b.getActionCommand().equals(templateLocation.getId())).findFirst().ifPresent(b -> templateLocationGroup.setSelected(b.getModel(), true));
    }

    /**
     * Does nothing when readLocation finds no stored location for the key.
     */
    void updateTemplateLocationFromLayout(String key, SettingsData settingsData) {
        TemplateLocation.readLocation(key, settingsData).ifPresent(this::setTemplateLocation);
    }

    /**
     * Only stores the flag; it takes effect at the next mouse press on the button and does not
     * close a menu that is already open.
     */
    public void setEditLockedChanged(boolean locked) {
        isEditLocked = locked;
    }
}
