/*
 * Holds one entry of the report calendar returned by getReportCalendar: a baby id, a data count
 * and a data time.
 */
package com.syvolin.babycam;

import com.google.gson.annotations.Expose;

import kotlin.Metadata;

@Metadata
public final class BabyReportCalendar {
   @Expose
   private long babyId;
   @Expose
   private int dataCount;
   @Expose
   private long dataTime;

   public BabyReportCalendar(long babyId, int dataCount, long dataTime) {
      this.babyId = babyId;
      this.dataCount = dataCount;
      this.dataTime = dataTime;
   }

   public final long getBabyId() {
      return this.babyId;
   }

   public final int getDataCount() {
      return this.dataCount;
   }

   public final long getDataTime() {
      return this.dataTime;
   }

   public final void setBabyId(long babyId) {
      this.babyId = babyId;
   }

   public final void setDataCount(int dataCount) {
      this.dataCount = dataCount;
   }

   public final void setDataTime(long dataTime) {
      this.dataTime = dataTime;
   }
}
