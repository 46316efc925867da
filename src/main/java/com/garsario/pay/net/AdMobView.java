package com.garsario.pay.net;

/**
 * Banner view slot of the host activity.
 */
public class AdMobView {
}
