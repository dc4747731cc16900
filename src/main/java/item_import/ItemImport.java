/*
 * Reads test items from a quoted CSV file into memory, then writes each item, its numbered
 * choices, its keyed answer and its three parameters into a MySQL database. The constructor runs
 * both steps in order: importCSV fills the shared items list, and addItemToDB then walks that
 * list, so parsing must finish before any insert starts. Each item row's generated key, read back
 * with LAST_INSERT_ID on the same connection, links that item's choice, answer and item_param
 * rows.
 */
package item_import;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;

public class ItemImport {
	ArrayList<ItemTemp> items = new ArrayList<ItemTemp>();
	File csvFile;
	int topicID;
	int subjectID;
	String filePath;
	
	/**
	 * One parsed CSV row held until insert; all fields are set only by the constructor.
	 */
	public static class ItemTemp{
		int type;
		String question;
		ArrayList<String> choices;
		int answer;
		double[] params;

		ItemTemp(int t, String q, ArrayList<String> ch, int ans, double[] par){
			type = t;
			question = q;
			choices = ch;
			answer = ans;
			params = par;
		}
		
		public String getQuestion(){
			return question;
		}
		
		public ArrayList<String> getChoices(){
			return choices;
		}
		
		public int getAnswer(){
			return answer;
		}
		
		public double[] getParams(){
			return params;
		}
	}
	
	/**
	 * Doing the work in the constructor means creating an instance performs the whole import; sub
	 * and topic become the subject_id and topic_id of every inserted item row.
	 */
	ItemImport(int sub, int topic, String filename) throws Exception{
		csvFile = new File(filename);
		topicID = topic;
		subjectID = sub;
		filePath = filename;
		importCSV();
		addItemToDB();
	}

	/**
	 * On any failure, such as a missing driver or a refused connection, the error is printed and
	 * null is returned instead of being thrown.
	 */
	private Connection connectDB(){
		Connection conn = null;
		try {
			Class.forName("com.mysql.jdbc.Driver");
			String url = "jdbc:mysql://localhost:3306/mtc_project?useUnicode=yes&characterEncoding=UTF-8";
			conn = DriverManager.getConnection(url,"root","root");

		} catch (Exception e) {
			System.err.println("Got an exception! ");
			System.err.println(e.getMessage());
			e.printStackTrace();
		}
		
		return conn;
	}
	
	private void addItemToDB() {
		try (Connection conn = connectDB(); Statement stmt = conn.createStatement()) {
			
			for(ItemTemp item : items){
				// The parsed type goes into cat_id, while the type column is fixed at 0, refer at
				// 'ITPE' and author_id at 1; only the question text is bound as a parameter.
				String quesSql = "INSERT INTO item " +
						"(cat_id,type,question,refer,author_id,topic_id,subject_id) "+
						"VALUES ("+item.type+","+0+",?,'ITPE',"+1+","+topicID+","+subjectID+");";
				PreparedStatement quesStmt = conn.prepareStatement(quesSql);
				quesStmt.setString(1, item.question);
				quesStmt.executeUpdate();
				// LAST_INSERT_ID is kept per connection, so reading it through stmt on the same
				// conn yields the key of the item row just inserted.
				ResultSet rs = stmt.executeQuery("SELECT LAST_INSERT_ID() AS lastestID;");
				rs.next();
				int lastItemID = rs.getInt("lastestID");
				
				// Choices are numbered from 1 in file order, and that number is matched against
				// the answer, so answers are 1-based: answer 2 links the second choice.
				int count = 0;
				for(String ch : item.getChoices()){
					String chSql = "INSERT INTO `choice` (`order`,`item_id`,`content`) VALUE ("+
							(++count)+","+lastItemID+",?);";
					PreparedStatement chStmt = conn.prepareStatement(chSql);
					chStmt.setString(1, ch);
					chStmt.executeUpdate();
					// The new choice key is read after every choice, but it is consumed only for
					// the choice whose number equals the answer.
					rs = stmt.executeQuery("SELECT LAST_INSERT_ID() AS lastestID;");

					// An answer outside 1..number of choices inserts no answer row for that item.
					if(count == item.getAnswer()){
						rs.next();
						int lastChoiceID = rs.getInt("lastestID");
						String ansSql = "INSERT INTO `answer` (item_id,choice_id) VALUE ("+
								lastItemID+","+lastChoiceID+")";
						stmt.executeUpdate(ansSql);
					}
					
				}
				double[] param = item.getParams();
				// Expects exactly the three values from importCSV, stored in the order a, b, time.
				String paramSql = "INSERT INTO item_param (a,b,time,item_id) VALUE ("+param[0]+","+param[1]+","+param[2]+","+lastItemID+")";
				stmt.executeUpdate(paramSql);
			}
			
			conn.close();
			System.out.print("Import completed!");
			
		} catch (Exception e) {
			// A failure stops the loop at that item; rows inserted before it stay, since no
			// transaction is begun and JDBC autocommits by default.
			System.err.println("Got an exception! ");
			System.err.println(e.getMessage());
			e.printStackTrace();
		}
	}
	
	/**
	 * Expected columns after the skipped header: index 0 unused, 1 type, 2 question, 3 choices
	 * joined by ';', 4 answer number, 5 parameters joined by ';'.
	 */
	private void importCSV() throws Exception{
		BufferedReader br = null;
		String line = "";
		String csvSplitBy = ",";
		String withinSplit = ";";

		try {
			br = new BufferedReader(new InputStreamReader(new FileInputStream(filePath), "UTF-8"));
			//Skip header line
			br.readLine();
			while ((line = br.readLine()) != null) {
				int type = 0;
				String question = null;
				ArrayList<String> choices = new ArrayList<String>();
				int ans = 0;
				double[] params = new double[3];
				
				//Remove quotation mark
				line = line.replace("\"", "");
				
				// Quotes are removed before splitting on commas, so a field containing a comma
				// would shift every later column.
				String[] itemInfo = line.split(csvSplitBy);
				
				type = Integer.parseInt(itemInfo[1]);
				question = itemInfo[2];
				
				String[] ch = itemInfo[3].split(withinSplit);
				for(int i=0;i<ch.length;i++)
					choices.add(ch[i]);

				ans = Integer.parseInt(itemInfo[4]);
				
				String[] param = itemInfo[5].split(withinSplit);
				// params has room for three values: fewer leave zeros, and more throw
				// ArrayIndexOutOfBoundsException.
				for(int i=0;i<param.length;i++)
					params[i] = Double.parseDouble(param[i]);
				
				ItemTemp item = new ItemTemp(type,question,choices,ans,params);
				items.add(item);
			}

		} finally {
			// A parse error propagates out of the constructor, but the reader is still closed here
			// and no database work happens.
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Arguments in order: subject id, topic id, CSV path.
	 */
	public static void main(String[] args) throws Exception {
		new ItemImport(Integer.parseInt(args[0]),Integer.parseInt(args[1]),args[2]);
}
}
