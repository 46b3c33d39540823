/*
 * Arranges draggable toolbar shelves into stacked rows that wrap by width, lets the user reorder
 * them by dragging, and collapses or expands the rows with animations. addGridItem places each
 * enabled item on the current GridRow and starts a new row when the item would not fit the last
 * seen width. dragItems keeps every item, including those not placed on any row, and each
 * re-layout clears all rows and re-adds the items in order. A JLayer around the panel paints the
 * floating drag image and the drop outline, and it arms a timer on mouse exit that closes the
 * overflow. The overflow toggle runs a shift animation whose multiplier ResizeLayoutCallback uses
 * to size the row panel, while a separate resize animation scales the items when the grid
 * collapses. Template save and load persist the text and title flags, shelf order and each shelf's
 * enabled state.
 */
package com.rentazo.fa.view.tm.toolbar;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.tm.BasketType;
import com.rentazo.fa.data.tm.TMView;
import com.rentazo.fa.data.tm.layout.TMLayout;
import com.rentazo.fa.data.tm.template.SummaryLocation;
import com.rentazo.fa.data.tm.template.TaskBannerBehavior;
import com.rentazo.fa.data.tm.template.TemplateBuilder;
import com.rentazo.fa.data.tm.template.TemplateLayout;
import com.rentazo.fa.data.tm.template.TemplateLocation;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.view.ImageUtil;
import com.rentazo.fa.view.common.ui.AbstractLayerUI;
import com.rentazo.fa.view.common.ui.ColoredButtonUtil;
import com.rentazo.fa.view.common.ui.NeboToggleButton;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.laf.LookAndFeelUtil;
import com.rentazo.fa.view.oe.consolidator.ui.AnimationFactory;
import com.rentazo.fa.view.tm.TreeTableView;
import com.rentazo.fa.view.tm.resource.TMImageBundle;
import com.rentazo.fa.view.tm.template.SelectTemplateView;
import com.rentazo.fa.view.toolbar.DragContainer;
import com.rentazo.fa.view.toolbar.DragItem;
import com.rentazo.fa.view.toolbar.ShelfGripper;
import com.rentazo.fa.view.toolbar.ShiftAnimator;
import com.rentazo.fa.view.toolbar.ShiftLayoutCallback;
import com.rentazo.resources.ResourceHandler;

import java.awt.AlphaComposite;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.AbstractButton;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLayer;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.WindowConstants;

import net.miginfocom.layout.BoundSize;
import net.miginfocom.layout.ComponentWrapper;
import net.miginfocom.layout.LayoutCallback;
import net.miginfocom.layout.UnitValue;
import net.miginfocom.swing.MigLayout;

import org.jdesktop.animation.timing.Animator;
import org.jdesktop.animation.timing.TimingTargetAdapter;
import org.jdesktop.animation.timing.interpolation.KeyFrames;
import org.jdesktop.animation.timing.interpolation.KeyValues;
import org.jdesktop.animation.timing.interpolation.PropertySetter;

/**
 * Receives drag callbacks from its rows as a DragContainer, exposes the shift multiplier as a
 * ShiftAnimator, and reacts to SHOW_BUTTON_TEXT property changes.
 */
public class GridContainer implements DragContainer, ShiftAnimator, PropertyChangeListener {

  ResourceHandler IMAGES = Resource.getResource(TMImageBundle.class);

  //  toolbar property lids
  public static final String SHOW_BUTTON_TEXT = "show.button.text";
  public static final String SHOW_TITLES = "show.titles";
  public static final String SHELF_NUM = "shelf.num";
  /**
   * SHELF_NAME and SHELF_ENABLED keys end with a zero-based shelf index, such as
   * base.shelf.name.0, and the SHELF_NUM value sets how many indexes loadTemplate reads.
   */
  public static final String SHELF_NAME = "shelf.name";
  public static final String SHELF_ENABLED = "shelf.enabled";
  public static final String SHELF_REMOVED = "shelf.removed";
  public static final String SHELF_PINNED = "shelf.pinned";
  public static final String SHELF_CAN_MOVE = "shelf.can.move";
  public static final String SHELF_EDIT_TITLE = "shelf.can.edit.title";
  public static final String TM_SHELF_LID = "tm.toolbar";

  /**
   * The resize animation moves the resize value from RESIZE_MAX to RESIZE_MIN, that is from 1.0 to
   * 0.1, over 250 ms when going forward.
   */
  private static float RESIZE_MIN = .1f;
  private static float RESIZE_MAX = 1f;
  private static int RESIZE_DURATION = 250;

  /**
   * The expand icon shows while the overflow is unselected and the collapse icon while it is
   * selected, both sized to the toolbar icon height.
   */
  final Icon OVERFLOW_IMAGE = ImageUtil.loadImageIcon("/com/rentazo/fa/resources/images/SVG/v-expand.svg", LAFSettings.getToolBarIconHeight());
  private final Icon OVERFLOW_SELECTED_IMAGE = ImageUtil.loadImageIcon("/com/rentazo/fa/resources/images/SVG/v-collapse.svg", LAFSettings.getToolBarIconHeight());

  /**
   * getComponent returns this layer, which wraps fPanel so the layer UI can paint over every
   * child.
   */
  private final JLayer<JComponent> fComponent;
  private final JPanel fPanel;
  /**
   * Holds one GridRow component per row, each on its own line because of "wrap".
   * ResizeLayoutCallback overrides its height.
   */
  private final JPanel resizePanel;
  private GridContainerLayerUI wrapperUI;
  /**
   * Copy-on-write, so a loop over the rows works on a snapshot even if a row is added during the
   * loop.
   */
  private final List<GridRow> gridRows = new CopyOnWriteArrayList<>();
  private final Animator animator;
  /**
   * At 0 only the first row's height is shown and at 1 all rows are shown. ResizeLayoutCallback
   * reads it.
   */
  private float shiftMultiplier = 0.0f;
  private final MigLayout fMig;
  private final AbstractButton overflow;
  /**
   * The row that receives the next enabled item. A null value makes addGridItem start a new row.
   */
  private GridRow currentRow = null;
  private final GridProperties gridProperties;
  private FuGridContainer fuGridContainer;
  private final AtomicBoolean collapsed = new AtomicBoolean(false);
  private boolean showButtonText = true;
  private float resize = 1.0f;
  private boolean showTitles = true;
  /**
   * Every item in insertion order, including disabled ones that sit on no row. It drives saving,
   * scaling and re-layout.
   */
  private final List<DragItem> dragItems = new CopyOnWriteArrayList<>();
  private final Animator resizeAnimator;
  private final ResizeLayoutCallback resizeCallback;
  private final ResizeListener resizeListener;
  /**
   * A 750 ms timer that clicks the overflow button to close it once the mouse has left the
   * container.
   */
  private final Timer disArmTimer;

  public GridContainer() {
    resizeAnimator = createResizeAnimator();
    resizeCallback = new ResizeLayoutCallback();
    resizeListener = new ResizeListener();

    // Created before the panel is filled, because its component is docked on the west side of
    // fPanel.
    gridProperties = new GridProperties(this);
    fMig = new MigLayout("insets 0 0 0 0");

    fPanel = new JPanel(fMig);
    fPanel.setMinimumSize(new Dimension(0, 0));
    // Lets MigLayout ask ResizeLayoutCallback for the resizePanel size on every layout pass.
    fMig.addLayoutCallback(resizeCallback);
    resizePanel = new JPanel(new MigLayout("insets 0 0 0 0"));

    // Docked center, so the rows take the width between the properties component on the west and
    // the overflow button on the east.
    fPanel.add(resizePanel, "dock center");

    overflow = createOverflowButton();
    overflow.setName("button.grid.overflow");

    // The button width is pinned to its minimum plus 12 logical pixels, and "sgy" gives it the
    // same height group as the properties component.
    fPanel.add(overflow, "dock east, ay top, wmin min+12lp, wmax min+12lp, sgy");
    fPanel.add(gridProperties.getComponent(), "dock west, ay top, gapx 0 0, gapy 0 0, hmax min, sgy");

    // Also assigns wrapperUI, which the drag methods update directly.
    fComponent = installComponentWrapper(fPanel);
    // Clicking an open overflow deselects it, which runs doResize and reverses the shift
    // animation.
    disArmTimer = new Timer(750, e -> {
      if (overflow.isSelected()) {
        overflow.doClick();
      }
    });
    animator = ShiftLayoutCallback.createShiftAnimator(this);
    // The listener sits on the layer. lastResizeWidth stays 0 until the first resize, so before
    // then every enabled item gets its own row; the first resize re-lays them out at the real
    // width.
    fComponent.addComponentListener(resizeListener);
  }

  public void cleanup() {
    gridProperties.cleanup();
    if (fuGridContainer != null) {
      fuGridContainer.cleanup();
      fuGridContainer = null;
    }
    // cancel is used for the resize animator because, in the timing framework, it skips end(), so
    // AnimationHandler does not rebuild rows while the container is being torn down.
    if (animator.isRunning()) animator.stop();
    if (resizeAnimator.isRunning()) resizeAnimator.cancel();
    if (disArmTimer.isRunning()) disArmTimer.stop();

    fMig.removeLayoutCallback(resizeCallback);
    fComponent.removeComponentListener(resizeListener);

    // Each GridPanel on a row is cleaned up before its row is cleared.
    for (GridRow gridRow : gridRows) {
      Collection<? extends DragItem> dragItems = gridRow.getGridItems();
      for (DragItem dragItem : dragItems) {
        if (dragItem instanceof GridPanel) {
          ((GridPanel) dragItem).cleanup();
        }
      }
      gridRow.clear();
    }
    gridRows.clear();
    dragItems.clear();
    fComponent.removeAll();
    fPanel.removeAll();
    resizePanel.removeAll();
  }

  public void setOrderedShelves(List<DragItem> shelfOrder) {
    GridProperties.synchronizeShelfState(shelfOrder, dragItems);
    // Rebuilds the rows from the dragItems order after the shelf state has been synchronized.
    doLayout(dragItems);
    fComponent.repaint();
  }

  /**
   * Save the template properties for this container.
   * <p>(1) Container-level values are saved directly.
   * <p>(2) Child components that also need to save template information are called.
   *
   * @param templateName   the name of the template being saved.
   * @param templateLayout the current template information being saved.
   */
  public void saveTemplate(String templateName, TemplateBuilder templateLayout) {
    // get this container's template-shelf preference lid base
    String shelfLID = templateName + "." + TM_SHELF_LID;

    // put show_button_text property
    String showButtonTextLID = shelfLID + "." + SHOW_BUTTON_TEXT;
    // For template "T" the keys look like "T.tm.toolbar.show.button.text".
    templateLayout.putBoolean(showButtonTextLID, showButtonText);

    // put show_titles property
    String showTitlesLID = shelfLID + "." + SHOW_TITLES;
    templateLayout.putBoolean(showTitlesLID, showTitles);

    // put the total number of shelves in the container
    String numShelfLID = shelfLID + "." + SHELF_NUM;
    templateLayout.putInt(numShelfLID, dragItems.size());
    // record each shelf and shelf layout ID in container order
    for (int index = 0; index < dragItems.size(); index++) {
      DragItem shelf = dragItems.get(index);
      String shelfNameLID = shelfLID + "." + SHELF_NAME + "." + String.valueOf(index);
      // Stores the layout id of the shelf at each position, so "T.tm.toolbar.shelf.name.0" holds
      // the first item's id.
      templateLayout.putString(shelfNameLID, shelf.getLayoutId());
      // a disabled shelf is not placed on any row
      String shelfEnabledLID = shelfLID + "." + SHELF_ENABLED + "." + String.valueOf(index);
      templateLayout.putBoolean(shelfEnabledLID, shelf.isEnabled());

      // let GridPanel shelves save their own template settings
      if (shelf instanceof GridPanel) {
        ((GridPanel) shelf).saveTemplate(shelfLID + "." + shelf.getLayoutId(), templateLayout);
      }
    }
  }

  /**
   * Keys are joined from the template name, the view name and tm.toolbar, and values are read per
   * basket type of the view.
   */
  public void loadTemplate(TMView tmView, String templateName, TemplateLayout templateLayout) {

    // load GridContainer specific information
    String shelfLID = TMLayout.LID_JOINER.join(templateName, tmView.name(), TM_SHELF_LID);
    BasketType basketType = tmView.getBasketType();

    // restore value
    String showTitlesLID = TMLayout.LID_JOINER.join(shelfLID, SHOW_TITLES);
    showTitles = templateLayout.getBoolean(basketType, showTitlesLID, true/*default*/);
    for (DragItem item : dragItems) {
      if (item instanceof GridPanel) {
        ((GridPanel) item).setTitleVisible(showTitles);
      }
    }

    // restore value
    String showButtonTextLID = TMLayout.LID_JOINER.join(shelfLID, SHOW_BUTTON_TEXT);
    showButtonText = templateLayout.getBoolean(basketType, showButtonTextLID, true/*default*/);
    gridProperties.setIsShowButtonText(showButtonText);
    // Hiding button text collapses the grid, which starts the resize animation toward its smaller
    // scale.
    setCollapsed(!showButtonText);

    // get number of shelves
    String numShelfLID = TMLayout.LID_JOINER.join(shelfLID, SHELF_NUM);
    // A missing count gives 0, so the loop is skipped and every current item is then treated as
    // absent from the template.
    int numShelves = templateLayout.getInt(basketType, numShelfLID, 0);

    // map shelves and enabled states then synch dragItems
    LinkedHashMap<String, Boolean> shelfState = Maps.newLinkedHashMap();

    for (int index = 0; index < numShelves; index++) {
      // get whether shelf is enabled for display.
      String shelfEnabledLID = TMLayout.LID_JOINER.join(shelfLID, SHELF_ENABLED, String.valueOf(index));
      Boolean shelfEnabled = templateLayout.getBoolean(basketType, shelfEnabledLID, true/*default*/);

      // get name of the 'index' shelf
      String shelfNameLID = TMLayout.LID_JOINER.join(shelfLID, SHELF_NAME, String.valueOf(index));
      // Names that are missing are skipped. The LinkedHashMap keeps the stored order, and a
      // repeated name keeps its first position but takes the last enabled value.
      String shelfName = templateLayout.getString(basketType, shelfNameLID);
      if (shelfName != null) {
        shelfState.put(shelfName, shelfEnabled);
      }
    }

    // Items missing from the template are appended after the stored ones and shown, unless their
    // layout id ends with a name on the migration hide list.
    for (DragItem item : dragItems) {
      String layoutID = item.getLayoutId();
      Boolean foundShelf = shelfState.get(layoutID);
      // if not on shelf state, add
      if (foundShelf == null) {
        boolean showPanel = true;

        final ArrayList<String> shelvesToHideOnMigration = GridPanelFactory.getShelvesToHideOnMigration();
        for (String shelfName : shelvesToHideOnMigration) {
          if (layoutID.endsWith(shelfName)) {
            showPanel = false;
            break;
          }
        }

        shelfState.put(layoutID, showPanel);
      }

      // tell grid panel to load itself
      if (item instanceof GridPanel) {
        ((GridPanel) item).loadTemplate(basketType, TMLayout.LID_JOINER.join(shelfLID,
                 layoutID), templateLayout);
      }
    }
    // synch shelves
    GridProperties.synchronizeShelfState(shelfState, dragItems);
    // Runs after the shelf state has been synchronized, so the FU container filters against the
    // updated shelves.
    if (fuGridContainer != null) {
      fuGridContainer.updateFilter();
    }
    // Rebuilds the rows before the summary and task banner selections are restored from the
    // template.
    doLayout(dragItems);
    gridProperties.updateSummarySelectionFromTemplate(tmView, templateName, templateLayout);
    gridProperties.updateTaskBannerBehaviorFromTemplate(tmView, templateName, templateLayout);
  }

  public void loadLayout(String layoutName, SettingsData settingsData) {
    gridProperties.updateTemplateLocationFromLayout(layoutName, settingsData);
  }

  /**
   * Each row goes on its own line and stretches horizontally. This container is registered with
   * the row so the row's drags reach initDrag, setDragLocation and deInitDrag.
   */
  public void addGridRow(GridRow gridRow) {
    resizePanel.add(gridRow.getComponent(), "wrap, pushx, growx");

    gridRow.installDnDListener(this);
    gridRows.add(gridRow);
  }

  /**
   * Get the list of drag items. The items are in the order that they were added possibly
   * across multiple rows.
   */
  public List<DragItem> getDragItems() {
    return dragItems;
  }

  /**
   * Add a DragItem to this grid container. If the item will not fit in the existing row a new
   * GridRow will be added.
   */
  public void addGridItem(DragItem item) {
    // Fit test: a row width of 300, an item of 120, properties 40, overflow 30 and a 10 margin
    // give 500, which exceeds a width of 480, so a new row starts.
    if (item.isEnabled()) {
      if (currentRow == null ||
           currentRow.getPreferredWidth() + item.getPreferredWidth() +
             gridProperties.getWidth() + overflow.getWidth() + 10 > lastResizeWidth) {
        currentRow = new GridRow();
        addGridRow(currentRow);
      }
      currentRow.addGridItem(item);
    }

    // Disabled items are kept here but placed on no row.
    dragItems.add(item);
  }

  /**
   * Set the FU grid container whose filter is updated when a template is loaded.
   */
  public void setFuGridContainer(FuGridContainer fuGridContainer) {
    this.fuGridContainer = fuGridContainer;
  }

  public FuGridContainer getFuGridContainer() {
    return fuGridContainer;
  }

  public void installSettingsMenu(TreeTableView treeTableView, SelectTemplateView templateView) {
    gridProperties.setViews(treeTableView, templateView);
  }

  public void installSettingsMenu(TreeTableView treeTableView) {
    gridProperties.setView(treeTableView);
  }

  public void setTaskBannerBehavior(TaskBannerBehavior taskBannerBehavior) {
    gridProperties.setTaskBannerBehavior(taskBannerBehavior);
  }

  public void setSummaryLocation(SummaryLocation summaryLocation) {
    gridProperties.setSummaryLocation(summaryLocation);
  }

  public void setTemplateLocation(TemplateLocation templateLocation) {
    gridProperties.setTemplateLocation(templateLocation);
  }

  private void doLayout(List<DragItem> orderedList) {
    // Takes a snapshot before clearing, because addGridItem adds each item back into dragItems.
    // validate lays out at once rather than later.
    List<DragItem> gridItemCopy = ImmutableList.copyOf(dragItems);
    List<GridRow> gridRowCopy = gridRows;

    for (GridRow gridRow : gridRowCopy) {
      gridRow.clear();
    }
    gridRows.clear();
    dragItems.clear();
    resizePanel.removeAll();
    currentRow = null;

    for (DragItem item : gridItemCopy) {
      addGridItem(item);
    }
    fPanel.validate();
  }

  public void doLayoutAndRepaint() {
    doLayout();
    fPanel.repaint();
  }

  /**
   * Takes the order from the rows, so drag moves are kept, and appends items on no row in
   * dragItems order. Rows [A,B] and [C] with dragItems [A,C,B,D] give A,B,C,D, and the
   * LinkedHashSet drops duplicates.
   */
  private void doLayout() {
    LinkedHashSet<DragItem> gridItemCopy = Sets.newLinkedHashSet();
    List<GridRow> gridRowCopy = gridRows;

    // gather all in gridRows from each row
    for (GridRow gridRow : gridRowCopy) {
      gridItemCopy.addAll(gridRow.getGridItems());
      gridRow.clear();
    }

    // roll in any not on a row
    for (DragItem item : dragItems) {
      if (!gridItemCopy.contains(item)) {
        gridItemCopy.add(item);
      }
    }
    gridRows.clear();
    dragItems.clear();
    resizePanel.removeAll();
    currentRow = null;

    for (DragItem item : gridItemCopy) {
      addGridItem(item);
    }
    // revalidate defers the layout pass rather than running it now.
    fPanel.revalidate();
  }

  /**
   * The width last seen by ResizeListener. addGridItem compares row widths against it.
   */
  int lastResizeWidth = 0;
  int lastResizeHeight = 0;

  /**
   * Re-lays out the rows only when the width changes, because wrapping depends on width alone. A
   * resize that keeps the width only repaints.
   */
  private class ResizeListener extends ComponentAdapter {

    @Override
    public void componentResized(ComponentEvent e) {

      Dimension size = fComponent.getSize();

      boolean widthChanged = false;
      boolean heightChanged = false;
      if (size.width != lastResizeWidth) {
        lastResizeWidth = size.width;
        widthChanged = true;
      }

      // if width or height has changed, re-layout the grid
      if (widthChanged || heightChanged) {
        doLayout();
      }
      else { // otherwise only repaint
        fComponent.repaint();
      }
    }
  }

  private AbstractButton createOverflowButton() {
    NeboToggleButton button = new NeboToggleButton(OVERFLOW_IMAGE);
    // Each click toggles the selection first, so doResize reads the new state.
    button.addActionListener(e -> doResize());
    button.setFocusPainted(false);
    button.setMinimumSize(new Dimension(OVERFLOW_IMAGE.getIconWidth(), OVERFLOW_IMAGE.getIconHeight()));
    button.setSelectedIcon(OVERFLOW_SELECTED_IMAGE);
    button.setRolloverIcon(OVERFLOW_IMAGE);
    button.setRolloverSelectedIcon(OVERFLOW_SELECTED_IMAGE);
    button.setBorderPainted(false);
    return button;
  }

  /**
   * PropertySetter sets the "resize" property by reflection, so getResize and setResize must keep
   * those names and stay public.
   */
  private Animator createResizeAnimator() {
    Float[] resizeList = new Float[]{RESIZE_MAX, RESIZE_MIN};
    KeyValues<Float> keyValues = KeyValues.create(resizeList);
    KeyFrames keyFrames = new KeyFrames(keyValues);

    Animator animator = PropertySetter.createAnimator(RESIZE_DURATION, this, "resize", keyFrames);
    animator.setStartDirection(Animator.Direction.FORWARD);
    animator.addTarget(new AnimationHandler());
    return animator;
  }

  /**
   * Resumes from the current fraction. A run stopped at 0.4 restarts at 0.4, so the scale does not
   * jump back to 1.0.
   */
  private void doForwardResizeAnimation() {
    if (resizeAnimator.isRunning()) {
      float f = resizeAnimator.getTimingFraction();
      resizeAnimator.stop();
      resizeAnimator.setStartFraction(f);
    }
    else {
      resizeAnimator.setStartFraction(0);
    }
    resizeAnimator.setStartDirection(Animator.Direction.FORWARD);
    resizeAnimator.start();
  }

  private void doReverseResizeAnimation() {
    AnimationFactory.doReverseAnimation(resizeAnimator);
  }

  /**
   * Rows are rebuilt whenever the resize animator ends, in either direction.
   */
  private class AnimationHandler extends TimingTargetAdapter {

    @Override
    public void end() {
      // re-layout once the resize animation has finished
      doLayout();
      fComponent.repaint();
    }
  }

  /**
   * Toggles the overflow state, triggered by the overflow button.
   */
  private void doResize() {
    // Selected means the overflow is open, so the forward shift animation is run.
    if (overflow.isSelected()) {
      doForwardAnimation();
    }
    else {
      doReverseAnimation();
    }
  }

  /**
   * Start or resume the shift animation in the forward direction.
   */
  public void doForwardAnimation() {
    // Same resume rule as doForwardResizeAnimation, applied to the shift animator.
    if (animator.isRunning()) {
      float f = animator.getTimingFraction();
      animator.stop();
      animator.setStartFraction(f);
    }
    else {
      animator.setStartFraction(0);
    }
    animator.setStartDirection(Animator.Direction.FORWARD);
    animator.start();
  }

  /**
   * Start or resume the shift animation in the backward direction.
   */
  public void doReverseAnimation() {
    AnimationFactory.doReverseAnimation(animator);
  }

  private JLayer<JComponent> installComponentWrapper(JComponent component) {
    JLayer<JComponent> wrapper = new JLayer<>(component);
    wrapperUI = new GridContainerLayerUI();
    wrapper.setUI(wrapperUI);
    return wrapper;
  }

  @Override
  public JComponent getComponent() {
    return fComponent;
  }

  @Override
  public float getShiftMultiplier() {
    return shiftMultiplier;
  }

  /**
   * revalidate makes MigLayout query ResizeLayoutCallback again with the new multiplier.
   */
  @Override
  public void setShiftMultiplier(float shiftMultiplier) {
    this.shiftMultiplier = shiftMultiplier;
    fPanel.revalidate();
  }

  /**
   * Set up the drag image and outline painting and hide the source item.
   */
  @Override
  public void initDrag(DragItem source, Point dndOrigin, Point sourceOffset, BufferedImage dragImage) {

    // The source may be wrapped in a JLayer, so the code steps up one level to reach the row
    // component that the grid rows compare against.
    Component parentDragComponent = source.getParent();
    if (parentDragComponent instanceof JLayer) {
      parentDragComponent = parentDragComponent.getParent();
    }

    // get drag item's current grid row
    for (GridRow gridRow : gridRows) {
      Component testComponent = gridRow.getComponent();
      if (testComponent.equals(parentDragComponent)) {
        // start with the drag item's grid row as the lastHitRow
        lastHitRow = gridRow;
        break;
      }
    }
    // Stops the timer so the overflow does not close while a drag is in progress.
    stopDisarmTimer();
    fComponent.setCursor(ShelfGripper.cursorMove);
    wrapperUI.outline = SwingUtilities.convertRectangle(parentDragComponent, source.getBounds(), fComponent);
    source.setVisible(false);
    wrapperUI.dragImage = dragImage;
    // Keeps the grab point under the cursor. An origin of (200,30) and an offset of (15,10) draw
    // the image at (185,20).
    wrapperUI.drawLoc = new Point(dndOrigin.x - sourceOffset.x, dndOrigin.y - sourceOffset.y);
  }

  @Override
  public void deInitDrag(DragItem source) {
    fComponent.setCursor(ShelfGripper.cursorDefault);
    source.setVisible(true);
    // dragImage is cleared before startDisarmTimer, because that method does nothing while a drag
    // image is set.
    wrapperUI.dragImage = null;
    startDisarmTimer();
    wrapperUI.outline = null;
    lastHitRow = null;
    // Rebuilds the rows from their new order, which makes the drop permanent.
    doLayout();
    fComponent.repaint();
  }

  private GridRow lastHitRow = null;

  @Override
  public void setDragLocation(DragItem dragItem, Point dndCurrent, Point sourceOffset) {
    wrapperUI.drawLoc = new Point(dndCurrent.x - sourceOffset.x, dndCurrent.y - sourceOffset.y);
    fComponent.repaint();

    // first find the drag item parent
    GridRow dragItemOwner = null;

    // If no row holds the item, the drag image still moves but nothing is reordered.
    for (GridRow gridRow : gridRows) {
      if (gridRow.hasDragItem(dragItem)) {
        dragItemOwner = gridRow;
        break;
      }
    }

    // drag item parent not found
    if (dragItemOwner == null) {
      return;
    }

    // find which grid row the target falls on
    for (int x = 0; x < gridRows.size(); x++) {
      GridRow destGridRow = gridRows.get(x);
      Component testComponent = destGridRow.getComponent();
      Rectangle testBounds = testComponent.getBounds();

      if (!testBounds.contains(dndCurrent)) {
        continue;
      }

      // transform dnd location to destination component space
      Point dndDestination = SwingUtilities.convertPoint(fPanel, dndCurrent, testComponent);

      // has this row been hit before?
      if (lastHitRow != null && !lastHitRow.equals(destGridRow)) {
        // make this row the last hit row
        lastHitRow = destGridRow;

        // this row wasnt the last row hit
        // so remove from prior parent and add to this target row
        // if dragItem not present in this parent grid row
        if (!destGridRow.hasDragItem(dragItem)) {
          DragItem removedItem = dragItemOwner.removeGridItem(dragItem);
          // and we found the drag item in the parent?
          if (removedItem != null) {
            // place the removed item on this row
            Rectangle updatedDragBounds = destGridRow.addGridItem(removedItem, dndDestination);
            // A null result leaves the outline where it was.
            if (updatedDragBounds != null) {
              // convert returned bounds from row coordinates to container coordinates. (grid panel coords)
              Rectangle updatedBounds = SwingUtilities.convertRectangle(destGridRow.getComponent(),
                                                                        updatedDragBounds, fPanel);
              wrapperUI.outline = updatedBounds;
            }
          }
        }
      }
      else {
        // move the drag item within the same row
        Rectangle updatedDragBounds = destGridRow.handleDragItem(dragItem, dndDestination);
        if (updatedDragBounds != null) {
          // convert returned bounds from row coordinates to container coordinates. (grid panel coords)
          Rectangle updatedBounds = SwingUtilities.convertRectangle(destGridRow.getComponent(),
                                                                    updatedDragBounds, fComponent);
          wrapperUI.outline = updatedBounds;
          fComponent.repaint();
        }
      }
      break;
    }
  }

  @Override
  public void exitComponent(Component source) {
    // Selecting the overflow runs doResize, which starts the forward shift animation.
    if (!overflow.isSelected()) {
      overflow.doClick();
    }
  }

  private void startDisarmTimer() {
    // Does nothing during a drag. Otherwise it is a one-shot that starts only when the overflow is
    // open.
    if (wrapperUI.dragImage != null) {
      return;
    }

    if (overflow.isSelected()) {
      disArmTimer.setRepeats(false);
      disArmTimer.start();
    }
  }

  private void stopDisarmTimer() {
    if (overflow.isSelected() && disArmTimer.isRunning()) {
      disArmTimer.stop();
    }
  }

  public boolean isShowButtonText() {
    return showButtonText;
  }

  /**
   * Text, titles and collapsed state are linked: turning text off hides the titles and collapses
   * the grid.
   */
  public void setShowButtonText(boolean showButtonText) {
    this.showButtonText = showButtonText;
    setShowTitles(showButtonText);
    setCollapsed(!showButtonText);
  }

  public boolean getShowTitles() {
    return showTitles;
  }

  public void setShowTitles(boolean showTitles) {
    // Setting the same value again does nothing.
    if (showTitles != this.showTitles) {
      this.showTitles = showTitles;
      // apply to all grid panels
      for (DragItem item : dragItems) {
        if (item instanceof GridPanel) {
          ((GridPanel) item).setTitleVisible(this.showTitles);
        }
      }
    }
  }

  @Override
  public void propertyChange(PropertyChangeEvent evt) {
    // did the 'Show Text' setting change?
    if (evt.getPropertyName().equals(SHOW_BUTTON_TEXT)) {
      // Requires a non-null Boolean as the new value for the cast and unboxing to work.
      boolean showText = (Boolean) evt.getNewValue();
      setShowButtonText(showText);
    }
  }

  public void setCollapsed(boolean collapse) {
    // only change if different
    if (collapsed.get() != collapse) {
      // getAndSet returns the old value. Going from expanded to collapsed runs the forward resize
      // animation, from 1.0 toward 0.1, and collapsed to expanded runs it in reverse.
      boolean wasCollapsed = collapsed.getAndSet(collapse);
      if (!wasCollapsed) {
        doForwardResizeAnimation();
      }
      else {
        doReverseResizeAnimation();
      }
    }
  }

  /**
   * Return whether the grid is collapsed.
   */
  public boolean isCollapsed() {
    return collapsed.get();
  }

  public float getResize() {
    return resize;
  }

  /**
   * Set the scale factor for rendering the containers children. This property is animated.
   */
  public void setResize(float resize) {
    this.resize = resize;
    // The scale reaches every item, including disabled ones on no row.
    for (DragItem dragItem : dragItems) {
      dragItem.setResize(resize);
    }
  }

  public void setVisible(boolean visible) {
    fComponent.setVisible(visible);
  }

  public boolean isVisible() {
    return fComponent.isVisible();
  }

  /**
   * Indicate that the edit locked state has changed.
   */
  public void setEditLockedChanged(boolean locked) {
    gridProperties.setEditLockedChanged(locked);
  }


  /** Layer UI painting the drag image and drop outline */

  private class GridContainerLayerUI extends AbstractLayerUI<JComponent> {
    /**
     * Drag state written by the container: the floating image, its top-left corner and the outline
     * in layer coordinates.
     */
    BufferedImage dragImage;
    Point drawLoc = new Point(0, 0);
    Rectangle outline = new Rectangle(0, 0, 0, 0);
    Color outlineColor = ColoredButtonUtil.getFocusColor();
    private boolean mouseInside = false;

    /**
     * Paint the drag image and outline over the container.
     */
    @Override
    protected void paintLayer(Graphics2D g2, JLayer<? extends JComponent> l) {

      // Children paint first. The drag image is then drawn at 60% opacity, and the outline is
      // drawn on top at full opacity.
      super.paintLayer(g2, l);

      Composite oldComposite = g2.getComposite();
      Composite newComposite = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.6f);
      g2.setComposite(newComposite);
      if (dragImage != null) {
        g2.drawImage(dragImage, drawLoc.x, drawLoc.y, null);
      }
      g2.setComposite(oldComposite);
      // An empty outline, such as the initial 0x0 rectangle or null after a drag, draws nothing.
      if (outline != null && outline.width > 0 && outline.height > 0) {
        Color oldColor = g2.getColor();
        g2.setColor(outlineColor);
        ColoredButtonUtil.paintFocus(g2, outlineColor, outline.x, outline.y,
                                     outline.width - 1, outline.height - 1,
                                     3);
        g2.setColor(oldColor);
      }
    }

    @Override
    protected void processMouseEvent(MouseEvent mouseEvent, JLayer<? extends JComponent> layer) {
      if (mouseEvent.getID() == MouseEvent.MOUSE_ENTERED) {
        // The flag ignores repeated enter events so the timer is stopped only once per visit.
        if (!mouseInside) {
          mouseInside = true;
          stopDisarmTimer();
        }
      }
      else if (mouseEvent.getID() == MouseEvent.MOUSE_EXITED) {
        // A null mouse position means the pointer left the layer itself, not just moved into a
        // child, so the disarm timer is armed.
        if (layer.getMousePosition() == null) {
          mouseInside = false;
          startDisarmTimer();
        }
      }
    }
  }

  /**
   * Sizes the resize panel between the first row's height and its full height by the shift multiplier.
   */
  private class ResizeLayoutCallback extends LayoutCallback {

    /**
     * Sizes the resize panel between the first row's height and the full height. A first row of
     * 30, a full height of 90 and a multiplier of 0.5 give 30 + 0.5 * 60 = 60.
     */
    @Override
    public BoundSize[] getSize(ComponentWrapper wrapper) {

      // no height calculation for empty container
      if (gridRows.isEmpty()) {
        // Returning null leaves MigLayout's normal sizing in place.
        return null;
      }

      Object component = wrapper.getComponent();
      if (component.equals(resizePanel)) {

        // height of first row:
        int heightStart = gridRows.get(0).getPreferredHeight();
        // height of all rows:
        int heightEnd = resizePanel.getPreferredSize().height;

        // the difference is what to shrink by
        int maxDelta = Math.abs(heightEnd - heightStart);
        // apply the current shift multiplier to get an intermediate delta
        float dy = shiftMultiplier * maxDelta;
        // height preferred
        int newHeight = (int) (heightStart + dy);

        int width = resizePanel.getPreferredSize().width;

        return new BoundSize[]{
                 new BoundSize(new UnitValue(width), ""),
                 new BoundSize(new UnitValue(newHeight), "")
               };
      }
      else {
        return null;
      }
    }
  }

  /*
 Test Point
  */
  public static void main(final String[] args) {
    // Demo frame that builds an orders container through the factory and toggles titles with a
    // checkbox.
    SwingUtilities.invokeLater(() -> {

      LookAndFeelUtil.installLafNimbus();

      JFrame frame = new JFrame();
      frame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
      JPanel containerPanel = new JPanel(new BorderLayout());
      GridContainer container = GridPanelFactory.createGridContainerTemplate(BasketType.ORDERS);
      containerPanel.add(container.getComponent(), BorderLayout.NORTH);

      JPanel buttonPanel = new JPanel();
      buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
      JCheckBox showTitles = new JCheckBox("Show Titles");
      showTitles.setSelected(true);
      showTitles.addActionListener(e -> container.setShowTitles(showTitles.isSelected()));
      buttonPanel.add(showTitles);

      frame.setLayout(new BorderLayout());
      frame.add(buttonPanel, BorderLayout.NORTH);
      frame.add(containerPanel, BorderLayout.CENTER);
      frame.setLocation(2700, 300);
      frame.setSize(800, 400);
      frame.setVisible(true);

    });
  }
}
