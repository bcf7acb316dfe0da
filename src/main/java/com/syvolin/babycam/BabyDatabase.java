package com.syvolin.babycam;

import com.syvolin.babycam.voice.BabyVoiceDao;

import kotlin.Metadata;

@Metadata(k = 1, mv = {1, 6, 0}, d1 = "\0\u0016\n\u0002\u0018\u0002\n\u0002\u0010\0\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\bf\u0018\u00002\u00020\u0001J\b\u0010\u0002\u001a\u00020\u0003H&J\b\u0010\u0004\u001a\u00020\u0005H&\u00a8\u0006\u0006", d2 = {"Lcom/syvolin/babycam/IBabyDataBase;", "", "getBabyInfoDAO", "Lcom/syvolin/babycam/BabyInfoDAO;", "getBabyVoiceDAO", "Lcom/syvolin/babycam/voice/BabyVoiceDao;", "android_yicamera_baby_release"}, xi = 48)
public interface BabyDatabase extends IBabyDataBase {

    BabyInfoDao getBabyInfoDAO();

    BabyVoiceDao getBabyVoiceDAO();

}
