/*
 * Declares one permission-name string constant in a nested class.
 */
package com.garsario;

public final class Manifest {
    public static final class permission {
        public static final String PAYMENT_BROADCAST_PERMISSION="com.your.domain.PAYMENT_BROADCAST_PERMISSION";
    }
}
