package com.rentazo.activex.browser;

import ezjcom.JComException;
import ezjcom.JComObject;
import ezjcom.JComVariant;

/**
* <p> ActiveX Component 'Microsoft Internet Controls' </p>
*/
public class IShellWindows extends JComObject
{
  //===========================================================================
  // Methods
  //===========================================================================
  /** Get/Set property for 'IShellWindows' */
  public native int getCount ()
    throws JComException;

  /** Get/Set property for 'IShellWindows' */
  public native JComObject Item ()
    throws JComException;

  /** Get/Set property for 'IShellWindows' */
  public native JComObject Item_ (JComVariant index)
    throws JComException;

  /** Member function of 'IShellWindows' */
  public native JComObject _NewEnum ()
    throws JComException;

  /** Member function of 'IShellWindows' */
  public native void Register (JComObject pid, int hwnd, int swClass, int[] plCookie)
    throws JComException;

  /** Member function of 'IShellWindows' */
  public native void RegisterPending (int lThreadId, JComVariant pvarloc, JComVariant pvarRoot, int swClass, int[] plCookie)
    throws JComException;

  /** Member function of 'IShellWindows' */
  public native void Revoke (int lCookie)
    throws JComException;

  /** Member function of 'IShellWindows' */
  public native void OnNavigate (int lCookie, JComVariant pvarLoc)
    throws JComException;

  /** Member function of 'IShellWindows' */
  public native void OnActivated (int lCookie, boolean fActive)
    throws JComException;

  /** Member function of 'IShellWindows' */
  public native JComObject FindWindowSW (JComVariant pvarloc, JComVariant pvarRoot, int swClass, int[] pHwnd, int swfwOptions)
    throws JComException;

  /** Member function of 'IShellWindows' */
  public native void OnCreated (int lCookie, JComObject punk)
    throws JComException;

  /** Member function of 'IShellWindows' */
  public native void ProcessAttachDetach (boolean fAttach)
    throws JComException;

  //===========================================================================
  // Constructors
  //===========================================================================
  /** Empty constructor for the 'IShellWindows' interface. Note that this one does not do anything. You 
  * must call the __JComLoad method to actually load an exact interface. Use this constructor only to 
	* utilize inheritance functionality */
  public IShellWindows ()
  { /* Empty */ }

  /** Constructor for the 'IShellWindows' interface. Please remember that an object can only pose as an 
	* 'IShellWindows' if it does in fact implement that interface. Otherwise, a runtime exception will 
	* be thrown */
  public IShellWindows (JComObject Obj)
    throws JComException
  { 
    // A failed load throws ClassCastException, which is unchecked, rather than JComException.
    // Register and RegisterPending take plCookie as an int array, and FindWindowSW takes pHwnd the
    // same way; this is the usual Java shape for a value the callee writes back. The cookie from
    // registration is the int that Revoke, OnNavigate, OnActivated and OnCreated take.
    // DShellWindowsEvents reports cookies through WindowRegistered and WindowRevoked. Item takes
    // no argument, while Item_ takes a JComVariant index, and both return a plain JComObject.
    if (!__JComLoad (Obj))
      throw new ClassCastException ("Object/interface passed does not support \"IShellWindows\""); 
  }
    
  /** Loading of the 'IShellWindows' interface. Please remember that an object can only pose 
	* as an 'IShellWindows' if it does in fact implement that interface. Otherwise, an exceptional 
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
