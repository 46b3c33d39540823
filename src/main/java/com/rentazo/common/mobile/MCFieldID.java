package com.rentazo.common.mobile;

import com.rentazo.fa.data.oe.OEField;

/**
 * Identifies a field by its domain plus a 16-bit id. Instances never change, so they can serve as
 * keys in hash-based collections.
 */
public class MCFieldID
{
	/**
	 * A null domain is only reported on the console, not rejected. equals treats two null-domain
	 * ids with the same number as equal, and hashCode maps them to 0.
	 */
	public MCFieldID(MCFieldDomainType domain, short iD)
	{
        this.domain = domain;
        this.iD = iD;
        if (domain == null)
        {
            System.out.println("domain is null");
        }
    }

    /**
     * The cast keeps only the low 16 bits of the id, so 70000 becomes 4464 (70000 - 65536). Unlike
     * the short overload, this one prints nothing on a null domain.
     */
    public MCFieldID( MCFieldDomainType domain, int iD)
    {
        this.domain = domain;
        this.iD = (short) iD;
    }
	
	public MCFieldDomainType getDomain()
	{
		return domain;
	}
	public short getID()
	{
		return iD;
	}
	@Override
	public boolean equals(Object inFieldID) 
	{
		// A null argument also fails instanceof, so equals(null) returns false.
		if (!(inFieldID instanceof MCFieldID))
		{
			return false;
		}
		MCFieldID inMCFieldID = (MCFieldID)inFieldID;
		// The domain is a switchable enum, so the == identity check is enough. It also holds when
		// both domains are null.
		if((domain == inMCFieldID.getDomain())&&(iD == inMCFieldID.getID()))
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	@Override
	public int hashCode()
	{
		// Equal ids always share a domain value and id, so the sum keeps hashCode consistent with
		// equals. Different pairs can still collide: domain value 1 with id 2 and value 2 with id
		// 1 both hash to 3.
		if(domain != null)
		{
			// iD is a signed short, so ids at 0x8000 and above add a negative number to the domain
			// value.
			int hash = domain.getValue()+iD;
			// Integer.hashCode returns the int itself, so this equals hash.
			return Integer.valueOf(hash).hashCode();
		}
		else
		{
			return 0;
		}
	}

    /**
     * Reads the signed short as unsigned 0..65535. (short)-1 becomes 65535, and 0x8001 (-32767)
     * becomes 32769.
     */
    private int toUint32(short sv)
    {
        int iv = sv;
        return iv & 0x0000FFFF ;
    }

    private static String getNameOfId_Mobile(int iFieldID)
    {
        String str;

        // Ids 45 through 50, and any id above 44 other than 51, have no entry and fall to the
        // default name.
        switch ( iFieldID)
        {
            case 1: //iMS_TRAFFIC_USERNAME:      // Mobile Api Username
                str = "szMD_USER_NAME";
                break;

            case 2: //iMS_TRAFFIC_EXPONENTIAL:   // public numerical
                str = "baEXPONENTIAL";
                break;

            case 3: //iMS_TRAFFIC_USER_DOMAIN:   // Mobile Client Domain Name
                str = "szUSER_DOMAIN";
                break;

            case 4: //iMS_TRAFFIC_CLIENT_ADDRESS:     // Mobile Client Address (comes from router)
                str = "iCLIENT_ADDRESS";
                break;

            case 5: //iMS_TRAFFIC_CLIENT_PORT: // Mobile Client Port Number
                str = "iCLIENT_PORT";
                break;

            case 6: //iMS_TRAFFIC_MODULUS: // Modulus Data from the MSS SW Engine
                str = "baMODULUS";
                break;

            case 7: //iMS_TRAFFIC_GENERATOR: // Generator Data from the MSS SW Engine
                str = "baGENERATOR";
                break;

            case 8: //iMS_TRAFFIC_SALT: // Salt Data from the MSS SW Engine
                str = "baSALT";
                break;

            case 9: //iMS_TRAFFIC_WANT_ENCRYPTION: // True or False flag
                str = "bWANT_ENCRYPTION";
                break;

            case 10: //iMS_TRAFFIC_SESSION_KEY: // Session Key data from the MSS SW Engine
                str = "baSESSION_KEY";
                break;

            case 11: //iMS_TRAFFIC_SESSION_PROOF: // Session Proof data from the MSS SW Engine
                str = "baSESSION_PROOF";
                break;

            case 12: //iMS_TRAFFIC_RECONNECT: // True or False flag
                str = "bROUTER_RECONNECT";
                break;

            case 13: //iMS_TEXT_MESSAGE: // Text message sent to handset for display.
                str = "szTEXT";
                break;

            case 14: //iMS_TRAFFIC_AUTH_ERROR: // Text Error message sent after authentication failure.
                str = "szAUTH_ERROR";
                break;

            case 15: //iMS_ERROR_CODE: // Error code sent from router to handset.
                str = "iERROR_CODE";
                break;

            case 16: //iTM_REQUEST_ID: // Use by the client to associate subscription requests with their response(s).
                str = "iREQUEST_ID";
                break;

            case 17: //iTM_FIELD_LIST_ID: // Which set of fields to subscribe to (watch list, orders, etc)
                str = "iFIELD_LIST_ID ";
                break;

            case 18: //iTM_FIELD_DEFINITION_ID: // Individual Field identifier
                str = "iFIELD_DEFINITION_ID";
                break;

            case 19: //iTM_FIELD_DEFINITION_TITLE: // Individual Field title
                str = "szFIELD_DEFINITION_TITLE";
                break;

            case 20: //iTM_SUBSCRIBE_VIEW: // What mode subscribtion (initial, update, full)
                str = "iTM_SUBSCRIBE_VIEW";
                break;

            case 21: //iMS_ERROR_MESSAGE: // Error message text sent from router to handset.
                str = "szERROR_MESSAGE";
                break;

            case 22: //iTM_ROW_ID: // One of the keys to a row entity, (All of these MUST be supplied to uniquely describe the row)
                str = "szTM_ROW_ID";
                break;

            case 23: //iTM_SYMBOL_PIPED_STRING:
                str = "szSYMBOL_PIPED_STRING";
                break;

            case 24: //iTM_SYMBOL: // One of the keys to a row entity, (All of these MUST be supplied to uniquely describe the row)
                str = "szSYMBOL";
                break;

            case 25: //iTM_SYMBOL_EXCHANGE: // One of the keys to a row entity, (All of these MUST be supplied to uniquely describe the row)
                str = "szSYMBOL_EXCHANGE";
                break;

            case 26: //iTM_SYMBOL_CENTER:  // One of the keys to a row entity, (All of these MUST be supplied to uniquely describe the row)
                str = "iSYMBOL_CENTER";
                break;

            case 27: //iTM_SYMBOL_COUNTRY: // One of the keys to a row entity, (All of these MUST be supplied to uniquely describe the row)
                str = "szSYMBOL_COUNTRY";
                break;

            case 28: //iTM_SYMBOL_TYPE: // One of the keys to a row entity, (All of these MUST be supplied to uniquely describe the row)
                str = "iSYMBOL_TYPE";
                break;

            case 29: //iTM_COMPANY_NAME: // Charting Company Name
                str = "szCOMPANY_NAME";
                break;

            case 30: //iTM_CURRENCY: // Default Chart Currency
                str = "szCURRENCY";
                break;

            case 31: //iTM_ROW_ACTION: // Value is (Initial, Subscribe Update, New, Update, Delete)
                str = "iTM_ROW_ACTION";
                break;

            case 32: //iTM_SYMBOLOGY: // Symbology (RT, EOD, MEOD, BB, ADP, etc)
                str = "szSYMBOLOGY";
                break;

            case 33: //iTM_OLD_REQUEST_ID: // For use when the client needs to updated an existing subscription
                str = "iOLD_REQUEST_ID";
                break;

            case 34: //iTM_ROLL_UP_TITLES: // Name of the PRU field that describes the title Eg) Price
                str = "szROLL_UP_TITLES";
                break;

            case 35: //iTM_SORT_INDEX: // Index for sorting
                str = "iSORT_INDEX";
                break;

            case 36: //iTM_QUERY_RESULTS_TOTAL: // Total number of rows on the server that really matched the request
                str = "iQUERY_RESULTS_TOTAL";
                break;

            case 37: //iTM_ROW_COUNT: // Index for Row Number
                str = "iTM_ROW_COUNT";
                break;

            case 38: //iTM_ROW_START_RANGE: // Index Number of the first row the client wants to receive
                str = "iROW_START_RANGE";
                break;

            case 39: //iTM_ROW_END_RANGE: // Index Number of the last row the client wants to receive
                str = "iROW_END_RANGE";
                break;

            case 40: //iTM_SORT_ID: // The name of the field the server needs to sort by
                str = "iSORT_ID";
                break;

            case 41: //iTM_SORT_ACSENDING: // Direction of sorting (acsending,decending)
                str = "bSORT_ACSENDING";
                break;

            case 42: //iTM_SYMBOL_GROUPLIST_NAME --- Chart Screen request symbol group list name.
                str = "szSYMBOL_GROUPLIST_NAME";
                break;

            case 43: //This field is for the roll up list Server sends out an array of strings that describe the row
                //Eg) SHOP Program Trading  100x     4,400.00  4,410     4,300
                str = "szROLL_UP_FIELDS";
                break;
            case 44: //iTM_TOTAL_ROW_COUNT  Total size of view during Initial View msg (resync).
                str = "iTM_TOTAL_ROW_COUNT";
                break;

            case 51: //iTM_CONNECT_ID -- ID of the connection the server should subscribe with
                str = "iCONNECT_ID";
                break;

            default:
                str = "iii1";
                break;
        }

        return str;
    }

    private static String getNameOfId_MD( int iFieldID )
    {
        String str;

        // Ids not listed here, including the gaps 16..43 and 49..544, fall to the default name.
        switch ( iFieldID )
        {
            case 2: //MD_ERROR_CODE					select compressed
                str = "ERROR_CODE";
                break;

            case 3: //MD_USERID						
                str = "USERID";
                break;

            case 4: //MD_LOGIN_USERNAME				sent in compressed format
                str = "USERNAME";
                break;

            case 5: //MD_LOGIN_TYPE					select compressed
                str = "LOGIN_TYPE";
                break;

            case 6: //MD_SUB_TYPE
                str = "SUB_TYPE";
                break;

            case 7: //MD_DOMAINID						always output
                str = "DOMAINID";
                break;

            case 8: //MD_DOMAINNAME
                str = "DOMAINNAME";
                break;

            case 9: //MD_USERFLAGS
                str = "USERFLAGS";
                break;

            case 10: //MD_EXPIRE_DATE_YEAR
                str = "EXPIRE_DATE_YEAR";
                break;

            case 11: //MD_EXPIRE_DATE_MONTH
                str = "EXPIRE_DATE_MONTH";
                break;

            case 12: //MD_EXPIRE_DATE_DAY
                str = "EXPIRE_DATE_DAY";
                break;

            case 13: //MD_HEARTBEAT_INTERVAL
                str = "HEARTBEAT_INTERVAL";
                break;

            case 14: //MD_USERRIGHTS
                str = "USERRIGHTS";
                break;

            case 15: //MD_LOGIN_STOP
                str = "LOGIN_STOP";
                break;

            case 44: //MD_USERFILTERS	always output
                str = "USERFILTERS";
                break;

            case 45: //MD_USER_FEATURES	always output
                str = "USER_FEATURES";
                break;

            case 46: //MD_SYMBOL_SUB_LIMIT	always output
                str = "SYMBOL_SUB_LIMIT";
                break;

            case 47: //MD_USERCOMPANIES
                str = "USERCOMPANIES";
                break;

            case 48: //MD_LICENSEAGREEMENT
                str = "LICENSEAGREEMENT";
                break;

            case 545: //MD_USER_VALID_OE_PORTS
                str = "USER_VALID_OE_PORTS";
                break;

            case 546: //MD_USER_SECURE_DATA_COMPLETE
                str = "USER_SECURE_DATA_COMPLETE";
                break;

            case 547: //MD_LOGIN_DH_DATA
                str = "LOGIN_DH_DATA";
                break;

            case 548:
                str = "USER_REQUIRE_2_FACTOR_AUTH";
                break;

            case 852: //MD_DISCLAIMER_USER_ENCODE_START
                str = "DISCLAIMER_USER_ENCODE_START";
                break;
            case 853: //MD_DISCLAIMER_USER_DOC_NAME: doc name (encoded in MD_DISCLAIMER_USER_ENCODE_START group)
                str = "DISCLAIMER_USER_DOC_NAME";
                break;
            case 854: //MD_DISCLAIMER_USER_MAC_ADDR: mac addr (encoded in MD_DISCLAIMER_USER_ENCODE_START group)
                str = "DISCLAIMER_USER_MAC_ADDR";
                break;
            case 855: //MD_DISCLAIMER_USER_DATE_ACCEPTED: date accepted (encoded in MD_DISCLAIMER_USER_ENCODE_START group)
                str = "DISCLAIMER_USER_DATE_ACCEPTED";
                break;
            case 856: //MD_DISCLAIMER_USER_ENCODE_STOP: encoding stop
                str = "DISCLAIMER_USER_ENCODE_STOP";
                break;

            case  1025: // comma separated string: either "IL" or "ST" determines if its SQL Report or Advanced Charts Admin service
                str = "ST_RPT_ADMIN_SRV";
                break;
            case  1026: // comma separated string: "[OE USERID]", (f)lag shared, (c)lear shared, (btnpop) popup, (bwebreg) enable web registration
                str = "USER_OE_SHARED_LOGIN";
                break;
            case  1027: // comma separated string: "[USERID]","[userid authorized]"  true, false
                str = "USER_CITRIX_ALLOWED_LOGIN";
                break;
            case  1028: // comma separated string description for when server operator needs to issue user alert
                str = "ST_ALERT";
                break;
            case  1029: // comma separated string token used for secondary authenticator identification
                str = "USER_SECONDARY_LOGIN_TOKEN";
                break;

            default:
                str = "iii2";
                break;
        }

        return str;
    }

    /**
     * Each failure path returns its own placeholder: "iiiNULL" for a null domain, "iii0" for an
     * unhandled domain, and "iii1" or "iii2" from the per-domain tables. This lets a log line show
     * where the lookup stopped.
     */
    private static String getNameOfId(MCFieldDomainType domain, int iFieldID)
    {
        String str;

        if ( domain == null )
        {
            System.out.println("null domain");
            return "iiiNULL";
        }
        
        switch ( domain )
        {
            case MOBILE:
                str = getNameOfId_Mobile( iFieldID );
                break;

            case ORDER_ENTRY:
                str = OEField.guessFieldName(iFieldID);
                break;

            // Both market data domains share one id table.
            case  MARKET_DATA_USER_INFO:
            case  MARKET_DATA:
                str = getNameOfId_MD( iFieldID );
                break;

            default:
                str = "iii0";
                break;
        }

        return str;
    }

    @Override
	public String toString()
	{
        // The short is sign-extended to int first, so a negative id gives eight hex digits. For
        // example, -1 gives "ffffffff", which the trim below cuts to "ffff".
        String z = Integer.toHexString(iD);
        int len = z.length();
        if(len > 4)
        {
           int startIndex = len - 4;
           // len is above 4 here, so startIndex is at least 1 and this branch never runs.
           if(startIndex < 0)
           {
              startIndex = 0;
           }
           z = z.substring(startIndex);
        }

        // Left-pads to exactly four digits: id 26 gives "1a", which becomes "001a".
        while (z.length() < 4)
		{
            z = "0" + z;
		}
        // The name lookup and the decimal value use the unsigned form, so a negative id prints as
        // 0x8001 (32769) rather than a negative number.
        int intId = toUint32(iD);
		String name = getNameOfId( domain, intId);

		return "fieldDomain="+domain+" fieldID="+"0x"+z+" ("+intId+") "+name;
	}
	/**
	 * Both fields are final, so the hash cannot change while an instance sits in a HashMap or
	 * HashSet.
	 */
	final MCFieldDomainType domain;
	final short iD;
}
