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
		BufferedReader br;

		try {
			br = new BufferedReader(new FileReader(file));
			String line;
			Iterator<Item> iter = itemList.iterator();
			
			// Line k goes to the k-th item. Extra lines make iter.next() throw
			// NoSuchElementException, which is not caught here.
			while ((line = br.readLine()) != null) {
 				Item i = iter.next();
				i.setText(line);
			}
			br.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
