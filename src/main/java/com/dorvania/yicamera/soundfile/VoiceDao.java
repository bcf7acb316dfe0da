package com.dorvania.yicamera.soundfile;

import java.util.List;

import io.reactivex.Single;

/**
 * The _voice table of the app's database: the user's recorded voice clips.
 */
public interface VoiceDao {

    Single<Voice> findById(long id);

    Single<List<Voice>> findByUserId(String userid);

    void insert(Voice voice);

    void delete(Voice voice);

    void update(Voice voice);
}
