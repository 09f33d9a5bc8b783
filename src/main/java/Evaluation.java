/*
 * Builds and shows a notice window in its constructor, so creating an instance is all a caller
 * does; it lists the product text, a trial message and the order address above an Order button.
 * Pressing Order asks the applet's context to open the order address, and closing the window
 * disposes only this frame.
 */
import java.applet.Applet;
import java.awt.Button;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.MalformedURLException;
import java.net.URL;

// The trial notice: a window of its own, opened on every start of the applet
public class Evaluation extends Frame implements ActionListener
{
	Applet		applet;
	String		orderUrl;

	public Evaluation(Applet theApplet, String theProduct, String theOrderUrl)
	{
		super("Trial version");
		applet = theApplet;
		orderUrl = theOrderUrl;

		setLayout(new GridLayout(4, 1));
		add(new Label(theProduct, Label.CENTER));
		add(new Label("This is a trial copy. To order the full version, visit:", Label.CENTER));
		add(new Label(theOrderUrl, Label.CENTER));
		Button order = new Button("Order");
		order.addActionListener(this);
		add(order);

		addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent e)
			{
				dispose();
			}
		});
		pack();
		setVisible(true);
	}

	public final void actionPerformed(ActionEvent e)
	{
		try
		{
			// The "_blank" target asks for a new window, so the page holding the applet stays in
			// place.
			applet.getAppletContext().showDocument(new URL(orderUrl), "_blank");
		}
		catch (MalformedURLException ex)
		{
			ex.printStackTrace();
		}
	}
}
