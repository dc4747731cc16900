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

/**
 * 
 * Version of Algorithm step B. This is a special version, an Artificial Bee Colony - Pool.
 *
 */
public class StepBPool_v3 {
	
	/**
	 * Calculation of the standard deviation of the SADs of every form against the first form.
	 * @param testList the list of form test
	 * @return standard deviation of the SADs
	 */

	public static double calcSD_SADs(ArrayList<TestForm> testList) {
		// Needs at least one form; the first form is the reference, and its own SAD of 0 is
		// counted in the spread.
		double sum = 0.0;
		double sumX = 0.0;
		double x = 0.0;
		double n = testList.size();
		TestForm initTest = testList.get(0);
		double delta[] = new double[testList.size()];
		
		for (TestForm test : testList) {
			// Calculation SADs
			double SADs = 0.0;
			double[] initInfo = initTest.getInfData();
			double[] testAInfo = test.getInfData();
			// Only the first five information values are compared, so every infData array needs at
			// least five entries.
			for (int i = 0; i < 5; i++) {
				SADs = SADs + Math.abs(initInfo[i] - testAInfo[i]);
			}
			sum += SADs;
			delta[testList.indexOf(test)] = SADs;
		}

		// Calculation SD of SADs
		double avgX = sum / n;

		for (double sads : delta) {
			x = sads;
			sumX += Math.pow((x - avgX), 2);
		}

		// This is the sample SD (divides by n-1). For SADs 0, 2 and 4 the mean is 2, sumX is 8 and
		// the SD is sqrt(8/2) = 2. A single form gives 0 * Infinity, which is NaN.
		double sdTestList = Math.sqrt((1 / (n - 1)) * sumX);

		return sdTestList;
	}
	
	/**
	 * Sorting result sets by SD from smallest to biggest value.
	 * @param result a list of result sets to sort
	 */
	private static void sortBySDSADs(ArrayList<ResultTestSet> result) {
		// Ascending order puts the lowest SD at index 0. Callers take that entry as the best set.
		Collections.sort(result, new Comparator<ResultTestSet>() {

			@Override
			public int compare(ResultTestSet r1, ResultTestSet r2) {
				return Double.compare(r1.getSD(),r2.getSD());
			}
		});
	
	}

	/**
	 * find set of TestForm for sum of SD_SADs smallest. This methods base on step B algorithm.
	 * @param resultA set of TestForm form step A algorithm
	 * @param totalForm the total of TestForm numbers
	 * @param conDupItem number of duplicate items to set as criteria for filtering TestForm.
	 * @param beta beta value
	 * @return set of TestForm for sum of SD_SADs smallest and totalForm size
	 */
	public static ResultTestSet BeeAlgorithm_S(ArrayList<TestForm> resultA, int totalForm, int conDupItem, int beta) {
		ArrayList<ResultTestSet> resultPool = new ArrayList<>();
		// Only used for the progress print; it does not control the loop.
		double prevMinSD = 100.0;
		resultPool.add(BeeAlgorithm_SP(resultA, totalForm, conDupItem));
		// Always runs 100 rounds and has no early stop.
		for (int round = 0; round < 100; round++) {
			// Find probability of Result set for initTest
			double[] probResSD = new double[resultPool.size()];
			Random rd = new Random();
			// Roulette-wheel pick weighted by 1/SD. For SDs 1 and 3 the weights are 1 and 1/3, so
			// the probabilities are 0.75 and 0.25. If rounding leaves the cumulative sum just
			// below pSeed, index 0 is used.
			double pSeed = rd.nextDouble();
			double sumOfProb = 0.0;
			double probHit = 0.0;
			for (ResultTestSet res : resultPool) {
				sumOfProb = sumOfProb + (1 / res.getSD());
			}
			
			int pi = 0;
			for (ResultTestSet res : resultPool) {
				probResSD[pi] = (1 / res.getSD()) / sumOfProb;
				pi++;
			}

			int initIndex = 0;
			for (int p = 0; p < probResSD.length; p++) {
				probHit += probResSD[p];
				if (pSeed <= probHit) {
					initIndex = p;
					break;
				}
			}
			
			ResultTestSet initRes = resultPool.get(initIndex); 
			resultPool.addAll(optimizeResultB(resultA, initRes, conDupItem, totalForm, beta));
			sortBySDSADs(resultPool);
			// Sorting comes first, so the trim drops the highest-SD sets.
			if (resultPool.size() > 100) {
				resultPool.subList(100, resultPool.size()).clear();
			}
			prevMinSD = resultPool.get(0).getSD();
			System.out.println(round + " , SD:" + prevMinSD + " , resultPool size:" + resultPool.size());
		}
		sortBySDSADs(resultPool);

		ResultTestSet resultB = null;
		// Sets are checked in SD order, so the lowest-SD successful set wins, else the lowest-SD
		// set.
		for (ResultTestSet resPool : resultPool) {
			if (resultB == null) {
				resultB = resultPool.get(0);
			}
			if (resPool.isSuccess()) {
				resultB = resPool;
				break;
			}
		}
		
		System.out.println("\n\nresultPool size: " + resultPool.size());
		return resultB;
	}

	/**
	 * Find a specified number of TestForm 
	 * @param resultA set of TestForm form step A algorithm 
	 * @param totalForm the total of TestForm numbers
	 * @param initRes initial result sets, e.g. from P2
	 * @param conDupItem number of duplicate items to set as criteria for filtering TestForm.
	 * @param bee number of bees
	 * @param beeLoop number of bee loop until bee(s) stopped
	 * @param beta beta value
	 * @return the pool of result sets sorted by SD
	 */
	public static ArrayList<ResultTestSet> BeeAlgorithm_S2(ArrayList<TestForm> resultA, int totalForm, ArrayList<ResultTestSet> initRes, int conDupItem, int bee, int beeLoop, int beta) {
		ArrayList<ResultTestSet> resultPool = new ArrayList<>();
		double prevMinSD = 100.0;
		int checkStop = 0;
		// The stall limit is 30% of the remaining rounds, recomputed each round. With beeLoop 10
		// at round 4 it is (int) 1.8 = 1.
		int limit = (int) (beeLoop * 0.3);
		// initRes must be non-empty, or get(0) below throws. Its ResultTestSet objects are
		// referenced, not copied.
		resultPool.addAll(initRes);
		for (int round = 0; round < beeLoop; round++) {
			limit = (int) ((beeLoop - round) * 0.3);
			// Find probability of Result set for initTest
			double[] probResSD = new double[resultPool.size()];
			Random rd = new Random();
			double pSeed = rd.nextDouble();
			double sumOfProb = 0.0;
			double probHit = 0.0;
			for (ResultTestSet res : resultPool) {
				sumOfProb = sumOfProb + (1 / res.getSD());
			}
			int pi = 0;
			for (ResultTestSet res : resultPool) {
				probResSD[pi] = (1 / res.getSD()) / sumOfProb;
				pi++;
			}

			int initIndex = 0;
			for (int p = 0; p < probResSD.length; p++) {
				probHit += probResSD[p];
				if (pSeed <= probHit) {
					initIndex = p;
					break;
				}
			}

			ResultTestSet initSet = resultPool.get(initIndex);
			resultPool.addAll(optimizeResultB(resultA, initSet, conDupItem, totalForm, beta));
			sortBySDSADs(resultPool);
			// Bounds the pool by beeLoop so each round sorts a short list.
			if (resultPool.size() > beeLoop) {
				resultPool.subList(beeLoop, resultPool.size()).clear();
			}

			// Stop early when the best SD does not change for too many rounds
			if (prevMinSD == resultPool.get(0).getSD()) {
				// checkStop is never reset, so it counts every stalled round, not only consecutive
				// ones.
				checkStop++;
				if (checkStop > limit) {
					break;
				}
			}
			prevMinSD = resultPool.get(0).getSD();		
		}
		sortBySDSADs(resultPool);
		resultPool.get(0).calcSADs();
		System.out.println("SD:" + resultPool.get(0).getSD() + " , resultPool size:" + resultPool.size());
		System.out.println("S2 resultPool size: " + resultPool.size());
		return resultPool;
	}
	
	/**
	 * find set of TestForm for sum of SD_SADs smallest. This methods base on step B algorithm 
	 * that modified for multi-thread: several "BeeAlgorithm_S2" runs (one per bee) are started in parallel
	 * from the shared result pool, their results are merged into the pool and the best successful result is selected.
	 * @param resultA set of TestForm form step A algorithm
	 * @param totalForm the total of TestForm numbers
	 * @param conDupItem number of duplicate items to set as criteria for filtering TestForm.
	 * @param bee number of bees (parallel tasks and sync rounds)
	 * @param beta beta value
	 * @return set of TestForm for sum of SD_SADs smallest
	 */
	public static ResultTestSet BeeAlgorithm_P2(ArrayList<TestForm> resultA, int totalForm, int conDupItem, int bee, int beta) {
		ArrayList<ResultTestSet> resultPool = new ArrayList<>();
		ArrayList<Future<ArrayList<ResultTestSet>>> resultBee = new ArrayList<>();

		// With 100 forms and 4 bees, loop is 30 and beeloop is 30 / 4 = 7. bee must be positive,
		// because 0 divides by zero here.
		int loop = (int) (resultA.size() * 0.3);
		int i = 0;
		int s = 0;
		int sync = bee;
		int beeloop = loop / sync;
		System.out.println("loop:" + loop + ", sync:" + sync + ", beeloop:" + beeloop);
		
		// Seeds one random starting set per bee.
		while (i < bee) {
			resultPool.add(BeeAlgorithm_SP(resultA, totalForm, conDupItem));
			i++;
		}
		
		ExecutorService exec = Executors.newFixedThreadPool(bee);
		while (s < sync) {
			System.out.println("[Sync " + (s + 1) + "]");
			// Each sync round hands the tasks a snapshot. resultPool is merged while other tasks
			// may still be reading, so they must not see it change.
			ArrayList<ResultTestSet> initRes = new ArrayList<>(resultPool);
			for (int i1 = 0; i1 < bee; i1++) {
				
				resultBee.add(exec.submit(new Callable<ArrayList<ResultTestSet>>() {
					@Override
					public ArrayList<ResultTestSet> call() throws Exception {
						return BeeAlgorithm_S2(resultA, totalForm, initRes,
								conDupItem, bee, beeloop, beta);
					}
				}));
			}

			for (Future<ArrayList<ResultTestSet>> resBee : resultBee) {
				try {
					// get() blocks until that bee finishes. A bee that throws is printed and
					// contributes nothing.
					if (resBee.get() != null) {
						resultPool.addAll(resBee.get());
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				} catch (ExecutionException e) {
					e.printStackTrace();
				}
			}
			// Each round reads only its own tasks.
			resultBee.clear();

			// The merged pool is re-sorted and cut back so the next sync round starts from the
			// lowest-SD sets, at least one of them.
			sortBySDSADs(resultPool);
			if (resultPool.size() > beeloop) {
				resultPool.subList(Math.max(beeloop, 1), resultPool.size()).clear();
			}
			s++;
		}
		// Called only after every sync round has collected its futures, so no task is cut short.
		exec.shutdown();

		ResultTestSet resultB = null;
		for (ResultTestSet resPool : resultPool) {
			if (resultB == null) {
				resultB = resultPool.get(0);
			}
			if (resPool.isSuccess()) {
				resultB = resPool;
				break;
			}
		}
		
		System.out.println("\n\nP2 resultPool size: " + resultPool.size());
		return resultB;
	}
	
	/**
	 * Finding new result sets of TestForm starting from a given result set. This methods based on Algorithm step B,
	 * 	combining an alpha term (preference for forms of the current best result) and a beta term (inverse SADs).
	 * @param resultA set of TestForm form step A algorithm
	 * @param initRes result set to start from
	 * @param conDupItem number of duplicate items to set as criteria for filtering TestForm.
	 * @param totalTest the total of TestForm numbers
	 * @param beta betaValue
	 * @return list of result sets, sorted by SD
	 */
	private static ArrayList<ResultTestSet> optimizeResultB(ArrayList<TestForm> resultA, ResultTestSet initRes, int conDupItem, int totalTest, int beta) {
		ArrayList<ResultTestSet> resultSet = new ArrayList<>();
		resultSet.add(initRes);
		
		// Alpha and lambda weights
		double alpha = 1;
		double lambda = 0.95;

		int stop = 0;
		Random rd = new Random();
		// Generates up to totalTest result sets. stop only grows when candidates run out, which
		// bounds attempts that end early.
		while (resultSet.size() < totalTest && stop <= totalTest) {
			ResultTestSet newResult = null;
			// After the sort below, index 0 is the lowest-SD set so far, which steers the alpha
			// term.
			ResultTestSet exResult = resultSet.get(0);
			ArrayList<TestForm> newTestList = new ArrayList<>();
			ArrayList<TestForm> tmpResA = new ArrayList<>(resultA);
			
			// Find probability of initTest
			double[] probResA = new double[initRes.getTestSet().size()];
			// The starting form is drawn from initRes weighted by 1/fitErr, so a lower fit error
			// is more likely.
			double pSeed = rd.nextDouble();
			double sumOfProb = 0.0;
			double probHit = 0.0;
			for (TestForm res : initRes.getTestSet()) {
				sumOfProb += 1 / res.getFitErr();
			}
			
			int pi = 0;
			for (TestForm res : initRes.getTestSet()) {
				probResA[pi] = (1 / res.getFitErr()) / sumOfProb;
				pi++;
			}

			int initIndex = 0;
			for (int i = 0; i < probResA.length; i++) {
				probHit += probResA[i];
				if (pSeed <= probHit) {
					initIndex = i;
					break;
				}
			}
			
			TestForm initTest = initRes.getTestSet().get(initIndex);
			newTestList.add(initTest);
			// Removes by equals, so the starting form cannot be chosen twice.
			tmpResA.remove(initTest);

			ArrayList<Item> checkDupTest = new ArrayList<>();
			checkDupTest.addAll(initTest.getItemList());
			
			while (newTestList.size() < totalTest) {
				
				// Calculation first term of equation
				int remainResASize = tmpResA.size();
				double[] alphaProb = new double[remainResASize];
				int resAIndex = 0;
				for (TestForm test : tmpResA) {
					double rho = 0;
					if (remainResASize == 1) {
						rho = 1;

					} else {
						for (TestForm res : exResult.getTestSet()) {
							if (test.equals(res)) {
								// Members of the best set get lambda/totalTest, others
								// (1-lambda)/(remaining-totalTest), with a divisor of at least 1.
								// With lambda 0.95, totalTest 10 and 50 remaining, that is 0.095
								// against 0.00125.
								rho = lambda / totalTest;
								break;
							} else {
								rho = (1 - lambda) / Math.max(1, remainResASize - totalTest);
							}
						}
					}

					// alpha is 1, so this leaves rho unchanged.
					alphaProb[resAIndex] = Math.pow(rho, alpha);
					resAIndex++;
				}
	
				// Calculation second term of equation
				double[] betaProb = new double[remainResASize];
				double[] initInfo = newTestList.get(0).getInfData();
				double sumOfSadsBeta = 0.0;
				resAIndex = 0;
				for (TestForm test : tmpResA) {
					double[] itemInfo = test.getInfData();
					double sads = 0;
					for (int info = 0; info < 5; info++) {
						sads += Math.abs(initInfo[info] - itemInfo[info]);
					}
					// Closer forms weigh more. With beta 2, SAD 2 gives 0.25 and SAD 4 gives
					// 0.0625. SAD 0 makes the weight infinite.
					double sadsBeta = Math.pow(1 / sads, beta);
					betaProb[resAIndex] = sadsBeta;
					sumOfSadsBeta = sumOfSadsBeta + sadsBeta;
					resAIndex++;
				}
				for (int i = 0; i < betaProb.length; i++) {
					betaProb[i] /= sumOfSadsBeta;
				}
				
				// Calculation merge first and second term
				double[] mergeProb = new double[remainResASize];
				double sumOfMerge = 0.0;
				for (int i = 0; i < remainResASize; i++) {
					// The product is renormalised so the roulette pick below sums to 1.
					mergeProb[i] = alphaProb[i] * betaProb[i];
					sumOfMerge += mergeProb[i];
				}
				
				for (int i = 0; i < remainResASize; i++) {
					mergeProb[i] = mergeProb[i] / sumOfMerge;
				}
				
				double seed = rd.nextDouble();
				double hit = 0;
				int selectedIndex = 0;
				for (int p = 0; p < mergeProb.length; p++) {
					hit += mergeProb[p];
					if (seed <= hit) {
						selectedIndex = p;
						break;
					}
				}
				
				// Re-checking the duplication
				TestForm selectedTest = tmpResA.get(selectedIndex);
				boolean isDup = false;
				int nDup = 0;

				for (Item item : selectedTest.getItemList()) {
					for (Item conItem : checkDupTest) {
						if (item.equals(conItem)) {
							nDup++;
							// Here a candidate is rejected only when more than conDupItem of its
							// items are already used.
							if (nDup > conDupItem) {
								isDup = true;
								break;
							}
						}
					}
				}

				if (!isDup) {
					newTestList.add(selectedTest);
					checkDupTest.addAll(selectedTest.getItemList());
				}
				// Removed whether accepted or rejected, so each candidate is tried once per
				// attempt.
				tmpResA.remove(selectedTest);

				if (tmpResA.isEmpty()) {
					stop++;
					break;
				}
			}
			
			newResult = new ResultTestSet(newTestList);
			// Success means the full totalTest forms were found. Shorter lists are still added to
			// the pool.
			newResult.setSuccess(newTestList.size() == totalTest);
			resultSet.add(newResult);
			// Keeps the lowest-SD set at index 0 for the next pass.
			sortBySDSADs(resultSet);
		}
		return resultSet;
	}

	/**
	 * Finding an initial result set for the bee algorithm. The first form is selected by probability
	 * of inverse fit error, the following forms by probability of inverse SADs to the first form.
	 * @param resultA set of TestForm form step A algorithm
	 * @param totalForm the total of TestForm numbers
	 * @param conDupItem number of duplicate items to set as criteria for filtering TestForm.
	 * @return set of TestForm selected by probability, or null if none was selected
	 */
	public static ResultTestSet BeeAlgorithm_SP(ArrayList<TestForm> resultA, int totalForm, int conDupItem) {			
		// Finding InitTest
		ArrayList<TestForm> resB = new ArrayList<>();
		// resA is a copy, so removals never touch the caller's list. resultA must be non-empty.
		ArrayList<TestForm> resA = new ArrayList<>(resultA);
		
		// Find probability of testA
		double[] probResA = new double[resultA.size()];
		Random rd = new Random();
		double pSeed = rd.nextDouble();
		double sumOfProb = 0.0;
		double probHit = 0.0;
		for (TestForm res : resultA) {
			sumOfProb += 1 / res.getFitErr();
		}
		
		int pi = 0;
		for (TestForm res : resultA) {
			probResA[pi] = (1 / res.getFitErr()) / sumOfProb;
			pi++;
		}
		
		int initIndex = 0;
		for (int i = 0; i < probResA.length; i++) {
			probHit += probResA[i];
			if (pSeed <= probHit) {
				initIndex = i;
				break;
			}
		}
		
		// Selecting initTest
		resA.remove(initIndex);
		TestForm initTest = resultA.get(initIndex);
		resB.add(initTest);

		while (resB.size() < totalForm) {
			// Find delta of testA
			ArrayList<Double> deltaResA = new ArrayList<>();
			
			// SADs are always measured against the starting form, not the latest pick.
			for (TestForm testA : resA) {
				double SADs = 0.0;
				double[] initInfo = initTest.getInfData();
				double[] testAInfo = testA.getInfData();
				for (int i = 0; i < 5; i++) {
					SADs = SADs + Math.abs(initInfo[i] - testAInfo[i]);
				}
				deltaResA.add(SADs);
			}
			
			// Update List Check duplication for Item
			ArrayList<Integer> checkDupID = new ArrayList<>();
			// Rebuilt each pass from every form already accepted.
			for (TestForm testB : resB) {
				for (Item itemB : testB.getItemList()) {
					checkDupID.add(itemB.getID());
				}
			}

			// Find probability of delta
			double[] probDeltaResA = new double[deltaResA.size()];
			double pDeltaSeed = rd.nextDouble();
			double sumOfProbDelta = 0.0;
			double probDeltaHit = 0.0;
			int selectedIndex = 0;
			
			for (double deltaTest : deltaResA) {
				sumOfProbDelta += 1 / deltaTest;
			}
			
			int pdi = 0;
			for (double deltaTest : deltaResA) {
				probDeltaResA[pdi] = (1 / deltaTest) / sumOfProbDelta;
				pdi++;
			}
			
			for (int i = 0; i < probDeltaResA.length; i++) {
				probDeltaHit += probDeltaResA[i];	
				if (pDeltaSeed <= probDeltaHit) {
					selectedIndex = i;
					break;
				}
			}

			// Re-checking the duplication
			TestForm selectedTest = resA.get(selectedIndex);
			boolean isDup = false;
			int nDup = 0;

			for (Item item : selectedTest.getItemList()) {
				for (int conID : checkDupID) {
					// Matches by item ID. Rejection comes at conDupItem shared IDs, so with 2, a
					// second shared ID rejects the candidate.
					if (item.getID() == conID) {
						nDup++;
						if (nDup >= conDupItem) {
							isDup = true;
							break;
						}
					}
				}
			}

			if (!isDup) {
				resB.add(selectedTest);
				for (Item selectedItem : selectedTest.getItemList()) {
					checkDupID.add(selectedItem.getID());
				}
			}
			
			// The int argument selects remove-by-index, keeping resA and deltaResA aligned.
			resA.remove(selectedIndex);
			deltaResA.remove(selectedIndex);

			// When candidates run out, the set can hold fewer than totalForm forms.
			if (resA.isEmpty()) {
				if (resB.isEmpty()) {
					return null;
				} else {
					ResultTestSet resultB = new ResultTestSet(resB);
					return resultB;
				}
			}
		}
		ResultTestSet resultB = new ResultTestSet(resB);
		return resultB;
	}
}
