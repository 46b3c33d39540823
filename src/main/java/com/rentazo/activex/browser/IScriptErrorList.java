package com.rentazo.activex.browser;

import ezjcom.JComException;
import ezjcom.JComObject;

/**
* <p> ActiveX Component 'Microsoft Script Error List' </p>
*/
public class IScriptErrorList extends JComObject
{
  //===========================================================================
  // Methods
  //===========================================================================
  /** Member function of 'IScriptErrorList' */
  public native void advanceError ()
    throws JComException;

  /** Member function of 'IScriptErrorList' */
  public native void retreatError ()
    throws JComException;

  /** Member function of 'IScriptErrorList' */
  public native int canAdvanceError ()
    throws JComException;

  /** Member function of 'IScriptErrorList' */
  public native int canRetreatError ()
    throws JComException;

  /** Member function of 'IScriptErrorList' */
  public native int getErrorLine ()
    throws JComException;

  /** Member function of 'IScriptErrorList' */
  public native int getErrorChar ()
    throws JComException;

  /** Member function of 'IScriptErrorList' */
  public native int getErrorCode ()
    throws JComException;

  /** Member function of 'IScriptErrorList' */
  public native String getErrorMsg ()
    throws JComException;

  /** Member function of 'IScriptErrorList' */
  public native String getErrorUrl ()
    throws JComException;

  /** Member function of 'IScriptErrorList' */
  public native int getAlwaysShowLockState ()
    throws JComException;

  /** Member function of 'IScriptErrorList' */
  public native int getDetailsPaneOpen ()
    throws JComException;

  /** Member function of 'IScriptErrorList' */
  public native void setDetailsPaneOpen (int fDetailsPaneOpen)
    throws JComException;

  /** Member function of 'IScriptErrorList' */
  public native int getPerErrorDisplay ()
    throws JComException;

  /** Member function of 'IScriptErrorList' */
  public native void setPerErrorDisplay (int fPerErrorDisplay)
    throws JComException;

  //===========================================================================
  // Constructors
  //===========================================================================
  /** Empty constructor for the 'IScriptErrorList' interface. Note that this one does not do anything. You 
  * must call the __JComLoad method to actually load an exact interface. Use this constructor only to 
	* utilize inheritance functionality */
  public IScriptErrorList ()
  { /* Empty */ }

  /** Constructor for the 'IScriptErrorList' interface. Please remember that an object can only pose as an 
	* 'IScriptErrorList' if it does in fact implement that interface. Otherwise, a runtime exception will 
	* be thrown */
  public IScriptErrorList (JComObject Obj)
    throws JComException
  { 
    // A failed load throws ClassCastException, which is unchecked, rather than JComException, so
    // catching JComException alone does not cover an object lacking the interface. The static
    // initializer loads Jshdocvw when the class is first used, and a missing library fails there
    // with UnsatisfiedLinkError before any constructor runs. CScriptErrorList already loads one of
    // these wrappers against itself, so its getIScriptErrorList result needs no second load.
    // canAdvanceError, canRetreatError, getAlwaysShowLockState, getDetailsPaneOpen and
    // getPerErrorDisplay return int, not boolean.
    if (!__JComLoad (Obj))
      throw new ClassCastException ("Object/interface passed does not support \"IScriptErrorList\""); 
  }
    
  /** Loading of the 'IScriptErrorList' interface. Please remember that an object can only pose 
	* as an 'IScriptErrorList' if it does in fact implement that interface. Otherwise, an exceptional 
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
