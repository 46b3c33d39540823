package com.rentazo.activex.browser;

import ezjcom.JComException;
import ezjcom.JComObject;

/**
* <p> ActiveX Component 'Microsoft Internet Controls' </p>
*/
public class ISearch extends JComObject
{
  //===========================================================================
  // Methods
  //===========================================================================
  /** Get/Set property for 'ISearch' */
  public native String getTitle ()
    throws JComException;

  /** Get/Set property for 'ISearch' */
  public native String getId ()
    throws JComException;

  /** Get/Set property for 'ISearch' */
  public native String getURL ()
    throws JComException;

  //===========================================================================
  // Constructors
  //===========================================================================
  /** Empty constructor for the 'ISearch' interface. Note that this one does not do anything. You 
  * must call the __JComLoad method to actually load an exact interface. Use this constructor only to 
	* utilize inheritance functionality */
  public ISearch ()
  { /* Empty */ }

  /** Constructor for the 'ISearch' interface. Please remember that an object can only pose as an 
	* 'ISearch' if it does in fact implement that interface. Otherwise, a runtime exception will 
	* be thrown */
  public ISearch (JComObject Obj)
    throws JComException
  { 
    // An object lacking the interface makes this throw ClassCastException, which is unchecked,
    // rather than JComException. The wrapper offers only the getters getTitle, getId and getURL,
    // with no setters. ISearches.Item and Item_ already return ISearch instances, so this
    // constructor is needed only to wrap a plain JComObject.
    if (!__JComLoad (Obj))
      throw new ClassCastException ("Object/interface passed does not support \"ISearch\""); 
  }
    
  /** Loading of the 'ISearch' interface. Please remember that an object can only pose 
	* as an 'ISearch' if it does in fact implement that interface. Otherwise, an exceptional 
	* value of 'false' gets returned */
  native boolean __JComLoad (JComObject Obj)
    throws JComException;

  
  //===========================================================================
  // DLL Loading 
  //===========================================================================
  static
  {
    // Load corresponding DLL
    System.loadLibrary ("Jshdocvw");
  }
};
