// Stand-in for the GOMO ad SDK's set of (ad source, ad type) pairs used to limit or filter a request.
package com.jiubang.commerce.ad.params;

import java.util.ArrayList;
import java.util.List;

public class AdSet {
    public final List<AdType> types;

    AdSet(List<AdType> types) {
        this.types = types;
    }

    public static class AdType {
        public final int adSource, adType;

        public AdType(int adSource, int adType) {
            this.adSource = adSource;
            this.adType = adType;
        }
    }

    public static class Builder {
        private final List<AdType> types = new ArrayList<>();

        public Builder add(AdType type) {
            types.add(type);
            return this;
        }

        public AdSet build() {
            return new AdSet(types);
        }
    }
}
