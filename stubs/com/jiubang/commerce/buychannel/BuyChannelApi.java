// Stand-in for the buy-channel SDK's entry point: no attribution service can be reached, so the user's
// buy-channel type is the plain value kept in userType.
package com.jiubang.commerce.buychannel;

import android.content.Context;

public class BuyChannelApi {
    public static Integer userType = 0;

    public static BuyChannelBean getBuyChannelBean(Context context) {
        return new BuyChannelBean(userType);
    }

    public static class BuyChannelBean {
        private final Integer userType;

        BuyChannelBean(Integer userType) {
            this.userType = userType;
        }

        /** The user's buy-channel type. */
        public Integer a() {
            return userType;
        }
    }
}
