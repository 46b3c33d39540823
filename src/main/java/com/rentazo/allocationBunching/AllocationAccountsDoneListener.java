package com.rentazo.allocationBunching;

/**
 * Interface allows getting results back from the allocation accounts dialog.
 *
 * To fire appropriate action.
 */
public interface AllocationAccountsDoneListener
{
  /**
   * Executed when the allocation accounts dialog gets closed.
   */
  void allocationAccountsDone();
}
