package com.briviza.dtdtoolbox.dtdchange;

import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class VersionTranslatorFactory {

	/**
	 * List of application context
	 */
	private static final String[] APPLICATION_CONTEXT_FILES = {
			"application-context-dtd-change.xml"}; //$NON-NLS-1$

	/**
	 * Private constructor
	 */
	private VersionTranslatorFactory() {
		// nothing to do
	}

	/**
	 * Instantiates one version translator
	 * 
	 * @return the version translator defined in the application context
	 */
	public static VersionTranslator getInstance() {

		// Each call builds a new Spring context from the classpath file and returns its
		// "dtdChange" bean. The context is never closed, so it stays open for as long as the
		// returned translator is in use.
		final ApplicationContext context = new ClassPathXmlApplicationContext(
				APPLICATION_CONTEXT_FILES);
		return (VersionTranslator) context.getBean("dtdChange"); //$NON-NLS-1$
	}
}
