/*
 * Static helpers for listing the JVM's live threads and thread groups and for sending start and
 * stop messages to the EmbeddedProfiler actor. Both snapshot methods enumerate from the root
 * thread group, found by walking up from the calling thread's group, and return immutable lists.
 * startRequest picks an untimed or timed message from its minutes argument and returns it, and
 * that returned object is what stopRequest takes to end the profile.
 */
package com.rentazo.fa.data.profile;

import akka.actor.ActorRef;

import com.google.common.collect.ImmutableList;
import com.logicstyle.samplr.Request;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadMXBean;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import scala.concurrent.duration.FiniteDuration;

/**
 * Utility to centralize various samplr operations
 */
public class Profilers
{
  /**
   * The initializer calls getRootThreadGroup while this field is still null, so the parent walk
   * runs once at class load and later calls return the cached group.
   */
  private final static ThreadGroup rootThreadGroup = getRootThreadGroup();

  private static ThreadGroup getRootThreadGroup()
  {
    if (rootThreadGroup != null)
    {
      return rootThreadGroup;
    }

    ThreadGroup threadGroup = Thread.currentThread().getThreadGroup();
    // walk up until we find the root thread group (should be 'system' thread group)
    ThreadGroup parentThreadGroup;
    while ((parentThreadGroup = threadGroup.getParent()) != null)
    {
      threadGroup = parentThreadGroup;
    }
    return threadGroup;
  }

  @SuppressWarnings("UnusedDeclaration")
  public static List<Thread> getThreadSnapshot()
  {
    ThreadGroup root = getRootThreadGroup();
    ThreadMXBean thbean = ManagementFactory.getThreadMXBean();
    int nAlloc = thbean.getThreadCount();
    int n = 0;

    Thread threads[];
    // The array starts at twice the live thread count; enumerate returns how many slots it filled,
    // and a full array may mean threads were left out, so the size doubles and it retries. With 40
    // threads there are 80 slots, and a result of 80 would retry with 160.
    do
    {
      nAlloc *= 2;
      threads = new Thread[nAlloc];
      n = root.enumerate(threads, true);
    } while (n == nAlloc);

    // Unfilled trailing slots are null and are dropped; the result is an immutable copy.
    return Arrays.stream(threads)
                 .filter(Objects::nonNull)
                 .collect(Collectors.collectingAndThen(Collectors.toList(), ImmutableList::copyOf));
  }

  @SuppressWarnings("UnusedDeclaration")
  public static List<ThreadGroup> getThreadGroupSnapshot()
  {
    ThreadGroup root = getRootThreadGroup();
    int nAlloc = root.activeGroupCount();
    int n = 0;
    ThreadGroup[] groups;
    // Same doubling retry as getThreadSnapshot, sized from the root's active group count.
    do
    {
      nAlloc *= 2;
      groups = new ThreadGroup[nAlloc];
      n = root.enumerate(groups, true);
    } while (n == nAlloc);

    //allocate one more for the root group
    ThreadGroup[] threadGroups = new ThreadGroup[n + 1];
    // The root goes first, followed by the n enumerated groups, so 3 enumerated groups yield a
    // list of 4.
    threadGroups[0] = root;
    System.arraycopy(groups, 0, threadGroups, 1, n);
    return Arrays.stream(threadGroups)
                 .filter(Objects::nonNull)
                 .collect(Collectors.collectingAndThen(Collectors.toList(), ImmutableList::copyOf));
  }

  public static EmbeddedProfiler.ProfileRequest startRequest(long threadId, int minutes)
  {
    Request request = new Request();
    request.setThreadId(threadId);
    // Zero or negative minutes gives an open-ended StartRequest that runs until stopRequest;
    // otherwise a TimedRequest, so 5 gives a 5 minute duration after which the actor stops the
    // profile itself.
    if (minutes <= 0)
    {
      EmbeddedProfiler.StartRequest startRequest = new EmbeddedProfiler.StartRequest(request);
      EmbeddedProfiler.getInstance().tell(startRequest, ActorRef.noSender());
      return startRequest;
    }
    EmbeddedProfiler.TimedRequest timedRequest =
        new EmbeddedProfiler.TimedRequest(request, FiniteDuration.create(minutes,
                                                                         TimeUnit.MINUTES));
    EmbeddedProfiler.getInstance().tell(timedRequest, ActorRef.noSender());
    return timedRequest;
  }

  public static void stopRequest(EmbeddedProfiler.ProfileRequest profileRequest)
  {
    // Null is ignored, so a caller can pass whatever it holds without checking.
    if (profileRequest == null)
    {
      return;
    }
    // A new StopRequest around the same Request; the actor finds the open request by its thread
    // id.
    EmbeddedProfiler.StopRequest stopRequest =
        new EmbeddedProfiler.StopRequest(profileRequest.request);
    EmbeddedProfiler.getInstance().tell(stopRequest, ActorRef.noSender());
  }

  private Profilers()
  {
    // Throwing also blocks instances made through reflection.
    throw new UnsupportedOperationException("Static utility class, cannot instantiate.");
  }
}
