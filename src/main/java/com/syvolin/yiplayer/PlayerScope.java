package com.syvolin.yiplayer;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Scope;

import kotlin.annotation.AnnotationRetention;

@Scope
@Retention(RetentionPolicy.RUNTIME)
@kotlin.ab(a = 1, b = {1, 6, 0}, d = "\0\n\n\u0002\u0018\u0002\n\u0002\u0010\u001b\n\0\b\u0087\u0002\u0018\u00002\u00020\u0001B\0\u00a8\u0006\u0002", e = {"Lcom/syvolin/yiplayer/PlayerScope;", "", "yiplayer_release"}, h = 48)
@kotlin.annotation.Retention(AnnotationRetention.RUNTIME)
public @interface PlayerScope {
}
