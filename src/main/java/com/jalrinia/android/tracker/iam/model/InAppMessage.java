/*
 * Models one in-app message as received: layout type, body, interactions, auto-dismiss timing,
 * display limit, colours, dismiss button and position. Equality depends only on the id, and
 * hashCode returns one constant for every instance, which agrees with that equals. copy() builds a
 * new instance with a separate body object but shares the interactions object with the original.
 */
package com.jalrinia.android.tracker.iam.model;

import java.io.Serializable;

@SuppressWarnings("FieldCanBeLocal")
public class InAppMessage implements Serializable {

    private int id;
    /**
     * Picks the fragment layout (skinny, modal or full) and the size of the cover image request.
     */
    private InAppMsgLayoutType type;
    private InAppMsgBody body;

    /**
     * May be null; InAppMsgData then treats the message as having no interactions, and it is
     * tracked without params.
     */
    private InAppMsgInteractions interactions;

    /**
     * When true, InAppMessageFragment schedules its own dismissal using dismissTimeout.
     */
    private boolean autoDismiss;
    /**
     * Milliseconds; InAppMessageFragment uses 3000 ms when this is 0 and autoDismiss is set.
     */
    private int dismissTimeout;
    private int displayLimit;

    private String backgroundColor;
    private String dismissColor;
    /**
     * Copied into InAppMsgData.showDismiss for the layout to read.
     */
    private boolean showDismiss;

    /**
     * A value of InAppMsgAlign, which InAppMsgAlign.toGravity can turn into a Gravity flag.
     */
    private InAppMsgAlign position;
    private boolean floatingButtons;

    public int getId() {
        return this.id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public InAppMsgLayoutType getType() {
        return this.type;
    }

    public void setType(InAppMsgLayoutType type) {
        this.type = type;
    }

    public String getBackgroundColor() {
        return this.backgroundColor;
    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public boolean isAutoDismiss() {
        return this.autoDismiss;
    }

    public void setAutoDismiss(boolean autoDismiss) {
        this.autoDismiss = autoDismiss;
    }

    public int getDismissTimeout() {
        return this.dismissTimeout;
    }

    public void setDismissTimeout(int dismissTimeout) {
        this.dismissTimeout = dismissTimeout;
    }

    public boolean isFloatingButtons() {
        return this.floatingButtons;
    }

    public void setFloatingButtons(boolean floatingButtons) {
        this.floatingButtons = floatingButtons;
    }

    public InAppMsgBody getBody() {
        return this.body;
    }

    public void setBody(InAppMsgBody body) {
        this.body = body;
    }

    public int getDisplayLimit() {
        return this.displayLimit;
    }

    public void setDisplayLimit(int displayLimit) {
        this.displayLimit = displayLimit;
    }

    public String getDismissColor() {
        return this.dismissColor;
    }

    public void setDismissColor(String dismissColor) {
        this.dismissColor = dismissColor;
    }

    public boolean isShowDismiss() {
        return this.showDismiss;
    }

    public void setShowDismiss(boolean showDismiss) {
        this.showDismiss = showDismiss;
    }

    @Override
    public boolean equals(Object o) {
        // Only ids are compared: two messages with id 7 but different bodies are equal; a null
        // argument fails the instanceof test and returns false.
        if (o == null || !(o instanceof InAppMessage) || (this.id != ((InAppMessage) o).getId())) {
            return false;
        }
        return true;
    }

    @Override
	public int hashCode() {
		// The constant keeps any two equal messages in the same hash bucket, since equal messages
		// share an id.
		return 0;
	}

	@Override
    public String toString() {
        return "InAppMessage{" +
                "id=" + id +
                ", type=" + type +
                ", body=" + body +
                ", interactions=" + interactions +
                ", autoDismiss=" + autoDismiss +
                ", dismissTimeout=" + dismissTimeout +
                ", displayLimit=" + displayLimit +
                ", backgroundColor='" + backgroundColor + '\'' +
                ", dismissColor='" + dismissColor + '\'' +
                ", showDismiss=" + showDismiss +
                ", position=" + position +
                ", floatingButtons=" + floatingButtons +
                '}';
    }

    public InAppMsgInteractions getInteractions() {
        return interactions;
    }

    public void setInteractions(InAppMsgInteractions interactions) {
        this.interactions = interactions;
    }

    public InAppMsgAlign getPosition() {
        return this.position;
    }

    public void setPosition(InAppMsgAlign position) {
        this.position = position;
    }

    public InAppMessage copy() {
        InAppMessage copy = new InAppMessage();
        copy.setId(id);
        copy.setType(type);
        // The body is copied, but InAppMsgBody.copy shares its parts; a null body throws
        // NullPointerException here.
        copy.setBody(body.copy());
        // Shared by reference, so a change made through the copy's interactions is seen by the
        // original.
        copy.setInteractions(interactions);
        copy.setAutoDismiss(autoDismiss);
        copy.setDismissTimeout(dismissTimeout);
        copy.setDisplayLimit(displayLimit);
        copy.setBackgroundColor(backgroundColor);
        copy.setDismissColor(dismissColor);
        copy.setShowDismiss(showDismiss);
        copy.setPosition(position);
        copy.setFloatingButtons(floatingButtons);
        return copy;
    }
}
