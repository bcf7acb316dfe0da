/*
 * Lists analytics event names, each constant fixed to the string reported for it and read back
 * through getValue. The early constants send their own names. From AIScoreClick on, many strings
 * differ from the constant names in case, underscores or spelling, so code that reports or matches
 * events must use getValue, not name(). The strings are not all distinct, so mapping a string back
 * to a constant needs care.
 */
package com.dorvania.yicamera.bean;

public enum YiEvent {
    /**
     * From here to GroupCameraView each string equals the constant's name, so name() and
     * getValue() give the same text.
     */
    PageCameraTypeSelect("PageCameraTypeSelect"),
    BindTypeQRCodeScan("BindTypeQRCodeScan"),
    BindTypeManual("BindTypeManual"),
    BindQRCodeScanResult("BindQRCodeScanResult"),
    PageCameraConfig("PageCameraConfig"),

    PageCameraConfig_NoVoicePrompt("PageCameraConfig_NoVoicePrompt"),
    PageCameraConfig_HasVoicePrompt("PageCameraConfig_HasVoicePrompt"),
    PageResetCamera_ResetSuccess("PageResetCamera_ResetSuccess"),
    PageConnectWifi_RequirementsForWiFi("PageConnectWifi_RequirementsForWiFi"),
    PageConnectWifi_Connect("PageConnectWifi_Connect"),
    PageQRCodeGenerate("PageQRCodeGenerate"),
    PageQRCodeGenerate_NoVoicePrompt("PageQRCodeGenerate_NoVoicePrompt"),
    PageQRCodeGenerate_OperationPrompt("PageQRCodeGenerate_OperationPrompt"),
    PageQRCodeGenerate_Next("PageQRCodeGenerate_Next"),
    PageQRCodeTips("PageQRCodeTips"),
    PageQRCodeTips_IKnow("PageQRCodeTips_IKnow"),
    PageGetBindResult("PageGetBindResult"),
    PageBindSuccess("PageBindSuccess"),
    PageGetBindResultFail("PageGetBindResultFail"),
    PageGetBindResult_Reset("PageGetBindResult_Reset"),
    PageGetBindResult_ProblemDiagnosis("PageGetBindResult_ProblemDiagnosis"),
    PageProblemDiagnosis_DeviceTypeError("PageProblemDiagnosis_DeviceTypeError"),
    PageProblemDiagnosis_WifiFailed("PageProblemDiagnosis_WifiFailed"),
    PageProblemDiagnosis_BindTimeout("PageProblemDiagnosis_BindTimeout"),
    PageProblemDiagnosis_NoneAbove("PageProblemDiagnosis_NoneAbove"),
    PageWifiAdvice_ReenterWifiPwd("PageWifiAdvice_ReenterWifiPwd"),
    PageWifiAdvice_Next("PageWifiAdvice_Next"),
    PageMessage("PageMessage"),
    PageConnectWifi("PageConnectWifi"),
    PageMine("PageMine"),
    PageQRCodeGenerate_Resize("PageQRCodeGenerate_Resize"),
    MainAdCardClick("MainAdCardClick"),
    DeviceCountNone("DeviceCountNone"),
    CloudBuyCouponInfo("CloudBuyCouponInfo"),
    PageCloudIntroductionH5("PageCloudIntroductionH5"),
    PageCloudIntroductionH5_BuyCloud("PageCloudIntroductionH5_BuyCloud"),

    GroupCameraView("GroupCameraView"),
    /**
     * From here on many strings add underscores or change case; for example, AIScoreClick sends
     * AIScore_Click and ScoreInfoClick sends Scoreinfo_Click.
     */
    AIScoreClick("AIScore_Click"),
    ShareScoreClick("ShareScore_Click"),
    ScoreInfoClick("Scoreinfo_Click"),
    DeviceOfflineShow("DeviceOffline_Show"),
    AICloudUnopenedShow("AICloudUnopened_Show"),
    MovDetectUnopenedShow("MovDetectUnopened_Show"),
    MessageUnauthorizedShow("Messageunauthorized_Show"),
    PwdProtectionUnopenedShow("PwdprotectionUnopened_Show"),
    CameraSaferShow("Camerasafer_Show"),
    DeviceOfflineViewClick("DeviceOffline_View_Click"),
    AICloudOpenClick("AICloud_open_Click"),
    /**
     * Sends MovDetect_open_Click, the same string MovDetectOpenedClick sends further down, so the
     * two events can't be told apart by their string.
     */
    MovDetectOpenClick("MovDetect_open_Click"),
    MessageOpenClick("Message_open_Click"),
    PwdProtectionOpenClick("Pwdprotection_open_Click"),
    CameraSaferViewClick("Camerasafer_View_Click"),
    /**
     * The constant name starts lower case, and its string is noDevice_Show.
     */
    noDeviceShow("noDevice_Show"),
    PageStayScoreInfo("PageStay_Scoreinfo"),
    ScoreInfoSmartClick("Scoreinfo_smart_Click"),
    ScoreInfoGuardClick("Scoreinfo_guard_Click"),
    ScoreInfoAttentionClick("Scoreinfo_attention_Click"),
    ScoreInfoServiceClick("Scoreinfo_service_Click"),
    ScoreInfoActionClick("Scoreinfo_action_Click"),
    AIUseListClick("AIuselist_Click"),
    PageStayAIFunction("PageStay_AIfunction"),
    MyAICloudClick("myAICloud_Click"),
    AkeyaAlarmClick("Akeyalarm_Click"),
    AddEmergencyContactClick("addEmergencyContact_Click"),
    ServiceUseListClick("Serviceuselist_Click"),
    Timelapsephotography("Timelapsephotography"),
    ProfileMessageClick("Profile_Message_Click"),
    ProfilePhotosClick("Profile_Photos_Click"),
    ProfileGroupShow("Profile_Group_Show"),
    ProfileGroupClick("Profile_Group_Click"),
    ProfileScoreClick("Profile_Score_Click"),
    ProfileNoticeClick("Profile_Notice_Click"),
    ProfileCouponClick("Profile_Coupon_Click"),
    ProfileFirmwareClick("Profile_Firmware_Click"),
    ProfilePrizeClick("Profile_Prize_Click"),
    ProfileForumClick("Profile_Forum_Click"),
    ProfileHelpClick("Profile_Help_Click"),
    ProfileAboutClick("Profile_About_Click"),
    ProfileScanClick("Profile_Scan_Click"),
    ProfileSettingClick("Profile_Setting_Click"),
    YiAICloudClick("YiAICloud_Click"),
    TimesLapseClick("TimesLapse_Click"),
    /**
     * The name has AICloudsSearch but the string is AICloudsearch_Click; AICloudSearchOpenClick
     * below sends AICloudsearch_open_Click.
     */
    AICloudsSearchClick("AICloudsearch_Click"),
    AIVoiceCommandClick("AIVoiceCommand_Click"),
    GestureRegClick("GestureReg_Click"),
    MovDetectClick("MovDetect_Click"),
    HumanDetectClick("HumanDetect_Click"),
    AbnormalSoundClick("Abnormalsound_Click"),
    SmartBellClick("Smartbell_Click"),
    TimerSwitchClick("Timerswitch_Click"),
    FlowDetectionClick("Flowdetection_Click"),
    SaveTrafficClick("Savetraffic_Click"),
    TwoWayPhoneClick("Twowayphone_Click"),
    FastForwardClick("Fastforward_Click"),
    SmartTourClick("Smarttour_Click"),
    /**
     * The string starts with lower-case movtrack, as do movtrack_use_Show and movtrack_use_Click
     * below.
     */
    MovTrackClick("movtrack_Click"),
    YiAICloudOpenShow("YiAICloud_opened_Show"),
    YiAICloudOpenClick("YiAICloud_open_Click"),
    TimesLapseCanUseShow("TimesLapse_canuse_Show"),
    TimesLapseToUseClick("TimesLapse_touse_Click"),
    /**
     * Sends AICloudsearchnopened_Show, with no underscore before nopened, unlike
     * MovDetect_nopened_Show below.
     */
    AICloudSearchOpenShow("AICloudsearchnopened_Show"),
    AICloudSearchOpenClick("AICloudsearch_open_Click"),
    VoiceCommandCanUseShow("VoiceCommand_canuse_Show"),
    VoiceCommandUseClick("VoiceCommand_use_Click"),
    /**
     * Cause in this name and in the ones below pairs with canuse in the string, as in
     * GestureReg_canuse_Show.
     */
    GestureRegCauseShow("GestureReg_canuse_Show"),
    GestureRegUseClick("GestureReg_use_Click"),
    /**
     * Open in the name pairs with nopened in the string, as in Flowdetection_nopened_Show further
     * down.
     */
    MovDetectOpenShow("MovDetect_nopened_Show"),
    /**
     * Shares its string with MovDetectOpenClick, so a lookup that scans values() in order for that
     * string finds MovDetectOpenClick first, since it is declared earlier.
     */
    MovDetectOpenedClick("MovDetect_open_Click"),
    HumanDetectCauseShow("HumanDetect_canuse_Show"),
    HumanDetectUseClick("HumanDetect_use_Click"),
    AbnormalSoundCauseShow("Abnormalsound_canuse_Show"),
    AbnormalSoundUseClick("Abnormalsound_use_Click"),
    SmartBellCauseShow("Smartbell_canuse_Show"),
    SmartBellUseClick("Smartbell_use_Click"),
    TimerSwitchCauseShow("Timerswitch_canuse_Show"),
    TimerSwitchUseClick("Timerswitch_use_Click"),
    FlowDetectionOpenShow("Flowdetection_nopened_Show"),
    FlowDetectionOpenClick("Flowdetection_open_Click"),
    SaveTrafficCauseShow("Savetraffic_canuse_Show"),
    SaveTrafficUseClick("Savetraffic_use_Click"),
    PhoneModeShow("PhoneMode_Show"),
    PhoneModeClickShow("PhoneModeclick_Show"),
    MovTrackUseShow("movtrack_use_Show"),
    MovTrackUseClick("movtrack_use_Click"),
    MessageFullScreenClick("Message_fullscreen_Click"),
    MessageReplayClick("Message_replay_Click"),
    MessageAllVideosClick("Message_allvideos_Click"),
    MessageVoiceClick("Message_voice_Click"),
    MessageDownloadClick("Message_download_Click"),
    MessageShareClick("Message_share_Click"),
    MessageDeleteClick("Message_delete_Click"),
    MessageListClick("MessageList_Click"),
    /**
     * Its string Timeslapse_Guide_Click uses a lower-case l, as do the Timeslapse strings after
     * it, while TimesLapseClick above sends TimesLapse_Click.
     */
    TimesLapseGuide_Click("Timeslapse_Guide_Click"),
    TimesLapseVideosClick("Timeslapse_Videos_Click"),
    TimesLapseBeginClick("Timeslapse_Begin_Click"),
    TimesLapseCloseClick("Timeslapse_Close_Click"),
    TimesLapseEditClick("Timeslapse_Edit_Click"),
    TimesLapseShareClick("Timeslapse_Share_Click"),
    /**
     * VoiceCommand_Click is distinct from AIVoiceCommand_Click, which AIVoiceCommandClick sends.
     */
    VoiceCommandClick("VoiceCommand_Click"),
    /**
     * TimeSwitch_Click differs from Timerswitch_Click, which TimerSwitchClick sends, so the two
     * are separate events.
     */
    TimeSwitchClick("TimeSwitch_Click"),
    CloudViewThumbnailClick("CloudView_Thumbnail_Click"),
    ChangeTo1H("ChangeTo1H"),
    ChangeTo6H("ChangeTo6H"),
    cloudChannel_deviceCard("cloudChannel_deviceCard"),
    TimesLapseShareSuccess("Timeslapse_Sharesuccess"),
    ThumbnailListPvuvstay("ThumbnailList_pvuvstay"),
    ThumbnailListHourchangeClick("ThumbnailList_hourchange_Click"),
    TimesLapseGuideExamClick("Timeslapse_Guideexam_Click"),
    /**
     * From here to Kami_hub_settingDeleteDevice the strings equal the constant names.
     */
    Kami_camera_W10modePIROn("Kami_camera_W10modePIROn"),
    Kami_camera_W10modePIROff("Kami_camera_W10modePIROff"),
    Kami_camera_W10modeSchedule("Kami_camera_W10modeSchedule"),
    Kami_camera_W10modeScheduleSetting("Kami_camera_W10modeScheduleSetting"),
    Kami_hub("Kami_hub"),
    Kami_hub_settingDeviceName("Kami_hub_settingDeviceName"),
    Kami_hub_settingDeleteDevice("Kami_hub_settingDeleteDevice"),
    /**
     * The Yiiot constants send strings that start with lower-case yiiot.
     */
    Yiiot_Profile_FaceDetection_Click("yiiot_profile_FaceDetection_Click"),
    Yiiot_Camerasetting_Click("yiiot_camerasetting_click"),
    /**
     * No_Bind and Bind in the names map to the endings Click1 and Click2 in the strings.
     */
    Yiiot_Homepage_FaceDetection_No_Bind_Click("yiiot_homepage_FaceDetection_Click1"),
    Yiiot_Homepage_FaceDetection_Bind_Click("yiiot_homepage_FaceDetection_Click2"),
    Yiiot_Camerasetting_Alertsetting_Click("yiiot_camerasetting_alertsetting_click"),
    Yiiot_Camerasetting_Alertsetting_Facedetection_Click2("yiiot_camerasetting_alertsetting_facedetection_click2"),//人脸识别绑定状态下的开关点击
    Yiiot_Camerasetting_Alertsetting_Facedetection_Click("yiiot_camerasetting_alertsetting_facedetection_click"),//人脸识别未绑定状态下的开关点击
    Yiiot_Camerasetting_Alertsetting_Facedetection_Hinttoknow_Click("yiiot_camerasetting_alertsetting_facedetection_hinttoknow_click"),//人脸识别功能测量点击
    Yiiot_Camerasetting_Alertsetting_Facedetection_Cancle1_Click("yiiot_camerasetting_alertsetting_facedetection_cancle1_click"),
    Yiiot_Camerasetting_Alertsetting_Facedetection_Hinttobind_Click("yiiot_camerasetting_alertsetting_facedetection_hinttobind_click"),
    Yiiot_Camerasetting_Alertsetting_Facedetection_Cancle2_Click("yiiot_camerasetting_alertsetting_facedetection_cancle2_click"),
    PopAdCardShow("PopAdCardShow"),
    /**
     * The names begin with yilot but the strings begin with yiiot, like the constants above.
     */
    yilot_BindingcompletePage_Show("yiiot_BindingcompletePage_Show"), //iot绑定完成页面-展示
    yilot_BindingcompletePage_Next_Click("yiiot_BindingcompletePage_Next_Click"),//iot绑定完成页面-点击上一步/点击下一步
    // the home/away switch of all cameras (CameraSwitchActivity)
    SwitchSceneloadingtime("SwitchSceneloadingtime"),
    /**
     * Like the line above, each string from here to the end equals the constant's name.
     */
    SwitchSceneRetryClick("SwitchSceneRetryClick"),
    SwitchSceneReturnClick("SwitchSceneReturnClick"),
    SwitchSceneStaytime("SwitchSceneStaytime"),
    APPCloudOrderConfirmPay("APPCloudOrderConfirmPay"),
    CloudOrderConfirmPay("CloudOrderConfirmPay"),
    MyCloudPrivilegeClick("MyCloudPrivilegeClick"),
    CloudListBuyAgainClick("CloudListBuyAgainClick"),
    SearchCameraCancelClick("SearchCameraCancelClick"),
    SearchCameraResetClick("SearchCameraResetClick"),
    SearchCameraClick("SearchCameraClick"),
    YiPageAwaySceneClick("YiPageAwaySceneClick"),
    YiPageHomeSceneClick("YiPageHomeSceneClick"),
    YiPageSwitchViewClick("YiPageSwitchViewClick"),
    YiPageSetTopClick("YiPageSetTopClick"),
    /**
     * The last constant has no trailing comma, so adding one after it needs a comma here, before
     * the semicolon.
     */
    YiPageCancelSetTopClick("YiPageCancelSetTopClick")
    ;
    /**
     * Set only by the constructor; the enum has no method that changes it.
     */
    private String value;


    /**
     * Enum constructors run once per constant when the class loads.
     */
    YiEvent(String value) {
        this.value = value;
    }
    /**
     * Returns the reported string, not the constant name; Enum.valueOf takes names, so valueOf on
     * a string such as AIScore_Click throws IllegalArgumentException.
     */
    public String getValue() {
        return value;
    }
}
