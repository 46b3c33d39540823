/*
 * Bridges a pending-order service channel to an AlgoParentOrderListener. The actor creates a child
 * PendingChannel, forwards it any query request it receives, and subscribes once both a request
 * and a subscribe or timer trigger have arrived. Incoming ServiceMessages are split into order
 * messages, and MLS orders among them become add, update or delete calls on the listener. While
 * subscribed, a self-sent "timer.expired" message reschedules itself at a randomised interval
 * built from the Integer base time. A nested test actor and main log in, wait for a non-empty
 * account set, then start a reader whose listener prints each order.
 */
package com.rentazo.fa.view.oe.mls;

import akka.actor.ActorRef;
import akka.actor.Cancellable;
import akka.actor.Props;
import akka.actor.UntypedAbstractActor;

import com.rentazo.fa.data.common.Log;
import com.rentazo.fa.data.oe.OEAccountCollection;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.tm.TMSystem;
import com.rentazo.fa.data.tm.account.OEAccountCollectionActor;
import com.rentazo.fa.data.tm.actor.PathId;
import com.rentazo.fa.data.tm.actor.message.ActorInfo;
import com.rentazo.fa.data.tm.debug.MarketLogin;
import com.rentazo.fa.data.tm.debug.OELogin;
import com.rentazo.fa.data.tm.query.AbstractQueryRequest;
import com.rentazo.fa.data.tm.query.QueryRequests;
import com.rentazo.fa.data.tm.service.ServiceDomain;
import com.rentazo.fa.data.tm.service.ServiceInstruction;
import com.rentazo.fa.data.tm.service.ServiceMessage;
import com.rentazo.fa.data.tm.service.channel.PendingChannel;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import scala.concurrent.duration.Duration;
import scala.concurrent.duration.FiniteDuration;

public class MLSLegOrderPendingReader extends UntypedAbstractActor
{
  private final AlgoParentOrderListener listener;
  private final ActorRef pStreamRef;

  /**
   * Stays null until a request arrives; while null, subscribe() returns early, so no subscription
   * can happen.
   */
  private AbstractQueryRequest queryRequest = null;

  /**
   * Base timer interval in milliseconds; zero or less stops any timer from being scheduled,
   * although subscribing is still attempted.
   */
  private int baseTime = 0;
  /**
   * Exclusive bound of the random delta, so nextInt adds 0 to 499 ms.
   */
  private final int maxDeltaTime = 500;

  private boolean isSubscribed = false;

  private Cancellable cancellable;

  private final SecureRandom secureRandom = new SecureRandom();

  private final List<String> orderIDs = new ArrayList<>();

  public MLSLegOrderPendingReader(AlgoParentOrderListener listener)
  {
    this.listener = listener;

    // Created as a child of this actor, so Akka stops the channel when this reader stops.
    pStreamRef = getContext().actorOf(
      Props.create(PendingChannel.class),
      PathId.fromClass(PendingChannel.class).withEnum(ServiceDomain.PENDING).with(getClass().getSimpleName()).toAkkaUniqueId());

    // Registers this actor with the channel, which is where the ServiceMessages handled below come
    // from.
    pStreamRef.tell(ActorInfo.LISTENER_ADD, getSelf());
  }

  @Override
  public void onReceive(Object message) throws Exception
  {
    if (message.equals(ActorInfo.QUERY_SUBSCRIBE))
    {
      startTimer();
    }
    else if (message.equals(ActorInfo.QUERY_UNSUBSCRIBE))
    {
      unsubscribe();
    }
    else if (message instanceof AbstractQueryRequest)
    {
      // A later request replaces the stored one and is forwarded to the channel again.
      queryRequest = (AbstractQueryRequest) message;

      pStreamRef.tell(queryRequest, getSelf());
    }
    else if (message instanceof ServiceMessage)
    {
      handleMessages((ServiceMessage) message);
    }
    else if (message.equals("timer.expired"))
    {
      // An expiry that arrives after unsubscribing is dropped, which ends the timer chain.
      if (isSubscribed)
      {
        startTimer();
      }
    }
    else if (message instanceof Integer)
    {
      // Sets the base interval and tries to start the timer at once; with no request yet, this
      // does nothing.
      baseTime = (int) message;

      startTimer();
    }
    else
    {
      Log.err(this, "Unknown message: [%s] %s", message.getClass().getSimpleName(), message.toString());
    }
  }

  private void handleMessage(ServiceInstruction instruction, OrderMessage orderMessage)
  {
    // Non-MLS orders never reach the listener.
    if (!orderMessage.isMLS())
    {
      return;
    }

    String id = orderMessage.getString(17);

    // A missing id is only logged; the order is still dispatched.
    if (id == null)
    {
      Log.err(this, "Expecting szOE_ORDER_ID_CLIENT in pending message");
    }

    switch (instruction)
    {
      case ADD:
        // A non-pending order in an ADD is ignored.
        if (orderMessage.isPending())
        {
          listener.addParentOrder(orderMessage);
        }
        break;
      case UPDATE:
        // An UPDATE for an order that is no longer pending is reported as a delete, so the
        // listener drops it.
        if (orderMessage.isPending())
        {
          listener.updateParentOrder(orderMessage);
        }
        else
        {
          listener.deleteParentOrder(orderMessage);
        }
        break;
      case DELETE:
        // Deletes are forwarded whether or not the order is pending.
        listener.deleteParentOrder(orderMessage);
        break;
      default:
        // Ignore
        break;
    }
  }

  private void handleMessages(ServiceMessage serviceMessage)
  {
    ServiceInstruction instruction = serviceMessage.getServiceInstruction();

    // Every order in one service message shares that message's instruction.
    for (OrderMessage orderMessage : serviceMessage)
    {
      handleMessage(instruction, orderMessage);
    }
  }

  private void startTimer()
  {
    Log.oe(this, "startTimer()");

    // Subscribes first, so either QUERY_SUBSCRIBE or an Integer can trigger the subscription.
    subscribe();

    if (this.baseTime <= 0)
    {
      return;
    }

    if (!isSubscribed)
    {
      return;
    }

    // Base interval plus a random delta, with extra delay while few orders are known
    int t = this.baseTime;
    // Example: a base of 500, a random 123 and fewer than 10 known orders give 500 + 123 + 500 =
    // 1123 ms.
    t += this.secureRandom.nextInt(this.maxDeltaTime);

    if (this.orderIDs.size() < 10)
    {
      t += 500;
    }

    FiniteDuration duration = Duration.create(t, TimeUnit.MILLISECONDS);

    // Cancelling the previous schedule keeps at most one expiry pending when startTimer runs
    // again.
    if (this.cancellable != null)
    {
      this.cancellable.cancel();
    }

    this.cancellable = getContext().system().scheduler().scheduleOnce(duration, getSelf(), "timer.expired", getContext().dispatcher(), getSelf());
  }

  private void subscribe()
  {
    // Repeated calls send nothing more to the channel.
    if (isSubscribed)
    {
      return;
    }

    if (queryRequest == null)
    {
      return;
    }

    Log.oe(this, "subscribed");

    isSubscribed = true;

    pStreamRef.tell(ActorInfo.QUERY_SUBSCRIBE, getSelf());
  }

  private void unsubscribe()
  {
    if (!isSubscribed)
    {
      return;
    }

    Log.oe(this, "unsubscribed");

    isSubscribed = false;

    pStreamRef.tell(ActorInfo.QUERY_UNSUBSCRIBE, getSelf());
  }

  @Override
  public void postStop() throws Exception
  {
    // Stops a scheduled expiry from targeting this actor after it has stopped.
    if (this.cancellable != null)
    {
      if (!this.cancellable.isCancelled())
      {
        this.cancellable.cancel();
      }
    }
  }

  static class TestActor extends UntypedAbstractActor
  {
    /**
     * The reader is created once per TestActor, from the first non-empty complete account set.
     */
    private boolean isAccountsReceived = false;

    private final ServiceDomain serviceDomain;

    public TestActor(ServiceDomain serviceDomain)
    {
      this.serviceDomain = serviceDomain;

      // Routes account-collection events to this actor as messages.
      OEAccountCollection.OEAccountCollectionListener collectionListener = OEAccountCollectionActor.createOEAccountCollectionListener(getSelf());

      OEAccountCollection accountCollection = OEServerConnection.getAccountCollection();
      accountCollection.addOEAccountCollectionListener(collectionListener);
    }

    @Override
    public void onReceive(Object message) throws Exception
    {
      if (message instanceof OEAccountCollectionActor.CompleteOEMessageAccounts)
      {
        if (isAccountsReceived)
        {
          return;
        }

        OEAccountCollectionActor.CompleteOEMessageAccounts accountsComplete = (OEAccountCollectionActor.CompleteOEMessageAccounts) message;

        if (accountsComplete.isEmpty())
        {
          return;
        }

        isAccountsReceived = true;

        // Each callback prints the order with toString(2).
        ActorRef readerRef = TMSystem.system().actorOf(
          Props.create(
            MLSLegOrderPendingReader.class,
            new AlgoParentOrderListener()
            {
              @Override
              public void addParentOrder(OrderMessage msg)
              {
                System.out.println(msg.toString(2));
              }

              @Override
              public void updateParentOrder(OrderMessage msg)
              {
                System.out.println(msg.toString(2));
              }

              @Override
              public void deleteParentOrder(OrderMessage msg)
              {
                System.out.println(msg.toString(2));
              }
            }),
          PathId.fromClass(MLSLegOrderPendingReader.class).toAkkaUniqueId());

        AbstractQueryRequest request = QueryRequests.defaultRequestFor(serviceDomain, accountsComplete.getAccountNumbers());

        // Akka keeps order between one sender and one receiver, so the base time is set, then the
        // request is stored and forwarded, then the subscribe message subscribes and schedules the
        // first timer.
        readerRef.tell(500, getSelf());
        readerRef.tell(request, getSelf());
        readerRef.tell(ActorInfo.QUERY_SUBSCRIBE, getSelf());
      }
      else
      {
        // Any other message is only printed.
        System.out.println(message.toString());
      }
    }
  }

  public static void main(String[] args)
  {
    // Both logins come before the test actor is created, because its constructor reads the OE
    // account collection.
    MarketLogin.loginOrElse(args, MarketLogin.SAVBETA);
    OELogin.loginOrElse(args, OELogin.SAVOEDEV);

    TMSystem.system().actorOf(Props.create(TestActor.class, ServiceDomain.PENDING));
  }
}
