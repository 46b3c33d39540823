/*
 * Registers the allocation and bunching tool as an OE-type launch-bar feature with a fixed ID,
 * names, tags and description. Opening it first reads the shift state, then logs in to the OE
 * server synchronously, then creates an ABCMainFrame, hands it that shift state and connects it to
 * the server.
 */
package com.rentazo.allocationBunching;

import com.rentazo.fa.applet.AllApplet;
import com.rentazo.fa.applet.GlobalHotKeyHandler;
import com.rentazo.fa.data.oe.OEUserCancelException;
import com.rentazo.fa.data.oe.helpers.OEAuthenticator;
import com.rentazo.fa.view.MainFrame;
import com.rentazo.fa.view.launchbar.MenuFeature;
import com.rentazo.util.Util;

public class AllocateMenuFeature extends MenuFeature
{

  public static String LAYOUT_ID = "AllocationBunching";
  public final static String IMAGE_PREFIX = "abc";

  private static final String SHORT_NAME = "A&B";
  private static final String TOOLTIP = "Allocation\nBunching";

  @Override
  public void initFeature()
  {
    setType(FeatureType.OE);
    setID(35);
    init();
    setSortOrderName("Allocate");
  }

  @Override
  public MainFrame buildFrame()
  {
    // Read before the blocking login, so it reflects the keys held when the feature was launched
    // rather than after the login completes.
    int shiftState = GlobalHotKeyHandler.getShiftState();

    // Login failures are caught inside login, so the frame is built and connects even when login
    // was cancelled or failed.
    login();

    MainFrame frame = new ABCMainFrame();
    frame.setShiftState(shiftState);

    ( (ABCMainFrame) frame).connectToOEServer();

    return frame;
  }

  @Override
  public boolean allowHotKey()
  {
    return true;
  }

  public boolean requiresMktData()
  {
    return false;
  }

  /**
   * Login to the appropriate connection with OE Server.
   */
  private void login()
  {
    // A user cancel is reported through Util, while any other exception is only printed; neither
    // stops buildFrame.
    try
    {
      OEAuthenticator.synchronousLogin(AllApplet.getMainWindowContainer(), 15000);
    }
    catch (OEUserCancelException oeuce)
    {
      Util.reportException(oeuce);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  @Override
  public String getLongName()
  {
    // The long name is the same short label.
    return SHORT_NAME;
  }

  @Override
  public String getShortName()
  {
    return SHORT_NAME;
  }

  @Override
  public String getTooltip()
  {
    return TOOLTIP;
  }

  @Override
  public String getLayoutID()
  {
    return LAYOUT_ID;
  }

  @Override
  public String getImagePrefix()
  {
    return IMAGE_PREFIX;
  }

  @Override
  public String getCompleteDescription()
  {
    return "Bunch and allocate individual trades across accounts by average price or strategy";
  }

  @Override
  public String getTags()
  {
    return "ALLOCATION, BUNCHING, AVERAGE PRICE, POST-TRADE";
  }
}
