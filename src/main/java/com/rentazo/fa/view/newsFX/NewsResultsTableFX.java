package com.rentazo.fa.view.newsFX;

import com.rentazo.fa.data.FieldID;
import com.rentazo.fa.data.FieldIDList;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.news.NewNewsListener;
import com.rentazo.fa.data.news.NewsData;
import com.rentazo.fa.data.news.NewsListData;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.Util;
import javafx.scene.control.skin.TableColumnHeader;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.function.Predicate;
import java.util.regex.Pattern;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.collections.transformation.FilteredList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.Node;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Label;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.MouseEvent;
import javafx.util.Callback;

import javax.swing.SwingUtilities;

/**
 * Table that displays the news headlines, filtered by the search keywords.
 *
 * @see NewsMainFrameFX
 */
public class NewsResultsTableFX extends TableView implements NewNewsListener {

    protected static ResourceHandler theStringBundle = ResourceManager.getResourceHandler("com.rentazo.fa.resources.lang.IdeaLinkBundle", IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
    private static final String COLUMN_NAMES = theStringBundle.getString("NEWS_Layout_ColumnNamesKey");
    private static final String NUMBER_OF_COLUMNS = theStringBundle.getString("NEWS_Layout_NumberOfColumnsKey");
    private static final String COLUMN_WIDTH = theStringBundle.getString("NEWS_Layout_ColumnWidthsKey");
    private NewsMainFrameFX parentFrame;
    private ObservableList<NewsData> newsDataList;
    private ArrayList<NewsData> tempNewsDataList;
    private FilteredList<NewsData> filteredNews = null;
    // Array that holds headers for columns to specify the news data for that
    // column
    private NewsFieldHeader[] tableViewColumns = null;
    private ContextMenu columnContextMenu;

    private Predicate<String> keywordsPredicate;
    private String[] keywords;
    private String allKeywords;

    /**
     * @param parent the parent frame
     */
    public NewsResultsTableFX(NewsMainFrameFX parent) {
        super();
        parentFrame = parent;
        initComponents();
        setId("news-table-view");
    }

    private void initComponents() {

        setEditable(false);
        setPlaceholder(new Label("No news results matching refinement criteria."));

        initializeTableViewColumns();
        createTableColumns();

        // Unconstrained resizing keeps each column at its own width; the columns may add up to
        // more than the table width.
        setColumnResizePolicy(TableView.UNCONSTRAINED_RESIZE_POLICY);
        // Any change to the columns, whether a drag, a removal or a rebuild, refreshes
        // tableViewColumns and the context menus.
        getColumns().addListener(new ListChangeListener() {
            @Override
            public void onChanged(ListChangeListener.Change change) {
                updateTableViewColumns();
            }

        });

        createColumnContextMenu();
        setColumnContextMenus();
    }

    private void initializeTableViewColumns() {
        ArrayList<NewsFieldHeader> fieldList = new ArrayList<>();
        FieldID[] fieldIDs = FieldIDList.getOriginalOrderList(10);
        for (int index = 0; index < fieldIDs.length; index++) {
            NewsFieldHeader fieldHeader = new NewsFieldHeader(fieldIDs[index]);
            fieldList.add(fieldHeader);
        }
        tableViewColumns = fieldList.toArray(new NewsFieldHeader[fieldList.size()]);
    }

    /**
     * Return the currently selected columns from which data should be displayed
     *
     * @return NewsFieldHeader[] the currently selected columns
     */
    public NewsFieldHeader[] getSelectedColumnList() {
        return tableViewColumns;
    }

    /**
     * Set the currently selected table columns to be displayed and create the
     * table columns.
     *
     * @param selectedColumns[] the column headers to set on the table
     */
    public void setSelectedColumnList(NewsFieldHeader[] selectedColumns) {
        this.tableViewColumns = selectedColumns;
        createTableColumns();
    }

    private void createTableColumns() {
        // Removing the columns fires the column list listener - see updateTableViewColumns
        getColumns().removeAll(getColumns());
        ArrayList<TableColumn<NewsData, String>> columnsToAdd = new ArrayList<>();
        for (NewsFieldHeader columnHeaderInfo : tableViewColumns) {

            TableColumn<NewsData, String> newTableColumn = new TableColumn<>(columnHeaderInfo.getHeaderName());
            setUpCellFactory(newTableColumn, columnHeaderInfo);
            newTableColumn.setSortable(false);
            setColumnWidthBounds(newTableColumn, columnHeaderInfo.getHeaderName());

            columnsToAdd.add(newTableColumn);
        }
        getColumns().addAll(columnsToAdd);
    }

    /**
     * Each column needs a cell factory that displays the text based on the section of the item held in each column. Also set the event handler on each cell.
     *
     * @param tableColumn
     * @param columnHeaderInfo
     */
    private void setUpCellFactory(TableColumn<NewsData, String> tableColumn, NewsFieldHeader columnHeaderInfo) {
        // The cell value is read from the NewsData property whose name getNewsDataVarName returns
        // for this header.
        tableColumn.setCellValueFactory(new PropertyValueFactory(columnHeaderInfo.getNewsDataVarName(columnHeaderInfo.getHeaderName())));

        tableColumn.setCellFactory(new Callback<TableColumn<NewsData, String>, TableCell<NewsData, String>>() {
            @Override
            public TableCell<NewsData, String> call(TableColumn<NewsData, String> column) {
                TableCell<NewsData, String> cell = new TableCell<NewsData, String>() {
                    @Override
                    public void updateItem(String item, boolean empty) {
                        super.updateItem(item, empty);
                        //displays the text contained in this cell or null if there is none
                        setText((item == null || empty || item.equals("null")) ? null : item.toString());
                        setGraphic(null);
                    }
                };

                // An event filter runs before the cell's own handlers, so every click on a cell
                // reaches MyEventHandler.
                cell.addEventFilter(MouseEvent.MOUSE_CLICKED, new MyEventHandler());

                return cell;
            }
        });
    }

    //Set the minimum, preferred and maximum widths for the known columns
    private void setColumnWidthBounds(TableColumn<NewsData, String> tableColumn, String columnName) {
        // Widths are chosen by header text. Headline has no maximum, so it can grow; unknown
        // columns only get the 25 px minimum.
        switch (columnName) {

            case "Time":
                tableColumn.setMinWidth(25);
                tableColumn.setPrefWidth(70);
                tableColumn.setMaxWidth(350);
                break;
            case "Source":
                tableColumn.setMinWidth(25);
                tableColumn.setPrefWidth(60);
                tableColumn.setMaxWidth(350);
                break;
            case "Headline":
                tableColumn.setMinWidth(25);
                tableColumn.setPrefWidth(150);
                break;
            case "Exchange":
                tableColumn.setMinWidth(25);
                tableColumn.setPrefWidth(50);
                tableColumn.setMaxWidth(350);
                break;
            default:
                tableColumn.setMinWidth(25);
                break;
        }
    }

    //Receives the news search results and shows the matching headlines in the table
    @Override
    public void newsChangedFX(List<NewsData> newsData) {

        if (newsData != null) {
            //Filters the data if it has keywords to search within the story

            tempNewsDataList = new ArrayList<>(newsData);
            newsDataList = FXCollections.<NewsData>observableArrayList(tempNewsDataList);

            // Create the filtered list and populate it with all of the data
            filteredNews = new FilteredList(newsDataList, newsStoryMatches -> true);

            String oldKeywords = allKeywords;

            //get text of keywords in text field - the field above the table
            allKeywords = parentFrame.getSearchTermTextField().getText().toLowerCase();

            // The predicate is rebuilt only when the keyword text changes; with the same text the
            // previous keywordsPredicate is reused.
            if (!Util.equals(oldKeywords, allKeywords)) {

                if (allKeywords != null && !allKeywords.equals("")) {

                    //remove common words and operator words
                    allKeywords = allKeywords.replace(" and ", " ");
                    allKeywords = allKeywords.replace(" a ", " ");
                    allKeywords = allKeywords.replace(" with ", " ");
                    allKeywords = allKeywords.replace(" but ", " ");
                    allKeywords = allKeywords.replace(" to ", " ");
                    // Keywords are lower-cased here and every story field is lower-cased below, so
                    // matching ignores case.
                    allKeywords = allKeywords.replace(" the ", " ");
                    allKeywords = allKeywords.replace(" of ", " ");

                    keywords = parseString(allKeywords);
                    // every keyword has to occur somewhere in the text; keywords are matched literally
                    String regexKeywords = "";
                    // Each keyword becomes its own lookahead, so all must occur but in any order.
                    // For "ibm earnings" this builds (?=.*\Qibm\E.*)(?=.*\Qearnings\E.*).
                    if (keywords.length > 0) {
                        regexKeywords += "(?=.*" + Pattern.quote(keywords[0]) + ".*)";
                    }

                    for (int i = 1; i < keywords.length; i++) {
                        regexKeywords += "(?=.*" + Pattern.quote(keywords[i]) + ".*)";
                    }
                    // DOTALL lets .* run across the line breaks in a story body, and asPredicate
                    // matches anywhere in the text.
                    keywordsPredicate = Pattern.compile(regexKeywords, Pattern.DOTALL).asPredicate();
                }
            }

            // The predicate reads the allKeywords field; while it is null or empty, every story
            // passes.
            filteredNews.setPredicate(newsStoryMatches -> {

                //if not null - will be null on load
                if (allKeywords != null && !allKeywords.equals("")) {

                    String storyBody = newsStoryMatches.getStoryBody();
                    String storyHeadline = newsStoryMatches.getHeadline();
                    String storyCategories = newsStoryMatches.getStoryCategories();

                    ArrayList<String> itemsToSearchForKeywordsList = new ArrayList<>();
                    // Categories, headline and body are joined with spaces, so one test covers all
                    // three fields.
                    String hugeStringToSearch = "";

                    if (storyCategories != null) {
                        storyCategories = storyCategories.toLowerCase();
                        hugeStringToSearch += storyCategories + " ";
                    }

                    if (storyHeadline != null) {
                        storyHeadline = storyHeadline.toLowerCase();
                        hugeStringToSearch += storyHeadline + " ";
                    }

                    if (storyBody != null) {
                        storyBody = storyBody.toLowerCase();
                        hugeStringToSearch += storyBody + " ";
                    }

                    // The joined text is filtered as a one-element list, so a non-empty result
                    // means the story matches.
                    itemsToSearchForKeywordsList.add(hugeStringToSearch);

                    ObservableList<String> itemsToSearchForKeywords = FXCollections.<String>observableList(itemsToSearchForKeywordsList);

                    FilteredList<String> filteredItems = itemsToSearchForKeywords.filtered(keywordsPredicate);

                    if (filteredItems.isEmpty() == false) {
                        return true;
                    }
                    return false;
                }
                return true;
            });

            parentFrame.removeProgressIndicatorFromToolbar();

            //Limits the number of headlines shown to the maximum of the results search
            if (filteredNews.size() > parentFrame.getResultsSearch().getMaxNumberHeadlines()) {
                ObservableList<NewsData> filteredNewsTruncated = FXCollections.<NewsData>observableArrayList(filteredNews.subList(0, parentFrame.getResultsSearch().getMaxNumberHeadlines()));

                setItems(filteredNewsTruncated);

            } else {
                setItems(filteredNews);
            }

        } else {
            parentFrame.removeProgressIndicatorFromToolbar();
            // With no data the table has no items and shows its placeholder text.
            setItems(null);
        }

    }

    @Override
    public void newsChanged(NewsListData newsData) {
        //Leaving empty - not used in the FX version
    }

    @Override
    public void setStatus(String status) {
    }

    /***
     * Clean up view with news data
     */
    public void cleanup() {
        filteredNews = null;
    }

    //custom event handler
    class MyEventHandler implements EventHandler<MouseEvent> {

        //Shows the story of the clicked row; with the control key held down the story opens in a new tab
        @Override
        public void handle(MouseEvent t) {
            boolean ctrlDown = false;
            if (t.isControlDown()) {
                ctrlDown = true;
            }

            // The filter is registered on the cell, so the event source is always a TableCell.
            TableCell<NewsData, String> cell = (TableCell<NewsData, String>) t.getSource();
            int index = cell.getIndex();
            // clicks on empty rows below the data have no story
            if (filteredNews == null || index < 0 || index >= filteredNews.size()) {
                return;
            }

            // Sends the news data from filtered news back to show the story within the story panel
            parentFrame.showStoryFX(filteredNews.get(index), ctrlDown);
        }
    }

    //Method called to update when columns have been changed or modified - dragged, added, etc.  the fields and their position can be changed via drag and drop within headers
    public void updateTableViewColumns() {
        
        //update stored fields with info from header
        ArrayList<NewsFieldHeader> fieldList = new ArrayList<>();
        // Column order follows getColumns(), so a dragged order is kept. A column whose text
        // matches no known field is dropped.
        getColumns().forEach((column) -> {//columns will be <TableColumns>
            
            FieldID[] fieldIDs = FieldIDList.getOriginalOrderList(10);
            for (FieldID fieldID: fieldIDs) {
                
                NewsFieldHeader fieldHeader = new NewsFieldHeader(fieldID);
                if (fieldHeader.getHeaderName().equals(((TableColumn<NewsData, String>) column).getText())) {
                    fieldList.add(fieldHeader);
                    break;
                }
            }
        });
        tableViewColumns = fieldList.toArray(new NewsFieldHeader[fieldList.size()]);

        setColumnContextMenus(); //if columns are destroyed and recreated, the context menus have to be reset

    }

    /**
     * Column names are stored as one ";"-terminated string, e.g. "Time;Source;Headline;", and the
     * widths are stored per column position.
     */
    public void saveLayout(String name, SettingsData layout) {
        // save column headers
        StringBuffer columnNames = new StringBuffer("");
        for (NewsFieldHeader columnHeaderInfo : tableViewColumns) {
            columnNames.append(columnHeaderInfo.getHeaderName()).append(";");
        }
        layout.put(name + COLUMN_NAMES, columnNames.toString());

        // save the pixel widths of the columns
        int numberOfColumns = getColumns().size();
        layout.putInt(name + NUMBER_OF_COLUMNS, numberOfColumns);
        for (int i = 0; i < numberOfColumns; i++) {
            TableColumn<NewsData, String> column = (TableColumn<NewsData, String>) getColumns().get(i);
            // convert the double width value to an int to make it work with
            // putInt()
            int width = (int) column.getWidth();
            layout.putInt(name + COLUMN_WIDTH + i, width);
        }
    }

    public void loadLaout(String name, SettingsData layout) {
        // load and update the column headers
        String columnNamesString = layout.get(name + COLUMN_NAMES);

        if (columnNamesString != null && !columnNamesString.equals("")) {
            // StringTokenizer skips the trailing ";" and any empty names; names matching no known
            // field are dropped.
            StringTokenizer stringTokens = new StringTokenizer(columnNamesString, ";");
            ArrayList<NewsFieldHeader> fieldList = new ArrayList<>();
            while (stringTokens.hasMoreTokens()) {
                String columnFieldName = stringTokens.nextToken();
                
                FieldID[] fieldIDs = FieldIDList.getOriginalOrderList(10);
                for (FieldID fieldID: fieldIDs) {
                    NewsFieldHeader fieldHeader = new NewsFieldHeader(fieldID);
                    if (fieldHeader.getHeaderName().equals(columnFieldName)) {
                        fieldList.add(fieldHeader);
                    }
                }
            }
            tableViewColumns = fieldList.toArray(new NewsFieldHeader[fieldList.size()]);
            // Rebuilds the table columns, which the width loop below then indexes by position.
            setSelectedColumnList(tableViewColumns);
        }

        // update the pixel widths of the tables columns
        final int numberOfColumns = layout.getInt(name + NUMBER_OF_COLUMNS, 0);
        if (numberOfColumns > 0) {
            // Widths are applied on a later FX pulse, after the rebuilt columns are in place.
            Platform.runLater(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < numberOfColumns && i < getColumns().size(); i++) {
                        // A missing width entry reads as -1 and is skipped; a stored 0 is still
                        // applied.
                        int width = layout.getInt(name + COLUMN_WIDTH + i, -1);
                        if (width >= 0) {
                            TableColumn<NewsData, String> column = (TableColumn<NewsData, String>) getColumns().get(i);
                            if (column != null) {
                                column.setPrefWidth(width);
                            }
                        }
                    }
                }
            });
        }
    }

    private void createColumnContextMenu() {
        columnContextMenu = new ContextMenu();
        MenuItem selectFieldsItem = new MenuItem("Select Fields...");
        selectFieldsItem.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                // The handler runs on the FX thread; NewsFieldsAction is created on the Swing
                // event thread.
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        new NewsFieldsAction(event, parentFrame.getParentView());
                    }
                });
            }
        });

        MenuItem removeItem = new MenuItem("Remove");
        removeItem.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                // The popup's owner is the TableColumnHeader that opened the menu, which is how
                // the clicked column is found.
                Node headerNode = ((MenuItem) event.getSource()).getParentPopup().getOwnerNode();
                final TableColumn columnToRemove = (TableColumn) ((TableColumnHeader) headerNode).getTableColumn();
                // Removing the column fires the column listener, which drops it from
                // tableViewColumns.
                getColumns().remove(columnToRemove);
            }
        });

        columnContextMenu.getItems().addAll(selectFieldsItem, removeItem);
    }

    private void setColumnContextMenus() {
        for (TableColumn column : (ObservableList<TableColumn>) getColumns()) {
            column.setContextMenu(columnContextMenu);
        }
    }

    /**
     * Splits on single spaces; runs of spaces yield no empty tokens. Null input returns null.
     */
    protected String[] parseString(String inSourceString) {
        if (inSourceString != null) {

            StringTokenizer st = new StringTokenizer(inSourceString, " ");
            int numSymbols = st.countTokens();
            String[] stringArray = new String[numSymbols];
            for (int i = 0; st.hasMoreTokens(); i++) {
                // This bounds the index to the array sized by countTokens.
                if (i < numSymbols) {
                    stringArray[i] = st.nextToken();
                } else {
                    break;
                }
            }
            return stringArray;
        }
        return null;
    }
}
