/*
 * Base for banner click handlers; each subclass reports the banner type whose clicks it handles.
 */
package com.rentazo.fa.view.tm.banner;

import com.rentazo.fa.view.banner.BanneredPanel;

import java.awt.event.MouseAdapter;

public abstract class BannerMouseAdapter extends MouseAdapter
{
    abstract BanneredPanel.BannerType getBannerType();
}
