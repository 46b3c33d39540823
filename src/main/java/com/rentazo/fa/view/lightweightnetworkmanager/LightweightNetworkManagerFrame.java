package com.rentazo.fa.view.lightweightnetworkmanager;

import com.rentazo.fa.view.DockingState;
import com.rentazo.fa.view.html.HtmlBaseFrame;
import com.rentazo.fa.view.html.HtmlBaseView;
import com.rentazo.fa.view.html.HtmlNetworkManager;
import com.rentazo.util.ScaleUtil;

import java.awt.Point;
import java.util.EnumSet;

public class LightweightNetworkManagerFrame extends HtmlBaseFrame implements HtmlNetworkManager
{

	private static final int DEFAULT_WIDTH = ScaleUtil.deriveSize(500);
	private static final int DEFAULT_HEIGHT = ScaleUtil.deriveSize(200);

	/**
	 * Static hand-off for the key: the factory sets it and the first getLayoutID call reads it.
	 * Frames built with the constructor directly pick up whatever key was set last.
	 */
	private static String initKey;

	private String title;
	private String key; // this is also the dockUID and the data cache dir
	private String applicationName;
	private String applicationURLParameter;

	private LightweightNetworkManagerView lightweightNMView;

	private static EnumSet<DockingState> DOCKING_LAYOUT_STATE = EnumSet.of(DockingState.ALWAYS_OPEN_AS_FLOATING);

	/**
	 * Creates a frame whose layout ID will be the given key.
	 * 
	 * @param key
	 * @param title
	 * @param visibilityVMOption
	 * @param screenLocationOffset
	 * @param applicationName
	 * @param applicationURLParameter
	 * @return the new frame
	 */
	public static LightweightNetworkManagerFrame createLightweightNetworkManagerFrame(String key, String title,
			String visibilityVMOption, int screenLocationOffset, String applicationName, String applicationURLParameter)
	{
		// picked up lazily by getLayoutID()
		initKey = key;

		return new LightweightNetworkManagerFrame(title, visibilityVMOption, screenLocationOffset, applicationName,
				applicationURLParameter);
	}

	public LightweightNetworkManagerFrame(String title, String visibilityVMOption, int screenLocationOffset,
			String applicationName, String applicationURLParameter)
	{
		super(DOCKING_LAYOUT_STATE, HtmlBaseFrame.makeModelessInDocking());

		this.title = title;
		this.applicationName = applicationName;
		this.applicationURLParameter = applicationURLParameter;

		// initialize the base class once the fields above are set
		super.initialize();

		// place the created frame in a slightly different location so a different window will not be placed exactly on
		// top of another
		Point curLoc = this.getLocation();
		// Only y moves; for example, an offset of 20 shifts the frame 20 pixels down.
		this.setLocation(curLoc.x, curLoc.y + screenLocationOffset);

		// Shown only when the system property named by visibilityVMOption equals "true", case
		// ignored. A missing property leaves the frame hidden.
		setVisible(Boolean.getBoolean(visibilityVMOption));

	}

	@Override
	public String getTitle()
	{
		return title;
	}

	@Override
	public String getLayoutID()
	{
		// Copied once, so later factory calls do not change this frame's key.
		if (key == null)
			key = initKey;
		return key;
	}

	@Override
	public String getDataCacheSubdir()
	{
		// Null until getLayoutID has run once, since only that method fills key.
		return key;
	}

	@Override
	protected HtmlBaseView initView()
	{

		lightweightNMView = new LightweightNetworkManagerView(this, applicationName, applicationURLParameter);
		return lightweightNMView;
	}

	@Override
	protected int getDefaultFrameWidth()
	{
		return DEFAULT_WIDTH;
	}

	@Override
	protected int getDefaultFrameHeight()
	{
		return DEFAULT_HEIGHT;
	}

}
