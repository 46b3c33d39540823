package com.rentazo.allocationBunching;

import com.rentazo.allocationBunching.data.commission.ABCommissionMap;
import com.rentazo.fa.data.oe.OEMessage;

import java.awt.Container;

/**
 * This is what the allocation classes will need to get the information they
 * need to process a request.
 */
public interface AllocateTradeFeebackProvider
{
  ABCommissionMap getnpAccountList();

  int getFromAccount();

  /**
   * true enables the allocate buttons, false disables them.
   */
  void enableAllocateButtons( boolean enable );

  void clearUnallocatedTrades();

  /**
   * Called if all of the allocations have completed successfully.
   */
  void allocationsComplete();

  void publishMessage( OEMessage mess );

  Container getParentContainer();
}
