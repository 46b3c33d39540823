/*
 * Stand-in for com.jgraph.layout.JGraphFacade (the JGraph layout package, served by no
 * registry), written for this project from its callers.
 */
package com.jgraph.layout;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jgraph.JGraph;
import org.jgraph.graph.AttributeMap;
import org.jgraph.graph.CellView;
import org.jgraph.graph.DefaultGraphModel;
import org.jgraph.graph.GraphConstants;
import org.jgraph.graph.GraphModel;

/**
 * The view of a JGraph that a layout works on: the vertices reachable from the roots along the
 * edges' directions, their sizes, and the bounds the layout gives them.
 */
public class JGraphFacade
{
    private final JGraph graph;
    private final GraphModel model;
    private final Set<Object> vertices = new LinkedHashSet<Object>();
    private final Map<Object, Rectangle2D> bounds = new HashMap<Object, Rectangle2D>();

    /**
     * @param graph the graph to lay out
     * @param roots the vertices the layout starts from; every vertex reachable from them along
     *            outgoing edges is laid out, the others stay where they are
     */
    public JGraphFacade(JGraph graph, Object[] roots)
    {
        this.graph = graph;
        this.model = graph.getModel();
        List<Object> queue = new ArrayList<Object>();
        for (Object root : roots != null ? roots : new Object[0])
        {
            if (root != null && vertices.add(root))
            {
                queue.add(root);
            }
        }
        for (int i = 0; i < queue.size(); i++)
        {
            for (Object next : getSuccessors(queue.get(i)))
            {
                if (vertices.add(next))
                {
                    queue.add(next);
                }
            }
        }
        for (Object vertex : vertices)
        {
            bounds.put(vertex, readBounds(vertex));
        }
    }

    /** The vertices to lay out, roots first, in breadth-first order. */
    public List<Object> getVertices()
    {
        return Collections.unmodifiableList(new ArrayList<Object>(vertices));
    }

    /** The vertices that the outgoing edges of this vertex lead to, in edge order. */
    public List<Object> getSuccessors(Object vertex)
    {
        List<Object> successors = new ArrayList<Object>();
        for (Object edge : DefaultGraphModel.getOutgoingEdges(model, vertex))
        {
            Object target = DefaultGraphModel.getTargetVertex(model, edge);
            if (target != null && target != vertex && DefaultGraphModel.isVertex(model, target)
                && !successors.contains(target))
            {
                successors.add(target);
            }
        }
        return successors;
    }

    /** The current bounds of a laid out vertex, or null for a vertex outside the layout. */
    public Rectangle2D getBounds(Object vertex)
    {
        Rectangle2D r = bounds.get(vertex);
        return r != null ? (Rectangle2D) r.clone() : null;
    }

    /** Moves a laid out vertex, keeping its size. */
    public void setLocation(Object vertex, double x, double y)
    {
        Rectangle2D r = bounds.get(vertex);
        if (r != null)
        {
            r.setFrame(x, y, r.getWidth(), r.getHeight());
        }
    }

    /**
     * The attributes to hand to {@code GraphLayoutCache.edit(Map)}: the new bounds of each laid
     * out vertex, and for each edge between two of them a plain point list (its ends), which drops
     * the old routing points.
     *
     * @param ignoreGrid true to keep the exact positions, false to snap them to the graph's grid
     * @param flushOrigin true to move the laid out cells so that their top left corner is at 0,0
     */
    public Map<Object, Map<?, ?>> createNestedMap(boolean ignoreGrid, boolean flushOrigin)
    {
        double dx = 0;
        double dy = 0;
        if (flushOrigin && !bounds.isEmpty())
        {
            double minX = Double.MAX_VALUE;
            double minY = Double.MAX_VALUE;
            for (Rectangle2D r : bounds.values())
            {
                minX = Math.min(minX, r.getX());
                minY = Math.min(minY, r.getY());
            }
            dx = -minX;
            dy = -minY;
        }
        Map<Object, Map<?, ?>> nested = new LinkedHashMap<Object, Map<?, ?>>();
        Map<Object, Rectangle2D> placed = new HashMap<Object, Rectangle2D>();
        for (Object vertex : vertices)
        {
            Rectangle2D r = bounds.get(vertex);
            Rectangle2D moved = new Rectangle2D.Double(r.getX() + dx, r.getY() + dy, r.getWidth(), r.getHeight());
            if (!ignoreGrid)
            {
                moved = graph.snap(moved);
            }
            placed.put(vertex, moved);
            AttributeMap attributes = new AttributeMap();
            GraphConstants.setBounds(attributes, moved);
            nested.put(vertex, attributes);
        }
        for (Object edge : DefaultGraphModel.getEdges(model, vertices.toArray()))
        {
            Rectangle2D source = placed.get(DefaultGraphModel.getSourceVertex(model, edge));
            Rectangle2D target = placed.get(DefaultGraphModel.getTargetVertex(model, edge));
            if (source != null && target != null)
            {
                List<Point2D> points = new ArrayList<Point2D>();
                points.add(new Point2D.Double(source.getCenterX(), source.getCenterY()));
                points.add(new Point2D.Double(target.getCenterX(), target.getCenterY()));
                AttributeMap attributes = new AttributeMap();
                GraphConstants.setPoints(attributes, points);
                nested.put(edge, attributes);
            }
        }
        return nested;
    }

    private Rectangle2D readBounds(Object vertex)
    {
        Rectangle2D r = null;
        CellView view = graph.getGraphLayoutCache().getMapping(vertex, false);
        if (view != null)
        {
            r = view.getBounds();
        }
        if (r == null)
        {
            r = GraphConstants.getBounds(model.getAttributes(vertex));
        }
        return r != null ? new Rectangle2D.Double(r.getX(), r.getY(), r.getWidth(), r.getHeight())
            : new Rectangle2D.Double(0, 0, 0, 0);
    }
}
