/*
 * Carries a status next to the message, chosen through static factories; toJSONObject turns both
 * into the status and errMsg body given back to the caller.
 */
package com.star.gate.utils;

import net.sf.json.JSONObject;

/**
 * A failed gate check: the status and message written back to the caller.
 */
public class GateException extends Exception {

	private static final long serialVersionUID = 1L;

	private int status;

	private GateException(int status, String msg) {
		super(msg);
		this.status = status;
	}

	/**
	 * Any int is accepted; GateServiceTest expects login failures to carry the sign-in service's
	 * own statusCode, such as 10000401.
	 */
	public static GateException create(int status, String msg) {
		return new GateException(status, msg);
	}

	/**
	 * Wraps any exception as status 500 with that exception's message, which may be null.
	 */
	public static GateException create(Exception e) {
		return new GateException(500, e.getMessage());
	}

	public static GateException create401(String msg) {
		return new GateException(401, msg);
	}

	public static GateException create417(String msg) {
		return new GateException(417, msg);
	}

	public static GateException create480(String msg) {
		return new GateException(480, msg);
	}

	public static GateException create500(String msg) {
		return new GateException(500, msg);
	}

	public static GateException createServerTokenErr(String msg) {
		return new GateException(403, msg);
	}

	public JSONObject toJSONObject() {
		JSONObject json = new JSONObject();
		json.put("status", status);
		json.put("errMsg", getMessage());
		return json;
	}
}
