package com.rentazo.activex.browser;

import ezjcom.JComException;
import ezjcom.JComObject;

/**
* <p> ActiveX Component 'Microsoft Internet Controls' </p>
*/
public class IShellFavoritesNameSpace extends JComObject
{
  //===========================================================================
  // Methods
  //===========================================================================
  /** Member function of 'IShellFavoritesNameSpace' */
  public native void MoveSelectionUp ()
    throws JComException;

  /** Member function of 'IShellFavoritesNameSpace' */
  public native void MoveSelectionDown ()
    throws JComException;

  /** Member function of 'IShellFavoritesNameSpace' */
  public native void ResetSort ()
    throws JComException;

  /** Member function of 'IShellFavoritesNameSpace' */
  public native void NewFolder ()
    throws JComException;

  /** Member function of 'IShellFavoritesNameSpace' */
  public native void Synchronize ()
    throws JComException;

  /** Member function of 'IShellFavoritesNameSpace' */
  public native void Import ()
    throws JComException;

  /** Member function of 'IShellFavoritesNameSpace' */
  public native void Export ()
    throws JComException;

  /** Member function of 'IShellFavoritesNameSpace' */
  public native void InvokeContextMenuCommand (String strCommand)
    throws JComException;

  /** Member function of 'IShellFavoritesNameSpace' */
  public native void MoveSelectionTo ()
    throws JComException;

  /** Get/Set property for 'IShellFavoritesNameSpace' */
  public native boolean getSubscriptionsEnabled ()
    throws JComException;

  /** Member function of 'IShellFavoritesNameSpace' */
  public native boolean CreateSubscriptionForSelection ()
    throws JComException;

  /** Member function of 'IShellFavoritesNameSpace' */
  public native boolean DeleteSubscriptionForSelection ()
    throws JComException;

  /** Member function of 'IShellFavoritesNameSpace' */
  public native void SetRoot (String bstrFullPath)
    throws JComException;

  //===========================================================================
  // Constructors
  //===========================================================================
  /** Empty constructor for the 'IShellFavoritesNameSpace' interface. Note that this one does not do anything. You 
  * must call the __JComLoad method to actually load an exact interface. Use this constructor only to 
	* utilize inheritance functionality */
  public IShellFavoritesNameSpace ()
  { /* Empty */ }

  /** Constructor for the 'IShellFavoritesNameSpace' interface. Please remember that an object can only pose as an 
	* 'IShellFavoritesNameSpace' if it does in fact implement that interface. Otherwise, a runtime exception will 
	* be thrown */
  public IShellFavoritesNameSpace (JComObject Obj)
    throws JComException
  { 
    // A missing interface throws ClassCastException, which is unchecked, rather than
    // JComException. The thirteen methods here match the first thirteen of IShellNameSpace with
    // the same signatures. Both classes extend JComObject directly, so one cannot stand in for the
    // other in Java; build the needed wrapper from the same object. getSubscriptionsEnabled is
    // read-only. CreateSubscriptionForSelection and DeleteSubscriptionForSelection return a
    // boolean, while the other methods return nothing. Jshdocvw is loaded by the static
    // initializer on first use of the class, and a missing library fails there with
    // UnsatisfiedLinkError.
    if (!__JComLoad (Obj))
      throw new ClassCastException ("Object/interface passed does not support \"IShellFavoritesNameSpace\""); 
  }
    
  /** Loading of the 'IShellFavoritesNameSpace' interface. Please remember that an object can only pose 
	* as an 'IShellFavoritesNameSpace' if it does in fact implement that interface. Otherwise, an exceptional 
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
