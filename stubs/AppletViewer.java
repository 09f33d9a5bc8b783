// Stand-in for a web browser with its Java Plug-in, the applet's host. It reads a page's <applet> tag,
// shows the applet in a window as its AppletStub and AppletContext, and prints the documents that the
// applet asks the browser to open instead of opening them.
import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppletViewer implements AppletStub, AppletContext
{
	static final String	TAG_BODY = "((?:[^>\"']|\"[^\"]*\"|'[^']*')*)>";
	static final Pattern	APPLET = Pattern.compile("<applet\\b" + TAG_BODY + "(.*?)</applet>",
		Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
	static final Pattern	PARAM = Pattern.compile("<param\\b" + TAG_BODY, Pattern.CASE_INSENSITIVE);
	static final Pattern	ATTRIBUTE = Pattern.compile("([\\w-]+)\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)'|([^\\s\"'>]+))");
	static boolean		javascriptKnown = false;

	Applet		applet;
	URL			documentBase, codeBase;
	Map<String, String>	params = new HashMap<>();

	public static void main(String[] args) throws Exception
	{
		start(args[0]);
	}

	public static Applet start(String page) throws Exception
	{
		knowJavascript();
		Path path = Paths.get(page).toAbsolutePath();
		Matcher tag = APPLET.matcher(new String(Files.readAllBytes(path), StandardCharsets.UTF_8));
		if (!tag.find()) throw new IllegalArgumentException("no <applet> tag in " + page);
		Map<String, String> attributes = attributes(tag.group(1));

		AppletViewer host = new AppletViewer();
		Matcher param = PARAM.matcher(tag.group(2));
		while (param.find())
		{
			Map<String, String> p = attributes(param.group(1));
			host.params.put(p.get("name").toLowerCase(), p.get("value"));
		}
		host.documentBase = path.toUri().toURL();
		String codebase = attributes.getOrDefault("codebase", ".");
		host.codeBase = new URL(host.documentBase, codebase.endsWith("/") ? codebase : codebase + "/");

		String code = attributes.get("code").replaceFirst("\\.class$", "");
		host.applet = (Applet) Class.forName(code).getDeclaredConstructor().newInstance();
		host.applet.setStub(host);
		host.applet.setPreferredSize(new Dimension(Integer.parseInt(attributes.get("width")),
			Integer.parseInt(attributes.get("height"))));

		Frame frame = new Frame(page);
		frame.addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent e)
			{
				System.exit(0);
			}
		});
		frame.add(host.applet);
		frame.pack();
		frame.setVisible(true);

		host.applet.init();
		host.applet.start();
		host.applet.validate();
		host.applet.repaint();
		return host.applet;
	}

	static Map<String, String> attributes(String tagBody)
	{
		Map<String, String> found = new HashMap<>();
		Matcher m = ATTRIBUTE.matcher(tagBody);
		while (m.find())
		{
			String value = m.group(2) != null ? m.group(2) : m.group(3) != null ? m.group(3) : m.group(4);
			found.put(m.group(1).toLowerCase(), value);
		}
		return found;
	}

	// A browser knows javascript: URLs; URL.setURLStreamHandlerFactory may be called once in a JVM
	static synchronized void knowJavascript()
	{
		if (javascriptKnown) return;
		URL.setURLStreamHandlerFactory(protocol -> !protocol.equalsIgnoreCase("javascript") ? null : new URLStreamHandler()
		{
			protected URLConnection openConnection(URL u) throws IOException
			{
				throw new IOException("a javascript: URL runs in the page");
			}
		});
		javascriptKnown = true;
	}

	// AppletStub
	public boolean isActive()
	{
		return true;
	}

	public URL getDocumentBase()
	{
		return documentBase;
	}

	public URL getCodeBase()
	{
		return codeBase;
	}

	public String getParameter(String name)
	{
		return params.get(name.toLowerCase());
	}

	public AppletContext getAppletContext()
	{
		return this;
	}

	public void appletResize(int width, int height)
	{
	}

	// AppletContext
	public AudioClip getAudioClip(URL url)
	{
		// Returns null for every URL, where a browser's context returns a clip for it.
		return null;
	}

	public Image getImage(URL url)
	{
		return Toolkit.getDefaultToolkit().getImage(url);
	}

	public Applet getApplet(String name)
	{
		// Returns the one applet whatever the name, where a browser's context returns null when no
		// applet on the page has that name.
		return applet;
	}

	public Enumeration<Applet> getApplets()
	{
		return Collections.enumeration(Collections.singletonList(applet));
	}

	public void showDocument(URL url)
	{
		showDocument(url, "_self");
	}

	public void showDocument(URL url, String target)
	{
		// Only prints the URL and target, which the tests read from standard output; a browser's
		// context opens the document in that window or frame.
		System.out.println("showDocument: " + url + " " + target);
	}

	public void showStatus(String status)
	{
		System.out.println("status: " + status);
	}

	public void setStream(String key, InputStream stream)
	{
	}

	public InputStream getStream(String key)
	{
		// Always null, as for a key never set, since setStream keeps nothing.
		return null;
	}

	public Iterator<String> getStreamKeys()
	{
		return Collections.emptyIterator();
	}
}
