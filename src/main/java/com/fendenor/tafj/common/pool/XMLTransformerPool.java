package com.fendenor.tafj.common.pool;

import javax.xml.transform.Templates;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamSource;

/**
 * Pool of transformers of one stylesheet (a Transformer is not thread-safe). The stylesheet is
 * compiled once; each pooled transformer is made from the compiled form.
 */
public class XMLTransformerPool extends AbstractPool<Transformer> {

	private final Templates templates;

	public XMLTransformerPool(int poolSize, TransformerFactory factory, StreamSource xslSource)
			throws TransformerConfigurationException {
		super(poolSize);
		// Compiling here makes a bad stylesheet fail the constructor rather than the first
		// acquire.
		this.templates = factory.newTemplates(xslSource);
	}

	@Override
	public Transformer createPooledObject() {
		try {
			return templates.newTransformer();
		} catch (TransformerConfigurationException e) {
			// Rethrown unchecked because AbstractPool.acquire gives back its reserved slot only on
			// a RuntimeException.
			throw new IllegalStateException("Cannot create XML transformer", e);
		}
	}
}
