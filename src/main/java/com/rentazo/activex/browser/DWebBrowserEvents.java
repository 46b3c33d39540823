package com.rentazo.activex.browser;

import ezjcom.JComEventListener;
import ezjcom.JComException;
import ezjcom.JComVariant;

/**
* <p> ActiveX Component 'Microsoft Internet Controls' </p>
*/        
public abstract class DWebBrowserEvents extends JComEventListener
{
  /*------------------------------------------------------------------------
    Pure virtual functions
  */    
  /*
   * Event : "BeforeNavigate" 
   */
  public abstract void BeforeNavigate (String URL, int Flags, String TargetFrameName, JComVariant PostData, String Headers, boolean Cancel);

  /*
   * Event : "NavigateComplete" 
   */
  public abstract void NavigateComplete (String URL);

  /*
   * Event : "StatusTextChange" 
   */
  public abstract void StatusTextChange (String Text);

  /*
   * Event : "ProgressChange" 
   */
  public abstract void ProgressChange (int Progress, int ProgressMax);

  /*
   * Event : "DownloadComplete" 
   */
  public abstract void DownloadComplete ();

  /*
   * Event : "CommandStateChange" 
   */
  public abstract void CommandStateChange (int Command, boolean Enable);

  /*
   * Event : "DownloadBegin" 
   */
  public abstract void DownloadBegin ();

  /*
   * Event : "NewWindow" 
   */
  public abstract void NewWindow (String URL, int Flags, String TargetFrameName, JComVariant PostData, String Headers, boolean Processed);

  /*
   * Event : "TitleChange" 
   */
  public abstract void TitleChange (String Text);

  /*
   * Event : "FrameBeforeNavigate" 
   */
  public abstract void FrameBeforeNavigate (String URL, int Flags, String TargetFrameName, JComVariant PostData, String Headers, boolean Cancel);

  /*
   * Event : "FrameNavigateComplete" 
   */
  public abstract void FrameNavigateComplete (String URL);

  /*
   * Event : "FrameNewWindow" 
   */
  public abstract void FrameNewWindow (String URL, int Flags, String TargetFrameName, JComVariant PostData, String Headers, boolean Processed);

  /*
   * Event : "Quit" 
   */
  public abstract void Quit (boolean Cancel);

  /*
   * Event : "WindowMove" 
   */
  public abstract void WindowMove ();

  /*
   * Event : "WindowResize" 
   */
  public abstract void WindowResize ();

  /*
   * Event : "WindowActivate" 
   */
  public abstract void WindowActivate ();

  /*
   * Event : "PropertyChange" 
   */
  public abstract void PropertyChange (String Property);

  
  /*------------------------------------------------------------------------
    Constructors
  */    
  public DWebBrowserEvents ()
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
