package com.rentazo.util;

/**
 * Write-once holder: the first accepted hold wins and later calls are ignored. get returns the
 * default until a value is held.
 */
public abstract class FinalHolder<E> {


    /**
     * Creates a FinalHolder that returns its default value until a non-null value is held.
     *
     * @param defaultValue Default value to use.
     * @return A non-null, FinalHolder.
     */
    public static <E extends T, T> FinalHolder<T> defaultOf(E defaultValue) {
        // A null default picks the holder with no default field. In both cases, hold(null) is
        // ignored.
        return (null == defaultValue)
                ? new NullDefaultHolder<>()
                : new DefaultFinalHolder<>(defaultValue);
    }

    /**
     * Creates a thread-safe FinalHolder that returns its default value until a non-null
     * value is held.
     *
     * @param defaultValue Default value to use, may be null.
     * @return A non-null, thread-safe FinalHolder.
     */
    public static <E> FinalHolder<E> threadSafeDefaultOf(E defaultValue) {
        // Only this variant synchronizes, so hold and get may be called from different threads.
        return new ThreadSafeFinalHolder<>(defaultValue);
    }

    /**
     * Creates a nullable FinalHolder that will return the held value after it is held, or its
     * default until then.
     *
     * @param defaultValue Default value to return until it is held, may be null. Can return null
     *                     if it is held with null.
     * @return A non-null, FinalHolder.
     */
    public static <E> FinalHolder<E> nullableOf(E defaultValue) {
        // Unlike the others, hold(null) counts as holding, so get then returns null instead of the
        // default.
        return new NullableFinalHolder<>(defaultValue);
    }


    /**
     * @return true iff a value is held, false otherwise.
     */
    public abstract boolean isHolding();

    /**
     * Set the value held by this FinalHolder, if none is held yet.
     *
     * @param held The value to hold.
     */
    public abstract void hold(final E held);

    /**
     * @return The current held value, or the default, as appropriate.
     */
    public abstract E get();


    private static final class ThreadSafeFinalHolder<E> extends FinalHolder<E> {

        private final E defaultHeld;
        private E held;

        ThreadSafeFinalHolder(E defaultHeld) {
            this.defaultHeld = defaultHeld;
            held = null;
        }

        @Override
        public final synchronized boolean isHolding() {
            return null != held;
        }

        @Override
        public final synchronized void hold(final E held) {
            // isHolding is synchronized on the same monitor, which the owning thread may re-enter.
            if (isHolding()) {
                return;
            }
            // Null is not held, so a later non-null hold still succeeds.
            if (null == held) {
                return;
            }
            this.held = held;
        }

        @Override
        public final synchronized E get() {
            return isHolding() ? held : defaultHeld;
        }
    }


    private static final class NullableFinalHolder<E> extends FinalHolder<E> {

        private final E defaultHeld;
        private E held;
        /**
         * A separate flag is needed because null is a valid held value here.
         */
        private boolean isHolding;

        NullableFinalHolder(E defaultHeld) {
            this.defaultHeld = defaultHeld;
            held = null;
            isHolding = false;
        }

        @Override
        public final boolean isHolding() {
            return isHolding;
        }

        @Override
        public final void hold(final E held) {
            if (isHolding) {
                return;
            }
            this.held = held;
            isHolding = true;
        }

        @Override
        public final E get() {
            return isHolding ? held : defaultHeld;
        }
    }

    private static final class DefaultFinalHolder<E> extends FinalHolder<E> {

        private final E defaultHeld;
        private E held;

        DefaultFinalHolder(E defaultHeld) {
            this.defaultHeld = defaultHeld;
            held = null;
        }

        @Override
        public final boolean isHolding() {
            return null != held;
        }

        @Override
        public final void hold(final E held) {
            if (isHolding()) {
                return;
            }
            if (null == held) {
                return;
            }
            this.held = held;
        }

        @Override
        public final E get() {
            return isHolding() ? held : defaultHeld;
        }
    }

    private static final class NullDefaultHolder<E> extends FinalHolder<E> {
        private E held;

        NullDefaultHolder() {
            held = null;
        }

        @Override
        public final boolean isHolding() {
            return null != held;
        }

        @Override
        public final void hold(final E held) {
            if (null != this.held) {
                return;
            }
            if (null == held) {
                return;
            }
            this.held = held;
        }

        @Override
        public final E get() {
            // With no default, this returns null until a non-null value is held.
            return held;
        }
    }
}
