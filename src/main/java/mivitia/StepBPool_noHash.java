/*
 * Builds sets of tests from a candidate list and searches for sets whose tests lie close together
 * in their first five info values, ranking sets by getSD ascending. BeeAlgorithm_SP draws one set
 * at random, and optimizeResultB derives new sets from a chosen parent. BeeAlgorithm_S and
 * BeeAlgorithm_S2 keep a bounded pool and pick each parent with probability proportional to its
 * inverse SD. BeeAlgorithm_P2 runs BeeAlgorithm_S2 tasks on a thread pool in rounds and merges
 * their pools. Each method makes its own Random and keeps no static state.
 */
package mivitia;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class StepBPool_noHash {

	/**
	 * Sample standard deviation, with n-1 as divisor, of each test's SAD against the first test
	 * over info indices 0 to 4; the first test adds a SAD of 0. SADs 0, 2 and 4 give a mean of 2
	 * and sqrt(8/2) = 2. An empty list throws from get(0), and one test gives 0 times infinity,
	 * which is NaN.
	 */
	public static double calcSD_SADs(ArrayList<TestForm> testList){
		double sum = 0;
		double sumX = 0;
        double x = 0;
        double n = testList.size();
        TestForm initTest = testList.get(0);
        double delta[] = new double[testList.size()];
		for(TestForm test : testList){
			double SADs = 0;
            double[] initInfo = initTest.getInfData();
            double[] testAInfo = test.getInfData();
            for(int i = 0; i < 5; i++){
            	SADs += Math.abs( initInfo[i]-testAInfo[i] );
            }
            sum += SADs;
            delta[ testList.indexOf(test) ] = SADs;
		}
		double Avg = sum / n;
		for(double sads : delta){
			 x = sads;
			 sumX = sumX+(Math.pow((x-Avg), 2));
		 }
		double sd_TestList = Math.sqrt(sumX*(1/(n-1)));
		return sd_TestList;
	}
	
	/**
	 * Sorts in place with the lowest SD first, so index 0 holds the best set after each call.
	 */
	private static void sortBySDSADs(ArrayList<ResultTestSet> result){
		Collections.sort(result, new Comparator<ResultTestSet>(){
			public int compare(ResultTestSet r1, ResultTestSet r2){
				return Double.compare(r1.getSD(), r2.getSD());
			}
		});
	}
	
	/**
	 * Runs 100 rounds over a pool seeded with one BeeAlgorithm_SP set. Each round adds the sets
	 * optimizeResultB derives from one chosen parent, then keeps the 100 lowest-SD sets.
	 */
	public static ResultTestSet BeeAlgorithm_S(ArrayList<TestForm> resultA, int totalForm, int conDupItem, int beta){
		ArrayList<ResultTestSet> resultPool = new ArrayList<>();
		double prevMinSD = 100;
		resultPool.add( BeeAlgorithm_SP(resultA, totalForm, conDupItem) );
		for(int round = 0; round < 100; round++){
			double probResSD[] = new double[resultPool.size()];
			Random rd = new Random();
			double pSeed = rd.nextDouble();
			double sumOfProb = 0;
			double probHit = 0;
			for(ResultTestSet res : resultPool){
				sumOfProb += (1/res.getSD());
			}

			int pi = 0;
			for(ResultTestSet res : resultPool){
				probResSD[pi] = (1/res.getSD())/sumOfProb;
				pi++;
			}

			/** Select the initial result set according to the prob of its inverse SD*/
			int initIndex = 0;
			// Roulette draw on 1/SD shares: SDs 1 and 3 give 0.75 and 0.25, and a seed of 0.8
			// passes 0.75 and lands on index 1. If rounding leaves the seed above the final sum,
			// index 0 is kept.
			for(int p = 0; p < probResSD.length; p++){
				probHit += probResSD[p];
				if( pSeed <= probHit ){
					initIndex = p;
					break;
				}
			}
			ResultTestSet initRes = resultPool.get( initIndex );
			resultPool.addAll( optimizeResultB(resultA, initRes, conDupItem, totalForm, beta) );
			sortBySDSADs(resultPool);
			if(resultPool.size()>100){
				resultPool.subList(100, resultPool.size()).clear();
			}
			prevMinSD = resultPool.get(0).getSD();
			System.out.println(round+" , SD:"+prevMinSD+" , resultPool size:"+resultPool.size());
		}
		sortBySDSADs(resultPool);
		ResultTestSet resultB = null;
		// Returns the lowest-SD set marked successful, or the lowest-SD set when none is.
		for( ResultTestSet resPool : resultPool ){
			if( resultB == null ){
				resultB = resultPool.get(0);
			}
			if( resPool.isSuccess() ){
				resultB = resPool;
				break;
			}
		}
		System.out.println("\n\nresultPool size: " + resultPool.size() );
		return resultB;
	}
	

	/**
	 * Uses the same rounds as BeeAlgorithm_S, starting from the given pool, for at most beeLoop
	 * rounds and at most beeLoop entries. It returns the whole sorted pool, so initRes must be
	 * non-empty for the get(0) after the loop.
	 */
	public static ArrayList<ResultTestSet> BeeAlgorithm_S2(ArrayList<TestForm> resultA, int totalForm, ArrayList<ResultTestSet> initRes, int conDupItem, int bee, int beeLoop, int beta){
		ArrayList<ResultTestSet> resultPool = new ArrayList<>();
		double prevMinSD = 100;
		int checkStop = 0;
		int limit = (int) (beeLoop * 0.3);
		resultPool.addAll(initRes);
		for(int round = 0; round < beeLoop; round++){
			// The limit shrinks as rounds pass: with beeLoop 10 it is 3 at round 0 and 1 at round
			// 5.
			limit = (int) ( (beeLoop-round) * 0.3);
			double probResSD[] = new double[resultPool.size()];
			Random rd = new Random();
			double pSeed = rd.nextDouble();
			double sumOfProb = 0;
			double probHit = 0;
			for(ResultTestSet res : resultPool){
				sumOfProb += (1/res.getSD());
			}

			int pi = 0;
			for(ResultTestSet res : resultPool){
				probResSD[pi] = (1/res.getSD())/sumOfProb;
				pi++;
			}

			/** Select the initial result set according to the prob of its inverse SD*/
			int initIndex = 0;
			for(int p = 0; p < probResSD.length; p++){
				probHit += probResSD[p];
				if( pSeed <= probHit ){
					initIndex = p;
					break;
				}
			}
			ResultTestSet initSet = resultPool.get( initIndex );
			resultPool.addAll( optimizeResultB(resultA, initSet, conDupItem, totalForm, beta) );
			sortBySDSADs(resultPool);
			if(resultPool.size() > beeLoop){
				resultPool.subList(beeLoop, resultPool.size()).clear();
			}
			// checkStop is not reset, so it counts every round whose best SD exactly equals the
			// previous one, consecutive or not. The search stops once that count exceeds the
			// current limit.
			if( prevMinSD == resultPool.get(0).getSD() ){
				if(++checkStop > limit)
					break;
			}
			prevMinSD = resultPool.get(0).getSD();
		}
		sortBySDSADs(resultPool);
		resultPool.get(0).calcSADs();
		System.out.println("SD:"+resultPool.get(0).getSD()+" , resultPool size:"+resultPool.size());
		System.out.println("S2 resultPool size: " + resultPool.size() );
		return resultPool;
	}
	
	/**
	 * beeloop is 30% of the candidate count divided by bee. For bee rounds, bee BeeAlgorithm_S2
	 * tasks each run from a copy of the pool; their pools are merged and the beeloop lowest-SD
	 * sets kept. With 100 candidates and bee 4, loop is 30 and beeloop 7. A bee of 0 makes loop /
	 * sync throw ArithmeticException.
	 */
	public static ResultTestSet BeeAlgorithm_P2(final ArrayList<TestForm> resultA, final int totalForm, final int conDupItem, int bee, final int beta){
		ArrayList<ResultTestSet> resultPool = new ArrayList<>();
		ResultTestSet resultB = null;
		ArrayList<Future<ArrayList<ResultTestSet>>> resultBee = new ArrayList<Future<ArrayList<ResultTestSet>>>();
		int loop = (int) ( resultA.size() * 0.3 );
		final int sync = bee;
		final int beeloop = loop / sync;
		System.out.println("loop:" + loop + ", sync:" + sync + ", beeloop:" + beeloop);
		for(int i = 0; i < bee; i++)
			resultPool.add( BeeAlgorithm_SP(resultA, totalForm, conDupItem) );
		ExecutorService exec = Executors.newFixedThreadPool(bee);
		for(int s = 0; s < sync; s++){
			System.out.println("[Sync " + (s+1) + "]");
			for(int j = 0; j < bee; j++){
				// Each task is seeded with its own copy of resultPool, taken before this thread
				// merges results into it.
				final ArrayList<ResultTestSet> initRes = new ArrayList<>(resultPool);
				resultBee.add( exec.<ArrayList<ResultTestSet>>submit(new Callable<ArrayList<ResultTestSet>>() {
					public ArrayList<ResultTestSet> call() throws Exception {
						return BeeAlgorithm_S2(resultA, totalForm, initRes, conDupItem, bee, beeloop, beta);
					}
				}) );
			}
			// get blocks until that task finishes, so pools merge in submission order. A task that
			// threw is printed and skipped.
			for(Future<ArrayList<ResultTestSet>> resBee : resultBee){
				try {
					if( resBee.get() == null )
						continue;
					else{
						resultPool.addAll( resBee.get() );
					}
				} catch (InterruptedException e){ e.printStackTrace();
				} catch (ExecutionException e){ e.printStackTrace(); }
			}
			// Each round reads only its own tasks.
			resultBee.clear();
			sortBySDSADs(resultPool);
			// Keeps the beeloop lowest-SD sets, and at least the lowest one.
			if( resultPool.size() > beeloop ){
				resultPool.subList(Math.max(beeloop, 1), resultPool.size()).clear();
			}
		}
		exec.shutdown();
		// Returns the lowest-SD set marked successful, or the lowest-SD set when none is.
		for( ResultTestSet resPool : resultPool ){
			if( resultB == null ){
				resultB = resultPool.get(0);
			}
			if( resPool.isSuccess() ){
				resultB = resPool;
				break;
			}
		}
		System.out.println("\n\nP2 resultPool size: " + resultPool.size() );
		return resultB;
	}
	
	/**
	 * Each outer pass starts a new set with a test from initRes, drawn by inverse fit error, fills
	 * it from the remaining candidates and adds it. Each pass adds one set, so with totalTest 5
	 * the list ends as initRes plus four new sets. A totalTest of 1 or less returns initRes alone.
	 */
	private static ArrayList<ResultTestSet> optimizeResultB(ArrayList<TestForm> resultA, ResultTestSet initRes, int conDupItem, int totalTest, int beta){
		ArrayList<ResultTestSet> resultSet = new ArrayList<>();
		resultSet.add(initRes);
		double alpha = 1;
		double lambda = 0.95;
		int stop = 0;
		Random rd = new Random();
		while(resultSet.size() < totalTest && stop <= totalTest ){
			ResultTestSet newResult = null;
			// resultSet is sorted after each pass, so exResult is the lowest-SD set so far, and
			// initRes on the first pass.
			ResultTestSet exResult = resultSet.get(0);
			ArrayList<TestForm> newTestList = new ArrayList<>();
			ArrayList<TestForm> tmpResA = new ArrayList<>( resultA );
			double probResA[] = new double[initRes.getTestSet().size()];
			double pSeed = rd.nextDouble();
			double sumOfProb = 0;
			double probHit = 0;
			for(TestForm res : initRes.getTestSet()){
				sumOfProb += (1/res.getFitErr());
			}
			int pi = 0;
			for(TestForm res : initRes.getTestSet()){
				probResA[pi] = (1/res.getFitErr())/sumOfProb;
				pi++;
			}
			int initIndex = 0;
			for(int i = 0; i < probResA.length; i++){
				probHit += probResA[i];
				if( pSeed <= probHit ){
					initIndex = i;
					break;
				}
			}
			TestForm initTest = initRes.getTestSet().get(initIndex);
			newTestList.add( initTest );
			// remove matches by equals, so the starting test cannot be drawn again.
			tmpResA.remove(initTest);
			ArrayList<Item> checkDupTest = new ArrayList<>(); //List of all items in the new tests to scan duplication.
			checkDupTest.addAll(initTest.getItemList());
			// Each draw removes its candidate from tmpResA whether or not it is kept. The loop
			// therefore ends with a full set or with the candidates used up.
			while( newTestList.size() < totalTest ){
				int remainResASize = tmpResA.size();
				double alphaProb[] = new double[remainResASize];
				int resAIndex = 0;
				// Weight each remaining test by whether it belongs to the current best result set
				for(TestForm test : tmpResA){
					double rho = 0;
					// rho is lambda/totalTest when a test equals a best-set test and
					// (1-lambda)/(remaining-totalTest) otherwise. With lambda 0.95, totalTest 5
					// and 25 remaining, that is 0.19 versus 0.0025. A lone remaining test gets 1,
					// and the divisor is at least 1.
					if(remainResASize != 1){
						for(TestForm res : exResult.getTestSet()){
							if( test.equals(res) ){
								rho = lambda/totalTest;
								break;
							}
							else{
								rho = (1-lambda)/Math.max(1, remainResASize-totalTest);
							}
						}
					}
					else{
						rho = 1;
					}
					alphaProb[resAIndex] = Math.pow( rho, alpha );
					resAIndex++;
				}

				// Favours candidates close to the set's first test: with beta 2, SADs 2 and 4 give
				// 0.25 and 0.0625, which normalise to 0.8 and 0.2.
				double betaProb[] = new double[remainResASize];
				double[] initInfo = newTestList.get(0).getInfData();
				double sumOfSadsBeta = 0;
				resAIndex = 0;
				for(TestForm test : tmpResA){
					double[] itemInfo = test.getInfData();
					double SADs = 0;
					for(int info = 0; info < 5; info++){
						SADs += Math.abs( initInfo[info]-itemInfo[info] );
					}
					double SADsBeta = Math.pow( (1/SADs), beta );
					betaProb[resAIndex] = SADsBeta;
					sumOfSadsBeta += SADsBeta;
					resAIndex++;
				}
				for(int i = 0; i < betaProb.length; i++){
					betaProb[i] /= sumOfSadsBeta;
				}

				// rho values 0.19 and 0.0025 times beta shares 0.8 and 0.2 give 0.152 and 0.0005,
				// which renormalise to about 0.997 and 0.003.
				double mergeProb[] = new double[remainResASize];
				double sumOfMerge = 0;
				for(int i = 0; i < remainResASize; i++){
					mergeProb[i] = alphaProb[i] * betaProb[i];
					sumOfMerge += mergeProb[i];
				}
				for(int i = 0; i < remainResASize; i++){
					mergeProb[i] /= sumOfMerge;
				}

				double seed = rd.nextDouble();
				double hit = 0;
				int selectedIndex = 0;
				for(int p = 0; p < mergeProb.length; p++){
					hit += mergeProb[p];
					if( seed <= hit ){
						selectedIndex = p;
						break;
					}
				}
				TestForm selectedTest = tmpResA.get(selectedIndex);
				boolean isDup = false;
				int nDup = 0;
				// nDup counts every equal pair between the candidate's items and the items already
				// held, repeats included. With conDupItem 1, the second match marks the candidate
				// a duplicate.
				for(Item item : selectedTest.getItemList()){
					for(Item conItem : checkDupTest){
						if(item.equals(conItem)){
							nDup += 1;
							if(nDup > conDupItem){
								isDup = true;
								break;
							}
						}
					}
				}
				if(!isDup){
					newTestList.add(selectedTest);
					checkDupTest.addAll(selectedTest.getItemList());
				}
				tmpResA.remove(selectedTest);
				if( tmpResA.isEmpty() ){
					stop++;
					break;
				}
			}
			newResult = new ResultTestSet(newTestList);
			// A set shorter than totalTest is still kept but is marked unsuccessful.
			newResult.setSuccess( newTestList.size() == totalTest );
			resultSet.add(newResult);
			sortBySDSADs(resultSet);
		}
		return resultSet;
	}
	
	/**
	 * The first test is drawn by inverse fit error, so errors 1 and 4 give 0.8 and 0.2. Later
	 * tests are drawn by inverse SAD against that first test until totalForm tests are held. If
	 * the candidates run out first, the shorter set is returned.
	 */
	public static ResultTestSet BeeAlgorithm_SP(ArrayList<TestForm> resultA, int totalForm, int conDupItem){
		ArrayList<TestForm> resB = new ArrayList<>();
		ArrayList<TestForm> resA = new ArrayList<>(resultA);
		double probResA[] = new double[resultA.size()];
		Random rd = new Random();
		double pSeed = rd.nextDouble();
		double sumOfProb = 0;
		double probHit = 0;
		for(TestForm res : resultA){
			sumOfProb += (1/res.getFitErr());
		}
		int pi = 0;
		for(TestForm res : resultA){
			probResA[pi] = (1/res.getFitErr())/sumOfProb;
			pi++;
		}

		// Select initTest A according to the prob of inverse fit error
		int initIndex = 0;
		for(int i = 0; i < probResA.length; i++){
			probHit += probResA[i];
			if( pSeed <= probHit ){
				initIndex = i;
				break;
			}
		}
		// resA copies resultA in the same order, so removing by index drops exactly the drawn
		// test.
		resA.remove(initIndex);
		TestForm initTest = resultA.get(initIndex);
		resB.add(initTest);
		// Randomly select the others testB
		while( resB.size() < totalForm ){
			// Distances are rebuilt each pass and measured only against initTest, not against
			// every test already in resB.
			ArrayList<Double> deltaResA = new ArrayList<>();
			for(TestForm testA : resA){
				double SADs = 0;
                double[] initInfo = initTest.getInfData();
                double[] testAInfo = testA.getInfData();
                for(int i = 0; i < 5; i++){
                	SADs += Math.abs( initInfo[i]-testAInfo[i] );
                }
				deltaResA.add( SADs );
			}
			ArrayList<Integer> checkDupID = new ArrayList<>(); //IDs of all items already in result B to scan duplication.

			for( TestForm testB : resB ){
				for( Item itemB : testB.getItemList() ){
					checkDupID.add( itemB.getID() );
				}
				
			}
			double probDeltaResA[] = new double[deltaResA.size()];
			double pDeltaSeed = rd.nextDouble();
			double sumOfProbDelta = 0;
			double probDeltaHit = 0;
			int selectedIndex = 0;
			for(double deltaTest : deltaResA){
				sumOfProbDelta += (1/deltaTest);
			}
			int pdi = 0;
			for(double deltaTest : deltaResA){
				probDeltaResA[pdi] = (1/deltaTest)/sumOfProbDelta;
				pdi++;
			}
			for(int i = 0; i < probDeltaResA.length; i++){
				probDeltaHit += probDeltaResA[i];
				if( pDeltaSeed <= probDeltaHit ){
					selectedIndex = i;
					break;
				}
			}
			TestForm selectedTest = resA.get(selectedIndex);
			boolean isDup = false;
			int nDup = 0;
			for(Item item : selectedTest.getItemList()){
				for(int conID : checkDupID){
					if(item.getID() == conID){
						nDup += 1;
						// Here matches are counted by item ID and the limit is reached at
						// conDupItem itself, so with conDupItem 1 the first shared ID marks a
						// duplicate.
						if(nDup >= conDupItem){
							isDup = true;
							break;
						}
					}
				}
			}
			if(!isDup){
				resB.add(selectedTest);
				for( Item selectedItem : selectedTest.getItemList() ){
					checkDupID.add( selectedItem.getID() );
				}
			}
			// Both lists drop the same index, which keeps them aligned. The drawn test leaves the
			// candidates even when it was rejected.
			resA.remove(selectedIndex);
			deltaResA.remove(selectedIndex);
			// No success flag is set here, and the set may hold fewer than totalForm tests.
			if(resA.isEmpty()){
				if( resB.isEmpty() )
					return null;
				ResultTestSet resultB = new ResultTestSet(resB);
				return resultB;
			}
		}
		ResultTestSet resultB = new ResultTestSet(resB);
		return resultB;
	}
	
}
