/*
 * Runs three import programs through their main methods and checks what they print or store.
 * Output.of captures System.out and System.err, so printed text can be compared and any exception
 * thrown from main still fails the test. The item import test connects to the mtc_project MySQL
 * database on localhost. It first inserts a fresh topic so that its queries see only the rows this
 * import writes.
 */
package item_import;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import mivitia.Output;

class ImportJobsTest {

	/**
	 * Relative path, so tests must run from the project root; both test_file and ItemImport read
	 * it, and the import test expects 20 items from it.
	 */
	private static final String CSV = "src/test/resources/items.csv";

	@Test
	void helloWorldPrintsHelloWorld() throws Exception {
		assertEquals("Hello World", Output.of(() -> helloWorld.main(new String[0])).trim());
	}

	@Test
	void testFileReportsAnExistingAndAMissingFile() throws Exception {
		// Arguments are subject ID, topic ID and file path, in the order the printed line echoes
		// them.
		String found = Output.of(() -> test_file.main(new String[] { "1", "2", CSV }));
		assertEquals("Got file! s_id:1 t_id:2 file:" + CSV, found.trim());

		String missing = Output.of(() -> test_file.main(new String[] { "1", "2", "no-such-file.csv" }));
		// A missing file must show up in the printed output; an exception escaping main would pass
		// through Output.of and fail the test instead.
		assertTrue(missing.contains("java.io.FileNotFoundException: no-such-file.csv"), missing);
	}

	@Test
	void itemImportWritesItemsChoicesAnswersAndParams() throws Exception {
		try (Connection conn = DriverManager.getConnection("jdbc:mysql://localhost:3306/mtc_project", "root", "root")) {
			Statement stmt = conn.createStatement();
			// A new topic with a generated key gives an ID no earlier run used, so the item query
			// below sees only rows this import writes.
			stmt.executeUpdate("INSERT INTO topic (topic_name, subject_id) VALUES ('import test', 1)", Statement.RETURN_GENERATED_KEYS);
			ResultSet keys = stmt.getGeneratedKeys();
			keys.next();
			int topic = keys.getInt(1);

			ItemImport.main(new String[] { "1", String.valueOf(topic), CSV });

			// For each item of the topic, choices joins the order values of its choices in
			// choice_id order, and answer joins the order of each choice linked as an answer; the
			// inner join drops items without an item_param row.
			PreparedStatement items = conn.prepareStatement("SELECT i.question, ip.a, ip.b, ip.time, "
					+ "(SELECT GROUP_CONCAT(c.`order` ORDER BY c.choice_id) FROM choice c WHERE c.item_id = i.item_id) AS choices, "
					+ "(SELECT GROUP_CONCAT(c.`order`) FROM answer an JOIN choice c ON an.choice_id = c.choice_id WHERE an.item_id = i.item_id) AS answer "
					+ "FROM item i JOIN item_param ip ON ip.item_id = i.item_id WHERE i.topic_id = ? ORDER BY i.item_id");
			items.setInt(1, topic);
			ResultSet rs = items.executeQuery();
			List<String> answers = new ArrayList<>();
			int count = 0;
			while (rs.next()) {
				// Post-increment makes this true only for the first row, so only the first item's
				// question and parameters are checked.
				if (count++ == 0) {
					assertEquals("ข้อใดคือหลักไตรสิกขา", rs.getString("question"));
					assertEquals(1.0, rs.getDouble("a"));
					assertEquals(-2.1, rs.getDouble("b"));
					assertEquals(60.0, rs.getDouble("time"));
				}
				assertEquals("1,2,3,4", rs.getString("choices"));
				answers.add(rs.getString("answer"));
			}
			assertEquals(20, count);
			// One expected answer order per item, in item_id order.
			assertEquals(List.of("2", "1", "1", "2", "2", "1", "2", "3", "3", "1", "1", "1", "3", "2", "3", "2", "3", "1", "1", "1"), answers);
		}
	}
}
