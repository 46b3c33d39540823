package com.rentazo.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Provides thread factories for optional use by managers. Three naming conventions are used. All are prefixed with a string or the simple class name of
 * the calling class.
 * <p/>
 * Plain factories name every thread with the prefix itself: "A" supplies "A". <br>
 * Numbered factories append a sequence number starting at 0: "B" supplies "B-0", then "B-1", etc. <br>
 * <p/>
 * Pool factories add a pool id, counted per prefix, and a thread number starting at 1, so threads of different pools stay distinct. <br>
 * The first "C" pool supplies "C-1-thread-1", "C-1-thread-2", etc.; the second "C" pool supplies "C-2-thread-1", etc. <br>
 */
public class ThreadFactories
{

    /**
     * Provides threads named with the simple class name, named=className, priority=normal.
     * 
     * @param clazz The <b>simple</b> name of this class is used to name all the threads created by this factory.
     * @return ThreadFactory
     */
    public static ThreadFactory newFactory(final Class<?> clazz)
    {
        // Each call returns a new factory, so no state is shared between callers of the plain or
        // numbered variants.
        return new NamedThreadFactory(clazz, false);
    }

    /**
     * Provides threads named with the simple class name, named=className, priority=normal.
     * 
     * @param clazz The <b>simple</b> name of this class is used to name all the threads created by this factory.
     * @param isDaemon Whether the created threads are daemon threads.
     * @return ThreadFactory
     */
    public static ThreadFactory newFactory(final Class<?> clazz, boolean isDaemon)
    {
        return new NamedThreadFactory(clazz, isDaemon);
    }

    /**
     * Provides threads named with the supplied name, named=namePrefix, priority=normal.
     * 
     * @param namePrefix The supplied String is used to name all the threads created by this factory.
     * @return ThreadFactory
     */
    public static ThreadFactory newFactory(final String namePrefix)
    {
        return new NamedThreadFactory(namePrefix, false);
    }

    /**
     * Provides threads named with the supplied name, named=namePrefix, priority=normal.
     * 
     * @param namePrefix The supplied String is used to name all the threads created by this factory.
     * @param isDaemon Whether the created threads are daemon threads.
     * @return ThreadFactory
     */
    public static ThreadFactory newFactory(final String namePrefix, boolean isDaemon)
    {
        return new NamedThreadFactory(namePrefix, isDaemon);
    }

    /**
     * Provides threads named with the simple class name, named=className-(number), priority=normal.
     * 
     * @param clazz The <b>simple</b> name of this class is used to name all the threads created by this factory.
     * @return ThreadFactory
     */
    public static ThreadFactory newNumberedFactory(final Class<?> clazz)
    {
        return new NamedAndNumberedThreadFactory(clazz, false);
    }

    /**
     * Provides threads named with the simple class name, named=className-(number), priority=normal.
     * 
     * @param clazz The <b>simple</b> name of this class is used to name all the threads created by this factory.
     * @param isDaemon Whether the created threads are daemon threads.
     * @return ThreadFactory
     */
    public static ThreadFactory newNumberedFactory(final Class<?> clazz, boolean isDaemon)
    {
        return new NamedAndNumberedThreadFactory(clazz, isDaemon);
    }

    /**
     * Provides threads named with the supplied name, named=namePrefix-(number), priority=normal.
     * 
     * @param namePrefix The supplied prefix name is used to name all the threads created by this factory.
     * @return ThreadFactory
     */
    public static ThreadFactory newNumberedFactory(final String namePrefix)
    {
        return new NamedAndNumberedThreadFactory(namePrefix, false);
    }

    /**
     * Provides threads named with the supplied name, named=namePrefix-(number), priority=normal.
     * 
     * @param namePrefix The supplied prefix name is used to name all the threads created by this factory.
     * @param isDaemon Whether the created threads are daemon threads.
     * @return ThreadFactory
     */
    public static ThreadFactory newNumberedFactory(final String namePrefix, boolean isDaemon)
    {
        return new NamedAndNumberedThreadFactory(namePrefix, isDaemon);
    }

    /**
     * Provides threads named with the base name, named=className-(pool id)-thread-(number), priority=normal.
     * 
     * @param clazz The <b>simple</b> name of this class is used to name all the threads created by this factory.
     * @return ThreadFactory
     */
    public static ThreadFactory newPoolFactory(final Class<?> clazz)
    {
        return new NamedThreadPoolFactory(clazz, false);
    }

    /**
     * Provides threads named with the base name, named=className-(pool id)-thread-(number), priority=normal.
     * 
     * @param clazz The <b>simple</b> name of this class is used to name all the threads created by this factory.
     * @param isDaemon Whether the created threads are daemon threads.
     * @return ThreadFactory
     */
    public static ThreadFactory newPoolFactory(final Class<?> clazz, boolean isDaemon)
    {
        return new NamedThreadPoolFactory(clazz, isDaemon);
    }

    /**
     * Provides pool threads named by the supplied key, named=namePrefix-(pool id)-thread-(number).
     * 
     * @param namePrefix The supplied String is used as a base for naming the threads created by this factory.
     * @return ThreadFactory
     */
    public static ThreadFactory newPoolFactory(final String namePrefix)
    {
        return new NamedThreadPoolFactory(namePrefix, false);
    }

    /**
     * Provides pool threads named by the supplied key, named=namePrefix-(pool id)-thread-(number).
     * 
     * @param namePrefix The supplied String is used as a base for naming the threads created by this factory.
     * @param isDaemon Whether the created threads are daemon threads.
     * @return ThreadFactory
     */
    public static ThreadFactory newPoolFactory(final String namePrefix, boolean isDaemon)
    {
        return new NamedThreadPoolFactory(namePrefix, isDaemon);
    }


    /**
     * Creates non-numbered Threads named with the prefix only.
     */
    private static class NamedThreadFactory implements ThreadFactory
    {

        // Private fields
        private final ThreadGroup group;
        private final String name;
        private final boolean daemon;

        /**
         * Creates a thread factory which provides non-numbered threads of normal priority.
         * 
         * @param namePrefix Name for all threads. Threads will be named namePrefix.
         * @param isDaemon Whether the created threads are daemon threads.
         */
        public NamedThreadFactory(final String namePrefix, boolean isDaemon)
        {

            // The thread group is captured once, here. Threads join the security manager's group
            // if one is installed. Otherwise they join the group of the thread that built the
            // factory, not the group of whoever later calls newThread.
            SecurityManager s = System.getSecurityManager();
            group = (s != null)
                    ? s.getThreadGroup()
                    : Thread.currentThread().getThreadGroup();
            name = namePrefix;
            daemon = isDaemon;
        }

        /**
         * Creates a thread factory which provides non-numbered threads of normal priority.
         * 
         * @param clazz <b>Simple</b> class name. Threads will be named className.
         * @param isDaemon Whether the created threads are daemon threads.
         */
        public NamedThreadFactory(final Class<?> clazz, boolean isDaemon)
        {

            // Only the simple name is used, so two classes with the same simple name in different
            // packages give identical thread names.
            this(clazz.getSimpleName(), isDaemon);
        }

        /**
         * Intercepts ThreadFactory.newThread. Configures thread args.
         */
        @Override
        public Thread newThread(Runnable r)
        {

            // A stack size of 0 leaves the choice to the JVM. Every thread from this factory gets
            // the same name, so names do not tell threads apart.
            final Thread t = new Thread(group, r, name, 0);
            // A new Thread inherits the creator's priority. Resetting it keeps a high- or
            // low-priority caller from passing that priority on.
            if (t.getPriority() != Thread.NORM_PRIORITY)
            {
                t.setPriority(Thread.NORM_PRIORITY);
            }
            // Daemon status would otherwise also be inherited from the creating thread, so it is
            // always set explicitly.
            t.setDaemon(daemon);
            return t;
        }

    } // End of class NamedThreadFactory


    /**
     * Provides numbered threads named with a prefix : prefix-(number).
     */
    private static class NamedAndNumberedThreadFactory implements ThreadFactory
    {

        // Private fields
        private final AtomicInteger threadNumber = new AtomicInteger(0);
        private final ThreadGroup group;
        private final String name;
        private final boolean daemon;

        /**
         * Creates a thread factory which provides numbered threads of normal priority.
         * 
         * @param namePrefix Name prefix for all threads. Threads will be named namePrefix-(number).
         * @param isDaemon Whether the created threads are daemon threads.
         */
        public NamedAndNumberedThreadFactory(final String namePrefix, boolean isDaemon)
        {

            SecurityManager s = System.getSecurityManager();
            group = (s != null)
                    ? s.getThreadGroup()
                    : Thread.currentThread().getThreadGroup();
            name = namePrefix;
            daemon = isDaemon;
        }

        /**
         * Creates a thread factory which provides numbered threads of normal priority.
         * 
         * @param clazz <b>Simple</b> class name. Threads will be named className-(number).
         * @param isDaemon Whether the created threads are daemon threads.
         */
        public NamedAndNumberedThreadFactory(final Class<?> clazz, boolean isDaemon)
        {

            this(clazz.getSimpleName(), isDaemon);
        }

        /**
         * Intercepts ThreadFactory.newThread. Configures thread args.
         */
        @Override
        public Thread newThread(Runnable r)
        {

            // getAndIncrement makes the first thread "-0". Being atomic, concurrent calls never
            // share a number. Past Integer.MAX_VALUE the counter wraps to negative values.
            final Thread t = new Thread(group, r, new StringBuilder(name).append("-").append(
                            threadNumber.getAndIncrement()).toString(), 0);
            if (t.getPriority() != Thread.NORM_PRIORITY)
            {
                t.setPriority(Thread.NORM_PRIORITY);
            }
            t.setDaemon(daemon);
            return t;
        }

    } // End of class NamedAndNumberedThreadFactory


    /**
     * Creates numbered Thread Pools named thus :prefix-(number)-thread-(number).
     */
    private static class NamedThreadPoolFactory implements ThreadFactory
    {

        /**
         * Maps each key to its pool counter so pools sharing a key get distinct pool ids.
         */
        private static final Map<String, AtomicLong> keyCountMap = new ConcurrentHashMap<String, AtomicLong>();

        /**
         * Guards the lookup and insertion of pool counters.
         */
        private static final Object keyMapSync = new Object();
        // Private fields
        private final ThreadGroup group;
        /**
         * This thread counter belongs to one factory. The pool counter in keyCountMap is shared by
         * every factory with the same key.
         */
        private final AtomicInteger threadNumber = new AtomicInteger(0);
        private final String namePrefix;
        private final boolean daemon;

        /**
         * Creates a thread factory which provides numbered threads of normal priority.
         * 
         * @param key Name for all threads of this factory. Threads will be named key-(pool#)-thread-(sequence#).
         * @param isDaemon Whether the created threads are daemon threads.
         */
        public NamedThreadPoolFactory(final String key, boolean isDaemon)
        {

            // synchronized so each key is mapped to a single pool counter
            AtomicLong poolId;
            // The lookup and insert must happen as one step. If two constructors raced on a new
            // key, each could create its own counter, and both pools would get id 1.
            synchronized (keyMapSync)
            {
                poolId = keyCountMap.get(key);
                if (null == poolId)
                {
                    poolId = new AtomicLong(0);
                    keyCountMap.put(key, poolId);
                }
            }

            SecurityManager s = System.getSecurityManager();
            group = (s != null)
                    ? s.getThreadGroup()
                    : Thread.currentThread().getThreadGroup();
            // incrementAndGet makes pool ids start at 1. Counters are never removed, so ids for a
            // key keep rising for the life of the JVM. For example, the third "C" factory gets the
            // prefix "C-3-thread-".
            namePrefix = new StringBuilder(key).append("-").append(poolId.incrementAndGet()).append(
                            "-thread-").toString();
            daemon = isDaemon;
        }

        /**
         * Creates a thread factory which provides numbered threads of normal priority.
         * 
         * @param clazz <b>Simple</b> class name. Threads will be named className-(pool#)-thread-(sequence#).
         * @param isDaemon Whether the created threads are daemon threads.
         */
        public NamedThreadPoolFactory(final Class<?> clazz, boolean isDaemon)
        {

            // The key is only the simple name, so a class-based factory and a string-based factory
            // with that same text share one pool counter.
            this(clazz.getSimpleName(), isDaemon);
        }

        /**
         * Intercepts ThreadFactory.newThread. Configures thread args.
         */
        @Override
        public Thread newThread(Runnable r)
        {

            // Thread numbers start at 1 here, unlike the numbered factory, which starts at 0. The
            // second thread of pool "C-1-thread-" is "C-1-thread-2".
            final Thread t = new Thread(group, r, new StringBuilder(namePrefix).append(
                            threadNumber.incrementAndGet()).toString(), 0);
            if (t.getPriority() != Thread.NORM_PRIORITY)
            {
                t.setPriority(Thread.NORM_PRIORITY);
            }
            t.setDaemon(daemon);
            return t;
        }

    } // End of class NamedThreadPoolFactory

} // End of class ThreadFactories
