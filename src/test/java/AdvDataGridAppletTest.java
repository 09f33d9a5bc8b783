/*
 * Starts the grid applet in the stub host from a generated page, then drives it as a browser and a
 * user would, and checks its fields and the pixels of its drawing buffer. startPage writes the
 * page, AppletViewer.start creates and starts the applet, and a paint on the event thread fills
 * the buffer before any assertion. Mouse, scroll and page-script calls also run on that thread, so
 * their effects are complete when checked. Links and the order button are checked through the
 * lines the host prints, which capture redirects into printed for each test and close restores.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Button;
import java.awt.Color;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Label;
import java.awt.Scrollbar;
import java.awt.event.ActionEvent;
import java.awt.event.AdjustmentEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AdvDataGridAppletTest
{
	/**
	 * Each test gets a fresh folder holding the page and its data, settings and image files, so
	 * the relative file names passed as params are found beside the page.
	 */
	@Rule
	public TemporaryFolder	folder = new TemporaryFolder();

	/**
	 * Collects what the host prints, such as its "showDocument: url target" lines, for the link
	 * and order-button tests.
	 */
	ByteArrayOutputStream	printed = new ByteArrayOutputStream();
	PrintStream		stdout = System.out;

	// The grid with what start() paints before the data is read kept aside (start() runs off the event thread)
	public static class FirstPaint extends AdvDataGridApplet
	{
		/**
		 * Static because the host creates the applet itself by class name; it is never cleared, so
		 * a second FirstPaint applet in the same JVM would capture nothing.
		 */
		static BufferedImage	loading;

		public Graphics getGraphics()
		{
			// Real graphics once data is loaded, once a frame has been captured, or on the event
			// thread, so startPage's own paint still lands in the applet's buffer and not in this
			// image.
			if (initialized || loading != null || EventQueue.isDispatchThread()) return super.getGraphics();
			// The test reads this image up to x 299, so it relies on the applet already having the
			// tag's 300 by 200 size when start() draws.
			loading = new BufferedImage(getWidth(), getHeight(), BufferedImage.TYPE_INT_RGB);
			return loading.getGraphics();
		}
	}

	@Before
	public void capture()
	{
		// Autoflush is on, so each line the host prints reaches printed at once.
		System.setOut(new PrintStream(printed, true));
	}

	@After
	public void close()
	{
		System.setOut(stdout);
		// Disposes every frame the test left, host windows and trial notices alike; dispose sends
		// no closing request, so the host's System.exit handler is not reached.
		for (Frame f : Frame.getFrames()) f.dispose();
	}

	/**
	 * Default page: the grid class at 400 by 300; params come as name, value pairs.
	 */
	AdvDataGridApplet start(String... params) throws Exception
	{
		return startPage("code=AdvDataGridApplet width=400 height=300", params);
	}

	// Writes a page whose <applet> tag has these attributes and name/value params, starts it in the host, paints it
	AdvDataGridApplet startPage(String tag, String... params) throws Exception
	{
		StringBuilder page = new StringBuilder("<html><body><applet " + tag + ">\n");
		// Params are read in pairs, so an odd count throws ArrayIndexOutOfBoundsException; values
		// go unescaped between double quotes, so they may hold < and > (markup such as
		// <URL=a.html>) but not a double quote.
		for (int i = 0; i < params.length; i += 2)
		{
			page.append("<param name=\"" + params[i] + "\" value=\"" + params[i + 1] + "\">\n");
		}
		page.append("</applet></body></html>\n");
		// The host takes a file path, not a URL, and returns the applet after init, start and a
		// repaint request.
		AdvDataGridApplet grid = (AdvDataGridApplet) AppletViewer.start(write("page.html", page.toString()).getPath());
		// Paints synchronously on the event thread so grid.buffer holds a finished drawing before
		// pixel checks; the repaint the host asked for may come later.
		onEdt(() -> grid.paint(grid.getGraphics()));
		return grid;
	}

	File write(String name, String text) throws Exception
	{
		File file = new File(folder.getRoot(), name);
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return file;
	}

	void onEdt(Runnable r) throws Exception
	{
		EventQueue.invokeAndWait(r);
	}

	void mouse(AdvDataGridApplet grid, int id, int x, int y) throws Exception
	{
		// Events have no modifiers and a click count of 1; dispatchEvent runs the grid's listeners
		// before invokeAndWait returns.
		onEdt(() -> grid.dispatchEvent(new MouseEvent(grid, id, System.currentTimeMillis(), 0, x, y, 1, false)));
	}

	// Moves a scrollbar as a user's drag does: its value, then the event the applet answers
	void scroll(Scrollbar bar, int value) throws Exception
	{
		onEdt(() ->
		{
			// Setting the value first keeps bar and event in agreement, whichever of the two the
			// applet reads.
			bar.setValue(value);
			bar.dispatchEvent(new AdjustmentEvent(bar, AdjustmentEvent.ADJUSTMENT_VALUE_CHANGED, AdjustmentEvent.TRACK, value));
		});
	}

	// A point inside a column's heading (title off, no border)
	void clickHeading(AdvDataGridApplet grid, int col) throws Exception
	{
		// y 5 falls in the heading row only while the title area is off.
		mouse(grid, MouseEvent.MOUSE_PRESSED, colX(grid, col), 5);
	}

	int colX(AdvDataGridApplet grid, int col)
	{
		int x = grid.insetLeft + 5;
		// Adds the widths of the shown columns left of col; with 150-wide columns and colOffset 1,
		// colX(grid, 2) is insetLeft + 155. A col left of colOffset gets insetLeft + 5.
		for (int c = grid.colOffset; c < col; c++) x += grid.columnWidth[c];
		return x;
	}

	// A point inside the n-th row shown (rows without images)
	int rowY(AdvDataGridApplet grid, int n)
	{
		// Takes each row as the heading font's height plus 4; for a 15-pixel font row 0 is probed
		// at insetTop + 3 and row 2 at insetTop + 41.
		return grid.insetTop + 3 + n * (grid.getFontMetrics(grid.headerFont).getHeight() + 4);
	}

	int pixel(AdvDataGridApplet grid, int x, int y)
	{
		// The buffer must be a BufferedImage and already painted (see startPage).
		return ((BufferedImage) grid.buffer).getRGB(x, y);
	}

	@Test
	public void startShowsLoadingScreenThenGrid() throws Exception
	{
		// A blue loading screen with yellow text; the grid itself has one red heading.
		AdvDataGridApplet grid = startPage("code=AdvDataGridAppletTest$FirstPaint width=300 height=200",
			"STARTUPCOLOR", "0,0,255", "STEXTCOLOR", "255,255,0", "column1", "Name|0|255,0,0", "data1", "a");
		BufferedImage loading = FirstPaint.loading;
		assertEquals(Color.BLUE.getRGB(), loading.getRGB(1, 1));
		boolean textDrawn = false;
		for (int x = 0; x < 300; x++)
		{
			// Scans one whole row near the middle of the 200-pixel applet, e.g. y 104 for a
			// 15-pixel font, since where the text starts along x depends on the font.
			textDrawn |= loading.getRGB(x, 100 + grid.getFontMetrics(grid.getFont()).getHeight() / 2 - 3) == Color.YELLOW.getRGB();
		}
		assertTrue(textDrawn);
		assertTrue(grid.initialized);
		// The buffer now shows the red heading, so the loading screen has been replaced.
		assertEquals(Color.RED.getRGB(), pixel(grid, grid.insetLeft + 5, 2));
	}

	@Test
	public void settingsFromParamTags() throws Exception
	{
		// Mixed forms on purpose: "no" for a boolean, a five-digit hex colour, a font with style
		// letter I.
		AdvDataGridApplet grid = start("titlearea", "true", "titletext", "Sales", "rownumbers", "false",
			"displaytotals", "no", "borderwidth", "3", "bordercolor", "#FF0000", "cellfont", "Courier,I,14",
			"dateformat", "dd.MM.yyyy", "thousandseparator", "none", "cellbgcolor", "#FF00F", "column1", "Name",
			"column2", "Qty|1");
		assertTrue(grid.showTitle);
		assertFalse(grid.showRowNumbers);
		assertFalse(grid.showTotals);
		assertEquals("Sales", grid.titleText);
		assertEquals(Font.ITALIC, grid.cellFont.getStyle());
		// The heading font is the cell font made bold, as verifycolfnt does in fontStyles.
		assertEquals(Font.BOLD + Font.ITALIC, grid.headerFont.getStyle());
		assertEquals("dd.MM.yyyy", grid.dateFormat.toPattern());
		// "none" gives an empty separator.
		assertEquals("", grid.thousandsSeparator);
		assertEquals(2, grid.columnCount);
		assertEquals(1, grid.columnType[1]);
		// A 3-pixel red border makes the corner pixel red.
		assertEquals(Color.RED.getRGB(), pixel(grid, 1, 1));
		assertEquals(new Color(255, 0, 240), grid.cellBgColor);
	}

	@Test
	public void settingsFromPropertiesFile() throws Exception
	{
		// The "<!-" line is a comment, so its titletext is ignored; "Sales: 2006" keeps all after
		// the first ": "; column2 listed before column1 still yields two columns in number order;
		// the file's separator applies to the data1 param.
		write("grid.txt", "<!- titletext: a comment\ntitlearea: true\ntitletext: Sales: 2006\ncolumnheadings: false\n"
			+ "column2: Qty|1\ncolumn1: Name\ndataseperator: ;\n");
		AdvDataGridApplet grid = start("gridproperties", "grid.txt", "data1", "Apples;5");
		assertEquals(2, grid.columnCount);
		assertEquals("Qty", grid.headerTexts[1]);
		assertEquals("Sales: 2006", grid.titleText);
		assertTrue(grid.showTitle);
		assertFalse(grid.showColumnHeadings);
		assertArrayEquals(new String[] {"Apples", "5"}, grid.cellTexts[0]);
	}

	@Test
	public void rowsFromParamTagsWithShortRowAndEmptyField() throws Exception
	{
		AdvDataGridApplet grid = start("column1", "A", "column2", "B", "column3", "C", "dataseperator", ";",
			"data1", "a;1;2", "data2", "b;;3", "data3", "c");
		assertEquals(3, grid.rowCount);
		assertArrayEquals(new String[] {"a", "1", "2"}, grid.cellTexts[0]);
		// An empty field between two separators is skipped, not kept, so 3 moves left; cells
		// missing at a row's end become a single space.
		assertArrayEquals(new String[] {"b", "3", " "}, grid.cellTexts[1]);
		assertArrayEquals(new String[] {"c", " ", " "}, grid.cellTexts[2]);
	}

	@Test
	public void rowsFromDelimitedDataFile() throws Exception
	{
		write("rows.csv", "Pears,3\nApples,5\n");
		AdvDataGridApplet grid = start("column1", "Name", "column2", "Qty|1", "griddata", "rows.csv");
		assertEquals(2, grid.rowCount);
		assertArrayEquals(new String[] {"Apples", "5"}, grid.cellTexts[1]);
		// Qty totals 3 + 5 = 8, shown with the default two decimals.
		assertEquals("8.00", grid.footerTexts[1]);
	}

	@Test
	public void rowsFromFixedWidthDataFileWithShortLine() throws Exception
	{
		write("rows.txt", "Apple 12 \nFig\n");
		AdvDataGridApplet grid = start("column1", "Name", "column2", "Qty|1", "datafiletype", "1",
			"fixedwidths", "6|3", "griddata", "rows.txt");
		assertArrayEquals(new String[] {"Apple", "12"}, grid.cellTexts[0]);
		// Fields are trimmed ("Apple " gives "Apple"); a line too short for a field gives an empty
		// string, not the space a short delimited row gets.
		assertArrayEquals(new String[] {"Fig", ""}, grid.cellTexts[1]);
	}

	@Test
	public void cellMarkupAndImages() throws Exception
	{
		BufferedImage red = new BufferedImage(6, 6, BufferedImage.TYPE_INT_RGB);
		Graphics g = red.getGraphics();
		g.setColor(Color.RED);
		g.fillRect(0, 0, 6, 6);
		ImageIO.write(red, "png", new File(folder.getRoot(), "red.png"));
		// Field 10 of the column spec is the heading image; a cell's leading markup tags set its
		// image, link and target and are stripped from its text.
		AdvDataGridApplet grid = start("titlearea", "true", "titleimage", "red.png", "bgimage", "red.png",
			"column1", "Name|0| | |50|left| | | | |red.png", "data1", "<IMG=red.png><URL=doc.html><TARGET=_top>Apple");
		assertEquals("Apple", grid.cellTexts[0][0]);
		assertEquals("doc.html", grid.cellLinks[0][0]);
		assertEquals("_top", grid.cellTargets[0][0]);
		assertEquals(6, grid.cellImages[0][0].getWidth(null));
		assertNotNull(grid.headerImages[0]);
		assertNotNull(grid.backgroundImage);
		// (1, 1) lies in the title image and insetLeft + 1, insetTop + 1 in the background image,
		// both red.
		assertEquals(Color.RED.getRGB(), pixel(grid, 1, 1));
		assertEquals(Color.RED.getRGB(), pixel(grid, grid.insetLeft + 1, grid.insetTop + 1));
	}

	@Test
	public void numberAndCurrencyColumnsWithTotals() throws Exception
	{
		AdvDataGridApplet grid = start("column1", "Name", "column2", "Qty|1| | |50|right| | | |0",
			"column3", "Price|3| | |50|right| | |£|2", "data1", "a,1200,1.5", "data2", "b,34,1000");
		// Qty: 1200 + 34 = 1234 with 0 decimals gives 1,234; Price: 1.5 + 1000 = 1001.5 with
		// prefix £ and 2 decimals gives £1,001.50; a text column's footer is empty.
		assertArrayEquals(new String[] {"", "1,234", "£1,001.50"}, grid.footerTexts);
	}

	@Test
	public void textSortAscendingThenDescending() throws Exception
	{
		AdvDataGridApplet grid = start("column1", "Name", "data1", "pear", "data2", "Apple", "data3", "fig",
			"data4", "Banana");
		clickHeading(grid, 0);
		// Apple, Banana, fig, pear: a case-insensitive order, where a plain String comparison
		// would put the capitalised names first.
		assertArrayEquals(new int[] {1, 3, 2, 0}, grid.rowOrder);
		assertEquals(1, grid.sortState[0]);
		clickHeading(grid, 0);
		// A second click reverses; sortState goes 1 for ascending, 2 for descending.
		assertArrayEquals(new int[] {0, 2, 3, 1}, grid.rowOrder);
		assertEquals(2, grid.sortState[0]);
	}

	@Test
	public void numberAndCurrencySort() throws Exception
	{
		AdvDataGridApplet grid = start("column1", "Qty|1", "column2", "Price|3", "data1", "10,3", "data2", "9,1",
			"data3", "100,2");
		clickHeading(grid, 0);
		// 9, 10, 100 compared as numbers; as text the order would be 10, 100, 9, that is [0, 2,
		// 1].
		assertArrayEquals(new int[] {1, 0, 2}, grid.rowOrder);
		clickHeading(grid, 1);
		assertArrayEquals(new int[] {1, 2, 0}, grid.rowOrder);
		// Sorting Price (1, 2, 3) resets the Qty column's state to 0.
		assertArrayEquals(new int[] {0, 1}, grid.sortState);
	}

	@Test
	public void dateSortByDateformatPutsUnparsableDateLast() throws Exception
	{
		AdvDataGridApplet grid = start("dateformat", "dd.MM.yyyy", "column1", "Date|2", "data1", "01.02.2006",
			"data2", "bad", "data3", "31.01.2006", "data4", "15.03.2005");
		clickHeading(grid, 0);
		// 15.03.2005, 31.01.2006, 01.02.2006 in date order, the unparsable "bad" after them.
		assertArrayEquals(new int[] {3, 2, 0, 1}, grid.rowOrder);
	}

	@Test
	public void hoverShowsTooltipAndHighlightsLink() throws Exception
	{
		// Field 11 is the column's tooltip; only row 0 has a link.
		AdvDataGridApplet grid = start("column1", "Name|0| | |50|left| | | | | |Tip", "data1", "<URL=a.html>x",
			"data2", "y");
		mouse(grid, MouseEvent.MOUSE_MOVED, colX(grid, 0), 5);
		assertTrue(grid.tooltipVisible[0]);
		mouse(grid, MouseEvent.MOUSE_MOVED, colX(grid, 0), rowY(grid, 0));
		assertFalse(grid.tooltipVisible[0]);
		assertTrue(grid.cellHighlight[0][0]);
		mouse(grid, MouseEvent.MOUSE_MOVED, colX(grid, 0), rowY(grid, 1));
		// Row 1 has no link, so nothing is highlighted, and row 0's highlight has been cleared.
		assertFalse(grid.cellHighlight[0][0] || grid.cellHighlight[1][0]);
	}

	@Test
	public void clickOnLinkOpensItInItsTargetOrHandsScriptToPage() throws Exception
	{
		AdvDataGridApplet grid = start("column1", "Name", "data1", "<URL=a.html><TARGET=_top>x",
			"data2", "<URL=alert(1)><TARGET=javascript>y");
		mouse(grid, MouseEvent.MOUSE_PRESSED, colX(grid, 0), rowY(grid, 0));
		mouse(grid, MouseEvent.MOUSE_PRESSED, colX(grid, 0), rowY(grid, 1));
		String out = printed.toString();
		// The relative link is resolved against the page's address and opened in its _top target.
		assertTrue(out, out.contains("showDocument: " + new URL(grid.getDocumentBase(), "a.html") + " _top\n"));
		// A javascript target hands the link text on as a javascript: URL for the current frame;
		// the host can build such URLs through knowJavascript.
		assertTrue(out, out.contains("showDocument: javascript:alert(1) _self\n"));
	}

	@Test
	public void scrollbarsAppearAndMoveRowsAndColumns() throws Exception
	{
		List<String> params = new ArrayList<>(Arrays.asList("column1", "A|0| | |150", "column2", "B|0| | |150",
			"column3", "C|0| | |150"));
		for (int i = 0; i < 20; i++)
		{
			// Row 5's second cell carries a link, so a highlight shows which data cell the point
			// hits.
			params.addAll(Arrays.asList("data" + (i + 1), i + "," + (i == 5 ? "<URL=a.html>" : "") + "b,c"));
		}
		// Three 150-wide columns exceed 300 pixels and 20 rows exceed 120, so both bars are
		// needed.
		AdvDataGridApplet grid = startPage("code=AdvDataGridApplet width=300 height=120", params.toArray(new String[0]));
		assertTrue(grid.rowScrollbar.isVisible());
		assertTrue(grid.columnScrollbar.isVisible());
		assertEquals(grid.insetTop, grid.rowScrollbar.getY());
		scroll(grid.rowScrollbar, 5);
		scroll(grid.columnScrollbar, 1);
		assertEquals(5, grid.rowOffset);
		assertEquals(1, grid.colOffset);
		// After scrolling, the first shown row and column are data row 5 and column 1, so
		// hit-testing adds both offsets.
		mouse(grid, MouseEvent.MOUSE_MOVED, colX(grid, 1), rowY(grid, 0));
		assertTrue(grid.cellHighlight[5][1]);
	}

	@Test
	public void pageScriptCallsChangeGridAndTotals() throws Exception
	{
		write("more.csv", String.join("", Collections.nCopies(30, "c,2\n")));
		AdvDataGridApplet grid = start("column1", "Name", "column2", "Qty|1", "data1", "a,1", "data2", "b,2");
		// Arguments are column then row: the total goes from 3 to 7 because row 0's Qty becomes 5
		// (5 + 2); changing row 1 instead would give 6.
		onEdt(() -> grid.set_datavalue(1, 0, "5", true));
		assertEquals("7.00", grid.footerTexts[1]);
		// Row 1 is replaced as a whole; total 5 + 10 = 15.
		onEdt(() -> grid.set_datarow(1, "z,10", true));
		assertArrayEquals(new String[] {"z", "10"}, grid.cellTexts[1]);
		assertEquals("15.00", grid.footerTexts[1]);
		// The new spec's blue heading colour is drawn at once.
		onEdt(() -> grid.set_column(0, "Item|0|0,0,255", true));
		assertEquals("Item", grid.headerTexts[0]);
		assertEquals(Color.BLUE.getRGB(), pixel(grid, grid.insetLeft + 5, 2));
		onEdt(() -> grid.set_param("titlearea", "true", true));
		assertTrue(grid.showTitle);
		// The file's rows replace the two param rows: 30 × 2 = 60.
		onEdt(() -> grid.reload_data("more.csv"));
		assertEquals(30, grid.rowCount);
		assertEquals("60.00", grid.footerTexts[1]);
		Scrollbar bar = grid.rowScrollbar;
		assertEquals(30, bar.getMaximum());
		// The bar's maximum is the row count, so the last start position is 30 minus the rows that
		// fit.
		int last = 30 - bar.getVisibleAmount();
		scroll(bar, last);
		assertTrue(bar.isVisible());
		assertEquals(last, grid.rowOffset);
	}

	@Test
	public void trialNoticeShowsAndItsOrderButtonOpensOrderPage() throws Exception
	{
		start("column1", "Name");
		Evaluation notice = null;
		for (Frame f : Frame.getFrames())
		{
			// Only a showing notice counts, since getFrames may still list frames disposed by
			// earlier tests.
			if (f instanceof Evaluation && f.isShowing()) notice = (Evaluation) f;
		}
		assertNotNull(notice);
		// The first label holds the product text passed to Evaluation.
		assertEquals("Advanced Data Grid Control, version 3.71 - by Samplegrid.", ((Label) notice.getComponent(0)).getText());
		for (Component c : notice.getComponents())
		{
			if (c instanceof Button && ((Button) c).getLabel().equals("Order"))
			{
				// Runs Evaluation.actionPerformed, whose showDocument call the host prints with
				// its _blank target.
				onEdt(() -> c.dispatchEvent(new ActionEvent(c, ActionEvent.ACTION_PERFORMED, "Order")));
			}
		}
		assertTrue(printed.toString().contains("showDocument: http://www.samplegrid.example/data_grid_control/order.htm _blank\n"));
	}

	@Test
	public void doubleToStr()
	{
		// Rounds to the given decimals before grouping, so -999.7 becomes -1,000 and 999999.6
		// becomes 1,000,000; the separator may be any string, and a negative fraction keeps its
		// sign (-0.50).
		assertEquals("1,234.50", AdvDataGridApplet.DoubleToStr(1234.5, 2, ","));
		assertEquals("-1.234.567", AdvDataGridApplet.DoubleToStr(-1234567, 0, "."));
		assertEquals("-0.50", AdvDataGridApplet.DoubleToStr(-0.5, 2, ","));
		assertEquals("12", AdvDataGridApplet.DoubleToStr(12.4, 0, ","));
		assertEquals("-1,000", AdvDataGridApplet.DoubleToStr(-999.7, 0, ","));
		assertEquals("1,000,000", AdvDataGridApplet.DoubleToStr(999999.6, 0, ","));
		assertEquals("1,005,000.1", AdvDataGridApplet.DoubleToStr(1005000.06, 1, ","));
	}

	@Test
	public void verifyclr()
	{
		// Accepts r,g,b, #rrggbb with spaces and either case, and a colour name; empty or null
		// gives the default, but an unreadable value gives black, not the default.
		assertEquals(new Color(10, 20, 30), AdvDataGridApplet.verifyclr("10,20,30", "0,0,0", ","));
		assertEquals(new Color(10, 20, 255), AdvDataGridApplet.verifyclr(" #0A14ff ", "0,0,0", ","));
		assertEquals(new Color(0, 0, 100), AdvDataGridApplet.verifyclr("Dark Blue", "0,0,0", ","));
		assertEquals(new Color(1, 2, 3), AdvDataGridApplet.verifyclr("", "1,2,3", ","));
		assertEquals(new Color(1, 2, 3), AdvDataGridApplet.verifyclr(null, "1,2,3", ","));
		assertEquals(Color.BLACK, AdvDataGridApplet.verifyclr("junk", "1,2,3", ","));
	}

	@Test
	public void fontStyles()
	{
		// Style letters may be lower case and combine (IB); a size that is not a number gives
		// plain 10-point Arial rather than the default font.
		assertEquals(new Font("Courier", Font.BOLD, 14), AdvDataGridApplet.verifyfnt("Courier,b,14", "Arial,N,12", ","));
		assertEquals(Font.ITALIC, AdvDataGridApplet.verifyfnt("Arial,I,12", "Arial,N,12", ",").getStyle());
		assertEquals(Font.BOLD + Font.ITALIC, AdvDataGridApplet.verifyfnt("Arial,IB,12", "Arial,N,12", ",").getStyle());
		assertEquals(new Font("Arial", Font.PLAIN, 10), AdvDataGridApplet.verifyfnt("Arial,B,big", "Arial,N,12", ","));
		assertEquals(new Font("Arial", Font.PLAIN, 12), AdvDataGridApplet.verifyfnt("", "Arial,N,12", ","));
		assertEquals(Font.BOLD + Font.ITALIC, AdvDataGridApplet.verifycolfnt("Arial,I,12", "Arial,B,12", ",").getStyle());
		assertEquals(Font.BOLD, AdvDataGridApplet.verifycolfnt("Arial,N,12", "Arial,B,12", ",").getStyle());
	}

	@Test
	public void badInputGivesDefaults()
	{
		// Alignment names are trimmed and case-insensitive; anything else gives 0.
		assertEquals(1, AdvDataGridApplet.verifyalign("center"));
		assertEquals(2, AdvDataGridApplet.verifyalign(" Right"));
		assertEquals(0, AdvDataGridApplet.verifyalign(""));
		assertEquals(0, AdvDataGridApplet.verifyalign(null));
		// Only "true" in any case is true, so "yes" is false even with a true default; an empty
		// value takes the default.
		assertTrue(AdvDataGridApplet.verifybool("TRUE", "false"));
		assertFalse(AdvDataGridApplet.verifybool("yes", "true"));
		assertTrue(AdvDataGridApplet.verifybool("", "true"));
		// Numbers are trimmed; extra characters, a comma decimal or null give 0.
		assertEquals(12, AdvDataGridApplet.verifyint(" 12 "));
		assertEquals(0, AdvDataGridApplet.verifyint("12px"));
		assertEquals(0, AdvDataGridApplet.verifyint(null));
		assertEquals(2.5, AdvDataGridApplet.verifydbl(" 2.5"), 0);
		assertEquals(0, AdvDataGridApplet.verifydbl("1,5"), 0);
		assertEquals(0, AdvDataGridApplet.verifydbl(null), 0);
	}

	@Test
	public void columnSpecWithFewerFieldsTakesDefaults() throws Exception
	{
		// Name has only two fields; Qty has all through field 9, most of them blank.
		AdvDataGridApplet grid = start("column1", "Name|1", "column2", "Qty|3| | |60|c| | | |");
		assertEquals(1, grid.columnType[0]);
		assertEquals(new Color(175, 175, 175), grid.headerBgColors[0]);
		assertEquals(50, grid.columnWidth[0]);
		assertEquals("", grid.defaultLink[0]);
		assertEquals("_self", grid.defaultTarget[0]);
		// A missing currency field gives $, while Qty's present but blank one gives an empty
		// prefix.
		assertEquals("$", grid.currencyPrefix[0]);
		assertEquals(2, grid.decimalPlaces[0]);
		assertNull(grid.headerImages[0]);
		assertEquals("", grid.tooltips[0]);
		assertEquals(1, grid.columnAlign[1]);
		assertEquals("_self", grid.defaultTarget[1]);
		assertEquals("", grid.currencyPrefix[1]);
	}
}
