package mivitia;

import java.text.BreakIterator;
import java.util.ArrayList;
import java.util.Locale;

public class SplitThai {
	
	/**
	 * Splits a text into its words with the JDK's Thai word breaker; blanks and punctuation are
	 * dropped. A null text gives no words.
	 */
	public static ArrayList<String> getSplitText(String text) {
		
		ArrayList<String> words = new ArrayList<String>();
		if (text == null)
			return words;
		
		BreakIterator iter = BreakIterator.getWordInstance(new Locale("th"));
		iter.setText(text);
		int start = iter.first();
		for (int end = iter.next(); end != BreakIterator.DONE; start = end, end = iter.next()) {
			String word = text.substring(start, end);
			if (word.codePoints().anyMatch(Character::isLetterOrDigit))
				words.add(word);
		}
		return words;
	}
}
