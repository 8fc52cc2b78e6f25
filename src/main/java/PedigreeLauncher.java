/*
 * Stands in for the web page that embeds the PedigreeChart applet, since no browser runs applets
 * any more. It does the host's part and no more: NAME=VALUE arguments become the applet's
 * parameters, as the page's param tags do; the applet is put in a window and started as a browser
 * starts it; and an optional last argument names a chart file that is loaded and saved the way the
 * page's script does it, through SetXmlData, GetXmlStringData and getImageData.
 */
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Dimension;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;

import javax.swing.JFrame;

public class PedigreeLauncher implements AppletStub {

	HashMap<String, String> params = new HashMap<String, String>();
	File chartFile = null;

	PedigreeChart chart = new PedigreeChart();
	JFrame frame = new JFrame("PedigreeChart");

	public PedigreeLauncher(String[] args) {
		int n = args.length;
		// Only a last argument without '=' names the chart file.
		if (n > 0 && args[n - 1].indexOf('=') < 0) {
			chartFile = new File(args[--n]);
		}
		for (int i = 0; i < n; i++) {
			int eq = args[i].indexOf('=');
			if (eq > 0) {
				params.put(args[i].substring(0, eq).toUpperCase(), args[i].substring(eq + 1));
			}
		}
	}

	/**
	 * Shows the applet as a browser does: the window is made displayable before init, because
	 * PedigreePanel.init creates its buffer with createImage, which gives null otherwise.
	 */
	public void Start() throws IOException {
		chart.setStub(this);
		frame.add(chart);
		frame.pack();
		chart.init();
		chart.start();
		if (chartFile != null && chartFile.exists()) {
			chart.SetXmlData(Files.readString(chartFile.toPath()));
		}
		frame.pack();
		frame.setVisible(true);
	}

	/**
	 * The page script's save. Both answers hang on the same save box, so neither is written while
	 * it answers "NoChecked" (nothing changed since start).
	 */
	public void Save() throws IOException {
		String xml = chart.GetXmlStringData();
		if (chartFile == null || xml.equals("NoChecked")) {
			return;
		}
		Files.writeString(chartFile.toPath(), xml);
		Files.writeString(Paths.get(chartFile.getPath() + ".jpg.hex"), chart.getImageData());
	}

	public boolean isActive() {
		return true;
	}

	public URL getDocumentBase() {
		return null;
	}

	public URL getCodeBase() {
		return null;
	}

	public String getParameter(String name) {
		return params.get(name.toUpperCase());
	}

	public AppletContext getAppletContext() {
		return null;
	}

	/**
	 * init's setSize comes here, so the window shows WIDTH x HEIGHT of the applet.
	 */
	public void appletResize(int width, int height) {
		chart.setPreferredSize(new Dimension(width, height));
	}

	public static void main(String[] args) throws IOException {
		final PedigreeLauncher host = new PedigreeLauncher(args);
		host.frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		host.frame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				try {
					host.Save();
				} catch (IOException ex) {
					ex.printStackTrace();
				}
				System.exit(0);
			}
		});
		host.Start();
	}
}
