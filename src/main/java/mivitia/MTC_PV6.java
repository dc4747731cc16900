package mivitia;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Runs the two steps of the MTC_P algorithm: stepA fills resultA with candidate forms, and stepB
 * picks totalForm of them into resultB. stepA must run before stepB.
 */
public class MTC_PV6 {

    private ArrayList<TestForm> resultA;
    private ResultTestSet resultB;
    private ArrayList<Item> allItem;
    private ItemBank itembank;
    private Constraint constr;

    private final int totalItem;
    private final int totalForm;
    private final int dupItem;
    private final int LOOP_LIMIT;
    private int testID;
    
    private final int bees;
    private boolean isSuccess;

    public MTC_PV6(int limit, int bee, ItemBank itemBank, Constraint constr) {
        this.constr = constr;
        this.totalItem = constr.getTotalItem();
        this.totalForm = constr.getTotalForm();
        this.dupItem = constr.getDuplicateItem();
        this.LOOP_LIMIT = limit;
        this.bees = bee;
        this.itembank = itemBank;
        this.allItem = itemBank.getAllItem();
        this.testID = 0;
        this.resultB = null;
        this.isSuccess = false;
    }
    
    /**
     * Check whether there is any item ID duplication between two test forms
     * @param testSet a result test set (must have size = totalForm)
     * @return true if there is at least one pair of items are duplicated
     */    
    public boolean isDupItemIDbtwTest(ArrayList<TestForm> testSet){

        boolean isDup = false;
        // The set is shared across all forms, so a repeat inside one form counts the same as a
        // repeat between forms.
        HashSet<Integer> hs = new HashSet<>();
        System.out.println("Check Duplicate Error Test ID btw Test");
        for (TestForm t : testSet) {
            int nDup = 0;
            boolean isPrint = false;            
            for (Item i : t.getItemList()) {                
                if (!hs.add(i.getID())) {
                    isDup = true;
                    if (!isPrint) {
                        System.out.println("Error Test ID: " + t.getIdForm());                                            
                        System.out.print("DupItem ID: ");
                    }
                    isPrint = true;
                    nDup++;
                    System.out.print(i.getID() + " ");
                }
            }
            // Only a form with a repeat prints its nDup line.
            if (isPrint) 
                System.out.println("nDup="+ nDup);                
        }
        
        return isDup;                
    }  
    
    
    /**
     * Check whether a test form adds no new item to the items of the preceding test forms
     * @param testSet a result test set (must have size = totalForm)
     * @return true if at least one test form has only items already seen
     */    
    public boolean isDupItemIDbyFitErr(ArrayList<TestForm> testSet){

        boolean isDup = false;
        HashSet<Item> hs = new HashSet<>();
        System.out.println("Check Duplicate Fitting Error Test ID: ");
        System.out.print("DupTest ID: ");
        for (TestForm t : testSet) {            
            // addAll returns false only when every item of this form is already in the set. A form
            // that shares some items but adds one new item is therefore not reported. The set is
            // never cleared, so each form is checked against all forms before it, using Item
            // equality.
            if (!hs.addAll(t.getItemList())) {
                isDup = true;
                System.out.print(t.getIdForm() + " ");
            }            
        }        
       if (!isDup) System.out.println("none");
       else System.out.println();
       
        return isDup;                
    }     
    
    /**
     * Check whether any two test forms have the same item list
     * @param testSet a result test set (must have size = totalForm)
     * @return true if at least two test forms have equal item lists
     */
    public boolean isDupItemListbtwTest(ArrayList<TestForm> testSet){
        boolean isDup = false;        
        HashSet<ArrayList<Item>> hs = new HashSet<>();
        int totalDup = 0;
        System.out.println("Check Duplicate Error Test ID btw Test");
        for (TestForm t : testSet) {
            // ArrayList equality needs the same items in the same order, so forms holding the same
            // items in a different order are not reported. A list must not change while it is in
            // the set, because its hash depends on its contents.
            if (!hs.add(t.getItemList())) {
                isDup = true;
                ++totalDup;
                System.out.println("Error Test ID: " + t.getIdForm());
            }             
        }
        System.out.println("Total Dup: " + totalDup);        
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
    public boolean isDup(ArrayList<TestForm> test) {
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
            // Clearing per form limits the check to repeats inside one form. A form ID is printed
            // once per repeated item.
            hs.clear();
        }
        if (!isDup) System.out.println("none");
        else System.out.println();
        return isDup;
    }

    /**
     * Running StepA of MTC_P algorithm
     * A list of test form must have totalForm^2 of size
     * @param opt P for Parallel, S for Serial
     */    
    public void stepA(char opt, int beta){
        // Any other opt leaves resultA as it was, which is null before the first call with P or S.
        switch(opt){            
            case 'P':                
                resultA = StepAPool_v3.beeAlgorithm_P(itembank, constr, LOOP_LIMIT, bees, beta);
                break;
            case 'S':
                resultA = StepAPool_v3.beeAlgorithm_S(itembank, constr, LOOP_LIMIT, beta);
                break;
        }
    }    

    /**
     * Running StepB of MTC_P algorithm
     * @param opt H for Homogeneous, P for Parallel, S for Serial
     * @return true if the result test set has totalForm test forms
     * @throws java.lang.InterruptedException
     */    
    public boolean stepB(char opt, int beta) throws InterruptedException{        
        
        switch(opt){
            case 'H':
                resultB = StepBPool_v2.BeeAlgorithm_P2(resultA, totalForm, dupItem, bees, beta);
                break;
            case 'P':
                resultB = StepBPool_v3.BeeAlgorithm_P2(resultA, totalForm, dupItem, bees, beta);
                break;
            case 'S':
                resultB = StepBPool_v3.BeeAlgorithm_S(resultA, totalForm, dupItem, beta);
                break;
        }
        
        // An opt other than H, P or S leaves resultB unchanged, so on a first call it is still
        // null and this line throws.
        isSuccess = (resultB.getTestSet().size() == totalForm); 
        resultB.setSuccess(isSuccess);
        return isSuccess;        
    }
    
    public double calcSD(ArrayList<TestForm> testList){
        double sum = 0, sumX = 0, x = 0, n = testList.size();            
        for (TestForm i : testList) 
            sum += i.getFitErr();  
            
        double avgX = (sum / n);
        for (TestForm i : testList) {
            x = i.getFitErr();
            sumX += Math.pow((x - avgX), 2);
        }

        // Sample standard deviation with divisor n - 1. For fit errors 1, 2 and 3 the mean is 2,
        // the squared deviations sum to 2, and the result is sqrt(2 / 2) = 1. A single form gives
        // NaN (0 times infinity), and an empty list gives NaN from the mean.
        double sdTestList = Math.sqrt((1 / (n - 1)) * sumX);
        return sdTestList;
    }
    
    public double calcSD_SADs(ArrayList<TestForm> testList){
        
        double sum = 0, sumX = 0, x = 0, n = testList.size();                    
        // Every form is measured against the first one, so the first form always contributes a
        // distance of 0. An empty list throws here.
        TestForm initTest = testList.get(0);
        double[] delta = new double[testList.size()];

        for (TestForm test :testList) {
            double SADs = 0;
            double[] initInfo = initTest.getInfData();
            double[] testAInfo = test.getInfData();
            
            // Sum of absolute differences over the first five information values only. For
            // example, {1,2,3,4,5} against {1,3,3,2,5} gives 0+1+0+2+0 = 3. Both arrays need at
            // least five entries.
            for (int i = 0; i < 5; i++) {
                SADs += Math.abs(initInfo[i] - testAInfo[i]);
            }
            sum += SADs; 
            // indexOf returns the first matching position, so each form should appear only once in
            // the list for every slot of delta to be filled.
            delta[testList.indexOf(test)] = SADs;
        }
            
        double avgX = (sum / n);
        for (double i : delta) {
            x = i;
            sumX += Math.pow((x - avgX), 2);
        }

        double sdTestList = Math.sqrt((1 / (n - 1)) * sumX);
        return sdTestList;
    }
        
    public void printResultA() {
        System.out.println("Total of resultA");
        for (TestForm resA : resultA) {
            System.out.println(resA.getDL());
        }
        System.out.println("Total of resultA: " + resultA.size());
    }

    public void printAllResultA() {
        System.out.println("Total of resultA of target:" + constr.getSumOfInfoConstr());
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

    public void printTopNResultA(int n) {
        System.out.println("Total of resultA of target(sumOfInf):" + constr.getSumOfInfoConstr());
        // Needs a non-empty resultA, since calcSD_SADs reads its first form.
        System.out.println("SD: " + calcSD_SADs(resultA));        
        System.out.println();
        int i=0;
        for (TestForm resA : resultA) {
            // An n of 0 prints no form. A negative n never matches, so every form is printed.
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
    
    public void printTopNResultB(int n) {
        // resultB is null until stepB has run.
        if (resultB != null) {
                        
            System.out.println("Total of resultB of target(sumOfInf): " + constr.getSumOfInfoConstr());
            System.out.println("Average of SADs: " + resultB.getSADsAvg());
            System.out.println("SD of SADs: " + resultB.getSD());            
            System.out.println("isSuccess: " + isSuccess);
            System.out.println();
            int i=0;
            for (TestForm resB : resultB.getTestSet()) {
                if (i == n) break;
                System.out.println("ID:" + resB.getIdForm() + " bAvg:" + resB.getDL() + " sumOfFitErr:" 
                    + resB.getSumOfInfData() + " FitErr:" + resB.fitErr + " size: " + resB.getItemList().size());            
                for (Item ele : resB.getItemList()) {
                    System.out.println(" - " + ele.getID() + " " + ele.getDL() + " " + ele.getSumOfInf());                    
                }
                ++i;
                System.out.println();
            }
            System.out.println("Total of resultB: " + resultB.getTestSet().size());
        } else {
            System.out.println("Total of resultB: none");
        }
    }

    /**
     * @return the resultA
     */
    public ArrayList<TestForm> getResultA() {
        // Returns the stored list itself, so changes made by the caller show up in this object.
        return resultA;
    }

    /**
     * @return the resultB
     */
    public ResultTestSet getResultB() {
        return resultB;
    }
    
}
