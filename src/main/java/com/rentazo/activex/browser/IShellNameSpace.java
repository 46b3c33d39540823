package com.rentazo.activex.browser;

import ezjcom.JComException;
import ezjcom.JComObject;
import ezjcom.JComVariant;

/**
* <p> ActiveX Component 'Microsoft Internet Controls' </p>
*/
public class IShellNameSpace extends JComObject
{
  //===========================================================================
  // Methods
  //===========================================================================
  /** Member function of 'IShellNameSpace' */
  public native void MoveSelectionUp ()
    throws JComException;

  /** Member function of 'IShellNameSpace' */
  public native void MoveSelectionDown ()
    throws JComException;

  /** Member function of 'IShellNameSpace' */
  public native void ResetSort ()
    throws JComException;

  /** Member function of 'IShellNameSpace' */
  public native void NewFolder ()
    throws JComException;

  /** Member function of 'IShellNameSpace' */
  public native void Synchronize ()
    throws JComException;

  /** Member function of 'IShellNameSpace' */
  public native void Import ()
    throws JComException;

  /** Member function of 'IShellNameSpace' */
  public native void Export ()
    throws JComException;

  /** Member function of 'IShellNameSpace' */
  public native void InvokeContextMenuCommand (String strCommand)
    throws JComException;

  /** Member function of 'IShellNameSpace' */
  public native void MoveSelectionTo ()
    throws JComException;

  /** Get/Set property for 'IShellNameSpace' */
  public native boolean getSubscriptionsEnabled ()
    throws JComException;

  /** Member function of 'IShellNameSpace' */
  public native boolean CreateSubscriptionForSelection ()
    throws JComException;

  /** Member function of 'IShellNameSpace' */
  public native boolean DeleteSubscriptionForSelection ()
    throws JComException;

  /** Member function of 'IShellNameSpace' */
  public native void SetRoot (String bstrFullPath)
    throws JComException;

  /** Get/Set property for 'IShellNameSpace' */
  public native int getEnumOptions ()
    throws JComException;

  /** Get/Set property for 'IShellNameSpace' */
  public native void setEnumOptions (int pEnumOptions)
    throws JComException;

  /** Get/Set property for 'IShellNameSpace' */
  public native JComObject getSelectedItem ()
    throws JComException;

  /** Get/Set property for 'IShellNameSpace' */
  public native void setSelectedItem (JComObject pVal)
    throws JComException;

  /** Get/Set property for 'IShellNameSpace' */
  public native JComVariant getRoot ()
    throws JComException;

  /** Get/Set property for 'IShellNameSpace' */
  public native void setRoot (JComVariant __MIDL_0010)
    throws JComException;

  /** Get/Set property for 'IShellNameSpace' */
  public native int getDepth ()
    throws JComException;

  /** Get/Set property for 'IShellNameSpace' */
  public native void setDepth (int pVal)
    throws JComException;

  /** Get/Set property for 'IShellNameSpace' */
  public native int getMode ()
    throws JComException;

  /** Get/Set property for 'IShellNameSpace' */
  public native void setMode (int pVal)
    throws JComException;

  /** Get/Set property for 'IShellNameSpace' */
  public native int getFlags ()
    throws JComException;

  /** Get/Set property for 'IShellNameSpace' */
  public native void setFlags (int pVal)
    throws JComException;

  /** Get/Set property for 'IShellNameSpace' */
  public native void setTVFlags (int pVal)
    throws JComException;

  /** Get/Set property for 'IShellNameSpace' */
  public native int getTVFlags ()
    throws JComException;

  /** Get/Set property for 'IShellNameSpace' */
  public native String getColumns ()
    throws JComException;

  /** Get/Set property for 'IShellNameSpace' */
  public native void setColumns (String pVal)
    throws JComException;

  /** Get/Set property for 'IShellNameSpace' */
  public native int getCountViewTypes ()
    throws JComException;

  /** Member function of 'IShellNameSpace' */
  public native void SetViewType (int iType)
    throws JComException;

  /** Get/Set property for 'IShellNameSpace' */
  public native JComObject SelectedItems ()
    throws JComException;

  /** Member function of 'IShellNameSpace' */
  public native void Expand (JComVariant var, int iDepth)
    throws JComException;

  /** Member function of 'IShellNameSpace' */
  public native void UnselectAll ()
    throws JComException;

  //===========================================================================
  // Constructors
  //===========================================================================
  /** Empty constructor for the 'IShellNameSpace' interface. Note that this one does not do anything. You 
  * must call the __JComLoad method to actually load an exact interface. Use this constructor only to 
	* utilize inheritance functionality */
  public IShellNameSpace ()
  { /* Empty */ }

  /** Constructor for the 'IShellNameSpace' interface. Please remember that an object can only pose as an 
	* 'IShellNameSpace' if it does in fact implement that interface. Otherwise, a runtime exception will 
	* be thrown */
  public IShellNameSpace (JComObject Obj)
    throws JComException
  { 
    // A failed load throws ClassCastException, which is unchecked, rather than JComException.
    // SetRoot(String) and setRoot(JComVariant) differ only in the case of the first letter and in
    // argument type. They are separate native methods, so renaming one to match the other changes
    // which member is called. EnumOptions, SelectedItem, Root, Depth, Mode, Flags, TVFlags and
    // Columns each have a getter and a setter. getCountViewTypes is read-only. SelectedItems is a
    // method returning a plain JComObject. Expand takes the item as a JComVariant plus an int
    // depth. The first thirteen methods match IShellFavoritesNameSpace, but the two classes are
    // unrelated Java types. Jshdocvw is loaded by the static initializer on first use.
    if (!__JComLoad (Obj))
      throw new ClassCastException ("Object/interface passed does not support \"IShellNameSpace\""); 
  }
    
  /** Loading of the 'IShellNameSpace' interface. Please remember that an object can only pose 
	* as an 'IShellNameSpace' if it does in fact implement that interface. Otherwise, an exceptional 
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
