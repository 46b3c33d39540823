package com.rentazo.activex.browser;

import ezjcom.JComException;
import ezjcom.JComObject;
import ezjcom.JComVariant;

/**
* <p> ActiveX Component 'Microsoft Internet Controls' </p>
*/
public class IShellUIHelper extends JComObject
{
  //===========================================================================
  // Methods
  //===========================================================================
  /** Member function of 'IShellUIHelper' */
  public native void ResetFirstBootMode ()
    throws JComException;

  /** Member function of 'IShellUIHelper' */
  public native void ResetSafeMode ()
    throws JComException;

  /** Member function of 'IShellUIHelper' */
  public native void RefreshOfflineDesktop ()
    throws JComException;

  /** Member function of 'IShellUIHelper' */
  public native void AddFavorite (String URL)
    throws JComException;

  /** Member function of 'IShellUIHelper' */
  public native void AddFavorite_ (String URL, JComVariant Title)
    throws JComException;

  /** Member function of 'IShellUIHelper' */
  public native void AddChannel (String URL)
    throws JComException;

  /** Member function of 'IShellUIHelper' */
  public native void AddDesktopComponent (String URL, String Type)
    throws JComException;

  /** Member function of 'IShellUIHelper' */
  public native void AddDesktopComponent_ (String URL, String Type, JComVariant Left)
    throws JComException;

  /** Member function of 'IShellUIHelper' */
  public native void AddDesktopComponent__ (String URL, String Type, JComVariant Left, JComVariant Top)
    throws JComException;

  /** Member function of 'IShellUIHelper' */
  public native void AddDesktopComponent___ (String URL, String Type, JComVariant Left, JComVariant Top, JComVariant Width)
    throws JComException;

  /** Member function of 'IShellUIHelper' */
  public native void AddDesktopComponent____ (String URL, String Type, JComVariant Left, JComVariant Top, JComVariant Width, JComVariant Height)
    throws JComException;

  /** Member function of 'IShellUIHelper' */
  public native boolean IsSubscribed (String URL)
    throws JComException;

  /** Member function of 'IShellUIHelper' */
  public native void NavigateAndFind (String URL, String strQuery, JComVariant varTargetFrame)
    throws JComException;

  /** Member function of 'IShellUIHelper' */
  public native void ImportExportFavorites (boolean fImport, String strImpExpPath)
    throws JComException;

  /** Member function of 'IShellUIHelper' */
  public native void AutoCompleteSaveForm ()
    throws JComException;

  /** Member function of 'IShellUIHelper' */
  public native void AutoCompleteSaveForm_ (JComVariant Form)
    throws JComException;

  /** Member function of 'IShellUIHelper' */
  public native void AutoScan (String strSearch, String strFailureUrl)
    throws JComException;

  /** Member function of 'IShellUIHelper' */
  public native void AutoScan_ (String strSearch, String strFailureUrl, JComVariant pvarTargetFrame)
    throws JComException;

  /** Member function of 'IShellUIHelper' */
  public native void AutoCompleteAttach ()
    throws JComException;

  /** Member function of 'IShellUIHelper' */
  public native void AutoCompleteAttach_ (JComVariant Reserved)
    throws JComException;

  /** Member function of 'IShellUIHelper' */
  public native JComVariant ShowBrowserUI (String bstrName, JComVariant pvarIn)
    throws JComException;

  //===========================================================================
  // Constructors
  //===========================================================================
  /** Empty constructor for the 'IShellUIHelper' interface. Note that this one does not do anything. You 
  * must call the __JComLoad method to actually load an exact interface. Use this constructor only to 
	* utilize inheritance functionality */
  public IShellUIHelper ()
  { /* Empty */ }

  /** Constructor for the 'IShellUIHelper' interface. Please remember that an object can only pose as an 
	* 'IShellUIHelper' if it does in fact implement that interface. Otherwise, a runtime exception will 
	* be thrown */
  public IShellUIHelper (JComObject Obj)
    throws JComException
  { 
    // A failed load throws ClassCastException, which is unchecked, rather than JComException.
    // Trailing underscores mark variants that pass more trailing arguments. AddDesktopComponent
    // takes URL and Type, and each further underscore adds one of Left, Top, Width and Height in
    // that order, so AddDesktopComponent____ passes all six. AddFavorite_ adds Title, AutoScan_
    // adds pvarTargetFrame, AutoCompleteSaveForm_ adds Form, and AutoCompleteAttach_ adds
    // Reserved. Choose the variant by how many arguments are to be sent. ShowBrowserUI returns its
    // result as a JComVariant. Jshdocvw is loaded by the static initializer on first use of the
    // class.
    if (!__JComLoad (Obj))
      throw new ClassCastException ("Object/interface passed does not support \"IShellUIHelper\""); 
  }
    
  /** Loading of the 'IShellUIHelper' interface. Please remember that an object can only pose 
	* as an 'IShellUIHelper' if it does in fact implement that interface. Otherwise, an exceptional 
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
