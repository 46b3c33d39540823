package com.rentazo.fa.view.chartfx;

import com.rentazo.fa.view.chartfx.studies.FXStudy;
import com.rentazo.fa.view.chartfx.studies.config.BaseConfigurationPanel;
import com.rentazo.util.StringOut;

import java.time.Instant;
import java.util.List;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.Node;
import javafx.scene.chart.XYChart;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TreeCell;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.layout.BorderPane;
import javafx.util.Callback;

/**
 * Creates tree view of studies, nested by pane placement.  Places <class>BaseConfigurationPanel</class> 
 * as tree node for configuration of study.  Selecting a tree node populates the relevant configuration panel in the 
 * center of the frame.   
 */
public class StudySettingsPanel extends BorderPane {

	private FXChartSettings settings;
	/**
	 * List order sets the pane numbers shown in the tree.
	 */
	private List<ChartStackPane> chartList;	
	private TreeItem<Object> root;
	
	public StudySettingsPanel(FXChartSettings settings, List<ChartStackPane> chartList) {
		this.settings = settings;
		this.chartList = chartList;
		init();
	}
	
	private void init() {

		this.getStyleClass().add("rentazo-dialog");
		
		root = new TreeItem<Object>("Studies");
		root.setExpanded(true);
		
		// Iterate through the panes.  Place each study in each pane.
		for (ChartStackPane stackPane : chartList) {
			
			// Tag each pane with its number.
			TreeItem<Object> pane = new TreeItem<Object>("Pane " + (chartList.indexOf(stackPane) + 1));

			// --- Begin Iterating through the list of charts, populate the nodes as encountered.
			List<XYChart<Instant, Number>> charts = stackPane.getCharts();
			for (XYChart<Instant, Number> chart : charts) {
			
				Object studyObject =  chart.getProperties().get("study");
				// Only a study whose configuration node is a BaseConfigurationPanel gets a tree
				// item. The item's value is that panel.
				if (studyObject != null && studyObject instanceof FXStudy) {
					FXStudy study = (FXStudy)studyObject;
					Node node = study.getConfigurationNode();
					if (node != null && node instanceof BaseConfigurationPanel) {
						TreeItem<Object> item = new TreeItem<Object>(node);
						pane.getChildren().add(item);
					}

				} else {
					StringOut.println("ChartFX Warning: chart did not have a study");
				}
			}
			// Add this pane to the root.
			root.getChildren().add(pane);
			pane.setExpanded(true);
		
		
		}/// --- End Iterating through the list of panes.
		
		TreeView<Object> treeView = new TreeView<Object>(root);
		// The root is hidden, so panes appear as top-level entries.
		treeView.setShowRoot(false);
		treeView.setCellFactory(new StudyTreeCellFactory());
		treeView.getSelectionModel().setSelectionMode(SelectionMode.SINGLE);
		treeView.getSelectionModel().selectedItemProperty().addListener(new TreeItemSelectionListener());
		
		setLeft(treeView);
	}

	/**
	 * Walk through the tree, commit on each <class>BaseConfigurationPanel</class> node.
	 */
	public void commitSettings() {
		commitChanges(root);
	}
	
	/**
	 * Panels are committed at the leaves. A pane with no studies recurses into an empty list and
	 * does nothing.
	 */
	private void commitChanges(TreeItem<Object> root) {
		for (TreeItem<Object> child : root.getChildren()) {
			if (child.getChildren().isEmpty() && child.getValue() instanceof BaseConfigurationPanel) {
				BaseConfigurationPanel panel = (BaseConfigurationPanel)child.getValue();
				panel.commitSettings();
			} else {
				commitChanges(child);
			}
		}
		
	}
	class TreeItemSelectionListener implements ChangeListener<Object> {
		
		@Override
		public void changed(ObservableValue<? extends Object> observable, Object oldValue, Object newValue) {
			if (newValue != null && newValue instanceof TreeItem) {
				@SuppressWarnings("unchecked")
				TreeItem<Object> treeItem = (TreeItem<Object>)newValue;
				Object item = treeItem.getValue();
				if (item != null) {
					// Only populate center for Node types - non-node types represent container nodes.
					if (item instanceof BaseConfigurationPanel) {
						
						BaseConfigurationPanel panel = (BaseConfigurationPanel)item;
						// A node has only one parent, so each selection moves the panel into a new
						// scroll pane.
						ScrollPane scrollPane = new ScrollPane(panel);
						scrollPane.setHbarPolicy(ScrollPane.ScrollBarPolicy.AS_NEEDED);
						scrollPane.setVbarPolicy(ScrollPane.ScrollBarPolicy.ALWAYS);
						scrollPane.setFitToHeight(true);
						scrollPane.setFitToWidth(true);
						setCenter(scrollPane);
						
					} else if (item instanceof String) {
						// leave blank
						StudySettingsPanel.this.setCenter(null);
					}
					
					
				} 
			}
		}
	}

	class StudyTreeCellFactory implements Callback<TreeView<Object>, TreeCell<Object>> {
		
		@Override
		public TreeCell<Object> call(TreeView<Object> view) {
			return new TreeCell<Object>() {

				@Override
				public void updateItem(Object item, boolean empty) {
					// Cells are reused, so every branch must reset both text and graphic.
					super.updateItem(item, empty);

					if (empty) {
						setText("");
						setGraphic(null);
					} else if (item instanceof XYChart) {
						XYChart chart = (XYChart) item;
						
						Object metaDataObject = chart.getProperties().get("study.meta.data");
						if (metaDataObject != null && metaDataObject instanceof FXStudyMetaData) {
							FXStudyMetaData metaData = (FXStudyMetaData)metaDataObject;
							String name = metaData.getName();
							setText(name);
							
							// TODO: icon here.
							setGraphic(null);
						}
					} else if (item instanceof BaseConfigurationPanel) {
						BaseConfigurationPanel panel = (BaseConfigurationPanel) item;
						if (panel.getDisplayName() != null && !panel.getDisplayName().isEmpty()) {
							setText(panel.getDisplayName());
						} else {
							// Shown when the panel has no display name.
							setText("No Name");
						}
						// TODO: generate actual images based on study.
						setGraphic(null);
					} else if (item instanceof String) {
						setText((String)item);
						setGraphic(null);
					}

				}
			};
		}
	}
}
