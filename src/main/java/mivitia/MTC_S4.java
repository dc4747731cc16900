package mivitia;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Random;

/**
 * Constructor : MTC_S4(limit, itemBank, constr)
 * limit: integer, itemBank: a list of item, constr: Constraint object
 */
public class MTC_S4 {

    private ArrayList<TestForm> resultA;
    private ArrayList<TestForm> resultB;
    private ArrayList<Item> allItem;
    private Constraint constr;

    private final int totalItem;
    private final int totalForm;
    private final int dupItem;
    private final int LOOP_LIMIT;
    private int testID;

    public MTC_S4(int limit, ItemBank itemBank, Constraint constr) {
        this.constr = constr;
        this.totalItem = constr.getTotalItem();
        this.totalForm = constr.getTotalForm();
        this.dupItem = constr.getDuplicateItem();
        this.LOOP_LIMIT = limit;
        this.allItem = itemBank.getAllItem();
        this.testID = 0;
        // The prototypes are built in the constructor, so every new instance draws a fresh random
        // pool.
        this.resultA = initProto();
        this.resultB = new ArrayList<>();
    }

    /**
     * Assign a number for test form ID
     * @return a test form ID (integer)
     */
    public int runTestID() {
        // Pre-increment, so the first ID is 1 and IDs are unique within one instance.
        return ++testID;
    }

    /**
     * Check whether there is any item ID duplication between two test forms
     * @param testSet a result test set (must have size = totalForm)
     * @return true if there is at least one pair of items are duplicated
     */
    public boolean isDupItemIDbtwTest(ArrayList<TestForm> testSet){
        
        boolean isDup = false;
        // The set is shared across forms, so repeats inside one form are reported too.
        HashSet<Integer> hs = new HashSet<>();
        //Store all items' ID from all test forms to a hashset
        for (TestForm t : testSet) {
            System.out.println("Check Duplicate Error Test ID: " +t.getIdForm());
            System.out.print("DupItem ID: ");
            boolean isPrint = false;
            for (Item i : t.getItemList()) {
                if (!hs.add(i.getID())) {
                    isDup = true;
                    isPrint = true;
                    System.out.print(i.getID() + " ");
                }
            }
            // isPrint is per form, so a form without a repeat prints "none".
            if (!isPrint) System.out.println("none");
            else System.out.println();
            
        }                
        return isDup;        
    }
    
    /**
     * Check whether any two test forms have the same fitting error
     * @param testSet a result test set (must have size = totalForm)
     * @return true if at least two test forms share a fitting error
     */    
    public boolean isDupItemIDbyFitErr(ArrayList<TestForm> testSet){

        boolean isDup = false;
        HashSet<Double> hs = new HashSet<>();
        System.out.println("Check Duplicate Fitting Error Test ID: ");
        System.out.print("DupTest ID: ");
        for (TestForm t : testSet) {            
            // Double equality is exact: errors must match bit for bit, NaN matches NaN, and 0.0
            // does not match -0.0.
            if (!hs.add(t.getFitErr())) {
                isDup = true;
                System.out.print(t.getIdForm() + " ");
            }            
        }        
       if (!isDup) System.out.println("none");
       else System.out.println();
       
        return isDup;                
    }    
    
    /**
     * Check whether there is any test form ID duplication
     * @param test a list of test form
     * @return true if exists two test forms with same ID
     */
    public boolean isDupTestID(ArrayList<TestForm> test){        
        boolean isDup = false;
        HashSet<Integer> hs = new HashSet<>();
        System.out.print("Duplicate Error Test ID: ");
        for (TestForm t : test) {
            
            if (!hs.add(t.getIdForm())) {
                System.out.print(t.getIdForm() + " ");
                isDup = true;
            }
        }
        if (!isDup) System.out.println("none");
        else System.out.println();
        return isDup;        
    }

    /**
     * Check whether any test form contains the same item more than once
     * @param test a list of test form
     * @return true if exists a test form with a duplicated item
     */
    public boolean isDupInTest(ArrayList<TestForm> test) {
        boolean isDup = false;
        HashSet<Item> hs = new HashSet<>();
        System.out.print("Duplicate Error ID: ");
        for (TestForm t : test) {
            for (Item i : t.getItemList()) {
                if (!hs.add(i)) {
                    System.out.print(t.getIdForm() + " ");                    
                    isDup = true;
                }
            }
            // Clearing per form limits the check to repeats within one form.
            hs.clear();
        }
        if (!isDup) System.out.println("none");
        else System.out.println();
        return isDup;
    }

    /**
     * Creating a list of test forms (prototype) for step A of MTC_S algorithm
     * @return a list of test form prototype, which has totalForm^2 of size
     */
    private ArrayList<TestForm> initProto(){
        
        ArrayList<TestForm> protoSet = new ArrayList<>();
        
        // Randomizer
        Random rd = new Random();
        // The pool holds totalForm squared prototypes, for example 25 forms when totalForm = 5.
        int initSet = (totalForm * totalForm);
        
        for (int r = 0; r < initSet; r++) {
            /// 1 Test Form
            ArrayList<Item> itemList = new ArrayList<>();            
            HashSet<Integer> hs = new HashSet<>();
            /// Initial Solution
            for (int i = 0; i < totalItem; i++) {
                // Draws with retry: a repeated index undoes the step through --i, so each form
                // gets totalItem distinct items. The bank must hold at least totalItem items,
                // otherwise this loop never ends.
                int index = rd.nextInt(allItem.size());
                if (!hs.add(index)) {
                    --i;
                } else {
                    itemList.add(allItem.get(index));
                }
            }
            /// Initial Test
            TestForm initTest = new TestForm(runTestID());
            initTest.setItemList(itemList);
            // Scores the form against the information target so it can be sorted by fit error.
            initTest.calcAll(constr.getInfoConstr());
            /// Add to a list of test forms
            protoSet.add(initTest);
        }
        // stepA starts from index 0, the lowest fit error.
        sortByFitErr(protoSet);
        return protoSet;
    }

    private void sortByFitErr(ArrayList<TestForm> result){
        // Sorts ascending by fit error, so index 0 holds the form with the lowest error. stepA
        // relies on this.
        Collections.sort(result, new Comparator<TestForm>() {
            @Override
            public int compare(TestForm t1, TestForm t2) {
                return Double.compare(t1.getFitErr(), t2.getFitErr());
            }

        });
    }
    
    private TestForm optimizeTestForm(TestForm test){
        
        test.calcAll(constr.getInfoConstr());

        // Random prob
        Random rd = new Random();
        // Number of items to discard and rebuild
        int nDisItem = totalItem / 2;
        
        // Each round removes at most one item, so the arrays are rebuilt for the shorter list.
        for (int di = 0; di < nDisItem; di++) {
            /// DeltaItem is array which store deleted test fitErr element by element
            double[] deltaItem = new double[test.getItemList().size()];
            /// ProbItem is array which store probability of each test item element
            double[] probItem = new double[test.getItemList().size()];
            double sumOfDeltaItem = 0;

            /// Calculation number of the bad item
            for (int item = 0; item < test.getItemList().size(); item++) {
                /// Temporary store test element
                Item tmp = test.getItemList().get(item);
                /// Remove a test element
                test.getItemList().remove(item);                
                /// Calculation
                test.calcAll(constr.getInfoConstr());
                /// Store the inverse of a deleted test fitting error
                deltaItem[item] = 1 / test.getFitErr();                            
                sumOfDeltaItem += deltaItem[item];
                /// Add a test element to test form
                test.getItemList().add(item, tmp);
            }
            for (int i = 0; i < deltaItem.length; i++) {
                // Each item's chance of removal is proportional to the inverse fit error of the
                // form without it, so the item the form misses least goes first. Errors of 0.5, 1
                // and 2 give chances of about 0.57, 0.29 and 0.14.
                probItem[i] = deltaItem[i] / sumOfDeltaItem;
                // This writes onto the Item object itself, which is shared with allItem and with
                // every other form holding it.
                test.getItemList().get(i).setProbItem(probItem[i]);
            }
            // Remove bad Item from test form
            double seed = rd.nextDouble();
            double hit = 0;

            for (int i = 0; i < probItem.length; i++) {
                hit += probItem[i];
                // Roulette pick: with the example above and a seed of 0.7, the running total
                // passes 0.57 and then 0.86, so index 1 is removed. If rounding keeps the total
                // below the seed, or a fit error of 0 makes the chances NaN, no item is removed in
                // this round.
                if (seed <= hit) {
                    test.getItemList().remove(i);                    
                    break;
                }
            }
        }
        // Adds back nDisItem items, the same count the loop above tries to remove.
        return rebuildTestForm(test, nDisItem);
    }

    private TestForm rebuildTestForm(TestForm newTest, int nDisItem){
        
        // Works on a copy so the shared bank keeps every item.
        ArrayList<Item> tmpBank = new ArrayList<>(allItem);
        ///  Exclude the items already in the Test Form from the bank
        for (Item newItem : newTest.getItemList()) {
            for (Item tmpItem : tmpBank) {                
                // Items are matched by ID. Removing from tmpBank inside this loop only works
                // because the loop breaks right after.
                if (tmpItem.getID() == newItem.getID()) {
                    tmpBank.remove(tmpItem);
                    break;
                }
            }
        }
        ///  Add a found Item back to Test Form
        for (int i = 0; i < nDisItem; i++) {
            double sumOfAllProbItem = 0;            
            double[] allProbItem = new double[tmpBank.size()];
            
            for (int item = 0; item < tmpBank.size(); item++) {
                newTest.getItemList().add(tmpBank.get(item));
                newTest.calcAll(constr.getInfoConstr());                                                
                // Each candidate scores the inverse of the fit error with it added, so a lower
                // error gives a higher chance. Errors of 0.5, 1 and 2 score 2, 1 and 0.5, which
                // normalize to about 0.57, 0.29 and 0.14.
                allProbItem[item] = (1 / newTest.getFitErr());
                sumOfAllProbItem += allProbItem[item];                
                // The trial item is taken off the end and the form is rescored, so the next
                // candidate is tried against the unchanged form.
                newTest.getItemList().remove(newTest.getItemList().size() - 1);
                newTest.calcAll(constr.getInfoConstr());
            }
            
            for (int pItem = 0; pItem < allProbItem.length; pItem++) {
                allProbItem[pItem] /= sumOfAllProbItem;
            }
            
            Random rd = new Random();
            double pSeed = rd.nextDouble();
            double hit = 0;            
            
            for (int pItem = 0; pItem < tmpBank.size(); pItem++) {
                hit += allProbItem[pItem];
                if (pSeed <= hit) {
                    newTest.getItemList().add(tmpBank.get(pItem));                    
                    // Removing the chosen item keeps it from being picked again in a later round.
                    tmpBank.remove(pItem);       
                    break;
                }
            }
        }
        // Final rescore so the stored fit error matches the final item list.
        newTest.calcAll(constr.getInfoConstr());
        return newTest;
    }
    
    /**
     * Perform step A of MTC_S algorithm
     * A list of test form must have totalForm^2 of size
     */
    public void stepA() {
        
        TestForm evalTest;

        for (int cl = 0; cl < LOOP_LIMIT; cl++) {
            evalTest = new TestForm(runTestID());
            // Copies the best form's list, so the optimization below leaves the form at index 0
            // unchanged.
            evalTest.setItemList(new ArrayList<>(resultA.get(0).getItemList()));
            // resultA only grows: after the loop it holds totalForm^2 + LOOP_LIMIT forms,
            // re-sorted after each addition.
            resultA.add(optimizeTestForm(evalTest));
            sortByFitErr(resultA);
        }
    }

    /**
     * Calculate standard deviation of A list of test forms
     * @param testList a list of test forms
     * @return value of standard deviation
     */
    public double calcSD(ArrayList<TestForm> testList){
        double sum = 0, sumX = 0, x = 0, n = testList.size();            
        for (TestForm i : testList) 
            sum += i.getFitErr();  
            
        double avgX = (sum / n);
        for (TestForm i : testList) {
            x = i.getFitErr();
            sumX += Math.pow((x - avgX), 2);
        }

        // Sample standard deviation with divisor n - 1. One form or an empty list gives NaN.
        double sdTestList = Math.sqrt((1 / (n - 1)) * sumX);
        return sdTestList;
    }

    /**
     * Perform step B of MTC_S algorithm
     */
    public void stepB() {
        // Needs stepA to have run, so that resultA holds the sorted pool.
        resultB = StepBPool.BeeAlgorithm_S(resultA, totalForm, dupItem);
    }

    /**
     * Print out the difficulty level of each test form as a result of step A
     */
    public void printResultA() {
        System.out.println("Total of resultA");
        for (TestForm resA : resultA) {
            System.out.println(resA.getDL());
        }
        System.out.println("Total of resultA: " + resultA.size());
    }

    /**
     * Print out all available fields of a list of test forms stored in resultA list
     */
    public void printAllResultA() {
        System.out.println();
        for (TestForm resA : resultA) {
            System.out.println("ID:" + resA.getIdForm() + " bAvg:" + resA.getDL() + " FitErr:" + resA.fitErr + " size: " + resA.getItemList().size());
            for (Item ele : resA.getItemList()) {
                System.out.println(" - " + ele.getID() + " " + ele.getDL());
            }
            System.out.println();
        }
        System.out.println("Total of resultA: " + resultA.size());
    }

    /**
     * Print out all available fields of a list of test forms stored in resultA list
     * @param n a number of elements (top) to be printed
     */
    public void printTopNResultA(int n) {
        System.out.println("Total of resultA of target(sumOfInf):" + constr.getSumOfInfoConstr());
        System.out.println();
        int i=0;
        for (TestForm resA : resultA) {
            if (i == n) break;
            System.out.println("ID:" + resA.getIdForm() + " bAvg:" + resA.getDL() + " sumOfFitErr:" 
                    + resA.getSumOfInfData() + " FitErr:" + resA.fitErr + " size: " + resA.getItemList().size());
            for (Item ele : resA.getItemList()) {
                System.out.println(" - " + ele.getID() + " " + ele.getDL() + " " + ele.getSumOfInf());
            }
            ++i;
            System.out.println();
        }
        System.out.println("Total of resultA: " + resultA.size());
    }

    /**
     * Print out all available fields of a list of test forms stored in resultB list
     * @param n a number of elements (top) to be printed
     */    
    public void printTopNResultB(int n) {
        // resultB starts as an empty list and is never null, so an empty list means stepB has
        // produced no forms.
        if (!resultB.isEmpty()) {
            
            double fitErr = 0;            
            double[] resBInfoAvg = {0,0,0,0,0};                    
            
            for (TestForm test : resultB) {                    
                double[] avgInfo = InformationFunc.buildInfTest(test.getItemList());
                for (int i = 0; i < 5; i++) {
                    resBInfoAvg[i] += avgInfo[i];
                }
            }
            
            for (int i = 0; i < 5; i++) {
                // Divides by totalForm rather than the list size, so the average is correct only
                // when resultB holds exactly totalForm forms.
                resBInfoAvg[i] /= totalForm;                
                // Fitting error of the whole set. For a target of {3,3,3,3,3} and an average of
                // {2,3,4,3,3}, it is 1+0+1+0+0 = 2.
                fitErr += Math.abs(constr.getInfoConstr()[i] - resBInfoAvg[i]);
            }                        
            System.out.println("Total of resultB of target(sumOfInf): " + constr.getSumOfInfoConstr());
            System.out.println("Fitting Error: " + fitErr);            
            System.out.println();
            int i=0;
            for (TestForm resB : resultB) {
                if (i == n) break;
                System.out.println("ID:" + resB.getIdForm() + " bAvg:" + resB.getDL() + " sumOfFitErr:" 
                    + resB.getSumOfInfData() + " FitErr:" + resB.fitErr + " size: " + resB.getItemList().size());            
                for (Item ele : resB.getItemList()) {
                    System.out.println(" - " + ele.getID() + " " + ele.getDL() + " " + ele.getSumOfInf());                    
                }
                ++i;
                System.out.println();
            }
            System.out.println("Total of resultB: " + resultB.size());
        } else {
            System.out.println("Total of resultB: none");
        }
    }

    /**
     * @return the resultA
     */
    public ArrayList<TestForm> getResultA() {
        return resultA;
    }

    /**
     * @return the resultB
     */
    public ArrayList<TestForm> getResultB() {
        return resultB;
    }
    
}
