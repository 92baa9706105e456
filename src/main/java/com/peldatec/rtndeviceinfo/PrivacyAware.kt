package com.peldatec.rtndeviceinfo

/**
 * 由 Application 实现；RN 的 setPrivacyAgreed() 经此把同意态通知原生层。
 */
interface PrivacyAware {
    /**
     * Called from DeviceInfoModule.setPrivacyAgreed on the application context.
     */
    fun setAgreed()
}
