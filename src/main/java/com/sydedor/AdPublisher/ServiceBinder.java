/*
 * A local binder that holds a reference to the service it was made for.
 */
package com.sydedor.AdPublisher;

import android.os.Binder;

/**
 * 本地绑定：持有服务
 */
final class ServiceBinder extends Binder {
    private final AdsService service;

    ServiceBinder(AdsService service) {
        this.service = service;
    }
}
