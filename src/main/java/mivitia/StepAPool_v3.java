package mivitia;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/*
 * A subsystem to provide pools for STEP A
 * It contains several algorithms
 */
public class StepAPool_v3 {
	
	// function for comparing fit err and sort
	private static void sortByFitErr(ArrayList<TestForm> result){
		// Sorts in place, ascending, so the lowest fit error comes first. The sort is stable, so
		// ties keep their order.
		Collections.sort(result, new Comparator<TestForm>(){
			@Override
			public int compare(TestForm t1, TestForm t2) {
				return Double.compare(t1.getFitErr(), t2.getFitErr());
			}
		});
	}
	
	/**
	 * Roulette pick weighted by 1/fitErr. Example: fit errors 1 and 3 give chances 0.75 and 0.25.
	 * Falls back to index 0 if rounding leaves the seed above the final cumulative sum. An empty
	 * list throws.
	 */
	private static TestForm findTestbyProbFit(List<TestForm> testList) {
		Random rd = new Random();
		double[] probResA = new double[testList.size()];
		double pSeed = rd.nextDouble();
		double sumOfProb = 0;
		double probHit = 0;
		
		TestForm initTest = null;
		
		for(TestForm res : testList){
			sumOfProb += 1/res.getFitErr();
		} 
		
		int pi = 0;
		for(TestForm res : testList){
			probResA[pi] = (1/res.getFitErr())/sumOfProb;
			pi++;
		}

		int initIndex = 0;
		for(int i = 0; i < probResA.length; i++){
			probHit += probResA[i];
			if(pSeed <= probHit){
				initIndex = i;
				break;
			}
		}
		
		initTest = testList.get(initIndex);
		
		return initTest;
	}
	
	/*
	 * Simple algorithm (but highly depends on initial item set)
	 */
	public static ArrayList<TestForm> beeAlgorithm_S(ItemBank itembank, Constraint constr, int loop, int beta){
		// iterating result
		ArrayList<TestForm> resultA = new ArrayList<TestForm>();
		ArrayList<Item> allItem = itembank.getAllItem();
		
		int THREADPOOL_SIZE = 1;

		// initiation of first population
		ArrayList<TestForm> protoSet = new ArrayList<TestForm>();
		Random rd = new Random();
		int initSetSize = 100;
		int testID = 0;
		// Builds 100 random tests with distinct items; a repeated index is redrawn. getTotalItem
		// must not exceed the bank size, or this never ends.
		for(int r = 0; r < initSetSize; r++) {
			ArrayList<Item> itemList = new ArrayList<Item>();
		    HashSet<Integer> hs = new HashSet<Integer>();
		    for(int i = 0; i < constr.getTotalItem(); i++){
		    	int index = rd.nextInt(allItem.size());
		        if(!hs.add(index)) {
		        	i--;
		        }else{
		        	itemList.add(allItem.get(index));
		        }
		    }
			
	    	TestForm initTest = new TestForm(testID++);
	    	initTest.setItemList(itemList);
	    	initTest.calcAll(constr.getInfoConstr());
	    	protoSet.add(initTest);
		}
		resultA.addAll(protoSet);
		
	    double retainRate = 0.3;
		int syncBees = 5 * THREADPOOL_SIZE;
		// Integer division. Example: loop 1000 gives 200 new tests per round.
		int beeLoop = loop/syncBees;
		/*
		 * the algorithm for all bees
		 */
		for(int cl = 0; cl < syncBees; cl++){
			
			// get the best test for each generation
			int n;
			// Round 0 draws from all but the last of the unsorted starting tests. Later rounds
			// draw from the top 30% rounded up.
			if(cl > 0){
				n = (int) Math.ceil(resultA.size() * retainRate);
			}else{
				n = resultA.size() - 1;	// very first time
			}
			System.out.println("cl:" + cl + " , n:" + n);
			List<TestForm> probList = resultA.subList(0, n);
			TestForm selectedTest = findTestbyProbFit(probList);
			int runID = testID;
			resultA.addAll(optimizeTest(constr, allItem, selectedTest, beeLoop, beta, runID));
			testID += beeLoop;
			
			// then, sort it
			sortByFitErr(resultA);
		}
		// Clears [ceil(30%), size-1), so the top share plus the final element remain. Example: 600
		// tests leave 181.
		resultA.subList((int) Math.ceil(resultA.size() * retainRate), resultA.size()-1).clear();
		return resultA;
	}
	
	/*
	 *  using Parallel programming to enhance bee's performance
	 *  function similar to multi-deme
	 *  multi-threading
	 *  
	 */
	public static ArrayList<TestForm> 
	beeAlgorithm_P(ItemBank itembank, Constraint constr, int loop, int bee, int beta){
		// iterating result
		ArrayList<TestForm> resultA = new ArrayList<TestForm>();
		ArrayList<Item> allItem = itembank.getAllItem();
		
		int THREADPOOL_SIZE = bee;

		// initiation of first population
		ArrayList<TestForm> protoSet = new ArrayList<TestForm>();
		int initSetSize = THREADPOOL_SIZE * 10;
		int testID = 0;
		for(int r = 0; r < initSetSize; r++) {
			// A new Random for each starting test.
			Random rd = new Random();
			ArrayList<Item> itemList = new ArrayList<Item>();
		    HashSet<Integer> hs = new HashSet<Integer>();
		    for(int i = 0; i < constr.getTotalItem(); i++){
		    	int index = rd.nextInt(allItem.size());
		        if(!hs.add(index)) {
		        	i--;
		        }else{
		        	itemList.add(allItem.get(index));
		        }
		    }
			
	    	TestForm initTest = new TestForm(testID++);
	    	initTest.setItemList(itemList);
	    	initTest.calcAll(constr.getInfoConstr());
	    	protoSet.add(initTest);
		}
		resultA.addAll(protoSet);
		
		// result which contains the population of different generation in order of fit err
		double retainRate = 0.3;
		int syncBees = 5 * THREADPOOL_SIZE;
		int beeLoop = loop/syncBees/THREADPOOL_SIZE;
		/*
		 * the algorithm for all bees
		 */
		for(int cl = 0; cl < syncBees; cl++){
			ArrayList<Future<HashSet<TestForm>>> resultBee = new ArrayList<Future<HashSet<TestForm>>>();
						
			// A new pool each round, shut down after all futures have been read.
			ExecutorService exec = Executors.newFixedThreadPool(THREADPOOL_SIZE);
			// get the best test for each generation
			
			int n;
			// The starting size of 10*bee already exceeds 3*bee, so this branch applies from round
			// 0.
			if(resultA.size() > 3*THREADPOOL_SIZE){	// pick only top rate with elitism
				n = (int) Math.ceil(resultA.size() * retainRate);
			}else{
				n = THREADPOOL_SIZE;	// very first time
			}
			System.out.println("cl:" + cl + " , n:" + n);
			List<TestForm> probList = resultA.subList(0, n);
			TestForm selectedTest = findTestbyProbFit(probList);		
			for(int i = 0; i < THREADPOOL_SIZE; i++){
				// A per-task copy of the start ID, giving disjoint ranges [runID, runID+beeLoop).
				int runID = testID;
				resultBee.add(exec.submit(new Callable<HashSet<TestForm>>(){

					@Override
					public HashSet<TestForm> call() throws Exception {
						return optimizeTest(constr, allItem, selectedTest, beeLoop, beta, runID);
					}
					
				}));
				testID += beeLoop;
			}
			
			//collect and sort result
			for(Future<HashSet<TestForm>> resBee : resultBee){
				try {
					HashSet<TestForm> hs = resBee.get();
					resultA.addAll(hs);
				} catch (ExecutionException e) {
					e.printStackTrace();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			exec.shutdown();
			resultBee.clear();
			
			// then, sort it and only retain top, clear others
			sortByFitErr(resultA);
				
			// Once the population exceeds 70% of loop, removes n entries just before the last.
			// Example: 1000 tests with n 300 leave 700.
			if(resultA.size() > ((int)(loop*0.7))){	// total 'loop' iterations
					resultA.subList(resultA.size() - (n+1), resultA.size()-1).clear();
			}
			
		}
		
		return resultA;
	}
	
		
	/*
	 * P-algorithm for single bee
	 * focusing on improve performance of exploitation process
	 * The performance might be influenced by β, α, λ, γ
	 */
	private static HashSet<TestForm> optimizeTest(
			Constraint constr, ArrayList<Item> allItem, 
			TestForm testSet, int beeLoop, int beta, int tID){
		HashSet<TestForm> resultABees = new HashSet<TestForm>();
		int ID = tID;
		
		//parameters 	
		int alpha = 1;	// ρ base, actually it shoud be estimated
		double lambda = 0.95;	// weight for picking an item of the current test
		int testSetSize = testSet.getItemList().size();
		/* 
		 * inner loop for generate new tests 
		 */
		// Built once per call from the whole bank, so each concurrent task has its own instance.
		MTC_TFIDF2 tfidf = new MTC_TFIDF2(allItem);
		for(int count = 0; count < beeLoop; count++){
			ArrayList<Item> tmpAllItem = new ArrayList<Item>(allItem);
			TestForm newTest = null;
			ArrayList<Item> newItemList = new ArrayList<Item>();
			while(newItemList.size() < testSetSize){
				
				/*
				 * B: find out of next step probability vector(use quota sampling)
				 */
				// 1.caculate probability represent ρD
				int allItemSize = tmpAllItem.size();
				double [] alphaProb = new double[allItemSize];
				int itemIndex = 0;
				for(Item item : tmpAllItem){
					double rho = 0;
					
					// In-test items get lambda/size and others get (1-lambda)/(remaining-size).
					// Example: size 10 and 110 remaining give 0.095 and 0.0005.
					if(allItemSize != 1){
						for(Item f : testSet.getItemList()){
							if(item.equals(f)){
								rho = lambda/testSetSize;
								break;
							}else{
								rho = (1-lambda)/(allItemSize - testSetSize);
							}
						}
					}else{
						rho = 1;
					}
					alphaProb[itemIndex] = Math.pow(rho, alpha);
					itemIndex++;
				}
				
				// 2.probability represent the quality of test
				double [] betaProb = new double[allItemSize];
				double [] constrInfo = constr.getInfoConstr();
				double sumOfFitBeta = 0;
				itemIndex = 0;
				for(Item item : tmpAllItem){
					double [] itemInfo = item.getInfItem();
					double fitErr = 0;
					for(int info = 0; info < 5; info++){
						fitErr += Math.abs(constrInfo[info] - itemInfo[info]);
					}
					// Example: a five-point error of 2 with beta 2 weighs 0.25 before normalizing.
					double fitBeta = Math.pow((1/fitErr), beta);
					betaProb[itemIndex] = fitBeta;
					sumOfFitBeta += fitBeta;
					itemIndex++;
				}
				for(int i = 0; i < betaProb.length; i++){
					betaProb[i] = betaProb[i]/sumOfFitBeta;
				}
				
				// 3.probability represent the difference of item
				int gamma = 0;
				double [] probItemDistance = new double[allItemSize];
				if(gamma == 0){
					for(int i = 0; i < allItemSize; i++){
						probItemDistance[i] = 1;
					}
				}else{
					if(newItemList.size() > 1){
						double [] allItemDistance = new double[allItemSize];
						int c = 0;
						for(Item candItem : tmpAllItem){
							// Each candidate is added temporarily, scored, then removed, so only
							// chosen items stay selected.
							tfidf.addSelectedItem(candItem);
							allItemDistance[c++] = tfidf.calcDistance(1);
							tfidf.removeLastSelectedItem();
						}
						// cal sum of it
						double sumOfDis = 0;
						for(double dis : allItemDistance) {
							sumOfDis += dis;
						}
						// cal prob
						for(c = 0; c < allItemSize; c++){
							probItemDistance[c] = Math.pow(allItemDistance[c]/sumOfDis, gamma);
						}
					}
				}
				
				// merge to original prob
				double [] mergeProb = new double[allItemSize];
				double sumOfMerge = 0;
				for(int i = 0; i < allItemSize; i++){
					// The distance factor applies only after two items have been chosen.
					if(newItemList.size() > 1){
						mergeProb[i] = alphaProb[i] * betaProb[i] * probItemDistance[i];
					}else{
						mergeProb[i] = alphaProb[i] * betaProb[i];
					}
					sumOfMerge += mergeProb[i];
				}
				for(int i = 0; i < allItemSize; i++){
					mergeProb[i] = mergeProb[i]/sumOfMerge;

				}
	
				// step C: new test selection
				Random rd = new Random();
				double seed = rd.nextDouble();
				double hit = 0;
				Item selectedItem = null;
				
				for(int p = 0;p < mergeProb.length;p++){
					hit += mergeProb[p];
					if(seed <= hit){
						selectedItem = tmpAllItem.get(p);
						break;
					}
				}
				newItemList.add(selectedItem);
				tmpAllItem.remove(selectedItem);
				// Keeps the TF-IDF selection in step with newItemList.
				tfidf.addSelectedItem(selectedItem);
			}
			// Clears the selection so the next test starts empty.
			tfidf.removeAllSelectedItem();
			
				newTest = new TestForm(ID++);
				newTest.setItemList(newItemList);
				newTest.calcAll(constr.getInfoConstr());
				resultABees.add(newTest);
		}
		
		return resultABees;
	}
	
}
