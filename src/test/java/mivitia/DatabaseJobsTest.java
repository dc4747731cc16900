/*
 * Checks the jobs that read or write the database against rows created once for the whole class: a
 * new subject, a topic of 20 items with parameters, and a constraint on that topic. The @BeforeAll
 * method fills the static IDs and connection that every test then shares, and @AfterAll closes the
 * connection. Tests that store results read them back, including from a second database, TopicNT.
 * File side effects (markers, CSV exports, a log) are measured against their prior state or
 * deleted afterwards so reruns are not affected.
 */
package mivitia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The jobs that read or write the database: each test works on rows of its own.
 */
class DatabaseJobsTest {

	private static Connection conn;
	private static int subject;
	private static int topic;
	private static int constraint;
	/**
	 * The nanoTime suffix keeps the name distinct across runs, so checks on the loaded bank name
	 * and on MTC_Compute's printed subject match only this run's topic.
	 */
	private static final String TOPIC_NAME = "db test topic " + System.nanoTime();
	/**
	 * IDs of the topic's 20 items; stored forms are checked to contain only these.
	 */
	private static final Set<Integer> TOPIC_ITEMS = new HashSet<>();

	/**
	 * Binds the values to 1-based placeholders in order and returns the first generated key, or 0
	 * when the statement produced none.
	 */
	private static int insert(String sql, Object... values) throws Exception {
		PreparedStatement stmt = conn.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
		for (int i = 0; i < values.length; i++)
			stmt.setObject(i + 1, values[i]);
		stmt.executeUpdate();
		ResultSet keys = stmt.getGeneratedKeys();
		return keys.next() ? keys.getInt(1) : 0;
	}

	/**
	 * Takes its connection as a parameter because one test queries the TopicNT database rather
	 * than the shared one.
	 */
	private static ResultSet query(Connection db, String sql, Object... values) throws Exception {
		PreparedStatement stmt = db.prepareStatement(sql);
		for (int i = 0; i < values.length; i++)
			stmt.setObject(i + 1, values[i]);
		return stmt.executeQuery();
	}

	@BeforeAll
	static void insertTopicWithItemsAndConstraint() throws Exception {
		conn = DriverManager.getConnection("jdbc:mysql://localhost:3306/mtc_project", "root", "root");
		// A row of all default values, inserted only to obtain a new subject ID.
		subject = insert("INSERT INTO subject () VALUES ()");
		topic = insert("INSERT INTO topic (topic_name, subject_id) VALUES (?, ?)", TOPIC_NAME, subject);
		for (int k = 0; k < 20; k++) {
			int item = insert("INSERT INTO item (question, topic_id, subject_id) VALUES (?, ?, ?)", "q" + k, topic, subject);
			// Difficulty b rises by 0.2 per item: k = 0 gives -1.9 and k = 19 gives 1.9, so the
			// bank is symmetric around 0.
			insert("INSERT INTO item_param (a, b, time, item_id) VALUES (1, ?, 30, ?)", -1.9 + 0.2 * k, item);
			TOPIC_ITEMS.add(item);
		}
		// Two items per form, two forms, duplicate rate 0.5; the MTC_Compute test expects this to
		// be printed as DupItem: 1.
		constraint = insert("INSERT INTO `constraint` (constraint_name, difficulty_target, subject_id, topic_id, total_item, total_form, duplicate_rate) "
				+ "VALUES ('db test constraint', 0, ?, ?, 2, 2, 0.5)", subject, topic);
	}

	@AfterAll
	static void close() throws Exception {
		conn.close();
	}

	@Test
	void constructsFormsFromATopicsItemBank() throws Exception {
		GenerateCollections genset = new GenerateCollections();
		ItemBank itemBank = genset.getItemBankFromDB(subject, topic);
		assertEquals(TOPIC_NAME, itemBank.getName());
		assertEquals(20, itemBank.getTotalItem());

		// The information target comes from a generated bank of three items, matching the three
		// items each form holds.
		double[] infoConstr = InformationFunc.buildInfTest(GenItemSet.genItemBankByLevel(3, 2));
		// Forms may share two items: with one, a step A pool this small often holds no full set.
		Constraint constr = genset.genConstraint("Intro Anatomy Test", infoConstr, 3, 3, 30, 2);
		MTC_PV5 mtc = new MTC_PV5(300, 2, itemBank, constr);
		mtc.stepA('P', 10);
		assertTrue(mtc.stepB('P', 10));
		ArrayList<TestForm> forms = mtc.getResultB().getTestSet();
		assertEquals(3, forms.size());
		// The three forms must carry different form IDs.
		assertFalse(mtc.isDupTestID(forms));
	}

	@Test
	void loadingAMissingTopicOrConstraintGivesNull() throws Exception {
		GenerateCollections genset = new GenerateCollections();
		String out = Output.of(() -> {
			// No row has ID -1, so both lookups fail; each is expected to print its exception and
			// return null rather than throw.
			assertNull(genset.getItemBankFromDB(subject, -1));
			assertNull(genset.getConstraintFromDB(-1));
		});
		assertTrue(out.contains("Got an exception!"), out);
	}

	@Test
	void collectResult2WritesItsProgressMarkers() throws Exception {
		// The marker path is fixed and named by constraint ID; the finally block deletes it so a
		// rerun cannot see an old file.
		File marker = new File("C:\\xampp\\htdocs\\mtc-project\\tmp\\constr\\tmp-constr-" + constraint + ".txt");
		try {
			String out = Output.of(() -> CollectResult2.main(new String[] {
					String.valueOf(constraint), String.valueOf(subject), String.valueOf(topic) }));
			assertTrue(out.contains("[ItemBank] Size: 20"), out);
			assertTrue(out.contains("Job Finish"), out);
			assertEquals(List.of("1", "2", "3", "4"), Files.readAllLines(marker.toPath()));
		} finally {
			marker.delete();
		}
	}

	@Test
	void computesAndStoresFormsForAStoredConstraint() throws Exception {
		File log = new File("logResult.txt");
		// Only text appended by this run is checked; a missing log counts as length 0.
		int logged = log.exists() ? Files.readString(log.toPath()).length() : 0;
		String out = Output.of(() -> MTC_Compute.main(new String[] { String.valueOf(constraint) }));
		assertTrue(out.contains(" - Subject: " + TOPIC_NAME + "\n"), out);
		assertTrue(out.contains("DupItem: 1\n"), out);
		assertTrue(out.contains("resultB size: 2 of 2"), out);
		// Each step appends "1" and its seconds, on lines of their own.
		String appended = Files.readString(log.toPath()).substring(logged);
		// Exactly two blocks, each a line holding 1 followed by a line holding a decimal number of
		// seconds.
		assertTrue(appended.matches("(1\n\\d+\\.\\d+\n){2}"), appended);

		try (Connection topicNT = DriverManager.getConnection("jdbc:mysql://localhost:3306/TopicNT", "root", "root")) {
			ResultSet rs = query(topicNT, "SELECT ResultID, IsSuccess FROM ResultSet WHERE constraintsID = ?", constraint);
			assertTrue(rs.next());
			assertEquals(1, rs.getInt("IsSuccess"));
			rs = query(topicNT, "SELECT ItemID FROM SelectedTestForm WHERE ResultID = ?", rs.getInt("ResultID"));
			int rows = 0;
			while (rs.next()) {
				rows++;
				assertTrue(TOPIC_ITEMS.contains(rs.getInt("ItemID")));
			}
			// Two forms of two items each give four stored rows.
			assertEquals(4, rows);
		}
	}

	@Test
	void insertAllStoresAGeneratedBankAndItsConstraint() throws Exception {
		GenerateCollections genset = new GenerateCollections();
		// A per-run name lets the queries below find this bank and constraint by name.
		String name = "generated " + System.nanoTime();
		genset.genItemBank(name, 5, 2);
		genset.genConstraint(name, InformationFunc.buildInfTest(0.5), 5, 3, 30, 2);
		genset.insertAll();

		ResultSet rs = query(conn, "SELECT ItemBankID, QuantityItem FROM ItemBank WHERE Subject = ?", name);
		assertTrue(rs.next());
		int bank = rs.getInt("ItemBankID");
		assertEquals(5, rs.getInt("QuantityItem"));
		rs = query(conn, "SELECT COUNT(*) FROM itemData WHERE ItemBankID = ?", bank);
		rs.next();
		assertEquals(5, rs.getInt(1));

		rs = query(conn, "SELECT constraint_id, topic_id FROM `constraint` WHERE constraint_name = ?", name);
		assertTrue(rs.next());
		// The stored constraint's topic_id must point at the ItemBankID that insertAll just
		// created.
		assertEquals(bank, rs.getInt("topic_id"));
		Constraint constr = genset.getConstraintFromDB(rs.getInt("constraint_id"));
		assertEquals(name, constr.getName());
		assertEquals(5, constr.getTotalItem());
		assertEquals(3, constr.getTotalForm());
		assertEquals(2, constr.getDuplicateItem());
	}

	@Test
	void exportResultCSVWritesTheRowsToAFileOfItsResultID() throws Exception {
		// Taking nanoTime modulo 1,000,000,000 keeps the ID within int range.
		int id = (int) (System.nanoTime() % 1000000000);
		insert("INSERT INTO testtable (id, text, price) VALUES (?, 'exported', 12.5)", id);
		File csv = new File(System.getProperty("java.io.tmpdir"), "result-" + id + ".csv");
		// Removes any file left by an earlier run, so the check below can only pass on a fresh
		// export.
		csv.delete();
		try {
			TestForm form = new TestForm(1);
			form.addItemToList(new Item(1, 0.5));
			form.calcInfData();
			new ResultTestSet(new ArrayList<>(List.of(form))).exportResultCSV(id);
			assertTrue(Files.readAllLines(csv.toPath()).contains(id + ",exported,12.5"));
		} finally {
			csv.delete();
		}
	}
}
