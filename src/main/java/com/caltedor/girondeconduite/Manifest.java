/*
 * Holds the app's C2D_MESSAGE permission name as a string constant.
 */
package com.caltedor.girondeconduite;

public final class Manifest { 
    public static final class permission {
        public static final String C2D_MESSAGE="com.caltedor.girondeconduite.permission.C2D_MESSAGE";
    }
}
