/*
 * A panel that stacks a wrapping prompt label above the basket error table and passes prompt text,
 * new problem rows and clear requests on to them. The label sits in a panel with a 10-pixel border
 * and 15-pixel struts above and below it.
 */
package com.rentazo.fa.view.oe.basket;

import com.rentazo.fa.view.View;
import com.rentazo.fa.view.common.ui.NWrappingLabel;

import java.awt.BorderLayout;

import javax.swing.Box;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

public class BasketErrorReportView extends View
{
    protected BasketErrorReportFrame parentFrame;
    protected BasketErrorReportTable basketErrorReportTable;
    private NWrappingLabel description;

    public BasketErrorReportView(BasketErrorReportFrame parentFrame)
    {
        super();

        this.parentFrame = parentFrame;

        addComponents();
    }

    protected void addComponents()
    {

        JPanel mainPanel = new JPanel(new BorderLayout());
        JPanel descriptionPanel = new JPanel(new BorderLayout());
        descriptionPanel.setBorder(new EmptyBorder(10, 10, 10, 10));

        description = new NWrappingLabel();
        description.setColumns(30);
        descriptionPanel.add(description, BorderLayout.CENTER);
        descriptionPanel.add(Box.createVerticalStrut(15), BorderLayout.NORTH);
        descriptionPanel.add(Box.createVerticalStrut(15), BorderLayout.SOUTH);

        basketErrorReportTable = new BasketErrorReportTable();

        mainPanel.add(descriptionPanel, BorderLayout.NORTH);
        mainPanel.add(basketErrorReportTable, BorderLayout.CENTER);

        this.setLayout(new BorderLayout());
        add(mainPanel, BorderLayout.CENTER);
    }

    public void setPrompt(String promptString)
    {
        description.setText(promptString);
    }

    /**
     * Called from the frame's dispose before the window goes away; this view holds nothing to
     * release.
     */
    public void cleanup()
    {
    }

    public void addData(int problemRow, String problemDescription)
    {
        basketErrorReportTable.addData(problemRow, problemDescription);
    }

    public void clearData()
    {
        basketErrorReportTable.clearTable();
    }
}
