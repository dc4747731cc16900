/*
 * Chooses a set of totalForm test forms from a candidate list by randomised construction, looking
 * for a set with low SD as reported by ResultTestSet. BeeAlgorithm_SP builds one set around a
 * start form drawn by fit error. optimizeResultB derives variant sets from a start set, favouring
 * forms from its best variant and forms that lie close to the start form. The four drivers (S, S2,
 * P and P2) keep pools sorted by SD and pick start sets with probability proportional to 1/SD.
 * Each driver returns the first successful set in ascending SD order, or else the lowest-SD set. P
 * and P2 spread the work over an ExecutorService, and every method here only reads or copies the
 * shared candidate list.
 */
package mivitia;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Random;
import java.util.TreeSet;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class StepBPool_v2 {
	
	final private static int MIN_SD_INDEX = 0;

	private static ArrayList<TestForm> resultA;
	private static ArrayList<TestForm> resultB;

	private static int totalForm;
	private static int dupItem;

	/**
	 * Sample standard deviation of the fit errors, with divisor N-1. For errors 1, 2 and 3 the
	 * mean is 2 and the squared deviations sum to 2, giving sqrt(2/2) = 1. A one-element list
	 * gives NaN, because 1/(n-1) is infinite while sumX is 0.
	 */
	private static double calcSD(ArrayList<TestForm> testList) {
		double sum = 0;
		double sumX = 0;
		double x = 0;
		double n = testList.size();

		// Calculate the sum of testlist fitness error.
		for (TestForm i : testList) {
			sum = sum + i.getFitErr();
		}

		// std = sqrt( 1/(N-1) * Sigma(x-avgX)^2 )
		double avgX = sum / n;
		for (TestForm i : testList) {
			x = i.getFitErr();
			sumX += Math.pow(x - avgX, 2);
		}
		double sdTestList = Math.sqrt((1 / (n - 1)) * sumX);
		return sdTestList;
	}

	/**
	 * Measures spread around the list's first form. Each form's distance is the sum of absolute
	 * differences over the first five info values against that form, so the first form contributes
	 * 0. The result is the sample standard deviation of those distances. For example, info
	 * 1,2,3,4,5 against 2,2,1,4,5 gives 1+0+2+0+0 = 3.
	 */
	public static double calcSD_SADs(ArrayList<TestForm> testList) {
		double sum = 0;
		double sumX = 0;
		double x = 0;
		double n = testList.size();

		TestForm initTest = testList.get(0);

		double[] delta = new double[testList.size()];
		// Calculate the sum of testlist SADs.
		for (TestForm test : testList) {
			double SADs = 0;
			double[] initInfo = initTest.getInfData();
			double[] testAInfo = test.getInfData();
			for (int i = 0; i < 5; i++) {
				SADs += Math.abs(initInfo[i] - testAInfo[i]);
			}
			sum += SADs;
			delta[testList.indexOf(test)] = SADs;
		}

		// std = sqrt( 1/(N-1) * Sigma(x-avgX)^2 )
		double avgX = sum / n;
		for (double sads : delta) {
			x = sads;
			sumX += Math.pow(x - avgX, 2);
		}
		double sdTestList = Math.sqrt((1 / (n - 1)) * sumX);
		return sdTestList;
	}

	private static void sortByFitErr(ArrayList<TestForm> result) {
		Collections.sort(result, new Comparator<TestForm>() {
			@Override
			public int compare(TestForm t1, TestForm t2) {
				return Double.compare(t1.getFitErr(), t2.getFitErr());
			}
		});
	}

	/**
	 * Collections.sort is stable, so sets with equal SD keep their insertion order, and that order
	 * decides which of them lands at MIN_SD_INDEX.
	 */
	private static void sortBySDSADs(ArrayList<ResultTestSet> result) {
		Collections.sort(result, new Comparator<ResultTestSet>() {
			@Override
			public int compare(ResultTestSet r1, ResultTestSet r2) {
				return Double.compare(r1.getSD(), r2.getSD());
			}
		});
	}

	/**
	 * Single-threaded search. The pool starts with one BeeAlgorithm_SP set. Each of 100 rounds
	 * then draws a start set by roulette, adds every variant optimizeResultB derives from it, and
	 * keeps the 100 lowest-SD sets.
	 */
	public static ResultTestSet BeeAlgorithm_S(ArrayList<TestForm> resultA, int totalForm, int conDupItem, int beta) {
		ArrayList<ResultTestSet> resultPool = new ArrayList<>();
		// Holds each round's lowest SD for the progress line only; the search never reads it.
		double prevMinSD = 100;
		resultPool.add(BeeAlgorithm_SP(resultA, totalForm, conDupItem));

		for (int round = 0; round < 100; round++) {
			// Roulette wheel selection
			double[] probResSD = new double[resultPool.size()];
			Random rd = new Random();
			double pSeed = rd.nextDouble();
			double sumOfProb = 0;
			double probHit = 0;
			// Each set weighs 1/SD, so lower SD is drawn more often. SDs 1 and 3 weigh 1 and 1/3,
			// which normalise to 0.75 and 0.25.
			for (ResultTestSet res : resultPool) {
				sumOfProb += 1.0 / (res.getSD());
			}
			// Calculate the probability of result and convert to array
			// probResSD.
			int pi = 0;
			for (ResultTestSet res : resultPool) {
				probResSD[pi] = ((1.0 / (res.getSD())) / sumOfProb);
				pi++;
			}
			// Roulette wheel selection.
			int initIndex = 0;
			// Walks the cumulative sum until it reaches pSeed. With seed 0.8 and probabilities
			// 0.75, 0.25, the first step falls short and index 1 is chosen. If rounding leaves the
			// total just under pSeed, initIndex stays 0.
			for (int p = 0; p < probResSD.length; p++) {
				probHit += probResSD[p];
				if (pSeed <= probHit) {
					initIndex = p;
					break;
				}
			}
			ResultTestSet initRes = resultPool.get(initIndex);
			// The returned list contains initRes itself, so the chosen start set enters the pool
			// again beside its variants.
			resultPool.addAll(optimizeResultB(resultA, initRes, conDupItem, totalForm, beta));
			// Sorting is ascending by SD, so MIN_SD_INDEX always points at the lowest SD in the
			// pool.
			sortBySDSADs(resultPool);
			if (resultPool.size() > 100) {
				resultPool.subList(100, resultPool.size()).clear();
			}

			prevMinSD = resultPool.get(MIN_SD_INDEX).getSD();
			System.out.println(round + " , SD:" + prevMinSD + " , resultPool size:" + resultPool.size());

		} // end for

		ResultTestSet resultB = null;

		sortBySDSADs(resultPool);
		for (ResultTestSet resPool : resultPool) {
			if (resultB == null) {
				resultB = resultPool.get(MIN_SD_INDEX);
			}
			// The first successful result in ascending SD order wins, else the lowest-SD result.
			if (resPool.isSuccess() == true) {
				resultB = resPool;
				break;
			}
		}
		System.out.println("\n\nresultPool size: " + resultPool.size());
		return resultB;
	}

	/**
	 * Runs the same roulette-and-optimise loop as BeeAlgorithm_S, but from a supplied pool, for at
	 * most beeloop rounds, and without trimming. P2 runs one call per thread. The pool is a new
	 * list, so the caller's initRes list itself is not modified.
	 */
	public static ResultTestSet BeeAlgorithm_S2(ArrayList<TestForm> resultA, int totalForm, ArrayList<ResultTestSet> initRes, int conDupItem,
			int bee, int beeloop, int beta) {
		ArrayList<ResultTestSet> resultPool = new ArrayList<>();
		double prevMinSD = 100;
		int checkStop = 0;
		// With beeloop 25 the limit is 12, so the thirteenth unchanged round ends the search.
		int limit = (int) (beeloop * 0.5);
		resultPool.addAll(initRes);
		for (int round = 0; round < beeloop; round++) {
			// Roulette wheel selection
			double[] probResSD = new double[resultPool.size()];
			Random rd = new Random();
			double pSeed = rd.nextDouble();
			double sumOfProb = 0;
			double probHit = 0;
			for (ResultTestSet res : resultPool) {
				sumOfProb += 1.0 / (res.getSD());
			}
			// Calculate the probability of result and convert to array
			// probResSD.
			int pi = 0;
			for (ResultTestSet res : resultPool) {
				probResSD[pi] = ((1.0 / (res.getSD())) / sumOfProb);
				pi++;
			}
			// Roulette wheel selection.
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

			// stop once the minimum SD has stayed the same for more than limit rounds.
			if (prevMinSD == resultPool.get(MIN_SD_INDEX).getSD() && ++checkStop > limit) {
				// checkStop grows only on rounds whose minimum equals the previous one, because
				// the && short-circuits otherwise. It is never reset, so unchanged rounds count
				// toward limit even when improving rounds fall between them. The first round
				// compares against the starting value 100.
				break;
			}
			prevMinSD = resultPool.get(MIN_SD_INDEX).getSD();

			System.out.println(round + " , SD:" + prevMinSD + " , resultPool size:" + resultPool.size());

		} // end for

		ResultTestSet resultB = null;
		sortBySDSADs(resultPool);
		for (ResultTestSet resPool : resultPool) {
			if (resultB == null) {
				resultB = resultPool.get(MIN_SD_INDEX);
			}
			if (resPool.isSuccess() == true) {
				resultB = resPool;
				break;
			}
		}

		System.out.println("\n\nS2 resultPool size: " + resultPool.size());
		return resultB;
	}

	/**
	 * Parallel search. The pool starts with bee sets from BeeAlgorithm_SP. Each sync round runs
	 * bee calls of BeeAlgorithm_S2 on the same pool contents and merges each call's chosen set
	 * back. It then keeps the beeloop lowest-SD sets.
	 */
	public static ResultTestSet BeeAlgorithm_P2(ArrayList<TestForm> resultA, int totalForm, int conDupItem, int bee, int beta) {
		ArrayList<ResultTestSet> resultPool = new ArrayList<>();
		// With 10,000 forms: loop is 1000, sync is 10, and beeloop is 1000 / 10 / 4 bees = 25.
		// When loop is under 100, there is one sync round.
		int loop = (int) (resultA.size() * 0.1);
		// With 500 forms and 4 bees, loop is 50, sync is max(1, 0) = 1, and beeloop is 50 / 1 / 4
		// = 12. If bee exceeds loop / sync, beeloop is 0 and each S2 call returns from its start
		// pool without running a round.
		int sync = Math.max(1, (int) (loop * 0.01));
		int beeloop = (loop / sync) / bee;
		System.out.println("loop:" + loop + ", sync:" + sync + ", beeloop:" + beeloop);
		for (int i = 0; i < bee; i++) {
			resultPool.add(BeeAlgorithm_SP(resultA, totalForm, conDupItem));
		}

		ArrayList<Future<ResultTestSet>> resultBee = new ArrayList<Future<ResultTestSet>>();

		ExecutorService exec = Executors.newFixedThreadPool(bee);

		for (int s = 0; s < sync; s++) {
			System.out.println("[sysc:" + (s + 1) + "]");
			for (int i = 0; i < bee; i++) {
				// A copy, taken before this thread merges results into resultPool.
				ArrayList<ResultTestSet> initRes = new ArrayList<>(resultPool);
				// Each bee needs its own list because the main thread starts adding results to
				// resultPool once the first future returns. At that point later bees may still be
				// copying their start pool inside S2.
				resultBee.add(exec.submit(new Callable<ResultTestSet>() {
					@Override
					public ResultTestSet call() throws Exception {
						return BeeAlgorithm_S2(resultA, totalForm, initRes, conDupItem, bee, beeloop, beta);
					}
				}));
			}

			// get() blocks until that bee finishes, and the second call returns the same stored
			// value. A bee that threw is printed and skipped, so the round merges fewer results.
			for (Future<ResultTestSet> resBee : resultBee) {
				try {
					if (resBee.get() != null) {
						resultPool.add(resBee.get());
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				} catch (ExecutionException e) {
					e.printStackTrace();
				}
			}
			// Each round reads only its own bees.
			resultBee.clear();
			sortBySDSADs(resultPool);
			// Keeps at least one set even when beeloop is 0, so the next round and the final pick
			// always have a pool to read.
			if (resultPool.size() > beeloop) {
				resultPool.subList(Math.max(beeloop, 1), resultPool.size()).clear(); // limit resultPool size.
			}

		} // end for sync
		exec.shutdown();

		ResultTestSet resultB = null;
		// No sort is needed here, because the last sync round already sorted the pool and sync is
		// at least 1.
		for (ResultTestSet resPool : resultPool) {
			if (resultB == null) {
				resultB = resultPool.get(MIN_SD_INDEX);
			}
			if (resPool.isSuccess() == true) {
				resultB = resPool;
				break;
			}
		}
		System.out.println("\n\nP2 resultPool size: " + resultPool.size());
		return resultB;
	}

	/**
	 * Parallel variant that calls optimizeResultB directly. Each of 100 sync rounds draws one
	 * start set per available processor and runs them on a fresh thread pool. It merges every
	 * returned variant and keeps the 10 × processors lowest-SD sets, which is 80 on 8 processors.
	 */
	public static ResultTestSet BeeAlgorithm_P(ArrayList<TestForm> resultA, int totalForm, int conDupItem, int beta) {

		ArrayList<ResultTestSet> resultPool = new ArrayList<>();
		double prevMinSD = 100;

		final int THREADPOOL_SIZE = Runtime.getRuntime().availableProcessors();
		for (int i = 0; i < THREADPOOL_SIZE; i++) {
			resultPool.add(BeeAlgorithm_SP(resultA, totalForm, conDupItem));
		}

		for (int syncRound = 0; syncRound < 100; syncRound++) {
			ArrayList<ResultTestSet> initSetToBee = new ArrayList<>();

			// Draws are independent and made from the unchanged pool, so one start set can go to
			// several threads in the same round.
			for (int i = 0; i < THREADPOOL_SIZE; i++) {
				// Roulette wheel selection
				double[] probResSD = new double[resultPool.size()];
				Random rd = new Random();
				double pSeed = rd.nextDouble();
				double sumOfProb = 0;
				double probHit = 0;
				for (ResultTestSet res : resultPool) {
					sumOfProb += 1.0 / (res.getSD());
				}
				// Calculate the probability of result and convert to array
				// probResSD.
				int pi = 0;
				for (ResultTestSet res : resultPool) {
					probResSD[pi] = ((1.0 / (res.getSD())) / sumOfProb);
					pi++;
				}

				// Roulette wheel selection.
				int initIndex = 0;
				for (int p = 0; p < probResSD.length; p++) {
					probHit += probResSD[p];
					if (pSeed <= probHit) {
						initIndex = p;
						break;
					}
				}
				initSetToBee.add(resultPool.get(initIndex));
			}

			ArrayList<Future<ArrayList<ResultTestSet>>> resultBee = new ArrayList<Future<ArrayList<ResultTestSet>>>();
			ExecutorService exec = Executors.newFixedThreadPool(THREADPOOL_SIZE);
			for (ResultTestSet initRes : initSetToBee) {
				resultBee.add(exec.submit(new Callable<ArrayList<ResultTestSet>>() {
					@Override
					public ArrayList<ResultTestSet> call() throws Exception {
						return optimizeResultB(resultA, initRes, conDupItem, totalForm, beta);
					}
				}));
			}

			// A thread that threw contributes nothing, while the other threads' variants still
			// join the pool.
			for (Future<ArrayList<ResultTestSet>> resBee : resultBee) {
				try {
					if (resBee.get() != null) {
						resultPool.addAll(resBee.get());
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				} catch (ExecutionException e) {
					e.printStackTrace();
				}
			}
			exec.shutdown();
			sortBySDSADs(resultPool);
			if (resultPool.size() > THREADPOOL_SIZE * 10) {
				resultPool.subList(THREADPOOL_SIZE * 10, resultPool.size()).clear();
			}
			prevMinSD = resultPool.get(MIN_SD_INDEX).getSD();
			System.out.println(syncRound + " , SD:" + prevMinSD + " , resultPool size:" + resultPool.size());

		} // end for sync

		ResultTestSet resultB = null;
		sortBySDSADs(resultPool);
		for (ResultTestSet resPool : resultPool) {
			if (resultB == null) {
				resultB = resultPool.get(MIN_SD_INDEX);
			}
			if (resPool.isSuccess() == true) {
				resultB = resPool;
				break;
			}
		}
		System.out.println("\n\nresultPool size: " + resultPool.size());
		return resultB;
	}

	/**
	 * Builds new sets until the tree holds totalTest sets of distinct SD, or until builds have run
	 * out of candidates more than totalTest times. Each build starts from a form of initRes. It
	 * then adds forms drawn with weight rho^alpha × tau: rho favours forms in the current
	 * lowest-SD set, and tau favours forms whose first five info values lie near the start form.
	 */
	private static ArrayList<ResultTestSet> optimizeResultB(ArrayList<TestForm> resultA, ResultTestSet initRes, int conDupItem, int totalTest,
			int beta) {

		// The comparator treats equal SDs as the same element, so add drops a new set whose SD
		// matches one already held.
		TreeSet<ResultTestSet> resultTreeSet = new TreeSet<ResultTestSet>(new Comparator<ResultTestSet>() {
			@Override
			public int compare(ResultTestSet r1, ResultTestSet r2) {
				return Double.compare(r1.getSD(), r2.getSD());
			}
		});

		resultTreeSet.add(initRes);
		double alpha = 1;
		double lambda = 0.95;
		int stop = 0;
		Random rd = new Random();

		while (resultTreeSet.size() < totalTest && stop <= totalTest) {
			ResultTestSet newResult = null;
			ArrayList<TestForm> newTestList = new ArrayList<>();

			// first() is the lowest-SD set built so far in this call, and rho steers draws toward
			// its forms.
			ResultTestSet exResult = resultTreeSet.first();
			ArrayList<TestForm> tmpResA = new ArrayList<>(resultA);

			double[] probResA = new double[initRes.getTestSet().size()];
			// roulette wheel selection to the first element of each routine.
			double pSeed = rd.nextDouble();
			double sumOfProb = 0;
			double probHit = 0;

			// The start form comes from initRes, not exResult, weighted by 1/fit error. Errors 0.5
			// and 2.0 weigh 2 and 0.5, giving 0.8 and 0.2.
			for (TestForm res : initRes.getTestSet()) {
				sumOfProb += 1.0 / (res.getFitErr());
			}
			// Calculate the probability of result and convert to array
			// probResA.
			int pi = 0;
			for (TestForm res : initRes.getTestSet()) {
				probResA[pi] = ((1.0 / (res.getFitErr())) / sumOfProb);
				pi++;
			}

			// Roulette wheel selection.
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
			// remove(Object) drops the first equal element, so the start form cannot be drawn
			// again in this build.
			tmpResA.remove(initTest);
			HashSet<Item> checkDupTest = new HashSet<>();
			checkDupTest.addAll(initTest.getItemList());

			int r = 0;

			while (newTestList.size() < totalTest) {
				int remainResASize = tmpResA.size();
				double[] alphaProb = new double[remainResASize];

				// Rho
				int resAIndex = 0;
				for (TestForm test : tmpResA) {
					double rho = 0;
					// Take lambda 0.95, totalTest 20 and 100 candidates left. A form in exResult
					// gets 0.95/20 = 0.0475, and any other form gets 0.05/80 = 0.000625, 76 times
					// less. A lone remaining candidate gets 1 so it can still be drawn.
					if (remainResASize != 1) {
						for (TestForm res : exResult.getTestSet()) {
							if (test.equals(res)) {
								rho = (lambda / totalTest);
								break;
							} else {
								rho = ((1 - lambda) / Math.max(1, remainResASize - totalTest));
							}
						}
					} else {
						rho = 1; // alpha Probability
					}
					// alpha is 1, so this leaves rho unchanged.
					alphaProb[resAIndex] = Math.pow(rho, alpha);
					resAIndex++;
				}

				// Tau
				double[] betaProb = new double[remainResASize];
				double[] initInfo = newTestList.get(0).getInfData();
				double sumOfSadsBeta = 0;
				resAIndex = 0;
				// Distance is taken to newTestList.get(0), the start form, not to the form added
				// last. With beta 2, distances 2 and 4 weigh 0.25 and 0.0625, a 4 to 1 ratio.
				for (TestForm test : tmpResA) {
					double[] itemInfo = test.getInfData();
					double sads = 0;
					for (int info = 0; info < 5; info++) {
						sads += Math.abs(initInfo[info] - itemInfo[info]);
					}
					double sadsBeta = Math.pow(1 / sads, beta);
					betaProb[resAIndex] = sadsBeta;
					sumOfSadsBeta += sadsBeta;
					resAIndex++;
				}

				// Tau / Sum(Tau)
				for (int i = 0; i < betaProb.length; i++) {
					betaProb[i] = betaProb[i] / sumOfSadsBeta;
				}

				// alphaProb * betaProb
				double[] mergeProb = new double[remainResASize];
				double sumOfMerge = 0;
				for (int i = 0; i < remainResASize; i++) {
					mergeProb[i] = alphaProb[i] * betaProb[i];
					sumOfMerge += mergeProb[i];
				}

				// mergeProb / sum(mergeProb)
				for (int i = 0; i < remainResASize; i++) {
					mergeProb[i] = mergeProb[i] / sumOfMerge;
				}

				// roulette wheel selection.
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

				TestForm selectedTest = tmpResA.get(selectedIndex);

				// check duplicate item
				boolean isDup = false;
				int nDup = 0;
				for (Item item : selectedTest.getItemList()) {
					if (checkDupTest.contains(item)) {
						if (++nDup > conDupItem) {
							isDup = true;
							break;
						}
					}
				}
				if (!isDup) {
					newTestList.add(selectedTest);
					checkDupTest.addAll(selectedTest.getItemList());
				}

				// The form leaves the candidates whether accepted or not, so each form is tried at
				// most once per build.
				tmpResA.remove(selectedTest);
				// remove selected test from resultA

				if (tmpResA.isEmpty()) {
					// Running out ends this build short; stop counts these, and the outer loop
					// halts once stop exceeds totalTest.
					stop++;
					break;
				}
				r++;
			}

			newResult = new ResultTestSet(newTestList);
			// Only a build that reached totalTest forms is marked successful, but shorter builds
			// still enter the tree and can be returned.
			newResult.setSuccess(newTestList.size() == totalTest);
			resultTreeSet.add(newResult);
		}

		ArrayList<ResultTestSet> ares = new ArrayList<>();
		// Copied in tree order, so the list is ascending by SD and includes initRes.
		ares.addAll(resultTreeSet);
		return ares;

	}

	/**
	 * Builds one set from scratch. A start form is drawn by 1/fit error, then further forms are
	 * drawn with weight 1/distance to that start form, over the first five info values. A drawn
	 * form that repeats too many item IDs is skipped. The method returns once totalForm forms are
	 * kept or the candidates run out, so the set can be shorter, and it sets no success flag.
	 */
	public static ResultTestSet BeeAlgorithm_SP(ArrayList<TestForm> resultA, int totalForm, int conDupItem) {
		ArrayList<TestForm> resB = new ArrayList<>();
		ArrayList<TestForm> resA = new ArrayList<>(resultA);
		double[] probResA = new double[resultA.size()];

		// roulette wheel selection to the first element of each routine.
		Random rd = new Random();
		double pSeed = rd.nextDouble();
		double sumOfProb = 0;
		double probHit = 0;

		for (TestForm res : resultA) {
			sumOfProb += 1.0 / res.getFitErr();
		}
		// Calculate the probability of result and convert to array probResA.
		int pi = 0;
		for (TestForm res : resultA) {
			probResA[pi] = ((1.0 / (res.getFitErr())) / sumOfProb);
			pi++;
		}

		// Roulette wheel selection.
		int initIndex = 0;
		for (int i = 0; i < probResA.length; i++) {
			probHit += probResA[i];
			if (pSeed <= probHit) {
				initIndex = i;
				break;
			}
		}

		// resA is an index-aligned copy of resultA, so removing by index takes out exactly the
		// chosen start form.
		resA.remove(initIndex);
		TestForm initTest = resultA.get(initIndex);
		resB.add(initTest);

		do {
			// Checked at the top of each pass, so the set never exceeds totalForm; totalForm 1
			// returns the start form alone.
			if (resB.size() >= totalForm) {
				ResultTestSet resultB = new ResultTestSet(resB);
				return resultB;
			}
			
			ArrayList<Double> deltaResA = new ArrayList<>();

			// Recomputed each pass against the fixed start form, which keeps the distances aligned
			// with resA after removals.
			for (TestForm testA : resA) {
				double SADs = 0;
				double[] initInfo = initTest.getInfData();
				double[] testAInfo = testA.getInfData();
				for (int i = 0; i < 5; i++) {
					SADs += Math.abs(initInfo[i] - testAInfo[i]);
				}
				deltaResA.add(SADs);
			}

			HashSet<Integer> checkDupID = new HashSet<>();
			for (TestForm testB : resB) {
				for (Item itemB : testB.getItemList()) {
					checkDupID.add(itemB.getID());
				}
			}

			double[] probDeltaResA = new double[deltaResA.size()];
			// roulette wheel selection of the next test, weighted by inverse SADs.
			double pDeltaSeed = rd.nextDouble();
			double sumOfProbDelta = 0;
			double probDeltaHit = 0;
			int selectedIndex = 0;

			// Closer forms weigh more. Distances 1 and 4 weigh 1 and 0.25, which normalise to 0.8
			// and 0.2.
			for (double deltaTest : deltaResA) {
				sumOfProbDelta += 1.0 / deltaTest;
			}
			
			// Calculate the probability of result and convert to array probDeltaResA.
			int pdi = 0;
			for (double deltaTest : deltaResA) {
				probDeltaResA[pdi] = (1.0 / deltaTest) / sumOfProbDelta;
				pdi++;
			}

			// Roulette wheel selection.
			for (int i = 0; i < probDeltaResA.length; i++) {
				probDeltaHit += probDeltaResA[i];
				if (pDeltaSeed <= probDeltaHit) {
					selectedIndex = i;
					break;
				}
			}

			TestForm selectedTest = resA.get(selectedIndex);
			// skip the test if it shares conDupItem or more item IDs
			// with the tests already chosen
			boolean isDup = false;
			// With conDupItem 2, the second shared ID rejects the form, so at most one ID may
			// repeat. This is stricter than the more-than test in optimizeResultB.
			int nDup = 0;
			for (Item item : selectedTest.getItemList()) {
				if (checkDupID.contains(item.getID()) && ++nDup >= conDupItem) {
					isDup = true;
					break;
				}
			}
			if (!isDup) {
				resB.add(selectedTest);
				for (Item selectedItem : selectedTest.getItemList()) {
					checkDupID.add(selectedItem.getID());
				}
			}
			// Removing the drawn form whether kept or not ends the loop after at most
			// resultA.size() - 1 draws.
			resA.remove(selectedIndex);
			deltaResA.remove(selectedIndex);
		} while (!resA.isEmpty());

		if (resB.isEmpty()) {
			return null;
		} else {
			ResultTestSet resultB = new ResultTestSet(resB);
			return resultB;
		}
	}
}
