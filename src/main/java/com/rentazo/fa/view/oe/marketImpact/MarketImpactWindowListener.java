/*
 * Per-parent-frame callback contract for market impact windows, backed by one static map with at
 * most one listener per frame. Implementers register or unregister through the default methods.
 * The static fire methods look up the frame's listener and forward the event, doing nothing when
 * none is mapped.
 */
package com.rentazo.fa.view.oe.marketImpact;

import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.view.MainFrame;

import java.util.concurrent.ConcurrentHashMap;

public interface MarketImpactWindowListener 
{
  /**
   * Interface fields are implicitly public static final, so this single concurrent map is shared
   * by every implementer and can be read and written from different threads.
   */
  static ConcurrentHashMap<MarketImpactParentFrame, MarketImpactWindowListener> listenerList
    = new ConcurrentHashMap<MarketImpactParentFrame, MarketImpactWindowListener>();

  void parentFrameTitleChanged();
  void saveLayout(String name, SettingsData layout, MarketImpactParentFrame frame);
  void parentFrameClosed(MarketImpactParentFrame frame);
  void parentFrameDocked(MarketImpactParentFrame frame);
  void parentFrameUndocked(MarketImpactParentFrame frame);

  /**
   * Keys on the frame argument rather than on this, and replaces any listener already mapped to
   * that frame.
   */
  default void addMarketImpactWindowListener(MarketImpactParentFrame parentFrame,
      MarketImpactWindowListener listener)
  {
    listenerList.put(parentFrame, listener);
  }
  
  /**
   * Removes whatever listener is mapped to the frame, including one registered by a different
   * instance.
   */
  default void removeMarketImpactWindowListener(MarketImpactParentFrame parentFrame)
  {
    listenerList.remove(parentFrame);
  }

  static void fireParentFrameTitleChanged(MarketImpactParentFrame frame)
  {
    MarketImpactWindowListener listener = listenerList.get(frame);
    if (listener != null)
    {
      listener.parentFrameTitleChanged();
    }
  }

  static void fireSaveLayout(String name, SettingsData layout, MarketImpactParentFrame frame)
  {
    MarketImpactWindowListener listener = listenerList.get(frame);
    if (listener != null)
    {
      listener.saveLayout(name, layout, frame);
    }
  }

  /**
   * Accepts any MainFrame; frames that are not a MarketImpactParentFrame are ignored.
   */
  static void fireParentFrameClosing(MainFrame mainFrame)
  {
    if (mainFrame instanceof MarketImpactParentFrame)
    {
      MarketImpactParentFrame frame = (MarketImpactParentFrame) mainFrame;
      MarketImpactWindowListener listener = listenerList.get(frame);
      if (listener != null)
      {
        listener.parentFrameClosed(frame);
      }
    }
  }

  static void fireParentFrameDocked(MarketImpactParentFrame frame)
  {
    MarketImpactWindowListener listener = listenerList.get(frame);
    if (listener != null)
    {
      listener.parentFrameDocked(frame);
    }
  }

  static void fireParentFrameUndocked(MarketImpactParentFrame frame)
  {
    MarketImpactWindowListener listener = listenerList.get(frame);
    if (listener != null)
    {
      listener.parentFrameUndocked(frame);
    }
  }
}
