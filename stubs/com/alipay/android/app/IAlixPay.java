// Stand-in for Alipay's payment service interface (com.alipay.android.app.IAlixPay), which the
// Alipay app provides over a bound service. No Alipay app is present here, so nothing implements
// it and no payment is made.
package com.alipay.android.app;

import android.os.IInterface;
import android.os.RemoteException;

public interface IAlixPay extends IInterface {
	String Pay(String orderInfo) throws RemoteException;
}
