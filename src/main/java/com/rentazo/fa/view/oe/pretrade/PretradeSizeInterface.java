/*
 * Lets an order view receive sizes from the pretrade side and have a size link attached or
 * detached.
 */
package com.rentazo.fa.view.oe.pretrade;

public interface PretradeSizeInterface {
    public void setPretradeOrderSize(int orderSize);
    public void setPretradeSizeLink(PretradeSizeLink pretradeSizeLink);
    public void removePretradeSizeLink();
}
