/*
 * Shows a text field with autocomplete over registered command strings and passes what the user
 * types to a CommandHandler. Commands may be added before or after the first show. The first show
 * copies the list into the adapter, and later additions go to both. OK parses "name [integer]" and
 * closes the dialog only when the command is accepted.
 */
package com.sellelia.word.friends;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.Toast;

import java.util.ArrayList;

public class InstructionDialog {

	private Activity activity;
	private CommandHandler handler;
	private AlertDialog dialog;
	
	private ArrayList<String> commands = new ArrayList<String>();
	private ArrayAdapter<String> adapter;
	private AutoCompleteTextView input;
	
	public InstructionDialog(Activity activity, CommandHandler handler) {
		super();
		this.activity = activity;
		this.handler = handler;
	}
	
	public void addCommand(String command) {
		// A trailing space is appended so a suggestion picked from the dropdown can be followed
		// directly by an argument; execute trims and splits it off again.
		command += " ";
		// Duplicates are compared after the space is added, so adding "a" twice stores it once.
		if (!TextUtils.isEmpty(command) && !commands.contains(command)) {
			commands.add(command);
			// adapter stays null until the first show, and until then the list alone holds the
			// commands.
			if (adapter != null) {
				adapter.add(command);
			}
		}
	}
	
	public void addCommands(String[] commands) {
		for (int i = 0; i < commands.length; ++i) {
			addCommand(commands[i]);
		}
	}
	
	public void show() {
		if (dialog == null) {
			final ViewGroup commandPanel = (ViewGroup) activity.getLayoutInflater().inflate(R.layout.gf, null);
			input = commandPanel.findViewById(R.id.gf_text);
			// The adapter gets its own copy of the list, which is why addCommand must update both.
			adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_dropdown_item_1line, new ArrayList<String>(commands));
			input.setAdapter(adapter);
			Button clear = commandPanel.findViewById(R.id.gf_clear);
			clear.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					input.setText("");
				}
			});
			AlertDialog.Builder builder = new AlertDialog.Builder(activity, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
			builder.setView(commandPanel);
			builder.setNegativeButton("Cancel", null);
			builder.setPositiveButton("OK", null);
			final AlertDialog alert = builder.create();
			// The positive listener is replaced after show because a listener given to
			// setPositiveButton dismisses the dialog on every click; this way a rejected command
			// keeps it open.
			alert.show();
			alert.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (execute(input.getText().toString())) {
						alert.dismiss();
					}
				}
			});
			dialog = alert;
		} else {
			dialog.show();
		}
	}
	
	/**
	 * Returns true when the handler accepts the command or there is no handler. Only the first two
	 * tokens are used: "switch_music 1" gives command "switch_music" with argument 1, while "coins
	 * abc" shows a parse toast and returns false. Without a second token the argument stays -1, so
	 * a bare "switch_" command is rejected.
	 */
	private boolean execute(String command) {
		command = command.trim();
		boolean isCommand = false;
		if (TextUtils.isEmpty(command)) {
			isCommand = false;
		} else {
			String arg = null;
			if (command.contains(" ")) {
				String[] split = command.split("\\s+");
				if (split.length > 0) {
					command = split[0];
				}
				if (split.length > 1) {
					arg = split[1];
				}
			}
			int argument = -1;
			if (arg != null) {
				try {
					argument = Integer.parseInt(arg);
				} catch (NumberFormatException e) {
					Toast.makeText(activity, "Cannot parse \"" + arg + "\".", Toast.LENGTH_SHORT).show();
					return false;
				}
			}
			if (command.startsWith("switch_") && argument != 0 && argument != 1) {
				Toast.makeText(activity, "\"" + command + "\"" + " needs argument" +
        				" " + 0 + " or " + 1 + " following.", Toast.LENGTH_SHORT).show();
        		isCommand = false;
			} else {
				// With no handler, every non-empty command that passes the checks counts as
				// handled and closes the dialog.
				if (handler == null || handler.handle(activity, command, argument)) {
	        		isCommand = true;
	        	} else {
	        		Toast.makeText(activity, "Cannot handle instruction \"" + command + "\".", Toast.LENGTH_SHORT).show();
	        		isCommand = false;
	        	}
			}
		}
		return isCommand;
	}
	
	public interface CommandHandler {
		boolean handle(Activity activity, String command, int argument);
	}
}
