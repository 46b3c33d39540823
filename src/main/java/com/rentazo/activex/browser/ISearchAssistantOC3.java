package com.rentazo.activex.browser;

import ezjcom.JComException;
import ezjcom.JComObject;

/**
* <p> ActiveX Component 'Microsoft Internet Controls' </p>
*/
public class ISearchAssistantOC3 extends JComObject
{
  //===========================================================================
  // Methods
  //===========================================================================
  /** Member function of 'ISearchAssistantOC3' */
  public native void AddNextMenuItem (String bstrText, int nItemID)
    throws JComException;

  /** Member function of 'ISearchAssistantOC3' */
  public native void SetDefaultSearchUrl (String bstrUrl)
    throws JComException;

  /** Member function of 'ISearchAssistantOC3' */
  public native void NavigateToDefaultSearch ()
    throws JComException;

  /** Member function of 'ISearchAssistantOC3' */
  public native boolean IsRestricted (String bstrItemName)
    throws JComException;

  /** Get/Set property for 'ISearchAssistantOC3' */
  public native boolean getShellFeaturesEnabled ()
    throws JComException;

  /** Get/Set property for 'ISearchAssistantOC3' */
  public native boolean getSearchAssistantDefault ()
    throws JComException;

  /** Get/Set property for 'ISearchAssistantOC3' */
  public native ISearches getSearches ()
    throws JComException;

  /** Get/Set property for 'ISearchAssistantOC3' */
  public native boolean getInWebFolder ()
    throws JComException;

  /** Member function of 'ISearchAssistantOC3' */
  public native void PutProperty (boolean fType, String bstrName, String bstrValue)
    throws JComException;

  /** Member function of 'ISearchAssistantOC3' */
  public native String GetProperty (boolean fType, String bstrName)
    throws JComException;

  /** Get/Set property for 'ISearchAssistantOC3' */
  public native void setEventHandled (boolean bEventHandled)
    throws JComException;

  /** Member function of 'ISearchAssistantOC3' */
  public native void ResetNextMenu ()
    throws JComException;

  /** Member function of 'ISearchAssistantOC3' */
  public native void FindOnWeb ()
    throws JComException;

  /** Member function of 'ISearchAssistantOC3' */
  public native void FindFilesOrFolders ()
    throws JComException;

  /** Member function of 'ISearchAssistantOC3' */
  public native void FindComputer ()
    throws JComException;

  /** Member function of 'ISearchAssistantOC3' */
  public native void FindPrinter ()
    throws JComException;

  /** Member function of 'ISearchAssistantOC3' */
  public native void FindPeople ()
    throws JComException;

  /** Member function of 'ISearchAssistantOC3' */
  public native String GetSearchAssistantURL (boolean bSubtitute, boolean bCustomize)
    throws JComException;

  /** Member function of 'ISearchAssistantOC3' */
  public native void NotifySearchSettingsChanged ()
    throws JComException;

  /** Get/Set property for 'ISearchAssistantOC3' */
  public native void setASProvider (String bstrProvider)
    throws JComException;

  /** Get/Set property for 'ISearchAssistantOC3' */
  public native String getASProvider ()
    throws JComException;

  /** Get/Set property for 'ISearchAssistantOC3' */
  public native void setASSetting (int iSetting)
    throws JComException;

  /** Get/Set property for 'ISearchAssistantOC3' */
  public native int getASSetting ()
    throws JComException;

  /** Member function of 'ISearchAssistantOC3' */
  public native void NETDetectNextNavigate ()
    throws JComException;

  /** Member function of 'ISearchAssistantOC3' */
  public native void PutFindText (String bstrText)
    throws JComException;

  /** Get/Set property for 'ISearchAssistantOC3' */
  public native int getVersion ()
    throws JComException;

  /** Member function of 'ISearchAssistantOC3' */
  public native String EncodeString (String bstrString, String bstrCharset, boolean fEncodeSpaces)
    throws JComException;

  /** Get/Set property for 'ISearchAssistantOC3' */
  public native boolean getShowFindPrinter ()
    throws JComException;

  /** Get/Set property for 'ISearchAssistantOC3' */
  public native boolean getSearchCompanionAvailable ()
    throws JComException;

  /** Get/Set property for 'ISearchAssistantOC3' */
  public native void setUseSearchCompanion (boolean bUseSearchCompanion)
    throws JComException;

  /** Get/Set property for 'ISearchAssistantOC3' */
  public native boolean getUseSearchCompanion ()
    throws JComException;

  //===========================================================================
  // Constructors
  //===========================================================================
  /** Empty constructor for the 'ISearchAssistantOC3' interface. Note that this one does not do anything. You 
  * must call the __JComLoad method to actually load an exact interface. Use this constructor only to 
	* utilize inheritance functionality */
  public ISearchAssistantOC3 ()
  { /* Empty */ }

  /** Constructor for the 'ISearchAssistantOC3' interface. Please remember that an object can only pose as an 
	* 'ISearchAssistantOC3' if it does in fact implement that interface. Otherwise, a runtime exception will 
	* be thrown */
  public ISearchAssistantOC3 (JComObject Obj)
    throws JComException
  { 
    // A failed load throws ClassCastException, which is unchecked, rather than JComException. This
    // wrapper carries every method of ISearchAssistantOC2 plus getSearchCompanionAvailable and the
    // UseSearchCompanion getter and setter. Like the other two, it extends JComObject directly, so
    // it cannot be passed where ISearchAssistantOC or ISearchAssistantOC2 is expected; build those
    // wrappers from the same object instead. An object that does not support ISearchAssistantOC3
    // fails here even if the older wrappers load on it. getSearchCompanionAvailable is read-only
    // and separate from UseSearchCompanion, which is the property that can be set. ASProvider and
    // ASSetting also have both accessors, while setEventHandled has no getter. Jshdocvw is loaded
    // by the static initializer on first use, and a missing library fails there with
    // UnsatisfiedLinkError.
    if (!__JComLoad (Obj))
      throw new ClassCastException ("Object/interface passed does not support \"ISearchAssistantOC3\""); 
  }
    
  /** Loading of the 'ISearchAssistantOC3' interface. Please remember that an object can only pose 
	* as an 'ISearchAssistantOC3' if it does in fact implement that interface. Otherwise, an exceptional 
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
