package com.rentazo.activex.browser;

import ezjcom.JComEventListener;
import ezjcom.JComException;

/**
* <p> ActiveX Component 'Microsoft Internet Controls' </p>
*/        
public abstract class DShellWindowsEvents extends JComEventListener
{
  /*------------------------------------------------------------------------
    Pure virtual functions
  */    
  /*
   * Event : "WindowRegistered" 
   */
  public abstract void WindowRegistered (int lCookie);

  /*
   * Event : "WindowRevoked" 
   */
  public abstract void WindowRevoked (int lCookie);

  
  /*------------------------------------------------------------------------
    Constructors
  */    
  public DShellWindowsEvents () 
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
