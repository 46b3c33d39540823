/*
 * Drives a timed load of generated orders into an order-entry connection from inside an actor.
 * Orders flow only after three inputs have all arrived: a LoadSymbols plan that requests symbol
 * subscriptions, the complete account list, and the order-entry logon notice. Once every requested
 * symbol has come back as a SymbolGroup, sendOrdersIfReady sends one batch, then a one-shot timer
 * message re-enters the same check for the next batch until totalSize orders are sent. The
 * ServiceDomain value picks between the two message shapes built by sendTarget and sendPending,
 * and a new ServiceDomain message restarts the cycle at once.
 */
package com.rentazo.fa.data.tm.support;

import akka.actor.ActorRef;
import akka.actor.Cancellable;
import akka.actor.Props;
import akka.actor.UntypedAbstractActor;
import akka.japi.Creator;

import com.google.common.base.Splitter;
import com.google.common.collect.ForwardingList;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.ImmutableOrderMessage;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.oe.TradeType;
import com.rentazo.fa.data.tm.TMSystem;
import com.rentazo.fa.data.tm.account.Account;
import com.rentazo.fa.data.tm.account.AccountField;
import com.rentazo.fa.data.tm.account.AccountService;
import com.rentazo.fa.data.tm.actor.PathId;
import com.rentazo.fa.data.tm.actor.message.ActorInfo;
import com.rentazo.fa.data.tm.calculator.Calculators;
import com.rentazo.fa.data.tm.common.SendFields;
import com.rentazo.fa.data.tm.debug.Login;
import com.rentazo.fa.data.tm.debug.MarketLogin;
import com.rentazo.fa.data.tm.debug.OELogin;
import com.rentazo.fa.data.tm.service.ServiceDomain;
import com.rentazo.fa.data.tm.symbol.CompleteSymbolKey;
import com.rentazo.fa.data.tm.symbol.RequestSymbolKey;
import com.rentazo.fa.data.tm.symbol.SymbolGroup;
import com.rentazo.fa.data.tm.symbol.request.RequestSymbols;
import com.rentazo.fa.data.tm.symbol.util.SubscribeSymbols;
import com.rentazo.util.Util;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import scala.concurrent.duration.FiniteDuration;

public class PWriter extends UntypedAbstractActor {
    /**
     * Self-addressed by startTimer; onReceive matches it with equals, so any equal String sent by
     * another actor also ends the current wait.
     */
    public static final String TIMER_EXPIRED = "timer.expired";
    private static final Splitter SPLITTER = Splitter.on(',');
    private final Random random = new Random();
    /**
     * Keys still waiting for their SymbolGroup; a key moves from here into completedSymbols when
     * its group arrives.
     */
    private final Set<RequestSymbolKey> requestedSymbols = new HashSet<>();
    /**
     * Pool that order symbols are drawn from, indexed either at random or round-robin in
     * sendOrderMessages.
     */
    private final List<CompleteSymbolKey> completedSymbols = new ArrayList<>();
    private AccountService.CompleteAccounts completeAccounts = AccountService.CompleteAccounts.empty();
    /**
     * Account numbers orders are drawn from; a number appears once per predicate it matches, so it
     * can be weighted.
     */
    private int[] accountNumbers = new int[0];
    private String[] destinations = new String[0];
    private ServiceDomain serviceDomain;
    private LoadSymbols loadSymbols = LoadSymbols.builder().build();
    private boolean isLogonDone = false;
    /**
     * True from the moment a batch is sent until the timer fires, which keeps the other triggers
     * in onReceive from sending extra batches.
     */
    private boolean isStarted = false;
    /**
     * Running count across all batches; also sets the round-robin start index.
     */
    private int totalSent = 0;
    private Cancellable cancellable;

    PWriter(ServiceDomain serviceDomain) {
        this.serviceDomain = serviceDomain;
    }

    @Override
    public void postStop() throws Exception {
        // Stops a timer message from arriving after the actor is gone, then releases the symbol
        // subscriptions.
        if (cancellable != null && !cancellable.isCancelled()) cancellable.cancel();
        unsubscribeSymbols();
    }

    @Override
    public void onReceive(Object message) throws Exception {
        if (message instanceof LoadSymbols) {
            loadSymbols((LoadSymbols) message);
        } else if (message instanceof AccountService.CompleteAccounts) {
            completeAccounts = (AccountService.CompleteAccounts) message;
            // Accounts are filtered with the plan held at this moment, so a LoadSymbols that
            // arrives later does not re-filter them. For example, predicates A and B both matching
            // account 7 give [7, 7], doubling its chance in nextAccount.
            if (!loadSymbols.accountPredicates.isEmpty())
                accountNumbers = loadSymbols.accountPredicates.stream().flatMap(p -> completeAccounts.stream().filter(p)).mapToInt(a -> a.getAccountNumber()).toArray();
            else
                accountNumbers = completeAccounts.stream().mapToInt(a -> a.getAccountNumber()).toArray();
            sendOrdersIfReady();
        } else if (message instanceof ServiceDomain) {
            serviceDomain = (ServiceDomain) message;
            // Cancels the pending timer and clears isStarted so a new batch can start.
            if (cancellable != null && !cancellable.isCancelled()) cancellable.cancel();
            isStarted = false;
            sendOrdersIfReady();
        } else if (message.equals(TIMER_EXPIRED)) {
            isStarted = false;
            sendOrdersIfReady();
        } else if (message instanceof SymbolGroup) {
            boolean isNewGroup = symbolGroup((SymbolGroup) message);
            if (isNewGroup) sendOrdersIfReady();
        } else if (message.equals(ActorInfo.OE_LOGON_DONE)) {
            isLogonDone = true;
            sendOrdersIfReady();
        } else {
            unhandled(message);
        }
    }

    /**
     * Returns true only when the group answers a key that was still pending, so a repeat group for
     * a completed key adds nothing and triggers no batch. Groups arriving before any LoadSymbols
     * are ignored.
     */
    private boolean symbolGroup(SymbolGroup symbolGroup) {
        if (requestedSymbols.isEmpty()) return false;
        CompleteSymbolKey completeSymbolKey = symbolGroup.getPrimarySymbolKey();
        RequestSymbolKey requestSymbolKey = completeSymbolKey.getRequestedSymbolKey();
        boolean isRequestRemoved = requestedSymbols.remove(requestSymbolKey);
        return isRequestRemoved && completedSymbols.add(completeSymbolKey);
    }

    private void loadSymbols(LoadSymbols loadSymbols) {
        // Keys from an earlier plan are kept; the new plan's requests are added to the pending set
        // and its destinations replace the old ones.
        this.loadSymbols = loadSymbols;
        requestedSymbols.addAll(SubscribeSymbols.onCompleteSendTo(getSelf(), loadSymbols));
        destinations = loadSymbols.destinations.toArray(new String[loadSymbols.destinations.size()]);
    }

    private void unsubscribeSymbols() {
        TMSystem.symbolProvider().tell(RequestSymbols.unsubscribeRequest(getSelf(), requestedSymbols), getSelf());
    }

    /**
     * Every guard must pass: no batch in flight, logon done, at least one account selected, and
     * all requested symbols completed. When the total is reached it prints the completion line and
     * returns without starting a new timer, which ends the cycle.
     */
    private void sendOrdersIfReady() {
        if (isStarted) return;  //timer is in control
        if (!isLogonDone) return;
        if (completeAccounts.isEmpty() || accountNumbers.length == 0) return;
        if (requestedSymbols.isEmpty() && !completedSymbols.isEmpty()) {
            if (isTotalSent()) {
                System.out.println(String.format("Task Complete:  Sent %d %s order(s)", totalSent, serviceDomain));
                return;
            }
            // Set before sending so that messages handled later see a batch in flight until
            // TIMER_EXPIRED or a new ServiceDomain clears it.
            isStarted = true;
            sendOrderMessages();
            startTimer();
        }
    }

    /**
     * Sends up to one payload of orders, stopping early once totalSize is reached. In round-robin
     * mode, with 3 symbols, totalSent 4 and payload 2, the start index is 4 % 3 = 1, so symbols 1
     * and 2 are used and the next batch starts at 6 % 3 = 0.
     */
    private void sendOrderMessages() {
        long startTime = System.currentTimeMillis();
        int totalStart = totalSent;
        int startIndex = totalSent % completedSymbols.size();
        int payloadSize = nextPayloadSize();
        for (int i = 0; i < payloadSize && totalSent < loadSymbols.totalSize; i++) {
            int nextIndex = loadSymbols.isRandomSymbols ? random.nextInt(completedSymbols.size()) : (startIndex + i) % completedSymbols.size();
            SymbolData symbolData = completedSymbols.get(nextIndex).getSymbolData();
            switch (serviceDomain) {
                case PORTFOLIO:
                    sendTarget(symbolData);
                    break;
                case PENDING:
                    sendPending(symbolData);
                    break;
            }
            // Counted even when the domain matches neither case, so the total still advances.
            ++totalSent;
        }
        int totalDelta = totalSent - totalStart;
        long deltaTime = System.currentTimeMillis() - startTime;
        System.out.println(String.format("%s finished sending %d %s orders in %d ms", getSelf(), totalDelta, serviceDomain, deltaTime));
    }

    private boolean isTotalSent() {
        return totalSent >= loadSymbols.totalSize;
    }

    /**
     * Builds one message from the symbol text plus a random account, side and share count, and
     * sends it with the fixed code shown.
     */
    private void sendTarget(SymbolData symbolData) {
        //Create Target Order Message
        OrderMessage targetMessage = ImmutableOrderMessage.builder()
                .setType(36897, 0)
                .setString(19, symbolData.toString())
                .setInteger(60, nextAccount())
                .setInteger(26, nextSide().getValue())
                .setInteger(22, nextShares())
                .build();
        OEServerConnection.sendMessage(targetMessage, 1022);
    }

    /**
     * Combines the shared field groups from SendFields with a random account, destination, side
     * and shares. The price is the symbol's last price from Calculators rounded to 2 places, and
     * the integer set just below is drawn from 10 to 99, since nextDouble is below 1 and 10 +
     * (int)(x * 90) tops out at 99.
     */
    private void sendPending(SymbolData symbolData) {
        //Create New Order Message
        OrderMessage pendingMessage = ImmutableOrderMessage.builder()
                .setType(23)
                .addFields(SendFields.newPendingFields())
                .addFields(SendFields.termFields(symbolData))
                .addFields(SendFields.symbolFields(symbolData))
                .setInteger(60, nextAccount())
                .setString(42, nextDest())
                .setInteger(26, nextSide().getValue())
                .setInteger(27, 1)
                .setDouble(61, Util.strictRound(Calculators.last(symbolData), 2))
                .setInteger(22, nextShares())
                .setInteger(105, 10 + (int) (random.nextDouble() * 90.0))
                .addFields(SendFields.connectionFields())
                .build();

        OEServerConnection.sendMessage(pendingMessage, 17);
    }

    /**
     * Any earlier timer is cancelled so that only one TIMER_EXPIRED is ever pending for this
     * actor.
     */
    private void startTimer() {
        FiniteDuration nextDuration = nextDuration();
        System.out.println("Next interval in " + nextDuration.toString());
        if (cancellable != null) {
            if (!cancellable.isCancelled()) cancellable.cancel();
        }
        cancellable = getContext().system().scheduler().scheduleOnce(nextDuration, getSelf(), TIMER_EXPIRED, getContext().dispatcher(), getSelf());
    }

    /**
     * sendOrdersIfReady sends nothing while no account matched the filters, so accountNumbers is
     * never empty here.
     */
    private int nextAccount() {
        return accountNumbers[random.nextInt(accountNumbers.length)];
    }

    private String nextDest() {
        // Draws uniformly from the plan's destinations, which are copied into the array by
        // loadSymbols.
        return destinations[random.nextInt(destinations.length)];
    }

    private TradeType nextSide() {
        // Indexes the sides list, whose order is the iteration order of the set it was copied
        // from.
        int index = random.nextInt(loadSymbols.sides.size());
        return loadSymbols.sides.get(index);
    }

    /**
     * Bounds are inclusive. For 2 to 5 units, max becomes 6, nextDouble times 4 falls in [0, 4),
     * truncation gives 0 to 3, and the result is 2 to 5.
     */
    private FiniteDuration nextDuration() {
        long min = loadSymbols.sendInterval.left, max = loadSymbols.sendInterval.right;
        if (min == max) {
            return FiniteDuration.create(min, loadSymbols.timeUnit);
        }
        max += 1L; // make the upper bound inclusive
        long nextInterval = min + (int) (random.nextDouble() * (max - min));
        return new FiniteDuration(nextInterval, loadSymbols.timeUnit);
    }

    /**
     * Same inclusive draw as nextDuration. The default 1-to-1 range takes the early return and
     * gives exactly one order per batch.
     */
    private int nextPayloadSize() {
        int min = loadSymbols.payloadSize.left, max = loadSymbols.payloadSize.right;
        if (min == max) {
            return min;
        }
        max++; // make the upper bound inclusive
        return min + (int) (random.nextDouble() * (max - min));
    }

    private int nextShares() {
        // Upper bound is made inclusive here too, so the default 1000 to 5000 range can yield 5000
        // but never 5001.
        int min = loadSymbols.sharesRange.left, max = loadSymbols.sharesRange.right + 1;
        return min + (int) (random.nextDouble() * (max - min));
    }

    /**
     * Akka builds the actor through this factory because the PWriter constructor is
     * package-private and takes an argument.
     */
    public static class PWriterCreator implements Creator<PWriter> {
        final ServiceDomain serviceDomain;

        public PWriterCreator(ServiceDomain serviceDomain) {
            this.serviceDomain = serviceDomain;
        }

        @Override
        public PWriter create() throws Exception {
            return new PWriter(serviceDomain);
        }
    }

    public static ActorRef createWriterFromSystem(ServiceDomain serviceDomain) {
        // The actor name comes from the class, so creating a second writer under the same actor
        // system fails in Akka because names must be unique.
        return TMSystem.system().actorOf(Props.create(new PWriterCreator(serviceDomain)), PathId.fromClass(PWriter.class).toAkkaId());
    }

    /**
     * Read-only list of the requested symbols that also carries the load settings, so the whole
     * plan travels as one actor message.
     */
    public static class LoadSymbols extends ForwardingList<String> {
        private final List<String> delegate;
        final Tuple<Integer> sharesRange;
        final List<TradeType> sides;
        final Tuple<Integer> payloadSize;
        final int totalSize;
        final boolean isRandomSymbols;
        final Tuple<Long> sendInterval;
        final TimeUnit timeUnit;
        final List<Account.AccountPredicate> accountPredicates;
        final Set<String> destinations;

        private LoadSymbols(Builder builder) {
            // Symbols and sides are copied into immutable lists. Predicates and destinations are
            // stored as they are, since the builder already made them immutable.
            this.delegate = ImmutableList.copyOf(builder.symbols);
            this.sides = ImmutableList.copyOf(builder.sides);
            this.sharesRange = builder.sharesRange;
            this.payloadSize = builder.payloadSize;
            this.totalSize = builder.totalSize;
            this.isRandomSymbols = builder.isRandomSymbols;
            this.sendInterval = builder.sendInterval;
            this.timeUnit = builder.timeUnit;
            this.accountPredicates = builder.accountPredicates;
            this.destinations = builder.destinations;
        }

        @Override
        protected List<String> delegate() {
            return delegate;
        }

        /**
         * Defaults give buy and sell sides, 1000 to 5000 shares, a single destination, one order
         * per batch, one order in total, a one-second interval, ordered symbols and no account
         * filter, which selects every account.
         */
        public static class Builder {
            List<String> symbols = new ArrayList<>();
            Set<TradeType> sides = ImmutableSet.of(TradeType.BUY, TradeType.SELL);
            Tuple<Integer> sharesRange = new Tuple<>(1000, 5000);
            Set<String> destinations = ImmutableSet.of("ARCA");
            Tuple<Integer> payloadSize = new Tuple<>(1, 1);
            int totalSize = 1;
            boolean isRandomSymbols = false;
            Tuple<Long> sendInterval = new Tuple<>(1L, 1L);
            TimeUnit timeUnit = TimeUnit.SECONDS;
            List<Account.AccountPredicate> accountPredicates = ImmutableList.of();

            public Builder symbols(Collection<String> symbols) {
                // Adds to the list rather than replacing it, so repeated calls combine symbol
                // sets.
                this.symbols.addAll(symbols);
                return this;
            }

            public Builder fixedPayloadSize(int payloadSize) {
                this.payloadSize = new Tuple<>(payloadSize, payloadSize);
                return this;
            }

            public Builder randomPayloadSize(int lowerBound, int upperBound) {
                this.payloadSize = new Tuple<>(lowerBound, upperBound);
                return this;
            }

            public Builder totalSize(int totalSize) {
                this.totalSize = totalSize;
                return this;
            }

            public Builder isRandomSymbols(boolean isRandomSymbols) {
                this.isRandomSymbols = isRandomSymbols;
                return this;
            }

            public Builder randomInterval(long lowerBound, long upperBound, TimeUnit timeUnit) {
                this.sendInterval = new Tuple<>(lowerBound, upperBound);
                this.timeUnit = timeUnit;
                return this;
            }

            public Builder fixedInterval(long interval, TimeUnit timeUnit) {
                this.sendInterval = new Tuple<>(interval, interval);
                this.timeUnit = timeUnit;
                return this;
            }

            public Builder sides(Set<TradeType> sides) {
                this.sides = ImmutableSet.copyOf(sides);
                return this;
            }

            public Builder sharesRange(int lower, int upper) {
                this.sharesRange = new Tuple<>(lower, upper);
                return this;
            }

            public Builder accountFilters(AccountField accountName, Collection<String> accountStrings) {
                // One predicate per string, all testing the same account field; the actor keeps
                // accounts that match any of them.
                this.accountPredicates = accountStrings.stream().map(s -> new Account.AccountPredicate(accountName, s)).collect(Collectors.collectingAndThen(Collectors.toList(), ImmutableList::copyOf));
                return this;
            }

            public Builder destinations(Collection<String> destinations) {
                this.destinations = ImmutableSet.copyOf(destinations);
                return this;
            }

            public LoadSymbols build() {
                return new LoadSymbols(this);
            }
        }

        public static Builder builder() {
            return new Builder();
        }
    }

    /**
     * Holds an inclusive lower and upper bound for the random draws above.
     */
    static class Tuple<T> {
        public final T left;
        public final T right;

        Tuple(T left, T right) {
            this.left = left;
            this.right = right;
        }
    }

    /**
     * Reads key=value style arguments, takes symbols from the first column of a file or from a
     * comma list, and picks the service domain, exiting with status 1 if the name is not a
     * ServiceDomain constant.
     */
    public static void main(String[] args) {
        Map<String, String> argMap = Login.toMap(args);
        String importPath = argMap.getOrDefault("file.path", "");
        List<String> symbols;

        if (!importPath.isEmpty()) {
            symbols = loadSymbolsFromPath(importPath);
        } else {
            symbols = Splitter.on(',').splitToList(argMap.getOrDefault("symbols", "MSFT, INTC, NVDA"));
        }

        ServiceDomain serviceDomain = ServiceDomain.PENDING;
        try {
            serviceDomain = ServiceDomain.valueOf(argMap.getOrDefault("service.domain", ServiceDomain.PENDING.toString()).toUpperCase());
        } catch (Exception e) {
            System.out.println("Unknown service.domain argument " + argMap.get("service.domain") + ". Exiting...");
            System.exit(1);
        }

        MarketLogin.loginOrElse(args, MarketLogin.CLIENT_JUNIT_01_MARKET_LOGIN);
        OELogin.loginOrElse(args, OELogin.CLIENT_JUNIT_01_OE_LOGIN);
        // The load plan is sent before the writer joins the account listeners, so the account
        // filter is already in place when CompleteAccounts arrives.
        ActorRef writerRef = createWriterFromSystem(serviceDomain);
        writerRef.tell(createRandomLoad(10000, symbols, "K811112-BM"), ActorRef.noSender());
        TMSystem.accountsProvider().tell(ActorInfo.LISTENER_ADD, writerRef);
    }

    /**
     * Payload equals total, so every order goes out in the first batch and the next check finds
     * the total reached; the default interval then only delays that check.
     */
    static LoadSymbols createFixedLoad(int numOrders, Collection<String> symbols, String account) {
        return LoadSymbols.builder()
                .isRandomSymbols(true)
                .sides(ImmutableSet.of(TradeType.BUY, TradeType.SELL))
                .symbols(symbols)
                .fixedPayloadSize(numOrders)
                .totalSize(numOrders)
                .destinations(ImmutableList.of("BRUT"))
                .accountFilters(AccountField.LONG_NAME, ImmutableSet.of(account))
                .build();
    }

    /**
     * One order per 5000 ms tick, so each order takes its own timer cycle; for 10000 orders that
     * is roughly 50000 seconds of sending.
     */
    static LoadSymbols createRandomLoad(int numOrders, Collection<String> symbols, String account) {
        return LoadSymbols.builder()
                .isRandomSymbols(true)
                .sides(ImmutableSet.of(TradeType.BUY, TradeType.SELL))
                .symbols(symbols)
                .fixedPayloadSize(1)
                .totalSize(numOrders)
                .fixedInterval(5000L, TimeUnit.MILLISECONDS)
                .destinations(ImmutableList.of("BRUT"))
                .accountFilters(AccountField.LONG_NAME, ImmutableSet.of(account))
                .build();
    }

    private static List<String> loadSymbolsFromPath(String importPath) {
        if (Files.exists(Paths.get(importPath))) {
            try {
                List<String> lines = Files.readAllLines(Paths.get(importPath), StandardCharsets.UTF_8);
                // Skips the header line and keeps the text before the first comma on each row as
                // the symbol.
                ImmutableList<String> symbolsList = lines.stream().skip(1).map(s -> Iterables.getFirst(SPLITTER.split(s), null)).filter(Objects::nonNull).collect(Collectors.collectingAndThen(Collectors.toList(), ImmutableList::copyOf));
                return symbolsList;
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            System.out.println("File not found for argument " + importPath);
        }

        // A missing file or a read failure both give an empty symbol list instead of stopping the
        // program.
        return ImmutableList.of();
    }
}
