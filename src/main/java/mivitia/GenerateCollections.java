/*
 * Moves item banks and test constraints between Java objects and a MySQL database over JDBC, and
 * also builds new ones in memory. Each read method opens its own connection through connectDB,
 * runs plain queries and rebuilds an ItemBank or Constraint, returning null when anything throws.
 * genItemBank and genConstraint keep what they build in fields, and insertAll writes those fields
 * out. insertItemBankDB must run first because it stores the new bank's id in topicID, which
 * insertConstraintDB then writes as the constraint's topic. The subjectID and topicID fields are
 * shared, so every read also changes what a later insert writes.
 */
package mivitia;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;

public class GenerateCollections {
	/**
	 * Set by genItemBank and read by insertItemBankDB; while it is still null, that insert throws
	 * inside its try and only prints the error.
	 */
	private ItemBank itembank;
	private Constraint constr;
	private int subjectID;
	private int topicID;
	
	public GenerateCollections() {
		super();	
	}
	
	/**
	 * Remembers sid and tid in the shared fields before querying, so they change even when the
	 * read fails.
	 */
	public ItemBank getItemBankFromDB(int sid, int tid){
		ItemBank itembankDB = null;
		this.subjectID = sid;
		this.topicID = tid;

		try (Connection conn = connectDB()) {
			Statement stmt = conn.createStatement();
			System.out.println("ItemBank : ");
			System.out.println("\t- Get Itembank from Database . . .");
			
			//get topic name
			String sql = "SELECT * FROM subject s,topic t WHERE s.subject_id=t.subject_id AND t.topic_id="+tid;
			ResultSet rs = stmt.executeQuery(sql);
			// The result of next is not checked; with no matching topic, reading topic_name throws
			// and the catch makes the method return null.
			rs.next();
			String topicName = rs.getString("topic_name");
			
			//get item list
			ArrayList<Item> allItem = new ArrayList<Item>();
			String item_sql = "SELECT * FROM item i,item_param ip WHERE i.item_id=ip.item_id AND i.topic_id="+tid;
			item_sql += " GROUP BY i.item_id";
			rs = stmt.executeQuery(item_sql);
			while (rs.next()){
				// Column a goes to the discrimination parameter and b to the difficulty level,
				// following Item's (id, dc_pow, dl, time) order; each Item computes its
				// information curve as it is built.
				allItem.add(new Item(rs.getInt("item_id"), rs.getDouble("a"),rs.getDouble("b"),rs.getDouble("time")));
			}
			itembankDB = new ItemBank(topicName, allItem);
			conn.close();
			System.out.println("\t- Get Itembank Completed!\n");
		}catch(Exception e){
			System.err.println("Got an exception! ");
			System.err.println(e.getMessage());
			e.printStackTrace();
		}
		return itembankDB;
	}
	
	/**
	 * Besides building the constraint, overwrites subjectID and topicID with the stored row's
	 * values, so a following insertConstraintDB writes those.
	 */
	public Constraint getConstraintFromDB(int id){
		Constraint constrDB = null;
		try (Connection conn = connectDB()) {
			Statement stmt = conn.createStatement();			
			System.out.println("Constraint : ");
			System.out.println("\t- Get Constraint from Database . . .");
			
			String sql = "SELECT * FROM `constraint` WHERE constraint_id="+id;
			ResultSet rs = stmt.executeQuery(sql);	
			rs.next();
			String name = rs.getString("constraint_name");
			
			double dl_target = rs.getDouble("difficulty_target");
			
			this.subjectID = rs.getInt("subject_id");
			this.topicID = rs.getInt("topic_id");
			// The int cast below truncates: 5 items at a duplicate_rate of 0.5 give 2.5, kept as
			// 2.
			int totalItem = rs.getInt("total_item");
			int totalForm = rs.getInt("total_form");
			// duplicated item allow between form
			int dupItem = (int)(totalItem * rs.getDouble("duplicate_rate")); //calculate by duplicated rate
	
			// create the constraint; the topic id serves as its item bank id
			constrDB = new Constraint(name,dl_target,totalItem,totalForm,dupItem);
			constrDB.setID(id);
			constrDB.setItemBankID(this.topicID);
			
			conn.close();
			System.out.println("\t- Get Constraint Completed!");	
		}catch(Exception e){
			System.err.println("Got an exception! ");
			System.err.println(e.getMessage());
			e.printStackTrace();
		}
		return constrDB;
	}
	
	/**
	 * Keeps the new constraint in constr for insertConstraintDB; optimizeRate is not passed on to
	 * it.
	 */
	public Constraint genConstraint ( String name , double[] infoConstr , int totalItem, int totalForm, int optimizeRate ,  int dupItem ){
		// ItemBank id not set
		constr = new Constraint (name, infoConstr, totalItem, totalForm, dupItem);
		return constr;
	}

	/**
	 * Keeps the new bank in itembank for insertItemBankDB.
	 */
	public ItemBank genItemBank(String subject , int size, int level){
		itembank = new ItemBank (subject, size , level);
		return itembank;
	}
	
	public void insertAll() {
		insertItemBankDB();
		insertConstraintDB();
	}
	
	public void insertConstraintDB() {
		try (Connection conn = connectDB()) {
			System.out.println("Constraint : ");
			System.out.println("Inserting into Database . . .");
		
			// topicID holds the id of the item bank that insertItemBankDB wrote last.
			String sql = "INSERT INTO `constraint` (constraint_name,difficulty_target,subject_id,topic_id,total_item,total_form,duplicate_rate) VALUES (?,?,?,?,?,?,?)";
			PreparedStatement insertConstr = conn.prepareStatement(sql);
			insertConstr.setString(1, constr.getName());
			insertConstr.setDouble(2, constr.getDf_target());
			insertConstr.setInt(3, this.subjectID);
			insertConstr.setInt(4, this.topicID);
			insertConstr.setInt(5, constr.getTotalItem());
			insertConstr.setInt(6, constr.getTotalForm());
			// Stored as a fraction of the item count, the inverse of getConstraintFromDB's
			// calculation: 2 duplicates out of 5 items gives 0.4. The cast makes this a double
			// division, so it does not truncate to 0.
			insertConstr.setDouble(7, (double) constr.getDuplicateItem() / constr.getTotalItem());
			insertConstr.executeUpdate();
	
			conn.close();
			System.out.println("Insert completed!\n");	
		}catch(Exception e){
			System.err.println("Got an exception! ");
			System.err.println(e.getMessage());
			e.printStackTrace();
		}
	}

	public void insertItemBankDB() {
		try (Connection conn = connectDB()) {
			Statement stmt = conn.createStatement();			
			System.out.println("Item Bank : ");
			System.out.println("Inserting into Database . . .");
			
			// Only the first five entries of the bank's information curve are written, to theta1
			// to theta5, and every value is bound as a string.
			double[] info = itembank.getInfOfItemBank();
			String sql = "INSERT INTO ItemBank (Subject,QuantityItem,AverageDL,SD,theta1,theta2,theta3,theta4,theta5) VALUES (?,?,?,?,?,?,?,?,?)";
			PreparedStatement insertBank = conn.prepareStatement(sql);
			insertBank.setString(1, String.valueOf(itembank.getName()));
			insertBank.setString(2, String.valueOf(itembank.getTotalItem()));
			insertBank.setString(3, String.valueOf(itembank.getAvgB()));
			insertBank.setString(4, String.valueOf(itembank.getSD()));
			for (int k=0;k<5;k++) {
				insertBank.setString(5+k, String.valueOf(info[k]));
			}
			insertBank.executeUpdate();
			
			//get id of the inserted item bank
			String subquery="SELECT MAX(ItemBankID) AS lastestID FROM ItemBank";
			// Takes the largest ItemBankID as the row just inserted and keeps it in topicID, which
			// ties each item row below, and a later insertConstraintDB, to that bank.
			ResultSet rs = stmt.executeQuery(subquery);
			rs.next();
			this.topicID = rs.getInt("lastestID");
		
			sql = "INSERT INTO itemData (subject,ItemBankID,difficultyLevel,theta1,theta2,theta3,theta4,theta5) VALUES (?,?,?,?,?,?,?,?)";
			PreparedStatement insertItem = conn.prepareStatement(sql);
			// One prepared statement is reused, with every parameter set again for each item
			// before executeUpdate.
			for (Item item : itembank.getAllItem()){
				double[] infoItem = item.getInfItem();
				insertItem.setString(1, String.valueOf(itembank.getName()));
				insertItem.setString(2, String.valueOf(this.topicID));
				insertItem.setString(3, String.valueOf(item.getDL()));
				for (int k=0;k<5;k++) {
					insertItem.setString(4+k, String.valueOf(infoItem[k]));
				}
				insertItem.executeUpdate();
			}
			conn.close();
			System.out.println("Insert completed!\n");	
		}catch(Exception e){
			System.err.println("Got an exception! ");
			System.err.println(e.getMessage());
			e.printStackTrace();
		}
	}
	
	/**
	 * Opens a new connection on each call and returns null if loading the driver or connecting
	 * fails; callers then fail on createStatement or prepareStatement and report the error through
	 * their own catch blocks.
	 */
	private Connection connectDB(){
		Connection conn=null;
        try{
        	Class.forName("com.mysql.jdbc.Driver");
        	String url = "jdbc:mysql://localhost:3306/mtc_project";
            conn = DriverManager.getConnection(url, "root", "root");
        }catch(Exception e){
			System.err.println("Got an exception! ");
			System.err.println(e.getMessage());
			e.printStackTrace();
        }
        return conn;
	}

}
