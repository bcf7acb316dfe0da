package com.syvolin.babycam;

import androidx.room.Update;

import java.util.List;

import io.reactivex.Single;
import kotlin.Metadata;

@Metadata(k = 1, mv = {1, 6, 0}, d1 = "\u00000\n\u0002\u0018\u0002\n\u0002\u0010\0\n\0\n\u0002\u0010\u0002\n\0\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0010\u000e\n\0\n\u0002\u0018\u0002\n\u0002\u0010 \n\0\n\u0002\u0010\t\n\u0002\b\u0003\bg\u0018\u00002\u00020\u0001J\u0010\u0010\u0002\u001a\u00020\u00032\u0006\u0010\u0004\u001a\u00020\u0005H'J\u0010\u0010\u0006\u001a\u00020\u00032\u0006\u0010\u0007\u001a\u00020\bH'J\u001c\u0010\t\u001a\u000e\u0012\n\u0012\b\u0012\u0004\u0012\u00020\u00050\u000b0\n2\u0006\u0010\u0007\u001a\u00020\bH'J\u0016\u0010\f\u001a\b\u0012\u0004\u0012\u00020\u00050\n2\u0006\u0010\u0007\u001a\u00020\rH'J\u0010\u0010\u000e\u001a\u00020\u00032\u0006\u0010\u0004\u001a\u00020\u0005H'J\u0010\u0010\u000f\u001a\u00020\u00032\u0006\u0010\u0004\u001a\u00020\u0005H'\u00a8\u0006\u0010", d2 = {"Lcom/syvolin/babycam/BabyInfoDAO;", "", "deleteBaby", "", "babyInfo", "Lcom/syvolin/babycam/BabyInfo;", "deleteBabyById", "arg0", "", "getAllBabyAsync", "Lio/reactivex/Single;", "", "getBabyByIdAsync", "", "insertBaby", "updateBaby", "android_yicamera_baby_release"}, xi = 48)
public interface BabyInfoDao {

    void deleteBaby(BabyInfo babyInfo);

    void deleteBabyById(String babyId);

    Single<List<BabyInfo>> getAllBabyAsync(String account);

    Single<BabyInfo> getBabyByIdAsync(long babyId);

    void insertBaby(BabyInfo babyInfo);

    @Update
    void updateBaby(BabyInfo babyInfo);

}
