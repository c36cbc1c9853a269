package com.fendenor.tafj.component;

/**
 * The <code>MissingVocabularyException</code> is thrown to indicate a missing vocabulary.
 *
 */
public class MissingVocabularyException extends RuntimeException
{
	private static final long serialVersionUID = -1080724281157286870L;

	/**
	 * Unchecked, so callers need not declare it; the message is passed through as given.
	 */
	public MissingVocabularyException(String message)
	{
		super(message);
	}
}
