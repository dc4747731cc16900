/*
 * Checks Thai text handling: splitting into words, TF-IDF distances between selected items, and
 * mtc_run's pairing of items. Three fixed sentences serve as fixtures, two about the same topic
 * with a few extra words in one, and a third sharing no words with them. Expected distances follow
 * from counting which words one text lacks.
 */
package mivitia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/**
 * Thai texts: word splitting, TF-IDF distances and mtc_run's nearest items.
 */
class TextJobsTest {

	private static final String RICE = "ที่ราบลุ่มแม่น้ำเจ้าพระยาในภาคกลางเหมาะแก่การปลูกข้าว";
	private static final String RICE_TOO = "เหตุใดที่ราบลุ่มแม่น้ำเจ้าพระยาในภาคกลางจึงเหมาะแก่การปลูกข้าว";
	private static final String EURO = "สหภาพยุโรปใช้เงินสกุลยูโรเป็นเงินตราร่วมกัน";
	/** RICE and RICE_TOO alone: only RICE_TOO's 3 words of its 15 that RICE lacks weigh, log 2 each. */
	private static final double RICE_PAIR_EUCLIDEAN = Math.sqrt(3) * Math.log(2) / 15;
	/**
	 * The same three weights summed: 3 × 0.693 / 15 ≈ 0.139, compared with the Euclidean √3 ×
	 * 0.693 / 15 ≈ 0.080.
	 */
	private static final double RICE_PAIR_MANHATTAN = 3 * Math.log(2) / 15;

	private static Item item(int id, String text) {
		Item item = new Item(id, 0);
		item.setText(text);
		return item;
	}

	@Test
	void mtcRunPairsEachItemWithAnItemOfItsGroup() throws Exception {
		// With no arguments, mtc_run prints one line per item 1 to 50, each listing at least one
		// pair.
		String out = Output.of(() -> mtc_run.main(new String[0]));
		List<String> lines = out.lines().toList();
		for (int id = 1; id <= 50; id++) {
			assertTrue(lines.get(id - 1).startsWith(id + ", ["), lines.get(id - 1));
			assertFalse(lines.get(id - 1).endsWith("[]"));
		}
		Matcher pair = Pattern.compile("\\[(\\d+) - (\\d+)\\]").matcher(out);
		int pairs = 0;
		int inGroup = 0;
		while (pair.find()) {
			pairs++;
			int a = Integer.parseInt(pair.group(1));
			int b = Integer.parseInt(pair.group(2));
			// Threes for lines 1-48, then a last pair.
			if (a != b && Math.min((a - 1) / 3, 16) == Math.min((b - 1) / 3, 16))
				inGroup++;
		}
		assertEquals(50, pairs);
		// Forty of fifty allows some items to be paired outside their group.
		assertTrue(inGroup >= 40, inGroup + " of 50 in their group");
	}

	@Test
	void splitThaiGivesWordsWithoutBlanksOrPunctuation() {
		// The space and the question mark are dropped; words keep their order.
		assertEquals(List.of("ประเทศ", "ไทย", "มี", "การ", "ปกครอง", "ระบอบ", "ประชาธิปไตย"),
				SplitThai.getSplitText("ประเทศไทยมีการปกครอง ระบอบประชาธิปไตย?"));
		assertEquals(List.of(), SplitThai.getSplitText(null));
	}

	@Test
	void tfidf2DistancesGrowWithDifferentWords() {
		ArrayList<Item> items = new ArrayList<>(List.of(item(1, RICE), item(2, RICE), item(3, RICE_TOO), item(4, EURO)));
		MTC_TFIDF2 tfidf = new MTC_TFIDF2(items);
		double[][] distance = new double[3][];
		for (int func = 1; func <= 3; func++) {
			distance[func - 1] = new double[5];
			for (int other = 2; other <= 4; other++) {
				// Selected items are cleared after each pair, so every distance compares exactly
				// two texts.
				tfidf.addSelectedItem(items.get(0));
				tfidf.addSelectedItem(items.get(other - 1));
				distance[func - 1][other] = tfidf.calcDistance(func);
				tfidf.removeAllSelectedItem();
			}
			assertEquals(0, distance[func - 1][2], 1e-12);
			assertTrue(distance[func - 1][2] < distance[func - 1][3]);
			assertTrue(distance[func - 1][3] < distance[func - 1][4]);
		}
		// Measure 3 gives 1.0 for two texts that share no word; measure 4 gives -1.
		assertEquals(1.0, distance[2][4], 1e-12);
		tfidf.addSelectedItem(items.get(0));
		tfidf.addSelectedItem(items.get(3));
		assertEquals(-1, tfidf.calcDistance(4));

		// A bank of only these two texts changes the document frequencies, which is what makes the
		// distance equal the constant.
		MTC_TFIDF2 pair = new MTC_TFIDF2(new ArrayList<>(List.of(items.get(0), items.get(2))));
		pair.addSelectedItem(items.get(0));
		pair.addSelectedItem(items.get(2));
		assertEquals(RICE_PAIR_EUCLIDEAN, pair.calcDistance(1), 1e-12);
	}

	@Test
	void tfidfComparesTheLastItemWithEveryEarlierOne() {
		MTC_TFIDF tfidf = new MTC_TFIDF();
		tfidf.addItem(item(1, RICE));
		// With a single item there is no earlier one to compare, so the result is -1; an unknown
		// measure (0, below) also gives -1.
		assertEquals(-1, tfidf.calcDistance(3));
		tfidf.addItem(item(2, RICE));
		assertEquals(0, tfidf.calcDistance(1), 1e-12);
		// A removed item no longer counts toward its words' document frequency.
		tfidf.removeLastItem();
		tfidf.addItem(item(3, RICE_TOO));
		assertEquals(RICE_PAIR_EUCLIDEAN, tfidf.calcDistance(1), 1e-12);
		assertEquals(RICE_PAIR_MANHATTAN, tfidf.calcDistance(2), 1e-12);
		tfidf.addItem(item(4, EURO));
		// EURO shares no word with either earlier text, and 2.0 matches a 1.0 for each of the two.
		assertEquals(2.0, tfidf.calcDistance(3), 1e-12);
		assertEquals(-1, tfidf.calcDistance(0));
	}
}
