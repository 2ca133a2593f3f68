// Stand-in for the statistics service's upload option (com.gau.go.gostaticsdk.beans.OptionBean); nothing is sent, so it is not read.
package com.gau.go.gostaticsdk.beans;

public class OptionBean {
    public OptionBean(int option, boolean value) {
    }
}
