/*
 * Holds the content sections of a message: header, cover, title, content text and a list of footer
 * buttons. InAppMsgData reads these to decide which parts are present, and copy() returns a new
 * body object.
 */
package com.jalrinia.android.tracker.iam.model;

import java.io.Serializable;
import java.util.List;

@SuppressWarnings("unused")
public class InAppMsgBody implements Serializable {

    private InAppMsgText header;
    private InAppMsgCover cover;
    private InAppMsgText title;
    private InAppMsgText content;
    /**
     * InAppMsgData treats both null and an empty list as no footer.
     */
    private List<InAppMsgButton> footer;

    public InAppMsgText getHeader() {
        return this.header;
    }

    public void setHeader(InAppMsgText header) {
        this.header = header;
    }

    public InAppMsgCover getCover() {
        return this.cover;
    }

    public void setCover(InAppMsgCover cover) {
        this.cover = cover;
    }

    public InAppMsgText getTitle() {
        return this.title;
    }

    public void setTitle(InAppMsgText title) {
        this.title = title;
    }

    public InAppMsgText getContent() {
        return this.content;
    }

    public void setContent(InAppMsgText content) {
        this.content = content;
    }

    public List<InAppMsgButton> getFooter() {
        return this.footer;
    }

    public void setFooter(List<InAppMsgButton> footer) {
        this.footer = footer;
    }

    /**
     * Shallow: the new body points to the same text, cover and footer list objects, so changing a
     * button through the copy changes the original too.
     */
    public InAppMsgBody copy() {
        InAppMsgBody copy = new InAppMsgBody();
        copy.setHeader(header);
        copy.setCover(cover);
        copy.setTitle(title);
        copy.setContent(content);
        copy.setFooter(footer);
        return copy;
    }
}
