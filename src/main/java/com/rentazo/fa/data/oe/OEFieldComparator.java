package com.rentazo.fa.data.oe;

import com.rentazo.util.StringComparator;

/**
 * Simple comparator for use with OEField stuff that knows how
 * to deal with OEFields and situations when a value might be an OEField while
 * we might actually have a label string.
 */
public class OEFieldComparator extends StringComparator {
  
	/**
	 * OEFields compare by display string and other objects by toString, so a field and a label
	 * with the same text reach StringComparator as the same string. A null argument is passed on
	 * as null.
	 */
	@Override
	public int compare(Object o1, Object o2) {
		String str1 = null;
		String str2 = null;
		if (o1 != null) {
		  if (o1 instanceof OEField){
		    str1 = ((OEField)o1).getDisplayString();
		  } else {
		    str1 = o1.toString();
		  }
		}
		if (o2 != null){
		  if (o2 instanceof OEField){
		    str2 = ((OEField)o2).getDisplayString();
		  } else {
		    str2 = o2.toString();
		  }
		}
		return super.compare(str1, str2);
	}
}
