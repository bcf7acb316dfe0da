/*
 * Converts a loss rate into a score by summing five bands whose edges are the rates nLossRateMax,
 * 12, 7, 3, 1 and 0. Each band adds its point span in full at or below its lower edge, nothing at
 * or above its upper edge, and a linear share between, so a rate of 0 earns nMaxScore.
 */
package com.dorvania.winexperience;

public class LossrateCtrl {

	public static final int LOSSRATE_VALUE_GOOD = 1;
	public static final int LOSSRATE_VALUE_NORMAL = 3;
	public static final int LOSSRATE_VALUE_LOWERNORMAL = 7;
	public static final int LOSSRATE_VALUE_LIMIT = 12;

	public static final int LOSSRATE_SCORE_GOOD = 12;
	public static final int LOSSRATE_SCORE_NORMAL = 9;
	public static final int LOSSRATE_SCORE_LOWERNORMAL = 6;
	public static final int LOSSRATE_SCORE_LIMIT = 3;

	/**
	 * Example: rate 5, max 20, nMaxScore 15 gives 3 + 3 + 1 + 0 + 0 = 7; a rate below 0 or above
	 * nLossRateMax returns 0.
	 */
	public static int getLossScore(int nLossRate, int nLossRateMax, int nMaxScore){
		int nScore = 0;
		if (nLossRate > nLossRateMax || nLossRate < 0) {
			return 0;
		}
		nScore += getLossScoreByGate(nLossRate, LOSSRATE_SCORE_LIMIT, 0, LOSSRATE_VALUE_LIMIT, nLossRateMax);
		nScore += getLossScoreByGate(nLossRate, LOSSRATE_SCORE_LOWERNORMAL, LOSSRATE_SCORE_LIMIT, LOSSRATE_VALUE_LOWERNORMAL, LOSSRATE_VALUE_LIMIT);
		nScore += getLossScoreByGate(nLossRate, LOSSRATE_SCORE_NORMAL, LOSSRATE_SCORE_LOWERNORMAL, LOSSRATE_VALUE_NORMAL, LOSSRATE_VALUE_LOWERNORMAL);
		nScore += getLossScoreByGate(nLossRate, LOSSRATE_SCORE_GOOD, LOSSRATE_SCORE_NORMAL, LOSSRATE_VALUE_GOOD, LOSSRATE_VALUE_NORMAL);
		nScore += getLossScoreByGate(nLossRate, nMaxScore, LOSSRATE_SCORE_GOOD, 0, LOSSRATE_VALUE_GOOD);

		return nScore;
	}

	private static int getLossScoreByGate(int nLossRate, int nScoreLimit, int nPreScoreLimit, int nValueLimit, int nPreValueLimit){
		int i = 0;
		if (nLossRate >= nPreValueLimit) {
			i = 0;
		} else if (nLossRate <= nValueLimit) {
			i = nScoreLimit - nPreScoreLimit;
		} else {
			// Points per rate unit inside the band; the int cast truncates, so (7 - 5) × 0.75 =
			// 1.5 becomes 1.
			float fScorePreValue = (float)(nScoreLimit - nPreScoreLimit)/ (float)(nPreValueLimit-nValueLimit);
			i = (int)((nPreValueLimit - nLossRate) * fScorePreValue);
		}

		return i;
	}

}
