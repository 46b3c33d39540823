/*
 * Event carrying an arbitrary update object from its source; setUpdate can replace that object
 * after construction.
 */
package com.rentazo.fa.event;

import java.util.EventObject;

public class UpdateReceivedEvent extends EventObject
{
  protected Object update;

  public UpdateReceivedEvent(Object inSource, Object inUpdate)
  {
    super(inSource);
    setUpdate(inUpdate);
  }

  public void setUpdate(Object inUpdate)
  {
    update = inUpdate;
  }

  public Object getUpdate()
  {
    return update;
  }
}
