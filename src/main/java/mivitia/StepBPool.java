/*
 * Builds sets of test forms from a candidate list by weighted random picks, capping how many items
 * a new form may share with the forms already chosen, and ranks finished sets by how spread out
 * their values are. The distance between two forms is their SAD: the sum of absolute differences
 * over the first five values of getInfData. BeeAlgorithm_SP, BeeAlgorithm_S and BeeAlgorithm_S2
 * draw a first form with weight 1/fit error, then add forms with weight 1/SAD from that first
 * form. BeeAlgorithm_P seeds a pool with BeeAlgorithm_SP, refines it in parallel for 200 rounds
 * through optimizeResultB_v2 and keeps the lowest-SD sets. DynamicAlgorithmOld_P must assign the
 * static fields before its tasks run constructTestSet, which reads them. The static dupItem is
 * overwritten by each builder that sets it, so overlapping calls share one limit.
 */
package mivitia;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.TreeSet;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class StepBPool {
	
	/**
	 * Candidate forms that DynamicAlgorithmOld_P stores for constructTestSet to scan.
	 */
	private static ArrayList<TestForm> resultA;
	
	/**
	 * List that DynamicAlgorithmOld_P replaces on each call, fills with the winning set and
	 * returns.
	 */
	private static ArrayList<TestForm> resultB;
	
	/**
	 * Number of forms a set built by constructTestSet must reach.
	 */
	private static int totalForm;
	
	/**
	 * Limit on shared items. It is read by constructTestSet, optimizeResultB and the
	 * BeeAlgorithm_S* builders, and is written by the builders before use.
	 */
	private static int dupItem;
	
	/**
	 * Sample standard deviation of fit errors, dividing by n-1. DynamicAlgorithmOld_P uses it to
	 * rank candidate sets.
	 */
	private static double calcSD(ArrayList<TestForm> testList){
		double sum = 0.0;
		double sumX = 0.0;
		double x = 0.0;
		// n is a double, so 1/(n-1) below is floating division. As an int it would be 0 for any n
		// above 2.
		double n = testList.size();
		
		for(TestForm i:testList){
			sum += i.getFitErr();
		}
		double avgX = sum/n;
		for(TestForm i:testList){
			x = i.getFitErr();
			sumX += Math.pow((x - avgX), 2.0);
		}
		
		double sdTestList = Math.sqrt( 1 / (n-1) * sumX);
		
		return sdTestList;
	}
	
	/**
	 * Measures the SAD of every form from the list's first form, which contributes 0, and returns
	 * the sample standard deviation of those distances. optimizeResultB uses it to weight
	 * removals.
	 */
	public static double calcSD_SADs(ArrayList<TestForm> testList){
		double sum = 0.0;
		double sumX = 0.0;
		double x = 0.0;
		double n = testList.size();
        TestForm initTest = testList.get(0);
        double[] delta = new double[testList.size()];
		
		for(TestForm test:testList){
			double SADs = 0.0 ;
			double[] initInfo = initTest.getInfData();
			double[] testAInfo = test.getInfData();
			// Only the first five info values count, so getInfData must hold at least five
			// entries.
			for(int i=0; i<5; i++){
				SADs += Math.abs(initInfo[i] - testAInfo[i]);
			}
			sum += SADs;
			delta[testList.indexOf(test)] = SADs;
		}
		double avgX = sum/n;
		for(double sads:delta){
			x = sads;
			sumX += Math.pow((x - avgX), 2.0);
		}
		
		double sdTestList = Math.sqrt( 1 / (n-1) * sumX);
		
		return sdTestList;
	}
	
    /**
     * Sorts ascending, so the lowest fit error comes first.
     */
    private static void sortByFitErr(ArrayList<TestForm> result){
		
		Collections.sort(result, new Comparator<TestForm>() {
			@Override
			public int compare(TestForm t1, TestForm t2) {
				return Double.compare(t1.getFitErr(), t2.getFitErr());
			}
		});
	}
    
    /**
     * Sorts ascending by getSD, so index 0 holds the set with the smallest SD.
     */
    private static void sortBySDSADs(ArrayList<ResultTestSet> result){
		
		Collections.sort(result, new Comparator<ResultTestSet>() {
			@Override
			public int compare(ResultTestSet r1, ResultTestSet r2) {
				return Double.compare(r1.getSD(), r2.getSD());
			}
		});
	}
    
    /**
     * Seeds the pool with one BeeAlgorithm_SP set per processor. Each of 200 rounds picks pool
     * members by 1/SD, refines each in parallel with optimizeResultB_v2, merges the results and
     * keeps the lowest-SD ones. Returns the first successful set in SD order, or the lowest-SD set
     * if none succeeded.
     */
    public static ResultTestSet BeeAlgorithm_P(ArrayList<TestForm> resultA, final int total, final int conDupItem){
    	
    	ArrayList<ResultTestSet> resultPool = new ArrayList<ResultTestSet>();
    	// Holds only the current best SD for the progress line.
    	double prevMinSD = 100;
    	// The processor count sets the number of seeds, the sets kept after each round, the picks
    	// per round and the threads.
    	int THREADPOOL_SIZE = Runtime.getRuntime().availableProcessors();
    	
    	// Seeding runs sequentially, before any executor exists.
    	for(int i=0; i<THREADPOOL_SIZE; i++){
    		ResultTestSet res = BeeAlgorithm_SP(resultA, total, conDupItem);
    		resultPool.add(res);
    	}
    	
    	for(int round=0;round<200;round++){
    		
    		ArrayList<ResultTestSet> initSetToBee = new ArrayList<ResultTestSet>();
        	
    		// Each pick is an independent draw, so one pool member can be chosen several times in
    		// a round.
    		for(int i=0; i<THREADPOOL_SIZE; i++){
    			double probResSD[] = new double[resultPool.size()];
            	int pi = 0;
            	double pSeed = 0;
            	double sumOfProb = 0;
            	double probHit = 0;
            	
            	Random rd = new Random();
            	pSeed = rd.nextDouble();
            	
    			// Weight is 1/SD. For example, SDs of 1 and 3 give weights 1 and 1/3, so the
    			// probabilities are 0.75 and 0.25.
    			for(ResultTestSet res:resultPool){
    				sumOfProb += (1/res.getSD());
    			}
    			pi = 0;
    			for(ResultTestSet res:resultPool){
    				probResSD[pi] = (1/res.getSD()) / sumOfProb;
    				pi++;
    			}
    			// Stays 0 if rounding leaves the running sum just below pSeed.
    			int initIndex = 0;
    			for(int p=0; p<probResSD.length; p++){
    				probHit += probResSD[p];
    				if(pSeed <= probHit){
    					initIndex = p;
    					break;
    				}
    			}
    			
    			ResultTestSet initRes = resultPool.get(initIndex);
    			initSetToBee.add(initRes);
    		}
    		
    		ArrayList<Future<ArrayList<ResultTestSet>>> resultBee = new ArrayList<Future<ArrayList<ResultTestSet>>>();
    		// A fresh executor is created each round and shut down once its results are collected.
    		ExecutorService exec = Executors.newFixedThreadPool(THREADPOOL_SIZE);
    		
    		for(final ResultTestSet initRes:initSetToBee){
    			resultBee.add(
    					exec.submit(new Callable<ArrayList<ResultTestSet>>() {
    	    				@Override
    	    				public ArrayList<ResultTestSet> call() throws Exception {
    	    					// The task reads this method's resultA parameter, not the static
    	    					// field.
    	    					return optimizeResultB_v2(resultA, initRes, conDupItem, total);
    	    				}
    	    			}));
    		}
    		
    		for(Future<ArrayList<ResultTestSet>> resBee:resultBee){
    			try {
    				// get blocks until the task ends. The second call returns the same completed
    				// result. A task that throws is printed and adds nothing to the pool.
    				if(resBee.get()!=null){
        				resultPool.addAll(resBee.get());
        			}
				} catch (InterruptedException e) {
					e.printStackTrace();
				} catch (ExecutionException e) {
					e.printStackTrace();
				}
    		}
    		exec.shutdown();
    		// The pool starts with THREADPOOL_SIZE sets and only grows during a round. Sorting and
    		// then clearing the tail brings it back to exactly the THREADPOOL_SIZE lowest-SD sets.
    		sortBySDSADs(resultPool);
    		if(resultPool.size()>THREADPOOL_SIZE){
    			resultPool.subList(THREADPOOL_SIZE, resultPool.size()).clear();
    		}
    		prevMinSD = resultPool.get(0).getSD();
    		System.out.println(round+" , SD:"+prevMinSD+" , resultPool size:"+resultPool.size()); 
    		
    	}
    	
    	sortBySDSADs(resultPool);
    	
    	// On the first pass this falls back to the lowest-SD set, then the loop replaces it with
    	// the first successful set in SD order.
    	ResultTestSet resultB = null;
    	for(ResultTestSet resPool:resultPool){
    		if(resultB == null)
    			resultB = resultPool.get(0);
    		if(resPool.isSuccess()){
    			resultB = resPool;
    			break;
    		}
    	}
    	
    	System.out.println("\n\nresultPool size: " +resultPool.size());
    	
		return resultB;
    	
    }

    /**
     * Produces up to totalTest alternative sets around initRes. Each new set starts from one of
     * initRes's forms and grows by draws whose weight multiplies a bias toward the current best
     * set's forms by a steep closeness term on SAD.
     */
    private static ArrayList<ResultTestSet> optimizeResultB_v2(ArrayList<TestForm> resultA, ResultTestSet initRes, int conDupItem, int totalTest){
    	
    	// The comparator defines equality, so a set whose SD equals one already stored is dropped.
    	TreeSet<ResultTestSet> resultTreeSet = new TreeSet<ResultTestSet>(new Comparator<ResultTestSet>() {
	    	@Override
	    	public int compare(ResultTestSet r1, ResultTestSet r2) {
	    		return Double.compare(r1.getSD(), r2.getSD());
	    	}
	    });
    		
    	resultTreeSet.add(initRes);
		
		// a is the exponent on the bias weight, b the exponent on closeness, and lambda the share
		// of bias given to forms in the best set.
		final double a = 1;
		final double lambda = 0.95;
		final double b = 10;
		Random rd = new Random();
		
		// The target number of sets reuses totalTest, the per-set form count. A new set that ties
		// an existing SD leaves the size unchanged, and the loop simply tries again.
		while(resultTreeSet.size()<totalTest){
			
			ResultTestSet newResult = null;
	        // Lowest-SD set collected so far. Its forms get the larger bias weight.
	        ResultTestSet exResult = resultTreeSet.first();
	        
	        ArrayList<TestForm> newTestList = new ArrayList<TestForm>();
	        ArrayList<TestForm> tmpResA = new ArrayList<TestForm>(resultA);
	        
	        double probResA[] = new double[initRes.getTestSet().size()];
	    	int resAIndex = 0;
	    	double pSeed = 0;
	    	double sumOfProb = 0;
	    	double probHit = 0;
	    	
	    	pSeed = rd.nextDouble();
	    	
			// The starting form is drawn from initRes's forms with weight 1/fit error.
			for(TestForm res:initRes.getTestSet()){
				sumOfProb += (1/res.getFitErr());
			}
			int pi = 0;
			for(TestForm res:initRes.getTestSet()){
				probResA[pi] = (1/res.getFitErr()) / sumOfProb;
				pi++;
			}
			int initIndex = 0;
			for(int i=0; i<probResA.length; i++){
				probHit += probResA[i];
				if(pSeed <= probHit){
					initIndex = i;
					break;
				}
			}
			
			TestForm initTest = initRes.getTestSet().get(initIndex);
			
	        newTestList.add(initTest);
	        // Removal uses equals, so the starting form cannot be drawn again for this set.
	        tmpResA.remove(initTest);
	        
		    HashSet<Item> checkDupTest = new HashSet<Item>();
		    checkDupTest.addAll(initTest.getItemList());
	        
	        // Runs until the set is full or the candidates run out.
	        for(int r=0;newTestList.size()<totalTest;r++){
	        	
	        	int remainResASize = tmpResA.size();
	        	double alphaProb[] = new double[remainResASize];
	        	
	        	resAIndex = 0;
	        	for(TestForm test:tmpResA){
	        		double rho=0;
	        		// For example, with lambda 0.95, totalTest 10 and 50 candidates left, a form
	        		// in the best set gets 0.95/10 = 0.095 and any other gets 0.05/40 = 0.00125, a
	        		// 76:1 ratio.
	        		if(remainResASize!=1){
	        			for(TestForm res:exResult.getTestSet()){
		        			if(test.equals(res)){
		        				rho = lambda / totalTest;
		        				break;
		        			}else
		        				rho = (1-lambda) / Math.max(1, remainResASize-totalTest);
		        		}
	        		}else{
	        			// A lone remaining candidate gets full weight.
	        			rho = 1;
	        		}
	        		alphaProb[resAIndex] = Math.pow(rho, a);
	        		resAIndex++;
	        	}
	        	
	        	double betaProb[] = new double[remainResASize];
		        // Distances are always measured from the starting form of the new set.
		        double[] initInfo = newTestList.get(0).getInfData();
		        double sumOfSadsBeta = 0;
		        
		        resAIndex = 0;
		        for(TestForm test:tmpResA){
		        	double SADs = 0.0 ;
		        	double[] itemInfo = test.getInfData();
		        	for(int info=0; info<5; info++){
		        		SADs += Math.abs(initInfo[info] - itemInfo[info]);
		        	}
		        	// With b = 10, a SAD of 1 outweighs a SAD of 2 by 1024:1, so the draw strongly
		        	// favours close forms.
		        	double sadsBeta = Math.pow(1/SADs, b);
		        	betaProb[resAIndex] = sadsBeta;
		        	sumOfSadsBeta += sadsBeta;
		        	resAIndex++;
		        }
		        
		        for(int i=0;i<betaProb.length;i++){
		        	betaProb[i] /= sumOfSadsBeta;
		        }
		        
		        double mergeProb[] = new double[remainResASize];
		        double sumOfMerge = 0;
		        for(int i=0;i<remainResASize;i++){
		        	// Multiplying the two terms and renormalising gives the final draw
		        	// probabilities.
		        	mergeProb[i] = alphaProb[i] * betaProb[i];
		        	sumOfMerge += mergeProb[i];
		        }
		        
		        for(int i=0;i<remainResASize;i++){
		        	mergeProb[i] /= sumOfMerge;
		        }
	        	
		        // Roulette draw. Index 0 is the fallback if rounding keeps hit below seed.
		        double seed = rd.nextDouble();
	            double hit =0;
	            int selectedIndex = 0;
	            for(int p=0; p<mergeProb.length; p++){
	            	hit += mergeProb[p];
	            	if(seed <= hit){
	            		selectedIndex = p;
	            		break;
	            	}        	
	            }
	            TestForm selectedTest = tmpResA.get(selectedIndex);
	        	
	            boolean isDup = false;
	            int nDup=0;
	            // Items are matched by Item equality in the HashSet. A form is rejected once it
	            // shares more than conDupItem items, so with conDupItem 1 one shared item is
	            // allowed and two are rejected.
	            for (Item item : selectedTest.getItemList()){
	            	if (checkDupTest.contains(item)){
		            	nDup++;
		            	if (nDup > conDupItem) {
							isDup = true;
		                    break;
		                }
		            }
		        }
		        if(!isDup){
		        	newTestList.add(selectedTest);
			        checkDupTest.addAll(selectedTest.getItemList());
		        }
		        // Accepted or not, the drawn form leaves the candidates, so each is tried at most
		        // once per set.
		        tmpResA.remove(selectedTest);
		        if(tmpResA.isEmpty())
				break;
	        }
	        newResult = new ResultTestSet(newTestList);
	        // Only a full set counts as a success. A partial set is still added.
	        newResult.setSuccess((newTestList.size()==totalTest));
	        resultTreeSet.add(newResult);
		}
		
		ArrayList<ResultTestSet> ares = new ArrayList<ResultTestSet>();
		ares.addAll(resultTreeSet);
		return ares;
    }
    
    /**
     * Alternative refinement: copy the current best set, drop disTest forms, then refill by 1/SAD
     * draws from the remaining candidates. Every draw records a new ResultTestSet until the sorted
     * set holds totalTest entries.
     */
    private static TreeSet<ResultTestSet> optimizeResultB(ArrayList<TestForm> resultA, ResultTestSet initRes, int conDupItem, double lambda, int totalTest){
    	
    	TreeSet<ResultTestSet> resultTreeSet = new TreeSet<ResultTestSet>(new Comparator<ResultTestSet>() {
		@Override
		public int compare(ResultTestSet r1, ResultTestSet r2) {
				return Double.compare(r1.getSD(), r2.getSD());
			}
		});
    		
		resultTreeSet.add(initRes);
		
		// For example, 10 forms with lambda 0.95 gives ceil(0.5) = 1 form dropped per attempt.
		int disTest = (int) Math.ceil(totalTest*(1-lambda));
		Random rd = new Random();
		
		while(resultTreeSet.size()<totalTest){
			
			ResultTestSet newResult = null;
	        ResultTestSet oldResult = resultTreeSet.first();
	        // Each attempt starts from the forms of the lowest-SD set.
	        ArrayList<TestForm> newTestList = new ArrayList<TestForm>(resultTreeSet.first().getTestSet());
	        ArrayList<TestForm> resA = new ArrayList<TestForm>(resultA);
	        
		    for(int i=0; i<disTest; i++){
	        	
	        	double newSD[] = new double[newTestList.size()];
		    	double probDis[] = new double[newTestList.size()];
		    	double pDisSeed = 0;
		    	double sumOfProbDis = 0;
		    	double probDisHit = 0;
		    	int disIndex = 0;
		    	
	        	// Each form's removal weight is the SD left after removing it. For example,
	        	// remaining SDs of 2 and 6 give removal probabilities 0.25 and 0.75.
	        	for(int dis=0; dis<newTestList.size(); dis++){
	    			ArrayList<TestForm> tmpTestList = new ArrayList<TestForm>(newTestList);
	    			tmpTestList.remove(dis);
	    			newSD[dis] = calcSD_SADs(tmpTestList);
	    		}
	        	
	        	for(double SDSADsTest:newSD){
	    			sumOfProbDis += SDSADsTest;
	    		}
	        	int pdis = 0;
	        	for(double SDSADsTest:newSD){
	    			probDis[pdis] = SDSADsTest / sumOfProbDis;
	    			pdis++;
	    		}
	        	
	        	pDisSeed = rd.nextDouble();
	        	
	        	for(int p=0; p<probDis.length; p++){
    				probDisHit += probDis[p];
    				if(pDisSeed <= probDisHit){
    					disIndex = p;
    					break;
    				}
    			}
	        	newTestList.remove(disIndex);
	        }
	        
	        // Candidates exclude every form still in the list.
	        resA.removeAll(newTestList);
	        
	        HashSet<Item> checkDupID = new HashSet<Item>();
	        
	        for(TestForm testB:newTestList){
				checkDupID.addAll(testB.getItemList());
			}
	        	        	
	    	// After the removals, the first form may differ from the best set's original first
	    	// form. Distances are measured from whichever form is first now.
	    	TestForm initTest = newTestList.get(0);
	        
	        while(newTestList.size()<totalTest){
	        	ArrayList<Double> deltaResA = new ArrayList<Double>();
	        	
	        	for(TestForm testA:resA){
	        		double SADs = 0.0 ;
					double[] initInfo = initTest.getInfData();
					double[] testAInfo = testA.getInfData();
					for(int i=0; i<5; i++){
						SADs += Math.abs(initInfo[i] - testAInfo[i]);
					}
					deltaResA.add(SADs);
	        	}
	        	
		        double probDeltaResA[] = new double[deltaResA.size()];
		    	double pDeltaSeed = 0;
		    	double sumOfProbDelta = 0;
		    	double probDeltaHit = 0;
		    	int selectedIndex = 0;
		    	
	        	for(double deltaTest:deltaResA){
					sumOfProbDelta += ( 1 / deltaTest);
				}
				int pdi = 0;
				for(double deltaTest:deltaResA){
					probDeltaResA[pdi] = (1 / deltaTest) / sumOfProbDelta;
					pdi++;
				}
				pDeltaSeed = rd.nextDouble();
				for(int i=0; i<probDeltaResA.length; i++){
					probDeltaHit += probDeltaResA[i];
					if(pDeltaSeed <= probDeltaHit){
						selectedIndex = i;
						break;
					}
				}
				
				TestForm selectedTest = resA.get(selectedIndex);
	        	
				boolean isDup = false;
		        int nDup=0;
		        for (Item item : selectedTest.getItemList()){
					if (checkDupID.contains(item)){
						nDup++;
					    // The static dupItem is used with >=, so with dupItem 2 the second shared
					    // item rejects the form.
					    if (nDup >= dupItem) {
							isDup = true;
						    break;
						}
					}
				}
				if(!isDup){
					newTestList.add(selectedTest);
					checkDupID.addAll(selectedTest.getItemList());
				}
				// Each candidate is drawn at most once.
				resA.remove(selectedIndex);
				
				// When candidates run out, oldResult is added again, which the comparator treats
				// as already present, and the attempt ends. Otherwise the current list is recorded
				// after each draw.
				if(resA.isEmpty()){
					resultTreeSet.add(oldResult);
					break;
				}else{
					newResult = new ResultTestSet(newTestList);
					newResult.setSuccess((newTestList.size()==totalTest));
					resultTreeSet.add(newResult);
				}
	        }
		}
		
		// Passes the sets through a HashSet, which relies on ResultTestSet equals and hashCode. It
		// then refills the SD-ordered set, where equal SDs still collapse.
		HashSet<ResultTestSet> hs = new HashSet<ResultTestSet>();
		
		if( hs.addAll(resultTreeSet)){
			resultTreeSet.clear();
			resultTreeSet.addAll(hs);
		}
		
		return resultTreeSet;
    }
    
	
    /**
     * Builds one set: it draws a first form by 1/fit error, then repeatedly draws the remaining
     * forms by 1/SAD from that first form. It returns when total forms are held or the candidates
     * are exhausted.
     */
    public static ResultTestSet BeeAlgorithm_SP(ArrayList<TestForm> resultA, final int total, final int conDupItem){
		
		// Stores the limit in the shared static field that the overlap check below reads.
		dupItem = conDupItem;
		
		ArrayList<TestForm> resB = new ArrayList<TestForm>();
		ArrayList<TestForm> resA = new ArrayList<TestForm>(resultA);
		double probResA[] = new double[resultA.size()];
		Random rd = new Random();
    	double pSeed = 0;
    	double sumOfProb = 0;
    	double probHit = 0;
    	
    	pSeed = rd.nextDouble();
    	
		for(TestForm res:resultA){
			sumOfProb += (1/res.getFitErr());
		}
		int pi = 0;
		for(TestForm res:resultA){
			probResA[pi] = (1/res.getFitErr()) / sumOfProb;
			pi++;
		}
		int initIndex = 0;
		for(int i=0; i<probResA.length; i++){
			probHit += probResA[i];
			if(pSeed <= probHit){
				initIndex = i;
				break;
			}
		}
		
		// The copy matches resultA index for index before this removal, so the same index names
		// the same form in both lists.
		resA.remove(initIndex);
		TestForm initTest = resultA.get(initIndex);
		resB.add(initTest);
		
    	while(true){
    		
    		// The result is built without setting a success flag.
    		if(resB.size()>=total){
				ResultTestSet resultB = new ResultTestSet(resB);
    			return resultB;
    		}
    		
    		ArrayList<Double> deltaResA = new ArrayList<Double>();
    		
    		// Distances are always from the first form and are recomputed for the shrinking
    		// candidate list.
    		for(TestForm testA:resA){
    			double SADs = 0.0 ;
				double[] initInfo = initTest.getInfData();
				double[] testAInfo = testA.getInfData();
				for(int i=0; i<5; i++){
					SADs += Math.abs(initInfo[i] - testAInfo[i]);
				}
				deltaResA.add(SADs);
    		}
    		
    		// Rebuilt on every pass from the item IDs of the forms already chosen.
    		HashSet<Integer> checkDupID = new HashSet<Integer>();
    		for(TestForm testB:resB){
    			for(Item itemB:testB.getItemList()){
    				checkDupID.add(itemB.getID());
    			}
			}
    		
    		double probDeltaResA[] = new double[deltaResA.size()];
    		
	    	double pDeltaSeed = 0;
	    	double sumOfProbDelta = 0;
	    	double probDeltaHit = 0;
	    	int selectedIndex = 0;
	    	
    		// For example, SADs of 2 and 4 give weights 0.5 and 0.25, which become probabilities
    		// 2/3 and 1/3.
    		for(double deltaTest:deltaResA){
				sumOfProbDelta += ( 1 / deltaTest);
			}
    		int pdi = 0;
    		for(double deltaTest:deltaResA){
				probDeltaResA[pdi] = (1 / deltaTest) / sumOfProbDelta;
				pdi++;
			}
    		pDeltaSeed = rd.nextDouble();
    		for(int i=0; i<probDeltaResA.length; i++){
				probDeltaHit += probDeltaResA[i];
				if(pDeltaSeed <= probDeltaHit){
					selectedIndex = i;
					break;
				}
			}
	        
	        TestForm selectedTest = resA.get(selectedIndex);
	        
	        boolean isDup = false;
            int nDup=0;
            // Items are matched by ID. With dupItem 0 any shared ID rejects the form. With dupItem
            // 2 one shared ID is allowed.
            for (Item item : selectedTest.getItemList()){
                if (checkDupID.contains(item.getID())){
            	    nDup++;
            	    if (nDup >= dupItem) {
				        isDup = true;
                        break;
                    }
                }
            }
            if(!isDup)
            {
	        	resB.add(selectedTest);
	        	for(Item selectedItem:selectedTest.getItemList()){
	        		checkDupID.add(selectedItem.getID());
	        	}
            }
           
			// Both lists were built in resA order, so the same index removes the same form from
			// each.
			resA.remove(selectedIndex);
			deltaResA.remove(selectedIndex);
			
			// Candidates are exhausted, so the set ends short of total.
			if(resA.isEmpty())
    			break;
        }
    	if(resB.isEmpty()){
    		return null;
    	}
    	
    	ResultTestSet resultB = new ResultTestSet(resB);
        return resultB;
    }
    
    /**
     * Same procedure as BeeAlgorithm_S, but the candidates are keys of a HashMap. Draws follow the
     * map's iteration order, not list order, and equal forms collapse into one key.
     */
    public static ArrayList<TestForm> BeeAlgorithm_S2(ArrayList<TestForm> resultA, final int total, final int conDupItem){
		
		dupItem = conDupItem;
		
		ArrayList<TestForm> resultB = new ArrayList<TestForm>();
		HashMap<TestForm, Double> probFitErrMap = new HashMap<TestForm, Double>();
		
    	double pSeed = 0;
    	double sumOfProb = 0;
    	double probHit = 0;
    	
    	TestForm initTest = null;
    	Random rd = new Random();
    	
    	pSeed = rd.nextDouble();
    	
		for(TestForm res:resultA){
			sumOfProb += ( 1 / res.getFitErr());
		}
		
		for(TestForm res:resultA){
			probFitErrMap.put(res, (( 1 / res.getFitErr()) / sumOfProb));
		}
		
		// The cumulative sum runs in HashMap order. initTest stays null if no entry reaches pSeed.
		for(Map.Entry<TestForm, Double> entry:probFitErrMap.entrySet()){
			probHit += entry.getValue();
			if(pSeed <= probHit){
				initTest = entry.getKey();
				break;
			}
		}
		
		resultB.add(initTest);
		probFitErrMap.remove(initTest);
		
		do{
			
			// A full set is returned sorted by fit error.
			if(resultB.size()>=total){
    			sortByFitErr(resultB);
    			return resultB;
    		}
    		
			HashMap<TestForm, ArrayList<Double>> resAMap = new HashMap<TestForm, ArrayList<Double>>();
    		
			for(TestForm testA:probFitErrMap.keySet()){
    			double SADs = 0.0 ;
				double[] initInfo = initTest.getInfData();
				double[] testAInfo = testA.getInfData();
				for(int i=0; i<5; i++){
					SADs += Math.abs(initInfo[i] - testAInfo[i]);
				}
				// Slot 0 holds the SAD. The loop below appends the normalised probability as slot
				// 1.
				ArrayList<Double> value = new ArrayList<Double>();
				value.add(SADs);
				resAMap.put(testA,value);
    		}
			
			HashSet<Integer> checkDupID = new HashSet<Integer>();
    		for(TestForm testB:resultB){
    			for(Item itemB:testB.getItemList()){
    				checkDupID.add(itemB.getID());
    			}
			}
    		
	    	double pDeltaSeed = 0;
	    	double sumOfProbDelta = 0;
	    	double probDeltaHit = 0;
	    	
	    	for(Map.Entry<TestForm, ArrayList<Double>> entry:resAMap.entrySet()){
	    		sumOfProbDelta += ( 1 / entry.getValue().get(0));
	    	}
	    	
	    	for(Map.Entry<TestForm, ArrayList<Double>> entry:resAMap.entrySet()){
	    		entry.getValue().add( (1 / entry.getValue().get(0)) / sumOfProbDelta);
	    	}
	    	
	    	// Defaults to the first key in case rounding keeps the running sum below the seed.
	    	TestForm selectedTest = resAMap.keySet().iterator().next();
	    	pDeltaSeed = rd.nextDouble();
	    	for(Map.Entry<TestForm, ArrayList<Double>> entry:resAMap.entrySet()){
	    		probDeltaHit += entry.getValue().get(1);
				if(pDeltaSeed <= probDeltaHit){
					selectedTest = entry.getKey();
					break;
				}
	    	}
	    	
	        boolean isDup = false;
            int nDup=0;
            for (Item item : selectedTest.getItemList()){
                if (checkDupID.contains(item.getID())){
            	    nDup++;
            	    if (nDup >= dupItem) {
				        isDup = true;
                        break;
                    }
                }
            }
            if(!isDup)
            {
            	resultB.add(selectedTest);
            	for(Item selectedItem:selectedTest.getItemList()){
            		checkDupID.add(selectedItem.getID());
            	}
            }
            // Dropped from the candidates whether accepted or rejected.
            probFitErrMap.remove(selectedTest);
			
            if(probFitErrMap.isEmpty())
    			break;
		}while(true);
		
        // A partial set is returned in insertion order, unsorted.
        return resultB;
	}
    
    /**
     * Same draws as BeeAlgorithm_SP, but it returns a plain list. A full set is sorted by fit
     * error, while a partial set keeps draw order.
     */
    public static ArrayList<TestForm> BeeAlgorithm_S(ArrayList<TestForm> resultA, final int total, final int conDupItem){
		
		dupItem = conDupItem;
		
		ArrayList<TestForm> resultB = new ArrayList<TestForm>();
		ArrayList<TestForm> resA = new ArrayList<TestForm>(resultA);
		double probResA[] = new double[resultA.size()];
		Random rd = new Random();
    	double pSeed = 0;
    	double sumOfProb = 0;
    	double probHit = 0;
    	
    	pSeed = rd.nextDouble();
    	
		for(TestForm res:resultA){
			sumOfProb += (1/res.getFitErr());
		}
		int pi = 0;
		for(TestForm res:resultA){
			probResA[pi] = (1/res.getFitErr()) / sumOfProb;
			pi++;
		}
		int initIndex = 0;
		for(int i=0; i<probResA.length; i++){
			probHit += probResA[i];
			if(pSeed <= probHit){
				initIndex = i;
				break;
			}
		}
		
		resA.remove(initIndex);
		TestForm initTest = resultA.get(initIndex);
		resultB.add(initTest);
		
    	while(true){
    		
    		if(resultB.size()>=total){
    			sortByFitErr(resultB);
    			return resultB;
    		}
    		
    		ArrayList<Double> deltaResA = new ArrayList<Double>();
    		
    		for(TestForm testA:resA){
    			double SADs = 0.0 ;
				double[] initInfo = initTest.getInfData();
				double[] testAInfo = testA.getInfData();
				for(int i=0; i<5; i++){
					SADs += Math.abs(initInfo[i] - testAInfo[i]);
				}
				deltaResA.add(SADs);
    		}
    		
    		HashSet<Integer> checkDupID = new HashSet<Integer>();
    		for(TestForm testB:resultB){
    			for(Item itemB:testB.getItemList()){
    				checkDupID.add(itemB.getID());
    			}
			}
    		
    		double probDeltaResA[] = new double[deltaResA.size()];
    		
	    	double pDeltaSeed = 0;
	    	double sumOfProbDelta = 0;
	    	double probDeltaHit = 0;
	    	int selectedIndex = 0;
	    	
    		for(double deltaTest:deltaResA){
				sumOfProbDelta += ( 1 / deltaTest);
			}
    		int pdi = 0;
    		for(double deltaTest:deltaResA){
				probDeltaResA[pdi] = (1 / deltaTest) / sumOfProbDelta;
				pdi++;
			}
    		pDeltaSeed = rd.nextDouble();
    		for(int i=0; i<probDeltaResA.length; i++){
				probDeltaHit += probDeltaResA[i];
				if(pDeltaSeed <= probDeltaHit){
					selectedIndex = i;
					break;
				}
			}
	        
	        TestForm selectedTest = resA.get(selectedIndex);
	        
	        boolean isDup = false;
            int nDup=0;
            for (Item item : selectedTest.getItemList()){
                if (checkDupID.contains(item.getID())){
            	    nDup++;
            	    if (nDup >= dupItem) {
				        isDup = true;
                        break;
                    }
                }
            }
            if(!isDup)
            {
            	resultB.add(selectedTest);
            	for(Item selectedItem:selectedTest.getItemList()){
            		checkDupID.add(selectedItem.getID());
            	}
            }
           
			resA.remove(selectedIndex);
			deltaResA.remove(selectedIndex);
			
			if(resA.isEmpty())
    			break;
        }
    	
        return resultB;
    }
    


	public static ArrayList<TestForm> DynamicAlgorithmOld_P(ArrayList<TestForm> resultA, final int totalTestForm, final int conDupItem) throws InterruptedException {
		
		// constructTestSet reads these shared fields
		StepBPool.resultA = resultA;
		resultB = new ArrayList<TestForm>();
		totalForm = totalTestForm;
		dupItem = conDupItem;
		
		// The thread pool has one thread per processor, while one task is queued per candidate
		// form.
		int THREADPOOL_SIZE = Runtime.getRuntime().availableProcessors();
		ArrayList<Future<ArrayList<TestForm>>> resultBee = new ArrayList<Future<ArrayList<TestForm>>>();
		ExecutorService exec = Executors.newFixedThreadPool(THREADPOOL_SIZE);
		
		HashMap<Double,ArrayList<TestForm>> SDTestMap = new HashMap<Double,ArrayList<TestForm>>();
		
		// Each form becomes the fixed first form of its own candidate set.
		for(final TestForm initTest:resultA){
			resultBee.add(
					exec.submit(new Callable<ArrayList<TestForm>>() {
	    				@Override
	    				public ArrayList<TestForm> call() throws Exception {
	    					return constructTestSet(initTest);
	    				}
	    			}));
		}
		
		for(Future<ArrayList<TestForm>> resBee:resultBee){
			try {
				// A null result means the task could not reach totalForm compatible forms.
				if(resBee.get()!=null){
					double resBeeSD = calcSD(resBee.get());
					// Keyed by fit-error SD, so sets with exactly equal SD overwrite each other
					// and the last one stored wins.
					SDTestMap.put(resBeeSD, resBee.get());
				}
			} catch (ExecutionException e) {
				e.printStackTrace();
			}
		}
		exec.shutdown();
		resultBee.clear();
		
		if(!SDTestMap.isEmpty()){
			// Keeps the set with the smallest SD and orders it by fit error.
			resultB.addAll(SDTestMap.get(Collections.min(SDTestMap.keySet())));
			sortByFitErr(resultB);
		}else{
			// If no set was built, the static list is returned empty.
			System.out.println("Cannot Construct Step B!");
		}
		
		return resultB;
	}

	/**
	 * Collects, in resultA order, every form whose item IDs stay within the overlap limit against
	 * all forms accepted so far. If more than totalForm qualify, it samples them down to totalForm
	 * by closeness of the info-value sums.
	 */
	private static ArrayList<TestForm> constructTestSet(TestForm initTest) {
		ArrayList<TestForm> uniqueInitTest = new ArrayList<TestForm>();
		HashSet<Integer> checkDupItemID = new HashSet<Integer>();
		uniqueInitTest.add(initTest);
		nextPick:
		for(TestForm pickTest:resultA){
			// Forms with the same form ID as the starting form are skipped.
			if(pickTest.getIdForm()==initTest.getIdForm())
				continue;
			// Budget of repeated IDs. With dupItem 1 one repeat is allowed, and a second drives
			// the budget to -1 and rejects the pick. Repeats inside the pick itself also count.
			int dupTimes = dupItem;
			int n=0;
			// Re-adding the starting form's IDs changes nothing after the first pass because the
			// set ignores duplicates.
			for(Item initItem:initTest.getItemList()){
				checkDupItemID.add(initItem.getID());
			}
			// A rejected pick takes back the IDs it added.
			HashSet<Integer> beforePick = new HashSet<Integer>(checkDupItemID);
			for(Item pickItem:pickTest.getItemList()){
				if(!checkDupItemID.add(pickItem.getID())){
					dupTimes--;
					if(dupTimes<0){
						// When n is 0, the rejection happened on the first item, which added
						// nothing, so there is nothing to undo.
						if(n!=0){
							checkDupItemID.retainAll(beforePick);
						}
						continue nextPick;
					}
				}
				n++;
			}
			uniqueInitTest.add(pickTest);
		}
		// Too few compatible forms gives null, which the caller skips.
		if(uniqueInitTest.size()<totalForm){
			return null;
		}
		if(uniqueInitTest.size()>totalForm){
			ArrayList<TestForm> selectedTestSet = new ArrayList<TestForm>();
			selectedTestSet.add(initTest);
			// The starting form is already in the result, so it is taken out of the candidates.
			uniqueInitTest.remove(initTest);
			while(selectedTestSet.size()<totalForm){
				ArrayList<Double> probTest = new ArrayList<Double>();
				double sumOfProb = 0;
				double delta = 0;
				for(TestForm pickTest:uniqueInitTest){
					// Weight is 1/|difference of info sums|. For example, a starting sum of 10
					// with candidate sums 12 and 14 gives 0.5 and 0.25, so the probabilities are
					// 2/3 and 1/3.
					delta = 1/Math.abs( initTest.getSumOfInfData() - pickTest.getSumOfInfData() );
					sumOfProb += delta;
					probTest.add(delta);
				}
				for(int i=0;i<uniqueInitTest.size();i++){
					probTest.set(i, probTest.get(i)/sumOfProb);
				}
				double pSeed = 0;
				Random rd = new Random();
				pSeed = rd.nextDouble();
				double hit = 0;
				for (int itemIndex = 0; itemIndex < probTest.size(); itemIndex++) {
		            hit += probTest.get(itemIndex);
		            if (pSeed <= hit){
		            	selectedTestSet.add(uniqueInitTest.get(itemIndex));
		            	// The chosen form is removed so the next draw cannot pick it again.
		            	uniqueInitTest.remove(itemIndex);
		                break;
		            }	
		        }
			}
			return selectedTestSet;
		}else{
			// Exactly totalForm compatible forms are returned as found.
			return uniqueInitTest;
		}	
	}
}
