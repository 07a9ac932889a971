package com.obbetia.android.Obbetia.base;

import com.google.gson.Gson;

import java.io.Serializable;

/**
 * 基类
 */

public class BaseBaen implements Serializable{
	/**
	 * A fixed serialVersionUID keeps stored instances readable while the fields stay the same.
	 */
	private static final long serialVersionUID = 1L;
	public Gson gson;

	/**
	 * Parses a server reply into the subclass's fields. Each bean overrides it; the base does nothing.
	 */
	public void resolve(String responseStr) {
	}
}
