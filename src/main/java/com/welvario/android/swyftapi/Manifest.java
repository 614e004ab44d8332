package com.welvario.android.swyftapi;

/**
 * Permission name constants declared for this application package.
 */
public final class Manifest {
  public static final class permission {
    /**
     * The permission name for receiving GCM messages
     */
    public static final String C2D_MESSAGE = "com.welvario.android.Minions.permission.C2D_MESSAGE";
  }
}
