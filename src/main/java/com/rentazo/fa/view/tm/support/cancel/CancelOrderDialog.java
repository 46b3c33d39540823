/*
 * Dialog subclass of NDialog whose constructor passes the parent frame and the flag true up to
 * NDialog.
 */
package com.rentazo.fa.view.tm.support.cancel;

import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.view.NDialog;

import java.awt.Frame;

public class CancelOrderDialog extends NDialog
{
   public CancelOrderDialog(Frame parentFrame,
                            Iterable<OrderMessage> cancellableOrderMessages)
   {
      super(parentFrame, true);
   }
}
