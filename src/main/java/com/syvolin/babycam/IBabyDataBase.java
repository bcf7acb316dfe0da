/*
 * Gives access to the voice and baby info data access objects.
 */
package com.syvolin.babycam;

import com.syvolin.babycam.voice.BabyVoiceDao;

public interface IBabyDataBase {
    BabyVoiceDao getBabyVoiceDAO();

    BabyInfoDao getBabyInfoDAO();
}
