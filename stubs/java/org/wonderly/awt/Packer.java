/*
 * Stand-in for org.wonderly.awt.Packer (a GridBagLayout helper served by no registry), written
 * for this project from its callers.
 */
package org.wonderly.awt;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

/**
 * Lays components out in a container through a GridBagLayout. {@code pack(c)} (or {@code add(c)})
 * adds a component with default constraints; the calls chained after it change that component's
 * constraints, each one applied to the layout at once:
 *
 * <pre>
 * Packer packer = new Packer(panel);
 * packer.pack(label).gridx(0).gridy(0).west();
 * packer.pack(field).gridx(1).gridy(0).fillx().inset(0, 5, 0, 0);
 * </pre>
 */
public class Packer
{
    private final Container container;
    private final GridBagLayout layout;
    private Component component;
    private GridBagConstraints constraints;

    /**
     * Gives the container a GridBagLayout, or keeps the one it already has.
     */
    public Packer(Container container)
    {
        this.container = container;
        if (container.getLayout() instanceof GridBagLayout)
        {
            layout = (GridBagLayout) container.getLayout();
        }
        else
        {
            layout = new GridBagLayout();
            container.setLayout(layout);
        }
    }

    /**
     * Adds the component to the container with default constraints (its own cell, no fill,
     * centered, no weight); the following calls set its constraints.
     */
    public Packer pack(Component component)
    {
        this.component = component;
        constraints = new GridBagConstraints();
        container.add(component, constraints);
        return this;
    }

    /** The same as {@link #pack(Component)}. */
    public Packer add(Component component)
    {
        return pack(component);
    }

    public Packer gridx(int gridx)
    {
        constraints.gridx = gridx;
        return apply();
    }

    public Packer gridy(int gridy)
    {
        constraints.gridy = gridy;
        return apply();
    }

    /** Number of columns the component spans. */
    public Packer gridw(int width)
    {
        constraints.gridwidth = width;
        return apply();
    }

    /** The component takes the rest of its row. */
    public Packer remainx()
    {
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        return apply();
    }

    /**
     * Stretches the component across its cell and lets its column take extra width (weightx 1
     * unless a weight is already set).
     */
    public Packer fillx()
    {
        constraints.fill = (constraints.fill == GridBagConstraints.VERTICAL || constraints.fill == GridBagConstraints.BOTH)
            ? GridBagConstraints.BOTH : GridBagConstraints.HORIZONTAL;
        if (constraints.weightx == 0)
        {
            constraints.weightx = 1.0;
        }
        return apply();
    }

    /**
     * Stretches the component down its cell and lets its row take extra height (weighty 1 unless
     * a weight is already set).
     */
    public Packer filly()
    {
        constraints.fill = (constraints.fill == GridBagConstraints.HORIZONTAL || constraints.fill == GridBagConstraints.BOTH)
            ? GridBagConstraints.BOTH : GridBagConstraints.VERTICAL;
        if (constraints.weighty == 0)
        {
            constraints.weighty = 1.0;
        }
        return apply();
    }

    /**
     * Stretches the component both ways and lets its row and column take extra space (weights of
     * 1 unless already set).
     */
    public Packer fillboth()
    {
        constraints.fill = GridBagConstraints.BOTH;
        if (constraints.weightx == 0)
        {
            constraints.weightx = 1.0;
        }
        if (constraints.weighty == 0)
        {
            constraints.weighty = 1.0;
        }
        return apply();
    }

    public Packer weighty(double weight)
    {
        constraints.weighty = weight;
        return apply();
    }

    /** Anchors the component at the left of its cell. */
    public Packer west()
    {
        constraints.anchor = GridBagConstraints.WEST;
        return apply();
    }

    /** Anchors the component at the right of its cell. */
    public Packer east()
    {
        constraints.anchor = GridBagConstraints.EAST;
        return apply();
    }

    /** Anchors the component at the top left of its cell. */
    public Packer northwest()
    {
        constraints.anchor = GridBagConstraints.NORTHWEST;
        return apply();
    }

    /** Aligns the component to the left of its cell, the same as {@link #west()}. */
    public Packer left()
    {
        return west();
    }

    public Packer inset(Insets insets)
    {
        constraints.insets = (Insets) insets.clone();
        return apply();
    }

    public Packer inset(int top, int left, int bottom, int right)
    {
        constraints.insets = new Insets(top, left, bottom, right);
        return apply();
    }

    /** Internal horizontal padding added to the component's width. */
    public Packer padx(int pad)
    {
        constraints.ipadx = pad;
        return apply();
    }

    /** Internal vertical padding added to the component's height. */
    public Packer pady(int pad)
    {
        constraints.ipady = pad;
        return apply();
    }

    private Packer apply()
    {
        layout.setConstraints(component, constraints);
        container.invalidate();
        return this;
    }
}
