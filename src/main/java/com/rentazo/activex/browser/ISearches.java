package com.rentazo.activex.browser;

import ezjcom.JComException;
import ezjcom.JComObject;
import ezjcom.JComVariant;

/**
* <p> ActiveX Component 'Microsoft Internet Controls' </p>
*/
public class ISearches extends JComObject
{
  //===========================================================================
  // Methods
  //===========================================================================
  /** Get/Set property for 'ISearches' */
  public native int getCount ()
    throws JComException;

  /** Get/Set property for 'ISearches' */
  public native String getDefault ()
    throws JComException;

  /** Get/Set property for 'ISearches' */
  public native ISearch Item ()
    throws JComException;

  /** Get/Set property for 'ISearches' */
  public native ISearch Item_ (JComVariant varIndex)
    throws JComException;

  /** Member function of 'ISearches' */
  public native JComObject _NewEnum ()
    throws JComException;

  //===========================================================================
  // Constructors
  //===========================================================================
  /** Empty constructor for the 'ISearches' interface. Note that this one does not do anything. You 
  * must call the __JComLoad method to actually load an exact interface. Use this constructor only to 
	* utilize inheritance functionality */
  public ISearches ()
  { /* Empty */ }

  /** Constructor for the 'ISearches' interface. Please remember that an object can only pose as an 
	* 'ISearches' if it does in fact implement that interface. Otherwise, a runtime exception will 
	* be thrown */
  public ISearches (JComObject Obj)
    throws JComException
  { 
    // A failed load throws ClassCastException, which is unchecked, rather than JComException. Item
    // takes no argument, while Item_ takes a JComVariant index; the trailing underscore keeps the
    // two overloads apart. Both return ISearch wrappers, but _NewEnum returns a plain JComObject
    // rather than a typed wrapper.
    if (!__JComLoad (Obj))
      throw new ClassCastException ("Object/interface passed does not support \"ISearches\""); 
  }
    
  /** Loading of the 'ISearches' interface. Please remember that an object can only pose 
	* as an 'ISearches' if it does in fact implement that interface. Otherwise, an exceptional 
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
