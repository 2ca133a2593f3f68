// Stand-in for the A/B test service's error holder (com.tortetix.abtestcenter.b); b.a is the exception a request may throw.
package com.tortetix.abtestcenter;

public class b {
    public static class a extends Exception {
    }
}
