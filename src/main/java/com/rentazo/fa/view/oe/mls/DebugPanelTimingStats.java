/*
 * Shows a spread's timing statistics in a JavaFX table embedded in a Swing modal dialog. The
 * constructor adds a JFXPanel subclass, queues its UI construction on the JavaFX thread, then
 * blocks in showMessageDialog until the user closes the dialog, and then queues dispose to stop
 * the refresh timer. initUI builds six columns, loads the spread's TimeStats list, starts a
 * Timeline that reloads the list every three seconds, and asks Swing to repack the dialog once the
 * scene exists.
 */
package com.rentazo.fa.view.oe.mls;

import com.rentazo.fa.data.common.Log;
import com.rentazo.fa.data.syntheticSymbol.multileg.mls.MultiLegSpread;
import com.rentazo.util.TimeStats;

import java.awt.Component;

import javafx.animation.KeyFrame;
import javafx.animation.Timeline;
import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.embed.swing.JFXPanel;
import javafx.geometry.Insets;
import javafx.scene.Group;
import javafx.scene.Scene;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.util.Callback;
import javafx.util.Duration;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class DebugPanelTimingStats extends JPanel
{
	MultiLegSpread spread;

	DebugPanel debugPanel;

	public DebugPanelTimingStats(Component swingParent, MultiLegSpread spread)
	{
		this.spread = spread;
		// setup the fx ui and add to this swing component
		debugPanel = new DebugPanel();
		this.add(debugPanel);

		// Keeps the JavaFX runtime running after its last window closes, so later
		// Platform.runLater calls from further panels still execute.
		Platform.setImplicitExit(false);

		Log.ui(this, "Pass javafx UI creation to JavaFX thread...");
		// Scene and control creation must happen on the JavaFX application thread, not on the
		// Swing thread running this constructor.
		Platform.runLater(debugPanel::initUI);

		// Show the dialog
		JOptionPane.showMessageDialog(swingParent, this, "Timing Stats for " + spread.getName(), JOptionPane.PLAIN_MESSAGE);

		// showMessageDialog is modal, so execution reaches this line only after the user has
		// closed the dialog.
		Log.ui(this, "Panel closed");
		// Stops the Timeline on the JavaFX thread so that updateTableData no longer runs for a
		// closed panel.
		Platform.runLater(debugPanel::dispose);

	}

	class DebugPanel extends JFXPanel
	{
		TableView<TimeStats> tableView;
		ObservableList<TimeStats> tableData;
		/**
		 * Created in a runLater inside initUI and stopped by dispose.
		 */
		Timeline updater;

		public void initUI()
		{
			Log.ui(this, "initializing javafx UI components");

			// Create the root group and the scene that holds it
			Group root = new Group();
			Scene scene = new Scene(root, Color.ALICEBLUE);

			// Create the table
			tableView = new TableView<>();
			// These three arrays are read by the same index, so they must keep equal length and
			// matching order. Each propNames entry is resolved by PropertyValueFactory against
			// TimeStats, for example "eventCount" through getEventCount or eventCountProperty.
			String[] colNames = { "Label", "Event Count", "Min (millis)", "Max (millis)", "Avg (millis)", "Rate (/sec)" };
			String[] propNames = { "label", "eventCount", "min", "max", "average", "rate" };
			String[] types = { "String", "int", "double", "double", "double", "double" };
			for (int i = 0; i < colNames.length; i++)
			{
				// Only the "double" type gets special handling: a width of 100 and a two-decimal
				// cell factory. Every other type uses the default text display.
				if (types[i].equals("double"))
				{
					TableColumn<TimeStats, Double> col = new TableColumn<>(colNames[i]);
					col.setPrefWidth(100);

					tableView.getColumns().add(col);
					col.setCellValueFactory(new PropertyValueFactory(propNames[i]));
					col.setCellFactory(getDoubleCellFactory());
				} else
				{
					TableColumn<TimeStats, String> col = new TableColumn<>(colNames[i]);
					tableView.getColumns().add(col);
					col.setCellValueFactory(new PropertyValueFactory(propNames[i]));
				}
			}

			// The list is filled here and then refilled by updateTableData before being bound to
			// the table.
			tableData = FXCollections.observableArrayList(spread.getTimeStats());
			updateTableData();
			tableView.setItems(tableData);

			VBox vbox = new VBox();
			vbox.setSpacing(5);
			vbox.setPadding(new Insets(10, 0, 0, 10));
			vbox.getChildren().addAll(tableView);

			((Group) scene.getRoot()).getChildren().addAll(vbox);
			this.setScene(scene);

			// set up the regular updater, but do on JavaFX thread
			Platform.runLater(() -> {
				// Every three seconds the KeyFrame handler replaces the table rows. INDEFINITE
				// keeps it repeating until dispose stops it.
				updater = new Timeline(new KeyFrame(Duration.seconds(3), evt -> updateTableData()));
				updater.setCycleCount(Timeline.INDEFINITE);
				updater.play();
			});

			Log.ui(this, "initUI() complete");

			// The dialog was laid out while the JFXPanel had no scene yet. Packing it afterwards
			// on the Swing thread resizes it to fit the table.
			SwingUtilities.invokeLater(() -> {
				JDialog dialog = (JDialog) SwingUtilities.getAncestorOfClass(JDialog.class, DebugPanelTimingStats.this);

				dialog.pack();

			});
		}

		public void dispose()
		{
			updater.stop();
		}

		public void updateTableData()
		{
			Log.ui(this, spread.getTimeStatsString());
			// Clearing and re-adding replaces every row on each refresh, so rows removed from the
			// spread's stats also disappear from the table.
			tableData.clear();
			tableData.addAll(spread.getTimeStats());
		}

		private Callback<TableColumn<TimeStats, Double>, TableCell<TimeStats, Double>> getDoubleCellFactory()
		{
			return param -> new TableCell<TimeStats, Double>()
			{
				@Override
				public void updateItem(Double item, boolean empty)
				{
					super.updateItem(item, empty);
					// Empty or null cells show nothing. A value such as 12.3456 shows as "12.35"
					// in the default locale's number format.
					setText(empty || item == null ? "" : String.format("%.2f", item));
				}
			};
		}
	}
}
