// Stand-in for the ADG banner SDK's ad listener.
package com.socdm.d.adgeneration;

public abstract class ADGListener {
    public abstract void onReceiveAd();

    public void onFailedToReceiveAd(ADGConsts.ADGErrorCode code) {}

    public void onClickAd() {}
}
