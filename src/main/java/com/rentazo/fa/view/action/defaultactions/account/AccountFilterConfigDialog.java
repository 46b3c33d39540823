/*
 * Drives a wizard that edits the criteria of an AccountQueryAction. The first pane chooses one of
 * five query types (1 symbol, 2 user, 3 time, 4 destination, 5 account), and a second pane edits
 * the chosen criterion. addPanels builds every pane at once but pre-fills only the one that
 * matches the type stored in the action. showNextPane later trims the pane list to the type pane
 * plus the chosen one. actionPerformed records whether Finish was pressed, and the caller then
 * uses getOkButtonClicked and updateValues to copy the chosen type and selections into the
 * action's plugin attributes.
 */
package com.rentazo.fa.view.action.defaultactions.account;

import com.rentazo.fa.data.SymbolStringEntry;
import com.rentazo.fa.data.SymbolStringList;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.attribute.BooleanAttribute;
import com.rentazo.fa.data.attribute.IntegerAttribute;
import com.rentazo.fa.data.attribute.StringAttribute;
import com.rentazo.fa.data.oe.account.filter.AccountQueryAction;
import com.rentazo.fa.data.plugin.PluginAttributes;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.resources.lang.IdeaLinkBundle;
import com.rentazo.fa.view.WizardDialog;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.UIManager;

public class AccountFilterConfigDialog extends WizardDialog {

    /**
     * Used to get constants used in this class
     */
    protected static ResourceHandler theStringBundle = ResourceManager.getResourceHandler(IdeaLinkBundle.class, IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

    // final const strings that are referenced by this class
    protected final static String OK_STRING = theStringBundle.getString("OK_Str");
    protected final static String CANCEL_STRING = theStringBundle.getString("Cancel_Str");
    protected final static String TITLE = theStringBundle.getString("AFCD_Title");
    /**
     * There is one pane per query type. All of them are created in addPanels and kept as fields
     * even while showNextPane leaves them out of the wizard, so their entries survive when the
     * user switches type back and forth.
     */
    protected AccountFilterSelectTypePanel accountFilterSelectTypePanel;
    protected AccountFilterSymbolSelectionPanel accountFilterSymbolSelectionPanel;
    protected AccountFilterTimeSelectionPanel accountFilterTimeSelectionPanel;
    protected AccountFilterUserSelectionPanel accountFilterUserSelectionPanel;
    protected AccountFilterDestinationSelectionPanel accountFilterDestinationSelectionPanel;
    protected AccountFilterAccountsSelectionPanel accountSelectionPanel;
    
    protected JButton okButton;

    /**
     * Action being edited. It may be null, as main shows, in which case the type defaults to 1 and
     * every pane starts empty.
     */
    protected AccountQueryAction action;

    /**
     * Creates AccountFilterConfigDialog instance.
     *
     * @param parent Parent component
     * @param action Action instance to edit.
     */
    public AccountFilterConfigDialog(Container parent, AccountQueryAction action) {
        super(parent, TITLE);
        this.action = action;
        // action is assigned before init is called, so anything init triggers, such as building
        // the panes, can read it.
        super.init();
    }

    @Override
    public boolean getOkButtonClicked() {
        return okButtonClicked;
    }

    @Override
    protected void addPanels() {
        // Values default to empty lists and zero offsets. The switch below fills only the value
        // for the stored query type; for example, type 4 loads just the destination list.
        int queryType = findQueryType( action);
        SymbolStringList symbolList = new SymbolStringList();
        Vector<String> userList = new Vector<String>();
        Vector<String> destList = new Vector<String>();
        ArrayList<String> accountList = new ArrayList<String>();
        int fromOffset = 0;
        int toffset = 0;

        if ( action != null ) {
            // 1 = symbol, 2 = user, 3 = time, 4 = destination, 5 = account filter
            switch( queryType ) {
                case 1:
                    symbolList = action.getSymbolList(false);
                    break;

                case 2:
                    userList = action.getUserList();
                    break;

                case 3:
                    fromOffset = action.getFromOffset();
                    toffset = action.getToOffset();
                    break;

                case 4:
                    destList = action.getDestList();
                    break;

                case 5:
                	accountList = action.getAccountList();
                    break;

                default:
                    break;
            }
        }

        accountFilterSelectTypePanel = new AccountFilterSelectTypePanel( queryType, action );
        addPanel( accountFilterSelectTypePanel );
        accountFilterSymbolSelectionPanel = new AccountFilterSymbolSelectionPanel( symbolList );
        addPanel( accountFilterSymbolSelectionPanel );
        accountFilterTimeSelectionPanel = new AccountFilterTimeSelectionPanel( fromOffset, toffset );
        addPanel( accountFilterTimeSelectionPanel );
        accountFilterUserSelectionPanel = new AccountFilterUserSelectionPanel( userList );
        addPanel( accountFilterUserSelectionPanel );
        accountFilterDestinationSelectionPanel = new AccountFilterDestinationSelectionPanel( destList );
        addPanel( accountFilterDestinationSelectionPanel );
        // The accounts pane is placed in the CENTER of a BorderLayout panel, which stretches it
        // over the whole wizard pane.
        accountSelectionPanel = new AccountFilterAccountsSelectionPanel(parent, accountList);
        JPanel accountSelectJPanel = new JPanel();
        accountSelectJPanel.setLayout(new BorderLayout());
        accountSelectJPanel.add(accountSelectionPanel, BorderLayout.CENTER);
        addPanel(accountSelectJPanel);
    }

    @Override
    protected void showNextPane() {
        int paneIndex = getPaneIndex();
        // The pane list is rebuilt only while on the first pane. It then holds the type pane plus
        // the one criterion pane for the type chosen now, or only the type pane for an unknown
        // type. On later panes the list is left as it is before the base class advances.
        if ( paneIndex <= 0 ) {
            int queryType = accountFilterSelectTypePanel.getSelectedQuery();
            JPanel firstPane = getPanelAt( 0 );
            if ( firstPane instanceof AccountFilterSelectTypePanel ) {
                removeAllPanels();
                addPanel( accountFilterSelectTypePanel );
                switch( queryType ) {
                    case 1:
                        addPanel( accountFilterSymbolSelectionPanel );
                        break;

                    case 2:
                        addPanel( accountFilterUserSelectionPanel );
                        break;

                    case 3:
                        addPanel( accountFilterTimeSelectionPanel );
                        break;

                    case 4:
                        addPanel( accountFilterDestinationSelectionPanel );
                        break;

                    case 5:
                    	addPanel(accountSelectionPanel);
                            break;
                        
                    default:
                        break;
                }
            }
        }
        super.showNextPane();
    }

    @Override
    public void actionPerformed( ActionEvent e ) {
        String command = e.getActionCommand();
        // Finish sets okButtonClicked, while Cancel and other commands leave it unchanged. The
        // base class still handles every command afterwards.
        if ( !CANCEL_STRING.equals( command ) ) {
            if ( FINISH_STRING.equals( command ) ) {
                okButtonClicked = true;
            }
        }
        super.actionPerformed( e );
    }

    /**
     * Writes QueryType first and then only the attributes of that type; attributes saved earlier
     * for other types are not removed. It needs addPanels to have run, so that
     * accountFilterSelectTypePanel exists, and it needs an action whose attributes are non-null.
     */
    public void updateValues(AccountQueryAction action) {
        int queryType = accountFilterSelectTypePanel.getSelectedQuery();
        PluginAttributes attributes = action.getAttributes();
        attributes.put( "QueryType", new IntegerAttribute( 0, queryType ) );
        Vector<String> theList;
        SymbolStringList symbolList;

        switch( queryType ) {
            case 1:
                symbolList = accountFilterSymbolSelectionPanel.getSymbolList();
                saveSymbolList( action, "NumSymbols", "Symbol", symbolList );
                break;

            case 2:
                theList =accountFilterUserSelectionPanel.getUserList();
                saveStringList( action, "NumUsers", "User", theList );
                break;

            case 3:
                int fromDays;
                fromDays = accountFilterTimeSelectionPanel.getFromDays();
                attributes.put( "FromToday", new IntegerAttribute( 0, fromDays ) );
                attributes.put( "ToToday", new IntegerAttribute( 0, fromDays ) );
                break;

            case 4:
                theList = accountFilterDestinationSelectionPanel.getDestinationList();
                saveStringList( action, "NumDests", "Dest", theList );
                break;

            case 5:
            	// getDefaultAccounts holds the names gathered by the panel's last
            	// updateSelectedAccounts call. That call is run by the panel's add and remove
            	// actions and by accountChanged.
            	Object[] objects = accountSelectionPanel.getDefaultAccounts();
            	saveStringList(action, "NumAccounts", "Account", objects);
            	break;

            default:
                break;
        }
    }

    /**
     * Reads the QueryType IntegerAttribute and returns 1 (symbol) when the action, its attributes
     * or that attribute is missing.
     */
    protected int findQueryType( AccountQueryAction action ) {
        int queryType = 1;
        if ( action != null ) {
            PluginAttributes attributes = action.getAttributes();
            if ( attributes != null ) {
                IntegerAttribute queryAttribute = ( IntegerAttribute ) attributes.get( "QueryType" );
                if ( queryAttribute != null ) {
                    queryType = queryAttribute.getInteger();
                }
            }
        }
        return queryType;
    }

    /**
     * Writes the count under totalId and each element's toString under elementId plus its index.
     * For example, {"ACC1","ACC2"} with NumAccounts and Account gives NumAccounts=2, Account0=ACC1
     * and Account1=ACC2. An empty array writes only a count of 0.
     */
    protected void saveStringList( AccountQueryAction action, String totalId, String elementId, Object[] values) {

        PluginAttributes attributes = action.getAttributes();
        String string;

        attributes.put( totalId, new IntegerAttribute( 0,  values.length));

        for( int i = 0;  i < values.length;  i++ ) {
            string = values[i].toString();
            attributes.put(elementId + i,new StringAttribute( 0, string ) );
        }
    }

    /**
     * Uses the same key layout as the array overload and takes elements in vector order. The index
     * i is counted by hand because the Enumeration gives no position.
     */
    protected void saveStringList( AccountQueryAction action, String totalId, String elementId, Vector<String> inVector) {

        PluginAttributes attributes = action.getAttributes();
        String string;

        attributes.put( totalId, new IntegerAttribute( 0, inVector.size() ) );

        int i = 0;
        for( final Enumeration<String> enumeration = inVector.elements();  enumeration.hasMoreElements();  ) {
            string = enumeration.nextElement();
            attributes.put(elementId + i,new StringAttribute( 0, string ) );
            i++;
        }
    }

    /**
     * Stores the count taken from getSymbolList().size(). For each entry it writes the name and
     * group flag under indexed keys, plus the Rentazo name when that applies.
     */
    protected void saveSymbolList( AccountQueryAction action, String totalId, String elementId,  SymbolStringList symbolStringList ) {

        PluginAttributes attributes = action.getAttributes();

        attributes.put( totalId, new IntegerAttribute( 0, symbolStringList.getSymbolList().size()));

        int i = 0;
        SymbolStringEntry entry;
        for( Enumeration<SymbolStringEntry> enumeration = symbolStringList.elements();  enumeration.hasMoreElements();  ) {
            entry = enumeration.nextElement();
            // With elementId "Symbol" and i=0, the keys are SymbolSymbolName0 and SymbolIsGroup0.
            // SymbolRentazoSymbolName0 is written only for non-group entries that have a Rentazo
            // string.
            attributes.put(elementId + "SymbolName" + i, new StringAttribute( 0, entry.getName() ) );
            attributes.put(elementId + "IsGroup" + i, new BooleanAttribute( 0, entry.isGroup() ) );
            if ( !entry.isGroup() && entry.getRentazoString() != null ) {
                attributes.put(elementId + "RentazoSymbolName" + i, new StringAttribute( 0, entry.getRentazoString() ) );
            }

            i++;
        }
    }

    /**
     * used only for testing
     */
    public static void main( String[] args ) {
        try {
            // Any failure to set the look and feel, such as the class being absent on the
            // platform, is ignored, and the default look and feel stays.
            UIManager.setLookAndFeel( "com.sun.java.swing.plaf.windows.WindowsLookAndFeel" );
        } catch( Exception e ) {
        }

        JFrame frame = new JFrame();

        // Creates dummy data for standalone testing
        UserData.createDummyUserData();
       
        frame.getContentPane().setLayout( new BorderLayout() );
        frame.setSize( 400, 500 );
        frame.setVisible( true );
        // A null action makes findQueryType return 1 and leaves every pane empty.
        AccountFilterConfigDialog accountFilterConfigDialog = new AccountFilterConfigDialog( frame, null );
        if ( accountFilterConfigDialog.getOkButtonClicked() ) {
        }
    }
}
