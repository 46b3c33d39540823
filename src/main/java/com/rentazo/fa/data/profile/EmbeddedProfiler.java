/*
 * Runs a single actor that drives a samplr RequestManager to profile individual threads, with at
 * most one open request per thread id, and archives the results as files in a profiles
 * subdirectory of the log directory. The static methods build Request objects carrying a thread id
 * and send Start, Stop or Timed messages to the actor, and all bookkeeping then happens through
 * onReceive, so the two maps and the listener set are only touched by the actor. A timed request
 * schedules a StopRequest back to the actor. Listener actors receive ProfileStarted and
 * ProfileStopped notifications, and postStop finishes every open request before shutting the
 * manager down.
 */
package com.rentazo.fa.data.profile;

import akka.actor.ActorRef;
import akka.actor.Cancellable;
import akka.actor.Props;
import akka.actor.UntypedAbstractActor;

import com.logicstyle.samplr.FileResultsArchiver;
import com.logicstyle.samplr.Request;
import com.logicstyle.samplr.RequestManager;
import com.logicstyle.samplr.RequestRecorderRequestProcessor;
import com.logicstyle.samplr.ThreadSamplingRequestProcessor;
import com.rentazo.fa.data.metrics.ThreadMetrics;
import com.rentazo.fa.data.metrics.ThreadStats;
import com.rentazo.fa.data.tm.TMSystem;
import com.rentazo.fa.data.tm.actor.PathId;
import com.rentazo.fa.data.tm.actor.message.ActorInfo;
import com.rentazo.util.HomeDirectoryUtil;
import com.rentazo.util.StringOut;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.SwingUtilities;

import scala.concurrent.duration.FiniteDuration;

/**
 * This actor exists only to coordinate with sampling profilers
 * embedded in running applications, it does not perform any other
 * tasks.
 */
public class EmbeddedProfiler extends UntypedAbstractActor
{
  /**
   * Processor count, read once when the class loads.
   */
  public final static int NUM_CORES = ManagementFactory.getOperatingSystemMXBean().getAvailableProcessors();
  /**
   * Each request's results live in a child of this directory named after the request id, the same
   * path cleanRequestDir and stopRequest build.
   */
  public final static String PROFILES_DIR = "profiles";
  /** request timeout in milliseconds */
  final static int SAMPLING_TIMEOUT = 0;
  /** sampling request threshold in milliseconds */
  final static int SAMPLING_THRESHOLD = 100;
  /** shutdown timeout in milliseconds */
  final static int SHUTDOWN_TIMEOUT = 30000;

  /**
   * Created and started in the constructor, shut down in postStop.
   */
  private final RequestManager requestManager;
  /**
   * Scheduled stop for each timed request, keyed by the Request object itself, so stopRequest can
   * cancel the timer when the profile ends earlier.
   */
  private final Map<Request, Cancellable> timedRequests = new HashMap<>();
  /**
   * Open requests keyed by thread id; startRequest refuses a second request for an id already
   * present, so there is at most one per thread.
   */
  private final Map<Long, Request> activeRequests = new HashMap<>();
  private final File profileDir;

  /**
   * Holder idiom: the actor is created in the TMSystem actor system, with a name derived from the
   * class, on the first call to getInstance, and class initialization makes that happen once.
   */
  private static final class LazyInitializationHolder
  {
    static final ActorRef profilerRef = TMSystem.system()
                                                .actorOf(Props.create(EmbeddedProfiler.class),
                                                         PathId.fromClass(EmbeddedProfiler.class).toAkkaId());
  }

  public static ActorRef getInstance()
  {
    return LazyInitializationHolder.profilerRef;
  }

  /**
   * Filled from ActorInfo.LISTENER_ADD messages; being a set, a sender added twice is kept once.
   */
  private final Set<ActorRef> listeners = new HashSet<>();

  /**
   * Order matters: old results are deleted before the manager, whose archiver writes into
   * profileDir, is created and started.
   */
  private EmbeddedProfiler()
  {
    profileDir = new File(HomeDirectoryUtil.findLogDirectory(), PROFILES_DIR);
    cleanProfileDir();
    requestManager = initRequestManager(SAMPLING_TIMEOUT, SAMPLING_THRESHOLD);
  }

  // --------------------------------------------------------------------------
  // UntypedAbstractActor
  // --------------------------------------------------------------------------

  @Override
  public void preStart()
    throws Exception
  {
    // report on startup
    StringOut.println("Starting Embedded Profiler...");
  }

  @Override
  public void postStop()
    throws Exception
  {
    StringOut.println("Stopped Embedded Profiler.");
    // Open requests are finished before shutdown, and awaitTermination then waits at most
    // SHUTDOWN_TIMEOUT milliseconds.
    stopRequests();
    requestManager.shutdown();
    requestManager.awaitTermination(SHUTDOWN_TIMEOUT);
  }

  /**
   * Timed requests are also in activeRequests, so after their timers are cancelled the second loop
   * finishes them along with the untimed ones and no scheduled StopRequest arrives later.
   */
  private void stopRequests()
  {
    // close any timed requests
    for (Cancellable cancellable : timedRequests.values())
    {
      if (!cancellable.isCancelled())
      {
        cancellable.cancel();
      }
    }
    // close any untimed requests
    for (Request request : activeRequests.values())
    {
      requestManager.requestFinished(request);
    }
    activeRequests.clear();
    timedRequests.clear();
  }

  @Override
  public void onReceive(Object message)
    throws Throwable
  {
    // Exceptions from any handler are printed and kept from leaving onReceive; messages of other
    // types are ignored.
    try
    {
      if (message instanceof StartRequest)
      {
        startRequest((StartRequest) message);
      }
      else if (message instanceof StopRequest)
      {
        stopRequest((StopRequest) message);
      }
      else if (message instanceof TimedRequest)
      {
        timedRequest((TimedRequest) message);
      }
      else if (message == ActorInfo.LISTENER_ADD)
      {
        // The listener is the message's sender, so the add and remove messages have to come from
        // the listening actor.
        addListener(getSender());
      }
      else if (message == ActorInfo.LISTENER_REMOVE)
      {
        removeListener(getSender());
      }
    }
    catch (Exception e)
    {
      StringOut.printException(e);
    }

  }

  private void startRequest(ProfileRequest profileRequest)
  {
    Request request = profileRequest.request;
    Long threadId = request.getThreadId();
    // A second start for a thread with an open request is only logged; the existing request keeps
    // running.
    if (activeRequests.containsKey(threadId))
    {
      StringOut.format("Profiler already started for threadId=%d, request=%s%n",
                       threadId,request.toString()
      );
      return;
    }

    // first clean any old dir
    cleanRequestDir(request);
    // The request is registered with the manager and then recorded, so a later StopRequest for
    // this thread finds it.
    requestManager.requestStarting(request);
    activeRequests.put(threadId, request);

    // notify listeners
    ProfileStarted profileStarted = new ProfileStarted(profileRequest);
    for (ActorRef listener : listeners)
    {
      listener.tell(profileStarted, getSelf());
    }
    StringOut.println("Starting profile of thread id=" +
                      request.getThreadId());
  }

  private void stopRequest(StopRequest stopRequest)
  {
    Request request = stopRequest.request;
    Long threadId = request.getThreadId();
    // When the thread has an open request, the stored Request replaces the one in the message, so
    // a StopRequest built around a different Request with the same thread id still finishes and
    // unschedules the original; requestFinished is called whether or not an entry was found.
    if (activeRequests.containsKey(threadId))
    {
      request = activeRequests.remove(threadId);
    }
    requestManager.requestFinished(request);
    // turn off any timed request
    Cancellable cancellable = timedRequests.remove(request);
    // Null for an untimed request; timers already cancelled are left alone.
    if (cancellable != null
        && !cancellable.isCancelled())
    {
      cancellable.cancel();
    }

    // notify listeners
    ProfileStopped profileStopped = new ProfileStopped(stopRequest);
    // ProfileStopped wraps the StopRequest as received, so its request id is that of the message's
    // Request.
    for (ActorRef listener : listeners)
    {
      listener.tell(profileStopped, getSelf());
    }
    // Same profileDir/<request id> path that cleanRequestDir removes.
    Path p = Paths.get(profileDir.toString(), String.valueOf(request.getId()));
    StringOut.println("Finished profile of thread id=" +
                      request.getThreadId() +
                      ".  Results written to " +
                      p.toString());
  }

  private void timedRequest(TimedRequest timedRequest)
  {
    startRequest(timedRequest);
    // If the thread already had a different open request, startRequest returned early; this
    // identity check then skips scheduling, so no timer is created for a request that never
    // started.
    if (activeRequests.get(timedRequest.request.getThreadId()) != timedRequest.request)
    {
      return;
    }
    // The timer sends a StopRequest to this actor after duration, so the stop runs through
    // onReceive like any other; a 5 minute TimedRequest is finished 5 minutes after it starts
    // unless an earlier StopRequest cancels the timer.
    Cancellable cancellable =
        getContext().system().scheduler().scheduleOnce(
            timedRequest.duration,
            // send the request as a stop request
            getSelf(), new StopRequest(timedRequest.request),
            getContext().dispatcher(), getSelf());
    timedRequests.put(timedRequest.request, cancellable);
  }

  private void cleanProfileDir()
  {
    if (!profileDir.isDirectory())
    {
      return;
    }
    // Each child is removed recursively; the loop stops at the first child that cannot be deleted,
    // leaving the remaining ones, and profileDir itself is kept.
    String[] children = profileDir.list();
    for (int i = 0; i < children.length; i++)
    {
      // don't delete '.' or '..' files, only those specific to a profile
      if (children[i].equals(".") || children[i].equals(".."))
      {
        continue;
      }
      boolean success = deleteDir(new File(profileDir, children[i]));
      if (!success)
      {
        return;
      }
    }
  }

  private void cleanRequestDir(Request request)
  {
    String requestDirPath =
        profileDir.toString() + File.separatorChar + request.getId();
    File requestDir = new File(requestDirPath);
    if (!requestDir.isDirectory())
    {
      return;
    }
    // delete everything under the profile dir and then the dir
    deleteDir(requestDir);
  }

  private void addListener(ActorRef listenerRef)
  {
    listeners.add(listenerRef);
  }

  private void removeListener(ActorRef listenerRef)
  {
    listeners.remove(listenerRef);
  }

  /**
   * Depth-first: children are deleted before dir itself, and the first failure returns false at
   * once, so a partly deleted tree can remain; a plain file goes straight to delete.
   */
  private static boolean deleteDir(File dir)
  {
    if (dir.isDirectory())
    {
      String[] children = dir.list();
      for (int i = 0; i < children.length; i++)
      {
        // don't delete '.' or '..' files, only those specific to a profile
        if (children[i].equals(".") || children[i].equals(".."))
        {
          continue;
        }
        boolean success = deleteDir(new File(dir, children[i]));
        if (!success)
        {
          return false;
        }
      }
    }

    // The directory is now empty so delete it
    return dir.delete();
  }

  // --------------------------------------------------------------------------
  // Non-actor Interface
  // --------------------------------------------------------------------------

  private static final AtomicReference<Request> EDT_REQUEST = new AtomicReference<>();

  public static void startEDTProfiler()
  {
    if (SwingUtilities.isEventDispatchThread())
    {
      // Already on the event dispatch thread, so the current thread id is the EDT's and the
      // request is stored at once.
      EDT_REQUEST.set(sendStartRequest(Thread.currentThread().getId()));
    }
    else
    {
      // Posted to the EDT so Thread.currentThread inside the lambda is the EDT; EDT_REQUEST is
      // only set when that task runs.
      SwingUtilities.invokeLater(
          () -> EDT_REQUEST.set(sendStartRequest(Thread.currentThread().getId()))
      );
    }
  }

  public static void stopEDTProfiler()
  {
    if (!SwingUtilities.isEventDispatchThread())
    {
      // Queued behind any pending start task, so the request it sets is seen here.
      SwingUtilities.invokeLater(EmbeddedProfiler::stopEDTProfiler);
      return;
    }
    // getAndSet clears the stored request, so repeated stops send at most one StopRequest and a
    // later start can store a new one.
    Request request = EDT_REQUEST.getAndSet(null);
    if (request == null)
    {
      return;
    }
    sendStopRequest(request);
  }

  /**
   * Same thread hop as startEDTProfiler, but nothing is kept; the actor's scheduled stop ends the
   * request.
   */
  public static void startTimedProfiler(FiniteDuration duration)
  {
    if (SwingUtilities.isEventDispatchThread())
    {
      sendTimedRequest(Thread.currentThread().getId(), duration);
    }
    else
    {
      SwingUtilities.invokeLater(
          () -> sendTimedRequest(Thread.currentThread().getId(), duration)
      );
    }
  }

  private static void sendTimedRequest(long threadId, FiniteDuration duration)
  {
    Request request = new Request();
    request.setThreadId(threadId);
    getInstance().tell(new TimedRequest(request, duration), ActorRef.noSender());
  }

  /**
   * The Request is returned so the caller can keep it for the matching stop; tell does not wait
   * for the actor to act.
   */
  private static Request sendStartRequest(long threadId)
  {
    Request request = new Request();
    request.setThreadId(threadId);
    getInstance().tell(new StartRequest(request), ActorRef.noSender());
    return request;
  }

  private static void sendStopRequest(Request request)
  {
    getInstance().tell(new StopRequest(request), ActorRef.noSender());
  }

  // --------------------------------------------------------------------------
  // Request manager setup
  // --------------------------------------------------------------------------

  private RequestManager initRequestManager(
      long requestTimeout,
      long samplingThreshold)
  {
    // Two request processors plus a file archiver writing into profileDir; the manager is started
    // before it is returned, so it is running when the constructor finishes.
    RequestManager requestManager = new RequestManager()
        .withRequestProcessor(
            new ThreadSamplingRequestProcessor()
                .withRequestLengthSamplingThreshold(samplingThreshold)
        )
        .withRequestProcessor(new RequestRecorderRequestProcessor())
        .withResultsProcessor(
            new FileResultsArchiver()
                .withOutputDirectory(profileDir)
        )
        .withRequestTimeout(requestTimeout);

    requestManager.start();
    return requestManager;
  }

  // --------------------------------------------------------------------------
  // Inner Classes
  // --------------------------------------------------------------------------

  public static abstract class ProfileRequest
  {
    /**
     * Its thread id keys the actor's bookkeeping; package access lets Profilers wrap the same
     * Request in a StopRequest.
     */
    final Request request;

    public ProfileRequest(
        Request request)
    {
      this.request = request;
    }
  }

  public static class StartRequest extends ProfileRequest
  {
    public StartRequest(Request request)
    {
      super(request);
    }
  }

  public static class StopRequest extends ProfileRequest
  {
    public StopRequest(Request request)
    {
      super(request);
    }
  }

  public static class TimedRequest extends ProfileRequest
  {
    /**
     * Delay after which the actor sends itself a StopRequest for this request.
     */
    final FiniteDuration duration;

    public TimedRequest(
        Request request,
        FiniteDuration duration)
    {
      super(request);
      this.duration = duration;
    }
  }

  /**
   * Sent to listeners after a request starts; thread and request ids are read from the wrapped
   * Request on each call.
   */
  public static class ProfileStarted
  {
    private final ProfileRequest profileRequest;

    private ProfileStarted(ProfileRequest profileRequest)
    {
      this.profileRequest = profileRequest;
    }

    public long getThreadId()
    {
      return profileRequest.request.getThreadId();
    }

    public long getRequestId()
    {
      return profileRequest.request.getId();
    }

    public ProfileRequest getProfileRequest()
    {
      return profileRequest;
    }
  }

  public static class ProfileStopped
  {
    private final ProfileRequest profileRequest;
    /**
     * Copied when the notification is built, unlike ProfileStarted, which reads the thread id on
     * demand.
     */
    private final Long threadId;

    private ProfileStopped(ProfileRequest profileRequest)
    {
      this.profileRequest = profileRequest;
      this.threadId = profileRequest.request.getThreadId();
    }

    public Long getThreadId()
    {
      return threadId;
    }

    public long getRequestId()
    {
      return profileRequest.request.getId();
    }

    public ProfileRequest getProfileRequest()
    {
      return profileRequest;
    }
  }

  /**
   * Callback contract covering the start and stop notifications plus thread statistics and stack
   * trace updates.
   */
  public interface ProfileListener
  {
    void profileStarted(ProfileStarted profileStarted);

    void profileStopped(ProfileStopped profileStopped);

    void setThreadStats(ThreadStats threadStats);

    void stackTrace(ThreadMetrics.StackTraceResponse stackTrace);
  }
}
