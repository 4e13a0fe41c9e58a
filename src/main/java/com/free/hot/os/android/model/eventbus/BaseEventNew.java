/*
 * Events are made through Builder: withInt returns the same builder for chaining, and build copies
 * the number into a fresh event.
 */
package com.free.hot.os.android.model.eventbus;

/**
 * An event posted on the AndroidEventBus with a tag: tagInt says what happened (1 for the usual
 * case), tagString carries an optional text such as an advert url.
 */
public class BaseEventNew {
	public int tagInt;
	public String tagString;

	public static class Builder {
		private int tagInt;

		public Builder withInt(int tagInt) {
			this.tagInt = tagInt;
			return this;
		}

		/**
		 * Only tagInt is copied, so a built event's tagString is null until the caller assigns the
		 * field.
		 */
		public BaseEventNew build() {
			BaseEventNew event = new BaseEventNew();
			event.tagInt = tagInt;
			return event;
		}
	}
}
