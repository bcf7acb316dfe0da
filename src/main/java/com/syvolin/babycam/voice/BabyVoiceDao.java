package com.syvolin.babycam.voice;

import java.util.List;

import io.reactivex.Single;

/**
 * The baby_voice table of the app's database: the lullabies and voice clips of the baby camera.
 */
public interface BabyVoiceDao {

    void insert(BabyVoice voice);

    void delete(BabyVoice voice);

    void update(BabyVoice voice);

    Single<BabyVoice> getById(long id);

    Single<List<BabyVoice>> getByUserId(String userId);
}
