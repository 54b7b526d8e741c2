package com.SELSADEX.elearning;

import android.content.Context;

import app.bridge.SupportUtils;

import java.util.Collections;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Tests only: answers the signing check as an app signed with the expected certificate would.
 */
@Implements(SupportUtils.class)
public class ShadowSupportUtils {
    @Implementation
    public static List getSigningHashes(Context context) {
        return Collections.singletonList("ACFBD92C0FF5CBFFE20DCFAE70D76FBC298C79F84B14FD9C580042AA1C402972");
    }
}
