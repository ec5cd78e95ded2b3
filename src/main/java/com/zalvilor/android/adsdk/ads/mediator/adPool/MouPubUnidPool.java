package com.zalvilor.android.adsdk.ads.mediator.adPool;

import com.zalvilor.android.adsdk.ads.mediator.bean.OtherAdIdBean;

/**
 * The pool of one MoPub id.
 */
public class MouPubUnidPool extends OtherUnitIdPool {
    public MouPubUnidPool(OtherAdIdBean adIdBean) {
        super(adIdBean);
    }
}
