/*
 * Android tests for two helpers: LossrateCtrl.getLossScore, expected to turn a loss percentage
 * into a score, and WifiSetting.getLossRateByPingString, expected to read the loss percentage from
 * a ping summary line. Each test feeds fixed inputs and asserts exact outputs, so the tables here
 * record the expected scoring curve.
 */
package com.dorvania.winexperience.test;

import android.test.AndroidTestCase;

import com.dorvania.check.WifiSetting;
import com.dorvania.winexperience.LossrateCtrl;

public class WinExperienceIndexUtilTest extends AndroidTestCase {

	public void testGetLossScore()
	{
		// With limit 99 and max score 15, inputs outside 0..99 score 0, and 0 scores the full 15.
		int nMaxValue = 99;
		int nMaxScore = 15;
		assertEquals(0,LossrateCtrl.getLossScore(-1, nMaxValue, nMaxScore));

		assertEquals(0,LossrateCtrl.getLossScore(100, nMaxValue, nMaxScore));

		assertEquals(15,LossrateCtrl.getLossScore(0, nMaxValue, nMaxScore));
		
		// Below 15 the score drops fast: the first point of loss costs 3, then about one point per
		// step, reaching 2 at 13 and 14.
		assertEquals(12,LossrateCtrl.getLossScore(1, nMaxValue, nMaxScore));
		assertEquals(10,LossrateCtrl.getLossScore(2, nMaxValue, nMaxScore));
		assertEquals(9,LossrateCtrl.getLossScore(3, nMaxValue, nMaxScore));
		assertEquals(8,LossrateCtrl.getLossScore(4, nMaxValue, nMaxScore));
		assertEquals(7,LossrateCtrl.getLossScore(5, nMaxValue, nMaxScore));
		assertEquals(6,LossrateCtrl.getLossScore(6, nMaxValue, nMaxScore));
		assertEquals(6,LossrateCtrl.getLossScore(7, nMaxValue, nMaxScore));
		assertEquals(5,LossrateCtrl.getLossScore(8, nMaxValue, nMaxScore));
		assertEquals(4,LossrateCtrl.getLossScore(9, nMaxValue, nMaxScore));
		assertEquals(4,LossrateCtrl.getLossScore(10, nMaxValue, nMaxScore));
		assertEquals(3,LossrateCtrl.getLossScore(11, nMaxValue, nMaxScore));
		assertEquals(3,LossrateCtrl.getLossScore(12, nMaxValue, nMaxScore));
		assertEquals(2,LossrateCtrl.getLossScore(13, nMaxValue, nMaxScore));
		assertEquals(2,LossrateCtrl.getLossScore(14, nMaxValue, nMaxScore));
		
		//分段
		assertEquals(2,LossrateCtrl.getLossScore(15, nMaxValue, nMaxScore));
		assertEquals(2,LossrateCtrl.getLossScore(16, nMaxValue, nMaxScore));
		assertEquals(2,LossrateCtrl.getLossScore(17, nMaxValue, nMaxScore));
		assertEquals(2,LossrateCtrl.getLossScore(18, nMaxValue, nMaxScore));
		assertEquals(2,LossrateCtrl.getLossScore(19, nMaxValue, nMaxScore));
		assertEquals(2,LossrateCtrl.getLossScore(20, nMaxValue, nMaxScore));
		
		// From 15 to 40 the score stays at 2, then steps to 1 for 50 to 70 and to 0 from 80 up to
		// the limit 99.
		assertEquals(2,LossrateCtrl.getLossScore(30, nMaxValue, nMaxScore));
		assertEquals(2,LossrateCtrl.getLossScore(40, nMaxValue, nMaxScore));

		assertEquals(1,LossrateCtrl.getLossScore(50, nMaxValue, nMaxScore));
		assertEquals(1,LossrateCtrl.getLossScore(60, nMaxValue, nMaxScore));
		assertEquals(1,LossrateCtrl.getLossScore(70, nMaxValue, nMaxScore));
		
		assertEquals(0,LossrateCtrl.getLossScore(80, nMaxValue, nMaxScore));
		assertEquals(0,LossrateCtrl.getLossScore(90, nMaxValue, nMaxScore));
		assertEquals(0,LossrateCtrl.getLossScore(99, nMaxValue, nMaxScore));
	}
	
	public void getLossRateByPingStringCheck(){
		// Expects the number before "% packet loss" to be returned, 0 here, and 100 in the next
		// sample despite its extra errors field.
		String strret = "3 packets transmitted, 3 received, 0% packet loss, time 2015ms";
		int nRate = WifiSetting.getLossRateByPingString(strret);
		assertEquals(0, nRate);
		
		strret = "3 packets transmitted, 3 received, 12 errors, 100% packet loss, time 2015ms";
		nRate = WifiSetting.getLossRateByPingString(strret);
		assertEquals(100, nRate);
	}
}
