/*
 * Stores the product catalogue as one flat string array, with five entries per product and no
 * nested objects. Code that reads it must step through the array in groups of five.
 */
package com.sellelia.word.friends.c;

/*
* 一个商品项包含：ID，类型（0非消耗型，1消耗型），价格，及两个附加字段
* */
public class ProductPacks {

    /**
     * Product k starts at index 5*k. For example, the third product's price text is at index 12.
     * Eleven products give 55 entries, and the trailing comma adds no element.
     */
    public static final String[] products = {

        "com.wordgame.crossword.friend_starter.pack","0","$2.99",
        "0","0",


        "com.wordgame.crossword.friend_removeads.pack","0","$2.99",
        "0","0",

        "com.wordgame.crossword.friend_coins_400.pack","1","$1.99",
        "0","0",

        "com.wordgame.crossword.friend_coins_1250.pack","1","$4.99",
        "0","0",

        "com.wordgame.crossword.friend_coins_3200.pack","1","$9.99",
        "0","0",

        "com.wordgame.crossword.friend_coins_7000.pack","1","$19.99",
        "0","0",

        "com.wordgame.crossword.friend_coins_20000.pack","1","$49.99",
        "0","0",

        "com.wordgame.crossword.friend_remote_test.pack","1","$99.99",
        "0","0",

        "com.wordgame.crossword.friend_offer.pack","0","$0.99",
        "0","0",

        "com.wordgame.crossword.friend_offer2.pack","0","$1.99",
        "0","0",

        "com.wordgame.crossword.friend_offer3.pack","0","$3.99",
        "0","0",
    };
}
