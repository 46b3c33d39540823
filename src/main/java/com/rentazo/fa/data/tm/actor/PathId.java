package com.rentazo.fa.data.tm.actor;

import com.google.common.base.Joiner;
import com.google.common.collect.ImmutableList;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Names the actors of the trade manager: the simple name of the actor's class followed by the
 * qualifiers that tell its instances apart, such as "ChannelListener-DETAILS-4f2a1c". Names are
 * made of the characters Akka accepts in an actor name.
 */
public final class PathId {

    private static final Joiner JOINER = Joiner.on('-');
    private static final AtomicLong UNIQUE_COUNTER = new AtomicLong();

    private final String className;
    private final ImmutableList<String> qualifiers;

    private PathId(String className, ImmutableList<String> qualifiers) {
        this.className = className;
        this.qualifiers = qualifiers;
    }

    public static PathId fromClass(Class<?> actorClass) {
        return new PathId(actorClass.getSimpleName(), ImmutableList.of());
    }

    /**
     * @return this name qualified by the value's text
     */
    public PathId with(Object qualifier) {
        return new PathId(className,
                ImmutableList.<String>builder().addAll(qualifiers).add(String.valueOf(qualifier)).build());
    }

    /**
     * @return this name qualified by each of the values' text, in order
     */
    public PathId withAll(Object... qualifiers) {
        PathId pathId = this;
        for (Object qualifier : qualifiers) {
            pathId = pathId.with(qualifier);
        }
        return pathId;
    }

    /**
     * @return this name qualified by the constant's name
     */
    public PathId withEnum(Enum<?> qualifier) {
        return with(qualifier.name());
    }

    /**
     * @return this name qualified by the identity of the object, to tell apart the actors of
     * different owners
     */
    public PathId withHashCode(Object owner) {
        return with(Integer.toHexString(System.identityHashCode(owner)));
    }

    /**
     * @return this name qualified by the symbol key's text
     */
    public PathId withSymbol(Object symbolKey) {
        return with(symbolKey);
    }

    /**
     * @return the actor name, the same for every call
     */
    public String toAkkaId() {
        return sanitize(qualifiers.isEmpty() ? className : className + "-" + JOINER.join(qualifiers));
    }

    /**
     * @return an actor name no other call returns, for actors of which several may live side by
     * side under one parent
     */
    public String toAkkaUniqueId() {
        return toAkkaId() + "-" + UNIQUE_COUNTER.incrementAndGet();
    }

    /**
     * @return the path pattern of the actors of this class, whatever their qualifiers
     */
    public String toLocalPath() {
        return sanitize(className) + "*";
    }

    /**
     * @return the path pattern of every actor under the actors of this class
     */
    public String toParentPath() {
        return toLocalPath() + "/**";
    }

    private static String sanitize(String name) {
        StringBuilder builder = new StringBuilder(name.length());
        for (char c : name.toCharArray()) {
            builder.append(Character.isLetterOrDigit(c) && c < 128 || "-_.:@&=+,!~'".indexOf(c) >= 0 ? c : '_');
        }
        if (builder.length() == 0 || builder.charAt(0) == '$' || builder.charAt(0) == '-') {
            builder.insert(0, 'a');
        }
        return builder.toString();
    }

    @Override
    public String toString() {
        return toAkkaId();
    }
}
