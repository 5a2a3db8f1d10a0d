/*
 * Holds JSON text and parses it into a Jackson tree on the first getTree call, under the object's
 * monitor. Whichever outcome results, tree or failure, is cached. Later calls therefore never
 * parse again: they return the same tree or report the stored failure.
 */
package com.soldanor.buffer;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

public class LazyJson extends StringText
{

  protected JsonNode tree = null;
  protected Throwable failure = null;

  /**
   * All instances share one mapper, which Jackson allows for reads once the mapper is configured.
   */
  private static final ObjectMapper mapper;
  private static final String failureMessage;

  static {
    // decodes the exception message at class load
    char[] chars = "".toCharArray();
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 7) {
        case 0:
          key = 84;
          break;
        case 1:
          key = 59;
          break;
        case 2:
          key = 62;
          break;
        case 3:
          key = 94;
          break;
        case 4:
          key = 102;
          break;
        case 5:
          key = 75;
          break;
        default:
          key = 8;
          break;
      }
      chars[i] = (char) (chars[i] ^ (82 ^ key));
    }
    // The message for wrapped failures is built once, when the class loads, and is interned.
    failureMessage = new String(chars).intern();
    mapper = new ObjectMapper();
  }

  public LazyJson(String text) {
    super(text);
  }

  protected void parseTree(String text)
  {
    try {
      this.tree = mapper.readTree(text);
    }
    catch (JsonProcessingException|RuntimeException|Error exc) {
      this.failure = exc;
    }
  }

  public JsonNode getTree()
    throws JsonProcessingException
  {
    synchronized (this) {
      // Parsing happens only when neither a tree nor a failure has been cached.
      if ((this.tree == null) && (this.failure == null)) {
        parseTree(getText());
      }
      if (this.tree == null) {
        // A JSON syntax or mapping error is rethrown as the same checked exception. Any other
        // failure is wrapped in a new RuntimeException that carries it as the cause.
        if ((this.failure instanceof JsonProcessingException)) {
          throw ((JsonProcessingException)this.failure);
        }
        throw new RuntimeException(failureMessage, this.failure);
      }
      return this.tree;
    }
  }
}
