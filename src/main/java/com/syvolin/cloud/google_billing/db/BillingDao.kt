/*
 * Room DAO for saved purchases: it reads one user's rows, deletes a row by its token key, and
 * inserts with REPLACE, so a row whose token already exists overwrites the old one.
 */
package com.syvolin.cloud.google_billing.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface BillingDao {
    @Query("SELECT * FROM billing WHERE userId = :userId")
    fun getBillings(userId: String): List<BillingData>

    @Query("DELETE FROM billing WHERE token = :token")
    fun deleteByToken(token: String)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(billingData: BillingData)
}
