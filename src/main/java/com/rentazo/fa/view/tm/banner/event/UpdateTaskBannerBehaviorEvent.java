package com.rentazo.fa.view.tm.banner.event;

import com.rentazo.fa.data.tm.BasketType;
import com.rentazo.fa.data.tm.template.TaskBannerBehavior;
import com.rentazo.fa.view.tm.TMViews;

import java.awt.Component;
import java.util.Objects;

/***************************************************************************
 * Banner event carrying an updated task banner behavior for a basket type. It only matches views sharing the parent
 * view of the source component.
 **************************************************************************/
public class UpdateTaskBannerBehaviorEvent extends BannerEvent
{
  // The basketType tells whether this event is for the tasks basket or the regular (order or exec) basket.
  private BasketType basketType;
  
  // The taskBannerBehavior is the new behavior carried by this event.
  private TaskBannerBehavior taskBannerBehavior;
  
  // True if a tasks view is showing. Defaults to true.
  private boolean tasksViewShowing = true;
  
  /**
   * tasksViewShowing is not set here. It stays true until setTasksViewShowing is called.
   */
  public UpdateTaskBannerBehaviorEvent(Object source, BasketType basketType, TaskBannerBehavior taskBannerBehavior)
  {
    super(source);

    this.taskBannerBehavior = taskBannerBehavior;
    this.basketType = basketType;
  }

  public TaskBannerBehavior getTaskBannerBehavior()
  {
    return taskBannerBehavior;
  }
  
  public BasketType getBasketType()
  {
    return basketType;
  }
  
  /**
   * This is only stored. Matching ignores it.
   */
  public void setTasksViewShowing(boolean isShowing)
  {
	  this.tasksViewShowing = isShowing;
  }
  
  public boolean isTasksViewShowing()
  {
	  return this.tasksViewShowing;
  }
  
  @Override
  public boolean isMatchingViewEvent(Component destinationComponent) throws IllegalArgumentException 
  {
    Object source = getSource();
    
    // A source that is not a Component has no parent view to compare, so it never matches.
    if (!(source instanceof Component))
    {
      return false;
    }
    
    // When both parent views are null, Objects.equals treats them as equal, so components outside
    // any view match each other.
    Component sourceComponent = (Component) source;

    // If and only if we have a match between the parentView of the sourceComponent and the parentView of the destinationComponent,
    // then we have a match and will return true.
    return Objects.equals(TMViews.getParentView(sourceComponent), TMViews.getParentView(destinationComponent));  
  }
}
