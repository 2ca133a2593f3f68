/*
 * Builds a static word table once, at class load, from the flat ProductPacks.products array. Each
 * word is parsed into a WordInfo and mapped by its text. The static lookups then answer index,
 * special flag, hint and presence for a word, and getWord reads the array directly by index.
 */
package com.sellelia.word.friends.dictionary;

import com.sellelia.word.friends.c.ProductPacks;

import java.util.HashMap;

public class WordInfo {

    private static final int wordCount;
    private static final HashMap<String, WordInfo> wordsByName = new HashMap<String, WordInfo>();

    static {
        // Each entry spans five array slots: word, special flag, hint, level, points
        final String[] products = ProductPacks.products;
        // The array length must be a multiple of five. Otherwise the loop below reads past the end
        // during class initialization.
        wordCount = products.length / 5;
        for (int i = 0, j = 0; i < products.length; j++) {
            WordInfo wordInfo = new WordInfo();
            wordInfo.index = j;
            wordInfo.word = products[i++];
            wordInfo.special = products[i++].equals("1");
            wordInfo.hint = products[i++];
            // Level and points must be numeric strings, or parseInt throws and class loading
            // fails.
            wordInfo.level = Integer.parseInt(products[i++]);
            wordInfo.points = Integer.parseInt(products[i++]);
            // If a word appears twice, the later entry replaces the earlier one, so indexOfWord
            // returns the later index.
            wordsByName.put(wordInfo.word, wordInfo);
        }
    }

    int index;
    String word;
    boolean special;
    String hint;
    int level;
    int points;

    public static int getWordCount() {
        return wordCount;
    }

    public static String getWord(int index) {
        // Entry j starts at slot j*5. For example, index 2 reads slot 10.
        return ProductPacks.products[index * 5];
    }

    public static int indexOfWord(String word) {
        WordInfo wordInfo = wordsByName.get(word);
        // Unknown words, including null, give -1.
        return wordInfo == null ? -1 : wordInfo.index;
    }

    public static boolean isSpecial(String word) {
        WordInfo wordInfo = wordsByName.get(word);
        return wordInfo == null ? false : wordInfo.special;
    }

    public static boolean containsWord(String word) {
        return wordsByName.get(word) != null;
    }

    public static String getHint(String word) {
        WordInfo wordInfo = wordsByName.get(word);
        return wordInfo == null ? "" : wordInfo.hint;
    }
}
