/*
 * Wraps BillingDao in a singleton whose calls do nothing, or return null, until init finds an
 * already built database.
 */
package com.syvolin.cloud.google_billing.db

class BillingDbManager {
    val TAG = "BillingDbManager"

    companion object {
        @JvmField
        val instance = SingletonHolder.holder
    }

    private object SingletonHolder {
        val holder = BillingDbManager()
    }

    private var billingDao: BillingDao? = null

    fun getBillings(userId: String): List<BillingData>? {
        return billingDao?.getBillings(userId)
    }

    /**
     * Uses the no-context getInstance, so BillingDatabase.getInstance(context) must run first or
     * billingDao stays null.
     */
    fun init() {
        val database: BillingDatabase? = BillingDatabase.getInstance()
        billingDao = database?.billingDao()

    }

    fun deleteByToken(token: String) {
        billingDao?.deleteByToken(token)
    }

    fun insert(billingData: BillingData) {
        billingDao?.insert(billingData)
    }
}
