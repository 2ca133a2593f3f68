// Stand-in for the GOMO ad SDK's offline ad entry; online answers carry none.
package com.jiubang.commerce.ad.bean;

public class AdInfoBean {
}
