/*
 * Loads a constraint and an item bank from the database by command-line ids, then reports progress
 * through a per-constraint text file. It writes the markers 1 to 4, one per stage, with a
 * three-second pause between stages and a console message at each stage. The first marker
 * overwrites the file and later ones are appended on new lines, so the last line of the file
 * always names the latest stage reached.
 */
package mivitia;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

public class CollectResult2 {

	public static void main(String[] args) throws InterruptedException {
		
		long startTime = 0;
		long stepAEstTime = 0;
		long stepBEstTime = 0;
		
		int loop = 5000;
		int bee = Runtime.getRuntime().availableProcessors();
		int betaA = 10;
		int betaB = 10;
		boolean isSuccess = false;
		
		/* Generate Database */
		GenerateCollections genset = new GenerateCollections();
		// args[0] is the constraint id; args[1] and args[2] are passed to getItemBankFromDB.
		Constraint constr = genset.getConstraintFromDB(Integer.parseInt(args[0]));		
		ItemBank itemBank = genset.getItemBankFromDB(Integer.parseInt(args[1]),Integer.parseInt(args[2]));

		/* Create Job File */
		File tmpFile = null;
		FileWriter writer = null;
		// One progress file per constraint id, so separate constraints keep separate files.
		String filename = "C:\\xampp\\htdocs\\mtc-project\\tmp\\constr\\tmp-constr-" + constr.getID() +".txt";
		try {
			tmpFile = new File(filename);
			if(!tmpFile.exists()) 
				tmpFile.createNewFile();
			// Opening without append truncates the file, so a rerun for the same constraint starts
			// again from marker 1.
			writer = new FileWriter(tmpFile);
			writer.write("1");
			writer.flush();
			writer.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		System.out.println("Load Database Done!");
		
		/* Sleep for 3 Sec */
		TimeUnit.SECONDS.sleep(3);

		System.out.println("### Test Construction Info ###");
		System.out.println("Core: "+bee+" , Loops: "+loop);
		System.out.println("[ItemBank] Size: "+itemBank.getTotalItem());
		System.out.println("[Constraint] Difficulty Target: "+ constr.getDf_target());
		System.out.println("Duplicate Item: "+constr.getDuplicateItem());
		System.out.println("BetaA: "+betaA+" , BetaB: "+betaB);
		
		/* Append txt */
		try {
			writer = new FileWriter(tmpFile,true);
			// Append mode keeps earlier markers; the platform line separator puts each marker on
			// its own line.
			writer.append(System.getProperty("line.separator")+"2");
			writer.flush();
			writer.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		System.out.println("Step A Done!");
		
		/* Sleep for 3 Sec */
		TimeUnit.SECONDS.sleep(3);

		/* Append txt */
		try {
			writer = new FileWriter(tmpFile,true);
			writer.append(System.getProperty("line.separator")+"3");
			writer.flush();
			writer.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		System.out.println("Step B Done!");
		
		/* Sleep for 3 Sec */
		TimeUnit.SECONDS.sleep(3);
		
		/* Append txt */
		try {
			writer = new FileWriter(tmpFile,true);
			writer.append(System.getProperty("line.separator")+"4");
			writer.flush();
			writer.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		System.out.println("Job Finish");
	}
}
