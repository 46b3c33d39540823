package com.rentazo.fa.data.tm.collections;

import akka.agent.Agent;
import akka.dispatch.ExecutionContexts;
import akka.dispatch.Mapper;

import com.google.common.collect.ForwardingMap;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Maps;

import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import scala.concurrent.Future;

/**
 * A java.util.Map facade onto a map containing an agent that releases updates to the map in a thread safe manner while
 * presenting a read side view that can be accessed concurrently
 *
 * @param <K> the Key type
 * @param <V> the Value type
 */
public class AgentMap<K, V> extends ForwardingMap<K, V> {
    /**
     * The agent holds an immutable map that each write replaces with a new copy, so readers get a
     * consistent snapshot without locking.
     */
    private final Agent<Map<K, V>> agent;

    /**
     * Create a new empty agent map
     */
    public AgentMap() {
        agent = Agent.create(ImmutableMap.of(), ExecutionContexts.global());
    }

    /**
     * Create a new agent map containing copies of the input data
     *
     * @param initial the initial elements
     */
    public AgentMap(Map<K, V> initial) {
        this.agent = Agent.create(ImmutableMap.copyOf(initial), ExecutionContexts.global());
    }

    /**
     * Create a new agent map containing the input values
     *
     * @param initialValues the iterable values to insert into the map
     * @param keyFunction   the function that derives the key for the values into the input map
     */
    public AgentMap(Iterable<V> initialValues, Function<V, K> keyFunction) {
        // toMap throws IllegalStateException if two values share a key, and ImmutableMap.copyOf
        // rejects null keys and values.
        final Map<K, V> initialMap = StreamSupport.stream(initialValues.spliterator(), false).collect(Collectors.toMap(keyFunction, Function.identity()));
        this.agent = Agent.create(ImmutableMap.copyOf(initialMap), ExecutionContexts.global());
    }

    @Override
    protected Map<K, V> delegate() {
        // Reads see the last applied state. send queues updates asynchronously, so a get right
        // after put or clear may not see the change.
        return agent.get();
    }

    @Override
    public void clear() {
        this.agent.send(ImmutableMap.of());
    }

    @Override
    public V put(K key, V value) {
        this.agent.send(new PutMapper<>(key, value));
        // Returns the new value, not the previous mapping, because the update has not been applied
        // yet.
        return value;
    }

    @Override
    public void putAll(Map<? extends K, ? extends V> map) {
        this.agent.send(new PutAllMapper<>(map));
    }

    @Override
    public V remove(Object key) {
        // The value returned is read before the removal is queued, so it reflects the map at call
        // time.
        final V removedItem = get(key);
        this.agent.send(new RemoveMapper<K, V>(key));
        return removedItem;
    }

    public void appendValue(V value, Function<V, K> keyFunction) {
        this.agent.send(new AppendMapper<>(value, keyFunction));
    }

    /**
     * alter returns a future that completes with the map once this append is applied. Wait on it
     * when a later read must see the write.
     */
    public Future<Map<K, V>> appendValueFuture(V value, Function<V, K> keyFunction) {
        return this.agent.alter(new AppendMapper<>(value, keyFunction));
    }

    public void appendValues(Iterable<V> values, Function<V, K> keyFunction) {
        this.agent.send(new AppendMapper<>(values, keyFunction));
    }

    public Future<Map<K, V>> appendValuesFuture(Iterable<V> values, Function<V, K> keyFunction) {
        return this.agent.alter(new AppendMapper<>(values, keyFunction));
    }


    /**
     * Get the future of the underlying data structure
     *
     * @return the future
     */
    public Future<Map<K, V>> getFuture() {
        return agent.future();
    }

    /**
     * Appended entries overwrite existing ones with the same key. Within one batch, duplicate keys
     * fail in toMap when the mapper is built.
     */
    private static class AppendMapper<K, V> extends Mapper<Map<K, V>, Map<K, V>> {
        private final Map<K, V> appendMap;

        private AppendMapper(V value, Function<V, K> keyFunction) {
            this.appendMap = ImmutableMap.of(keyFunction.apply(value), value);
        }

        private AppendMapper(Iterable<V> values, Function<V, K> keyFunction) {
            final Map<K, V> appendMap = StreamSupport.stream(values.spliterator(), false).collect(Collectors.toMap(keyFunction, Function.identity()));
            this.appendMap = appendMap;
        }

        @Override
        public Map<K, V> apply(Map<K, V> parameter) {
            // Copy into a mutable map, then freeze, so the agent's current map is never mutated.
            // Each update costs a full copy.
            final Map<K, V> builder = Maps.newHashMap();
            builder.putAll(parameter);
            builder.putAll(appendMap);
            return ImmutableMap.copyOf(builder);
        }
    }

    private static class PutMapper<K, V> extends Mapper<Map<K, V>, Map<K, V>> {
        private final Map<K, V> putMap;

        private PutMapper(K key, V value) {
            this.putMap = ImmutableMap.of(key, value);
        }

        @Override
        public Map<K, V> apply(Map<K, V> parameter) {
            final Map<K, V> builder = Maps.newHashMap();
            builder.putAll(parameter);
            builder.putAll(putMap);
            return ImmutableMap.copyOf(builder);
        }
    }

    private static class PutAllMapper<K, V> extends Mapper<Map<K, V>, Map<K, V>> {
        private final Map<K, V> putMap;

        private PutAllMapper(Map<? extends K, ? extends V> map) {
            this.putMap = ImmutableMap.copyOf(map);
        }

        @Override
        public Map<K, V> apply(Map<K, V> parameter) {
            final Map<K, V> builder = Maps.newHashMap();
            builder.putAll(parameter);
            builder.putAll(putMap);
            return ImmutableMap.copyOf(builder);
        }
    }

    private static class RemoveMapper<K, V> extends Mapper<Map<K, V>, Map<K, V>> {
        private final Object removeKey;

        private RemoveMapper(Object key) {
            this.removeKey = key;
        }

        @Override
        public Map<K, V> apply(Map<K, V> parameter) {
            final Map<K, V> builder = Maps.newHashMap();
            builder.putAll(parameter);
            builder.remove(removeKey);
            return ImmutableMap.copyOf(builder);
        }
    }
}
