/*
 * Builds the chart's right-click menu: one submenu per study group, then the study export, remove
 * and configure menus, a separator, Add Pane and Remove Pane items, and the z-order menu. The
 * target pane is decided each time the menu opens. The showing handler stores the owner node in
 * currentStackPane and refills the four pane-dependent menus from it. The add-study and
 * remove-pane handlers later act on that stored pane.
 */
package com.rentazo.fa.view.chartfx;

import com.rentazo.fa.view.chartfx.contextmenu.ExportStudyMenu;

import java.util.ArrayList;
import java.util.List;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.Node;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SeparatorMenuItem;
import javafx.stage.WindowEvent;

public class ChartContextMenu extends ContextMenu {
    /**
     * These two labels are fixed English text, not looked up from a resource bundle.
     */
    private static final String ADD_PANE = "Add Pane";
    private static final String REMOVE_PANE = "Remove Pane";
    private DateTimeAxisManager dateAxisManager;
    private FXChartSettings settings;
    private FXChartPanel chartPanel;
    private ChartStackPane currentStackPane;
    private ExportStudyMenu exportStudyMenu;
    private RemoveStudyMenu removeStudyMenu;
    private ConfigureStudyMenu configureStudyMenu;
    private StudyZOrderMenu zOrderMenu;


    public ChartContextMenu(FXChartPanel chartPanel, DateTimeAxisManager dateAxisManager, FXChartSettings settings) {
        this.chartPanel = chartPanel;
        this.dateAxisManager = dateAxisManager;
        this.settings = settings;

        exportStudyMenu = new ExportStudyMenu();
        removeStudyMenu = new RemoveStudyMenu();
        // Of the four pane-dependent menus, only the configure menu gets the parent chart frame.
        configureStudyMenu = new ConfigureStudyMenu(chartPanel.getParentChartFrame());
        zOrderMenu = new StudyZOrderMenu();

        FXStudyGroupEnum[] groups = FXStudyGroupEnum.values();

        // Groups appear in enum declaration order. A group with a null study list is skipped, and
        // a group gets a submenu only if it has at least one non-null enabled study.
        for (FXStudyGroupEnum group: groups) {
            List<FXStudyMetaData> studyList = StudyManager.getStudiesByGroup(group);

            if (studyList != null) {
                List<MenuItem> enabledStudies = new ArrayList<>();

                for(FXStudyMetaData studyMetaData: studyList) {
                    if (studyMetaData != null && studyMetaData.isEnabled()) {
                        MenuItem studyMenuItem = new MenuItem(studyMetaData.getName());
                        // Each item keeps only the study id; the study is added later to whichever
                        // pane is current when the item is chosen.
                        studyMenuItem.setOnAction(new AddStudyMenuEventHandler(studyMetaData.getId()));
                        enabledStudies.add(studyMenuItem);
                    }
                }

                if(!enabledStudies.isEmpty()) {
                    Menu groupMenuItem = new Menu(group.getName());
                    groupMenuItem.getItems().addAll(enabledStudies);
                    getItems().add(groupMenuItem);
                }
            }
        }

        getItems().addAll(exportStudyMenu, removeStudyMenu, configureStudyMenu);
        getItems().add(new SeparatorMenuItem());

        MenuItem addPaneMenu = new MenuItem(ADD_PANE);
        // Add Pane calls the panel directly, without runLater, and does not depend on
        // currentStackPane.
        addPaneMenu.setOnAction(e -> {chartPanel.addPane();});
        MenuItem removePaneMenu = new MenuItem(REMOVE_PANE);
        removePaneMenu.setOnAction(new RemovePaneMenuEventHandler());
        getItems().addAll(addPaneMenu, removePaneMenu, zOrderMenu);

        // Refilling the menus on every showing keeps their entries in step with the pane the menu
        // opened over.
        setOnShowing(new OnShowingEventHandler());
    }

    class OnShowingEventHandler implements EventHandler<WindowEvent> {
        @Override
        public void handle(WindowEvent event) {
            Object source = event.getSource();
            if(source instanceof ChartContextMenu) {
                ChartContextMenu contextMenu = (ChartContextMenu)source;
                Node owner = contextMenu.getOwnerNode();

                // If the owner is not a ChartStackPane, currentStackPane and the four submenus
                // keep what the previous showing set.
                if(owner instanceof ChartStackPane) {
                    currentStackPane = (ChartStackPane)owner;
                    exportStudyMenu.populate(currentStackPane);
                    removeStudyMenu.populate(currentStackPane);
                    configureStudyMenu.populate(currentStackPane);
                    zOrderMenu.populate(currentStackPane);
                }
            }
        }
    }

    class AddStudyMenuEventHandler implements EventHandler<ActionEvent> {
        private int studyId;

        public AddStudyMenuEventHandler(int studyId) {
            this.studyId = studyId;
        }

        @Override
        public void handle(ActionEvent event) {
            // Choosing a study before the menu has ever opened over a ChartStackPane does nothing.
            // The deferred lambda reads currentStackPane when it runs, not when the item is
            // chosen.
            if(currentStackPane != null) {

                Platform.runLater(
                    ()->{
                        currentStackPane.addStudy(studyId, settings, true);}
                );
            }
        }
    }


    class RemovePaneMenuEventHandler implements EventHandler<ActionEvent> {
        @Override
        public void handle(ActionEvent event) {
            // As with adding a study, the pane removal is deferred with Platform.runLater, and it
            // is skipped when no stack pane has been recorded.
            if(currentStackPane != null){
                Platform.runLater(
                        ()->{
                            chartPanel.removePane(currentStackPane);
                        }
                );
            }
        }
    }
}
