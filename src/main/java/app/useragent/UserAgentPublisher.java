package app.useragent;

/** Gives the User-Agent text of the libraries in use. */
public interface UserAgentPublisher {
  /**
   * Entries read name/version, joined by single spaces; the text is empty when there are none.
   */
  String getUserAgent();
}
