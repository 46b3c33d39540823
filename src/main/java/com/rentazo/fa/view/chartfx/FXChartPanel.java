/*
 * Hosts a JavaFX split pane of chart stack panes inside a Swing component, and every pane shares
 * one date axis manager, one settings object and one data source. Construction binds the pane
 * limit to the settings, starts a consumer thread that reads symbol lists from a one-slot queue,
 * and queues the scene build and the first pane on the FX thread. Adding, clearing, loading and
 * divider updates are posted with Platform.runLater, so they run on the FX thread in the order
 * they were posted. The layout is saved and restored as JSON with general settings, one object per
 * pane, and divider positions.
 */
package com.rentazo.fa.view.chartfx;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonNode;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.view.chartfx.axis.DateTimeAxis;
import com.rentazo.util.StringOut;
import com.sun.javafx.scene.NodeEventDispatcher;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.ObservableList;
import javafx.embed.swing.JFXPanel;
import javafx.event.EventDispatcher;
import javafx.event.EventHandler;
import javafx.geometry.Point2D;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SplitPane;
import javafx.scene.control.ToolBar;
import javafx.scene.input.ContextMenuEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.BorderPane;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * A JavaFX based Panel which contains all the StudyPanes
 */
@SuppressWarnings({ "synthetic-access", "restriction" })
public class FXChartPanel extends JFXPanel implements ChartStackPane.YAxisChangedListener {

	// Read once at class load; Boolean.getBoolean is true only when the property's value is
	// "true", ignoring case.
	private static final Boolean DEBUG = Boolean.getBoolean("fx.chart.dev.mode");

	// saveLayoutJSON writes these keys and loadLayoutJSON reads them, so any rename must change
	// both methods.
	private static final String JSON_GENERAL_SETTINGS = "general.settings";
	private static final String JSON_PANE = "pane";
	private static final String JSON_DIVIDER_POSITIONS = "divider.positions";

	private static final String TIME_INTERVAL = "Time Interval...";

	private ChartContextMenu contextMenu;

	private BorderPane pane = new BorderPane();
	private SplitPane splitPane = new SplitPane();
	private FXChartSettings settings;

	private DateTimeAxisManager dateAxisManager;
	private FXChartDataSource dataSource;
	private JFXChartFrame parent;
	private JFXChartView view;

	// Capacity of one; the SymbolConsumer started in init reads from this same queue, and
	// setSymbols writes to it.
	private EvictingSingleElementBlockingQueue queue = new EvictingSingleElementBlockingQueue(1);
	private Thread symbolThread;
	private XAxisHideShowListener xAxisHideShowListener = new XAxisHideShowListener();
	private MatchYAxisWidthListener matchYAxisWidthListener = new MatchYAxisWidthListener();
	private ChartFXMouseDispatcher mouseDispatcher = new ChartFXMouseDispatcher();
	
	// The initial 4 is replaced when init binds this property to the settings, and from then on
	// addPane reads the value from the settings.
	private SimpleIntegerProperty maxPanesProperty = new SimpleIntegerProperty(4);

	// Every field must be assigned before init, because init hands the settings, the data source,
	// the axis manager and the queue to the consumer thread and the context menu.
	public FXChartPanel(JFXChartFrame parent, JFXChartView view, FXChartDataSource dataSource, FXChartSettings settings) {
		this.parent = parent;
		this.view = view;
		this.settings = settings;
		this.dataSource = dataSource;
		this.dateAxisManager = new DateTimeAxisManager(settings, dataSource);
		init();
	}

	/**
	 * @return the parent of this component 
	 */
	public JFXChartFrame getParentChartFrame(){
		return parent;
	}
	
	private void init() {
		maxPanesProperty.bind(settings.maximumChartPanesProperty());
		SymbolConsumer symbolConsumer = new SymbolConsumer(this.settings, this.dataSource, this.dateAxisManager, this.queue);
		this.symbolThread = new Thread(symbolConsumer);
		// The thread starts running during construction; dispose interrupts it.
		this.symbolThread.start();
		contextMenu = new ChartContextMenu(this, dateAxisManager, settings);
		
		// Any change to the time interval re-queues the current symbol list, so the data is loaded
		// again for the new interval.
		settings.timeIntervalProperty().addListener(new ChartTimeChangedListener());
		splitPane.setId("orderchart-split-pane");
		splitPane.getItems().addListener(xAxisHideShowListener);
		splitPane.getItems().addListener(matchYAxisWidthListener);

		// This is queued before the first pane's insertion task, so the scene exists before any
		// pane is added to the split pane.
		Platform.runLater(this::createScene);
		
		addNewStackPaneWithDefaultStudies();
	}

	private void createScene() {
		pane.setCenter(splitPane);
		Scene scene = new Scene(pane);
		setScene(scene);
	}

	private ToolBar getDebugToolBar() {
		Button button = new Button("");
		return new ToolBar(button);
	}

	/**
	 * The Stack panes may have different widths of the Y axis based upon the size of scales.
	 * This method is called when they change to force them to match.
	 */
	@Override
	public void fireYAxisChanged() {
		// The widest preferred Y axis among the stack panes is applied to all of them; for
		// example, widths 40 and 55 give every pane a width of 55.
		Double maxWidth = Double.NEGATIVE_INFINITY;
		ObservableList<Node> nodes = splitPane.getItems();
		for (Node node : nodes) {
			if (node instanceof ChartStackPane) {
				ChartStackPane stackPane = (ChartStackPane) node;
				Double prefWidth = stackPane.getYAxisPrefWidth();
				maxWidth = Math.max(maxWidth, prefWidth);
			}
		}

		for (Node node : nodes) {
			if (node instanceof ChartStackPane) {
				ChartStackPane stackPane = (ChartStackPane) node;
				stackPane.setYAxisWidth(maxWidth);
			}
		}
	}

	private void addNewStackPaneWithDefaultStudies() {
		ChartStackPane stackPane = addNewEmptyStackPane();
		stackPane.addYAxisChangedListener(this);
		// Queued on the FX thread after the task that inserts the pane, so the pane's position,
		// which picks its default studies, is known when this runs.
		Platform.runLater(() -> {
			// This is the pane's position after insertion, for example 2 for the third pane, and
			// it selects that position's default study ids.
			int index = splitPane.getItems().indexOf(stackPane);
			for (Integer studyId : ChartPaneDefault.getDefaultsForPanePosition(index)) {
				stackPane.addStudy(studyId, settings, false);
			}
		});
	}
	
	/**
	 * @param rootNode the root of the JSON tree
	 */
	public void loadLayoutJSON(JsonNode rootNode) {
		// The panes are disposed now, but their removal is only queued; the insertion tasks queued
		// below run after that removal.
		clearAll();
		try {
			// Jackson's path returns a missing node for an absent key instead of null, and a
			// missing node has size zero and iterates nothing.
			JsonNode settingsNode = rootNode.path(JSON_GENERAL_SETTINGS);
			settings.loadLayoutJSON(settingsNode);
			JsonNode chartPanes = rootNode.path(JSON_PANE);
			for (JsonNode node : chartPanes) {
				ChartStackPane stackPane = addNewEmptyStackPane();
				// This runs after the pane's own insertion task, because addNewEmptyStackPane
				// queued that task first.
				Platform.runLater(() -> stackPane.loadLayoutJSON(node));
			}
			JsonNode dividerPositionsNode = rootNode.path(JSON_DIVIDER_POSITIONS);
			if (dividerPositionsNode != null) {
				int size = dividerPositionsNode.size();
				double[] dividerPos = new double[size];
				int pos = 0;
				for (JsonNode node : dividerPositionsNode) {
					dividerPos[pos++] = node.asDouble();
				}
				// This is queued after every pane's insertion task, so the loaded positions
				// replace the ones that updateDividers set during each insertion.
				Platform.runLater(() -> splitPane.setDividerPositions(dividerPos));
			}
		} catch (Exception e) {
			StringOut.printException(e);
		}
	}

	/**
	 * @param g the JsonGenerator used to save the layout
	 */
	public void saveLayoutJSON(JsonGenerator g) {
		try {
			// The settings object writes its entries inside this array field.
			g.writeArrayFieldStart(JSON_GENERAL_SETTINGS);
			settings.saveLayoutJSON(g);
			g.writeEndArray();
			g.writeArrayFieldStart(JSON_PANE);
			int splitPaneSize = splitPane.getItems().size();
			for (int i = 0; i < splitPaneSize; i++) {
				// Each split-pane item gets an object, even a node that is not a ChartStackPane,
				// so the number of entries equals the number of items, and on load each entry
				// recreates one pane.
				g.writeStartObject();
				Node splitPaneNode = splitPane.getItems().get(i);
				if (splitPaneNode instanceof ChartStackPane) {
					ChartStackPane stackPane = (ChartStackPane) splitPaneNode;
					stackPane.saveLayoutJSON(g);
				}
				g.writeEndObject();
			}
			g.writeEndArray();
			g.writeArrayFieldStart(JSON_DIVIDER_POSITIONS);
			// With n panes the split pane has n-1 divider positions, each a fraction of the width.
			double[] dividerPos = splitPane.getDividerPositions();
			for (int i = 0; i < dividerPos.length; i++) {
				g.writeNumber(dividerPos[i]);
			}
			g.writeEndArray();
		} catch (Exception e) {
			StringOut.printException(e);
		}
	}

	/**
	 * show all Data
	 */
	public void viewAllData() {
		dateAxisManager.viewAllData();
	}

	/**
	 * Zoom in
	 */
	public void zoomIn() {
		// The zoom is centred on the middle of the date axis; zoomOut below uses the same centre.
		ZoomUtil.zoomIn(dateAxisManager, settings, dateAxisManager.getWidth() / 2.0);
	}

	/**
	 * Zoom out
	 */
	public void zoomOut() {
		ZoomUtil.zoomOut(dateAxisManager, settings, dateAxisManager.getWidth() / 2.0);
	}

	/**
	 * Remove the data and stop the threads
	 */
	public void dispose() {
		// Interrupting tells the consumer thread to stop; the stack panes themselves are not
		// disposed here.
		symbolThread.interrupt();
		dateAxisManager.dispose();
		dataSource.getBarCollection().dispose();
	}

	// The pane is built and given its handlers on the calling thread, but it is inserted into the
	// split pane later on the FX thread.
	private ChartStackPane addNewEmptyStackPane() {
		ChartStackPane stackPane = new ChartStackPane(this, dateAxisManager, dataSource, settings);
		stackPane.addYAxisChangedListener(this);

		if (settings.showInformationPanel().get()) {
			InformationPanel infoPanel = new InformationPanel(stackPane);
			stackPane.getChildren().add(infoPanel);
		}
		Platform.runLater(() -> {
			// The positions are read before the add, so updateDividers works from the layout that
			// existed before the new pane.
			double[] dividerPos = splitPane.getDividerPositions();
			System.out.println("before splitPane.getItems().add(stackPane)");
			splitPane.getItems().add(stackPane);
			System.out.println(" after splitPane.getItems().add(stackPane)");
			// add appends, so this index is the last position.
			int index = splitPane.getItems().indexOf(stackPane);
			updateDividers(index, dividerPos);
		});
		stackPane.setOnScroll(new StackPaneMouseScrollEventHandler(dateAxisManager, settings));
		addContentMenuToStackPane(stackPane);
		stackPane.setOnMousePressed(new PassThroughMouseHandler());
		stackPane.setOnMouseClicked(new PassThroughMouseHandler());
		stackPane.setOnMouseDragged(new PassThroughMouseHandler());
		stackPane.setOnMouseMoved(new PassThroughMouseHandler());
		
		return stackPane;
	}

	// A divider is inserted halfway between the neighbours of the new pane's slot. For example,
	// old [0.5] with index 1 gives before 0.5, after 1 and new 0.75, so the result is [0.5, 0.75].
	// Old [] with index 0 gives 0 and 1, so the result is [0.5].
	private void updateDividers(int addToThisPane, double[] dividerPositions) {
		// The index is clamped to 0..length, so any out-of-range index still selects a valid slot.
		addToThisPane = Math.max(0, Math.min(addToThisPane, dividerPositions.length));
		double ratioBefore = (addToThisPane - 1) >= 0 ? dividerPositions[addToThisPane - 1] : 0;
		double ratioAfter = addToThisPane < dividerPositions.length ? dividerPositions[addToThisPane] : 1;
		double newRatio = ratioBefore + ((ratioAfter - ratioBefore) / 2);
		List<Double> ratioList = Arrays.stream(dividerPositions).boxed().collect(Collectors.toList());
		ratioList.add(newRatio);
		// Sorting keeps the positions ascending no matter where the new value falls.
		double[] newRatios = ratioList.stream().mapToDouble(d -> d).sorted().toArray();
		splitPane.setDividerPositions(newRatios);
	}
	


	// Forwards a mouse event on a stack pane to every child whose bounds contain the event's scene
	// point, by bubbling dispatch on that child's NodeEventDispatcher. Overlapping children all
	// receive the event, and children with any other dispatcher type receive nothing.
	class PassThroughMouseHandler implements EventHandler<MouseEvent>{

		@Override
		public void handle(MouseEvent event) {
			Object source = event.getSource();
			if (source instanceof ChartStackPane){
				ChartStackPane stackPane = (ChartStackPane)(source);
				ObservableList<Node> nodes = stackPane.getChildrenUnmodifiable();
				for (Node node : nodes) {
					if (node instanceof Node){
						Node chart = node;
						// contains works in the child's local coordinates, so the scene point is
						// converted first.
						Point2D nodePoint = chart.sceneToLocal(event.getSceneX(), event.getSceneY());
						if (node.contains(nodePoint)) {
							EventDispatcher ed = chart.getEventDispatcher();
							if (ed instanceof NodeEventDispatcher){
								NodeEventDispatcher ned = (NodeEventDispatcher)(ed);
								ned.dispatchBubblingEvent(event);
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Adding new data, always adds to the queue. For refreshes 
	 * it is important that old work is discarded if new data comes in. The consumer thread - SymbolConsumer.class
	 * is always listening on another thread and that class will handle the logic of discarding 
	 * old work.
	 * @param nextSet new Set of data needing to be loaded in the view
	 */
	public void setSymbols(List<SymbolData> nextSet) {
		this.queue.add(nextSet);
	}

	// When the dev-mode property is set, a right-click on a DateTimeAxis shows a one-item menu; in
	// every other case the shared ChartContextMenu opens at the click's screen position.
	private void addContentMenuToStackPane(ChartStackPane stackPane) {
		stackPane.setOnContextMenuRequested(new EventHandler<ContextMenuEvent>() {

			@Override
			public void handle(ContextMenuEvent event) {
				if (DEBUG) {
					StringOut.println("FXChartPanel: Content Menu mouse event thread");
				}
				if (DEBUG) {
					StringOut.println("FXChartPanel: Mouse button SECONDARY");
				}
				// The property is read again on each event, so changing it at runtime changes
				// which branch runs.
				if (Boolean.getBoolean("fx.chart.dev.mode")) {
					if (DEBUG) {
						StringOut.println("FXChartPanel: chart dev mode option");
					}
					if (event.getTarget() instanceof DateTimeAxis) {
						ContextMenu menu = new ContextMenu();
						MenuItem menuItem = new MenuItem(TIME_INTERVAL);
						menu.getItems().add(menuItem);
						menu.show(stackPane, event.getScreenX(), event.getScreenY());
					} else {
						SwingUtilities.invokeLater(() -> {
							// requestFocusInWindow is a Swing call, so it is posted to the event
							// dispatch thread.
							requestFocusInWindow();
						});

						contextMenu.show(stackPane, event.getScreenX(), event.getScreenY());
					}
				} else {
					if (DEBUG) {
						StringOut.println("FXChartPanel: dx:" + event.getScreenX() + " dy:" + event.getScreenY());
					}
					contextMenu.show(stackPane, event.getScreenX(), event.getScreenY());
				}
			}
		});
	}

	
	/**
	 * @return all ChartStackPanes contained in the split pane
	 */
	protected List<ChartStackPane> getAllStackPanes(){
		// Only ChartStackPane items are returned, in split-pane order.
		List<ChartStackPane> stackPaneList = new ArrayList<ChartStackPane>();
		for (Node node : splitPane.getItems()){
			if (node instanceof ChartStackPane){
				ChartStackPane stackPane = (ChartStackPane)(node);
				stackPaneList.add(stackPane);
			}
			}
		return stackPaneList;
	}

	// Disposal runs on the calling thread, but the clearing of the items is queued on the FX
	// thread.
	private void clearAll() {
		for (Node node : splitPane.getItems()) {
			if (node instanceof ChartStackPane) {
				ChartStackPane stackPane = (ChartStackPane) node;
				stackPane.dispose();
			}
		}
		Platform.runLater(() -> splitPane.getItems().clear());
	}

	/**
	 * Removes the given StackPane. There is always 
	 * at least one StackPane, so the last one is never removed.
	 */
	public void removePane(ChartStackPane stackPane) {
		// The count is checked and the removal done together on the FX thread.
		Platform.runLater(() ->{
			if (getAllStackPanes().size() > 1){
				// The listener is removed first, so the pane being disposed no longer calls
				// fireYAxisChanged on this panel.
				stackPane.removeYAxisChangedListener(this);
				stackPane.dispose();
				splitPane.getItems().remove(stackPane);
			}
			else{
				StringOut.println("FXChart: Only one pane remains on the chart, can't remove it");
			}
		});
	}

	public void addPane() {
		// The check uses the bound limit; for example, with a limit of 4 and 4 panes, no pane is
		// added and a warning is shown and logged instead.
		if ( getAllStackPanes().size() < this.maxPanesProperty.get() ) {
			addNewStackPaneWithDefaultStudies();
		}
		else {
			String message = "Only " + this.maxPanesProperty.get() + " studies are allowed per chart"; 
			SwingUtilities.invokeLater(() -> {
			// The dialog is a Swing component, so it is shown from the event dispatch thread.
			JOptionPane.showMessageDialog(this.parent.getContentPane(), 
					  message, "Study Limit", JOptionPane.WARNING_MESSAGE);
			});
			StringOut.println("FXChart: " + message);
		}
		
	}
	
	
	// Copies the bar collection's symbol list into a new ArrayList before queuing it, so the
	// consumer thread receives its own list rather than the collection's.
	class ChartTimeChangedListener implements ChangeListener<Object> {

		
		@Override
		public void changed(ObservableValue<? extends Object> observable, Object oldValue, Object newValue) {
			setSymbols( new ArrayList<>( dataSource.getBarCollection().getSymbolDataList() ) );
		}
		
	}

	public ChartFXMouseDispatcher getMouseDispatcher(){
		   return mouseDispatcher;
	}
}
