package com.briviza.dtdtoolbox.dtdchange.resource;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Messages for Gui outputs and Logs.
 * 
 */
public final class Messages {

	private static final String BUNDLE_NAME = "translatorMessages";

	/**
	 * The bundle is loaded once when the class initialises; if it cannot be found, class
	 * initialisation fails and every later use of Messages throws.
	 */
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
			.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	/**
	 * String that depends on the language.
	 * 
	 * @param key
	 *            - key of the String in the resource file
	 * @return String that depends on the language.
	 */
	public static String getString(final String key) {

		String string;
		try {
			string = RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key does not throw; the key comes back wrapped in exclamation marks so the
			// gap shows in the output.
			string = '!' + key + '!';
		}

		return string;
	}

	/**
	 * Message that depends on the language.
	 * 
	 * @param key
	 *            - key of the String in the resource file
	 * @param args
	 *            - params of the message
	 * @return String that depends on the language.
	 */
	public static String getMessage(final String key, final Object... args) {

		String message;
		try {
			// Args are substituted with MessageFormat rules, so a single quote in the bundle text
			// must be doubled to appear literally.
			message = MessageFormat.format(RESOURCE_BUNDLE.getString(key), args);
		} catch (MissingResourceException e) {
			message = '!' + key + '!';
		}

		return message;
	}
}
