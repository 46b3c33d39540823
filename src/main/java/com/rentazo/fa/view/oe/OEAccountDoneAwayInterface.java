/*
 * Contract for a parent that holds an order date and a target-related flag.
 */
package com.rentazo.fa.view.oe;

import java.util.Date;

public interface OEAccountDoneAwayInterface {

    public Date getOrderDate();

    public void setOrderDate(Date date);

    public boolean isTargetRelated();

}
