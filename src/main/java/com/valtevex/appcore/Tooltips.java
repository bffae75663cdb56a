/*
 * Holds one tip's subject and body, both fixed when the tip is constructed.
 */
package com.valtevex.appcore;

/** One tip: a subject and its text. */
public class Tooltips
{
	private final String subject, body;

	public Tooltips(String subject, String body)
	{
		this.subject = subject;
		this.body = body;
	}

	public String getSubject() { return subject; }
	public String getBody() { return body; }
}
