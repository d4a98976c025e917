/*
 * Reply content that sends a generator's character buffer in the given encoding, using the
 * character-buffer superclass.
 */
package com.syrorio.srv.http;

import com.syrorio.srv.html.HtmlGenerator;

public class HtmlGeneratorReplyContent extends CharBufferReplyContent
{
  HtmlGeneratorReplyContent(HtmlGenerator generator, String encoding)
  {
    super(generator.getCharBuffer(), encoding);
  }
}
