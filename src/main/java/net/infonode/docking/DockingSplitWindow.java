package net.infonode.docking;

/**
 * A split window that can carry a title of its own, as given by the Rename action of the docking
 * layout; without one it shows the title SplitWindow builds from its children.
 */
public class DockingSplitWindow extends SplitWindow {

  private String title;

  public DockingSplitWindow(boolean horizontal, float dividerLocation, DockingWindow leftWindow, DockingWindow rightWindow) {
    super(horizontal, dividerLocation, leftWindow, rightWindow);
  }

  public void setTitle(String title) {
    this.title = title;
    fireTitleChanged();
  }

  public String getTitle() {
    return title != null ? title : super.getTitle();
  }
}
