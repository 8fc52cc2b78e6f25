/*
 * The tests compare the header controls and the panel's lists with what the launcher's parameters,
 * or the header's apply button, ask for. System.out is swapped while Start runs, so TRACE output
 * can be checked.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

/** Jobs 1 and 2: the chart built from the page's parameters and from the header. */
public class StartTest extends ChartTestBase {

	@Test
	public void parametersBuildTheStandardFamily() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream traced = new ByteArrayOutputStream();
		// The stream is restored in finally, so a failing Start does not leave output captured.
		System.setOut(new PrintStream(traced, true));
		try {
			Start("SON=2", "MARRIED=true", "BROTHER=1", "SISTER=two");
		} finally {
			System.setOut(out);
		}
		// "two" is not an integer, so GetIntParam traces the error and falls back to 0, as sSpin
		// shows.
		assertTrue(traced.toString().contains("ERROR SISTER"));

		assertEquals(1, chart.bSpin.getValue());
		assertEquals(0, chart.sSpin.getValue());
		assertEquals(2, chart.snSpin.getValue());
		assertEquals(0, chart.dSpin.getValue());
		// With no MALE parameter, the default true selects the male button.
		assertTrue(chart.mRadio.isSelected());
		assertTrue(chart.married.isSelected());

		// subject, spouse, brother, two sons, mother, father
		assertEquals("[0, 1, 0, 0, 0, 1, 0]", pn.e_sex.toString());
		assertEquals("1:0>1 2:0>2 0:0>3 2:3>4 0:5>0 1:5>6", Relations());
		assertEquals(0, pn.nAct);
	}

	@Test
	public void applyButtonRebuildsFromTheHeader() throws Exception {
		Start("SON=2"); // subject 0, sons 1 and 2, mother 3, father 4
		// A rectangle selection and a single selection are both made, so the rebuild must clear
		// each of them.
		Drag(20, 250, 130, 310);
		Select(0);
		OnEdt(() -> {
			chart.fRadio.setSelected(true);
			chart.married.setSelected(true);
			chart.sSpin.setValue(1);
			chart.snSpin.setValue(0);
			chart.dSpin.setValue(1);
			// doClick runs the chart's ApplyCustomSet on the event dispatch thread. The brother
			// count stays at its starting 0.
			Find(chart.pnHead, "적용").doClick();
		});
		// subject, spouse, sister, daughter, mother, father
		assertEquals("[1, 0, 1, 1, 1, 0]", pn.e_sex.toString());
		assertEquals("1:0>1 2:0>2 0:0>3 0:4>0 1:4>5", Relations());
		assertEquals(0, pn.selectArray.size() + pn.b_type.size());
	}
}
