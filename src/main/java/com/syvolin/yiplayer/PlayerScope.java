package com.syvolin.yiplayer;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Scope;

import kotlin.annotation.AnnotationRetention;

@Scope
@Retention(RetentionPolicy.RUNTIME)
@kotlin.Metadata(k = 1, mv = {1, 6, 0}, d1 = {"\0\n\n\u0002\u0018\u0002\n\u0002\u0010\u001b\n\0\b\u0087\u0002\u0018\u00002\u00020\u0001B\0\u00a8\u0006\u0002"}, d2 = {"Lcom/syvolin/yiplayer/PlayerScope;", "", "yiplayer_release"}, xi = 48)
@kotlin.annotation.Retention(AnnotationRetention.RUNTIME)
public @interface PlayerScope {
}
