/*
 * Shows the reports held by ReportManager in a single-selection table with Run, Edit, Add and
 * Remove buttons, and restores and saves the dialog's size and position in the master user's
 * settings. The table model is registered as a report listener, so ReportManager's events drive
 * the rows. Button enablement is recomputed from the selection, the OE server connection and
 * service availability whenever the selection settles or certain OE messages arrive. When
 * ReportManager reports the service unavailable, a translucent banner is painted over the table
 * through a JLayer. Running a report resolves the values of its field 916 through the portfolio,
 * waits for every result, then sends the request.
 */
package com.rentazo.fa.view.oe.reporting;

import com.rentazo.common.data.TSymInfo;
import com.rentazo.event.EventRegistry;
import com.rentazo.fa.data.DataSource;
import com.rentazo.fa.data.NSymbolResolveListener;
import com.rentazo.fa.data.SettingsCollection;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.helpers.OEMessageReceivedHandler;
import com.rentazo.fa.data.oe.listeners.OEMessageReceivedListener;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.event.oe.OEMessageReceivedEvent;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.IdeaLinkBundle;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.oe.reporting.renderers.DeliveryDestinationTableCellRenderer;
import com.rentazo.fa.view.oe.reporting.renderers.DeliveryMethodTableCellRenderer;
import com.rentazo.fa.view.oe.reporting.renderers.NameCellRenderer;
import com.rentazo.fa.view.oe.reporting.renderers.StatusCellRenderer;
import com.rentazo.fa.view.oe.reporting.renderers.TypeCellRenderer;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.util.ScaleUtil;
import com.rentazo.util.StringOut;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLayer;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.plaf.LayerUI;

import net.miginfocom.swing.MigLayout;

/**
 * Implements ServiceStateListener so ReportManager can show or hide the table banner through
 * setAvailable.
 */
public class ReportManagerFrame
        extends JDialog
        implements ServiceStateListener
{
    private static final ResourceHandler resources = Resource.getResource(IdeaLinkBundle.class);
    private static final String USER_VERIFICATION_PROMPT = resources.getResourceString("USER_VERIFICATION_Prompt");
	private static final String USER_VERIFICATION_RESPONSE = resources.getResourceString("USER_VERIFICATION_Response");
	private static final String YES_STR = resources.getResourceString("Yes_Str");
	private static final String NO_STR = resources.getResourceString("No_Str");

	private static final String REPORT_FRAME_PREFIX_LID = "reportFrame.";
	private static final String REPORT_FRAME_SETTINGS_DATA = "reportFrame";
	private static final String LOCATION_X_LID = "location.X";
	private static final String LOCATION_Y_LID = "location.Y";
	private static final String SIZE_WIDTH_LID = "size.W";
	private static final String SIZE_HEIGHT_LID = "size.H";
	/**
	 * Scaled default size, used when there is no master user or no saved "reportFrame" entry.
	 */
	private static final int DEFAULT_WIDTH = ScaleUtil.deriveSize(700);
	private static final int DEFAULT_HEIGHT = ScaleUtil.deriveSize(300);

	JButton runButton, editButton, addButton, removeButton, cancelButton;
    JTable formsTable;
    ReportManagerTableModel tableModel;
    TableLayerUI layerUI;
    
    public ReportManagerFrame(JFrame parent) {
        super(parent);
        init(parent);
    }
    
    /**
     * Build order matters: tableModel must exist before the JTable, and the buttons must exist
     * before updateButtonState reads them. setVisible runs after loadSettings so the dialog first
     * appears at its restored bounds.
     */
    private void init(Component parent)
    {
        setTitle("Reports");
        setLayout(new MigLayout("fill"));

        tableModel = new ReportManagerTableModel();
        ReportManager.instance().addReportListener(tableModel);

        runButton = new JButton(new RunAction());
        editButton = new JButton(new EditAction());
        addButton = new JButton(new AddAction());
        removeButton = new JButton(new RemoveAction());
        cancelButton = new JButton(new CancelAction());
        
        formsTable = new JTable(tableModel);
        formsTable.setFillsViewportHeight( true );
        formsTable.getSelectionModel().addListSelectionListener(new TableListSelectionListner());
        // With single selection, getSelectedRow in each action identifies the one report that
        // action works on.
        formsTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        // getValueAt returns the row's whole Report for every column, so each of these renderers
        // receives a Report as its value.
        formsTable.getColumnModel().getColumn(ReportManagerTableModel.STATUS).setCellRenderer(new StatusCellRenderer());
        formsTable.getColumnModel().getColumn(ReportManagerTableModel.NAME).setCellRenderer(new NameCellRenderer());
        formsTable.getColumnModel().getColumn(ReportManagerTableModel.TYPE).setCellRenderer(new TypeCellRenderer());
        formsTable.getColumnModel().getColumn(ReportManagerTableModel.DELIVERY_METHOD).setCellRenderer(new DeliveryMethodTableCellRenderer());
        formsTable.getColumnModel().getColumn(ReportManagerTableModel.DELIVER_TO).setCellRenderer(new DeliveryDestinationTableCellRenderer());

        JScrollPane scrollPane = new JScrollPane( formsTable );
        
        // Wrapping the scroll pane in a JLayer lets layerUI paint the banner on top of the table
        // without touching the MigLayout.
        JLayer<JScrollPane> tableLayer = new JLayer<JScrollPane>( scrollPane );
        layerUI = new TableLayerUI();
        tableLayer.setUI(layerUI);
        
        add(tableLayer,"grow, wrap");
	    add(runButton,"split, sg 1, right");
        add(editButton,"sg 1");
        add(addButton,"sg 1");
        add(removeButton,"sg 1");

        updateButtonState();
        
        // OEMessageListener recomputes button state for the message ids it handles; registering it
        // through EventRegistry routes every "OEMessageReceivedEvent" to it.
        OEMessageReceivedListener<OEMessageReceivedEvent> messageListener = OEMessageReceivedListener.newListener(new OEMessageListener(),this);
        EventRegistry.addListener("OEMessageReceivedEvent", messageListener);

        loadSettings(parent);
        
        setVisible(true);
        // Registered last, after layerUI has been built, so setAvailable can reach the banner.
        ReportManager.instance().addServiceStateListener( this );
    }

    /**
     * Reads settings collection 0 of the master user under the key "reportFrame", each entry
     * prefixed with "reportFrame.". Without a master user or a saved entry, the default size is
     * used and the dialog is centered on parent.
     */
    private void loadSettings(Component parent) {
		String prefix = REPORT_FRAME_PREFIX_LID;
		DataSource userData = UserData.getMasterUser( );
		if (null != userData) {
			SettingsCollection settingsCollection = userData.getSettingsCollection( 0 );

			SettingsData settings = settingsCollection.get( REPORT_FRAME_SETTINGS_DATA );
			if ( null != settings ) {
				// A missing size or location key reads as -1.
				int screenWidth = settings.getInt( prefix + SIZE_WIDTH_LID, -1 );
				int screenHeight = settings.getInt( prefix + SIZE_HEIGHT_LID, -1 );
				int x = settings.getInt( prefix + LOCATION_X_LID, -1 );
				int y = settings.getInt( prefix + LOCATION_Y_LID, -1 );

				setSize(screenWidth, screenHeight);

				//  make sure that the saved location of the frame
				//  is within the bounds of the current combined useable screen.
				//  This check prevents windows from being opened offscreen,
				//  which can happen if the frame was moved to a secondary screen and
				//  then that screen is removed.
				Rectangle screens = ILFrame.getScreenBoundsUseable();
				// Example with a single 1920x1080 screen at the origin: x must lie in -20..1799
				// and y in -20..959. A saved x of 1850 fails because 1870 is not below 1820, so
				// the dialog is centered on parent instead.
				if (x + 20 >= screens.x && x + 20 < screens.x + screens.width - 100
						&& y + 20 >= screens.y && y + 20 < screens.y + screens.height - 100) {
					setLocation(x, y);
				} else {
					setLocationRelativeTo( parent );
				}
			} else {
				setSize(DEFAULT_WIDTH, DEFAULT_HEIGHT);
				setLocationRelativeTo( parent );
			}
		} else {
			setSize(DEFAULT_WIDTH, DEFAULT_HEIGHT);
			setLocationRelativeTo( parent );
		}
    }

    /**
     * Writes the current bounds under the same four keys that loadSettings reads. If no
     * "reportFrame" entry exists yet, a new SettingsData is created before the values are handed
     * to saveSetting. Without a master user nothing is written.
     */
    private void saveSettings() {
		Point screenLocation = getLocation();
		int screenWidth = getWidth();
		int screenHeight = getHeight();

		String prefix = REPORT_FRAME_PREFIX_LID;
		DataSource userData = UserData.getMasterUser();
		if (null != userData) {
			SettingsCollection settingsCollection = userData.getSettingsCollection( 0 );

			SettingsData settings = settingsCollection.get( REPORT_FRAME_SETTINGS_DATA );
			if ( null == settings ) {
				settings = new SettingsData( 0, REPORT_FRAME_SETTINGS_DATA, true );
			}

			settings.putInt( prefix + LOCATION_X_LID, screenLocation.x );
			settings.putInt( prefix + LOCATION_Y_LID, screenLocation.y );
			settings.putInt( prefix + SIZE_WIDTH_LID, screenWidth );
			settings.putInt( prefix + SIZE_HEIGHT_LID, screenHeight );
			userData.saveSetting( settings );
		}
    }

	@Override
	protected void processWindowEvent( WindowEvent e )
	{
		if ( e.getID() == WindowEvent.WINDOW_CLOSING )
		{
			// Runs before super handles the close, so the bounds are captured while the dialog
			// still has them.
			saveSettings();
		}
		super.processWindowEvent( e );
	}


    /**
     * Holds an optional banner text; a null message paints nothing beyond the wrapped table.
     */
    class TableLayerUI extends LayerUI<JComponent> {
        private static final String MESSAGE_PROPERTY = "message";
        private String message;

       @Override
       public void paint( Graphics g, JComponent c) {
           super.paint(g, c);

           Graphics2D g2 = (Graphics2D)g;
           //  enable text antialiasing for nicer text
           g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
           g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

           if (message != null) {

               FontMetrics metrics = g2.getFontMetrics();
               int width = metrics.stringWidth(message);
               int xBuffer = 2;
               // Centers the padded box. Example: layer 400 wide, text 100 wide, xBuffer 2 gives
               // 200 - 104/2 = 148, so the box spans x 148..252 and the text starts at 150.
               int xCenter = c.getWidth() / 2 - (width+xBuffer*2) / 2;

               int yOffset = 10;

               int x1 = xCenter;
               // Places the box top at the text's ascent above the baseline, so the box bottom,
               // one font height lower, meets the baseline plus descent.
               int y1 = c.getHeight() - yOffset - metrics.getHeight() + metrics.getDescent();
               int x2 = width;
               int y2 = metrics.getHeight();

               // The box is drawn at 70% opacity so rows behind it stay faintly visible; the text
               // is then drawn fully opaque.
               g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.7f));
               g2.setColor(Color.LIGHT_GRAY);
               g2.fillRoundRect(x1, y1, x2+xBuffer*2, y2, 5, 5);

               g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1f));
               g2.setColor(Color.BLACK);
               // The text baseline sits yOffset (10 px) above the layer's bottom edge, matching
               // the box computed above.
               g2.drawString(message, x1+xBuffer, c.getHeight() - yOffset);
           }
       }

        public void setMessage(String message) {
            this.message = message;
            // differing old and new values so the change event is always delivered
            firePropertyChange(MESSAGE_PROPERTY, 0, "");
        }

        @Override
        public void applyPropertyChange(PropertyChangeEvent pce, JLayer l) {
            if (MESSAGE_PROPERTY.equals(pce.getPropertyName())) {
                l.repaint();
            }
        }
    }
    
    class TableListSelectionListner implements ListSelectionListener
    {

        @Override
        public void valueChanged(ListSelectionEvent e)
        {
            // Skips intermediate events while a selection is still being dragged, so buttons are
            // recomputed once per settled change.
            if ( e.getValueIsAdjusting() )
            {
                return;
            }

            updateButtonState();
        }
        
    }

    /**
     * Run, Edit and Cancel need both a selected row and a usable OE connection; Add needs only the
     * connection; Remove needs only a selected row.
     */
    private void updateButtonState()
    {
        boolean isRowSelected = formsTable.getSelectedRowCount() > 0;
        // Counts as connected only when the OE server connection is up and ReportManager also
        // reports the service available.
        boolean isOEConnected = OEServerConnection.isConnected() && ReportManager.instance().isServiceAvailable();
        // Does nothing until the buttons have been created.
        if (runButton != null) {
            runButton.setEnabled( isRowSelected && isOEConnected);
            editButton.setEnabled( isRowSelected && isOEConnected);
            cancelButton.setEnabled( isRowSelected && isOEConnected);
            addButton.setEnabled( isOEConnected);
            removeButton.setEnabled(isRowSelected);
        }
    }

    /**
     * One instance is created per value being resolved. Each callback adds at most one field 916
     * to the shared message and always counts the latch down once, so the latch reaches zero only
     * after every callback.
     */
    private class SymbolResolveListener implements NSymbolResolveListener
    {
        CountDownLatch latch;
        OEMessage message;

        public SymbolResolveListener( OEMessage message, CountDownLatch latch)
        {
            this.latch = latch;
            this.message = message;
        }

        @Override
        public void symbolResolved(int error, SymbologyInfo symbologyInfo, TSymInfo tSymInfo)
        {
            // A resolved TSymInfo adds its symbol whether error is 0 or not; with no TSymInfo, the
            // original input string is added instead; if both are null, no field is added.
            if ( tSymInfo != null )
            {
                if ( error == 0 )
                {
                    System.out.println("Resolved " + symbologyInfo.getDisplayString());
                }
                else
                {
                    System.out.println("Not Resolved " + symbologyInfo.getDisplayString());
                }
                this.message.addField( new OEFieldString(916,tSymInfo.getSymbol()) );
            } else if (symbologyInfo != null) {
                this.message.addField( new OEFieldString(916,symbologyInfo.getOriginalString()) );
            }
            // Counted down in every case, so a failed resolution never leaves RunAction waiting
            // for the full 30 seconds.
            latch.countDown();

        }
    }
    
    class RunAction extends AbstractAction 
    {
        private static final String TITLE = "Run Now";
        public RunAction()
        {
            super(TITLE);
        }

        @Override
        public void actionPerformed(ActionEvent e)
        {
            // Run is only enabled with a row selected, so selectedRow is normally a valid index
            // here.
            int selectedRow = formsTable.getSelectedRow();

            Report report = tableModel.getRow(selectedRow);

            OEMessage message = report.getOEMessageRequest();
            if (message != null) {

                // The request must carry at least one field 60; otherwise a warning naming the
                // report (from its field 901) is shown, and nothing is sent or updated.
                Vector<OEField> accountVector = message.findFieldsVector( 60 );
                if (accountVector == null || accountVector.isEmpty()) {
                    OEField field = report.getField(901);
                    String reportName = field.getDisplayString();
                    JOptionPane.showMessageDialog(ReportManagerFrame.this,  "<html>Report <b>" + reportName + "</b> has no accounts</html>", "Missing Accounts",JOptionPane.WARNING_MESSAGE);
                } else {
                    // The values are read from the report, not from the message, so they survive
                    // the deleteAllField below.
                    List<OEField> symbolFields = report.getFields(916);
                    if (symbolFields != null && !symbolFields.isEmpty())
                    {
                        // The message's own field 916 entries are cleared first, so it ends up
                        // with only the values added by the resolve callbacks.
                        message.deleteAllField(916);
                        // resolve every symbol before sending; wait for all of them
                        CountDownLatch symbolLatch = new CountDownLatch(symbolFields.size());
                        for (int i = 0; i < symbolFields.size(); i++)
                        {
                            String symbol = symbolFields.get(i).getDataAsString();
                            SymbologyInfo symInfo = new SymbologyInfo( symbol);
                            SymbolResolveListener listener = new SymbolResolveListener( message, symbolLatch);
                            UserData.getMasterUser().getPortfolio().resolveSymbol( symInfo, listener);
                        }
                        try
                        {
                            // Blocks this thread for up to 30 seconds. If not every callback
                            // arrives in time, the message is not sent, but updateReport below
                            // still runs.
                            boolean allAccountedFor = symbolLatch.await( 30, TimeUnit.SECONDS);
                            if (allAccountedFor)
                            {
                                System.out.println(message.toString(2));
                                // Sent with 1024, the same value OEMessageListener compares
                                // against field 179.
                                OEServerConnection.sendMessage(message, 1024);
                            }
                        } catch (InterruptedException e1)
                        {
                            e1.printStackTrace();
                        }

                    }
                    else
                    {
                        System.out.println( message.toString(2) );
                        OEServerConnection.sendMessage( message, 1024 );
                    }
                    // Runs whenever accounts are present, including after a timed-out or
                    // interrupted wait.
                    ReportManager.instance().updateReport(report);
                }
            } else {
                System.out.println("Report is invalid, not sending request");
            }
        }
        
   
    }
    
    class CancelAction extends AbstractAction 
    {
        private static final String TITLE = "Cancel";
        public CancelAction()
        {
            super(TITLE);
        }

        @Override
        public void actionPerformed(ActionEvent e)
        {
            // getRow returns null for -1 or any out-of-range row; the check below then skips the
            // cancel.
            int selectedRow = formsTable.getSelectedRow();

            Report report = tableModel.getRow(selectedRow);
            if (report != null) {
                // Cancellation is requested by report id, not by the Report object.
                ReportManager.instance().cancelReport(report.getId());
            }       
        }
    }

    class EditAction extends AbstractAction 
    {
        private static final String TITLE = "Edit";
        public EditAction()
        {
            super(TITLE);
        }

        @Override
        public void actionPerformed(ActionEvent e)
        {
            int selectedRow = formsTable.getSelectedRow();

            Report report = tableModel.getRow(selectedRow);
            // Opens the configuration dialog on the selected report; AddAction opens the same
            // dialog with no report.
            new ReportConfigFrame(ReportManagerFrame.this,report);           
        }        
    }

    class AddAction extends AbstractAction 
    {
        private static final String TITLE = "Add";
        public AddAction()
        {
            super(TITLE);
        }

        @Override
        public void actionPerformed(ActionEvent e)
        {
            new ReportConfigFrame(ReportManagerFrame.this);
        }
    }

    class RemoveAction extends AbstractAction 
    {
        private static final String TITLE = "Remove";
        public RemoveAction()
        {
            super(TITLE);
        }

        @Override
        public void actionPerformed(ActionEvent e)
        {
            int selectedRow = formsTable.getSelectedRow();
            // With no row selected, getSelectedRow returns -1 and nothing happens.
            if (selectedRow > -1) {
                Report report = tableModel.getRow(selectedRow);
                OEField nameField = report.getField(901);

                // Falls back to an empty name when the report has no field 901.
                String name = nameField != null ? nameField.getDisplayString() : "";
                int selection = JOptionPane.showConfirmDialog(ReportManagerFrame.this,
                        "Are you sure you want to delete " + name, "Verify Remove", JOptionPane.YES_NO_OPTION);

                // Logs both the question and the user's answer through StringOut, using the
                // localized prefix and Yes/No strings.
                StringOut.println( USER_VERIFICATION_PROMPT + "Are you sure you want to delete " + name );
                StringOut.println( USER_VERIFICATION_RESPONSE + (selection == JOptionPane.YES_OPTION ? YES_STR : NO_STR) );

                // Only an explicit Yes removes the report; No or closing the dialog leaves it in
                // place.
                if ( selection == JOptionPane.YES_OPTION) {
                    ReportManager.instance().removeReport(report);
                }
            }
        }
    }

    /**
     * Recomputes button state for the message ids handled below and ignores every other id.
     */
    public class OEMessageListener implements OEMessageReceivedHandler<OEMessageReceivedEvent>
    {
        @Override
        public void handleMessage(OEMessageReceivedEvent event)
        {
            OEMessage message = event.getMessage();
            int type = message.getID();
            switch ( type )
            {
                // Ids 7 and 65 always trigger a refresh.
                case 7:
                case 65:
                    updateButtonState();
                    break;
                case 535:
                case 20480:
                {
                    // Ids 535 and 20480 trigger a refresh only when field 179 equals 1024, the
                    // value RunAction passes to sendMessage.
                    OEFieldLong serviceField = message.getLong(179);
                    if (serviceField.getInteger() == 1024) {
                        updateButtonState();

                    }
                    break;
                }
                default:
                    break;
            }
        }

    }

    @Override
    public void setAvailable(boolean isAvailable) {
        // Does nothing while layerUI is unset. Passing a null message clears the banner; otherwise
        // a fixed notice is shown over the table.
        if (layerUI != null) {
            if (isAvailable) {
                layerUI.setMessage(null);
            } else {
                layerUI.setMessage("Report Service Not Available");
            }
        }
    }
}
