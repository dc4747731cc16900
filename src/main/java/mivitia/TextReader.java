package mivitia;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

public class TextReader {
	
	public static void addTextToItem(ArrayList<Item> itemList, String filename) {
		
		File file = new File(filename);

		try (BufferedReader br = new BufferedReader(new FileReader(file))) {
			String line;
			Iterator<Item> iter = itemList.iterator();
			
			// Line k goes to the k-th item. Lines beyond the last item are not read.
			while (iter.hasNext() && (line = br.readLine()) != null) {
 				Item i = iter.next();
				i.setText(line);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
