package mivitia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.IntUnaryOperator;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The construction jobs that need no database, run the way their programs join the classes but at
 * smaller sizes.
 */
class ConstructionTest {

	private static final int BEES = 2;

	private static Constraint constraint(int totalItem, int totalForm, int dupItem) {
		double[] infoConstr = InformationFunc.buildInfTest(GenItemSet.genItemBankByLevel(totalItem, 2));
		return new GenerateCollections().genConstraint("test", infoConstr, totalItem, totalForm, 30, dupItem);
	}

	/** Forms hold distinct item IDs, and two forms share at most dupItem of them. */
	private static void assertForms(List<TestForm> forms, int totalItem, int dupItem) {
		for (TestForm form : forms) {
			HashSet<Integer> ids = new HashSet<>();
			for (Item item : form.getItemList())
				ids.add(item.getID());
			assertEquals(totalItem, ids.size());
			for (TestForm other : forms) {
				if (other == form)
					continue;
				int shared = 0;
				for (Item item : other.getItemList())
					shared += ids.contains(item.getID()) ? 1 : 0;
				assertTrue(shared <= dupItem, "forms share " + shared + " items");
			}
		}
	}

	/** Form f holds the five items of a generated bank from position first(f) on. */
	private static ArrayList<TestForm> pool(int forms, IntUnaryOperator first) {
		ArrayList<Item> bank = GenItemSet.genItemBankByLevel(60, 2);
		double[] infoConstr = constraint(5, 3, 1).getInfoConstr();
		ArrayList<TestForm> resultA = new ArrayList<>();
		for (int f = 0; f < forms; f++) {
			TestForm form = new TestForm(f);
			for (int i = first.applyAsInt(f); i < first.applyAsInt(f) + 5; i++)
				form.addItemToList(bank.get(i % 60));
			form.calcAll(infoConstr);
			resultA.add(form);
		}
		return resultA;
	}

	/** A form of the given items, scored against the information of two items at b = 0. */
	private static TestForm form(int id, Item... items) {
		TestForm form = new TestForm(id);
		form.setItemList(new ArrayList<>(List.of(items)));
		form.calcAll(InformationFunc.buildInfTest(new ArrayList<>(List.of(new Item(0, 0), new Item(0, 0)))));
		return form;
	}

	@Test
	void mtcTesterBuildsFormsForItemsWithTexts(@TempDir Path dir) throws Exception {
		ArrayList<Item> initCon = new ArrayList<Item>();
		for (int i = 0; i < 5; i++)
			initCon.add(new Item(i, -0.6 + 0.3 * i));
		ItemBank itemBank = new ItemBank("test", 50);
		Constraint constr = new GenerateCollections().genConstraint("test-sim", InformationFunc.buildInfTest(initCon), 5, 10, 30, 2);
		TextReader.addTextToItem(itemBank.getAllItem(), "social_onet_same2.txt");
		for (Item item : itemBank.getAllItem())
			assertNotNull(item.getText());

		MTC_PV6 mtc = new MTC_PV6(200, BEES, itemBank, constr);
		mtc.stepA('P', 1);
		boolean isSuccess = mtc.stepB('P', 1);
		ResultTestSet resultB = mtc.getResultB();
		assertEquals(isSuccess, resultB.getTestSet().size() == 10);
		assertForms(resultB.getTestSet(), 5, 2);

		resultB.setMethodType(MethodType.Parallel);
		resultB.setSuccess(isSuccess);
		Path file = dir.resolve("result.txt");
		resultB.saveResultFile(constr, itemBank, file.toString());
		String saved = Files.readString(file);
		assertTrue(saved.contains("Status isSuccess: " + isSuccess + " - " + resultB.getTestSet().size() + "/10"), saved);
		assertTrue(saved.contains("Method: Parallel"), saved);
	}

	@Test
	void stepBHashPicksFormsOverTwoSyncRounds() throws Exception {
		// MTCTesterNoHash's path at smaller sizes; its step B 'P' is the one the database jobs
		// take. A step A pool of over 2000 forms gives step B 'H' two sync rounds.
		GenerateCollections genset = new GenerateCollections();
		ItemBank itemBank = genset.genItemBank("Calculus_I", 200, 3);
		MTC_PV5 mtc = new MTC_PV5(3400, BEES, itemBank, constraint(5, 3, 2));
		mtc.stepA('P', 1);
		assertTrue(mtc.getResultA().size() > 2000);

		String hashRun = Output.of(() -> mtc.stepB('H', 1));
		assertTrue(hashRun.contains("sync:2"), hashRun);
		assertForms(mtc.getResultB().getTestSet(), 5, 2);

		String top = Output.of(() -> mtc.printTopNResultB(1));
		assertEquals(1, top.lines().filter(line -> line.startsWith("ID:")).count(), top);
	}

	@Test
	void stepBReturnsItsBestSetWhenNoFullSetExists() throws Exception {
		// 20 items give at most four forms of 5 that share no item.
		MTC_PV6 mtc = new MTC_PV6(100, BEES, new ItemBank("small", 20), constraint(5, 10, 0));
		mtc.stepA('P', 1);
		assertFalse(mtc.stepB('P', 1));
		assertTrue(mtc.getResultB().getTestSet().size() < 10);
		assertForms(mtc.getResultB().getTestSet(), 5, 0);
	}

	@Test
	void serialStepsPickFormsFromTheirOwnPools() throws Exception {
		// A serial step A pool gathers around a few forms, so a full set is likely, not certain.
		ItemBank itemBank = new ItemBank("serial", 60);
		Constraint constr = constraint(5, 3, 1);

		MTC_PV5 pv5 = new MTC_PV5(500, 1, itemBank, constr);
		pv5.stepA('S', 1);
		assertEquals(pv5.stepB('S', 1), pv5.getResultB().getTestSet().size() == 3);
		assertForms(pv5.getResultB().getTestSet(), 5, 1);

		MTC_PV6 pv6 = new MTC_PV6(500, 1, itemBank, constr);
		pv6.stepA('S', 1);
		assertEquals(pv6.stepB('S', 1), pv6.getResultB().getTestSet().size() == 3);
		assertForms(pv6.getResultB().getTestSet(), 5, 1);

		MTC_S4 s4 = new MTC_S4(100, itemBank, constr);
		s4.stepA();
		s4.stepB();
		assertEquals(3, s4.getResultB().size());
		assertForms(s4.getResultB(), 5, 0);
	}

	@Test
	void serialStepATakesOutTheItemTheFormMissesLeast() {
		Item good = new Item(1, 0), bad = new Item(2, 3);
		// Without bad the form misses less than without good, so bad is the likelier to go.
		Constraint constr = new Constraint("s4", form(0, new Item(3, 0), new Item(4, 0)).getInfData(), 2, 1, 0);
		new MTC_S4(1, new ItemBank("s4", new ArrayList<>(List.of(good, bad))), constr).stepA();
		assertTrue(bad.getProbItem() > good.getProbItem(), bad.getProbItem() + " <= " + good.getProbItem());
	}

	@Test
	void stepBParallelPoolsCopeWithFewFormsPerBee() {
		// Five forms give under one round per bee.
		ArrayList<TestForm> resultA = pool(5, f -> f * 5);
		assertEquals(2, StepBPool_noHash.BeeAlgorithm_P2(resultA, 2, 1, BEES, 1).getTestSet().size());
		assertEquals(2, StepBPool_v3.BeeAlgorithm_P2(resultA, 2, 1, BEES, 1).getTestSet().size());
		assertEquals(2, StepBPool_v2.BeeAlgorithm_P2(resultA, 2, 1, BEES, 1).getTestSet().size());
	}

	@Test
	void stepBStillWeighsCandidatesWhenAsFewRemainAsTheSetHolds() throws Exception {
		// close shares one item with start, so BeeAlgorithm_SP (rejecting at conDupItem) pairs
		// start with far; only the later draws, from the two forms left, reach the closer set.
		Item shared = new Item(1, 0);
		TestForm start = form(1, shared, new Item(2, 0.02));
		TestForm far = form(2, new Item(3, 0.6), new Item(4, 0.6));
		TestForm close = form(3, shared, new Item(5, 0.3));
		ArrayList<TestForm> resultA = new ArrayList<>(List.of(start, far, close));
		assertTrue(StepBPool_noHash.BeeAlgorithm_S(resultA, 2, 1, 10).getTestSet().contains(close));
		assertTrue(StepBPool_v3.BeeAlgorithm_S(resultA, 2, 1, 10).getTestSet().contains(close));
	}

	@Test
	void dynamicStepBKeepsItsDuplicateRuleAndWeighsItsPicks() throws Exception {
		// From start, far is rejected after adding item 5; item 4 must stay taken by second.
		Item[] item = { null, new Item(1, 0), new Item(2, 0.1), new Item(3, 0.05), new Item(4, 0.15), new Item(5, 3), new Item(6, 0.2) };
		ArrayList<TestForm> resultA = new ArrayList<>(List.of(form(1, item[1], item[2]), form(2, item[3], item[4]),
				form(3, item[5], item[3]), form(4, item[4], item[6])));
		assertForms(StepBPool.DynamicAlgorithmOld_P(resultA, 3, 0), 2, 0);

		// Three forms pass for each start, so two are drawn by closeness of information.
		resultA = new ArrayList<>(List.of(form(1, new Item(1, 2), new Item(2, 2.1)), form(2, new Item(3, 0), new Item(4, 0.1)),
				form(3, new Item(5, 0.01), new Item(6, 0.11))));
		HashSet<Integer> ids = new HashSet<>();
		for (TestForm form : StepBPool.DynamicAlgorithmOld_P(resultA, 2, 0))
			ids.add(form.getIdForm());
		assertEquals(Set.of(2, 3), ids);
	}

	@Test
	void stepBParallelPoolsCopeWithBeesThatStopEarly() {
		// Every form repeats one of two, so each bee's lowest SD stalls at once and the pool merged
		// after a sync round is shorter than beeloop.
		ArrayList<TestForm> resultA = pool(2000, f -> f % 2 * 5);
		assertEquals(2, StepBPool_noHash.BeeAlgorithm_P2(resultA, 2, 1, BEES, 1).getTestSet().size());
		assertEquals(2, StepBPool_v3.BeeAlgorithm_P2(resultA, 2, 1, BEES, 1).getTestSet().size());
	}

	@Test
	void olderStepBPoolsPickFormsFromAStepAPool() throws Exception {
		// No two forms of equal information: StepBPool.BeeAlgorithm_P ends only once its sets
		// reach totalForm distinct SDs.
		ArrayList<TestForm> resultA = pool(60, f -> f);

		assertEquals(3, StepBPool.BeeAlgorithm_SP(resultA, 3, 1).getTestSet().size());
		assertEquals(3, StepBPool.BeeAlgorithm_S2(resultA, 3, 1).size());
		assertEquals(3, StepBPool.DynamicAlgorithmOld_P(resultA, 3, 1).size());
		assertForms(StepBPool.BeeAlgorithm_P(resultA, 3, 1).getTestSet(), 5, 1);
		assertForms(StepBPool_v2.BeeAlgorithm_P(resultA, 3, 1, 10).getTestSet(), 5, 1);
	}

	@Test
	void stepBPoolS2CopesWithFormsOfEqualInformation() {
		// Every form has a twin of the same items, so the twin's SAD to the first form is 0.
		ArrayList<TestForm> resultA = pool(12, f -> f / 2 * 5);
		ArrayList<TestForm> forms = assertTimeoutPreemptively(Duration.ofSeconds(30), () -> StepBPool.BeeAlgorithm_S2(resultA, 3, 1));
		assertEquals(3, forms.size());
		assertForms(forms, 5, 0);
	}

	@Test
	void stepBSetsNeverRepeatTheirStartForm() {
		// Two forms that may share every item: each set built from one holds the other.
		ResultTestSet resultB = StepBPool_noHash.BeeAlgorithm_S(pool(2, f -> f * 5), 2, 5, 1);
		assertEquals(2, new HashSet<>(resultB.getTestSet()).size());
	}
}
