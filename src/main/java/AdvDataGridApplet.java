/*
 * Renders a scrollable, sortable table of text, number, currency and date columns inside an
 * applet. Settings come from applet parameters or a properties file, and rows come from parameters
 * or a delimited or fixed-width data file. start reads settings through set_param and set_column,
 * sizes the per-column arrays, loads rows through set_datarow and set_datavalue, computes footer
 * totals and adds two scrollbars. paint draws everything into an off-screen buffer and records
 * clickable rectangles in hitAreas, which the mouse handlers use to sort by a heading, follow a
 * cell link, show heading tooltips or highlight linked cells. Sorting never moves cell data; it
 * permutes rowOrder, which maps display positions to data rows, and column settings must be loaded
 * before data because row storage takes its column count and default links from them.
 */
import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Event;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.MediaTracker;
import java.awt.Scrollbar;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.ImageObserver;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

import netscape.javascript.JSObject;

public class AdvDataGridApplet extends Applet implements MouseMotionListener, MouseListener
{
	/**
	 * Stays false until start has loaded settings and data and built the scrollbars; until then
	 * paint shows only the loading screen and both mouse handlers return at once.
	 */
	boolean		initialized = false;
	/**
	 * When true, the next paint resets both scrollbars' maximum, visibility and reserved size from
	 * the current counts; reload_data sets it again after new rows arrive.
	 */
	boolean		needsLayout = true;

	/**
	 * Holds the pixels of the image most recently grabbed by downloadImage, which builds the
	 * returned image from this array.
	 */
	int[]		pixels;
	int			imageLoadCount = 0;

	/**
	 * Shared scratch fields: index and innerIndex are loop counters in many methods, so a method
	 * loses their values when it calls another that loops with them. rowOffset and colOffset are
	 * the first display row and first column drawn, taken from the scrollbars; visibleRows and
	 * visibleCols count what paint fits in full.
	 */
	int			index, innerIndex, rowIndex, textX, textWidth, rowOffset = 0, colOffset = 0, visibleRows, visibleCols;
	/**
	 * Space reserved for the horizontal and vertical scrollbar, either 0 or 15 pixels, set by
	 * paint once it knows whether each bar is needed.
	 */
	int			colScrollbarHeight = 0, rowScrollbarWidth = 0;
	double		parsedValue;
	String		text;
	StringTokenizer	tokenizer;

	/**
	 * Raw lines of the last properties or data file read, in file order.
	 */
	private Vector	lines;
	FontMetrics metrics;
	ImageObserver	observer;

	/**
	 * Rectangles of every heading and cell drawn by the last paint, each with its column, data row
	 * and type; rebuilt on each paint so clicks and hovers match what is on screen.
	 */
	private Vector	hitAreas;
	/**
	 * Taken once in start; date cells that fail to parse sort as this date.
	 */
	Date			today;

	Scrollbar 	rowScrollbar, columnScrollbar;
	int			insetTop, insetLeft, insetBottom, insetRight, panelWidth, panelHeight;

	int			columnCount = 0, rowCount = 0;
	String		loadingMessage = "Loading data, please wait....";
	Color		startupColor = new Color(255, 255, 255);
	Color		startupTextColor = new Color(75, 75, 75);
	/**
	 * 0 splits each data line at the characters of dataSeparator, 1 cuts it into fixedWidths
	 * characters per column.
	 */
	int			dataFileType = 0;
	String		dataSeparator = ",";
	/**
	 * Encoding used to decode the properties and data files; being static, it is shared by every
	 * instance of the class and holds the last value set.
	 */
	private static String charset;

	Color		scrollbarBgColor = new Color(175,175,175);
	/**
	 * Pattern used only to parse date columns when sorting.
	 */
	SimpleDateFormat	dateFormat = new SimpleDateFormat("MM/dd/yyyy");
	String		thousandsSeparator = ",";

	boolean		showTitle = false, showTotals = true, showRowNumbers = true, showColumnHeadings = true,
				showCellGrid = true, transparentCells = false;
	int			borderWidth = 0;
	Color		borderColor = new Color(255, 255, 255);
	/**
	 * 0 draws a flat frame, 1 a raised bevel and 2 a sunken bevel, as done near the end of paint.
	 */
	int			borderStyle = 0;
	String		titleText = " ";
	Font		titleFont = new Font ("Arial", Font.PLAIN, 12);
	Color		titleColor = new Color(0, 0, 0);
	/**
	 * 0 places the title left after the title image, 1 centers it on the panel, 2 aligns it right.
	 */
	int			titleAlign = 0;
	Color		titleBgColor = new Color(255, 255, 255);
	Image		titleImage = null;

	Color		spareColor = new Color(255, 255, 255);
	Color		spareColor2 = new Color(0, 0, 0);
	Font		spareFont = new Font ("Arial", Font.PLAIN, 12);
	Color		spareColor3 = new Color(255, 255, 255);
	Color		spareColor4 = new Color(0, 0, 0);
	/**
	 * Grid line pattern passed to drawgridline: 1 solid, 2 dotted, 3 short dashes, 4 long dashes,
	 * any other value solid.
	 */
	int			cellGridLine = 0;
	Color		cellGridColor = new Color(125, 125, 125);
	Font		cellFont = new Font ("Arial", Font.PLAIN, 12);
	Color		cellTextColor = new Color(0, 0, 0);
	Color		cellBgColor = new Color(255, 255, 255);
	/**
	 * Colors for a linked cell while the pointer is over it, chosen through cellHighlight.
	 */
	Color		moTextColor = new Color(0, 0, 0);
	Color		moBgColor = new Color(255, 255, 255);
	int			spareLength = 18;

	Color		backgroundColor = new Color(255, 255, 255);
	Image		backgroundImage = null;

	/**
	 * Per-column settings, all sized to columnCount by allocateColumns and filled by set_column.
	 */
	Color[]		headerBgColors;
	Image[]		headerImages;
	String[]	headerTexts;
	Color[]		headerTextColors;
	Font		headerFont = new Font ("Arial", Font.BOLD, 12);
	String[]	defaultLink, defaultTarget, tooltips;
	/**
	 * Types 1 and 3 are formatted and totalled as numbers and 3 also gets currencyPrefix, 2 sorts
	 * as a date, 0 and any other value sorts as text; columnAlign is 0 left, 1 center, 2 right.
	 */
	int[]		columnType, columnWidth, columnAlign;
	String[]	currencyPrefix;
	int[]		decimalPlaces;
	String[]	footerTexts;
	/**
	 * 0 unsorted, 1 ascending, 2 descending; a heading click clears all others, so at most one
	 * column is non-zero.
	 */
	int[]		sortState;
	/**
	 * Set by mouseMoved for the heading under the pointer; paint then draws that column's tooltip.
	 */
	boolean[]	tooltipVisible;
	/**
	 * Character widths of each column for fixed-width data lines, 10 by default.
	 */
	int[]		fixedWidths;

	Color		rowNumBgColor = new Color(175, 175, 175);
	Color		rowNumTextColor = new Color(0, 0, 0);

	/**
	 * Cell data indexed [data row][column]; sized by allocateData once both counts are known.
	 */
	String[][]	cellTexts;
	String[][]	cellLinks;
	String[][]	cellTargets;
	Image[][]	cellImages;
	/**
	 * True for a linked cell under the pointer, set by mouseMoved and read by paint.
	 */
	boolean[][]	cellHighlight;
	boolean[][]	unusedFlags;

	/**
	 * rowOrder[display position] gives the data row shown there; it starts as identity and only
	 * the sort methods permute it.
	 */
	int[]		rowOrder;
	/**
	 * Sort keys indexed by data row, filled by DataSort just before sorting.
	 */
	double[]	numericKeys;
	Date[]		dateKeys;

	/**
	 * Off-screen image the size of the applet; paint draws everything here and copies it to the
	 * screen in one step.
	 */
	public Image        buffer;
	Graphics            bufferGraphics;

	// Initialization
	public final void init()
	{
		// Only writes banner lines to the console; all setup happens in start.
		String copyright="Copyright (c) 2006 by Example Software Inc - Unauthorized distribution is forbidden.";
		System.out.println("Advanced Data Grid Control - Trial");
		System.out.println("by www.samplegrid.example - v3.71 October 2006");
		System.out.println(copyright);
	}

	public final void start()
	{
		new Evaluation(this, "Advanced Data Grid Control, version 3.71 - by Samplegrid.", 
		"http://www.samplegrid.example/data_grid_control/order.htm");

		// Removing before adding keeps a single registration of each listener when start runs
		// again after the applet was stopped.
		removeMouseMotionListener(this);
		removeMouseListener(this);
		addMouseMotionListener(this);
		addMouseListener(this);

		// The size captured here sizes the buffer and bounds all drawing in paint.
		panelWidth = getSize().width;
		panelHeight = getSize().height;
		charset="8859_1";
		// Names the encoding for the properties and data files; a missing or empty parameter keeps
		// "8859_1".
		charset=verifystr(getParameter("charset"), "8859_1");

		buffer = createImage(panelWidth, panelHeight);
		// bufferGraphics must exist before calc_insets, which measures fonts with it.
		bufferGraphics = buffer.getGraphics();

		// Loading-screen settings are read first so the paint below, made while initialized is
		// false, shows them before the slower loading starts.
		loadingMessage =  verifystr(getParameter("LOADINGMESSAGE"), "Loading data, please wait....");
		startupColor =  verifyclr(getParameter("STARTUPCOLOR"), "255,255,255",",");
		startupTextColor =  verifyclr(getParameter("STEXTCOLOR"), "75,75,75",",");

		paint(getGraphics());

		try
		{
			today = new Date();
		}
		catch (Exception ex)
		{
			today = null;
		}

		// A gridproperties parameter names a properties file; otherwise each setting comes from
		// its own applet parameter. Both paths size the column arrays, which the data loading
		// below needs.
		text =  getParameter("gridproperties");

		if ((text != "") & (text != null))
		{
			loadProperties(text);
		}
		else
		{
			readParameters();
		}

		// Rows come from the file named by griddata, or else from data1, data2, ... parameters.
		text =  getParameter("griddata");

		if ((text != "") & (text != null))
		{
			loadDataFile(text);
		}
		else
		{
			readData();
		}

		// Totals need the loaded cells; insets need rowCount for the row-number width plus the
		// fonts and heading images set above.
		calc_totals();
		calc_insets();

		setLayout(new BorderLayout());
		// Clears scrollbars added by an earlier start so only the new pair remains.
		removeAll();

		// Scrollbars count whole rows and columns: the value is the first display row or column
		// and the maximum is the total; paint later sets the visible amount and may hide them.
		rowScrollbar = new Scrollbar(Scrollbar.VERTICAL, 0, 1, 0, rowCount);
		rowScrollbar.setUnitIncrement(1);
		add("East", rowScrollbar);

		columnScrollbar = new Scrollbar(Scrollbar.HORIZONTAL, 0, 1, 0, columnCount);
		columnScrollbar.setUnitIncrement(1);
		add("South", columnScrollbar);

		initialized = true;
	}

	/**
	 * AWT reads these when laying out the scrollbars, so BorderLayout puts the vertical bar below
	 * the title and headings and the horizontal bar right of the row numbers, inside the border.
	 */
	public final Insets insets()
	{
		return new Insets(insetTop, insetLeft, insetBottom, insetRight);
	}

	/**
	 * Skips the default clearing of the screen before paint, which would flicker since paint
	 * copies a full buffer anyway.
	 */
	public final void update(Graphics g)
	{
		paint(g);
	}

	public final void paint (Graphics g)
	{
		// Before start finishes, only the loading message is drawn, centered, straight onto the
		// screen.
		if (!initialized)
		{
			g.setColor(startupColor);
			g.fillRect(0, 0, panelWidth, panelHeight);
			FontMetrics fm = getFontMetrics(g.getFont());
			g.setColor(startupTextColor);
			g.drawString(loadingMessage, (size().width - fm.stringWidth(loadingMessage))/2,
			(size().height + fm.getHeight())/2);
			return;
		}

		// Each pass redraws the whole buffer from scratch, starting with the background.
		bufferGraphics.setColor(backgroundColor);
		bufferGraphics.fillRect(0, 0, panelWidth, panelHeight);

		// x and y walk down the panel inside the border; xEnd and yEnd are the inner right and
		// bottom edges.
		int x = borderWidth, y = borderWidth;
		int xEnd = panelWidth - borderWidth, yEnd = panelHeight - borderWidth;
		// Off-screen default, replaced by the heading bottom when headings are shown, so tooltips
		// drawn without headings fall above the panel.
		int tooltipY = -50;

		hitAreas = new Vector<Areadata>();

		// Stays 0 when row numbers are off, which collapses the row-number column in every section
		// below.
		int labelWidth = 0;

		if (showRowNumbers)
		{
			bufferGraphics.setFont(headerFont);
			metrics = bufferGraphics.getFontMetrics();
			// Width is measured on the largest row number with padding, e.g. 250 rows measure "
			// 250 ", so every label fits.
			text = "  " + rowCount + " ";
			labelWidth = metrics.stringWidth(text);
		}

		if (showTitle)
		{
			int imageWidth = 0, imageHeight = 0;
			if (titleImage != null)
			{
				imageWidth = titleImage.getWidth(observer);
				imageHeight = titleImage.getHeight(observer);
			}

			bufferGraphics.setFont(titleFont);
			metrics = bufferGraphics.getFontMetrics();

			// The title bar is as tall as the title image or the font height plus 4, whichever is
			// larger.
			if (metrics.getHeight() + 4 > imageHeight) imageHeight = metrics.getHeight() + 4;
			bufferGraphics.setColor(titleBgColor);
			bufferGraphics.fillRect(x, y, xEnd - x, imageHeight);
			if (titleImage != null) bufferGraphics.drawImage(titleImage, x, y, observer);
			bufferGraphics.setColor(titleColor);
			int strWidth = metrics.stringWidth(titleText);
			switch (titleAlign)
			{
				case 1:
					bufferGraphics.drawString(titleText, (panelWidth - strWidth) / 2, y + 2 + metrics.getHeight());
					break;
				case 2:
					bufferGraphics.drawString(titleText, xEnd - 2 - strWidth, y + 2 + metrics.getHeight());
					break;
				default:
					bufferGraphics.drawString(titleText, x + 2 + imageWidth, y + 2 + metrics.getHeight());
					break;
			}
			y += imageHeight;
		}

		if (showColumnHeadings)
		{
			// x2 starts right of the row-number column; y2 becomes the heading height.
			int x2 = x + labelWidth, y2 = 0;

			bufferGraphics.setFont(headerFont);
			metrics = bufferGraphics.getFontMetrics();

			for (index = 0; index < columnCount; index++)
			{
				if ((headerImages[index] != null) && (headerImages[index].getHeight(observer) > y2))
				{
					y2 = headerImages[index].getHeight(observer);
				}
			}
			// Heading height is the tallest heading image or the font height plus 3, whichever is
			// larger, plus one pixel for the bevel.
			if (metrics.getHeight() + 3 > y2) y2 = metrics.getHeight() + 3;

			y2++;

			if (showRowNumbers)
			{
				bufferGraphics.setColor(rowNumBgColor);
				bufferGraphics.fillRect(x, y, labelWidth-1, y2);

				// A brighter outline with darker right and bottom edges gives each heading a
				// raised look; the same bevel is used for row labels and totals.
				bufferGraphics.setColor(rowNumBgColor.brighter());
				bufferGraphics.drawRect(x, y, labelWidth-1, y2);
				bufferGraphics.setColor(rowNumBgColor.darker());
				bufferGraphics.drawLine(x+labelWidth-1, y, x+labelWidth-1, y+y2);
				bufferGraphics.drawLine(x+1, y+y2, x+labelWidth-1, y+y2);
			}

			visibleCols = 0;

			// Headings are drawn from colOffset until the right border, and each one drawn is
			// registered as a type 1 hit area for sorting and tooltips.
			for (index = colOffset; index < columnCount && x2 < xEnd; index++)
			{
				// area type 1: column heading
				hitAreas.addElement(new Areadata(index, -1, y, x2, y+y2, x2+columnWidth[index] - 1, 1));
				bufferGraphics.setColor(headerBgColors[index]);
				bufferGraphics.fillRect(x2, y, columnWidth[index] - 1, y2);
				bufferGraphics.setColor(headerBgColors[index].brighter());
				bufferGraphics.drawRect(x2, y, columnWidth[index] - 1, y2);
				bufferGraphics.setColor(headerBgColors[index].darker());
				bufferGraphics.drawLine(x2+columnWidth[index] - 1, y, x2+columnWidth[index] - 1, y+y2);
				bufferGraphics.drawLine(x2+1, y+y2, x2+columnWidth[index] - 1, y+y2);

				int iconXOffset = 0;
				if (headerImages[index] != null)
				{
					iconXOffset = headerImages[index].getWidth(observer);
					bufferGraphics.drawImage(headerImages[index], x2+1, y+1, observer);
				}
				int arrowOffset = 0;
				// Ascending draws a triangle with its base low and its tip up, descending the
				// reverse; either reserves 15 pixels at the right so the text does not run into
				// it.
				if (sortState[index] == 1)
				{
					bufferGraphics.setColor(headerBgColors[index].brighter());
					bufferGraphics.drawLine(x2+columnWidth[index] - 13, y + 12, x2+columnWidth[index] - 6, y + 12);
					bufferGraphics.drawLine(x2+columnWidth[index] - 9, y + 5, x2+columnWidth[index] - 6, y + 12);
					bufferGraphics.setColor(headerBgColors[index].darker());
					bufferGraphics.drawLine(x2+columnWidth[index] - 13, y + 12, x2+columnWidth[index] - 10, y + 5);
					arrowOffset = 15;
				}
				if (sortState[index] == 2)
				{
					bufferGraphics.setColor(headerBgColors[index].darker());
					bufferGraphics.drawLine(x2+columnWidth[index] - 13, y + 5, x2+columnWidth[index] - 6, y + 5);
					bufferGraphics.drawLine(x2+columnWidth[index] - 13, y + 5, x2+columnWidth[index] - 10, y + 12);
					bufferGraphics.setColor(headerBgColors[index].brighter());
					bufferGraphics.drawLine(x2+columnWidth[index] - 5, y + 5, x2+columnWidth[index] - 9, y + 12);
					arrowOffset = 15;
				}

				text = headerTexts[index];
				// Heading text is cut one character at a time until it fits the column width less
				// the arrow space.
				while (text.length() > 0 && metrics.stringWidth(text) > columnWidth[index] - arrowOffset)
				{
					text = text.substring(0,text.length() - 1);
				}

				bufferGraphics.setColor(headerTextColors[index]);
				int strWidth = metrics.stringWidth(text);
				switch (columnAlign[index])
				{
					case 1:
						bufferGraphics.drawString(text, x2 + (columnWidth[index] - strWidth - arrowOffset) / 2,
							y + metrics.getHeight());
						break;
					case 2:
						bufferGraphics.drawString(text, x2 + columnWidth[index] - 3 - strWidth - arrowOffset,
							y + metrics.getHeight());
						break;
					default:
						bufferGraphics.drawString(text, x2 + 2 + iconXOffset, y + metrics.getHeight());
						break;
				}
				x2 += columnWidth[index];
				visibleCols++;
			}
			// A last heading that runs under the vertical scrollbar is not counted as visible, so
			// the scrollbar's visible amount covers only whole columns.
			if (x2 > panelWidth - borderWidth - rowScrollbarWidth) visibleCols--;

			// Tooltips start 3 pixels above the heading bottom, overlapping it slightly.
			tooltipY = y + y2 - 3;
			y += y2+1;
		}

		int totalsHeight = 0;

		if (showTotals)
		{
			bufferGraphics.setFont(headerFont);
			metrics = bufferGraphics.getFontMetrics();
			totalsHeight = metrics.getHeight() + 4;
		}

		int x2 = x;
		bufferGraphics.setFont(headerFont);
		metrics = bufferGraphics.getFontMetrics();

		int y2 = 0;

		// Row height uses the tallest cell image in the whole grid, not only visible rows, so rows
		// keep one height while scrolling; text needs the font height plus 2, and 2 more pixels
		// are added as padding.
		for (index = 0; index < columnCount; index++)
		{
			for (innerIndex = 0; innerIndex < rowCount; innerIndex++)
			{
				if ((cellImages[innerIndex][index] != null) &&
					(cellImages[innerIndex][index].getHeight(observer) > y2))
						y2 = cellImages[innerIndex][index].getHeight(observer);
			}
		}
		if (metrics.getHeight() + 2 > y2) y2 = metrics.getHeight() + 2;

		y2 += 2;

		if (backgroundImage != null) bufferGraphics.drawImage(backgroundImage, x+labelWidth, y, observer);

		visibleRows = 0;

		// Rows stop once y reaches the space taken by the totals bar and the horizontal scrollbar;
		// the last row drawn may be cut off.
		for (index = rowOffset; index < rowCount
			&& y < panelHeight - colScrollbarHeight - totalsHeight - borderWidth; index++)
		{
			int x3 = x;
			// Display position index maps to data row rowIndex, so a sort changes what is drawn
			// here without moving cell data.
			rowIndex = rowOrder[index];

			bufferGraphics.setFont(headerFont);
			metrics = bufferGraphics.getFontMetrics();
			bufferGraphics.setColor(rowNumBgColor);
			bufferGraphics.fillRect(x3, y, labelWidth, y2 - 1);

			bufferGraphics.setColor(rowNumBgColor.brighter());
			bufferGraphics.drawRect(x3, y, labelWidth-1, y2 - 1);
			bufferGraphics.setColor(rowNumBgColor.darker());
			bufferGraphics.drawLine(x3+labelWidth-1, y, x3+labelWidth-1, y+y2 - 1);
			bufferGraphics.drawLine(x3+1, y+y2 - 1, x3+labelWidth-1, y+y2 - 1);

			// The label shows the display position, so numbers stay 1, 2, 3 ... down the screen
			// after a sort.
			text = "" + (index + 1) + " ";
			int labelNumWidth = metrics.stringWidth(text);

			bufferGraphics.setColor(rowNumTextColor);
			bufferGraphics.drawString(text, x3+labelWidth-1 - labelNumWidth, y + metrics.getHeight());

			bufferGraphics.setFont(cellFont);
			metrics = bufferGraphics.getFontMetrics();
			x2 = x + labelWidth;
			for (innerIndex = colOffset; innerIndex < columnCount && x2 < panelWidth; innerIndex++)
			{
				// area type 2: data cell
				hitAreas.addElement(new Areadata(innerIndex, rowIndex, y, x2, y+y2, x2+columnWidth[innerIndex], 2));
				// Transparent cells skip the fill so the background color or image shows through.
				if (!transparentCells)
				{
					if (cellHighlight[rowIndex][innerIndex])
						bufferGraphics.setColor(moBgColor);
					else
						bufferGraphics.setColor(cellBgColor);
					bufferGraphics.fillRect(x2,y,columnWidth[innerIndex],y2);
				}
				if (showCellGrid)
				{
					// Only the right and bottom edge of each cell are drawn; the cell to the left
					// and the row above supply the other edges.
					drawgridline(buffer, x2+columnWidth[innerIndex] - 1, y, x2+columnWidth[innerIndex] - 1,
						y + y2 - 1, cellGridColor, cellGridLine);
					drawgridline(buffer, x2, y+y2 - 1, x2+columnWidth[innerIndex] - 1,
						y + y2 - 1, cellGridColor, cellGridLine);
				}

				int iconXOffset = 0;
				if (cellImages[rowIndex][innerIndex] != null)
				{
					iconXOffset = cellImages[rowIndex][innerIndex].getWidth(observer);
					bufferGraphics.drawImage(cellImages[rowIndex][innerIndex], x2, y, observer);
				}

				// Number and currency cells are reparsed and reformatted on each paint; e.g. with
				// 2 decimals, separator "," and prefix "$", a cell "1234.5" shows "$1,234.50", and
				// text that cannot be parsed shows as "$0.00".
				if ((columnType[innerIndex] == 1) || (columnType[innerIndex] == 3))
				{
					parsedValue = verifydbl(cellTexts[rowIndex][innerIndex]);
					text = DoubleToStr(parsedValue, decimalPlaces[innerIndex], thousandsSeparator);
					if (columnType[innerIndex] == 3) text = currencyPrefix[innerIndex] + text;
				}
				else
				{
					text = cellTexts[rowIndex][innerIndex];
				}

				// Cell text is cut one character at a time until it fits the column width.
				while (metrics.stringWidth(text) > columnWidth[innerIndex])
				{
					text = text.substring(0, text.length() - 1);
				}

				if (cellHighlight[rowIndex][innerIndex])
					bufferGraphics.setColor(moTextColor);
				else
					bufferGraphics.setColor(cellTextColor);

				textWidth = metrics.stringWidth(text);
				// Centered and right-aligned text is clamped so it never starts left of the cell
				// image.
				switch (columnAlign[innerIndex])
				{
					case 1: // center
						textX = x2 + (columnWidth[innerIndex] - textWidth) / 2;
						if (textX < x2 + 2 + iconXOffset) textX = x2 + 2 + iconXOffset;
						bufferGraphics.drawString(text, textX, y + metrics.getHeight());
						break;
					case 2: // right
						textX = x2 + columnWidth[innerIndex] - 3 - textWidth;
						if (textX < x2 + 2 + iconXOffset) textX = x2 + 2 + iconXOffset;
						bufferGraphics.drawString(text, textX, y + metrics.getHeight());
						break;
					default:
						bufferGraphics.drawString(text, x2 + 2 + iconXOffset, y + metrics.getHeight());
						break;
				}

				x2 += columnWidth[innerIndex];
			}
			y += y2;
			visibleRows++;
		}
		// A last row that runs past the available space is not counted, so the scrollbar's visible
		// amount covers only whole rows.
		if (y > panelHeight - borderWidth - colScrollbarHeight - totalsHeight) visibleRows--;

		if (showTotals)
		{
			x2 = x + labelWidth;
			int y3 = 0;

			bufferGraphics.setFont(headerFont);
			metrics = bufferGraphics.getFontMetrics();
			y3 = metrics.getHeight() + 4;

			int y4;
			// The totals bar follows the last row, but once rows fill the space it is pinned just
			// above the horizontal scrollbar, covering any partly drawn row.
			if (y > panelHeight - borderWidth - totalsHeight - colScrollbarHeight)
			{
				y4 = panelHeight - borderWidth - totalsHeight - colScrollbarHeight;
			}
			else
			{
				y4 = y;
			}

			if (showRowNumbers)
			{
				bufferGraphics.setColor(rowNumBgColor);
				bufferGraphics.fillRect(x, y4, labelWidth-1, y3);
				bufferGraphics.setColor(rowNumBgColor.brighter());
				bufferGraphics.drawRect(x, y4, labelWidth-1, y3);
				bufferGraphics.setColor(rowNumBgColor.darker());
				bufferGraphics.drawLine(x+labelWidth-1, y4, x+labelWidth-1, y4+y3);
				bufferGraphics.drawLine(x+1, y4+y3, x+labelWidth-1, y4+y3);
			}

			for (index = colOffset; index < columnCount && x2 < xEnd; index++)
			{
				bufferGraphics.setColor(headerBgColors[index]);
				bufferGraphics.fillRect(x2, y4, columnWidth[index]-1, y3);
				bufferGraphics.setColor(headerBgColors[index].brighter());
				bufferGraphics.drawRect(x2, y4, columnWidth[index]-1, y3);
				bufferGraphics.setColor(headerBgColors[index].darker());
				bufferGraphics.drawLine(x2+columnWidth[index]-1, y4, x2+columnWidth[index]-1, y4+y3);
				bufferGraphics.drawLine(x2+1, y4+y3, x2+columnWidth[index]-1, y4+y3);

				// Footers of text and date columns keep whatever calc_totals left, "" from
				// allocateColumns unless set otherwise.
				text = footerTexts[index];
				while (metrics.stringWidth(text) > columnWidth[index])
				{
					text = text.substring(0,text.length()-1);
				}

				bufferGraphics.setColor(headerTextColors[index]);
				int strWidth = metrics.stringWidth(text);
				switch (columnAlign[index])
				{
					case 1:
						bufferGraphics.drawString(text, x2 + (columnWidth[index] - strWidth) / 2,
							y4 + metrics.getHeight());
						break;
					case 2:
						bufferGraphics.drawString(text, x2 + columnWidth[index] - 3 - strWidth,
							y4 + metrics.getHeight());
						break;
					default:
						bufferGraphics.drawString(text, x2 + 2, y4 + metrics.getHeight());
						break;
				}
				x2 += columnWidth[index];
			}
		}


		if (borderWidth > 0)
		{
			// Each ring is inset one pixel further; style 1 draws a brighter outline then darker
			// right and bottom edges for a raised frame, style 2 the reverse for a sunken one, any
			// other value a flat frame.
			switch (borderStyle)
			{
				case 1:
					for (index = 0; index < borderWidth;index++)
					{
						bufferGraphics.setColor(borderColor.brighter());
						bufferGraphics.drawRect(index, index,
							panelWidth - 1 - 2*index, panelHeight - 1 - 2*index);
						bufferGraphics.setColor(borderColor.darker());
						bufferGraphics.drawLine(panelWidth - 1 - index, index,
							panelWidth - 1 - index, panelHeight - 1 - index);
						bufferGraphics.drawLine(1 + index, panelHeight - 1 - index,
							panelWidth - 1, panelHeight - 1 - index);
					}
					break;
				case 2:
					for (index = 0; index < borderWidth;index++)
					{
						bufferGraphics.setColor(borderColor.darker());
						bufferGraphics.drawRect(index, index,
							panelWidth - 1 - 2*index, panelHeight - 1 - 2*index);
						bufferGraphics.setColor(borderColor.brighter());
						bufferGraphics.drawLine(panelWidth - 1 - index, index,
							panelWidth - 1 - index, panelHeight - 1 - index);
						bufferGraphics.drawLine(1 + index, panelHeight - 1 - index,
							panelWidth - 1, panelHeight - 1 - index);
					}
					break;
				default:
					bufferGraphics.setColor(borderColor);
					for (index = 0; index < borderWidth;index++)
					{
						bufferGraphics.drawRect(index, index,
							panelWidth - 1 - 2*index, panelHeight - 1 - 2*index);
					}
					break;
			}
		}

		x2 = x + labelWidth;
		// Tooltips are drawn after cells, totals and border so they lie on top of them.
		for (index = colOffset; index < columnCount && x2 < xEnd; index++)
		{
			if (tooltipVisible[index])
			{
				if (!tooltips[index].equals(""))
				{
					bufferGraphics.setFont(cellFont);
					metrics = bufferGraphics.getFontMetrics();
					int tipWidth = metrics.stringWidth(tooltips[index]) + 6;
					int tipHeight = metrics.getHeight() + 6;
					int tipX = x2 + 2;
					// A tooltip that would cross the right border is shifted left to end at it.
					if (tipX + tipWidth > panelWidth - borderWidth) tipX = panelWidth - borderWidth - tipWidth;
					bufferGraphics.setColor(headerBgColors[index].brighter());
					bufferGraphics.fillRect(tipX, tooltipY, tipWidth, tipHeight);
					bufferGraphics.setColor(headerTextColors[index]);
					bufferGraphics.drawRect(tipX, tooltipY, tipWidth, tipHeight);
					bufferGraphics.setColor(headerTextColors[index]);
					bufferGraphics.drawString(tooltips[index], tipX + 3, tooltipY + 3 + metrics.getHeight());
				}
			}
			x2 += columnWidth[index];
		}

		// Showing a scrollbar shrinks the visible area, so the grid is repainted when their state changes
		boolean repaintAgain = false;

		// A scrollbar that first becomes necessary reserves 15 pixels and forces another pass,
		// since the reserved space changes how many rows or columns fit.
		if (visibleRows < rowCount)
		{
			rowScrollbar.setVisibleAmount(visibleRows);
			rowScrollbar.setBlockIncrement(visibleRows/2);
			rowScrollbar.setVisible(true);
			if (rowScrollbarWidth == 0)
			{
				rowScrollbarWidth = 15;
				repaintAgain = true;
			}
		}
		if (visibleCols < columnCount)
		{
			columnScrollbar.setVisibleAmount(visibleCols);
			columnScrollbar.setBlockIncrement(visibleCols/2);
			columnScrollbar.setVisible(true);
			if (colScrollbarHeight == 0)
			{
				colScrollbarHeight = 15;
				repaintAgain = true;
			}
		}

		// After the first paint or a data reload, both scrollbars are set up from the counts just
		// measured and shown or hidden, and the reserved sizes follow; the grid is then drawn
		// again with that space.
		if (needsLayout)
		{
			rowScrollbar.setMaximum(rowCount);
			rowScrollbar.setVisibleAmount(visibleRows);
			rowScrollbar.setBlockIncrement(visibleRows/2);
			rowScrollbar.setBackground(scrollbarBgColor);
			if (visibleRows < rowCount)
			{
				rowScrollbar.setVisible(true);
				rowScrollbarWidth = 15;
			}
			else
			{
				rowScrollbar.setVisible(false);
				rowScrollbarWidth = 0;
			}

			columnScrollbar.setMaximum(columnCount);
			columnScrollbar.setVisibleAmount(visibleCols);
			columnScrollbar.setBlockIncrement(visibleCols/2);
			columnScrollbar.setBackground(scrollbarBgColor);
			if (visibleCols < columnCount)
			{
				columnScrollbar.setVisible(true);
				colScrollbarHeight = 15;
			}
			else
			{
				columnScrollbar.setVisible(false);
				colScrollbarHeight = 0;
			}
			needsLayout = false;
			repaintAgain = true;
		}

		// Recursion redraws the buffer with the new reserved sizes, and only a pass that changes
		// nothing copies the buffer to the screen. Outside a layout pass a reserved size only
		// changes from 0 to 15, and needsLayout is cleared, so the recursion ends.
		if (repaintAgain)
		{
			paint(g);
		}
		else
		{
			g.drawImage(buffer, 0, 0, this);
		}
	}

	private void loadProperties(String theFilename)
	{
		URL fileurl = null;
		try
		{
			// The file name is resolved against the applet's code base.
			fileurl = new URL(getCodeBase(), theFilename);
		}
		catch (MalformedURLException ex)
		{
			System.out.println("Bad URL for File Location : "+theFilename);
			return;
		}

		lines = new Vector();

		// The whole file is read into lines first because it is scanned twice: once to find the
		// column count, once to apply the settings.
		try (BufferedReader in = new BufferedReader(new InputStreamReader(fileurl.openStream(),charset)))
		{
			while ((text = in.readLine()) != null)
			{
				lines.addElement(text);
			}
			int newcol;
			columnCount = 0;
			for (Enumeration e = lines.elements(); e.hasMoreElements();)
			{
				text = (String)e.nextElement();
				// A column line looks like "column12: ..."; with ": " at index 8, characters 6 and
				// 7 give 12. The highest number seen becomes columnCount, so numbers skipped in
				// the file leave default columns.
				if (text.startsWith("column"))
				{
					innerIndex = text.indexOf(": ");
					if ((innerIndex > 5) && (innerIndex < 14))
					{
						newcol = verifyint(text.substring(6, innerIndex));
						if (newcol > columnCount) columnCount = newcol;
					}
				}
			}

			// The arrays must exist before the second pass applies any column definition or
			// fixedwidths setting.
			allocateColumns();

			String name, value;

			for (Enumeration e = lines.elements(); e.hasMoreElements();)
			{
				text = (String)e.nextElement();
				// Lines starting with "<!-" are skipped as comments.
				if (!text.startsWith("<!-"))
				{
					name = " ";
					value = " ";
					// Splits at the first ": "; the value starts after the colon and is trimmed,
					// so "titletext: Sales" gives name titletext and value Sales. A line without
					// ": " yields a name of one space, which no setting matches.
					innerIndex = text.indexOf(": ");
					if (innerIndex > 0)
					{
						name = text.substring(0, innerIndex).trim();
						value = text.substring(innerIndex + 1).trim();
					}
					if (name.startsWith("column") && (innerIndex < 14) && (innerIndex > 5))
					{
						newcol = verifyint(name.substring(6));
						// Column numbers in the file start at 1; they are shifted to 0-based and
						// clamped into range, so "column0" lands on the first column.
						if (--newcol < 0) newcol = 0;
						if (newcol >= columnCount) newcol = columnCount - 1;
						set_column(newcol, value, false);
						continue;
					}
					set_param(name, value, false);
				}
			}
		}
		catch (IOException e)
		{
			System.out.println("IO Error:" + e.getMessage());
		}
	}

	private void readParameters()
	{
		// Background & Border Parameters
		set_param("titlearea", getParameter("titlearea"), false);
		set_param("displaytotals", getParameter("displaytotals"), false);
		set_param("rownumbers", getParameter("rownumbers"), false);
		set_param("columnheadings", getParameter("columnheadings"), false);
		set_param("cellgrid", getParameter("cellgrid"), false);
		set_param("transcells", getParameter("transcells"), false);
		set_param("dateformat", getParameter("dateformat"), false);

		// An absent thousandseparator keeps a comma, while the value "none" turns separators off
		// through verifystr.
		if (getParameter("thousandseparator") == null)
		{
			thousandsSeparator = ",";
		}
		else
		{
			set_param("thousandseparator", getParameter("thousandseparator"), false);
		}
		set_param("scrollbarbgcolor", getParameter("scrollbarbgcolor"), false);
		set_param("rownumbgcolor", getParameter("rownumbgcolor"), false);
		set_param("rownumtxtcolor", getParameter("rownumtxtcolor"), false);
		set_param("borderwidth", getParameter("borderwidth"), false);
		set_param("bordercolor", getParameter("bordercolor"), false);
		set_param("borderstyle", getParameter("borderstyle"), false);

		// Title Area Parameters
		set_param("titletext", getParameter("titletext"),false);
		set_param("titlefont", getParameter("titlefont"),false);
		set_param("titlecolor", getParameter("titlecolor"),false);
		set_param("titlealign", getParameter("titlealign"),false);
		set_param("titlebgcolor", getParameter("titlebgcolor"),false);
		set_param("titleimage", getParameter("titleimage"),false);

		// Cell & Background parameters.
		set_param("cellgridline", getParameter("cellgridline"),false);
		set_param("cellgridcolor", getParameter("cellgridcolor"),false);
		set_param("cellfont", getParameter("cellfont"),false);
		set_param("celltextcolor", getParameter("celltextcolor"),false);
		set_param("cellbgcolor", getParameter("cellbgcolor"),false);
		set_param("cell_mo_textcolor", getParameter("cell_mo_textcolor"),false);
		set_param("cell_mo_bgcolor", getParameter("cell_mo_bgcolor"),false);
		set_param("bgcolor", getParameter("bgcolor"),false);
		set_param("bgimage", getParameter("bgimage"),false);

		// Count and read the column definitions

		index = 1; columnCount = 0;
		text = getParameter("column" + index);
		while ((text != "") & (text != null))
		{
			index++; columnCount++;
			text = getParameter("column" + index);
		}

		// The arrays must be sized before set_column fills them.
		allocateColumns();

		for (index = 0; index < columnCount ; index++)
		{
			set_column(index, getParameter("column" + (index + 1)), false);
		}

		// Data layout parameters
		set_param("datafiletype", getParameter("datafiletype"),false);
		set_param("dataseperator", getParameter("dataseperator"),false);
		set_param("fixedwidths", getParameter("fixedwidths"),false);
	}

	/**
	 * Each recognised name, compared case-insensitively, updates one setting through the matching
	 * verify helper, so missing or bad values fall back to that setting's default; unknown names
	 * change nothing. With redraw set, the grid repaints at once.
	 */
	public final void set_param(String theName, String theValue, boolean redraw)
	{
		if (theName.equalsIgnoreCase("titlearea"))
		{
			showTitle = verifybool(theValue, "false");
		}

		if (theName.equalsIgnoreCase("displaytotals"))
		{
			showTotals = verifybool(theValue, "true");
		}

		if (theName.equalsIgnoreCase("rownumbers"))
		{
			showRowNumbers = verifybool(theValue, "true");
		}

		if (theName.equalsIgnoreCase("columnheadings"))
		{
			showColumnHeadings = verifybool(theValue, "true");
		}

		if (theName.equalsIgnoreCase("cellgrid"))
		{
			showCellGrid = verifybool(theValue, "true");
		}

		if (theName.equalsIgnoreCase("transcells"))
		{
			transparentCells = verifybool(theValue, "false");
		}

		if (theName.equalsIgnoreCase("datafiletype"))
		{
			dataFileType = verifyint(theValue);
		}

		if (theName.equalsIgnoreCase("dataseperator"))
		{
			dataSeparator = verifystr(theValue, ",");
		}

		// A null pattern leaves the current date format in place.
		if (theName.equalsIgnoreCase("dateformat") && (theValue != null))
		{
			dateFormat = new SimpleDateFormat(theValue);
		}

		if (theName.equalsIgnoreCase("thousandseparator"))
		{
			if (theValue == null)
			{
				thousandsSeparator = "";
			}
			else
			{
				thousandsSeparator = verifystr(theValue, "");
			}
		}

		if (theName.equalsIgnoreCase("scrollbarbgcolor"))
		{
			scrollbarBgColor = verifyclr(theValue, "175,175,175",",");
		}
		if (theName.equalsIgnoreCase("rownumbgcolor"))
		{
			rowNumBgColor = verifyclr(theValue, "175,175,175",",");
		}
		if (theName.equalsIgnoreCase("rownumtxtcolor"))
		{
			rowNumTextColor = verifyclr(theValue, "0,0,0",",");
		}
		if (theName.equalsIgnoreCase("borderwidth"))
		{
			borderWidth = verifyint(theValue);
		}
		if (theName.equalsIgnoreCase("bordercolor"))
		{
			borderColor = verifyclr(theValue, "255,255,255",",");
		}
		if (theName.equalsIgnoreCase("borderstyle"))
		{
			borderStyle = verifyint(theValue);
		}

		if (theName.equalsIgnoreCase("titletext"))
		{
			titleText = verifystr(theValue, " ");
		}
		if (theName.equalsIgnoreCase("titlefont"))
		{
			titleFont = verifyfnt(theValue, "Arial,N,12",",");
		}
		if (theName.equalsIgnoreCase("titlecolor"))
		{
			titleColor = verifyclr(theValue, "0,0,0",",");
		}
		if (theName.equalsIgnoreCase("titlealign"))
		{
			titleAlign = verifyalign(theValue);
		}
		if (theName.equalsIgnoreCase("titlebgcolor"))
		{
			titleBgColor = verifyclr(theValue, "255,255,255",",");
		}
		if (theName.equalsIgnoreCase("titleimage"))
		{
			titleImage = downloadImage(theValue);
		}

		if (theName.equalsIgnoreCase("cellgridline"))
		{
			cellGridLine = verifyint(theValue);
		}
		if (theName.equalsIgnoreCase("cellgridcolor"))
		{
			cellGridColor = verifyclr(theValue, "255,255,255",",");
		}
		if (theName.equalsIgnoreCase("cellfont"))
		{
			// The cell font setting also sets the heading font, forced to bold by verifycolfnt.
			cellFont = verifyfnt(theValue, "Arial,N,12",",");
			headerFont=verifycolfnt(theValue, "Arial,B,12",",");
		}
		if (theName.equalsIgnoreCase("celltextcolor"))
		{
			cellTextColor = verifyclr(theValue, "0,0,0",",");
		}
		if (theName.equalsIgnoreCase("cellbgcolor"))
		{
			cellBgColor = verifyclr(theValue, "255,255,255",",");
		}
		if (theName.equalsIgnoreCase("cell_mo_textcolor"))
		{
			moTextColor = verifyclr(theValue, "0,0,0",",");
		}
		if (theName.equalsIgnoreCase("cell_mo_bgcolor"))
		{
			moBgColor = verifyclr(theValue, "255,255,255",",");
		}
		if (theName.equalsIgnoreCase("bgcolor"))
		{
			backgroundColor = verifyclr(theValue, "255,255,255",",");
		}
		if (theName.equalsIgnoreCase("bgimage"))
		{
			backgroundImage = downloadImage(theValue);
		}
		// e.g. "5|12|8" sets the first three columns' widths; widths beyond columnCount are
		// ignored.
		if (theName.equalsIgnoreCase("fixedwidths") && (theValue != null) && !theValue.equals(""))
		{
			tokenizer = new StringTokenizer(theValue, "|");
			for (int col = 0; tokenizer.hasMoreTokens() && (col < columnCount); col++)
			{
				fixedWidths[col] = verifyint(tokenizer.nextToken());
			}
		}

		if (redraw) paint(getGraphics());
	}

	/**
	 * Applies one pipe-separated column definition with fields in this order: heading text, type,
	 * heading background, heading text color, width, alignment, default link, default target,
	 * currency prefix, decimal places, heading image, tooltip. Fields left off the end take
	 * defaults; a null line or an out-of-range column changes nothing.
	 */
	public final void set_column(int theCol, String theLine, boolean redraw)
	{
		if ((theLine != null) && (theLine != "") && (theCol < columnCount) && (theCol >= 0))
		{
			// StringTokenizer skips empty fields, so "||" would shift later fields left; a single
			// space serves as a placeholder, and is turned back into no prefix or "_self" at the
			// end.
			tokenizer = new StringTokenizer(theLine,"|");
			if (tokenizer.hasMoreTokens())
			{
				headerTexts[theCol] = tokenizer.nextToken();
			}
			else
			{
				headerTexts[theCol] = "";
			}
			if (tokenizer.hasMoreTokens())
			{
				columnType[theCol] = verifyint(tokenizer.nextToken());
			}
			else
			{
				columnType[theCol] = 0; // string column
			}
			if (tokenizer.hasMoreTokens())
			{
				headerBgColors[theCol] = verifyclr(tokenizer.nextToken(),"175,175,175",",");
			}
			else
			{
				headerBgColors[theCol] = new Color(175,175,175);
			}
			if (tokenizer.hasMoreTokens())
			{
				headerTextColors[theCol] = verifyclr(tokenizer.nextToken(),"0,0,0",",");
			}
			else
			{
				headerTextColors[theCol] = new Color(0,0,0);
			}
			if (tokenizer.hasMoreTokens())
			{
				columnWidth[theCol] = verifyint(tokenizer.nextToken());
			}
			else
			{
				columnWidth[theCol] = 50;
			}
			if (tokenizer.hasMoreTokens())
			{
				columnAlign[theCol] = verifyalign(tokenizer.nextToken());
			}
			else
			{
				columnAlign[theCol] = 0; // left aligned
			}
			if (tokenizer.hasMoreTokens())
			{
				defaultLink[theCol] = tokenizer.nextToken();
			}
			else
			{
				defaultLink[theCol] = "";
			}
			if (tokenizer.hasMoreTokens())
			{
				defaultTarget[theCol] = tokenizer.nextToken();
			}
			else
			{
				defaultTarget[theCol] = "_self";
			}
			if (tokenizer.hasMoreTokens())
			{
				currencyPrefix[theCol] = tokenizer.nextToken();
			}
			else
			{
				currencyPrefix[theCol] = "$";
			}
			if (tokenizer.hasMoreTokens())
			{
				decimalPlaces[theCol] = verifyint(tokenizer.nextToken());
			}
			else
			{
				decimalPlaces[theCol] = 2;
			}
			if (tokenizer.hasMoreTokens())
			{
				headerImages[theCol] = downloadImage(tokenizer.nextToken());
			}
			else
			{
				headerImages[theCol] = null;
			}
			if (tokenizer.hasMoreTokens())
			{
				tooltips[theCol] = tokenizer.nextToken();
			}
			else
			{
				tooltips[theCol] = "";
			}
			if (currencyPrefix[theCol].equals(" "))	 currencyPrefix[theCol] = "";
			if (defaultTarget[theCol].equals(" "))	 defaultTarget[theCol] = "_self";
		}
		if (redraw) paint(getGraphics());
	}

	/**
	 * Replaces all rows from a file, recomputes totals and marks the scrollbars for a new layout,
	 * since the row count may change.
	 */
	public final void reload_data(String theFile)
	{
		loadDataFile(theFile);
		calc_totals();
		needsLayout = true;
		paint(getGraphics());
	}

	/**
	 * Recreates every per-column array at columnCount with defaults: grey heading, black text,
	 * width 50, left aligned, "$" prefix, 2 decimals, target "_self", fixed width 10, unsorted.
	 * Earlier column settings are discarded.
	 */
	private void allocateColumns()
	{
		headerBgColors = new Color[columnCount];
		headerImages = new Image[columnCount];
		headerTexts = new String[columnCount];
		headerTextColors = new Color[columnCount];
		defaultLink = new String[columnCount];
		defaultTarget = new String[columnCount];
		tooltips = new String[columnCount];
		columnType = new int[columnCount];
		columnWidth = new int[columnCount];
		columnAlign = new int[columnCount];
		currencyPrefix = new String[columnCount];
		decimalPlaces = new int[columnCount];
		footerTexts = new String[columnCount];
		sortState = new int[columnCount];
		tooltipVisible = new boolean[columnCount];
		fixedWidths = new int[columnCount];

		for (index = 0; index < columnCount; index++)
		{
			headerBgColors[index] = new Color(175,175,175);
			headerImages[index] = null;
			headerTexts[index] = "";
			headerTextColors[index] = new Color(0,0,0);
			defaultLink[index] = "";
			defaultTarget[index] = "_self";
			tooltips[index] = "";
			columnType[index] = 0;
			columnWidth[index] = 50;
			columnAlign[index] = 0;// left aligned
			currencyPrefix[index] = "$";
			decimalPlaces[index] = 2;
			footerTexts[index] = "";
			sortState[index] = 0;// unsorted
			tooltipVisible[index] = false;
			fixedWidths[index] = 10;
		}
	}

	private void loadDataFile(String theFilename)
	{
		URL fileurl = null;
		try
		{
			fileurl = new URL(getCodeBase(), theFilename);
		}
		catch (MalformedURLException ex)
		{
			System.out.println("Bad URL for File Location : "+theFilename);
			return;
		}

		lines = new Vector();

		try (BufferedReader in = new BufferedReader(new InputStreamReader(fileurl.openStream(),charset)))
		{
			while ((text = in.readLine()) != null)
			{
				lines.addElement(text);
			}
			// Each file line becomes one row, in order, so rowCount equals the line count.
			rowCount=lines.size();
			// allocateData copies each column's default link and target, so the column arrays must
			// already be filled.
			allocateData();

			int datarow = 0;
			for (Enumeration e = lines.elements(); e.hasMoreElements();)
			{
				text = (String)e.nextElement();
				set_datarow(datarow, text, false); datarow++;
			}
		}
		catch (IOException e)
		{
			System.out.println("IO Error:" + e.getMessage());
		}
	}

	private void readData()
	{
		// Counts data1, data2, ... up to the first missing parameter, then sizes storage before
		// filling rows.
		rowCount=0;
		index = 1;
		text = getParameter("data" + index);
		while ((text != "") & (text != null))
		{
			index++;
			rowCount++;
			text = getParameter("data" + index);
		}

		allocateData();

		for (index = 0; index < rowCount; index++)
		{
			set_datarow(index, getParameter("data" + (index+1)), false);
		}
	}

	/**
	 * Sizes cell storage at rowCount by columnCount and resets rowOrder to identity, so any
	 * earlier sort order is dropped. Cells start as a single space and take their column's default
	 * link and target, so a whole column can link without per-cell tags.
	 */
	private void allocateData()
	{
		cellTexts = new String[rowCount][columnCount];
		cellLinks = new String[rowCount][columnCount];
		cellTargets = new String[rowCount][columnCount];
		cellImages = new Image[rowCount][columnCount];
		cellHighlight = new boolean[rowCount][columnCount];
		unusedFlags = new boolean[rowCount][columnCount];
		rowOrder = new int[rowCount];
		numericKeys = new double[rowCount];
		dateKeys = new Date[rowCount];

		for (index = 0; index < rowCount; index++)
		{
			rowOrder[index] = index;
			for (innerIndex = 0; innerIndex < columnCount; innerIndex++)
			{
				cellTexts[index][innerIndex] = " ";
				cellLinks[index][innerIndex] = defaultLink[innerIndex];
				cellTargets[index][innerIndex] = defaultTarget[innerIndex];
				cellImages[index][innerIndex] = null;
				cellHighlight[index][innerIndex] = false;
				unusedFlags[index][innerIndex] = false;
			}
		}
	}

	public final void set_datarow(int theRow, String theLine, boolean redraw)
	{
		if ((theLine != null) && (theLine != "") && (theRow < rowCount) && (theRow >= 0))
		{
			// Each character of dataSeparator splits fields and runs of separators count as one;
			// fields beyond columnCount are ignored and columns without a field keep their earlier
			// text.
			if (dataFileType == 0)
			{
				tokenizer = new StringTokenizer(theLine,dataSeparator);
				for (int col = 0; col < columnCount;col++)
				{
					if (tokenizer.hasMoreTokens())
					{
						set_datavalue(col, theRow, tokenizer.nextToken(), false);
					}
				}
			}

			// The line is padded with spaces to each column's width before cutting, so short lines
			// still yield every column; e.g. widths 5|3 on "AppleKiwi" give "Apple" then "Kiw".
			// The local text here leaves the shared field alone.
			if (dataFileType == 1)
			{
				for (int col = 0; col < columnCount;col++)
				{
					while (theLine.length()<fixedWidths[col]) theLine = theLine + " ";
					String text = theLine.substring(0, fixedWidths[col]);
					theLine = theLine.substring(fixedWidths[col]);
					if ((text != null) && (text != ""))
					{
						set_datavalue(col, theRow, text, false);
					}
				}
			}
		}
		// Totals are recomputed before the repaint so the footer matches the new row.
		if (redraw)
		{
			calc_totals();
			paint(getGraphics());
		}
	}

	/**
	 * Strips the first <URL=...>, <TARGET=...> and <IMG=...> tag from a field, each running to the
	 * next '>', stores their values for the cell and keeps the rest, trimmed, as its text; e.g.
	 * "Home <URL=index.html>" gives text "Home" and link "index.html".
	 */
	public final void set_datavalue(int theCol, int theRow, String theField, boolean redraw)
	{
		if ((theField != null) && (theField != "") && (theRow < rowCount) && (theRow >= 0) &&
			(theCol < columnCount) && (theCol >= 0))
		{
			int end, theSpot;

			theSpot = theField.indexOf("<URL=");
			if (theSpot > -1)
			{
				end = theField.indexOf(">",theSpot);
				cellLinks[theRow][theCol] = theField.substring(theSpot+5,end).trim();
				theField = theField.substring(0,theSpot) + theField.substring(end+1);
			}
			theSpot = theField.indexOf("<TARGET=");
			if (theSpot > -1)
			{
				end = theField.indexOf(">",theSpot);
				cellTargets[theRow][theCol] = theField.substring(theSpot+8, end).trim();
				theField = theField.substring(0,theSpot) + theField.substring(end+1);
			}
			theSpot = theField.indexOf("<IMG=");
			if (theSpot > -1)
			{
				end = theField.indexOf(">",theSpot);
				String URLStr = theField.substring(theSpot+5, end).trim();
				if (URLStr != null)
				{
					// The image is downloaded here and now, so the call waits until it has loaded.
					cellImages[theRow][theCol] = downloadImage(URLStr);
				}
				theField = theField.substring(0,theSpot) + theField.substring(end+1);
			}
			cellTexts[theRow][theCol] = theField.trim();
		}
		if (redraw)
		{
			calc_totals();
			paint(getGraphics());
		}
	}

	public final void mousePressed(MouseEvent e)
	{
		int x, y;

		if (!initialized) return;

		x = e.getX();
		y = e.getY();

		// Hit areas from the last paint decide what was clicked; a point on an edge counts as
		// outside.
		for (Enumeration en = hitAreas.elements(); en.hasMoreElements();)
		{
			Areadata adata = (Areadata)en.nextElement();
			if ((x > adata.getLeftx()) && (x < adata.getRightx()) && (y > adata.getTopy()) &&
				(y < adata.getBottomy()))
			{
				int col, dataCol, dataRow, previousState;
				switch (adata.getType())
				{
					// A heading click clears every column's sort state, then sorts ascending
					// unless that column was already ascending, so repeated clicks alternate 1, 2,
					// 1, ...
					case 1: // column heading
						dataCol = adata.getDatacol();
						previousState = sortState[dataCol];
						for (col = 0; col < columnCount; col++)
						{
							sortState[col] = 0;
						}
						if (previousState == 1)
						{
							sortState[dataCol] = 2;
						}
						else
						{
							sortState[dataCol] = 1;
						}
						DataSort(dataCol);
						break;

					case 2: // data cell
						dataCol = adata.getDatacol();
						dataRow = adata.getDatarow();
						// A link of "" or a single space means the cell has no link.
						if (!cellLinks[dataRow][dataCol].equals("")&&!cellLinks[dataRow][dataCol].equals(" "))
						{
							// Target "javascript" runs the link as script through the page's
							// window object; if that throws, it retries as a javascript: URL.
							if (cellTargets[dataRow][dataCol].equalsIgnoreCase("javascript"))
							{
								try
								{
									JSObject.getWindow(this).eval(cellLinks[dataRow][dataCol]);
								}catch(Throwable t){
									try
									{
										URL u=new URL(getDocumentBase(),"javascript:" +cellLinks[dataRow][dataCol]);
										getAppletContext().showDocument(u);
									}
									catch (java.net.MalformedURLException ee)
									{
										ee.printStackTrace();
									}
								}
							}
							else
							{
								try
								{
									// A relative link is resolved against the page's document base
									// and shown in the named target frame.
									URL o = new URL (getDocumentBase(),cellLinks[dataRow][dataCol]);
									getAppletContext().showDocument(o,cellTargets[dataRow][dataCol]);
								}
								catch (java.net.MalformedURLException ee)
								{
									ee.printStackTrace();
								}
							}
						}
						break;
				}
			}
		}
		// Repaints so a new sort order shows at once.
		paint(getGraphics());
	}

	public final void mouseReleased(MouseEvent e){}

	public final void mouseEntered(MouseEvent e){}

	public final void mouseExited(MouseEvent e){}

	public final void mouseDragged(MouseEvent e){}

	public final void mouseClicked(MouseEvent e){}

	/**
	 * Clears every tooltip flag and highlight, then sets the one under the pointer; it repaints
	 * only when something was cleared or set, so moving over plain cells causes no redraw.
	 */
	public final void mouseMoved(MouseEvent e)
	{
		int x, y, dataCol, dataRow;
		boolean redraw = false;

		if (!initialized) return;

		x = e.getX();
		y = e.getY();

		for (int col = 0; col < columnCount; col++)
		{
			if (tooltipVisible[col]) { tooltipVisible[col] = false; redraw = true; }
		}
		for (dataCol = 0; dataCol < columnCount; dataCol++)
		{
			for (dataRow = 0; dataRow < rowCount; dataRow++)
			{
				if (cellHighlight[dataRow][dataCol]) { cellHighlight[dataRow][dataCol] = false; redraw = true; }
			}
		}

		for (Enumeration en = hitAreas.elements(); en.hasMoreElements();) {
			Areadata adata = (Areadata)en.nextElement();
			if ((x > adata.getLeftx()) && (x < adata.getRightx()) && (y > adata.getTopy()) &&
				(y < adata.getBottomy()))
			{
				switch (adata.getType())
				{
					case 1: // column heading
						tooltipVisible[adata.getDatacol()] = true;
						redraw = true;
						break;

					case 2: // data cell
						dataCol = adata.getDatacol();
						dataRow = adata.getDatarow();
						if (!cellLinks[dataRow][dataCol].equals("")&&!cellLinks[dataRow][dataCol].equals(" "))
						{
							cellHighlight[dataRow][dataCol] = true;
							redraw = true;
						}
						break;
				}
			}
		}

		if (redraw) paint(getGraphics());
	}

	public final boolean handleEvent(Event e)
	{
		// Scrollbar changes arrive through the older AWT event model; any scrollbar event rereads
		// both bars, and a hidden bar resets its offset to 0 so no content is left scrolled out of
		// reach.
		if (e.target instanceof Scrollbar)
		{
			if (rowScrollbar.isVisible())
			{
				rowOffset = rowScrollbar.getValue();
			}
			else
			{
				rowOffset = 0;
			}

			if (columnScrollbar.isVisible())
			{
				colOffset = columnScrollbar.getValue();
			}
			else
			{
				colOffset = 0;
			}

			paint(getGraphics());
			return true;
		}
		return super.handleEvent(e);
	}

	/**
	 * Loads an image relative to the code base, waits for it with MediaTracker, then grabs its
	 * pixels and rebuilds it from memory so the returned image's size is known at once. A null,
	 * empty or single-space name means no image, and any load or grab failure returns null.
	 */
	public final Image downloadImage(String theFileName)
	{
		if ((theFileName != null) && !theFileName.equals(" ") && !theFileName.equals(""))
		{
			Image   retImage;
			MediaTracker imTracker = new MediaTracker(this);
			try
			{
				retImage = getImage(getCodeBase(), theFileName);
				imTracker.addImage(retImage,0);
				showStatus("Loading Image..." + theFileName);
				imTracker.waitForID(0);
				showStatus("");
			}
			catch (Exception e)
			{
				return null;
			}

			int width = retImage.getWidth(this);
			int height = retImage.getHeight(this);

			pixels = new int[width*height];
			PixelGrabber pixelGrabber = new PixelGrabber(retImage,0,0,width,height,pixels,0,width);

			try
			{
				pixelGrabber.grabPixels();
			}
			catch  (InterruptedException e)
			{
				System.err.println("interrupted waiting for pixels!:" + theFileName);
				showStatus("Image loading error:" + theFileName);
				return null;
			}

			// The grabber reports a failed or aborted load through the ABORT bit of its status.
			if ((pixelGrabber.status() & ImageObserver.ABORT) != 0)
			{
				System.err.println("image fetch aborted or errored:" + theFileName);
				showStatus("Image loading error:" + theFileName);
				return null;
			}

			retImage = createImage(new MemoryImageSource(width,height,pixels,0,width));
			imageLoadCount = 0;
			return retImage;
		}
		return null;
	}

	/**
	 * Formats a value with a fixed number of decimals, a negative count acting as 0, and a
	 * separator between three-digit groups. Rounding happens once, on the value times 10 to the
	 * power of the places, and the fraction and integer parts are then built as strings.
	 */
	public final static String DoubleToStr (double theVal, int theDecPlaces, String theThousandsSep)
	{
		int iDecPlaces = Math.max(0, theDecPlaces);

		// Small values with no decimals need no separator, e.g. 42.6 returns "43" at once.
		if (iDecPlaces == 0 && theVal < 999.5 && theVal > -999.5)
		{
			return Math.round(theVal) + "";
		}
		String sDecimals = "";

		long lMultiplier = (long) Math.pow(10,iDecPlaces);
		long lValue = Math.round(theVal*lMultiplier);
		// Adding the multiplier keeps leading zeros: with 2 places a fraction of 5 becomes 105,
		// and dropping its first digit gives ".05".
		long lNewValue = Math.abs(lValue)%lMultiplier + lMultiplier;

		if (iDecPlaces > 0)
		{
			sDecimals =  "." + (lNewValue + "").substring(1) ;
		}
		lNewValue = lValue / lMultiplier;
		// e.g. -0.25 with 2 places reaches here with integer part 0 and returns "-0.25", keeping
		// the sign.
		if (lNewValue == 0)
		{
			return (theVal < 0) ? "-0" + sDecimals : "0" + sDecimals;
		}
		if (lNewValue > 0)
		{
			// Groups are taken from the right; adding 1000 and dropping the first digit pads inner
			// groups to three digits, while the leftmost group is written unpadded. 1234567.891
			// with 2 places builds ".89", ",567.89", ",234,567.89" and finally "1,234,567.89".
			while (lNewValue >= 1)
			{
				lMultiplier = lNewValue%1000 +1000;
				if (lMultiplier >=1000 && lNewValue >= 1000)
				{
					sDecimals = theThousandsSep + (lMultiplier + "").substring(1) + sDecimals;
				}
				else
				{
					sDecimals = lNewValue%1000 + sDecimals;
				}
				lNewValue /=1000;
			}
		}
		else if (lNewValue < 0)
		{
			// Negative values subtract 1000 instead, and since e.g. -1234 prints with a leading
			// "-1", two characters are dropped. -1234.5 with 1 place builds ".5", ",234.5" and
			// then "-1,234.5".
			while (lNewValue <= -1)
			{
				lMultiplier = lNewValue%1000 -1000;
				if (lMultiplier <=-1000 && lNewValue <= -1000)
				{
					sDecimals = theThousandsSep +  (lMultiplier + "").substring(2) + sDecimals;
				}
				else
				{
					sDecimals = lNewValue%1000 + sDecimals;
				}
				lNewValue /=1000;
			}
		}
		return sDecimals;
	}

	/**
	 * Parses a color given as "r,g,b" split on the delimiter, as "#rrggbb", or as one of the names
	 * below; null or empty uses theDefault. Components are made positive; a component above 255 or
	 * text that is not a number gives black, unless the hex or name checks below replace it.
	 */
	public final static Color verifyclr(String thParam, String theDefault, String theDelimeter)
	{
		int r, g, b;
		String sParam;
		Color oColor;

		r = 0; g = 0; b = 0;

		if ((thParam == null) || (thParam.equals("")))
		{
			thParam = theDefault;
		}

		try
		{
			sParam = thParam.trim();
		}
		catch (Exception e)
		{
			sParam = "0" + theDelimeter + "0" + theDelimeter + "0";
		}
		sParam = verifystr(sParam, theDefault);
		oColor = new Color(0,0,0);

		StringTokenizer coltokenizer = new StringTokenizer(sParam, theDelimeter);
		try
		{
			if (coltokenizer.hasMoreTokens())
			{
				r = Math.abs(Integer.parseInt(coltokenizer.nextToken()));
			}
			if (coltokenizer.hasMoreTokens())
			{
				g = Math.abs(Integer.parseInt(coltokenizer.nextToken()));
			}
			if (coltokenizer.hasMoreTokens())
			{
				b = Math.abs(Integer.parseInt(coltokenizer.nextToken()));
			}
			oColor = new Color(r, g, b);
		}
		catch (Exception ee)
		{
			oColor = new Color(0, 0, 0);
		}

		if (sParam.startsWith("#") )
		{
			// Padding with zeros lets short hex strings parse: "#F0" becomes "#F0000000", read as
			// F0, 00 and 00.
			sParam += "000000";
			int hex1 = hexconvert(sParam.substring(1, 3));
			int hex2 = hexconvert(sParam.substring(3, 5));
			int hex3 = hexconvert(sParam.substring(5, 7));
			oColor = new Color(hex1, hex2, hex3);
		}

		// A name must match the whole trimmed value, in any case, and overrides any earlier
		// result.
		if (sParam.equalsIgnoreCase("red")) {oColor = new Color(255, 0, 0);}
		if (sParam.equalsIgnoreCase("light red")) {oColor = new Color(255, 75, 75);}
		if (sParam.equalsIgnoreCase("dark red")) {oColor = new Color(100, 0, 0);}
		if (sParam.equalsIgnoreCase("green")) {oColor = new Color(0, 255, 0);}
		if (sParam.equalsIgnoreCase("light green")) {oColor = new Color(75, 255, 75);}
		if (sParam.equalsIgnoreCase("dark green")) {oColor = new Color(0, 100, 0);}
		if (sParam.equalsIgnoreCase("blue")) {oColor = new Color(0, 0, 255);}
		if (sParam.equalsIgnoreCase("light blue")) {oColor = new Color(75, 75, 255);}
		if (sParam.equalsIgnoreCase("dark blue")) {oColor = new Color(0, 0, 100);}
		if (sParam.equalsIgnoreCase("orange")) {oColor = new Color(255, 128, 0);}
		if (sParam.equalsIgnoreCase("light orange")) {oColor = new Color(255, 175, 100);}
		if (sParam.equalsIgnoreCase("dark orange")) {oColor = new Color(208, 104, 0);}
		if (sParam.equalsIgnoreCase("yellow")) {oColor = new Color(255, 255, 0);}
		if (sParam.equalsIgnoreCase("light yellow")) {oColor = new Color(255, 255, 100);}
		if (sParam.equalsIgnoreCase("dark yellow")) {oColor = new Color(200, 200, 0);}
		if (sParam.equalsIgnoreCase("pink")) {oColor = new Color(255, 128, 128);}
		if (sParam.equalsIgnoreCase("light pink")) {oColor = new Color(255, 172, 172);}
		if (sParam.equalsIgnoreCase("dark pink")) {oColor = new Color(255, 77, 77);}
		if (sParam.equalsIgnoreCase("purple")) {oColor = new Color(255, 0, 255);}
		if (sParam.equalsIgnoreCase("light purple")) {oColor = new Color(255, 100, 255);}
		if (sParam.equalsIgnoreCase("dark purple")) {oColor = new Color(140, 0, 140);}
		if (sParam.equalsIgnoreCase("grey")) {oColor = new Color(127, 127, 127);}
		if (sParam.equalsIgnoreCase("light grey")) {oColor = new Color(200, 200, 200);}
		if (sParam.equalsIgnoreCase("dark grey")) {oColor = new Color(50, 50, 50);}
		if (sParam.equalsIgnoreCase("black")) {oColor = new Color(0, 0, 0);}
		if (sParam.equalsIgnoreCase("white")) {oColor = new Color(255, 255, 255);}

		return oColor;
	}

	/**
	 * Converts the first two characters to a value from 0 to 255, e.g. "7f" gives 7 × 16 + 15 =
	 * 127. A character that is not a hex digit counts as 0, and null or text shorter than two
	 * characters gives 0.
	 */
	public final static int hexconvert(String thParam)
	{
		String hex;
		int theReturn = 0, theReturn2 = 0;
		String theDefault = "00";

		try
		{
			hex= thParam.trim();
		}
		catch(Exception e)
		{
			hex=theDefault;
		}

		if (hex.length() < 2) hex = theDefault;

		if (hex.substring(0, 1).equalsIgnoreCase("0")) theReturn = 0;
		if (hex.substring(0, 1).equalsIgnoreCase("1")) theReturn = 1;
		if (hex.substring(0, 1).equalsIgnoreCase("2")) theReturn = 2;
		if (hex.substring(0, 1).equalsIgnoreCase("3")) theReturn = 3;
		if (hex.substring(0, 1).equalsIgnoreCase("4")) theReturn = 4;
		if (hex.substring(0, 1).equalsIgnoreCase("5")) theReturn = 5;
		if (hex.substring(0, 1).equalsIgnoreCase("6")) theReturn = 6;
		if (hex.substring(0, 1).equalsIgnoreCase("7")) theReturn = 7;
		if (hex.substring(0, 1).equalsIgnoreCase("8")) theReturn = 8;
		if (hex.substring(0, 1).equalsIgnoreCase("9")) theReturn = 9;
		if (hex.substring(0, 1).equalsIgnoreCase("A")) theReturn = 10;
		if (hex.substring(0, 1).equalsIgnoreCase("B")) theReturn = 11;
		if (hex.substring(0, 1).equalsIgnoreCase("C")) theReturn = 12;
		if (hex.substring(0, 1).equalsIgnoreCase("D")) theReturn = 13;
		if (hex.substring(0, 1).equalsIgnoreCase("E")) theReturn = 14;
		if (hex.substring(0, 1).equalsIgnoreCase("F")) theReturn = 15;
		if (hex.substring(1, 2).equalsIgnoreCase("0")) theReturn2 = 0;
		if (hex.substring(1, 2).equalsIgnoreCase("1")) theReturn2 = 1;
		if (hex.substring(1, 2).equalsIgnoreCase("2")) theReturn2 = 2;
		if (hex.substring(1, 2).equalsIgnoreCase("3")) theReturn2 = 3;
		if (hex.substring(1, 2).equalsIgnoreCase("4")) theReturn2 = 4;
		if (hex.substring(1, 2).equalsIgnoreCase("5")) theReturn2 = 5;
		if (hex.substring(1, 2).equalsIgnoreCase("6")) theReturn2 = 6;
		if (hex.substring(1, 2).equalsIgnoreCase("7")) theReturn2 = 7;
		if (hex.substring(1, 2).equalsIgnoreCase("8")) theReturn2 = 8;
		if (hex.substring(1, 2).equalsIgnoreCase("9")) theReturn2 = 9;
		if (hex.substring(1, 2).equalsIgnoreCase("A")) theReturn2 = 10;
		if (hex.substring(1, 2).equalsIgnoreCase("B")) theReturn2 = 11;
		if (hex.substring(1, 2).equalsIgnoreCase("C")) theReturn2 = 12;
		if (hex.substring(1, 2).equalsIgnoreCase("D")) theReturn2 = 13;
		if (hex.substring(1, 2).equalsIgnoreCase("E")) theReturn2 = 14;
		if (hex.substring(1, 2).equalsIgnoreCase("F")) theReturn2 = 15;
		return 16 * theReturn + theReturn2;
	}

	/**
	 * Returns theDefault for null or empty text; the words "none" and "space", in any case, stand
	 * for an empty string and a single space so a parameter can express both.
	 */
	public final static String verifystr (String thParam, String theDefault)
	{
		String theReturn = " ";

		if ((thParam == null) || (thParam.equals("")))
		{
			theReturn = theDefault;
		}
		else
		{
			theReturn = thParam;
			if (thParam.equalsIgnoreCase("none")) theReturn = "";
			if (thParam.equalsIgnoreCase("space")) theReturn = " " ;
		}
		return theReturn;
	}

	/**
	 * True only when the value, or the default when the value is null or empty, starts with t or
	 * T; "yes" or "1" read as false.
	 */
	public final static boolean verifybool (String thParam, String theDefault)
	{
		if ((thParam == null) || (thParam.length() < 1))
		{
			thParam = theDefault;
		}

		boolean theReturn = false;
		if (thParam.toLowerCase().substring(0, 1).equals("t")) theReturn = true;

		return theReturn;
	}

	/**
	 * Surrounding spaces are trimmed; null, blank or non-integer text such as "12px" gives 0.
	 */
	public final static int verifyint(String thParam)
	{
		int nParam;
		String sParam, theDefault;

		theDefault = "0";

		try
		{
			sParam= thParam.trim();
		}
		catch(Exception e)
		{
			sParam=theDefault;
		}

		try
		{
			nParam= Integer.parseInt(sParam);
		}
		catch (Exception n)
		{
			nParam=0;
		}
		return nParam;
	}

	/**
	 * First letter L, C or R in any case gives 0, 1 or 2; any other letter, empty text or null
	 * gives 0, left.
	 */
	public final static int verifyalign(String thParam)
	{
		int nParam;
		String sParam;

		try
		{
			sParam= thParam.trim();
		}
		catch(Exception e)
		{
			sParam="left";
		}

		nParam = 0;

		try
		{
			if (sParam.substring(0, 1).equalsIgnoreCase("L")) nParam = 0;
			if (sParam.substring(0, 1).equalsIgnoreCase("C")) nParam = 1;
			if (sParam.substring(0, 1).equalsIgnoreCase("R")) nParam = 2;
		}
		catch (Exception f)
		{
			nParam = 0;
		}
		return nParam;
	}

	/**
	 * Reads "name,style,size", e.g. "Verdana,BI,14"; style B, I, BI or IB, anything else plain.
	 * Missing tokens fall back to Arial, plain and 10, and a size that is not an integer gives
	 * plain Arial 10. theDefault applies only to empty or blank text, because null is first
	 * replaced by "Arial,N,10".
	 */
	public final static Font verifyfnt(String thParam, String theDefault, String theDelimiter)
	{
		String theName, theStyle, sParam;
		int theSize;

		theName = "Arial";
		theStyle = "N";
		theSize = 10;
		Font theReturn = null;

		try
		{
			sParam = thParam.trim();
		}
		catch (Exception e)
		{
			sParam = theName + theDelimiter + theStyle + theDelimiter + theSize;
		}
		sParam = verifystr(sParam, theDefault);

		StringTokenizer coltokenizer = new StringTokenizer(sParam, theDelimiter);
		try
		{
			if (coltokenizer.hasMoreTokens())
			{
				theName = coltokenizer.nextToken();
			}
			if (coltokenizer.hasMoreTokens())
			{
				theStyle = coltokenizer.nextToken().toUpperCase();
			}
			if (coltokenizer.hasMoreTokens())
			{
				theSize = Integer.parseInt(coltokenizer.nextToken());
			}
			if (theStyle.equals("B"))
			{
				theReturn = new Font(theName, Font.BOLD, theSize);
			}
			else if (theStyle.equals("I"))
			{
				theReturn = new Font(theName, Font.ITALIC, theSize);
			}
			else if (theStyle.equals("BI") || theStyle.equals("IB"))
			{
				theReturn = new Font(theName, Font.BOLD+Font.ITALIC, theSize);
			}
			else
			{
				theReturn = new Font (theName, Font.PLAIN, theSize);
			}
		}
		catch (Exception e)
		{
			theReturn = new Font("Arial", Font.PLAIN, 10);
		}

		if (theReturn == null) theReturn = new Font("Arial", Font.PLAIN, 10);

		return theReturn;
	}

	/**
	 * Same format and fallbacks as verifyfnt, but the result is always bold: I, BI or IB give bold
	 * italic, anything else bold, and failures give bold Arial 10.
	 */
	public final static Font verifycolfnt(String thParam, String theDefault,String theDelimiter)
	{
		String theName, theStyle, sParam;
		int theSize;

		theName = "Arial";
		theStyle = "B";
		theSize = 10;
		Font theReturn = null;

		try
		{
			sParam = thParam.trim();
		}
		catch (Exception e)
		{
			sParam = theName + theDelimiter + theStyle + theDelimiter + theSize;
		}
		sParam = verifystr(sParam, theDefault);

		StringTokenizer coltokenizer = new StringTokenizer(sParam, theDelimiter);
		try
		{
			if (coltokenizer.hasMoreTokens())
			{
				theName = coltokenizer.nextToken();
			}
			if (coltokenizer.hasMoreTokens())
			{
				theStyle = coltokenizer.nextToken().toUpperCase();
			}
			if (coltokenizer.hasMoreTokens())
			{
				theSize = Integer.parseInt(coltokenizer.nextToken());
			}
			if (theStyle.equals("B"))
			{
				theReturn = new Font(theName, Font.BOLD, theSize);
			}
			else if (theStyle.equals("I"))
			{
				theReturn = new Font(theName, Font.BOLD+Font.ITALIC, theSize);
			}
			else if (theStyle.equals("BI") || theStyle.equals("IB"))
			{
				theReturn = new Font(theName, Font.BOLD+Font.ITALIC, theSize);
			}
			else
			{
				theReturn = new Font(theName, Font.BOLD, theSize);
			}
		}
		catch (Exception e)
		{
			theReturn = new Font("Arial", Font.BOLD, 10);
		}

		if (theReturn == null) theReturn = new Font("Arial", Font.BOLD, 10);

		return theReturn;
	}

	/**
	 * Null or text that Double cannot parse gives 0, so cells like "1,234" or "$5" count as 0 in
	 * totals and display.
	 */
	public final static double verifydbl(String thParam)
	{
		double nParam;
		String sParam, theDefault;

		theDefault = "0.0";

		try
		{
			sParam= thParam.trim();
		}
		catch(Exception e)
		{
			sParam=theDefault;
		}

		try
		{
			nParam = Double.valueOf(sParam).doubleValue();
		}
		catch(Exception f)
		{
			nParam = 0;
		}
		return nParam;
	}

	/**
	 * Draws a horizontal or vertical line onto the given image with its own Graphics, disposed at
	 * the end. It expects x1 ≤ x2 and y1 ≤ y2; equal x values mean vertical, otherwise the line
	 * runs along y1.
	 */
	public final void drawgridline(Image theImage,int x1, int y1, int x2, int y2, Color theColor, int thePattern)
	{
		Graphics imageGraphics = theImage.getGraphics();
		imageGraphics.setColor(theColor);
		switch (thePattern)
		{
			case 1:
				imageGraphics.drawLine(x1, y1, x2, y2);
				break;
			// Dotted lines set every second pixel.
			case 2: //dotted
				if (x1 == x2)
				{
					for (int pos = y1; pos < y2; pos += 2)
					{
						imageGraphics.drawLine(x1, pos, x1, pos);
					}
					break;
				}
				else
				{
					for (int pos = x1; pos < x2; pos += 2)
					{
						imageGraphics.drawLine(pos, y1, pos, y1);
					}
					break;
				}
			// Short dashes are 2 pixels on and 2 off; the end pixel is set separately so the line
			// always reaches its end point.
			case 3: //Short dashed
				if (x1 == x2)
				{
					for (int pos = y1; pos < y2-1; pos += 4)
					{
						imageGraphics.drawLine(x1, pos, x1, pos+1);
					}
					imageGraphics.drawLine(x1, y2, x1, y2);
					break;
				}
				else
				{
					for (int pos = x1; pos < x2-1; pos += 4)
					{
						imageGraphics.drawLine(pos, y1, pos+1, y1);
					}
					imageGraphics.drawLine(x2, y1, x2, y1);
					break;
				}
			// Long dashes are 4 pixels on and 4 off, again closing with the end pixel.
			case 4: //Long dashed
				if (x1 == x2)
				{
					for (int pos = y1; pos < y2-1; pos += 8)
					{
						imageGraphics.drawLine(x1, pos, x1, pos+3);
					}
					imageGraphics.drawLine(x1, y2, x1, y2);
					break;
				}
				else
				{
					for (int pos = x1; pos < x2-1; pos += 8)
					{
						imageGraphics.drawLine(pos, y1, pos+3, y1);
					}
					imageGraphics.drawLine(x2, y1, x2, y1);
					break;
				}
			default:
				imageGraphics.drawLine(x1, y1, x2, y2);
				break;
		}
		imageGraphics.dispose();
	}

	/**
	 * Sorts rowOrder ascending by the chosen column with keys suited to its type, then reverses it
	 * for a descending state; cell data itself stays in place.
	 */
	public final void DataSort(int theColumn)
	{
		int temp;
		temp = 0;

		switch (columnType[theColumn])
		{
			case 0: Ssort(0, rowCount-1, theColumn); break;

			case 1:
				// Numeric keys come from the raw cell text; text that does not parse sorts as 0.
				for (index = 0; index < rowCount;index++)
				{
					try
					{
						numericKeys[index] = Double.valueOf(cellTexts[index][theColumn]).doubleValue();
					}catch(Exception e){numericKeys[index] = 0;}
				}
				Nsort(0, rowCount-1);
				break;

			case 2:
				for (index = 0; index < rowCount;index++)
				{
					try
					{
						// Dates are parsed with dateFormat; cells that fail sort as the date taken
						// in start.
						dateKeys[index] = dateFormat.parse(cellTexts[index][theColumn]);
					}catch(Exception e){dateKeys[index] = today;}
				}
				Dsort(0, rowCount-1);
				break;

			case 3:
				for (index = 0; index < rowCount;index++)
				{
					try
					{
						numericKeys[index] = Double.valueOf(cellTexts[index][theColumn]).doubleValue();
					}catch(Exception e){numericKeys[index] = 0;}
				}
				Nsort(0, rowCount-1);
				break;

			default: Ssort(0, rowCount-1, theColumn); break;
		}

		// Descending order is produced by reversing the ascending result end to end.
		if (sortState[theColumn] == 2)
		{
			for (index = 0; index < rowCount/2; index++)
			{
				temp = rowOrder[rowCount - index - 1];
				rowOrder[rowCount - index - 1] = rowOrder[index];
				rowOrder[index] = temp;
			}
		}
	}

	/**
	 * Quicksort of rowOrder[top..bottom] by the numericKeys of the rows listed there. Two entries
	 * are compared directly; otherwise the middle entry is the pivot, moved to the bottom while
	 * two scans swap entries on the wrong side, then placed where the scans meet before both sides
	 * are sorted recursively. Equal keys may change their relative order.
	 */
	public final void Nsort(int top, int bottom)
	{
		int a = top, b = bottom;
		double value;
		int temp, pivot;

		if (a >= b) return;

		if (a == b - 1)
		{
			if (numericKeys[rowOrder[a]] > numericKeys[rowOrder[b]])
			{
				temp = rowOrder[a]; rowOrder[a] = rowOrder[b]; rowOrder[b] = temp;
			}
			return;
		}
		else
		{
			value = numericKeys[rowOrder[(a+b)/2]];
			pivot = rowOrder[(a+b)/2]; rowOrder[(a+b)/2] = rowOrder[b]; rowOrder[b] = pivot;
			while (a < b)
			{
				while ((numericKeys[rowOrder[a]] <= value) && (a < b)) a++;
				while ((value <= numericKeys[rowOrder[b]]) && (a < b)) b--;
				if (a < b)
				{
					temp = rowOrder[a]; rowOrder[a] = rowOrder[b]; rowOrder[b] = temp;
				}
			}
			rowOrder[bottom] = rowOrder[b];
			rowOrder[b] = pivot;

			Nsort(top, a-1);
			Nsort(b+1, bottom);
		}
	}

	/**
	 * Same quicksort as Nsort, ordering rows by dateKeys through Date.before and Date.after.
	 */
	public final void Dsort(int top, int bottom)
	{
		int a = top, b = bottom;
		Date value;
		int temp, pivot;

		if (a >= b) return;

		if (a == b - 1)
		{
			if (dateKeys[rowOrder[a]].after(dateKeys[rowOrder[b]]))
			{
				temp = rowOrder[a]; rowOrder[a] = rowOrder[b]; rowOrder[b] = temp;
			}
			return;
		}
		else
		{
			value = dateKeys[rowOrder[(a+b)/2]];
			pivot = rowOrder[(a+b)/2]; rowOrder[(a+b)/2] = rowOrder[b]; rowOrder[b] = pivot;
			while (a < b)
			{
				while ((dateKeys[rowOrder[a]].before(value)||dateKeys[rowOrder[a]].before(value)) && (a < b)) a++;
				while ((value.before(dateKeys[rowOrder[b]]) || value.equals(dateKeys[rowOrder[b]])) && (a < b)) b--;
				if (a < b)
				{
					temp = rowOrder[a]; rowOrder[a] = rowOrder[b]; rowOrder[b] = temp;
				}
			}
			rowOrder[bottom] = rowOrder[b];
			rowOrder[b] = pivot;
			Dsort(top, a-1);
			Dsort(b+1, bottom);
		}
	}

	/**
	 * Same quicksort ordering rows by cell text compared after upper-casing, so case is ignored;
	 * comparison is by character codes, so in a text column "10" sorts before "9".
	 */
	public final void Ssort(int top, int bottom, int theCol)
	{
		int a = top, b = bottom;
		String value;
		int temp, pivot;

		if (a >= b) return;

		if (a == b - 1)
		{
			if (cellTexts[rowOrder[a]][theCol].toUpperCase().compareTo(cellTexts[rowOrder[b]][theCol].toUpperCase()) > 0)
			{
				temp = rowOrder[a]; rowOrder[a] = rowOrder[b]; rowOrder[b] = temp;
			}
			return;
		}
		else
		{
			value = cellTexts[rowOrder[(a+b)/2]][theCol].toUpperCase();
			pivot = rowOrder[(a+b)/2]; rowOrder[(a+b)/2] = rowOrder[b]; rowOrder[b] = pivot;
			while (a < b)
			{
				while (cellTexts[rowOrder[a]][theCol].toUpperCase().compareTo(value) <= 0 && (a < b)) a++;
				while (value.compareTo(cellTexts[rowOrder[b]][theCol].toUpperCase()) <= 0 && (a < b)) b--;
				if (a < b)
				{
					temp = rowOrder[a]; rowOrder[a] = rowOrder[b]; rowOrder[b] = temp;
				}
			}
			rowOrder[bottom] = rowOrder[b];
			rowOrder[b] = pivot;
			Ssort(top, a-1, theCol);
			Ssort(b+1, bottom, theCol);
		}
	}

	/**
	 * The footer of each number or currency column is the sum of its cells, parsed and formatted
	 * as paint does; other columns keep their footer text. It has to rerun after data changes, as
	 * reload_data and the redraw path of set_datarow and set_datavalue do.
	 */
	public final void calc_totals()
	{
		for (index = 0; index < columnCount; index++)
		{
			if ((columnType[index] == 1) || (columnType[index] == 3))
			{
				double total = 0.0;
				for (innerIndex = 0; innerIndex < rowCount; innerIndex++)
				{
					total += verifydbl(cellTexts[innerIndex][index]);
				}
				footerTexts[index] = DoubleToStr(total, decimalPlaces[index], thousandsSeparator);
				if (columnType[index] == 3) footerTexts[index] = currencyPrefix[index] + footerTexts[index];
			}
		}
	}

	/**
	 * Repeats paint's own measurements so insets() matches the drawn grid: left is the border plus
	 * the row-number width, top the border plus title bar plus heading height, right and bottom
	 * the border alone.
	 */
	public final void calc_insets()
	{
		insetBottom = borderWidth;
		insetRight = borderWidth;
		insetLeft = borderWidth;

		if (showRowNumbers)
		{
			bufferGraphics.setFont(headerFont);
			metrics = bufferGraphics.getFontMetrics();
			text = "  " + rowCount + " ";
			insetLeft += metrics.stringWidth(text);
		}

		insetTop = borderWidth;

		if (showTitle)
		{
			int imageWidth = 0, imageHeight = 0;
			if (titleImage != null)
			{
				imageWidth = titleImage.getWidth(observer);
				imageHeight = titleImage.getHeight(observer);
			}

			bufferGraphics.setFont(titleFont);
			metrics = bufferGraphics.getFontMetrics();

			if (metrics.getHeight() + 4 > imageHeight) imageHeight = metrics.getHeight() + 4;
			insetTop+=imageHeight;
		}

		if (showColumnHeadings)
		{
			int y2 = 0, y3;
			bufferGraphics.setFont(headerFont);
			metrics = bufferGraphics.getFontMetrics();
			for (index = 0; index < columnCount; index++)
			{
				if ((headerImages[index] != null) && (headerImages[index].getHeight(observer) > y2))
				{
					y2 = headerImages[index].getHeight(observer);
				}
			}
			if (metrics.getHeight() + 3 > y2) y2 = metrics.getHeight() + 3;
			// y2 + 1 matches the heading height paint draws, and the extra 1 matches the gap paint
			// leaves below it with y += y2 + 1.
			insetTop += (y2+1)+1;
		}
	}
}
