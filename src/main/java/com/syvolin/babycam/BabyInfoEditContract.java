/*
 * Pairs the baby-info edit screen with its presenter. The view passes the user's edits to the
 * presenter through the setters. Its save, icon and bind-to-device operations return Singles whose
 * result the view awaits. The presenter pushes field values, save-button state and finish back to
 * the View it was given through setView.
 */
package com.syvolin.babycam;

import io.reactivex.Single;

import kotlin.Metadata;

@Metadata
public interface BabyInfoEditContract {
   @Metadata
   public interface Presenter extends BasePresenter {
      void setView(View view);

      Single<Long> saveBabyInfo();

      void setBabyNickName(String nickName);

      void setBabyGender(int gender);

      Single<Boolean> setBabyIcon(String iconPath);

      void setBabyBirthDay(long birthDay);

      void deleteBabyInfo();

      Single<Boolean> bindBabyToDevice(String deviceId, long babyId);

      boolean hasDeviceBindedToBaby();
   }

   @Metadata
   public interface View {
      void updateBabyNickName(String nickName);

      void updateBabyBirthDay(long birthDay);

      void updateBabyIcon(String iconPath);

      void updateBabyGender(int gender);

      void setSaveEnable(boolean enable);

      void showHeader(boolean show);

      void finish();
   }
}
