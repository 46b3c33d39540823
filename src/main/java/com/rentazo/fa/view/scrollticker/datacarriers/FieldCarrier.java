package com.rentazo.fa.view.scrollticker.datacarriers;

import com.rentazo.fa.data.CountryFlagAD;
import com.rentazo.fa.data.DataSource;
import com.rentazo.fa.data.DoubleAD;
import com.rentazo.fa.data.FieldID;
import com.rentazo.fa.data.FutureSpreadAD;
import com.rentazo.fa.data.LongAD;
import com.rentazo.fa.data.NetChangePercentAD;
import com.rentazo.fa.data.NumberFormatUtil;
import com.rentazo.fa.data.PriceAD;
import com.rentazo.fa.data.StringAD;
import com.rentazo.fa.data.SymbolAttributeData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.TickIncrementAD;
import com.rentazo.fa.data.TradeAD;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.VolAvePer20AD;
import com.rentazo.fa.data.symbol.SymbolDataFactory;
import com.rentazo.fa.event.CycleEventManager;
import com.rentazo.fa.view.ColorScheme;
import com.rentazo.fa.view.scrollticker.ScalableArrow;
import com.rentazo.fa.view.scrollticker.ScalableCircle;
import com.rentazo.util.StringOut;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.Transparency;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.awt.image.VolatileImage;
import java.util.List;
import java.util.Vector;

/**
 * This class is responsible for creating a component that contains
 * data for a single symbol given a set of Field IDs and rendering that
 * component when requested.
 * 
 * The tick type selects how the rows are loaded:
 *      1 puts a low marker in front of the data,
 *      2 puts a high marker in front of the data,
 *      47 loads custom data instead of field IDs.
 *
 * This class paints information about a given
 * SymbolData in rows with each display object of the ticker based
 * on the input field array.
 */
public class FieldCarrier extends DataCarrier implements FieldCarrierInterface
{
	/**
	 * 0 draws through a managed image and 1 through a VolatileImage. Other values draw only the
	 * highlight.
	 */
	private int imageType = 0;
	private int tickType = 0;
	/* Whether graphics have been initialized or not. */
	private boolean graphicsInitialized = false;
	/* Dimensions */
	private Dimension compDimensions = new Dimension(0,0);
	private int compWidth = 0;
	private int compHeight = 0;
	private int rowHeight = 0;	// Row height
	/* Data */
	private String subscribedSymbol;   // Symbol data related to the row
	private ColorScheme colorScheme;
	List<List<Object>> fieldArray = null;
	List<List<Object>> dataMatrix = new Vector<List<Object>>();
	private boolean dataReady = false;
	private DataCarrierListener initListener = null;
	// Colors for use
	private Color bgColor = Color.LIGHT_GRAY;
	private Color fgColor = Color.BLUE;
	private Color upColor = Color.GREEN;
	private Color downColor = Color.RED;
	private Color evenColor = Color.YELLOW;
	private Color hiliteColor = Color.MAGENTA;
	/* Images */
	private VolatileImage volatileImage;
	private BufferedImage autoImage;
	/* Outline for Selected Mode */
	static BasicStroke hiliteStroke = new BasicStroke(2.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER);
	/* Data */
	private GraphicsConfiguration gConfig;
	private DataSource userData;

    /**
     * Font and colors must be set before any rows load, since markers and arrows take their size
     * and color from them at load time.
     */
    private FieldCarrier( GraphicsConfiguration gc, List<List<Object>> fieldArray, Font font, ColorScheme colorScheme, int tickType, int imageType)
    {
    	this.setGraphicsConfiguration(gc);
    	this.setFont( font );
    	this.setColorScheme( colorScheme );
    	this.setImageType( imageType );
    	this.setTickType( tickType );
    	// Must follow setColorScheme and precede loadMatrixData. The high and low markers and the
    	// price arrows take upColor and downColor when the rows are built, so colors read later do
    	// not reach rows already built.
    	this.initializeColors();
    	this.setFieldArray( fieldArray );
    }

    public FieldCarrier( GraphicsConfiguration gc, String symbol, List<List<Object>> fieldArray, Font font, ColorScheme colorScheme, int tickType, int imageType) throws java.lang.OutOfMemoryError
    {
    	// userData must be set before loading, because loadMatrixData looks the symbol up in its
    	// portfolio. With none set, the master user is used.
    	this( gc, fieldArray, font, colorScheme, tickType, imageType);
        /* Initialize */
    	if (userData == null)
    		userData = UserData.getMasterUser();

    	this.setSubscribedSymbol( symbol );
        this.clearDataMatrix();
    	// Rows must be loaded before initGraphics, because the image size comes from
    	// getCalculatedBounds, which measures dataMatrix. loadMatrixData also stores fresh bounds
    	// and sets rowHeight, and painting relies on both.
    	this.loadMatrixData( this.getTickType() );
    	try
    	{
    		this.initGraphics( getImageType() );
    	} catch (java.lang.OutOfMemoryError e) {
    		this.flush();
    		StringOut.printException(e);
    		throw e;
    	}
    }

    public FieldCarrier(GraphicsConfiguration gc, String symbol, List<List<Object>> fieldArray,
    		Font font, ColorScheme colorScheme, int tickerType, int imageType, DataCarrierListener listener) throws java.lang.OutOfMemoryError
    {
        this(gc, symbol, fieldArray, font, colorScheme, tickerType, imageType);
        // The listener must be set before setDataReady, which calls dataRendered on it directly. A
        // null listener here ends construction with a NullPointerException.
        this.setInitListener(listener);
        this.setDataReady();
    }

    /**
     * Set the initial background listener.
     */
    public void setInitListener(DataCarrierListener listener)
    {
        this.initListener = listener;
    }

    public void setTickType(int type)
    {
		this.tickType = type;
    }

    public int getTickType() {return this.tickType;}

    /**
     * Sets the graphics configuration for this component - used for accelerated drawing.
     * @param gc
     */
    public void setGraphicsConfiguration(GraphicsConfiguration gc)
    {
    	this.gConfig = gc;
    }

    /**
     * Sets subscribed symbol for this component.
     */
    public void setSubscribedSymbol(String symbol)
    {
        this.subscribedSymbol = symbol;
    }

    /**
     * Sets user data.
     *
     * @param ud userData
     */
    public void setUserData(DataSource ud)
    {
        this.userData = ud;
    }

    public DataSource getUserData()
    {
    	return this.userData;
    }
    
    /**
     * Set the color scheme.
     * @param scheme color scheme
     */
    public void setColorScheme(ColorScheme scheme)
    {
        this.colorScheme = scheme;
    }

    /**
     * Removes all reference to buffered images for GC purposes.
     */
    public void flush()
    {
    	// Nulling the references lets getAutoImage and initGraphics build new buffers.
    	if (volatileImage != null)
    	{
    		this.volatileImage.flush();
    		this.volatileImage = null;
    	}
    	if (autoImage != null)
    	{
    		autoImage.flush();
    		autoImage = null;
    	}
    }

    /**
     * Calculate and return the needed width and height of this component,
     * based on the maximum length needed to display the component given
     * the array of data fields passed in and the font in use, and the
     * number of rows.
     *
     * Returns the Dimension object contain the calculated bounds.
     */
    @Override
    public Dimension getCalculatedBounds()
    {
    	// Bounds are computed once and reused. calculateBounds adds a 10-pixel margin and falls
    	// back to the font height, so after the first call only loadMatrixData replaces them.
    	if ( compDimensions == null
    			|| compDimensions.getWidth() <= 0.0 || compDimensions.getHeight() <= 0.0)
    	{
    		compDimensions = this.calculateBounds();
    	}
    	return compDimensions;
    }

	public Dimension calculateBounds()
	{
        int maxWidth = 0;
        FontMetrics metrics = getFontProps();
        int numRows = dataMatrix.size();

        for ( int row = 0; row < numRows; row++ )
        {
        	// Width of the text
        	int tempWidth = metrics.stringWidth( this.getDisplayableString(row) );
        	// Add the width of the icons
        	tempWidth += getTotalIconWidth( row );
        	// If greater than max - store
        	if ( tempWidth > maxWidth )
        	{
        		maxWidth = tempWidth;
        	}
        }
        // Calculate row height using the font metrics
        int height = this.calculateRowHeight();

        // Adds 10 pixels of margin; paintString starts drawing 5 pixels in. A row of 80 pixels of
        // text plus a 12-pixel icon gives a width of 102.
        compWidth = maxWidth + 10;
        compHeight = height * numRows;
        // If the total height is 0, use the font height
        if (compHeight <= 0)
        {
        	compHeight = metrics.getHeight();
        }
        return new Dimension( compWidth, compHeight );
    }

    public int calculateRowHeight()
    {
        FontMetrics metrics = getFontMetrics( getFont() );
        rowHeight = metrics.getHeight();
        return rowHeight;
    }

    public int getRowHeight()
    {
        return rowHeight;
    }

    /**
     * Method reads the following colors from the colorScheme:
     * - Background
     * - Foreground
     * - Up
     * - Down
     * - Even
     * - Hilight
     */
    public void initializeColors()
    {
    	bgColor    = colorScheme.getColor( "BG" );
    	fgColor    = colorScheme.getColor( "FG" );
    	upColor    = colorScheme.getColor( "UP" );
    	downColor  = colorScheme.getColor( "DOWN" );
    	evenColor  = colorScheme.getColor( "SAME" );
    	hiliteColor = colorScheme.getColor( "HILITE" );
    }

    /**
     * Return the row needed from the data matrix
     * @param row
     * @return the row
     */
    public Vector<?> getRowData(int row)
    {
        // Matrix rows are always built as Vectors by loadMatrixData.
        return (Vector<?>) dataMatrix.get(row);
    }

    /**
     * Returns the string formatting information for the row requested
     * @param row
     * @return the format for the whole row
     */
    public String getFormatString(int row)
    {
        StringBuilder buffer = new StringBuilder();
        Vector<?> colData = getRowData(row);
        int numCols = colData.size();

        /* Iterates through all the columns */
        for (int col = 0; col < numCols; col++)
        {
            // Every entry in the row must be a String. A row holding direction values or icons
            // makes this cast throw ClassCastException.
            buffer.append((String) colData.elementAt(col));
        }

        return buffer.toString();
    }

    /**
     * Returns a display row formatted as a string.  Icons are left out
     * of the returned value.
     */
    public String getDisplayableString(int row)
    {
        StringBuilder buffer = new StringBuilder();
        Vector<?> colData = getRowData(row);
        int numCols = colData.size();

        /* Iterates through all the columns */
        for (int col = 0; col < numCols; col++)
        {
            Object obj = colData.elementAt(col);
            if (obj instanceof String)
            {
                buffer.append((String) obj);
            }
        }

        return buffer.toString();
    }

    /**
     * Accepts a row and an x coordinate and returns the datatype at that position.
     *
     * @param row row mouse is hovering over
     * @param xLoc x location mouse is hovering over
     * @return datatype
     */
    public String getDataTypeAt(int row, int xLoc)
    {
        // xLoc is measured from the component's left edge. Only String entries advance the field
        // column counter. Icons add width but are not counted, and Integers have no width. The
        // result is "" when x lies past the last string or the row or column has no field entry.
        Vector<?> colData = getRowData(row);
        int numCols = colData.size();
        FontMetrics metrics = getFontProps();
        int colValueX = 0;
        int fieldArrayColCount = 0;

        /* Iterates through all the columns */
        for (int col = 0; col < numCols; col++)
        {
            /* Get datatype of the object currently painting */
            Object obj = colData.elementAt(col);

            if (obj instanceof ScalableCircle)
            {
                colValueX += ((ScalableCircle) obj).getIconWidth();
            }
            else if (obj instanceof ScalableArrow)
            {
                colValueX += ((ScalableArrow) obj).getIconWidth();
            }
            else if (obj instanceof java.awt.image.BufferedImage)
            {
                colValueX += ((BufferedImage) obj).getWidth();
            }
            else if (obj instanceof Integer)
            {
                // ignored since Vector may contain Integer
            }
            else if (obj instanceof String)
            {
                // each column requires a separate fieldArray column
                String strTempValue = (String) obj;
                colValueX += metrics.stringWidth(strTempValue);

                // temp string plus past data is greater than x location, then found
                // the field array
                if (colValueX > xLoc)
                {
                    int rowSize = fieldArray.size();
                    // ensure row is valid
                    if (row < rowSize)
                    {
                        // Field-array rows must be Vectors, here and in loadMatrixData; other List
                        // types fail the cast.
                        Vector<?> colFieldArray = (Vector<?>) fieldArray.get(row);
                        // ensure column is valid
                        if (fieldArrayColCount < colFieldArray.size())
                        {
                            // return type
                            return colFieldArray.elementAt(fieldArrayColCount).toString();
                        }
                    }
                }
                fieldArrayColCount++;
            }
        }
        return "";
    }

    /**
     * Figures out, per row, the total width of all the icons in contained
     * by that row.  If no icons are contained in a row, the method returns
     * a value of 0.
     * @param row
     */
    public int getTotalIconWidth( int row )
    {
        // Keeps track of our icon width
        int totalWidth = 0;
        Vector<?> colData = getRowData(row);
        int numCols = colData.size();

        // Iterate over all columns
        for (int col = 0; col < numCols; col++)
        {
            Object obj = colData.elementAt(col);
            if (obj instanceof ScalableArrow)
            {
            	ScalableArrow tempIcon = (ScalableArrow)obj;
                totalWidth += tempIcon.getIconWidth();
            }
            else if (obj instanceof ScalableCircle)
            {
                ScalableCircle tempIcon = (ScalableCircle)obj;
                totalWidth += tempIcon.getIconWidth();
            }
            else if (obj instanceof java.awt.image.BufferedImage)
            {
            	BufferedImage tempImage = (BufferedImage)obj;
            	totalWidth += tempImage.getWidth();
            }
        }
        return totalWidth;
    }

    /**
     * Notifies the listener that the data has been rendered.
     */
    public void setDataReady()
    {
        // Calls the listener without a null check, so setInitListener must already have been given
        // one. dataReady is not changed here.
        initListener.dataRendered( this );
    }

    public boolean isDataReady()
    {
        return dataReady;
    }

    public int getBaseline()
    {
        FontMetrics metrics = getFontMetrics( getFont() );
        return metrics.getDescent();
    }

    public FontMetrics getFontProps()
    {
        Font tempFont = getFont();
        return getFontMetrics( tempFont );
    }

    @Override
    protected void paintComponent(Graphics g)
    {
        Graphics2D g2d = (Graphics2D) g;
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);
        g2d.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL,
                RenderingHints.VALUE_STROKE_NORMALIZE);
        Font tempFont = getFont();
        g2d.setFont(tempFont);
        int fontBaseline = getBaseline();
        // Clear the background
        g2d.setColor( bgColor );
        g2d.fillRect( 0, 0, compWidth, compHeight );
        g2d.setColor( fgColor );
        // Render the foreground rows
        int numRows = dataMatrix.size();
        for ( int row=0; row < numRows; row++ )
        {
            // text is drawn at the bottom of the row, raised by the font descent
            int fontLoc = (getRowHeight() * (row+1)) - fontBaseline;
            paintString(g2d, row, fontLoc);
        }
    }

    /**
     * Paints a string of data at the row passed in at the Y screen position passed in.
     * @param g2d
     * @param row
     * @param drawLocY
     */
    protected void paintString(Graphics2D g2d, int row, int drawLocY)
    {
		FontMetrics metrics = this.getFontProps();
		int locY;
		ScalableArrow arrow;
		ScalableCircle circle;
		BufferedImage image;
		String drawString;
		int drawLocX = 5;
        
		// Entries may only be Integer, ScalableArrow, ScalableCircle, BufferedImage or String.
		// Anything else reaches the String cast in the last branch and throws ClassCastException.
		Vector<?> colData = getRowData(row);
        int numCols = colData.size();
        // For each horizontal column in the row
        for (int col = 0; col < numCols; col++)
        {
            // setup to paint given type
            if (colData.elementAt(col) instanceof Integer)
            {
                // An Integer draws nothing; it only picks the color of the next string. Values
                // other than -1, 0 and 1 leave the current color. Row builders therefore add the
                // direction value just before the string it colors.
                Integer integer = (Integer) colData.elementAt(col);
                int tickerDisplayItem = integer.intValue();
                switch (tickerDisplayItem)
                {
                    case -1:
                        // set color for downtick
                        g2d.setColor(downColor);
                        break;
                        
                    case 0:
                        // set color for even tick
                        g2d.setColor(evenColor);
                        break;
                        
                    case 1:
                        // set color for up tick
                        g2d.setColor(upColor);
                        break;
                        
                    default:
                        break;
                }
            } else if (colData.elementAt(col) instanceof ScalableArrow)
            {
                arrow = (ScalableArrow) colData.elementAt(col);
                // arrow is drawn from the middle of the row
                locY = drawLocY - (getRowHeight() / 2);
                arrow.paintIcon(this, g2d, drawLocX, locY);
                drawLocX += arrow.getIconWidth() + 4;
            } else if (colData.elementAt(col) instanceof ScalableCircle)
            {
                circle = (ScalableCircle) colData.elementAt(col);
                circle.paintIcon(this, g2d, drawLocX, drawLocY);
                drawLocX += circle.getIconWidth() + 4;
            } else if (colData.elementAt(col) instanceof java.awt.image.BufferedImage)
            {
            	image = (BufferedImage) colData.elementAt(col);
                // image bottom sits on the text baseline
                locY = drawLocY - image.getHeight();
            	g2d.drawImage(image, null, drawLocX, locY);
                drawLocX += image.getWidth() + 4;
            } else
            {
                // default type is string, so paint string
                drawString = (String) colData.elementAt(col);
                g2d.drawString(drawString, drawLocX, drawLocY);
                // A color set by a direction value lasts for one string only. The next string
                // returns to the foreground color unless another value precedes it.
                g2d.setColor(fgColor);
				// Strings get no extra gap because the setup methods already end them with a
				// space. Icons and images get 4 pixels after them.
				drawLocX += metrics.stringWidth(drawString);
            }
        }
    }

    public String getSubscribedSymbol()
    {
        return subscribedSymbol;
    }

    public List<List<Object>> getFieldArray()
    {
        return fieldArray;
    }
    
    public void setFieldArray(List<List<Object>> fieldArray)
    {
        this.fieldArray = fieldArray;
    }
    
    public void reloadFieldArray( List<List<Object>> fieldArray )
    {
        this.fieldArray = fieldArray;
        clearDataMatrix();
        loadMatrixData( getTickType() );
    }
    
    /**
     * clear current data matrix
     */
    public void clearDataMatrix()
    {
        Vector<?> tempRow;
        int numRows = dataMatrix.size();
        for (int x = 0; x < numRows; x++)
        {
            // Each old row is emptied as well, so a row handed out earlier by getRowData is empty
            // afterwards.
            tempRow = (Vector<?>) dataMatrix.get(x);
            tempRow.clear();
        }
        dataMatrix.clear();
    }

    /**
     * Loads custom data into the currRowVector; may be overridden
     * by extending classes.
     * @param data The data to be loaded.
     * @param currRowVector The vector to set the custom data into.
     */
    public void loadCustomData(Object data, Vector<Object> currRowVector)
    {
        if (data instanceof String)
        {
            currRowVector.add(data);
        } else if (data instanceof Integer)
        {
            currRowVector.add(data);
        }
    }

    /**
     * Load matrix data based on input field array and the subscribed symbol
     * for the Field tracker.
     */
    public void loadMatrixData(int type)
    {
        /*
         * Start with an empty symbol and replace it with the portfolio
         * symbol matching the subscribed symbol, if any.
         */
    	SymbolData symData = SymbolDataFactory.newInstance();
        String symbolString = getSubscribedSymbol();
        if (symbolString != null && symbolString.length() > 0)
        {
            symData = getUserData().getPortfolio().getSymbol(symbolString);
            // The portfolio lookup may return null. Rows are then still added but hold no field
            // data. A null or empty symbol keeps the factory instance.
            if (symData != null)
            {
            	// The symbol data is pointed at the master user whichever data source supplied the
            	// portfolio.
            	symData.setUserData(UserData.getMasterUser());
            }
        }

        // ***LOAD DATA FROM FIELD ARRAY TABLES***
        // currRowVector - a single row of the dataMatrix
        // fid - field ID in a single row of the field array
        Vector<Object> currRowVector;
        FieldID fid;
        SymbolAttributeData sidObj;
        Font currFont = null;
        float currSize = (float) 0.0;
        Font circleFont = null;

        // fill up the matrix w/ field data
        // for each row in the field array for the current symbol
        List<List<Object>> fields = this.getFieldArray();
        int numRows = fields.size();
        for (int row = 0; row < numRows; row++)
        {
            currRowVector = new Vector<Object>();
            /* Switch that determine whether or not we insert down or up
  	         * symbols depending on our table selection.
  	         */
            switch (type)
            {
                // low marker
                case 1:
                		/* Gets current font and font size */
                		currFont = this.getFont();
                		currSize = currFont.getSize2D();
                		/* Derive circle font size from current size */
                		circleFont = currFont.deriveFont(currSize - 2.0f);
                		currRowVector.addElement(
                                new ScalableCircle(getFontMetrics(circleFont), downColor, "L"));
                		// Resetting type to 0 means only the first row gets the marker; later rows
                		// load as plain field IDs.
                		type = 0;
                    break;
                    
                // high marker
                case 2:
                		/* Gets current font and font size */
                		currFont = this.getFont();
                		currSize = currFont.getSize2D();
                		/* Derive circle font size from current size */
                		circleFont = currFont.deriveFont(currSize - 2.0f);

                		currRowVector.addElement(
                                new ScalableCircle(getFontMetrics(circleFont), upColor, "H"));
                		type = 0;
                    break;
                default:
                    break;
            }

            // Copy data from field array into string arrays to construct the table
            int numCols = ((Vector<?>)fields.get(row)).size();
            for (int col = 0; col < numCols; col++)
            {
            	// Type 47 hands each raw entry to loadCustomData. For any other type every entry
            	// must be a FieldID, or the cast throws ClassCastException.
            	if (type == 47)
                {
                    loadCustomData(((Vector<?>) fields.get(row)).elementAt(col),
                            currRowVector);
                } else
                {
                    // get field ID from field array
                	fid = null;
                	try {
                		fid = ((FieldID) ((Vector<?>) fields.get(row)).elementAt(col));
                	} catch (ArrayIndexOutOfBoundsException ae) {
                		StringOut.printException(ae);
                		continue;
                	}
                    
                    if (fid != null && symData != null)
                    {
                        // Search for the field ID in the symbol data,
                        // null means that the field ID is not available
                    	sidObj =
                    		symData.getAttribute(fid.getID());

                        if (sidObj != null)
                        {
                            // Tests run in order and the first match wins. A class extending
                            // another tested class must be checked above it.
                            if (sidObj instanceof TickIncrementAD)
                        	{
                                setupTickIncrementAD((TickIncrementAD) sidObj, currRowVector);
                            } else if (sidObj instanceof DoubleAD)
                            {
                                setupDoubleAD( sidObj, fid, currRowVector );
                            } else if (sidObj instanceof StringAD)
                            {
                                setupStringAD( sidObj, fid, currRowVector );
                            } else if (sidObj instanceof FutureSpreadAD)
                            {
                                setupFutureSpreadAD( sidObj, currRowVector );
                            } else if (sidObj instanceof NetChangePercentAD)
                            {
                                setupNetChangePercentAD( sidObj, fid, currRowVector );
                            } else if (sidObj instanceof PriceAD)
                            {
                                setupPriceAD( sidObj, fid, currRowVector );
                            } else if (sidObj instanceof LongAD)
                            {
                            	setupLongAD( sidObj, fid, currRowVector );
                            } else if (sidObj instanceof CountryFlagAD)
                            {
                            	setupCountryFlagAD( (CountryFlagAD)sidObj, fid, currRowVector );
                            } else {
                                // if no class match found
                                setupString(sidObj.toString(), currRowVector);
                            }
                        }
                        // if id is not found, skip adding field
                    }
                }
            }
            // Every field-array row adds exactly one matrix row, even an empty one. Row indexes in
            // dataMatrix therefore line up with fieldArray, which getDataTypeAt depends on.
            dataMatrix.add(currRowVector);
        }
        // Bounds are refreshed here, but existing images keep their old size and contents until
        // forceRedraw or initGraphics runs.
        compDimensions = calculateBounds();
    }

    public void setupDoubleAD( SymbolAttributeData sidObj, FieldID fid, Vector<Object> currRowVector )
    {
        // other double fields
        double value = 0.0d;
        // getDoubleValue casts to DoubleAD, so sidObj must be a DoubleAD.
        value = getDoubleValue(sidObj);
        if (sidObj instanceof VolAvePer20AD)
        {
            VolAvePer20AD volAvg = (VolAvePer20AD) sidObj;
            // For this type, only IDs 3854 and 3856 add anything. Any other ID adds neither a
            // direction value nor the string.
            if ((fid.getID() == 3854) || (fid.getID() == 3856))
            {
                // Above 1.2 colors the text up and below 0.8 colors it down. Anything in between,
                // including exactly 1.2 or 0.8, is even. So 1.5 gives up and 1.0 gives even.
                if (value > 1.2)
                {
                    currRowVector.addElement(1);
                } else if (value < .8)
                {
                    currRowVector.addElement(-1);
                } else
                {
                    currRowVector.addElement(0);
                }
                String strVal = volAvg.getFormattedString() + " ";
                currRowVector.add(strVal);
            }
        } else if (sidObj instanceof DoubleAD)
        {
        	DoubleAD doubleAD = (DoubleAD) sidObj;
            String strVal = doubleAD.getFormattedString() + " ";
            currRowVector.add(strVal);
        } else {
            Double doubleVal = Double.valueOf(value);
            String strVal = doubleVal.toString() + " ";
            currRowVector.add(strVal);
            StringOut.println("Ticker - " + "Unhandled double type "
                    + sidObj.getClass().toString());
        }
    }

    public void setupFutureSpreadAD( SymbolAttributeData sidObj, Vector<Object> currRowVector )
    {
    	String value = "";
    	value = sidObj.toString() + " ";
    	currRowVector.add(value);
    }

    /**
     * Sets up a TickIncrement in the row.
     *
     * @param tickIncrement TickIncrement to be set up.
     * @param currRowVector current row to be added to.
     */
    public void setupTickIncrementAD(TickIncrementAD tickIncrement, Vector<Object> currRowVector)
    {
        // The tick size is looked up at the last trade price converted from the server price base,
        // then rounded for the display price base. No trailing space is appended here.
        SymbolData sd = tickIncrement.getParent();
        double price =
        	NumberFormatUtil.getDoubleValue(
        			sd.getLastTrade(), sd.getServerPriceBase()
        	);
        double tick = tickIncrement.getDoubleValue( price );
        String value =
        	NumberFormatUtil.roundDoubleToDollarDisplay(
        			tick, sd.getDisplayPriceBase() );
        currRowVector.add(value);
    }

    public void setupStringAD( SymbolAttributeData sidObj, FieldID fid, Vector<Object> currRowVector )
    {
    	String value;
    	/*
    	 * Special Case our symbol string and generate the symbol to display
    	 */
    	if (fid.getID() == 3841)
    	{
    		SymbolData sd = sidObj.getParent();
        	value = sd.getDisplaySymbolString( false );
    	} else {
    		value = getStringValue(sidObj);
        }
        if (value == null)
        {
        	// A null value still adds a single-space column, unlike setupString, so the column is
        	// not dropped.
        	value = "";
        }
        currRowVector.add(value + " ");
    }

    /**
     * Identical to setupStringAD() except that we have a string, not a SID object,
     * to be inserted into the currRowVector.
     *
     * @param value Text to be displayed.
     * @param currRowVector Vector to be added to.
     */
    public void setupString( String value, Vector<Object> currRowVector)
    {
        // Null and empty values add no column at all.
        if ((value == null) || (value.isEmpty()))
        {
        	/* Null and empty strings are not added */
        	return;
        }
    	currRowVector.add(value + " ");
    }

    public void setupNetChangePercentAD( SymbolAttributeData sidObj, FieldID fid, Vector<Object> currRowVector )
    {
    	double value = 0.0d;
    	NetChangePercentAD valueAD = (NetChangePercentAD) sidObj;
    	value = valueAD.getDoubleValue();
        switch (fid.getID())
        {
            // Only ID 3847 adds a direction value, taken from the sign alone. The formatted string
            // is added for every ID.
            case 3847:
                if (value > 0.0d)
                {
                    currRowVector.addElement(1);
                } else if (value < 0.0d)
                {
                    currRowVector.addElement(-1);
                } else
                {
                	currRowVector.addElement(0);
                }
                break;
            default:
                break;
        }
        String strVal = valueAD.getFormattedString() + " ";
        currRowVector.add(strVal);
    }

    public void setupPriceAD( SymbolAttributeData sidObj, FieldID fid, Vector<Object> currRowVector )
    {
    	double value = 0.0d;
    	PriceAD valueAD = (PriceAD) sidObj;
    	value = valueAD.getDoubleValue();

    	switch (fid.getID())
        {
            // A positive value adds an up arrow and the up color, and a negative one adds a down
            // arrow and the down color. Zero adds no arrow and only the even color.
            case 3845:
                if (value > 0.0)
                {
                    currRowVector.addElement(
                            new ScalableArrow(getFontProps(),
                                    1, upColor));
                    currRowVector.addElement(1);
                } else if (value < 0.0)
                {
                    currRowVector.addElement(
                            new ScalableArrow(getFontProps(),
                                    5, downColor));
                    currRowVector.addElement(-1);
                } else
                {
                	currRowVector.addElement(0);
                }
                break;
            case 116:
                if (sidObj instanceof TradeAD)
                {
                    /*
                     * Gets last trade list depicting the order of the last
                     * trades, up or down.
                     */
                    TradeAD tAD = (TradeAD) sidObj;
                    // Each adjacent pair adds one direction value, so length minus one in all. An
                    // empty or single-entry array adds none. Only the last value colors the
                    // string: {105, 100, 100} adds 1 then 0, and the price is drawn in the even
                    // color.
                    long[] lastTrades = tAD.getLastTrades();

                    /*
                     * Iterates by length - 1 because each i is compared to the
                     * i + 1 element.
                     */
                    for (int i = 0; i < lastTrades.length - 1; i++)
                    {
                        if (lastTrades[i] > lastTrades[i + 1])
                        {
                            currRowVector.addElement(1);
                        } else if (lastTrades[i] < lastTrades[i + 1])
                        {
                            currRowVector.addElement(-1);
                        } else if (lastTrades[i] == lastTrades[i + 1])
                        {
                            currRowVector.addElement(0);
                        }
                    }
                }
                break;
            default:
                break;
        }
        String strVal = valueAD.getFormattedString() + " ";
        currRowVector.add(strVal);
    }

    private void setupLongAD( SymbolAttributeData sidObj, FieldID fid, Vector<Object> currRowVector )
    {
    	long value = this.getLongValue(sidObj);
    	String strVal = Long.toString(value) + " ";
    	currRowVector.add( strVal );
    }

    private void setupCountryFlagAD( CountryFlagAD sidObj, FieldID fid, Vector<Object> currRowVector )
    {
    	// Without a flag image the field adds nothing.
    	if (sidObj != null && sidObj.getFlagImage() != null)
    	{
    		currRowVector.add( sidObj.getFlagImage() );
    	}
    }

    /**
     * Utility method to extract the double value, given a specific
     * attribute data object.
     * @param attributeData
     * @return a doubleAD value
     */
    protected double getDoubleValue(SymbolAttributeData attributeData)
    {
    	double value = 0.0d;
    	value = ((DoubleAD)attributeData).getDoubleValue();
    	return value;
    }

    protected double getPriceValue(SymbolData symData, SymbolAttributeData attributeData)
    {
        PriceAD valueAD = (PriceAD) attributeData;
    	// With no symbol data both price bases stay at 22.
    	int serverPriceBase = 22;
        int displayPriceBase = 22;
        if ( symData != null )
        {
	        serverPriceBase = symData.getServerPriceBase();
	        displayPriceBase = symData.getDisplayPriceBase();
        }
        return NumberFormatUtil.getDoubleValue(valueAD.getLongValue(), serverPriceBase, displayPriceBase);
    }

    protected String getStringValue(SymbolAttributeData attributeData)
    {
    	// A null stored value yields "".
    	String returnString = "";
    	StringAD valueAD = (StringAD) attributeData;
    	Object value = valueAD.getValue();
    	if (value != null)
    		returnString = value.toString();
    	return returnString;
    }
    
    protected long getLongValue(SymbolAttributeData attributeData)
    {
    	LongAD valueAD = (LongAD) attributeData;
    	return valueAD.getLongValue();
    }
    
	/**
	 * forces this object to create a new image to draw and then redraws
	 * the new image. 
	 */
	@Override
	public void forceRedraw()
	{
		this.flush();
		/* Reinit graphics */
		this.initGraphics(this.getImageType());
	}

	/**
	 * Sets up image type for drawing 
	 */
	@Override
	public void setImageType(int type) 
	{
		this.imageType = type;
	}
	/**
	 * returns int representing type of image 
	 */
	@Override
	public int getImageType() {return this.imageType;}

	/**
	 * Gets AutoImage, and creates one if one does not exist.
	 * @return BufferedImage
	 */
	public BufferedImage getAutoImage()
	{
		// If the class variable of AutoImage is not null, return it.
		if (autoImage != null) return autoImage;
		// Reached only when no buffer exists, as after flush. The image is sized from the cached
		// bounds.
		StringOut.println("Redrawing BufferedImage");

		// Get the new dimenions and create the image of the replacement autoImage
		Dimension dim = this.getCalculatedBounds();
		autoImage = new BufferedImage((int)dim.getWidth(), (int)dim.getHeight(), BufferedImage.TYPE_INT_ARGB);

		// Setup and draw the graphics.
		Graphics2D g2 = autoImage.createGraphics();
		this.paintComponent(g2);
		g2.dispose();

		// Return the new image
		return autoImage;
	}

	/**
	 * Returns the current volatile image, which may be null.
	 */
	public VolatileImage getVolatileImage()
	{
		return volatileImage;
	}
	
	/**
	 * Initializes rendering buffers after Component methods stabilize to a final image.
	 * @throws java.lang.OutOfMemoryError 
	 */
	public void initGraphics(int imageType) throws java.lang.OutOfMemoryError
	{
		// Sizes come from the cached bounds before any buffer exists. flush then drops the old
		// buffers so the new ones replace them.
		compWidth = (int)getCalculatedBounds().getWidth();
		compHeight = (int)getCalculatedBounds().getHeight();
		/* Flush buffers to force Garbage Collection */
		this.flush();
		switch (imageType)
		{
			// managed image
			case 0:
				// On OutOfMemoryError the buffers are released before rethrowing, so no half-built
				// image is left behind.
				try{	
					autoImage =
						gConfig.createCompatibleImage(compWidth, compHeight, Transparency.OPAQUE);
				} catch (java.lang.OutOfMemoryError e)
				{
					this.flush();
					StringOut.printException(e);
					throw e;
				}
				// getAutoImage returns the opaque image just created rather than making its own
				// ARGB one. restoreAutoImage then paints it with Src so every pixel is replaced.
				restoreAutoImage( getAutoImage() );
				break;
			// volatile image
			case 1:
				try {
					volatileImage = gConfig.createCompatibleVolatileImage(compWidth, compHeight);
					restoreVolatile(gConfig, volatileImage);
					Graphics2D volatileG = volatileImage.createGraphics();
					volatileG.setComposite(AlphaComposite.Src);
					this.paintComponent(volatileG);
					volatileG.dispose();
				} catch (java.lang.OutOfMemoryError e)
				{					
					this.flush();
					StringOut.printException(e);
					throw e;
				}
				break;
			default:
				break;
		}
		// Set for any image type. An unknown type is not retried on each render; it simply draws
		// no content.
		graphicsInitialized = true;
	}

	@Override
	public void render(Graphics2D g2d, float interpolation)
	{
		/* Convert interface doubles to ints for rendering */
		int drawX = (int) getDrawLocX();
		int drawY = (int) getDrawLocY();
		
		/* Images are created lazily, when they are first needed. */
		if (!graphicsInitialized)
		{
			// An OutOfMemoryError is passed to the listener, if one is set, rather than thrown, so
			// rendering continues.
			try{
				this.initGraphics(this.getImageType());
			} catch (java.lang.OutOfMemoryError e) {
				this.flush();
				StringOut.printException(e);
				if (this.initListener != null) 
					this.initListener.handleMemoryError( e );
			}
		}
		switch (this.getImageType())
		{
			case 0:	
				g2d.drawImage( this.getAutoImage(), drawX, drawY, null);
				break;
			case 1:
				StringOut.println("Volatile Image");
				/* Do we need to restore the contents?
				 * Context may be lost or restored, so loop until the contents
				 * are stable.
				 */
				do {
					// Draw first, then check. If the contents were lost during the draw, the
					// buffer is repainted and drawn again. The loop ends only after a draw whose
					// contents survived.
					VolatileImage volatileBuffer = this.getVolatileImage();
					g2d.drawImage( volatileBuffer, drawX, drawY, null);
					// Restore if needed to continue
					if (volatileBuffer.contentsLost())
					{
						this.restoreVolatile(g2d.getDeviceConfiguration(), volatileBuffer);
					} else {
						break;
					}
				} while (true);
				break;
			default:
				break;
		}
		if (this.isSelected()) renderHilite(g2d, drawX, drawY);
	}

	private void renderHilite(Graphics2D g2d, int xLoc, int yLoc)
	{
        // The 2-pixel stroke is centred on the path, so offsetting by 1 and shrinking by the line
        // width keeps it inside the image. With compWidth 102 the rectangle starts at x+1 with
        // width 100, and the stroke covers x to x+102.
        int lineWidth = (int)hiliteStroke.getLineWidth();
        g2d.setColor( hiliteColor );
        g2d.setStroke( hiliteStroke );
        /* Adjusted length of drawing bounds so that we do not overdraw
         * our component border */
        g2d.drawRect(xLoc + 1, yLoc + 1, compWidth - lineWidth, compHeight - lineWidth);
	}
	
	/**
	 * Restores volatile image to valid content.
	 * @param gc GraphicsConfiguration of our rendering Context
	 * @param volatileBuffer VolatileImage recommended in rendering process
	 * @throws java.lang.OutOfMemoryError 
	 */
	private void restoreVolatile(GraphicsConfiguration gc, VolatileImage volatileBuffer) throws java.lang.OutOfMemoryError
	{
		// IMAGE_INCOMPATIBLE reallocates at compWidth by compHeight and falls through to the
		// repaint. IMAGE_RESTORED only needs repainting, and IMAGE_OK needs nothing.
		switch (volatileBuffer.validate(gc))
		{
			case VolatileImage.IMAGE_INCOMPATIBLE:
				StringOut.println("VolatileImage incompatible");
				/* Destroy and reallocate the incompatible image */
			    volatileBuffer.flush();
			    try {
			    	volatileBuffer = gc.createCompatibleVolatileImage(compWidth, compHeight);
			    	this.volatileImage = volatileBuffer;
			    } catch (java.lang.OutOfMemoryError e)
			    {
			    	this.flush();
					StringOut.printException(e);
					throw e;
			    }
			    if (volatileBuffer == null)
			    {
			    	StringOut.println("ERROR: gc.createCompatibleVolateImage() returned null!");
			    }
			  	/*no break - fall through to repaint */
	        case VolatileImage.IMAGE_RESTORED:
	        {
	    		Graphics2D g2d = volatileBuffer.createGraphics();
	    	    // Src replaces every pixel instead of blending, so stale contents of a restored
	    	    // surface cannot show through.
	    	    g2d.setComposite(AlphaComposite.Src);
	    	    this.paintComponent(g2d);
	    	    g2d.dispose();
	    	    break;
	        }
	    	default:
	    	    break;
		}
	}
	private void restoreAutoImage(BufferedImage autoImage)
	{
		// Setup and draw on image
		Graphics2D autoG = (Graphics2D)autoImage.getGraphics();
		autoG.setComposite(AlphaComposite.Src);
		this.paintComponent(autoG);
		autoG.dispose();
	}

	/**
	 * MouseListener supporting, base selection method. 
	 */
	@Override
	public boolean customMouseEvent(MouseEvent e)
	{
		// Selection happens before the cycle check. The event counts as handled whenever the point
		// is inside, whether or not a cycle fired.
		if (this.containsPoint(e.getPoint()) )
		{
			this.setSelected();
			this.checkCycleEvent(e);
			return true;
		}
		return false;
	}

	/* Cycle Listener */
	@Override
	public boolean customClickEvent(MouseEvent e)
	{
		return checkCycleEvent(e);
	}

    /**
     * On a click of the first button, fires a cycle event for the
     * subscribed symbol if the click count matches.
     *
     * @param e MouseEvent generated for the click.
     * @return true if a cycle event was fired, false otherwise.
     */
    private boolean checkCycleEvent(MouseEvent e)
    {
        /*
         * Checks what mouse button has been pressed and if it is the
         * right number of clicks.
         */
        if (e.getButton() == MouseEvent.BUTTON1)
        {
            // Only button 1 counts. Double clicks always cycle; single clicks cycle only when
            // single-click cycling is enabled.
            if ((e.getClickCount() == 2)
            		|| ((e.getClickCount() == 1) && (UserData.isEnableSingleClickCycling())))
            {
                CycleEventManager.CycleEventMap map = new CycleEventManager.CycleEventMap(this, getSubscribedSymbol(), 1);
                CycleEventManager.cycle(map);
                return true;
            }
        }
        return false;
    }

	/**
	 * MouseMotionListener supporting, symbol retrieval method 
	 */
	@Override
	public Object getDataAt(Point p)
	{
		if ( this.containsPoint(p) )
		{
            int numRows = dataMatrix.size();
            int rowHeight = this.getRowHeight();
            int yMouseLoc = (int) (p.getY() - this.getDrawLocY());
            /*
             * Searches through each row individually to see if the mouse
             * position falls within each one by row height.  rows base of
             * 1 for mathematical purposes.
             */
            for (int y = 1; y < numRows+1; y++)
            {
                // Rows are found by their bottom edge: with a row height of 16, y from 16 to 31
                // selects row index 1. Points below the last row return null. x is made relative
                // by subtracting getDrawLocX.
                if (yMouseLoc < rowHeight * y)
                {
                    // Found Y coordinate
                    int rowNum = y;											   
                    return getDataTypeAt(rowNum - 1, (int)(p.getX() -  this.getDrawLocX()));
                }
            }
		}
	
		return null;
	}

    /**
     * Returns the width of the component.
     */
    @Override
    public int getCompWidth()
    {
        return compWidth;
    }
    
    /**
     * Returns the height of the component.
     */
    @Override
    public int getCompHeight()
    {
        return compHeight;
    }
    
    /**
     * Releases the images if graphics were initialized.
     */
	@Override
	public void clearVRAM() 
	{
		// Clearing the flag makes the next render rebuild the buffers.
		if (this.graphicsInitialized)
		{
			this.flush();
			this.graphicsInitialized = false;
		}
	}
}
