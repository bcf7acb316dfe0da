/*
 * Holds a template ad: its request session, view, listeners and optional MediaViewAD. Fields other
 * than the constructor argument are filled by setters or by the inner Builder. Because the Builder
 * is non-static, it is created from an existing instance and writes straight into it, and build()
 * returns that same instance. release() only frees the media view's player, and
 * invokeRenderCallBack runs the callback set through the builder, if any.
 */
package com.mob.adsdk.msad.nativ;

import android.view.View;

import com.mob.adsdk.msad.NativeAd;
import com.mob.adsdk.nativ.express.ExpressAdInteractionListener;
import com.mob.adsdk.nativ.express.ExpressAdMediaListener;

public final class MobNativeExpress implements NativeAd {
	private int patternType;
	private View adView;
	private ExpressAdInteractionListener interactionListener;
	private ExpressAdMediaListener mediaListener;
	private com.mob.adsdk.service.AdRequestSession adSlot;
	private MediaViewAD mediaView;

	/**
	 * 模板广告的渲染回调
	 */
	public interface RenderCallBack {
		void call();
	}

	private RenderCallBack renderCallBack;

	public MobNativeExpress(com.mob.adsdk.service.AdRequestSession adSlot) {
		this.adSlot = adSlot;
	}

	private String title, desc;

	public final int getPatternType() {
		return patternType;
	}

	public final void setAdView(View adView) {
		this.adView = adView;
	}

	public final void setInteractionListener(ExpressAdInteractionListener interactionListener) {
		this.interactionListener = interactionListener;
	}

	public final void setMediaListener(ExpressAdMediaListener mediaListener) {
		this.mediaListener = mediaListener;
	}

	public final void release() {
		if (mediaView != null) mediaView.release();
	}

	public final String getTitle() {
		return title;
	}

	public final String getDesc() {
		return desc;
	}

	public final MediaViewAD getMediaView() {
		return mediaView;
	}

	public final ExpressAdInteractionListener getInteractionListener() {
		return interactionListener;
	}

	public final ExpressAdMediaListener getMediaListener() {
		return mediaListener;
	}

	@Override
	public final com.mob.adsdk.service.AdRequestSession getAdSlot() {
		return adSlot;
	}

	@Override
	public final View getAdView() {
		return adView;
	}

	@Override
	public final int getInteractionType() {
		// Reads through the session's adInfo, so both must be non-null when this is called.
		return adSlot.adInfo.interactionType;
	}

	public final void invokeRenderCallBack() {
		if (renderCallBack != null) renderCallBack.call();
	}

	public final class Builder {
		public final Builder setPatternType(int patternType) {
			MobNativeExpress.this.patternType = patternType;
			return this;
		}

		public final Builder setTitle(String title) {
			MobNativeExpress.this.title = title;
			return this;
		}

		public final Builder setDesc(String desc) {
			MobNativeExpress.this.desc = desc;
			return this;
		}

		public final Builder setMediaView(MediaViewAD mediaView) {
			MobNativeExpress.this.mediaView = mediaView;
			return this;
		}

		public final Builder setRenderCallBack(RenderCallBack renderCallBack) {
			MobNativeExpress.this.renderCallBack = renderCallBack;
			return this;
		}

		/**
		 * No copy is made, so later builder calls still change the returned object.
		 */
		public final MobNativeExpress build() {
			return MobNativeExpress.this;
		}
	}
}
