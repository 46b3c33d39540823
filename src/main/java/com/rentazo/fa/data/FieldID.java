/*
 * Describes one data field: a numeric id that alone decides equality and hashing, a title used for
 * display and sorting, a value class that can be instantiated reflectively, and flags for server
 * requests, subscription and visibility. setTitle keeps a lowercase copy of the title, which the
 * isLessThan family compares, while compareTo compares the raw titles ignoring case. subscribe
 * sends a field subscription through an attached FieldSubscriber or through the server connection,
 * or queues the field on the SymbolData when that symbol's info is not yet present. Custom
 * writeObject/readObject serialize a fixed list of fields in a fixed order.
 */
package com.rentazo.fa.data;

import com.rentazo.fa.data.fields.AlignmentHint;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;

import java.awt.datatransfer.Transferable;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class FieldID extends ILFieldID
	implements Comparable<Object>, Transferable, Serializable
{
	//////////////////////////////////////////////////////////////////////////
	// Member Variables
	//////////////////////////////////////////////////////////////////////////

	private static final long serialVersionUID = -3489363657251944887L;
	
	/**
	 * Not serialized: readObject resets it to LEFT, so a custom hint does not survive a
	 * serialization round trip.
	 */
	protected AlignmentHint alignmentHint = AlignmentHint.LEFT;
	
	public static int NAICS_ID = 18022;
	public static int BASE_SECTOR_ID = 18023;
	public static int BASE_INDUSTRY_GROUP_ID = 18024;
	public static int BASE_SIC_ID = 18025;
	public static int BASE_INDUSTRY_CATEGORY_ID = 18026;

	/**
	 * Filled with the values the five ids hold when the class initializes; assigning one of those
	 * public static ints later does not change this array.
	 */
	public static int[] SECTOR_IDS = { NAICS_ID, BASE_SECTOR_ID, BASE_INDUSTRY_GROUP_ID, BASE_SIC_ID, BASE_INDUSTRY_CATEGORY_ID };

	private String stringID;
	private int iD;
	private String title;
	private String lowercasetitle; 	//all lowercase title for efficiency to sort.
	private Class<?> classType;		// class type
	private boolean requestFromServer;
	private boolean multiSubscribe = false;
	private int type;
	private String toolTipText;
	private FieldSubscriber fieldSubscriber;
	private boolean isOptionOnly;
	private boolean visibleToUser = true;

	//////////////////////////////////////////////////////////////////////////
	// Constructors
	//////////////////////////////////////////////////////////////////////////

	public FieldID()
	{
		super();
	}

	public FieldID(String inID, int inFID, String inTitle, String inClassName)
	{
		setStringID(inID);
		setID(inFID);
		setTitle(inTitle);
		// getClassType returns null when the name cannot be loaded, so the class type may end up
		// null, and createNewInstanceOfSAD then returns null.
		setClassType(getClassType(inClassName));
	}

	public FieldID(String inID, Integer inFID, String inTitle, Object inObject)
	{
		setStringID(inID);
		// Unboxes the argument, so a null inFID throws NullPointerException.
		setID(inFID.intValue());
		setTitle(inTitle);
		// Stores the runtime class of the sample object, not the object itself.
		setClassType(inObject.getClass());
	}

	public FieldID(String inID, int inFID, String inTitle, Class<?> inClass)
	{
		setStringID(inID);
		setID(inFID);
		setTitle(inTitle);
		setClassType(inClass);
	}

	//////////////////////////////////////////////////////////////////////////
	// Accessor
	//////////////////////////////////////////////////////////////////////////

	public void setID(String inID)
	{
		iD = Util.parseInt(inID);
	}

	public void setID(int inID)
	{
		iD = inID;
	}

	public int getID()
	{
		return iD;
	}

	public void setStringID(String inID)
	{
		stringID = inID;
	}

	public String getStringID()
	{
		return stringID;
	}

	public void setTitle(String inTitle)
	{
		// The raw title is stored as given and may be null, which getTitle and toString return
		// unchanged.
		title = inTitle;
		// an empty title hides the field; the lowercase copy is never null
		if (inTitle == null || inTitle.length() == 0) {
			// Visibility is only cleared here; setting a non-empty title afterwards does not make
			// the field visible again.
			setVisibleToUser(false);
			inTitle = "";
		}
		lowercasetitle = inTitle.toLowerCase();
	}

	public String getTitle()
	{
		return title;
	}

	public void setClassType(Class<?> inClassType)
	{
		classType = inClassType;
	}

	public Class<?> getClassType()
	{
		return classType;
	}

	////////////////////////////////////
	// Extensions
	////////////////////////////////////
	public void setRequestFromServer(Boolean inRequest)
	{
		// Unboxes the argument, so a null Boolean throws NullPointerException.
		requestFromServer = inRequest;
	}

	public void setRequestFromServer(boolean inRequest)
	{
		requestFromServer = inRequest;
	}

	public boolean getRequestFromServer()
	{
		return requestFromServer;
	}

	public void setMultiSubscribe(boolean inMultiSubscribe)
	{
		multiSubscribe = inMultiSubscribe;
	}

	public boolean isMultiSubscribe()
	{
		return multiSubscribe;
	}

	public int getType()
	{
		return type;
	}

	public void setType(int inType)
	{
		type = inType;
	}

	// SymbolAttribute Extensions
	public SymbolAttributeID getSymbolAttributeID()
	{
		// Builds a new SymbolAttributeID from the numeric id on every call.
		return new SymbolAttributeID(getID());
	}

	public SymbolAttributeData createNewInstanceOfSAD()
	{
         SymbolAttributeData newSAD = null;
		try
		{
			Class<?> classType = getClassType();
			if (classType != null)
			{
				// Uses the class's no-argument constructor; the cast requires the class type to be
				// SymbolAttributeData or a subtype.
				newSAD = (SymbolAttributeData) classType.newInstance();
				if (newSAD != null)
				{
					newSAD.setID(getID());
					newSAD.setName(getTitle());
				}
			}
		}
		catch (InstantiationException ie)
		{
			StringOut.println("addNewAttributeID: InstantiationException" + ie);
		}
		catch (IllegalAccessException ae)
		{
			StringOut.println("addNewAttributeID: IllegalAccessException" + ae);
		}
		// Null when no class type is set or when instantiation failed with one of the two caught
		// exceptions.
		return newSAD;
	}

	//////////////////////////////////////////////////////////////////////////
	// Methods
	//////////////////////////////////////////////////////////////////////////

	public int compareTo(Object o)
	{
		String compareString = null;

		if (o instanceof String)
		{
			compareString = (String)o;
		}
		else
		{
			// Any argument that is not a String is cast to FieldID, so other types throw
			// ClassCastException.
			compareString = ((FieldID)o).getTitle();
		}

		if (compareString == null)
		{
			compareString = "";
		}
		// Null titles on either side count as empty. Example: "Bid" against "ask" gives a positive
		// result because b sorts after a regardless of case. Ordering is by title while equals
		// uses the id, so two fields with the same title compare as 0 without being equal.
		return (getTitle() == null ? "" : getTitle()).compareToIgnoreCase(compareString);
	}

	public String toString()
	{
		return getTitle();
	}

	public String getToolTipText()
	{
		return toolTipText;
	}

	public void setToolTipText(String argToolTipText)
	{
		toolTipText = argToolTipText;
	}

	//////////////////////////////////////////////////////////////////////////
	// Static Methods
	//////////////////////////////////////////////////////////////////////////

	public static Class<?> getClassType(String argClassName)
	{
		Class<?> classType = null;
		try
		{
			// Logs and returns null when the class cannot be found.
			classType = Class.forName(argClassName);
		}
		catch (ClassNotFoundException cnfe)
		{
			StringOut.println("getClassType: class not found" + cnfe);
		}
		return classType;
	}


	public boolean isLessThan(Comparable inSortable)
	{
		boolean bIsLessThan = false;
		String inValue;
		try{
			// Comparing the stored lowercase copies makes this case-insensitive: "Bid" against
			// "ask" compares "bid" with "ask", so the result is false. A non-FieldID argument, or
			// a null lowercase title as left by the no-argument constructor, is caught, its stack
			// trace printed, and false returned.
			inValue = ((FieldID)inSortable).lowercasetitle;
			if(lowercasetitle.compareTo(inValue) < 0)
				bIsLessThan = true;
			else
				bIsLessThan = false;
			return bIsLessThan;
		}
		catch (NullPointerException npe){
			npe.printStackTrace();
			return bIsLessThan;
		}
		catch (ClassCastException cce){
			cce.printStackTrace();
			return bIsLessThan;
		}
	}

	public boolean isGreaterThan(Comparable inSortable)
	{
		boolean bIsGTThan = false;
		String inValue;
		try{
			// Same scheme as isLessThan with a strict greater-than test; a caught exception yields
			// false.
			inValue = ((FieldID)inSortable).lowercasetitle;
			if(lowercasetitle.compareTo(inValue) > 0 )
				bIsGTThan = true;
			else
				bIsGTThan = false;
			return bIsGTThan;
		}
		catch (NullPointerException npe){
			npe.printStackTrace();
			return bIsGTThan;
		}
		catch (ClassCastException cce){
				cce.printStackTrace();
			return bIsGTThan;
		}
	}

	public boolean isLessThanOrEqualTo(Comparable inSortable)
	{
		boolean bIsLTEqualThan = false;
		String inValue;
		try{
			// Same scheme as isLessThan, but titles that match ignoring case also give true.
			inValue = ((FieldID)inSortable).lowercasetitle;
			if(lowercasetitle.compareTo(inValue) <= 0)
				bIsLTEqualThan = true;
			else
				bIsLTEqualThan = false;
			return bIsLTEqualThan;
		}
		catch (NullPointerException npe){
			npe.printStackTrace();
			return bIsLTEqualThan;
		}
		catch (ClassCastException cce){
			cce.printStackTrace();
			return bIsLTEqualThan;
		}
	}

	public boolean isGreaterThanOrEqualTo(Comparable inSortable)
	{
		boolean bIsGTThan = false;
		String inValue;
		try{
			inValue = ((FieldID)inSortable).lowercasetitle;
			if(lowercasetitle.compareTo(inValue) >= 0 )
				bIsGTThan = true;
			else
				bIsGTThan = false;
			return bIsGTThan;
		}
		catch (NullPointerException npe){
			npe.printStackTrace();
			return bIsGTThan;
		}
		catch (ClassCastException cce){
			cce.printStackTrace();
			return bIsGTThan;
		}
	}

	public boolean isEqualTo(Comparable inSortable)
	{
		boolean bIsEqualTo = false;
		String inValue;
		try{
			// True when the titles match ignoring case, e.g. "Bid" and "BID"; this is independent
			// of equals, which looks only at the id.
			inValue = ((FieldID)inSortable).lowercasetitle;
			if(lowercasetitle.compareTo(inValue) == 0)
				bIsEqualTo = true;
			else
				bIsEqualTo = false;
			return bIsEqualTo;
		}
		catch (NullPointerException npe){
			npe.printStackTrace();
			return bIsEqualTo;
		}
		catch (ClassCastException cce){
			cce.printStackTrace();
			return bIsEqualTo;
		}

	}


	public void subscribe(NServerConnection serverConnection, SymbolData inSymbolData, boolean doFlush){

		// Fast path without locking, taken only when a subscriber is attached and symbol info is
		// already present.
		if (fieldSubscriber != null && inSymbolData.getTSymInfo() != null){
			fieldSubscriber.subscribeField(serverConnection,inSymbolData,this, doFlush);
			inSymbolData.setFieldSubcribed(getID());
		}
		else{
			// Locks the pending list and re-checks symbol info inside the lock, so choosing
			// between subscribing now and queueing happens as one step with respect to other code
			// that locks the same list.
			synchronized(inSymbolData.getPendingFieldSubscriptions()){
				if (inSymbolData.getTSymInfo() != null){
					// Without a custom subscriber the field is subscribed by its id directly on
					// the connection.
					if (fieldSubscriber != null)
						fieldSubscriber.subscribeField(serverConnection, inSymbolData, this, doFlush);
					else
						serverConnection.subscribeFID(inSymbolData, getID(), doFlush);
					inSymbolData.setFieldSubcribed(getID());

				}
				else{
					// symbol info not loaded yet; subscribe later
					inSymbolData.addPendingFieldSubscription(this);
				}
			}
		}
	}

	public void unSubscribe(NServerConnection serverConnection, SymbolData inSymbolData, boolean doFlush){
		// Only fields with an attached FieldSubscriber do anything here; otherwise the call
		// returns without effect.
		if (fieldSubscriber != null){
			fieldSubscriber.unSubscribeField(serverConnection, inSymbolData, this, doFlush);
		}
	}

	/**
	 * @return Returns the fieldSubscriber.
	 * @see FieldSubscriber
	 */
	public FieldSubscriber getFieldSubscriber() {
		return fieldSubscriber;
	}

	/**
	 * @param subscriber The fieldSubscriber to set.
	 * @see FieldSubscriber
	 */
	public void setFieldSubscriber(FieldSubscriber subscriber) {
		fieldSubscriber = subscriber;
	}

	/**
	 * @return Returns the isOptionOnly.
	 */
	public boolean isOptionOnly() {
		return isOptionOnly;
	}
	/**
	 * @param isOptionOnly The isOptionOnly to set.
	 */
	public void setOptionOnly(boolean isOptionOnly) {
		this.isOptionOnly = isOptionOnly;
	}
	/**
	 * @return Returns the visibleToUser.
	 */
	public boolean isVisibleToUser() {
		return visibleToUser;
	}
	/**
	 * @param b The visibleToUser to set.
	 */
	public void setVisibleToUser(boolean b) {
		visibleToUser = b;
	}


	public AlignmentHint getAlignmentHint()
	{
		return alignmentHint;
	}

	public void setAlignmentHint(AlignmentHint inAlignmentHint)
	{
		alignmentHint = inAlignmentHint;
	}

	private void writeObject(ObjectOutputStream oos) throws IOException
	{
		// Writes ten values, boxing the int and boolean fields into Integer and Boolean objects.
		// stringID, fieldSubscriber and alignmentHint are not written, so after reading they are
		// null, null and LEFT.
		oos.writeObject(iD);
		oos.writeObject(title);
		oos.writeObject(lowercasetitle);
		oos.writeObject(classType);
		oos.writeObject(requestFromServer);
		oos.writeObject(multiSubscribe);
		oos.writeObject(type);
		oos.writeObject(toolTipText);
		oos.writeObject(isOptionOnly);
		oos.writeObject(visibleToUser);
	}
	
	private void readObject(ObjectInputStream ois) throws ClassNotFoundException,IOException
	{
		// Must read in exactly the order writeObject wrote, casting and unboxing each value;
		// adding a field means changing both methods together.
		iD = ((Integer)ois.readObject()).intValue();
		title = (String)ois.readObject();
		lowercasetitle = (String)ois.readObject();
		classType = (Class)ois.readObject();
		requestFromServer = ((Boolean)ois.readObject()).booleanValue();
		multiSubscribe = ((Boolean)ois.readObject()).booleanValue();
		type = ((Integer)ois.readObject()).intValue();
		toolTipText = (String)ois.readObject();
		isOptionOnly =((Boolean)ois.readObject()).booleanValue();
		visibleToUser = ((Boolean)ois.readObject()).booleanValue();
		alignmentHint = AlignmentHint.LEFT;
	}

	public boolean equals(Object inObject)
	{
		boolean isEqual = false;

		// Equality depends only on the id; title, class type and flags are ignored, which matches
		// hashCode.
		if (inObject instanceof FieldID)
		{
			FieldID inFieldID = (FieldID) inObject;
			if (iD == inFieldID.iD)
			{
				isEqual = true;
			}
		}

		return isEqual;
	}

	public int hashCode()
	{
		// Returns the id itself, so equal ids always give equal hashes.
		return iD;
	}
}
