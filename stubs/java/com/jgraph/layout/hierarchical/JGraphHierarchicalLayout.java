/*
 * Stand-in for com.jgraph.layout.hierarchical.JGraphHierarchicalLayout (the JGraph layout
 * package, served by no registry), written for this project from its callers.
 */
package com.jgraph.layout.hierarchical;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.jgraph.layout.JGraphFacade;
import com.jgraph.layout.JGraphLayout;

/**
 * A layered (Sugiyama style) layout, top to bottom: the roots go in the first layer and every
 * other vertex one layer below the lowest of its predecessors (edges that close a cycle are left
 * out); the order within each layer is improved by barycenter sweeps to cut edge crossings; each
 * layer is a row, centred on the widest one.
 */
public class JGraphHierarchicalLayout implements JGraphLayout
{
    private static final int SWEEPS = 8;

    /** Vertical gap between layers. */
    private static final double INTER_RANK_CELL_SPACING = 50;

    /** Horizontal gap between vertices of one layer. */
    private static final double INTRA_CELL_SPACING = 30;

    public void run(JGraphFacade graph)
    {
        List<Object> vertices = graph.getVertices();
        if (vertices.isEmpty())
        {
            return;
        }
        Map<Object, List<Object>> successors = acyclicSuccessors(graph, vertices);
        Map<Object, List<Object>> predecessors = new HashMap<Object, List<Object>>();
        for (Object v : vertices)
        {
            predecessors.put(v, new ArrayList<Object>());
        }
        for (Object v : vertices)
        {
            for (Object w : successors.get(v))
            {
                predecessors.get(w).add(v);
            }
        }

        // longest path layering, in topological order
        Map<Object, Integer> rank = new HashMap<Object, Integer>();
        for (Object v : topologicalOrder(vertices, successors, predecessors))
        {
            int r = 0;
            for (Object p : predecessors.get(v))
            {
                r = Math.max(r, rank.get(p) + 1);
            }
            rank.put(v, r);
        }
        List<List<Object>> layers = new ArrayList<List<Object>>();
        for (Object v : vertices)
        {
            int r = rank.get(v);
            while (layers.size() <= r)
            {
                layers.add(new ArrayList<Object>());
            }
            layers.get(r).add(v);
        }

        orderLayers(layers, successors, predecessors);
        place(graph, layers);
    }

    /** The successors of each vertex, without the edges that a depth-first walk finds closing a cycle. */
    private static Map<Object, List<Object>> acyclicSuccessors(JGraphFacade graph, List<Object> vertices)
    {
        Map<Object, List<Object>> result = new HashMap<Object, List<Object>>();
        Set<Object> done = new HashSet<Object>();
        Set<Object> onPath = new HashSet<Object>();
        for (Object start : vertices)
        {
            if (done.contains(start))
            {
                continue;
            }
            // iterative depth-first walk: a stack of vertices with the index of the next successor
            List<Object> stack = new ArrayList<Object>();
            List<Integer> next = new ArrayList<Integer>();
            stack.add(start);
            next.add(0);
            onPath.add(start);
            result.put(start, new ArrayList<Object>());
            while (!stack.isEmpty())
            {
                int top = stack.size() - 1;
                Object v = stack.get(top);
                List<Object> all = graph.getSuccessors(v);
                int i = next.get(top);
                if (i < all.size())
                {
                    next.set(top, i + 1);
                    Object w = all.get(i);
                    if (graph.getBounds(w) == null || onPath.contains(w))
                    {
                        continue; // outside the layout, or an edge back up the path
                    }
                    result.get(v).add(w);
                    if (!done.contains(w) && !result.containsKey(w))
                    {
                        result.put(w, new ArrayList<Object>());
                        stack.add(w);
                        next.add(0);
                        onPath.add(w);
                    }
                }
                else
                {
                    stack.remove(top);
                    next.remove(top);
                    onPath.remove(v);
                    done.add(v);
                }
            }
        }
        return result;
    }

    private static List<Object> topologicalOrder(List<Object> vertices, Map<Object, List<Object>> successors,
        Map<Object, List<Object>> predecessors)
    {
        Map<Object, Integer> inDegree = new HashMap<Object, Integer>();
        List<Object> order = new ArrayList<Object>();
        for (Object v : vertices)
        {
            inDegree.put(v, predecessors.get(v).size());
            if (predecessors.get(v).isEmpty())
            {
                order.add(v);
            }
        }
        for (int i = 0; i < order.size(); i++)
        {
            for (Object w : successors.get(order.get(i)))
            {
                int d = inDegree.get(w) - 1;
                inDegree.put(w, d);
                if (d == 0)
                {
                    order.add(w);
                }
            }
        }
        return order;
    }

    /** Barycenter sweeps, down then up, each layer sorted by the mean position of its neighbours. */
    private static void orderLayers(List<List<Object>> layers, Map<Object, List<Object>> successors,
        Map<Object, List<Object>> predecessors)
    {
        for (int sweep = 0; sweep < SWEEPS; sweep++)
        {
            for (int i = 1; i < layers.size(); i++)
            {
                sortByBarycenter(layers.get(i), layers.get(i - 1), predecessors);
            }
            for (int i = layers.size() - 2; i >= 0; i--)
            {
                sortByBarycenter(layers.get(i), layers.get(i + 1), successors);
            }
        }
    }

    private static void sortByBarycenter(List<Object> layer, List<Object> fixed, Map<Object, List<Object>> neighbours)
    {
        final Map<Object, Double> key = new HashMap<Object, Double>();
        for (int i = 0; i < layer.size(); i++)
        {
            Object v = layer.get(i);
            double sum = 0;
            int count = 0;
            for (Object n : neighbours.get(v))
            {
                int position = fixed.indexOf(n);
                if (position >= 0)
                {
                    sum += position;
                    count++;
                }
            }
            // a vertex with no neighbour in the fixed layer keeps its place
            key.put(v, count > 0 ? sum / count : i * (fixed.size() / (double) Math.max(1, layer.size())));
        }
        Collections.sort(layer, new Comparator<Object>()
        {
            public int compare(Object a, Object b)
            {
                return Double.compare(key.get(a), key.get(b));
            }
        });
    }

    private void place(JGraphFacade graph, List<List<Object>> layers)
    {
        double[] widths = new double[layers.size()];
        double maxWidth = 0;
        for (int i = 0; i < layers.size(); i++)
        {
            for (Object v : layers.get(i))
            {
                widths[i] += graph.getBounds(v).getWidth();
            }
            widths[i] += INTRA_CELL_SPACING * (layers.get(i).size() - 1);
            maxWidth = Math.max(maxWidth, widths[i]);
        }
        Rectangle2D first = graph.getBounds(layers.get(0).get(0));
        double originX = first.getCenterX() - maxWidth / 2;
        double y = first.getY();
        for (int i = 0; i < layers.size(); i++)
        {
            double x = originX + (maxWidth - widths[i]) / 2;
            double rowHeight = 0;
            for (Object v : layers.get(i))
            {
                rowHeight = Math.max(rowHeight, graph.getBounds(v).getHeight());
            }
            for (Object v : layers.get(i))
            {
                Rectangle2D r = graph.getBounds(v);
                graph.setLocation(v, x, y + (rowHeight - r.getHeight()) / 2);
                x += r.getWidth() + INTRA_CELL_SPACING;
            }
            y += rowHeight + INTER_RANK_CELL_SPACING;
        }
    }
}
