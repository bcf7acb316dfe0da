/*
 * Evaluates a quadratic Bézier curve so an animator can move a PointF along a path. evaluate
 * passes the animation fraction to interpolate, which ignores the animator's start and end values
 * and uses the three points given to the constructor.
 */
package com.dorvania.yicamera.util;

import android.animation.TypeEvaluator;
import android.graphics.PointF;

/**
 * 自定义 贝塞尔曲线的估值器
 */
public class BezierEvaluator implements TypeEvaluator {

	private PointF[] controlPoints;

	public BezierEvaluator(PointF... controlPoints) {

		// 只支持由 3 个点确定的贝塞尔曲线
		if (controlPoints.length != 3) {
			throw new IllegalArgumentException("只演示三次方贝赛尔曲线");
		}

		// The varargs array is stored without a copy, so a caller that later changes it also
		// changes the curve.
		this.controlPoints = controlPoints;

	}

	@Override
	public Object evaluate(float t, Object startValue, Object endValue) {
		return interpolate(t, (PointF) startValue, (PointF) endValue);
	}

	/**
	 * 按构造时传入的 3 个点计算曲线上的点，startValue 和 endValue 不参与计算
	 * 
	 * @param factor
	 *            代表的是动画的完成度
	 * @return 动画的过程中某一时刻 的值
	 */
	public PointF interpolate(float factor, PointF startValue, PointF endValue) {

		PointF start = controlPoints[0];
		PointF control1 = controlPoints[1];
		PointF control2 = controlPoints[2];

		// The formula is (1-t)²·P0 + 2t(1-t)·P1 + t²·P2. With P0=(0,0), P1=(100,0), P2=(100,100)
		// and t=0.5, x = 0+50+25 = 75 and y = 0+0+25 = 25.
		float x = (float) (start.x * Math.pow(1.0f - factor, 2.0d) + control1.x * 2f * factor * Math.pow((1.0f - factor), 1.0d) + control2.x * Math.pow(factor, 2.0d));
		float y = (float) (start.y * Math.pow(1.0f - factor, 2.0d) + control1.y * 2f * factor * Math.pow((1.0f - factor), 1.0d) + control2.y * Math.pow(factor, 2.0d));

		PointF result = new PointF(x, y);

		return result;

	}
}
