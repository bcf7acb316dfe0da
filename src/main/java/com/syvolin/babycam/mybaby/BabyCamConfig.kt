package com.syvolin.babycam.mybaby

import com.google.gson.annotations.Expose
import com.syvolin.base.http.HmacSigner
import java.util.TreeMap

/**
 * Description:    宝宝摄像机温湿度提醒配置
 */
class BabyCamConfig {
    /* 低温度提醒阈值 */
    @Expose
    var lessTemperatureThreshold: Int = 0

    /* 湿度范围的最大值 */
    @Expose
    var humidityThresholdMax: Int = 0

    /* 湿度范围的最小值 */
    @Expose
    var humidityThresholdMin: Int = 0

    /* 低湿度提醒阈值 */
    @Expose
    var lessHumidityThreshold: Int = 0

    /* 高温度提醒阈值 */
    @Expose
    var moreTemperatureThreshold: Int = 0

    /* 高湿度提醒阈值 */
    @Expose
    var moreHumidityThreshold: Int = 0

    /* 温湿度检测开关 */
    @Expose
    var temperatureHumidityState: Int = 0

    /* 温度范围的最大值 */
    @Expose
    var temperatureThresholdMax: Int = 0

    /* 温度范围的最小值 */
    @Expose
    var temperatureThresholdMin: Int = 0

    /* 虚拟围栏开关 (the virtual rail's alarm) and whether the live view draws the rail: 1 on, 0 off */
    @Expose
    var railSwitch: Int = 0

    @Expose
    var showRail: Int = 0

    /** Breathing monitor switch (1 on). */
    @Expose
    var respirationMonitor: Int = 0

    /** Breathing alarm value chosen in the respiratory settings (0: not set). */
    @Expose
    var alarmValue: Int = 0

    /**
     * Field-by-field copy of all values, including the range bounds that equals ignores.
     */
    fun clone(): BabyCamConfig {
        return BabyCamConfig().apply {
            humidityThresholdMax = this@BabyCamConfig.humidityThresholdMax
            humidityThresholdMin = this@BabyCamConfig.humidityThresholdMin
            lessHumidityThreshold = this@BabyCamConfig.lessHumidityThreshold
            lessTemperatureThreshold = this@BabyCamConfig.lessTemperatureThreshold
            moreHumidityThreshold = this@BabyCamConfig.moreHumidityThreshold
            moreTemperatureThreshold = this@BabyCamConfig.moreTemperatureThreshold
            temperatureHumidityState = this@BabyCamConfig.temperatureHumidityState
            temperatureThresholdMax = this@BabyCamConfig.temperatureThresholdMax
            temperatureThresholdMin = this@BabyCamConfig.temperatureThresholdMin
            railSwitch = this@BabyCamConfig.railSwitch
            showRail = this@BabyCamConfig.showRail
            respirationMonitor = this@BabyCamConfig.respirationMonitor
            alarmValue = this@BabyCamConfig.alarmValue
        }
    }

    /**
     * Overloads rather than overrides Any.equals, so collections and == still use reference
     * identity. Only the five threshold and switch fields are compared; the range min/max values are
     * ignored, so two configs differing only in ranges count as equal.
     */
    fun equals(config: BabyCamConfig): Boolean {
        /* 只比较提醒阈值和开关，不比较温湿度范围的最大最小值 */
        return (this.lessHumidityThreshold == config.lessHumidityThreshold)
                && (this.lessTemperatureThreshold == config.lessTemperatureThreshold)
                && (this.moreHumidityThreshold == config.moreHumidityThreshold)
                && (this.moreTemperatureThreshold == config.moreTemperatureThreshold)
                && (this.temperatureHumidityState == config.temperatureHumidityState)
    }

    /*
     * http请求数据类
     * */
    open class BabyCamConfigBean (
        @Expose
        var lessHumidityThreshold: String,
        @Expose
        var lessTemperatureThreshold: String,
        @Expose
        var moreHumidityThreshold: String,
        @Expose
        var moreTemperatureThreshold: String,
        @Expose
        var temperatureHumidityState: String,
        @Expose
        var respirationMonitor: String,
        @Expose
        var alarmValue: String,
        @Expose
        var uid: String,
        @Expose
        var userid: String,
        @Expose
        var hmac: String,
        @Expose
        var timestamp: String,
        @Expose
        var seq: String,
        @Expose
        var railSwitch: String = "0",
        @Expose
        var showRail: String = "0"
    )

    /**
     * The threshold and switch fields, the breathing settings and the two rail switches are sent; range min/max values never leave the
     * device. Each field must appear both in params and in the bean with identical strings.
     */
    fun toBean(uid: String, userId: String, userToken: String, userTokenSecret: String): BabyCamConfigBean {
        /**
         * TreeMap keeps keys sorted, so the parameters reach HmacSigner in a stable alphabetical
         * order regardless of insertion order.
         */
        val params: MutableMap<String, String> = TreeMap()
        /**
         * Read once so the signed timestamp and the bean's timestamp are the same value.
         */
        val current = System.currentTimeMillis()
        params["lessHumidityThreshold"] = lessHumidityThreshold.toString()
        params["lessTemperatureThreshold"] = lessTemperatureThreshold.toString()
        params["moreHumidityThreshold"] = moreHumidityThreshold.toString()
        params["moreTemperatureThreshold"] = moreTemperatureThreshold.toString()
        params["temperatureHumidityState"] = temperatureHumidityState.toString()
        params["railSwitch"] = railSwitch.toString()
        params["showRail"] = showRail.toString()
        params["respirationMonitor"] = respirationMonitor.toString()
        params["alarmValue"] = alarmValue.toString()
        params["uid"] = uid
        params["userid"] = userId
        /**
         * seq must match the "1" passed to the bean below, or the signature will not cover the
         * sent value.
         */
        params["seq"] = "1"
        params["timestamp"] = current.toString()

        /**
         * Signing key is token and secret joined by "&", e.g. "abc&xyz".
         */
        val token = "$userToken&$userTokenSecret"

        val mHmac = HmacSigner.sign(params, token)
        val bean = BabyCamConfigBean(
            lessHumidityThreshold.toString(),
            lessTemperatureThreshold.toString(),
            moreHumidityThreshold.toString(),
            moreTemperatureThreshold.toString(),
            temperatureHumidityState.toString(),
            respirationMonitor.toString(),
            alarmValue.toString(),
            uid,
            userId,
            mHmac,
            current.toString(),
            "1",
            railSwitch.toString(),
            showRail.toString()
        )
        return bean
    }
}
