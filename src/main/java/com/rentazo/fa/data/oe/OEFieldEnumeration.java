package com.rentazo.fa.data.oe;

import java.nio.ByteBuffer;

/**
 * OEFieldEnumeration An enumerated field within the Open Equities structures.
 * 
 * The field holds an integer value; comparisons are made on the display strings of the values.
 */
public abstract class OEFieldEnumeration extends OEFieldLong {
	


    public static final int	NONE = -1;




	public OEFieldEnumeration() {}


	public OEFieldEnumeration(OEField field) {
		super(field);
	}




	public OEFieldEnumeration(int fieldID, int number) {
		super(fieldID, number);

	}


	public OEFieldEnumeration(int fieldID, byte[] data) {
		super(fieldID, data);

	}


	public OEFieldEnumeration(int fieldID, ByteBuffer data, int dataLen) {
		super(fieldID, data, dataLen);
	}


	/***************************************************************************
	 * Compares the display strings of this field and the passed in field.
	 * 
	 * @return TRUE if this display string sorts before the other one
	 */
	@Override
	public boolean isLessThan(Comparable inSortable)  {
		// Comparison is lexicographic on UTF-16 code units. Order therefore follows the names, is
		// case-sensitive, and ignores the integer values.
		boolean bIsLessThan = false ;

		try {
			String inDisplayString =
				((OEFieldEnumeration) inSortable).getDisplayString();

			// A null display string on either side throws here. The exception is caught and the
			// result stays false.
			if (getDisplayString().compareTo( inDisplayString ) < 0) {
				bIsLessThan = true ;
			}
			else { 
				bIsLessThan = false ;
			}			
		}
		catch (NullPointerException  npe) {}
		catch (ClassCastException cce) {}

		return bIsLessThan ;
	}	


	/***************************************************************************
	 * Compares the display strings of this field and the passed in field.
	 * 
	 * @return TRUE if this display string sorts after the other one
	 */       
	@Override
	public boolean isGreaterThan(Comparable inSortable)  {
		boolean bIsGRThan = false ;

		try {
			String inDisplayString = (( OEFieldEnumeration)inSortable).getDisplayString();

			if ( getDisplayString().compareTo( inDisplayString ) > 0) {
				bIsGRThan = true ;
			}			
			else { 
				bIsGRThan = false ;
			}				

		} catch (NullPointerException  npe) {
		} catch (ClassCastException cce) {}

		return bIsGRThan ;
	}


	/***************************************************************************
	 * Compares the display strings of this field and the passed in field.
	 * 
	 * @return TRUE if this display string sorts before or equals the other one
	 */	
	@Override
	public boolean isLessThanOrEqualTo(Comparable inSortable)  {
		boolean bIsLTEqualThan = false ;
		try {
			String inDisplayString =
				((OEFieldEnumeration) inSortable).getDisplayString();

			// Null or non-enumeration arguments yield false even for the inclusive comparisons.
			if ( getDisplayString().compareTo( inDisplayString ) <= 0 ) {
				bIsLTEqualThan = true ;
			}
			else { 
				bIsLTEqualThan = false ;
			}				
		} catch (NullPointerException  npe) {
		} catch (ClassCastException cce) {}

		return bIsLTEqualThan ;  
	}


	/***************************************************************************
	 * Compares the display strings of this field and the passed in field.
	 * 
	 * @return TRUE if this display string sorts after or equals the other one
	 */	
	@Override
	public boolean isGreaterThanOrEqualTo(Comparable inSortable)  {
		boolean bIsGTThan = false ;

		try {
			String inDisplayString = (( OEFieldEnumeration ) inSortable).getDisplayString();

			if ( getDisplayString().compareTo(inDisplayString) >= 0 ) {
				bIsGTThan = true ;
			}
			else { 
				bIsGTThan = false ;
			}		

		} catch (NullPointerException  npe) {
		} catch (ClassCastException cce) {}

		return bIsGTThan ;
	}


	/***************************************************************************
	 * Compares the display strings of this field and the passed in field.
	 * 
	 * @return TRUE if the display strings are equal
	 */
	@Override
	public boolean isEqualTo(Comparable inSortable)  { 
		// Two different integer values with the same display string count as equal here.
		boolean	bIsEqualTo = false ;

		try {
			String inDisplayString =
				( ( OEFieldEnumeration ) inSortable).getDisplayString();

			if ( getDisplayString().compareTo(inDisplayString) == 0 ) {
				bIsEqualTo = true ;
			}
			else { 
				bIsEqualTo = false ;
			}		
		} catch ( NullPointerException  npe) {
		} catch ( ClassCastException cce ) {}

		return bIsEqualTo ;
	}


} // End class OEFieldEnumeration
