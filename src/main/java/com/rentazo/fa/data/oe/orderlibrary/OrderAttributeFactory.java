/*
 * Converts in both directions between order-entry messages and keyed maps of order attributes.
 * createOrderAttributes reads a library message and repairs its permission and mutability flags so
 * that a fixed set of required field IDs is permissible. It then builds one attribute for each
 * required field, each permissible field present, and each permissible optional field that is
 * missing, using typed zero or empty values for the gaps. The reverse path, createOEMessage and
 * appendToOEMessage, encodes each attribute back into a field and expands repeated attributes into
 * one field per value. The symbology helpers add instrument identifiers from symbol data to an
 * existing attribute map, and the only shared state is the set of label strings loaded once from
 * the resource bundle.
 */
package com.rentazo.fa.data.oe.orderlibrary;

import com.rentazo.fa.data.SymbolAttributeData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.attribute.AbstractAttribute;
import com.rentazo.fa.data.attribute.Attribute;
import com.rentazo.fa.data.attribute.DoubleAttribute;
import com.rentazo.fa.data.attribute.IntegerAttribute;
import com.rentazo.fa.data.attribute.LongAttribute;
import com.rentazo.fa.data.attribute.RawAttribute;
import com.rentazo.fa.data.attribute.StringAttribute;
import com.rentazo.fa.data.oe.DataOEMessageFactory;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldData;
import com.rentazo.fa.data.oe.OEFieldDate;
import com.rentazo.fa.data.oe.OEFieldDateTime;
import com.rentazo.fa.data.oe.OEFieldDouble;
import com.rentazo.fa.data.oe.OEFieldFactory;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldOrderType;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageFactory;
import com.rentazo.fa.data.oe.OrderLibraryFlags;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.OEMessageUtil;
import com.rentazo.util.StringOut;

import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Set;

/**
 * Holds no instance state; every member is static, and the localized strings below are resolved
 * when the class is initialized.
 */
public class OrderAttributeFactory
{
    /**
     * Loaded once at class initialization, and every label and message fragment below is read from
     * it at that time, so the bundle must be reachable before this class is first used.
     */
    protected static ResourceHandler orderLibraryBundle = ResourceManager
            .getResourceHandler("com.rentazo.fa.resources.OrderLibraryBundle",
                    IdeaLinkResourceLocationIdentifier
                            .getResourceLocationIdentifier());

    /**
     * The two MISCONFIGURED fragments wrap the library name in reportPermissibilityProblems; the
     * next three fragments are the explanations appended at the end of that message.
     */
    protected static final String MISCONFIGURED1_OLIB = orderLibraryBundle
            .getString("OAF_Misconfigured1_OLA");
    protected static final String MISCONFIGURED2_OLIB = orderLibraryBundle
            .getString("OAF_Misconfigured2_OLA");
    protected static final String SHOULD_BE_PERMISSIBLE = orderLibraryBundle
            .getString("OAF_Should_Be_Permissible");
    protected static final String SUPPLIED_BUT_NOT_PERMISSIBLE = orderLibraryBundle
            .getString("OAF_Supplied_But_Not_Permissible");
    protected static final String IS_MISSING = orderLibraryBundle
            .getString("OAF_Is_Missing");
    /**
     * Labels used by reportPermissibilityProblems for the seven required field IDs; the labels
     * from PEG_TYPE_ATTR onward cover the optional IDs.
     */
    protected static final String ORDER_DESTINATION_ATTR = orderLibraryBundle
            .getString("OAF_Order_Destination");
    protected static final String ORDER_SIZE_ATTR = orderLibraryBundle
            .getString("OAF_Order_Size");
    protected static final String ORDER_TYPE_ATTR = orderLibraryBundle
            .getString("OAF_Order_Type");
    protected static final String ORDER_PRICE_ATTR = orderLibraryBundle
            .getString("OAF_Order_Price");
    protected static final String ORDER_TERM_ATTR = orderLibraryBundle
            .getString("OAF_Order_Term");
    protected static final String ACCOUNT_TYPE_ATTR = orderLibraryBundle
            .getString("OAF_Account_Type");
    protected static final String ORDER_RESTRICTIONS_ATTR = orderLibraryBundle
            .getString("OAF_Order_Restrictions");

    protected static final String PEG_TYPE_ATTR = orderLibraryBundle
            .getString("OAF_Peg_Type");
    
    protected static final String STOP_PRICE_ATTR    = orderLibraryBundle.getString( "OAF_Stop_Price" );
    protected static final String INSTRUCTION_ATTR   = orderLibraryBundle.getString( "OAF_Instruction" );
    protected static final String PEG_OFFSET_ATTR    = orderLibraryBundle.getString( "OAF_Peg_Offset" );
    protected static final String DISPLAY_SIZE_ATTR  = orderLibraryBundle.getString( "OAF_Display_Size" );
    protected static final String DISPLAY_PRICE_ATTR = orderLibraryBundle.getString( "OAF_Display_Price" );
    protected static final String MIN_FILL_ATTR      = orderLibraryBundle.getString( "OAF_Min_Fill" );
    protected static final String DISC_QUANTITY_ATTR = orderLibraryBundle.getString( "OAF_Discretionary_Quantity" );
    protected static final String DISC_OFFSET_ATTR   = orderLibraryBundle.getString( "OAF_Discretionary_Offset" );
    protected static final String PRIORITY_ATTR      = orderLibraryBundle.getString( "OAF_Priority" );
    protected static final String TRADING_SESSIONS_ATTR
                                                     = orderLibraryBundle.getString( "OAF_Trading_Sessions" );

    /**
     * COLON joins the library name and destination, OPEN_BRACKET stands in as the label for a
     * field ID with no named label, and EMPTY_STRING is the value given to empty string
     * placeholders.
     */
    protected static final String COLON         = ":";
    protected static final String OPEN_BRACKET  = "[";
    protected static final String EMPTY_STRING  = "";

    // attributes that should be permissible -- we'll force if not
    public static final int requiredFieldMask = OrderLibraryFlags
            .mapFieldID(42)
            | OrderLibraryFlags.mapFieldID(22)
            | OrderLibraryFlags.mapFieldID(27)
            | OrderLibraryFlags.mapFieldID(61)
            | OrderLibraryFlags.mapFieldID(31)
            | OrderLibraryFlags.mapFieldID(87)
            | OrderLibraryFlags.mapFieldID(30);

    /**
     * Holds the same seven IDs as requiredFieldMask, so the two must be changed together. Each ID
     * also needs a case in oeEmptyAttributeFactory, so that a missing field can still get a
     * placeholder, and a label case in reportPermissibilityProblems for readable messages.
     */
    protected static final int[] requiredFieldIDs = {
            42, 22,
            27, 61,
            31, 87,
            30 };

    /**
     * These fields get a zero or empty placeholder when they are permissible but absent from the
     * library message. Every entry has a case in oeEmptyAttributeFactory; 65331 has no label in
     * reportPermissibilityProblems and would be reported with the bracket fallback.
     */
    protected static final int[] optionalFieldIDs = {
            309,
            63,
            169,
            310,
            311,
            312,
            65331,
            172,
            159,
            157,
            213,
            214
    };

    /**
     * Builds the attributes in three passes over a library message and changes that message as a
     * side effect. Placeholder flag fields may be added, and putFlagsInMessage writes the forced
     * permissions back. A later pass can put an attribute under an ID that an earlier pass already
     * filled.
     */
    public static OrderAttributes createOrderAttributes( OEMessage libraryMessage )
    {
        OrderAttributes attributes = new OrderAttributes( );
        String libraryName = null;

        // Field 315 supplies the library name shown in error messages; if it is absent or not a
        // string field, libraryName stays null.
        OEField libraryNameField = libraryMessage.findField(
                315 );

        if ( libraryNameField instanceof OEFieldString )
        {
            libraryName = ( ( OEFieldString ) libraryNameField )
                    .getDisplayString( );
        }

        // When field 42 is a string, the name gains a colon and that field's display string, so
        // name "Alpha" with destination "Beta" gives "Alpha:Beta".
        OEField destinationField = libraryMessage.findField(
                42 );

        if ( destinationField instanceof OEFieldString )
        {
            libraryName = libraryName + OrderAttributeFactory.COLON + 
                    ( ( OEFieldString ) destinationField ).getDisplayString( );
        }

        // check for permissible fields
        OEField permissionsField = libraryMessage.findField(
                303 );
        // If field 303 is absent or not a long, it is reported as missing and a zero-valued long
        // field with that ID is added to the message.
        if ( !( permissionsField instanceof OEFieldLong ) )
        {
            reportPermissibilityProblems( 303,
                    libraryName, IS_MISSING );
            libraryMessage.addField( new OEFieldLong( 303,
                    0 ) );
        }

        // check for mutable fields
        OEField mutabilityField = libraryMessage.findField(
                305 );
        // Field 305 gets the same zero placeholder but no report; both placeholders are added
        // before OrderLibraryFlags is constructed from the message.
        if ( !( mutabilityField instanceof OEFieldLong ) )
        {
            libraryMessage.addField( new OEFieldLong( 305,
                    0 ) );
        }

        // This object answers permission and mutability per field ID for the rest of the method;
        // setPermissible changes only this object until putFlagsInMessage runs.
        OrderLibraryFlags orderLibraryFlags = new OrderLibraryFlags( libraryMessage );

        // iterate through & check against required permissible fields
        for ( int i = 0; i < OrderAttributeFactory.requiredFieldIDs.length;
                i++ )
        {
            int requiredFieldId = OrderAttributeFactory.requiredFieldIDs[i];

            // A required ID that the library does not permit is reported and then forced
            // permissible, so the enumeration pass below will not skip a field with that ID.
            if ( !orderLibraryFlags.isPermissible( requiredFieldId ) )
            {
                reportPermissibilityProblems( requiredFieldId, libraryName,
                        OrderAttributeFactory.SHOULD_BE_PERMISSIBLE );
                orderLibraryFlags.setPermissible( requiredFieldId, true );
            }

            OEField requiredField = libraryMessage.findField( requiredFieldId );

            Attribute attribute = null;

            // A required field that is absent from the message gets a typed placeholder: an empty
            // string, integer 0 or double 0.0, depending on the ID.
            if ( requiredField == null )
            {
                attribute = OrderAttributeFactory.oeEmptyAttributeFactory( requiredFieldId,
                        orderLibraryFlags.isMutable( requiredFieldId ) );
            }
            else
            {
                attribute = OrderAttributeFactory.oeAttributeFactory(
                        requiredField,
                        orderLibraryFlags.isMutable( requiredFieldId ) );
            }

            // A NullPointerException here is logged as a configuration problem instead of being
            // thrown, so one bad entry does not stop the remaining required IDs.
            try
            {
                attributes.put( Integer.valueOf( requiredFieldId ), attribute );
            }
            catch( NullPointerException npe )
            {
                StringOut.println( "Unable to add required attribute " +
                        requiredFieldId + " check configuration" );
            }
        }

        // Runs after the forcing loop so that the message's flag fields carry the forced
        // permissions.
        orderLibraryFlags.putFlagsInMessage( libraryMessage );

        // iterate through & populate the attribute array list with
        // permissible data.
        Enumeration<?> fieldsEnum = libraryMessage.getFields( );
        // Visits every field of the message, including the name, destination and flag fields. Each
        // permissible field is put under its own ID, the same key the required pass may already
        // have used.
        while ( fieldsEnum.hasMoreElements( ) )
        {
            OEField field = ( OEField ) fieldsEnum.nextElement( );

            boolean permissable = false;
            boolean mutable = false;

            try
            {
                // The flags object may throw UnsupportedOperationException for an ID; such a field
                // is treated as both permissible and mutable instead of being dropped.
                permissable = orderLibraryFlags.isPermissible( field.getID( ) );
                mutable = orderLibraryFlags.isMutable( field.getID( ) );
            }
            catch( UnsupportedOperationException uoe )
            {
                permissable = true;
                mutable = true;
            }

            if ( !permissable )
            {
                // Required IDs were already forced permissible above, so they are left out of the
                // not-permissible report.
                if ( !isRequiredField( field.getID( ) ) )
                {
                    reportPermissibilityProblems( field.getID( ),
                            libraryName, OrderAttributeFactory.SUPPLIED_BUT_NOT_PERMISSIBLE );
                }
            }
            else
            {
                try
                {
                    // oeAttributeFactory returns null for field 573 and for unsupported field
                    // types. The catch logs any NullPointerException from the put as an
                    // unsupported attribute.
                    attributes.put( Integer.valueOf( field.getID( ) ),
                            oeAttributeFactory( field, mutable ) );
                }
                catch( NullPointerException npe )
                {
                    StringOut.println( "Unsupported attribute " +
                            field.getID( ) );
                }
            }
        }

        // iterate though the permissible optional fields and add attributes for
        // ones we permit but don't exist.
        for ( int i = 0; i < optionalFieldIDs.length; i++ )
        {
            int optionalFieldId = optionalFieldIDs[i];

            // Only permissible optional IDs missing from the message get a placeholder. An
            // optional field that is present was already converted in the enumeration pass,
            // provided it was permissible.
            if ( orderLibraryFlags.isPermissible( optionalFieldId ) )
            {
                OEField optionalField = libraryMessage.findField(
                        optionalFieldId );

                if ( optionalField == null )
                {
                    Attribute at = oeEmptyAttributeFactory( optionalFieldId,
                            orderLibraryFlags.isMutable( optionalFieldId ) );

                    try
                    {
                        attributes.put( Integer.valueOf( optionalFieldId ), at );
                    }
                    catch( NullPointerException npe )
                    {
                        StringOut.println( "Unsupported attribute " +
                                optionalFieldId );
                    }
                }
            }
        }

        return attributes;
    }

    /**
     * Converts every field without consulting any flags and marks each attribute mutable.
     * oeAttributeFactory returns null for field 573 or an unsupported type, so the getID call then
     * throws; the broad catch logs the field ID and moves on, leaving such fields out.
     */
    public static OrderAttributes createOrderAttributesNoPermissions(
            OEMessage orderMessage )
    {
        OrderAttributes attributes = new OrderAttributes();

        Enumeration<?> fields = orderMessage.getFields();
        while( fields.hasMoreElements() )
        {
            OEField field = ( OEField )fields.nextElement();

            try
            {
                Attribute attribute = oeAttributeFactory( field, true );

                // Keyed by the attribute's own ID, which oeAttributeFactory copies from the field.
                attributes.put( Integer.valueOf( attribute.getID() ), attribute );
            }
            catch( Exception ex )
            {
                StringOut.println( "OrderAttributeFactory can't deal with field: " +
                        field.getID() );
            }
        }

        return attributes;
    }

    /**
     * Builds and prints one line from, in order: the first misconfiguration fragment, the library
     * name, the second fragment, the attribute label, the numeric ID and the explanation. The
     * label and ID are joined with no separator, so an ID with no case, such as 65331, appears as
     * "[65331" followed by the explanation.
     */
    private static void reportPermissibilityProblems( int fieldID,
            String libraryName, String errorExplanation)
    {
        String attrName        = null;

        switch( fieldID )
        {
            case 42:
                attrName    = OrderAttributeFactory.ORDER_DESTINATION_ATTR;
                break;

            case 22:
                attrName    = OrderAttributeFactory.ORDER_SIZE_ATTR;
                break;

            case 27:
                attrName    = OrderAttributeFactory.ORDER_TYPE_ATTR;
                break;

            case 61:
                attrName    = OrderAttributeFactory.ORDER_PRICE_ATTR;
                break;

            case 31:
                attrName    = OrderAttributeFactory.ORDER_TERM_ATTR;
                break;

            case 87:
                attrName    = OrderAttributeFactory.ACCOUNT_TYPE_ATTR;
                break;

            case 30:
                attrName    = OrderAttributeFactory.ORDER_RESTRICTIONS_ATTR;
                break;

            case 309:
                attrName = OrderAttributeFactory.PEG_TYPE_ATTR;
                break;
             
             case 63:
                attrName = OrderAttributeFactory.STOP_PRICE_ATTR;
                break;
            case 169:
                attrName = OrderAttributeFactory.INSTRUCTION_ATTR;
                break;
            case 310:
                attrName = OrderAttributeFactory.PEG_OFFSET_ATTR;
                break;
            case 311:
                attrName = OrderAttributeFactory.DISPLAY_SIZE_ATTR;
                break;
            case 312:
                attrName = OrderAttributeFactory.DISPLAY_PRICE_ATTR;
                break;
            case 172:
                attrName = OrderAttributeFactory.MIN_FILL_ATTR;
                break;
            case 159:
                attrName = OrderAttributeFactory.DISC_QUANTITY_ATTR;
                break;
            case 157:
                attrName = OrderAttributeFactory.DISC_OFFSET_ATTR;
                break;
            case 213:
                attrName = OrderAttributeFactory.PRIORITY_ATTR;
                break;
            case 214:
                attrName = OrderAttributeFactory.TRADING_SESSIONS_ATTR;
                break;
        }

        // Any ID without a case falls back to the bracket, including IDs that appear in neither ID
        // array.
        if ( attrName == null )
        {
            attrName = OrderAttributeFactory.OPEN_BRACKET;
        }

        String errorMessage = OrderAttributeFactory.MISCONFIGURED1_OLIB + libraryName
                + OrderAttributeFactory.MISCONFIGURED2_OLIB + attrName +
                fieldID + errorExplanation;

        StringOut.println( errorMessage );
    }

    /**
     * Linear scan of the seven required IDs; returns false for any other ID.
     */
    private static boolean isRequiredField( int fieldID )
    {
        for ( int i = 0; i < OrderAttributeFactory.requiredFieldIDs.length;
                i++ )
        {
            if ( OrderAttributeFactory.requiredFieldIDs[i] == fieldID )
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Decides whether an attribute carries several values, which appendOEField then expands into
     * one field per value.
     */
    private static boolean isRepeatedField( int fieldID )
    {
        return OEMessageUtil.isRepeatedFieldID( fieldID );
    }
    
    /**
     * Maps a field to an attribute by its runtime type; the instanceof checks run in this order
     * and the first match wins. Returns null for field 573, for an unsupported type after printing
     * a stack trace, and when a NullPointerException is caught during conversion.
     */
    public static Attribute oeAttributeFactory( OEField field, boolean mutable )
    {
        Attribute attribute = null;

        try
        {
            if ( field instanceof OEFieldString )
            {
                attribute = new StringAttribute( field.getID(),
                        ( ( OEFieldString ) field ).getString(), mutable );
            }
            else if ( field instanceof OEFieldLong )
            {
                // Long fields are sized by their data: 8 bytes becomes a LongAttribute, while 4
                // bytes or fewer becomes an IntegerAttribute.
                if ( ( ( OEFieldLong ) field ).getData().length > 4 )
                {
                    attribute = new LongAttribute( field.getID(),
                            ( ( OEFieldLong ) field ).getLongInteger(), mutable );
                }
                else
                {
                    attribute = new IntegerAttribute( field.getID(),
                            ( ( OEFieldLong ) field ).getInteger(), mutable );
                }
            }
            else if ( field instanceof OEFieldDouble )
            {
                attribute = new DoubleAttribute( field.getID(),
                        ( ( OEFieldDouble ) field ).getDouble(), mutable );
            }
            else if ( field instanceof OEFieldDateTime )
            {
                // Date, date-time and raw data fields are all kept as their bytes in a
                // RawAttribute.
                attribute = new RawAttribute( field.getID(),
                        ( ( OEFieldDateTime ) field ).getData(), mutable );
            }
            else if ( field instanceof OEFieldDate )
            {
                attribute = new RawAttribute( field.getID(),
                        ( ( OEFieldDate ) field ).getData(), mutable );
            }
            else if ( field instanceof OEFieldData )
            {
                attribute = new RawAttribute( field.getID(),
                        ( ( OEFieldData ) field ).getData(), mutable );
            }
            else if ( field.getID() == 573 )
            {
                // Field 573 is skipped without any output, so the method returns null for it.
                ; // do nothing
            }
            else
            {
                StringOut.stackTrace( "Unsupported field ID: " + field.getID() );
            }
        }
        catch( NullPointerException exception )
        {
            exception.printStackTrace();
        }

        // The repeated flag is set after conversion and only on a non-null AbstractAttribute
        // result; the null check on field guards the getID call.
        if ( field != null && OrderAttributeFactory.isRepeatedField( field.getID() ) &&
                attribute instanceof AbstractAttribute )
        {
            ( ( AbstractAttribute )attribute ).setRepeatedField( true );
        }

        return attribute;
    }

    /**
     * Makes a zero-valued placeholder for an ID that has no field: an empty string, integer 0 or
     * double 0.0, chosen by the switch. Every required and optional ID has a case, as do 65328 and
     * 65332; any other ID prints a stack trace and returns null.
     */
    public static Attribute oeEmptyAttributeFactory( int fieldID,
            boolean mutable )
    {
        Attribute attribute = null;

        try
        {
            switch( fieldID )
            {
                case 42:
                case 169:
                case 214:
                    {
                        attribute = new StringAttribute( fieldID,
                                OrderAttributeFactory.EMPTY_STRING, mutable );
                    }
                    break;

                case 22:
                case 27:
                case 31:
                case 87:
                case 30:
                case 159:
                case 172:
                case 213:
                case 309:
                case 311:
                case 65328:
                case 65331:
                case 65332:
                    {
                        attribute = new IntegerAttribute( fieldID, 0, mutable );
                    }
                    break;

                case 61:
                case 63:
                case 157:
                case 310:
                case 312:
                    {
                        attribute = new DoubleAttribute( fieldID, 0.0, mutable );
                    }
                    break;

                default:
                    {
                        // Thrown only to reach the catch below, which prints the trace, after
                        // which the method returns null.
                        throw new NullPointerException(
                                "Unhandled 'empty' field ID: " + fieldID );
                    }
            }
        }
        catch( NullPointerException exception )
        {
            exception.printStackTrace();
        }

        return attribute;
    }

    /**
     * Builds a message with message ID 23 from the attributes.
     */
    public static OEMessage createOrderMessage( OrderAttributes attributes )
    {
        return OrderAttributeFactory.createOEMessage( 23, attributes );
    }


    public static OEMessage createOEMessage( int messageID,
            OrderAttributes attributes )
    {
        // The attribute under ID 60 is handed to the message factory along with the message ID. It
        // is also appended below along with every other attribute.
        OEMessage message = DataOEMessageFactory.createOEMessage( messageID,
                attributes.getAttribute( 60 ) );

        OrderAttributeFactory.appendToOEMessage( message, attributes );

        return message;
    }

    public static OEMessage createOEMessage( OEField type,
            OrderAttributes attributes )
    {
        // Here the message type comes from a field, and OEMessageFactory is used instead of
        // DataOEMessageFactory.
        OEMessage message = OEMessageFactory.createOEMessage( type );

        OrderAttributeFactory.appendToOEMessage( message, attributes );

        return message;
    }

    public static void appendToOEMessage( OEMessage message,
            OrderAttributes attributes )
    {
        // Defaults to addField, so an existing field with the same ID is not replaced.
        OrderAttributeFactory.appendToOEMessage( message, attributes, false );
    }

    public static void appendToOEMessage( OEMessage message,
            OrderAttributes attributes, boolean replace )
    {
        Object obj;
        // Elements that are not an AbstractAttribute are skipped without output, because encoding
        // needs the bytes and the repeated flag that only that type exposes.
        Set<?> attributeSet = attributes.elementSet();

        Iterator<?> iterator = attributeSet.iterator();

        while( iterator.hasNext() )
        {
            obj = iterator.next();

            if ( obj instanceof AbstractAttribute )
            {
                AbstractAttribute aa = ( AbstractAttribute )obj;

                OrderAttributeFactory.appendOEField( aa, message, replace );
            }
        }
    }

    private static void appendOEField( AbstractAttribute attribute,
            OEMessage message, boolean replace )
    {
        // A repeated attribute is encoded once per non-null value: each value is set as the
        // current value and then encoded, so two values give two fields with the same ID. The
        // attribute keeps the last value written, and a null or empty value set adds nothing.
        if ( attribute.isRepeatedField() )
        {
            Collection<?> valueSet = attribute.getValueSet();

            if ( valueSet != null )
            {
                if ( valueSet.size() > 0 )
                {
                    Iterator<?> iterator = valueSet.iterator();

                    Object value;

                    while( iterator.hasNext() )
                    {
                        value = iterator.next();

                        if ( value != null )
                        {
                            attribute.setValue( value );

                            OEField field = OrderAttributeFactory.createOEField( attribute );

                            if ( field != null )
                            {
                                // replace chooses replaceField over addField; the single-valued
                                // branch below makes the same choice.
                                if ( replace )
                                {
                                    message.replaceField( field );
                                }
                                else
                                {
                                    message.addField( field );
                                }
                            }
                        }
                    }
                }
            }
        }
        else
        {
            OEField field = OrderAttributeFactory.createOEField( attribute );

            // A null field means the attribute encoded to no bytes, so it is left out of the
            // message.
            if ( field != null )
            {
                if ( replace )
                {
                    message.replaceField( field );
                }
                else
                {
                    message.addField( field );
                }
            }
        }
    }

    /**
     * Encodes an attribute through its byte form. Zero bytes returns null instead of an empty
     * field, and callers skip the null.
     */
    public static OEField createOEField( AbstractAttribute attribute )
    {
        byte[] data = attribute.getBytes();

        OEField field = null;

        if ( data.length > 0 )
        {
            field = OEFieldFactory.createField( attribute.getID(), data );
        }

        return field;
    }
	
	/**
	 * Adds symbology information to working order attributes
	 * @param symbolData
	 * @param attributes
	 */
	public static void addSymbology(SymbolData symbolData, OrderAttributes attributes)
	{
		// Field 568 gets this constant value on every call.
		String securitySourceID = "T";
		if (securitySourceID != null && securitySourceID.length() > 0)
		{
			StringAttribute sourceID = new StringAttribute(568, securitySourceID);
			attributes.put(Integer.valueOf(sourceID.getID()), sourceID);
		}

		// The country code goes under 569 only when it is non-null and non-empty.
		String countryID = symbolData.getCountryCode();
		if (countryID != null && countryID.length() > 0)
		{
			StringAttribute country = new StringAttribute(569, countryID);
			attributes.put(Integer.valueOf(country.getID()), country);
		}

		String userInputSymbol = null;
		// The symbol string under 570 prefers the subscribed string from the complete symbology
		// info and otherwise uses the symbol's own subscribed string. Unlike the country code, an
		// empty string is still stored.
		if (symbolData.getTSymInfo() != null && symbolData.getTSymInfo().getCompleteSymbologyInfo() != null)
		{
			userInputSymbol = symbolData.getTSymInfo().getCompleteSymbologyInfo().getSubscribedString();
		}
		else
		{
			userInputSymbol = symbolData.getSubscribedSymbolString();
		}
		if (userInputSymbol != null)
		{
			StringAttribute userSymbol = new StringAttribute(570, userInputSymbol);
			attributes.put(Integer.valueOf(userSymbol.getID()), userSymbol);
		}

		// Exchange 29 is added on every call with whatever integer the symbol returns.
		int exchangeCode = symbolData.getExchangeInt();
		IntegerAttribute exchange = new IntegerAttribute(29, exchangeCode);
		attributes.put(Integer.valueOf(exchange.getID()), exchange);

		// 810 is stored whenever it is non-null, including an empty string.
		String primaryMktListing = symbolData.getPrimaryMktListing();
		if (primaryMktListing != null)
		{
			StringAttribute primaryMktListingAttribute = new StringAttribute(810, primaryMktListing);
			attributes.put(Integer.valueOf(primaryMktListingAttribute.getID()), primaryMktListingAttribute);
		}
		
		// Symbol attribute 1589, when present, is copied as its toString text, with 882 as both
		// the map key and the field ID.
		SymbolAttributeData issuerAD = symbolData.getAttribute(1589);
		if (issuerAD != null)
		{
			attributes.put(Integer.valueOf(882), new StringAttribute(
				882, issuerAD.toString()));
		}
		
		// Alternate IDs and field 787 are added last, after the fields above.
		appendAlternateIDs(symbolData, attributes);
	}
	
	/**
	 * Each identifier type is stored under its own map key, so up to eight alternate IDs can
	 * coexist even though all carry field ID 571; the subscribe string follows under 787.
	 */
	public static void appendAlternateIDs(SymbolData symbolData, OrderAttributes attributes)
	{
		appendAlternateID(symbolData, attributes, "P", 65443);
		appendAlternateID(symbolData, attributes, "GLA", 65442);  
		appendAlternateID(symbolData, attributes, "T", 65440);
		appendAlternateID(symbolData, attributes, "R", 65444);  
		appendAlternateID(symbolData, attributes, "S", 65441);
		appendAlternateID(symbolData, attributes, "BGID", 64790);
		appendAlternateID(symbolData, attributes, "I", 65445);
		appendAlternateID(symbolData, attributes, "BLT", 65455);
		
		appendSubscribeString(symbolData, attributes);
	}
	
	public static void appendAlternateID(SymbolData symbolData,
										 OrderAttributes attributes,
										 String id,
										 int attributeKey)
	{
		// the attribute is stored under the caller's key, while the field itself is always 571
		String alternateID = symbolData.getAlternateID(id);
		// Skipped when the symbol has no value for this type or the value is empty. Otherwise the
		// value is the type and the ID joined by a pipe, so type "P" with ID "123" gives "P|123".
		if (alternateID != null && alternateID.length() > 0)
		{

			StringAttribute alternateIDAtt = new StringAttribute(571, id + '|' + alternateID);
			attributes.put(Integer.valueOf(attributeKey), alternateIDAtt);
		}
	}
	
	/**
	 * Append the subscribedSymbolString to the order attributes under field 787.
	 *
	 * @param symbolData
	 * @param attributes
	 */
	public static void appendSubscribeString(SymbolData symbolData, OrderAttributes attributes)
	{
		// Unlike 570 in addSymbology, this is stored only when non-empty, and it always comes from
		// the symbol's subscribed string.
		String subscribeString = symbolData.getSubscribedSymbolString();
		
		if (subscribeString != null && subscribeString.length() > 0)
		{
			StringAttribute subscribeAttribute = new StringAttribute(787, subscribeString);
			attributes.put(Integer.valueOf(787), subscribeAttribute);
		}
    }

	
		/**
		 *  OrderTicket actions expect "order_type" to be a string.  Create a OrderAttributes object
		 * and read back the "order type" value.  Map the int to the string, remove the int attribute
		 * and replace with a string attribute (using the same field ID ).
		 *
		 * @param orderMessage - order message to extract attributes from.
		 *
		 * @return the order attributes.
		 */
	public static OrderAttributes createOrderTicketActionAttributes(OEMessage orderMessage)
	{
	    // Every field is converted without permission checks, so every attribute here is mutable.
	    OrderAttributes attributes = createOrderAttributesNoPermissions( orderMessage );
	
	    // Order Ticket uses a string attribute for order type.
	    AbstractAttribute orderTypeAttr = ( AbstractAttribute ) attributes.get( 27 );
	
	    // Only a non-string order type is converted. One that is already a string is left as it
	    // is, and an absent 27 leaves the attributes unchanged.
	    if ( orderTypeAttr != null && ( ! ( orderTypeAttr instanceof StringAttribute ) ) )
	    {
	        String orderTypeStr = OEFieldOrderType.mapOrderTypeName( ( Integer ) orderTypeAttr.getValue() );
	
	        // The old attribute is removed before the string one is put under the same ID 27, so
	        // exactly one order type entry remains.
	        attributes.remove( orderTypeAttr.getID() );
	
	        attributes.put( new StringAttribute( 27, orderTypeStr ) );
	    }
	
	    return attributes;
	}
}
