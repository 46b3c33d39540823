/*
 * Wraps an OrderMessage so the suspend code can carry per-order hold and release permission flags
 * with it, while other calls forward to the wrapped message.
 */
package com.rentazo.fa.view.tm.menu.suspend;

import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.oe.message.ForwardingOrderMessage;

/** Is used to remember HoldAble/ReleaseAble between methods. <br>
 */
public class SuspendableOrderMessage extends ForwardingOrderMessage
{

  private OrderMessage message;
  private boolean allowedToHold;
  private boolean allowedToRelease;

  public SuspendableOrderMessage(final OrderMessage delegate)
  {
    message = delegate;
    // Both flags start true, so every wrapped order is eligible until a setter turns it off.
    allowedToHold = true;
    allowedToRelease = true;
  }

  public boolean isAllowedToHold()
  {
    return allowedToHold;
  }

  public void setAllowedToHold(final boolean doAllowHold)
  {
    allowedToHold = doAllowHold;
  }

  public boolean isAllowedToRelease()
  {
    return allowedToRelease;
  }

  public void setAllowedToRelease(final boolean doAllowRelease)
  {
    allowedToRelease = doAllowRelease;
  }

  @Override
  public OrderMessage delegate()
  {
    return message;
  }

}
