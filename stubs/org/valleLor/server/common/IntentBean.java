/*
 * Stand-in for the server's shared bean org.valleLor.server.common.IntentBean.
 * The server's jar with its common beans can't be had, so this class is rebuilt from the
 * app's only caller: BridgeMsgReceiver reads it with intent.getParcelableArrayListExtra("message")
 * (broadcast msgid 2 and 3), so it must be an android.os.Parcelable. No code sends it and no member
 * of it is used; the replacement server does not use it.
 */
package org.valleLor.server.common;

import java.io.Serializable;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Carries one serializable bean (e.g. a DriverBean or YQMessage) through an Intent as an element of a
 * parcelable list.
 */
public class IntentBean implements Serializable, Parcelable {

	/**
	 * Keep at 1L, like the other beans of the wire format.
	 */
	private static final long serialVersionUID = 1L;

	/** the carried bean */
	private Serializable bean;

	public IntentBean() {
	}

	public IntentBean(Serializable bean) {
		this.bean = bean;
	}

	public Serializable getBean() {
		return bean;
	}

	public void setBean(Serializable bean) {
		this.bean = bean;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeSerializable(bean);
	}

	public static final Parcelable.Creator<IntentBean> CREATOR = new Parcelable.Creator<IntentBean>() {
		@Override
		public IntentBean createFromParcel(Parcel source) {
			return new IntentBean(source.readSerializable());
		}

		@Override
		public IntentBean[] newArray(int size) {
			return new IntentBean[size];
		}
	};
}
