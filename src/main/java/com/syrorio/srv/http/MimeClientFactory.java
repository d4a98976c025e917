package com.syrorio.srv.http;

import com.syrorio.shr.mime.MimeHeaderHolder;
import com.syrorio.shr.mime.MimeParser;
import com.syrorio.shr.mime.MimeParserFactory;

/**
 * Gives a client's MIME parser a fresh Request to fill for each message read off the
 * connection.
 */
class MimeClientFactory implements MimeParserFactory {
  private Client m_client;

  MimeClientFactory(Client client) {
    m_client = client;
  }

  /**
   * This is called once per message, and each Request keeps this client and the parser that reads
   * it.
   */
  public MimeHeaderHolder createHeaderHolder(MimeParser parser) {
    return new Request(m_client, parser);
  }
}
