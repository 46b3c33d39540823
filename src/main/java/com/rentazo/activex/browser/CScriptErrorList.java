package com.rentazo.activex.browser;

import ezjcom.JComException;
import ezjcom.JComObject;

/**
* <p> ActiveX Component 'Microsoft Script Error List' </p>
*/
public class CScriptErrorList extends JComObject 
{
  /** Interface 'IScriptErrorList' wrapper class */
  public IScriptErrorList getIScriptErrorList () { return _intfIScriptErrorList; }

  
  //===========================================================================
  // Constructors
  //===========================================================================
  /** Constructs an 'CScriptErrorList' COM object */
  public CScriptErrorList () 
    throws JComException
  { this (false); }

  /** Constructs an 'CScriptErrorList' COM object */
  public CScriptErrorList (boolean useActive) 
    throws JComException
  { 
    // Creation must succeed before the interface wrapper is loaded, because __JComLoad binds the
    // wrapper against this object. The wrapper field already exists from its initializer when this
    // body runs. Either failure throws JComException, so a caller never receives an instance whose
    // getIScriptErrorList wrapper is unloaded. The no-argument constructor passes false for
    // useActive.
    if (!__JComCreateObject (useActive))
      throw new JComException ("Object creation failed for COM object \"CScriptErrorList\"");
   
    // Initialize interface 'IScriptErrorList' wrapper class
    if (!_intfIScriptErrorList.__JComLoad (this))
      throw new JComException ("COM Interface \"IScriptErrorList\" was not found for COM object \"CScriptErrorList\"");
 }

  
  //===========================================================================
  // Private members
  //===========================================================================
  private native boolean __JComCreateObject (boolean UseActive)
    throws JComException;

  
  //===========================================================================
  // Member variables 
  //===========================================================================
  /** Interface 'IScriptErrorList' wrapper class */
  IScriptErrorList _intfIScriptErrorList = new IScriptErrorList ();

  
  //===========================================================================
  // DLL Loading 
  //===========================================================================
  static
  {
    // Load corresponding DLL
    System.loadLibrary ("Jshdocvw");
  }
};
