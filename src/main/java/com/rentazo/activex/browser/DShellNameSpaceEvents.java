package com.rentazo.activex.browser;

import ezjcom.JComEventListener;
import ezjcom.JComException;

/**
* <p> ActiveX Component 'Microsoft Internet Controls' </p>
*/        
public abstract class DShellNameSpaceEvents extends JComEventListener
{
  /*------------------------------------------------------------------------
    Pure virtual functions
  */    
  /*
   * Event : "FavoritesSelectionChange" 
   */
  public abstract void FavoritesSelectionChange (int cItems, int hItem, String strName, String strUrl, int cVisits, String strDate, int fAvailableOffline);

  /*
   * Event : "SelectionChange" 
   */
  public abstract void SelectionChange ();

  /*
   * Event : "DoubleClick" 
   */
  public abstract void DoubleClick ();

  /*
   * Event : "Initialized" 
   */
  public abstract void Initialized ();


  /*------------------------------------------------------------------------
    Constructors
  */    
  public DShellNameSpaceEvents ()
    throws JComException
  { __JComEventListenerInit (); }


  /*------------------------------------------------------------------------
    Private members
  */    
  private native boolean __JComEventListenerInit ()
    throws JComException;


  /*------------------------------------------------------------------------
    Static initializers
  */    
  static
  {
    // Load corresponding DLL
    System.loadLibrary ("Jshdocvw");
  }
}
