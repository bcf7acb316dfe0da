/*
 * Reads pre-ecpm values and bidding types out of a Gromore ad by reflection and turns them into
 * TrackInfo entries. It also looks up locally stored price settings. getEcpmList takes the ad's
 * field b, gets method q from findEcpmMethod by type code, invokes it for a TTBaseAd list and maps
 * each entry through o.a. Caught reflection failures are printed, reported with codes -600 to
 * -603, and yield an empty list.
 */
package com.ad.gromore;

import bykvm_19do.bykvm_19do.bykvm_if122.bykvm_new1.o;

import com.ad.loader.TrackInfo;
import com.ad.report.AdEventReporter;
import com.ad.util.AdPrefs;
import com.bytedance.msdk.api.GMAdEcpmInfo;
import com.bytedance.msdk.api.v2.ad.GMBaseAd;
import com.bytedance.msdk.base.TTBaseAd;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class AdPriceHelper {
	/**
	 * Reads the value stored under AdPrefs.KEY_PREFIX + key, with "" as the default; e.g. key "p1"
	 * reads KEY_PREFIX + "p1".
	 */
	public static String getSetting(String key) {
		return AdPrefs.getInstance()
				.getString(AdPrefs.KEY_PREFIX + key, "");
	}

	/**
	 * Finds method q declared on an ancestor a fixed depth above field's type. Codes 1, 2 and 10
	 * climb four superclasses, and 3, 5 and 9 climb five. Code 4 climbs four above the type of the
	 * declared field f instead. An unknown code or a chain that is too short leaves proxyClazz
	 * null, so null is returned; a missing f or q throws.
	 */
	public static Method findEcpmMethod(Field field, int type) throws NoSuchFieldException, NoSuchMethodException {
		Method ecpmMethod = null;
		Class<?> proxyClazz = null;
		// 按广告类型沿父类链找到声明 q() 的类
		switch (type) {
			case 1:
			case 2:
			case 10:
				if (field.getType().getSuperclass() != null
						&& field.getType().getSuperclass().getSuperclass() != null
						&& field.getType().getSuperclass().getSuperclass().getSuperclass() != null
						&& field.getType().getSuperclass().getSuperclass().getSuperclass()
						.getSuperclass() != null) {
					proxyClazz = field.getType()
							.getSuperclass()
							.getSuperclass()
							.getSuperclass()
							.getSuperclass();
				}
				break;
			case 3:
			case 5:
			case 9:
				if (field.getType().getSuperclass() != null
						&& field.getType().getSuperclass().getSuperclass() != null
						&& field.getType().getSuperclass().getSuperclass().getSuperclass() != null
						&& field.getType().getSuperclass().getSuperclass().getSuperclass()
						.getSuperclass() != null
						&& field.getType().getSuperclass().getSuperclass().getSuperclass()
						.getSuperclass().getSuperclass() != null) {
					proxyClazz = field.getType()
							.getSuperclass()
							.getSuperclass()
							.getSuperclass()
							.getSuperclass()
							.getSuperclass();
				}
				break;
			case 4:
				// 先取中间字段 f，再沿其类型的父类链查找
				if (field.getType().getSuperclass() != null) {
					Field fField = field.getType()
							.getDeclaredField("f");
					if (!fField.isAccessible()) {
						fField.setAccessible(true);
					}
					if (fField.getType().getSuperclass() != null
							&& fField.getType().getSuperclass().getSuperclass() != null
							&& fField.getType().getSuperclass().getSuperclass().getSuperclass() != null
							&& fField.getType().getSuperclass().getSuperclass().getSuperclass()
							.getSuperclass() != null) {
						proxyClazz = fField.getType()
								.getSuperclass()
								.getSuperclass()
								.getSuperclass()
								.getSuperclass();
					}
				}
				break;
			default:
				break;
		}
		if (proxyClazz != null) {
			// getDeclaredMethod sees only methods declared by that exact class, so the climb depth
			// must land on the class that declares q.
			ecpmMethod = proxyClazz.getDeclaredMethod("q");
			if (!ecpmMethod.isAccessible()) {
				ecpmMethod.setAccessible(true);
			}
		}
		return ecpmMethod;
	}

	/**
	 * 通过反射读取 Gromore 广告内部各层的 ecpm 信息，失败时上报错误码。
	 */
	public static List<TrackInfo> getEcpmList(GMBaseAd ad, AdEventReporter reporter, int type) {
		List<TrackInfo> trackInfos = new ArrayList<>();
		try {
			Field field = ad.getClass()
					.getDeclaredField("b");
			if (!field.isAccessible()) {
				field.setAccessible(true);
			}
			final Method method = findEcpmMethod(field, type);
			if (method == null) {
				return trackInfos;
			}
			if (!method.isAccessible()) {
				method.setAccessible(true);
			}
			List<TTBaseAd> ttInfos = new ArrayList<>();
			// For code 4, q is invoked on the value of f inside the value of b, matching the class
			// findEcpmMethod searched; other codes invoke it on b's value.
			if (type == 4) {
				Field field1 = field.getType()
						.getDeclaredField("f");
				if (!field1.isAccessible()) {
					field1.setAccessible(true);
				}
				ttInfos = (List<TTBaseAd>) method.invoke(field1.get(field.get(ad)));
			} else {
				ttInfos = (List<TTBaseAd>) method.invoke(field.get(ad));
			}
			for (int i = 0; i < ttInfos.size(); i++) {
				final GMAdEcpmInfo gmAdEcpmInfo = o.a(ttInfos.get(i), true);
				TrackInfo info = new TrackInfo();
				info.event = gmAdEcpmInfo.getPreEcpm();
				info.url = String.valueOf(gmAdEcpmInfo.getReqBiddingType());
				// Bidding type remap as traced through the code: 1 or 2 becomes "3", 3 becomes
				// "2", and any other value becomes "1"; e.g. getReqBiddingType() 2 gives url "3".
				if ("1".equals(info.url) || "2".equals(info.url)) {
					info.url = "3";
				} else if ("3".equals(info.url)) {
					info.url = "2";
				} else {
					info.url = "1";
				}
				trackInfos.add(info);
			}
			return trackInfos;
		} catch (NoSuchFieldException exception) {
			exception.printStackTrace();
			reporter.reportStrategyError(
					-600, 0, -1,
					exception.getMessage(), 0
			);
		} catch (InvocationTargetException exception) {
			exception.printStackTrace();
			reporter.reportStrategyError(
					-601, 0, -1,
					exception.getMessage(), 0
			);
		} catch (NoSuchMethodException exception) {
			exception.printStackTrace();
			reporter.reportStrategyError(
					-602, 0, -1,
					exception.getMessage(), 0
			);
		} catch (IllegalAccessException exception) {
			exception.printStackTrace();
			reporter.reportStrategyError(
					-603, 0, -1,
					exception.getMessage(), 0
			);
		}
		return trackInfos;
	}
}
