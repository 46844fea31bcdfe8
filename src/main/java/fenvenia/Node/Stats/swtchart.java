/*
 * Declares a class whose main method returns at once, doing nothing.
 */
package fenvenia.Node.Stats;

public class swtchart {

    public static void main(String[] args) {
    }
}
