/*
 * Owns one shared Akka ActorSystem for the process and hands out the actors, typed service actors
 * and buses built on top of it. Each shared object lives in its own private holder class, so the
 * JVM creates it on first access, exactly once and thread-safely. Every holder that creates an
 * actor calls system(), so touching any of them first builds the TMSystem instance, which starts
 * Kamon when the role calls for it and creates the query-check actor. The service accessors also
 * send LISTENER_ADD to that query-check actor, with the service's own ref as sender.
 */
package com.rentazo.fa.data.tm;

import akka.actor.ActorRef;
import akka.actor.ActorSystem;
import akka.actor.Props;
import akka.actor.TypedActor;
import akka.actor.TypedProps;
import akka.dispatch.Futures;

import com.rentazo.fa.data.DataSource;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.tm.account.AccountService;
import com.rentazo.fa.data.tm.actor.PathId;
import com.rentazo.fa.data.tm.actor.message.ActorInfo;
import com.rentazo.fa.data.tm.bus.ErrorBus;
import com.rentazo.fa.data.tm.bus.SystemBus;
import com.rentazo.fa.data.tm.service.PendingService;
import com.rentazo.fa.data.tm.service.PortfolioService;
import com.rentazo.fa.data.tm.service.PositionService;
import com.rentazo.fa.data.tm.service.TraderActionService;
import com.rentazo.fa.data.tm.service.TypedServiceProvider;
import com.rentazo.fa.data.tm.service.channel.ChannelRegistry;
import com.rentazo.fa.data.tm.service.pending.PendingServiceListener;
import com.rentazo.fa.data.tm.service.portfolio.PortfolioServiceListener;
import com.rentazo.fa.data.tm.service.position.PositionServiceListener;
import com.rentazo.fa.data.tm.service.traderaction.TraderActionServiceListener;
import com.rentazo.fa.data.tm.symbol.actor.SymbolService;
import com.rentazo.util.StringOut;
import com.typesafe.config.Config;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import scala.concurrent.ExecutionContext;
import scala.concurrent.Future;
import scala.concurrent.duration.Duration;
import scala.concurrent.duration.FiniteDuration;

/**
 * container for akka ActorSystem, creates it, starts kamon and creates QueryCheckSender.
 * all services on jvm use the same ActorSystem
 */
public class TMSystem
{

    /**
     * Read once when the class loads; Boolean.getBoolean is true only when the system property
     * equals "true", ignoring case.
     */
    private static final boolean USE_1022_AS_PORTFOLIO_PLUGIN_SERVICE = Boolean.getBoolean("use1022AsPortfolioPluginService");
    private static final String KAMON_WARN_MESSAGE = "Warn: Unable to initalize metrics.  kamon-core.jar does not appear to be in the classpath.";

    /**
     * Used as the ActorSystem name, so it is the root of every actor path created here.
     */
    public static final String SYSTEM_NAME = "neo";
    public static final String USER_NAME = "user";

    public static final FiniteDuration START_DELAY = Duration.create(500, TimeUnit.MILLISECONDS);

    /**
     * Created in the constructor and never replaced; every holder class below builds its actors on
     * this system.
     */
    final ActorSystem actorSystem;
    /**
     * Ref to the QueryCheckSender actor; the provider accessors send it LISTENER_ADD, with the
     * service ref as sender.
     */
    final ActorRef queryCheckRef;

    /**
     * Runs only from LazyInstance's static initializer. Kamon starts before the ActorSystem
     * exists, and the query-check actor can only be created after actorSystem is assigned.
     */
    private TMSystem()
    {
        //start kamon - this is the log/metrics tool
        startKamon();

        //create the shared actorSystem
        actorSystem = ActorSystem.create(SYSTEM_NAME, TMConfigs.createConfig());

        //create the querycheck actor
        queryCheckRef = actorSystem.actorOf(Props.create(QueryCheckSender.class), PathId.fromClass(QueryCheckSender.class).toAkkaId());
    }

    //this closes actor system
    private void terminate()
    {
        // Kamon is shut down before the actor system, the reverse of the start order in the
        // constructor.
        stopKamon();
        actorSystem.terminate();
        // Prints the full calling stack so a log shows which code path shut the shared system
        // down.
        StringOut.println(TMSystem.class.getSimpleName() + ": actorSystem.terminate() called from " + Arrays.toString(Thread.currentThread().getStackTrace()));
    }

    //kamon interaction via reflection
    private void startKamon()
    {
        //only metrics role needs kamon
        if (TMConfigs.PROVIDER_ROLE != TMConfigs.ProviderRole.METRICS)
            return;
        
        // Kamon is optional at runtime; every reflection failure listed below is caught and
        // printed, so a missing kamon-core jar never stops the ActorSystem from being created.
        try
        {
            final Class<?> clazz = Class.forName("kamon.Kamon");
            final Method method = clazz.getMethod("start", Config.class);
            // Passes the metrics-specific Config from TMConfigs, not the actor system's config.
            method.invoke("start", TMConfigs.metricsConfig());
        }
        catch (ClassNotFoundException | IllegalAccessException |
                IllegalArgumentException | InvocationTargetException |
                NoSuchMethodException | SecurityException  e)
        {
            System.out.println(KAMON_WARN_MESSAGE + ", Exception=" + e.getClass().getSimpleName() + ", Message" + e.getMessage());
        }
    }

    /**
     * Mirrors startKamon: does nothing outside the METRICS role, and any reflection failure is
     * printed instead of thrown, so termination always goes on to stop the actor system.
     */
    private void stopKamon()
    {
        //only metrics role needs kamon
        if (TMConfigs.PROVIDER_ROLE != TMConfigs.ProviderRole.METRICS) 
            return;
        
        try
        {
            final Class<?> clazz = Class.forName("kamon.Kamon");
            final Method method = clazz.getMethod("shutdown");
            method.invoke("shutdown");
        }
        catch (ClassNotFoundException | IllegalAccessException |
                IllegalArgumentException | InvocationTargetException |
                NoSuchMethodException | SecurityException  e)
        {
            System.out.println(KAMON_WARN_MESSAGE + ", Exception=" + e.getClass().getSimpleName() + ", Message" + e.getMessage());
        }
    }

    private ActorSystem getActorSystem()
    {
        return actorSystem;
    }

    //terminates the shared actor system
    public static void stop()
    {
        // Goes through getInstance(), so calling this before anything else has used TMSystem first
        // creates the system and then terminates it.
        getInstance().terminate();
    }

    public static ActorSystem system()
    {
        return getInstance().getActorSystem();
    }
    
    /**
     * Used below as the execution context for fireIsFeatureEnabled futures.
     */
    public static ExecutionContext dispatcher()
    {
        return system().dispatcher();
    }

    //lazy singleton, ensures akka actor system is created on demand
    public static TMSystem getInstance()
    {
        return LazyInstance.systemInstance;
    }

    /**
     * Initialization-on-demand holder: the constructor runs the first time systemInstance is read,
     * under the JVM's class-init lock.
     */
    private static class LazyInstance
    {

        final static TMSystem systemInstance = new TMSystem();
    }

    public static ActorRef channelRegistry()
    {
        return LazyRegistryInstance.channelRegistry;
    }

    /**
     * Its initializer calls TMSystem.system(), so the first registry access also forces the shared
     * system into existence.
     */
    private static class LazyRegistryInstance
    {

        //create lazy singleton for registry actor
        final static ActorRef channelRegistry = TMSystem.system().actorOf(Props.create(ChannelRegistry.class),
                PathId.fromClass(ChannelRegistry.class).toAkkaId());
    }

    public static ActorRef symbolProvider()
    {
        return LazySymbolInstance.symbolProvider;
    }

    private static class LazySymbolInstance
    {

        //create lazy singleton for symbol data
        final static ActorRef symbolProvider = TMSystem.system().actorOf(Props.create(SymbolService.class),
                PathId.fromClass(SymbolService.class).toAkkaId());
    }

    public static ActorRef queryCheckSender()
    {
        // Unlike the holder-based accessors, this forces the main instance directly; the ref was
        // created in the constructor.
        return getInstance().queryCheckRef;
    }

    //lazy singleton for 1022-based portfolio service
    public static TypedServiceProvider<PortfolioServiceListener> portfolioProvider()
    {
        // Reading the holder field creates the 1022 service on the first call only; later calls
        // get the same proxy.
        final TypedServiceProvider<PortfolioServiceListener> portfolioMessageProvider = LazyPortfolioInstance.portfolioProvider;

        // Turns the typed-actor proxy back into the ActorRef that backs it, so it can be used as a
        // message sender.
        ActorRef portfolioRef = TypedActor.get(system()).getActorRefFor(portfolioMessageProvider);

        // Sent on every call, not just the first, so QueryCheckSender receives one LISTENER_ADD
        // per call, each with the service's ref as sender.
        getInstance().queryCheckRef.tell(ActorInfo.LISTENER_ADD, portfolioRef);

        return portfolioMessageProvider;
    }

    private static class LazyPortfolioInstance
    {

        /**
         * Typed actor proxy over PortfolioService(1022); the actor name is built from
         * PortfolioService plus the short 1022.
         */
        final static TypedServiceProvider<PortfolioServiceListener> portfolioProvider
                = (TypedServiceProvider) TypedActor.get(TMSystem.system())
                        .typedActorOf(new TypedProps(TypedServiceProvider.class,
                                        () -> new PortfolioService(1022)),
                                PathId.fromClass(PortfolioService.class).with(Short.valueOf((short) 1022)).toAkkaId());
    }

    //lazy singleton for either 1022-based or plugin portfolio service, depending on use1022AsPortfolioPluginService property
    public static TypedServiceProvider<PortfolioServiceListener> targetPluginProvider()
    {
        // With the property set to true, this returns the same 1022 proxy as portfolioProvider()
        // and LazyPluginInstance is never loaded, so no 1030 actor is created; with it false (the
        // default), the 1030 instance is used.
        final TypedServiceProvider<PortfolioServiceListener> portfolioMessageProvider = USE_1022_AS_PORTFOLIO_PLUGIN_SERVICE
                ? LazyPortfolioInstance.portfolioProvider
                : LazyPluginInstance.pluginProvider;

        ActorRef pluginRef = TypedActor.get(system()).getActorRefFor(portfolioMessageProvider);

        getInstance().queryCheckRef.tell(ActorInfo.LISTENER_ADD, pluginRef);

        return portfolioMessageProvider;
    }

    //lazy singleton for plugin portfolio service
    private static class LazyPluginInstance
    {

        /**
         * Same class as the 1022 service but constructed with 1030; its actor name differs only by
         * that short value.
         */
        final static TypedServiceProvider<PortfolioServiceListener> pluginProvider
                = (TypedServiceProvider) TypedActor.get(TMSystem.system())
                        .typedActorOf(new TypedProps(TypedServiceProvider.class,
                                        () -> new PortfolioService(1030)),
                                PathId.fromClass(PortfolioService.class).with(Short.valueOf((short) 1030)).toAkkaId());
    }

    /**
     * Returns the backing ref without sending LISTENER_ADD, unlike pendingProvider(); the holder
     * is still created on first use.
     */
    public static ActorRef pendingServiceRef()
    {
        return TypedActor.get(system()).getActorRefFor(LazyPendingInstance.pendingProvider);
    }

    public static ActorRef portfolioServiceRef()
    {
        return TypedActor.get(system()).getActorRefFor(LazyPortfolioInstance.portfolioProvider);
    }

    public static ActorRef positionServiceRef()
    {
        return TypedActor.get(system()).getActorRefFor(LazyPositionInstance.positionProvider);
    }

    public static ActorRef traderActionServiceRef()
    {
        return TypedActor.get(system()).getActorRefFor(LazyTraderActionInstance.traderActionProvider);
    }

    //lazy singleton for trader action service/provider
    public static TypedServiceProvider<TraderActionServiceListener> traderActionProvider()
    {
        final TypedServiceProvider<TraderActionServiceListener> traderActionMessageProvider = LazyTraderActionInstance.traderActionProvider;

        ActorRef traderActionRef = TypedActor.get(system()).getActorRefFor(traderActionMessageProvider);

        getInstance().queryCheckRef.tell(ActorInfo.LISTENER_ADD, traderActionRef);

        return traderActionMessageProvider;
    }

    //typed actor for pending service
    public static TypedServiceProvider<PendingServiceListener> pendingProvider()
    {
        final TypedServiceProvider<PendingServiceListener> pendingMessageProvider = LazyPendingInstance.pendingProvider;

        ActorRef pendingRef = TypedActor.get(system()).getActorRefFor(pendingMessageProvider);
        getInstance().queryCheckRef.tell(ActorInfo.LISTENER_ADD, pendingRef);

        return pendingMessageProvider;
    }

    private static class LazyPendingInstance
    {

        /**
         * Built from the PendingService class rather than a factory lambda, and named with the
         * short 1021.
         */
        final static TypedServiceProvider<PendingServiceListener> pendingProvider
                = (TypedServiceProvider) TypedActor.get(TMSystem.system())
                        .typedActorOf(new TypedProps(TypedServiceProvider.class, PendingService.class),
                                PathId.fromClass(PendingService.class).with(Short.valueOf((short) 1021)).toAkkaId());
    }

    /**
     * Same pattern as the other providers: lazily created proxy, ref lookup, LISTENER_ADD to the
     * query-check actor.
     */
    public static TypedServiceProvider<PositionServiceListener> positionProvider()
    {
        final TypedServiceProvider<PositionServiceListener> positionDataProvider = LazyPositionInstance.positionProvider;
        ActorRef positionRef = TypedActor.get(system()).getActorRefFor(positionDataProvider);
        getInstance().queryCheckRef.tell(ActorInfo.LISTENER_ADD, positionRef);
        return positionDataProvider;
    }

    private static class LazyPositionInstance
    {

        /**
         * Named from PositionService with the short 1003.
         */
        final static TypedServiceProvider<PositionServiceListener> positionProvider
                = (TypedServiceProvider) TypedActor.get(TMSystem.system())
                        .typedActorOf(new TypedProps(TypedServiceProvider.class, PositionService.class),
                                PathId.fromClass(PositionService.class).with(Short.valueOf((short) 1003)).toAkkaId());
    }

    public static ErrorBus errorBus()
    {
        return LazyErrorBusInstance.errorBusInstance;
    }

    private static class LazyErrorBusInstance
    {

        /**
         * Plain object, not an actor; its holder does not touch the actor system.
         */
        final static ErrorBus errorBusInstance = new ErrorBus();
    }

    public static SystemBus systemBus()
    {
        return LazySystemBusInstance.systemBusInstance;
    }

    private static class LazySystemBusInstance
    {

        final static SystemBus systemBusInstance = new SystemBus();
    }

    //lazy instance/singleton for account service
    public static ActorRef accountsProvider()
    {
        return LazyAccountsProviderInstance.accountsProviderRef;
    }

    private static class LazyAccountsProviderInstance
    {

        /**
         * Creation is delegated to AccountService.start with the name derived from AccountService.
         */
        final static ActorRef accountsProviderRef = AccountService.start(PathId.fromClass(AccountService.class).toAkkaId());
    }

    //lazy instance/singleton for trader action service
    public static class LazyTraderActionInstance
    {

        /**
         * Named from TraderActionService with the short 1042. This holder is public, unlike the
         * others.
         */
        final static TypedServiceProvider<TraderActionServiceListener> traderActionProvider
                = (TypedServiceProvider) TypedActor.get(TMSystem.system())
                        .typedActorOf(new TypedProps(TypedServiceProvider.class, TraderActionService.class),
                                PathId.fromClass(TraderActionService.class).with(Short.valueOf((short) 1042)).toAkkaId());
    }

    //asynchronously checks whether the master user has the given feature enabled
    public static Future<Boolean> fireIsFeatureEnabled(Integer featureID)
    {
        // The body runs on the shared dispatcher; if isFeatureEnabled throws, the returned future
        // completes with that failure instead of a value.
        return Futures.future(() ->
        {
            DataSource ds = UserData.getMasterUser();
            // With no master user, the result is false instead of a failure.
            if (ds == null)
                return Boolean.FALSE;

            return ds.isFeatureEnabled(featureID);
        },
                TMSystem.dispatcher());
    }

}
