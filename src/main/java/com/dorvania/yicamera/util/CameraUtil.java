/*
 * Static helpers for camera devices. They pick a firmware update branch from a device's model and
 * its device-info reply, compare firmware version strings, and decode Base64, XOR, hex and AES
 * data. They also gate on a random percentage, decode drawables, build alarm repeat-day text and
 * format display IDs. None of the methods changes a field; decodeXor reads xorKey, decrypt feeds
 * its content through hexToBytes, and getShowDeviceId looks the device up in DevicesManager by
 * uid.
 */
package com.dorvania.yicamera.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.bean.DeviceInfo;
import com.dorvania.yicamera.bean.ShareTextInfo;
import com.dorvania.yicamera.db.DevicesManager;
import com.dorvania.yicamera.region.RegionConfig;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.syvolin.base.util.AesCipher;
import com.syvolin.camera.util.Base64;
import com.syvolin.log.AntsLog;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.util.Random;

public class CameraUtil {

	public static final String MANUFACTURER_FILTER = "";
	public static final String BRAND_FILTER = "";
	public static final String DEFAULT_PREFIX = "";
	private static final String EMPTY_BRANCH = "";
	private static final String BRANCH_DEFAULT = "familymonitor";
	private static final String BRANCH_DEFAULT_2 = "familymonitor";
	private static final String BRANCH_KOR = "familymonitor-kor";
	private static final String BRANCH_DEFAULT_3 = "familymonitor";
	private static final String BRANCH_ISR = "familymonitor-isr";
	private static final String BRANCH_SEA = "familymonitor-sea";
	private static final String BRANCH_H21 = "familymonitor-h21";
	private static final String BRANCH_H21_DOGFOOD = "familymonitor-h21-dogfood";
	private static final String BRANCH_H19 = "familymonitor-h19";
	private static final String BRANCH_H20 = "familymonitor-h20";
	private static final String BRANCH_Y20 = "familymonitor-y20";
    private static final String BRANCH_H30 = "familymonitor-h30";
	private static final String BRANCH_Y18 = "familymonitor-y18";
	private static final String BRANCH_Y10_TEST = "familymonitor-y10test";
    private static final String BRANCH_Y10 = "familymonitor-y10";
    private static final String BRANCH_Y19 = "familymonitor-y19";
	private static final String BRANCH_Y22 = "familymonitor-y22";
	private static final String BRANCH_Y10_Y22_DOGFOOD = "familymonitor-y10y22-dogfood";
	private static final String BRANCH_Y10_Y22_MANUAL = "familymonitor-y10y22-manual";

	/**
	 * The first matching check wins. Model checks come first, then a CM device's own stored
	 * branch, then China always gets the default. After that, firmware with interface_version 7 or
	 * more picks by version_type (2 BRANCH_KOR, 4 BRANCH_ISR, 5 BRANCH_SEA, otherwise the
	 * default), and older firmware only checks language 2 for BRANCH_KOR. Null inputs return the
	 * default.
	 */
	public static String getFirmwareBranch(DeviceInfo deviceInfo, AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp res) {
        if (deviceInfo == null || res == null)
            return BRANCH_DEFAULT;
        if (deviceInfo.isDeviceH21()) {
            if (res.version_type == 100 || res.version_type == 103) {
                return BRANCH_H21_DOGFOOD;
            } else {
                return BRANCH_H21;
            }
        } else if (deviceInfo.isDeviceH19()) {
            return BRANCH_H19;
        } else if (deviceInfo.isDeviceH20()) {
            return BRANCH_H20;
        } else if (deviceInfo.isDeviceY20()) {
            return BRANCH_Y20;
        } else if (deviceInfo.isDeviceH30()) {
            return BRANCH_H30;
        } else if (deviceInfo.isDeviceH18() && res.hardware_version == 10) {
            return BRANCH_Y18;
        } else if (deviceInfo.isDeviceY10()) {
            return BRANCH_Y10;
        } else if (deviceInfo.isDeviceY19()) {
            return BRANCH_Y19;
        } else if (deviceInfo.isDeviceCM()) {
            return deviceInfo.firmwareBranch;
        } else if(RegionConfig.isChinaCountry()) {
        	return BRANCH_DEFAULT;
		} else if(res.interface_version >= 7){
            if(res.version_type == 1) {
                return BRANCH_DEFAULT;
            } else if(res.version_type == 2) {
                return BRANCH_KOR;
            } else if(res.version_type ==3) {
                return BRANCH_DEFAULT_2;
            } else if(res.version_type ==4){
                return BRANCH_ISR;
            } else if(res.version_type == 5) {
                return BRANCH_SEA;
            } else {
				return BRANCH_DEFAULT;
			}
        } else{
            if(res.language == 2) {
                return BRANCH_KOR;
            } else {
                return BRANCH_DEFAULT;
            }
        }

    }

	public static String getManualBranch() {
		return BRANCH_Y10_Y22_MANUAL;
	}

	/**
	 * Korea, Taiwan, the SEA server and Japan get the same empty string as every other region, so
	 * only China and the USA server get a named branch.
	 */
	public static String getRegionBranch() {
		if (RegionConfig.isChinaCountry()) {
			return "micn";
		} else if (RegionConfig.isUsaServer()) {
			return "mius";
		} else if (RegionConfig.isKoreaCountry() || RegionConfig.isTaiwanCountry() || RegionConfig.isSeaServer() || RegionConfig.isJapanCountry()) {
			return "";
		} else {
			return "";
		}
	}

	private static String xorKey = "";


	public static boolean isTestEnvironment() {
		return false;
	}

	/**
	 * Picks the reference version from a ShareTextInfo field by the first character of
	 * firmwareVersion: 9 uses subtitleText, 6 titleText, 5 linkUrl, and 8 uses imageUrl only when
	 * the part before the first dot has four characters. It then compares the parts after the
	 * first underscore as strings, with equal counting as newer. Any other prefix leaves the
	 * reference empty, and a string without an underscore fails the length check, so the result is
	 * false.
	 */
	public static boolean isFirmwareNewer(String firmwareVersion, ShareTextInfo shareTextInfo) {
		if (TextUtils.isEmpty(firmwareVersion))
			return false;

		String latestVersion = "";
		if (firmwareVersion.startsWith("9")) {
			latestVersion = shareTextInfo.subtitleText;
		} else if (firmwareVersion.startsWith("6")) {
			latestVersion = shareTextInfo.titleText;
		} else if (firmwareVersion.startsWith("5")) {
			latestVersion = shareTextInfo.linkUrl;
		} else if (firmwareVersion.startsWith("8")) {
			String[] verSplit = firmwareVersion.split("\\.");
			if (verSplit != null && verSplit.length > 0 && verSplit[0].length() == 4) {
				latestVersion = shareTextInfo.imageUrl;
			}
		}
		String[] currentVersionSplit = firmwareVersion.split("_");
		String[] latestVersionSplit = latestVersion.split("_");
		return currentVersionSplit != null && currentVersionSplit.length > 1 && latestVersionSplit != null && latestVersionSplit.length > 1 && currentVersionSplit[1].compareTo(latestVersionSplit[1]) >= 0;
	}

	/**
	 * Same underscore-part comparison as isFirmwareNewer, but against a target given directly. An
	 * empty value on either side returns false. Because the comparison is lexicographic, "x_123"
	 * vs "x_120" is true, and it matches numeric order only when both parts have the same length.
	 */
	public static boolean isVersionNewer(String current, String target) {
		if (TextUtils.isEmpty(target) || TextUtils.isEmpty(current))
			return false;

		String[] currentVersionSplit = current.split("_");
		String[] latestVersionSplit = target.split("_");
		return currentVersionSplit != null && currentVersionSplit.length > 1 && latestVersionSplit != null && latestVersionSplit.length > 1 && currentVersionSplit[1].compareTo(latestVersionSplit[1]) >= 0;
	}

	/**
	 * Compares two firmware versions by their numeric segments, so that 9.x is below 10.x; below
	 * zero when a is older than b.
	 */
	public static int compareVersion(String a, String b) {
		// Digit runs are compared with leading zeros stripped: a longer run is larger, and equal
		// lengths compare digit by digit, so no parsing can overflow. A missing segment counts as
		// empty, and so does "0" once stripped, so "1.0" equals "1.0.0" while "1.0" vs "1.0.1" is
		// negative.
		String[] pa = a.split("\\D+");
		String[] pb = b.split("\\D+");
		for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
			String x = i < pa.length ? pa[i].replaceFirst("^0+", "") : "";
			String y = i < pb.length ? pb[i].replaceFirst("^0+", "") : "";
			if (x.length() != y.length()) {
				return x.length() - y.length();
			}
			int c = x.compareTo(y);
			if (c != 0) {
				return c;
			}
		}
		return 0;
	}

	public static boolean isPercentHit(int percent) {
		// Seeds from the current millisecond within the second, then takes nextInt(1000) mod 100
		// to get 0..99. It hits when that value is below percent, so percent 0 never hits and 100
		// or more always does.
		Random random = new Random(System.currentTimeMillis()%1000);
		int randomValue = random.nextInt(1000);
		int result = randomValue%100;
		AntsLog.d("Random", "percent:" + result);
		return result < percent;
	}

	/**
	 * Base64-decodes the input and reads the bytes as UTF-8. It then XORs each character with
	 * xorKey, repeated along the input. Where a character equals its key character, the XOR would
	 * give NUL, so the original character is kept instead.
	 */
	public static String decodeXor(String input){
		try {
			input = new String(Base64.decode(input),"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		int inputLen = input.length();
		int keyLen = xorKey.length();
		char[] result = new char[inputLen];
		for (int i = 0; i < inputLen; i++) {
			result[i] = 0;
		}
		for (int i = 0; i < inputLen; i++) {
			result[i] = (char) (input.charAt(i) ^ xorKey.charAt(i % keyLen));
			if (result[i] == 0) {
				result[i] = input.charAt(i);
			}
		}
		return new String(result);
	}

	/**
	 * The key string's bytes in the default charset form the AES key, and content must be hex. Any
	 * exception during decryption is printed and an empty string is returned.
	 */
	public static String decrypt(String key, String content) {
		try {
			AesCipher aesCipher = new AesCipher(key.getBytes());
			return new String(aesCipher.decrypt(hexToBytes(content)));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Upper-cases the platform manufacturer and brand strings and reports a match when either one
	 * contains its filter constant.
	 */
	public static boolean isOemDevice() {
		boolean manufactureMatch = Build.MANUFACTURER.toUpperCase().contains(MANUFACTURER_FILTER);
		boolean brandMatch = Build.BRAND.toUpperCase().contains(BRAND_FILTER);
		return manufactureMatch || brandMatch;
	}

	/**
	 * Null or odd-length input returns null. Each pair of hex digits becomes one byte, and the int
	 * cast wraps values above 127, so "ff" gives -1. A non-hex pair makes parseInt throw
	 * NumberFormatException.
	 */
	public static byte[] hexToBytes(String hexString) {
		if (hexString == null) {
			return null;
		}
		int len = hexString.length();
		if (len % 2 == 1)
			return null;
		int dstLen = len / 2;
		byte[] dst = new byte[dstLen];
		for (int i = 0; i != dstLen; i++) {
			int subStart = i * 2;
			int subEnd = subStart + 2;
			dst[i] = (byte) Integer.parseInt(hexString.substring(subStart, subEnd), 16);
		}
		return dst;
	}

	public static String bytesToHex(byte[] src) {
		String strHex = "";
		StringBuilder sb = new StringBuilder("");
		for (int n = 0; n < src.length; n++) {
			// Masking with 0xFF turns negative bytes into 0..255, and single digits get a leading
			// zero, so byte -1 gives "ff" and 10 gives "0a". The output is lowercase.
			strHex = Integer.toHexString(src[n] & 0xFF);
			sb.append((strHex.length() == 1) ? "0" + strHex : strHex);
		}
		return sb.toString().trim();
	}
	
	/**
	 * Returns null for a null or empty array, or when BitmapFactory cannot decode the bytes.
	 */
	public static Drawable decodeDrawable(Resources resources, byte[] array) {
		Drawable drawable = null;
		if (array != null && array.length != 0) {
			Bitmap bitmap = BitmapFactory.decodeByteArray(array, 0, array.length);
			if (bitmap != null) {
				drawable = new BitmapDrawable(resources, bitmap);
			}
		}
		return drawable;
	}

	/**
	 * An empty cycle means a one-time alarm, and the exact lists "2,3,4,5,6" and "1,7" map to the
	 * workday and weekend strings. Otherwise each number is a 1-based index into
	 * alert_calendar_time, so a non-number or an out-of-range value throws.
	 */
	public static String getCycleText(Context ctx, String cycle) {
		String cycleStr;
		if (TextUtils.isEmpty(cycle)) {
			cycleStr = ctx.getString(R.string.camerasetting_cycle_onlyonce);
		} else if (cycle.equals("2,3,4,5,6")) {
			cycleStr = ctx.getString(R.string.camera_alarm_customize_workday);
		} else if (cycle.equals("1,7")) {
			cycleStr = ctx.getString(R.string.camera_alarm_customize_weekend);
		} else if (cycle.equals("")) {
			cycleStr = ctx.getString(R.string.camera_alarm_customize_everyday);
		} else {
			StringBuilder builder = new StringBuilder();
			String[] cycleSplit = cycle.split(",");
			String[] allSplit = ctx.getResources().getStringArray(R.array.alert_calendar_time);
			for (String aCycleSplit : cycleSplit) {
				builder.append(allSplit[Integer.parseInt(aCycleSplit) - 1]);
				builder.append("");
			}
			cycleStr = builder.toString().substring(0, builder.length() - 1);
		}
		return cycleStr;
	}

	/**
	 * 获取用于展示给用户的设备ID，showAllUid 为 false 时只取前10位
	 */
	public static String getShowDeviceId(String uid,boolean showAllUid) {
		// Returns an empty string for an unknown uid or a device without showDid. When showAllUid
		// is false, showDid needs at least ten characters, since substring throws otherwise.
		DeviceInfo deviceInfo = DevicesManager.getInstance().getDeviceByUid(uid);
		AntsLog.d("","showDeviceId info="+deviceInfo);
		if(deviceInfo == null ){
			return "";
		}
		String showDid = deviceInfo.showDid;
		AntsLog.d("","showDeviceId info.showDid="+deviceInfo.showDid);
		if (TextUtils.isEmpty(showDid)) {
			return "";
		}
		if( showAllUid){
			return showDid;
		}else {
			return showDid.substring(0, 10);
		}
	}

	public static String getFixedPassword(String showDid) {
		// The argument is ignored, so every device gets the same password.
		return "888888";
	}

	public static int compareDouble(double b1, double b2){
		// new BigDecimal(double) keeps the exact binary value, so the result is -1, 0 or 1, and
		// 0.0 equals -0.0. NaN or infinity make the constructor throw NumberFormatException.
		BigDecimal db1=new BigDecimal(b1);
		BigDecimal db2=new BigDecimal(b2);
		return db1.compareTo(db2);
	}
}
