package com.fenronix.media;

/**
 * A track paused or resumed: sourceType producer or consumer, status pause or resume, source local
 * or remote.
 */
public class ContentChangeStatus {
	private String sourceType;
	private String status;
	private String source;
	private ConsumerAppData extras;
	private IContent content;

	public String getSourceType() { return sourceType; }

	public void setSourceType(String sourceType) { this.sourceType = sourceType; }

	public String getStatus() { return status; }

	public void setStatus(String status) { this.status = status; }

	public String getSource() { return source; }

	public void setSource(String source) { this.source = source; }

	public ConsumerAppData getExtras() { return extras; }

	public void setExtras(ConsumerAppData extras) { this.extras = extras; }

	public IContent getContent() { return content; }

	public void setContent(IContent content) { this.content = content; }
}
