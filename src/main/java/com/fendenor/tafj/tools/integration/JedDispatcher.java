package com.fendenor.tafj.tools.integration;

import com.fendenor.tafj.common.Environment;
import com.fendenor.tafj.runtime.jed.gui.JedGui;

public class JedDispatcher {

	public static void main(String[] args) {

		// Dispatch between JedConsole and JedGui.
		String parameter = Environment.searchInArguments(args, "-gui", true);
		// If "-gui" appears anywhere, the GUI is started with that flag removed. Otherwise the
		// console receives the arguments unchanged.
		if (parameter != null) {
			// Remove -gui parameter in the args before calling JedGui
			String[] newArgs = new String[args.length - 1];

			int i = 0;
			for (String argument : args) {
				if (!"-gui".equals(argument)) {
					newArgs[i] = argument;
					i++;
				}

			}
			new JedGui(newArgs);
		} else {
			JedConsole.main(args);
		}
	}
}
