package com.sellelia.word.friends.dictionary;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** The purchases owned, by SKU: only those whose signature passed the check. */
public class Inventory {
    HashMap<String, Purchase> mPurchases = new HashMap<String, Purchase>();

    /** A fresh list, so the caller may remove from it. */
    public List<String> getOwnedSkus() { return new ArrayList<String>(mPurchases.keySet()); }

    public Purchase getPurchase(String sku) { return mPurchases.get(sku); }
}
