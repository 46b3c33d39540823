package com.rentazo.fa.view.tm.banner.event;

import com.rentazo.fa.data.tm.TMView;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.tm.SupervisorView;
import com.rentazo.fa.view.tm.TMViews;
import com.rentazo.fa.view.tm.TradeManagerView;
import com.rentazo.fa.view.tm.banner.TMBanneredPanel;
import com.rentazo.fa.view.tm.container.TMPanel;
import com.rentazo.fa.view.tm.table.TMTable;

import java.awt.Component;

/**
 * Base for events routed to banners. Subclasses may override isMatchingViewEvent to change which
 * components receive an event.
 */
public abstract class BannerEvent
{
  final Object source;

  /***************************************************************************
   * Create a new BannerEvent using the supplied source associated with this event.
   *
   * @param source - the object associated with this event.
   **************************************************************************/
  public BannerEvent(Object source)
  {
    super();
    this.source = source;
  }

  /***************************************************************************
   * Get the source object associated with this BannerEvent.
   *
   * @return the object associated with this event
   **************************************************************************/
  public Object getSource()
  {
    return source;
  }

  /***************************************************************************
   * Compare the destinationComponent with the source of the message to determine if this is a matching view event. TM
   * Banner events are not propagated to all views, they are sent based on the source of the event and the views are
   * filtered based on their view type.
   *
   * @param destinationComponent - UIComponent to determine the view type against.
   *
   * @return <code>true</code> if the view type matches the source type for the event.
   *
   * @throws IllegalArgumentException
   *         IllegalArgumentException
   **************************************************************************/
  public boolean isMatchingViewEvent(Component destinationComponent) throws IllegalArgumentException
  {
    // A table source matches only when the table is an order view and the destination is a
    // TMBanneredPanel whose direct parent is an order-view TMPanel.
    if (source instanceof TMTable)
    {
      TMTable tmTable = (TMTable) source;

      if (TMView.isOrderView(tmTable.getViewType()) && destinationComponent instanceof TMBanneredPanel)
      {
        TMBanneredPanel bannerPanel = (TMBanneredPanel) destinationComponent;

        Component parent = bannerPanel.getParent();

        if (parent instanceof TMPanel)
        {
          TMPanel parentPanel = (TMPanel) parent;

          if (TMView.isOrderView(parentPanel.getViewType()))
          {
            return true;
          }
        }
      }

      return false;
    }
    else if (source instanceof TradeManagerView || source instanceof SupervisorView)
    {
      boolean retval = false;

      View view = TMViews.getParentView(destinationComponent);

      // A destination with no parent view matches only if it is itself a banner panel.
      if (view == null)
      {
        retval = destinationComponent instanceof TMBanneredPanel;
      }
      else
      {
        // Otherwise the destination must sit under the very view that sent the event.
        retval = view.equals(source);
      }

      return retval;
    }

    // Any other source type never matches.
    return false;
  }
}
