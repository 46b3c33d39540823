/*
 * Sets up a resizable top-level frame, with every constructor passing its title and docking
 * settings to ILFrame and then calling init. init records the frame in RootViewList, stores its
 * size and centres it unless it is a docking frame, and calls the abstract
 * setWindowIcons(layoutId) last. dispose removes the registration again. The default size is
 * computed once from 800 by 600 scaled through ScaleUtil.
 */
package com.rentazo.fa.view;

import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.ScaleUtil;

import java.awt.Dimension;
import java.awt.Image;
import java.net.URL;
import java.util.List;
import java.util.Set;

import javax.swing.ImageIcon;
import javax.swing.WindowConstants;

/**
 * A resizable, managed, top level frame
 */
public abstract class ViewFrame extends ILFrame {

	/**
	 * The static block calls ViewUtil.initSystemDPI before ScaleUtil.deriveSize computes both
	 * defaults.
	 */
	protected static final int DEFAULT_FRAME_WIDTH;
	protected static final int DEFAULT_FRAME_HEIGHT;

		static {
        ViewUtil.initSystemDPI();
        DEFAULT_FRAME_WIDTH = ScaleUtil.deriveSize ( 800 );
        DEFAULT_FRAME_HEIGHT = ScaleUtil.deriveSize ( 600 );
    }

    protected static ResourceHandler imageResourceHandler;
	protected static URL programIconURL;
    protected static ImageIcon programIcon;
	public static final int EXIT_ON_CLOSE = WindowConstants.EXIT_ON_CLOSE;

	protected int frameWidth;
	protected int frameHeight;

        /**
         * Constructor
         *
         */
        public ViewFrame () {
                // Delegates to the single-String constructor with a null title.
                this(null);
        }

	public ViewFrame(String title, Set<DockingState> initDockingState) {

            super(title, initDockingState);

            // Because these getters are overridable and called from the constructor, a subclass
            // override runs before that subclass's own fields are initialised.
            init(getDefaultFrameWidth(), getDefaultFrameHeight());
	}

	public ViewFrame(String layoutId, String title, Set<DockingState> initDockingState) {

            super(title, initDockingState, layoutId);

            init(layoutId, getDefaultFrameWidth(), getDefaultFrameHeight());
	}

	public ViewFrame(String title, Set<DockingState> initDockingState, NFrameType frameType) {

            super(title, initDockingState, frameType);

            init(getDefaultFrameWidth(), getDefaultFrameHeight());
	}

	public ViewFrame(String layoutId, String title, Set<DockingState> initDockingState, NFrameType frameType) {

            super(title, initDockingState, frameType);

            // Here layoutId goes only to init, and so only reaches setWindowIcons.
            init(layoutId, getDefaultFrameWidth(), getDefaultFrameHeight());
	}

    /**
     * Constructor
     * @param   title
     *
     */
	public ViewFrame(String title) {
		super(title);
		init(getDefaultFrameWidth(), getDefaultFrameHeight());
	}

	public ViewFrame(String title, boolean doMDI){
		super(title);
		init(getDefaultFrameWidth(), getDefaultFrameHeight());
	}

	/**
	 * Constructor
	 * @param title
	 * @param width
	 * @param height
	 */
	public ViewFrame(String title, int width, int height ) {
        
		super(title);
		init(width, height);
		
	}

	public ViewFrame(String title, int width, int height, Set<DockingState> initDockingState) {
		super(title, initDockingState);
		init(width, height);
	}
		
	protected void init(int width, int height) {

	  init(null, width, height);

	}

	protected void init(String layoutId, int width, int height) {

	  // Registration comes first, and dispose undoes it.
	  RootViewList.addItem( this );
	  frameWidth = width;
	  frameHeight = height;

          // Docking frames skip centring, so frameWidth and frameHeight are stored but not applied
          // here.
          if( !isDockingFrame() ) {
		  this.centerOnScreen();
	  }

	  setWindowIcons(layoutId);

	}

	/**
	 * Sets the window icon
	 */
	abstract void setWindowIcons(String layoutId); 

        /**
         * Sets the window icon
         */
        protected void setWindowIcons() {
	    // The first call from any frame creates the shared static handler, and later frames reuse
	    // it. The icon list itself comes from ImageUtil.
	    if(imageResourceHandler == null) {
	    imageResourceHandler = ResourceManager.getResourceHandler("com.rentazo.fa.resources.ImageBundle", 
			    IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
	}

		List<Image> images = ImageUtil.getProgramIcons();
		this.setIconImages(images);
        }

	protected int getDefaultFrameWidth() {
		return DEFAULT_FRAME_WIDTH;
	}

	protected int getDefaultFrameHeight() {
		return DEFAULT_FRAME_HEIGHT;
	}

	/**
	 * Centers the frame upon the current default screen.
	 * The frame will be resized to the default width/height
	 */
	protected void centerOnScreen() {
		Dimension screenSize = ILFrame.getScreenSize();

		// Integer division centres the frame. For example, a 1920x1080 screen and an 800x600 frame
		// give x=(1920-800)/2=560 and y=(1080-600)/2=240. A frame larger than the screen gets a
		// negative origin.
		setBounds(
			(screenSize.width-frameWidth)/2,
			(screenSize.height-frameHeight)/2,
			frameWidth,
			frameHeight);
	}

	/**
	 * Centers the current frame upon the screen, but keeps the size unchanged
	 */
	protected void centerOnScreenKeepCurrentSize() {
		Dimension screenSize = ILFrame.getScreenSize();

		setBounds(
			(screenSize.width-getWidth())/2,
			(screenSize.height-getHeight())/2,
			getWidth(),
			getHeight() );
	}

	@Override
	public void dispose() {
		// Removes the frame from RootViewList before the window is released.
		RootViewList.removeItem( this );
		super.dispose();
	}

	/**
	 * Refreshes components in frame to reflect the new <code>ColorScheme</code>
	 * @param newCS ColorScheme
	 */
	public void setCurrentColorScheme( ColorScheme newCS ) {
            // getViewContainer() must return non-null here, or this throws NullPointerException.
            this.getViewContainer().setCurrentColorScheme( newCS );
	}

}
