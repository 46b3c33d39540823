package com.rentazo.activex.browser;

import ezjcom.JComException;
import ezjcom.JComObject;

/**
* <p> ActiveX Component 'Microsoft Internet Controls' </p>
*/
public class ISearchAssistantOC extends JComObject
{
  //===========================================================================
  // Methods
  //===========================================================================
  /** Member function of 'ISearchAssistantOC' */
  public native void AddNextMenuItem (String bstrText, int nItemID)
    throws JComException;

  /** Member function of 'ISearchAssistantOC' */
  public native void SetDefaultSearchUrl (String bstrUrl)
    throws JComException;

  /** Member function of 'ISearchAssistantOC' */
  public native void NavigateToDefaultSearch ()
    throws JComException;

  /** Member function of 'ISearchAssistantOC' */
  public native boolean IsRestricted (String bstrItemName)
    throws JComException;

  /** Get/Set property for 'ISearchAssistantOC' */
  public native boolean getShellFeaturesEnabled ()
    throws JComException;

  /** Get/Set property for 'ISearchAssistantOC' */
  public native boolean getSearchAssistantDefault ()
    throws JComException;

  /** Get/Set property for 'ISearchAssistantOC' */
  public native ISearches getSearches ()
    throws JComException;

  /** Get/Set property for 'ISearchAssistantOC' */
  public native boolean getInWebFolder ()
    throws JComException;

  /** Member function of 'ISearchAssistantOC' */
  public native void PutProperty (boolean fType, String bstrName, String bstrValue)
    throws JComException;

  /** Member function of 'ISearchAssistantOC' */
  public native String GetProperty (boolean fType, String bstrName)
    throws JComException;

  /** Get/Set property for 'ISearchAssistantOC' */
  public native void setEventHandled (boolean bEventHandled)
    throws JComException;

  /** Member function of 'ISearchAssistantOC' */
  public native void ResetNextMenu ()
    throws JComException;

  /** Member function of 'ISearchAssistantOC' */
  public native void FindOnWeb ()
    throws JComException;

  /** Member function of 'ISearchAssistantOC' */
  public native void FindFilesOrFolders ()
    throws JComException;

  /** Member function of 'ISearchAssistantOC' */
  public native void FindComputer ()
    throws JComException;

  /** Member function of 'ISearchAssistantOC' */
  public native void FindPrinter ()
    throws JComException;

  /** Member function of 'ISearchAssistantOC' */
  public native void FindPeople ()
    throws JComException;

  /** Member function of 'ISearchAssistantOC' */
  public native String GetSearchAssistantURL (boolean bSubtitute, boolean bCustomize)
    throws JComException;

  /** Member function of 'ISearchAssistantOC' */
  public native void NotifySearchSettingsChanged ()
    throws JComException;

  /** Get/Set property for 'ISearchAssistantOC' */
  public native void setASProvider (String bstrProvider)
    throws JComException;

  /** Get/Set property for 'ISearchAssistantOC' */
  public native String getASProvider ()
    throws JComException;

  /** Get/Set property for 'ISearchAssistantOC' */
  public native void setASSetting (int iSetting)
    throws JComException;

  /** Get/Set property for 'ISearchAssistantOC' */
  public native int getASSetting ()
    throws JComException;

  /** Member function of 'ISearchAssistantOC' */
  public native void NETDetectNextNavigate ()
    throws JComException;

  /** Member function of 'ISearchAssistantOC' */
  public native void PutFindText (String bstrText)
    throws JComException;

  /** Get/Set property for 'ISearchAssistantOC' */
  public native int getVersion ()
    throws JComException;

  /** Member function of 'ISearchAssistantOC' */
  public native String EncodeString (String bstrString, String bstrCharset, boolean fEncodeSpaces)
    throws JComException;

  //===========================================================================
  // Constructors
  //===========================================================================
  /** Empty constructor for the 'ISearchAssistantOC' interface. Note that this one does not do anything. You 
  * must call the __JComLoad method to actually load an exact interface. Use this constructor only to 
	* utilize inheritance functionality */
  public ISearchAssistantOC ()
  { /* Empty */ }

  /** Constructor for the 'ISearchAssistantOC' interface. Please remember that an object can only pose as an 
	* 'ISearchAssistantOC' if it does in fact implement that interface. Otherwise, a runtime exception will 
	* be thrown */
  public ISearchAssistantOC (JComObject Obj)
    throws JComException
  { 
    // A missing interface throws ClassCastException, which is unchecked, rather than
    // JComException, so callers that catch only the checked type will not see it.
    // ISearchAssistantOC2 and ISearchAssistantOC3 repeat every method here, but each class extends
    // JComObject directly, so none is a Java subtype of another. To reach the same COM object
    // through a different interface, construct that wrapper with it. getSearches returns an
    // ISearches wrapper. ASProvider and ASSetting are the only properties with both a getter and a
    // setter. setEventHandled has no getter, and getShellFeaturesEnabled,
    // getSearchAssistantDefault, getInWebFolder and getVersion have no setter. The static
    // initializer loads Jshdocvw on first use of the class, and a missing library fails there with
    // UnsatisfiedLinkError.
    if (!__JComLoad (Obj))
      throw new ClassCastException ("Object/interface passed does not support \"ISearchAssistantOC\""); 
  }
    
  /** Loading of the 'ISearchAssistantOC' interface. Please remember that an object can only pose 
	* as an 'ISearchAssistantOC' if it does in fact implement that interface. Otherwise, an exceptional 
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
