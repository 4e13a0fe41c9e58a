package com.free.hot.os.android.model.eventbus;

/**
 * An event posted on the AndroidEventBus with a tag: tagInt says what happened (1 for the usual
 * case), tagString carries an optional text such as an advert url.
 */
public class BaseEventNew {
	public int tagInt;
	public String tagString;

	public BaseEventNew() {
	}

	public BaseEventNew(int tagInt, String tagString) {
		this.tagInt = tagInt;
		this.tagString = tagString;
	}

	public static class Builder {
		private int tagInt;
		private String tagString;

		public Builder withInt(int tagInt) {
			this.tagInt = tagInt;
			return this;
		}

		public Builder withString(String tagString) {
			this.tagString = tagString;
			return this;
		}

		public BaseEventNew build() {
			return new BaseEventNew(tagInt, tagString);
		}
	}
}
