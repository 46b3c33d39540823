package com.rentazo.fa.view.autoborrow;

import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageAutoBorrow;

/**
 * Callbacks for one auto-borrow locate request, from sending it through to its outcome. Each call
 * carries the request and the caller's rfqId object.
 */
public interface AutoBorrowStateObserver
{
   // action packet has been sent, and is waiting for something to happen
   public void onNewLocateSend(OEMessageAutoBorrow request, Object rfqId);

   // locate cancel sent
   public void onCancelSend(OEMessageAutoBorrow request, Object rfqId);

   public void onFullApprove(OEMessageAutoBorrow request, OEMessageAutoBorrow response, Object rfqId);

   public void onPartialApprove(OEMessageAutoBorrow request, OEMessageAutoBorrow response, Object rfqId);

   public void onRejected(OEMessageAutoBorrow request, OEMessageAutoBorrow response, Object rfqId);

   public void onError(OEMessageAutoBorrow request, OEMessageAutoBorrow response, Object rfqId);

   public void onMissingFieldError(OEMessageAutoBorrow request, OEMessageAutoBorrow response, Object rfqId);

   public void onUndeliverableError(OEMessageAutoBorrow request, OEMessageAutoBorrow response, Object rfqId);

   /**
    * Service and router errors pass a plain OEMessage response, not an OEMessageAutoBorrow.
    */
   public void onServiceError(OEMessageAutoBorrow request, OEMessage response, Object rfqId);

   public void onRouterError(OEMessageAutoBorrow request, OEMessage response, Object rfqId);

   /**
    * Validation errors come with message text only and no request.
    */
   public void onValidateError(String msg, Object rfqId);

   public void onShutdown(OEMessageAutoBorrow request, Object rfqId);

   // simulate a service response and make the data available
   public void onFullApproveTest(OEMessageAutoBorrow request, OEMessageAutoBorrow response, Object rfqId);

   // shows an HTML message in place of the current one
   public void logMessage(String htmlMessage, Object rfqId);

}
