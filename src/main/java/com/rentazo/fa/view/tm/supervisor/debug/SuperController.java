/*
 * A JavaFX controller for a debug supervisor screen: a table of OrderMessage overview rows plus a
 * row of clickable labels whose enabled state lives only in their CSS style classes. Incoming
 * messages enter through orderMessageEvent, which moves them onto the FX thread, and
 * handleResponse dispatches on the message ID. Depending on the ID it stores the context id or the
 * server query id, collects, removes or displays overview rows held in msgMap, or reports a query
 * check. labelIsActive gates every click. The target labels get click handlers only after a
 * context id has arrived.
 */
package com.rentazo.fa.view.tm.supervisor.debug;

import akka.actor.ActorRef;

import com.rentazo.fa.data.oe.OEFieldDateTime;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEMessageFactory;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.tm.context.ActSuperMessages;
import com.rentazo.fa.view.InvokeSwing;
import com.rentazo.util.StringOut;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import javafx.application.Platform;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.GridPane;
import javafx.util.Callback;

public class SuperController {
	
	/**
	 * contextId holds this value until a context message arrives, and reset restores it.
	 */
	private final static String 					EMPTY_CONTEXT_ID			= "";
	// Placeholder row (type 999) shown while no overview data is present
	private final OrderMessage 					defaultMessage				= OEMessageFactory.createOEMessage(new OEFieldLong(37649, 999));
	/**
	 * getTarget compares these strings with the selected label's text, so a label whose text
	 * matches none of them maps to target 0.
	 */
	private final String							ACCOUNT						= "Account";
	private final String							COMPANY						= "Company";
	private final String							COMPANY_ASSET				= "Company & Asset Class";
	private final String							COMPANY_EXCHANGE			= "Company & Exchange";
	private final String							CUSTOM_RANGES				= "Custom Ranges";
	private final String							DEFAULT_RANGES				= "Default Ranges";
	private final String							DESTINATION					= "Destination";
	private final String							ISSUER_RANGE   				= "Issuer Range";
	private final String							SYMBOL_RANGE				= "Symbol Range";
	private final String							USER						= "User";
	private final String							CREATE_CONTEXT 				= "Create Context";
	/**
	 * setControlStyleClass leaves a label with LABEL plus exactly one of these; labelIsActive
	 * treats LABEL_ACTIVE as clickable, and LABEL_SELECTED is appended on top by setSelectedLabel.
	 */
	private final String							LABEL_ACTIVE				= "label-active";
	private final String							LABEL_INACTIVE 				= "label-inactive";
	private final String							LABEL_SELECTED 				= "label-selected";
	private final String							LABEL		   				= "label";
	/**
	 * Overview rows keyed by their field 26931 string; a later row with the same key replaces the
	 * earlier one. The table only reflects this map when setTableData runs.
	 */
	private final HashMap<String, OrderMessage>		msgMap						= new HashMap<>();
	private final RightCenterTableCellFactory		rightCellFactory			= new RightCenterTableCellFactory();
	private final LeftCenterTableCellFactory 		leftCellFactory				= new LeftCenterTableCellFactory();
	/**
	 * Toggled by clicks on customRanges; in this class it only switches that label's text.
	 */
	private		  boolean	   						useCustomRanges;
	@FXML 		GridPane			pane;
	@FXML		Label 				account;
	@FXML		Label 				company;
	@FXML 		Label 				companyAsset;
	@FXML		Label 				companyExchange;
	@FXML		Label 				destination;
	@FXML 		Label 				issuerRange;
	@FXML 		Label 				symbolRange;
	@FXML 		Label 				user;
	@FXML		Label 				createContext;
	@FXML		Label 				clear;
	@FXML		Label 				queryInfo;
	@FXML		Label 				reset;
	@FXML		Label				customRanges;
	@FXML 		Label				checkQuery;
	@FXML		TableView<OrderMessage> table;
	@FXML		TableColumn<OrderMessage, String> buyCol;
	@FXML		TableColumn<OrderMessage, String> contCompCol;
	@FXML		TableColumn<OrderMessage, String> contPendCol;
	@FXML		TableColumn<OrderMessage, String> lastMsgCol;
	@FXML		TableColumn<OrderMessage, String> lastOrderCol;
	@FXML		TableColumn<OrderMessage, String> numSymbolsCol;
	@FXML		TableColumn<OrderMessage, String> numOrdersCol;
	@FXML		TableColumn<OrderMessage, String> numOrdersRejectCol;
	@FXML		TableColumn<OrderMessage, String> numOrdersPendCol;
	@FXML		TableColumn<OrderMessage, String> rowIdCol;
	@FXML		TableColumn<OrderMessage, String> sellCol;
	@FXML		TableColumn<OrderMessage, String> sharesCol;
	@FXML		TableColumn<OrderMessage, String> sharesCompCol;
	@FXML		TableColumn<OrderMessage, String> sharesPendCol;
	@FXML		TableColumn<OrderMessage, String> shortCol;
	@FXML		TableColumn<OrderMessage, String> targetsCompleteCol;
	@FXML		TableColumn<OrderMessage, String> targetsOpenCol;
	@FXML		TableColumn<OrderMessage, String> targetTotalCol;
	/**
	 * Set by setSelectedLabel; getTarget reads its text, and it stays null until the first target
	 * label is clicked.
	 */
	Label selectedLabel;
	/**
	 * Twelve-hour clock with AM/PM, e.g. a time of 14:05:09 renders as "02:05:09 PM".
	 */
	private static final SimpleDateFormat fmt = new SimpleDateFormat("hh:mm:ss a");
	final ActorRef dataProviderRef	= null;
	private String	contextId		= EMPTY_CONTEXT_ID;
	private boolean	labelListenersAdded;
	/**
	 * -1 until a query id arrives; clearQuery does nothing while this is zero or negative, and
	 * setQueryId enables the clear, checkQuery and queryInfo labels only for positive values.
	 */
	private int		serverQueryId 	= -1;

	@FXML
	public void initialize() {
		setInitialControlState();
		intializeTableColumns();
		table.setColumnResizePolicy(TableView.UNCONSTRAINED_RESIZE_POLICY);
		setTableData();
        customRanges.addEventHandler(MouseEvent.MOUSE_CLICKED, new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent me) {
				// The text shown always names the mode just switched to.
				useCustomRanges = !useCustomRanges;
				if (useCustomRanges) {
					customRanges.setText(CUSTOM_RANGES);
				}
				else {
					customRanges.setText(DEFAULT_RANGES);
				}
            }
        });
        // Selecting a row sends a context tuple query for the current target and that row's field
        // 26931 key.
        table.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<OrderMessage>() {
            @Override
            public void changed(ObservableValue<? extends OrderMessage> observable, OrderMessage oldValue, OrderMessage newValue) {
            	// newValue is null when the selection is cleared, which is only logged.
            	if (newValue != null) {
            		System.out.println("++++++++ Selected: ++++++++" + newValue.toString(2));
            		// getTarget returns 0 when no target label has been clicked yet.
            		dataProviderRef.tell(ActSuperMessages.ACT_CONTEXT_TUPLE_QUERY(getTarget(), newValue.getString(26931)), null);
            	}
            	else if (oldValue != null) {
            		System.out.println("-------- Selected: --------");
            	}
            }
        });
	}
	
	/**
	 * Only createContext and customRanges start active, so the other labels ignore clicks until
	 * setContextId switches them over.
	 */
	private void setInitialControlState() {
        setControlStyleClass(account, LABEL_INACTIVE);
        setControlStyleClass(checkQuery, LABEL_INACTIVE);
        setControlStyleClass(clear, LABEL_INACTIVE);
        setControlStyleClass(company, LABEL_INACTIVE);
        setControlStyleClass(companyAsset, LABEL_INACTIVE);
        setControlStyleClass(companyExchange, LABEL_INACTIVE);
        setControlStyleClass(createContext, LABEL_ACTIVE);
        setControlStyleClass(customRanges, LABEL_ACTIVE);
        setControlStyleClass(destination, LABEL_INACTIVE);
        setControlStyleClass(issuerRange, LABEL_INACTIVE);
        setControlStyleClass(queryInfo, LABEL_INACTIVE);
        setControlStyleClass(reset, LABEL_INACTIVE);
        setControlStyleClass(symbolRange, LABEL_INACTIVE);
        setControlStyleClass(user, LABEL_INACTIVE);
        // setContextId changes this text to "Ready", so it is restored here for reset.
        createContext.setText(CREATE_CONTEXT);
        customRanges.setText(DEFAULT_RANGES);
	}
	
	/**
	 * Binds each column to one field id of the row message, using a long, date or string renderer.
	 * Only the row id column is left-aligned; the rest align right.
	 */
	private void intializeTableColumns() {
		buyCol.setCellValueFactory(new OEFieldLongCallback(24839));
		contCompCol.setCellValueFactory(new OEFieldLongCallback(37646));
		contPendCol.setCellValueFactory(new OEFieldLongCallback(37647));
		lastMsgCol.setCellValueFactory(new OEFieldDateCallback(110));
		lastOrderCol.setCellValueFactory(new OEFieldDateCallback(789));
		numSymbolsCol.setCellValueFactory(new OEFieldLongCallback(37648));
		numOrdersCol.setCellValueFactory(new OEFieldLongCallback(36936));
		numOrdersRejectCol.setCellValueFactory(new OEFieldLongCallback(37655));
		numOrdersPendCol.setCellValueFactory(new OEFieldLongCallback(36937));
		rowIdCol.setCellValueFactory(new OEFieldStringCallback(37653));
		sellCol.setCellValueFactory(new OEFieldLongCallback(24841));
		sharesCol.setCellValueFactory(new OEFieldLongCallback(22));
		sharesCompCol.setCellValueFactory(new OEFieldLongCallback(38));
		sharesPendCol.setCellValueFactory(new OEFieldLongCallback(37));
		shortCol.setCellValueFactory(new OEFieldLongCallback(24840));
		targetsCompleteCol.setCellValueFactory(new OEFieldLongCallback(36972));
		targetsOpenCol.setCellValueFactory(new OEFieldLongCallback(36971));
		targetTotalCol.setCellValueFactory(new OEFieldLongCallback(36973));		
		buyCol.setCellFactory(rightCellFactory);
		contCompCol.setCellFactory(rightCellFactory);
		contPendCol.setCellFactory(rightCellFactory);		
		lastMsgCol.setCellFactory(rightCellFactory);
		lastOrderCol.setCellFactory(rightCellFactory);
		numSymbolsCol.setCellFactory(rightCellFactory);
		numOrdersCol.setCellFactory(rightCellFactory);
		numOrdersRejectCol.setCellFactory(rightCellFactory);
		numOrdersPendCol.setCellFactory(rightCellFactory);
		rowIdCol.setCellFactory(leftCellFactory);
		sellCol.setCellFactory(rightCellFactory);
		sharesCol.setCellFactory(rightCellFactory);
		sharesCompCol.setCellFactory(rightCellFactory);
		sharesPendCol.setCellFactory(rightCellFactory);
		shortCol.setCellFactory(rightCellFactory);
		targetsCompleteCol.setCellFactory(rightCellFactory);
		targetsOpenCol.setCellFactory(rightCellFactory);
		targetTotalCol.setCellFactory(rightCellFactory);
	}
	
	/**
	 * Each handler forwards to labelClicked. setContextId's labelListenersAdded flag keeps this
	 * from running twice, which would make every click run labelClicked twice.
	 */
	private void addLabelListeners() {
		account.addEventHandler(MouseEvent.MOUSE_CLICKED, new EventHandler<MouseEvent>() {
			@Override
			public void handle(MouseEvent me) {
				labelClicked(account);
			}
		});
		company.addEventHandler(MouseEvent.MOUSE_CLICKED, new EventHandler<MouseEvent>() {
			@Override
			public void handle(MouseEvent me) {
				labelClicked(company);
			}
		});
		companyAsset.addEventHandler(MouseEvent.MOUSE_CLICKED, new EventHandler<MouseEvent>() {
			@Override
			public void handle(MouseEvent me) {
				labelClicked(companyAsset);
			}
		});
		companyExchange.addEventHandler(MouseEvent.MOUSE_CLICKED, new EventHandler<MouseEvent>() {
			@Override
			public void handle(MouseEvent me) {
				labelClicked(companyExchange);
			}
		});
		destination.addEventHandler(MouseEvent.MOUSE_CLICKED, new EventHandler<MouseEvent>() {
			@Override
			public void handle(MouseEvent me) {
				labelClicked(destination);
			}
		});
		issuerRange.addEventHandler(MouseEvent.MOUSE_CLICKED, new EventHandler<MouseEvent>() {
			@Override
			public void handle(MouseEvent me) {
				labelClicked(issuerRange);
			}
		});
		symbolRange.addEventHandler(MouseEvent.MOUSE_CLICKED, new EventHandler<MouseEvent>() {
			@Override
			public void handle(MouseEvent me) {
				labelClicked(symbolRange);
			}
		});
		user.addEventHandler(MouseEvent.MOUSE_CLICKED, new EventHandler<MouseEvent>() {
			@Override
			public void handle(MouseEvent me) {
				labelClicked(user);
			}
		});
	}
	
	/**
	 * The order matters. clearQuery drops the old rows and query id. setActiveControlState then
	 * rewrites every label's classes, which removes LABEL_SELECTED from the previous choice. Only
	 * after that does setSelectedLabel mark this label. Exceptions are printed and not rethrown.
	 */
	private void labelClicked(Label label) {
		if (labelIsActive(label)) {
			try {
				clearQuery();
				setActiveControlState();
				setSelectedLabel(label);
				sendQuery();				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * The reverse of the initial state: the target labels and reset become clickable, while
	 * createContext and customRanges do not. clear, checkQuery and queryInfo are not touched here;
	 * setQueryId controls them.
	 */
	private void setActiveControlState() {
        setControlStyleClass(account, LABEL_ACTIVE);
        setControlStyleClass(company, LABEL_ACTIVE);
        setControlStyleClass(companyAsset, LABEL_ACTIVE);
        setControlStyleClass(companyExchange, LABEL_ACTIVE);
        setControlStyleClass(createContext, LABEL_INACTIVE);
        setControlStyleClass(customRanges, LABEL_INACTIVE);
        setControlStyleClass(destination, LABEL_ACTIVE);
        setControlStyleClass(issuerRange, LABEL_ACTIVE);
        setControlStyleClass(reset, LABEL_ACTIVE);
        setControlStyleClass(symbolRange, LABEL_ACTIVE);
        setControlStyleClass(user, LABEL_ACTIVE);
	}
	
	/**
	 * Replaces the whole class list, e.g. ["label", "label-active", "label-selected"] becomes
	 * ["label", "label-inactive"], so any extra class such as LABEL_SELECTED is lost.
	 */
	private void setControlStyleClass(Node control, String styleClass) {
		ObservableList<String> list = control.getStyleClass();
		list.clear();
		list.add(LABEL);
		list.add(styleClass);
	}
	
	/**
	 * Does nothing unless the clear label is active, which setQueryId grants only for a positive
	 * query id.
	 */
	public void clear() {
		if (labelIsActive(clear)) {
			clearQuery();
			setActiveControlState();
			setTableData();
		}
	}
	
	/**
	 * Returns early when no positive query id is held. Otherwise it empties msgMap, tells the data
	 * provider to clear its table and sets the id to 0, which deactivates the query labels. It
	 * does not redraw the table; callers call setTableData for that.
	 */
	private void clearQuery() {
		if (serverQueryId <= 0) {
			return;
		}
		msgMap.clear();
		dataProviderRef.tell("act.super.context.table.clear", null);
		setQueryId(0);
	}
	
	/**
	 * Active means LABEL_ACTIVE appears anywhere in the class list, so an extra LABEL_SELECTED
	 * does not affect it.
	 */
	private boolean labelIsActive(Label label) {
		for (String str : label.getStyleClass()) {
			if (str.equals(LABEL_ACTIVE)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Unlike clear, this runs without an activity check. It empties the query and table, forgets
	 * the context and restores the initial label styles. labelListenersAdded stays true, so
	 * existing handlers remain, but the target labels are inactive again.
	 */
	public void reset() {
		clearQuery();
		setTableData();
		contextId = EMPTY_CONTEXT_ID;
		setInitialControlState();
	}
	
	public void checkQuery() {
		
	}
	
	public void printQueryInfo() {
		if (labelIsActive(queryInfo)) {
			StringBuilder msg = new StringBuilder();
			// The client query id is the constant 666.
			msg.append("Context ID: ").append(contextId).append("\nQuery ID: ").append(serverQueryId).append("\nClient Query ID: ").append(666);
			// Positions the message at the pane's bottom-left corner, as wide as the pane.
			doDropMsg(pane.getLayoutX(), pane.getLayoutY() + pane.getHeight(), pane.getWidth(), msg.toString());
		}
	}

	/**
	 * Appends rather than replaces, so the label keeps LABEL_ACTIVE and stays clickable.
	 */
	private void setSelectedLabel(Label label) {
		selectedLabel = label;
		label.getStyleClass().add(LABEL_SELECTED);
	}
	
	private void doDropMsg(double x, double y, double width, String msg) {
		
	}
	
	public void createContext() {
		
	}
	
	/**
	 * contextId is stored on the calling thread, but the label updates are posted with
	 * Platform.runLater. Click handlers are added to the target labels only on the first call.
	 */
	private void setContextId(OrderMessage orderMessage) {
		// The id is taken from field 37635 of the incoming message.
		contextId = orderMessage.getString(37635);
		Platform.runLater(new Runnable() {			
			@Override
			public void run() {
				createContext.setText("Ready");
				setActiveControlState();
				if (!labelListenersAdded) {
					addLabelListeners();
					labelListenersAdded = true;
				}
			}
		});
	}
	
	private void setServerQueryId(OrderMessage orderMessage) {
		// Reads field 36920 as an int; setQueryId then enables or disables the query labels.
		setQueryId(orderMessage.getLong(36920).getInteger());	
	}
	
	/**
	 * A positive id enables the three query labels; zero or negative disables them. For example,
	 * clearQuery calls setQueryId(0).
	 */
	private void setQueryId(int queryId) {
		serverQueryId = queryId;
		if (queryId > 0) {
			setControlStyleClass(clear, LABEL_ACTIVE);
			setControlStyleClass(checkQuery, LABEL_ACTIVE);
			setControlStyleClass(queryInfo, LABEL_ACTIVE);
		}
		else {
			setControlStyleClass(clear, LABEL_INACTIVE);
			setControlStyleClass(checkQuery, LABEL_INACTIVE);
			setControlStyleClass(queryInfo, LABEL_INACTIVE);
		}
	}
	
	/**
	 * Runs on the FX thread through orderMessageEvent. Rows that arrive as 37649 or are removed by
	 * 37654 only change msgMap; they become visible when a 37651 message triggers setTableData.
	 */
	private void handleResponse(OrderMessage orderMessage) {
		switch (orderMessage.getID()) {
        case 37632 : {
			setContextId(orderMessage);
        } break;
        case 37644 : {
			setServerQueryId(orderMessage);
        } break;
        case 37649 : {
        	processOverviewMsg(orderMessage);
        } break;
        case 37650 : {
        	StringOut.println("!!!!! OVERVIEW_QUERY_START");
        } break;
        case 37651 : {
            setTableData();
        } break;
        case 37654 : {
             removeRow(orderMessage);
        } break;
        case 37656 : {
			handleQueryCheck(orderMessage);
        } break;
        default :
        	StringOut.println("Received unexpected response: " + orderMessage.getID());
            break;
        }
	}

	/**
	 * Only rows whose field 36920 equals the current serverQueryId are stored. For example, with
	 * serverQueryId 5, a row carrying 5 is kept under its 26931 key, while a row carrying 3 is
	 * logged and dropped.
	 */
	private void processOverviewMsg(OrderMessage oeMsg) {
		int qid = oeMsg.getLong(36920).getInteger();
		if (qid == serverQueryId) {
			msgMap.put(oeMsg.getString(26931), oeMsg);
		} else {
			StringOut.println("Recieving overview messages that do not belong to me, clearing the query.");
		}
	}
	
	/**
	 * A context failure (field 37657 present) takes precedence over a query failure (field 26937
	 * present); with neither field present, only "Query: Pass" is reported.
	 */
	private void handleQueryCheck(OrderMessage orderMessage) {
		final StringBuilder msg = new StringBuilder();
		// The drop point is just below the checkQuery label in scene coordinates, captured into
		// finals for the runnable.
		final double x = checkQuery.localToScene(0.0, 0.0).getX();
		final double y = checkQuery.localToScene(0.0, 0.0).getY() + checkQuery.getHeight();
		final boolean contextFailed = orderMessage.findField(37657) != null;
		final boolean queryFailed = orderMessage.findField(26937) != null;

		if (contextFailed) {
			msg.append("Context: Failed\n").append("Query: Failed");
		}
		else if (queryFailed) {
			msg.append("Context: Pass\n").append("Query: Failed");
		}
		else {
			msg.append("Query: Pass");
		}
		Platform.runLater(new Runnable() {			
			@Override
			public void run() {
				doDropMsg(x, y, checkQuery.getWidth(), msg.toString());			
			}
		});
	}

	/**
	 * Changes only msgMap; the row stays on screen until the next setTableData.
	 */
	private void removeRow(OrderMessage oeMsg) {
		String key = oeMsg.getString(26931);
		msgMap.remove(key);
	}

	/**
	 * Builds a new observable list from a snapshot of msgMap, so later map changes do not reach
	 * the table until this runs again.
	 */
	private void setTableData() {
		if (msgMap.size() > 0) {
			ArrayList<OrderMessage> list = new ArrayList<OrderMessage>(msgMap.values());
			// The rows are ordered by szMsgKeyComparator, not by HashMap iteration order.
			Collections.sort(list, new szMsgKeyComparator());
			table.setItems(FXCollections.observableArrayList(list));
		}
		else {
			// An empty map shows the single placeholder row.
			table.setItems(FXCollections.singletonObservableList(defaultMessage));
		}
	}
	
    /**
     * May be called from any thread. Platform.runLater runs the runnables in posting order, so
     * handleResponse sees messages in arrival order, and all state changes happen on the FX
     * thread.
     */
    public void orderMessageEvent(final OrderMessage orderMessage) {
		Platform.runLater(new Runnable() {
			@Override
			public void run() {
				handleResponse(orderMessage);
			}
		});
    }

    public void updateAccountsEvent(Iterable<OEMessageAccount> availableAccounts) {
		new InvokeSwing<Iterable<OEMessageAccount>>(availableAccounts) {
			@Override
			public void run() {

			}
		}.invoke();    	
    }
    
    /**
     * Clears any previous query, then looks up the target and the server connection id; when
     * either is 0, the problem is only logged.
     */
    private void sendQuery() {
    	clearQuery();
		int target = getTarget();
		int connectId = OEServerConnection.getConnectionID();
		if (target == 0 || connectId == 0) {
			System.out.println("Target is 0 or the connect id is 0, unable to send query.");
		}
    }
    
    /**
     * Maps the selected label's text to a target id, e.g. "Company" gives 37638. It returns 0 when
     * no label is selected or when the text matches none of the eight names.
     */
    private int getTarget() {
    	int rval = 0;
    	if (selectedLabel != null) {
    		String selected = selectedLabel.getText();
    		if (selected.equals(ACCOUNT)) {
    			rval = 37637;
    		}
    		else if (selected.equals(COMPANY)) {
    			rval = 37638;
    		}
    		else if (selected.equals(COMPANY_ASSET)) {
    			rval = 37639;
    		}
    		else if (selected.equals(COMPANY_EXCHANGE)) {
    			rval = 37640;
    		}
    		else if (selected.equals(DESTINATION)) {
    			rval = 37641;
    		}
    		else if (selected.equals(ISSUER_RANGE)) {
    			rval = 37642;
    		}
    		else if (selected.equals(SYMBOL_RANGE)) {
    			rval = 37643;
    		}
    		else if (selected.equals(USER)) {
    			rval = 37652;
    		}
    	}
    	return rval;
    }
    
    /**
     * Builds a sample overview row keyed "Account" with query id 5; processOverviewMsg keeps it
     * only while serverQueryId is 5.
     */
    private OEMessage getTestMsg() {
		OEMessage oeMsg = OEMessageFactory.createOEMessage(new OEFieldLong(37649, 666));
		oeMsg.setString(26931, "Account");
		oeMsg.setLong(36920, 5);
		oeMsg.addField(new OEFieldDateTime(110, System.currentTimeMillis()));
		oeMsg.addField(new OEFieldDateTime(789, System.currentTimeMillis() + 1000L));
		oeMsg.setLong(24839, 7);
		oeMsg.setLong(37646, 10);
		oeMsg.setLong(37647, 11);
		oeMsg.setLong(36936, 1);
		oeMsg.setLong(36937, 2);
		oeMsg.setLong(24841, 8);
		oeMsg.setLong(38, 5);
		oeMsg.setLong(22, 4);
		oeMsg.setLong(37, 6);
		oeMsg.setLong(24840, 9);
		oeMsg.setLong(37648, 3);
		return oeMsg;
    }
	
    /**
     * Renders a long field through getInteger as decimal text, e.g. a field holding 7 shows "7".
     * The check is on the message type, so the type-999 placeholder gives an empty cell.
     */
    private class OEFieldLongCallback implements Callback <TableColumn.CellDataFeatures<OrderMessage, String>, ObservableValue<String>> {
    	
		private final int fieldId;
		
		OEFieldLongCallback(int fieldId) {
			this.fieldId = fieldId;
		}
		
		@Override
		public ObservableValue<String> call(TableColumn.CellDataFeatures<OrderMessage, String> features) {			
			String val = "";
			OrderMessage oeMsg = features.getValue();
			if (oeMsg != null && oeMsg.getType().getDataAsInt() != 999) {
				val = Integer.toString(oeMsg.getLong(fieldId).getInteger());
			}
			return new SimpleStringProperty(val);
		}
    }
    
    /**
     * Same blank rule for type 999, otherwise the field's string value as returned by getString.
     */
    private class OEFieldStringCallback implements Callback <TableColumn.CellDataFeatures<OrderMessage, String>, ObservableValue<String>> {
    	
		private final int fieldId;
		
		OEFieldStringCallback(int fieldId) {
			this.fieldId = fieldId;
		}
		
		@Override
		public ObservableValue<String> call(TableColumn.CellDataFeatures<OrderMessage, String> features) {			
			String val = "";
			OrderMessage oeMsg = features.getValue();
			if (oeMsg != null && oeMsg.getType().getDataAsInt() != 999) {
				val = oeMsg.getString(fieldId);
			}
			return new SimpleStringProperty(val);
		}
    }
    
    /**
     * A missing field gives an empty cell instead of an error. Otherwise the time is adjusted by
     * getTimeWithOETimeZone and formatted with fmt.
     */
    private class OEFieldDateCallback implements Callback <TableColumn.CellDataFeatures<OrderMessage, String>, ObservableValue<String>> {
    	
		private final int fieldId;
		
		OEFieldDateCallback(int fieldId) {
			this.fieldId = fieldId;
		}
		
		@Override
		public ObservableValue<String> call(TableColumn.CellDataFeatures<OrderMessage, String> features) {			
			String val = "";
			OrderMessage oeMsg = features.getValue();
			if (oeMsg != null && oeMsg.getType().getDataAsInt() != 999) {
				// The cast throws ClassCastException if this field id holds anything other than an
				// OEFieldDateTime.
				OEFieldDateTime date = (OEFieldDateTime) oeMsg.findField(fieldId); 
				if (date != null) {
					long time = date.getTimeWithOETimeZone();
					val = fmt.format(time);
				}
			}
			return new SimpleStringProperty(val);
		}
    }
    
    /**
     * One instance serves many columns; a new cell is created on each call, so no cell is shared
     * between columns.
     */
    private class RightCenterTableCellFactory implements Callback<TableColumn<OrderMessage, String>, TableCell<OrderMessage, String>> {
        @Override
        public TableCell<OrderMessage, String> call(TableColumn<OrderMessage, String> param) {
            return new RightCenterTableCell();
        }
    }
    
    private class LeftCenterTableCellFactory implements Callback<TableColumn<OrderMessage, String>, TableCell<OrderMessage, String>> {
        @Override
        public TableCell<OrderMessage, String> call(TableColumn<OrderMessage, String> param) {
            return new LeftCenterTableCell();
        }
    }
    
    /**
     * Cells are reused while scrolling, so the text and alignment are set again on every update,
     * and a null item is shown as an empty string.
     */
    private class LeftCenterTableCell extends TableCell<OrderMessage, String> {
        @Override
        protected void updateItem(String item, boolean empty) {
            super.updateItem(item, empty);
            setText(item == null ? "" : item);
            setAlignment(Pos.CENTER_LEFT);
        }
    }
    
    /**
     * Same as LeftCenterTableCell except for right alignment, used for the numeric and time
     * columns.
     */
    private class RightCenterTableCell extends TableCell<OrderMessage, String> {
        @Override
        protected void updateItem(String item, boolean empty) {
            super.updateItem(item, empty);
            setText(item == null ? "" : item);
            setAlignment(Pos.CENTER_RIGHT);
        }
    }

}
