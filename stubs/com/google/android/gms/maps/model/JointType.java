/* Stand-in for the Google Maps SDK class JointType (the real renderer needs Google Play services, which Robolectric lacks): keeps the joint type constant the app uses and draws nothing. */
package com.google.android.gms.maps.model;

public final class JointType {

    public static final int ROUND = 2;

    private JointType() {
    }
}
