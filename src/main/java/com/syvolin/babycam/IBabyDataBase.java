package com.syvolin.babycam;

import com.syvolin.babycam.voice.BabyVoiceDao;

import kotlin.h;

/**
 * Source of the DAOs for voice and baby info.
 */
@h
public interface IBabyDataBase {
    BabyVoiceDao getBabyVoiceDAO();

    BabyInfoDAO getBabyInfoDAO();
}
