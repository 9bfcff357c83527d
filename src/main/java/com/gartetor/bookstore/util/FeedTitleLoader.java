/*
 * Reads the title of the remote feed at feedUrl, so setFeedUrl must be called before loadTitle.
 * loadTitle fetches the document with LinkUtil.fetchStream and runs it through a SAX parser with
 * external entities turned off. It then stores the text TitleHandler collected in title. Failures
 * are printed and leave title unchanged.
 */
package com.gartetor.bookstore.util;

import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class FeedTitleLoader {
  private String title;
  private String feedUrl;

  public void loadTitle() {
    InputStream inputStream = LinkUtil.fetchStream(feedUrl);
    if (inputStream != null) {
      SAXParserFactory spf = SAXParserFactory.newInstance();
      try {
        // remote feeds must not pull in external entities
        spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
        spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      } catch (Exception e) {
        e.printStackTrace();
      }
      // Parsing goes ahead even when the features above could not be set.
      try {
        SAXParser sp = spf.newSAXParser();
        TitleHandler handler = new TitleHandler();
        sp.parse(inputStream, handler);
        // Replaces any earlier title. The result is an empty string when no title text outside an
        // entry was found.
        title = handler.getText();
      } catch (ParserConfigurationException e) {
        e.printStackTrace();
      } catch (SAXException e) {
        e.printStackTrace();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public String getFeedUrl() {
    return feedUrl;
  }

  public void setFeedUrl(String feedUrl) {
    this.feedUrl = feedUrl;
  }

  /**
   * SAX handler that remembers the last element started and whether an entry has begun, so
   * characters can tell the feed's title text from entry titles.
   */
  class TitleHandler extends DefaultHandler {

    private boolean inFeed;

    private boolean inEntry;

    /**
     * Grows across characters calls, since a parser may deliver one title in several chunks.
     */
    private String text = "";

    private String currentElement = null;

    @Override
    public void startDocument() throws SAXException {
      super.startDocument();
      // Resets the flags at the start of each document.
      inFeed = false;
      inEntry = false;
    }

    @Override
    public void endDocument() throws SAXException {
      super.endDocument();
    }

    @Override
    public void startElement(String namespaceURI, String localName, String qName, Attributes atts)
        throws SAXException {
      if (localName.equals("feed")) {
        inFeed = true;
      }

      if (localName.endsWith("title")) {

      }

      if (localName.equals("entry")) {
        inEntry = true;
      }
      currentElement = localName;
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
    }

    // collects the feed's own title, ignoring the titles of its entries
    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
      String text = new String(ch, start, length);
      if (currentElement.equals("title") && !inEntry) {
        setText(getText() + text);
      }
    }

    public String getText() {
      return text;
    }

    public void setText(String text) {
      this.text = text;
    }

  }

}
