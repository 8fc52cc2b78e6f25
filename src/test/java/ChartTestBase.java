/*
 * Each test gets one launcher, its chart and the chart's panel, held in fields. Start may be
 * called several times in one test: it disposes the previous window, builds a fresh host from
 * NAME=VALUE arguments and waits for the first paint. The input helpers build AWT events aimed at
 * the panel and dispatch them on the event dispatch thread with invokeAndWait, so each helper
 * returns only after the panel has handled its event. X and Y turn an element index into a point.
 * Relations flattens the relation lists into a string that tests compare, and Find locates a
 * button by its text.
 */
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.KeyboardFocusManager;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.AbstractButton;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;

import org.junit.After;

/**
 * Starts PedigreeChart as the launcher does, with parameters through its stub in a shown window,
 * and drives the chart's panel the way a user does: mouse events, popup menu items and buttons.
 */
public abstract class ChartTestBase {
	PedigreeLauncher host;
	PedigreeChart chart;
	PedigreePanel pn;

	/**
	 * Close runs first, so a second Start in the same test drops the old window. pn is read only
	 * after host.Start, because the chart's init creates pnBody.
	 */
	void Start(String... args) throws Exception {
		Close();
		host = new PedigreeLauncher(args);
		host.Start();
		chart = host.chart;
		pn = chart.pnBody;
		// the first paint records the legend cells
		for (int i = 0; i < 50 && pn.legend_x.isEmpty(); i++) {
			// The wait is at most 50 × 100 ms = 5 s. If the legend is still empty, Start returns
			// anyway and Legend lookups fail later.
			Thread.sleep(100);
		}
	}

	@After
	public void Close() {
		// host is null when a test never called Start.
		if (host != null) {
			host.frame.dispose();
		}
	}

	static void OnEdt(Runnable r) throws Exception {
		// Blocks until r has run. An exception thrown inside r comes back wrapped in
		// InvocationTargetException, which is why the helpers declare Exception.
		SwingUtilities.invokeAndWait(r);
	}

	void Mouse(int id, int x, int y, int button, int mods, int clicks) throws Exception {
		// popupTrigger is true only for a button-3 press, so Popup opens the menu on the press
		// itself.
		final MouseEvent e = new MouseEvent(pn, id, System.currentTimeMillis(), mods, x, y, clicks,
				button == MouseEvent.BUTTON3 && id == MouseEvent.MOUSE_PRESSED, button);
		OnEdt(() -> pn.dispatchEvent(e));
	}

	void Press(int x, int y, int mods) throws Exception {
		// The press carries BUTTON1_DOWN_MASK plus the caller's modifiers, and the release drops
		// the button mask as a real release does. No MOUSE_CLICKED follows, so double clicks are
		// sent on their own.
		Mouse(MouseEvent.MOUSE_PRESSED, x, y, MouseEvent.BUTTON1, mods | MouseEvent.BUTTON1_DOWN_MASK, 1);
		Mouse(MouseEvent.MOUSE_RELEASED, x, y, MouseEvent.BUTTON1, mods, 1);
	}

	void Click(int x, int y) throws Exception {
		Press(x, y, 0);
	}

	/** Presses on the centre of element idx. */
	void Select(int idx) throws Exception {
		Click(X(idx), Y(idx));
	}

	void Drag(int x0, int y0, int x1, int y1) throws Exception {
		Mouse(MouseEvent.MOUSE_PRESSED, x0, y0, MouseEvent.BUTTON1, MouseEvent.BUTTON1_DOWN_MASK, 1);
		// A single drag event jumps straight to the end point, with NOBUTTON and the button-1
		// mask, the way AWT reports drags.
		Mouse(MouseEvent.MOUSE_DRAGGED, x1, y1, MouseEvent.NOBUTTON, MouseEvent.BUTTON1_DOWN_MASK, 0);
		Mouse(MouseEvent.MOUSE_RELEASED, x1, y1, MouseEvent.BUTTON1, 0, 1);
	}

	void Move(int x, int y) throws Exception {
		Mouse(MouseEvent.MOUSE_MOVED, x, y, MouseEvent.NOBUTTON, 0, 0);
	}

	void Popup(int x, int y) throws Exception {
		Mouse(MouseEvent.MOUSE_PRESSED, x, y, MouseEvent.BUTTON3, MouseEvent.BUTTON3_DOWN_MASK, 1);
	}

	/** Opens the popup menu at (x,y) and clicks item there, which must be shown. */
	void Choose(int x, int y, AbstractButton item) throws Exception {
		Popup(x, y);
		// Fails unless the item is showing. Clearing the selected path closes the popup, so the
		// next Popup starts from a closed menu.
		assertTrue(item.getText() + " shown", item.isShowing());
		OnEdt(() -> {
			item.doClick();
			MenuSelectionManager.defaultManager().clearSelectedPath();
		});
	}

	void Key(int id) throws Exception {
		OnEdt(() -> {
			// When nothing has focus, no key event is sent. Only the press carries CTRL_DOWN_MASK.
			Component owner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
			if (owner != null) {
				owner.dispatchEvent(new KeyEvent(owner, id, System.currentTimeMillis(),
						id == KeyEvent.KEY_PRESSED ? KeyEvent.CTRL_DOWN_MASK : 0,
						KeyEvent.VK_CONTROL, KeyEvent.CHAR_UNDEFINED));
			}
		});
	}

	int X(int idx) {
		// Integer division: with an e_width of 31, an element at 120 gives a centre x of 120 + 15
		// = 135.
		return pn.e_x1.get(idx) + pn.e_width / 2;
	}

	int Y(int idx) {
		return pn.e_y1.get(idx) + pn.e_height / 2;
	}

	/** The relations as "type:src>tar", in list order. */
	String Relations() {
		String ret = "";
		for (int i = 0; i < pn.r_type.size(); i++) {
			// Entries are joined by single spaces with none at the end, for example "0:1>0 1:1>2".
			// Empty lists give "".
			ret += (i > 0 ? " " : "") + pn.r_type.get(i) + ":" + pn.r_src.get(i) + ">" + pn.r_tar1.get(i);
		}
		return ret;
	}

	static AbstractButton Find(Container c, String text) {
		for (Component child : c.getComponents()) {
			// The search is depth-first in component order and returns the first match, or null.
			// Buttons are Containers too, so a button that does not match is also searched inside.
			if (child instanceof AbstractButton && text.equals(((AbstractButton) child).getText())) {
				return (AbstractButton) child;
			}
			if (child instanceof Container) {
				AbstractButton found = Find((Container) child, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
