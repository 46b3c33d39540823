/*
 * Callbacks ReportTemplateCollection makes on each template add or remove, and on clear after
 * emptying its contents.
 */
package com.rentazo.fa.view.oe.reporting;

public interface ReportTemplateListener
{
    public void templateAdded( ReportTemplate report);    
    public void templateRemoved( ReportTemplate report);    

    public void clear();
}
