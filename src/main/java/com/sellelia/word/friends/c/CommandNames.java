/*
 * Holds three command name strings in one public static array.
 */
package com.sellelia.word.friends.c;

public class CommandNames {

    public static final String[] commands = {
            "switch_fast_finish_level",
            "set_coin",
            "set_level"
    };
}
