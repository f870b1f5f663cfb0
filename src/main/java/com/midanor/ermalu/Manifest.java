/*
 * Exposes one custom permission name as a nested String constant.
 */
package com.midanor.ermalu;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.midanor.ermalu.permission.JPUSH_MESSAGE";
    }
}
