/*
 * Checks the numeric rules that form construction rests on, each with small hand-computed cases.
 * Covered: Rasch probability and information on a five-point ability grid, a form's difficulty,
 * spread and fit against a target, and set-level measures of forms against the first form. Also
 * covered: item bank mean and SD, difficulty bands of generated items, and the duplicate checks of
 * MTC_PV5, MTC_PV6 and MTC_S4. The helper builds a form's information only, so each test calls the
 * other calculations it needs.
 */
package mivitia;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The rules the construction rests on: Rasch information, form and set measures, banks and
 * duplicate checks.
 */
class RulesTest {

	/**
	 * Calls only calcInfData, so DL, SD and fit error stay unset until calcAll or calcDL is
	 * called.
	 */
	private static TestForm form(int id, Item... items) {
		TestForm form = new TestForm(id);
		form.setItemList(new ArrayList<>(List.of(items)));
		form.calcInfData();
		return form;
	}

	@Test
	void raschInformationPeaksWhereAbilityMeetsDifficulty() {
		// At b = 0, index 2 is where ability equals difficulty (probability 0.5) and index 3 is
		// one unit above.
		double[] prob = OnePL.buildOPLItem(0);
		assertEquals(0.5, prob[2]);
		assertEquals(1 / (1 + Math.exp(-1)), prob[3], 1e-12);

		double[] info = InformationFunc.buildInfTest(0);
		assertEquals(0.25, info[2]);
		// Information is symmetric about index 2 when b = 0.
		assertArrayEquals(new double[] { info[4], info[3], info[2], info[1], info[0] }, info, 1e-12);
		// With b = -ln 9, the probability at index 2 is 1 / (1 + 1/9) = 0.9, so information is 0.9
		// × 0.1 = 0.09.
		assertEquals(0.09, InformationFunc.buildInfTest(-Math.log(9))[2], 1e-12);

		ArrayList<Item> items = new ArrayList<>(List.of(new Item(1, 0), new Item(2, 1)));
		double[] sum = InformationFunc.buildInfTest(items);
		for (int k = 0; k < 5; k++)
			assertEquals(info[k] + InformationFunc.buildInfTest(1)[k], sum[k], 1e-12);
		// Building the sum also stores each item's own information on the item.
		assertArrayEquals(InformationFunc.buildInfTest(1), items.get(1).getInfItem());
		assertArrayEquals(new double[5], InformationFunc.buildInfTest(new ArrayList<Item>()));
	}

	@Test
	void testFormMeasuresDifficultySpreadAndFit() {
		TestForm form = form(1, new Item(1, -1), new Item(2, 0), new Item(3, 1));
		// The target is moved by +0.1 at one point and -0.2 at another, so the fit error is the
		// sum of absolute differences, 0.3.
		double[] target = form.getInfData().clone();
		target[0] += 0.1;
		target[2] -= 0.2;
		form.calcAll(target);
		assertEquals(0, form.getDL());
		// Difficulties -1, 0 and 1 give a sample SD of sqrt(2 / 2) = 1; the population SD would be
		// sqrt(2/3).
		assertEquals(1, form.sdForm, 1e-12);
		assertEquals(0.3, form.getFitErr(), 1e-12);

		// Mean difficulty (0.1 + 0.14691) / 2 = 0.123455 is cut to 0.123; -0.0005 becomes -0.001,
		// so the cut rounds down toward minus infinity rather than toward zero.
		TestForm floored = form(2, new Item(1, 0.1), new Item(2, 0.14691));
		floored.calcDL();
		assertEquals(0.123, floored.getDL());
		TestForm negative = form(3, new Item(1, -0.0005), new Item(2, -0.0005));
		negative.calcDL();
		assertEquals(-0.001, negative.getDL());
	}

	@Test
	void resultSetsMeasureSADsAgainstTheFirstForm() {
		// Forms 1 and 2 have equal information, so their SAD against the first form is 0 and only
		// form 3 contributes sads. The average is sads / 3 and the root mean square is sads /
		// sqrt(3).
		ArrayList<TestForm> forms = new ArrayList<>(List.of(form(1, new Item(1, 0)), form(2, new Item(2, 0)), form(3, new Item(3, 1))));
		double[] far = InformationFunc.buildInfTest(1);
		double[] near = InformationFunc.buildInfTest(0);
		double sads = 0;
		for (int k = 0; k < 5; k++)
			sads += Math.abs(near[k] - far[k]);

		ResultTestSet result = new ResultTestSet(forms);
		assertEquals(sads / 3, result.getSADsAvg(), 1e-12);
		assertEquals(sads / Math.sqrt(3), result.getSD(), 1e-12);
		assertEquals(2 * near[0] + far[0], result.getTestSetInfo()[0], 1e-12);

		SelectedTest selected = new SelectedTest(9, forms);
		assertEquals(sads / Math.sqrt(3), selected.getSD(), 1e-12);
		assertEquals(sads / 3, selected.getAvgSADs(), 1e-12);
		assertEquals(2 * near[4] + far[4], selected.getAvgTestInfo()[4], 1e-12);
	}

	@Test
	void itemBankKeepsMeanAndSampleSD() {
		// Difficulties -1, 0 and 1 give mean 0 and sample SD 1.
		ItemBank bank = new ItemBank("bank", new ArrayList<>(List.of(new Item(4, -1), new Item(5, 0), new Item(6, 1))));
		assertEquals(0, bank.getAvgB(), 1e-12);
		assertEquals(1, bank.getSD(), 1e-12);
		assertEquals(0.0, bank.getItem(5).getDL());
		// Lookup is by item ID rather than position, and an absent ID gives null.
		assertNull(bank.getItem(1));
	}

	@Test
	void generatedItemsFallInTheirDifficultyBands() {
		for (int level = 0; level <= 5; level++) {
			// Levels 0 to 4 map to 1.2-wide bands starting at -3; level 5 shares level 4's band.
			double low = -3 + 1.2 * Math.min(level, 4);
			for (int n = 0; n < 100; n++) {
				double b = GenItemSet.genItemByLevel(level, n).getDL();
				assertTrue(b > low - 1e-9 && b < low + 1.2, "level " + level + ": " + b);
			}
		}
		// Ten items at level 2 fill bands 0 to 4 in counts 1, 2, 4, 2, 1, with IDs starting at 1.
		int[] bands = { 0, 1, 1, 2, 2, 2, 2, 3, 3, 4 };
		ArrayList<Item> bank = GenItemSet.genItemBankByLevel(10, 2);
		for (int i = 0; i < 10; i++) {
			assertEquals(i + 1, bank.get(i).getID());
			// The band index is floor((b + 3) / 1.2); the small epsilon keeps a b on a band edge
			// from dropping to the band below.
			assertEquals(bands[i], (int) Math.floor((bank.get(i).getDL() + 3) / 1.2 + 1e-9));
		}
		assertEquals(3, GenItemSet.genItemBankByLevel(3, 2).size());
	}

	@Test
	void duplicateChecksFlagRepeatedItemsAndIDs() {
		Item i1 = new Item(1, 0), i2 = new Item(2, 0.5), i3 = new Item(3, 1), i4 = new Item(4, -1), i5 = new Item(5, -0.5);
		// f1 and f3 share item i1, while f2 shares nothing with either.
		TestForm f1 = form(1, i1, i2), f2 = form(2, i3, i4), f3 = form(3, i1, i5);
		ArrayList<TestForm> apart = new ArrayList<>(List.of(f1, f2));
		ArrayList<TestForm> sharing = new ArrayList<>(List.of(f1, f2, f3));
		ArrayList<TestForm> repeatInForm = new ArrayList<>(List.of(f1, form(4, i3, i3)));
		ArrayList<TestForm> sameID = new ArrayList<>(List.of(f1, form(1, i3, i4)));
		ArrayList<TestForm> sameList = new ArrayList<>(List.of(f1, f2, form(5, i1, i2)));
		// Form 6 holds only items that already appear in f1 or f2.
		ArrayList<TestForm> noNewItem = new ArrayList<>(List.of(f1, f2, form(6, i2, i3)));

		ItemBank itemBank = new ItemBank("dup", new ArrayList<>(List.of(i1, i2, i3, i4, i5)));
		Constraint constr = new Constraint("dup", 0, 2, 2, 1);

		MTC_PV5 pv5 = new MTC_PV5(1, 1, itemBank, constr);
		assertFalse(pv5.isDup(sharing));
		assertTrue(pv5.isDup(repeatInForm));
		assertFalse(pv5.isDupTestID(sharing));
		assertTrue(pv5.isDupTestID(sameID));
		assertFalse(pv5.isDupItemIDbtwTest(apart));
		assertTrue(pv5.isDupItemIDbtwTest(sharing));
		assertFalse(pv5.isDupItemListbtwTest(sharing));
		assertTrue(pv5.isDupItemListbtwTest(sameList));
		assertFalse(pv5.isDupItemIDbyFitErr(sharing));
		assertTrue(pv5.isDupItemIDbyFitErr(noNewItem));

		MTC_PV6 pv6 = new MTC_PV6(1, 1, itemBank, constr);
		assertFalse(pv6.isDup(sharing));
		assertTrue(pv6.isDup(repeatInForm));
		assertFalse(pv6.isDupTestID(sharing));
		assertTrue(pv6.isDupTestID(sameID));
		assertFalse(pv6.isDupItemIDbtwTest(apart));
		assertTrue(pv6.isDupItemIDbtwTest(sharing));
		assertFalse(pv6.isDupItemListbtwTest(sharing));
		assertTrue(pv6.isDupItemListbtwTest(sameList));
		assertFalse(pv6.isDupItemIDbyFitErr(sharing));
		assertTrue(pv6.isDupItemIDbyFitErr(noNewItem));

		MTC_S4 s4 = new MTC_S4(1, itemBank, constr);
		assertFalse(s4.isDupInTest(sharing));
		assertTrue(s4.isDupInTest(repeatInForm));
		assertFalse(s4.isDupTestID(sharing));
		assertTrue(s4.isDupTestID(sameID));
		assertFalse(s4.isDupItemIDbtwTest(apart));
		assertTrue(s4.isDupItemIDbtwTest(sharing));
		// The MTC_S4 check compares stored fitErr values directly: 0.5 against 0.25 passes, and
		// two equal values are flagged.
		f1.fitErr = 0.5;
		f2.fitErr = 0.25;
		assertFalse(s4.isDupItemIDbyFitErr(apart));
		f2.fitErr = 0.5;
		assertTrue(s4.isDupItemIDbyFitErr(apart));
	}
}
