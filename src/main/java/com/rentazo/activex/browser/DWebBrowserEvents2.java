package com.rentazo.activex.browser;

import ezjcom.JComEventListener;
import ezjcom.JComException;
import ezjcom.JComObject;
import ezjcom.JComVariant;

/**
* <p> ActiveX Component 'Microsoft Internet Controls' </p>
*/        
public abstract class DWebBrowserEvents2 extends JComEventListener
{
  /*------------------------------------------------------------------------
    Pure virtual functions
  */    
  /*
   * Event : "StatusTextChange" 
   */
  public abstract void StatusTextChange (String Text);

  /*
   * Event : "ProgressChange" 
   */
  public abstract void ProgressChange (int Progress, int ProgressMax);

  /*
   * Event : "CommandStateChange" 
   */
  public abstract void CommandStateChange (int Command, boolean Enable);

  /*
   * Event : "DownloadBegin" 
   */
  public abstract void DownloadBegin ();

  /*
   * Event : "DownloadComplete" 
   */
  public abstract void DownloadComplete ();

  /*
   * Event : "TitleChange" 
   */
  public abstract void TitleChange (String Text);

  /*
   * Event : "PropertyChange" 
   */
  public abstract void PropertyChange (String szProperty);

  /*
   * Event : "BeforeNavigate2" 
   */
  public abstract void BeforeNavigate2 (JComObject pDisp, JComVariant URL, JComVariant Flags, JComVariant TargetFrameName, JComVariant PostData, JComVariant Headers, boolean Cancel);

  /*
   * Event : "NewWindow2" 
   */
  public abstract void NewWindow2 (JComObject ppDisp, boolean Cancel);

  /*
   * Event : "NavigateComplete2" 
   */
  public abstract void NavigateComplete2 (JComObject pDisp, JComVariant URL);

  /*
   * Event : "DocumentComplete" 
   */
  public abstract void DocumentComplete (JComObject pDisp, JComVariant URL);

  /*
   * Event : "OnQuit" 
   */
  public abstract void OnQuit ();

  /*
   * Event : "OnVisible" 
   */
  public abstract void OnVisible (boolean Visible);

  /*
   * Event : "OnToolBar" 
   */
  public abstract void OnToolBar (boolean ToolBar);

  /*
   * Event : "OnMenuBar" 
   */
  public abstract void OnMenuBar (boolean MenuBar);

  /*
   * Event : "OnStatusBar" 
   */
  public abstract void OnStatusBar (boolean StatusBar);

  /*
   * Event : "OnFullScreen" 
   */
  public abstract void OnFullScreen (boolean FullScreen);

  /*
   * Event : "OnTheaterMode" 
   */
  public abstract void OnTheaterMode (boolean TheaterMode);

  /*
   * Event : "WindowSetResizable" 
   */
  public abstract void WindowSetResizable (boolean Resizable);

  /*
   * Event : "WindowSetLeft" 
   */
  public abstract void WindowSetLeft (int Left);

  /*
   * Event : "WindowSetTop" 
   */
  public abstract void WindowSetTop (int Top);

  /*
   * Event : "WindowSetWidth" 
   */
  public abstract void WindowSetWidth (int Width);

  /*
   * Event : "WindowSetHeight" 
   */
  public abstract void WindowSetHeight (int Height);

  /*
   * Event : "WindowClosing" 
   */
  public abstract void WindowClosing (boolean IsChildWindow, boolean Cancel);

  /*
   * Event : "ClientToHostWindow" 
   */
  public abstract void ClientToHostWindow (int CX, int CY);

  /*
   * Event : "SetSecureLockIcon" 
   */
  public abstract void SetSecureLockIcon (int SecureLockIcon);

  /*
   * Event : "FileDownload" 
   */
  public abstract void FileDownload (boolean Cancel);

  /*
   * Event : "NavigateError" 
   */
  public abstract void NavigateError (JComObject pDisp, JComVariant URL, JComVariant TargetFrameName, JComVariant StatusCode, boolean Cancel);

  /*
   * Event : "PrintTemplateInstantiation" 
   */
  public abstract void PrintTemplateInstantiation (JComObject pDisp);

  /*
   * Event : "PrintTemplateTeardown" 
   */
  public abstract void PrintTemplateTeardown (JComObject pDisp);

  /*
   * Event : "UpdatePageStatus" 
   */
  public abstract void UpdatePageStatus (JComObject pDisp, JComVariant nPage, JComVariant fDone);

  /*
   * Event : "PrivacyImpactedStateChange" 
   */
  public abstract void PrivacyImpactedStateChange (boolean bImpacted);


  /*------------------------------------------------------------------------
    Constructors
  */    
  public DWebBrowserEvents2 () 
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
