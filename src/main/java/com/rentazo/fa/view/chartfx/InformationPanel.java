/*
 * Shows a small overlay panel that reports, for the mouse position over a stack of charts, the
 * time under the cursor and one value row per study. The constructor attaches a children listener
 * and a mouse event filter to the given ChartStackPane. The listener keeps `charts` and
 * `infoNodes` in step with the XYChart children and rebuilds the panel's rows after each change.
 * The mouse filter reads the x-axis value under the cursor and fills the rows from matching series
 * points. A separate handler moves the panel by translation on press and drag, sharing the initial
 * coordinates between the two events.
 */
package com.rentazo.fa.view.chartfx;

import com.rentazo.fa.view.chartfx.predicates.IsSameInstantPredicate;
import com.rentazo.fa.view.chartfx.studies.FXStudy;

import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.event.EventHandler;
import javafx.geometry.Point2D;
import javafx.scene.Node;
import javafx.scene.chart.XYChart;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.text.Text;

public class InformationPanel extends VBox
{
    /**
     * Scene coordinates and translation captured on MOUSE_PRESSED and read on MOUSE_DRAGGED, so a
     * press must come before the drag it anchors.
     */
    private double initialX;
    private double initialY;
    private double initialTranslateX;
    private double initialTranslateY;

    private StackPaneChildrenListener stackPaneListener = new StackPaneChildrenListener();
    private MouseClickedHandler mouseHandler = new MouseClickedHandler();
    private ChartStackPane stackPane;
    /**
     * XYChart children of the stack pane that the children listener has seen added and not yet
     * removed; the mouse filter walks this list on every move.
     */
    private List<XYChart> charts = new ArrayList<>();
    private MouseEventHandler mouseEventHandler = new MouseEventHandler();

    /**
     * Time row; the rebuild in the children listener always puts it first, above the study rows.
     */
    private InformationNode dateTimeNode = new InformationNode("Time");
    /**
     * One row per study, keyed by study id; adding a second chart with the same id replaces the
     * earlier row.
     */
    private Map<Integer, InformationNode> infoNodes = new HashMap<>();

    /**
     * The listener only reports later changes, so charts already in the stack pane before this
     * constructor runs are not tracked. The mouse handler is an event filter, so it runs in the
     * capturing phase before the stack pane's children handle the event.
     */
    public InformationPanel(ChartStackPane stackPane)
    {
        stackPane.getChildren().addListener(stackPaneListener);
        stackPane.addEventFilter(MouseEvent.ANY, mouseEventHandler);

        this.setStyle("-style-color: black; -fx-border-color: derive(-style-color, 90%); -fx-border-width:2; -fx-background-color: derive(-style-color, -50%);");
        this.stackPane = stackPane;
        this.getChildren().add(dateTimeNode);

        this.setOnMousePressed(mouseHandler);
        this.setOnMouseDragged(mouseHandler);
        this.setMaxSize(100, 80);
        this.setMouseTransparent(true);
    }

    /**
     * One row: a title in column 0 and a value in column 1, both drawn in white for the dark
     * background.
     */
    class InformationNode extends GridPane
    {
        private Text titleField = new Text();
        private Text valueField = new Text();

        public InformationNode(String title)
        {
            this.setHgap(5);
            this.setVgap(5);

            titleField.setText(title);
            this.add(titleField, 0, 0);
            this.add(valueField, 1, 0);

            titleField.setFill(Color.WHITE);
            valueField.setFill(Color.WHITE);
        }

        public void setValue(String value)
        {
            valueField.setText(value);
        }
    }

    /**
     * Each chart child must carry an FXStudy under the "study" property key; that study's id links
     * the chart to its row in `infoNodes`.
     */
    class StackPaneChildrenListener implements ListChangeListener<Node>
    {
        @Override
        public void onChanged(Change<? extends Node> c)
        {
            // A single change can hold several batches, so removals and additions are applied for
            // each batch before the panel is rebuilt once at the end.
            while (c.next())
            {
                if (c.wasRemoved())
                {
                    List<? extends Node> nodesToRemove = c.getRemoved();
                    for (Node node : nodesToRemove)
                    {
                        if (node instanceof XYChart)
                        {
                            XYChart chart = (XYChart) node;
                            FXStudy study = (FXStudy) chart.getProperties().get("study");
                            infoNodes.remove(study.getStudyId());
                            charts.remove(chart);
                        }
                    }
                }

                if (c.wasAdded())
                {
                    List<? extends Node> addedNodes = c.getAddedSubList();

                    for (Node node : addedNodes)
                    {
                        if (node instanceof XYChart)
                        {
                            XYChart chart = (XYChart) node;
                            FXStudy study = (FXStudy) chart.getProperties().get("study");
                            // The row title comes from StudyManager, looked up by the study id.
                            String studyName = StudyManager.getStudyName(study.getStudyId());

                            InformationNode infoNode = new InformationNode(studyName);

                            infoNodes.put(study.getStudyId(), infoNode);
                            charts.add(chart);
                        }
                    }
                }
            }
            // Rebuilds the panel from scratch: time row first, then the study rows in HashMap
            // iteration order, which need not match the order the charts were added in.
            InformationPanel.this.getChildren().clear();
            InformationPanel.this.getChildren().add(dateTimeNode);
            for (Node node : infoNodes.values())
            {
                InformationPanel.this.getChildren().add(node);
            }
        }
    }

    class MouseEventHandler implements EventHandler<MouseEvent>
    {
        @Override
        public void handle(MouseEvent mouseEvent)
        {
            // Only plain moves update the values; other mouse event types reaching the filter are
            // ignored.
            if (mouseEvent.getEventType() == MouseEvent.MOUSE_MOVED)
            {
                for (XYChart chart : charts)
                {
                    FXStudy study = (FXStudy) chart.getProperties().get("study");
                    ObservableList data = chart.getData();
                    // The scene position is converted into the x-axis's local space, so the axis
                    // can map its x coordinate to a data value.
                    Point2D axisPoint = chart.getXAxis().sceneToLocal(mouseEvent.getSceneX(), mouseEvent.getSceneY());
                    Object value = chart.getXAxis().getValueForDisplay(axisPoint.getX());
                    Instant selectedTime = null;
                    IsSameInstantPredicate isSameInstant = null;

                    if (value != null && value instanceof Instant)
                    {
                        selectedTime = (Instant) value;
                        isSameInstant = new IsSameInstantPredicate(selectedTime);

                        // The time row is written once for each chart, so when several charts are
                        // tracked the last one in `charts` sets the shown time.
                        dateTimeNode.setValue(value.toString());
                    }
                    else
                    {
                        dateTimeNode.setValue("null");
                    }

                    // With no Instant under the cursor, or a chart with no series, this chart's
                    // row keeps its previous value.
                    if (selectedTime != null && data.size() > 0)
                    {
                        InformationNode infoNode = infoNodes.get(study.getStudyId());

                        if (infoNode != null)
                        {
                            int numOfSeries = data.size();

                            for (int i = 0; i < numOfSeries; i++)
                            {
                                Object list = data.get(i);
                                if (list instanceof XYChart.Series)
                                {
                                    XYChart.Series<Instant, Number> series = (XYChart.Series<Instant, Number>) list;
                                    series.getData();
                                    // findFirst returns the first matching point in list order
                                    // even on a parallel stream. If nothing matches, the row keeps
                                    // its old value; with several series, the last series that has
                                    // a match sets the row.
                                    Optional<XYChart.Data<Instant, Number>> foundValue = series.getData().parallelStream().filter(isSameInstant).findFirst();
                                    if (foundValue.isPresent())
                                    {
                                        infoNode.setValue(foundValue.get().getYValue().toString());
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    class MouseClickedHandler implements EventHandler<MouseEvent>
    {

        @Override
        public void handle(MouseEvent mouseEvent)
        {
            // Press records the cursor position and the current translation, which the drag
            // offsets are measured from.
            if (mouseEvent.getEventType() == MouseEvent.MOUSE_PRESSED)
            {
                initialX = mouseEvent.getSceneX();
                initialY = mouseEvent.getSceneY();

                initialTranslateX = InformationPanel.this.getTranslateX();
                initialTranslateY = InformationPanel.this.getTranslateY();
            }
            else if (mouseEvent.getEventType() == MouseEvent.MOUSE_DRAGGED)
            {

                // Example: press at scene (100, 50) with translation (0, 0), then drag to (130,
                // 40): the deltas are -30 and 10, so the translation becomes (30, -10) and the
                // panel follows the cursor.
                double deltaX = initialX - mouseEvent.getSceneX();
                double deltaY = initialY - mouseEvent.getSceneY();

                InformationPanel.this.setTranslateX(initialTranslateX - deltaX);
                InformationPanel.this.setTranslateY(initialTranslateY - deltaY);
            }
        }

    }
}
