/*
 * Shared constants for the spread matrix: the allowed range of contracts, from 1 to 20, and the
 * labels for the month selection options. They also pair each month name with its single-letter
 * futures month code and name the Months and Expiry columns.
 */
package com.rentazo.fa.view.future.spreads;

public interface SpreadMatrixConstants
{
    int MIN_OOF_CONTRACTS = 1;
    int MAX_OOF_CONTRACTS = 20;

    // 'Number of Months' constants
    String QUARTERLIES_ONLY = "Quarterlies Only (Mar, Jun, Sep, Dec)";
    String SELECT_MONTHS = "Select Months Individually";

    String JANUARY_F = "January (F)";
    String FEBRUARY_G = "February (G)";
    String MARCH_H = "March (H)";
    String APRIL_J = "April (J)";
    String MAY_K = "May (K)";
    String JUNE_M = "June (M)";
    String JULY_N = "July (N)";
    String AUGUST_Q = "August (Q)";
    String SEPTEMBER_U = "September (U)";
    String OCTOBER_V = "October (V)";
    String NOVEMBER_X = "November (X)";
    String DECEMBER_Z = "December (Z)";

    // Column names for 'number of months' and 'expiry' columns
    String MONTHS = "Months";
    String EXPIRY = "Expiry";

    /**
     * Bare month codes, the same letters shown in parentheses in the month labels above.
     */
    String F_JAN="F";
    String G_FEB="G";
    String H_MAR="H";
    String J_APR="J";
    String K_MAY="K";
    String M_JUN="M";
    String N_JUL="N";
    String Q_AUG="Q";
    String U_SEP="U";
    String V_OCT="V";
    String X_NOV="X";
    String Z_DEC="Z";

}
