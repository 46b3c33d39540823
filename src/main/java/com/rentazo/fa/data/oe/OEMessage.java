package com.rentazo.fa.data.oe;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.rentazo.util.ByteBufferExpander;
import com.rentazo.util.IntHashtable;
import com.rentazo.util.OEMessageUtil;
import com.rentazo.util.StringOut;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Instant;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicLong;

public class OEMessage implements OrderMessage 
{

    public static final int TERSE_OUTPUT = 1;
    public static final int VERBOSE_OUTPUT = 2;//output that includes all information based on debug setting

    public static final int NUM_FIELDS_DEFAULT = 2;

    /**
     * makes the test to copy an OEMessage thorough by copying all the fields and preventing aliasing
     * of the hashtables contained in the OEMessage.
     */
    protected static boolean USE_SAFE_COPY = true;
    protected static boolean safeCopyOverrideOn = false;
    protected static boolean safeCopyOverrideOff = false;
    protected static boolean checkSumOn = false;
    private   static final String TARGET_IDENTIFIER = "#";
    public  static final AtomicLong UNIQUE_ID = new AtomicLong(0);

    /**
     * Properties are read once when the class loads, so setting them later has no effect.
     * Boolean.getBoolean is true only for the value "true", ignoring case.
     */
    static
    {
        safeCopyOverrideOn  = Boolean.getBoolean("safeCopyOn");
        safeCopyOverrideOff = Boolean.getBoolean("safeCopyOff");

        StringOut.println("safe copy override on/off switches " + safeCopyOverrideOn + "/" + safeCopyOverrideOff );
        
        checkSumOn = Boolean.getBoolean("checkSum");

        if(checkSumOn) StringOut.println("OEMessage check sum test enabled =" + checkSumOn);
    }

    /**
     * Maps each field id to either one OEField or, for a repeated id, a Vector of OEFields. Every
     * reader must handle both shapes. Mutators synchronize on this table itself.
     */
    protected Hashtable<Integer, Object> fields;
    protected OEField type;
    protected static final String PIPE = "|";
	protected static final String EMPTY_STRING = "";
    static public  int CURRENT_OE_VERSION = 3;

    /**
     * Starts and resets at NUM_FIELDS_DEFAULT and moves by one per stored field, so an empty
     * message reports 2. It is serialized ahead of the type and the fields.
     */
    private      OEFieldNumFields  numFields = new OEFieldNumFields(NUM_FIELDS_DEFAULT);


    protected OEMessage() 
    {
        this( 0);
    }

    protected OEMessage(int fId) 
    {
        // Passes one more than NUM_FIELDS_DEFAULT as the table's initial capacity; the table still
        // grows as needed.
        this(fId,NUM_FIELDS_DEFAULT+1);

    }

    /**
     * creates an OEMEssage using the specified id and number of fields. The number of fields is a suggested number
     * of fields that will be stored by this message.
     * @param fId the field id of the type field, which specifies the message type.
     * @param numFields suggested number of fields to be stored in this message
     */
    protected OEMessage(int fId, int numFields)
    {
        setType(fId);
        fields = new Hashtable<Integer, Object>(numFields);
    }

    /**
     * creates an OEMessage sharing the field table, type and field count of the given message
     * @param message the message whose contents are shared
     */
    protected OEMessage(OEMessage message) 
    {
        // The table and the counter are the same objects, not copies. Adding or deleting a field
        // through either message changes both.
        this.fields = message.fields;
        this.type   = message.type;
        this.numFields = message.numFields;
    }

    public OEFieldNumFields getNumFields() {
        return numFields;
    }

    /**
     * determines if OEMessage creates a deep or shallow copy in the copy method.
     * A shallow copy shares the field objects of the original message, so changing
     * a field in the copy also changes it in the original.
     * @param useDeepCopy
     */
    public static void setUseDeepCopy(boolean useDeepCopy)
    {
        USE_SAFE_COPY = useDeepCopy;
    }

    /**
     * determines if OEMessage uses a deep or shallow copy for the message copy method 
     * @return boolean
     */
    public static boolean isUseDeepCopy()
    {
        // USE_SAFE_COPY picks the default, and the system properties can only invert it. True
        // gives deep unless safeCopyOff is set; false gives shallow unless safeCopyOn is set.
        return USE_SAFE_COPY ?  !safeCopyOverrideOff : safeCopyOverrideOn;
    }
    
    /**
     * Calls deepCopy or a shallow copy depending on the copy setting determined by 
     * calling isUseDeepCopy which by default is a deepCopy.
     * @return copy created
     */
    public OEMessage copy()
    {

        // The shallow path builds a new table but adds the same field objects. Editing a field's
        // value in the copy also edits the original, while adding or deleting fields does not.
        if(isUseDeepCopy()) return deepCopy();
        
        OEMessage message = OEMessageFactory.createOEMessage(getType());

        final Enumeration<Object> fieldsEnum = getFields();

        while(fieldsEnum.hasMoreElements())
        {
            message.addField((OEField)fieldsEnum.nextElement());
        }

        return message;

    }
    
    /** 
     * removes all the data in this OEMessage
     */
    public void clear()
    {
        // The type survives; only the fields go, and the count returns to NUM_FIELDS_DEFAULT.
        synchronized(fields)
        {
            fields.clear();
            numFields.set(NUM_FIELDS_DEFAULT);
        }

    }
    
    /**
     * once the state is at least 3, sets the completed quantity to the shares minus the leaves
     */
    public void computeCompletedQuantity()
    {
    	final OEFieldLong stateField = getLong(25);
    	if(stateField!=null)
    	{
    		final int state = stateField.getInteger();
    		if(state >=3){
    			final OEFieldLong goal = getLong(22);
    			final OEFieldLong leaves = getLong(37);
    			if(goal!=null && leaves!=null)
    			{
    				// Replaces any earlier 38. For example, 22 = 1000 and 37 = 250 give 750.
    				this.setLong(38, goal.getInteger()-leaves.getInteger());
    			}
    		}
    	}
    }
    /**
     * serializes and deserializes this message while holding the field lock
     * @return a deep copy of the message
     */
    public OEMessage deepCopy()  
    {
    	OEMessage copy;
    	// Holding the lock for the whole serialization means the written count and the written
    	// fields come from the same moment.
    	synchronized(fields){//to help with thread safety
    		copy=OEMessageFactory.createOEMessage(getBytes());
	    }
        return copy;
    }

    public boolean isRequestID(int requestID) 
    {
        if(type != null && type instanceof OEFieldLong)
        {
            int id = ((OEFieldLong)type).getInteger();

            return id == requestID;
        }

        return false;
    }

    /**
     * A type that is not an OEFieldLong also gives 0, which cannot be told apart from request id
     * 0.
     */
    public int getRequestID()
    {
        if(type != null && type instanceof OEFieldLong)
        {
            return ((OEFieldLong)type).getInteger();
        }
        return 0;
    }

    /**
     * sets the type to an OEFieldLong
     * @param i
     */
    public void setType(int i) 
    {
        this.type = new OEFieldLong(i,0);
    }

    public void setType(OEField field) 
    {
        this.type = field;
    }

    @Override
    public OEField getType() 
    {
        return this.type;
    }

    @Override
    public int getID()
    { 
        return type.getID(); 
    }

    public boolean isRefresh()
    {
        final OEField orderFlag = findField(127);
        // A field 127 of any other type is logged and treated as not a refresh.
        if(orderFlag != null) try
        {
            return ((OEFieldOrderFlag)orderFlag).isRefresh();
        }catch(ClassCastException cce){ cce.printStackTrace(); }
        return false;
    }
    
    /*
     *returns true if order's is a Buy otherwise false
     */
    public boolean isBuyOrder(){
        final Long tradeType = getLongValue(26);
        return tradeType != null && 1==tradeType;
    }
    
    /*
     *returns true if order's is a Sell otherwise false
     */
    public boolean isSellOrder(){
        final Long tradeType = getLongValue(26);
        return tradeType != null && 2==tradeType;
    }
    
    /*
     * returns true if order's dateTime is after date otherwise false. Older dates return false
     */
    public boolean isAfter(Date date){
    	OEFieldDateTime myField = getDateTime();
    	OEFieldDateTime inField = new OEFieldDateTime(date);
    	// A message without a date time is neither after nor before any date, so !isAfter does not
    	// imply isBefore.
    	return (myField!=null)? myField.compareTo(inField)>0 : false;    	
    }
    
    public boolean isAfter(OEMessage message){
    	OEFieldDateTime myField = getDateTime();
    	OEFieldDateTime inField = message.getDateTime();
    	return (myField!=null && inField !=null)? myField.compareTo(inField)>0 : false;  
    }
    
    public boolean isBefore(OEMessage message){
    	OEFieldDateTime myField = getDateTime();
    	OEFieldDateTime inField = message.getDateTime();
    	return (myField!=null && inField !=null)? myField.compareTo(inField)<0 : false;  
    }
    
    public boolean isBefore(final Date date){
        return isMessageBeforeDate(this, date);    	
    }

    public byte[] getBytes() 
    {
        final Enumeration<Object> fieldsEnum = getFields();

        // Output order is the count, then the type, then every field. checkSumCopy reads them back
        // in exactly that order.
        try{
        	ByteArrayOutputStream  baos = new ByteArrayOutputStream();
            baos.write(numFields.getBytes());
            baos.write(type.getBytes());

            while(fieldsEnum.hasMoreElements())
            {
            	Object obj = fieldsEnum.nextElement();
            	try{
            		OEField field = (OEField)obj;
                    baos.write(field.getBytes());
            	}catch(Exception e){
            		e.printStackTrace();
            	}
            }

            return baos.toByteArray();
        }catch(IOException ioe){
            return OEField.error;
        }
        
    }

    /**
     * Sums the same parts that getBytes(ByteBuffer) writes: the count, the type and every field.
     * Entries that are not OEFields are logged and add nothing.
     */
    public int getSerializedSize()
    {
        int size = 0;

        size = numFields.getSerializedSize();

        size += type.getSerializedSize();

        final Enumeration<Object> fieldsEnum = getFields();
        
        while(fieldsEnum.hasMoreElements())
        {
            Object obj = fieldsEnum.nextElement();
            try{
                OEField field = (OEField)obj;
                size += field.getSerializedSize();
            }
            catch(ClassCastException cce)
            {
                StringOut.println("A non-OEField was detected in an OEMessage.");
            }
            catch(Exception e){
                e.printStackTrace();
                }
        }

        return size;
    }

    /**
     * serializes this message into the given buffer, allocating or expanding it when needed
     * @param buffer the buffer to write into, may be null
     * @return the buffer holding the serialized message
     */
    public ByteBuffer getBytes(ByteBuffer buffer)
    {
        StringOut.println("** OEMessage.getBytes returns ByteBuffer **");
        ByteBuffer serialized = buffer;

        // Taking the size before writing lets the buffer be grown once, up front.
        final int serializedSize = getSerializedSize();

        serialized = ensureSufficientBufferSize(serialized, serializedSize);

        // Sets the byte order on the returned buffer, which may be the caller's own.
        // ByteBuffer.allocate starts big-endian, so a fresh buffer needs this too.
        serialized.order(ByteOrder.LITTLE_ENDIAN);

        numFields.getBytes(serialized);
        type.getBytes(serialized);

        final Enumeration<Object> fieldsEnum = getFields();

        while(fieldsEnum.hasMoreElements())
        {
            Object obj = fieldsEnum.nextElement();
            try{
                OEField field = (OEField)obj;
                field.getBytes(serialized);
            }
            catch(ClassCastException cce)
            {
                StringOut.println("A non-OEField was detected in an OEMessage.");
            }
            catch (Exception e)
            {
                StringOut.println("Something went terribly wrong while serializing an OEMessage. The error was: ");
                StringOut.printException(e);
                if (e.getCause() != null)
                {
                    StringOut.println("Caused by ...");
                    StringOut.printException(e.getCause());
                }
                StringOut.println("The message was: " + toString(VERBOSE_OUTPUT));
                StringWriter string = new StringWriter();
                PrintWriter writer = new PrintWriter(string);
                byte[] bytes2 = getBytes();
                // Dumps the whole message through the byte-array path as two-digit hex, for
                // comparison with serializedSize and the buffer capacity printed below.
                for (byte b: bytes2)
                {
                    writer.printf("%02X  ", b);
                }
                StringOut.println("The message bytes: " + string.toString());
                StringOut.println("bytes.length: " + bytes2.length + ", serializedSize: " + serializedSize + ", bufferSize: " + serialized.capacity());             
                writer.close();
            }
        }

        return serialized;
    }

    protected ByteBuffer ensureSufficientBufferSize(ByteBuffer toSerializeInto, int bytesToSerialize)
    {
        ByteBuffer result = toSerializeInto;

        // A null buffer gets exactly the serialized size. An existing buffer is checked by
        // remaining() rather than capacity, because writing starts at its current position. For
        // example, capacity 100 at position 80 leaves 20, so a 30-byte message triggers expansion.
        if(result == null)
        {
            result = ByteBuffer.allocate(bytesToSerialize);
        }else if(result.remaining() < bytesToSerialize)
        {
            result = ByteBufferExpander.expandToFit(result, bytesToSerialize);
        }

        return result;
    }

    /**
     * An id maps to a single OEField until a second field with that id arrives. From then on it
     * maps to a Vector holding every field for the id in insertion order. numFields rises by one
     * per stored field, repeats included. A null field is ignored and null is returned.
     */
    public OEField addField(OEField field)
    {
        if(field != null)
        {
            synchronized(fields)
            {
                final Integer fieldID = OEFieldIDs.valueOf(field.getID());

                final Object foundID = fields.get(fieldID);

                if(foundID != null)
                {
                    if(foundID instanceof Vector)
                    {
                        ((Vector)foundID).addElement(field);
                    }
                    else
                    {
                        // The second field for an id turns the entry into a Vector with the old
                        // field first and the new one second. findField returns the last element,
                        // so it now yields the new field.
                        Vector<Object> newFieldList = new Vector<Object>(2);
                        newFieldList.addElement(foundID);
                        newFieldList.addElement(field);
                        fields.put(fieldID, newFieldList);
                    }
                }
                else
                {
                    fields.put(fieldID, field);
                }

                numFields.inc();
            }
        }

        return field;
    }

    /**
     * Add a field if it does not already exist.
     * @param field the field to add.
     * @return the field passed in
     */
    public OEField addFieldIfNotExist(OEField field)
    {
        if(field != null)
        {
            synchronized(fields)
            {
                final Integer fieldID = OEFieldIDs.valueOf(field.getID());

                final Object foundID = fields.get(fieldID);

                // Only a wholly absent id receives the field. If any field already exists for the
                // id, nothing changes and the count stays the same, yet the given field is still
                // returned.
                if(foundID == null)
                {
                    fields.put(fieldID, field);
                    numFields.inc();
                }
            }
        }

        return field;
    }

    /**
     * deletes all the fields specified by the id in this message
     * @param id the id of the field to be deleted
     */
    public void deleteAllField(final int id)
    {
        synchronized(fields)
        {
            // An autoboxed int works as a key because Hashtable matches keys by equals.
            int fieldID = id;
            
            Object obj = fields.get(fieldID);

            // A repeated id lowers the count by the size of its Vector; a single field lowers it
            // by one.
            if(obj instanceof Vector)
            {
                final Vector<?> fieldList = (Vector<?>)obj;
                if(fieldList.size() > 0)
                {
                    fields.remove(fieldID);

                    final int count = numFields.get();
                    numFields.set(count - fieldList.size());
                }
            }
            else if(obj != null)
            {
                fields.remove(fieldID);
                numFields.dec(); 
            }
        }
    }



    /**
     * delete field specified by id.  will remove the first instance of the field if
     * there exists multiple copies of the field
     * @param id the field to delete
     * @return this OEMessage with the specified field removed
     */
    public OEMessage deleteField(final int id)
    {
        synchronized(fields)
        {
            int fieldID = id;
            
            Object obj = fields.get(fieldID);

            if(obj instanceof Vector)
            {
                final Vector<?> fieldList = (Vector<?>)obj;

                // A repeated id loses its oldest field, at index 0. The entry stays a Vector even
                // with one field left and is removed only once empty.
                fieldList.remove(0);

                numFields.dec();

                if(fieldList.size() <= 0)
                {
                    fields.remove(fieldID);
                }
            }
            else if(obj != null)
            {
                fields.remove(fieldID);
                numFields.dec();
            } 
        }
        return this;
    }

    /**
     * deletes one instance of the field's id before adding the new field
     * @param field the field to put in place
     * @return this message with the specified field replaced
     */
    public OEMessage replaceField(OEField field)
    {
    	OEMessage msg;
    	
    	// The delete and the add run under one lock so other threads never see the id missing.
    	// Only one existing field is removed. If the id was repeated, the older copies stay, and
    	// the new field, added last, is the one findField returns. A null field leaves the message
    	// unchanged.
    	synchronized(fields)
    	{
    		if(field!=null)
    		{    			
    			deleteField(field.getID());
    			addField(field);
    		}
    		msg = this;
    	}
    	return msg;
    }
    
    /**
     * Writes the difference into f1 and returns it. If f1 came from findField, the message holding
     * it sees the new value. For example, longs 100 and 30 leave f1 at 70. Mismatched or
     * non-numeric types return null and change nothing.
     */
    public OEField subtractField(OEField f1, OEField f2)
    {
    	if(f1 instanceof OEFieldLong && f2 instanceof OEFieldLong)
    	{
    		((OEFieldLong)f1).setInteger(((OEFieldLong) f1).getInteger()-((OEFieldLong) f2).getInteger());
    		return f1;
    	}
    	else if(f1 instanceof OEFieldDouble && f2 instanceof OEFieldDouble)
    	{
    		((OEFieldDouble)f1).setDouble(((OEFieldDouble) f1).getDouble()-((OEFieldDouble) f2).getDouble());
    		return f1;
    	}
    	else
    		return null;
    	
    }

    /**
     * Like subtractField, this writes the sum into f1. When exactly one argument is null, the
     * other is returned as it is, not copied. Two nulls give null.
     */
    public OEField sumField(OEField f1, OEField f2){
    	if(f1 instanceof OEFieldLong && f2 instanceof OEFieldLong)
    	{
    		((OEFieldLong)f1).setInteger(((OEFieldLong) f1).getInteger()+((OEFieldLong) f2).getInteger());
    		return f1;
    	}
    	else if(f1 instanceof OEFieldDouble && f2 instanceof OEFieldDouble)
    	{
    		((OEFieldDouble)f1).setDouble(((OEFieldDouble) f1).getDouble()+((OEFieldDouble) f2).getDouble());
    		return f1;
    	}
    	else if(f1==null && f2!=null){
    		return f2;
    	}
    	else if(f2==null && f1!=null){
    		return f1;
    	}
    	else 
    		return null;
    }

    /**
     * find the field associated with this id.
     * @param id id of the field to find.
     * CAUTION:  getting a field from OEMessage will give you a reference
     * to the field, so if you modify its data, you are modifying the data in the original OEMessage.
     * @return the last field added associated with the specified id and returning null
     * if this field does not exist
     */
    @Override
    public OEField findField(int id) 
    {
        return getOEField(OEFieldIDs.valueOf(id));
    }

    @Override
    public OEField getOEField(Integer id) 
    {
        Integer fieldID = id;

        Object obj = null;

        synchronized(fields)
        {
            obj = fields.get(fieldID);
        }

        // A repeated id returns its most recently added field. An empty Vector gives null.
        if(obj instanceof Vector)
        {
            final Vector<?> fieldList = (Vector<?>)obj;

            try{
                final Object fobj = fieldList.lastElement();

                if(fobj instanceof OEField) return (OEField)fobj;
                else return null;
            }
            catch(NoSuchElementException nsee)
            {
                if(OEDebug.debug > 0)
                {
                    StringOut.println("found field id of " + fieldID + " but no field");
                    nsee.printStackTrace();
                }

                return null;
            }
        }

        if(obj instanceof OEField) return (OEField)obj;

        return null;
    }

    /**
     * finds the fields associated with the field id specified
     * @return vector containing all the fields associated with this field id
     */
    public Vector<OEField> findFieldsVector(int fieldID)
    {
        // Returns a new Vector, so callers may change the list freely, but the fields in it are
        // the stored objects. An absent id gives an empty Vector, never null.
        final Vector<OEField> rValue = new Vector<OEField>(1);

        Object obj = null;

        synchronized(fields)
        {
            obj = fields.get(OEFieldIDs.valueOf(fieldID));
        }

        if(obj instanceof Vector)
        {
            rValue.addAll((Vector<OEField>)obj);
        }
        else if(obj instanceof OEField)
        {
            rValue.add((OEField)obj);
        }

        return rValue;
    }

    /**
     * finds all fields associated with this field id and put them in a List
     * @param fieldID the field id identifying the field
     * @return all the fields associated with this id
     */
    public List<OEField> findFieldsList(int fieldID)
    {
        final List<OEField> fieldList = new ArrayList<OEField>(1);

        synchronized(fields)
        {
            // Unlike findFieldsVector, this copy is made while holding the lock.
            Object obj = fields.get(OEFieldIDs.valueOf(fieldID));

            if(obj instanceof Vector)
            {
                fieldList.addAll((Vector<OEField>)obj);
            }
            else if(obj instanceof OEField)
            {
                fieldList.add((OEField)obj);
            }
        }

        return fieldList;
    }


    /**
     * finds all fields associated with the specified id and returns an Iterator over those fields
     * @param id the id of the field
     * @return the iterator, empty if none found
     */
    @Override
    public Iterator<OEField> findFieldsIterator(int id)
    {
        return findFieldsVector(id).iterator();
    }

    /**
     * finds all fields associated with this field id
     * @param id the field id
     * @return the fields associated with this field id
     */
    public Enumeration<OEField> findFields(int id)
    { 
        return findFieldsVector(id).elements();
    }

    /**
     * retrieves a copy of all field ids within this OEMessage
     * @return List containing all field ids of fields in this message or
     * an empty list if this OEMessage contains no OEFields
     */
    public List<Integer> getFieldID() {
        // Copies the keys, so later changes to the message leave the returned list alone.
        return Lists.newArrayList(fields.keySet());
    }

    /**
     * returns a List containing this OEMessage's fields.  A new List is created and
     * repeated fields are added one by one.
     * @return a List containing the fields in this OEMessage
     */
    public List<Object> getFieldList() {
        final List<Object> fieldList = new ArrayList<Object>();

        synchronized(fields)
        {
            final Enumeration<?> fieldsEnum = fields.elements();

            while(fieldsEnum.hasMoreElements())
            {
                Object obj = fieldsEnum.nextElement();

                if(obj instanceof Vector)
                {
                    fieldList.addAll((Vector<?>)obj);
                }
                else {
                    fieldList.add(obj);
                } 
            }
        }

        return fieldList;
    }

    /**
     * returns a List containing this OEMessage's fields.
     * @param returnRepeatedFieldsAsList if true, repeated fields are added as one nested List
     * @return List 
     */
    public List<Object> getFieldList(final boolean returnRepeatedFieldsAsList)
    {
        final List<Object> fieldList = new ArrayList<Object>();

        synchronized(fields)
        {
            final Enumeration<?> fieldsEnum = fields.elements();

            while(fieldsEnum.hasMoreElements())
            {
                Object obj = fieldsEnum.nextElement();

                if(obj instanceof Vector)
                {
                    if(returnRepeatedFieldsAsList){
                        // Each repeated id becomes one nested ArrayList copy, so callers can tell
                        // the groups apart.
                        fieldList.add(new ArrayList<Object>((Vector<?>)obj));
                    }
                    else
                    {
                        fieldList.addAll((Vector<?>)obj);
                    }
                }
                else {
                    fieldList.add(obj);
                }
            }
        }
        
        return fieldList;
    }
	
    /**
     * Returns a snapshot of the fields in this OEMessage.
     * Repeated fields are added one by one.
     * @return Enumeration all the of OEFields for this message
     */
    public Enumeration<Object> getFields()
    {
        // Hashtable enumeration is not in insertion order. Field order here, and so in the
        // serialized bytes and the text output, follows the table. Only the fields within one
        // repeated id keep their insertion order.
        Vector<Object> fieldsVector = null;

        synchronized(fields)
        {
            final Enumeration<?> fieldsEnum = fields.elements();

            // The count is only a capacity hint. A negative count makes the Vector constructor
            // throw IllegalArgumentException, which is logged and replaced by the default
            // capacity.
            try{ fieldsVector = new Vector<Object>(getNumFields().get()); }
            catch(IllegalArgumentException iae)
            {
                StringOut.println(getID());
                StringOut.printException(iae);
                fieldsVector  = new Vector<Object>( )  ;
            }

            while(fieldsEnum.hasMoreElements())
            {
                Object obj = fieldsEnum.nextElement();

                if(obj instanceof Vector)
                {
                    fieldsVector.addAll((Vector<?>)obj);
                }
                else {
                    fieldsVector.addElement(obj);
                } 
            }
        }

        return fieldsVector.elements();
    }

    @Override
    public Iterable<OEField> getAllFields() {
        // An immutable snapshot holding only OEField entries, with repeated fields listed one by
        // one.
        List<Object> objects=getFieldList();
        ImmutableList.Builder<OEField> fieldBuilder = ImmutableList.builder();
        for (Object object : objects) {
            if(object instanceof OEField){
                fieldBuilder.add((OEField)object);
            }
        }
        return fieldBuilder.build();
    }

    /**
     * Returns a snapshot of the fields in this OEMessage of the given class.
     * @param OEFieldClass A class derived from OEField.
     * null will cause a return of all fields.  Same as calling getFields().
     * @return an Iterator of all the of OEFields of type OEFieldClass for this message.  Note, if this is a
     * repeated OEField, all fields are returned and the caller must distinguish and group themselves.
     */
    public Iterator<Object> getFields(Class<? extends Object> OEFieldClass)
    {
        // A null class is treated as OEField.class, so only OEField entries match.
        if(OEFieldClass == null) OEFieldClass = OEField.class;

        Vector<Object> fieldsVector = null;

        synchronized(fields)
        {
            final Enumeration<?> fieldsEnum = fields.elements();

            try{ fieldsVector = new Vector<Object>(getNumFields().get()); }
            catch(IllegalArgumentException iae)
            {
                StringOut.println(getID());
                StringOut.printException(iae);
                fieldsVector  = new Vector<Object>( )  ;
            }

            while(fieldsEnum.hasMoreElements())
            {
                Object obj = fieldsEnum.nextElement();

                if(obj instanceof Vector)
                {
                    // repeated fields are matched by their first element's class
                    Object firstElement = ((Vector<?>)obj).firstElement();
                    // The whole group is kept or dropped on this one test.
                    if(OEFieldClass.isAssignableFrom(firstElement.getClass())) fieldsVector.addAll((Vector<?>)obj);
                }
                else {
                    if(OEFieldClass.isInstance(obj)) fieldsVector.addElement(obj);
                } 
            }
        }

        return fieldsVector.iterator();
    }

    /**
     * Returns an IntHashtable mapping each field id to its field, with this message
     * stored under id 61707.
     */
    public IntHashtable OEMessageGetDisplayStringsDeprecated()
    {
        // Repeated ids collapse to whichever of their fields is put last. Id 61707 is then set to
        // this message, overwriting any field stored under that id.
        final IntHashtable items = new IntHashtable();
        final Enumeration<Object> fieldsEnum = getFields();

        while(fieldsEnum.hasMoreElements())
        {
            Object obj = fieldsEnum.nextElement();

            if(obj instanceof OEField)
            {
                OEField field = (OEField)obj;
                items.put(field.getID(), field);
            }
        }

        items.put(61707, this);
        
    
        return items;
    }

    /**
     * finds the fields indicated by the field id and shallow clones them.
     * No new fields are created. Note, does not call clone() on the fields
     * @return a vector containing the fields, or an empty vector if the field does not exist 
     */
    public Vector<?> cloneFields(final int id)
    {
        final int fieldID = id;

        Object obj = null;

        synchronized(fields)
        {
            obj = fields.get(fieldID);
        }

        if(obj instanceof Vector)
        {
            // Vector.clone copies the list, not its elements, so the returned fields are the
            // stored objects.
            return(Vector<?>)(((Vector<?>)obj).clone());
        }
        else
        {
            final Vector<Object> newVector = new Vector<Object>(1);

            if(obj != null) newVector.addElement(obj);

            return(Vector<?>)newVector.clone();
        }
    }

    /**
     * adds all fields of the given message to this message
     * @param message 
     */
    public OEMessage addAll(final OEMessage message)// allows chaining
    {
        // The source fields are snapshotted before adding, so addAll(this) terminates and doubles
        // every field. The same field objects end up in both messages.
        final Enumeration<Object> fieldsEnum = message.getFields();

        while(fieldsEnum.hasMoreElements())
        {
            Object obj = fieldsEnum.nextElement();

            if(obj instanceof OEField)
            {
                this.addField((OEField)obj);
            }
        }

        return this;
    }

    public void addAll(final Collection<? extends OEField> collection)// does not allow chaining
    {
        
        // A null collection adds nothing, and addField skips null elements.
        if(collection != null)
        {
            final Iterator<? extends OEField> iterator =  collection.iterator();

            while(iterator.hasNext())
            {
                this.addField(iterator.next());
            }
        }
    }

    /**
     * appends all fields of the given message to this OEMessage, replacing any fields
     * of this message that have the same ids.
     * @param message
     */
    public void append(final OEMessage message)
    {
        appendOrReplaceIfExistsPrivate(message.getAllFields());
    }

    /**
     * appends all fields of the given message to this OEMessage
     * @param message 
     * @param replaceDups if true existing fields with the same ids are replaced, otherwise they are kept
     */
    public void append(final OEMessage message, final boolean replaceDups)
    {
        if(replaceDups)
        {
            appendOrReplaceIfExistsPrivate(message.getAllFields());
        }else
        {
            appendIfNotExistPrivate(message.getAllFields());
        }
    }

    /**
     * creates a very verbose description of this OEMessage.
     * @return the string
     */
    protected String getVerboseDescription()
    {
        final StringBuilder buf = new StringBuilder();
        final Enumeration<Object> fieldsEnum = getFields();

        buf.append(numFields.debugString());
        buf.append(type.debugString());

        while(fieldsEnum.hasMoreElements())
        {
            Object obj = fieldsEnum.nextElement();

            if(obj instanceof OEField)
            {
                OEField field = (OEField)obj;
                buf.append(field.debugString());
            }
        }

        return buf.toString();
    }

    protected String getVerboseSortedDescription(int level)
    {
        final Enumeration<Object> fieldEnum = getFields();
        final List<OEField> fieldList = new ArrayList<OEField>(getNumFields().get());
        while(fieldEnum.hasMoreElements())
        {
            Object obj = fieldEnum.nextElement();

            if(obj instanceof OEField)
            {
                final OEField field = (OEField)obj;
                fieldList.add(field);
            }
        }

        OEFieldSorter.sort(fieldList,level);
        StringBuilder stringBuffer = new StringBuilder(); 

        stringBuffer.append(numFields.debugString());
        stringBuffer.append(type.debugString());

        for(OEField field : fieldList)
        {
            stringBuffer.append(field.debugString());
        }

        return stringBuffer.toString();
    }

    /**
     * creates a very terse description of this OEMessage
     * @return the string
     */
    protected String getTerseDescription()
    {
        final StringBuilder buf = new StringBuilder();
        final Enumeration<Object> fieldsEnum = getFields();
        final String typeStr = OEFields.terseType(type);

        buf.append(typeStr);
        buf.append(PIPE);

        while(fieldsEnum.hasMoreElements())
        {
            final Object obj = fieldsEnum.nextElement();

            // Message fields are tested before the OEFieldData exclusion, so they show even if
            // they are also data fields. Empty display strings are skipped, so no empty segments
            // appear between pipes.
            if(obj instanceof OEFieldMessage)
            {
                OEFieldMessage field = (OEFieldMessage)obj;
                final String displayString = field.terseDebugString();

                if(displayString.length() > 0)
                {
                    buf.append(displayString);
                    buf.append(PIPE);
                }
            }
            else{
                if(obj instanceof OEField && !(obj instanceof OEFieldData)){//data fields are left out of the terse output
                    OEField field = (OEField)obj;
                    final String displayString = field.terseDebugString();

                    if(displayString.length() > 0)
                    {
                        buf.append(displayString);
                        buf.append(PIPE);
                    }
                }
            }
            
        }

        return buf.toString();
    }

	
    @Override
    public String toString(int level)
    {
        // Levels 3 to 5 sort at that level. Level 2, and anything above 5, sorts at level 5. Level
        // 1 or below gives the terse form. For example, level 7 matches level 5, and level 0
        // matches level 1.
        if (level >= 3  && level <= 5){
        	return getVerboseSortedDescription(level);
        }
        else {
        	if(level>1)
        	   return getVerboseSortedDescription(5);
		else
			return getTerseDescription();
        }
    }
    
    /**
     * @return A string containing only specific fields, with no regard to current logic for levels.
     * @param fields The list of field IDs to display as part of the message.
     */
    public String toFieldList(int... fields) {    	
    	return toFieldList(true, fields);
    }
    

    /**
     * @return A string containing only specific fields, with no regard to current logic for levels.
     * @param alwaysShowValues Will display placeholders for fields that were requested but were not found.
     * @param fields The list of field IDs to display as part of the message.
     */
    public String toFieldList(boolean alwaysShowValues, int... fields) {    	
    	final StringBuilder stringBuffer = new StringBuilder(); 
    	
    	stringBuffer.append(type.debugString());
    	
    	for (int fieldID : fields) {
    		OEField field = findField(fieldID);
    		if(field!=null){
    			stringBuffer.append(field.debugString());
    		} else if(alwaysShowValues){ 
    			stringBuffer.append("***** NOT FOUND: "+OEField.getFieldNameText(fieldID)+"\n");
    		}
    	}
    	return stringBuffer.toString();
    }

    /**
     * based on the System wide default debug level describes this OEMessage.
     * @return the debug String
     */
    @Override
    public String toString()
    {
        return toString(OEDebug.debug);
    }


    /**
     * Find the original size.
     * @return int
     */
    public int findOriginalSize()
    {
        int originalSize = 0;

        OEField field = findField(250);

        if(field instanceof OEFieldLong)
        {
            originalSize = ((OEFieldLong)field).getInteger();
        }

        return originalSize;
    }

    @Override
    public int findSharesLeaves() {
        int sharesLeaves = 0;
        OEField field = findField(37);
        if(field instanceof OEFieldLong) {
            sharesLeaves = ((OEFieldLong)field).getInteger();
        }
        return sharesLeaves;
    }


    @Deprecated
    public double findPrice()
    {
        // Falls back from 63 to 61 to 62 and logs a stack trace on reaching 62. A missing or
        // non-double field yields 0.
        double price = 0;
        OEField field = findField(63);
        if(field == null){
            field = findField(61);
        }
        if(field == null){
            field = findField(62);
			StringOut.stackTrace("stop price or entry price not found defaulted to price trade.  check for correct use of data");
        }
        if(field != null && field instanceof OEFieldDouble)
        {
            price =((OEFieldDouble)field).getDouble();
        }

        return price;
    }

    public double findEntryPrice()
    {
        double price = 0;
        // Same as findPrice but stops at 61. A missing or non-double field gives 0.
        OEField field = findField(63);
        if(field == null){
            field = findField(61);
        }

        if(field != null && field instanceof OEFieldDouble)
        {
            price =((OEFieldDouble)field).getDouble();
        }

        return price;
    }

    @Deprecated
    public OEFieldPrice findPriceField()
    {
        OEFieldPrice result = null;
        OEField field = findField(63);
        if(field == null){
            field = findField(61);
        }
        if(field == null){
            field = findField(62);
			StringOut.stackTrace("stop price or entry price not found defaulted to price trade.  check for correct use of data");
        }

        if(field instanceof OEFieldPrice)
        {
            result = (OEFieldPrice)field;
        }

        return result;
    }

    public OEFieldPrice findEntryPriceField()
    {
        OEFieldPrice result = null;
        OEField field = findField(63);
        if(field == null){
            field = findField(61);
        }

        if(field instanceof OEFieldPrice)
        {
            result = (OEFieldPrice)field;
        }

        return result;
    }

    public double findTradePrice()
    {
        return OrderMessages.findTradePrice(this);
    }

    /**
     *does not allow duplicate boolean fields
     * @param int id
     * @param boolean value
     */
    public  void setBoolean(int id, boolean value)
    {
        replaceField(new OEFieldBoolean(id,value));
    }

    /**
     *does not allow duplicate long fields
     * @param int id
     * @param int value
     */
    public void setLong(int fid, int value)
    {
        replaceField(new OEFieldLong(fid, value));
    }

    /**
     *does not allow duplicate long fields
     * @param int id
     * @param long value
     */
    public void setLong(int fid, long value)
    {
        replaceField(new OEFieldLong(fid, value));
    }

    /**
     *does not allow duplicate double fields
     * @param int id
     * @param double value
     */
    public void setDouble(int fid, double value)
    {
        replaceField(new OEFieldDouble(fid, value));
    }

    /**
     *does not allow duplicate string fields
     * @param int id
     * @param String value
     */
    @Override
    public OEMessage setString(int fid, String value)
    {
        replaceField(new OEFieldString(fid, value));
        return this;
    }
    
    @Override
    public String getSymbol()
    {
        return getString(19);
    }
    
    public String getSymbolSource()
    {
        return getString(568);
    }
    
    @Override
    public String getCurrencySymbol()
    {
        return getString(348);
    }

    public String getReferenceID()
    {
        return getString(104);
    }

    public String getUserNameRef()
    {
        return getString(891);
    }

    @Override
    public String getUsername()
    {
        return getString(9);
    }

    public String getAssignedUsername()
    {
        return getString(517);
    }

    /**
     *does not allow duplicate string fields
     */
    public void setSymbol(final String value)
    {
        setString(19, value);
    }

    public void setReferenceID(final String value)
    {
        setString(104, value);
    }
    
    public void setUsername(final String value)
    {
        setString(9, value);
    }
    
    public void setAssignedUsername(final String value)
    {
        setString(517, value);
    }
   
    /**
     *does not allow duplicate long fields
     * @param shares
     */
    public void setNumShares(int shares)
    {
        setLong(22, shares);
    }

    /**
     * gets number of shares
     * @return
     */
    public int getNumShares() {
        int shares = 0;
        final OEFieldLong sharesField = getLong(22);
        if(sharesField != null) {
            shares = sharesField.getInteger();
        }

        return shares;
    }
    
    /**
     * gets order type for this message. 
     * @return
     */
    @Override
    public int getOrderType() 
    {
        return OEMessage.getOrderType(this);
    }
    
    public void setOrderType(int orderType)
    {
        setLong(27, orderType);
    }
    
    public int getSide()
    {
    	return getTradeType(); 
    }
    
    public void setSide(int value)
    {
    	setTradeType(value);
    }
    
    
    /**
     * returns trade type
     * @return
     */
    @Override
	public int getTradeType()
    {
        int tradeType = 0;
        final OEFieldLong tradeTypeField = getLong(26);
        if(tradeTypeField != null) {
            tradeType = tradeTypeField.getInteger();
        }

        return tradeType;
    }

    /**
     *does not allow duplicate long fields
     * @param orderType
     */
    public void setTradeType(int orderType)
    {
        setLong(26, orderType);
    }

    /**
     * Target order. not parent order
     */
    public boolean isTarget()
    {
        boolean isTargetOrder = false;
        final OEFieldLong field = getLong(198);

        if(field != null)
        {
            // Bit 0 of field 198 marks a target. Failing that, an order id in field 17 starting
            // with "#" also counts. For example, 198 = 3 is both target and strategy (bit 1).
            if((field.getInteger() & 1) == 1)
            {
                isTargetOrder = true;
            }
        }

        if(!isTargetOrder)
        {
            final OEField orderIDField = findField(17);

            if(orderIDField != null)
            {
                final String orderID = orderIDField.getDisplayString();

                if(orderID != null && orderID.startsWith("#")) isTargetOrder = true;
            }
        }

        return isTargetOrder;
    }
    
    /**
     * is this order a strategy child
     * @return
     */
    public boolean isStrategyChild()
    {
    	final OEFieldLong field = getLong(363);
    	if(field != null)
    	{
    		return field.getInteger() == 1;
    	}
    	return false;
    }
    
    public boolean isMetaOrder()
    {
    	final OEFieldLong field = getLong(493);
    	if(field != null)
    	{
    		return field.getInteger() == 1;
    	}
    	return false;
    }
    
    /**
     * is this order an echoed strategy child
     * @return
     */
    public boolean isStrategyChildEcho()
    {
    	OEFieldLong field = getLong(364);
    	if(field != null)
    	{
    		return field.getInteger() == 1;
    	}
    	return false;
    }
    
    protected boolean isLiquidNet()
    {
    	return isLiquidNet(this);
    }

    /**
     * Utility Method to determine if the order can
     * be canceled
     *@return boolean
     */
    @Override
    public boolean canCancel()
    {
    	return canCancel(this);
    }

    /**
     * Utility Method to determine if the order can
     * be edited
     * @return boolean
     */
    @Override
    public boolean canEdit()
    {        
    	return canEdit(this);
    }


   /**
     * Utility Method to determine if the order can
     * be changed order
     *@return boolean
     */
    public boolean canDoChangeOrder()
    {
    	return canDoChangeOrder(this);
    }

   /**
     * Utility Method to determine if the order can
     * be held or paused
     *@return boolean
     */
    @Override
    public boolean canHoldOrPause()
    {
    	return canHoldOrPause(this); 
    }
  
    /**
     * determines whether an order can be reviewed.
     * @return
     */
    public boolean canReview()
    {
    	return canReview(this);
    }

    /**
     * is this order a contingent strategy child
     * @return
     */
    public boolean isContingentStrategyChild()
    {
        String strategyName     = getString(321);
        final String strategyCOName = "COStrategy";

        // Requires 321 to equal "COStrategy" exactly and 280 to contain ":Action:".
        if(strategyName != null && strategyName.equals(strategyCOName))
        {
            String strategyActionID = getString(280);
            String strategyActionIDIdentifier = ":Action:";

            if(strategyActionID != null && strategyActionID.indexOf(strategyActionIDIdentifier) >= 0)
            {
                return true;
            }
        }

        return false;
    }

    @Override
    public boolean isOptionStrategy()
    {
    	return isMessageType (2);
    }

    @Override
    public boolean isPairsOrder()
    {
    	return isMessageType (512);
    }

    @Override
    public boolean isFXSwapOrder()
    {
        // Both conditions are required: bit 16384 of 681 and field 1133 equal to 3.
        if(isMessageType(16384))
        {
            final OEField field = findField(1133);
            if(field != null)
            {
                return field.getDataAsInt() == 3;
            }
        }
        return false;
    }

	@Override
	public boolean isOptionsHedgeOrder() {
		return isMessageType(32768);
	}

	@Override
	public boolean isMessageType(final int messageTypeBit)
	{
		// all bits of messageTypeBit must be set
		boolean retValue = false;
        OEField field = findField(681);
        if(field != null)
        {
            // With 681 = 8194 (8192 | 2), isMessageType(2) and isMessageType(8194) are true, but
            // isMessageType(8195) is false. A mask of 0 is true whenever field 681 exists.
            if ( (field.getDataAsInt() & messageTypeBit) == messageTypeBit )
            {
            	retValue = true;
            }
        }
        return retValue;
	}

	public void setMessageType(final int messageTypeBit)
	{
		int bits = messageTypeBit;
		// Field 681, if present, must be an OEFieldBigInteger; any other type throws
		// ClassCastException here. New bits are ORed into the old ones and never cleared, so 2
		// then 8192 leaves 8194.
		OEFieldBigInteger field = (OEFieldBigInteger)findField(681);
		
		if(field != null)
        {
            bits |= field.getDataAsInt();
        }
		
        replaceField(new OEFieldBigInteger(681, OEField.int4byte(bits) ));
	}

    /**
     * Utility method to check if boolean is true or false.
     * If field is not there false is returned
     * @param fieldID the field ID.  non-boolean field will return false
     * @return the value
     */
    public boolean isBoolean(int fieldID)
    {
        boolean retBool = false;

        final OEFieldBoolean boolField = getBoolean(fieldID);
        if(boolField!=null)
        {
            retBool = boolField.getBoolean();
        }

        return retBool;
    }

    /**
     * is this an option
     * @return
     */
    @Override
    public boolean isOption()
    {
    	return isOption(this);
    }

    @Override
    public boolean isFuture()
    {
    	return isFuture(this);
    }

    @Override
    public boolean isLMEFuture()
    {
    	return isLMEFuture(this);
    }

    @Override
    public boolean isFutureOption()
    {
    	return isFutureOption(this);
    }

    @Override
    public boolean isFutureOptionSpread()
    {
        return isFutureOptionSpread(this);
    }

    @Override
    public boolean isFutureSpread()
    {
        return isMessageType(8192);
    }

    @Override
    public boolean isFutureSpreadOutright()
    {
        return isFutureSpread() && findField(682)!=null;
    }

    /**
     * determines with an order is a MLS leg
     * @return
     */
    @Override
    public boolean isMLS()
    {
        return isMessageType(131072);
    }

    /**
     * determines with an order is a FX order
     * @return
     */
    @Override
    public boolean isFx()
    {
    	return isFx(this);
    }

    /**
     * Returns true if this is a OEMessage representing a strategy
     * A strategy has the bit set for the notation field.
     * @return boolean
     */
    public boolean isStrategy()
    {
        boolean isStratOrder = false;
        final OEFieldLong field = getLong(198);

        if(field != null)
        {
            if((field.getInteger() & 2) == 2)
            {
                isStratOrder = true;
            }
        }

        return isStratOrder;
    }

    public void setTarget()
    {
        int value = 0;
        final OEFieldLong field = getLong(198);

        if(field != null)
        {
            value = field.getInteger();
        }

        // ORs in bit 0 so the other bits survive; for example, 2 becomes 3. A missing field starts
        // from 0.
        setLong(198, value | 1);
    }

    public void setStrategy()
    {
        int value = 0;
        final OEFieldLong field = getLong(198);

        if(field != null)
        {
            value = field.getInteger();
        }

        // ORs in bit 1 so the other bits survive; for example, 1 becomes 3.
        setLong(198, value | 2);
    }

    /**
     * finds the first message in the list whose field with the given id equals that field of the
     * specified message. To see what the method compares, check the definition of OEField.equals
     * @param id the field id to compare
     * @param message message whose field is searched for
     * @param messageList the list to be searched
     * @return null if no message matches, otherwise the matching message.
     */
    public static OEMessage vectorContains(int id, OEMessage message, final List<OEMessage> messageList)
    {
        // The first matching message in list order wins. If the given message lacks the field,
        // null is returned without searching.
        final OEField field = message.findField(id);

        final OEMessage result = null;

        if(field != null)
        {
            for(OEMessage checkMessage : messageList)
            {
                OEField messageField = checkMessage.findField(id);

                if(messageField != null)
                {
                    if(messageField.equals(field)) return checkMessage;
                }
            }
        }

        return result;
    }

    /**
     * gets destination for this message
     * @return
     */
    @Override
    public String getDestination()
    {
        return getString(42);
    }

    /**
     * returns the display destination, falling back to the destination
     * @return
     */
    public String getDestinationDisplayName(){
    	
    	// The display name in 885 wins, with the destination in 42 as the fallback; both may be
    	// null.
    	String displayDest = getString(885);
    	if(displayDest==null){
    		displayDest = getDestination();
    	}
    	return displayDest;
    }

    @Override
    public boolean isPending()
    {
        return findSharesLeaves() > 0;
    }


    public boolean isShort() 
    {
        boolean isShort = false;
        final OEField field = findField(87); 

        if(field instanceof OEFieldAccountType)
        {
            // Only an OEFieldAccountType in 87 with value 4 counts; any other field type gives
            // false.
            isShort = 4 == ((OEFieldAccountType)field).getInteger();
        }

        return isShort;
    }

    public boolean isTradeFilled()
    {
        boolean isATrade = false;

        // Only messages with leaves in 37 at zero, negative or absent, and with an OEFieldAction
        // in 25 carrying one of these codes, count as filled.
        if(!isPending())
        {
            final OEField field = findField(25);

            if(field instanceof OEFieldAction)
            {
                switch(((OEFieldAction)field).getInteger())
                {
                    case 89:
                    case 99:
                    case 65315:
                    case 65316:
                    {
                        isATrade = true;
                    }
                }
            }
        }

        return isATrade;
    }

    public void deserializationPostProcess()
    {
        // Every deserialized message gets a fresh process-wide id in 65337, replacing any id it
        // arrived with. verifyOrderId only logs and never rejects.
        addUniqueID();
        verifyOrderId();
    }
    
    public void addUniqueID(){
		// getAndIncrement makes the first id 0, and ids keep increasing across all threads.
		replaceField(new OEFieldLong(65337,UNIQUE_ID.getAndIncrement()));    	
    }
    
    /**
     * The same field objects in this list are placed into every redacted message, so none of them
     * may be modified in place.
     */
    private static final List<OEField> redactedFieldsList;
    private static final List<Integer> redactedDateTimeFieldCodes;
    public static final Instant DEFAULT_REDACTED_DATE = Instant.EPOCH;
    
    static{
    	ImmutableList.Builder<Integer> dateTimeCodeBuilder = ImmutableList.builder();
    	dateTimeCodeBuilder.add(1515);
    	dateTimeCodeBuilder.add(110);
    	dateTimeCodeBuilder.add(595);
    	dateTimeCodeBuilder.add(111);
    	dateTimeCodeBuilder.add(435);
    	dateTimeCodeBuilder.add(112);
    	dateTimeCodeBuilder.add(1073);
    	dateTimeCodeBuilder.add(789);
    	redactedDateTimeFieldCodes=dateTimeCodeBuilder.build();
    	
    	ImmutableList.Builder<OEField> redactedFieldsBuilder = ImmutableList.builder();
    	
    	redactedFieldsBuilder.add(new OEFieldString(24, ""));
    	redactedFieldsBuilder.add(new OEFieldLong(60, 0));
    	redactedFieldsBuilder.add(new OEFieldString(9, ""));
    	redactedFieldsBuilder.add(new OEFieldString(891, ""));
    	redactedFieldsBuilder.add(new OEFieldLong(225, 0));
    	redactedFieldsBuilder.add(new OEFieldString(11, ""));
    	redactedFieldsBuilder.add(new OEFieldString(106, ""));
    	redactedFieldsBuilder.add(new OEFieldString(1244, ""));
    	redactedFieldsBuilder.add(new OEFieldString(42, ""));
    	redactedFieldsBuilder.add(new OEFieldString(885, ""));
    	redactedFieldsBuilder.add(new OEFieldString(351, ""));
    	redactedFieldsBuilder.add(new OEFieldString(1097, ""));
    	redactedFieldsBuilder.add(new OEFieldString(1099, ""));
    	redactedFieldsBuilder.add(new OEFieldPortfolioId(""));
    	redactedFieldsBuilder.add(new OEFieldString(883, ""));
    	redactedFieldsBuilder.add(new OEFieldString(1320, ""));
    	redactedFieldsBuilder.add(new OEFieldLong(36912, 0));
    	redactedFieldsBuilder.add(new OEFieldString(713, ""));
    	redactedFieldsBuilder.add(new OEFieldString(1318, ""));
    	redactedFieldsBuilder.add(new OEFieldString(1319, ""));
    	redactedFieldsBuilder.add(new OEFieldString(1563, ""));
    	redactedFieldsBuilder.add(new OEFieldString(1327, ""));
    	redactedFieldsBuilder.add(new OEFieldString(61768, ""));
    	redactedFieldsBuilder.add(new OEFieldString(104, ""));
    	redactedFieldsBuilder.add(new OEFieldString(541, ""));
    	redactedFieldsBuilder.add(new OEFieldString(1006, ""));
    	redactedFieldsBuilder.add(new OEFieldString(596, ""));
    	redactedFieldsBuilder.add(new OEFieldString(597, ""));
    	redactedFieldsBuilder.add(new OEFieldString(598, ""));
    	redactedFieldsBuilder.add(new OEFieldString(599, ""));
    	redactedFieldsBuilder.add(new OEFieldString(600, ""));
    	redactedFieldsBuilder.add(new OEFieldString(601, ""));
    	redactedFieldsBuilder.add(new OEFieldString(542, ""));
    	
    	redactedFieldsList = redactedFieldsBuilder.build();
    }

	
    private void redactField(OEField field) {
    	deleteAllField(field.fieldId);
    	addField(field);
	}
    
    /**
     * Only fields already present are redacted, and all copies of a repeated id collapse to one
     * placeholder. Date time fields take the given timestamp with nanoseconds cut to milliseconds,
     * so 123456789 ns becomes 123 ms.
     */
    public void redactFields(final LocalDateTime timestamp){
    	for(OEField field:redactedFieldsList){
    		Object present=fields.get(field.fieldId);
    		if(present!=null){
    			redactField(field);
    		}
    	}
    	for(Integer fieldId:redactedDateTimeFieldCodes){
    		Object present=fields.get(fieldId);
    		if(present!=null){
    			OEFieldDateTime redactedDate=new OEFieldDateTime(fieldId, timestamp.getYear(), timestamp.getMonth().getValue(), timestamp.getDayOfMonth(), timestamp.getHour(), timestamp.getMinute(), timestamp.getSecond(), (timestamp.getNano()/1000000));
    			redactField(redactedDate);
    		}
    	}
    }

	private void verifyOrderId() {
		final int messageId = getID();
		// Only message ids 23 and 16 are checked. The order id comes from 17, else from 253, and a
		// missing or empty id is only logged with a stack trace.
		if(messageId == 23 || messageId == 16)
		{
			String orderId = getString(17);
			if(orderId==null){
				orderId = getString(253);
			}
			
			if (orderId==null||orderId.length() <=0) {
				StringOut.stackTrace("message lacks an order ID : "+toString(4));
			}
		}
	}
	
    public List<OEFieldMessage> getNestedMessageList(int subMessageType){
    	return getNestedMessageList(this, subMessageType);
    }
    
    
    public OEFieldMessage getNestedMessage(int subMessageType){
    	return getNestedMessage(this, subMessageType);
    }
    
	public static List<OEFieldMessage> getNestedMessageList(final OEMessage parentMessage, final int messageTypeID) {
		// Nested messages all sit under field 672. Only those whose inner message id equals
		// messageTypeID are kept, in insertion order.
		List<OEField> fields = parentMessage.findFieldsList(672);
		List<OEFieldMessage> list = new ArrayList<OEFieldMessage>(fields.size());
		for(final OEField field: fields){
			if(field instanceof OEFieldMessage){
				OEFieldMessage messageField = (OEFieldMessage)field;
				OEMessage message = messageField.getMessage();
				if(message!=null  && message.getID()==messageTypeID){
					list.add( messageField );
				}
			}
		}
		return list;	
	}
	
	public static OEFieldMessage getNestedMessage(final OEMessage parentMessage, final int messageTypeID) {
		List<OEField> fields = parentMessage.findFieldsList(672);
		OEFieldMessage firstFound = null;
		// Returns the earliest added match, or null.
		for(final OEField field:fields){
			if(field instanceof OEFieldMessage){
				OEFieldMessage messageField = (OEFieldMessage)field;
				OEMessage message = messageField.getMessage();
				if(message!=null  && message.getID()==messageTypeID){
					firstFound=messageField;
					break;
				}
			}
		}
		return firstFound;	
	}
	
	/**
	 * Delete all OEFieldMessage values of a given type. Any data this is currently being stored in the messages
	 * will be lost upon completion of this call.
	 * @param messageTypeID
	 */
	public void deleteNestedMessageFields(final int messageTypeID) {    	
		// nested messages are stored under field 672
		final int fieldID = 672;
		synchronized(fields)
		{
			final Object fieldObj = fields.get(fieldID);
		// If Vector then loop through and remove all OEFieldMessage of given type
		if(fieldObj instanceof Vector){
			final Vector<?> fieldVector = (Vector<?>) fieldObj;
			if(fieldVector.size() > 0){					
				// Walks backwards so that removing index x does not shift the elements still to be
				// visited.
				for(int x = fieldVector.size() -1; x >= 0; x--){

					// If of type OEFieldMessage then get the messageTypeID
					final Object field = fieldVector.get(x);
					if(field instanceof OEFieldMessage){
						final OEFieldMessage oeField = (OEFieldMessage)field;
						final OEMessage oeMessage = oeField.getMessage();
						if(oeMessage !=null && oeMessage.getID()==messageTypeID){
							// Remove the found field
							fieldVector.remove(x);
							numFields.dec();
						}
					}
				}
				
				// if the vector is not empty, nothing else has to happen
				// if the vector is empty then remove the hash 
				if(fieldVector.isEmpty()){
					fields.remove(fieldID);
				}				
			}
		}
		// If not a vector and it is of type OEFieldMessage then get the message
		// and compare to the given messageTypeID
		else if (fieldObj instanceof OEFieldMessage){
			final OEFieldMessage oEFieldMessage = (OEFieldMessage)fieldObj;
			final OEMessage oeMessage = oEFieldMessage.getMessage();
			if(oeMessage!=null && oeMessage.getID()==messageTypeID){
				//Remove the field
				fields.remove(fieldID);
				numFields.dec();
			}
		}
		}
	}
	
	public String getFederatedToken() {
		return getString(1798);
	}
	
	public boolean isFederatedLogin() {
		return getString(1798) != null;
	}
	
	private OEMessage checkSumCopy(final OEMessage message){
        final byte[] messageBytes = message.getBytes();
        final int offset = 0;
        final int length = messageBytes.length;
        OEField type = null;
        OEMessage returnMessage = null;
        
        
        final OEFieldStream fieldStream = new OEByteArrayFieldStream(messageBytes, offset, length);
		
		final OEFieldNumFields nFields = OEMessageFactory.readNumFields(fieldStream);
		type = fieldStream.readField();
		
		returnMessage = OEMessageFactory.createOEMessage(type, nFields.get());
	    while(returnMessage.addField(fieldStream.readField()) != null);
		
	    return returnMessage;
	}
	
	public boolean checkSum()
	{
		boolean rValue = true;
		
		// Unless the checkSum property was true at class load, this returns true without checking.
		if(checkSumOn)
		{
		    synchronized(fields)
	        {
	            // Re-parses this message's own bytes under the field lock and compares only the
	            // count's id and value. A mismatch is logged and false is returned; nothing is
	            // thrown.
	            final OEMessage tempCopy = checkSumCopy(this);
	            final OEFieldNumFields nFields = getNumFields();
	            final OEFieldNumFields numFields = tempCopy.getNumFields();
	            
	            if(nFields.getID() != numFields.getID() || nFields.get() != numFields.get())
	            {
	                rValue = false;
	              
	                StringOut.stackTrace("check sum fail ...begin report" + "getID... " + nFields.getID() + " != " + numFields.getID() + 
	                "get... " + nFields.get() + " != " + numFields.get());
	                
	                StringOut.println( "original " +  getID()  + ", " + getNumFields());
	                StringOut.println( "copy " +  tempCopy.getNumFields());
	                
	                if(nFields.getID() != numFields.getID()) StringOut.println("getID... " + nFields.getID() + " != " + numFields.getID());
	                if(nFields.get() != numFields.get()) StringOut.println("get... " + nFields.get() + " != " + numFields.get());
	                
	                StringOut.println("check sum fail...end report");
	            }
	        }
		}
		return rValue;
	}

    public String getInfo() {
        return OEField.getFieldNameText((getID()))+" - "+getSymbol();
    }

    public Set<Integer> keySet() {
        // Returns Hashtable's live key view, not a copy, so later changes to the message show
        // through it.
        return fields.keySet();
    }
        
    public static boolean isMultiLegOrderConsistent(final OrderMessage message){
    	// An empty string means consistent. Otherwise the report and the message are logged as an
    	// exception that is printed, not thrown.
    	String errors = getMultilegOrderConsistency(message);
    	boolean consistent = errors.isEmpty();
    	if(!consistent)
    	{
    		errors+="message: ---\r\n" + message.toString(2);
    		StringOut.printException(new IllegalArgumentException(errors));
    	}    	
    	return consistent;
    }

	public static String getMultilegOrderConsistency(final OrderMessage message) {
		// Only FX swaps and messages with bit 512, 2 or 131072 of 681 are checked; all others give
		// an empty string. Every checked order needs 684 and 682. Bit 2 also needs 678, and bit
		// 131072 also needs 1349, 1348, 844 and 462.
		if(message.isFXSwapOrder() ||
    	   message.isMessageType(512) || 
    	   message.isMessageType(2) ||
    	   message.isMessageType(131072) )
    	{
    		int count = 0;
    		final StringBuilder sb = new StringBuilder("Inconsistent multileg order from service: ");
    		sb.append(message.findField(65144)).append("\r\n");
    		sb.append("OrderId: ").append(OrderMessages.getOrderId(message)).append("\r\n");
    		sb.append("Multi-Leg Order requires:").append("\r\n");
    		if(message.findField(684)==null){
    			sb.append("\t\t").append("szOE_PARENT_ID").append("\r\n");
    			++count;
    		}
			if(message.findField(682)==null){
				sb.append("\t\t").append("iOE_LEGNO").append("\r\n");
				++count;
			}

    		if(message.isMessageType(2)){
    			if(message.findField(678)==null){
    				sb.append("\t\t").append("iOE_LEG_COUNT").append("\r\n");
    				++count;
    			}
    		} 
    		else if (message.isMessageType(131072)) {
    			if (message.findField(1349) == null) {
    				sb.append("\t\t").append("iOE_SYNTHETIC_LEG_COUNT").append("\r\n");
    				++count;
    			}
    			if (message.findField(1348) == null) {
    				sb.append("\t\t").append("szOE_SYNTHETIC_SYMBOL_NAME").append("\r\n");
    				++count;
    			}
    			if (message.findField(844) == null) {
    				sb.append("\t\t").append("szOE_PAIRS_CUSTOM04(MLS_PARENT_TTYPE_FID)").append("\r\n");
    				++count;
    			}
    			if (message.findField(462) == null) {
    				sb.append("\t\t").append("sOE_VARIABLE_CUSTOM_DATA").append("\r\n");
    				++count;
    			}
    		}
    		if(count>0){
    			return sb.toString();
    		}
    	}
		return "";
	}

	@Override
	public Iterable<OEField> findFieldsIterable(final int fieldId) {
		return findFieldsVector(fieldId);
	}

	@Override
	public Iterable<OEField> getOEFields(final Integer fieldId) {
		return findFieldsIterable(fieldId);
	}

	@Override
	public OEMessage addOEField(OEField field) {
		addField(field);
		return this;
	}

	@Override
	public OrderMessage addOEFields(final Iterable<? extends OEField> fields) {
		for(OEField field:fields){
			addField(field);	
		}			
		return this;
	}

	@Override
	public OEMessage deleteOEField(final int fieldId) {
		return deleteField(fieldId);
	}

	@Override
	public OrderMessage deleteOEFields(final int fieldId) {
		deleteAllField(fieldId);
		return this;
	}

	@Override
	public OrderMessage append(final OrderMessage message) {
		// Fields are added only when the argument is an OEMessage; any other OrderMessage leaves
		// this one unchanged. Existing fields are kept, so matching ids become repeated.
		if(message instanceof OEMessage)
		appendAlwaysPrivate(message.getAllFields());
		return this;
	}

	@Override
	public OrderMessage merge(final OrderMessage message) {
		appendOrReplaceIfExistsPrivate(message.getAllFields());;
		return this;
	}

	@Override
	public OEMessage replaceOEField(final OEField field) {
		return replaceField(field);
	}

	@Override
	public OrderMessage replaceOEFields(final Iterable<? extends OEField> fields) {
		appendOrReplaceIfExistsPrivate(fields);
		return this;
	}
	
	
	/**
	 * Determines if the message is a UDS order whose targets exist on the message or on nested target messages.
	 * @param orderMessage
	 * @return true if target ids were found, false if not.
	 */
	public static boolean isUDSWithLegTargets(final OrderMessage orderMessage) {
		// Requires bit 8192. A message holding both 682 and 684 is decided by its own target id
		// fields. Otherwise only instrument type 18 continues: first the first nested 673 message
		// is checked, then whether 195 is repeated. A single 195 is not enough at that stage.
		if (!orderMessage.isMessageType(8192)) {
			return false;
		}
		int instrumentType = -1;
		final OEFieldLong instrumentTypeField = orderMessage.getLong(1344);
		if (instrumentTypeField != null) {
			instrumentType = instrumentTypeField.getInteger();
		}

		// a leg carries both a leg number and a parent id
		final OEField legNofield = orderMessage.findField(682);
		final OEField parentIDField = orderMessage.findField(684);
		if (parentIDField != null && legNofield != null) {
			return hasTargetIdField(orderMessage);

		} else {
			if (instrumentType != 18) {
				return false;
			}
		}

		final OEMessage message = orderMessage.toOEMessage();

		// check the target ids of the first embedded target
		final List<OEFieldMessage> legs = message.getNestedMessageList(673);
		if (legs != null && !legs.isEmpty()) {
			final OEMessage firstLegMessage = legs.get(0).getMessage();
			final boolean hasTargetId = hasTargetIdField(firstLegMessage);
			if (hasTargetId) {
				return true;
			}
		}

		// otherwise look for multiple TMS target ids
		final List<OEField> tmsTargetIDs = message.findFieldsList(195);
		return tmsTargetIDs != null && tmsTargetIDs.size() > 1;
	}
	
	private static boolean hasTargetIdField(final OrderMessage orderMessage){
		final OEField portfolioTargetID = orderMessage.findField(36903);
		final OEField tmsTargetIDString1 = orderMessage.findField(270);
		final OEField tmsTargetIDString2 = orderMessage.findField(195);
		return portfolioTargetID != null || tmsTargetIDString1 != null || tmsTargetIDString2 != null;
	}

	private void appendAlwaysPrivate(
			final Iterable<? extends OEField> fieldsIter) {
		synchronized(fields){
			for(OEField oeField:fieldsIter){
				addField(oeField);
			}				
		}
	}
	
	/**
	 * Presence is judged against the fields held before this call. Matches are collected first and
	 * added afterwards, so every repeated incoming field whose id was absent gets added, not just
	 * the first one.
	 */
	private void appendIfNotExistPrivate(
			final Iterable<? extends OEField> fieldsIter) {
		synchronized(fields){
			final List<OEField> fieldsToAdd=new ArrayList<OEField>();
			for(OEField oeField:fieldsIter){
				if(findField(oeField.getID())==null){
					fieldsToAdd.add(oeField);	
				}
			}
			for(OEField field:fieldsToAdd){
				addField(field);
			}			
		}
	}
	
	/**
	 * All incoming ids are cleared in a first pass before any field is added. This way several
	 * incoming fields that share one id all survive. Deleting and adding in a single pass would
	 * let each copy erase the one added just before it. The iterable is walked twice, so it must
	 * yield the same fields both times. The whole replace runs under the field lock, so no reader
	 * sees an id missing between the two passes.
	 */
	private void appendOrReplaceIfExistsPrivate(
			final Iterable<? extends OEField> fields) {
		synchronized(this.fields){
			for(OEField field:fields){
				if(field!=null){
					deleteAllField(field.getID());
				}
			}	
			for(OEField field:fields){
				if(field!=null){
					addField(field);
				}
			}
		}
	}

	@Override
	public OEMessage copyShallow() 
	{
         return OEMessageUtil.createShallowCopy(this);
	}

	@Override
	public OEMessage toOEMessage() {
		return this;
	}
	
	 /**
     * gets order type for this message. 
     * @return
     */
    public static int getOrderType(final OrderMessage orderMessage) 
    {
        int orderType = 0;
        final OEFieldLong orderTypeField = orderMessage.getLong(27);
        if(orderTypeField != null) {
            orderType = orderTypeField.getInteger();
        }

        return orderType;
    }
    
    
    /**
     * Utility Method to determine if the order can
     * be canceled
     *@param orderMessage OrderMessage
     *@return boolean
     */
    public static boolean canCancel(final OrderMessage orderMessage)
    {
    	// Order matters here. FX swaps and MLS children are refused before the held check. A held
    	// order (892 = 1) is cancelable even with action 4 or 14 or a LiquidNet value.
    	if(isFXSwapOrder(orderMessage)) return false;

    	if (OEMessageUtil.isMLSChildOrder(orderMessage)) return false;
        
        final OEFieldLong heldField = orderMessage.getLong(892);

        if(heldField != null)
        {
            if(heldField.getInteger() == 1) return true;
        }

        final OEFieldLong actionField = orderMessage.getLong(25);

        if(actionField != null)
        {
            switch(actionField.getInteger())
            {
                case 4:
                case 14:
                {
                    return false;
                }
            }
        }
        
        return !isLiquidNet(orderMessage);
    }

    /**
     * Utility Method to determine if the order can
     * be edited
     */
    public static boolean canEdit(final OrderMessage orderMessage)
    {

    	// The held shortcut comes after the FX, hedge, not-replaceable and MLS child checks, so
    	// those still refuse a held order. It comes before the option strategy, spread outright
    	// and LiquidNet checks, which a held order skips. An MLS child needs 1581 explicitly true.
    	if(isFx(orderMessage)) return false;
    	
    	if(isOptionsHedgeOrder(orderMessage)) return false;
    	
    	final Boolean notReplaceable = orderMessage.getBooleanValue(1241);
    	if(notReplaceable != null && notReplaceable) return false;
    	
    	if(OEMessageUtil.isMLSChildOrder(orderMessage)){
    		final Boolean canReplace = orderMessage.getBooleanValue(1581);
    		if(canReplace == null || !canReplace) return false; 
    	}
    	
        final OEFieldLong heldField = orderMessage.getLong(892);

        if(heldField != null)
        {
            if(heldField.getInteger() == 1) return true;
        }
        
        if(isOptionStrategy(orderMessage)){
        	
        	final String destination = orderMessage.getString(42);
        	if("Rentazo Managed".equalsIgnoreCase(destination)){
        		return false;
        	}
        }
        
        if (!isMLS(orderMessage) && isFutureSpreadOutright(orderMessage)) {
        	return false;
        }
        
        return !isLiquidNet(orderMessage);
        
    }

    public static boolean canDoChangeOrder(final OrderMessage orderMessage)
    {
    	 // Anything canEdit refuses is refused here too; the action codes below only narrow it
    	 // further.
    	 if(!OEMessage.canEdit(orderMessage))return false;

        boolean isChangeModeAllowed = true;
        final OEFieldLong actionField = orderMessage.getLong(25);

        if(actionField != null)
        {
            switch(actionField.getInteger())
            {
             case 4:
             case 5:
             case 6:
             case 7:
             case 8:
             case 13:
             case 14:
             case 65113:
             case 65315:
             case 65316:
             {
                 isChangeModeAllowed = false;
                 break;
             }
             }
        }

        return isChangeModeAllowed;
    }

    /**
     *  determines if an order can be held
     * @param orderMessage
     * @return
     */
    
    public static boolean canHoldOrPause(final OrderMessage orderMessage)
    {
    	if(isFx(orderMessage))return false;
    	
    	// These multi-leg and done-away kinds are refused before the MLS, UDS and LiquidNet checks
    	// run.
    	if (isOptionStrategy(orderMessage) || isPairsOrder(orderMessage) ||isFXSwapOrder(orderMessage) || isOptionsHedgeOrder(orderMessage) || isFutureSpreadOutright(orderMessage) || orderMessage.isDoneAway())return false;
    	
    	if (OEMessageUtil.isMLSChildOrder(orderMessage))return false;
    	
    	if (isMLS(orderMessage)) return false;

        if (isUDSWithLegTargets(orderMessage))return false;
		 
        return !isLiquidNet(orderMessage);
    }
    
    /**
     * determines whether an order can be reviewed.
     * Held orders that are not canceled and canceled orders without fills cannot be reviewed.
     * @return
     */
    public static boolean canReview(final OrderMessage orderMessage){
        
        // A spread outright is reviewable only as leg 0 in field 682.
        if (OEMessage.isFutureSpreadOutright(orderMessage)) {
            final OEField field = orderMessage.findField(682);
            if (field == null || field.getDataAsInt() != 0) {
                return false;
            }
        }
        if (isOptionStrategy(orderMessage)  || isFx(orderMessage) || isFXSwapOrder(orderMessage) || isPairsOrder(orderMessage)){
            return false;
        }
        final OEField held = orderMessage.findField(892);
        final OEField cField = orderMessage.findField(25);
        final OEField fills = orderMessage.findField(65284);
      
        // Cancellation is detected by the case-sensitive word "Canceled" in the display string of
        // field 25. A held order is reviewable only once canceled, and a canceled one only with
        // nonzero fills in 65284.
        final boolean isCanceled = cField!=null && Strings.nullToEmpty(cField.getDisplayString()).contains("Canceled");
        final boolean hasFills = fills != null && fills.getDataAsInt()!= 0;
        final boolean isHeld = held != null && held.getDataAsInt() == 1;
        if(isHeld && !isCanceled){
            return false;
        } else if(isCanceled && !hasFills){
            return false;
        }
        
        return true;
    }
    
    /**
     * determines with an order is a FX order
     * @return
     */
    public static boolean isFx(final OrderMessage orderMessage)
    {
    	// When 681 exists, bit 16384 alone decides and 245 is ignored. Only without 681 does
    	// security type 6 count.
    	OEField f=orderMessage.findField(681);
    	if(f!=null){
    		return orderMessage.isMessageType(16384);
    	}
    	f=orderMessage.findField(245);
    	if(f!=null){
    		return f.getDataAsInt()==6;
    	}
    	
    	return false;
    }
	
	public static boolean isFuture(final OrderMessage message)
	{
	    boolean future = false;
	    final OEFieldLong securityType = message.getLong(245);
	    if(securityType != null)
	    {
	        future = securityType.getInteger() == 1;
	    }
	    
	    return future;
	}

	public static boolean isLMEFuture(final OrderMessage message)
	{
	    boolean future = false;
	    boolean lme = false;
	    final OEFieldLong securityType = message.getLong(245);
	    if(securityType != null) {
	        future = securityType.getInteger() == 1;
	    }

	    final OEFieldLong instrumentType = message.getLong(1344);
	    if(instrumentType != null) {
	        lme = instrumentType.getInteger() == 19;
	    }

	    return future && lme;
	}
	
	public static boolean isFutureOption(final OrderMessage orderMessage)
	{
		boolean futureOption = false;
	    final OEFieldLong securityType = orderMessage.getLong(245);
	    if(securityType != null)
	    {
	    	futureOption = securityType.getInteger() == 4;
	    }
	    		
		return futureOption;
	}
	
	/**
	 * is this an option
	 * @param message
	 * @return
	 */
	public static boolean isOption(final OrderMessage message)
	{
	    boolean option = false;
	    final OEFieldLong securityType = message.getLong(245);
	    if(securityType != null)
	    {
	        option = securityType.getInteger() == 2;
	    }

	    return option;
	}
	
    public static boolean isFutureOptionSpread(final OrderMessage message) {
        boolean future = false;
        boolean isOsp = false;
        final OEFieldLong securityType = message.getLong(245);
        if(securityType != null)
        {
            future = securityType.getInteger() == 1;
        }

        final OEFieldLong instrumentType = message.getLong(1344);
        // Both 245 = 1 and 1344 = 18 are required.
        if(instrumentType != null && securityType != null) {
            isOsp = instrumentType.getInteger() == 18;
        }

        return future && isOsp;
    }
    
    public static boolean isOptionsHedgeOrder(final OrderMessage message) {
    	return message.isMessageType(32768);
    }

    public static boolean isOptionStrategy(final OrderMessage message) {
    	return message.isMessageType(2);
    }
    
    public static boolean isPairsOrder(final OrderMessage message) {
    	return message.isMessageType(512);
    }
    
    public static boolean isFXSwapOrder(final OrderMessage message) {
        if(message.isMessageType(16384))
        {
            final Long fxType = message.getLongValue(1133);
            if(fxType != null) {
                return fxType.longValue() == 3L;
            }
        }

        return false;
    }
    
    public static boolean isFutureSpread(final OrderMessage message) {
        return message.isMessageType(8192);
    }
    
    public static boolean isFutureSpreadOutright(final OrderMessage message) {
        return OEMessage.isFutureSpread(message) && message.findField(682)!=null;
    }


    /**
     * Has the order been liquidnetted evaluating the post trade report OEmessage
     * @return
     */
    public static boolean isLiquidNet(final OrderMessage orderMessage)
    {
        final String field = orderMessage.getString(790);

        // Any non-blank value in 790 marks the order; whitespace alone does not.
        return field != null && field.trim().length() > 0;
    }
    
    /**
     * determines with an order is a MLS leg
     * @return
     */
    public static boolean isMLS(final OrderMessage message)
    {
        return message.isMessageType(131072);
    }
    
    
    /**
     * determines if the message's date time is before the given date
     * @param message
     * @return
     */
    public static boolean isMessageBeforeDate(final OrderMessage message, final Date date){
    	    	
    	final OEFieldDateTime myField = message.getDateTime();
    	final OEFieldDateTime inField = new OEFieldDateTime(date);
    	 return (myField!=null)? myField.compareTo(inField)<0 : false;
    }

    /**
     * determines if the OEMessage is a new part of a wheel order
     * @param message
     * @return
     */
    public static boolean isWheelNewOrder(final OrderMessage message)
    {
    	boolean isNewWheelOrder = false;
    	
    	if(isWheelOrder(message))
    	{
    		OEField field = message.findField(25);
            
    		if(field instanceof OEFieldAction)
    		{
    			OEFieldAction actionField = (OEFieldAction)field;
    			if(actionField.getInteger() == 1)
    			{
    				isNewWheelOrder = true;
    			}
    		}
    	}
        
        return isNewWheelOrder;
    }
    
    public static boolean isWheelOrder(final OrderMessage message)
    {
    	if(message.containsOEField(1734)) return true;
    	if(message.containsOEField(1735)) return true;
    	return false;
    }
    
    
    /**
     * determines if the OEMessage is grouped with other OEMessage
     * @param message
     * @return
     */
    public static boolean isBundledOrder(final OrderMessage message)
    {
        return message.containsOEField(838);
    }
    
}
