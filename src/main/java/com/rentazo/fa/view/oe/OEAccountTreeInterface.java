/*
 * Callbacks an account tree uses to get its host's font, link and read-only settings and to report
 * account changes.
 */
package com.rentazo.fa.view.oe;

import com.rentazo.fa.data.oe.OEMessage;

import java.awt.Font;

public interface OEAccountTreeInterface {

    public Font getAccountFont();

    public void accountChanged(OEMessage account);

    public int getLinked();

    public boolean isAccountLinked();

    public boolean displayReadOnlyAccounts();

}
