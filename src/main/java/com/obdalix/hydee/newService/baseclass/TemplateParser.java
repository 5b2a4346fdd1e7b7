/*
 * Base for response parsers: TemplateHttpClient.requestTo passes each HTTP 200 body stream to
 * parse() and returns its result.
 */
package com.obdalix.hydee.newService.baseclass;

import java.io.InputStream;

public abstract class TemplateParser {
	protected int mParseMode;

	public TemplateParser(int mode) {
		mParseMode = mode;
	}

	public void setParseMode(int mode) {
		mParseMode = mode;
	}

	public abstract Object parse(InputStream is);
}
