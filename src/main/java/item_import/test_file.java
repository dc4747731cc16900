/*
 * Parses a subject id, a topic id and a file path from the arguments, opens the file as UTF-8 to
 * check that it can be read, and prints the three values. A file that cannot be opened gives a
 * printed stack trace instead; non-integer ids throw.
 */
package item_import;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

public class test_file {
	public static void main(String[] args){
		int subject_id = Integer.parseInt(args[0]);
		int topic_id = Integer.parseInt(args[1]);
		String filePath = args[2];
		
		BufferedReader br = null;
		
		try {
			br = new BufferedReader(new InputStreamReader(new FileInputStream(filePath), "UTF-8"));
			
			System.out.println( "Got file! s_id:" + subject_id +" t_id:" + topic_id +" file:" +filePath);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		

	}

}
