/*
 * Prints a fixed greeting line to standard output.
 */
package item_import;

public class helloWorld {
	public static void main(String[] args){
		System.out.println("Hello World");
	}

}
