import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 5 and 6 deletes: the relations around a deleted person are repaired, nothing stays selected. */
public class DeleteTest extends ChartTestBase {

	/** Deletes element idx through its popup menu, then paints the chart. */
	void Delete(int idx) throws Exception {
		Select(idx);
		Choose(X(idx), Y(idx), pn.mi_deleteIndividual);
		assertEquals(-1, pn.nSel);
		OnEdt(pn::paintAll);
	}

	@Test
	public void onlyChildLeavesNoLink() throws Exception {
		Start("SON=1"); // subject 0, son 1, mother 2, father 3
		Delete(1);
		assertEquals(3, pn.e_sex.size());
		assertEquals("0:1>0 1:1>2", Relations());
	}

	@Test
	public void childHandsItsParentToTheYoungerSibling() throws Exception {
		Start("BROTHER=1"); // subject 0, brother 1, mother 2, father 3
		Delete(0);
		assertEquals("0:1>0 1:1>2", Relations());
	}

	@Test
	public void parentHandsTheChildrenToThePartner() throws Exception {
		Start("SON=1", "MARRIED=true"); // subject 0, spouse 1, son 2, mother 3, father 4
		Delete(0);
		assertEquals("0:0>1 1:2>3", Relations());
	}

	@Test
	public void middleSiblingClosesTheChain() throws Exception {
		Start("BROTHER=2"); // subject 0, brothers 1 and 2, mother 3, father 4
		Delete(1);
		assertEquals("2:0>1 0:2>0 1:2>3", Relations());
	}

	@Test
	public void boldOutlineStaysWithItsPerson() throws Exception {
		Start("SON=1"); // subject 0, son 1, mother 2, father 3
		Select(2);
		Choose(X(2), Y(2), pn.mi_actor);
		Delete(1);
		assertEquals(1, pn.nAct);
		Delete(1);
		assertEquals(-1, pn.nAct);
	}

	@Test
	public void deletingTheSelectedGroupLeavesNothingSelected() throws Exception {
		Start(); // subject 0, mother 1, father 2
		Drag(80, 80, 190, 130);
		assertEquals("[1, 2]", pn.selectArray.toString());
		Choose(400, 300, pn.mi_deleteIndividual2);
		assertEquals(1, pn.e_sex.size());
		assertEquals("", Relations());
		assertEquals(0, pn.selectArray.size());

		// a single selection made beside the group
		Start();
		Drag(80, 80, 190, 130);
		Delete(0);
		assertEquals(0, pn.selectArray.size());
	}
}
