/*
 * A harness actor that waits for the account list, then drives a writer and a portfolio service
 * reader for those accounts. `main` logs in to the market and OE servers, creates the controller
 * and asks Accounts to send it the accounts. Both child actors are created in the constructor, so
 * they exist before any message arrives. Only the first non-empty CompleteOEMessageAccounts is
 * acted on, because `isAccountsReceived` blocks the rest.
 */
package com.rentazo.fa.data.tm.debug;

import akka.actor.ActorRef;
import akka.actor.Props;
import akka.actor.UntypedAbstractActor;

import com.rentazo.fa.data.tm.TMSystem;
import com.rentazo.fa.data.tm.account.Account;
import com.rentazo.fa.data.tm.account.Accounts;
import com.rentazo.fa.data.tm.account.OEAccountCollectionActor;
import com.rentazo.fa.data.tm.actor.PathId;
import com.rentazo.fa.data.tm.actor.message.ActorInfo;
import com.rentazo.fa.data.tm.actor.message.ActorMessage;
import com.rentazo.fa.data.tm.service.ServiceDomain;
import com.rentazo.fa.data.tm.service.portfolio.PortfolioQueryRequest;
import com.rentazo.fa.data.tm.support.PServiceReader;
import com.rentazo.fa.data.tm.support.PWriter;

import java.util.List;
import java.util.stream.Collectors;

public class PServiceController extends UntypedAbstractActor {

    public static final int MAX_DELTA_TIME = 1000;

    private final ActorRef writerRef;
    private final ActorRef readerRef;
    /**
     * Set only after a non-empty account batch has been handled; it never resets.
     */
    private boolean isAccountsReceived = false;

    public PServiceController() {
        writerRef = getContext().actorOf(Props.create(PWriter.class), PathId.fromClass(PWriter.class).toAkkaUniqueId());
        readerRef = getContext().actorOf(Props.create(PServiceReader.class, ServiceDomain.PORTFOLIO), PathId.fromClass(PServiceReader.class).toAkkaUniqueId());
    }

    @Override
    public void onReceive(final Object message) throws Exception
    {
        if (message instanceof OEAccountCollectionActor.CompleteOEMessageAccounts) {

            if (isAccountsReceived) {
                return;
            }

            OEAccountCollectionActor.CompleteOEMessageAccounts accountsComplete = (OEAccountCollectionActor.CompleteOEMessageAccounts) message;
            // An empty batch returns before the flag is set, so a later non-empty batch can still
            // start the work.
            if (accountsComplete.isEmpty()) {
                return;
            }
            isAccountsReceived = true;

            // Each account message is converted to its account number; these numbers define the
            // portfolio query.
            List<Integer> accounts = accountsComplete.stream()
                    .map(Account::fromOrderMessage)
                    .map(a -> a.getAccountNumber())
                    .collect(Collectors.toList());

            // `forward` keeps the original sender of the account message. The writer then receives
            // a file-open instruction and an integer, in that order.
            writerRef.forward(message, getContext());
            writerRef.tell(ActorMessage.obtain(ActorInfo.FILE_OPEN, "/projects/Symbol Lists/nsdq_import_bm3.csv"), null);
            writerRef.tell(50, null);

            PortfolioQueryRequest portfolioRequest = PortfolioQueryRequest.builder().accountNumbers(accounts).build();

            // The query request is sent before the subscribe instruction and the integer, the same
            // order that PTester.TestActor uses with PTester.
            readerRef.tell(portfolioRequest, ActorRef.noSender());
            readerRef.tell(ActorInfo.QUERY_SUBSCRIBE, ActorRef.noSender());
            readerRef.tell(25, ActorRef.noSender());
        }
    }

    public static void main(String[] args) {
        MarketLogin.loginOrElse(args, MarketLogin.SAVBETA);
        OELogin.loginOrElse(args, OELogin.SAVOEDEV);

        ActorRef controller = TMSystem.system().actorOf(Props.create(PServiceController.class), PathId.fromClass(PServiceController.class).toAkkaUniqueId());
        Accounts.sendAccountsTo(controller);
    }
}
