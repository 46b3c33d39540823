/*
 * Lays out a wrapping prompt label above an error table and passes data calls through to that
 * table. The label sits in the NORTH slot inside a panel padded by 10 pixels, with 15-pixel struts
 * above and below it, and the table fills the rest. Adding, sorting and clearing go to the table
 * unchanged, so row numbers reach it already shifted by the frame.
 */
package com.rentazo.fa.view.oe.nbasket;

import com.rentazo.fa.view.View;
import com.rentazo.fa.view.common.ui.NWrappingLabel;

import java.awt.BorderLayout;

import javax.swing.Box;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

public class NBasketErrorReportView extends View
{
   private NWrappingLabel description;

   private NBasketErrorReportTable basketErrorReportTable;

   public NBasketErrorReportView()
   {
      addComponents();
   }

   private void addComponents()
   {
      JPanel mainPanel = new JPanel(new BorderLayout());

      JPanel descriptionPanel = new JPanel(new BorderLayout());

      descriptionPanel.setBorder(new EmptyBorder(10, 10, 10, 10));

      description = new NWrappingLabel();
      description.setColumns(30);

      descriptionPanel.add(description, BorderLayout.CENTER);
      descriptionPanel.add(Box.createVerticalStrut(15), BorderLayout.NORTH);
      descriptionPanel.add(Box.createVerticalStrut(15), BorderLayout.SOUTH);

      basketErrorReportTable = new NBasketErrorReportTable();

      mainPanel.add(descriptionPanel, BorderLayout.NORTH);
      mainPanel.add(basketErrorReportTable, BorderLayout.CENTER);

      setLayout(new BorderLayout());
      add(mainPanel, BorderLayout.CENTER);
   }

   public void setPrompt(String promptString)
   {
      description.setText(promptString);
   }

   public void cleanup()
   {

   }

   public void addData(int problemRow, String problemDescription)
   {
      basketErrorReportTable.addData(problemRow, problemDescription);
   }

   public void sortData()
   {
      basketErrorReportTable.sortData();
   }

   public void clearData()
   {
      basketErrorReportTable.clearTable();
   }

}
