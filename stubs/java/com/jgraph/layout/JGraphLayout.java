/*
 * Stand-in for com.jgraph.layout.JGraphLayout (the JGraph layout package, served by no
 * registry), written for this project from its callers.
 */
package com.jgraph.layout;

/**
 * A layout algorithm: it reads the graph through the facade and leaves the new cell positions
 * there, to be fetched with {@link JGraphFacade#createNestedMap(boolean, boolean)}.
 */
public interface JGraphLayout
{
    void run(JGraphFacade graph);
}
