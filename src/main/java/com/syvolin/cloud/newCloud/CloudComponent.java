package com.syvolin.cloud.newCloud;

@com.syvolin.cloud.newCloud.CloudScope()
@dagger.Component(modules = {com.syvolin.cloud.newCloud.CloudModule.class}, dependencies = com.syvolin.base.di.AppComponent.class)
@kotlin.Metadata(k = 1, mv = {1, 6, 0}, d1 = {"\0f\n\u0002\u0018\u0002\n\u0002\u0010\0\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0010\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\u0002\b\u0002\bg\u0018\u00002\u00020\u0001:\u0001 J\b\u0010\u0002\u001a\u00020\u0003H&J\u0010\u0010\u0004\u001a\u00020\u00052\u0006\u0010\u0006\u001a\u00020\u0007H&J\u0010\u0010\u0004\u001a\u00020\u00052\u0006\u0010\b\u001a\u00020\tH&J\u0010\u0010\u0004\u001a\u00020\u00052\u0006\u0010\n\u001a\u00020\u000bH&J\u0010\u0010\u0004\u001a\u00020\u00052\u0006\u0010\f\u001a\u00020\rH&J\u0010\u0010\u0004\u001a\u00020\u00052\u0006\u0010\u000e\u001a\u00020\u000fH&J\u0010\u0010\u0004\u001a\u00020\u00052\u0006\u0010\u0010\u001a\u00020\u0011H&J\u0010\u0010\u0004\u001a\u00020\u00052\u0006\u0010\u0012\u001a\u00020\u0013H&J\u0010\u0010\u0004\u001a\u00020\u00052\u0006\u0010\u0014\u001a\u00020\u0015H&J\u0010\u0010\u0004\u001a\u00020\u00052\u0006\u0010\u0016\u001a\u00020\u0017H&J\u0010\u0010\u0004\u001a\u00020\u00052\u0006\u0010\u0018\u001a\u00020\u0019H&J\u0010\u0010\u0004\u001a\u00020\u00052\u0006\u0010\u001a\u001a\u00020\u001bH&J\u0010\u0010\u0004\u001a\u00020\u00052\u0006\u0010\u001c\u001a\u00020\u001dH&J\u0010\u0010\u0004\u001a\u00020\u00052\u0006\u0010\u001e\u001a\u00020\u001fH&\u00a8\u0006!"}, d2 = {"Lcom/syvolin/cloud/newCloud/CloudComponent;", "", "getCloudImageManager", "Lcom/syvolin/cloud/newCloud/manager/CloudImageManager;", "inject", "", "cloudImageIndexActivity", "Lcom/syvolin/cloud/newCloud/activity/CloudImageIndexActivity;", "cloudManageFragment", "Lcom/syvolin/cloud/newCloud/activity/CloudManageFragment;", "cloudManagementServiceManageActivity", "Lcom/syvolin/cloud/newCloud/activity/CloudManagementServiceManageActivity;", "cloudVideoActivity", "Lcom/syvolin/cloud/newCloud/activity/CloudVideoActivity;", "cloudVideoDownloadActivity", "Lcom/syvolin/cloud/newCloud/activity/CloudVideoDownloadActivity;", "chinaPurchaseDialogFragment", "Lcom/syvolin/cloud/newCloud/fragment/ChinaPurchaseDialogFragment;", "cloudMyFragment", "Lcom/syvolin/cloud/newCloud/fragment/CloudMyFragment;", "cloudVideoFragment", "Lcom/syvolin/cloud/newCloud/fragment/CloudVideoFragment;", "bannerManager", "Lcom/syvolin/cloud/newCloud/manager/BannerManager;", "cloudManager", "Lcom/syvolin/cloud/newCloud/manager/CloudManager;", "payResultActivity", "Lcom/syvolin/cloud/newCloud/pay/PayResultActivity;", "cloudDeviceViewModel", "Lcom/syvolin/cloud/newCloud/viewmodel/CloudDeviceViewModel;", "taskManager", "Lcom/syvolin/cloud/task/TaskManager;", "Factory", "cloudBiz_release"}, xi = 48)
public abstract interface CloudComponent {
    
    public abstract void inject(com.syvolin.cloud.newCloud.activity.CloudImageIndexActivity cloudImageIndexActivity);
    
    public abstract void inject(com.syvolin.cloud.newCloud.activity.CloudVideoActivity cloudVideoActivity);
    
    public abstract void inject(com.syvolin.cloud.newCloud.activity.CloudVideoDownloadActivity cloudVideoDownloadActivity);
    
    public abstract void inject(com.syvolin.cloud.newCloud.activity.CloudManageFragment cloudManageFragment);
    
    public abstract void inject(com.syvolin.cloud.newCloud.pay.PayResultActivity payResultActivity);
    
    public abstract void inject(com.syvolin.yiplayer.ui.CloudVideoFragment2 cloudVideoFragment);
    
    public abstract void inject(com.syvolin.cloud.newCloud.fragment.CloudMyFragment cloudMyFragment);
    
    public abstract void inject(com.syvolin.cloud.newCloud.activity.CloudManagementServiceManageActivity cloudManagementServiceManageActivity);
    
    public abstract void inject(com.syvolin.cloud.newCloud.fragment.ChinaPurchaseDialogFragment chinaPurchaseDialogFragment);
    
    public abstract void inject(com.syvolin.cloud.newCloud.viewmodel.CloudDeviceViewModel cloudDeviceViewModel);
    
    public abstract void inject(com.syvolin.cloud.newCloud.manager.BannerUpgradeManager bannerManager);
    
    public abstract void inject(com.syvolin.cloud.newCloud.manager.CloudManager cloudManager);
    
    public abstract void inject(com.syvolin.cloud.injection.TaskManager taskManager);
    
    public abstract com.syvolin.cloud.newCloud.manager.CloudImageManager getCloudImageManager();
    
    @dagger.Component.Factory
    @kotlin.Metadata(k = 1, mv = {1, 6, 0}, d1 = {"\0\u0016\n\u0002\u0018\u0002\n\u0002\u0010\0\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\bg\u0018\u00002\u00020\u0001J\u0010\u0010\u0002\u001a\u00020\u00032\u0006\u0010\u0004\u001a\u00020\u0005H&\u00a8\u0006\u0006"}, d2 = {"Lcom/syvolin/cloud/newCloud/CloudComponent$Factory;", "", "create", "Lcom/syvolin/cloud/newCloud/CloudComponent;", "appComponent", "Lcom/syvolin/base/di/AppComponent;", "cloudBiz_release"}, xi = 48)
    public static abstract interface Builder {
        
        public abstract com.syvolin.cloud.newCloud.CloudComponent build(com.syvolin.base.di.AppComponent appComponent);
    }
}
