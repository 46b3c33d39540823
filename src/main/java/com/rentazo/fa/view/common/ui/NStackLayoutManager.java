package com.rentazo.fa.view.common.ui;

import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.io.Serializable;
import java.util.IdentityHashMap;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.UIManager;

/**
 * This class implements the <code>java.awt.LayoutManager</code> and
 * <code>java.awt.LayoutManager2</code> interfaces. It is a
 * "stacking" layout manager.
 * 
 * Its purpose is to put Components in a <code>Container</code>
 * vertically in a column, with an alignment for each component
 * specified by the <code>NStackLayoutManager.Cell</code> constraint object.
 * 
 * NStackLayoutManager allows specification for each component
 * in the <code>Container</code> they are being laid out in whether
 * they are to be "xyAlign"d YALIGN_NORMAL or YALIGN_STRETCH.
 * If any component is designated to YALIGN_STRETCH, then those
 * "stretching" components share the extra height according to
 * their stretch weights.
 */
public class NStackLayoutManager implements LayoutManager2, Serializable
{
  /**
   * XALIGN_DEFAULT equals XALIGN_STRETCH, so by default a component is widened to the available
   * width but keeps its preferred height.
   */
  static public final int XALIGN_STRETCH = 0;
  static public final int XALIGN_NORMAL = 1;
  static public final int YALIGN_NORMAL = 0;
  static public final int YALIGN_STRETCH = 1;
  static public final int XALIGN_DEFAULT = 0;
  static public final int YALIGN_DEFAULT = 0;

  /**
   * This class is what to use as the layout constraints object
   * when you add a component to a container that is using a
   * NStackLayoutManager as its LayoutManager for the purpose
   * of specifying XY Alignment and (for those components
   * that are YALIGN_STRETCH'd) the stretch weight, i.e.
   * <pre>
   * myContainer.add(myComponent, NStackLayoutManager.Cell.xyAlign(NStackLayoutManager.XXX, NStackLayoutManager.YYY)) ;
   * </pre>
   */
  public static class Cell
  {
    public final int xAlign;
    public final int yAlign;
    public final int yStretchWeight;

    private Cell(final int xAlign, final int yAlign)
    {
      this.xAlign = xAlign;
      this.yAlign = yAlign;
      // Without an explicit weight, every stretched component has weight 1 and receives an equal
      // share.
      this.yStretchWeight = 1;
    }

    private Cell(final int xAlign, final int yAlign, final int yStretchWeight)
    {
      this.xAlign = xAlign;
      this.yAlign = yAlign;
      this.yStretchWeight = yStretchWeight;
    }

    public static Cell xyAlign(final int xAlign, final int yAlign)
    {
      return new Cell(xAlign, yAlign);
    }

    public static Cell xyAlign(final int xAlign, final int yAlign, final int yStretchWeight)
    {
      return new Cell(xAlign, yAlign, yStretchWeight);
    }
  }

  /**
   * default object of type NStackLayoutManager.Cell
   */
  public static final Cell DEFAULT_CELL = Cell.xyAlign(XALIGN_DEFAULT, YALIGN_DEFAULT);

  /**
   * Keyed on component identity, so components that override equals never share an entry.
   */
  private IdentityHashMap<Component, Cell> cellConstraints = new IdentityHashMap<Component, Cell>();

  /**
   * Holds the component sizes. These are recalculated when
   * the component changes state.
   * 
   * @see #invalidateLayout
   */
  private transient CompSizes children[];

  /**
   * Holds the component sizes. These are recalculated when
   * the component changes state.
   * 
   * @see #invalidateLayout
   */
  private transient CompSizes sizeTotal;

  /**
   * The container all this manager's components are in.
   */
  private Container target = null;

  /**
   * The JScrollPane in which the Contaier all this manager's
   * components are in.
   */
  private JScrollPane targetScrollPane = null;

  private ComponentAdapter targetScrollPaneListener = null;

  /**
   * Without a scroll pane, the available space comes from the target's own size.
   */
  public NStackLayoutManager(Container newTarget)
  {
    super();

    target = newTarget;

  }

  public NStackLayoutManager(Container newTarget, final JScrollPane newTargetScrollPane)
  {
    super();

    target = newTarget;

    if (newTargetScrollPane != null)
    {
      targetScrollPane = newTargetScrollPane;

      // The layout depends on the scroll pane's size, not only on the target's. Without this
      // listener, resizing or showing the scroll pane would leave stale positions whenever the
      // target itself did not change size.
      targetScrollPaneListener = new ComponentAdapter()
      {
        public void componentResized(ComponentEvent event)
        {
          invalidateLayout(target);
          layoutContainer(target);
        }

        public void componentShown(ComponentEvent event)
        {
          invalidateLayout(target);
          layoutContainer(target);
        }
      };

      targetScrollPane.addComponentListener(targetScrollPaneListener);
    }
  }

  // //////////////////////
  // Lifecycle
  // //////////////////////

  /**
   * Invalidates the layout, indicating that if the layout manager
   * has cached information it should be discarded.
   */
  public synchronized void invalidateLayout(Container target)
  {
    // The target argument is ignored: one cache serves the single container this manager lays out.
    // The next size or layout call rebuilds both fields through checkLayoutNeeded.
    children = null;
    sizeTotal = null;
  }

  // /////////////////////////
  // java.awt.LayoutManager2
  // /////////////////////////

  /**
   * Adds the specified component to the layout with the default cell.
   */
  public void addLayoutComponent(String name, Component comp)
  {
    cellConstraints.put(comp, DEFAULT_CELL);

    invalidateLayout(comp.getParent());
  }

  public void removeLayoutComponent(Component comp)
  {
    cellConstraints.remove(comp);

    invalidateLayout(comp.getParent());
  }

  /**
   * Add the specified component to the layout, using the specified
   * constraint object. Constraints that are not a <code>Cell</code>
   * are replaced by the default cell.
   */
  public void addLayoutComponent(Component comp, Object constraints)
  {
    Cell cell = DEFAULT_CELL;

    // Any constraint that is not a Cell, including null, gives the default cell.
    if (constraints instanceof Cell)
    {
      cell = (Cell) constraints;
    }

    cellConstraints.put(comp, cell);

    invalidateLayout(comp.getParent());
  }

  /**
   * Returns the preferred dimensions for this layout given the
   * components in the specified target container.
   */
  public Dimension preferredLayoutSize(Container target)
  {
    Dimension dim;

    synchronized (this)
    {
      checkLayoutNeeded(target);

      dim = new Dimension(sizeTotal.preferredWidth, sizeTotal.preferredHeight);
    }

    Insets insets = target.getInsets();

    // Insets are added in long and clamped, so a total near Integer.MAX_VALUE does not wrap
    // around.
    dim.width = (int) Math.min((long) dim.width + insets.left + insets.right, Integer.MAX_VALUE);
    dim.height = (int) Math.min((long) dim.height + insets.top + insets.bottom, Integer.MAX_VALUE);

    return dim;
  }

  /**
   * Returns the minimum dimensions for this layout given the
   * components in the specified target container.
   */
  public Dimension minimumLayoutSize(Container target)
  {
    Dimension dim;

    synchronized (this)
    {
      checkLayoutNeeded(target);

      dim = new Dimension(sizeTotal.minimumWidth, sizeTotal.minimumHeight);
    }

    Insets insets = target.getInsets();

    dim.width = (int) Math.min((long) dim.width + insets.left + insets.right, Integer.MAX_VALUE);
    dim.height = (int) Math.min((long) dim.height + insets.top + insets.bottom, Integer.MAX_VALUE);

    return dim;
  }

  /**
   * Returns the maximum dimensions for this layout given the
   * components in the specified target container.
   */
  public Dimension maximumLayoutSize(Container target)
  {
    Dimension dim;

    synchronized (this)
    {
      checkLayoutNeeded(target);

      dim = new Dimension(sizeTotal.maximumWidth, sizeTotal.maximumHeight);
    }

    Insets insets = target.getInsets();

    dim.width = (int) Math.min((long) dim.width + insets.left + insets.right, Integer.MAX_VALUE);
    dim.height = (int) Math.min((long) dim.height + insets.top + insets.bottom, Integer.MAX_VALUE);

    return dim;
  }

  /**
   * Returns the alignment along the x axis.
   * 
   * @see java.awt.Container#getAlignmentX
   */
  public synchronized float getLayoutAlignmentX(Container target)
  {
    // The stack is always anchored at the top-left corner.
    return 0f;
  }

  /**
   * Returns the alignment along the y axis.
   * 
   * @see java.awt.Container#getAlignmentY
   */
  public synchronized float getLayoutAlignmentY(Container target)
  {
    return 0f;
  }

  public void layoutContainer(Container target)
  {
    int nChildren = target.getComponentCount();
    int xoffsets[] = new int[nChildren];
    int xspans[] = new int[nChildren];
    int yoffsets[] = new int[nChildren];
    int yspans[] = new int[nChildren];

    Dimension alloc = target.getSize();

    // With a scroll pane, the viewport's visible extent is used instead of the panel's size.
    // Stretched children then fill what the user sees rather than the panel's own bounds.
    if (targetScrollPane != null)
    {
      final JViewport targetScrollPaneViewPort = targetScrollPane.getViewport();

      alloc = targetScrollPaneViewPort.getExtentSize();
    }

    Insets insets = target.getInsets();

    // alloc can go negative if the insets exceed the size. The height then falls through to the
    // shrink branch.
    alloc.width -= insets.left + insets.right;
    alloc.height -= insets.top + insets.bottom;

    // The cached arrays are only read and rebuilt while holding this manager's lock. Insets and
    // setBounds are handled outside it.
    synchronized (this)
    {
      checkLayoutNeeded(target);

      // /////////////////////////////////////////////////////////////////////////
      // Allocate Biased Container Space and fill it with child components
      // /////////////////////////////////////////////////////////////////////////

      calculatePositions(alloc.width, alloc.height, children, xoffsets, xspans, yoffsets, yspans);
    }

    // /////////////////////////////////////////////////////////////////////////
    // Place the Child Components in Allocated Space
    // /////////////////////////////////////////////////////////////////////////

    for (int i = 0; i < nChildren; i++)
    {
      Component comp = target.getComponent(i);

      // Adding the inset is done in long and clamped to avoid int overflow.
      int x = (int) Math.min((long) insets.left + xoffsets[i], Integer.MAX_VALUE);
      int y = (int) Math.min((long) insets.top + yoffsets[i], Integer.MAX_VALUE);
      int w = xspans[i];
      int h = yspans[i];

      comp.setBounds(x, y, w, h);
    }
  }

  private void checkLayoutNeeded(Container target)
  {
    // /////////////////////////////////////////////////////////////////////////
    // If these requests have already been calculated, don't do it again.
    // /////////////////////////////////////////////////////////////////////////

    if (children == null)
    {
      int n = target.getComponentCount();

      children = new CompSizes[n];

      for (int i = 0; i < n; i++)
      {
        Component comp = target.getComponent(i);
        // A component added without a constraint passing through this manager still gets the
        // default cell here.
        Cell cell = cellConstraints.get(comp);

        if (cell == null)
        {
          cell = DEFAULT_CELL;
        }

        // Invisible components are recorded with all-zero sizes, so they take no width or height
        // and sit at the current offset.
        if (!comp.isVisible())
        {
          children[i] = new CompSizes(0, 0, 0, 0, 0, 0, cell);
        }
        else
        {
          final Dimension minimumSize = comp.getMinimumSize();
          final Dimension preferredSize = comp.getPreferredSize();
          final Dimension maximumSize = comp.getMaximumSize();

          children[i] = new CompSizes(minimumSize.width, minimumSize.height, preferredSize.width, preferredSize.height,
              maximumSize.width, maximumSize.height, cell);
        }
      }

      // ////////////////////////////////////////////////////////////////
      // Calculate minimum, preferred, and maximum sizes for this package
      // ////////////////////////////////////////////////////////////////

      sizeTotal = getTotalSizeRequirements(children);
    }
  }

  /**
   * The CompSizes object holds the minimum, preferred, and
   * maximum sizes of one stacked component, together with
   * the component's Cell constraints.
   */
  private static class CompSizes implements Serializable
  {
    /**
     * Sizes of the component.
     */
    public int minimumWidth = 0;
    public int minimumHeight = 0;
    public int preferredWidth = 0;
    public int preferredHeight = 0;
    public int maximumWidth = 0;
    public int maximumHeight = 0;
    public Cell cell = DEFAULT_CELL;

    /**
     * Creates a CompSizes object with all sizes zero and the default cell.
     */
    public CompSizes()
    {
    }

    /**
     * Creates a CompSizes object, using the specified arguments to initialize the
     * data.
     */
    public CompSizes(int minW, int minH, int prefW, int prefH, int maxW, int maxH, Cell constraints)
    {
      minimumWidth = minW;
      minimumHeight = minH;

      preferredWidth = prefW;
      preferredHeight = prefH;

      maximumWidth = maxW;
      maximumHeight = maxH;

      if (constraints == null)
      {
        cell = DEFAULT_CELL;
      }
      else
      {
        cell = constraints;
      }
    }
  }

  /**
   * Returns a CompSize object consisting of the total of the
   * requested size of each child.
   */
  private static CompSizes getTotalSizeRequirements(CompSizes[] children)
  {
    CompSizes cs = new CompSizes();

    // /////////////////////////////////////////////////////////////////////////
    // Sum each Arrangement's Height and track the Maximum Width
    // /////////////////////////////////////////////////////////////////////////

    for (int i = 0; i < children.length; i++)
    {
      CompSizes r = children[i];

      // Heights are summed in long and clamped, so children reporting very large maximum sizes
      // cannot overflow to a negative total.
      cs.minimumHeight = (int) Math.min((long) cs.minimumHeight + r.minimumHeight, Integer.MAX_VALUE);
      cs.preferredHeight = (int) Math.min((long) cs.preferredHeight + r.preferredHeight, Integer.MAX_VALUE);
      cs.maximumHeight = (int) Math.min((long) cs.maximumHeight + r.maximumHeight, Integer.MAX_VALUE);
    }

    // Another pass over the arrangements to pick up
    // the maximum widths.

    for (int i = 0; i < children.length; i++)
    {
      CompSizes r = children[i];

      if (r.minimumWidth > cs.minimumWidth)
      {
        cs.minimumWidth = r.minimumWidth;
      }

      if (r.preferredWidth > cs.preferredWidth)
      {
        cs.preferredWidth = r.preferredWidth;
      }

      if (r.maximumWidth > cs.maximumWidth)
      {
        cs.maximumWidth = r.maximumWidth;
      }
    }

    return cs;
  }

  /**
   * Calculates positions for the components based on the
   * component requests and the children.
   */
  private void calculatePositions(int availWidth, int availHeight, CompSizes[] comps, int[] xoffsets, int[] xspans,
      int[] yoffsets, int[] yspans)
  {
    // /////////////////////////////////////////////////////////////////////////
    // This figures out the proper Width for each child.  If a child has an
    // xAlign value of 0 (Maximized) then that child is scaled to the Available
    // Width.
    // /////////////////////////////////////////////////////////////////////////

    for (int i = 0; i < comps.length; i++)
    {
      final CompSizes req = comps[i];

      int width = req.preferredWidth;

      final Cell cell = req.cell;

      // Horizontal stretching applies only to a child with a positive preferred width narrower
      // than the available width. The minimum and maximum clamps that follow still win, so a child
      // whose maximum width is below availWidth stays at that maximum. A zero-width child, such as
      // an invisible one, stays zero.
      if ((cell.xAlign == XALIGN_STRETCH) && (width < availWidth) && (width > 0))
      {
        // Layout to available space

        width = availWidth;
      }

      if (width < req.minimumWidth)
      {
        width = req.minimumWidth;
      }

      if (width > req.maximumWidth)
      {
        width = req.maximumWidth;
      }

      xspans[i] = width;
      // Every child starts at the left inset. XALIGN_NORMAL keeps the clamped preferred width.
      xoffsets[i] = 0; // All align at the left edge
    }

    // /////////////////////////////////////////////////////////////////////////
    // This figures out the proper Height for each child.  If a child has an
    // yAlign value of YALLIGN_STRETCH then it will be streched (or shrunk as
    // needed. All of the YALLIGN_STRETCH children will be adjusted in size
    // so that their bottom edges line up.
    // /////////////////////////////////////////////////////////////////////////

    long minTotal = 0L;
    long prefTotal = 0L;
    long maxTotal = 0L;
    long totalStretchWeight = 0L;
    int stretchCompCount = 0;

    // This reads the cached children field rather than comps, so checkLayoutNeeded must have
    // filled it first. Only children with a positive preferred height count toward the totals and
    // the stretch weight. Invisible children are cached with zero sizes, so they add nothing here.
    for (int i = 0; i < children.length; i++)
    {
      CompSizes r = children[i];

      if (r.preferredHeight > 0)
      {
        minTotal += r.minimumHeight;
        prefTotal += r.preferredHeight;
        maxTotal += r.maximumHeight;

        final Cell cell = r.cell;

        if (cell.yAlign == YALIGN_STRETCH)
        {
          totalStretchWeight += cell.yStretchWeight;
          stretchCompCount++;
        }
      }
    }

    // A negative availHeight always takes the shrink branch, because prefTotal is never negative
    // when no child reports negative sizes.
    if (availHeight >= prefTotal) // expand if availableSpace >= preferred
    {
      long heightRemaining = availHeight;
      long totalExtra = availHeight - prefTotal;

      // Each stack gets it's preferred size. The actual 'layout'
      // of the components is done below.

      for (int i = 0; i < yspans.length; i++)
      {
        // Every child first gets its preferred height, and whatever remains is the pool that gets
        // stretched.
        final int height = children[i].preferredHeight;

        yspans[i] = height;

        heightRemaining -= height;
      }

      // Distribute the leftover space proportionally

      if ((stretchCompCount > 0) && (totalStretchWeight > 0) && (heightRemaining > 0))
      {
        for (int i = 0; i < yspans.length; i++)
        {
          final CompSizes req = children[i];

          if (req.preferredHeight > 0)
          {
            final Cell cell = req.cell;

            if (cell.yAlign == YALIGN_STRETCH)
            {
              // Each stretched component's share of the extra height is its weight over the total
              // weight. With weights 25 and 75 and 200 extra pixels, the shares are 50 and 150.
              // The float product is truncated toward zero.
              final float percentStretch = (float) cell.yStretchWeight / (float) totalStretchWeight;

              long extraHeight = (long) (percentStretch * totalExtra);

              stretchCompCount--;

              // The last stretched component takes whatever height is left, so the float
              // truncation of the earlier shares is absorbed and the stretched rows end exactly at
              // availHeight. For example, weights 1, 1, 1 sharing 100 extra pixels give 33, 33 and
              // 34.
              if (stretchCompCount == 0) // Last loop
              {
                // Give it all!

                extraHeight = heightRemaining;
              }

              yspans[i] = (int) (yspans[i] + extraHeight);
              heightRemaining -= extraHeight;
            }
          }
        }
      }
    }
    else
    // otherwise contract at the same percentage of the span, potential
    // 1-pixel rounding error at the end of the availableSpan
    {
      float totalAdjust = prefTotal - availHeight;

      // If availHeight is below the summed minimum heights, shrinking stops at each minimum. The
      // stack is then taller than the space and runs past the bottom.
      if (availHeight < minTotal)
      {
        totalAdjust = prefTotal - minTotal;
      }

      // Every child shrinks by the same fraction of its own pref-minus-min range. For example,
      // prefTotal 300, minTotal 200 and availHeight 250 give totalAdjust 50 and percent 0.5, so a
      // child with pref 120 and min 80 becomes 100. If no child can shrink at all, the guard
      // avoids a division by zero and every child keeps its preferred height.
      final float percent = ((prefTotal - minTotal) == 0L) ? 0f : totalAdjust / (prefTotal - minTotal);
      float roundingError = 0f;
      long remainingAdjust = (long) totalAdjust;

      for (int i = 0; i < yspans.length; i++)
      {
        final CompSizes req = children[i];
        final float fadjust = percent * (req.preferredHeight - req.minimumHeight);
        long adjust = (long) fadjust;

        // The truncated fractions are accumulated. Once they reach a whole pixel, one extra pixel
        // is taken from this child, but only if that does not push it below its minimum height.
        roundingError += fadjust - adjust;

        if ((roundingError >= 1f) && ((req.preferredHeight - (adjust + 1)) >= req.minimumHeight))
        {
          // extra space!

          adjust += 1;
          roundingError -= 1f;
        }

        // This caps the total shrink at totalAdjust, so rounding can never take away more height
        // than the contraction requires.
        if (adjust > remainingAdjust)
        {
          // In case adjust < require, the adjust will be 0.
          // and rounding totals may cause 'unrequired space'
          // to be given away

          adjust = remainingAdjust;
        }

        yspans[i] = (int) (req.preferredHeight - adjust);

        remainingAdjust -= adjust;
      }
    }

    // ////////////////////////////////////////////////////////////////
    // Find position for each component based on Width & Height Info
    // ////////////////////////////////////////////////////////////////

    int offset = 0;

    for (int i = 0; i < yspans.length; i++)
    {
      yoffsets[i] = offset;

      // Each offset is the running sum of the heights above it, clamped so it cannot overflow.
      offset = (int) Math.min((long) offset + yspans[i], Integer.MAX_VALUE);
    }
  }

  // ////////////////////////////////
  // MAIN METHOD
  // ////////////////////////////////

  public static void main(String[] args)
  {
    try
    {
      UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
    }
    catch (Exception ignored)
    {
    }

    final JPanel panel = new JPanel();
    final JScrollPane scrollpane = new JScrollPane(panel);

    final NStackLayoutManager layout = new NStackLayoutManager(panel, scrollpane);

    panel.setLayout(layout);
    panel.setBackground(Color.BLACK);

    // ////////////////////
    // Test 1
    // ////////////////////

    final boolean test1 = true;

    if (test1)
    {
      final JPanel aaa = new JPanel(new FormLayout("d, 5px:grow, d", "default"));
      aaa.add(new JLabel("Have a Great Day!"), "1,1");
      aaa.add(new JLabel("Have a Great Day!"), "3,1");

      final JPanel bbb = new JPanel(new FormLayout("d, 5px:grow, d", "default"));
      bbb.add(new JLabel("Have a Great Day!"), "1,1");
      bbb.add(new JLabel("Have a Great Day!"), "3,1");

      final JPanel ccc = new JPanel(new FormLayout("d, 5px:grow, d, 5px:grow, d, 5px:grow, d, 5px:grow, d", "default"));
      ccc.add(new JLabel("Have a Great Day!"), "1,1");
      ccc.add(new JLabel("Have a Great Day!"), "3,1");
      ccc.add(new JLabel("Have a Great Day!"), "5,1");
      ccc.add(new JLabel("Have a Great Day!"), "7,1");
      ccc.add(new JLabel("Have a Great Day!"), "9,1");

      final JPanel ddd = new JPanel(new FormLayout("d, 5px:grow, d, 5px:grow, d, 5px:grow, d, 5px:grow, d", "default"));
      ddd.add(new JLabel("Have a Great Day!"), "1,1");
      ddd.add(new JLabel("Have a Great Day!"), "3,1");
      ddd.add(new JLabel("Have a Great Day!"), "5,1");
      ddd.add(new JLabel("Have a Great Day!"), "7,1");
      ddd.add(new JLabel("Have a Great Day!"), "9,1");

      final JPanel eee = new JPanel(new FormLayout("d", "default"));
      eee.add(new JLabel("Have a Great Day!"), "1,1");

      final JPanel fff = new JPanel(new FormLayout("d", "default"));
      fff.add(new JLabel("Have a Great Day!"), "1,1");

      final JPanel zzz = new JPanel(new FormLayout("d", "default"));
      zzz.add(new JLabel("The End"), "1,1");

      panel.add(aaa, Cell.xyAlign(XALIGN_NORMAL, YALIGN_NORMAL));
      panel.add(bbb, Cell.xyAlign(XALIGN_STRETCH, YALIGN_NORMAL));
      panel.add(ccc, Cell.xyAlign(XALIGN_NORMAL, YALIGN_NORMAL));
      panel.add(ddd, Cell.xyAlign(XALIGN_STRETCH, YALIGN_NORMAL));

      // The weights 25 and 75 split the extra height one to three between these two components.
      panel.add(eee, Cell.xyAlign(XALIGN_NORMAL, YALIGN_STRETCH, 25));
      panel.add(fff, Cell.xyAlign(XALIGN_NORMAL, YALIGN_STRETCH, 75));

      panel.add(zzz, Cell.xyAlign(XALIGN_NORMAL, YALIGN_NORMAL));

      aaa.setBackground(Color.WHITE);
      bbb.setBackground(Color.CYAN);
      ccc.setBackground(Color.ORANGE);
      ddd.setBackground(Color.GREEN);
      eee.setBackground(Color.GRAY);
      fff.setBackground(Color.MAGENTA);
      zzz.setBackground(Color.WHITE);
    }
    else
    {
      final Dimension dim1 = new Dimension(200, 40);
      final Dimension dim2 = new Dimension(500, 40);

      // ////////////////////
      // aaa
      // ////////////////////

      final JPanel aaa = new JPanel();

      aaa.setPreferredSize(dim1);

      // ////////////////////
      // bbb
      // ////////////////////

      final JPanel bbb = new JPanel();

      bbb.setPreferredSize(dim1);

      // ////////////////////
      // ccc
      // ////////////////////

      final JPanel ccc = new JPanel();

      ccc.setPreferredSize(dim2);

      // ////////////////////
      // ddd
      // ////////////////////

      final JPanel ddd = new JPanel();

      ddd.setPreferredSize(dim2);

      // ////////////////////
      // eee
      // ////////////////////

      final JPanel eee = new JPanel();

      eee.setPreferredSize(dim1);

      // ////////////////////
      // fff
      // ////////////////////

      final JPanel fff = new JPanel();

      fff.setPreferredSize(dim1);

      // ////////////////////
      // zzz
      // ////////////////////

      final JPanel zzz = new JPanel();

      zzz.setPreferredSize(dim1);

      panel.add(aaa, Cell.xyAlign(XALIGN_NORMAL, YALIGN_NORMAL));
      panel.add(bbb, Cell.xyAlign(XALIGN_STRETCH, YALIGN_NORMAL));
      panel.add(ccc, Cell.xyAlign(XALIGN_NORMAL, YALIGN_NORMAL));
      panel.add(ddd, Cell.xyAlign(XALIGN_STRETCH, YALIGN_NORMAL));
      panel.add(eee, Cell.xyAlign(XALIGN_NORMAL, YALIGN_STRETCH, 25));
      panel.add(fff, Cell.xyAlign(XALIGN_NORMAL, YALIGN_STRETCH, 75));
      panel.add(zzz, Cell.xyAlign(XALIGN_NORMAL, YALIGN_NORMAL));

      aaa.setBackground(Color.WHITE);
      bbb.setBackground(Color.CYAN);
      ccc.setBackground(Color.ORANGE);
      ddd.setBackground(Color.GREEN);
      eee.setBackground(Color.GRAY);
      fff.setBackground(Color.MAGENTA);
      zzz.setBackground(Color.WHITE);
    }

    final JFrame frame = new JFrame();

    frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    frame.getContentPane().setLayout(new BorderLayout());
    frame.getContentPane().add(scrollpane);

    frame.pack();

    frame.setLocation(800, 300);

    frame.setVisible(true);
  }
}
