package com.garsario.game103pp.cn;

/**
 * Wrapper class for permission definitions that the Android resource compiler
 * does not process.
 * This extra layer isn't very useful for applications, but for libraries
 * that might be included in other applications, it helps to avoid merge
 * conflicts. 
 */
public final class Manifest {

    /**
     * A constant here is only a name. It has effect only where the same string is declared as a
     * permission.
     */
    public static final class permission {
        // TODO: Change to be based on your package.
        public static final String PAYMENT_BROADCAST_PERMISSION =
            "com.your.domain.PAYMENT_BROADCAST_PERMISSION";
    } 
}
