/*
 * Every test starts a fresh chart, drives it with the base class's helpers and then reads the
 * panel's parallel lists directly: e_sex, e_x1, e_y1, e_status, e_group, r_status and selectArray.
 * Drag(80, 80, 190, 130) is a rectangle selection covering the starting mother and father. (400,
 * 300) is a point clear of the starting family, where the popup offers the relation or empty-space
 * items.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import org.junit.Test;

/** Jobs 3 to 9: editing the chart with the mouse, the popup menus, the legend and the text window. */
public class EditTest extends ChartTestBase {

	@Test
	public void buttonsAddRelatives() throws Exception {
		// Each row holds the button type and the new person's sex, then the relation's type,
		// source and target. -1 is replaced by n, the index the new person gets. For the father
		// row with 3 people, n = 3, so the relations must end with " 0:3>0".
		Start(); // subject 0, mother 1, father 2
		// button type, then the new person's sex and relation; -1 stands for the new person
		int[][] cases = {
				{ 0, 0, 0, -1, 0 }, // father
				{ 1, 1, 0, -1, 0 }, // mother
				{ 3, 1, 1, 0, -1 }, // partner
				{ 4, 0, 2, 0, -1 }, // brother
				{ 5, 1, 2, 6, -1 }, // sister, after the brother
				{ 6, 0, 0, 0, -1 }, // son
				{ 7, 1, 2, 8, -1 }, // daughter, after the son
		};
		for (int[] c : cases) {
			// The person is reselected before every press. Each button is found by its type in
			// b_type and pressed 10 px inside its top-left corner.
			Select(0);
			int b = pn.b_type.indexOf(c[0]);
			int n = pn.e_sex.size();
			Click(pn.b_x1.get(b) + 10, pn.b_y1.get(b) + 10);
			assertEquals(n + 1, pn.e_sex.size());
			assertEquals(c[1], (int) pn.e_sex.get(n));
			// The leading space means the new relation must be the last entry and not the only
			// one.
			assertTrue(Relations().endsWith(" " + c[2] + ":" + (c[3] < 0 ? n : c[3]) + ">" + (c[4] < 0 ? n : c[4])));
		}
	}

	@Test
	public void dragMovesOneOrTheSelectedGroup() throws Exception {
		Start(); // subject 0 at (120,180), mother 1 at (150,90), father 2 at (90,90)
		Drag(X(0), Y(0), 300, 250);
		assertEquals(300, (int) pn.e_x1.get(0));
		assertEquals(250, (int) pn.e_y1.get(0));

		Drag(80, 80, 190, 130);
		assertEquals("[1, 2]", pn.selectArray.toString());
		// Dragging one member of the two-person selection moves both by (20, 10): mother 150,90
		// becomes 170,100 and father 90,90 becomes 110,100. The subject stays at 300,250.
		Drag(X(2), Y(2), X(2) + 20, Y(2) + 10);
		assertEquals("[300, 170, 110]", pn.e_x1.toString());
		assertEquals("[250, 100, 100]", pn.e_y1.toString());
	}

	@Test
	public void ctrlClickTogglesTheSelection() throws Exception {
		Start();
		Select(2);
		// Key sends to the focus owner, so the test waits up to 5 s for the click to give the
		// panel focus.
		for (int i = 0; i < 50 && !pn.isFocusOwner(); i++) {
			Thread.sleep(100);
		}
		assertTrue(pn.isFocusOwner());
		Key(KeyEvent.KEY_PRESSED);
		// With Ctrl held, a press adds person 1 after 2. A second press on 2 removes it, leaving
		// [1].
		Press(X(1), Y(1), MouseEvent.CTRL_DOWN_MASK);
		assertEquals("[2, 1]", pn.selectArray.toString());
		Press(X(2), Y(2), MouseEvent.CTRL_DOWN_MASK);
		assertEquals("[1]", pn.selectArray.toString());
		Key(KeyEvent.KEY_RELEASED);
	}

	@Test
	public void elementMenuEditsThePerson() throws Exception {
		Start();
		Select(2);
		int x = X(2), y = Y(2);
		Choose(x, y, pn.mi_sex_female);
		Choose(x, y, pn.mi_sex_unknown);
		// Female and then unknown leaves sex 2.
		assertEquals(2, (int) pn.e_sex.get(2));
		Choose(x, y, pn.mi_pregnant);
		Choose(x, y, pn.mi_dead);
		Choose(x, y, pn.mi_defect);
		Choose(x, y, pn.mi_proband);
		Choose(x, y, pn.mi_stillborn);
		Choose(x, y, pn.mi_adopt);
		// The six flags together give 63. Choosing dead a second time gives 62, so that item
		// toggles the value-1 bit.
		assertEquals(63, (int) pn.e_status.get(2));
		Choose(x, y, pn.mi_dead);
		assertEquals(62, (int) pn.e_status.get(2));
		Choose(x, y, pn.mi_actor);
		assertEquals(2, pn.nAct);
		Choose(x, y, pn.mi_family2);
		assertEquals(1, (int) pn.e_group.get(2));
		Choose(x, y, pn.mi_familyOff2);
		assertEquals(0, (int) pn.e_group.get(2));
	}

	@Test
	public void relationMenuEditsThePair() throws Exception {
		Start(); // mother 1 and father 2 are partners
		Drag(80, 80, 190, 130);
		Choose(400, 300, pn.mi_incest);
		Choose(400, 300, pn.mi_divorce);
		assertEquals(3, (int) pn.r_status.get(1));
		Choose(400, 300, pn.mi_family);
		// Only the two selected partners get group 1; the subject keeps 0.
		assertEquals("[0, 1, 1]", pn.e_group.toString());
		Choose(400, 300, pn.mi_familyOff);
		assertEquals("[0, 0, 0]", pn.e_group.toString());
	}

	@Test
	public void twinBitsExcludeEachOther() throws Exception {
		Start("BROTHER=1"); // subject 0 and brother 1 are siblings
		// This rectangle covers the subject and the brother.
		Drag(100, 170, 230, 230);
		Choose(400, 300, pn.mi_twin1);
		assertEquals(8, (int) pn.r_status.get(0));
		Choose(400, 300, pn.mi_twin2);
		// twin2 replaces twin1's 8 with 16 rather than adding to it, and choosing it again clears
		// the value to 0.
		assertEquals(16, (int) pn.r_status.get(0));
		Choose(400, 300, pn.mi_twin2);
		assertEquals(0, (int) pn.r_status.get(0));
	}

	@Test
	public void emptyMenuAddsAndZooms() throws Exception {
		Start();
		Choose(470, 300, pn.mi_addIndividual);
		Choose(400, 300, pn.mi_addIndividual);
		// clear of both: the scan starts again after each nudge
		Choose(400, 300, pn.mi_addText);
		assertEquals("[0, 1, 0, 0, 0, 100]", pn.e_sex.toString());
		// The two people land where the menu was opened, at x 470 and x 400. The text element, sex
		// 100, is pushed to x 520 on the same y 300.
		assertEquals("[120, 150, 90, 470, 400, 520]", pn.e_x1.toString());
		assertEquals(300, (int) pn.e_y1.get(5));

		Choose(400, 300, pn.mi_zoomin);
		// Zoom in scales by 1.5 from the origin: 120,180 becomes 180,270. Zoom out scales by 0.7:
		// 180,270 becomes 126,189.
		assertEquals(180, (int) pn.e_x1.get(0));
		assertEquals(270, (int) pn.e_y1.get(0));
		Choose(400, 300, pn.mi_zoomout);
		assertEquals(126, (int) pn.e_x1.get(0));
		assertEquals(189, (int) pn.e_y1.get(0));
	}

	/** Hovers over legend cell and presses it. */
	void Legend(int cell) throws Exception {
		// The point is 10 px inside the cell's corner. Move goes first so the hover is registered
		// before the press.
		int x = pn.legend_x.get(cell) + 10, y = pn.legend_y.get(cell) + 10;
		Move(x, y);
		Click(x, y);
	}

	@Test
	public void legendAppliesToTheSelection() throws Exception {
		Start();
		Select(0);
		Legend(1); // 여자
		assertEquals(1, (int) pn.e_sex.get(0));
		Select(0);
		Legend(3); // 감염
		assertEquals(2, (int) pn.e_status.get(0));

		// relation cells need two selected people
		Select(1);
		Legend(9); // 이혼
		// With one person selected, the relation cell does nothing and legendSel stays -1.
		assertEquals(-1, pn.legendSel);
		Drag(80, 80, 190, 130);
		Legend(9);
		assertEquals(2, (int) pn.r_status.get(1));
	}

	@Test
	public void doubleClickEditsTheText() throws Exception {
		Start();
		Select(0);
		// The double click is sent directly as a clicked event with a click count of 2, since
		// Press sends none.
		Mouse(MouseEvent.MOUSE_CLICKED, X(0), Y(0), MouseEvent.BUTTON1, 0, 2);
		assertTrue(pn.textSetupWnd.isVisible());
		OnEdt(() -> {
			WndSubTitle.tf1.setText("홍길동\n1950");
			Find(pn.textSetupWnd, "Okay").doClick();
		});
		assertFalse(pn.textSetupWnd.isVisible());
		// The newline in the text survives unchanged.
		assertEquals("홍길동\n1950", pn.e_text.get(0));
	}
}
