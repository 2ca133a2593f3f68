/*
 * Feeds command names into an InstructionDialog and carries out what the user types there.
 * registerCommands adds a "cancel_iap:" entry for each non-special word, minus the text up to its
 * first underscore, plus the sorted shared command list. handle turns cancel commands into event
 * 4012 and dispatches any other listed name as event 15 with the typed argument.
 */
package com.sellelia.word.friends;

import android.app.Activity;
import android.widget.Toast;

import com.sellelia.word.friends.c.CommandNames;
import com.sellelia.word.friends.e.AdEventHandler;
import com.sellelia.word.friends.dictionary.WordInfo;

import java.util.Arrays;

public class InAppCommandHandler implements InstructionDialog.CommandHandler {

	public void registerCommands(InstructionDialog dialog) {
		for (int i = 0; i < WordInfo.getWordCount(); ++i) {
			String word = WordInfo.getWord(i);
			if (!WordInfo.isSpecial(word)) {
				int delimiter = word.indexOf('_');
				if (delimiter >= 0) {
					word = word.substring(delimiter + 1);
				}
				dialog.addCommand("cancel_iap:" + word);
			}
		}
		// Sorting in place is required because handle looks names up with Arrays.binarySearch on
		// this same array.
		Arrays.sort(CommandNames.commands);
		dialog.addCommands(CommandNames.commands);
	}
	
	@Override
	public boolean handle(Activity activity, String command, int argument) {
		final AdEventHandler handler = AdEventHandler.getInstance(activity);
		if (handler == null) {
			Toast.makeText(activity, "GolderFinger: No handler!", Toast.LENGTH_SHORT).show();
			return true;
		}
		String packageName = activity.getPackageName();
		boolean success = false;
		if (command.indexOf("cancel_iap:") == 0) {
			handler.sendEventWithData(4012, 0, 0, 
					packageName + "_" + (command.split(":", -1))[1]);
			success = true;
		} else if (Arrays.binarySearch(CommandNames.commands, command) >= 0) {
        	// The parsed argument travels in the first integer slot.
        	AdEventHandler.dispatch(15, argument, 0, command);
        	success = true;
        } else {
        	success = false;
        }
		return success;
	}
}
