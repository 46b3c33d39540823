/*
 * Reads an order message's fields once and copies each recognised field ID into a tree of plain
 * objects: the order, its spread legs, its algo parameters and the logged-on user. It then applies
 * defaults and looks up the company, serializes the tree to pretty-printed JSON, and shows that
 * JSON above the message's own text dump in a modal dialog. The lookup helpers return null or zero
 * for absent fields, so a field missing from the message leaves its property at the Java default.
 * generateJSONFromOEMessage drives the whole sequence, calling the leg, algo and user fillers in
 * turn.
 */
package com.rentazo.fa.view.oe;

import com.rentazo.fa.data.CustomerFieldCompanyID;
import com.rentazo.fa.data.NumberFormatUtil;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldMessage;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OrderCompliance;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.html.service.RentazoHttpUtil;
import com.rentazo.util.OEUtil;
import com.rentazo.util.StringOut;

import java.awt.Container;
import java.awt.Font;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

//NOTE: Builds an example REST JSON object from an OEMessage and shows it next to the original message
public class RESTExampleUtil {
	
	/**
	 * The private constructor keeps the class a holder of static helpers that is never
	 * instantiated.
	 */
	private RESTExampleUtil(){
	}
	
	/**
	 * Object passed to RentazoHttpUtil.objectToJsonString for one order. The nested objects and
	 * lists are created up front so the fillers can write into them without null checks;
	 * algoParameterObject and spreadLegs may later be replaced by null.
	 */
	static class OrderSubmissionJSON{
		String side;
		int orderQty;
		int orderType;
		/**
		 * price and stopPrice are Strings: price comes from Double.toString and stopPrice from
		 * NumberFormatUtil.roundDoubleTo with 12 as its argument.
		 */
		String price;
		String stopPrice;
		int  display;
		String orderExpType;
		String provider;
		String providerDisplayName;
		String userDefDest;
		AlgoParamsJSON algoParameterObject = new AlgoParamsJSON();

		int orderAction;
		int orderAccType;
		int oeHeldState;
		int oeMessageMask;
		int orderSecurityType;
		int instrumentType;
		int priceBase;
		int exchange;
		String symbol;
		String symbolPipeString;
		String symbolCountry;
		String symbology;
		String symbolIssuer;
		/**
		 * Filled once from every occurrence of field 571, with each '=' replaced by '|'.
		 */
		ArrayList<String> altIDS = new ArrayList<String>();
		String idSource;
		String currency;
		double tickIncrement;
		double doe_CME_MULTIPLIER;
		String maturityDay;
		String maturityMonthYear;
		ArrayList<LegJSON> spreadLegs = new ArrayList<LegJSON>();
		String oeCustom1;
		String oeCustom2;
		String oeCustom3;
		String oeMemo;
		String oeUserData;
		long volAvg20;
		double last;
		double dOEPricePCloseOrOther;
		String accountId;
		String accountShortName;
		String accountName;
		long oeConnectionId;
		long parentSessionId;
		long companyId;
		String companyName;
		/**
		 * Set to the full size of the nested leg list, so it can exceed spreadLegs when
		 * setLegsObject skips null entries.
		 */
		int numTotalSpreadLegs;
		WebUser user = new WebUser();
		
	}
	
	/**
	 * One spread leg, built by createLegJSON from a nested leg message.
	 */
	static class LegJSON{
		/**
		 * Holds the leg message's type as an int, not a field value.
		 */
		int OE_ORDER_LEG;
		int legNum;
		String side;
		int contrSize;
		int exchangeCode;
		String legSymbol;
		String symbolSubString;
		String symbology;
		String country;
		String issuer;
		int instrumentType;
		int securityType;
		double tickIncrement;
		double dOE_PRICE_PCLOSE_OR_OTHER;
		double legRatIOQty;
		double doe_CME_LEGPXDISPLAYFACTOR;
		String uniqueId;
		String expirationDate;
		String maturityMonthYear;
		ArrayList<String> altIDs = new ArrayList<String>();
	}
	
    /**
     * Destination and algo fields, filled by setAlgoParametersObject; the caller drops the whole
     * object when none of its field IDs occur.
     */
    static class AlgoParamsJSON {
    	String algoParameterInfo;
    	String algoStrategyParametersDisplay;
    	ArrayList<String> algoParameters = new ArrayList<String>();
    	String exDestDisplayName;
    	String exDestName;
    	String algoParameterStates;
    	
    }
    
    /**
     * Filled by setUserObj from the server connection and the master user, not from the message.
     */
    static class WebUser {
		String name;
		String domainName;
    }
	
	/**
	 * Each field occurrence is matched by numeric ID, and the value is reread through getOEField,
	 * so a repeated ID is simply read again. Unmatched IDs fall to default and are ignored.
	 * Post-processing runs after the loop because it depends on values the loop sets, such as
	 * oeMessageMask.
	 */
	public static void generateJSONFromOEMessage(OEMessage orderMessage, Container parentFrame){
		String json = null;
		OrderSubmissionJSON submissionJSON = new OrderSubmissionJSON();
        for (OEField field : orderMessage.getAllFields()) {
            int fieldID = field.getFieldId();
            switch (fieldID) { 
            case 26:
            	submissionJSON.side = getFieldString(orderMessage, fieldID);
				break;
            case 29:
            	submissionJSON.exchange = getFieldInt(orderMessage, fieldID);
				break;
            case 31:
            	submissionJSON.orderExpType = getFieldString(orderMessage, fieldID);
				break;
            case 27:
            	submissionJSON.orderType = getFieldInt(orderMessage, fieldID);
				break;
            case 61:
            	// When field 61 exists its double is written with Double.toString; for example
            	// 0.00001 gives "1.0E-5". Without the field, price stays null.
            	submissionJSON.price = Double.toString(getFieldDouble(orderMessage, fieldID));
				break;
            case 63:
            	submissionJSON.stopPrice = NumberFormatUtil.roundDoubleTo(getFieldDouble(orderMessage, fieldID), 12);
				break;
            case 60:
            	// The int is turned into text, so 4711 gives "4711".
            	submissionJSON.accountId = Integer.toString(getFieldInt(orderMessage, fieldID));
				break;
            case 24:
            	submissionJSON.accountName = getFieldString(orderMessage, fieldID);
				break;
            case 145:
            	submissionJSON.accountShortName = getFieldString(orderMessage, fieldID);
				break;
            case 22:
            	submissionJSON.orderQty = getFieldInt(orderMessage, fieldID);
				break;
            case 19:
            	submissionJSON.symbol = getFieldString(orderMessage, fieldID);
				break;
            case 787:
            	submissionJSON.symbolPipeString = getFieldString(orderMessage, fieldID);
				break;
            case 569:
            	submissionJSON.symbolCountry = getFieldString(orderMessage, fieldID);
				break;
            case 882:
            	submissionJSON.symbolIssuer = getFieldString(orderMessage, fieldID);
				break;
            case 571:
            	// The first 571 occurrence collects all of them through findFieldsList, and later
            	// occurrences hit this guard, so the list is not duplicated. For example, "A=1"
            	// and "B=2" give ["A|1", "B|2"].
            	if(submissionJSON.altIDS.isEmpty())
            	{
	            	List<OEField> altIdFields = orderMessage.findFieldsList(fieldID);
	        		for (OEField altIdField : altIdFields) {
	        			String altString = getFieldString(altIdField);
	        			if(altString != null){
	        				String equalsToPipeAltString = altString.replace("=", "|");
	        				submissionJSON.altIDS.add(equalsToPipeAltString);
	        			}
	        		}
            	}
				break;
            case 568:
            	submissionJSON.idSource = getFieldString(orderMessage, fieldID);
				break;
            case 245:
            	submissionJSON.orderSecurityType = getFieldInt(orderMessage, fieldID);
				break;
            case 1344:
            	submissionJSON.instrumentType = getFieldInt(orderMessage, fieldID);
				break;
            case 348:
            	submissionJSON.currency = getFieldString(orderMessage, fieldID);
				break;
            case 350:
            	submissionJSON.priceBase = getFieldInt(orderMessage, fieldID);
				break;
            case 1202:
            	submissionJSON.tickIncrement = getFieldDouble(orderMessage, fieldID);
				break;
            case 1505:
            	submissionJSON.doe_CME_MULTIPLIER = getFieldDouble(orderMessage, fieldID);
				break;
            case 836:
            	submissionJSON.maturityDay = getFieldString(orderMessage, fieldID);
				break;
            case 377:
            	submissionJSON.maturityMonthYear = getFieldString(orderMessage, fieldID);
				break;
            case 1318:
            	submissionJSON.oeCustom1 = getFieldString(orderMessage, fieldID);
				break;
            case 1319:
            	submissionJSON.oeCustom2 = getFieldString(orderMessage, fieldID);
				break;
            case 1563:
            	submissionJSON.oeCustom3 = getFieldString(orderMessage, fieldID);
				break;
            case 104:
            	submissionJSON.oeUserData = getFieldString(orderMessage, fieldID);
				break;
            case 1201:
            	// volAvg20 is a long but is read through getFieldInt, so it only ever holds
            	// int-range values.
            	submissionJSON.volAvg20 = getFieldInt(orderMessage, fieldID);
				break;
            case 456:
            	submissionJSON.last = getFieldDouble(orderMessage, fieldID);
				break;
            case 1343:
            	submissionJSON.dOEPricePCloseOrOther = getFieldDouble(orderMessage, fieldID);
				break;
            case 51:
            	submissionJSON.oeConnectionId = getFieldInt(orderMessage, fieldID);
				break;
            case 885:
            	submissionJSON.providerDisplayName = getFieldString(orderMessage, fieldID);
				break;
            case 888:
            	submissionJSON.userDefDest = getFieldString(orderMessage, fieldID);
				break;
            case 892:
            	submissionJSON.oeHeldState = getFieldInt(orderMessage, fieldID);
				break;
            case 42:
            	submissionJSON.provider = getFieldString(orderMessage, fieldID);
				break;
            case 87:
            	submissionJSON.orderAccType = getFieldInt(orderMessage, fieldID);
				break;
            case 25:
            	submissionJSON.orderAction = getFieldInt(orderMessage, fieldID);
				break;
            case 105:
            	submissionJSON.display = getFieldInt(orderMessage, fieldID);
				break;
            case 681:
            	submissionJSON.oeMessageMask = getFieldInt(orderMessage, fieldID);
				break;
            case 49:
            	submissionJSON.parentSessionId = getFieldInt(orderMessage, fieldID);
				break;
            case 883:
            	submissionJSON.oeMemo = getFieldString(orderMessage, fieldID);
				break;
            default:
            	break;
            } 

        }
    	// These fillers write disjoint members, so they can run in any order relative to each
    	// other.
    	setLegsObject(orderMessage, submissionJSON);
        // With no algo field present, the property is set to null instead of holding an object
        // with all members empty.
        if(!setAlgoParametersObject(orderMessage, submissionJSON.algoParameterObject)){
        	submissionJSON.algoParameterObject = null;
        }
    	setUserObj(submissionJSON);
    	// A mask of 0 means field 681 was absent or zero, since getFieldInt returns 0 for both; it
    	// is then replaced by 1.
    	if(submissionJSON.oeMessageMask == 0)
    	{
    		submissionJSON.oeMessageMask = 1;
    	}
		// symbology is never set by the field loop (field 568 goes to idSource here), so this
		// constant is its only value.
		submissionJSON.symbology = "T";
    	// An order without legs carries null instead of an empty array.
    	if(submissionJSON.spreadLegs != null && submissionJSON.spreadLegs.isEmpty()){
    		submissionJSON.spreadLegs = null;
    	}
    	submissionJSON.companyId = OrderCompliance.getAccountCompanyID(orderMessage);
    	// Becomes "" when the company lookup finds nothing.
    	submissionJSON.companyName = getCompanyName(orderMessage);
		// If serialization throws, json stays null and the dialog below is still built with it.
		try {
			json = RentazoHttpUtil.objectToJsonString(submissionJSON, true);
			StringOut.println(json);
		} catch (Exception e) {
		}
		
		exampleRESTTextBuilder(json, orderMessage, parentFrame);
	}
	
	
	/**
	 * Reads the nested message list under ID 673. For example, three entries of which one is null
	 * give numTotalSpreadLegs 3 and two LegJSON objects. A null or empty list leaves the count at
	 * 0 and spreadLegs empty.
	 */
	private static void setLegsObject(OEMessage orderMessage, OrderSubmissionJSON submissionJSON) {
		List<OEFieldMessage> legMessageFieldList = orderMessage.getNestedMessageList(673); 
		if( legMessageFieldList != null) {
			if(!legMessageFieldList.isEmpty()){
				submissionJSON.numTotalSpreadLegs =  legMessageFieldList.size();
				for (OEFieldMessage legMessageField : legMessageFieldList) {
					if( legMessageField == null ) continue;
					OEMessage legMessage = legMessageField.getMessage();
					if( legMessage == null ) continue;
					submissionJSON.spreadLegs.add(createLegJSON(orderMessage, legMessage));
				}
			}
		}
		
	}
	
	
	/**
	 * Uses the same lookup style as the order loop, but on the leg message; only tickIncrement is
	 * read from orderMessage.
	 */
	private static LegJSON createLegJSON(OEMessage orderMessage, OEMessage legMessage){
		LegJSON legJSON = new LegJSON();
		
		legJSON.OE_ORDER_LEG = legMessage.getType().getDataAsInt();
        for (OEField field : legMessage.getAllFields()) {
            int fieldID = field.getFieldId();
            switch (fieldID) { 
            case 26:
            	legJSON.side = getFieldString(legMessage, fieldID);
				break;
            case 29:
            	legJSON.exchangeCode = getFieldInt(legMessage, fieldID);
				break;
            case 19:
            	legJSON.legSymbol = getFieldString(legMessage, fieldID);
				break;
            case 787:
            	legJSON.symbolSubString = getFieldString(legMessage, fieldID);
				break;
            case 882:
            	legJSON.issuer = getFieldString(legMessage, fieldID);
				break;
            
            case 569:
            	legJSON.country = getFieldString(legMessage, fieldID);
				break;
            // In a leg, field 568 fills symbology, while at order level the same ID fills
            // idSource.
            case 568:
            	legJSON.symbology = getFieldString(legMessage, fieldID);
            	break;
            case 1298:
            	legJSON.contrSize = getFieldInt(legMessage, fieldID);
				break;
            case 571:
            	// Same once-only guard as at order level: the first occurrence gathers every 571
            	// field.
            	if(legJSON.altIDs.isEmpty())
            	{
	            	List<OEField> altIdFields = legMessage.findFieldsList(fieldID);
	        		for (OEField altIdField : altIdFields) {
	        			String altString = getFieldString(altIdField);
	        			if(altString != null){
	        				legJSON.altIDs.add(altString.replace("=", "|"));
	        			}
	        		}
            	}
				break;
            case 245:
            	legJSON.securityType = getFieldInt(legMessage, fieldID);
				break;
            case 377:
            	legJSON.maturityMonthYear = getFieldString(legMessage, fieldID);
				break;
            case 836:
            	legJSON.expirationDate = getFieldString(legMessage, fieldID);
				break;
            case 682:
            	legJSON.legNum = getFieldInt(legMessage, fieldID);
				break;
            case 1344:
            	legJSON.instrumentType = getFieldInt(legMessage, fieldID);
				break;
            case 1343:
            	legJSON.dOE_PRICE_PCLOSE_OR_OTHER = getFieldDouble(legMessage, fieldID);
				break;
            case 1507:
            	legJSON.doe_CME_LEGPXDISPLAYFACTOR = getFieldDouble(legMessage, fieldID);
				break;
            case 674:
            	legJSON.legRatIOQty = getFieldDouble(legMessage, fieldID);
				break;
            case 65337:
            	// The int value is written as decimal text.
            	legJSON.uniqueId = Integer.toString(getFieldInt(legMessage, fieldID));
				break;
            default:
            	break;
            } 
        }
		// legs take the tick increment of the parent order
		legJSON.tickIncrement = getFieldDouble(orderMessage, 1202);
        
        
        
		return legJSON;
        
	}
	
	
    /**
     * Returns null when the ID is absent, otherwise the field's toString form; callers keep that
     * null in the JSON.
     */
    private static String getFieldString( OEMessage orderMessage, int fieldID){
		OEField field = orderMessage.getOEField(fieldID);
		String value = null;
		if( field != null ) {
			value = field.toString();
		}
		return value;
    }
    
    
    
    /**
     * Returns null for a null field, which lets list loops skip the entry.
     */
    private static String getFieldString( OEField field){
		String value = null;
		if( field != null ) {
			value = field.toString();
		}
		return value;
    }

    
    /**
     * Returns 0 when the field is absent, so absent and zero cannot be told apart; the
     * oeMessageMask default relies on this.
     */
    private static int getFieldInt( OEMessage orderMessage, int fieldID){
		OEField field = orderMessage.getOEField(fieldID);
		int value = 0;
		if( field != null ) {
			value = field.getDataAsInt();
		}
		return value;
    }
    
    /**
     * Returns 0.0 when the field is absent, which also supplies the legs' tickIncrement when the
     * parent lacks field 1202.
     */
    private static double getFieldDouble( OEMessage orderMessage, int fieldID){
		OEField field = orderMessage.getOEField(fieldID);
		double value = 0;
		if( field != null ) {
			value = field.getDataAsDouble();
		}
		return value;
    }
    
    /**
     * Never returns null: it returns "" when disconnected or when the connection reports no user
     * ID.
     */
    private static String getLogonUserName() {
		String logonUserName = "";
		if(OEServerConnection.isConnected()) {
			logonUserName = OEServerConnection.getOEUserID();

			if(logonUserName == null){
				logonUserName = "";
			}
		}
		return logonUserName;
	}


	/**
	 * domainName stays null unless the master user has a non-null domain.
	 */
	private static void setUserObj(OrderSubmissionJSON jsonObj){
		jsonObj.user.name = getLogonUserName();
		jsonObj.user.domainName = null;
		if(UserData.getMasterUser().getDomain() != null){
			jsonObj.user.domainName = UserData.getMasterUser().getDomain();
		}
	}
	

	/**
	 * Falls back to "" when OEUtil finds no company ID for the message.
	 */
	private static String getCompanyName(OEMessage orderMessage){
		String companyName = "";
		CustomerFieldCompanyID companyID = OEUtil.getCompanyName(orderMessage);
		if(companyID != null){
			companyName = companyID.getCompanyName();
		}
		return companyName;
	}
	
    /**
     * Returns true when any of the six handled IDs occurs, even if its value is null. For example,
     * a message with only field 106 gives true, with exDestName set and the other members null.
     * Field 1097 collects all of its occurrences once, guarded by the empty check.
     */
    public static boolean setAlgoParametersObject(OEMessage orderMessage, AlgoParamsJSON algoParamList){
    	boolean hasAlgo = false;
        for (OEField field : orderMessage.getAllFields()) {
            int fieldID = field.getFieldId();
            switch (fieldID) { 
            case 106:
            	algoParamList.exDestName = getFieldString(orderMessage, fieldID);
            	hasAlgo = true;
				break;
            case 1244:
            	algoParamList.exDestDisplayName = getFieldString(orderMessage, fieldID);
            	hasAlgo = true;
				break;
            case 351:
            	algoParamList.algoStrategyParametersDisplay = getFieldString(orderMessage, fieldID);
            	hasAlgo = true;
				break;
            case 1097:
            	if(algoParamList.algoParameters.isEmpty())
            	{
            		List<OEField> listXMLAlgos = orderMessage.findFieldsList(fieldID);
	        		for (OEField algoField : listXMLAlgos) {
	        			String fieldXMLAlgo = getFieldString(algoField);
	        			if(fieldXMLAlgo != null){
	        				algoParamList.algoParameters.add(fieldXMLAlgo);
	        			}
	        		}
            	}
            	hasAlgo = true;
				break;
            case 1307:
            	algoParamList.algoParameterInfo = getFieldString(orderMessage, fieldID);
            	hasAlgo = true;
				break;
            case 285:
            	algoParamList.algoParameterStates = getFieldString(orderMessage, fieldID);
            	hasAlgo = true;
				break;
            default:
            	break;
            } 
        }
		return hasAlgo;
    }

	private static void exampleRESTTextBuilder(String exampleJSON, OEMessage orderMessage, Container parent) {
		// The row count follows the number of message fields and the width is 120 columns; the
		// scroll pane bounds the visible size.
		JTextArea area = new JTextArea(orderMessage.getFieldList().size(), 120);
		// With wrapping off, long JSON lines scroll sideways instead of breaking.
		area.setLineWrap(false);
		area.append("REST JSON OBJECT \n \n");
		area.append(exampleJSON);
		area.append("\n \n \n=====================================================================================================\n \n");
		
		area.append("ORIGINAL ORDER MESSAGE \n \n");
		area.append(orderMessage.toString(2));
		// Moves the caret back to the start after the appends, so the scroll pane opens at the
		// top.
		area.setCaretPosition(0);
		area.setFont(new Font("DialogInput", Font.PLAIN, 12));
		JScrollPane scrollpane = new JScrollPane(area);
		// The line border is added only under Nimbus.
		if(LAFSettings.isNimbusLookAndFeel()){
			scrollpane.setBorder(BorderFactory.createLineBorder(LAFSettings.getWindowBorderColor()));
		}
		// The dialog is modal, so the log line below runs after the user closes it.
		JOptionPane.showMessageDialog(parent, scrollpane, "REST Example Fields",JOptionPane.PLAIN_MESSAGE);
        StringOut.println("Create REST Example \n", exampleJSON);  
	}
	

}
