/*
 * Shows ThreadRow records in a JavaFX table with name, processing time, processing percentage and
 * blocked time columns, wrapped in a BorderPane. init must run first, because every other method
 * uses the table, column and pane it creates. sortByTime and clear do their work through
 * InvokePlatform.now. Callers can follow selection through listeners or take an immutable snapshot
 * of the selected rows.
 */
package com.rentazo.fa.view.settingsdata.admin.analysis;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.rentazo.fa.data.metrics.ThreadStat;
import com.rentazo.fa.data.tm.debug.log.ThreadRow;
import com.rentazo.fa.view.InvokePlatform;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.layout.BorderPane;
import javafx.scene.paint.Color;

public class LogTable
{

  private TableView<ThreadRow> tableView;
  private TableColumn<ThreadRow, Long> timeColumn;
  private BorderPane borderPane;


  void init()
  {
    tableView = new TableView<>();
    tableView.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);

    TableColumn<ThreadRow, String> nameColumn =
        new TableColumn<>(ThreadStat.ThreadColumn.NAME.displayName);
    nameColumn.setCellValueFactory(new TableJFXPanel.StringReadOnlyCallback(ThreadStat.ThreadColumn.NAME));

    timeColumn = new TableColumn<>(ThreadStat.ThreadColumn.PROC_TIME.displayName);
    timeColumn.setCellValueFactory(new TableJFXPanel.LongReadOnlyCallback(ThreadStat.ThreadColumn.PROC_TIME));

    TableColumn<ThreadRow, Double> pctColumn =
        new TableColumn<>(ThreadStat.ThreadColumn.PROC_PCT.displayName);
    pctColumn.setCellValueFactory(new TableJFXPanel.DoubleReadOnlyCallback(ThreadStat.ThreadColumn.PROC_PCT));

    TableColumn<ThreadRow, Long> blockColumn =
        new TableColumn<>(ThreadStat.ThreadColumn.BLK_TIME.displayName);
    blockColumn.setCellValueFactory(new TableJFXPanel.LongReadOnlyCallback(ThreadStat.ThreadColumn.BLK_TIME));

    // The width fractions add up to 1.0; an 800-pixel table gives 480, 160, 80 and 80 pixels.
    nameColumn.prefWidthProperty().bind(tableView.widthProperty().multiply(0.6));
    timeColumn.prefWidthProperty().bind(tableView.widthProperty().multiply(0.2));
    pctColumn.prefWidthProperty().bind(tableView.widthProperty().multiply(0.1));
    blockColumn.prefWidthProperty().bind(tableView.widthProperty().multiply(0.1));

    List<TableColumn<ThreadRow, ?>> columns = ImmutableList.of(
        nameColumn,
        timeColumn,
        pctColumn,
        blockColumn
    );

    // setAll replaces any existing columns, so calling init again does not duplicate them.
    tableView.getColumns().setAll(columns);

    borderPane = new BorderPane();
    borderPane.setCenter(tableView);
  }

  Node getNode()
  {
    return borderPane;
  }

  /**
   * Uses the pane from init as the scene root, so init must run before this.
   */
  Scene createDefaultScene()
  {
    return new Scene(borderPane, Color.ALICEBLUE);
  }

  /**
   * The rows are copied into a new observable list, so later changes to the caller's collection do
   * not appear in the table.
   */
  public void setTableRows(final Collection<ThreadRow> threadRows)
  {
    tableView.setItems(FXCollections.observableArrayList(threadRows));
  }

  public void addSelectionListener(final ListChangeListener<ThreadRow> selectionListener)
  {
    tableView.getSelectionModel().getSelectedItems().addListener(selectionListener);
  }

  public void removeSelectionListener(final ListChangeListener<ThreadRow> selectionListener)
  {
    tableView.getSelectionModel().getSelectedItems().removeListener(selectionListener);
  }

  /**
   * Returns an immutable copy, so it does not change when the selection changes later.
   */
  public Set<ThreadRow> getSelectedRows()
  {
    return ImmutableSet.copyOf(tableView.getSelectionModel().getSelectedItems());
  }

  /**
   * Sorts by processing time, descending, then selects the first five rows when there are more
   * than five, every row when there are one to five, and none when the table is empty. For
   * example, 12 rows select indices 0 to 4, and exactly 5 rows are all selected through selectAll.
   */
  public void sortByTime()
  {
    InvokePlatform.now(() -> {
      tableView.getSortOrder().add(timeColumn);
      timeColumn.setSortType(TableColumn.SortType.DESCENDING);
      timeColumn.setSortable(true);
      int size = tableView.getItems().size();

      if (size > 5)
      {
        tableView.getSelectionModel().selectIndices(0, 1, 2, 3, 4);
      }
      else if (size > 0)
      {
        tableView.getSelectionModel().selectAll();
      }
    });
  }

  /**
   * Replaces the items with a new empty list rather than clearing the current one.
   */
  public void clear()
  {
    InvokePlatform.now(() -> {
      ObservableList<ThreadRow> values = FXCollections.observableArrayList(new ArrayList<>());
      tableView.setItems(values);
    });
  }

}
