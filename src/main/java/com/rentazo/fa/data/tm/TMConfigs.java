/*
 * Builds Typesafe Config objects for Akka actor systems from HOCON text assembled in code, picking
 * the variant from the tm.provider.role system property, which is read once when the class loads.
 * createConfig dispatches on that role and returns the config unresolved; createConfigAndResolve
 * does the same dispatch and then resolves it. The remote and cluster variants get their hostname
 * from getProviderAddress, which gives either the loopback address or a broadcast-capable
 * interface address. Their port comes from tm.provider.port, and the cluster variants probe upward
 * from it for a free port. Thread-pool sizes are also derived here from the processor count and a
 * blocking coefficient.
 */
package com.rentazo.fa.data.tm;

import com.google.common.base.Joiner;
import com.google.common.base.MoreObjects;
import com.rentazo.fa.data.tm.account.AccountService;
import com.rentazo.fa.data.tm.actor.PathId;
import com.rentazo.fa.data.tm.analytics.AnalyticsDispatcher;
import com.rentazo.fa.data.tm.symbol.actor.SymbolService;
import com.rentazo.util.StringOut;
import com.typesafe.config.Config;
import com.typesafe.config.ConfigFactory;
import com.typesafe.config.ConfigUtil;

import java.io.IOException;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Convenience class to hold all configuration parameters for creating ActorSystem configurations for
 * TM Actor systems.
 *
 */
@SuppressWarnings("all")
public class TMConfigs {
  /**
   * The role of the system when using the Akka provider. The role change the configuration of the provider used.
   * Each Akka provider is configured uniquely.
   */
  public static enum ProviderRole {DEFAULT, REMOTE, CLUSTER_CLIENT, CLUSTER_SERVER, METRICS, DEBUG}

  /**
   * The property value is uppercased before valueOf, so "remote" selects REMOTE. Any name outside
   * the enum throws IllegalArgumentException during class initialisation, which makes the class
   * unusable.
   */
  static final ProviderRole PROVIDER_ROLE = ProviderRole.valueOf(System.getProperty("tm.provider.role",
                                                                                    ProviderRole.DEFAULT.toString()).toUpperCase());

  enum ProviderAddress {LOCAL, IP}

  /**
   * Unlike the role, this value is not uppercased, so it must be exactly LOCAL or IP. Any other
   * value fails class initialisation.
   */
  static final ProviderAddress PROVIDER_ADDRESS = ProviderAddress.valueOf(System.getProperty("tm.provider.address",
                                                                                             ProviderAddress.LOCAL.toString()));
  /**
   * A non-numeric value throws NumberFormatException at class load. The default 0 asks for an
   * automatically assigned port.
   */
  static final int PROVIDER_PORT = Integer.valueOf(System.getProperty("tm.provider.port", "0"));
  public static final String SEED_HOST1 = "10.2.0.131";
  public static final String SEED_HOST2 = "10.2.0.132";
  /**
   * Paired by index with SEED_PORTS in clusterClientConfig: SEED_HOSTS[0] goes with SEED_PORTS[0],
   * and SEED_HOSTS[1] goes with SEED_PORTS[1].
   */
  public static final String[] SEED_HOSTS = new String[]{SEED_HOST1, SEED_HOST2};
  public static final int[] SEED_PORTS = new int[]{2551, 2552};
  static final String QUOTE = "\"";
  static final String ALL_PATH = "**";
  static final String TM_SYSTEM_PATH = "neo/";
  static final String TM_USER_PATH = TM_SYSTEM_PATH + "user/";

  private static final String SEED_NODE_TEMPLATE = "\"akka.tcp://%s@%s:%d\"";//akka.tcp://ActorSystemName@host:port

  /**
   * Default inputs to computeNumThreads, used by computeNumThreadsDefault.
   */
  public static final double BLOCKING_COEFFICIENT = 0.2;
  public static final int NUM_FIELD_WORKERS_DEFAULT = 5;

  /**
   * Create the Akka configuration for a typical actor system in TM
   *
   * @return the TM configuration
   */
  public static Config createConfig() {
    /* Akka provider determined by the setting of role configuration parameter. */
    /* Default local configuration */
    switch (PROVIDER_ROLE) {
      case REMOTE:
        return remoteConfig();
      case CLUSTER_CLIENT:
        return clusterClientConfig();
      case CLUSTER_SERVER:
        return clusterServerConfig();
      case METRICS:
        return metricsConfig();
      case DEBUG:
        return debugConfig();
      // DEFAULT lands here, since every other role has its own case.
      default:
        return defaultConfig();
    }
  }

  /**
   * Same dispatch as createConfig, but the chosen Config has resolve() applied, so ${...}
   * substitutions are replaced before it is returned. A substitution with no value makes resolve
   * throw a ConfigException.
   */
  public static Config createConfigAndResolve() {
    final Config config;
    switch (PROVIDER_ROLE) {
      case REMOTE:
        config = remoteConfig();
        break;
      case CLUSTER_CLIENT:
        config = clusterClientConfig();
        break;
      case CLUSTER_SERVER:
        config = clusterServerConfig();
        break;
      case METRICS:
        config = metricsConfig();
        break;
      case DEBUG:
        config = debugConfig();
        break;
      default:
        config = defaultConfig();
        break;
    }
    return config.resolve();
  }

  /**
   * Default Configuration for Akka: Minimal settings
   *
   * @return defaults
   */
  private static String defaultConfigString() {
    final StringBuilder builder = new StringBuilder();
    // The appended pieces must keep their braces balanced. The result is
    // akka{jvm-exit-on-fatal-error=off,log-dead-letters=off,log-dead-letters-during-shutdown=off,actor{typed{timeout=30s},dsl{inbox-size=20000}}}.
    builder.append("akka{");
    builder.append("jvm-exit-on-fatal-error=off,");
    builder.append("log-dead-letters=off,");
    builder.append("log-dead-letters-during-shutdown=off,");//Prevents errors from being logged
    builder.append("actor{");
    builder.append("typed{");
    builder.append("timeout=30s");
    builder.append("},");
    //Increase the inbox size of DSL actors
    builder.append("dsl{");
    builder.append("inbox-size=20000");
    builder.append("}");
    builder.append("}");
    builder.append("}");
    final String configString = builder.toString(); //for the debugger
    return configString;
  }

  static Config defaultConfig() {
    // Keys parsed from the string win, and ConfigFactory.load() supplies every key they do not
    // set.
    return ConfigFactory.parseString(defaultConfigString()).withFallback(ConfigFactory.load());
  }

  static Config metricsConfig() {
    //Include actor names we want to monitor

    final String[] includeActors = new String[] {ALL_PATH};
    final String includeActorPaths = Stream.of(includeActors)
        .map(s -> QUOTE + TM_USER_PATH + s + QUOTE)
        .collect(Collectors.joining(",", "includes=[", "]"));

    //Exclude actor names we don't want to monitor
    final String[] excludeActors = new String[] {
        PathId.fromClass(SymbolService.class).toParentPath(),
        PathId.fromClass(AccountService.class).toLocalPath(),
        PathId.fromClass(AnalyticsDispatcher.class).toLocalPath(),
        PathId.fromClass(AnalyticsDispatcher.class).toParentPath(),
        PathId.fromClass(QueryCheckSender.class).toLocalPath()
    };
    // Each excluded path is prefixed with TM_USER_PATH, quoted, and comma-joined into
    // excludes=[...], matching the form of the includes list.
    final String excludeActorPaths = Stream.of(excludeActors)
        .map(s -> QUOTE + TM_USER_PATH + s + QUOTE)
        .collect(Collectors.joining(",", "excludes=[", "]"));

    final StringBuilder configBuilder = new StringBuilder();
    // The whole default akka block is embedded first, so the metrics variant keeps those settings.
    // The comma separates that akka object from the top-level kamon object that follows.
    configBuilder.append(defaultConfigString()).append(",");//All previous settings
    configBuilder.append("kamon{");
    configBuilder.append("metric{");
    configBuilder.append("tick-interval=1s,");
    configBuilder.append("filters{");
    configBuilder.append("akka-actor {");
    configBuilder.append(includeActorPaths);
    configBuilder.append(",");
    configBuilder.append(excludeActorPaths);
    configBuilder.append("},");
    configBuilder.append("}");
    configBuilder.append("},");//end metrics
    configBuilder.append("statsd{");
    // Metrics are sent to a StatsD listener on the local host at port 8125, flushed every second.
    configBuilder.append("hostname=\"127.0.0.1\",");
    configBuilder.append("port=8125,");
    configBuilder.append("flush-interval=1s,");
    configBuilder.append("subscriptions{");
    //Notice these are asterisks not comment symbols
    configBuilder.append("histogram       = [ \"**\" ],");//All names
    configBuilder.append("min-max-counter = [ \"**\" ],");
    configBuilder.append("gauge           = [ \"**\" ],");
    configBuilder.append("counter         = [ \"**\" ],");
    configBuilder.append("trace           = [ \"**\" ],");
    configBuilder.append("trace-segment   = [ \"**\" ],");
    configBuilder.append("akka-actor      = [ \"**\" ],");
    configBuilder.append("akka-dispatcher = [ \"**\" ],");
    configBuilder.append("akka-router     = [ \"**\" ],");
    configBuilder.append("system-metric   = [ \"**\" ],");
    configBuilder.append("http-server     = [ \"**\" ],");
    configBuilder.append("}");
    configBuilder.append("}");
    configBuilder.append("}");
    final String configString = configBuilder.toString();

    // Like defaultConfig, everything not set here falls back to ConfigFactory.load().
    return ConfigFactory.parseString(configString).withFallback(ConfigFactory.load());
  }

  static Config debugConfig() {
    final StringBuilder builder = new StringBuilder();
    builder.append("akka{");
    builder.append("jvm-exit-on-fatal-error=off,");
    builder.append("loglevel=debug,");
    builder.append("log-dead-letters=off,");
    // HOCON lets a later assignment of the same key override an earlier one, so the effective
    // log-dead-letters value is 10, not off.
    builder.append("log-dead-letters=10,");
    builder.append("log-dead-letters-during-shutdown=on,");//dead letters are really messages that couldn't be processed
    builder.append("actor{");
    builder.append("debug{");
    builder.append("autoreceive=on,");//log all messages received by a actor
    builder.append("event-stream=on,");
    builder.append("unhandled=on");
    builder.append("},");
    builder.append("typed{");
    builder.append("timeout=30s");
    builder.append("}");
    builder.append("}");
    builder.append("}");
    final String configString = builder.toString();
    // Falls back to ConfigFactory.load() rather than defaultConfig, so the dsl inbox-size from the
    // default string does not apply in debug mode.
    return ConfigFactory.parseString(configString).withFallback(ConfigFactory.load());
  }

  static Config remoteConfig() {
    final StringBuilder builder = new StringBuilder();
    builder.append("akka{");
    builder.append("jvm-exit-on-fatal-error=off,");
    builder.append("log-dead-letters=off,");
    builder.append("log-dead-letters-during-shutdown=off,");
    builder.append("actor{");

    builder.append("provider=\"akka.remote.RemoteActorRefProvider\"");
    builder.append(",typed{");
    builder.append("timeout=30s");
    builder.append("}");
    builder.append("}");
    builder.append(",remote{");
    builder.append("enabled-transports=[\"akka.remote.netty.tcp\"]");
    builder.append(",netty.tcp{");

    // Hostname is quoted so dotted addresses parse as one HOCON string. The port is PROVIDER_PORT
    // as-is, with no free-port probing, unlike the cluster variants.
    builder.append("hostname=\"" + getProviderAddress() + "\",");
    builder.append("port=" + getProviderPort());
    builder.append("}");
    builder.append("}");
    builder.append("}");
    final String configString = builder.toString();
    // Falls back to defaultConfig, so this variant also inherits the dsl inbox-size and, beneath
    // that, ConfigFactory.load().
    return ConfigFactory.parseString(configString).withFallback(defaultConfig());
  }

  public static Config clusterClientConfig() {
    // Each entry is a dotted HOCON path assignment. They are comma-joined into one string, such as
    // akka.loglevel="OFF",akka.actor.provider=..., and parsed together.
    final String[] properties = new String[]{
        "akka.loglevel=\"OFF\"",
        "akka.actor.provider=\"akka.cluster.ClusterActorRefProvider\"",
        "akka.remote.log-remote-lifecycle-events=off",
        "akka.remote.netty.tcp.hostname=\"" + getProviderAddress() + "\"",
        "akka.remote.netty.tcp.port=" + getNextProviderPort(),
        "akka.cluster.log-info=on",
        "akka.cluster.seed-nodes=[" +
            String.format(SEED_NODE_TEMPLATE, "neo", SEED_HOSTS[0], SEED_PORTS[0]) + ',' +
            String.format(SEED_NODE_TEMPLATE, "neo", SEED_HOSTS[1], SEED_PORTS[1]) + ']',
        "akka.cluster.metrics.enabled=off"
    };
    final String configString = Joiner.on(',').join(properties);
    // No fallback is attached, so the returned Config carries only the keys listed above.
    return ConfigFactory.parseString(configString);
  }

  public static Config clusterServerConfig() {
    // The server lists a single seed node on the loopback address at SEED_PORTS[0]. It enables the
    // cluster metrics extension and points its native library folder at user.dir plus /lib.
    // ConfigUtil.quoteString keeps path characters from breaking the HOCON.
    final String[] properties = new String[]{
        "akka.loglevel=\"OFF\"",
        "akka.actor.provider=\"akka.cluster.ClusterActorRefProvider\"",
        "akka.remote.log-remote-lifecycle-events=off",
        "akka.remote.netty.tcp.hostname=\"" + getProviderAddress() + "\"",
        "akka.remote.netty.tcp.port=" + getNextProviderPort(),
        "akka.cluster.log-info=on",
        "akka.cluster.seed-nodes=[" +
            String.format(SEED_NODE_TEMPLATE, "neo", "127.0.0.1", SEED_PORTS[0]) + ']',
        "akka.cluster.metrics.enabled=on",
        "akka.extensions=[\"akka.cluster.metrics.ClusterMetricsExtension\"]",
        "akka.cluster.metrics.native-library-extract-folder=" + ConfigUtil.quoteString(System.getProperty("user.dir") + "/lib"),
    };
    final String configString = Joiner.on(',').join(properties);
    return ConfigFactory.parseString(configString);
  }

  public static String getProviderAddress() {
    switch (PROVIDER_ADDRESS) {
      case IP:
        // IP mode scans the network interfaces on every call and does not cache the result.
        return findHostName();
      case LOCAL:
      default:
        return "127.0.0.1";
    }
  }

  /**
   * Interfaces that are down, loopback, point-to-point or virtual are skipped. Within a remaining
   * interface, the first address with a non-null broadcast is returned; getBroadcast gives null
   * for IPv6, so the result is an IPv4 address. If nothing qualifies, or enumeration throws
   * SocketException, the result is 127.0.0.1.
   */
  private static String findHostName() {
    try {
      final Enumeration<NetworkInterface> nis = NetworkInterface.getNetworkInterfaces();
      while (nis.hasMoreElements()) {
        final NetworkInterface ni = nis.nextElement();
        if (ni.isUp() && !ni.isLoopback() && !ni.isPointToPoint() && !ni.isVirtual()) {
          for (final InterfaceAddress iAddress : ni.getInterfaceAddresses()) {
            if (iAddress.getBroadcast() != null) {
              return iAddress.getAddress().getHostAddress();
            }
          }
        }
      }
    } catch (final SocketException e) {
      e.printStackTrace();
    }
    return "127.0.0.1";
  }

  /**
   * Find the Akka provider port for the system.
   *
   * @return 0 -> Indicates the port is assigned automatically
   */
  private static int getNextProviderPort() {
    final int startAddress = getProviderPort();
    // 0 or a negative port is passed through unchanged, letting the port be assigned
    // automatically.
    if (startAddress <= 0) return startAddress; //Indicates the port is automatically Found
    // Probing starts at the configured port and moves upward. For example, with port 2551 busy and
    // 2552 free, the result is 2552. If no port below this bound is free, 0 is returned.
    final int endAddress = Integer.MAX_VALUE - startAddress;
    for (int i = startAddress; i < endAddress; i++) {
      if (isPortAvailable(i)) {
        return i;
      }
    }
    return 0; //Indicates the port is automatically Found
  }

  public static int getProviderPort() {
    return PROVIDER_PORT;
  }

  private static boolean isPortAvailable(final int port) {
    // A successful bind means the port is free. The try-with-resources closes the socket at once,
    // so the port is released before the caller uses it.
    try (ServerSocket socket = new ServerSocket(port)) {
      socket.setReuseAddress(true);
      return true;
    } catch (IOException e) {
      return false;
    }
  }

  /**
   * Thread_Count = Number_of_cores / (1 - Blocking_Coefficient) where Blocking_Coefficient is between 0 and 1.
   * Computation intensive tasks have a blocking coefficient of 0, whereas IO intensive tasks have a blocking coefficient of close to 1.
   * Number of Cores = Runtime.availableProcessors()
   *
   * @return the number of threads to run on a thread pool
   */
  public static int computeNumThreads(final double blockingCoefficient, final int minNumThreads) {
    final double numCores = Runtime.getRuntime().availableProcessors();
    // For example, 8 processors with coefficient 0.2 gives 8 / 0.8 = 10. With 2 processors it
    // gives ceil(2 / 0.8) = ceil(2.5) = 3. A coefficient of 1.0 divides by zero, giving Infinity,
    // which the int cast turns into Integer.MAX_VALUE.
    final int numThreads = (int) Math.ceil(numCores / (1.0d - blockingCoefficient));
    // A diagnostic line with the inputs and the computed count is printed on every call.
    StringOut.println(MoreObjects.toStringHelper("computeNumThreads")
                          .add("#Pysical Processors", numCores)
                          .add("#Computed Threads", numThreads)
                          .add("Blocking Coefficient", blockingCoefficient)
                          .add("Algorithm", "Math.ceil(Processors/(1 - Blocking Coefficient)")
                          .toString());
    // Enforces a floor. In the 2-processor example, 3 is raised to the minimum, 5 by default,
    // while 10 from 8 processors is kept.
    return numThreads <= minNumThreads ? minNumThreads : numThreads;
  }

  public static int computeNumThreadsDefault() {
    return computeNumThreads(BLOCKING_COEFFICIENT, NUM_FIELD_WORKERS_DEFAULT);
  }

}
